/*
 * Stand-in for the Firebase Realtime Database client: the value at one path at one moment.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** A leaf's value, a Map of the children, or null where the path holds no data. */
    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Only casts the stored value, where Firebase converts a map of children into the given
        // class.
        return valueType.cast(value);
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        ArrayList<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
