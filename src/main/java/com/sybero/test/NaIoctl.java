/*
 * Runs one ioctl round trip on the device's $SysOut pipe. It opens an ioctl-mode handle, reads an
 * ioctl into a ten-byte buffer, writes the buffer back with its first two bytes changed, and
 * closes the handle. start() runs this once with the window hidden and then calls finish().
 */
package com.sybero.test;

import com.sybero.io.ErrorCodes;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaIoctl extends NaTest
{

    public NaIoctl()
    {
        System.out.println("SybeRo(tm) Java(tm) Ioctl Test v1.0");
        System.out.println("Copyright (c)1997 Example Vendor Inc.");
        System.out.println("");
    }

    public void init()
    {
        super.init();

        if(bInitFailed)
        {
            // usage() ends the run here when parameters or the connection failed, and start()
            // checks the same flag, so the test never runs without na.
            usage(this, "");
        }
    }

    public void start()
    {
        if(bInitFailed)
        {
            return;
        }

        setVisible(false);

        RunTest();

        finish();
    }

    public static void main( String args[] )
    {
        new JFrameAsApplet(new NaIoctl(), new String("NaIoctl"), args, 0, 0);
    }

/*---start-of-class-specific-code-----------------------------------------*/

    private int hNAIoctlIO;

/*---end-of-class-specific-code-------------------------------------------*/

    private void RunTest()
    {
        byte buf[] = new byte[10];

        try
        {
            hNAIoctlIO = na.NAOpenHandle("//./DAP0/$SysOut",
                                                0xC0000001,
                                                3);
        }
        catch(RTIException e)
        {
            doOutput(WARNING, "Failed opening '//./DAP0/$SysOut'.\n");
            // A duplicate open ends the test with a plain message; any other open failure is fatal.
            if(e.getNumber() == ErrorCodes.NA_OPEN_DUP_ERR_NUM)
            {
                doOutput("Failed: " + e.toString() + "\n");
                                                return;
            }
            fatalError(e.toString());
            // This return matters in a page, where finish() stops the applet without ending the
            // JVM; without it the read below would use a handle that was never opened.
            return;
        }

        doOutput("Attempting to read Ioctl...");

        buf[0] = 10; buf[1] = 0;
        buf[2] = 1; buf[3] = 0;
        buf[4] = 2; buf[5] = 0;
        int status;
        if((status = na.NAReadIoCtl(hNAIoctlIO, (short)10, /*ref*/ buf)) < 0)
        {
            fatalError(na.NAGetErrorString(status));
        }
        doOutput("successful.\n");

        doOutput("Attempting to write Ioctl...");

        // Only bytes 0 and 1 are overwritten, so the other eight bytes go out exactly as they
        // stand after the read.
        buf[0] = 120; buf[1] = 0;
        if((status = na.NAWriteIoCtl(hNAIoctlIO, /* const */ buf)) < 0)
        {
            fatalError(na.NAGetErrorString(status));
        }
        doOutput("successful.\n");

        try
        {
            na.NACloseHandle(hNAIoctlIO);
        }
        catch(RTIException e)
        {
            fatalError("closing pipe");
        }

        doOutput("Test Done.\n");
    }

}
