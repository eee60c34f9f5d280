package com.sybero.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A class made up of static functions meant to help
 * pack values into bytes or unpack bytes into values
 */
public class ByteUtils {

    /**
     * Converts a byte array into a hex string representation.  
     * @param bytes A byte array
     * @return a hex string
     */
    public static String toHex(byte... bytes) {
        StringBuilder sb = new StringBuilder();
        // Once the first nonzero byte is seen, every later byte is written, zeros included. An
        // empty or all-zero array yields "".
        boolean started = false;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            //can ignore any leading zeros
            if (!started) {
                started = (b & 0xFF) != 0;
            }
            if (started) {
                // For a byte argument %X prints the unsigned two's complement value, so (byte)
                // 0xFF gives "FF" with no minus sign. The 02 width keeps two digits per byte.
                sb.append(String.format("%02X", b));
            }
        }
        String hexString = sb.toString().toLowerCase();
        // Leading zero bytes were skipped, but the first kept byte can still begin with a zero
        // digit, and dropping that one character leaves the minimal form. For {0x00, 0x0A, 0xFF}
        // the builder holds "0AFF", which becomes "aff".
        hexString = hexString.startsWith("0") ? hexString.substring(1) : hexString;

        return hexString;
    }

    /**
     * Unpacks the first 2 bytes of the supplied byte array into a signed short (big endian)
     * 
     * @param b byte array to unpack
     * @return signed short value
     */
    public static short toShort(byte[] b) {
        return toShort(b, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Unpacks the first 2 bytes of the supplied byte array into short 
     * with supplied endianess
     * 
     * @param b byte array to unpack
     * @return short
     */
    public static short toShort(byte[] b, ByteOrder order) {
        return toShort(b, 0, order);
    }

    /**
     * Unpacks the 2 bytes of the supplied byte array into a signed 2 byte short at the
     * start index, with supplied endianess
     * 
     * @param b byte array to unpack
     * @param start start index
     * @return return short
     */
    public static short toShort(byte[] b, int start, ByteOrder order) {
        // Throws IllegalArgumentException when fewer than 2 bytes are available from start. Bytes
        // past start + 2 are ignored.
        sizeCheck(b, start, 2);
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(order);
        bb.put(b, start, 2);
        // put advances the buffer position, so the value is read at absolute index 0 and the
        // buffer is never flipped. {0x01, 0x02} gives 258 big endian and 513 little endian.
        return bb.getShort(0);
    }
    
    /**
     * Unpacks the 4 bytes of the supplied byte array into a 4 byte signed integer
     * (big endian)
     * 
     * @param b byte array to unpack
     * @return return signed integer value
     */
    public static int toInteger(byte[] b) {
        return toInteger(b, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Unpacks the first 4 bytes of the supplied byte array into 
     * a signed integer with supplied endianess
     * 
     * @param b byte array to unpack
     * @return return signed integer value
     */
    public static int toInteger(byte[] b, ByteOrder order) {
        return toInteger(b, 0, order);
    }

    /**
     * Unpacks the 4 bytes of the supplied byte array into a 4 byte signed integer
     * at the indicated start index, with supplied endianess
     * 
     * @param b byte array to unpack
     * @param start index start
     * @return return signed integer value
     */
    public static int toInteger(byte[] b, int start, ByteOrder order) {
        // Throws IllegalArgumentException when fewer than 4 bytes are available from start.
        sizeCheck(b, start, 4);
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(order);
        bb.put(b, start, 4);
        // The result is signed: {0xFF, 0xFF, 0xFF, 0xFE} big endian gives -2.
        return bb.getInt(0);
    }

    /**
     * Unpacks the first 8 bytes into a signed long value (big endian). 
     * @param b byte array to unpack
     * @return unpacked signed long value
     */
    public static long toLong(byte[] b) {
        return toLong(b, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Unpacks the first 8 bytes into a signed long value, 
     * with supplied endianess
     * 
     * @param b byte array to unpack
     * @return unpacked signed long value
     */
    public static long toLong(byte[] b, ByteOrder order) {
        return toLong(b, 0, order);
    }

    /**
     * Unpacks the the 8 bytes at the indicated start index into a signed long value, 
     * with supplied endianess
     * 
     * @param b byte array to unpack
     * @return unpacked signed long value
     */
    public static long toLong(byte[] b, int start, ByteOrder order) {
        // Throws IllegalArgumentException when fewer than 8 bytes are available from start.
        sizeCheck(b, start, 8);
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(order);
        bb.put(b, start, 8);
        return bb.getLong(0);
    }
    
    /**
     * Packs the supplied 2 byte char into a byte array (big endian)
     * @param a char to pack
     * @return byte array
     */
    public static byte[] toBytes(char a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Packs the supplied 2 byte char into a byte array, with supplied endianess
     * @param a char to pack
     * @return byte array
     */
    public static byte[] toBytes(char a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(order);
        bb.putChar(a);
        // The returned array is the backing array of a buffer allocated on this call. 'A' (0x41)
        // gives {0x00, 0x41} big endian and {0x41, 0x00} little endian.
        return bb.array();
    }
    
    /**
     * Packs the supplied 2 byte signed short into a byte array, big endian 
     * @param a 2 byte signed short
     * @return byte array
     */
    public static byte[] toBytes(short a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * Packs the supplied 2 byte signed short into a byte array, with supplied endianess.
     * @param a a 2 byte signed short
     * @param order byte endianess
     * @return byte array
     */
    public static byte[] toBytes(short a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.order(order);
        bb.putShort(a);
        return bb.array();
    }

    /**
     * Packs the supplied 4 byte signed integer into a byte array, big endian
     * @param a 4 byte signed integer
     * @return byte array
     */
    public static byte[] toBytes(int a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Packs the supplied 4 byte signed integer into a byte array, with supplied endianess
     * @param a 4 byte signed integer
     * @return byte array
     */
    public static byte[] toBytes(int a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(order);
        bb.putInt(a);
        // 1 gives {0, 0, 0, 1} big endian and {1, 0, 0, 0} little endian.
        return bb.array();
    }
    
    /**
     * Packs the supplied 8 byte signed long into a byte array, big endian
     * @param a 8 byte signed long
     * @return byte array
     */
    public static byte[] toBytes(long a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * Packs the supplied 8 byte signed long into a byte array, with supplied endianess
     * @param a 8 byte signed long
     * @return byte array
     */
    public static byte[] toBytes(long a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(order);
        bb.putLong(a);
        return bb.array();
    }
    
    /**
     * Packs the supplied float value, represented as a 
     * IEEE 754 floating point "single format" bit layout, into a byte array 
     * (big endian)
     * @param a 32-bit floating point value
     * @return byte array 
     */
    public static byte[] toBytes(float a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * Packs the supplied float value, represented as a 
     * IEEE 754 floating point "single format" bit layout, into a byte array 
     * with supplied endianess
     * @param a 32-bit floating point value
     * @return byte array 
     */
    public static byte[] toBytes(float a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(order);
        bb.putFloat(a);
        // The raw IEEE 754 bits are written, so 1.0f becomes {0x3F, 0x80, 0x00, 0x00} big endian.
        return bb.array();
    }
    
    /**
     * Packs the supplied double value, represented as a 
     * IEEE 754 floating point "double format" bit layout, into a byte array 
     * (big endian) 
     * @param a 64-bit float
     * @return byte array
     */
    public static byte[] toBytes(double a) {
        return toBytes(a, ByteOrder.BIG_ENDIAN);
    }
    
    /**
     * Packs the supplied double value, represented as a 
     * IEEE 754 floating point "double format" bit layout, into a byte array 
     * with supplied endianess
     * @param a 64-bit float
     * @return byte array
     */
    public static byte[] toBytes(double a, ByteOrder order) {
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.order(order);
        bb.putDouble(a);
        return bb.array();
    }

    public static String byteArrayToString(byte[] ba) {
        // Covers the whole array. A null array throws NullPointerException here.
        return byteArrayToString(ba, 0, ba.length);
    }

    /**
     * Takes a byte array and extracts a string, starting at the specified
     * index, and copies len number of bytes and converts it to a string.
     *
     * @param ba byte array
     * @param i start index
     * @param len number of bytes to copy
     * @return extracted string, cut off at the first non-printable byte
     */
    public static String byteArrayToString(byte[] ba, int i, int len) {

        // A window reaching past the end of the array returns an empty string instead of throwing.
        if (ba.length < i + len) {
            return "";
        }

        // Decodes with the platform default charset, not a fixed one.
        String sValue = new String(ba, i, len);

        // String.matches has to match the whole string. This branch is taken only when the decoded
        // value is a single character that is not a letter, digit or underscore, and the result is
        // then empty.
        if (sValue.matches("^\\W")) {
            sValue = "";
        } else {
            int j = i;
            // Bytes are signed, so ba[j] <= 128 never rejects anything. The scan stops at the
            // first byte below 32 (a control character, NUL included) or at any negative byte,
            // meaning 0x80 to 0xFF. For the bytes 'A', 'B', 0x00, 'C' it stops with j - i = 2.
            while (j < (i + len) && ba[j] >= 32 && ba[j] <= 128) {
                j++;
            }
            // Every accepted byte is in the ASCII range, so their count serves as the character
            // length of the kept prefix. "AB\0C" becomes "AB".
            sValue = sValue.substring(0, j - i);
        }

        return sValue;
    }

    /**
     * Converts the supplied String to byte array, using US-ASCII encoding if
     * possible, otherwise default encoding
     *
     * @param str supplied string to be converted
     *
     * @return Byte array
     */
    public static byte[] stringToByteArray(String str) {
        // Every Java platform must support US-ASCII, so this overload does not reach the fallback.
        return stringToByteArray(str, "US-ASCII");
    }

    /**
     * Converts the supplied String to byte array, using specified encoding
     * if supported, otherwise default encoding
     *
     * @param str supplied string to be converted
     *
     * @return Byte array
     */
    public static byte[] stringToByteArray(String str, String sEncoding) {

        byte[] ba = null;
        try {
            // An unknown encoding name is not passed on to the caller. A warning goes to standard
            // error and the platform default charset is used instead. Characters the charset
            // cannot encode become its replacement byte, which is '?' for US-ASCII.
            ba = str.getBytes(sEncoding);
        } catch (UnsupportedEncodingException e) {
            System.err.println("WARNING: " + e);
            ba = str.getBytes();
        }

        return ba;

    }
    
    /**
     * Requires at least size bytes from start to the end of b. A negative start passes this check
     * and then fails inside ByteBuffer.put with IndexOutOfBoundsException.
     */
    private static void sizeCheck(byte[] b, int start, int size) {
        if (b.length < start + size) {
            throw new IllegalArgumentException("buffer contains less than required bytes ("
                    + size + ")");
        }
    }

    private ByteUtils() {
        //disallow instantiations
    }
}
