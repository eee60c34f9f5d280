package com.sybero.desktop.util;

import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.Application;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.InternalLoggingSupportPane;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.swing.Action;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.ColorUIResource;

@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted", "unused", "UnusedReturnValue"})
public class DesktopUtils extends ResourceUtils {

    @HintType(type = Boolean.class)
    public final static String HINT_HARD_CLASSLOADER_RESET = "classLoaderReset";

    private DesktopUtils() {
    }

    /**
     * A result holder which may be filled in later.
     *
     * @param <T> the result type
     */
    public static class OptionalResult<T> implements Supplier<T> {

        private T result = null;

        public OptionalResult() {
        }
        public OptionalResult(T result) {
            this.result = result;
        }


        @Override
        public T get() {
            return result;
        }

        public Optional<T> result() {
            return Optional.ofNullable(get());
        }

        /**
         * This overwrites any earlier result without synchronization.
         */
        public void finish(T result) {
            this.result = result;
        }
    }

    /**
     * Check if we should use the embedded Chromium browser.
     *
     *
     * @return if true, then should use embedded Chromium
     * browser, false otherwise.
     */
    public static boolean isChromiumBrowser() {
        // Boolean.valueOf is case-insensitive. Chromium is used unless extBrowser is "true", so an
        // absent or malformed value selects Chromium.
        return !Boolean.valueOf(System.getProperty("extBrowser",
            Boolean.FALSE.toString()));
    }

    /**
     * Mapping from code-name to display-value.
     *
     * @param crossRef is a label key as received from the
     * server through some get* message (remote call).
     * @return the crossRef/displayname/readable label.
     */
    public static String crossRefBuild(final String crossRef) {
        final String res;
        // Known keys are matched after lowercasing and trimming, so "BOM" and " bom " both map. A
        // null key throws NullPointerException.
        switch (crossRef.toLowerCase().trim()) {
            case "bom":
                res = "Bill of Materials (BOM)";
                break;
            case "full_version":
                res = "Full version";
                break;
            case "minndlver":
                res = "Minimum NDL version";
                break;
            case "ndlver":
                res = "NDL version";
                break;
            default:

                // The untrimmed original is used here. For example, "serial" becomes "Serial",
                // while an empty string is returned unchanged because charAt(0) would fail on it.
                if (crossRef.length() > 0) {
                    final String fst =
                        String.valueOf(crossRef.charAt(0)).
                            toUpperCase();

                    res = fst + crossRef.substring(1);
                } else {
                    res = crossRef;
                }
        }
        return res;
    }

    /**
     * If the work throws any exception, it will be ignored.
     *
     * @param work the work to execute
     */
    public static void safely(Work work) {
        // Only Exception is swallowed; an Error still propagates.
        try {
            work.run();
        } catch (Exception e) {
            // squelch
        }
    }

    /**
     * If the work throws any exception, it is passed to the handler.
     *
     * @param work the work to execute which will throw exception
     * @param onError if the work throws an exception
     */
    public static void safely(Work work,
        Function<Throwable, Void> onError) {
        try {
            work.run();
        } catch (Exception e) {
            onError.apply(e);
        }
    }

    /**
     * If the work throws any exception, the answer is null-optional
     * (empty).
     *
     * @param get the work to execute
     * @param <T> the optional/nullable return type
     * @return the optional return result
     */
    public static <T> Optional<T> safelyGet(Callable<T> get) {
        // A null result and a thrown exception both become an empty Optional.
        return Optional.ofNullable(safelyGet(get, (Supplier<T>) () -> null));
    }

    /**
     * If the work throws any exception, the default is returned.
     *
     * @param get the work to execute
     * @param defValue the default if the work throws an exception
     * @param <T> the return type
     * @return the work return value or the default on exception
     */
    public static <T> T safelyGet(Callable<T> get, T defValue) {
        return safelyGet(get, (Supplier<T>) () -> defValue);
    }


    /**
     * If the work throws any exception, the default is returned.
     *
     *
     * @param get the work to execute
     * @param defValue the default if the work throws an exception
     * @param <T> the return type
     * @return the work return value or the default on exception
     */
    public static <T> T safelyGet(Callable<T> get,
        Supplier<T> defValue) {
        // The default supplier is evaluated only when the call fails.
        try {
            return get.call();
        } catch (Exception e) {
            // squelch
            return defValue.get();
        }
    }

    public static void addListener(
        final Container container,
        final PropertyChangeListener listener,
        final String... properties) {
        // The listener is registered once per property name. No names means no registration.
        for (final String property : properties) {
            container.addPropertyChangeListener(property, listener);
        }
    }

    /**
     * Instead of passing a bunch of command-line arguments
     * around manually, the system-properties allows global access
     * to a few known values/properties.
     *
     * Do not use this to replace a passing parameter in the constructor.
     */
    @SuppressWarnings("SameParameterValue")
    public static <T> T getSystemProperty(
        String key, T defVal, Function<String, T> convert) {
        try {
            // The default's toString is what convert parses when the property is unset, so convert
            // must accept that form; for example, false becomes "false". A RuntimeException from
            // convert is logged and the default is returned.
            return convert.apply(System.getProperty(key, defVal.toString()));
        } catch (RuntimeException e) {
            LogMessageBuilder.create(Level.SEVERE).debug().error(e).log();
            return defVal;
        }
    }

    /**
     * @return if the application runs in kiosk mode
     */
    public static boolean isKiosk() {
        return getSystemProperty("kiosk", false, Boolean::parseBoolean);
    }

