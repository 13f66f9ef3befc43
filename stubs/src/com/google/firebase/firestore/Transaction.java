// Stand-in for Cloud Firestore's Transaction, not the real one: writes are applied when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Transaction {
    private final List<Runnable> writes = new ArrayList<>();

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference documentRef) {
        return documentRef.firestore.snapshot(documentRef.path);
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        return set(documentRef, Collections.singletonMap(field, value), SetOptions.merge());
    }

    // SetOptions.merge() is the only option there is, so fields are always merged.
    public Transaction set(final DocumentReference documentRef, final Map<String, Object> data, SetOptions options) {
        writes.add(new Runnable() {
            public void run() {
                documentRef.firestore.write(documentRef.path, data);
            }
        });
        return this;
    }

    void commit() {
        for (Runnable write : writes) {
            write.run();
        }
    }
}
