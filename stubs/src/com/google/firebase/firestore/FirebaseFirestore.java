// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), not the real one: an in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /**
     * The function runs once on the calling thread and the task is already finished, while
     * Firestore may retry it on contention.
     */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        Transaction transaction = new Transaction();
        try {
            T result = function.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    DocumentSnapshot snapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(data == null ? null : new HashMap<>(data));
    }

    // Firestore keeps every whole number as a Long.
    void write(String path, Map<String, Object> data) {
        Map<String, Object> document = documents.get(path);
        if (document == null) {
            document = new HashMap<>();
            documents.put(path, document);
        }
        // Top-level fields replace old values whole here, while Firestore's merge also merges
        // nested maps.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            document.put(entry.getKey(), value instanceof Integer ? Long.valueOf((Integer) value) : value);
        }
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list != null) {
            for (EventListener<DocumentSnapshot> listener : new ArrayList<>(list)) {
                listener.onEvent(snapshot(path), null);
            }
        }
    }

    ListenerRegistration listen(String path, final EventListener<DocumentSnapshot> listener) {
        if (!listeners.containsKey(path)) {
            listeners.put(path, new ArrayList<EventListener<DocumentSnapshot>>());
        }
        final List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        list.add(listener);
        // The first snapshot arrives before this returns, not later as in Firestore.
        listener.onEvent(snapshot(path), null);
        return new ListenerRegistration() {
            public void remove() {
                list.remove(listener);
            }
        };
    }
}
