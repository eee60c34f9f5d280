package com.sybero.SybeRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.unc.NaUNC;

import org.junit.jupiter.api.Test;

class SybeRoPipeTest
{
    @Test
    void pipeNameInWindowsFormGivesHostPortAndPath() throws Exception
    {
        SybeRoPipe.PipeEndpoint endpoint = SybeRoPipe.PipeEndpoint.parse("\\\\127.0.0.1:3001\\sio\\0\\in3", "localhost", 3000);

        assertEquals(3001, endpoint.getAddress().getPort());
        assertEquals("sio/0/in3", endpoint.getUnc().getPath());
        assertEquals(new NaUNC("SIO/0/In3"), endpoint.getUnc());
    }
}
