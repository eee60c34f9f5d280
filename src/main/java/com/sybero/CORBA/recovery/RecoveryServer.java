/*
 * Keeps one RecoveryServer per host in static maps keyed by hostname, by textual address and by
 * InetAddress, all holding WeakReferences under one static lock, and prunes cleared entries during
 * lookups. Each server lazily builds one CORBARecovery and one CommandExecutor on top of it, and
 * every stub getter constructs its stub from those two. Stubs are cached either by stub class, one
 * per class, or by a string key built from a formatted UNC, a module slot or a command name.
 * release and close detach cached stubs from the recovery before close stops the recovery and
 * executor.
 */
package com.sybero.CORBA.recovery;

import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.RemotingException;
import com.sybero.unc.NaUNC;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One server is kept per host, held weakly so unused servers can be collected. Stubs are cached
 * per server, either by stub class or by formatted UNC (configure commands by name and stub class).
 */
public class RecoveryServer extends NAServer {
	/**
	 * Non-fair reentrant lock guarding both static maps; it is reentrant so pruneCaches can lock
	 * again while getServerImpl already holds it.
	 */
	private final static ReentrantLock cacheLock = new ReentrantLock(false);
	private final static Map<String, WeakReference> servers = new HashMap<>();
	private final static Map<InetAddress, WeakReference> addresses = new HashMap<>();

	/**
	 * Drops every entry whose referent has been collected; keys are gathered first and removed
	 * afterwards because removing from a HashMap while iterating its keySet would throw
	 * ConcurrentModificationException.
	 */
	static void pruneCaches() {
		try {
			cacheLock.lock();
			List<String> nullServers = new LinkedList<>();

			servers.keySet().forEach((key) -> {
				if (servers.get(key).get() == null) {
					nullServers.add(key);
				}
			});
			nullServers.forEach(servers::remove);

			List<InetAddress> nullAddresses = new LinkedList<>();
			addresses.keySet().forEach((key) -> {
				if (addresses.get(key).get() == null) {
					nullAddresses.add(key);
				}
			});
			nullAddresses.forEach(addresses::remove);
		}
		finally {
			cacheLock.unlock();
		}
	}

	/**
	 * Looks up by the given name first and resolves it through DNS only on a miss, so two names
	 * resolving to one address share a server. A collected referent counts as a miss, and the puts
	 * then overwrite the stale entries.
	 */
	static NAServer.CreateResult<RecoveryServer> getServerImpl(String hostname) {
		RecoveryServer server = null;
		boolean created = false;
		try {
			cacheLock.lock();
			WeakReference<RecoveryServer> ref = servers.get(hostname);
			InetAddress addr = null;
			if (ref == null) {
				addr = InetAddress.getByName(hostname);
				ref = addresses.get(addr);
			}
			server = ((ref == null) ? null : ref.get());
			if (server == null) {
				server = new RecoveryServer(hostname);
				created = true;
				servers.put(hostname, server.self());
				if (addr == null) {
					addr = InetAddress.getByName(hostname);
				}
				// A new server is registered under three keys: the given name, its textual address
				// and the InetAddress, so later lookups by any of them find it.
				servers.put(addr.getHostAddress(), server.self());
				addresses.put(addr, server.self());
			}
			pruneCaches();
		}
		catch (java.net.UnknownHostException ex) {
			// Resolution failure surfaces as an unchecked IllegalArgumentException, with the lock
			// still released by the finally block.
			throw new IllegalArgumentException(ex.getLocalizedMessage(), ex);
		}
		finally {
			cacheLock.unlock();
		}
		return new CreateResult<>(server, created);
	}

