/*
 * Keeps a size-bounded cache of key/value pairs in an access-ordered LinkedHashMap, so the eldest
 * entry is the least recently used one and is evicted first. The running size is the sum of sizeOf
 * over the entries. put trims to currentMaxSize before it adds anything, and get falls back to
 * create on a miss. Hit and miss counts feed growMaxSize, which may raise currentMaxSize during a
 * trim. Values dropped by eviction or replacement go through entryRemoved, which passes them to
 * the subclass's release.
 */
package com.solsabex.framework.datacache.objects;

import java.util.Map;

/**
 * 特点：随着缓存中的数据量的增大，它的最大容量并没有一直的增大，而是随着使用率的变化一直也在改变；
 */
public abstract class LruCache2<K, V> {

    private int maxSize = 60;

    // 用于跟踪hits和miss率，动态改变maxSize
    private volatile int currentMaxSize = maxSize;
    private int minMaxSize = 10;

    private final LinkedHashMap<K, V> map;



    private int size;
    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;


    public LruCache2(int maxSize, int minMaxSize) {
        // Invalid bounds, meaning a non-positive maximum or a minimum that is not below it,
        // collapse both limits to 0.
        if (maxSize <= 0 || minMaxSize >= maxSize) {
            maxSize = 0;
            minMaxSize = 0;
        }

        this.maxSize = maxSize;
        this.currentMaxSize = maxSize;
        this.minMaxSize = minMaxSize;
        // The third argument turns on access order, so get moves an entry to the tail and eldest()
        // returns the least recently used entry.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    public LruCache2() {
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * 一个缓存项的大小，默认为1。 用户可复写此方法，需满足以下约束：
     *
     * 1. 结果必须大于0 2. 缓存单个项目在LruCache大小产生的影响 3. 这个数字在项目被插入后保持不变。
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    /**
     * 当一个移除被执行时调用，k和V中的值指回放置和获取，仅在第一次是创建时为空， 注意，当这个方法被调用时，条目已经从缓存中移除了。
     */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        synchronized (this) {
            release(oldValue);
        }
    }

    public abstract void release(V value);

    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        // A negative sizeOf result is counted as 0, so one bad override cannot push the running
        // size downward.
        if (result < 0) {
            return 0;
        }
        return result;
    }

    /**
     * 动态改变最大size。 当命中率较低时，使最大size变大些，希望缓存能多保留有用的数据. 当最大size达到一定值时，不再增大，并使其保持在稳定的范围内
     */
    private void growMaxSize() {
        // 当当前size小于一半时，并且命中率（百分比）小于0.4
        if (currentMaxSize < (maxSize / 2) && hitPercent() < 40) {
            // 每次增加maxSize的1/12
            currentMaxSize += (maxSize / 12);
            // The step is maxSize/12, e.g. 5 for 60, and the result is clamped to [minMaxSize,
            // maxSize]; hitPercent() is a whole percentage, so it is compared against 40.
            currentMaxSize = Math.min(currentMaxSize, maxSize);
            currentMaxSize = Math.max(currentMaxSize, minMaxSize);
        }
    }

    public synchronized void incrementMaxSize() {
        // Unlike growMaxSize, this step is not clamped to maxSize or minMaxSize.
        currentMaxSize = currentMaxSize + 1;
    }

    /**
     * 移除最久未使用的条目，直到总大小不超过给定的maxSize。
     */
    public void trimToSize(int maxSize) {
        synchronized (this) {
            // The requested bound replaces currentMaxSize first, and growMaxSize may then raise
            // it. The loop below still evicts against the argument, not against the grown value.
            currentMaxSize = maxSize;
            // 要进行resize了
            growMaxSize();
        }
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Stops without evicting when the size bookkeeping is negative or disagrees with
                // an empty map.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    return;
                }

                if (size <= maxSize) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.eldest();
                if (toEvict == null) {
                    break;
                }

                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictionCount++;
            }

            // The release callback runs outside this lock, and entryRemoved takes the lock again
            // itself.
            entryRemoved(true, key, value, null);
        }
    }

    public final V put(K key, V value) {
        // 键和值需要同时出现
        if (key == null || value == null) {
            return null;
        }

        // 保证当前的size比最新的put之前要小
        trimToSize(currentMaxSize);
        V previous;
        synchronized (this) {
            putCount++;
            size += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
            // Because the map is access ordered, this lookup moves the key to the tail and marks
            // it most recently used.
            map.get(key);
        }

        // Putting the same value object again does not trigger a release.
        if (previous != null && previous != value) {
            entryRemoved(false, key, previous, value);
        }
        return previous;
    }

    public final V get(K key) {
        if (key == null) {
            return null;
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        // create runs without the lock, so another thread may put the same key in the meantime.
        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }


        V previous;
        synchronized (this) {
            createCount++;
            previous = map.put(key, createdValue);

            if (previous != null) {
                // 到这里后，说明缓存里已有该键，恢复原来的值
                map.put(key, previous);
            } else {
                size += safeSizeOf(key, createdValue);
            }
        }


        if (previous != null) {
            // Here the freshly created value is the one released, because the earlier value was
            // put back.
            entryRemoved(false, key, createdValue, previous);
            return previous;
        } else {
            trimToSize(currentMaxSize);
            return createdValue;
        }
    }

    protected V create(K key) {
        return null;
    }

    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percentage: for example, 3 hits and 4 misses give 300 / 7 = 42.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache2[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                currentMaxSize, hitCount, missCount, hitPercent);
    }

    public final synchronized int size() {
        return size;
    }

    public final synchronized int hitPercent() {
        int accesses = hitCount + missCount;
        return accesses != 0 ? (100 * hitCount / accesses) : 0;
    }

}
