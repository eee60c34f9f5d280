/*
 * Hosts a JApplet inside a closable, iconifiable internal frame and acts as its stub and context,
 * so the applet's parameter, resize and document requests are served here. Callers install the
 * applet with setApplet, give parameters with setParam, then call start to run its init and start;
 * shutdown removes, stops and destroys it. Parameter names are matched case-insensitively, and
 * documents open in the desktop browser.
 */
package com.sybero.desktop;

import com.sybero.util.AOPUtils;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JInternalFrame;

/**
 * Desktop applet internal frame.
 */
public class DesktopAppletInternalFrame extends JInternalFrame implements AppletStub, AppletContext {

    /**
     * Maps each lower-cased parameter name to its Param; the same name given twice keeps the
     * latest.
     */
    private final Map<String,DesktopApplet.Param> args = new HashMap<String,DesktopApplet.Param>();
    private JApplet  applet = null;

    public DesktopAppletInternalFrame () {
        getContentPane().setLayout(new BorderLayout());
        setResizable(true);
        setClosable(true);
        setIconifiable(true);
    }

    /**
     * Set the applet to display within this frame.
     * @param applet the applet that runs within this frame.
     */
    protected void setApplet (JApplet applet) {
        Container contentPane = getContentPane();

        // Any applet already shown is shut down first, so it is stopped and destroyed rather than
        // left running after the swap.
        if (this.applet != null) shutdown();
        this.applet = applet;

        if (this.applet != null) {
            // The stub is set before init so the applet's parameter and context queries reach this
            // frame.
            applet.setStub(this);
            contentPane.add("Center", applet);
        }
    }

    /**
     * Requires setApplet first; with no applet this is a no-op.
     */
    protected void start () {
        if (applet != null) {
            applet.init();
            applet.start();
        }
    }

    protected JApplet getApplet () {
        return applet;
    }

    /**
     * Removes the applet from view, then stops and destroys it in lifecycle order.
     */
    protected void shutdown () {
        if (applet != null) {
            Container contentPane = getContentPane();
            contentPane.remove(applet);
            applet.stop();
            applet.destroy();
        }
    }

    ///// AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        Toolkit tk = Toolkit.getDefaultToolkit();
        return tk.getImage(url);
    }

    /**
     * The requested name is not checked; the one hosted applet is returned.
     */
    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration<Applet> getApplets() {
        // Always a single element, which is null when no applet is set.
        Applet[] applets = { applet };
        final Iterator iter = new ArrayList<Applet>(Arrays.asList(applets)).iterator();
        return new Enumeration<Applet>() {
            public boolean hasMoreElements() {
                return iter.hasNext();
            }
            public Applet nextElement() {
                return (Applet)iter.next();
            }
        };
    }

    /**
     * Browser launch failures, including URI conversion errors, are wrapped in a RuntimeException.
     */
    public void showDocument(URL url) {
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch ( Exception ex ) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The target is ignored; the external browser receives every URL.
     */
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {}

    /**
     * the frame is always active
     */
    public boolean isActive() { return true; }

    ////// for AppletStub

    /**
     * document base is ignored
     */
    public URL getDocumentBase() { return null; }

    /**
     * code base is ignored
     */
    public URL getCodeBase() { return null; }

    /**
     * Set the parameter arguments.
     *
     * @param params
     */
    public void setParam (final DesktopApplet.Param... params) {
        for ( DesktopApplet.Param p: params ) {
            // Lower-casing here pairs with getParam, so "Application" and "application" name the
            // same parameter.
            final String key = p.Name.toLowerCase();
            args.put(key, p);
        }
    }

    /**
     * Return the parameter.
     *
     * @param name The name of the parameter.
     *
     * @return null or the parameter.
     */
    public DesktopApplet.Param getParam  (final String name) {
        final String key = name.toLowerCase();
        return args.get(key);
    }

    public String getParameter(String name) {
        final DesktopApplet.Param p = getParam(name);
        // A missing parameter returns null rather than throwing.
        return ( p == null ) ? null : p.Value;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(Dimension dim) {
        appletResize(dim.width, dim.height);
    }

    public void appletResize(int width, int height) {
        // Padding of 10 by 20 pixels: a 300x200 request sizes the frame to 310x220.
        int bwidth = 10;
        int bheight = 20;

        setSize(width+bwidth, height+bheight);
        // do not resize the applet again when called back from within an applet resize
        if ( applet != null && !AOPUtils.isCFlow(getClass(), "appletResize") ) applet.resize(width, height);
    }

    /**
     * No stream storage: reads give an empty stream, no keys are listed, and writes are dropped.
     */
    public InputStream getStream(String key) {
        return new ByteArrayInputStream(new byte[0]);
    }

    public Iterator<String> getStreamKeys() {
        return new ArrayList<String>(0).iterator();
    }

    public void setStream(String key, InputStream stream) throws IOException {}
}
