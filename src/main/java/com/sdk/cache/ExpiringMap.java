/*
 * Maps keys to expiry times in milliseconds since the epoch and treats an entry as gone once
 * System.currentTimeMillis reaches its time. containsKey drops expired entries as a side effect,
 * get goes through containsKey, and put replaces any existing entry through putEntry. These
 * compound steps lock on the map itself so they don't interleave.
 */
package com.sdk.cache;

import java.util.concurrent.ConcurrentHashMap;

public class ExpiringMap extends ConcurrentHashMap {

    public ExpiringMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor, 16);
    }

    public synchronized Long removeEntry(Object key) {
        return (Long) super.remove(key);
    }

    public Long putEntry(Object key, Long expiry) {
        Long previous;
        synchronized(this) {
            // The existence check also purges an expired entry; a live entry is removed explicitly
            // before the new expiry is stored.
            if(this.containsKey(key)) {
                synchronized(this) {
                    super.remove(key);
                }
            }

            previous = (Long) super.put(key, expiry);
        }

        return previous;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    // A key counts as present only while its stored expiry time lies in the future; expired keys are dropped.
    @Override
    public boolean containsKey(Object key) {
        synchronized(this) {
            Long expiry = (Long) super.get(key);
            // For an expiry of now plus 5000 ms the key is present for five seconds; from then on
            // it is removed and false is returned.
            if(expiry != null && System.currentTimeMillis() < expiry.longValue()) {
                return true;
            }

            synchronized(this) {
                super.remove(key);
            }

            return false;
        }
    }

    @Override
    public Object get(Object key) {
        synchronized(this) {
            // The value returned is the stored expiry time itself, or null once it has passed.
            return this.containsKey(key) ? super.get(key) : null;
        }
    }

    @Override
    public Object put(Object key, Object value) {
        // A value that is not a Long throws ClassCastException here.
        return this.putEntry(key, (Long) value);
    }

    @Override
    public Object remove(Object key) {
        synchronized(this) {
            return super.remove(key);
        }
    }
}