	/**
	 * Checks the InetAddress map, then the textual-address key, so a server first created by
	 * hostname is found here too; new servers are registered under the address keys only, not
	 * under a hostname.
	 */
	static NAServer.CreateResult<RecoveryServer> getServerImpl(InetAddress address) {
		RecoveryServer server = null;
		boolean created = false;
		try {
			cacheLock.lock();
			WeakReference<RecoveryServer> ref = addresses.get(address);
			if (ref == null) {
				ref = servers.get(address.getHostAddress());
			}
			server = ((ref == null) ? null : ref.get());
			if (server == null) {
				if (server == null) {
					server = new RecoveryServer(address);
					created = true;
					servers.put(address.getHostAddress(), server.self());
					addresses.put(address, server.self());
				}
				pruneCaches();
			}
		}
		finally {
			cacheLock.unlock();
		}
		return new CreateResult<>(server, created);
	}

	/**
	 * Both are created lazily by getRecovery and getExecutor and set back to null by close, so a
	 * later call builds fresh ones.
	 */
	private CORBARecovery recovery = null;
	private CommandExecutor executor = null;
	/**
	 * Stubs without a per-instance target, at most one per stub class.
	 */
	private final Map<Class<? extends Stub>, Stub> undefinedStubs = new HashMap<>();
	/**
	 * Stubs keyed by strings; all UNC-, slot- and command-keyed getters share this one map, so
	 * each cast assumes no other stub type was cached under the same key.
	 */
	private final Map<String, Stub> definedStubs = new HashMap<>();

	protected RecoveryServer(String hostname) {
		super(hostname);
	}

	protected RecoveryServer(String hostname, String username, String password) {
		super(hostname, username, password);
		// Recovery is still null during construction, so this only stores the authentication in
		// the base class; a null password throws NullPointerException at toCharArray.
		this.setAuthentication(new PasswordAuthentication(username, password.toCharArray()));
	}

	public RecoveryServer(String hostname, PasswordAuthentication auth) {
		super(hostname, auth);
		this.setAuthentication(new PasswordAuthentication(auth.getUserName(), auth.getPassword()));
	}

	public RecoveryServer(String hostname, Credentials struct) {
		super(hostname, struct);
		this.setCredentials(struct);
	}

	public RecoveryServer(InetAddress address) {
		super(address);
	}

	public static RecoveryServer getServer(final String hostname) {
		// Returns the cached or new server and discards the created flag.
		return getServerImpl(hostname).Server;
	}

	public static RecoveryServer getServer(final InetAddress address) {
		return getServerImpl(address).Server;
	}

	@Override
	public synchronized void close() {
		// Stubs are detached first, while the recovery is still present, because release skips
		// detaching once recovery is null.
		release();
		if (this.recovery != null) {
			this.recovery.stop();
		}
		if (this.executor != null) {
			this.executor.stop();
		}
		this.recovery = null;
		this.executor = null;
		super.close();
	}

	/**
	 * Synchronized so concurrent callers share a single recovery; createRecovery starts it before
	 * it is stored.
	 */
	public synchronized CORBARecovery getRecovery() {
		if (this.recovery == null) {
			this.recovery = createRecovery();
		}
		return this.recovery;
	}

	public synchronized CommandExecutor getExecutor() {
		if (this.executor == null) {
			// Calling this also creates the recovery if none exists yet, since the executor is
			// built on it.
			this.executor = createExecutor(getRecovery());
			this.executor.start();
		}
		return this.executor;
	}

	@Override
	public void setCredentials(Credentials credentials) {
		if (credentials == null) {
			throw new IllegalArgumentException("credentials cannot be null");
		}
		// A live recovery is updated right away; one created later takes its authentication from
		// createRecovery instead.
		if (this.recovery != null) {
			this.recovery.setCredentials(credentials);
		}
		super.setCredentials(credentials);
	}

	@Override
	public void setAuthentication(PasswordAuthentication auth) {
		super.setAuthentication(auth);
		if (this.recovery != null) {
			this.recovery.setAuthentication(auth);
		}
	}

