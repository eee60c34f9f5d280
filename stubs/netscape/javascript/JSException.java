// Stand-in for the browser plug-in's JavaScript bridge exception (netscape.javascript.JSException),
// which the JDK's jdk.jsobject module no longer fits: that module lacks getWrappedException().
package netscape.javascript;

/**
 * Thrown when a JavaScript operation fails; may carry the exception that caused it.
 */
public class JSException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Object wrappedException;

    public JSException() {
        this((String) null);
    }

    public JSException(String s) {
        super(s);
        wrappedException = null;
    }

    public JSException(Throwable wrapped) {
        super(wrapped == null ? null : wrapped.toString(), wrapped);
        wrappedException = wrapped;
    }

    /**
     * @return the exception this one carries, or null
     */
    public Object getWrappedException() {
        return wrappedException;
    }
}
