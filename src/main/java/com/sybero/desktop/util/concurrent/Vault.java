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
        // The map monitor is held only while the lock is looked up, so lock() waits outside it and
        // get and open for other keys do not wait.
        ReentrantLock lock;
        synchronized (locks){
            lock = get(key);
        }
        {
            lock.lock();
            // Closing unlocks, and only the opening thread may close it, because ReentrantLock
            // lets only the owner unlock.
            return () -> lock.unlock();
        }
    }
}
