package com.sybero.naps;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_PublishSubscribe.NA_EnhancedSubscriberAdmin;
import com.sybero.CORBA.NA_PublishSubscribe.NA_EnhancedSubscriberAdminHelper;
import com.sybero.CORBA.NA_PublishSubscribe.NA_EnhancedSubscriberAdminOperations;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminEx;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminExHelper;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminExOperations;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminHelper;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminOperations;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType;
import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionTypeEnum;
import com.sybero.CORBA.NA_PublishSubscribe.StringSeqHolder;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;

import java.applet.Applet;
import java.io.Closeable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * NA Java subscription connection.
 *
 * Represents a connection to a server to access available subscriptions.
 * To start receiving data from a specific subscription, use {@link #subscribe(String)}
 * to get a {@link com.sybero.naps.Subscription} instance.
 *
 * To attach one or more {@link com.sybero.naps.SubscriptionListener}s to receive live data from a subscription, use {@link com.sybero.naps.Subscription#addListener(com.sybero.naps.SubscriptionListener)}
 */
public class Connection implements Closeable {
    
	/**
	 * Wraps the base subscriber admin plus the optional extended and enhanced interfaces. The
	 * server counts as legacy when neither optional interface narrows. Calls that need a missing
	 * interface throw UnsupportedOperationException.
	 */
	static class SubscriberAdminAdapter implements NA_SubscriberAdminOperations, NA_SubscriberAdminExOperations, NA_EnhancedSubscriberAdminOperations{
		private final NA_SubscriberAdmin admin;
		private final NA_SubscriberAdminEx subscriberAdminEx;
		private final NA_EnhancedSubscriberAdmin enhancedSubscriberAdmin;
		
		public SubscriberAdminAdapter(org.omg.CORBA.Object obj) throws ConnectException{
			// A null narrow result means the reference is not a subscriber admin, so connecting
			// fails here rather than on first use.
			admin = NA_SubscriberAdminHelper.narrow(obj);
			if(admin==null)
				throw new ConnectException("Failed to connect to subscription administrator");
			if(admin._non_existent())
				throw new ConnectException("The server subscription administrator has been destroyed");
			
			
			// Any failure to narrow is swallowed, and the field stays null. The server is then
			// treated as lacking that interface.
			NA_SubscriberAdminEx subscriberAdminEx= null;
			try{
				subscriberAdminEx = NA_SubscriberAdminExHelper.narrow(admin);
			}catch (Exception ignore){}
			this.subscriberAdminEx = subscriberAdminEx;
			
			NA_EnhancedSubscriberAdmin enhancedSubscriberAdmin= null;
			try{
				enhancedSubscriberAdmin = NA_EnhancedSubscriberAdminHelper.narrow(admin);
			}catch (Exception ignore){}
			this.enhancedSubscriberAdmin = enhancedSubscriberAdmin;
		}
		
		public boolean isLegacy(){
			return !isEnhanced()&&!isExtended();
		}
		public boolean isExtended(){
			return (subscriberAdminEx!=null);
		}
		
		public boolean isEnhanced(){
			return (enhancedSubscriberAdmin!=null);
		}
		
		@Override
		public SubscriptionType Subscribe(
				String sSource) throws NA_Exception {
			return admin.Subscribe(sSource);
		}

		/**
		 * Legacy servers unsubscribe by publication name. Other servers cancel by the source's UNC
		 * and the subscription's simple name, sent as a one-element list.
		 */
		public void Cancel(Subscription sub) throws NA_Exception{
			if(isLegacy())
				UnSubscribe(sub.getPublicationName());
			else
				CancelSubscriptions(sub.getSource().getUnc(), new String[] {sub.getSimpleName()});
		}
		
		@Override
		public void UnSubscribe(String sSource) throws NA_Exception {
			admin.UnSubscribe(sSource);
		}

		@Override
		public void CancelSubscriptions(String sUnit, String[] aList) {
			testExtended();
			subscriberAdminEx.CancelSubscriptions(sUnit, aList);
		}
		
		@Override
		public String[] GetNames() throws NA_Exception {
			return admin.GetNames();
		}

		@Override
		public void GetNamesAndGeneration(StringSeqHolder aNames, IntHolder iGeneration)throws NA_Exception {
			testExtended();
			subscriberAdminEx.GetNamesAndGeneration(aNames,iGeneration);
		}

		@Override
		public void GetNamesIfGenerationChanged(StringSeqHolder aNames, IntHolder iGeneration)throws NA_Exception {
			testExtended();
			subscriberAdminEx.GetNamesIfGenerationChanged(aNames,iGeneration);
		}

		public boolean SendInitialValue(String sSource) throws NA_Exception{
			testEnhanced();
			return enhancedSubscriberAdmin.SendInitialValue(sSource);
		}
		
		/**
		 * These checks throw an unchecked exception, not NA_Exception, so catch blocks for
		 * NA_Exception do not see them.
		 */
		private void testExtended(){
			if(!isExtended())
				throw new UnsupportedOperationException("Server does not support interface "+NA_SubscriberAdminEx.class);
		}
		private void testEnhanced(){
			if(!isEnhanced())
				throw new UnsupportedOperationException("Server does not support interface "+NA_EnhancedSubscriberAdmin.class);
		}
	}
    private final String endpointName;
    private final Credentials credentials;
    private final Map<String, SubscriptionSource> sources = new HashMap<String, SubscriptionSource>();
    private final SubscriberAdminAdapter adapter;
    private final ORB orb;
    private final boolean cleanUpCorba;
    private final boolean tunneling;

    private boolean closed = false;
    
    /**
     * Only a default; both constructors overwrite it with the port from getNAIOPort.
     */
    private int port = 3000;
    
    /**
     * Establishes a connection to a SybeRo Publish/Subscribe-enabled server.
     *
     * @param endpointName the hostname or IP address of the server
     * @param credentials username/password credentials
     * @param context applet or string arguments for initializing CORBA ORB
     * @param orb reuse an existing ORB instance (may be null)
     */
    protected Connection(String endpointName, Credentials credentials, Object context, ORB orb) throws ConnectException {
        this.endpointName = endpointName;
        this.credentials = credentials;
        // A null context becomes an empty ORB argument list. Any non-null context that is not an
        // Applet must be a String[], or the cast throws ClassCastException.
        Object ctx = (context == null) ? new String[] {} : context;
        // Only an ORB created here is owned by this connection. close() shuts down and destroys
        // the ORB only in that case, and never destroys a caller-supplied ORB.
        this.cleanUpCorba = (orb == null);
        this.orb = (orb != null) ? orb : (ctx instanceof Applet) ? CORBAUtils.initORB((Applet) ctx) : CORBAUtils.initORB((String[]) ctx);
        
        // The admin is located under the name pair built by getAdminName.
        org.omg.CORBA.Object object = CORBAUtils.find(this.endpointName, getAdminName(), this.orb, this.credentials);
        
        this.adapter = new SubscriberAdminAdapter(object);
        
        this.closed = false;
        this.tunneling = CORBAUtils.isTunnelling(this.orb);
        this.port = CORBAUtils.getNAIOPort(this.orb, endpointName);
    }

    /**
     * A new array is built on every call, so a caller may change it without affecting other
     * lookups.
     */
    private static String[] getAdminName() throws ConnectException {
        String[] name = new String[2];
        name[0] = "PUBLISH";
        name[1] = "SubscriberAdmin";
        return name;
    }

	/**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @param credentials Sybero Credentials
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName, Credentials credentials) throws ConnectException {
        this(endpointName, credentials, null, null);
    }
    
    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @param credentials Sybero Credentials
     * @param orb CORBA request broker
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName, Credentials credentials, ORB orb) throws ConnectException {
        this(endpointName, credentials, null, orb);
    }

    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName) throws ConnectException {
        this(endpointName, NullCredentials.Singleton);
    }

    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @param orb CORBA request broker
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName, ORB orb) throws ConnectException {
        this(endpointName, NullCredentials.Singleton, orb);
    }

    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @param applet environment context in which this client is running
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName, Applet applet)
            throws ConnectException {
        this(endpointName, NullCredentials.Singleton, applet);
    }

    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param endpointName name or IP address of the Sybero server
     * @param credentials Sybero Credentials
     * @param applet environment context in which this client is running
     * @throws ConnectException if the connection failed
     */
    public Connection(String endpointName, Credentials credentials, Applet applet)
            throws ConnectException {
        this(endpointName, credentials, applet, null);
    }

    /**
     * Creates a connection to a Sybero Publish/Subscribe enabled server.
     *
     * @param server the NAServer instance used to initialize this connection
     * @throws ConnectException if the connection failed
     */
    public Connection(NAServer server)
            throws ConnectException {
        // The ORB belongs to the NAServer, so close() must not shut it down.
        this.endpointName = server.getHostname();
        this.credentials = server.getCredentials();
        this.cleanUpCorba = false;
        this.orb=server.getOrb();
        org.omg.CORBA.Object obj = server.getService(NA_SubscriberAdminHelper.class, getAdminName());
        
        this.adapter = new SubscriberAdminAdapter(obj);
        this.closed = false;
        this.tunneling = CORBAUtils.isTunnelling(this.orb);        
        this.port = CORBAUtils.getNAIOPort(this.orb, endpointName);
    }
    
    /**
     * The server address associated with this connection.
     *
     * Except for the case where SSL tunneling is used, this is the remote external address of the server connection.
     *
     * @return the server address associated with this connection.
     */
    public String getEndPointName() {
        // With a tunnel the reachable endpoint is the local loopback address, not the remote host.
        return !tunneling ? endpointName : "127.0.0.1";
    }

    /**
     * The server port associated with this connection.
     *
     * Without SSL tunneling this is port 3000; with tunneling it is the port reported for the tunnel.
     *
     * @return the server port associated with this connection.     
     */    
    public int getEndPointPort()
    {
        // Without tunneling this always reports 3000 and ignores the value read into port.
        return !tunneling ? 3000 : port;
    }
    
    /**
     * A cache shared by both list methods, holding the last list and its generation. It is not
     * synchronized, so concurrent callers can interleave updates.
     */
    private String[] lastKnownNames = null;
    private int lastKnownGeneration = 0;

    /**
     * Retrieve a list of available publications (subscribable emssages from the server).
     *
     * @return list of available publications
     * @throws ListFailedException if the operation failed on the server side
     * @throws ConnectionClosedException if the connection is already closed
     * @throws CommunicationException if the connection was closed while the operation was in progress
     */
    public String[] getAvailablePublications() throws ListFailedException, ConnectionClosedException, CommunicationException {
        if (closed)
            throw new ConnectionClosedException();
        try {
        	// Legacy servers have no generation counter, so the full list is fetched each time.
        	if(adapter.isLegacy()){
        		lastKnownNames = adapter.GetNames();
        		return copy(lastKnownNames);
        	}
            // The first call fetches the list with its generation. Later calls ask the server for
            // the list only if that generation has changed.
            if (lastKnownNames == null) {
                StringSeqHolder holder = new StringSeqHolder();
                IntHolder genHolder    = new IntHolder();
                adapter.GetNamesAndGeneration(holder, genHolder);
                lastKnownGeneration = genHolder.value;
                lastKnownNames      = holder.value;
                return copy(lastKnownNames);
            } else {
                StringSeqHolder holder  = new StringSeqHolder();
                // The holder goes in with the cached generation. If it comes back equal,
                // holder.value is not read and the cached list is returned. For example, sent 5
                // and returned 5 means unchanged, while returned 6 replaces the cache.
                IntHolder genHolder     = new IntHolder(lastKnownGeneration);
                adapter.GetNamesIfGenerationChanged(holder, genHolder);
                if (lastKnownGeneration == genHolder.value) // Not modified
                    return copy(lastKnownNames);
                // Something has changed:
                lastKnownGeneration = genHolder.value;
                lastKnownNames      = holder.value;
                return copy(lastKnownNames);
            }
        } catch (org.omg.CORBA.SystemException corba) {
            throw new CommunicationException(corba, "Remote method invocation failed");
        } catch (NA_Exception na) {
            throw new ListFailedException(na.sMsg, na.lErrorCode, na);
        }
    }

    private static String[] copy(String[] values) {
        // Callers get a copy so they cannot change the cached array. A null list stays null.
        return (values == null) ? null : Arrays.copyOf(values, values.length);
    }

    /**
     * Retrieve a list of available publications (subscribable emssages from the server) if the list has changed since the last time it was retrieved (or if it was never retrieved from the server within the lifetime of this Connection instance).
     *
     * @return list of available publications or <code>null</code> if the list has not changed since the last invocation
     * @throws ListFailedException if the operation failed on the server side
     * @throws ConnectionClosedException if the connection is already closed
     * @throws CommunicationException if the connection was closed while the operation was in progress
     */
    public String[] getAvailablePublicationsIfChanged() throws ListFailedException, ConnectionClosedException, CommunicationException {
        if (closed)
            throw new ConnectionClosedException();
        try {
            // Until a list has been fetched, this delegates to the full fetch, so the first call
            // returns the list rather than null.
            if (lastKnownNames == null)
                return getAvailablePublications();
            if(adapter.isLegacy()){
                String[] currentEntries = adapter.GetNames();
                // Arrays.equals depends on order, so the same names in a different order count as
                // a change.
                if (Arrays.equals(currentEntries, lastKnownNames))
                    return null;
                else {
                    lastKnownNames = currentEntries;
                    return copy(lastKnownNames);
                }                
            }
            StringSeqHolder holder = new StringSeqHolder();
            IntHolder genHolder    = new IntHolder(lastKnownGeneration);
            adapter.GetNamesIfGenerationChanged(holder, genHolder);
            if (lastKnownGeneration == genHolder.value) // Not modified
                return null;
            // Something has changed:
            lastKnownGeneration = genHolder.value;
            // but is the actual list different?
            String[] currentEntries = holder.value;
            // The generation may move while the content stays the same. The new generation is
            // still stored, but null is returned because nothing visible changed.
            if (Arrays.equals(currentEntries, lastKnownNames))
                return null;
            else {
                lastKnownNames = currentEntries;
                return copy(lastKnownNames);
            }
        } catch (org.omg.CORBA.SystemException corba) {
            throw new CommunicationException(corba, "Remote method invocation failed");
        } catch (NA_Exception na) {
            throw new ListFailedException(na.sMsg, na.lErrorCode, na);
        }
    }

    /**
     * Subscribe to a different publication in order to be receive subscription events when the server publishes new values.
     *
     * @param publication as retrieved from {@link #getAvailablePublications()}
     * @return subscription instance that can be used to add {@link com.sybero.naps.SubscriptionListener}s to receive live data from the remote subscription
     * @throws CommunicationException if there was a problem communicating the subscription to the server
     * @throws ConnectionClosedException if the connection is already closed
     * @throws SubscriptionFailedException if the server rejected the subscription (e.g. subscription does not exist)
     */
    public Subscription subscribe(String publication) throws ConnectionClosedException, CommunicationException, SubscriptionFailedException {
        return new Subscription(this, publication);
    }

    /**
     * Subscribe to a different publication in order to be receive subscription events when the server publishes new values.
     *
     * This version allows you to specify a custom {@link DeliveryAgent} for setting up subscription listeners
     *
     * @param publication as retrieved from {@link #getAvailablePublications()}
     * @return subscription instance that can be used to add {@link com.sybero.naps.SubscriptionListener}s to receive live data from the remote subscription
     * @throws CommunicationException if there was a problem communicating the subscription to the server
     * @throws ConnectionClosedException if the connection is already closed
     * @throws SubscriptionFailedException if the server rejected the subscription (e.g. subscription does not exist)     
     */
    public Subscription subscribe(String publication, DeliveryAgent agent) throws ConnectionClosedException, CommunicationException, SubscriptionFailedException {
        Subscription subscription = new Subscription(this, publication);
        subscription.useAgent(agent);
        return subscription;
    }

    /**
     * Terminates a connection.
     *
     * All subscriptions will return end-of-subscription messages to their {@link com.sybero.naps.SubscriptionListener}s and subscriptions cannot be established any more.
     */    
    public synchronized void close() {
        // Closing twice does nothing. Sources are copied and the map cleared before any is closed,
        // so the loop never walks the live map, even if a source's close calls back into
        // removeSubscriptionSource.
        if (!isClosed()) {
            closed = true;
            Collection<SubscriptionSource> c = sources.values();
            SubscriptionSource[] arr = c.toArray(new SubscriptionSource[c.size()]);
            sources.clear();
            for (SubscriptionSource src : arr)
                src.close();
            try {
                // shutdown(true) waits for requests in progress to finish before destroy. Any
                // failure here is ignored so close() always completes.
                if (cleanUpCorba && (orb != null)) {
                    orb.shutdown(true);
                    orb.destroy();
                }
            } catch (Exception ignore) {}
        }
    }

    /**
     * Check whether this connection is still open.
     *
     * @return true if the connection can still be used to create new subscriptions and false if this connection was closed before.
     */    
    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Check whether the communication channel is encrypted.
     *
     * Use {@link #getEndPointName()} and {@link #getEndPointPort()} to find out to where the channel has been tunneled.
     *
     * @return true if the channel is encrypted
     */    
    public boolean isEncrypted() {
        return tunneling;
    }

    /**
     * The credentials currently used by this connection.
     *
     * @return credentials as supplied in the constructor.
     */
    public Credentials getCredentials() {
        return credentials;
    }

    /** String representation for this object.
     */
    public String toString() {
        return "Publish/Subscribe Connection to " + getEndPointName();
    }

    /** Ensures that resources are cleaned up when garbage is collected.
     */
    protected void finalize() throws Throwable {
        // A failure in close() must not stop super.finalize() from running.
        try {
            close();
        } catch (Exception ignore) {}
        super.finalize();
    }

    // Package private and synchronized methods

    synchronized void subscribe(String publication, Subscription subscription) throws ConnectionClosedException, CommunicationException, SubscriptionFailedException {
        // Synchronized so the closed check, the server call and the sources map update happen as
        // one step with respect to close().
        if (closed)
            throw new ConnectionClosedException();
        SubscriptionType subtype;
        try {
            subtype = adapter.Subscribe(publication);
        } catch (org.omg.CORBA.SystemException corba) {
            throw new CommunicationException(corba, "From CORBA: " + corba.toString());
        } catch (NA_Exception e) {
            throw new SubscriptionFailedException(e.sMsg, e.lErrorCode, e);
        }
        // Sources are keyed by the UNC the server returns, and one SubscriptionSource is shared by
        // every subscription with that UNC. A new source is opened before it is stored, so a
        // failing open() leaves the map unchanged.
        String unc = subtype.sUNC;
        SubscriptionSource source = sources.get(unc);
        if (source == null) {
            source = new SubscriptionSource(this, unc);
            source.open();
            sources.put(unc, source);
        }
        source.createSubscription(subscription, publication, subtype.lID,
                extractType(subtype.eType), subtype.sUnits);
        // Enhanced servers are asked to send the initial value
        try{
        	// The enhanced server's answer records whether the remote side sent a valid initial
        	// value.
        	if(adapter.isEnhanced())
        		subscription.setRemoteValidAtInit(adapter.SendInitialValue(publication));
        	else{
        		// Subscribe once more, then cancel the subscription
        		adapter.Subscribe(publication);
        		adapter.Cancel(subscription);
        	}
        }catch(Exception x){
        	// Any failure in this step, including UnsupportedOperationException, is reported with
        	// error code -1.
        	throw new SubscriptionFailedException("Error during subscription setup: "+x.getLocalizedMessage(), -1, x);
        }
    }

    synchronized void removeSubscriptionSource(String unc) {
        sources.remove(unc);
    }
    
    /**
     * Runs the task under the connection lock, which orders it against subscribe, close and source
     * removal.
     */
    synchronized void executeSynchronized(Runnable run) {
        run.run();
    }

    SubscriberAdminAdapter getSubscriberAdminAdapter() {
        return adapter;
    }

    // Maps the numeric SubscriptionTypeEnum value to the publication type
    private static PublicationType extractType(SubscriptionTypeEnum ste) {
        // Values 0 to 6 map to the types below. Any other value falls back to INT64.
        switch (ste.value()) {
            case SubscriptionTypeEnum._Int8:  return PublicationType.INT8;
            case SubscriptionTypeEnum._Int16:  return PublicationType.INT16;
            case SubscriptionTypeEnum._Int32:  return PublicationType.INT32;
            case SubscriptionTypeEnum._Int64:  return PublicationType.INT64;
            case SubscriptionTypeEnum._Float32:  return PublicationType.REAL32;
            case SubscriptionTypeEnum._Float64:  return PublicationType.REAL64;
            case SubscriptionTypeEnum._OctetSequence:  return PublicationType.OCTET_SEQUENCE;
        }
        return PublicationType.INT64;
    }

}
