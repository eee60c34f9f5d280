package com.sybero.desktop.licensing;

/**
 * Unchecked licensing failure; extending IllegalStateException lets parse throw it from inside a
 * lambda.
 */
public class LicensingException extends IllegalStateException {

    public LicensingException(final String message) {
        super(message);
    }

    public LicensingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
