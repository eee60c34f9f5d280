/*
 * Implements the desktop plugin functions as a lazily created singleton that turns a hostname into
 * a GenesisServer through the server manager's name-or-URL lookup. Chart and applet requests build
 * an internal frame on the calling thread and return it at once. A task on the shared executor
 * then finds or creates the server and binds it to that frame, so callers can get a frame whose
 * server is not set yet. Power commands and the PBA boot also hand their remote call to the
 * executor. Listener, query and listing methods act on the looked-up server and do nothing, or
 * return an empty or failure result, when the host is unknown or the call fails.
 */
package com.sybero.desktop.util;

import com.sybero.NAServer;
import com.sybero.RemotingException;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.browser.NAPSBrowserGraphPane;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.NaDesktopPane;
import com.sybero.desktop.util.applet.AppletDescriptor;
import com.sybero.unc.UncSerializer;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class DesktopSupportImpl implements DesktopSupport {

    /**
     * Created on the first call to getDefault; the getter is synchronized so concurrent first
     * calls cannot build two instances.
     */
    private static DesktopSupportImpl singleton = null;

    public synchronized static DesktopSupportImpl getDefault() {
        return singleton == null ? singleton = new DesktopSupportImpl() : singleton;
    }

    @Override
    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }

    @Override
    public JInternalFrame open(URL url) {
        JInternalFrame result = null;
        String hostname = url.getHost();
        // A URL with no host, such as a file URL, goes to the default browser with no server.
        // Otherwise the server found by name or URL opens it, or the default browser if none is found.
        if (ComponentUtils.isBlank(hostname)) {
            DefaultBrowser.openNewWindow(url, (GenesisServer)null, null);
        }
        else {
            GenesisServer server = GenesisServerManager.getDefault()
                                .find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
            if (null == server) {
                DefaultBrowser.openNewWindow(url, (GenesisServer)null, null);
            }
            else {
                server.getBrowser()
                      .browse(url.toString(), null);
            }
        }
        return result;
    }

    @Override
    public JInternalFrame openChart(String hostname, Collection<String> names) {
        JDesktopPane desktop = GenesisFrame.getContext().getDesktop();
        // The frame comes back before its server is set, because the server binding finishes later
        // on the executor, so the chart is shown and hosted without waiting for the lookup.
        JInternalFrame frame = getDefault().createChartView(hostname, names, desktop.getSelectedFrame());
        
        frame.setVisible(true);
        
        // The frame goes to the host found from the current context, and that host is brought to
        // the front so the new chart is visible.
        InternalFrameHost host = InternalFrameHost.findHostContext();
        host.add(frame);
        host.toFront();
        return frame;
    }
    
    public JInternalFrame createChartView(String hostname, Collection<String> names, JInternalFrame owner) {
        // The positioning handler supplies the pane instance, given a 650 by 400 Dimension as its
        // size.
        NAPSBrowserGraphPane result = CachedPositioningHandler.getDefault().newInstance(new NAPSBrowserGraphPane(), new Dimension(650, 400));
        result.setVisible(true);
        result.setNames(names);
        // The pane serves both as the returned frame and as the ServerContext that later receives
        // the server.
        return applySubscriptionBrowserContext(hostname, result, result);
    }
    
    private JInternalFrame applySubscriptionBrowserContext(String hostname, JInternalFrame frame, ServerContext context) {
        // The stack is captured here, on the caller's thread. Inside the executor task the stack
        // would show only the worker thread, and the check for a doGraph call from a
        // SubscriptionBrowser class could never match.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        
        ExecutorServices.getDefault()
                        .getService()
                        .submit(() -> {
                            try {
                                GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
                                if (null == server) {
                                    // An unknown host is added to the manager as a new server
                                    // tagged with the reason string, so the chart gets a server
                                    // unless creation throws.
                                    server = GenesisServerManager.getDefault().createServer(hostname, GenesisServer.class, "addedByNAPSGraphRequest");
                                }
                                // Example: when a SubscriptionBrowser's doGraph led to this call
                                // and the host resolves to Demo or a loopback address, the chart
                                // takes the server of the desktop's selected frame if that frame
                                // is ServerRelated. Otherwise it keeps the resolved server.
                                if ("Demo".equals(server.getHostname()) || server.getInetAddress().isLoopbackAddress()) {
                                    // special case - local or demo, assume we want the selected instead
                                    boolean found = false;
                                    for (int i=0; i < stackTraceElements.length && !found; ++i) {
                                        StackTraceElement e = stackTraceElements[i];
                                        String methodName = e.getMethodName();
                                        String className = e.getClassName();
                                        if ("doGraph".equals(methodName) && className.contains("SubscriptionBrowser")) {
                                            found = true;
                                        }
                                    }
                                    if (found) {
                                        JInternalFrame selected = GenesisFrame.getContext().getDesktop().getSelectedFrame();
                                        if (selected instanceof ServerRelated) {
                                            server = ((ServerRelated)selected).getServer();
                                        }
                                    }
                                }
                                
                                context.setServer(server);
                            }
                            catch (Exception ex) {
                                // Any failure, including a failed server creation, is only logged,
                                // and the context is left without a server.
                                getLogger().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                            }
                        });
        return frame;
    }

    @Override
    public JInternalFrame add(String hostname, JApplet applet) {
        // The applet is treated as a plain Container, so both overloads share one path.
        return add(hostname, (Container)applet);
    }
    
    @Override
    public JInternalFrame add(String hostname, Container container) {
        NaDesktopPane desktop = GenesisFrame.getContext().getDesktop();
        JInternalFrame frame = getDefault().createAppletView(hostname, container);
        // With no selected frame, the loop falls back to one of the desktop's existing frames, so
        // the new frame can still nest inside a host frame.
        JInternalFrame sel = desktop.getSelectedFrame();
        int selIdx = desktop.getComponentZOrder(sel);
        if (null == sel) {
            JInternalFrame[] frames = desktop.getAllFrames();
            for (int i=0; i < frames.length; ++i) {
                int idx = desktop.getComponentZOrder(frames[i]);
                if (null == sel || idx > selIdx) {
                    sel = frames[i];
                }
            }
        }
        // The new frame goes into the chosen frame when that frame is itself an InternalFrameHost,
        // and into the desktop otherwise.
        InternalFrameHost host = desktop;
        if (sel instanceof InternalFrameHost) {
            host = (InternalFrameHost)sel;
        }
        host.add(frame);
        // Selection runs inside DesktopUtils.safely because setSelected can throw a
        // PropertyVetoException.
        DesktopUtils.safely(() -> {
            frame.setSelected(true);
            frame.toFront();
        });
        return frame;
    }
    
    public JInternalFrame createAppletView(String hostname, Container applet) {
        // An Applet gets a TempStub as its stub before the frame is built, and the frame replaces
        // that stub once it exists.
        DesktopUtils.forType(applet, Applet.class, a -> a.setStub(new TempStub()));
        InternalAppletFrame frame = CachedPositioningHandler.getDefault().newInstance(new InternalAppletFrame());
        // The Boolean hint declared on DesktopSupport is stored as a client property on the frame.
        frame.putClientProperty(DesktopSupport.HINT_DELEGATE_APPLET, true);
        frame.setVisible(true);
        if (applet instanceof Applet) {
            ((Applet)applet).setStub(frame);
        }
        Class<?> clz = applet.getClass();
        // Stream displayers are recognised by a class, interface or superclass name and get the
        // sd.html page and a title parameter; every other container gets an empty page name.
        boolean sd = isParent(clz, ".*StreamDisplayer.*");
        final AppletDescriptor descriptor = new AppletDescriptor(hostname, sd ? "sd.html" : "", applet) {
            @Override
            public Class<?> loadClass() throws ClassNotFoundException {
                return clz;
            }
        };
        if (sd) {
            descriptor.setParams(new Param("-title", "Stream Displayer"));
        }
        frame.setAppletDescriptor(descriptor);
        
        // Server lookup, server creation and class loader wiring run off the calling thread. Until
        // this task ends, the frame has no server and its descriptor has no class loader.
        ExecutorServices.getDefault().getService().submit(() -> {
            GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
            try {
                if (null == server) {
                    server = GenesisServerManager.getDefault().createServer(hostname, GenesisServer.class, "addedByAppletOpen:" + descriptor.getClassName());                                    
                }
                
                LIFOClassLoader classLoader = server.getLIFOClassLoader();
                // The loader is held in a local, so the supplier always returns the loader fetched
                // at this moment.
                descriptor.setClassLoader(() -> classLoader);
                frame.setServer(server);
            }
            catch (Exception ex) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
        
        return frame;
    }

    @Override
    public void issueSystemCommand(String hostname, String command) {
        // The command is lowercased and trimmed, so " Reboot " selects Reboot. A null command
        // throws here, before the hostname is checked.
        String cmd = command.toLowerCase().trim();
        
        if (ComponentUtils.isBlank(hostname)) {
            LoggingManager.getDefault().standard().log(Level.SEVERE, "No hostname provided");
        }
        else {
            GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
            // An unknown host is ignored without a log entry.
            if (server != null) {
                NAServer.PowerOperation op;
                
                switch (cmd) {
                    case "restart":
                        op = NAServer.PowerOperation.Restart;
                        break;
                        
                    case "reboot":
                        op = NAServer.PowerOperation.Reboot;
                        break;
                    
                    case "shutdown":
                        op = NAServer.PowerOperation.Shutdown;
                        break;
                    
                    default:
                        op = null;
                        break;
                }
                
                if (null == op) {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, "Unable to determine power operation from \"{0}\"", command);
                }
                else {
                    // The power operation runs on the executor, so the caller does not wait on the
                    // remote call.
                    ExecutorServices.getDefault().getService().submit(() -> {
                        server.perform(op);
                    });
                }                
            }
        }
            
    }

    @Override
    public synchronized void pbaBoot(String hostname) {
        if (ComponentUtils.isBlank(hostname)) {
            LoggingManager.getDefault().standard().log(Level.SEVERE, "No hostname provided to pbaBoot");
        }
        else {
            GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
            if (null != server) {
                // The listener watches two properties and removes itself on the first decisive
                // event. If the server comes back online, the reboot did not enter PBA mode. If
                // the server is offline and hintPBAOnline is true, the /pba page opens in the
                // server's browser.
                PropertyChangeListener listener = new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent pce) {
                        if (server.isOnline()) {
                            // failed to boot into PBA mode
                            removeSelf();
                        }
                        else {
                            // The hint may be absent, and null is treated as "not up yet".
                            Boolean pbaOnline = (Boolean) server.getHint("hintPBAOnline");
                            if (null != pbaOnline && pbaOnline) {
                                // pba online, we can navigate to the page
                                removeSelf();
                                
                                server.getBrowser().browse(NetworkUtils.address("http://" + server.getHostname() + "/pba"), GenesisFrame.getContext().getRootContext());
                            }
                        }
                        // else  - we don't know or it's not up yet - keep going
                    }
                    
                    private void removeSelf() {
                        server.removePropertyChangeListener("serverState", this);
                        server.removePropertyChangeListener("hintPBAOnline", this);
                    }
                };
                // Both registrations happen before the reboot is submitted, so a state change
                // during a fast reboot is not missed.
                server.addPropertyChangeListener("serverState", listener);
                server.addPropertyChangeListener("hintPBAOnline", listener);
                ExecutorServices.getDefault().getService().submit(() -> {
                    server.perform(NAServer.PowerOperation.Reboot);
                });
            }
        }
    }

    @Override
    public void collectNetworking(Map<InetAddress, Collection<String>> map) {
        NetworkUtils.collect(map);
    }

    @Override
    public void addUncListener(String hostname, Consumer<String> listener) {
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        if (null != server) {
            UncReader reader = server.getUncReader();
            reader.updateSerializedListener(listener);
            reader.addSerializedListener(listener);
        }
    }

    @Override
    public void removeUncListener(String hostname, Consumer<String> listener) {
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        if (null != server) {
            UncReader reader = server.getUncReader();
            reader.removeSerializedListener(listener);
        }
    }

    @Override
    public void addServerLogListener(String hostname, Consumer<String> listener) {
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        if (null != server) {
            PageHandler.LogHandler log = server.getLogPageHandler();
            // The current log contents are delivered at once, before registration, so the listener
            // starts from the full log.
            listener.accept(log.getContents());
            log.addReservedListener(listener);
        }
    }

    @Override
    public void removeServerLogListener(String hostname, Consumer<String> listener) {
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        if (null != server) {
            server.getLogPageHandler().removeListener(listener);
        }
    }

    @Override
    public String query(String request) {
        try {
            // Any RuntimeException is caught and turned into a JSON object with result set to
            // failure and an error message. This covers text that fails to parse as a JSON object
            // and an exception thrown by the REST query, so such an exception never reaches the
            // caller.
            JsonReader reader = Json.createReader(new StringReader(request));
            JsonObject query = reader.readObject();
            
            JsonObject result = RESTSupport.getDefault().query(query);
            
            return result.toString();
        }
        catch (RuntimeException ex) {
            return JsonUtils.createObjectBuilder()
                            .add("result", "failure")
                            .add("error", "request not valid JSON: " + ex.getLocalizedMessage())
                            .build()
                            .toString();
        }
    }
    
    public JsonArray getUncList(String hostname) {
        // Starts as the empty array. That value is returned for an unknown host, or when the
        // remote UNC listing throws RemotingException.
        JsonArray result = JsonArray.EMPTY_JSON_ARRAY;
        GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(hostname));
        if (null != server) {
            try {
                result = UncSerializer.serialize(server.getProvider().getUNCList());
            } 
            catch (RemotingException ex) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, "Failed to get UNC listing due to {0}", ex.getLocalizedMessage());
            }
        }
        return result;
    }
    
    /**
     * Returns true when the fully qualified name of the class, or of any interface or superclass
     * up the chain, matches the regex. String.matches needs the whole name to match, hence the .*
     * at both ends of a pattern such as .*StreamDisplayer.*; com.x.StreamDisplayerApplet matches
     * it. The recursion stops at null, where the superclass chain ends.
     */
    static boolean isParent(Class<?> clz, String parent) {
        boolean result = false;
        
        if (null != clz && null != parent) {
            if (clz.getName().matches(parent)) {
                result = true;
            }
            else {
                Class<?>[] ifs = clz.getInterfaces();
                for (int i=0; i < ifs.length && !result; ++i) {
                    result = isParent(ifs[i], parent);
                }
                if (!result) {
                    result = isParent(clz.getSuperclass(), parent);
                }
            }
        }
        return result;
    }
    
    /**
     * Acts as both AppletStub and AppletContext and returns itself as the context. Most context
     * calls do nothing or return null, images load through the default Toolkit, and the stub
     * always reports itself active.
     */
    static class TempStub implements AppletStub, AppletContext {

        /**
         * Keyed by lowercased name, so "Title" and "title" find the same entry; a later Param with
         * the same name replaces the earlier one.
         */
        private final Map<String, Param> args = new HashMap<>();
        
        @Override
        public AudioClip getAudioClip(URL uri) {
            return null;
        }

        @Override
        public Image getImage(URL url) {
            return Toolkit.getDefaultToolkit().getImage(url);
        }

        @Override
        public Applet getApplet(String name) {
            return null;
        }

        @Override
        public Enumeration<Applet> getApplets() {
            // Iterates an empty list, so the enumeration holds no applets.
            final Iterator<Applet> iter = new ArrayList<>(Arrays.asList(new Applet[0])).iterator();
            return new Enumeration<Applet>() {
                @Override
                public boolean hasMoreElements() {
                    return iter.hasNext();
                }

                @Override
                public Applet nextElement() {
                    return iter.next();
                }
            };            
        }

        @Override
        public void showDocument(URL url) {
        }

        @Override
        public void showDocument(URL url, String target) {
        }

        @Override
        public void showStatus(String status) {
        }

        @Override
        public boolean isActive() {
            return true;
        }

        @Override
        public URL getDocumentBase() {
            return null;
        }

        @Override
        public URL getCodeBase() {
            return null;
        }

        public void setParam(Param... newParam) {
            for (Param param : newParam) {
                args.put(param.Name.toLowerCase(), param);
            }
        }

        public Param getParam(String paramName) {
            return args.get(paramName.toLowerCase());
        }

        @Override
        public String getParameter(String name) {
            Param p = getParam(name);
            return p == null ? null : p.Value;
        }

        @Override
        public AppletContext getAppletContext() {
            return this;
        }

        @Override
        public void appletResize(int width, int height) {
        }

        @Override
        public InputStream getStream(String key) {
            // Each call returns a new empty stream rather than null, whatever the key.
            return new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public Iterator<String> getStreamKeys() {
            return new ArrayList<String>(0).iterator();
        }

        @Override
        public void setStream(String key, InputStream stream) {
        }
    }
}
