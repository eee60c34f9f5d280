/*
 * Stand-in for the NA server's mDNS announcement: the "_naio._tcp.local." service that the
 * program's Servers > Discover... (ServerDiscoveryPanel) listens for. It announces the stand-in's
 * pipe port on the address it is bound to, with the TXT entry "fn" (the friendly name, the
 * registry's systemid) that the discovery list shows.
 *
 * It sends multicast, so StandIn starts it only when asked (--mdns true); run that only inside a
 * network namespace made for it (see the README), bound to that namespace's interface address.
 */
package com.sybero.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public class StandInMdns implements Closeable {

	static final String TYPE = "_naio._tcp.local.";

	private final JmDNS dns;

	public StandInMdns(InetAddress bind, String name, int port) throws IOException {
		dns = JmDNS.create(bind, name);
		Map<String, String> txt = new HashMap<>();
		txt.put("fn", name);
		dns.registerService(ServiceInfo.create(TYPE, name, port, 0, 0, txt));
	}

	@Override
	public void close() throws IOException {
		dns.unregisterAllServices();
		dns.close();
	}
}
