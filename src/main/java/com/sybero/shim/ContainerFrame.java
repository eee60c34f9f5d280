package com.sybero.shim;

import com.sybero.NAServer;
import com.sybero.desktop.DesktopApplet.Param;
import com.sybero.net.NACookieManager;
import com.sybero.net.ssl.AliasSelector;
import com.sybero.net.ssl.SSLManager;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.AccessControlException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.LoggingPermission;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Provides a top level container for an applet or panel.
 *
 *
 */
public class ContainerFrame extends JFrame implements AppletStub, AppletContext, Closeable {

    /**
     * Displays the specified <cite>Container</cite> in a <cite>JFrame</cite>
     * more tailored to containing <cite>ContentContainer</cite> applets and
     * panels.
     * @param container Specifies the class with an approriate
     *    zero-argument constructor to hold or provide a Swing panel to
     *    be displayed.
     * @param title Specifies a title for the <cite>ContainerFrame</cite>
     * instance
     * @param args 0 or more name-value pairs.&nbsp;The order of the arguments is
     * important and must be properly matched.
     */
    public static void display(Class<? extends Container> container, String title, String ... args) {
        // Uses a 600 x 600 content size when none is given.
        display(container, title, new Dimension(600, 600), args);
    }

    /**
     * Displays the specified <cite>Container</cite> in a <cite>JFrame</cite>
     * more tailored to containing <cite>ContentContainer</cite> applets and
     * panels.
     * @param container Specifies the class with an approriate
     *    zero-argument constructor to hold or provide a Swing panel to
     *    be displayed.
     * @param title Specifies a title for the <cite>ContainerFrame</cite>
     * instance
     * @param dim Specifies the size to set the contained component to
     * @param args 0 or more name-value pairs.&nbsp;The order of the arguments is
     * important and must be properly matched.
     */
    public static void display(Class<? extends Container> container, String title, Dimension dim, String ... args) {
        LoggingSupport.getDefault().netdev().log(Level.INFO, "display({0}, {1}, {2}, {3})", new Object[] {
            container,
            '"' + title + '"',
            dim,
            maskArgs(args)
        });

        // Optionally start the content on a separate thread rather than on
        // the event dispatching thread
        final boolean simPluginThread = Boolean.parseBoolean(System.getProperty(
                "plugin.threading",
                Boolean.FALSE.toString()
        ));

        // ... warm-up
        AuthenticatorFactory.standAlone();

        // ... Convert the name-value pairs into a more accessible format
        final List<Param> params = parse(args);

        // Determine the delegate class, if any, that will be tested
        boolean byDelegate =  false;
        // Stays empty unless a "host" or "-host" pair is given. Names are matched without regard
        // to case, and a repeated name keeps its last value.
        String host = "";
        for (Param param : params) {
            switch (param.Name.toLowerCase()) {
                case "sibling":
                    byDelegate = Boolean.parseBoolean(param.Value);
                    break;
                case "-host":
                case "host":
                    host = param.Value;
                    break;
                default:
                    // forward to the system properties
                    System.setProperty(param.Name, param.Value);
                    break;
            }
        }

        // Exits with status 1 before any UI is built, so every later step can assume a non-empty
        // host.
        if(host.isEmpty()) {
            Logger.getGlobal().log(Level.SEVERE, "No host provided");
            System.exit(1);
        }

        // cache final reference to host
        final String serverHost = host;

        Class<ContentContainer> delegate = null;
        if(byDelegate) {
            // the container class may supply a sibling class through a static "sibling" method
            try {
                 // The container class may offer a public static no-argument "sibling" method. Any
                 // failure to find or call it leaves the delegate null, and the container itself
                 // is shown.
                 delegate = (Class<ContentContainer>) container.getMethod("sibling").invoke(null);
            } catch(Exception e) {
                // not enabled
            }
        }
        // This cast is unchecked. The class is only confirmed to be a ContentContainer by the
        // instanceof test after it has been instantiated.
        final Class<ContentContainer> originatorClass = delegate==null? (Class<ContentContainer>) (Class<?>) container : delegate;

        LoggingSupport.getDefault().netdev().log(Level.INFO, "originator={0}, container={1}", new Object[] {
            container,
            originatorClass
        });

        ComponentUtils.configureUIDefaults();

        // Completes true when the frame's window is closed and false when building the frame
        // fails. The main thread blocks on it below.
        final CompletableFuture<Boolean> result = new CompletableFuture<>();

        // Passing SwingUtilities::invokeLater as the executor runs the whole build on the event
        // dispatch thread. On failure, exceptionally logs the error, completes result with false
        // and yields null, so displayIt.get() returns null rather than throwing.
        CompletableFuture<ContainerFrame> displayIt = CompletableFuture.supplyAsync(() -> {
            try {
                // ... create the server connection for the host
                final NAServer server = NAServer.getServer(serverHost);

                // This replaces the handler for every thread in the process, so uncaught errors,
                // including those from start(), are only logged.
                Thread.setDefaultUncaughtExceptionHandler((Thread t, Throwable e) -> {
                    Logger.getGlobal().log(Level.SEVERE, e.getLocalizedMessage(), e);
                });

                // Requires an accessible zero-argument constructor on the chosen class.
                Object obj = originatorClass.newInstance();
                if(!(obj instanceof ContentContainer)) {
                    throw new UnsupportedOperationException(ContainerFrame.class
                            + " is intended for instances of " + ContentContainer.class
                            + ", supporting display of editor panels or applets");
                }
                ContentContainer cntr = (ContentContainer) obj;

                // The frame must exist before SSL setup, because the alias selector and the
                // certificate dialog context refer to it.
                final ContainerFrame frame = new ContainerFrame();
                try {
                    // set up the cookie manager singleton
                    NACookieManager.getDefault();

                    SSLManager.setDefaultAliasSelector(
                        new AliasSelector.DefaultAliasSelector(frame)
                    );
                    // -:: prepare security ::-
                    final SecurityManager secMgr = System.getSecurityManager();
                    // This runs only under a security manager. If the logging "control" permission
                    // is denied, the AccessControlException ends the remaining SSL setup, which is
                    // then skipped without any report.
                    if (secMgr != null) {
                        secMgr.checkPermission(new LoggingPermission("control",""));
                        if (SSLManager.isRuntimeContextPermissionSufficient()) {
                            SSLManager.configureHostnameVerifier();

                            // -:: set the graphic context of the top-level applet for certificate interaction ::-
                            SSLManager.setDefaultGraphicContext(frame);
                        }

                        // When finished, install the SocketFactory in the http interface stack
                        SSLManager.getSingletonInstance().installSocketFactory();
                    }
               } catch(AccessControlException accExcpt) {
                    // caught it, but does not require handling
                } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException | KeyManagementException e) {
                    // Checked SSL and keystore failures become unchecked here. They are then
                    // wrapped again in a CompletionException below and end in the exceptionally
                    // handler.
                    throw new RuntimeException(e);
                }

                // Configure
                frame.setTitle(title);
                frame.setSize(dim);
                // The application marker is added first so that a command-line pair with the same
                // name, in any case, replaces it.
                frame.setParam(Param.AppletApplicationParam);
                params.forEach((arg) -> {
                    frame.setParam(arg);
                    // strip out user and password
                    switch(arg.Name) {
                        // Removes the system properties that were set from these names above, so
                        // the credentials stay only in the frame's parameter map.
                        case "user":
                        case "password":
                            System.clearProperty(arg.Name);
                            break;
                    }
                });
                // This places the content in the frame and, for a JApplet, makes this frame its
                // stub so that its getParameter calls reach the pairs set above.
                frame.setContainer(cntr.getContainer());

                // The credentials are read through the content object, not the frame.
                // Authentication is set only when both values are non-null.
                String user = cntr.getParameter("user");
                String pass = cntr.getParameter("password");
                if(user != null && pass != null) {
                    server.setAuthentication(new PasswordAuthentication(user, pass.toCharArray()));
                }

                // Next: Call start on your editor or applet
                frame.addWindowListener(new WindowAdapter() {
                    // Fires after dispose(), which close() calls. A logout failure is only
                    // printed, and the run still counts as successful.
                    @Override
                    public void windowClosed(WindowEvent evt) {
                        try {
                            server.logout();
                        } catch (Exception e2) {
                            System.err.println("NAServer::logout (may or may not be an error): " + e2.getLocalizedMessage());
                        }
                        // complete testing
                        result.complete(true);
                    }

                    @Override
                    public void windowOpened(WindowEvent evt) {
                        // With -Dplugin.threading=true, start() runs on a new single worker
                        // thread. Otherwise it runs on the event dispatch thread that delivered
                        // the event.
                        if(simPluginThread) {
                            Executors.newSingleThreadExecutor().submit(() -> {
                                LoggingSupport.getDefault().netdev().log(Level.INFO, ContainerFrame.class.getSimpleName() + ".start, thread={0}", Thread.currentThread());
                                frame.start();
                            });
                        } else {
                            LoggingSupport.getDefault().netdev().log(Level.INFO, ContainerFrame.class.getSimpleName() + ".start, thread={0}", Thread.currentThread());
                            frame.start();
                        }
                    }
                });
                // Showing the frame fires windowOpened, which is the only place start() is called.
                frame.setVisible(true);
                return frame;
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }, SwingUtilities::invokeLater).exceptionally((Throwable e) -> {
            Logger.getGlobal().log(Level.SEVERE, e.getLocalizedMessage(), e);
            result.complete(false);
            return null;
        });

        // wait for reasonable conclusion for success or failure
        try {
            // Blocks until the window closes or the build fails. displayIt is awaited second, and
            // it has already finished in both cases.
            boolean testing = result.get();
            ContainerFrame frame = displayIt.get();
            // Check if there was a close failure
            if(frame != null) {
                // A RuntimeException captured by close() makes the process exit with status 1,
                // even though result was completed with true.
                if(frame.closeError != null) {
                    throw frame.closeError;
                }
            }
            if(!testing) {
                // error
                System.exit(1);
            }
        } catch(Exception e) {
            Logger.getGlobal().log(Level.SEVERE, e.getLocalizedMessage(), e);
            System.exit(1);
        }

        // Reached only after a normal close with no close error. All other paths have already
        // exited with status 1.
        System.exit(0);
    }

