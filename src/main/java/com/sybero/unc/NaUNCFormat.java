package com.sybero.unc;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * {@code NaUNCFormat} is a formatter for {@code NaUNC} objects and the
 * {@code String}s they wrap: it formats according to rules for converting
 * cases.
 */
public class NaUNCFormat extends Format {
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos) {
		String s =
			format(obj, toAppendTo)
			.toString();

		// Strings beginning with the DataFlow or Net device name, and possible aliases, are
		// returned as formatted with their case kept; everything else is lowercased.
		if (s.toLowerCase().startsWith(NaUNC.Device.DataFlow.toString())
			|| s.toLowerCase().startsWith(NaUNC.Device.Net.toString())
			|| isPossibleAlias(s)) {
			return format(obj, new StringBuffer());
		} else {
			return new StringBuffer(s.toLowerCase());
		}
	}

	@Override
	public Object parseObject(final String source, final ParsePosition pos) {
		return new NaUNC(source);
	}

	/**
         * This is a hack: anything with a "/" is assumed to be a UNC or partial
         * UNC; but if the string to the left is numeric, then it is not a
         * possible alias. Of course - we have to assume that the string to the
         * left could actually be an alias!
         *
	 * @param src the source reference
	 * @return {@code true} if the source reference could conceivably be an
	 *         alias; {@code false} otherwise, which implies the source is a
	 *         UNC or partial UNC.
	 */
	protected boolean isPossibleAlias(String src) {

		// Text with no slash cannot be a UNC, so it counts as a possible alias.
		if (!src.contains("/")) {
			return true;
		}

		// Only a leftmost segment that starts with a digit and parses as an int rules out an
		// alias: "12/a" gives false, while "1a/b", "/a" and a leftmost number too large for an int
		// give true.
		boolean result = true;
		String[] split = src.split("/");
		for (int i = 0; i < split.length && result; i++) {
			try {
				String token = split[0].trim();
				if (token.length() > 0
					&& Character.isDigit(token.charAt(0))) {
						Integer.parseInt(token);
						result = false;
					}
			} catch (Exception ioe) {
				// unable to parse leftmost argument, assume to be alias
			}
		}

		return result;
	}

	protected StringBuffer format(final Object obj, StringBuffer sb) {
		// Null appends nothing; a NaUNC contributes its path, and anything else passes its
		// toString through NaUNC.format.
		if (obj != null) {
			if (obj instanceof NaUNC) {
				sb.append(((NaUNC)obj).getPath());
			} else {
				sb.append(NaUNC.format(obj.toString()));
			}
		}
		return sb;
	}
}
