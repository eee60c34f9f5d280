/*
 * Measures round-trip latency on the device's binary pipes in an endless loop. init() opens text
 * and binary pipes in both directions, sends RESET, flushes both input handles and downloads
 * latency.DAP through the text pipe, and start() then calls RunTest() forever. Each pass drains
 * leftover two-byte replies, sends two bytes on $BinIn and blocks for two bytes on $BinOut. It
 * then folds the wall-clock delta into minimum, maximum and sum fields that persist across passes.
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaLatency extends NaTest
{

    public NaLatency()
    {
        System.out.println("SybeRo(tm) Java(tm) Latency Test v1.0");
        System.out.println("Copyright (c)1997 Example Vendor Inc.");
        System.out.println("");
    }

    public void init()
    {
        super.init();

        if(bInitFailed)
        {
            usage(this, "");
            return;
        }

        try
        {
            hNATextIO   = na.NAOpenHandle("//./DAP0/$SysIn",
                                                SybeRo.NAOPEN_WRITE);
            // Names are crossed from the host's side: commands are written to $SysIn and replies
            // read from $SysOut, and the binary pair works the same way.
            hNATextIOIn = na.NAOpenHandle("//./DAP0/$SysOut",
                                                SybeRo.NAOPEN_READ);
            hNABinIO    = na.NAOpenHandle("//./DAP0/$BinIn",
                                                SybeRo.NAOPEN_WRITE);
            hNABinIOIn  = na.NAOpenHandle("//./DAP0/$BinOut",
                                                SybeRo.NAOPEN_READ);
        }
        catch(RTIException e)
        {
                fatalError(e.toString());
        }

        if(na.NAPutString(hNATextIO, "RESET") < 0)
        {
            fatalError("sending 'RESET'");
        }

        na.NAFlush(hNATextIOIn);
        na.NAFlush(hNABinIOIn);

        if(na.NAConfig(hNATextIO, this, "latency.DAP") < 0)
        {
            fatalError("downloading command");
        }
    }

    public void start()
    {
        if(bInitFailed)
        {
            return;
        }

        setVisible(false);

        do
        {
            RunTest();
        } while (true);
    }

    public static void main( String args[] )
    {
        new JFrameAsApplet(new NaLatency(), new String("NaLatency"), args, 0, 0);
    }

/*---start-of-class-specific-code-----------------------------------------*/

    private int hNATextIO;
    private int hNATextIOIn;
    private int hNABinIO;
    private int hNABinIOIn;

    private int iIteration = 0;
    private long lMaxTime = 0;
    /**
     * Starts high so that the first measured delta below 9999 ms replaces it.
     */
    private long lMinTime = 9999;
    /**
     * Holds the running sum of deltas, not an average; the printed average is this sum divided by
     * iIteration, so deltas of 3, 5 and 4 ms give 12 / 3 = 4.
     */
    private long lAverage = 0;

/*---end-of-class-specific-code-------------------------------------------*/

    private void RunTest()
    {
        int  avail;
        long start_wall_time, end_wall_time;
        byte buf[] = new byte[2];

        // read any previous data
        while ((avail = na.NAGetAvail(hNABinIOIn)) >= 2)
        {
            na.NAGetData(hNABinIOIn, 2, /*ByRef*/ buf);
        }

        // The delta covers both the send and the blocking two-byte read, in whole milliseconds
        // from currentTimeMillis().
        start_wall_time = System.currentTimeMillis();
        na.NAPutData(hNABinIO, (short)2, /* const */ buf);
        na.NAGetData(hNABinIOIn, 2, /*ByRef*/ buf);
        end_wall_time = System.currentTimeMillis();

        iIteration++;

        long diff_time = end_wall_time - start_wall_time;

        lAverage += diff_time;

        if(diff_time > lMaxTime)
        {
            lMaxTime = diff_time;
        }

        if(diff_time < lMinTime)
        {
            lMinTime = diff_time;
        }

        // Prints only on every tenth pass, and the delta shown is that pass's alone.
        if(((iIteration % 10) == 0))
        {
            doOutput("Latency (min, ave, max, delta, cnt) = " +
                        lMinTime + " " +
                        (lAverage/iIteration) + " " +
                        lMaxTime + " " +
                        diff_time + " " +
                        iIteration + "\n");
        }
    }

}
