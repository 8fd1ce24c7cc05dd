package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the Firebase database client, whose server cannot be had here: one in-memory tree of
 * values for the app, addressed by the URL's path. A listener hears the current value (null when there
 * is none) and each change after it, on the main thread. The remote controller writes through the same API.
 */
public class Firebase {

    private static final Map<String, Object> root = new HashMap<>();
    private static final Map<String, List<ValueEventListener>> listeners = new HashMap<>();
    private static final Map<String, Object> disconnectWrites = new LinkedHashMap<>();

    private final String path;

    public Firebase(String url) {
        // Only the path is kept and the scheme and host are dropped, so every URL shares one tree,
        // unlike the real client, where each host is its own database.
        path = url.replaceFirst("^\\w+://[^/]*", "").replaceAll("^/+|/+$", "");
    }

    public Firebase child(String name) {
        return new Firebase(path + "/" + name);
    }

    public void setValue(Object value) {
        synchronized (Firebase.class) {
            if (Objects.equals(valueAt(path), value)) return;
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = node.get(keys[i]);
                if (!(next instanceof Map)) node.put(keys[i], next = new HashMap<String, Object>());
                node = (Map<String, Object>) next;
            }
            // Removing a value leaves its emptied parent maps in place, so reading a parent gives
            // an empty map here, whereas the real database treats a node without children as null.
            if (value == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], value);

            for (String listened : listeners.keySet()) {
                if (listened.equals(path) || path.startsWith(listened + "/") || listened.startsWith(path + "/")) {
                    for (ValueEventListener listener : listeners.get(listened)) deliver(listened, listener);
                }
            }
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (Firebase.class) {
            List<ValueEventListener> list = listeners.get(path);
            if (list == null) listeners.put(path, list = new ArrayList<>());
            list.add(listener);
            deliver(path, listener);
        }
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (Firebase.class) {
            List<ValueEventListener> list = listeners.get(path);
            if (list != null) list.remove(listener);
        }
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    /** The app's connection drops: the writes set with onDisconnect() take place. */
    public static void goOffline() {
        Map<String, Object> writes;
        synchronized (Firebase.class) {
            writes = new LinkedHashMap<>(disconnectWrites);
            disconnectWrites.clear();
        }
        for (Map.Entry<String, Object> write : writes.entrySet()) new Firebase(write.getKey()).setValue(write.getValue());
    }

    public class OnDisconnect {
        public void setValue(Object value) {
            synchronized (Firebase.class) {
                disconnectWrites.put(path, value);
            }
        }
    }

    private static void deliver(final String listened, final ValueEventListener listener) {
        Object value = copy(valueAt(listened));
        String[] keys = listened.split("/");
        final DataSnapshot snapshot = new DataSnapshot(keys[keys.length - 1], value);
        new Handler(Looper.getMainLooper()).post(() -> {
            List<ValueEventListener> list;
            synchronized (Firebase.class) {
                list = listeners.get(listened);
            }
            if (list != null && list.contains(listener)) listener.onDataChange(snapshot);
        });
    }

    private static Object valueAt(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) copy.put((String) entry.getKey(), copy(entry.getValue()));
        return copy;
    }
}
