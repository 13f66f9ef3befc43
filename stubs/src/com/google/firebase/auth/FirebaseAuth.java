// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not the real one.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // Stand-in only: what a completed sign-in screen does.
    public void signIn(String displayName, String email) {
        currentUser = new FirebaseUser(displayName, email);
    }

    public void signOut() {
        currentUser = null;
    }
}
