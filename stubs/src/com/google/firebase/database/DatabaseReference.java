// Stand-in for Firebase Realtime Database's DatabaseReference, not the real one.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    // Keys may not hold '.', '#', '$', '[' or ']', as in the real database.
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            // Throws IllegalArgumentException, where the real database throws its own
            // DatabaseException.
            throw new IllegalArgumentException("Invalid Firebase Database path: " + pathString);
        }
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public Task<Void> setValue(Object value) {
        int slash = path.lastIndexOf('/');
        database.setValue(slash < 0 ? "" : path.substring(0, slash), path.substring(slash + 1), value);
        return Tasks.forResult(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildEventListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildEventListener(path, listener);
    }
}
