package androidx.a.a.b;

import java.util.HashMap;

/**
 * Keeps a HashMap from key to node beside the linked entries.
 */
public class a_2<K, V> extends b_2<K, V> {

    private final HashMap<K, c<K, V>> b = new HashMap();


    /**
     * Containment is a hash lookup and does not walk the linked nodes.
     */
    public boolean a(K k) {
        return b.containsKey(k);
    }

}
