/*
 * Checks that GenesisServerManager's batch and single creation of a Demo server throw
 * InterruptedException when the calling thread is already interrupted. Each test sets the
 * interrupt flag itself just before the call. The application is prepared headless once before all
 * tests.
 */
package com.sybero.desktop;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybero.desktop.demo.DemoServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GenesisServerManagerTest
{
    @BeforeAll
    static void application() throws Exception
    {
        HeadlessApplication.prepare();
    }

    private static GenesisServerManager.CreationRequest demo()
    {
        return new GenesisServerManager.CreationRequest("Demo", DemoServer.class, false, "test");
    }

    @Test
    void interruptedBatchCreationThrowsTheInterruption()
    {
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> GenesisServerManager.getDefault().createServers(demo()));
    }

    @Test
    void interruptedSingleCreationThrowsTheInterruption()
    {
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, () -> GenesisServerManager.getDefault().createServer(demo()));
    }
}
