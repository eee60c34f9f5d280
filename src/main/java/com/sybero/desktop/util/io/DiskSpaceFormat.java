/*
 * Formats a byte count as readable text in a binary unit from B to TB, and fits that into the
 * java.text.Format API.
 */
package com.sybero.desktop.util.io;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DiskSpaceFormat extends Format {

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// The argument must be a Number; the field position is set from 0 to the end of the
		// buffer, so it also covers any text that was already in it.
		toAppendTo.append(format(((Number) obj).longValue()));
		pos.setBeginIndex(0);
		pos.setEndIndex(toAppendTo.length());
		return toAppendTo;
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Returns the input unchanged and leaves pos untouched.
		return source;
	}

	private static enum ByteSize {
		Byte(1d, "B"),
		KiloByte(Math.pow(2d, 10), "KB"),
		MegaByte(Math.pow(2d, 20), "MB"),
		GigaByte(Math.pow(2d, 30), "GB"),
		TeraByte(Math.pow(2d, 40), "TB");

		private final double value;
		private final String suffix;
		
		private ByteSize(double value, String suffix) {
			this.value = value;
			this.suffix = suffix;
		}
		public double getValue() {
			return value;
		}
		@Override
		public String toString() {
			return suffix;
		}
		
	}
	private static final List<ByteSize> sizes = Arrays.asList(
		ByteSize.Byte,
		ByteSize.KiloByte,
		ByteSize.MegaByte,
		ByteSize.GigaByte,
		ByteSize.TeraByte
	);
	private static final DecimalFormat Default = new DecimalFormat("###,##0.00");
	
	public String format(long bytes) {
		return format(bytes, Default);
	}
	
	/**
	 * Picks the first unit in which the value drops below 1024: 1536 bytes is 1536 in B, then 1.5
	 * in KB, giving "1.50 KB" with the default pattern; negative counts stop at B.
	 */
	public static String format(long bytes, NumberFormat format) {
		String result = "?";
		boolean isSet = false;
		for(Iterator<ByteSize> it = sizes.iterator(); !isSet && it.hasNext();){
			ByteSize unit = it.next();
			double value = bytes / Double.valueOf(unit.getValue());
			if(value < ByteSize.KiloByte.getValue()) {
				isSet = true;
				result = format.format(value) + ' ' + unit.toString();
			}
		}
		// Counts of 1024 TB or more stay in TB, e.g. 2^51 bytes gives "2,048.00 TB".
		if(!isSet) {
			ByteSize unit = sizes.get(sizes.size() - 1);
			double value = bytes / unit.getValue();
			result = format.format(value) + ' ' + unit.toString();
		}				
		return String.valueOf(result);
	}
}