	@Override
	public void release() {
		CORBARecovery recovery;
		// Every stub getter calls getRecovery, so if recovery is null no stub was ever built and
		// there is nothing to detach.
		if (this.recovery != null) {
			recovery = getRecovery();
			// release non-repetitive stubs
			for (Stub stub : new LinkedList<Stub>(this.undefinedStubs.values())) {
				recovery.removeRecoveryListener(stub);
				recovery.removeRecoveryProbe(stub);
				stub.release();
			}
			this.undefinedStubs.clear();
			// the same thing for UNCed stubs
			for (Stub stub : new LinkedList<Stub>(this.definedStubs.values())) {
				recovery.removeRecoveryListener(stub);
				recovery.removeRecoveryProbe(stub);
				stub.release();
			}
			this.definedStubs.clear();
		}
		super.release();
	}

	/**
	 * Calls getRecovery, which creates and starts a recovery if none exists yet.
	 */
	public void release(Stub stub) {
		if (stub != null) {
			// drop the stub from the caches and detach it from the recovery service
			this.undefinedStubs.remove(stub.getClass());
			boolean found = false;
			Set set = definedStubs.keySet();
			CORBARecovery recovery;
			recovery = getRecovery();
			// The definedStubs entry is found by identity; the !found test is checked first, so
			// after the remove the iterator is not advanced again and no
			// ConcurrentModificationException arises.
			for (Iterator iterator = set.iterator(); !found && iterator.hasNext();) {
				String unc = (String) iterator.next();
				if (stub == definedStubs.get(unc)) {
					found = true;
					this.definedStubs.remove(unc);
				}
			}
			recovery.removeRecoveryListener(stub);
			recovery.removeRecoveryProbe(stub);
		}
	}

