package com.sybero.util;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

/**
 * Minimal C-style number formatter. The format passed to the constructors is
 * not used; numbers are formatted with {@link Double#toString(double)}.
 */
public class PrintfFormat {
	/**
	 * The format is ignored, and this constructor never throws.
	 */
	public PrintfFormat ( final String fmt ) throws IllegalArgumentException {}
	
	public PrintfFormat ( final Locale loc,
			final String fmt ) throws IllegalArgumentException {
	}
	
	private Vector vFmt = new Vector();
	private int cPos = 0;
	private DecimalFormatSymbols dfs = null;

	/** Formats a double value.
	@param d value to format
     * @return the value as returned by {@link Double#toString(double)}*/
	public Object sprintf(final double d) {
		// The output is plain Double.toString, for example 1.5 -> "1.5" and 1e7 -> "1.0E7".
		return Double.toString( d );
	}

}
