package com.sybero.desktop;

import com.sybero.NAServer;
import com.sybero.SybeRo.AuthenticationSupport;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.net.IPAddressUtil;
import com.sybero.util.AOPUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.JFrameAsApplet;
import com.sybero.util.JSimpleAuthenticator;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.NaApplet;
import com.sybero.util.cookies.CookieManager;

import java.applet.AppletContext;
import java.awt.Desktop;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for applets that run either hosted or as a desktop application.
 * <p>The mode is taken from the {@code "application"} parameter, see {@link Param#AppletApplicationParam}
 * and {@link Param#AppletHostedParam}; without the parameter the applet runs in hosted mode.</p>
 * <p>An {@link AuthenticationSupport} can be injected via {@link #setAuthenticationSupport};
 * if none is set, {@link #init()} installs a
 * {@link AuthenticationSupport.DefaultAuthenticationSupport}.</p>
 * <p>The applet is hosted by a {@link DesktopAppletFrame} or a {@link DesktopAppletInternalFrame}
 * when run on the desktop.</p>
 */
abstract public class DesktopApplet extends NaApplet implements Authenticator.AuthenticatorSupport {

    /**
     * Application mode parameter.
     */
    public static final String APP_MODE = "application";

    /**
     * Property name for credentials changes.
     */
    public static final String PROPERTY_CREDENTIALS = "propertyAuthentication";

    /**
     * Property name for authenticator changes.
     */
    public static final String PROPERTY_AUTHENTICATOR = "propertyAuthenticator";

    /**
     * Application mode enumeration.
     */
    public enum ApplicationMode {
        Hosted,
        Desktop,
    }

    /**
     * Parameter declaration.
     */
    public static class Param {

        public final String Name;
        public final String Value;

        public Param (final String name, final String value) {
            Name = name;
            Value = value;
        }

        public int hashCode () {
            return Name.hashCode();
        }

        /**
         * Equality looks at Name only, ignoring case and Value.
         */
        public boolean equals (final Object obj) {
            if ( obj instanceof Param ) return Name.equalsIgnoreCase(((Param)obj).Name);
            else return false;
        }

        public String toString () {
            final StringBuilder sb = new StringBuilder().append("Param {")
                .append("Name=").append(Name)
                .append(", Value=").append(Value).append('}')
            ;
            return sb.toString();
        }

        /**
         * Convenience desktop applet context.
         */
        public static final Param AppletApplicationParam = new Param(APP_MODE, ApplicationMode.Desktop.name());

        /**
         * Convenience hosted applet context.
         */
        public static final Param AppletHostedParam = new Param(APP_MODE, ApplicationMode.Hosted.name());

    }

    /**
     * This runs during construction and calls the overridable getDefaultLogLevel(). An override
     * must not rely on subclass fields, which are not yet initialized at that point.
     */
    private final Logger logger = LoggingUtilities.createDefaultAnonymousLogger(getDefaultLogLevel(), getClass());
    private ApplicationMode mode = ApplicationMode.Hosted;
    private final ContextListener ctxListener = new ContextListener();
    private AuthenticationSupport context;
    private CookieManager cookieMgr = null;
    private Authenticator authenticator = null;

    /**
     * A {@code DesktopApplet}-derived applet instance must inject an {@link AuthenticationSupport},
     * or a {@link AuthenticationSupport.DefaultAuthenticationSupport} is instantiated.
     */
    public void init () {
        super.init();
        final boolean docBaseSet = getDocumentBase() != null;
        // A support injected before init is kept; the default is installed only when none was set.
        if ( context == null ) {
            setAuthenticationSupport(new AuthenticationSupport.DefaultAuthenticationSupport());
        }
    }

    public void destroy () {
        // Detaching the listener stops the support from calling back into a destroyed applet.
        if (context != null) context.removePropertyChangeListener(ctxListener);
        super.destroy();
    }

    /**
     * Return hostname.
     *
     * @return hostname.
     */
    public String getHostname () {
        return getHost();
    }

    /**
     * Return the authenticator.
     *
     * @return The authenticator.
     */
    synchronized public Authenticator getAuthenticator () {
        // The authenticator is created once, under this object's lock. Later calls return the same
        // instance until setAuthenticator replaces it. The IOException is rethrown unchecked
        // because this getter declares no checked exception.
        if ( this.authenticator == null ) {
            try {
                this.authenticator = createAuthenticator();
            } catch (IOException ex) {
                throw new RuntimeException("Failed to create instance of "+Authenticator.class+": "+ex.getLocalizedMessage(), ex);
            }
        }
        return this.authenticator;
    }

    /**
     * Set new authenticator.
     *
     * @param authenticator
     */
    public void setAuthenticator (final Authenticator authenticator) {
        if ( authenticator == null ) throw new IllegalArgumentException("authenticator cannot be null");
        this.authenticator = authenticator;
        // With a null old value, the standard property-change support treats every call as a
        // change. Setting the same instance again, as handleAuthenticationUpdate does, still
        // notifies listeners.
        firePropertyChange(PROPERTY_AUTHENTICATOR, null, authenticator);
    }

    /**
     * Return the application mode.
     *
     * @return {@code Hosted} or {@code Desktop} mode
     */
    public ApplicationMode getApplicationMode () {
        // The parameter is re-read on every call. A value that is not an exact, case-sensitive
        // constant name, e.g. "desktop", makes valueOf throw and leaves the last mode in place.
        try {
            final String v = getParameter(APP_MODE);
            mode = (v == null)
                ? ApplicationMode.Hosted
                : ApplicationMode.valueOf(v)
                ;
        } catch (Exception ex) {
            // keep the previous mode
            System.err.println(ex);
        }
        return mode;
    }

    /**
     * Return the context.
     *
     * @return {@link AuthenticationSupport}
     */
    public AuthenticationSupport getAuthenticationSupport () {
        return this.context;
    }

    /**
     * Set the context.
     *
     * @param context The new context.
     */
    public void setAuthenticationSupport (AuthenticationSupport context) {
        if ( context == null ) throw new IllegalArgumentException("context cannot be null");
        // The listener moves from the old support to the new one, so only the current support
        // drives handleAuthenticationUpdate.
        if (this.context != null) this.context.removePropertyChangeListener(ctxListener);
        this.context = context;
        this.context.addPropertyChangeListener(ctxListener);
    }

    /**
     * Return logger instance.
     *
     * @return A logger instance.
     */
    final public Logger getLogger () {
        return logger;
    }

    public String getHost () {
        final ApplicationMode mode = getApplicationMode();
        final AuthenticationSupport support = getAuthenticationSupport();
        // The NAServer host name is used only in Desktop mode when the support is an NAServer;
        // every other case uses the hosted host.
        final String host = (mode.equals(ApplicationMode.Desktop) && support instanceof NAServer)
            ? ((NAServer) support).getHostname()
            : super.getHost()
            ;
        return IPAddressUtil.escape(host);
    }

    /**
     * Return the cookie manager.
     *
     * @return A CookieManager instance.
     */
    final public synchronized CookieManager getCookieManager () {
        // The store type is fixed by the mode at the first call; a later mode change does not
        // replace it.
        if ( cookieMgr == null )
            cookieMgr = new CookieManager(createCookieStore());
        return cookieMgr;
    }

    /**
     * Show the the specified document.
     * <p>If hosted by a {@code JFrameAsApplet}, then the URL is opened in an external browser.</p>
     *
     * @param url The document URL to show.
     * @param target The target parameter.
     */
    final public void showDocument (final URL url, final String target) {
        URL showit;

        try {
            // This may create the authenticator. Any failure is only logged as a warning, and no
            // document is shown.
            showit = NaURL.resolve(url, getAuthenticator().getCredentials());

            final AppletContext ctx = getAppletContext();
            if ( ctx instanceof JFrameAsApplet ) {
                // Inside a JFrameAsApplet the system browser is used and the target is not passed
                // on.
                Desktop.getDesktop().browse(showit.toURI());
            } else {
                ctx.showDocument(showit, target);
            }
        } catch (Exception ex) {
            // log
            getLogger().warning(ex.getLocalizedMessage());
            return;
        }
        return;
    }

    /**
     * Show the the specified document.
     * <p>If hosted by a {@code JFrameAsApplet}, then the URL is opened in an external browser.</p>
     *
     * @param url The document URL to show.
     */
    final public void showDocument (final URL url) {
        showDocument(url, "_self");
    }

    /**
     * Show the the specified document.
     * <p>If hosted by a {@code JFrameAsApplet}, then the URL is opened in an external browser.</p>
     *
     * @param path The document path to show.
     * @param target The target parameter.
     */
    final public void showDocument (final String path, String target) {
        try {
            // Always builds a plain http URL on the default port of the current host.
            final URL url = new URL("http", getHost(), path);
            showDocument(url, target);
        } catch (MalformedURLException ex) {
            // print to stderr
            System.err.println(ex);
        }
    }

    /**
     * Return default logging level.
     *
     * @return {@link Level#INFO}
     */
    protected Level getDefaultLogLevel () {
        return Level.INFO;
    }

    /**
     * Create and return an instance of {@link Authenticator}
     *
     * @return the Authenticator instance.
     *
     * @throws IOException if underlying implementation throws it
     *   -- see {@link SimpleAuthenticator}
     */
    protected Authenticator createAuthenticator () throws IOException {
        // In Desktop mode with an NAServer support, this passes the server's host name.
        return createAuthenticator(getHost());
    }

    /**
     * Get a SimpleAuthenticator instance.
     *
     * @param host The host.
     *
     * @return the {@code SimpleAuthenticator} instance.
     *
     * @throws IOException
     */
    protected Authenticator createAuthenticator (final String host) throws IOException {
        if ( host == null ) throw new IllegalArgumentException("host cannot be null, cannot create authenticator");

        final Authenticator authenticator;
        final ApplicationMode func = getApplicationMode();
        final String user = getParameter("user");
        final String pass = getParameter("password");
        if ( func.equals(ApplicationMode.Hosted) ) {
            UsernamePasswordCredentials up;
            // Both "user" and "password" must be present; either one alone is ignored.
            if ( user != null && pass != null ) {
                up = new UsernamePasswordCredentials(user, pass);
                authenticator = new JSimpleAuthenticator(this, host, up);
            } else {
                authenticator = new JSimpleAuthenticator(this, host);
            }
        } else {
            // The "user" and "password" parameters take precedence over
            // the authentication held by the authentication support.
            final AuthenticationSupport support = getAuthenticationSupport();
            final PasswordAuthentication pa;
            if ( user != null && pass != null ) {
                pa = new PasswordAuthentication(user, pass.toCharArray());
            } else {
                // Without a support, the null credentials are used.
                pa = (support == null)
                    ? NullCredentials.Singleton.getAuthentication()
                    : support.getAuthentication();
            }
            final SimpleAuthenticator sa = new SimpleAuthenticator(host, pa, this);
            sa.addPropertyChangeListener(PROPERTY_CREDENTIALS, new PropertyChangeListener() {
                // Writing to the support can fire back into this authenticator's credentials. The
                // flag drops that echo instead of recursing.
                boolean working = false;
                public void propertyChange (PropertyChangeEvent event) {
                    // guard against cycling calls
                    if ( working == false ) {
                        try {
                            working = true;
                            final AuthenticationSupport ctx = getAuthenticationSupport();
                            ctx.setAuthentication(sa.getAuthentication());
                        } finally {
                            working = false;
                        }
                    }
                }
            });
            authenticator = new SimpleAuthenticator.SimpleAuthenticationExecutor(sa);
        }
        // synchronize the authenticator and the server object
        final AuthenticationSupport support = getAuthenticationSupport();
        // The support must be set by this point, i.e. init or setAuthenticationSupport has run, or
        // this throws NullPointerException. The resulting change reaches ContextListener while
        // still inside createAuthenticator. handleAuthenticationUpdate ignores it, which keeps
        // getAuthenticator from re-entering creation while this.authenticator is still null.
        support.setAuthentication(NAServer.convert(authenticator.getCredentials()));
        return authenticator;
    }

    /**
     * Create and return a cookie store.
     * <p>The cookie store is either a {@link CookieManager.FileCookieStore} in desktop mode,
     * or a {@link CookieManager.AppletCookieStore} in hosted mode.</p>
     * <p>Override this method to provide a custom cookie store for desktop mode.</p>
     *
     * @return a {@link CookieManager.CookieStore}
     */
    protected CookieManager.CookieStore createCookieStore () {
        // The mode is read at call time, so the store matches the mode current when the cookie
        // manager is first built.
        return getApplicationMode().equals(ApplicationMode.Hosted)
            ? new CookieManager.AppletCookieStore(this)
            : new CookieManager.FileCookieStore()
            ;
    }

    /**
     * {@link NAServer} updated the credentials -- do something with the new values.
     * <p>By default, the code resets the {@link Authenticator} instance to set its new authentication
     * from the updated value found in {@code this.getAuthenticationSupport()}.</p>
     * 
     * @param oldValue The old authentication credentials value.
     * @param newValue The new authentication credentials value.
     */
    protected void handleAuthenticationUpdate (final PasswordAuthentication oldValue,
                                               final PasswordAuthentication newValue) {
        // skip updates raised while the authenticator is being created
        if ( AOPUtils.isCFlow(DesktopApplet.class, "createAuthenticator") == false ) {
            // This may create the authenticator if none exists yet.
            final Authenticator authenticator = getAuthenticator();
            if ( authenticator instanceof PasswordAuthenticationSupport ) {
                ((PasswordAuthenticationSupport)authenticator).setAuthentication(newValue);
            }
            // anyway
            setAuthenticator(authenticator);
        }
    }

    /**
     * Authentication update bridge.
     * <p>The bridge guards against reentrant property update calls while handling the logic.</p>
     */
    private class ContextListener implements PropertyChangeListener {

        /**
         * A credentials change fired while one is being handled is dropped rather than handled
         * recursively.
         */
        boolean working = false;

        public void propertyChange (final PropertyChangeEvent event) {
            if ( working == false ) {
                final String name = event.getPropertyName();
                if ( PROPERTY_CREDENTIALS.equals(name) ) {
                    try {
                        working = true;
                        // The event values must be PasswordAuthentication or null, or the cast
                        // throws.
                        final PasswordAuthentication oldValue = (PasswordAuthentication)event.getOldValue();
                        final PasswordAuthentication newValue = (PasswordAuthentication)event.getNewValue();
                        handleAuthenticationUpdate(oldValue, newValue);
                    } finally {
                        working = false;
                    }
                }
            }
        }
    }

}
