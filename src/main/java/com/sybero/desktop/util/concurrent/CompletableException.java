/*
 * A CompletionException that takes its cause's stack trace, so traces show where the cause was
 * thrown; the cause must be non-null.
 */
package com.sybero.desktop.util.concurrent;

import java.util.concurrent.CompletionException;

public class CompletableException extends CompletionException{

    public CompletableException(String message, Throwable cause) {
        super(message, cause);
        setStackTrace(cause.getStackTrace());
    }

    public CompletableException(Throwable cause) {
        super(cause);
        setStackTrace(cause.getStackTrace());
    }
}
