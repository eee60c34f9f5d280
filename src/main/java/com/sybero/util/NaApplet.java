package com.sybero.util;

import com.sybero.SybeRo.NaURL;
import com.sybero.net.IPAddressUtil;

import java.net.URL;

import javax.swing.JApplet;

/**
 * A utility Applet class implementation for Sybero HTML hosted into common Java Applets for our customer deployments.
 */
public abstract class NaApplet
extends JApplet
{
    /**
     * The applet parameter name for user.
     */
    public static final String USER = "user";

    /**
     * The applet parameter name for password.
     */
    public static final String PASSWORD = "password";

    /**
     * The applet parameter name for host.
     */
    public static final String HOST = "-host";

    private String host = null;

    @Override
    public void init() {
        super.init();
        NaURL.setHostSpecDefault(this.getDocumentBase());
    }

    /**
     * This method is the default implementation of finding a hostname based of parameters, i.e. a URL var
     * string or an HTML param tag.  If no parameter is present, the host is taken from the document base.
     * An empty host is treated as no host; the result is escaped by {@link IPAddressUtil#escape}.
     *
     * @return the escaped hostname
     */
    protected synchronized String getHost()
    {
        // The found host is cached. An empty value is reset to null below, so the lookup runs
        // again on the next call.
        if(this.host == null)
        {
            // Check common parameter used to define the host, -host
            this.host = this.getParameter(HOST);
            // Falls back to 'host', the same parameter name without its leading hyphen.
            if(this.host == null)
            {
                // Check the same as above but without hyphen
                this.host = this.getParameter(HOST.substring(1));
            }

            // If none of the common host parameters were found, extract from the applet's
            // document base
            if(this.host == null)
            {
                URL documentBase = this.getDocumentBase();
                if(documentBase != null)
                {
                    // This host can be empty, for example for a file: URL, and is then treated as
                    // no host.
                    this.host = documentBase.getHost();
                }
            }
        }

        // An empty hostname is treated as no hostname.
        if(this.host != null && this.host.isEmpty())
        {
            this.host =null;
        }

        // When no host is found, null is passed to escape.
        return IPAddressUtil.escape(this.host);
    }

    /**
     * This method finds a hostname based of parameters,
     * i.e. a URL var string or an HTML param tag.
     * Same as {@link #getHost}.
     * @return the escaped hostname
     */
    protected String getHostname()
    {
        return this.getHost();
    }
}
