package com.sybero.CORBA.util;

import com.sybero.desktop.GenesisServer;

import java.net.InetSocketAddress;

/**
 * A lookup associating a server, and the network address used to contact it.
 * 
 */
public class LookupResult {
	/**
	 * Both fields are final and set only by the constructor.
	 */
	public final GenesisServer Server;
	public final InetSocketAddress Address;

	public LookupResult(final GenesisServer server, final InetSocketAddress address) {
		Server = server;
		Address = address;
	}

	@Override
	public String toString() {
		return "Server=" + Server + ", Address=" + Address;
	}

}
