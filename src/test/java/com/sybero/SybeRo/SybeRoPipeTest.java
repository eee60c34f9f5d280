/*
 * Shows that a Windows-style pipe name, with backslashes and a port, is parsed to the same
 * endpoint as the slash form. The port in the name overrides the default, and an open pipe whose
 * path differs only in letter case equals that endpoint.
 */
package com.sybero.SybeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SybeRoPipeTest
{
    @Test
    void pipeNameInWindowsFormFindsTheOpenPipe() throws Exception
    {
        // The name carries port 3001, which overrides the default port 3000, and the path comes
        // back with forward slashes.
        SybeRoPipe.PipeEndpoint endpoint = SybeRoPipe.PipeEndpoint.parse("\\\\127.0.0.1:3001\\SIO\\0\\In3", "localhost", 3000);
        assertEquals(3001, endpoint.getAddress().getPort());
        assertEquals("SIO/0/In3", endpoint.getUnc().getPath());

        SybeRoIoctlPipe open = new SybeRoIoctlPipe("//127.0.0.1:3001/sio/0/in3", 0, 0,
            SybeRoPipe.PipeEndpoint.parse("//127.0.0.1:3001/sio/0/in3", "localhost", 3000));
        // The pipe's path is in lower case but still equals the mixed-case endpoint.
        assertTrue(open.equals(endpoint));
    }
}
