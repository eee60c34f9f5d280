package com.sybero.naps;

import com.sybero.util.RTIException;

/**
 * Represents a component of a GUI that is associated with a publication subscription.
 * <p>It is assumed that, for such a component, it's always associated with only a
 * <u>single</u> publication.
 * @see NaStatusLight
 */
public interface SubscriptionComponent
{
	/**
	 * A component follows a single publication, so subscribe takes only the connection.
	 */
	public void subscribe(Connection con) throws RTIException;
	
	public void unsubscribe() throws RTIException;
}
