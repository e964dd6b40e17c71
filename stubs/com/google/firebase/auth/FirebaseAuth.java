/*
 * Stand-in for Firebase Authentication, a sign-in service: any well-formed email and password
 * sign in, one signed-in user per process (per Application).
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Application process;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application process) {
        this.process = process;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instance.process != current) {
            instance = new FirebaseAuth(current);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** The uid is derived from the email: the same email always signs in the same user. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // The password is ignored; real Firebase checks both with its server and answers later.
        if (email.indexOf('@') < 1) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, email);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
