package com.sybero.util.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SocketEndpointTest
{
    @Test
    void addressesAreTakenAsIPv4IPv6OrHostNames()
    {
        assertTrue(new SocketEndpoint("192.168.1.10", 80).isIPv4());
        assertFalse(new SocketEndpoint("192.168.1.256", 80).isIPv4());

        assertTrue(new SocketEndpoint("fe80::1%eth0", 80).isIPv6());
        assertFalse(new SocketEndpoint("fe80:::1", 80).isIPv6());

        assertTrue(new SocketEndpoint("telemetry-1.local", 80).isHostname());
        assertFalse(new SocketEndpoint("::1", 80).isHostname());
    }
}
