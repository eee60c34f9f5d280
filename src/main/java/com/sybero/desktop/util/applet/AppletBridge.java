package com.sybero.desktop.util.applet;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Container;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Reflection helpers for interacting with applet containers.
 */
public class AppletBridge {

    public static final String PARAM_OVERRIDE_MODIFIED = "paramOverrideModified";

    /**
     * Extracts the logger from the container via its 'getLogger' method.
     *
     * @param container the Object that should be capable
     * @return the logger, or null on failure
     */
    public static Logger getLogger(Container container) {
        Logger logger = null;

        try {
            // Any public no-arg getLogger works. A missing method, a failure inside it or a
            // non-Logger return is logged and yields null.
            logger = (Logger) container.getClass().getMethod("getLogger").invoke(container);

        }

        catch (ReflectiveOperationException | RuntimeException e) {
            LogMessageBuilder.create(Level.WARNING).debug().error(e)
                    .operation("getLogger").log();
        }

        return logger;
    }

    /**
     * Convenience wrapper.
     */
    public static Logger getLogger(AppletShim shim) {
        DesktopUtils.OptionalResult<Logger> result = new DesktopUtils.OptionalResult<>();

        // The result is finished only when the shim has a container.
        shim.container().ifPresent(container -> {
            result.finish(getLogger(container));
        });

        return result.get();
    }

    /**
     * Relies on a protocol and package specific approach to determining whether the parent is modified.
     * <br/>
     * Finds 'isModified' and invokes it.
     *
     * @param container the Object that should be capable
     * @return false for method exception, T or F for result
     */
    public static boolean isModified(Container container) {
        boolean isModified = false;

        try {
            // A null or non-Boolean result, or any reflective failure, counts as not modified.
            Boolean value = (Boolean) container.getClass().getMethod("isModified").invoke(container);
            isModified = (value != null && value);
        }

        catch (ReflectiveOperationException | RuntimeException e) {
            LogMessageBuilder.create(Level.WARNING).debug().error(e)
                    .operation("isModified").log();
        }

        return isModified;
    }

    public static boolean isModified(AppletShim shim) {
        final String paramOverrideModified = shim.getParameter(PARAM_OVERRIDE_MODIFIED);
        // Boolean.valueOf is true only for "true", ignoring case. Any other value, or no
        // parameter, leaves override mode off.
        final boolean isOverrideMode = (paramOverrideModified == null) ? false : Boolean.valueOf(paramOverrideModified);
        // In override mode the container is never asked and false is returned.
        boolean isModified = false;

        //check for dynamic approach if not overriding
        if (!isOverrideMode) {
            DesktopUtils.OptionalResult<Boolean> result = new DesktopUtils.OptionalResult<>(false);

            //attempt to extract a return if present
            shim.container().ifPresent(container -> {
                result.finish(isModified(container));
            });

            isModified = result.get();
        }

        //otherwise override if present, solely
        return isModified;
    }


    /**
     * Some common test delegates for applet related logic.
     */
    public enum TypeOf implements Predicate<Class<?>> {

        /**
         * Each pattern is found anywhere in the class name, case-insensitively, and needs at least
         * one character after the package dot. For example, com.sybero.config.dfd.Editor
         * matches DataFlow.
         */
        DataFlow(Pattern.compile("com\\.netacquire\\.config\\.dfd\\..++", Pattern.CASE_INSENSITIVE).asPredicate()),
        ConfigurationManager(Pattern.compile("com\\.netacquire\\.config\\.cm\\..++", Pattern.CASE_INSENSITIVE).asPredicate()),
        SubscriptionBrowser(Pattern.compile("com\\.netacquire\\.naps\\..++", Pattern.CASE_INSENSITIVE).asPredicate()),
        SecurityManager(Pattern.compile("com\\.netacquire\\.config\\.sm\\..++", Pattern.CASE_INSENSITIVE).asPredicate()),
        SourceSelector(Pattern.compile("com\\.netacquire\\.config2\\.css\\.ui\\..++", Pattern.CASE_INSENSITIVE).asPredicate()),
        ;

        private final Predicate<String> determiner;

        TypeOf(Predicate<String> determiner) {
            this.determiner = determiner;
        }

        @Override
        public boolean test(Class<?> clazz) {
            return determiner.test(clazz.getName());
        }
    }

    public static void preLoad(Container container, String... classNames) {
        final ClassLoader loader = container.getClass().getClassLoader();
        final Thread currentThread = Thread.currentThread();
        final ClassLoader threadLoader = currentThread.getContextClassLoader();

        // The container's loader becomes the context loader so static initializers that consult it
        // see the applet's classes. The finally block restores the caller's loader even if an
        // Error escapes.
        try {
            //load with the container's loader as context loader
            currentThread.setContextClassLoader(loader);

            for (String className : classNames) {
                try {
                    // Initializing runs static initializers now. Each failing class is logged and
                    // the rest still load, but other Errors such as NoClassDefFoundError are not
                    // caught.
                    Class.forName(className, true, loader);
                } catch (Exception | ExceptionInInitializerError e) {
                    LogMessageBuilder.create(LevelInfo.APPLET).debug()
                            .operation("preLoad").error(e).log();
                }
            }
        } finally {
            //restore the original context loader
            currentThread.setContextClassLoader(threadLoader);
        }
    }

    private AppletBridge(){
        //no-arg
    }
}
