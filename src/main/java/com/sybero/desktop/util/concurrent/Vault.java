package com.sybero.desktop.util.concurrent;

import com.sybero.desktop.util.DesktopUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds one ReentrantLock per key, created on first use and kept for the life of the vault.
 */
public class Vault<Key> {

    private final Map<Key, ReentrantLock> locks = Collections.synchronizedMap(new HashMap<Key, ReentrantLock>());

    public ReentrantLock get(Key key){
        return locks.computeIfAbsent(key, key1 -> new ReentrantLock());
    }
    
    public DesktopUtils.SafeCloseable open(Key key){
        // While lock() waits on a held key, this thread keeps the map monitor, so get and open for
        // every other key wait too.
        synchronized (locks){
            ReentrantLock lock = get(key);
            lock.lock();
            // Closing unlocks, and only the opening thread may close it, because ReentrantLock
            // lets only the owner unlock.
            return () -> lock.unlock();
        }
    }
}
