/*
 * Adds a key index to SafeIterableMap. contains answers from the HashMap in b alone, using K's
 * equals and hashCode, while iteration and order still come from the inherited linked entries.
 */
package androidx.arch.core.internal;

import java.util.HashMap;

/**
 * Keeps a HashMap from key to node beside the linked entries.
 */
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {

    private final HashMap<K, Entry<K, V>> b = new HashMap();


    /**
     * Containment is a hash lookup and does not walk the linked nodes.
     */
    public boolean contains(K k) {
        return b.containsKey(k);
    }

}
