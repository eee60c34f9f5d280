/*
 * Publisher error carrying a message and an error code, both handed to RTIException.
 */
package com.sybero.naps;

import com.sybero.util.RTIException;

public class PublisherException
    extends RTIException
{
    
    public PublisherException(String message, int errorCode)
    {
        super(message, errorCode);
    }
    
}
