/*
 * Builds the Authenticator a component uses against a base URL, choosing by where the code runs:
 * browser plugin, mission view, or a desktop process. The container's user and password parameters
 * seed the credentials only when both are present. In mission view, a JavaScript bridge object
 * without a public getWindow(Container) method falls back to the simple authenticator. Otherwise
 * credentials and permissions come from JavaScript calls. In the desktop branch, once standAlone()
 * has been called, the JVM-wide java.net.Authenticator default is also replaced with one that
 * answers from the same executor.
 */
package com.sybero.shim;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.desktop.ServerAuthenticator;
import com.sybero.desktop.SimpleAuthenticator;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Authenticator;
import com.sybero.util.JSimpleAuthenticator;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import javax.security.auth.AuthPermission;

public class AuthenticatorFactory {

    private AuthenticatorFactory() {
    }

    /**
     * Set by standAlone() and never reset; read only in the desktop branch.
     */
    private static boolean standAlone = false;

    static void standAlone() {
        standAlone = true;
    }

    // Legacy when the JavaScript object has no getWindow(Container) method
    static boolean isMissionViewLegacy(final Component comp) {
        // Builds a fresh bridge on each call and inspects the runtime class of its JavaScript
        // object; getMethod sees only public methods.
        final JavaScriptBridge bridge = new JavaScriptBridge(comp);
        final Class cls = bridge.getJSObject().getClass();
        boolean unsupported = false;
        try {
            cls.getMethod("getWindow", Container.class);
        } catch (NoSuchMethodException | SecurityException ex) {
            // A security refusal during the lookup is also treated as legacy.
            unsupported = true;
        }
        return unsupported;
    }