	@Override
	@Deprecated
	public ObjectFactoryStub getFactory() throws RemotingException {
		// A cache hit returns without locking; on a miss the stub is built and stored while
		// holding the map's monitor.
		ObjectFactoryStub stub = (ObjectFactoryStub) this.undefinedStubs.get(ObjectFactoryStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new ObjectFactoryStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(ObjectFactoryStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public FactoryStub getUserFactory() throws RemotingException {
		FactoryStub stub = (FactoryStub) this.undefinedStubs.get(FactoryStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new FactoryStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(FactoryStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public UserManagerStub getUserManager() throws RemotingException {
		UserManagerStub stub = (UserManagerStub) this.undefinedStubs.get(UserManagerStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new UserManagerStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(UserManagerStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public RegistryStub getRegistry() throws RemotingException {
		RegistryStub stub = (RegistryStub) this.undefinedStubs.get(RegistryStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new RegistryStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(RegistryStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public SystemStub getSystem() throws RemotingException {
		SystemStub stub = (SystemStub) this.undefinedStubs.get(SystemStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new SystemStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(SystemStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public DiagnosticsStub getDiagnostics() throws RemotingException {
		DiagnosticsStub stub = (DiagnosticsStub) this.undefinedStubs.get(DiagnosticsStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new DiagnosticsStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(DiagnosticsStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public GenericEntityStub getGenericEntity(String unc) {
		// Keyed by the formatted UNC, so different spellings that format alike share one stub.
		String formatted = NaUNC.format(unc);
		GenericEntityStub stub = (GenericEntityStub) this.definedStubs.get(formatted);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new GenericEntityStub(getRecovery(), getExecutor(), formatted);
				this.definedStubs.put(formatted, stub);
			}
		}
		return stub;
	}

	@Override
	public GenericEntityStub getGenericEntity(String... units) {
		// The unit names are joined by NaUNC.format and passed on, so that result is formatted a
		// second time by the UNC overload.
		return getGenericEntity(NaUNC.format(units));
	}

	@Override
	public ConfigurationStub getConfiguration(String unc) throws RemotingException {
		String formatted = NaUNC.format(unc);
		ConfigurationStub stub = (ConfigurationStub) this.definedStubs.get(formatted);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new ConfigurationStub(getRecovery(), getExecutor(), formatted);
				this.definedStubs.put(formatted, stub);
			}
		}
		return stub;
	}

	@Override
	public ConfigurationStub getConfiguration() throws RemotingException {
		// Delegates to the UNC overload with an empty UNC.
		return getConfiguration("");
	}

	@Override
	public CommandingStub getCommanding(String unc) throws RemotingException {
		String formatted = NaUNC.format(unc);
		CommandingStub stub = (CommandingStub) this.definedStubs.get(formatted);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new CommandingStub(getRecovery(), getExecutor(), formatted);
				this.definedStubs.put(formatted, stub);
			}
		}
		return stub;
	}

	@Override
	public CommandingStub getCommanding(String... units) throws RemotingException {
		return getCommanding(NaUNC.format(units));
	}

	@Override
	public DynamicContainerStub getContainer(String unc) throws RemotingException {
		String formatted = NaUNC.format(unc);
		DynamicContainerStub stub = (DynamicContainerStub) this.definedStubs.get(formatted);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new DynamicContainerStub(getRecovery(), getExecutor(), formatted);
				this.definedStubs.put(formatted, stub);
			}
		}
		return stub;
	}

	@Override
	public DynamicContainerStub getContainer(String... units) throws RemotingException {
		// Builds the path with NaUNC.create(units).getPath() and passes it on to the UNC overload,
		// which formats it before use as the key.
		return getContainer(NaUNC.create(units).getPath());
	}

	@Override
	public DynamicStatusStub getDynamicStatus(String unc) throws RemotingException {
		String formatted = NaUNC.format(unc);
		DynamicStatusStub stub = (DynamicStatusStub) this.definedStubs.get(formatted);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new DynamicStatusStub(getRecovery(), getExecutor(), formatted);
				this.definedStubs.put(formatted, stub);
			}
		}
		return stub;
	}

	@Override
	public RecorderStub getRecorder(final int moduleSlot) throws RemotingException {
		// One stub per slot: slot 3 is keyed by the formatted "dispatch/p_recorder/3", while the
		// stub itself is built from the slot number, not from this key.
		String unc = NaUNC.format("dispatch/p_recorder/" + String.valueOf(moduleSlot));
		RecorderStub stub = (RecorderStub) this.definedStubs.get(unc);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new RecorderStub(getRecovery(), getExecutor(), moduleSlot);
				this.definedStubs.put(unc, stub);
			}
		}
		return stub;
	}

	@Override
	public PlayerStub getPlayer(final int moduleSlot) throws RemotingException {
		String unc = NaUNC.format("dispatch/p_player/" + String.valueOf(moduleSlot));
		PlayerStub stub = (PlayerStub) this.definedStubs.get(unc);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new PlayerStub(getRecovery(), getExecutor(), moduleSlot);
				this.definedStubs.put(unc, stub);
			}
		}
		return stub;
	}

	@Override
	public RecordingManagerStub getRecordingManager() throws RemotingException {
		RecordingManagerStub stub = (RecordingManagerStub) this.undefinedStubs.get(RecordingManagerStub.class);
		if (stub == null) {
			synchronized (this.undefinedStubs) {
				stub = new RecordingManagerStub(getRecovery(), getExecutor());
				this.undefinedStubs.put(RecordingManagerStub.class, stub);
			}
		}
		return stub;
	}

	@Override
	public BERTManagerStub getBERTManager(final int moduleSlot) throws RemotingException {
		// Manager, analyzer and generator for one slot share this base path; only the manager uses
		// it unchanged as its key.
		String unc = NaUNC.format("dispatch/p_bert/" + String.valueOf(moduleSlot));
		BERTManagerStub stub = (BERTManagerStub) this.definedStubs.get(unc);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new BERTManagerStub(getRecovery(), getExecutor(), moduleSlot);
				this.definedStubs.put(unc, stub);
			}
		}
		return stub;
	}

	@Override
	public BERTAnalyzerStub getBERTAnalyzer(final int moduleSlot) throws RemotingException {
		// The suffix is appended after formatting, keeping the analyzer entry distinct from the
		// manager and generator entries of the same slot.
		String unc = NaUNC.format("dispatch/p_bert/" + String.valueOf(moduleSlot)) + "#analyzer";
		BERTAnalyzerStub stub = (BERTAnalyzerStub) this.definedStubs.get(unc);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new BERTAnalyzerStub(getRecovery(), getExecutor(), moduleSlot);
				this.definedStubs.put(unc, stub);
			}
		}
		return stub;
	}

