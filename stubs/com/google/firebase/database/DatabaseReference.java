/*
 * Stand-in for the Firebase Realtime Database client: a path in the in-memory tree of
 * FirebaseDatabase.
 */
package com.google.firebase.database;

/**
 * setValue writes straight to the shared in-memory tree and returns nothing, while Firebase
 * returns a Task and validates keys.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    final String[] path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.isEmpty() ? new String[0] : path.split("/");
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, String.join("/", path) + "/" + name);
    }

    public void setValue(Object value) {
        database.write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(this, listener, true);
    }
}
