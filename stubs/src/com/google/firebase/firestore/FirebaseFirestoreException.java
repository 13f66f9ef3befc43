// Stand-in for Cloud Firestore's FirebaseFirestoreException, not the real one.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
