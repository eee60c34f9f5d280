/*
 * Opens thirty-two read handles, on pipes named Cp0Out through Cp31Out, and then closes them all,
 * to exercise many handles held open at once. A failed open or close is printed and the loop moves
 * on, so one bad pipe does not stop the rest. start() runs this once with the window hidden and
 * then calls finish().
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.RTIException;

public class NaMaxOpen extends NaTest
{

    public NaMaxOpen()
    {
        System.out.println("SybeRo(tm) Java(tm) API Test v1.0");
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
        new JFrameAsApplet(new NaMaxOpen(), new String("NaMaxOpen"), args, 0, 0);
    }

/*---start-of-class-specific-code-----------------------------------------*/

    private static final int MAX_PIPES = 32;

/*---end-of-class-specific-code-------------------------------------------*/

    private void RunTest()
    {
        int file_handle[] = new int[MAX_PIPES];

        for(int i = 0; i < MAX_PIPES; i++)
        {
            StringBuffer szFileName;

            // Open all the pipes
            szFileName = new StringBuffer("//./DAP0/Cp" + i + "Out");

            doOutput(szFileName.toString() + "\n");

            try
            {
                file_handle[i] = na.NAOpenHandle(szFileName.toString(),
                                                    SybeRo.NAOPEN_READ,
                                                    5);
            }
            catch(RTIException e)
            {
                doOutput("Error opening pipe #" + i + " " + e.toString() + "\n");
                // The slot is marked -1, and the close loop below still passes it to
                // NACloseHandle; any exception there is printed like any other close failure.
                file_handle[i] = -1;
            }
        }

        for(int i = 0; i < MAX_PIPES; i++)
        {
            // close all the pipes
            try
            {
                na.NACloseHandle(file_handle[i]);
            }
            catch(RTIException e)
            {
                doOutput("Error closing pipe #" + i + " " + e.toString() + "\n");
            }
        }

    }

}
