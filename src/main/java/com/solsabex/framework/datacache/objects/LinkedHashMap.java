package com.solsabex.framework.datacache.objects;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * LinkedHashMap is an implementation of hash table and linked list.
 * Its iteration order is the order in which its entries were inserted
 * into the table, or the order of access when access ordering is enabled.
 * Data structure is maintained by HashMap and iteration ordering is
 * handled by LinkedHashMap.
 */
class LinkedHashMap<K, V> extends HashMap<K, V> {

    /**
     * Node that is both a hash-chain entry (via next) and a link in the doubly linked iteration
     * list (via before/after); the two chains are independent.
     */
    static class LinkedEntry<K, V> extends HashMapEntry<K, V> {
        LinkedEntry<K, V> before, after;

        LinkedEntry() {
            super(null, null, 0, null);
            // The sentinel points to itself, so an empty list is simply header.after == header and
            // no link is ever null while linked.
            before = after = this;
        }

        LinkedEntry(K key, V value, int hash, HashMapEntry<K, V> next,
                    LinkedEntry<K, V> after, LinkedEntry<K, V> before) {
            super(key, value, hash, next);
            this.after = after;
            this.before = before;
        }
    }

    /**
     * Walks from header.after around the circle until it is back at the sentinel; modCount is
     * captured when the iterator is created.
     */
    private abstract class LinkedHashIterator<T> implements Iterator<T> {
        LinkedEntry<K, V> nextEntry = header.after;
        LinkedEntry<K, V> lastReturned = null;
        int expectedModCount = modCount;

        public final boolean hasNext() {
            return nextEntry != header;
        }

        final LinkedEntry<K, V> nextEntry() {
            if (modCount != expectedModCount){
                throw new ConcurrentModificationException();
            }
            LinkedEntry<K, V> e = nextEntry;
            if (e == header){
                throw new NoSuchElementException();
            }
            nextEntry = e.after;
            return lastReturned = e;
        }

        public final void remove() {
            if (modCount != expectedModCount){
                throw new ConcurrentModificationException();
            }
            if (lastReturned == null){
                throw new IllegalStateException();
            }
            LinkedHashMap.this.remove(lastReturned.key);
            lastReturned = null;
            expectedModCount = modCount;
        }
    }

    private final class KeyIterator extends LinkedHashIterator<K> {
        public final K next(){ return nextEntry().key; }
    }

    private final class ValueIterator extends LinkedHashIterator<V> {
        public final V next() { return nextEntry().value; }
    }

    private final class EntryIterator
            extends LinkedHashIterator<Map.Entry<K, V>> {
        public final Map.Entry<K, V> next() { return nextEntry(); }
    }

    /**
     * The header of the circularly linked list, header.after points to the head,
     * and header.before points to the tail.
     */
    transient LinkedEntry<K, V> header;

    /**
     * The head of the list: the oldest insertion, or the least recently accessed entry when
     * accessOrder is true; null when the map is empty.
     */
    public Map.Entry<K, V> eldest()
    {
        LinkedEntry<K, V> eldest = header.after;
        return eldest != header ? eldest : null;
    }

    @Override
    HashMapEntry<K, V> newEntry(K key, V value, int hash, HashMapEntry<K, V> next) {
        LinkedEntry<K, V> e = header;
        // Create new entry and link it on to list
        LinkedEntry<K, V> before = e.before;
        // Appends at the tail: the new entry's after is the header and its before is the old tail.
        LinkedEntry<K, V> newEntry = new LinkedEntry<>(key, value, hash, next, e, before);
        // before was read before this assignment, so the old tail and the header both end up
        // pointing at the new entry.
        e.before = before.after = newEntry;
        return newEntry;
    }

    @Override
    void insert(K key, V value, int hash, int index) {
        LinkedEntry<K, V> eldest = header;

        // Remove eldest entry if instructed to do so.
        HashMapEntry<K, V> eldestEntry = eldest.after;
        // The eviction check runs before the new entry is linked, so the entry being inserted can
        // never be the one removed.
        if (eldestEntry != eldest && removeEldestEntry(eldestEntry)) {
            remove(eldestEntry.key);
        }

        LinkedEntry<K, V> map = eldest;
        // Create new entry, link it on to list, and put it into table
        LinkedEntry<K, V> before = map.before;
        LinkedEntry<K, V> newEntry = new LinkedEntry<>(key, value, hash, table[index], map, before);
        // The entry becomes the head of its bucket chain (next = old bucket head) and the tail of
        // the iteration list.
        table[index] = map.before = before.after = newEntry;


    }

    @Override
    void initHeader() {
        header = new LinkedEntry<>();
    }


    /**
     * Constructs an empty {@code LinkedHashMap} instance.
     */
    public LinkedHashMap() {
        super();
        initHeader();
        accessOrder = false;
    }