    /**
     * Produces a Param for each paired argument.&nbsp;Returns a list rather
     * than an array to underscore paired matching of the arguments.
     * @param args 0 or more name-value pairs.&nbsp;The order of the arguments is
     * important and must be properly matched.
     * @return List of the name-value pairs
     */
    static List<Param> parse(String ... args) {
        // Reads the arguments two at a time, as name then value. For example, ["host", "a", "x"]
        // gives one pair host=a, and the unpaired "x" is dropped. No arguments give an empty list.
        List<Param> paramList = new LinkedList<>();

        Iterator<String> arguments = Arrays.asList(args).iterator();
        for(String param; arguments.hasNext(); ){
            param = arguments.next();
            // simply ignore any trailing argument without a matching value
            if(arguments.hasNext()) {
                paramList.add(new Param(param, arguments.next()));
            }
        }

        return paramList;
    }

    /**
     * Formats the name-value pairs for logging with any password value hidden.
     */
    private static String maskArgs(String... args) {
        String[] masked = args.clone();
        for (int i = 0; i + 1 < masked.length; i += 2) {
            if ("password".equalsIgnoreCase(masked[i])) {
                masked[i + 1] = "****";
            }
        }
        return Arrays.toString(masked);
    }

    // maps command line name-value pairs onto a map
    private final Map<String, Param> args = new HashMap<>();

