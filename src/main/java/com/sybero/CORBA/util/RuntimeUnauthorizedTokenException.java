/*
 * Unchecked failure for an invalid token, optionally keeping the Credentials used and a CORBA
 * SystemException passed in as source.
 */
package com.sybero.CORBA.util;

import com.sybero.SybeRo.Credentials;

import javax.security.auth.login.CredentialException;
import javax.security.auth.login.CredentialExpiredException;

import org.omg.CORBA.SystemException;

public class RuntimeUnauthorizedTokenException extends RuntimeCredentialException {

    private Credentials credentials = null;
    private SystemException source = null;

    public RuntimeUnauthorizedTokenException(CredentialException e) {
        super(e);
    }

    public RuntimeUnauthorizedTokenException() {
        super("Unauthorized: Token invalid. Check for renewal or applicability.");
    }

    public RuntimeUnauthorizedTokenException(Credentials credentials, SystemException source) {
        // Only a cause is passed up, so the message becomes that cause's toString: the
        // CredentialExpiredException class name, a colon, then the token text.
        super(new CredentialExpiredException("Unauthorized: Token invalid. Check for renewal or applicability."));
        this.credentials = credentials;
        // source is stored apart from the cause, so getCause returns the
        // CredentialExpiredException, never this SystemException.
        this.source = source;
    }

    public SystemException getSource() {
        return source;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String toString() {
        return getLocalizedMessage();
    }
}
