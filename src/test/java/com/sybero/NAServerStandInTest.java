package com.sybero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.IntHolder;

import com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus;
import com.sybero.net.NACookieManager;
import com.sybero.standin.LocalStandIn;
import com.sybero.standin.StandIn;

/**
 * Connecting to a stand-in server that requires a login: a wrong password is refused, the right
 * one logs in; with it the client reads the registry over CORBA, polls the status from another
 * thread (its status object carries the login, whichever thread polls) and restarts the server.
 */
class NAServerStandInTest
{
    @Test
    void loginThenRegistryAndRestart() throws Exception
    {
        StandIn server = LocalStandIn.get();
        // Called only for its side effect, before any client is made.
        NACookieManager.getDefault();
        // Turns on the login requirement for this test.
        server.getRegistry().put("/netacq/server/security_access_mode", "1");
        NAServer client = new NAServer("127.0.0.1", "admin", "admin");
        ExecutorService poller = Executors.newSingleThreadExecutor();
        try
        {
            // A separate client, so the refused login leaves the main client's state untouched.
            assertThrows(LoginException.class, () -> new NAServer("127.0.0.1", "admin", "wrong").login());

            client.login();
            assertEquals("9.4.0", client.getRegistry().GetString("/netacq/server/build/full_version", true));
            NA_DynamicStatus status = client.getDynamicStatus("/system");
            // Polled on another thread, so the call only succeeds if the status object itself
            // carries the login.
            assertTrue(poller.submit(() -> status.GetStatusDescriptions(0, new IntHolder()).length > 0).get());

            client.perform(NAServer.PowerOperation.Restart);
            // The restart shows up in the system object's entity state.
            assertEquals("Restart", client.getSystem().GetEntityState());
        }
        finally
        {
            server.getRegistry().put("/netacq/server/security_access_mode", "0");
            client.clearCookies();
            client.closeCorba();
            poller.shutdown();
        }
    }
}