    // container for the contained component to be displayed
    private Container container = null;

    /**
     * Set by close() when shutdown() fails, and read by display() after the window has closed.
     */
    RuntimeException closeError = null;

    /**
     * Creates the container.
     */
    public ContainerFrame() {
        super();

        // DISPOSE_ON_CLOSE together with the windowClosing listener means shutdown() runs before
        // dispose(). dispose() then triggers windowClosed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(true);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });
    }

    /**
     * Forwards the call to the underlying <cite>JFrame</cite> call, adding
     * the default param when this component should be closed and the application
     * ended.
     * @see JFrame#setDefaultCloseOperation(int)
     * @param operation choice that can be made as defined by an integer
     */
    @Override
    public void setDefaultCloseOperation(int operation) {
        super.setDefaultCloseOperation(operation);
        // Only EXIT_ON_CLOSE adds the application marker parameter. The DISPOSE_ON_CLOSE call in
        // the constructor does not add it.
        if(operation == JFrame.EXIT_ON_CLOSE) {
            setParam(Param.AppletApplicationParam);
        }
    }

    /**
     * Get the contained content component.
     *
     * @return contained component
     */
    public Container getContainer() {
        return container;
    }

    /**
     * Sets the content to display.
     *
     * @param container content to display, or null
     */
    public void setContainer(Container container) {
        // The previous content is removed and closed, or stopped and destroyed, before it is
        // replaced. A null argument therefore just clears the frame.
        shutdown();

        this.container = container;
        forType(this.container, JApplet.class, (applet) -> {
            applet.setStub(this);
        });

        final Container contentPane = getContentPane();
        // The layout and add steps run only for non-null content.
        Optional.ofNullable(this.container).<Container>map((content) -> {
            contentPane.setLayout(new BorderLayout());
            contentPane.add(BorderLayout.CENTER, content);
            contentPane.revalidate();
            contentPane.repaint();
            return contentPane;
        });
    }

