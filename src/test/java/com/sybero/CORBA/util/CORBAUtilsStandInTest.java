package com.sybero.CORBA.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

import com.sybero.CORBA.NA_REGISTRY.KeyValuePair;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.standin.LocalStandIn;

/**
 * The client finds the registry of the stand-in server as it finds any server's: /nsior.txt,
 * then ObjectFactory and REGISTRY/RegistryService; what it writes there it reads back.
 */
class CORBAUtilsStandInTest
{
    @Test
    void registryWrittenIsReadBack() throws Exception
    {
        LocalStandIn.get();
        ORB orb = CORBAUtils.initORB();
        try
        {
            NA_RegistryService registry = NA_RegistryServiceHelper.narrow(
                CORBAUtils.find("127.0.0.1", new String[] { "REGISTRY", "RegistryService" }, orb, NullCredentials.Singleton));
            registry.WriteKeys(new KeyValuePair[] { new KeyValuePair("/netacq/server/test/corba", "written") }, false, true, false);
            KeyValuePair[] read = registry.ReadKeys(new String[] { "/netacq/server/test/corba", "/netacq/server/build/full_version" }, false, true, true);
            assertEquals(2, read.length);
            assertEquals("written", read[0].value);
            assertEquals("9.4.0", read[1].value);
        }
        finally
        {
            orb.destroy();
        }
    }
}
