package com.sybero.shim;

import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Invoke method of DesktopApplicationSupport
 */
public class DesktopSupport {

    /**
     * Dynamic Desktop Support is unavailable exception
     */
    public static class DesktopSupportUnavailable extends ReflectiveOperationException {

        public DesktopSupportUnavailable() {
            super("desktop support unavailable");
        }

        /**
         * @see ReflectiveOperationException
         * @param s String
         */
        public DesktopSupportUnavailable(String s) {
            super("desktop support unavailable " + s);
        }
    }

    /**
     * Obtain default desktop support
     * @return DesktopSupport
     * @throws DesktopSupportUnavailable if it default desktop support is unavailable
     */
    public static synchronized DesktopSupport getInstance() throws DesktopSupportUnavailable {
        // The singleton is created only when the DesktopApplicationSupport property is set.
        // Otherwise this throws on every call and the singleton stays null.
        if (singleton == null) {
            if (System.getProperty("DesktopApplicationSupport") == null) {
                throw new DesktopSupportUnavailable(", try getInstance(Component)");
            }
            singleton = new DesktopSupport();
        }
        return singleton;
    }

    /**
     * Obtain default desktop support
     * @param c Component within a hierarchy which has JDesktopPane component
     * @return DesktopSupport
     */
    public static synchronized DesktopSupport getInstance(Component c) {
        try {
            return getInstance();
        } catch (DesktopSupportUnavailable dsu) {
            // This instance is not cached, so each call without the property builds a new one. Its
            // delegate is whatever ComponentUtils.find returns for a JDesktopPane above c, and
            // every reflective lookup then runs against that object's class.
            return new DesktopSupport(ComponentUtils.find(c, JDesktopPane.class));
        }
    }
    private static DesktopSupport singleton = null;


    public boolean isSupported() {
        return supported;
    }
    /**
     * Read once per instance from "application.missionview" and defaults to false. Every operation
     * calls checkSupport before it touches the delegate.
     */
    private final boolean supported = Boolean.parseBoolean(System.getProperty(
            "application.missionview", Boolean.FALSE.toString()));

    /**
     * The delegate is created lazily from the class named by the property, using its no-arg
     * constructor. Synchronized so concurrent callers share one delegate. An instance built from a
     * component skips this branch unless find returned null, in which case the property decides as
     * it does for the singleton.
     */
    private synchronized Object getSubject() throws ReflectiveOperationException {
        if (delegate == null) {
            final String className = System.getProperty("DesktopApplicationSupport");
            if (className == null) {
                throw new DesktopSupportUnavailable();
            }
            Class<?> clz = Class.forName(className);
            delegate = clz.newInstance();
        }
        return delegate;
    }
    private Object delegate = null;

    private DesktopSupport(Object jDesktopPane) {
        this();
        this.delegate = jDesktopPane;
    }

    private DesktopSupport() {
        super();
    }

    /**
     * Opens url, embedded in an internal frame
     * @param url
     * @return internal frame
     */
    public Optional<JInternalFrame> open(URL url) {
        // DesktopSupportUnavailable returns empty silently. Any other reflective or runtime
        // failure is logged at WARNING and also returns empty. checkSupport throws a plain
        // ReflectiveOperationException, so a disabled instance reaches the warning branch, not the
        // silent one.
        Optional<JInternalFrame> jif = Optional.empty();
        try {
            checkSupport();
            // "open" is tried before "install", both with a single URL parameter. The first public
            // match on the delegate's class wins.
            Method method = getMethod(new String[]{"open", "install"}, URL.class);
            method.setAccessible(true);
            Class<?> clz = method.getReturnType();
            // The return type is checked before invoking. A same-signature method that does not
            // return a frame is then reported as NoSuchMethodException instead of being called and
            // failing the cast.
            if (JInternalFrame.class.isAssignableFrom(clz)) {
                jif = Optional.ofNullable((JInternalFrame) method.invoke(getSubject(), url));
            } else {
                throw new NoSuchMethodException("<? extends JInternalFrame> open(URL)");
            }
        } catch (DesktopSupportUnavailable dsus) {
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().log(Level.WARNING, "{0}", e);
        }
        return jif;
    }

    /**
     * Embedded chart(s)
     * @param command
     * @param names
     * @return chart
     */
    public Optional<JInternalFrame> openChart(String command, Collection<String> names) {
        Optional<JInternalFrame> jif = Optional.empty();
        try {
            checkSupport();
            // Same lookup order: "openChart" first, then "install" with (String, Collection).
            Method method = getMethod(new String[]{"openChart", "install"}, String.class, Collection.class);
            method.setAccessible(true);
            Class<?> clz = method.getReturnType();
            if (JInternalFrame.class.isAssignableFrom(clz)) {
                jif = Optional.ofNullable((JInternalFrame) method.invoke(getSubject(), command, names));
            } else {
                throw new NoSuchMethodException("<? extends JInternalFrame> openChart(String, Collection)");
            }
        } catch (DesktopSupportUnavailable dsus) {
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().log(Level.WARNING, "{0}", e);
        }
        return jif;
    }

