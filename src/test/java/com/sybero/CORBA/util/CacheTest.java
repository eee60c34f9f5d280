/*
 * Checks two things about the cache. A lookup failure thrown by the supplier reaches the caller as
 * the same exception type. While one key is held open, another thread waiting on that key does not
 * block a thread opening a different key.
 */
package com.sybero.CORBA.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybero.desktop.util.DesktopUtils;

import org.junit.jupiter.api.Test;

/**
 * A lookup that fails because the SSH tunnel to the server cannot be made reaches the caller as
 * that failure, which the server's poll reports as a security violation.
 */
class CacheTest
{
    @Test
    void tunnelFailurePassesThrough()
    {
        Cache cache = new Cache();
        // The supplier throws, so findObject must pass the SSHTunnelException through rather than
        // wrap it.
        assertThrows(SSHTunnelException.class, () -> cache.findObject("CONTROL/ControlService", () -> {
            throw new SSHTunnelException("Connection refused");
        }));
    }

    @Test
    void waitingOnOneKeyLeavesOtherKeysFree() throws Exception
    {
        Cache cache = new Cache();
        DesktopUtils.SafeCloseable held = cache.open("/registry");
        Thread waiter = new Thread(() -> cache.open("/registry").close());
        waiter.setDaemon(true);
        waiter.start();
        // Polls for up to 2 seconds (200 times 10 ms) until the waiter blocks on the held key.
        for (int i = 0; i < 200 && waiter.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        Thread other = new Thread(() -> cache.open("CONTROL/ControlService").close());
        other.setDaemon(true);
        other.start();
        // Joins for at most 2 seconds and records whether the thread is still running, before the
        // held key is released.
        other.join(2000);
        boolean stuck = other.isAlive();
        // Released before the assertion, so the waiting threads can finish even when the test
        // fails.
        held.close();
        assertFalse(stuck);
    }
}
