/*
 * Two tests drive CORBARecovery and RecoveryServer against a local ORB and the loopback address.
 * The first test registers a probe, starts recovery, sends two commands through invoke and waits
 * up to five seconds for each. The probe fails only on its first call, so the first command must
 * end with the BAD_PARAM and the second must complete. The second test asks one server for two
 * configure commands in turn.
 */
package com.sybero.CORBA.recovery;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;

import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.ExceptionFactory;

/**
 * A command whose object is gone runs the probes; a probe that fails on an expired session ends
 * the command with that failure, and the next command still runs. A server's configure-command
 * stub is the one for the name asked for.
 */
class CORBARecoveryTest
{
    @Test
    void expiredSessionInProbeEndsTheCommandAndLaterCommandsRun() throws Exception
    {
        ORB orb = CORBAUtils.initORB();
        CORBARecovery recovery = new CORBARecovery("localhost", orb);
        // The one-element array lets the lambda clear the flag, so only the first probe run throws
        // and every later run returns quietly.
        boolean[] expired = { true };
        recovery.addRecoveryProbe(r -> {
            if (expired[0]) {
                expired[0] = false;
                BAD_PARAM e = new BAD_PARAM("Unauthorized: Session expired. Log in again.", 1312882690, CompletionStatus.COMPLETED_NO);
                // The cause is attached after construction, so the probe's failure carries both
                // the CORBA exception and the token-expiry exception behind it.
                e.initCause(new ExceptionFactory.TokenExpiredException(e.getMessage(), null));
                throw e;
            }
        });
        recovery.start();
        try
        {
            Command first = new Command() {
                protected void invoke() {
                    throw new OBJECT_NOT_EXIST();
                }
            };
            Command second = new Command() { protected void invoke() { } };
            recovery.invoke(first);
            first.waitForCompletion(5000);
            assertTrue(first.getException() instanceof BAD_PARAM);
            recovery.invoke(second);
            second.waitForCompletion(5000);
            assertTrue(second.hasCompleted());
        }
        finally
        {
            recovery.dispose();
            orb.destroy();
        }
    }

    @Test
    void configureCommandStubIsTheOneForTheNameAsked() throws Exception
    {
        RecoveryServer server = new RecoveryServer(InetAddress.getLoopbackAddress());
        try
        {
            // The request for "first" comes before the checked one, so a stub held over from the
            // earlier name and handed back for "second" would fail the assertion.
            server.GetConfigureCommand("first");
            assertTrue(server.GetConfigureCommand("second").toString().endsWith("[CONFIGURATION, second]"));
        }
        finally
        {
            server.close();
        }
    }
}
