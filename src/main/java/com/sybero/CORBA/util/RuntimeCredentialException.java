/*
 * Unchecked wrapper for credential failures, carrying a CredentialException as cause, a plain
 * message, or both.
 */
package com.sybero.CORBA.util;

import javax.security.auth.login.CredentialException;

public class RuntimeCredentialException extends RuntimeException {

    public RuntimeCredentialException(CredentialException e, String message) {
        super(message, e);
    }

    public RuntimeCredentialException(CredentialException e) {
        super(e);
    }

    public RuntimeCredentialException(String message) {
        super(message);
    }

    public String toString() {
        // Gives the message without the class name Throwable.toString would prefix.
        return getLocalizedMessage();
    }
}
