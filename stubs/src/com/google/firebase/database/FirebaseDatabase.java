// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not the real one: an in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // Parent path -> its children (key -> value), in the order they came.
    private final Map<String, LinkedHashMap<String, Object>> children = new HashMap<>();
    private final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private long pushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    // Push keys sort in the order they were made, as the real ones do.
    synchronized String nextPushKey() {
        // Firebase push keys hold a time prefix and random characters, while these are a dash and
        // a counter that restarts with the process.
        return String.format("-%019d", ++pushCount);
    }

    private LinkedHashMap<String, Object> childrenOf(String parent) {
        if (!children.containsKey(parent)) {
            children.put(parent, new LinkedHashMap<String, Object>());
        }
        return children.get(parent);
    }

    void setValue(String parent, String key, Object value) {
        LinkedHashMap<String, Object> siblings = childrenOf(parent);
        boolean added = !siblings.containsKey(key);
        String previous = null;
        for (String sibling : siblings.keySet()) {
            if (sibling.equals(key)) {
                break;
            }
            previous = sibling;
        }
        // Null is stored here as a child and fires added or changed, while Firebase removes a
        // child set to null and fires onChildRemoved.
        siblings.put(key, value);
        List<ChildEventListener> list = listeners.get(parent);
        if (list != null) {
            for (ChildEventListener listener : new ArrayList<>(list)) {
                if (added) {
                    listener.onChildAdded(new DataSnapshot(value), previous);
                } else {
                    listener.onChildChanged(new DataSnapshot(value), previous);
                }
            }
        }
    }

    void removeChildEventListener(String path, ChildEventListener listener) {
        if (listeners.containsKey(path)) {
            listeners.get(path).remove(listener);
        }
    }

    void addChildEventListener(String path, ChildEventListener listener) {
        if (!listeners.containsKey(path)) {
            listeners.put(path, new ArrayList<ChildEventListener>());
        }
        listeners.get(path).add(listener);
        String previous = null;
        for (Map.Entry<String, Object> child : new ArrayList<>(childrenOf(path).entrySet())) {
            listener.onChildAdded(new DataSnapshot(child.getValue()), previous);
            previous = child.getKey();
        }
    }
}
