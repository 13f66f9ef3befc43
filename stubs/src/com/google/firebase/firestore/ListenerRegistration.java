// Stand-in for Cloud Firestore's ListenerRegistration, not the real one.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