    /**
     * Show the Kiosk (if applied) without a top-level frame.
     *
     * @return if the kiosk should be undecorated
     */
    public static boolean isKioskUndecorated() {
        return getSystemProperty("undecorated", false, Boolean::parseBoolean);
    }

    public static boolean isExpert() {
        return getSystemProperty("mv.expert", false, Boolean::parseBoolean);
    }

    // matches() requires the whole text to match, so "propertyChange" and "PROPERTY" qualify but
    // "myProperty" does not.
    static final Pattern PROPERTY_REGEX = Pattern.compile("property(.*)", Pattern.CASE_INSENSITIVE);

    /**
     * @param value to test
     *
     * @return if it is a property event
     */
    public static boolean isPropertyEvent(Object value) {
        boolean res = false;

        // Any non-null object is tested through its string form.
        if (value!= null) {
            final String s = String.valueOf(value);
            res = PROPERTY_REGEX.matcher(s).matches();
        }
        return res;
    }

    /**
     * The desktop background is black.
     */
    public final static ColorUIResource DEFAULT_DESKTOP_BACKGROUND
        = new ColorUIResource(Color.black);

    /**
     * Hint key marking a menu component as static.
     */
    public final static String HINT_STATIC_MENU_COMPONENT = "hintStaticMenuComponent";

    /**
     * Scales the icon's image smoothly.
     *
     * @param bitmap
     *            The icon to scale.
     * @param size is the required size.
     * @return A scaled icon.
     */
    public static ImageIcon scale(ImageIcon bitmap,
        Dimension size) {
        // getScaledInstance does not keep the aspect ratio for positive sizes. A negative width or
        // height makes AWT derive that side from the other.
        Image img = bitmap.getImage()
            .getScaledInstance(
                size.width,
                size.height,
                Image.SCALE_SMOOTH);
        return new ImageIcon(img);
    }

    /**
     * Null-safe boolean check.
     *
     * @param check if true-false
     * @return true only if the value is non-null and true
     */
    public static boolean is(Boolean check) {
        // null counts as false here, while isNot treats null as true.
        return null!=check&&check;
    }
    public static boolean isNot(Boolean check) {
        return null==check||!check;
    }


    private static boolean debug = false;
    private static boolean debugDetected = false;

    /**
     * Have a possible cached value for debug
     *
     * @return true if we should have debug
     * handling and statements
     */
    public static boolean isDebug() {
        // The property is read once, and later changes to mv.debug are ignored. debugDetected is
        // set even when reading fails, leaving the cached value at false.
        try {
            if (!debugDetected) {
                debug = getSystemProperty("mv.debug", false,
                    Boolean::parseBoolean);
            }
        } catch (Exception e) {
            LogMessageBuilder.create(Level.SEVERE).debug().error(e).log();
        }
        debugDetected = true;
        return debug;
    }

    /**
     * Determine if the host operating system is
     * Macintosh.
     *
     * @return true if the host operating system
     * is macintosh or cannot be determined.
     */
    public static boolean isMac() {
        // A missing os.name throws inside the try, and the method then reports a Mac.
        try {
            return System.
                getProperty("os.name").
                toLowerCase().
                startsWith("mac");
        } catch (Exception e) {
            LogMessageBuilder.create(Level.SEVERE).debug().error(e).log();
            return true;
        }
    }

    /**
     * @return true if the host operating system
     * is Windows
     */
    public static boolean isWindows() {
        // As in isMac, a failure to read os.name is treated as a match, here Windows.
        try {
            return System.
                getProperty("os.name").
                toLowerCase().
                matches(".*windows.*");
        } catch (Exception e) {
            LogMessageBuilder.create(Level.SEVERE).debug().error(e).log();
            return true;
        }
    }


    /**
     * The result of a save prompt.
     */
    public enum SaveOption {
        /**
         * The button ordering is: yes-no-cancel
         *
         */
        Save, NoSave, Cancel;
        /**
         * @param yesNoCancel is the dialog result as an int
         * @return the appropriate SaveOption enumeration.
         */
        public static SaveOption convert(final int yesNoCancel) {
            // Any value other than YES, NO or CANCEL, such as the closed-dialog result, is treated
            // as Cancel.
            switch (yesNoCancel) {
                case JOptionPane.YES_OPTION: return Save; 
                case JOptionPane.NO_OPTION: return NoSave; 
                case JOptionPane.CANCEL_OPTION: return Cancel; 
                default: return Cancel;
            }
        }
    }

    /**
     * The connection state of a server, each with its icon.
     */
    public static enum ServerState {
        Offline(ResourceUtils.offline16),
        Online(ResourceUtils.serverIcon),
        Locked(ResourceUtils.lockIcon),
        Connecting(loadingIcon16),
        Unknown(exclamation);

        private final ImageIcon icon;