    /**
     * Cleans up the resources used by this container, disposing
     * of the display and releasing the reference to the contained
     * component.
     */
    public void close() {
        // A shutdown failure is stored instead of thrown, so the frame is always hidden and
        // disposed.
        try {
            shutdown();
        } catch(RuntimeException t) {
            closeError = t;
        }
        ContainerFrame.this.setVisible(false);
        ContainerFrame.this.dispose();
    }

    /**
     * Invokes <cite>PanelContainer.call()</cite> when it
     * is assignable of type PanelContainer.&nbsp;Otherwise
     * it is treated as a <cite>JApplet</cite>, calling <i>init</i>
     * and <i>start</i> in turn.
     */
    public void start() {
        // PanelContainer takes precedence: a JApplet that is also a PanelContainer gets only
        // call(), not init() and start(). With no content, nothing happens.
        if(!forType(getContainer(), PanelContainer.class, (container) -> {
            container.call();
        })) {
            forType(getContainer(), JApplet.class, (applet) -> {
                applet.init();
                applet.start();
            });
        }
    }

    /**
     * Called when the content included in this container is no longer required.
     * Applets are stopped and destroyed.&nbsp;For any <cite>Closeable</cite>
     * any <cite>IOException</cite> is caught and rethrown as an unchecked
     * exception.
     */
    public void shutdown() {
        Container container = getContainer();
        Optional.ofNullable(container).ifPresent((component) -> {
            // The content is detached from the pane before its teardown.
            getContentPane().remove(component);
        });
        // Closeable takes precedence: a Closeable JApplet is closed but not stopped or destroyed.
        // An IOException from close() is rethrown unchecked.
        if(!forType(container, Closeable.class, (closable) -> {
            try {
                closable.close();
            } catch (IOException ioException) {
                throw new RuntimeException(ioException);
            }
        })) {
            forType(container, JApplet.class, (applet) -> {
                applet.stop();
                applet.destroy();
            });
        }
    }

