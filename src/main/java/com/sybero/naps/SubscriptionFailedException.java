/*
 * Signals a failed subscription attempt, carrying a reason and an error code, with an optional
 * underlying cause, all passed to RTIException.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

public class SubscriptionFailedException extends RTIException
{
    public SubscriptionFailedException(String reason, int code)
    {
        super(reason, code);
    }

    public SubscriptionFailedException(String reason, int code, Throwable cause)
    {
        super(reason, code, cause);
    }
}
