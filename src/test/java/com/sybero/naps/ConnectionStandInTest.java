/*
 * Connects to the shared LocalStandIn server on loopback and follows one subscription's values
 * through a queue that the listener fills. The test is skipped unless the server holds port 3000.
 * It checks the first value against the registry's count, adds one registry key and expects the
 * next value to be one higher; the finally block removes the key and closes the connection whether
 * or not the checks passed.
 */
package com.sybero.naps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sybero.standin.LocalStandIn;
import com.sybero.standin.StandIn;

/**
 * A subscription made through Connection receives the publication's value when it subscribes,
 * and again each time the stand-in server's value changes.
 */
class ConnectionStandInTest
{
    @Test
    void valueChangeReachesTheListener() throws Exception
    {
        StandIn server = LocalStandIn.get();
        // the client reads publications on the fixed port 3000 only
        assumeTrue(LocalStandIn.hasDefaultIoPort(), "port 3000 is taken");
        // Hands values from the listener to the test; poll with a timeout turns a value that never
        // arrives into null instead of a hang.
        BlockingQueue<Long> values = new LinkedBlockingQueue<>();
        Connection connection = new Connection("127.0.0.1");
        try
        {
            new Subscription(connection, "system/registry_keys", new SubscriptionListener()
            {
                @Override public void subscriptionReceived(SubscriptionEvent event) { values.add(event.asInt64()); }
                @Override public void listenerRemoved(Subscription sub) {}
                @Override public void connectionLost(Subscription removed) {}
            });
            Long initial = values.poll(5, TimeUnit.SECONDS);
            assertNotNull(initial);
            assertEquals(server.getRegistry().count(), initial.longValue());

            server.getRegistry().put("/netacq/server/test/connection", "added");
            assertEquals(initial + 1, values.poll(5, TimeUnit.SECONDS));
        }
        finally
        {
            server.getRegistry().remove("/netacq/server/test/connection");
            connection.close();
        }
    }
}
