// Stand-in for Firebase Realtime Database's DataSnapshot, not the real one.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    // The stand-in keeps the stored object itself, so it is handed back when it is of the asked class.
    public <T> T getValue(Class<T> valueType) {
        return valueType.isInstance(value) ? valueType.cast(value) : null;
    }
}
