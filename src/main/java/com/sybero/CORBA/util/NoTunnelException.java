package com.sybero.CORBA.util;

import com.sybero.SybeRo.NaURL;

import java.net.URL;

/**
 * Raised when a lookup requires a tunnel; carries the lookup result.
 * 
 */
public class NoTunnelException extends NaURL.ProtocolRequirementException {
	/**
	 * Carries the lookup result to whoever catches this exception.
	 */
	public final LookupResult Result;

	public NoTunnelException(final URL target, final LookupResult result) {
		super(target);
		Result = result;
	}
}
