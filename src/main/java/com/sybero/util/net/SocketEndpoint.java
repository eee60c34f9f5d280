/*
 * Immutable pair of an address string and a port, where the address must not be null and an empty
 * address means none is set. The address is classed as an IPv4 literal, an IPv6 literal or,
 * failing both, a hostname. Equality and hashing use only the address text and the port, so a
 * SocketModeEndpoint equals a plain endpoint with the same address and port whatever its mode.
 */
package com.sybero.util.net;

import com.sybero.net.IPAddressUtil;
import java.net.InetSocketAddress;

public class SocketEndpoint
{
	private final String address;
	private final int port;
	
	public static enum Mode
	{
		TCP( "TCP" ),
		Unicast( "UDP Unicast" ),
		Multicast( "UDP Multicast" ),
		/**
		 * None displays as an empty string.
		 */
		None( "" ),
		;
		
		private final String display;
		Mode( final String display )
		{
			this.display = display;
		}
		
		@Override
		public String toString(){ return display; }
	}
	
	public SocketEndpoint( final String address, final int port )
	{
		if( address == null )
			throw new IllegalArgumentException( "address cannot be null" );
		
		this.address = address;
		this.port = port;
	}
	
	public boolean isIPv4(){ return IPAddressUtil.isIPv4LiteralAddress( getAddress() ); }
	public boolean isIPv6(){ return IPAddressUtil.isIPv6LiteralAddress( getAddress() ); }
	/**
	 * Anything that is not an IP literal counts as a hostname, including an empty address.
	 */
	public boolean isHostname(){ return ! isIPv4() && ! isIPv6(); }
	
	public boolean isAddressed(){ return ! getAddress().isEmpty(); }
	
	public String getAddress(){ return address; }
	
	public int getPort(){ return port; }
	
	/**
	 * The port is not range-checked here; InetSocketAddress rejects ports outside 0 to 65535 with
	 * an IllegalArgumentException.
	 */
	public InetSocketAddress toInetSocketAddress(){ return new InetSocketAddress( getAddress(), getPort() ); }
	
	public boolean isPortEquals( final int port )
	{
		return getPort() == port;
	}
	
	public boolean isPortEquals( final SocketEndpoint se )
	{
		return getPort() == se.getPort();
	}
	
	@Override
	public int hashCode()
	{
		int hash = 7;
		hash = 53 * hash + getAddress().hashCode();
		hash = 53 * hash + getPort();
		return hash;
	}
	
	@Override
	public boolean equals( final Object o )
	{
		if( o instanceof SocketEndpoint )
		{
			final SocketEndpoint se = (SocketEndpoint) o;
			// Addresses compare as text, so two spellings of the same IPv6 address make different
			// endpoints.
			return getAddress().equals( se.getAddress() ) && getPort() == se.getPort();
		}
		
		return false;
	}
	
	@Override
	public String toString(){ return getAddress() + ":" + getPort(); }
	
	public static class SocketModeEndpoint extends SocketEndpoint
	{
		private final Mode mode;
		
		public SocketModeEndpoint( final Mode mode, final SocketEndpoint endpoint )
		{
			this( mode, endpoint.getAddress(), endpoint.getPort() );
		}
		
		public SocketModeEndpoint( final Mode mode, final String address, final int port )
		{
			super( address, port );
			this.mode = mode;
		}
		
		public Mode getMode(){ return this.mode; }
		
		/**
		 * Mode TCP with "host" and port 80 prints "TCP=>host:80".
		 */
		@Override
		public String toString(){ return getMode() + "=>" + super.toString(); }
	}
}
