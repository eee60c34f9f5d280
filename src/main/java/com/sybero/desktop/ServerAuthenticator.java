package com.sybero.desktop;

import com.sybero.NAServer;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.desktop.login.LoginWorker;
import com.sybero.util.Authenticator;

import java.awt.Component;
import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.concurrent.TimeoutException;

import javax.security.auth.login.LoginException;

/**
 * Desktop authenticator.
 * <p>This authenticator links the logic to {@link NAServer#login} call to perform
 * application-driven reauthentication.</p>
 */
public class ServerAuthenticator extends SimpleAuthenticator implements Authenticator, PasswordAuthenticationSupport {

    final NAServer server;

    /**
     * Create a new authenticator.
     *
     * @param server The server.
     * @param parent The parent component.
     */
    public ServerAuthenticator (final NAServer server, final Component parent) {
        super(server.getHostname(), server.getCredentials(), parent);
        if ( server == null ) throw new IllegalArgumentException("support cannot be null");
        this.server = server;
    }

    public boolean authenticate (final String uid,
                                 final char[] pass,
                                 final String host)
    throws LoginException, IOException {
        final PasswordAuthentication pa = new PasswordAuthentication(uid, pass);
        final NAServer server = getNAServer();
        // The new credentials are stored on the server before login, so they remain set even if
        // login fails.
        server.setAuthentication(pa);
        server.login();
        try {
            // Waits at most 5000 ms for the permissions; a timeout is reported as IOException.
            setPermission(server.getPermissions(5000L));
        } catch ( TimeoutException ex ) {
            throw new IOException(ex.getLocalizedMessage(), ex);
        }
        // Any permission other than NONE counts as success.
        return Authenticator.Permission.NONE.equals(getPermission()) == false;
    }

    public NAServer getNAServer () {
        return server;
    }

    public PasswordAuthentication getAuthentication () {
        // Reads straight from the server, so changes made on the server are seen at once.
        return server.getAuthentication();
    }

    /**
     * Update the {@link PasswordAuthentication}
     * of the {@link NAServer }
     * injected into the {@code Authenticator}.
     *
     * @param pc The new {@link PasswordAuthentication} settings.
     */
    public void setAuthentication (final PasswordAuthentication pc) {
        server.setAuthentication(pc);
    }

    protected void configure (final LoginWorker worker) {
        super.configure(worker);
        // Copies the worker's credentials into this authenticator whenever the worker reports a
        // credentials change.
        worker.addPropertyChangeListener(e -> {
            final String name = e.getPropertyName();
            if ( DesktopApplet.PROPERTY_CREDENTIALS.equals(name) ) {
                // set here the worker's returned credentials value
                setCredentials(worker.getCredentials());
            }
        });
    }

}
