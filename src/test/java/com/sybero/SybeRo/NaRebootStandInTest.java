package com.sybero.SybeRo;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.sybero.standin.LocalStandIn;
import com.sybero.standin.StandInRegistry;
import com.sybero.util.RTIException;

/**
 * HTTPReboot's job outside the desktop program: the credentials given reach a secured server.
 */
class NaRebootStandInTest
{
    @Test
    void rebootSendsTheGivenCredentials() throws Exception
    {
        StandInRegistry registry = LocalStandIn.get().getRegistry();
        registry.put("/netacq/server/security_access_mode", "1");
        try
        {
            SybeRo.NAReboot("127.0.0.1", new UsernamePasswordCredentials("admin", "admin"), true);
            assertThrows(RTIException.class,
                () -> SybeRo.NAReboot("127.0.0.1", new UsernamePasswordCredentials("admin", "wrong"), true));
        }
        finally
        {
            registry.put("/netacq/server/security_access_mode", "0");
        }
    }
}
