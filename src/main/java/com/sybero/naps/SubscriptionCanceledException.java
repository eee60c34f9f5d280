package com.sybero.naps;

import com.sybero.util.RTIException;

/** General exception for querying an inactive subscription.
 */
public class SubscriptionCanceledException extends RTIException
{
    
}
