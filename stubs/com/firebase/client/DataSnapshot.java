package com.firebase.client;

import java.util.Map;

/** Stand-in for the Firebase client's snapshot of one place in the tree (see Firebase). */
public class DataSnapshot {

    private final String name;
    private final Object value;

    DataSnapshot(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(key, value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    public String getName() {
        return name;
    }
}
