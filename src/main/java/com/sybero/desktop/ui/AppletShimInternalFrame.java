/*
 * Hosts one content container inside an internal frame and answers the applet stub and context
 * calls made by that content. An AppletLifecycleShim handles the content's lifecycle and is
 * replaced on each setContent call. Values stored with setParam are what getParameter returns,
 * images load through the default toolkit, and audio, status and stream calls get empty or no-op
 * answers.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.util.Param;
import com.sybero.desktop.util.applet.AppletLifecycleShim;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JApplet;

/**
 * Internal frame that hosts applet content and serves as its stub and context. Parameter names are matched
 * case-insensitively.
 */
public abstract class AppletShimInternalFrame
        extends ServerContextInternalPane
        implements AppletStub, AppletContext
{

    private final Map<String, Param> args = new HashMap<>();
    /**
     * Starts with a null container so getShim and getContent work before setContent is called.
     */
    private AppletLifecycleShim shim = new AppletLifecycleShim(this, null);

    public AppletShimInternalFrame()
    {
        getContentPane().setLayout(new BorderLayout());
        setResizable(true);
        setClosable(true);
        setIconifiable(true);
    }

    public AppletLifecycleShim getShim()
    {
        return shim;
    }

    public void setContent(Container content)
    {
        // The old shim is shut down before it is replaced; the new one is not started here, which
        // is left to start.
        shutdown();
        shim = new AppletLifecycleShim(this, content);
    }

    public Container getContent()
    {
        return shim.getContainer();
    }

    protected void start() {
        shim.start();
    }

    protected void shutdown() {
        shim.shutdown();
    }

    public void setParam(Param... params) {
        for (Param param : params) {
            // Keys are lowercased, so setting "Mode" after "mode" replaces the earlier Param.
            args.put(param.Name.toLowerCase(), param);
        }
    }

    public Param getParam(String name) {
        // A null name throws NullPointerException from toLowerCase; an unknown name returns null.
        return args.get(name.toLowerCase());
    }

    /**
     * Returns a copy of the mapping of parameter names to their values.
     *
     * @return a copy of the parameters
     */
    public Map<String, Param> getParams() {
        return new HashMap<>(args);
    }

    @Override public AudioClip getAudioClip(URL url) { return null; }
    @Override public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    @Override public JApplet getApplet(String s)
    {
        // The name argument is ignored: for any name the hosted content is returned if it is a
        // JApplet, otherwise null.
        final Container content = shim.getContainer();
        return ( content instanceof JApplet ) ? (JApplet)content : null;
    }
    @SuppressWarnings("deprecation")
    @Override public java.util.Enumeration<Applet> getApplets() {
        final Container content = shim.getContainer();
        final Applet[] applets = ( content instanceof Applet)
                ? new Applet[] { (Applet)content } : new Applet[0];
        // The enumeration holds either nothing or the hosted content alone, when that content is
        // an Applet.
        final Iterator<Applet> iter = new ArrayList<Applet>(Arrays.asList(applets)).iterator();
        return new java.util.Enumeration<Applet>()
        {
            @Override public boolean hasMoreElements() { return iter.hasNext(); }
            @Override public Applet nextElement() { return iter.next(); }
        };
    }
    @Override public void showStatus(String s) {}

    @Override public boolean isActive() { return true; }
    @Override public String getParameter(String name) {
        Param instance = getParam(name);
        // Gives the Value field of the stored Param, or null when the name was never set.
        return (instance == null) ? null : instance.Value;
    }
    @Override public AppletContext getAppletContext() { return this; }
    /**
     * Every key yields an empty stream, no keys are listed, and setStream discards its input.
     */
    @Override public InputStream getStream(String s) { return new ByteArrayInputStream(new byte[0]); }
    @Override public Iterator<String> getStreamKeys() { return new ArrayList<String>(0).iterator(); }
    @Override public void setStream(String s, InputStream inputStream) throws IOException {}

    /**
     * Mutable holder, needed because the lambda below cannot assign a captured local variable.
     */
    static class BooleanHolder {
        boolean result = false;
    }
    /**
     * Runs ifSupported with the container cast to type and returns true only when the container is
     * non-null and an instance of type; for example, a JApplet with Applet.class runs it, while a
     * null container or a plain JPanel returns false.
     */
    public static <T> boolean forType(Object container, Class<T> type, Consumer<T> ifSupported)
    {
        final BooleanHolder holder = new BooleanHolder();
        Optional.ofNullable(container).ifPresent((c) ->
        {
            if (type.isAssignableFrom(container.getClass()))
            {
                ifSupported.accept(type.cast(container));
                holder.result = true;
            }
        });
        return holder.result;
    }
}