    public static Authenticator createAuthenticator(final ContentContainer container, final String baseUrl, final Component comp) throws IOException {

        Objects.requireNonNull(baseUrl, "host cannot be null, cannot create authenticator");

        Authenticator authenticator;

        // Both parameters must be non-null for supplied credentials to be used; one alone is
        // ignored.
        final String username = container.getParameter("user");
        final String password = container.getParameter("password");

        // The plugin check comes first, so a plugin environment wins over the mission view
        // property.
        final boolean isApplet = AppletUtilities.isPluginEnvironment();
        // True only when the property equals "true" ignoring case; an absent property defaults to
        // false.
        final boolean missionView = Boolean.parseBoolean(System.getProperty("application.missionview", Boolean.FALSE.toString()));

        if (isApplet) {
            if (username != null && password != null) {
                authenticator = new JSimpleAuthenticator(comp, baseUrl, new UsernamePasswordCredentials(username, password));
            } else {
                authenticator = new JSimpleAuthenticator(comp, baseUrl);
            }
        } else if (missionView) {
            // Without getWindow on the bridge, fall back to the simple authenticator
            if (isMissionViewLegacy(comp)) {
                if (username != null && password != null) {
                    authenticator = new JSimpleAuthenticator(comp, baseUrl, new UsernamePasswordCredentials(username, password));
                } else {
                    authenticator = new JSimpleAuthenticator(comp, baseUrl);
                }
            } else {
                authenticator = new MissionViewAuthenticator(container);
            }
        } else {
            // These credentials reach only the SimpleAuthenticator branch; the ServerAuthenticator
            // is built without them.
            PasswordAuthentication auth = null;
            if (username != null && password != null) {
                auth = new PasswordAuthentication(username, password.toCharArray());
            } else {
                auth = NullCredentials.Singleton.getAuthentication();
            }
            SimpleAuthenticator sa;
            // A known server for this URL takes precedence over plain URL-based authentication.
            Optional<NAServer> nsao = NAServer.find(baseUrl);
            if (nsao.isPresent()) {
                sa = new ServerAuthenticator(nsao.get(), comp);
            } else {
                sa = new SimpleAuthenticator(baseUrl, auth, comp);
            }
            // Final so the anonymous default authenticator below can capture it.
            final Authenticator executor = new SimpleAuthenticator.SimpleAuthenticationExecutor(sa);
            authenticator = executor;

            if (standAlone) {
                try {
                    // setDefault is process-wide, so each call in standalone mode replaces the
                    // previous default; a SecurityException leaves the existing default in place.
                    java.net.Authenticator.setDefault(new java.net.Authenticator() {
                        @Override
                        protected PasswordAuthentication getPasswordAuthentication() {

                            PasswordAuthentication credential = null;

                            Credentials foundCred = executor.getCredentials();
                            // Only basic-auth credentials are turned back into a user name and
                            // password; any other kind returns null, which tells the JDK no
                            // credentials are available.
                            if (foundCred instanceof Credentials.BasicAuthCredentials) {
                                UsernamePasswordCredentials basicCred = UsernamePasswordCredentials.getCredentials(((Credentials.BasicAuthCredentials) foundCred).getAuthorization());
                                credential = basicCred.getAuthentication();
                            }

                            return credential;
                        }
                    });
                } catch (SecurityException ex) {
                    // ignored
                }
            }

        }

        return authenticator;
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    private static class MissionViewAuthenticator implements Authenticator {

        /**
         * Empty argument list for the no-argument JavaScript calls.
         */
        private static final Object[] EMPTY = new Object[0];
        private static final Map<String, Authenticator.Permission> perms;

        static {
            // Map permission names to the enum values
            Map<String, Authenticator.Permission> map = new HashMap<>();
            // Keyed by each constant's toString, so permission names coming from JavaScript must
            // match those strings exactly.
            map.put(Authenticator.Permission.NONE.toString(), Authenticator.Permission.NONE);
            map.put(Authenticator.Permission.READ_ONLY.toString(), Authenticator.Permission.READ_ONLY);
            map.put(Authenticator.Permission.READ_WRITE.toString(), Authenticator.Permission.READ_WRITE);
            map.put(Authenticator.Permission.READ_WRITE_MANAGE.toString(), Authenticator.Permission.READ_WRITE_MANAGE);
            perms = Collections.unmodifiableMap(map);
        }
        private final ContentContainer shim;
        private final AppletCompatibilityUtils.LiveConnectMutationDelegate javascript;

        public MissionViewAuthenticator(final ContentContainer shim) {
            this.shim = shim;
            javascript = new AppletCompatibilityUtils.LiveConnectMutationDelegate(shim.getContainer());
        }

        public boolean isAuthenticated() {
            return true;
        }

        @Override
        public Credentials getCredentials() {
            Credentials credentials = NullCredentials.Singleton;
            try {
                // The call must return a PasswordAuthentication; only LiveConnectException is
                // caught, and it leaves NullCredentials as the result.
                final PasswordAuthentication auth = (PasswordAuthentication) javascript.call("getPasswordAuthentication", EMPTY);
                credentials = new UsernamePasswordCredentials(auth.getUserName(), new String(auth.getPassword()));
            } catch (AppletCompatibilityUtils.LiveConnectException ex) {
                // Logged under the debug logger name, which AppletContainer.getLogger maps to its
                // netdev logger.
                shim.getLogger("com.sybero.desktop.DebugApplicationLogger").log(Level.WARNING, ex.getLocalizedMessage(), ex);
            }
            return credentials;
        }

        @Override
        public Authenticator.Permission getPermission() {
            Authenticator.Permission retval = Authenticator.Permission.NONE;
            try {
                AuthPermission perm = (AuthPermission) javascript.call("getAuthPermission", EMPTY);
                // An unrecognized name, like a failed call, yields NONE, so permission defaults to
                // none.
                retval = perms.getOrDefault(perm.getName(), Authenticator.Permission.NONE);
            } catch (AppletCompatibilityUtils.LiveConnectException ex) {
                shim.getLogger("com.sybero.desktop.DebugApplicationLogger").log(Level.WARNING, ex.getLocalizedMessage(), ex);
            }
            return retval;
        }
    }
}
