package com.sybero.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class TranslationPropertyStore.
 */
public class TranslationPropertyStore implements PropertyStore {

	protected PropertyStore parent;
	protected Map encodeMap;
	protected Map decodeMap;

	/**
	 * Instantiates a new translation property store.
	 *
	 * @param aParent the a parent
	 * @param aTranslationMap the a translation map
	 */
	public TranslationPropertyStore(PropertyStore aParent, Map aTranslationMap) {
		parent = aParent;

		// The map is wrapped, not copied, so later changes to aTranslationMap show through encode
		// but not decode.
		encodeMap = Collections.unmodifiableMap(aTranslationMap);

		Map reverse = new HashMap();
		for (Iterator iter = aTranslationMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Values become keys, so when two keys share a value only one survives, chosen by the
			// map's iteration order.
			reverse.put(entry.getValue(), entry.getKey());
		}

		decodeMap = Collections.unmodifiableMap(reverse);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.PropertyStore#deleteProperty(java.lang.String)
	 */
	@Override
	public void deleteProperty(String aPropertyName) {
		// Property names are never translated. Only values pass through the maps.
		parent.deleteProperty(aPropertyName);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.PropertyStore#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String aPropertyName) {
		return getProperty(aPropertyName, true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.PropertyStore#getProperty(java.lang.String, boolean)
	 */
	@Override
	public String getProperty(String aPropertyName, boolean aTrim) {
		return decode(parent.getProperty(aPropertyName));
	}

	/*
	 * (non-Javadoc)
	 * @see com.sybero.config.PropertyStore#setProperty(java.lang.String, java.lang.String)
	 */
	@Override
	public void setProperty(String aPropertyName, String aPropertyValue) {
		parent.setProperty(aPropertyName, encode(aPropertyValue));
	}

	/**
	 * Decode.
	 *
	 * @param aToken the a token
	 * @return the string
	 */
	public String decode(String aToken) {
		String val = (String) decodeMap.get(aToken);
		// Unmapped tokens pass through unchanged. With {"1"→"OFF"}, decode("OFF") is "1" and
		// decode("X") is "X".
		return (val == null) ? aToken : val;
	}

	/**
	 * Encode.
	 *
	 * @param aVal the a val
	 * @return the string
	 */
	public String encode(String aVal) {
		String val = (String) encodeMap.get(aVal);
		// encode("1") gives "OFF", while an unmapped value such as "7" is written as "7".
		return (val == null) ? aVal : val;
	}

	/**
	 * Returns the parent {@link PropertyStore} object.
	 *
	 * @return the parent {@link PropertyStore} object.
	 */
	public PropertyStore getParent() {
		return parent;
	}
}
