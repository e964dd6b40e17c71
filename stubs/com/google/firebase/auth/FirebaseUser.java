/*
 * Stand-in for Firebase Authentication: the signed-in user's profile.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * updateProfile applies changes at once with an already finished task, while Firebase waits on the
 * server and can fail.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;
    private String displayName;
    private Uri photoUrl;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Applies what the request sets; what it leaves unset stays. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        if (request.photoUri != null) {
            photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }
}
