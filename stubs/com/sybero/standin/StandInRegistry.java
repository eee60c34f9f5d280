/*
 * Stand-in for the NA server's registry (REGISTRY/RegistryService and the HTTP registry page):
 * a key/value store held in memory, served over CORBA through NA_RegistryService_Tie and over
 * HTTP through /config/naregedt.htm.
 */
package com.sybero.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.NA_REGISTRY.KeyValuePair;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceOperations;

public class StandInRegistry implements NA_RegistryServiceOperations {

	/** Error code of a key that does not exist. */
	static final int NOT_FOUND = -13001;

	private final Map<String, String> keys = new TreeMap<>();

	/**
	 * Keys are paths such as "/netacq/server/network/0/ip" or "\netacq\server\network\0\ip";
	 * both spellings and any case name the same key.
	 */
	static String normalize(String key) {
		String path = key.trim().replace('\\', '/').toLowerCase();
		while (path.contains("//"))
			path = path.replace("//", "/");
		if (!path.startsWith("/"))
			path = "/" + path;
		if (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}

	public synchronized String get(String key) {
		return keys.get(normalize(key));
	}

	public synchronized void put(String key, String value) {
		keys.put(normalize(key), value == null ? "" : value);
	}

	public synchronized long count() {
		return keys.size();
	}

	public synchronized boolean remove(String key) {
		String path = normalize(key);
		boolean found = keys.remove(path) != null;
		found |= keys.keySet().removeIf(k -> k.startsWith(path + "/"));
		return found;
	}

	/** @return the names directly below the key, or null if nothing is below it */
	public synchronized String[] list(String key) {
		String prefix = normalize(key);
		prefix = prefix.equals("/") ? prefix : prefix + "/";
		Set<String> names = new LinkedHashSet<>();
		for (String k : keys.keySet())
			if (k.startsWith(prefix)) {
				String rest = k.substring(prefix.length());
				int slash = rest.indexOf('/');
				names.add(slash < 0 ? rest : rest.substring(0, slash));
			}
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	private String require(String key) throws NA_Exception {
		String value = get(key);
		if (value == null)
			throw new NA_Exception(NOT_FOUND, "Registry key not found: " + key);
		return value;
	}

	private void requireAbsent(String key) throws NA_Exception {
		if (get(key) != null)
			throw new NA_Exception(-13002, "Registry key exists: " + key);
	}

	private static String join(Object[] values, String delimiter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : delimiter).append(values[i]);
		return sb.toString();
	}

	private String[] split(String key, String delimiter) throws NA_Exception {
		String value = require(key);
		return value.isEmpty() ? new String[0] : value.split(java.util.regex.Pattern.quote(delimiter), -1);
	}

	private static long parse(String key, String value) throws NA_Exception {
		try {
			return Long.decode(value.trim());
		} catch (NumberFormatException e) {
			throw new NA_Exception(-13003, "Registry key is no number: " + key);
		}
	}

	@Override public boolean DoesExist(String key) { return get(key) != null; }
	@Override public String GetString(String key, boolean dlnflag) throws NA_Exception {
		String value = require(key);
		return dlnflag ? value.trim() : value;
	}
	@Override public int GetInt(String key, int selector) throws NA_Exception { return (int) parse(key, require(key)); }
	@Override public long GetInt64(String key, int selector) throws NA_Exception { return parse(key, require(key)); }
	@Override public double GetDouble(String key) throws NA_Exception {
		try {
			return Double.parseDouble(require(key).trim());
		} catch (NumberFormatException e) {
			throw new NA_Exception(-13003, "Registry key is no number: " + key);
		}
	}

	@Override public void SetString(String key, String value) throws NA_Exception { require(key); put(key, value); }
	@Override public void SetInt(String key, int value, int flagint, boolean dlnflag) throws NA_Exception { SetString(key, Integer.toString(value)); }
	@Override public void SetInt64(String key, long value, int flagint, boolean dlnflag) throws NA_Exception { SetString(key, Long.toString(value)); }
	@Override public void SetDouble(String key, double value) throws NA_Exception { SetString(key, Double.toString(value)); }

	@Override public void CreateString(String key, String value) throws NA_Exception { requireAbsent(key); put(key, value); }
	@Override public void CreateInt(String key, int value, int flagint, boolean dlnflag) throws NA_Exception { CreateString(key, Integer.toString(value)); }
	@Override public void CreateInt64(String key, long value, int flagint, boolean dlnflag) throws NA_Exception { CreateString(key, Long.toString(value)); }
	@Override public void CreateDouble(String key, double value) throws NA_Exception { CreateString(key, Double.toString(value)); }

	@Override public void SetOrCreateString(String key, String value) { put(key, value); }
	@Override public void SetOrCreateInt(String key, int value, int flagint, boolean dlnflag) { put(key, Integer.toString(value)); }
	@Override public void SetOrCreateInt64(String key, long value, int flagint, boolean dlnflag) { put(key, Long.toString(value)); }
	@Override public void SetOrCreateDouble(String key, double value) { put(key, Double.toString(value)); }

	@Override public void Remove(String key) throws NA_Exception {
		if (!remove(key))
			throw new NA_Exception(NOT_FOUND, "Registry key not found: " + key);
	}

	// everything is held in memory: nothing to sync, flush or reset
	@Override public void Sync(String key) {}
	@Override public void SyncAll() {}
	@Override public void Flush(String key) {}
	@Override public void FlushAll() {}
	@Override public void Reset() {}

	@Override public int GetMode(String key) throws NA_Exception { require(key); return 0; }
	@Override public void SetMode(String key, int newmode) throws NA_Exception { require(key); }
	@Override public int GetStore(String key) throws NA_Exception { require(key); return 0; }
	@Override public void SetModeAndStore(String key, int newmode, int newstore, String arg3, String arg4) throws NA_Exception { require(key); }

	@Override public String[] getStringSequence(String key, String delimiter) throws NA_Exception { return split(key, delimiter); }
	@Override public int[] getIntSequence(String key, String delimiter) throws NA_Exception {
		String[] parts = split(key, delimiter);
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = (int) parse(key, parts[i]);
		return values;
	}
	@Override public long[] getInt64Sequence(String key, String delimiter) throws NA_Exception {
		String[] parts = split(key, delimiter);
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = parse(key, parts[i]);
		return values;
	}
	@Override public double[] getDoubleSequence(String key, String delimiter) throws NA_Exception {
		String[] parts = split(key, delimiter);
		double[] values = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++)
				values[i] = Double.parseDouble(parts[i].trim());
		} catch (NumberFormatException e) {
			throw new NA_Exception(-13003, "Registry key is no number: " + key);
		}
		return values;
	}

	@Override public void SetStringSequence(String key, String[] value, String delimiter) throws NA_Exception { SetString(key, join(value, delimiter)); }
	@Override public void SetIntSequence(String key, int[] value, String delimiter) throws NA_Exception { SetString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }
	@Override public void SetInt64Sequence(String key, long[] value, String delimiter) throws NA_Exception { SetString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }
	@Override public void SetDoubleSequence(String key, double[] value, String delimiter) throws NA_Exception { SetString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }

	@Override public void CreateStringSequence(String key, String[] value, String delimiter) throws NA_Exception { CreateString(key, join(value, delimiter)); }
	@Override public void CreateIntSequence(String key, int[] value, String delimiter) throws NA_Exception { CreateString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }
	@Override public void CreateInt64Sequence(String key, long[] value, String delimiter) throws NA_Exception { CreateString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }
	@Override public void CreateDoubleSequence(String key, double[] value, String delimiter) throws NA_Exception { CreateString(key, join(Arrays.stream(value).boxed().toArray(), delimiter)); }

	/** Answers the full paths of the keys directly below the key, spelled as the caller asked. */
	@Override public String[] GetList(String key) throws NA_Exception {
		String[] names = list(key);
		if (names == null)
			throw new NA_Exception(NOT_FOUND, "Registry key not found: " + key);
		String separator = key.indexOf('/') < 0 && key.indexOf('\\') >= 0 ? "\\" : "/";
		String parent = key.trim().replaceAll("[/\\\\]+$", "");
		for (int i = 0; i < names.length; i++)
			names[i] = parent + separator + names[i];
		return names;
	}

	/**
	 * Answers the keys that exist, in the order asked (values trimmed when strip_whitespace); a
	 * missing key fails the whole read when abort_if_not_exists, and is left out otherwise.
	 */
	@Override public KeyValuePair[] ReadKeys(String[] keys, boolean do_as_atomic_operation, boolean strip_whitespace, boolean abort_if_not_exists) throws NA_Exception {
		List<KeyValuePair> pairs = new ArrayList<>();
		synchronized (this) {
			for (String key : keys) {
				String value = get(key);
				if (value != null)
					pairs.add(new KeyValuePair(key, strip_whitespace ? value.trim() : value));
				else if (abort_if_not_exists)
					throw new NA_Exception(NOT_FOUND, "Registry key not found: " + key);
			}
		}
		return pairs.toArray(new KeyValuePair[0]);
	}

	/**
	 * Writes all pairs or none: a missing key fails unless create_if_not_exists, an existing one
	 * fails when abort_if_exists.
	 */
	@Override public synchronized void WriteKeys(KeyValuePair[] key_values, boolean do_as_atomic_operation, boolean create_if_not_exists, boolean abort_if_exists) throws NA_Exception {
		for (KeyValuePair pair : key_values) {
			boolean exists = get(pair.key) != null;
			if (exists && abort_if_exists)
				throw new NA_Exception(-13002, "Registry key exists: " + pair.key);
			if (!exists && !create_if_not_exists)
				throw new NA_Exception(NOT_FOUND, "Registry key not found: " + pair.key);
		}
		for (KeyValuePair pair : key_values)
			put(pair.key, pair.value);
	}
}
