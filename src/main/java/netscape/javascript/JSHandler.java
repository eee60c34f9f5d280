/*
 * Makes the object that answers JavaScript calls for a page, using a handler class the program
 * registers at run time. setDefaultHandler must be called before getWindow; until then getWindow
 * throws. Each getWindow call builds a new handler through reflection, using the subclass's
 * (Container) constructor, and that handler keeps the container it was made for.
 */
package netscape.javascript;

import java.awt.Container;
import java.lang.reflect.Constructor;

/**
 * A {@link JSObject} that answers for the page of the container it is made for. The program sets
 * the handler class ({@link #setDefaultHandler(Class)}); {@link #getWindow(Container)} makes one
 * through its (Container) constructor.
 */
public abstract class JSHandler extends JSObject {

    /**
     * Volatile, so a handler set on one thread is seen by getWindow on any other.
     */
    private static volatile Class<? extends JSHandler> defaultHandler = null;

    private final Container container;

    protected JSHandler(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public static void setDefaultHandler(Class<? extends JSHandler> handler) {
        defaultHandler = handler;
    }

    /**
     * @param container the container (an applet or its frame)
     * @return the default handler made for the container
     * @throws JSException if no handler is set or it cannot be made
     */
    public static JSObject getWindow(Container container) throws JSException {
        // Read once into a local, so the null check and the construction use the same class even
        // if the handler is changed at the same time.
        final Class<? extends JSHandler> handler = defaultHandler;
        if (handler == null) {
            throw new JSException("No JavaScript handler set");
        }
        try {
            Constructor<? extends JSHandler> ctor = handler.getDeclaredConstructor(Container.class);
            // The constructor may be protected, as this class's own constructor is, so access is
            // opened before it is called.
            ctor.setAccessible(true);
            return ctor.newInstance(container);
        } catch (ReflectiveOperationException e) {
            // Wraps every reflection failure in a JSException: a missing (Container) constructor,
            // an abstract class, or an exception thrown by the constructor.
            throw new JSException(e);
        }
    }
}
