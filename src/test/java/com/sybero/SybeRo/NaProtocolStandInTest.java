package com.sybero.SybeRo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

import com.sybero.standin.LocalStandIn;

/**
 * Pipes opened through SybeRo speak NaProtocol with the stand-in server: data written to $BinIn
 * comes back on $BinOut, and an ioctl written to a pipe is read back from it. A handle list laid
 * out as the stand-in sends it (the pipe count, then two ints per pipe) is read whole.
 */
class NaProtocolStandInTest
{
    @Test
    void dataAndIoctlMakeTheRoundTrip() throws Exception
    {
        SybeRo na = new SybeRo("127.0.0.1", LocalStandIn.get().getIoPort());
        try
        {
            int write = na.NAOpenHandle("//./DAP0/$BinIn", SybeRo.NAOPEN_WRITE);
            int read = na.NAOpenHandle("//./DAP0/$BinOut", SybeRo.NAOPEN_READ);
            byte[] sent = { 1, 2, 3, 4, 5 };
            byte[] received = new byte[sent.length];
            na.NAPutData(write, (short) sent.length, sent);
            na.NAGetData(read, sent.length, received);
            assertArrayEquals(sent, received);

            int ioctl = na.NAOpenHandle("//./DAP0/$SysOut", SybeRo.NAOPEN_READWRITE | SybeRo.NAOPEN_IOCTL, 3);
            byte[] command = { 120, 0, 7 };
            na.NAWriteIoCtl(ioctl, command);
            byte[] answer = new byte[command.length];
            na.NAReadIoCtl(ioctl, (short) answer.length, answer);
            assertArrayEquals(command, answer);
        }
        finally
        {
            na.close();
        }
    }

    @Test
    void handleListKeepsBothIntsOfEachPipe() throws Exception
    {
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(response);
        for (int field : new int[] { NaProtocol.PDU_IOCTLGETHNDLSRSP, NaProtocol.SERVERID_REV, 20, 2, 11, 12, 21, 22 })
            out.writeInt(field);
        NaProtocol protocol = new NaProtocol(null, null, new DataOutputStream(new ByteArrayOutputStream()),
            new DataInputStream(new ByteArrayInputStream(response.toByteArray())));
        int[] handles = new int[4];
        protocol.sendIoctlGetScanHndls(new int[1], handles, new int[1]);
        assertArrayEquals(new int[] { 11, 12, 21, 22 }, handles);
    }
}
