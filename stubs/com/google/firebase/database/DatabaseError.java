/*
 * Stand-in for the Firebase Realtime Database client: a failed read. The in-memory tree never
 * refuses one, so nothing makes it.
 */
package com.google.firebase.database;

public class DatabaseError {

    public RuntimeException toException() {
        return new RuntimeException("database error");
    }
}