        private ServerState(ImageIcon icon) {
            this.icon = icon;
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public boolean is(ServerState serverState) {
            return this.equals(serverState);
        }

        public boolean not(ServerState serverState) {
            return !this.equals(serverState);
        }

        public boolean matches(
            final ServerState... options) {
            boolean matches = false;
            int i = 0;
            // The search stops at the first identical state, and an empty argument list gives
            // false.
            while (!matches &&
                i < options.length) {
                matches = this==options[i];
                i++;
            }
            return matches;
        }

        public static class ServerStateEvent
            extends PropertyChangeEvent {

            public
            ServerStateEvent(
                GenesisServer source,
                ServerState oldServerState,
                ServerState newServerState) {
                // Listeners registered for the "serverState" property name receive this event.
                super(source,
                    "serverState",
                    oldServerState,
                    newServerState);
            }

            @SuppressWarnings("RedundantMethodOverride")
            @Override
            public GenesisServer getSource() {
                return (GenesisServer) super.getSource();
            }

        }

        /**
         * A future completed once the operation has been performed.
         *
         * @param <T> the operation
         */
        public abstract static class StateChangeOperation<T>
            extends CompletableFuture<Void> {

            private final T operation;

            public StateChangeOperation(
                T op) {
                this.operation = op;
            }

            public T getOperation() {
                return operation;
            }

            /**
             * This runs on the calling thread. complete(null) is reached only after perform
             * returns. Any Exception completes the future exceptionally. An Error is not caught
             * here and leaves the future incomplete.
             */
            public void execute() {
                try {
                    perform(operation);
                    complete(null);
                } catch (Exception e) {
                    completeExceptionally(e);
                }
            }

            public void execute(ExecutorService es) {
                // The Future returned by submit is discarded. The outcome is observed only through
                // this CompletableFuture.
                es.submit(
                    () -> {
                        try {
                            perform(operation);
                            complete(null);
                        } catch (Exception e) {
                            completeExceptionally(e);
                        }
                    });
            }

            protected abstract void perform(T op)
                throws RemotingException;

            @Override
            public String toString() {
                return "StateChangeOperation{" +
                    "operation=" + operation +
                    '}';
            }
        }

    }

    /**
     * @param <T> the searched-for component type
     * @param src the place to search from (and up)
     * @param type the type to search for
     * @return the parent (if any) which is this basic type
     */
    @SuppressWarnings({"ConstantConditions", "RedundantSuppression"})
    public static <T>
    T findUpwards(Component src,
        Class<T> type) {
        T result = null;
        boolean done = false;
        Component comp = src;

        // The loop tests src itself first, so a src that is already of the type is returned. From
        // a popup menu it jumps to the invoker's parent, because a popup's own parent chain does
        // not lead back into the window that opened it. The invoker itself is not tested.
        do {
            if (null==comp||done) {
                break;
            }
            if (type.isInstance(comp)) {
                result = type.cast(comp);
                done = true;
            } else if (comp instanceof JPopupMenu) {
                // continue above the popup's invoker
                comp = ((JPopupMenu)comp).getInvoker().getParent();
            } else {
                comp = comp.getParent();
            }

        } while (true);
        return result;
    }

    public static
    boolean findUpwards(Component src,
        Component dst) {
        boolean found = false;
        Component component = src;
        do {
            if (null==component||found) {
                break;
            }
            // This uses identity comparison. As in the typed search, a popup's invoker is skipped
            // and the walk continues at the invoker's parent.
            if (component==dst) {
                found = true;
            } else if (component instanceof JPopupMenu) {
                // continue above the popup's invoker
                component = ((JPopupMenu)component).getInvoker().getParent();
            } else {
                component = component.getParent();
            }
        } while (true);
        return found;
    }



    /**
     * @param <T> is the class type to find
     * @param parent Is the container to start searching
     * @param componentType Is the class type we are searching for
     * @return the first component in the container which matches the type, and
     *         null if no component matches.
     */
    @SuppressWarnings("RedundantSuppression")
    public static <T>
    T findFirstDownwards(Component parent,
        Class<T> componentType) {
        T comp = null;
        // This is a depth-first preorder search. A matching parent is returned without looking at
        // its children, and among children the first match in component order wins.
        if (componentType.isAssignableFrom(
            parent.getClass())) {
            comp = componentType.cast(parent);
        } else if (parent instanceof Container) {
            Component[] children =
                ((Container) parent).getComponents();
            for (Component child : children) {
                comp = findFirstDownwards(child,
                    componentType);
                if (null!=comp) {
                    break;
                }
            }
        }
        return comp;
    }

    /**
     * @param <T> the kind of components to find
     * @param parent the top-level component
     * @param componentType the type to filter for
     * @return the list of types
     */
    public static <T>
    Collection<T> findDownwards(Component parent,
        Class<T> componentType) {
        final Collection<T> items =
            new LinkedList<>();
        getAll(items, parent, componentType);
        return items;
    }

    static <T>
    void getAll(Collection<T> items,
        Component parent,
        Class<T> componentType) {
        // A match is recorded, and the descent still continues into its children. The result is in
        // preorder, with each parent ahead of its descendants.
        if (componentType.isAssignableFrom(parent.getClass())) {
            T comp = componentType.cast(parent);
            items.add(comp);
            // note: We keep looking!
        }
        if (parent instanceof Container) {
            Component[] children =
                ((Container) parent).
                    getComponents();
            for (Component child : children) {
                getAll(items, child, componentType);
            }
        }
    }

    public static void restore(
        final JInternalFrame frame) {
        // A null frame is ignored.
        if (null!=frame) {
            frame.setVisible(true);
            try {
                // The frame is de-iconified before it is selected. A veto on either step is logged
                // and skips any remaining step in the try, but moveToFront still runs.
                frame.setIcon(false);
                frame.setSelected(true);
            } catch (PropertyVetoException e) {
                LogMessageBuilder.create(Level.SEVERE).
                    debug().
                    error(e).
                    log();
            }
            frame.moveToFront();
        }
    }

