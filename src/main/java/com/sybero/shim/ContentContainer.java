package com.sybero.shim;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieFormat;
import com.sybero.util.cookies.CookieManager;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.RootPaneContainer;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Utility interface for platform components.
 *
 */
public interface ContentContainer<T extends LifecycleEditor> extends RootPaneContainer, ParameterContext,
        ConfigurationUtilities.Browsable, ConfigurationUtilities.Loggable, ConfigurationUtilities.Hintable {
    /**
     * Property that is true only when the operational context is from the
     * MissionView server.
     */
    String APP_MV="application.missionview";
    /**
     * Parameter used for passing the user name explicitly, generally for
     * scripting and test that may be controlled by command line
     * properties.
     */
    String USER="user";
    /**
     * Parameter used for passing the user password explicitly, generally for
     * scripting and test that may be controlled by command line
     * properties.
     */
    String PASSWORD="password";
    /**
     * Parameter used for passing the host name explicitly, generally for
     * scripting and test that may be controlled by command line
     * properties.
     */
    String HOST="-host";

     /**
     * Indicates whether the MissionView operational context is in play.&nbsp;
     * @return true when MissionView is active; otherwise Multi-tenant
     */
    public static boolean isMissionView() {
        // False when the property is absent or is anything other than "true", ignoring case.
        return Boolean.parseBoolean(
            System.getProperty(APP_MV, Boolean.FALSE.toString())
        );
    }

    /**
     * Get the root container element for the content that is displayed by
     * this <i>ContentContatiner</i>.
     * @return top-level <i>Container</i>
     */
    public Container getContainer();

    /**
     * Get the host name to associate with the requested information.
     *
     * @return fully qualified host name
     */
    public String getHost();

    /**
     * Gets the webserver document for the context of this instance.
     *
     * @return webserver document
     */
    public URL getDocumentBase();

    /**
     * Helper method for allowing the instance to load content pages based on the
     * relative URL and the target window.&nbsp;Alternatively, the component may resolve to closing
     * as the behavior for the same browser page.
     *
     * @param name relative URL
     * @param target frame/iframe name
     */
    public void showDocument(String name, String target);

    /**
     * Retrieve the <cite>CookieStore</cite> for this instance which specifies retrieving
     * the delegating for the <cite>CookieManager</cite> instance.
     * @return CookieStore
     */
    public CookieManager.CookieStore getCookieStore();

    /**
     * Get the inner editor for displaying the main panel UI for the logical editor
     * panel.&nbsp;When empty, the component is not editable.
     * @return editor, when present
     */
    public Optional<T> editor();

    /**
     * Check if the editor content has been modified indicating a least one
     * change to either the <i>descendant components</i> or to the data model.
     *
     * @return true when the editor is modified; otherwise false
     */
    public boolean isModified();

    /**
     * When the provided instance represents the editor content, create an
     * instance of the typed content.
     * @param pContainer the container instance to obtain typing information
     * @return instance of the editor
     * @throws UnsupportedOperationException when there is no annotation
     *    associated to the current class
     * @throws ReflectiveOperationException via the reflective API for accessing
     *    either the annotation or calling the default constructor on the class
     */
    public static LifecycleEditor createEditor(ContentContainer pContainer)
        throws UnsupportedOperationException, ReflectiveOperationException {
        // The annotation is looked up on the runtime class of the given instance.
        EditorType type = pContainer.getClass()
                .getAnnotation(EditorType.class);
        if(type == null) {
            throw new UnsupportedOperationException(pContainer.getClass()
                    + " not annotated with " + EditorType.class);
        }
        Class clazz = type.type();
        if(clazz == null) {
            throw new UnsupportedOperationException(pContainer.getClass()
                    + " has null type for editor");
        }
        try {
            Constructor c = clazz.getConstructor();
            // The editor class needs a public zero-argument constructor. A missing one becomes
            // UnsupportedOperationException, while other reflective failures propagate. A type
            // that is not a LifecycleEditor fails this cast with ClassCastException.
            return (LifecycleEditor) c.newInstance();
        } catch (NoSuchMethodException pExcpt) {
            throw new UnsupportedOperationException(clazz
                    + " does not properly support default constructor",
                    pExcpt);
        }
    }

    /**
     * Convenience delegate for <pre>CookieManager.CookieStore</pre> implementing the
     * read and write of cookies to the JavaScript environment.
     *
     *
     */
    static class BridgedCookieStore extends JavaScriptBridge implements CookieManager.CookieStore {

        // member name of the document cookie
        private static final String COOKIE = "cookie";
        // member name of the document
        private static final String DOCUMENT = "document";


        /**
         * Initializes with the caller component, which is used for access
         * to the document context.
         *
         * @param container component that is displayed in the web browser
         */
        public BridgedCookieStore(Component container) {
            super(container);
        }

        /**
         * @param arg cookies to be saved
         */
        public void write(Cookie[] arg) throws CookieManager.CookieException {
            try {
                JSObject doc = getJSObject();
                // When either the JavaScript window or its document is unavailable, nothing is
                // written and no error is raised.
                if(doc != null) {
                    JSObject obj = (JSObject) doc.getMember(DOCUMENT);
                    if(obj != null) {
                        // Each cookie is assigned to document.cookie separately, because in a
                        // browser each assignment sets a single cookie.
                        for(Cookie cookie : arg) {
                            // no business cookies should collide!
                            obj.setMember(COOKIE,
                                    new CookieFormat().format(cookie));
                        }
                    }
                }
            } catch(JSException jsExcpt) {
                throw process(jsExcpt);
            } catch (Exception e) {
                throw new CookieManager.CookieException(e);
            }
        }

        /**
         * @return cookies that have been previously saved in the Web browser
         */
        public Cookie[] read() throws CookieManager.CookieException {
            // Starts empty so that a missing document yields an empty array rather than an error.
            String value = "";
            try {
                JSObject doc = getJSObject();
                if(doc != null) {
                    JSObject obj = (JSObject) doc.getMember(DOCUMENT);
                    if(obj != null) {
                        value = (String) obj.getMember(COOKIE);
                    }
                }
            } catch(JSException jsExcpt) {
                throw process(jsExcpt);
            } catch(Exception e) {
                throw new CookieManager.CookieException(e);
            }

            // A null cookie string from the document is treated as no cookies.
            return read(value == null? "" : value);
        }

        // simple parse of name=value pairs separated by semicolons; entries
        //   without '=' are skipped
        protected static Cookie[] read(String value) {
            // For example, "a=1; b = 2;flag;k=x=y" gives a=1, b=2 and k=x=y, and "flag" is
            // skipped. Only the first '=' splits a pair, and an empty name is kept.
            final String[] pairs = value.split(";");
            final List<Cookie> list = new ArrayList<>(pairs.length);

            for(String p : pairs) {
                final int eq = p.indexOf('=');
                if(eq >= 0) {
                    String name = p.substring(0, eq).trim();
                    value = p.substring(eq+1, p.length()).trim();
                    list.add( new Cookie(name, value) );
                }
            }

            return list.toArray(new Cookie[list.size()]);
        }

        protected static CookieManager.CookieException process(JSException jsExcpt) {
            // Prefers the exception wrapped by the JavaScript layer. Otherwise the JSException
            // itself is wrapped with its message.
            Object wrapped = jsExcpt.getWrappedException();
            if(wrapped instanceof Exception) {
                return new CookieManager.CookieException((Exception) wrapped);
            }
            return new CookieManager.CookieException(jsExcpt.getLocalizedMessage(), jsExcpt);
        }
    }
}