    /**
     * Embed component
     * @param title
     * @param c
     * @param t
     * @return embedded component
     */
    public Optional<JInternalFrame> add(String title, Container c, String t) {
        Optional<JInternalFrame> jif = Optional.empty();
        try {
            checkSupport();
            Method method = getMethod(new String[]{"add", "install"}, String.class, Container.class);
            method.setAccessible(true);
            Class<?> clz = method.getReturnType();
            if (JInternalFrame.class.isAssignableFrom(clz)) {
                jif = Optional.ofNullable((JInternalFrame) method.invoke(getSubject(), title, c));
            } else {
                throw new NoSuchMethodException("<? extends JInternalFrame> add(String, Container)");
            }
        } catch (DesktopSupportUnavailable dsus) {
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().log(Level.WARNING, "{0}", e);
        }
        return jif;
    }

    /**
     * @return networked devices
     */
    public Optional<Map<InetAddress, Collection<String>>> collectNetworking() {
        Optional<Map<InetAddress, Collection<String>>> map = Optional.empty();
        try {
            checkSupport();
            // Only the exact name is accepted here, with no fallback. The caller supplies an empty
            // HashMap for the delegate to fill and ignores the method's return value. Since
            // results is never null, a successful invoke always yields a present Optional,
            // possibly with an empty map.
            Method method = getSubject().getClass().getMethod("collectNetworking", java.util.Map.class);
            method.setAccessible(true);
            Map<InetAddress, Collection<String>> results = new HashMap<>();
            method.invoke(getSubject(), results);
            map = Optional.ofNullable(results);
        } catch (DesktopSupportUnavailable dsus) {
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().log(Level.WARNING, "{0}", e);
        }
        return map;
    }

    /**
     * Obtain default logger
     *
     * @return Logger
     */
    public Logger getLogger() {
        return LoggingSupport.getDefault().netdev();
    }

    /**
     * Issues a system command
     * @param host
     * @param command
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void issueSystemCommand(String host, String command) throws DesktopSupportUnavailable, ReflectiveOperationException {
        // Unlike the Optional-returning methods, this and the listener methods pass every failure
        // to the caller. Exceptions thrown inside the delegate arrive wrapped in
        // InvocationTargetException.
        checkSupport();
        // "issueSystemCommand" is preferred over "system", both taking (host, command).
        Method method = getMethod(new String[]{"issueSystemCommand", "system"}, String.class, String.class);
        method.setAccessible(true);
        method.invoke(getSubject(), host, command);
    }

    /**
     * Invokes pbaBoot on the host
     * @param host
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void pbaBoot(String host) throws DesktopSupportUnavailable, ReflectiveOperationException {
        checkSupport();
        // Class.getMethod sees only public methods, inherited ones included. A non-public pbaBoot
        // is therefore reported as NoSuchMethodException even though setAccessible follows.
        Method method = getSubject().getClass().getMethod("pbaBoot", String.class);
        method.setAccessible(true);
        method.invoke(getSubject(), host);
    }

    /**
     * Register UncListener
     * @param signal
     * @param o
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void addUncListener(String signal, Consumer<String> o) throws DesktopSupportUnavailable, ReflectiveOperationException {
        checkSupport();
        Method method = getSubject().getClass().getMethod("addUncListener", String.class, Consumer.class);
        method.setAccessible(true);
        method.invoke(getSubject(), signal, o);
    }

    /**
     * Deregister UncListener
     * @param signal
     * @param o
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void removeUncListener(String signal, Consumer<String> o) throws DesktopSupportUnavailable, ReflectiveOperationException {
        checkSupport();
        Method method = getSubject().getClass().getMethod("removeUncListener", String.class, Consumer.class);
        method.setAccessible(true);
        method.invoke(getSubject(), signal, o);
    }

    /**
     * Register ServerAppLogListener
     * @param signal
     * @param o
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void addServerLogListener(String signal, Consumer<String> o) throws DesktopSupportUnavailable, ReflectiveOperationException {
        checkSupport();
        Method method = getSubject().getClass().getMethod("addServerLogListener", String.class, Consumer.class);
        method.setAccessible(true);
        method.invoke(getSubject(), signal, o);
    }

    /**
     * Deregister ServerAppLogListener
     * @param signal
     * @param o
     * @throws DesktopSupportUnavailable if default desktop support is unavailable
     * @throws ReflectiveOperationException if requested system call is unavailable
     */
    public void removeServerLogListener(String signal, Consumer<String> o) throws DesktopSupportUnavailable, ReflectiveOperationException {
        checkSupport();
        Method method = getSubject().getClass().getMethod("removeServerLogListener", String.class, Consumer.class);
        method.setAccessible(true);
        method.invoke(getSubject(), signal, o);
    }


