package com.sybero.config2;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.util.RTIException;

/**
 * <p>The base exception of this interface implementation.</p>
 */
public class RemotingException extends com.sybero.RemotingException {

    private static final long serialVersionUID = 2L;

    /**
     * <p>Creates a remoting exception.</p>
     *
     * @param message a message
     *
     * @param cause the cause
     */
    public RemotingException(String message, Throwable cause) {
        super(message, cause);
    }

    public RemotingException(Throwable cause) {
        super(cause);
    }

    /**
     * <p>Creates an instance of this remoting exception.</p>
     *
     * @param cause the cause, wrapped within this package exception
     */
    public RemotingException(NA_Exception cause) {
        super(cause);
    }

    /**
     * <p>Creates an instance of this remoting exception.</p>
     *
     * @param cause the cause, wrapped within this package exception
     */
    public RemotingException(RTIException cause) {
        super(cause);
    }

    /**
     * These overloads keep a caller-supplied message in place of one taken from the cause.
     */
    public RemotingException(String message, NA_Exception cause) {
        super(message, cause);
    }

    public RemotingException(String message, RTIException cause) {
        super(message, cause);
    }

}
