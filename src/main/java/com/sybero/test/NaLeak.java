/*
 * Repeats a full session lifecycle on the device's four standard pipes forever and reports how
 * long each cycle takes. Each RunTest() pass opens text and binary pipes in both directions,
 * flushes text input, sends RESET, downloads leak.DAP and sends START. It then waits for twenty
 * bytes on $BinOut, reads them, sends STOP and closes all four handles. The iteration count and
 * maximum time persist across passes, while the handles are reopened every time.
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.io.ErrorCodes;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaLeak extends NaTest
{

    public NaLeak()
    {
        System.out.println("SybeRo(tm) Java(tm) Leak Test v1.0");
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

        // The counters are reset here rather than in init(), so every call to start() begins a
        // fresh count.
        iIteration = 0;
        lMaxTime = 0;
        lLastTime = 0;

        do
        {
            RunTest();
        } while (true);
    }

    public static void main( String args[] )
    {
        new JFrameAsApplet(new NaLeak(), new String("NaLeak"), args, 0, 0);
    }

/*---start-of-class-specific-code-----------------------------------------*/

    private int hNATextIO;
    private int hNATextIOIn;
    private int hNABinIO;
    private int hNABinIOIn;
    private int iIteration;
    private long lMaxTime;
    private long lLastTime;

/*---end-of-class-specific-code-------------------------------------------*/

    private void RunTest()
    {
        int timeout = 200;
        int avail;
        long start_wall_time, end_wall_time;
        byte buf[] = new byte[20];

        // Get pipes
        hNATextIO = hNATextIOIn = hNABinIO = hNABinIOIn = -1;

        // Timing begins before the opens, so the reported time covers opening, configuring, the
        // data exchange and closing.
        start_wall_time = System.currentTimeMillis();

        try
        {
            hNATextIO   = na.NAOpenHandle("//./DAP0/$SysIn",
                                                SybeRo.NAOPEN_WRITE);
            hNATextIOIn = na.NAOpenHandle("//./DAP0/$SysOut",
                                                SybeRo.NAOPEN_READ);
            hNABinIO    = na.NAOpenHandle("//./DAP0/$BinIn",
                                                SybeRo.NAOPEN_WRITE);
            hNABinIOIn  = na.NAOpenHandle("//./DAP0/$BinOut",
                                                SybeRo.NAOPEN_READ);
        }
        catch(RTIException e)
        {
            // A duplicate open only skips this pass; the loop in start() then tries again with a new
            // open.
            if(e.getNumber() == ErrorCodes.NA_OPEN_DUP_ERR_NUM)
            {
                doOutput("Failed: " + e.toString() + "\n");
            }
            else
            {
                fatalError(e.toString());
            }

            // Close any pipes we opened and return
            try
            {
                // The empty catch swallows close errors, so the cleanup always reaches the return.
                if(hNATextIO != -1)
                {
                    na.NACloseHandle(hNATextIO);
                }
                if(hNATextIOIn != -1)
                {
                    na.NACloseHandle(hNATextIOIn);
                }
                if(hNABinIO != -1)
                {
                    na.NACloseHandle(hNABinIO);
                }
                if(hNABinIOIn != -1)
                {
                    na.NACloseHandle(hNABinIOIn);
                }
            }
            catch(RTIException ee)
            {
            }

            // Skips the rest of the pass, since nothing below can run without all four handles.
            return;
        }

        na.NAFlush(hNATextIOIn);

        // Put RESET
        if(na.NAPutString(hNATextIO, "RESET") < 0)
        {
            fatalError("sending 'RESET'");
        }

        // Configure
        if(na.NAConfig(hNATextIO, this, "leak.DAP") < 0)
        {
            fatalError("downloading command");
        }

        // Send START
        if(na.NAPutString(hNATextIO, "START") < 0)
        {
            fatalError("sending 'START'");
        }

        // Wait for data
        do
        {
            // Polls with no pause until at least twenty bytes are queued or the call returns -1,
            // which is reported as fatal just below.
            avail = na.NAGetAvail(hNABinIOIn);

        } while (((avail != -1) && (avail < 20)));

        if(avail == -1)
        {
            fatalError("getting available bytes");
        }
        else if(timeout == 0)
        {
            fatalError("getting available bytes timeout");
        }

        // Got data
        if(na.NAGetData(hNABinIOIn, 20, /* var */ buf) < 20)
        {
            fatalError("getting buffer");
        }

        // Send STOP
        if(na.NAPutString(hNATextIO, "STOP") < 0)
        {
            fatalError("putting buffer");
        }

        // Close pipes
        try
        {
            na.NACloseHandle(hNATextIO);
            na.NACloseHandle(hNATextIOIn);
            na.NACloseHandle(hNABinIO);
            na.NACloseHandle(hNABinIOIn);
        }
        catch(RTIException e)
        {
            fatalError("closing pipes");
        }

        iIteration++;

        end_wall_time = System.currentTimeMillis();

        // For example, a pass that starts at 1000 ms and ends at 1250 ms gives 250, which becomes
        // lMaxTime if it beats every earlier pass.
        lLastTime = end_wall_time - start_wall_time;

        if(lLastTime > lMaxTime)
        {
            lMaxTime = lLastTime;
        }

        doOutput("Iteration: " + iIteration + "\t" +
                 "time: " + lLastTime + "\t" +
                 "max_time: " + lMaxTime + "\n");
    }

}
