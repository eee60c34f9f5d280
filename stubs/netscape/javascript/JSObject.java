// Stand-in for the browser plug-in's JavaScript bridge (netscape.javascript.JSObject), which the
// JDK's jdk.jsobject module no longer fits: that module lacks getWindow(Applet). The window object comes
// from the program's own JSHandler (src/main/java/netscape/javascript/), which answers for the page.
package netscape.javascript;

import java.applet.Applet;

/**
 * A JavaScript object as a page's script engine shows it to Java: members, slots, calls and
 * evaluation. Replaces the JDK's jdk.jsobject module (which has no {@link #getWindow(Applet)}).
 */
public abstract class JSObject {

    protected JSObject() {
    }

    public abstract Object call(String methodName, Object... args) throws JSException;

    public abstract Object eval(String s) throws JSException;

    public abstract Object getMember(String name) throws JSException;

    public abstract void setMember(String name, Object value) throws JSException;

    public abstract void removeMember(String name) throws JSException;

    public abstract Object getSlot(int index) throws JSException;

    public abstract void setSlot(int index, Object value) throws JSException;

    /**
     * @param applet the applet
     * @return the window object of the page holding the applet, from the default {@link JSHandler}
     * @throws JSException if no handler is set or it cannot be made
     */
    public static JSObject getWindow(Applet applet) throws JSException {
        return JSHandler.getWindow((java.awt.Container) applet);
    }
}
