package com.sybero.config2;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

import org.omg.CORBA.SystemException;

/**
 * <p>The thrown package-level exception class which encapsulates and
 * normalizes a variety of errors, regardless of where they come from
 * originally.</p>
 */
public class RegistryException extends Exception {

    private static final long serialVersionUID = 1328976428375L;
    /**
     * <p>The unknown error code which is used for various experimental errors.</p>
     */
    public static final int CODE_UNKNOWN = -1;
    /**
     * <p>The registry (or perhaps ORB) response to a missing key.</p>
     *
     * @see com.sybero.config2.RegistryException.MissingKeyException
     */
    public static final int CODE_MISSING_KEY = -2450;
    /**
     * <p>The error code as returned by the registry (or perhaps ORB).</p>
     */
    private int errorCode = CODE_UNKNOWN;

    public RegistryException(String message) {
        super(message);
    }

    public RegistryException(Throwable cause) {
        super(cause);
    }

    public RegistryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * <p>This is the primary constructor used in the package which incorporates
     * all the necessary registry exception details into this nice and simple
     * exception class.</p>
     *
     * @see #errorCode
     * @param cause the registry's exception, wrapped within this package
     * exception
     */
    public RegistryException(NA_Exception cause) {
        // The message and the code both come from the remote exception's sMsg and lErrorCode
        // fields.
        super(cause.sMsg, cause);
        this.errorCode = cause.lErrorCode;
    }

    public RegistryException(SystemException cause) {
        // For a CORBA system exception, the minor code becomes the error code and the message
        // comes from RemotingException.format.
        super(RemotingException.format(cause), cause);
        this.errorCode = cause.minor;
    }

    /**
     * <p>Answers the error code as returned by the registry.</p>
     *
     * @return the registry error code of this throwable
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Package-private, so only this package can reassign the code, as MissingKeyException does.
     */
    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Unlike the default Throwable form, the class name is shown only when there is no
        // message.
        final String className = getClass().getName();
        final String message = getLocalizedMessage();
        return message != null ? message : className;
    }

    /**
     * <p>A specific exception type thrown due to missing keys. This exception
     * subclass is typically used for a softer treatment of missing keys rather
     * than exceptions due to various other reasons.</p>
     *
     * <p>This one is for catching and identifying missing keys.</p>
     */
    public static class MissingKeyException extends RegistryException {

        /**
         * <p>Creates a missing key exception instance.</p>
         *
         * @param cause the registry's exception, wrapped within this package
         * exception
         */
        public MissingKeyException(com.sybero.CORBA.NA_CORBA.NA_Exception cause) {
            super(cause);
            // The code is forced to CODE_MISSING_KEY whatever the cause reported.
            setErrorCode(CODE_MISSING_KEY);
        }
    }

    /**
     * <p>This method serves as a "mapping" factory for package exceptions,
     * which may map a {@code lErrorCode} to a corresponding package exception.
     * This obviously allows for more specific exception handling.</p>
     *
     * <p>Currently, this method will provide the following mappings:</p>
     *
     * <table border="1">
     *
     * <tr><th>{@code lErrorCode}</th><th>type</th></tr>
     *
     * <tr><td>{@value #CODE_MISSING_KEY}</td><td>{@link MissingKeyException}</td></tr>
     *
     * <tr><td>default</td><td>{@link RegistryException}</td></tr>
     *
     * </table>
     *
     * @param cause the registry's exception, wrapped within this package
     * exception
     *
     * @return the refined package exeption corresponding to the provided
     * registry exception
     */
    public static RegistryException refine(NA_Exception cause) {
        RegistryException refined;
        // Only CODE_MISSING_KEY maps to MissingKeyException, so callers can catch missing keys
        // separately. Every other code gives a plain RegistryException that keeps the code.
        switch (cause.lErrorCode) {
            case CODE_MISSING_KEY:
                refined = new MissingKeyException(cause);
                break;
            default:
                refined = new RegistryException(cause);
        }
        return refined;
    }
}
