/*
 * Implements the Registry interface on top of a remote NA_RegistryService reached through CORBA.
 * Every operation obtains the service through getStub, which lazily builds a RegistryStub and
 * registers it for recovery. Key paths go through maybeResolve: legacy mode lowercases them and
 * roots them under /netacq/server/, otherwise only UncUtil.cleanUnc is applied. Failures other
 * than IllegalEncodingException are turned into RegistryException by process. Bulk read, write and
 * create make one remote call while the "bulkOperationsEnabled" hint is unset or true, and
 * otherwise fall back to per-key calls. The read-only flag and the RHEL check are cached after the
 * first read that returns an entry.
 */
package com.sybero.config2;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_REGISTRY.KeyValuePair;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService;
import com.sybero.CORBA.recovery.RegistryStub;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.config2.properties.AbstractRegistryProperty;
import com.sybero.util.ComponentUtils;
import com.sybero.util.UncUtil;
import com.sybero.util.text.IllegalEncodingException;
import com.sybero.util.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.SystemException;

public class CorbaRegistry extends ConfigurationUtilities.HintableAdatper implements Registry {
	
	/**
	 * Hint key under which resolve(AbstractRegistryProperty, String) stores a property's resolved
	 * path, so the path is computed only once per property object.
	 */
	public static final String HINT_RESOLVED_PATH = "resolvedKeyPath";
	
	/**
	 * The trailing slash matters: resolve tests startsWith against this exact string before
	 * prefixing it.
	 */
	public static final String NETACQ_SERVER_ROOT = "/netacq/server/";
    private final ConfigurationUtilities.CORBASupport remote;

    /**
     * Cached service, read and replaced only inside synchronized methods (getStub, open, close).
     */
    private NA_RegistryService stub = null;
    
    /**
     * Guards determined and persistent; persistent stays true until the read-only key has been
     * read with a result.
     */
    private final Object persistLock = new Object();
    private boolean determined = false;
    private boolean persistent = true;
    
    public CorbaRegistry(ConfigurationUtilities.CORBASupport remote) {
    	this(true, remote);
	}
    
    public CorbaRegistry(boolean legacyResolve, ConfigurationUtilities.CORBASupport remote) {
    	this.legacyResolve = legacyResolve;
    	this.remote = remote;
    	// The bulk methods treat this hint as enabled when it is true or absent.
    	setValue("bulkOperationsEnabled", true);
    }
    
    /**
     * Chooses between full resolve() and plain UNC cleanup in maybeResolve.
     */
    private final boolean legacyResolve;
    
    /**
     * Passed to GetString as its trim flag by the single-key read.
     */
    private boolean trimmingWhiteSpace = true;
    
    public boolean isTrimmingWhiteSpace() {
		return trimmingWhiteSpace;
	}

	public void setTrimmingWhiteSpace(boolean trimmingWhiteSpace) {
		this.trimmingWhiteSpace = trimmingWhiteSpace;
	}

    private static final String READ_ONLY = "/netacq/server/hardware/readonly";
	@Override
	public boolean isPersistent() throws RegistryException {
		// Value "1" (ignoring case and surrounding blanks) means read-only, so not persistent. If
		// the read returns no entries, determined stays false, the default true is returned, and
		// the next call reads again.
		synchronized (persistLock) {
			if (!determined) {
				KeyValue[] values = read(new String[]{READ_ONLY}, false, false);
				if ((values.length > 0)) {
					persistent = !values[0].getValue().toString().trim().equalsIgnoreCase("1");
					determined = true;
				}
			}
			return persistent;
		}
	}
	
    private static final String ACCESS_MODE = "/netacq/server/security_access_mode";
	@Override
	public int getAccessMode() throws RegistryException {
		// -1 is returned when the key yields no entry; an unparsable value becomes a
		// RegistryException instead.
		int rc = -1;
		KeyValue[] values = read(new String[] { ACCESS_MODE }, false, false);
		if (values.length > 0) {
			Object oVal = values[0].getValue();
			try {
				rc = ComponentUtils.NumberUtils.parseInteger(oVal.toString().trim());
			} catch (NumberFormatException nfe) {
				throw new RegistryException("Failed to parse " + ACCESS_MODE + " " + nfe.getLocalizedMessage(), nfe);
			}
		}
		return rc;
	}

	private final Object lockRHEL = new Object();
	private boolean cachedRHEL = false;
	private boolean bIsRHEL = false;

