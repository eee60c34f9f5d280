package com.sybero.naps;

import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Disposable;
import com.sybero.util.RTIException;

import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * Holds one NAPS connection, one Subscription per publication name and the latest event per name.
 * After a connection loss it retries opening every 5 seconds until it succeeds.
 */
public class SubscriptionManager extends Disposable.DisposableAdapter
      implements
         Closeable,
         Disposable
{
   /** Name of the propertyRecovering property. */
   public static final String PROPERTY_RECOVERY_IN_PROGRESS = "propertyRecovering";

   /** Interlock for the SubscriptionEvent map */
   private final Object eventLock = new Object();

   /** Property changed listener support */
   private final SwingPropertyChangeSupport support;

   /** Support class for the standard behaviours */
   private final ConfigurationUtilities.CORBASupport corba;

   /** Agent used by subscriptions for dispatch tasks */
   private final PooledDeliveryAgent agent;

   /** Task scheduler for re-opening subscriptions */
   private final ScheduledExecutorService executor;

   /** The Logger used by the manager */
   private final Logger logger;

   /** Collection of Subscription instances */
   private final Map<String, Subscription> publications = new HashMap<String, Subscription>();

   /** Collection of subscripted publication names */
   private final Set<String> publicationNames = new HashSet<String>();

   /** Most recent SubscriptionEvent per publication name */
   private final Map<String, SubscriptionEvent> events = new HashMap<String, SubscriptionEvent>();

   /** Notification events from the Subscriptions */
   private final Listener listener = new Listener();

   /** Re-open publications after a loss of connectivity */
   private final Reconnector reconnector = new Reconnector();

   /** True state of the NAPS manager */
   private boolean open = false;

   /** True state indicates recovering from connection loss */
   private boolean recovering = false;

   /** The connection with NAPS */
   private Connection conn = null;

   /**
    * Create an instance of {@link SubscriptionManager}
    * 
    * @param corba
    *           Support class for the standard behaviours. May not be
    *           <code>null</code>.
    * @param multiThreaded
    *           When true, the implementation uses multiple threads for
    *           delivery of NAPS update to {@link SubscriptionEvent}.
    * @param logger
    *           Logger to be used by the SubscriptionManager and all
    *           dependent objects.
    */
   public SubscriptionManager(
         ConfigurationUtilities.CORBASupport corba,
         boolean multiThreaded,
         Logger logger)
   {
      this.corba = corba;
      // Both agents use an unbounded queue, as PooledDeliveryAgent requires.
      this.agent = multiThreaded ? //
      new PooledDeliveryAgent(//
            new ConfigurationUtilities.ThreadPoolExecutorEx(//
                  5,
                  10,
                  5,
                  TimeUnit.SECONDS,
                  new LinkedBlockingQueue())) : //
            new PooledDeliveryAgent();

      this.logger = logger;

      // Built with the single-argument constructor, so listeners run on the firing thread (an
      // agent dispatch thread or the reconnect thread), not the Swing event thread.
      this.support = new SwingPropertyChangeSupport(this);

      // Create the scheduler. One thread is all that is needed for the
      // reconnect task.
      this.executor = new ConfigurationUtilities.ScheduledThreadPoolExecutorEx(1);
   }

   /**
    * Return the list of available publications on the NAPS process.
    * 
    * @return the list of available publications on the NAPS process.
    * @throws RemotingException
    */
   public String[] getPublicationNames() throws RemotingException
   {
      try {
         return this.getConnection().getAvailablePublications();
      }
      catch (RTIException e) {
         throw new RemotingException(e);
      }
   }

   /**
    * Open and establish communications for the specified subscriptions
    * with NAPS.
    * 
    * @param names
    *           a name of a NAPS publication.
    * @throws RemotingException
    *            the requested subscription is not available on the NAPS
    *            process or the process is not reachable.
    * @throws ObjectDisposedException
    *            the manager has already been disposed.
    */
   public void open(
         Collection<String> names) throws RemotingException,
      Disposable.ObjectDisposedException
   {
      // A null collection throws NullPointerException.
      this.open(names.toArray(new String[names.size()]));
   }

   /**
    * Open and establish communications for the specified subscriptions
    * with NAPS.
    * 
    * @param names
    *           a name of a NAPS publication.
    * @throws RemotingException
    *            the requested subscription is not available on the NAPS
    *            process or the process is not reachable.
    * @throws ObjectDisposedException
    *            the manager has already been disposed.
    */
   public void open(String... names) throws RemotingException,
      Disposable.ObjectDisposedException
   {
      this.disposalCheck();

      // Names are only recorded while not open. Once open, later calls are logged and ignored,
      // even with new names.
      if (!this.open) {
         // Record all names so reopen can verify availability of subscription...
         this.publicationNames.addAll(Arrays.asList(names));

         // A false result (some name unavailable) leaves the manager closed with no retry
         // scheduled. The names stay recorded, so a later open() retries them together with any
         // new ones.
         this.openImpl();
      }
      else {
         this.logger.log(
               Level.CONFIG,
               "{0} already open",
               this.getClass().getSimpleName());
      }
   }

   /**
    * Return the currently buffered event notification for the
    * Subscription.
    * 
    * @param name
    *           the name of the desired publication.
    * @return the currently buffer event notification for the
    *         Subscription, may be null.
    */
   public SubscriptionEvent getEvent(String name)
   {
      SubscriptionEvent event;

      synchronized (this.eventLock) {
         // eventLock rather than the object monitor guards the cache, so reads don't wait behind
         // connect or disconnect.
         event = this.events.get(name);
      }

      return event;
   }

   /**
    * Return the currently buffered event notification for the
    * Subscription.
    * 
    * @param subscription
    *           the subscription of interest. May not be
    *           <code>null</code>
    * @return the currently buffer event notification for the
    *         Subscription, may be null.
    */
   public SubscriptionEvent getEvent(Subscription subscription)
   {
      return this.getEvent(subscription.getPublicationName());
   }

   /**
    * Dispose the manager and close all connections to NAPS.
    */
   @Override
   public void dispose()
   {
      if (!this.isDisposed()) {
         this.logger.log(
               Level.CONFIG,
               "Disposing {0}",
               this.getClass().getSimpleName());

         this.open = false;

         // Avoiding attempted reconnects after close has been
         // invoked. Must be done prior to releasing network
         // resources via the disconnect() call.
         this.executor.shutdown();

         // disconnect() re-enables the agent in its finally block, so agent.dispose() must follow
         // it to leave the agent disabled. Recovery is ended first so disconnect() does not skip
         // its body.
         this.setRecovering(false);
         this.disconnect();

         // Release the thread pool used by the agent, OK to call multiple times.
         this.agent.dispose();

         // Clear the collections...
         this.publications.clear();
         this.events.clear();

         // Now release any other resources...
         super.dispose();
      }
   }

   /**
    * Add the specified {@link PropertyChangeListener} to the
    * SubscriptionManager.
    * 
    * Listeners will be triggered by {@link #PROPERTY_RECOVERY_IN_PROGRESS} events
    * and events from NAPS {@link Subscription} instances.
    * 
    * @param listener
    *           the {@link PropertyChangeListener} to be added
    */
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      this.support.addPropertyChangeListener(listener);
   }

   /**
    * Add the specified {@link PropertyChangeListener} for a specific
    * property change.
    * 
    * Listeners will be triggered by {@link #PROPERTY_RECOVERY_IN_PROGRESS} events
    * and events from NAPS {@link Subscription} instances.
    * 
    * @param propertyName
    *           the name of the property to listen on. May not be
    *           <code>null</code>.
    * @param listener
    *           the {@link PropertyChangeListener} to be added
    */
   public void addPropertyChangeListener(
         String propertyName,
         PropertyChangeListener listener)
   {
      this.support.addPropertyChangeListener(propertyName, listener);
   }

   /**
    * Remove the specified {@link PropertyChangeListener} to the
    * SubscriptionManager.
    * 
    * Listeners will be triggered by {@link #PROPERTY_RECOVERY_IN_PROGRESS} events
    * and events from NAPS {@link Subscription} instances.
    * 
    * @param listener
    *           the {@link PropertyChangeListener} to be removed
    */
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      this.support.removePropertyChangeListener(listener);
   }

   /**
    * Remove the specified {@link PropertyChangeListener} for a specific
    * property change.
    * 
    * Listeners will be triggered by {@link #PROPERTY_RECOVERY_IN_PROGRESS} events
    * and events from NAPS {@link Subscription} instances.
    * 
    * @param propertyName
    *           the name of the property to listen on. May not be
    *           <code>null</code>.
    * @param listener
    *           the {@link PropertyChangeListener} to be removed
    */
   public void removePropertyChangeListener(
         String propertyName,
         PropertyChangeListener listener)
   {
      this.support.removePropertyChangeListener(propertyName, listener);
   }

   /**
    * Return true if the SubscriptionManager is recovering from a
    * communication problem.
    * 
    * @return true if the SubscriptionManager is recovering.
    */
   public synchronized boolean isRecovering()
   {
      return this.recovering;
   }

   /**
    * Record the recovery state of the manager and notify all listeners
    * of the change in state.
    * 
    * @param recovering
    *           the state of the recovery.
    */
   private synchronized void setRecovering(boolean recovering)
   {
      // Fires only on an actual change. Listeners run while this thread holds the manager's
      // monitor.
      if (this.recovering != recovering) {
         this.recovering = recovering;

         // Old value is the opposite of the new state
         this.support.firePropertyChange(
               PROPERTY_RECOVERY_IN_PROGRESS,
               !recovering,
               recovering);
      }
   }

   /**
    * Open and establish communications with NAPS.
    * 
    * @return true if successful re-establishing communications with NAPS,
    *         otherwise false.
    * @throws RemotingException
    *            CORBA exception of interest.
    */
   private boolean openImpl() throws RemotingException
   {
      // Assume there are no problems with subscription publications...
      boolean notFound = false;

      // Every name is checked against the available publications before any subscription is made,
      // so either all are subscribed or none.
      try {
         this.logger.log(
               Level.CONFIG,
               "Opening {0}",
               this.getClass().getSimpleName());

         // Get a connection to NAPS...
         Connection connection = this.getConnection();

         // Verify the requests subscriptions are available...
         Set<String> availablePublications = new HashSet<String>(Arrays
               .asList(connection.getAvailablePublications()));
         for (String pubName : this.publicationNames) {
            if (availablePublications.contains(pubName)) {
               if (this.publications.containsKey(pubName)) {
                  this.logger.log(
                        Level.WARNING,
                        "Subscription [{0}] listed multiple times.",
                        pubName);
               }
            }
            else {
               notFound = true;
               this.logger.log(
                     Level.WARNING,
                     "Subscription [{0}] not available.",
                     pubName);
            }
         }

         if (!notFound) {
            for (String pubName : this.publicationNames) {
               // Attempt to subscribe...
               this.logger.log(
                     Level.CONFIG,
                     "Subscribing to [{0}]",
                     pubName);

               // Create a subscription and register for events...
               Subscription sub = connection
                     .subscribe(pubName, this.agent);
               sub.addSubscriptionListener(this.listener);
               this.publications.put(pubName, sub);
            }

            // Looking good!
            this.open = true;
            // Clearing recovery comes after all subscriptions exist. Listener drops events that
            // arrive before this point.
            this.setRecovering(false);
         }
      }

      catch (RTIException ex) {
         // Logged at SEVERE only when FINE logging is enabled, otherwise at CONFIG.
         this.logger.log(
               this.logger.isLoggable(Level.FINE) ? Level.SEVERE : Level.CONFIG,
               ex.getLocalizedMessage(),
               ex);

         // Drop any subscriptions made before the failure so the next attempt starts clean.
         for (Subscription subscription : this.publications.values()) {
            subscription.removeSubscriptionListener(this.listener);
         }
         this.publications.clear();

         // While recovering this is a no-op, so a connection created by a failed reconnect attempt
         // stays in conn and is reused by the next attempt.
         this.disconnect();
         throw new RemotingException(ex);
      }

      // A missing publication returns false without throwing, and Reconnector treats false as a
      // reason to retry.
      return !notFound;
   }

   /**
    * Recover from a loss of connection.
    */
   private synchronized void recover()
   {
      // Only enter once.
      if (!this.isRecovering()) {
         // Prepare for reconnecting later.
         this.disconnect();

         // Tell listeners we are recovering...
         this.setRecovering(true);

         // Schedule a reconnect attempt...
         this.reconnector.schedule();
      }
   }

   /**
    * Disconnect from the NAPS server and cancel all subscriptions.
    * Provided as a common function for {@link #dispose()} and recovery
    * scenarios.
    * 
    * Sequence of execution is very important here.
    */
   private synchronized void disconnect()
   {
      // Skipped while recovering, may be called prior to establishing connection.
      if (!this.isRecovering()) {
         // Because this body is skipped while recovering, recover() must call disconnect() before
         // setting the recovering state.
         try {
            this.logger.log(
                  Level.CONFIG,
                  "Disconnecting {0}",
                  this.getClass().getSimpleName());

            // Shutdown the agent before disconnecting so
            // no new dispatch tasks are scheduled.
            this.agent.setEnabled(false);

            if (this.conn != null) {
               this.logger.log(
                     Level.CONFIG,
                     "Closing {0}:{1}",
                     new Object[]
                     {
                           Connection.class,
                           this.conn.getEndPointName() });

               // conn is cleared next so the following getConnection() builds a new connection.
               this.conn.close();

               this.conn = null;
            }

            // Dispose of listeners.
            for (Subscription subscription : this.publications.values()) {
               // Listeners come off the old subscriptions and the map is emptied, so openImpl()
               // subscribes afresh.
               subscription.removeSubscriptionListener(this.listener);
            }

            this.publications.clear();

            // Done with old working set of network sockets, 
            // drain the queues of callback messages.
            this.agent.drain();
         }
         finally {
            // Do this last, once all publications are
            // disconnected and all messages are drained.
            this.agent.setEnabled(true);
         }
      }
   }

   /**
    * Return a suitable connection to the NAPS process.
    * 
    * @return a suitable connection to the NAPS process.
    * @throws ConnectException
    *            Cannot locate a NAPS RTI server process or connectivity
    *            between NAPS process and the RTI client has gone down.
    */
   private synchronized Connection getConnection() throws ConnectException
   {
      // Created lazily under the monitor and reused until disconnect() clears it.
      if (this.conn == null) {
         this.logger.log(Level.CONFIG, "New Connection to {0}", this.corba
               .getHost());

         this.conn = new Connection(//
               this.corba.getHost(),
               this.corba.getRecovery().getCredentials(),
               this.corba.getRecovery().getORB());
      }

      return this.conn;
   }

   /**
    * Listen for RTI events.
    */
   private class Listener implements SubscriptionListener
   {
      /*
       * @see com.sybero.naps.SubscriptionListener#subscriptionReceived(com.sybero.naps.SubscriptionEvent)
       */
      @Override
      public void subscriptionReceived(SubscriptionEvent event)
      {
         // Ignore these messages when reopening is in progress.
         if (!isRecovering()) {
            // Runs on an agent dispatch thread.
            Subscription subscription = event.getSubscription();

            // Determine what the previous value...
            SubscriptionEvent previous = getEvent(subscription);

            // The property name is the publication name, so listeners can register for one
            // publication with addPropertyChangeListener(name, listener).
            String name = subscription.getPublicationName();

            // Cache the value...
            synchronized (eventLock) {
               events.put(name, event);
            }

            // Advertise a new value...
            support.firePropertyChange(name, previous, event);
         }
      }

      /*
       * @see com.sybero.naps.SubscriptionListener#listenerRemoved(com.sybero.naps.Subscription)
       */
      @Override
      public void listenerRemoved(Subscription subscription)
      {
         // nothing to do
      }

      /*
       * @see com.sybero.naps.SubscriptionListener#connectionLost(com.sybero.naps.Subscription)
       */
      @Override
      public void connectionLost(Subscription subscription)
      {
         // Any subscription's loss triggers this, but recover() acts only once until recovery
         // ends, so one reconnect is scheduled.
         recover();
      }
   }

   /**
    * Re-open all publications once a connection with NAPS has been
    * restored.
    */
   private class Reconnector implements Runnable
   {
      /**
       * Schedule an attempt to reopen the SubscriptionManager.
       */
      public void schedule()
      {
         // Stops rescheduling once the manager is disposed.
         if (!isDisposed()) {
            logger.log(
                  Level.CONFIG,
                  "Scheduling recovery attempt after 5 seconds delay");
            // A one-shot delay, not a periodic task. Each failed attempt schedules the next,
            // giving retries every 5 seconds.
            executor.schedule(this, 5, TimeUnit.SECONDS);
         }
      }

      /*
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run()
      {
         try {
            // Both a false result and a RemotingException schedule another attempt.
            if (!openImpl()) {
               this.schedule();
            }
         }
         catch (RemotingException ex) {
            logger.log(Level.CONFIG, ex.getLocalizedMessage(), ex);
            this.schedule();
         }
      }
   }

}
