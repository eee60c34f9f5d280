/*
 * Checks that a WorkerQueue goes on running work after one task throws. Both tasks are posted
 * before start(), the latch shows the second one ran within five seconds, and dispose() in finally
 * stops the queue even when the wait fails.
 */
package com.sybero.desktop.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class WorkerQueueTest
{
    @Test
    void workQueuedBehindAFailingWorkerStillRuns() throws Exception
    {
        WorkerQueue queue = new WorkerQueue("test");
        CountDownLatch done = new CountDownLatch(1);
        queue.post(() -> {
            throw new IllegalStateException("failed");
        });
        queue.post(done::countDown);
        queue.start();
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            queue.dispose();
        }
    }
}
