/*
 * Defers each Dispatcher callback by wrapping it in a DispatchTask scheduled on the DeliveryAgent,
 * instead of running it in the calling method. Updates, listener removals, lost connections and
 * cancellations all take this route.
 */
package com.sybero.naps;

class ActiveDispatcher extends Dispatcher
{
  ActiveDispatcher(Subscription sub, DeliveryAgent agent)
  {
    super(sub);
    this.agent = agent;
  }
  
  protected synchronized void update(final SubscriptionEvent event) {
    agent.schedule(new DispatchTask() {
      public void run() {
        deliverToListeners(event);
      }
    });
  }
  
  protected boolean removeListener(final SubscriptionListener l) {
    boolean success = super.removeListener(l);
    
    if (success) {
      agent.schedule(new DispatchTask() {
        public void run() {
          l.listenerRemoved(getSubscription());
        }
      });
      
      return true;
    }
    
    return false;
  }
  
  protected void connectionLost() {
    agent.schedule(new DispatchTask() {
      public void run() {
        connectionLostDispatch();
      }
    });
  }
  
  /**
   * Calls the base connectionLost directly, so the scheduled task does not schedule itself again
   * through this class's override.
   */
  void connectionLostDispatch() {
    super.connectionLost();    
  }
  
  protected void subscriptionCanceled() {
    agent.schedule(new DispatchTask() {
      public void run() {
        subscriptionCanceledDispatch();
      }
    });    
  }
  
  void subscriptionCanceledDispatch() {
    super.subscriptionCanceled();    
  }
  
  private DeliveryAgent agent;
}
