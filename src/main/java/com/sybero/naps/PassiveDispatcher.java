/*
 * Hands each event straight to the registered listeners through the base class, and notifies a
 * listener once it is actually removed.
 */
package com.sybero.naps;

class PassiveDispatcher extends Dispatcher
{
	PassiveDispatcher(Subscription sub)
	{
		super(sub);
	}
	
	protected void update(SubscriptionEvent evt)
	{
		super.deliverToListeners(evt);
	}
	
	protected boolean removeListener(SubscriptionListener l)
	{
		// Only a listener that was registered gets the listenerRemoved callback.
		if (super.removeListener(l)) {
			l.listenerRemoved(getSubscription());
			return true;
		}
		
		return false;
	}
}
