/*
 * Stand-in for the Firebase Realtime Database, server and client in one: a tree of values held in
 * memory, one per process (per Application), shared by every screen as phones share the server.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application process;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ArrayList<DatabaseReference> listening = new ArrayList<>();
    private final ArrayList<ValueEventListener> listeners = new ArrayList<>();
    /** Leaves are values, inner nodes are TreeMaps; a write copies the nodes on its path. */
    private TreeMap<String, Object> root = new TreeMap<>();

    private FirebaseDatabase(Application process) {
        this.process = process;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = ActivityThread.currentApplication();
        // A new Application starts with an empty tree; Firebase keeps data on its server across
        // restarts.
        if (instance == null || instance.process != current) {
            instance = new FirebaseDatabase(current);
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object read(String[] path) {
        Object node = root;
        for (String name : path) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(name) : null;
        }
        return node;
    }

    synchronized void write(String[] path, Object value) {
        ArrayList<Object> before = new ArrayList<>();
        for (DatabaseReference ref : listening) {
            before.add(read(ref.path));
        }
        // Stores the value as given, where Firebase turns an object into a map of its fields.
        Object newRoot = with(root, path, 0, value);
        root = newRoot instanceof TreeMap ? (TreeMap<String, Object>) newRoot : new TreeMap<String, Object>();
        for (int i = 0; i < listening.size(); i++) {
            if (!Objects.equals(before.get(i), read(listening.get(i).path))) {
                post(listening.get(i), listeners.get(i), false);
            }
        }
    }

    /** A copy of node with value at path; empty nodes are dropped, as the server does. */
    private static Object with(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof TreeMap
                ? new TreeMap<String, Object>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = with(copy.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            copy.remove(path[depth]);
        } else {
            copy.put(path[depth], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener listener) {
        listening.add(ref);
        listeners.add(listener);
        post(ref, listener, false);
    }

    synchronized void unlisten(DatabaseReference ref, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && Arrays.equals(listening.get(i).path, ref.path)) {
                listening.remove(i);
                listeners.remove(i);
            }
        }
    }

    /**
     * Events reach the main thread later, never inside the call that caused them; a removed
     * listener hears none that are still queued.
     */
    void post(DatabaseReference ref, final ValueEventListener listener, final boolean once) {
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), read(ref.path));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (once || isListening(listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    private synchronized boolean isListening(ValueEventListener listener) {
        return listeners.contains(listener);
    }
}
