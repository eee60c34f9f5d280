/*
 * Unchecked credential failure for invalid user name and password, optionally holding the
 * Credentials involved.
 */
package com.sybero.CORBA.util;

import com.sybero.SybeRo.Credentials;

import javax.security.auth.login.CredentialException;

public class RuntimeUnauthorizedCredentialException extends RuntimeCredentialException {

    /**
     * Package-visible, and null unless the two-argument constructor supplied it.
     */
    Credentials credentials = null;

    public RuntimeUnauthorizedCredentialException(CredentialException e) {
        super(e);
    }

    public RuntimeUnauthorizedCredentialException() {
        super("Unauthorized: Credentials invalid. Please check user name and password.");
    }

    public RuntimeUnauthorizedCredentialException(Credentials credentials, CredentialException e) {
        super(e);
        this.credentials = credentials;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public String toString() {
        // With only a cause passed up, the message, and so this text, is the cause's toString.
        return getLocalizedMessage();
    }
}
