// Stand-in for the JClass utility library (jclass.util.JCCache): a bounded cache that drops the least
// recently used entry when full.
package jclass.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class JCCache {

    private final Map<Object, Object> map;

    /**
     * @param initialCapacity initial size of the table
     * @param maxEntries      most entries kept
     */
    public JCCache(int initialCapacity, final int maxEntries) {
        map = new LinkedHashMap<Object, Object>(initialCapacity, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object getFromCache(Object key) {
        return map.get(key);
    }

    public synchronized void addToCache(Object key, Object value) {
        map.put(key, value);
    }
}