    /**
     * Query server
     * @param query
     * @return query results
     */
    public Optional<JsonObject> query(JsonObject query) {
        Optional<JsonObject> qr = Optional.empty();
        try {
            checkSupport();
            Method method = getSubject().getClass().getMethod("query", String.class);
            method.setAccessible(true);
            // The query goes out as JSON text, and the reply must be a JSON object in text form. A
            // null reply or a non-object reply raises a runtime exception, which is logged, and
            // the result is empty.
            String s = (String) method.invoke(getSubject(), query.toString());
            qr = Optional.ofNullable(Json.createReader(new StringReader(s)).readObject());
        } catch (DesktopSupportUnavailable dsus) {
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().log(Level.WARNING, "{0}", e);
        }
        return qr;
    }


    /**
     * Tests for support
     * @throws ReflectiveOperationException if support is unavailable
     */
    private void checkSupport() throws ReflectiveOperationException {
        // This throws the base exception type, not DesktopSupportUnavailable, so callers that
        // catch only the subclass do not see it as unavailability.
        if (!isSupported()) {
            throw new ReflectiveOperationException("desktop support unavailable");
        }
    }

    /**
     * Names are tried in array order, and a NoSuchMethodException for one name just moves on to
     * the next. Failures from getSubject, such as ClassNotFoundException or
     * DesktopSupportUnavailable, stop the loop and propagate.
     */
    private Method getMethod(String[] names, Class<?>... params) throws ReflectiveOperationException {
        Method method = null;
        for (int i = 0; i < names.length && method == null; i++) {
            String name = names[i];
            try {
                method = getSubject().getClass().getMethod(name, params);
            } catch (NoSuchMethodException nsme) {
            }
        }
        if (method == null) {
            throw new NoSuchMethodException("Methods not found for "+Arrays.toString(names));
        }
        return method;
    }

    /**
     * Listens for log messages sent from a remote server.
     */
    abstract public static class ServerAppLogListener
            implements Consumer<String> {

        /** error handler */
        private Consumer<String> errorHandler = (t) -> {
        };

        /**
         * Obtain errorHandler
         *
         * @return Consumer
         */
        public Consumer<String> getErrorHandler() {
            return errorHandler;
        }

        /**
         * Change errorHandler
         *
         * @param errorHandler Consumer
         */
        public void setErrorHandler(Consumer<String> errorHandler) {
            this.errorHandler = errorHandler;
        }

        /** remote host */
        private final Supplier<String> hostname;

        /**
         * @param hostname machine name eg 127.0.0.1
         */
        public ServerAppLogListener(Supplier<String> hostname) {
            this.hostname = hostname;
        }


        /**
         * configured is set before the registration attempt, so connect registers at most once. If
         * that first attempt fails, enabled stays false for the life of this listener.
         */
        private boolean configured = false;
        private boolean enabled = false;

        /**
         * register this listener for the server log
         * @return {@code true} when successfully registered logger
         */
        public boolean connect() {
            if (!configured) {
                configured = true;
                try {
                    // This uses the component-less getInstance, so registration works only when
                    // DesktopApplicationSupport is set. Otherwise the caught exception leaves the
                    // listener disabled.
                    DesktopSupport.getInstance().addServerLogListener(hostname.get(), this);
                    enabled = true;
                } catch (ReflectiveOperationException roe) {
                }
            }
            return enabled;
        }

        /**
         * deregister this listener for the server log
         */
        public void disconnect() {
            // Removal is attempted whenever connect was called, even if registration failed.
            // Neither flag is reset, so calling connect after disconnect does not register again.
            if (configured) {
                try {
                    DesktopSupport.getInstance().removeServerLogListener(hostname.get(), this);
                } catch (ReflectiveOperationException roe) {
                }
            }
        }

        /**
         * @return {@code true} when logger is active
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Clear remote log
         */
        public void clear() {
            // Nothing is sent unless connect succeeded. Only an explicit "failure" result reaches
            // the error handler, and it receives the whole reply as text. A handler set to null is
            // skipped.
            if (isEnabled()) {
                JsonObject command = Json.createObjectBuilder()
                        .add("request", Json.createObjectBuilder()
                                .add("name", "log")
                                .add("host", hostname.get())
                                .add("command", "clear")
                                .build())
                        .build();
                try {
                    DesktopSupport.getInstance().query(command).ifPresent((t) -> {
                        if ("failure".equals(t.getString("result", ""))) {
                            Optional.ofNullable(getErrorHandler()).ifPresent((c) -> {
                                c.accept(t.toString());
                            });
                        }
                    });
                } catch (ReflectiveOperationException roe) {
                }
            }
        }

    }

}
