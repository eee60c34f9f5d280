package com.sybero.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Simple COProperty extension that allows explicit association between a String property value (the value's "keyword")
 * and its int representation used by {@link EnumProperty}.
 */
public class StringEnumProperty extends EnumProperty {

	/**
	 * Container class for associating a String value (the "keyword") with a display String representation (the
	 * "value").
	 */
	public static class KeywordValuePair {

		/** The String "keyword" associated with this object. */
		protected String keyword;

		/** The display representation of <code>keyword</code>. */
		protected String value;

		/**
		 * Constructor.
		 *
		 * @param aKeyword String value to be held by this object, also used as its display value.
		 */
		public KeywordValuePair(String aKeyword) {
			this(aKeyword, aKeyword);
		}

		/**
		 * Constructor.
		 *
		 * @param aKeyword String value to be held by this object.
		 * @param aValue value to be associated with <code>aKeyword</code>.
		 */
		public KeywordValuePair(String aKeyword, String aValue) {
			this.keyword = aKeyword;
			this.value = aValue;
		}

		/**
		 * Returns the String "keyword" associated with this object.
		 *
		 * @return the String "keyword" associated with this object.
		 */
		public String getKeyword() {
			return keyword;
		}

		/**
		 * Returns the String "value" representation associated with this object.
		 *
		 * @return the String "value" representation associated with this object.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Returns the display string associated with this object. This representation has the form:<br>
		 * &nbsp;&nbsp;&nbsp;&nbsp;<code>(keyword) value</code>
		 *
		 * @return the display string associated with this object.
		 */
		@Override
		public String toString() {
			return '(' + getKeyword() + ") " + getValue();
		}
	} // KeywordValuePair

	/**
	 * Utilty method that converts a String list of keywords, one-per-line, into a collection of
	 * {@link KeywordValuePair} objects.<br>
	 * <p>
	 * The format of <code>str</code> follows this convention:<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;[keyword][a single white space][value] (CR LF)<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;[keyword][a single white space][value] (CR LF)<br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;...<br>
	 * <p>
	 * where <code>(CR LF)</code> represents a <code>carriage-return</code> and/or <code>line-feed</code> sequence.
	 *
	 * @param str String representation of &lt;keyword&gt; &lt;value&gt; lines to include in the resulting collection.
	 * @return a list of {@link KeywordValuePair} objects parsed from <code>str</code>, in line order.
	 * @throws IllegalArgumentException if str contains a line with no single whitespace charater separating the
	 *         &lt;keyword&gt; and &lt;value&gt;
	 */
	public static Collection<KeywordValuePair> parseKeywordValuePairs(String str)
			throws IllegalArgumentException {
		// Any run of CR and LF characters counts as one separator, so blank lines are skipped. An
		// empty string yields an empty list.
		StringTokenizer st = new StringTokenizer(str, "\r\n");

		List<KeywordValuePair> ary = new ArrayList<>(st.countTokens());

		while (st.hasMoreTokens()) {
			String s = st.nextToken();
			// Splits at the first space only, so the value may hold spaces but the keyword may
			// not. For example, "ON Power on" gives keyword "ON" and value "Power on". A tab does
			// not count as the separator.
			int wsIdx = s.indexOf(' ');
			if (wsIdx < 0) {
				throw new IllegalArgumentException("badly formed value list");
			}

			ary.add(new KeywordValuePair(s.substring(0, wsIdx), s.substring(wsIdx + 1)));
		}

		return ary;
	}

	/**
	 * Utility method that creates a mapping of each {@link KeywordValuePair} object's position in the collection to
	 * its associated {@link KeywordValuePair#getKeyword()} value.
	 *
	 * @param vals list of {@link KeywordValuePair} objects.
	 * @return the mapping described above.
	 */
	protected static Map<String, String> createTranslationMap(Collection<KeywordValuePair> vals) {
		// Keys are list positions as strings. For example, pairs (ON, On) and (OFF, Off) give
		// {"0"→"ON", "1"→"OFF"}. These match the int values from createEnumValues.
		Map<String, String> map = new HashMap<>();
		int idx = 0;
		for (KeywordValuePair kvp : vals) {
			map.put(String.valueOf(idx++), kvp.getKeyword());
		}
		return map;
	}

	/**
	 * Creates the enum values.
	 *
	 * @param vals the vals
	 * @return the collection
	 */
	protected static Collection<EnumValue> createEnumValues(Collection<KeywordValuePair> vals) {
		// The enum int value is the position in vals and the display text is the pair's value, so
		// list order sets the stored index.
		List<EnumValue> evList = new ArrayList<>(vals.size());

		int idx = 0;
		for (KeywordValuePair kvp : vals) {
			evList.add(new EnumValue(idx++, kvp.getValue()));
		}
		return evList;
	}

	/**
	 * Constructor.
	 *
	 * @param store the store
	 * @param registryLeaf registry value name.
	 * @param propertyName displayed name associated with this object.
	 * @param vals collection of {@link KeywordValuePair} objects.
	 * @param defaultValue default value of this object.
	 */
	public StringEnumProperty(PropertyStore store, String registryLeaf, String propertyName,
			Collection<KeywordValuePair> vals, int defaultValue) {
		// The enum works on indexes while the registry holds keywords. The wrapping store turns
		// index "1" into "OFF" on write and back on read.
		super(new TranslationPropertyStore(store, createTranslationMap(vals)), registryLeaf, propertyName,
				createEnumValues(vals), defaultValue);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("null")
	@Override
	public void resetEnumValues(Collection source, int idxOldSelectedValue, int newDefaultValue) {
		// source must hold KeywordValuePair elements, since createEnumValues reads each one as
		// such.
		Collection<EnumValue> aryEVNew = createEnumValues(source);

		List<EnumValue> aryEVOld = new ArrayList<>(getAllValues());
		List<EnumValue> aryEVNewWithOrder = new ArrayList<>(aryEVNew);

		/*
		 * If old and new have the same size but differ in content or order, the
		 * property still needs updating, so each position is compared below.
		 */
		boolean sameOrder = aryEVOld.size() == aryEVNewWithOrder.size();
		// A size change counts as a change at once. Equal sizes are compared position by position
		// below.
		boolean orderChanged = sameOrder == false;

		Map<Integer, EnumValue> values_new = new TreeMap<>();
		List<EnumValue> valueList_new = new ArrayList<>();

		for (int i = 0; i < aryEVNewWithOrder.size(); i++) {
			EnumValue ev_new;
			Object evOfClazz = aryEVNewWithOrder.get(i);
			if (evOfClazz instanceof EnumValue) {
				ev_new = (EnumValue) evOfClazz;
			} else {
				ev_new = new EnumValue(i, evOfClazz.toString());
			}

			ev_new.setOrder(i);
			values_new.put(new Integer(ev_new.getValue()), ev_new);
			valueList_new.add(ev_new);

			// Stops comparing after the first difference, but still builds the whole new list.
			if (sameOrder == true && orderChanged == false) {
				EnumValue ev_old = aryEVOld.get(i);
				if (ev_old.fullyEquals(ev_new) == false) {
					orderChanged = true;
				}
			}
		}

		// If the new list fully equals the old one, nothing changes and newDefaultValue is
		// ignored.
		if (orderChanged) {

			// Keep existing parent, but update the translation map.
			PropertyStore base = ((TranslationPropertyStore) parent).getParent();
			// parent is always a TranslationPropertyStore from the constructor. It is rebuilt over
			// the same base store so keywords follow the new positions.
			parent = new TranslationPropertyStore(base, createTranslationMap(source));

			values.clear();
			valueList.clear();
			values.putAll(values_new);
			valueList.addAll(valueList_new);

			defaultValue = newDefaultValue;
			// An empty new list makes the property not applicable.
			setApplicable(values.isEmpty() == false);

			// The selection falls back in order: the given index unless it is -1, then the current
			// registry value. If that read throws IllegalArgumentException the default is used,
			// and any index missing from the new list also becomes the default.
			Integer oldValue = defaultValue;
			try {
				if (idxOldSelectedValue == -1) {
					oldValue = getValue().getValue(); // get current in registry if none is specified
				} else {
					oldValue = idxOldSelectedValue;
				}
			} catch (IllegalArgumentException ex) {
			}

			if (values.containsKey(oldValue) == false) {
				oldValue = defaultValue;
			}

			// Apply the value silently, announce the new structure, then apply it again with notification.
			setValue(oldValue.intValue(), false);

			// Observers handling STRUCTURE then read a value that is already valid in the new
			// list.
			sendNotification(STRUCTURE);

			setValue(oldValue.intValue(), true);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected String createFormatValidationError(String tokenPassedByRegistry, Exception ex) {
		// For example: "(Mode) unable to interpret registry value (X), 2 legal values [..,..]".
		Collection<EnumValue> legalValues = getAllValues();
		StringBuffer sb = new StringBuffer("(").append(getName()).append(")");
		String noun = legalValues.size() == 1 ? "legal value" : "legal values";

		sb.append(" unable to interpret registry value (").append(tokenPassedByRegistry).append("), ")
				.append(legalValues.size()).append(" ").append(noun).append(" [");

		for (Iterator<EnumValue> iter = legalValues.iterator(); iter.hasNext();) {
			sb.append(iter.next().toString());
			if (iter.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("]");

		return sb.toString();
	}

	/**
	 * Conveinience utility method that returns the string internally associated with the
	 * <code>{@link EnumProperty#getValue()}</code> return value.
	 *
	 * @param ev return value of {@link EnumProperty#getValue()}.
	 * @return the string representation of <code>ev</code>.
	 */
	public String getKeyword(EnumValue ev) {
		// An index with no translation entry comes back as its digit string.
		return ((TranslationPropertyStore) parent).encode(String.valueOf(ev.getValue()));
	}

	/**
	 * Conveinience utility method that returns the string internally associated with the <code>#getValue()</code>
	 * return value.
	 *
	 * @return the string representation of the current value.
	 */
	public String getKeyword() {
		return getKeyword(getValue());
	}
} // StringEnumProperty
