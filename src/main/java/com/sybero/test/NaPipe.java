/*
 * Walks through a fixed script of pipe operations that mix data handles and ioctl handles,
 * printing one line per step and ending with "SybeRo is working." when every step succeeds. Each
 * step depends on the handles that earlier steps left open or closed, so the order matters. Data
 * pipes are opened, used for ioctl writes and closed; then ioctl handles are opened explicitly on
 * $SysOut beside data handles. Next, two handles are opened on Admin$, and the five handles still
 * open are closed at the end. Any failed open, write or close goes to fatalError().
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaPipe extends NaTest
{

    public NaPipe()
    {
        System.out.println("SybeRo(tm) Java(tm) Pipe Test v1.0");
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
        new JFrameAsApplet(new NaPipe(), new String("NaPipe"), args, 0, 0);
    }

    private void RunTest()
    {
        // Every handle starts at -1, and hSysIn and hSysOut are reused for second opens after
        // their first handles are closed.
        int hSysIn     = -1;
        int hSysOut    = -1;
        int hBinIn     = -1;
        int hSysOutIoctl  = -1;
        int hSysOutIoctl2 = -1;
        int hAdmin1    = -1;
        int hAdmin2    = -1;

        // This same five-byte payload, the characters 1 to 5, is sent by every NAWriteIoCtl call
        // below.
        byte Ioctl[] = {'1', '2', '3', '4', '5'};

        doOutput("Beginning SybeRo communications test.\n\n");

        //================================================================
        doOutput("Attempting to open network communication... ");
        try
        {
            hSysIn  = na.NAOpenHandle("//./DAP0/$SysIn",
                                            SybeRo.NAOPEN_WRITE);
            hSysOut = na.NAOpenHandle("//./DAP0/$SysOut",
                                            SybeRo.NAOPEN_READ);
            hBinIn  = na.NAOpenHandle("//./DAP0/$BinIn",
                                            SybeRo.NAOPEN_WRITE);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }

        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting implicit Ioctl requests... ");
        // These writes go through handles opened only for data, with no ioctl handle open, which
        // is the implicit case the step names.
        if(na.NAWriteIoCtl(hSysIn, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        if(na.NAWriteIoCtl(hBinIn, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to close Data pipes that have implicitly opened Ioctls... ");
        try
        {
            // $SysOut stays open; only the two handles used for the implicit writes are closed.
            na.NACloseHandle(hSysIn);
            na.NACloseHandle(hBinIn);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting another implicit Ioctl request... ");
        // hSysOut has been open since the first step, so this third implicit request comes after
        // the other two pipes are closed.
        if(na.NAWriteIoCtl(hSysOut, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting an explicit Ioctl open (should reuse the previous implicit Ioctl... ");
        try
        {
            // Uses the same flag value and third argument as the ioctl-mode open in NaIoctl,
            // whereas the first data opens left the third argument off.
            hSysOutIoctl = na.NAOpenHandle("//./DAP0/$SysOut",
                                                0xC0000001,
                                                3);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        if(na.NAWriteIoCtl(hSysOutIoctl, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting Data and Ioctl (explicit) pipe closures...");
        try
        {
            // Both handles on $SysOut are closed before the pipe is opened again in the next step.
            na.NACloseHandle(hSysOut);
            na.NACloseHandle(hSysOutIoctl);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to open explicit Ioctl and Data (same pipe)...");
        try
        {
            // The ioctl handle is opened and written before the data handle on the same pipe, so
            // the next step's write on hSysOut happens while an explicit ioctl handle already
            // exists.
            hSysOutIoctl2 = na.NAOpenHandle("//./DAP0/$SysOut",
                                                0xC0000001,
                                                3);
            if(na.NAWriteIoCtl(hSysOutIoctl2, /* const */ Ioctl) < 0)
            {
                fatalError("failed");
            }
            hSysOut = na.NAOpenHandle("//./DAP0/$SysOut",
                                                SybeRo.NAOPEN_READ,
                                                3);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to send Ioctl data on Data pipe (should reuse the explicit Ioctls handle)...");
        if(na.NAWriteIoCtl(hSysOut, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to open another Data pipe (and send Ioctl data)...");

        try
        {
            // hSysIn was closed earlier, so this is a fresh data handle on $SysIn, opened this
            // time with a third argument of 3.
            hSysIn = na.NAOpenHandle("//./DAP0/$SysIn",
                                            SybeRo.NAOPEN_WRITE,
                                            3);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }

        if(na.NAWriteIoCtl(hSysIn, /* const */ Ioctl) < 0)
        {
            fatalError("failed");
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to open two Admin$ Ioctl pipes...");
        try
        {
            // Both opens name the same Admin$ path with ioctl flags; NaIoctl and NaReboot handle a
            // duplicate-open error on their opens separately, but here any exception is fatal.
            hAdmin1 = na.NAOpenHandle("//./DAP/0/Admin$",
                                            0xC0000001,
                                            3);
            if(na.NAWriteIoCtl(hAdmin1, /* const */ Ioctl) < 0)
            {
                fatalError("failed");
            }
            hAdmin2 = na.NAOpenHandle("//./DAP/0/Admin$",
                                            0xC0000001,
                                            3);
            if(na.NAWriteIoCtl(hAdmin2, /* const */ Ioctl) < 0)
            {
                fatalError("failed");
            }
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("Attempting to close all open pipes...");
        try
        {
            // Closes the five handles still open; the first hSysIn and hSysOut handles, hBinIn and
            // hSysOutIoctl were all closed in earlier steps.
            na.NACloseHandle(hAdmin1);
            na.NACloseHandle(hAdmin2);
            na.NACloseHandle(hSysOutIoctl2);
            na.NACloseHandle(hSysIn);
            na.NACloseHandle(hSysOut);
        }
        catch(RTIException e)
        {
            fatalError(e.toString());
        }
        doOutput("successful.\n");

        //================================================================
        doOutput("\nSybeRo is working.\n");
    }

}
