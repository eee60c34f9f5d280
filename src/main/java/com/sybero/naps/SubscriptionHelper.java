package com.sybero.naps;

import com.sybero.util.RTIException;

/***********************************************************************
* Wraps a single subscription to a named SybeRo publication for
* Bean components.
* 
**********************************************************************/

public class SubscriptionHelper implements SubscriptionListener, SubscriptionComponent, java.io.Serializable
{
	protected String miName = null;
	protected SubscriptionListener mListener = null;
	/**
	 * Transient, so a deserialized helper starts unsubscribed and subscribe() can be called again.
	 */
	protected transient Subscription miSubscription = null;

	/*******************************************************************
	* Basic Constructor.
	* 
	* mListener must be set when the component is initialized -
	* it will therefore typically be the calling class itself
	*
	* @param listener SubscriptionListener to fire data events to
	******************************************************************/

	public SubscriptionHelper(SubscriptionListener listener)
	{
		// Rejected here so the Subscription created in subscribe() never gets a null listener.
		if (listener == null)	throw new NullPointerException("A listener must be provided!");
		mListener = listener;
	}

	/*******************************************************************
	* Gets the name of the SybeRo publication to which this component
	* will subscribe.
	* 
	* @return The name of the SybeRo publication to which this component
	* will subscribe.
	******************************************************************/

	public String getPublicationName()
	{
		return miName;
	}

	/*******************************************************************
	* Sets the name of the SybeRo publication to which this component
	* should be subscribing.
	* 
	* @param name The name of the SybeRo publication to which this component
	* will subscribe.
	******************************************************************/

	public void setPublicationName(String name)
	{
		miName = name;
	}

	/*******************************************************************
	* Subscribes to publication miName within the connection conn.
	* 
	* @param conn Connection to the SybeRo.
	******************************************************************/


	public synchronized void subscribe(Connection conn) throws RTIException
	{
		// Check for null connection
		if ((miName != null) && (conn != null))
		{
			// Check for active subscription
			if (miSubscription != null)
			{
				// One subscription per helper; unsubscribe() must run before subscribing again.
				throw new RTIException("Subscription already active");
			}

			// Try to create subscription
			try
			{
				miSubscription = new Subscription(conn, miName, mListener);
				// Octet-sequence publications are not supported here; the subscription is
				// cancelled before the exception leaves this method.
				if (miSubscription.getPublicationType() == PublicationType.OCTET_SEQUENCE)
				{
					Subscription cancelled = miSubscription;
					miSubscription = null;
					cancelled.cancelSubscription();
					throw new RTIException("Subscription is of type octet sequence");
				}
				// The helper also listens, so connectionLost() can clear miSubscription.
				miSubscription.addSubscriptionListener(this);
			}
			catch (RTIException rtix)
			{
				throw rtix;
			}
		}
		else
		{
			// Thrown when either the publication name or the connection is null.
			throw new RTIException("Invalid (null) parameter");
		}
	}

	/*******************************************************************
	* Unsubscribes, if subscribed.
	* 
	******************************************************************/
	public synchronized void unsubscribe() throws RTIException
	{
		// Nothing to do without an active subscription
		if (miSubscription == null) return;

		// The finally block clears the field even if cancelling throws, so a later subscribe() is
		// not refused as "already active".
		try
		{
			miSubscription.cancelSubscription();
		}
		finally
		{
			miSubscription = null;
		}
	}

	// ***** SubscriptionListener interface ********************************************************

	/*******************************************************************
	* Called when a new value update is received for the subscription
	* 
	* @param update SubscriptionEvent containing the updated data
	******************************************************************/

	public void subscriptionReceived(SubscriptionEvent update)
	{
	}

   public void listenerRemoved(Subscription removed)
	{
	}

	/**
	 * Any exception from cancelling is swallowed, including the one raised when no subscription is
	 * held. The field is always cleared afterwards.
	 */
	public synchronized void connectionLost(Subscription removedSub)
	{
		// Subscription connection has been lost...
		try
		{
			miSubscription.cancelSubscription();
		}
		catch (Exception e) {}

		miSubscription = null;
	}
}
