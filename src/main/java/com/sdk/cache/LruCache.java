/*
 * Size-bounded cache of String values over an access-ordered LinkedHashMap, where size is the
 * total character count of the stored values and an ExpiringMap holds the keys' expiry times.
 * trimToSize evicts from the least recently accessed end, removing each key from both maps and
 * subtracting its length, until size is at most the limit.
 */
package com.sdk.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache {
  public int maxSize;
  public int size;
  public final LinkedHashMap map;
  public ExpiringMap expiring;
  
  public LruCache(final int maxSize) {
    super();
    if(maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }

    this.maxSize = maxSize;
    // The true flag orders iteration by access, so the iterator's first entry is the least
    // recently used one.
    this.map = new LinkedHashMap(0, 0.75f, true);
    this.expiring = new ExpiringMap(0, 0.75f);
  }

  // Returns the length of the value; for an empty value the total size is recomputed from the map.
  public final int sizeOf(final Object key, final Object value) {
    String v = (String) value;
    int length = v == null ? 0 : v.length();
    if(length <= 0) {
      this.size = 0;
      Iterator iter = this.map.entrySet().iterator();
      while(iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String entryValue = (String) entry.getValue();
        this.size += entryValue == null ? 0 : entryValue.length();
      }
    }
    return length;
  }

  // Evicts the least recently used entries until the total size fits into maxSize.
  public final void trimToSize(final int maxSize) {
    Object key;
    Object value;
    while(true) {
      synchronized(this) {
        // For example, with size 12 from two values of length 6 and a limit of 10, the older value
        // is evicted and size drops to 6.
        if(this.size > maxSize && !this.map.isEmpty()) {
          Iterator iter = this.map.entrySet().iterator();
          Map.Entry entry = (Map.Entry) iter.next();
          key = entry.getKey();
          value = entry.getValue();
          this.map.remove(key);
          this.expiring.removeEntry(key);
          // An evicted empty value makes sizeOf recompute size from the remaining entries and
          // return 0, so nothing more is subtracted.
          this.size -= this.sizeOf(key, value);
          continue;
        }
      }
      return;
    }
  }
}
