/*
 * Parses parameters, opens the SybeRo connection, routes console and logger output, prints usage
 * and shuts down for every test. A subclass calls super.init(), checks bInitFailed and then works
 * through the protected na object. fatalError() and usage() both end through the same exit-or-stop
 * choice as finish(). A null getDocumentBase() selects exit, so one code path serves both a
 * standalone run and a page.
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.RTIException;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;

/*
 * This is a generic applet class for use by the SybeRo test applets.
 *
 * This class contains error handling, setup, and cleanup code. It does
 * not reflect useage of any SybeRo API functions.
 */

public class NaTest extends JApplet
{

    public void init()
    {
        bInitFailed = false;

        if(!getParams())
        {
            bInitFailed = true;
            return;
        }

        // The first attempt logs to naerr.log at iLogLevel; if it throws, a second attempt runs
        // with no log file and level 0, and init() fails only when both throw.
        try
        {
            na = new SybeRo(szIPaddr, iPort, "naerr.log", iLogLevel);
        }
        catch(RTIException e)
        {
            // couldn't open the log file so run without one
            try
            {
                na = new SybeRo(szIPaddr, iPort, "", 0);
            }
            catch(RTIException ee)
            {
                // The message shows the first exception, e, not ee from the retry.
                System.out.println("Failed to open NA! (" + e + ")");
                bInitFailed = true;
                na = null;
                return;
            }
        }

        Log.setLevel(Level.ALL);
        // With parent handlers off, records skip the root logger's handlers, so only the plain
        // console handler prints them.
        Log.setUseParentHandlers(false);

        LoggingUtilities.PlainConsoleHandler pch = new LoggingUtilities.PlainConsoleHandler();
        Log.addHandler(pch);

        setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        setSize(0,0);
    }

    public void start()
    {
        if(bInitFailed)
        {
            this.usage(this, "");
        }
    }

    public void finish()
    {
        // A null document base means a standalone run, which exits the JVM; in a page, the applet
        // is stopped and destroyed instead, and control returns to the caller.
        if(getDocumentBase() == null)
        {
            System.exit(0);
        }
        else
        {
            this.stop();
            this.destroy();
        }
    }

    public void setVisible(boolean val)
    {
        if(getDocumentBase() == null)
        {
            ((Frame)getAppletContext()).setVisible(val);
        }
    }

    protected void fatalError(String szStr)
    {
        System.out.println("Fatal error: " + szStr);
        // In a page finish() returns, so a caller that must not go on has to return after this
        // call.
        this.finish();
    }

    protected void doOutput(String szStr)
    {
        System.out.print(szStr);
    }

    protected void doOutput(int iLevel, String szStr)
    {
        Level lvl;

        switch(iLevel)
        {
            case WARNING:
            {
                lvl = Level.WARNING;
                break;
            }

            case ERROR:
            {
                lvl = Level.SEVERE;
                break;
            }

            case VERBOSE:
            {
                lvl = Level.INFO;
                break;
            }
            // Any other level, including 0, maps to Level.OFF.
            default:
            {
                lvl = Level.OFF;
                break;
            }
        }

        Log.log(lvl, szStr);
    }

    protected void usage(Object whoami, String szExtra)
    {
        System.out.println("Usage:");
        System.out.print("  " + "java " + whoami.getClass().getName() +
                            " -host IPAddress|Hostname [-port port#]\n" + szExtra);

        if(getDocumentBase() == null)
        {
            System.exit(0);
        }
        else
        {
            this.stop();
            this.destroy();
        }
    }

    protected final static int WARNING = 1;
    protected final static int ERROR   = 2;
    protected final static int VERBOSE = 3;
    protected final Logger Log  = Logger.getAnonymousLogger();

    protected SybeRo na;
    protected boolean    bInitFailed;

    private String  szIPaddr;
    private int     iPort;
    private int     iLogLevel;

    private boolean getParams()
    {
        // A missing, unparsable or non-positive port falls back to 3000, so both -port abc and
        // -port 0 give 3000.
        if(getParameter("-port") != null)
        {
            try
            {
                iPort = Integer.parseInt(getParameter("-port"));
            }
            catch(Exception e)
            {
                iPort = 3000;
            }
            if(iPort <= 0)
            {
                iPort = 3000;
            }
        }
        else
        {
            iPort = 3000;
        }

        szIPaddr = getParameter("-host");

        if(szIPaddr == null)
        {
            if(getDocumentBase() == null)
            {
                System.out.println("Error: IP Address must be specified!");
                return false;
            }
            else
            {
                // In a page, the host that served the page becomes the default target.
                szIPaddr = getDocumentBase().getHost();
                System.out.println("IP Address not specified (using " +
                                    szIPaddr + ").");
            }
        }

        return true;
    }

}
