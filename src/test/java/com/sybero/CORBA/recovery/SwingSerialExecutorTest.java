/*
 * Shows that a command finishing just after the executor's wait time still has its progress dialog
 * hidden. The wait is set to 100 ms and each command sleeps slightly longer. executeCommand runs
 * on the event thread and must return, which counts down the latch. Five commands run one after
 * another, so a stale completion event from one command would reach the next.
 */
package com.sybero.CORBA.recovery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

import com.sybero.CORBA.util.CORBAUtils;

/**
 * A command that completes just after the wait shows the "Operation in progress..." dialog, and
 * its completion hides it again, so executeCommand returns.
 */
class SwingSerialExecutorTest
{
    @Test
    void commandCompletingJustAfterTheWaitHidesItsDialog() throws Exception
    {
        ORB orb = CORBAUtils.initORB();
        CORBARecovery recovery = new CORBARecovery("localhost", orb);
        JFrame frame = new JFrame();
        SwingSerialExecutor executor = new SwingSerialExecutor(recovery, frame) {
            // Shortens the wait, so commands lasting a little over 100 ms show the dialog.
            protected int getEventQueueWaitTime() {
                return 100;
            }
        };
        recovery.start();
        executor.start();
        try
        {
            for (int i = 1; i <= 5; i++)
            {
                // Gives 101 to 105 ms, just past the wait time, so the completion always comes
                // right after the dialog is shown.
                final long time = 100 + i;
                CountDownLatch done = new CountDownLatch(1);
                // executeCommand is called on the event thread, where a Swing executor runs its
                // dialogs.
                SwingUtilities.invokeLater(() -> {
                    try
                    {
                        executor.executeCommand(new Command() {
                            protected void invoke() throws Exception {
                                Thread.sleep(time);
                            }
                        });
                        // Counts down only after executeCommand returns, so a dialog that never
                        // hides stops the latch from reaching zero.
                        done.countDown();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });
                // Fails after 5 seconds if the dialog is still up.
                assertTrue(done.await(5, TimeUnit.SECONDS), "command of " + time + " ms still in progress");
                // a command done within the wait returns before its completion event is handled:
                // that event must not reach the next command's invocation
                Thread.sleep(300);
            }
        }
        finally
        {
            // Disposed in finally, so the executor, recovery thread, frame and ORB are freed even
            // when a command hangs.
            executor.dispose();
            recovery.dispose();
            frame.dispose();
            orb.destroy();
        }
    }
}
