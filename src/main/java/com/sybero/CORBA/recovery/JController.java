package com.sybero.CORBA.recovery;

import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntityHelper;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.CORBA.util.RuntimeCredentialException;
import com.sybero.CORBA.util.SSHTunnelException;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.RemotingException;
import com.sybero.unc.NaUNC;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.net.UnknownHostException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.StubNotFoundException;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

/**
 * Stand-in for a NA_GenericEntity object that looks up the target entity on demand.
 *
 */
final public class JController {


	/**
	 * Built on the first lookup and reused afterwards. Until then flushRoot() has nothing to
	 * clear.
	 */
	private CORBAUtils.CacheKey key = null;

	private final ORB orb;

	private final String hostName;

	private final Credentials cred;

	private final String[] nameSpace;

	/**
	 * Constructs a new JController object.
	 *
	 * @param hostName
	 *            the host name of the recovery agent to contact.
	 * @param authCredential
	 *            the credentials with which to access the SybeRo control server.
	 * @param orb
	 *            ORB instance with which to connect to the control server(s) associated with a particular host name.
	 * @param nameSpace
	 *            the path of the target entity within the control service.
	 */
	@Deprecated
	public JController(String hostName, Credentials authCredential, ORB orb, String... nameSpace) {
		if (hostName == null) throw new IllegalArgumentException("hostName cannot be null");
		if (orb == null) throw new IllegalArgumentException("orb cannot be null");
		// Lowercased because the cache key and the lock are both derived from this name.
		// Differently cased spellings of one host then share the same entry.
		this.hostName = hostName.toLowerCase();
		this.orb = orb;
		// Null credentials are replaced by NullCredentials.Singleton, so getAuth() never returns
		// null.
		this.cred = authCredential == null ? NullCredentials.Singleton : authCredential;
		// The array is copied so that later changes by the caller do not alter the target. A null
		// or empty path means the control service root itself.
		this.nameSpace = nameSpace == null ? new String[0] : Arrays.copyOf(nameSpace, nameSpace.length);
	}

	/**
	 * The agent must not be null. Unlike the other constructor, no arguments are checked here.
	 */
	public JController(CORBARecovery agent, String... nameSpace) {
		this.hostName = agent.getHostName().toLowerCase();
		this.orb = agent.getORB();
		this.cred = agent.getCredentials();
		this.nameSpace = nameSpace == null ? new String[0] : Arrays.copyOf(nameSpace, nameSpace.length);
	}

	/**
	 * Once set, it is returned on every later call without another lookup.
	 */
	private NA_GenericEntity server = null;

	/**
	 * Use the specified name space to lookup the target entity and return it.
	 *
	 * @return the target entity, or null if it could not be looked up.
	 */
	public NA_GenericEntity getServer() throws IllegalArgumentException, RuntimeCredentialException, SSHTunnelException {
		return call();
	}


	/**
	 * Returns null when the lookup failed, which is logged, or when the wait for the lock was
	 * interrupted.
	 */
	public NA_GenericEntity call() throws IllegalArgumentException, RuntimeCredentialException, SSHTunnelException {
		try {
			lookup();
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException("Unable to determine host " + this.hostName, e);
		}
		return server;
	}


	private void lookup() throws RuntimeCredentialException, UnknownHostException, SSHTunnelException  {
		if (server == null) {
			final String host = getHostName();
			if (key == null) key = CORBAUtils.key(host, orb);
			// A per-host lock serialises lookups and updates of the cached root for that host.
			final Lock l = CORBAUtils.getLock(host);
			boolean locked = false;
			try {
				l.lockInterruptibly();
				locked = true;
				// A failing cached root is dropped and the lookup tried once more with a fresh one.
				for (int i = 0; server == null && i < 2; i++) {
					NA_GenericEntity root = CORBAUtils.getRoot(key);
					if (root == null) {
						final org.omg.CORBA.Object o = CORBAUtils.find(host, new String[] { "CONTROL", "ControlService" }, orb, getAuth());
						if (o == null) {
							throw new NoSuchObjectException("Unable to find CONTROL/ControlService");
						}
						root = NA_GenericEntityHelper.narrow(o);
						if (root == null) {
							throw new StubNotFoundException("Unable to narrow CONTROL/ControlService to NA_GenericEntity");
						}
						CORBAUtils.setRoot(key, root);
					}
					this.server = null;
					try {
						if (nameSpace.length > 0) {
							final NA_EntityRecord entityRecord = root.GetEntityByPath(nameSpace);
							if (entityRecord == null) {
								throw new NoSuchObjectException("CONTROL/ControlService does not contain " + Arrays.toString(nameSpace));
							}
							this.server = entityRecord.entity;
							if (server != null) {
								CORBAUtils.conferCredentials(root, server);
							}
						} else {
							// Forces a remote round trip, so a stale cached root fails here with a
							// SystemException instead of being handed out.
							root._non_existent();
							this.server = root;
						}
					} catch (SystemException ex) {
						// Clears the cached root so that the next pass finds a fresh one. After a
						// second failure, server stays null and nothing is logged.
						CORBAUtils.setRoot(key, null);
					} catch (Exception e) {
						// Any other failure ends the loop as a RemotingException, which is caught
						// below and logged. server stays null.
						final Exception ex = ExceptionFactory.getSingleton().generateException(e, orb);
						if (ex instanceof RemotingException) throw (RemotingException)ex;
						throw new RemotingException(ex);
					}
				}
			} catch (InterruptedException ex) {
			} catch (RemoteException | RemotingException e) {
				// Failures are logged as one JSON object and are not rethrown. The caller sees
				// null.
				final JsonObject json = Json.createObjectBuilder()
						.add("host", this.getHostName())
						.add("target", Arrays.toString(this.nameSpace))
						.add("failure", e.toString())
						.build();
				CORBARecovery.logger.log(Level.INFO, "{0}", json);
			} finally {
				if (locked) l.unlock();
			}
		}
	}


    /**
     * Overridden so the object's identity contains the target host's name, the control service and the namespace.
     * @return The target host's name, the control service and the namespace.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{host=" + this.getHostName() + ", service=CONTROL/ControlService" + ", namespace=" + this.getPath() + '}';
    }

	public String getHostName() {
		return hostName;
	}

	public String getPath() {
		return NaUNC.format(nameSpace);
	}

	public Credentials getAuth() {
		return cred;
	}

	private CORBAUtils.CacheKey getKey() {
		return key;
	}
	/**
	 * Drops the cached root for this host and ORB, so the next lookup of any JController sharing
	 * the key starts fresh.
	 */
	protected void flushRoot ( ) {
		final CORBAUtils.CacheKey key = getKey();
		if ( key != null ) CORBAUtils.setRoot(key, null);
	}

	/**
	 * Runs of separators give no empty names. For example, "/a//b\\c" yields ["a","b","c"], and an
	 * empty string yields an empty array.
	 */
	public static String[] convertHierarchicalStringToNames ( String fullPath ) {
		// Split the path on slashes, backslashes, tabs and line breaks
		final StringTokenizer tokenizer = new StringTokenizer(fullPath, "/\\\t\n\r");
		int tokens = tokenizer.countTokens ();
		String[] path = new String[0];
		if ( tokens > 0 ) {
			path = new String[tokens];
			for ( int i = 0; i < tokens; ++i) path[i] = tokenizer.nextToken();
		}
		return path;
	}

	@Deprecated
	static public void flush(String host, ORB orb) {
		try {
			CORBAUtils.setRoot(CORBAUtils.key(host, orb), null);
		} catch (UnknownHostException e) {}
	}
}
