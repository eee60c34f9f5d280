/*
 * Offers the desktop StaticAuthenticator under this package, passing credentials, or a user name
 * and password, with an optional permission straight to the matching superclass constructors.
 */
package com.sybero.util;

import com.sybero.SybeRo.Credentials;

public class StaticAuthenticator extends com.sybero.desktop.StaticAuthenticator {

    public StaticAuthenticator(Credentials credentials) {
        super(credentials);
    }

    public StaticAuthenticator(String user, String pass) {
        super(user, pass);
    }

    public StaticAuthenticator(Credentials credentials, Authenticator.Permission permission) {
        super(credentials, permission);
    }

    public StaticAuthenticator(String user, String pass, Authenticator.Permission permission) {
        super(user, pass, permission);
    }

}
