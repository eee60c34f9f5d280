package com.sybero.desktop.security;

import com.sybero.desktop.GenesisServer;

import java.security.GeneralSecurityException;

/**
 * A general security exception indicating that a requirement set by a server's
 * security policy was violated
 * 
 */
public abstract class SecurityRequirementException extends GeneralSecurityException {
	/**
	 * Kept so that handlers can tell which server's policy was violated.
	 */
	private final GenesisServer server;

	public SecurityRequirementException(GenesisServer server) {
		super("Security requirement violation");
		this.server = server;
	}

	/**
	 * Takes the cause's localized message, so a null cause throws NullPointerException.
	 */
	public SecurityRequirementException(GenesisServer server, Throwable t) {
		super(t.getLocalizedMessage(), t);
		this.server = server;
	}

	public SecurityRequirementException(GenesisServer server, String message) {
		super(message);
		this.server = server;
	}

	public SecurityRequirementException(GenesisServer server, String message, Throwable cause) {
		super(message, cause);
		this.server = server;
	}

	/**
	 * @return GenesisServer The server that generated the exception
	 */
	public GenesisServer getServer() {
		return this.server;
	}

	/*-
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// Returns the plain message with no localisation applied.
		return getMessage();
	}

	/**
	 * An exception indicating that an un-encrypted channel is not permitted
	 * 
	 */
	public static class TunnelRequirement extends SecurityRequirementException {
		public TunnelRequirement(GenesisServer server) {
			super(server, "Unencrypted API communications not permitted");
		}

		public TunnelRequirement(GenesisServer server, String message, Throwable cause) {
			super(server, message, cause);
		}

	}

	/**
	 * An exception indicating that the protocol of the server's base URL is not
	 * permitted
	 * 
	 */
	public static class HttpsRequirement extends SecurityRequirementException {
		public HttpsRequirement(String cause, GenesisServer server) {
			// The server, its base URL and cause must all be non-null, and an empty cause adds
			// nothing. With protocol http and cause "policy", the message is "Protocol http not
			// permitted, policy".
			super(server, "Protocol " + server.getBaseURL().getProtocol() + " not permitted"
					+ (cause.isEmpty() ? "" : ", " + cause));
		}

	}

}
