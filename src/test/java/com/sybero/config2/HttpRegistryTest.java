/*
 * Shows that a bulk registry read fails as a whole when the server refuses one key. The stub
 * server returns a value for every path except one ending in "port", where it throws the
 * unauthorized exception. The HttpRegistry read of both keys must end in a RegistryException.
 */
package com.sybero.config2;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sybero.SybeRo.Registry.HttpUnauthorizedExcepction;

import java.net.URL;

import org.junit.jupiter.api.Test;

class HttpRegistryTest
{
    @Test
    void bulkReadReportsAKeyTheServerRefuses() throws Exception
    {
        // The server asks for a login before it gives the port.
        com.sybero.SybeRo.Registry server = new com.sybero.SybeRo.Registry(new URL("http://127.0.0.1/"), null) {
            @Override
            public String read(String path) throws HttpUnauthorizedExcepction
            {
                // Any path ending in "port" is refused, so "link/0/port" fails while "link/0/host"
                // succeeds.
                if (path.endsWith("port"))
                    throw new HttpUnauthorizedExcepction("Registry error: not authenticated");
                return "relay";
            }
        };
        HttpRegistry registry = new HttpRegistry(server);
        // The refusal comes on the second key, after the first has already been read.
        assertThrows(RegistryException.class, () -> registry.read(new String[] {"link/0/host", "link/0/port"}, true, false));
    }
}
