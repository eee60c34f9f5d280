/*
 * Turns numbers, dates and raw byte arrays into display strings in binary, octal, decimal or hex.
 * The Number overload either shows the bit pattern of a float or double, or narrows an integer to
 * 8, 16, 32 or 64 bits and formats it with a pattern looked up in stringFormats by a "radix-bits"
 * key. The Double and Date overloads cache one formatter per pattern in shared maps and are
 * synchronized. The byte-array, padding and tail helpers keep no state.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.util.TimeUtils;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NaUtils
{
    private NaUtils()
    { }

    /**
     * Binary patterns pad with spaces that format later turns into zeros; octal and hex patterns
     * zero-pad to the digit count of the width; decimal does not pad.
     */
    private static final Map<String, String> stringFormats = new HashMap<>();

    static {
        stringFormats.put("2-8", "%8s");
        stringFormats.put("2-16", "%16s");
        stringFormats.put("2-32", "%32s");
        stringFormats.put("2-64", "%64s");
        stringFormats.put("8-8", "%03o");
        stringFormats.put("8-16", "%06o");
        stringFormats.put("8-32", "%011o");
        stringFormats.put("8-64", "%022o");
        stringFormats.put("10-8", "%d");
        stringFormats.put("10-16", "%d");
        stringFormats.put("10-32", "%d");
        stringFormats.put("10-64", "%d");
        stringFormats.put("16-8", "%02X");
        stringFormats.put("16-16", "%04X");
        stringFormats.put("16-32", "%08X");
        stringFormats.put("16-64", "%016X");
    }

    /**
     * For real values the raw float bits (numBits 32) or double bits (any other numBits) are
     * shown, not the number, so 1.0f in hex gives 3F800000; radix 10 returns a hint text and any
     * radix other than 2, 8 or 10 falls to hex.
     */
    public static String format(final Number value, final boolean isReal, final int radix, final int numBits) {
        String ret = "";
        if (isReal) {
            switch (radix) {
                case 2:
                    if (numBits == Float.SIZE) //32
                    {
                        ret = Integer.toBinaryString(Float.floatToIntBits(value.floatValue()));
                    }
                    else {
                        ret = Long.toBinaryString(Double.doubleToLongBits(value.doubleValue()));
                    }
                    ret =  leftPadString(ret, numBits,"0");
                    break;
                case 8:
                    if (numBits == Float.SIZE) //32
                    {
                        ret = Integer.toOctalString(Float.floatToIntBits(value.floatValue()));
                    }
                    else {
                        ret = Long.toOctalString(Double.doubleToLongBits(value.doubleValue()));
                    }
                    // 32 bits need 11 octal digits, 64 bits need 22
                    ret =  leftPadString(ret, numBits == Float.SIZE ? 11 : 22, "0");
                    break;
                case 10:
                    ret = "Use format(Double...) instead...";
                    break;
                default:
                    if (numBits == Float.SIZE) //32
                    {
                        ret = Integer.toHexString(Float.floatToIntBits(value.floatValue()));
                    }
                    else {
                        ret = Long.toHexString(Double.doubleToLongBits(value.doubleValue()));
                    }
                    ret = ret.toUpperCase();
                    ret =  leftPadString(ret, numBits == Float.SIZE ? 8 : 16, "0");
                    break;
            }
        }
        else {

            long longValue;
            // Narrowing first makes the sign match the width, so 200 at 8 bits becomes -56.
            switch(numBits){
                case 8:
                    longValue = value.byteValue();
                    break;
                case 16:
                    longValue = value.shortValue();
                    break;
                case 32:
                    longValue = value.intValue();
                    break;
                default:
                    longValue = value.longValue();
                    break;
            }

            StringBuilder key = new StringBuilder();
            key.append(radix).append("-").append(numBits);
            if (radix == 2) {
                // Long.toBinaryString gives all 64 two's-complement bits and tail keeps the low
                // numBits, so -1 at 8 bits gives 11111111, while 5 gives 101, which %8s and the
                // replace turn into 00000101.
                String r = tail(Long.toBinaryString (longValue), numBits);
                ret = String.format(stringFormats.get(key.toString()), r).replace(' ', '0');
            }
            else {
                // Non-decimal radices mask to the low numBits bits so negatives print unsigned: -1
                // at 8 bits becomes 255, that is 377 in octal or FF in hex; at 64 bits the shift
                // is 0 and every bit is kept. Only the sixteen pairs in stringFormats have a
                // pattern.
                ret = String.format(stringFormats.get(key.toString()), radix == 10 ? longValue : longValue & (-1L >>> (64 - numBits)));
            }
        }
        return ret;
    }

    private static final Map<String, DecimalFormat> decimalFormats = new HashMap<>();
    private static final Map<String, SimpleDateFormat> dateFormats = new HashMap<>();

    /**
     * Null gives an empty string and NaN the literal NaN; otherwise the DecimalFormat for this
     * pattern is built once, kept in decimalFormats and reused, so calls are synchronized around
     * the shared formatter.
     */
    public static synchronized String format(final Double value, final String formatter)
    {
        String ret = "";
        if (value != null)
        {
            if (value.isNaN())
            {
                ret = "NaN";
            }
            else
            {
                DecimalFormat dFormatter = decimalFormats.get(formatter);
                if (dFormatter == null)
                {
                    dFormatter = new DecimalFormat(formatter);
                    decimalFormats.put(formatter, dFormatter);
                }
                ret = dFormatter.format(value);
            }
        }
        return ret;
    }

    /**
     * Same caching as the Double overload, with formatters from TimeUtils.create kept in
     * dateFormats; a null date gives an empty string.
     */
    public static synchronized String format(final Date value, final String formatter)
    {
        String ret = "";
        if (value != null)
        {
            SimpleDateFormat dateFormat = dateFormats.get(formatter);
            if (dateFormat == null)
            {
                dateFormat = TimeUtils.create(formatter);
                dateFormats.put(formatter, dateFormat);
            }
            ret = dateFormat.format(value);
        }
        return ret;
    }

    /**
     * Writes each byte's 8 bits most significant first, in array order, after masking with 255 to
     * drop sign extension; {0x05, 0xA0} gives 0000010110100000, and null or empty input gives an
     * empty string.
     */
    public static String toBinaryString(byte[] bytes, boolean bigEndian) {
        String ret = "";
        if ((bytes != null) && (bytes.length != 0)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; ++i) {
                int b = (int) bytes[i];
                b = b & 255;
                for (int mask = 0x80; mask != 0;) {
                    sb.append((mask & b) == 0 ? '0' : '1');
                    mask >>= 1;
                }
            }
            ret = leftPadString(sb.toString(), bytes.length*8, "0");
        }
        return ret;
    }

    public static String toOctalString(byte[] bytes, boolean bigEndian) {
        String ret = "";
        if ((bytes != null) && (bytes.length != 0)) {
            int radix = 8;
            // The bytes are read as one unsigned big-endian number, padded to ceil(bits / 3)
            // digits: {0xFF} gives 377, and two bytes pad to 6 digits.
            BigInteger value = new BigInteger(1, bytes);
            ret = leftPadString(value.toString(radix), (int)Math.ceil((bytes.length * 8)/3.0), "0");
        }
        return ret;
    }


    public static String toHexString(byte[] bytes, boolean bigEndian, boolean uppercase) {
        String ret = "";
        if ((bytes != null) && (bytes.length != 0)) {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // %02X prints a Byte as its unsigned two-digit value, so (byte) 0xA0 gives A0.
                sb.append(String.format("%02X", b));
            }
            ret =  uppercase ? sb.toString() : sb.toString().toLowerCase();
        }
        return ret;
    }

    public static String leftPadString(String strString, int size, String strPad)
    {
       return StringUtils.leftPad(strString,size,strPad);
    }

    /**
     * Returns the last len characters, or the whole string when it is no longer than len.
     */
    public static String tail(String str, int len)
    {
        if (str.length() <= len) return str;
        return str.substring(str.length() - len);
    }

}
