package com.sybero.util;

import com.sybero.config.IntegerProperty;
import com.sybero.config2.properties.Property;

import java.util.BitSet;

public class RegisterUtils {

	private RegisterUtils() { ; }

	/**
	 * Will extract values from property.
	 *
	 * @param field Property of type {@link com.sybero.config.IntegerProperty} used to retrieve the value.
	 * @param start Zero based index to start the extraction from.
	 * @param end   Zero based index inclusive end to extract from.
	 * @return The value bounded by the two indexes.
	 * @throws java.lang.RuntimeException If there was an error retrieving the value from the property.
	 */
	public static int extract(IntegerProperty field, int start, int end)
		throws RuntimeException {

		return extract(start, end, field.getValue());
	}

	/**
	 * Will extract values from property.
	 *
	 * @param field Property of type {@link com.sybero.config2.properties.IntegerProperty} used to retrieve the value.
	 * @param start Zero based index to start the extraction from.
	 * @param end   Zero based index inclusive end to extract from.
	 * @return The value bounded by the two indexes.
	 * @throws java.lang.RuntimeException          If there was an error retrieving the value from the property.
	 * @throws Property.PropertyIOException If an IO error occured when retrieving the integer value.
	 */
	public static int extract(com.sybero.config2.properties.IntegerProperty field, int start, int end)
		throws RuntimeException, Property.PropertyIOException {

		return extract(start, end, field.getIntegerValue());
	}

	/**
	 * Will extract values from property.
	 *
	 * @param value Integer of the value to start the scan from.
	 * @param start Zero based index to start the extraction from.
	 * @param end   Zero based index inclusive end to extract from.
	 * @return The value bounded by the two indexes.
	 */
	public static int extract(int start, int end, int value) {
		// end is inclusive, hence end + 1, and the bits come back shifted to bit 0: value 176
		// (0b10110000), start 4, end 7 gives 0b1011 = 11.
		return toInt(toBits(value).get(start, end + 1));
	}

	/**
	 * Returns a bitset that can be added to the original set.
	 *
	 * @param start  The bit offset where the shift should begin from.
	 * @param end    The (inclusive) index to extract from.
	 * @param toMove Bitset that has a known size at least equal to end - start.
	 * @return A full sized bitset which has been shifted for integration with the original bitset
	 */
	public static BitSet shift(int start, int end, BitSet toMove) {
		// Bits outside start..end stay clear, and toMove bit 0 lands at bit start: toMove 0b11,
		// start 4, end 5 gives 0b110000 = 48.
		final BitSet buff = new BitSet(32);
		for (int u = 0, i = start; i <= end; ++i, ++u) {
			buff.set(i, toMove.get(u));
		}

		return buff;
	}

	/**
	 * Converts the {@link BitSet} to a integer.<br/>
	 * Only the lowest 32 bits are considered.
	 *
	 * @param in {@link BitSet} to convert, expecting size no greater than 32.
	 * @return An integer representing the given bit set.
	 */
	public static int toInt(BitSet in) {
		int val = 0;

		// Bits above 31 are ignored, and bit 31 makes the result negative: a set holding only bit
		// 31 gives Integer.MIN_VALUE.
		for (int i = 31; i >= 0; i--) {
			int mask = 1 << i;
			if (in.get(i)) val |= mask;
		}

		return val;
	}

	/**
	 * Converts the {@link IntegerProperty#getValue()} call to a {@link BitSet}.<br/>
	 * If successful will return a 32bit wide {@link BitSet} representing the {@link IntegerProperty} value.
	 *
	 * @param prop {@link IntegerProperty} from which the value is retrieved.
	 * @return A preconfigured {@link BitSet}.
	 * @throws RuntimeException On error thrown from the call {@link IntegerProperty#getValue()}.
	 */
	public static BitSet toBits(IntegerProperty prop)
		throws RuntimeException {

		return toBits(prop.getValue());
	}

	/**
	 * Converts the {@link com.sybero.config2.properties.IntegerProperty#getIntegerValue()} call to a {@link BitSet}.<br/>
	 * If successful will return a 32bit wide {@link BitSet} representing the property value.
	 *
	 * @param prop Property from which the value is retrieved.
	 * @return A preconfigured {@link BitSet}.
	 * @throws Property.PropertyIOException On error thrown from the call {@link com.sybero.config2.properties.IntegerProperty#getIntegerValue()}.
	 */
	public static BitSet toBits(com.sybero.config2.properties.IntegerProperty prop) throws Property.PropertyIOException {
		return toBits(prop.getIntegerValue());
	}

	public static BitSet toBits(int val) {
		BitSet out = new BitSet();

		// Negative values set bit 31, so toBits(-1) holds all 32 bits.
		for (int i = 31; i >= 0; --i) {
			out.set(i, ((1 << i) & val) != 0);
		}

		return out;
	}

	public static String toString(BitSet bits) {
		StringBuilder text = new StringBuilder();
		// Starts at the highest set bit, so leading zeros are dropped and an empty set prints "":
		// toBits(5) prints "101".
		for (int i = bits.length() - 1; i >= 0; --i)
			text.append(bits.get(i) ? "1" : "0");
		return text.toString();
	}
}
