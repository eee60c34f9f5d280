package com.sybero.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This interface allows {@link Enum}'s to be transformed in to
 * or out of other units using a more generic {@link Key} instead.<br/>
 * Usually for this, {@link #buildKeyMap(Class)} is used to build
 * a {@link Map} of the {@link Key}'s to the enum type.
 *
 * @param <Key> The unique value type.
 */
public interface KeyedEnum<Key> {

	/**
	 * Keys should differ across constants: fromKey returns the first match in declaration order,
	 * while buildKeyMap keeps the last.
	 */
	Key getKey();

	/**
	 * Returns the constant value for the given type.
	 *
	 * @param type The type to embue.
	 * @param name The name of the enum field to use.
	 * @param <EnumType> The type of {@link Enum} to return.
	 * @return The resultant Enum of type {@link EnumType}
	 * @throws java.lang.IllegalArgumentException In the case of
	 * the type not having a {@link EnumType} with the given name.
	 */
	public static <EnumType extends Enum<EnumType>> EnumType fromName(Class<EnumType> type, String name)
		throws IllegalArgumentException {

		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			// The new exception names the input and type but does not carry the original as its
			// cause.
			throw new IllegalArgumentException("unable to transform " + name + " to " + type);
		}
	}


	public static <KeyedEnumType extends Enum<KeyedEnumType> & KeyedEnum<UniqueKey>, UniqueKey> KeyedEnumType fromKey(Class<KeyedEnumType> type, UniqueKey identifier)
		throws IllegalArgumentException {

		for (KeyedEnumType val : type.getEnumConstants()) {
			// Every constant's getKey() must be non-null, or this call throws
			// NullPointerException.
			if (val.getKey().equals(identifier)) return val;
		}

		throw new IllegalArgumentException("unable to transform " + identifier + " to " + type);
	}

	public static <KeyedEnumType extends Enum<KeyedEnumType> & KeyedEnum<UniqueKey>, UniqueKey> Map<UniqueKey, KeyedEnumType> buildKeyMap(Class<KeyedEnumType> type) {
		// A new mutable map is built on every call.
		Map<UniqueKey, KeyedEnumType> out = new HashMap<>();
		for (KeyedEnumType val : type.getEnumConstants()) {
			out.put(val.getKey(), val);
		}

		return out;
	}
}
