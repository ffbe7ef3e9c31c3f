package common;

import java.util.HashMap;
import java.util.Map;

/** Creates one value per key, once, and hands the same value out afterwards. */
public abstract class SingleInputFunction<K, V> {
    private final Map<K, V> values = new HashMap<>();

    public synchronized V get(K key) {
        V value = values.get(key);
        if (value == null) {
            value = create(key);
            values.put(key, value);
        }
        return value;
    }

    protected abstract V create(K key);
}