    /**
     * Adds or replaces the name-value pairs.
     * @param params String name-value associations
     */
    public void setParam(Param ... params) {
        for(Param p : params) {
            // Keys are lower-cased, so names that differ only in case replace one another.
            this.args.put(p.Name.toLowerCase(), p);
        }
    }

    /**
     * Retrieve the name-value pair for the specified client-specified
     * name that is case independent.
     * @param name configuration name that is case insensitive
     * @return Param or null when not found
     */
    public Param getParam(String name) {
        // The name must be non-null. It is lower-cased to match the keys that setParam stores.
        return this.args.get(name.toLowerCase());
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        // There is no document or code base outside a browser. Callers receive null.
        return null;
    }

    @Override
    public URL getCodeBase() {
        return null;
    }

    @Override
    public String getParameter(String name) {
        Param param = getParam(name);
        // Returns null when the parameter was never set.
        return param==null? null : param.Value;
    }

    @Override
    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * Leverages <cite>appletResize(int,int)</cite> to provide for
     * a <cite>size</cite> variant.
     * @param size horizontal-vertical dimensions
     */
    public void appletResize(Dimension size) {
        appletResize(size.width, size.height);
    }

    @Override
    public void appletResize(int width, int height) {
        // pad width and height for decorations
        setSize(width+10, height+20);

        final Container container = getContainer();
        if(container != null) {
            container.resize(width, height);
        }
    }

    @Override
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    @Override
    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    @Override
    public Applet getApplet(String name) {
        // The name is ignored. The contained applet is returned if there is one.
        Container container = getContainer();
        return container instanceof Applet? (Applet) container : null;
    }

    @Override
    public Enumeration<Applet> getApplets() {
        Container container = getContainer();
        // The enumeration holds zero or one applet.
        final Applet[] applet = container instanceof Applet? new Applet[] { (Applet) container } : new Applet[0];
        final Iterator<Applet> iter = new ArrayList<>(Arrays.asList(applet)).iterator();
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
        try {
            // Opens the URL in the desktop browser. Any failure, including a platform without
            // Desktop support, is thrown unchecked.
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void showDocument(URL url, String target) {
        // The target frame has no meaning here and is ignored.
        showDocument(url);
    }

    @Override
    public void showStatus(String status) {
        // no-op
    }

    @Override
    public void setStream(String key, InputStream stream) throws IOException {
        // not supported
    }

    @Override
    public InputStream getStream(String key) {
        // not supported
        return new ByteArrayInputStream(new byte[] {});
    }

    @Override
    public Iterator<String> getStreamKeys() {
        // not supported
        return new ArrayList<String>().iterator();
    }

    /**
     * A mutable holder, because the lambda in forType cannot assign a local variable.
     */
    static class Bool {
        boolean result = false;
    }

    /**
     * Calls back the delegate when it is assignable to the target type
     * Container, and returns <cite>true</cite>.<br/>
     * Otherwise <cite>false</cite> is returned.
     * @param <Container> Type of the callback
     * @param obj the object referencing an instance of the type or null
     * @param type Type to be tested against
     * @param delegate callback instance that receives the obj or (possibly)
     *    cast to the marker interface type
     * @return true when the object is not null and assignable to <i>type</i>
     */
    public static <Container> boolean forType( Object obj, Class<Container> type, Consumer<Container>  delegate) {
        // Within this method, Container names the type parameter, not java.awt.Container. The test
        // uses the runtime class of obj, and a null obj gives false without calling the delegate.
        final Bool bool = new Bool();
        Optional.ofNullable(obj).ifPresent((object) -> {
            if(type.isAssignableFrom(obj.getClass())) {
                delegate.accept((Container) obj);
                bool.result = true;
            }
        });
        return bool.result;
    }
}