	@Override
	public BERTGeneratorStub getBERTGenerator(final int moduleSlot) throws RemotingException {
		// Same base path as the manager, set apart by the "#generator" suffix.
		String unc = NaUNC.format("dispatch/p_bert/" + String.valueOf(moduleSlot)) + "#generator";
		BERTGeneratorStub stub = (BERTGeneratorStub) this.definedStubs.get(unc);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new BERTGeneratorStub(getRecovery(), getExecutor(), moduleSlot);
				this.definedStubs.put(unc, stub);
			}
		}
		return stub;
	}

	@Override
	public ConfigureCommandStub GetConfigureCommand(String name) {
		// The key is not passed through NaUNC.format; the simple class name suffix lets the four
		// configure-command kinds share a name without clashing, e.g. "eth0" gives
		// "CONFIGURATION/eth0#ConfigureCommandStub".
		String key = "CONFIGURATION/" + name + "#" + ConfigureCommandStub.class.getSimpleName();
		ConfigureCommandStub stub = (ConfigureCommandStub) this.definedStubs.get(key);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new ConfigureCommandStub(getRecovery(), getExecutor(), name);
				this.definedStubs.put(key, stub);
			}
		}
		return stub;
	}
	
	@Override
	public InputOutputSerialConfigureCommandStub GetInputOutputSerialConfigureCommand(String name) {
		// Same key scheme as GetConfigureCommand, with this stub class's simple name as the
		// suffix.
		String key = "CONFIGURATION/" + name + "#" + InputOutputSerialConfigureCommandStub.class.getSimpleName();
		InputOutputSerialConfigureCommandStub stub = (InputOutputSerialConfigureCommandStub) this.definedStubs.get(key);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new InputOutputSerialConfigureCommandStub(getRecovery(), getExecutor(), name);
				this.definedStubs.put(key, stub);
			}
		}
		return stub;
	}
	
	@Override
	public InputOutputStreamConfigureCommandStub GetInputOutputStreamConfigureCommand(String name) {
		// Same key scheme, suffixed with InputOutputStreamConfigureCommandStub's simple name.
		String key = "CONFIGURATION/" + name + "#" + InputOutputStreamConfigureCommandStub.class.getSimpleName();
		InputOutputStreamConfigureCommandStub stub = (InputOutputStreamConfigureCommandStub) this.definedStubs.get(key);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new InputOutputStreamConfigureCommandStub(getRecovery(), getExecutor(), name);
				this.definedStubs.put(key, stub);
			}
		}
		return stub;
	}
	
	@Override
	public StreamConfigureCommandStub GetStreamConfigureCommand(String name) {
		// Same key scheme, suffixed with StreamConfigureCommandStub's simple name.
		String key = "CONFIGURATION/" + name + "#" + StreamConfigureCommandStub.class.getSimpleName();
		StreamConfigureCommandStub stub = (StreamConfigureCommandStub) this.definedStubs.get(key);
		if (stub == null) {
			synchronized (this.definedStubs) {
				stub = new StreamConfigureCommandStub(getRecovery(), getExecutor(), name);
				this.definedStubs.put(key, stub);
			}
		}
		return stub;
	}
	
	
	
	
	/**
	 * Intentionally empty; this class's cleanup is done in close.
	 */
	protected void closeImpl() {
		// NOP
	}

	protected CORBARecovery createRecovery() {
		// Built from the base class's hostname and ORB; the authentication is set before start so
		// it is already in place once the recovery runs.
		CORBARecovery result = new CORBARecovery(getHostname(), getOrb());
		result.setAuthentication(getAuthentication());
		result.start();
		return result;
	}

	protected CommandExecutor createExecutor(CORBARecovery recovery) {
		// The executor wraps the given recovery with the fixed value 60000 and is started before
		// it is returned.
		CommandExecutor result = new BlockingExecutor(recovery, 60000);
		result.start();
		return result;
	}

}
