/*
 * Unchecked exception for SSH tunnel failures, built from a message, a cause, or both.
 */
package com.sybero.CORBA.util;

public class SSHTunnelException extends RuntimeException {

    public SSHTunnelException(Throwable t) {
        super(t);
    }

    public SSHTunnelException(String message) {
        super(message);
    }

    public SSHTunnelException(String message, Throwable t) {
        super(message, t);
    }
}