    @Override
    void addNullKeyEntry(V value) {
        LinkedEntry<K, V> eldest = header;

        // Remove eldest entry if instructed to do so.
        HashMapEntry<K, V> eldestEntry = eldest.after;
        if (eldestEntry != eldest && removeEldestEntry(eldestEntry)) {
            remove(eldestEntry.key);
        }

        // The null key lives in entryForNullKey rather than in the table, but it is still linked
        // into the list so iteration and eldest() see it.
        LinkedEntry<K, V> newEntry = new LinkedEntry<K, V>(null, value, 0, null,
                eldest, eldest.before);
        eldest.before = eldest.before.after = newEntry;
        entryForNullKey = newEntry;
    }

    public LinkedHashMap(int initialCapacity, float loadFactor,
                         boolean accessOrder) {
        super(initialCapacity, loadFactor);
        initHeader();
        this.accessOrder = accessOrder;
    }

    @Override
    Iterator<Map.Entry<K, V>> newEntryIterator(){
        return new EntryIterator();
    }

    @Override
    Iterator<K> newKeyIterator()   {
        return new KeyIterator();
    }

    @Override
    Iterator<V> newValueIterator() {
        return new ValueIterator();
    }

    @Override
    public boolean containsValue(Object value) {
        LinkedEntry<K, V> header = this.header;
        if (value == null) {
            // Scans the list rather than the table, so the cost is proportional to the entry
            // count; a null value matches only null values.
            for (LinkedEntry<K, V> e = header.after; e != header; e = e.after) {
                if (e.value == null) {
                    return true;
                }
            }
        } else {
            for (LinkedEntry<K, V> e = header.after; e != header; e = e.after) {
                if (value.equals(e.value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public V get(Object key) {
        if (key == null) {
            HashMapEntry<K, V> nullValue = this.entryForNullKey;
            if (nullValue == null) {
                return null;
            }
            // In access order a read counts as a use; moving the entry bumps modCount, so calling
            // get during iteration invalidates the iterator.
            if (accessOrder) {
                moveToTail((LinkedEntry<K, V>) nullValue);
            }
            return nullValue.value;
        }

        // Spread the bits of the hash code before indexing into the table
        int hash = key.hashCode();
        // e.hash is compared against this value, so it must be spread exactly as it was when the
        // entries were stored.
        hash ^= (hash >>> 20) ^ (hash >>> 12);
        hash ^= (hash >>> 7) ^ (hash >>> 4);
        HashMapEntry<K, V>[] tab = table;
        // Masking selects a bucket correctly only when the table length is a power of two.
        for (HashMapEntry<K, V> e = tab[hash & (tab.length - 1)];
             e != null; e = e.next) {
            Object eKey = e.key;
            // Identity is checked first, so equals is only called when the references differ.
            if (eKey == key || (e.hash == hash && key.equals(eKey))) {
                if (accessOrder) {
                    moveToTail((LinkedEntry<K, V>) e);
                }
                return e.value;
            }
        }
        return null;
    }

    private void moveToTail(LinkedEntry<K, V> e) {
        LinkedEntry<K, V> header = this.header;
        // Unlink first, then relink just before the header; e.before has to be set before
        // e.before.after is written.
        e.before.after = e.after;
        e.after.before = e.before;
        e.after = header;
        e.before = header.before;
        header.before = e.before.after = e;
        // Reordering counts as a modification so that live iterators detect it.
        modCount++;
    }

    /**
     * Hook checked before each insertion; returning true drops the head. This class always keeps
     * it.
     */
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return false;
    }

    @Override void afterNodeAccess(HashMapEntry<K, V> e) {
        if (accessOrder) {
            moveToTail((LinkedEntry<K, V>) e);
        }
    }

    @Override
    void removeEntry(HashMapEntry<K, V> entry){
        LinkedEntry<K, V> eldest = (LinkedEntry<K, V>) entry;
        eldest.before.after = eldest.after;
        eldest.after.before = eldest.before;
        // Clears the detached entry's links so it no longer references neighbours in the list.
        eldest.before = null;
        eldest.after = null;
    }

    /**
     * This field defines the iteration ordering mechanism.
     * True for access-order, false for insertion-order
     * If true, get/put reorder the iteration ordering
     * according to most-recently-accessed order.  If false, the iteration ordering is the order in which keys were inserted.
     */
    private final boolean accessOrder;


    @Override public void clear() {
        super.clear();
        LinkedEntry<K, V> header = this.header;
        // super.clear() has already emptied the table; each node's links are cut here, then the
        // header is reset to the empty state.
        for (LinkedEntry<K, V> e = header.after; e != header; ) {
            LinkedEntry<K, V> nextEntry = e.after;
            e.before = e.after = null;
            e = nextEntry;
        }
        header.before = header.after = header;
    }

}
