/*
 * Looks up a JSObject for a Swing component and caches it, handing back a no-op EMPTY object when
 * none can be found. getJSObject first locates a ContentContainer through ComponentUtils.find. If
 * an Applet is also found from the source, it asks the Applet for its window. Otherwise it
 * resolves the container's window through a class named in a system property, falling back to an
 * Applet found from the container. Failures are logged at INFO on the netdev logger rather than
 * thrown, and isLiveConnectEnabled reports whether the lookup produced something other than EMPTY.
 */
package com.sybero.shim;

import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.logging.LoggingSupport;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * JavaScript bridge to obtain JSObjects
 */
public class JavaScriptBridge
        extends Disposable.DisposableAdapter {

    /** immutable */
    private final Component source;
    /** mutable */
    private JSObject jsObject = null;

    /**
     * @param source Component
     */
    public JavaScriptBridge(Component source) {
        // The source is required up front because every later lookup starts from it.
        this.source = Objects.requireNonNull(source);
    }

    /**
     * Obtain JSObject.
     * The source component must have an associated ContentContainer with either an Applet parent or an Container with named property:JSObject.class.getName().
     * @return JSObject
     */
    public synchronized JSObject getJSObject() {
        // Only a successful lookup is cached; a null result leaves jsObject null, so each later
        // call repeats the whole search.
        if (jsObject == null) {
            final ContentContainer container = ComponentUtils.find(source, ContentContainer.class);
            if (container == null) {
                LoggingSupport.getDefault().netdev().log(Level.INFO, "Could not find a {0} from component {1}", new Object[] {
                    ContentContainer.class, Optional.ofNullable(source.getName()).orElse(source.getClass().getName())
                });
            } else {
                // An Applet found from the source takes priority over the container's own lookup.
                Applet applet = ComponentUtils.find(source, Applet.class);
                if (applet == null) {
                    jsObject = find(container.getContainer());
                } else {
                    jsObject = find(applet);
                }
            }
        }
        // Callers never receive null: when nothing was found the shared EMPTY instance is
        // returned, which isLiveConnectEnabled compares by identity.
        return Optional.ofNullable(jsObject).orElse(EMPTY);
    }

    public synchronized boolean isLiveConnectEnabled() {
        return getJSObject() != EMPTY;
    }

    protected static JSObject find(Applet applet) {
        JSObject found = null;
        try {
            // A JSException is logged with its stack trace and turns into a null result.
            found = JSObject.getWindow(applet);
        } catch (JSException jse) {
            LoggingSupport.getDefault().netdev().log(Level.INFO, jse.getLocalizedMessage(), jse);
        }
        return found;
    }

    protected static JSObject find(Container c) {
        JSObject found = null;
        // The system property keyed by JSObject's fully qualified class name holds the name of a
        // class offering getWindow(Container).
        final String className = System.getProperty(JSObject.class.getName());
        try {
            if (className == null) {
                //fall back to the Applet
                found = findViaApplet(c);
                if (found == null) {
                    final String msg = "Unable retrieve JSObject from System property '{0}' or Applet";
                    LoggingSupport.getDefault().netdev().log(Level.INFO, msg, new Object[]{className});
                }
                return found;
            }
            // The class is loaded and initialised with this class's loader; getWindow must be
            // static, since invoke receives null as its target.
            Class<?> clz = Class.forName(className, true, JavaScriptBridge.class.getClassLoader());
            found = (JSObject) clz.getMethod("getWindow", Container.class).invoke(null, c);
        } catch (java.lang.NoSuchMethodException nsme) {
            //fall back to the Applet
            final JSObject viaApplet = findViaApplet(c);
            if (viaApplet == null) {
                final String msg = "Unable retrieve JSObject from System property '{0}' or Applet";
                LoggingSupport.getDefault().netdev().log(Level.INFO, msg, new Object[]{className});
            }
            return viaApplet;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // Other reflective failures, such as an unknown class name or an exception thrown
            // inside getWindow, and an IllegalArgumentException are logged with the component's
            // name, or its class name when unnamed, and leave found null.
            final String name = Optional.ofNullable(c.getName()).orElse(c.getClass().getName());
            final String msg = "Could not find a source of {0} from component {1}, reason: {2}";
            LoggingSupport.getDefault().netdev().log(Level.INFO, msg, new Object[]{JSObject.class, name, e});
        }
        return found;
    }

    private static JSObject findViaApplet(Container c) {
        JSObject found = null;
        // Returns null unless ComponentUtils.find yields an Applet for c.
        final Applet applet = ComponentUtils.find(c, Applet.class);
        if (applet != null) {
            found = find(applet);
        }
        return found;
    }

    /**
     * Empty JSObject
     */
    protected static final JSObject EMPTY = new JSObject() {
        /**
         * @see netscape.javascript.JSObject#call(java.lang.String, java.lang.Object[])
         */
        @Override
        public Object call(String methodName, Object... args) throws JSException {
            // Every method of EMPTY ignores its arguments: the getters, call and eval return null
            // and the setters and removeMember do nothing.
            return null;
        }

        /**
         * @see netscape.javascript.JSObject#eval(java.lang.String)
         */
        @Override
        public Object eval(String s) throws JSException {
            return null;
        }

        @Override
        public Object getMember(String name) throws JSException {
            return null;
        }

        @Override
        public void setMember(String name, Object value) throws JSException {
        }

        @Override
        public void removeMember(String name) throws JSException {
        }

        @Override
        public Object getSlot(int index) throws JSException {
            return null;
        }

        @Override
        public void setSlot(int index, Object value) throws JSException {
        }

    };

}
