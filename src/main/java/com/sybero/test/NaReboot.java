/*
 * Sends a single ioctl through the device's Admin$ pipe and then closes the handle. The open uses
 * the flag value 0x40000001, not the 0xC0000001 the other ioctl tests use. A duplicate-open error
 * ends the test with a plain message instead of a fatal error. start() runs this once with the
 * window hidden and calls finish().
 */
package com.sybero.test;

import com.sybero.io.ErrorCodes;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaReboot extends NaTest
{

    public NaReboot()
    {
        System.out.println("SybeRo(tm) Java(tm) Reboot Test v1.0");
        System.out.println("Copyright (c)1997 Example Vendor Inc.");
        System.out.println("");
    }

    public void init()
    {
        super.init();

        if(bInitFailed)
        {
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
        new JFrameAsApplet(new NaReboot(), new String("NaReboot"), args, 0, 0);
    }

/*---start-of-class-specific-code-----------------------------------------*/

    private int hNAIoctlIO;

/*---end-of-class-specific-code-------------------------------------------*/

    private void RunTest()
    {
        byte buf[] = new byte[2];

        try
        {
            hNAIoctlIO = na.NAOpenHandle("//./DAP/0/Admin$",
                                                0x40000001,
                                                3);
        }
        catch(RTIException e)
        {
            doOutput(WARNING, "Failed opening '//./DAP/0/Admin$'.\n");
            // A duplicate open ends the test with a plain message; other open failures are fatal.
            if(e.getNumber() == ErrorCodes.NA_OPEN_DUP_ERR_NUM)
            {
                doOutput("Failed: " + e.toString() + "\n");
                return;
            }
            fatalError(e.toString());
            // The return stops the write from running when finish() leaves the JVM running in page
            // mode.
            return;
        }

        buf[0] = 86; buf[1] = 1;

        // The status of this write is not checked, so the test goes on to close the handle
        // whatever the write returns.
        na.NAWriteIoCtl(hNAIoctlIO, /* const */ buf); // this line causes DAP Reboot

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