    /**
     * Runs the job directly on the EDT, otherwise schedules
     * it there without waiting.
     *
     * @param job
     */
    public static void scheduleSwing(final Runnable job) {
        // On the EDT the job finishes before this returns. Elsewhere it returns immediately and
        // the job runs later.
        if (SwingUtilities.isEventDispatchThread()) {
            job.run();
        } else {
            SwingUtilities.invokeLater(job);
        }
    }

    /**
     * A map from message to log builders.
     * Throttle the number of logged messages.
     */
    private static final Map<String, LogMessageBuilder> errMsgs
        = new HashMap<>();

    /**
     * Runs the job on the EDT and waits for it.
     *
     * @param job
     */
    public static void executeSwing(final Runnable job) {
        // On the EDT the job runs directly, because invokeAndWait called from the EDT throws an
        // Error. An exception from the job on that path reaches the caller unchanged. Off the EDT,
        // the same exception arrives wrapped in InvocationTargetException and is logged here, not
        // rethrown.
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                job.run();
            } else {
                SwingUtilities.invokeAndWait(job);
            }
        } catch (InterruptedException |
            InvocationTargetException e) {
            //            Capture all of the possible failure messages.
            //
            //            Filter out the cascading failures based on the
            //            exception detail message. We don't want to
            //            line the log file with the same cascading
            //            message over and over again.

            final Class<? extends Throwable> eClass =
                e.getClass();
            final String eMsg =
                e.getLocalizedMessage();
            // The key combines the exception class name with its message, using "<null>" when
            // there is no message. For example, "java.lang.InterruptedException::<null>". The
            // first failure with a given key logs at SEVERE and later ones at WARNING. Builders
            // are kept in errMsgs for the life of the process.
            final String key =
                eClass.getName() +
                    "::" + (null != eMsg
                    ? eMsg
                    : "<null>");

            // try to get the exception from the message map
            LogMessageBuilder lmb =
                errMsgs.get(key);

            // If we don't have an exception for this
            // message, we must have to create a new one
            // prepared to be forwarded to the logs after
            // the mapping is added to the error-message
            // map.
            if (null == lmb) {
                lmb =
                    LogMessageBuilder.
                        create().
                        error(e);

                errMsgs.put(key, lmb);

                lmb.
                    log(LevelInfo.
                        EDT.
                        level(Level.SEVERE));
            } else {
                // if the message is repeated, then we
                // trace and move on without re-flooding
                // the logs.
                lmb.
                    log(LevelInfo.
                        EDT.
                        level(Level.WARNING));
            }
        }
    }

    /**
     *
     * If you want to execute logic on the EDT and adjust
     * state within the caller, then this will allow you
     * to do so and return the scheduled result.
     *
     *
     * @param <T> is the kind of object being returned.
     */
    public static class SwingSupplier<T>
        implements Runnable {

        /**
         * The return value defaults to null.
         */
        private T returnValue = null;

        /**
         * The return value setter is called on the EDT
         * to set the returnValue.
         */
        private final Supplier<T> getter;

        /**
         * Create a new instance of a swing supplier passing
         * in the getter; the getter is executed on the EDT.
         *
         * @param getter
         */
        public SwingSupplier(Supplier<T> getter) {
            this.getter = getter;
        }

        @Override
        public void run() {
            // get the return value; the getter will be
            // called from the EDT
            this.returnValue =
                getter.get();
        }

        /**
         * Makes the underlying call in the EDT and
         * returns its value.
         *
         * @return the swing value
         */
        public T get() {
            // The getter runs on the EDT and this call waits for it. If the getter fails off the
            // EDT, the failure is only logged. The value returned is then whatever returnValue
            // already held: null on first use, or the result of an earlier call on this instance.
            executeSwing(this);
            return this.returnValue;
        }
    }

    /**
     * Visits the component tree with the visitor.
     */
    public static void forEach(Component component, ComponentUtils.ComponentVisitor visitor) {
        ComponentUtils.forEach(component, visitor);
    }

    /**
     * Internal frames are closed through their default close
     * action, everything else is disposed directly.
     */
    public static void dispose(Disposable... disposables) {
        for (Disposable disposable : disposables) {
            // Internal frames go through their default close action rather than dispose, so their
            // close listeners and close operation apply. Null entries are skipped.
            if (disposable instanceof JInternalFrame) {
                disposeWindows((JInternalFrame) disposable);
            } else if (disposable != null) {
                disposable.dispose();
            }
        }
    }

    public static void disposeWindows(JInternalFrame... frames) {
        disposeWindows(Arrays.asList(frames));
    }

    public static void disposeWindows(Collection<JInternalFrame> frames) {
        for (JInternalFrame frame : frames) {
            // Frames marked with SingletonFrame are closed only through their default close
            // action, with no dispose fallback, so an exception from it propagates. Other frames
            // are disposed directly if their close action throws, and a failure there is
            // swallowed.
            if (frame.getClass().isAnnotationPresent(SingletonFrame.class)) {
                frame.doDefaultCloseAction();
                continue;
            }
            try {
                frame.doDefaultCloseAction();
            } catch (Exception e) {
                try {
                    frame.dispose();
                } catch (Exception e1) {
                    // squelch
                }
            }
        }
    }

    /** Matches the line event of a stopped clip. */
    static final Predicate<String> stopEvent = Pattern.compile("Stop.*", Pattern.CASE_INSENSITIVE).asPredicate();
    private static final int MAX_STACK = 125;

    /**
     * Plays the stream once and closes the clip when it stops.
     */
    public static Clip playOnceAndClose(AudioInputStream stream) throws LineUnavailableException, IOException {
        Clip clip = AudioSystem.getClip();
        // The listener is attached before open and start so that the stop event cannot be missed.
        // Any stop closes the clip, including a stop() requested by the caller, so the returned
        // clip cannot be restarted after that.
        clip.addLineListener(event -> {
            String eventText = event.toString();
            if (stopEvent.test(eventText)) {
                clip.close();
            }
        });
        clip.open(stream);
        clip.start();
        return clip;
    }

    // Nothing here closes the clip; the caller owns it after it finishes playing.
    public static Clip playOnce(AudioInputStream stream) throws LineUnavailableException, IOException {
        Clip clip = AudioSystem.getClip();
        clip.open(stream);
        clip.start();
        return clip;
    }

    public static Clip playContinuously(AudioInputStream stream) throws LineUnavailableException, IOException {
        Clip clip = AudioSystem.getClip();
        clip.open(stream);
        // Looping is set before start so that playback begins already in continuous mode. It runs
        // until the caller stops or closes the clip.
        clip.loop(Clip.LOOP_CONTINUOUSLY);
        clip.start();
        return clip;
    }

    /**
     * Removes all property-change-listeners from a component.
     */
    public static class PropertyChangeCleanup
            implements Consumer<Component>, ComponentUtils.ComponentVisitor {

        public 
        PropertyChangeCleanup() {
        }
        
        @Override
        public void accept(Component component) {
            if (null!=component) {
                // getPropertyChangeListeners returns an array copy, so removing entries inside the
                // loop is allowed. Listeners registered for a named property come back as proxies,
                // which removePropertyChangeListener accepts.
                for (final PropertyChangeListener listener :
                    component.getPropertyChangeListeners()) {
                    if (null!=listener) {
                        component.removePropertyChangeListener(listener);
                    }
                }
            }
        }

        @Override
        public void visit(Component component) {
            accept(component);
        }

    }


    /**
     * Disposes disposable components before removing their
     * property-change-listeners.
     */
    public static class DestroyerOfWorlds
            extends PropertyChangeCleanup {
        
        public 
        DestroyerOfWorlds() {
        }
        
        @Override
        public void accept(Component component) {
            // Disposing comes first, while listeners are still attached, so they still see changes
            // made during disposal. A failing dispose is swallowed and the listeners are removed
            // anyway.
            if (null!=component) {
                if (component instanceof com.sybero.util.Disposable) {
                    try {
                        ((com.sybero.util.Disposable)component).dispose();
                    } catch (Exception e) {
                        // squelch
                    }
                }
            }
            super.accept(component);
        }
    }

    /**
     * Binds the key stroke to the action in all three input maps
     * of the component.
     */
    public static void key(
            JComponent comp,
            final String action,
            final Action listener,
            final KeyStroke key
    ) {
        // The stroke is registered in all three input maps so that it fires whether the component,
        // one of its descendants, or anything else in its window has focus. The same action name
        // then resolves to the listener through the action map.
        comp.getInputMap(JComponent.WHEN_FOCUSED).put(key, action);
        comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, action);
        comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, action);
        comp.getActionMap().put(action, listener);
    }

    /**
     * A synchronized holder for a value to be taken later.
     *
     * @param <T> The type to store.
     */
    public static class Later<T> {

        private T ref = null;

        /**
         * @return without clearing the memo, the reference,
         * if it exists.
         */
        public synchronized Optional<T> peek() {
            return Optional.ofNullable(ref);
        }

        /**
         * @return the current reference value while
         * clearing the actual field.
         */
        public synchronized Optional<T> take() {
            // The value is captured by peek before finally clears the field, so the caller gets
            // the value that was held. Calling offer with null has the same clearing effect.
            try {
                return peek();
            } finally {
                ref = null;
            }
        }

        /**
         * @param ref the new value you wish to offer
         * @return the new value, if any.
         */
        public synchronized Optional<T> offer(T ref) {
            this.ref = ref;
            return peek();
        }

    }

    /**
     * Prevents re-entrant execution of a consumer.
     */
    public static class CyclePreventer {

        private AtomicBoolean idle
            = new AtomicBoolean(true);

        /**
         * @param op
         */
        public void execute(Consumer op) {
            // compareAndSet lets exactly one caller in. A nested or concurrent call made while op
            // is running is dropped, not queued. The op receives this preventer as its argument.
            // The reset runs in a finally block, so idle is restored even if op throws.
            if (idle.compareAndSet(true, false)) {
                try {
                    op.accept(this);
                } finally {
                    idle.set(true);
                }
            }
        }

    }

    public static class DesktopDialog
        extends JDialog
        implements ConfigurationUtilities.Loggable {

        private static final long serialVersionUID =
            6050891824792739314L;

        public
        DesktopDialog(Window parent, Dialog.ModalityType modality) {
            super(parent, modality);
        }

        public Logger getLogger() {
            return LoggingManager.getDefault().standard();
        }

        /**
         * The name is ignored, and the default logger is always returned.
         */
        public Logger getLogger(final String name) {
            return getLogger();
        }

        public
        DesktopDialog(Window parent, String title, Dialog.ModalityType modality) {
            super(parent, title, modality);
        }

    }

    /**
     * Carries the component to use instead of a deep focus search.
     */
    private static class FocusFindException extends IllegalArgumentException {
        private final Component result;
        public FocusFindException(Component result, String msg) {
            super(msg);
            this.result = result;
        }

        public Component getResult() {
            return result;
        }

    }

    /**
     * @see WorkAroundLayoutFocusTraversalPolicy
     *
     * @param parent
     *
     * @throws IllegalArgumentException
     */
    private static void testFocusStack(Container parent)
        throws IllegalArgumentException {
        // guard against a stack overflow in the focus traversal search
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The current thread's stack is measured against a fixed depth of 125 frames. Once it is
        // deeper, the focus search is cut short instead of recursing further. If a JInternalFrame
        // with a desktop pane can be found, that desktop is handed back through FocusFindException
        // as the answer. Without a frame or without a desktop, a plain IllegalArgumentException
        // escapes to whoever asked for focus.
        if (null!= stackTrace &&
                stackTrace.length > MAX_STACK) {
            final JInternalFrame firstComponent =
                ComponentUtils.find(parent, JInternalFrame.class);
            if (null == firstComponent) {
                // fillInStackTrace returns Throwable, so the cast is needed to throw the narrower
                // type.
                throw (IllegalArgumentException) new IllegalArgumentException("LayoutFocusTraversalPolicy " +
                        "(stackoverflow) unable " +
                        "to determine first component from " +
                        parent.getClass())
                        .fillInStackTrace();
            } else {
                final JDesktopPane desktop = firstComponent.getDesktopPane();
                if (null==desktop) {
                    throw (IllegalArgumentException) new IllegalArgumentException("LayoutFocusTraversalPolicy " +
                            "(stackoverflow:no-desktop) unable " +
                            "to determine first component from " +
                            parent.getClass())
                           .fillInStackTrace();
                } else {
                    throw new FocusFindException(desktop,
                        "WorkAroundLayoutFocusTraversalPolicy " +
                            "preempting stack overflow with JDesktopPane " +
                            "getFirstComponent() result.");
                }
            }
        }
    }

    public static class WorkAroundLayoutFocusTraversalPolicy
        extends LayoutFocusTraversalPolicy {

        public
        WorkAroundLayoutFocusTraversalPolicy() {
        }

        @Override
        public Component getFirstComponent(Container parent) {
            Component component;
            try {
                // The depth check runs before super.getFirstComponent so that the search is never
                // entered once the stack is already deep. Only FocusFindException is turned into a
                // result here. Any other IllegalArgumentException from testFocusStack propagates.
                testFocusStack(parent);
                component =
                    super.getFirstComponent(parent);
            } catch (FocusFindException e) {
                component = e.getResult();
            }
            return component;
        }

    }

    @WindowSerialization(isSupported = false)
    public static class TransientInternalFrame
        extends InternalLoggingSupportPane {

        public TransientInternalFrame(String title) {
            super(title);

            setSize(600, 700);

            final Container x =
                getContentPane();
            x.setLayout(new BorderLayout());

            setClosable(true);
            setMaximizable(true);
            setResizable(true);

            // Closing disposes the frame rather than hiding it.
            setDefaultCloseOperation(
                JInternalFrame.DISPOSE_ON_CLOSE);
        }

    }

    private static class WorkAroundLayoutFocusTraversalPolicyManager
        extends DefaultFocusManager {

        @Override
        public
        java.awt.Component getComponentAfter(
            java.awt.Container container,
            java.awt.Component component
        ) {
            try {
                // This is the same depth guard as the traversal policy, applied to forward focus
                // traversal. A preempted search returns the desktop pane rather than the next
                // component.
                testFocusStack(container);
                return super.getComponentAfter(container, component);
            } catch (FocusFindException fjmp) {
                return fjmp.getResult();
            }
        }

        WorkAroundLayoutFocusTraversalPolicyManager() {
        }

    }

    // A new manager instance is created on every call.
    public static FocusManager getDefaultManager() {
        return new WorkAroundLayoutFocusTraversalPolicyManager();
    }

    public static class AspectUtils {

        public static boolean
        isControlFlow(final String classRegEx) {
            // The captured stack also contains getStackTrace and this method itself.
            // String.matches requires the whole class name to match, so ".*Renderer" matches
            // "a.b.FooRenderer" but "Renderer" alone does not.
            final StackTraceElement[] stack =
                Thread.currentThread().
                    getStackTrace();

            boolean matches = false;
            for (StackTraceElement ste:stack) {
                if (ste.getClassName().matches(classRegEx)) {
                    matches = true;
                    break;
                }
            }
            return matches;
        }

        public static boolean
        isControlFlow(final String classRegEx,
            final String... methodNamePatterns) {
            final StackTraceElement[] stack =
                Thread.currentThread().
                    getStackTrace();

            boolean matches = false;
            // For each method pattern, only the first frame whose method name matches is checked
            // against the class regex. A deeper frame with the same method name in a matching
            // class is not considered.
            for (String methodPattern:methodNamePatterns) {
                StackTraceElement ste =
                    findMethod(methodPattern, stack);

                if (null!=ste) {
                    if (ste.getClassName().matches(classRegEx)) {
                        matches = true;
                        break;
                    }
                }
            }
            return matches;
        }

        private static
        StackTraceElement
        findMethod(final String methodNamePattern,
            final StackTraceElement[] stes) {
            StackTraceElement match = null;
            int idx = 0;
            while (null==match&&idx<stes.length) {
                final StackTraceElement e =
                    stes[idx];

                final String methodName =
                    e.getMethodName();
                if (methodName.matches(methodNamePattern))
                {
                    match = e;
                }
                idx++;
            }
            return match;
        }

        private
        AspectUtils() {
        }

    }

    public interface HintSupport
        extends ConfigurationUtilities.Hintable {

        void setHint(String k, Object v);

        void setHint(String k,
            Object v,
            boolean erase);

        Object getHint(String k);
    }

    public interface ConsumableChangeEventListener
        extends EventListener {

        void stateChanged(ConsumableChangeEvent event);
    }

    public interface BatchSupport {
        boolean isBatching();

        void setBatching(boolean isBatching);
    }

    /**
     *
     * A change event which provides a way for listeners to mark
     * that they have handled the event's source data.
     *
     * @param <T> is the type to convey
     */
    public static class ConsumableChangeEvent<T extends EventObject>
        extends ChangeEvent {

        private
        Map<String, Boolean> hints = null;

        public
        ConsumableChangeEvent(T source) {
            super(source);
        }

        @Override
        public T getSource() {
            //noinspection unchecked
            return (T)super.getSource();
        }

        public synchronized boolean isConsumed(
            final String key
        ) {
            // A key that was never consumed reads as false. The map is created only on the first
            // consume.
            return null==hints
                ? false
                : hints.getOrDefault(key, false);
        }

        public synchronized void consume(
            final String consumedHint
        ) {
            if (null==hints) {
                hints = new HashMap<>();
            }
            hints.put(consumedHint, true);
        }

    }

    public static Dimension
    getProportionalSize(
        final double proportionW,
        final double proportionH
    ) {
        Dimension preferredSize;

        // The code assumes GenesisFrame.getContext() is not null. Only a missing desktop falls
        // back to 800x600.
        final GenesisAppContext context =
            GenesisFrame.getContext();

        final JDesktopPane desktop =
            context.getDesktop();

        if (null==desktop) {
            preferredSize =
                new Dimension(800, 600);
        } else {
            preferredSize = desktop.getSize();
            final double desktopWidth =
                preferredSize.getWidth();
            final double desktopHeight =
                preferredSize.getHeight();

            // The desktop size is scaled and truncated to int. For example, a 1600x900 desktop
            // with proportions 0.5 and 0.75 gives 800x675. A desktop that has not been laid out
            // yet has size 0x0 and yields 0x0.
            final double frameWidth =
                desktopWidth * proportionW;
            final double frameHeight =
                desktopHeight * proportionH;

            preferredSize =
                new Dimension(
                    (int)frameWidth,
                    (int)frameHeight);
        }

        return preferredSize;
    }

    @FunctionalInterface
    public interface SafeCloseable
        extends Closeable {
        @Override void close();
    }

    public static String
    readResource(final String resourceName)
        throws IOException {
        // getResourceAsStream yields null for a missing resource. try-with-resources accepts null,
        // but the Scanner built from it throws NullPointerException.
        try (InputStream stream =
            DesktopUtils.class.getResourceAsStream(resourceName)) {
            return convertStreamToString(stream);
        }
    }

    public static String
    convertStreamToString(
        InputStream instream
    ) {
        // The "\A" delimiter matches only at the start of input, so the whole stream is read as
        // one token. An empty stream gives "". The Scanner is not closed here, leaving the stream
        // to the caller.
        final Scanner streamScanner =
            new Scanner(instream).
                useDelimiter("\\A");
        return streamScanner.hasNext()
            ? streamScanner.next()
            : "";
    }

    /**
     * Prints a throwable as its single-line message.
     */
    public static class Trim {

        private final Throwable t;

        public
        Trim(final Throwable t) {
            this.t = t;
        }

        @Override
        public String
        toString() {
            return flatten(t);
        }
    }

    /**
     * @param e the throwable
     * @return its message without line breaks
     */
    public static String flatten(Throwable e) {
        String result;
        if (null==e) {
            result = "null";
        } else {
            String msg =
                e.getLocalizedMessage();

            if (null==msg) {
                result = e.toString();
            } else {
                // "\r\n" is removed before "\n", and a lone "\r" stays. Lines are joined with no
                // separator, so "a\nb" becomes "ab". A throwable without a message falls back to
                // its toString.
                result =
                    msg.replaceAll("\r\n", "");
                result =
                    result.replaceAll("\n", "");
            }
        }
        return result;
    }

    @FunctionalInterface
    public interface Work {
        void run()
            throws Exception;
    }

    /**
     * A synchronized on/off switch; the factories create
     * switches which flip only once or never.
     */
    public static class Switch {
        protected
        Switch(boolean initialState) {
            this.on = initialState;
        }

        public static
        Switch never(boolean state) {
            return new Switch(state){
                @Override
                public synchronized boolean flip() {
                    return on();
                }
            };
        }

        public static
        Switch once(boolean state) {
            final AtomicBoolean flipped =
                new AtomicBoolean(false);

            return new Switch(state){
                @Override
                public synchronized boolean flip() {
                    // The first flip goes through super.flip; every later flip just reports the
                    // current state.
                    return flipped.compareAndSet(false, true)
                        ? super.flip()
                        : on();
                }
            };
        }

        public static
        Switch of(boolean state) {
            return new Switch(state);
        }

        private boolean changed =
            false;
        private boolean on;

        public synchronized
        boolean isChanged() { return changed; }

        public synchronized
        boolean on() {return this.on; }

        public synchronized
        boolean off() {return !on; }
        /**
         * @return the state after flipping.
         */
        public synchronized boolean flip() {
            // flip toggles the state while changed is false. The never variant overrides it to
            // report the state without toggling, and the once variant toggles only on its first
            // flip.
            if (!this.changed) {
                this.on = !on;
            }
            return this.on;
        }
    }

    // The version comes from the specification version of Application's package. When there is
    // none, the fixed placeholder text is used.
    private final static String specVer =
        Optional.ofNullable(
            Application.class.
                getPackage().
                getSpecificationVersion()).
            orElse("Specifcation.Version");

    @SuppressWarnings({"SameParameterValue", "RedundantSuppression"})
    public static
    String getApplicationAgent() {

        return "MissionView/" + specVer;
    }

    /**
     * @return the application agent followed by the Java version
     */
    public static
    String getUserAgent() {
        // "1.8.0" is used only when java.version is unset.
        final String javaVer =
            System.getProperty(
                "java.version", "1.8.0");

        return getApplicationAgent() +
            " "+
            "Java/"+
            javaVer;
    }

    public static class Wrapper<T>
        implements Supplier<T>, Consumer<T> {

        public static <T> Wrapper<T>
        create() { return new Wrapper<>();}
        public static <T> Wrapper<T>
        of(T wrapped) {return new Wrapper<>(wrapped);}
        public static <T> Wrapper<T>
        empty() {return of(null);}

        private T wrapped = null;

        public
        Wrapper() {
            // default to null
        }

        /**
         * @param wrapped
         */
        protected
        Wrapper(T wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public T get() {
            return this.wrapped;
        }

        @Override
        public void accept(T wrapped) {
            this.wrapped = wrapped;
        }

        public Optional<T> optionally() {
            return Optional.ofNullable(get());
        }

        public boolean isEmpty() {
            return this.get()==null;
        }

        @Override
        public String toString() {
            return null==this.wrapped
                ? "<empty wrapper>"
                : String.valueOf(this.wrapped);
        }
    }

    public static void addPropertyChangeListener(
        final JComponent component,
        final PropertyChangeListener listener,
        final String... options
    ) {
        configurePropertyChangeListener(true,
            component, listener, options);
    }

    public static void removePropertyChangeListener(
        final JComponent component,
        final PropertyChangeListener listener,
        final String... options
    ) {
        configurePropertyChangeListener(false,
            component, listener, options);
    }

    private static void configurePropertyChangeListener(
        boolean onOff,
        final JComponent comp,
        final PropertyChangeListener listener,
        final String... options) {
        for (final String opt : options) {
            // The same listener is added or removed once per named property. An empty options list
            // does nothing.
            if (onOff) {
                comp.addPropertyChangeListener(opt, listener);
            } else {
                comp.removePropertyChangeListener(opt, listener);
            }
        }
    }

    @SuppressWarnings("RedundantSuppression")
    public static <T>
    T find(Component root, Class<T> t) {
        T result = null;
        if (null!=root) {
            final java.util.function.Predicate<Component> seek =
                (c) -> null!=c && t.isAssignableFrom(c.getClass());

            Component c = root;
            // Unlike findUpwards, this walk follows getParent only and does not hop from a popup
            // menu to its invoker. The root itself is tested first.
            do {
                if (seek.test(c)) {
                    result = t.cast(c);
                    break;
                } else if (null==c) {
                    break;
                } else {
                    c = c.getParent();
                }
            } while (true);
        }

        return result;
    }


    public static
    Throwable findCause(Throwable t) {
        // This unwraps exactly one level, and only for CompletionException and
        // RuntimeRemotingException. If the cause is null, t itself is returned. Other types and
        // null pass through unchanged.
        return t instanceof CompletionException
            ? Optional.
                ofNullable(t.getCause()).
                orElse(t)

            :   t instanceof RemotingException.
                    RuntimeRemotingException
                        ? Optional.
                        ofNullable(t.getCause()).
                        orElse(t)
                        : t
            ;
    }

    @SuppressWarnings("RedundantSuppression")
    public static <T>
    boolean
    forType(Object o,
        Class<T> classType,
        Consumer<T> consumer) {
        // A Wrapper is used because the lambda cannot assign a local variable. A null o returns
        // false. The consumer runs only when o's class is assignable to classType.
        final Wrapper<Boolean> consumed = new Wrapper<>(false);
        Optional.
            ofNullable(o).
            ifPresent(q -> {
                if (classType.isAssignableFrom(o.getClass())) {
                    consumed.accept(true);
                    consumer.accept((T) o);
                }
            });
        return consumed.get();
    }

    @SuppressWarnings("RedundantSuppression")
    public static <T>
    void handle(Optional<T> optional,
        Consumer<T> consumer,
        Runnable elseClause) {
        // Exactly one of the two branches runs.
        if (optional.isPresent()) {
            consumer.accept(optional.get());
        } else {
            elseClause.run();
        }
    }

    /**
     * Copies the non-null values of the named fields from
     * the source into the destination.
     *
     * @param source the values to copy from
     * @param names is the list of fields to filter
     * on ...
     * @param dest the values to copy into
     */
    @SuppressWarnings("RedundantSuppression")
    public static
    void merge(ConfigurationUtilities.Hintable source, Collection<String> names,
        ConfigurationUtilities.Hintable dest) {
        // Only non-null source values are copied. For a null value, dest keeps what it already
        // had.
        names.forEach((cull)->
            Optional.
                ofNullable(source.getValue(cull)).
                ifPresent(value-> dest.setValue(cull, value))
        );
    }

}
