package com.sybero.CORBA.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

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
        assertThrows(SSHTunnelException.class, () -> cache.findObject("CONTROL/ControlService", () -> {
            throw new SSHTunnelException("Connection refused");
        }));
    }
}
