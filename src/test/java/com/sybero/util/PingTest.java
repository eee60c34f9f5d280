package com.sybero.util;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.sybero.standin.LocalStandIn;

class PingTest
{
    /** Runs each read at once in the caller, so it completes before getResponse waits on it. */
    static class DirectExecutor extends AbstractExecutorService
    {
        @Override public void execute(Runnable command) { command.run(); }
        /**
         * The lifecycle methods do nothing and report the executor as never shut down, so it never
         * refuses work.
         */
        @Override public void shutdown() { }
        @Override public List<Runnable> shutdownNow() { return List.of(); }
        @Override public boolean isShutdown() { return false; }
        @Override public boolean isTerminated() { return false; }
        @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return false; }
    }

    @Test
    void readThatCompletesAtOnceGivesItsResponse() throws Exception
    {
        LocalStandIn.get();
        try (Ping ping = new Ping("127.0.0.1", "/natestp.txt", new DirectExecutor()))
        {
            assertNotNull(ping.getResponse(5000L));
        }
    }
}
