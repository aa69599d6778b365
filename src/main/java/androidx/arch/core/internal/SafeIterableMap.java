/*
 * Ordered map of linked Entry nodes, where every iterator is registered in a weak registry when it
 * is created. The forward and backward iterators capture the head and tail at creation and walk
 * between them. IteratorWithAdditions reads the head lazily and follows next links one step at a
 * time, so it can reach nodes linked after it was created. equals walks both maps in order, and
 * hashCode sums the entry hashes.
 */
package androidx.arch.core.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Insertion-linked entries: a is the head and b the tail, and nodes link forward via c and
 * backward via d.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Head node. eldest() returns it, and IteratorWithAdditions reads it at its first step.
     */
    Entry<K, V> a;
    /**
     * Tail node. newest() returns it, and descendingIterator starts from it.
     */
    private Entry<K, V> b;

    /**
     * Iterators are held weakly, so this registry never keeps an iterator alive once callers drop
     * it.
     */
    private final WeakHashMap<SupportRemove<K, V>, Boolean> c = new WeakHashMap<>();

    /**
     * Entry count that size() reports and that equals compares before walking either map.
     */
    private int d = 0;


    public int size() {
        return d;
    }

    /**
     * Captures the head and tail now, so with entries A and B it returns A then B, even if C is
     * linked after the old tail.
     */
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Walks head to tail along the c links.
        AscendingIterator<K, V> forwardIterator = new AscendingIterator<>(a, b);
        c.put(forwardIterator, false);
        return forwardIterator;
    }

    /**
     * With entries A, B and C it returns C, then B, then A, stopping at the head captured here.
     */
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks tail to head along the d links.
        DescendingIterator<K, V> iterator = new DescendingIterator<>(b, a);
        c.put(iterator, false);
        return iterator;
    }

    /**
     * Returns the head node, which is null while no entry has been linked.
     */
    public Map.Entry<K, V> eldest() {
        return a;
    }

    public Map.Entry<K, V> newest() {
        return b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // The instanceof check lets any SafeIterableMap subclass, such as FastSafeIterableMap,
        // equal a plain one that has the same entries.
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap map = (SafeIterableMap) obj;
        // Checks sizes first so unequal maps fail without iterating.
        if (size() != map.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            // Compares entries pairwise in order, so equality depends on entry order.
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }
        // 如果一个字典中的Node的个数大于另一个字典中的Node的个数, 则表示两个字典不相等
        if (iterator1.hasNext() || iterator2.hasNext()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Sums entry hashes, which makes the result independent of order.
        int hashCode = 0;
        // The for-each calls iterator(), so every hashCode call registers one more iterator in c.
        for (Map.Entry entry : this) {
            hashCode += entry.hashCode();
        }
        return hashCode;
    }


    /**
     * Unlike the other iterators, this one reads the head at its first step instead of capturing
     * it now.
     */
    public IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iteratorWithAdditions = new IteratorWithAdditions();
        c.put(iteratorWithAdditions, false);
        return iteratorWithAdditions;
    }


    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");

        // Example: entries a=1 and b=2 give "[a=1, b=2]", and an empty map gives "[]".
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }

        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Linked node: a is the key, b the value, c the next node and d the previous one.
     */
    static class Entry<K, V> implements Map.Entry<K, V> {

        K a;
        V b;
        Entry<K, V> c;
        Entry<K, V> d;

        @Override
        public K getKey() {
            return a;
        }

        @Override
        public V getValue() {
            return b;
        }

        @Override
        public V setValue(V v) {
            // Entries are read-only; setValue always throws.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            // Prints key=value, such as k=1. The map's toString joins these strings.
            return a + "=" + b;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            // The check is against Entry, not Map.Entry, so an entry from another Map
            // implementation never equals this one.
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry node = (Entry) obj;
            // Calls equals on this entry's own key and value, so a null key or value here throws
            // NullPointerException, as hashCode does.
            if (!a.equals(node.a)) {
                return false;
            }
            if (!b.equals(node.b)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash, the formula Map.Entry specifies for hashCode.
            return a.hashCode() ^ b.hashCode();
        }
    }

    /**
     * Common type of every iterator kind, which lets the registry c hold ascending, descending and
     * addition-aware iterators alike.
     */
    public static abstract class SupportRemove<K, V> {

    }

    /**
     * forward follows the next link c, so iteration runs from the start node toward the end node.
     */
    static class AscendingIterator<K, V> extends ListIterator<K, V> {

        AscendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        Entry<K, V> forward(Entry<K, V> node) {
            return node.c;
        }
    }


    private static class DescendingIterator<K, V> extends ListIterator<K, V> {

        DescendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        Entry<K, V> forward(Entry<K, V> node) {
            return node.d;
        }
    }


    public class IteratorWithAdditions extends SupportRemove<K, V> implements Iterator {

        /**
         * Current node. It is null before the first step and after stepping past the tail.
         */
        private Entry<K, V> b;
        /**
         * Stays true until the first nextEntry call, and decides whether hasNext and nextEntry
         * read the map's head or follow links.
         */
        private boolean c = true;

        IteratorWithAdditions() {
        }

        @Override
        public boolean hasNext() {
            // Before the first step there is a next element only if the map has a head.
            if (c) {
                return SafeIterableMap.this.a != null;
            }
            // Reads b.c at call time, so an entry linked after the current node is seen on the
            // next call.
            return b != null && b.c != null;
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        public Map.Entry<K, V> nextEntry() {
            if (c) {
                c = false;
                // The first call returns the current head, and later calls follow the c links.
                b = SafeIterableMap.this.a;
            } else {
                // Once past the tail, b stays null, and later calls keep returning null.
                b = b != null ? b.c : null;
            }
            return b;
        }
    }

    private static abstract class ListIterator<K, V> extends SupportRemove<K, V> implements Iterator {

        Entry<K, V> a;
        Entry<K, V> b;

        ListIterator(Entry<K, V> start, Entry<K, V> end) {
            // Field a holds the end node and b the current node.
            this.a = end;
            this.b = start;
        }

        @Override
        public boolean hasNext() {
            // Checks only the current node, so a null start, as in an empty map, yields no
            // elements.
            return b != null;
        }

        /**
         * Subclasses choose the direction: the next link c or the previous link d.
         */
        abstract Entry<K, V> forward(Entry<K, V> node);

        private Entry<K, V> nextNode() {
            // Iteration stops after the end node is returned, and also when no end was given.
            if (b == a || a == null) {
                return null;
            }
            return forward(b);
        }

        @Override
        public Object next() {
            return nextEntry();
        }

        public Map.Entry<K, V> nextEntry() {
            // Returns the current node and advances, so the last call yields the end node and then
            // leaves b null.
            Entry<K, V> result = b;
            // Example: over A, B and C from A to C, b moves A to B to C, and returning C (the end)
            // sets b to null.
            b = nextNode();
            return result;
        }
    }
}
