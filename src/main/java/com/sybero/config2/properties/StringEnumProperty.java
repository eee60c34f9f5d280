/*
 * StringEnumProperty is an enum property built from "keyword value" lines. Entries are numbered by
 * position, and each number becomes an enum value whose label is the text after the first space.
 * The same position numbers, as strings, map to the keywords in a TranslationPropertyStore wrapped
 * around the caller's store. currentValidKeyValueMap keeps a copy of the last accepted encoding so
 * restoreEnumList can put it back.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.TranslationPropertyStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Logger;

public class StringEnumProperty extends EnumProperty implements StringEnumPropertyInfo, ConfigurationUtilities.PropertyValidationErrorBuilder {
	
	/**
	 * Splits on CR and LF, where runs of delimiters yield no empty lines, then cuts each line at
	 * its first space. For example, "A Alpha\nB Bravo Two" gives (A, Alpha) and (B, Bravo Two). A
	 * line without a space throws IllegalArgumentException.
	 */
	public static KeywordValuePair[] parseKeywordValuePairs(String value) {
		StringTokenizer st = new StringTokenizer(value, "\r\n");
		List list = new ArrayList(st.countTokens());
		while (st.hasMoreTokens()) {
			String nextValue = st.nextToken();
			int spaceLoc = nextValue.indexOf(' ');
			if (spaceLoc < 0) {
				throw new IllegalArgumentException("badly formed value list");
			}
			list.add(new KeywordValuePair(nextValue.substring(0, spaceLoc), nextValue.substring(spaceLoc + 1)));
		}
		return (KeywordValuePair[]) list.toArray(new KeywordValuePair[list.size()]);
	}
	
	public static Map createTranslationMap(KeywordValuePair[] kvpArray) {
		Map result = new HashMap();
		// j and i advance together, so keys are "0", "1", ... in array order; for example the
		// pairs above give {"0"=A, "1"=B}.
		for (int j=0, i=0; j<kvpArray.length; ++j) {
			KeywordValuePair pair = kvpArray[j];
			result.put(String.valueOf(i++), pair.getKeyword());
		}
		return result;
	}
	
	/**
	 * The ordinals match the keys built by createTranslationMap, which ties each label to its
	 * keyword.
	 */
	public static EnumProperty.EnumValue[] createEnumValues(KeywordValuePair[] kvpArray) {
		List list = new ArrayList(kvpArray.length);
		int i = 0;
		for (Iterator iter = Arrays.asList(kvpArray).iterator(); iter.hasNext();) {
			KeywordValuePair pair = (KeywordValuePair) iter.next();
			list.add(new EnumProperty.EnumValue(i++, pair.getValue()));
		}
		return (EnumProperty.EnumValue[]) list.toArray(new EnumProperty.EnumValue[list.size()]);
	}
	
	public StringEnumProperty(PropertyStore store, String name, String description,
			KeywordValuePair[] kvpArray, int currentIndex, Logger logger) {
		// currentIndex selects from the generated values, and an out-of-range index throws
		// ArrayIndexOutOfBoundsException.
		super(new TranslationPropertyStore(store, createTranslationMap(kvpArray)),
				name, description, createEnumValues(kvpArray), createEnumValues(kvpArray)[currentIndex],
				logger);
		TranslationPropertyStore tps = (TranslationPropertyStore) getPropertyStore().getParent();
		// Seeds the saved encoding with the initial keyword map.
		currentValidKeyValueMap.putAll(tps.getEncoding());
	}

	// *** StringEnumPropertyInfo Implementation ***

	public String getKeyword(EnumValue value) {
		TranslationPropertyStore tps = (TranslationPropertyStore) getPropertyStore().getParent();
		// Looks up the keyword by the string form of value.hashCode(), matched against the
		// position keys from createTranslationMap.
		return tps.encode(String.valueOf(value.hashCode()));
	}
	
	public String getKeyword() throws PropertyIOException {
		return getKeyword(getEnumValue());
	}
	
	/**
	 * The EnumValue-only overloads are rejected because they cannot supply keywords.
	 */
	public void setEnumeration(EnumProperty.EnumValue[] values) throws UnsupportedOperationException, PropertyIOException {
		throw new UnsupportedOperationException("Use setEnumeration(KeywordValuePair[] values)");
	}
	
	public void setEnumeration(EnumProperty.EnumValue[] values, EnumProperty.EnumValue currentValue, EnumProperty.EnumValue defaultValue) throws UnsupportedOperationException, PropertyIOException {
		throw new UnsupportedOperationException("Use setEnumeration(KeywordValuePair[] values, int newCurrentIndex, int newDefaultIndex)");
	}
	
	public void setEnumeration(KeywordValuePair[] kvpArray) throws PropertyIOException {
		// The current and default values both become the first entry, so an empty array throws.
		setEnumeration(kvpArray, 0, 0);
	}
	
	public void setEnumeration(KeywordValuePair[] kvpArray, int newCurrentIndex, int newDefaultIndex) throws PropertyIOException {
		TranslationPropertyStore tps = (TranslationPropertyStore) getPropertyStore().getParent();
		
		Map kvpMap = createTranslationMap(kvpArray);
		// The encoding is replaced before super.setEnumeration; restoreEnumList uses the saved map
		// to undo this.
		tps.setEncoding(kvpMap);
	
		EnumProperty.EnumValue[] enumValueArray = createEnumValues(kvpArray);
		super.setEnumeration(enumValueArray, enumValueArray[newCurrentIndex], enumValueArray[newDefaultIndex]);
	}
	
	/**
	 * The text depends only on enumValueList, listing labels comma-separated, and is empty when
	 * there are none.
	 */
	public String build(PropertyInfo pi, Object badValue, Exception ex) {
		StringBuilder builder = new StringBuilder();
		
		if (!enumValueList.isEmpty()) {
			
			builder.append("Valid set [");
			for (Iterator iter = enumValueList.iterator(); iter.hasNext();) {
				EnumProperty.EnumValue value = (EnumProperty.EnumValue) iter.next();
				builder.append(value.toString());
				if (iter.hasNext()) {
					builder.append(",");
				}
			}
			builder.append("]");
			
		}
		
		return builder.toString();
		
	}
	
	protected PropertyValidationException createFormatValidationError(String value, Exception ex) {
		EnumProperty.EnumValue[] values = getEnumeration();
		
		StringBuffer sb = new StringBuffer("(").append(getName()).append(")");
		// For example, two values give "(name) unable to interpret registry value "x", 2 legal
		// values [..,..]", and a single value uses the singular noun.
		String noun = (values.length == 1) ? "legal value" : "legal values"; 
		sb.append(" unable to interpret registry value \"").append(value).append("\", ").append(values.length).append(" ").append(noun).append(" [");
		for (int j=0; j<values.length;++j) {
			sb.append(values[j].toString());
			if (j+1< values.length) {
				sb.append(",");
			}
		}
		sb.append("]");
		return new PropertyValidationException(this, sb.toString());
	}
	
	protected boolean acceptEnumList() {
		TranslationPropertyStore tps = (TranslationPropertyStore) getPropertyStore().getParent();
		// The map is cleared before copying so that keys dropped by the new enumeration do not
		// linger.
		currentValidKeyValueMap.clear();
		currentValidKeyValueMap.putAll(tps.getEncoding());
		return super.acceptEnumList();
	}

	protected boolean restoreEnumList() {
		TranslationPropertyStore tps = (TranslationPropertyStore) getPropertyStore().getParent();
		// Pushes the last accepted encoding back into the translation store before the superclass
		// restores its list.
		tps.setEncoding(currentValidKeyValueMap);
		return super.restoreEnumList();
	}
	
	/**
	 * Sorted by string key, so "10" comes before "2"; only the contents matter to setEncoding.
	 */
	private final Map currentValidKeyValueMap = new TreeMap();

}
