// Stand-in for Cloud Firestore's SetOptions, not the real one: merge is the only option.
package com.google.firebase.firestore;

public class SetOptions {
    public static SetOptions merge() {
        return new SetOptions();
    }
}
