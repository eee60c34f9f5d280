/*
 * Holds a proxy socket endpoint paired with optional password credentials, and compares instances
 * by value. Two instances are equal when their endpoints are equal and their credentials are
 * either both absent or match on both user name and password characters.
 */
package com.sybero.desktop.net;

import com.sybero.util.net.SocketEndpoint;

import java.net.PasswordAuthentication;
import java.util.Arrays;
import java.util.Objects;

public class ProxyInfo {

	public final SocketEndpoint Endpoint;
	public final PasswordAuthentication Auth;

	public ProxyInfo(SocketEndpoint proxyEndpoint, PasswordAuthentication proxyAuth) {
		Endpoint = proxyEndpoint;
		Auth = proxyAuth;
	}

	public ProxyInfo(SocketEndpoint proxyEndpoint) {
		this(proxyEndpoint, null);
	}

	/**
	 * Keeps the endpoint of cp but replaces its credentials with newAuth, which may be null.
	 */
	public ProxyInfo(ProxyInfo cp, PasswordAuthentication newAuth) {
		Endpoint = cp.Endpoint;
		Auth = newAuth;
	}

	@Override
	public String toString() {
		return NetworkUtils.address(Endpoint.getAddress(), Endpoint.getPort());
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ProxyInfo) {
			ProxyInfo that = (ProxyInfo) o;
			return Objects.equals(this.Endpoint, that.Endpoint)
					&& equals(this.Auth, that.Auth);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 53 * hash + Objects.hashCode(this.Endpoint);
		hash = 53 * hash + hashCode(this.Auth);
		return hash;
	}

	/**
	 * Adds the user name's hash to the hash of the password read as a String. Credentials that are
	 * equal under equals therefore hash the same, and absent credentials give 0.
	 */
	private static int hashCode(PasswordAuthentication auth) {
		if (auth == null) {
			return 0;
		}
		return auth.getUserName().hashCode()
				+ new String(auth.getPassword()).hashCode();
	}

	private static boolean equals(PasswordAuthentication a1, PasswordAuthentication a2) {
		if (a1 != null && a2 != null) {
			return Objects.equals(a1.getUserName(), a2.getUserName())
					&& Arrays.equals(a1.getPassword(), a2.getPassword());
		}
		// Reached when at least one side is null, so an instance with credentials never equals one
		// without them.
		return a1 == null && a2 == null;
	}

}
