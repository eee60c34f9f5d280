/*
 * Static helpers for network settings. They cover an IPAddress value type holding a byte array and
 * its family, an RFC 1123 hostname check that HostnameValidator wraps, a literal-address test, and
 * IPv4Utils, which does byte-wise mask and range arithmetic. The mask and range methods index
 * bytes 0 to 3 of each address array directly.
 */
package com.sybero.util.net;

import com.sybero.net.IPAddressUtil;
import com.sybero.config.COProperty;
import com.sybero.config2.AdapterUtils;
import com.sybero.config2.Configurable;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyValidator;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils
{
	private NetworkUtils(){}
	
	public static interface NetworkChangeSupport
	{
		public Configurable.ReconfigurationAction getReconfigurationAction();
		
		public boolean isCriticalChange();
	}
	
	public interface Context
	{
		public boolean isValidNextHop( String nexthop );
		public int getNIC( String nic );
	}
	
	public static class IPAddress
	{
		public static enum Family{ IPv4, IPv6 }
		
		private final byte[] addr;
		private final Family family;
		
		public IPAddress( byte[] addr, Family family )
		{
			// The array is copied, so later changes to the caller's array do not alter this
			// address; getAddress() copies it again on the way out.
			this.addr = new byte[ addr.length ];
			System.arraycopy( addr, 0, this.addr, 0, this.addr.length );
			this.family = family;
		}
		
		public IPAddress( java.net.InetAddress address )
		{
			// Any InetAddress that is not an Inet6Address is classed as IPv4.
			this.family = ( address instanceof Inet6Address ? Family.IPv6 : Family.IPv4 );
			this.addr = address.getAddress();
		}

        public Family getFamily(){ return family; }
	
		public String toString()
		{
			// InetAddress.getByAddress accepts only 4 or 16 bytes; for any other length the
			// exception text is returned in place of an address.
			try{
				return this.getByAddress().getHostAddress(); }
			catch( UnknownHostException uhe ){
				return uhe.toString();
			}
		}
	
		public InetAddress getByAddress() throws UnknownHostException
		{
            return InetAddress.getByAddress( addr );
		} //Converts to a InetAddress
	
		public byte[] getAddress()
		{
			byte[] temp = new byte[ this.addr.length ];
			System.arraycopy( this.addr, 0, temp, 0, temp.length );
			return temp;
		}
		
		@Deprecated
		public int toInt() throws UnsupportedOperationException
		{
			throw new UnsupportedOperationException( "Legacy API signature support: IPv4/IPv6 development pending." );
		}
	}
	
	public static class HostnameValidator extends AdapterUtils.ApplicableStringValidator
	{
		public HostnameValidator( COProperty property )
		{
			super( property, new HostnamePropertyValidator() );
		}
	}
	
	/**
	 * Logic for RFC 1123 validation
	 */
	public static class HostnamePropertyValidator implements PropertyValidator< String >
	{
		/**
		 * Checks characters until the first invalid one; an empty array counts as valid.
		 */
		public static boolean isValid( final char... chars )
		{
			boolean valid = true;
			for( int i = 0; valid && i < chars.length; ++i )
				valid = isValid( chars[ i ] );
			
			return valid;
		}
		
		public static boolean isValid( final char c )
		{
			// Only lowercase letters, digits and dash pass. validate() lowercases each label
			// first, so uppercase hostnames are accepted.
			return ( c >= '0' && c <= '9' )
				|| ( c >= 'a' && c <= 'z' )
				|| ( c == '-' )
				;
		}
		
		@Override
		public ValidationResult validate( String hostname ) throws Property.PropertyIOException
		{
			// Null and blank input are trimmed to empty and return Success.
			hostname = ( null == hostname ? "" : hostname.trim() );
			if( ! hostname.isEmpty() )
			{
				// Checks on the whole name run before the split into labels: length over 255, an
				// empty label from "..", a dash at either end, or a leading dot.
				if( hostname.length() > 255 )
					return new ValidationResult( "must have a length between 1 - 255 characters, all characters included (RFC 1123)." );
				else if( hostname.contains( ".." ) )
					return new ValidationResult( "cannot have blank label (consecutive dot delimiters)." );
				else if( hostname.startsWith( "-" ) || hostname.endsWith( "-" ) || hostname.startsWith( "." ) )
					return new ValidationResult( "cannot start with a dot or start/end with a dash (RFC 1123)." );
					
				// String.split drops trailing empty strings, so "host.example." yields the labels
				// "host" and "example" and passes.
				String[] labels = hostname.split( "\\." );
				
				if( labels.length < 1 )
					labels = new String[]{ hostname };
				
				for( final String label : labels )
				{
					final int length = label.length();
					// Each label must have 1 to 63 characters and must not begin or end with a
					// dash; "a-b" passes and "a-" fails.
					if( length < 1 || length > 63 )
						return new ValidationResult( "label [" + label + "] must have a length between 1 - 63 characters (RFC 1123)" );
					else if( label.startsWith( "-" ) || label.endsWith( "-" ) || label.startsWith( "." ) )
						return new ValidationResult( "labels cannot start with a dot or start/end with a dash (RFC 1123)." );
					if( ! isValid( label.toLowerCase().toCharArray() ) )
						return new ValidationResult( "labels may only contain characters [a-z] case insensitive, [0-9], and dash [-] (RFC 1123)." );
				}
			}
			return ValidationResult.Success;
		}
	}
	
	public static boolean isValidAddress( final String address )
	{
		// Both parsers always run; when the text parses as an IPv4 literal, the IPv4 rule decides
		// the result.
		byte[] addr = IPAddressUtil.textToNumericFormatV4( address );
		byte[] addr2 = IPAddressUtil.textToNumericFormatV6( address );

		if( null != addr ) //valid IPv4 address
			return ( ( addr[ 3 ] & 0xFF ) < 251 ); //rejects a last octet of 251 - 255
	    else if( null != addr2 ) //valid IPv6 address
	           return true;
	    else //neither IPv4 nor IPv6
		   return false;
	}
	
	public static final class IPv4Utils
	{
		public static IPAddress parseAddress( String address ) throws IllegalArgumentException
		{
			// Text not in IPv4 numeric form makes this null, which becomes an
			// IllegalArgumentException.
			byte[] addr = IPAddressUtil.textToNumericFormatV4( address );

			if( addr == null )
				throw new IllegalArgumentException( "Invalid internet protocol (IPv4) address: " + address );
			else
				return new IPAddress( addr, IPAddress.Family.IPv4 );
		}
		
		public static String formatAddress( IPAddress address )
		{
			final byte addr[] = address.addr;
			StringBuilder builder = new StringBuilder();
			for( int i = 0; i < addr.length; ++i )
			{
				// Masking with 255 prints each byte unsigned, so byte -1 appears as 255.
				builder.append( String.valueOf( addr[ i ] & 255 ) );
				if( i != addr.length - 1 )
					builder.append( '.' );
			}
			return builder.toString();
		}
		
		public static IPAddress convertAddress( int address )
		{
			// Splits the int big-endian, so 0x01020304 becomes bytes 1, 2, 3, 4.
			final byte[] addr = new byte[ 4 ];
			addr[ 0 ] = ( byte )( address >> 24 & 0xff );
			addr[ 1 ] = ( byte )( address >> 16 & 0xff );
	        addr[ 2 ] = ( byte )( address >> 8 & 0xff );
	        addr[ 3 ] = ( byte )( address & 0xff );
	        return new IPAddress( addr, IPAddress.Family.IPv4 );
		}
	
		/**
		 * Keeps the network bits of the start address and sets every host bit, giving the last
		 * address of the range. For example, a last byte of 10 under mask byte 240 gives (10 &
		 * 240) | 15 = 15.
		 */
		public static IPAddress getAddressRangeEnd( IPAddress startAddress, IPAddress subnetMask )
		{
			byte[] addr = new byte[ 4 ];
			for( int i = 0; i < 4; i++ )
			{
				addr[ i ] = ( byte ) ( startAddress.addr[ i ] & subnetMask.addr[ i ] ); //masks a copy of the start address
				addr[ i ] = ( byte ) ( addr[ i ] | ~subnetMask.addr[ i ] );
			}
			return new IPAddress( addr, IPAddress.Family.IPv4 );
		}
		
		/**
		 * A mask bit is 1 where the two addresses agree and 0 where they differ. Equal bytes give
		 * 255, last bytes 0 and 255 give 0, and bytes that differ only in middle bits give a
		 * non-contiguous mask.
		 */
		public static IPAddress getSubnetMask( IPAddress fromAddress, IPAddress toAddress )
		{
			byte[]addr = new byte[ 4 ];
			for( int i = 0; i < 4; i++ )
			{
				addr[ i ] = ( byte ) ~( fromAddress.addr[ i ] ^ toAddress.addr[ i ] );
			}
			return new IPAddress( addr, IPAddress.Family.IPv4 );
		}
	
		public static int getMaxSubnetMaskHostBits( IPAddress mask )
		{
			int hostBits = 0;
			for( int i = 3; i >= 0; )
			{
				if( mask.addr[ i ] == 0 )
				{
					hostBits += 8;
					--i;
				}
				else
				{
					int bitCheck = mask.addr[ i ];
					while( ( bitCheck & 1 ) == 0 )
					{
						++hostBits;
						bitCheck >>= 1;
					}
					break;
				}
			}
			return hostBits;
		}
	
		public static IPAddress getSubnetMask( int cidr )
		{
			byte addr[] = new byte[ 4 ];
			for( int i = 24, j = 0; j < 4; j++ )
			{
				if( i >= cidr )
					addr[ j ] = -1;
				else
				{
				    if( cidr % 8 != 0 || cidr == 0 )
				    	addr[ j ] = ( byte )( 255 << cidr % 8 ); 
				    else
				    	addr[ j ] = 0;

					break;
				}
				i -= 8;
			}
			return new IPAddress( addr, IPAddress.Family.IPv4 );
		}
	
		public static boolean isSameSubnet( IPAddress address1, IPAddress address2, IPAddress subnetMask )
		{
			// Two addresses share a subnet when no bit selected by the mask differs; each byte is
			// tested with XOR and then AND.
			for( int i = 0; i < 4; i++ )
				if( ( ( address1.addr[ i ] ^ address2.addr[ i ] ) & subnetMask.addr[ i ] ) != 0 )
					return false;
	
			return true;
		}
		
		private IPv4Utils(){}
	}
}
