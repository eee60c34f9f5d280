package com.sybero.desktop.security;

import javax.security.auth.login.LoginException;

/**
 * An exception indicates the problem with the server's proxy authentication
 * information
 * 
 */
public class ProxyAuthException extends LoginException {

	/**
	 * As a LoginException, it is caught by handlers of general login failures.
	 */
	public ProxyAuthException() {
		super();
	}

	public ProxyAuthException(String msg) {
		super(msg);
	}

}
