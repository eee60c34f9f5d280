/*
 * Turns NA_Exception, RTIException or any other throwable into one checked exception that carries
 * a readable message and an integer error code. NA_Exception supplies its lErrorCode, RTIException
 * its getNumber, and anything else gets ERROR_CODE_UNKNOWN. The static format methods build the
 * matching text. RuntimeRemotingException lets the same information pass through code that cannot
 * throw checked exceptions.
 */
package com.sybero;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.util.RTIException;

public class RemotingException extends Exception {
    private static final long serialVersionUID = 1L;

    public static final int ERROR_CODE_UNKNOWN = 9999;
    private final int errorCode;

    public RemotingException(String msg, Throwable e) {
        super(msg, e);
        // getCode picks the code from the cause's runtime type, so an NA_Exception passed as a
        // plain Throwable still yields its own code.
        errorCode = getCode(e);
    }

    public RemotingException(Throwable e) {
        super(format(e), e);
        errorCode = getCode(e);
    }

    public RemotingException(NA_Exception e) {
        super(format(e), e);
        errorCode = e.lErrorCode;
    }

    public RemotingException(RTIException e) {
        super(format(e), e);
        errorCode = e.getNumber();
    }

    public RemotingException(String msg, NA_Exception e) {
        super(msg + ", " + format(e), e);
        errorCode = e.lErrorCode;
    }

    public RemotingException(String msg, RTIException e) {
        super(msg + ", " + format(e), e);
        errorCode = e.getNumber();
    }

    /**
     * Returns just the message, without the usual class-name prefix; the class name is used only
     * when the message is null.
     */
    @Override
    public String toString() {
        String name = getClass().getName();
        String message = getLocalizedMessage();
        return (message != null) ? message : name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public static String format(NA_Exception e) {
        // For sMsg "Busy" and lErrorCode 12 this gives "Busy (12)".
        return e.sMsg + " (" + e.lErrorCode + ")";
    }

    public static String format(RTIException e) {
        return e.toString().replaceAll("com.sybero.util.", "").replaceAll("RTI Exception: ", "");
    }

    public static String format(Throwable e) {
        if(e instanceof NA_Exception) {
            return format((NA_Exception)e);
        } else if(e instanceof RTIException) {
            return format((RTIException)e);
        }
        // A null throwable gives an empty string.
        return e == null ? "" : e.toString();
    }

    private static int getCode(Throwable e) {
        int code = ERROR_CODE_UNKNOWN;
        if(e instanceof NA_Exception) {
            code = ((NA_Exception)e).lErrorCode;
        } else if(e instanceof RTIException) {
            code = ((RTIException)e).getNumber();
        }
        return code;
    }

    /////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////
    public static class RuntimeRemotingException extends RuntimeException {
        public RuntimeRemotingException() {
        }

        public RuntimeRemotingException(String msg) {
            super(msg);
        }

        public RuntimeRemotingException(String msg, Exception cause) {
            // A cause that is not already a RemotingException is wrapped, so getRemotingException
            // finds one for both constructors that take a cause.
            super(msg, cause instanceof RemotingException ? cause : new RemotingException(cause));
        }

        public RuntimeRemotingException(Exception e) {
            super(e instanceof RemotingException ? e : new RemotingException(e));
        }

        public RemotingException getRemotingException() {
            Throwable cause = getCause();
            // Returns null for the no-argument and message-only constructors, which set no cause.
            return cause instanceof RemotingException ? (RemotingException)cause : null;
        }
    }
}
