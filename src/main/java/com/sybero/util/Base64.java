/*
 * Converts bytes to and from Base64 text using the standard 64-character alphabet with '='
 * padding. Decoding skips any character outside the alphabet, so padding and line breaks are
 * ignored.
 */
package com.sybero.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {
    
    // Conversion table.
    protected static String base64Chars =
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
    // Encode the specified data and return it as a String.
    public static String encode( byte[] rawData ) {
	StringBuffer sb = new StringBuffer();
	int rawLength = rawData.length;
	int i;

	// Each full group of three bytes becomes four 6-bit indices: the bytes of "Man" (77, 97, 110)
	// give 19, 22, 5, 46, that is "TWFu"; afterwards i points at the first leftover byte.
	for ( i = 0; i < rawLength - 2; i += 3 ) {
	    sb.append( base64Chars.charAt( ( rawData[i] & 0xfc ) >> 2 ) );
	    sb.append( base64Chars.charAt( ( ( rawData[i] & 0x03 ) << 4 ) | ( ( rawData[i + 1] & 0xf0 ) >> 4 ) ) );
	    sb.append( base64Chars.charAt( ( ( rawData[i + 1] & 0x0f ) << 2 ) | ( ( rawData[i + 2] & 0xc0 ) >> 6 ) ) );
	    sb.append( base64Chars.charAt( rawData[i + 2] & 0x3f ) );
	}
	switch ( rawLength % 3 ) {
	    case 1:
		sb.append( base64Chars.charAt( ( rawData[i] & 0xfc ) >> 2 ) );
		sb.append( base64Chars.charAt( ( rawData[i] & 0x03 ) << 4 ) );
		sb.append( "==" );
		break;
	    case 2:
		sb.append( base64Chars.charAt( ( rawData[i] & 0xfc ) >> 2 ) );
		sb.append( base64Chars.charAt( ( ( rawData[i] & 0x03 ) << 4 ) | ( ( rawData[i + 1] & 0xf0 ) >> 4 ) ) );
		sb.append( base64Chars.charAt( ( rawData[i + 1] & 0x0f ) << 2 ) );
		sb.append( '=' );
		break;
	}
	return sb.toString();
    }

    // Decode the specified data and return it as a byte array.
    public static byte[] decode( String base64Data ) 
    	throws IOException 
  	{
	    ByteArrayOutputStream decoded = new ByteArrayOutputStream();

	    int combine = 0;
	    int groups = 0;
	    for ( int i = 0; i < base64Data.length(); i++ )
	    {
	    	int c = base64Chars.indexOf(base64Data.charAt(i));

	    	if(  c != -1  ) 
	    	{
	    		// groups holds the number of bits still pending in combine (6, 4 or 2), so four
	    		// characters produce three bytes.
	    		int leftShift = 8-groups;

	    		if(groups > 0 ) {
		    		// write keeps only the low eight bits, dropping the unmasked high bits left in
		    		// combine.
		    		decoded.write( combine | (( c >> (6-leftShift))));
		    		combine = c << (2+leftShift);
		    		groups = 6-leftShift;
	    		}
	    		else {
	    			combine = c << 2;
	    			groups = 6;
	    		}
	    	}
	    }
	    return decoded.toByteArray();
	}
}