    private static final String RHEL_VERSION = "/netacq/server/build/rhelver";
	@Override
	public boolean hasRHELVersion() throws RegistryException {
		// Same caching scheme as isPersistent: a non-blank rhelver value means RHEL, and the
		// answer is cached only once the read returned an entry.
		synchronized (lockRHEL) {
    		if (!cachedRHEL) {
				KeyValue[] values = read(new String[]{RHEL_VERSION}, false, false);
				if (values.length > 0) {
					Object oVal = values[0].getValue();
					bIsRHEL = !oVal.toString().trim().isEmpty();
	    			this.cachedRHEL = true;
				}
			}
    	}
    	
		return bIsRHEL;
	}

    public void flush() throws RegistryException {
        try {
            getStub().FlushAll();
        } catch (IllegalEncodingException i) {
            // Rethrown unchanged so the generic catch below does not wrap it; every remote
            // operation in this class catches in this order.
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    public void reset() throws RegistryException {
        try {
            getStub().Reset();
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    public void flush(String hardkey) throws RegistryException {
        try {
            getStub().Flush(maybeResolve(hardkey));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public synchronized void open() throws RegistryException {
        // Creates and registers the stub eagerly; after close drops it, the next getStub builds
        // and registers a fresh one.
        stub = getStub();
    }

    @Override
    public synchronized void close() throws RegistryException {
        stub = null;
    }

    @Override
    public void create(String hardKey, Object value) throws IllegalEncodingException, RegistryException {
        try {
            // value.toString() throws on a null value, and that exception is wrapped by process
            // like any remote failure.
            getStub().CreateString(maybeResolve(hardKey), TextUtils.testEncoding(value.toString()));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public void delete(String hardKey) throws RegistryException {
        try {
            getStub().Remove(maybeResolve(hardKey));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }

    }

    @Override
    public String read(String hardKey) throws RegistryException {
        try {
            String resolvedHard = maybeResolve(hardKey);
            return getStub().GetString(resolvedHard, isTrimmingWhiteSpace());
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public void write(String hardKey, Object value) throws IllegalEncodingException, RegistryException {
        try {
            getStub().SetString(maybeResolve(hardKey), TextUtils.testEncoding(value.toString()));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public boolean exists(String hardKey) throws RegistryException {
        try {
            return getStub().DoesExist(maybeResolve(hardKey));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public String[] list(String hardKey) throws RegistryException {
        try {
            return getStub().GetList(maybeResolve(hardKey));
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public KeyValue[] read(String[] keys, boolean pathOnly, boolean warnOnError) throws RegistryException {
        try {
        	// The bulk path sends the keys as given in one ReadKeys call. The fallback reads each
        	// key through read(String), which resolves it, and stops at the first failure.
        	Boolean b = (Boolean) getValue("bulkOperationsEnabled");
        	if (b == null || b) {
	            KeyValuePair[] r = getStub().ReadKeys(keys, pathOnly, true, warnOnError);
	            return convert(r);
        	} else {
        		List<KeyValue> list = new LinkedList<KeyValue>();
        		for (String key : keys)
        			list.add(new KeyValue(key, read(key)));
        		return list.toArray(new KeyValue[list.size()]);
        	}
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public void write(KeyValue[] nameValuePairs, boolean ignoreErrors, boolean overwrite) throws IllegalEncodingException, RegistryException {
        try {
        	Boolean b = (Boolean) getValue("bulkOperationsEnabled");
        	if (b == null || b) {
	            // The bulk path checks every value's encoding in convert before the call. In the
	            // fallback, overwrite creates missing keys and writes existing ones, while no
	            // overwrite writes every key directly.
	            KeyValuePair[] dat = convert(nameValuePairs);
	            getStub().WriteKeys(dat, ignoreErrors, overwrite, false);
        	} else {
        		for (KeyValue nv : nameValuePairs) {
        			if (overwrite) {
        				if (!exists(nv.getPath()))
        					create(nv.getPath(), nv.getValue());
        				else
        					write(nv.getPath(), nv.getValue());
        			} else
    					write(nv.getPath(), nv.getValue());
        		}
        	}
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }

    @Override
    public void create(KeyValue[] nameValuePairs, boolean ignoreErrors, boolean overwrite) throws IllegalEncodingException, RegistryException {
        try {
        	Boolean b = (Boolean) getValue("bulkOperationsEnabled");
        	if (b == null || b) {
        		// Fallback: without overwrite, missing keys are created and existing ones written;
        		// with overwrite, every key is created.
        		KeyValuePair[] dat = convert(nameValuePairs);
        		getStub().WriteKeys(dat, ignoreErrors, true, overwrite);
        	} else {
        		for (KeyValue nv : nameValuePairs) {
        			if (!overwrite) {
        				if (!exists(nv.getPath()))
        					create(nv.getPath(), nv.getValue());
        				else
        					write(nv.getPath(), nv.getValue());
        			} else
        				create(nv.getPath(), nv.getValue());
        		}
        	}
        } catch (IllegalEncodingException i) {
            throw i;
        } catch (Exception e) {
            throw process(e);
        }
    }
    
    protected boolean isLegacyResolve() {
    	return legacyResolve;
    }

    protected String maybeResolve(String propOrValName) {
        return isLegacyResolve() ? resolve(propOrValName) : UncUtil.cleanUnc(propOrValName);
    }
    
    /**
     * Joins value and the property's leaf with "/", then resolves. Once cached in the hint, later
     * calls return that path whatever value is passed.
     */
    public static String resolve(AbstractRegistryProperty prp, String value) {
    	String key = (String) prp.getValue(HINT_RESOLVED_PATH);
    	if (key == null) {
    		key = resolve(UncUtil.cleanUnc(value + "/" + prp.getRegistryLeaf()));
    		prp.setValue(HINT_RESOLVED_PATH, key);
    	}
    	return key;
    }
    
    public static String resolve(String propOrValName) {
    	// Example for a cleaned path "/Hardware/Readonly": lowercase gives "/hardware/readonly",
    	// the leading slash is dropped, and the root is prefixed, giving
    	// "/netacq/server/hardware/readonly". A path already under "/netacq/server/" is only
    	// lowercased.
    	String key = UncUtil.cleanUnc(propOrValName).toLowerCase();
        if (key.startsWith("/") && (key.length() > 1) && (!key.toUpperCase().startsWith("/NETACQ/SERVER")))
            key = key.substring(1);
        if (!key.startsWith(NETACQ_SERVER_ROOT))
            key = NETACQ_SERVER_ROOT + key;
        return key;
    }

    public synchronized NA_RegistryService getStub() {
        // Synchronized, so concurrent callers share one stub; it is added as a recovery probe and
        // registered under a name containing the host.
        if (stub ==  null) {
            stub = new RegistryStub(remote.getRecovery(), remote.getExecutor());
            remote.getRecovery().addRecoveryProbe((Stub) stub);
            remote.registerStub("RegistryStub for host " + remote.getHost(), (Stub) stub);
        }
        return stub;
    }

    static RegistryException process(Exception e) {
        // NA_Exception is refined to a specific RegistryException, and CORBA SystemException uses
        // its own constructor; anything else is wrapped generically.
        if (e instanceof NA_Exception)
            return RegistryException.refine((NA_Exception)e);
        else if (e instanceof SystemException)
            return new RegistryException((SystemException)e);
        return new RegistryException(e);
    }

    public static KeyValuePair convert(KeyValue nv) {
        // Maps a null value to "" without the encoding check that the array form performs.
        Object o = nv.getValue();
        return new KeyValuePair(nv.getPath(), o == null ? "" : o.toString());
    }

    public static KeyValuePair[] convert(KeyValue[] nv) throws IllegalEncodingException {
        KeyValuePair[] r = new KeyValuePair[nv.length];
        for (int i = 0; i < r.length; i++) {
            Object o = nv[i].getValue();
            // May throw IllegalEncodingException, aborting the whole conversion before anything is
            // sent.
            String str = o == null ? "" : TextUtils.testEncoding(o.toString());
            r[i] = new KeyValuePair(nv[i].getPath(), str);
        }
        return r;
    }
    
    public static KeyValuePair[] convert(List<KeyValue> nv) {
		return convert(nv.toArray(new KeyValue[nv.size()]));
	}
    
    public static KeyValue convert(KeyValuePair nv) {
        return new KeyValue(nv.key, nv.value);
    }
    
    public static KeyValue[] convert(KeyValuePair[] nv) {
        KeyValue[] r = new KeyValue[nv.length];
        for (int i = 0; i < r.length; i++)
            r[i] = new KeyValue(nv[i].key, nv[i].value);
        return r;
    }

    public static Map<String, KeyValue> map(KeyValue[] kv) {
        // Keys are cleaned paths in insertion order; for duplicate cleaned paths the last entry
        // wins but keeps the first one's position.
        Map<String, KeyValue> map = new LinkedHashMap<String, KeyValue>();
        for (KeyValue v : kv)
            map.put(UncUtil.cleanUnc(v.getPath()), v);
        return map;
    }

    /**
     * Registry bound to a supplied service. No CORBA support object is given, getStub always
     * returns the supplied service, and close never drops it.
     */
    public static class StubWrapperRegistry extends CorbaRegistry {
        private final NA_RegistryService stub;
        public StubWrapperRegistry(NA_RegistryService stub) { super(null); this.stub = stub; }
        public StubWrapperRegistry(boolean isLegacyResolve, NA_RegistryService stub) { super(isLegacyResolve, null); this.stub = stub; }
        @Override public final NA_RegistryService getStub() { return stub; }
        @Override public final void close() throws RegistryException { }
    }
}
