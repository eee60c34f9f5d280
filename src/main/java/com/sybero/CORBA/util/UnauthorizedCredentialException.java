package com.sybero.CORBA.util;

import com.sybero.SybeRo.Credentials;
import com.sybero.RemotingException;

import javax.security.auth.login.CredentialException;

public class UnauthorizedCredentialException extends CredentialException
{
    private Credentials credentials = null;

    /**
     * frequent cause, etc
     * @param cause
     */
    public UnauthorizedCredentialException(Throwable cause) {
        // msg is null here, so the message starts with the text "null ".
        this(null,null,cause);
    }

    /**
     * Exception
     */
    public UnauthorizedCredentialException() {
        this("Unauthorized: Credentials invalid. Please check user name and password.",null,null);
    }

    /**
     * Construct an exception that holds a description of the error.
     * @param credentials
     */
    public UnauthorizedCredentialException(Credentials credentials) {
        this("Unauthorized: Credentials invalid. Please check user name and password.",credentials,null);
    }
    /**
     * {@linkplain Exception}
     * @param credentials.
     * @param cause.
     */
    public UnauthorizedCredentialException(Credentials credentials, Throwable cause) {
        this("Unauthorized: Credentials invalid. Please check user name and password.",credentials,cause);
    }
    
    /**
     * Construct an exception that holds a description of the error.
     * @param msg the error message to provide about the Exception.
     * @param credentials the credentials that did not validate.
     * @param cause original cause or null
     */
    public UnauthorizedCredentialException(String msg,Credentials credentials, Throwable cause){
        super(msg + " " + RemotingException.format(cause));
        this.credentials = credentials;
        if (cause != null) {
            initCause(cause);
            // The cause's stack trace replaces this one, so the trace points at the original
            // failure.
            setStackTrace(cause.getStackTrace());
        }
    }

    /**
     * Returns the credentials that did not authenticate.
     * @return <tt>Credentials</tt>
     */
    public Credentials getCredentials() {
        return credentials;
    }

    String className = getClass().getName();
    
    @Override
    public String toString() {
        String message = getLocalizedMessage();
        return (message != null) ? message : className;
    }    
}
