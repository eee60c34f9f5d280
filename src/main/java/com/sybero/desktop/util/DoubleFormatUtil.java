/*
 * Formats a double with the XML Graphics formatter and appends the text to a caller's
 * StringBuilder.
 */
package com.sybero.desktop.util;

/**
 * The Apache XML Graphics number format, written into a StringBuilder.
 */
public final class DoubleFormatUtil
{
    /**
     * Appends source rounded to at most decimals decimal digits, or to precision digits where it is
     * very small or very large, without trailing zeros.
     */
    public static void formatDouble(double source, int decimals, int precision, StringBuilder target)
    {
        // The library call is given a fresh StringBuffer, whose text is then appended to target,
        // so anything target already held stays in front of it.
        final StringBuffer buffer = new StringBuffer();
        org.apache.xmlgraphics.util.DoubleFormatUtil.formatDouble(source, decimals, precision, buffer);
        target.append(buffer);
    }

    private DoubleFormatUtil()
    {
    }
}
