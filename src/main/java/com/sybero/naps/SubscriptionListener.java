package com.sybero.naps;

/*******************************************************************
 * The SubscriptionListener recieves new values from the Subscription as they occur
 */

public interface SubscriptionListener extends java.util.EventListener
{
	/**
	 *  Called when a new value update is published for the specified subscription
	 *
	 * @param event SubscriptionEvent containing the new subscription data
	 */

	public void subscriptionReceived(SubscriptionEvent event);

	/**
	 *  Called when a Subscription is removed
	 *
	 * @param sub Subscription Object that was removed
	 */
	public void listenerRemoved(Subscription sub);
	
	/**
	 * Called when the connection carrying the given subscription is lost.
	 */
	public void connectionLost(Subscription removed);
}
