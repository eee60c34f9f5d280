package com.sybero.config;

import java.util.HashMap;
import java.util.Map;

public class ClientPropertyStore implements PropertyStore {

	/**
	 * Values are held only in memory, in an unsynchronized map.
	 */
	private final Map<String, String> values = new HashMap<>();

	@Override
	public String getProperty(String szLeaf) {
		return values.get(szLeaf);
	}

	@Override
	public String getProperty(String szLeaf, boolean bTrim) {
		String ret = getProperty(szLeaf);
		// Values are trimmed only when bTrim is true; a missing leaf is null either way.
		return (ret == null ? null : (bTrim ? ret.trim() : ret));
	}

	@Override
	public void setProperty(String szLeaf, String property) {
		values.put(szLeaf, property);
	}

	@Override
	public void deleteProperty(String szLeaf) {
		values.remove(szLeaf);
	}

}
