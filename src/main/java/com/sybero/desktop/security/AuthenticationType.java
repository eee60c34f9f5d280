/*
 * Defines the two ways a connection can authenticate, by password or by client certificate, and
 * the exceptions that report a failed login. AuthenticationFailureException keeps the type of
 * login that failed next to the credentials handed to its superclass. The constructors that take a
 * GenesisServer read both values from that server when the exception is built.
 * AuthenticationChangeRequiredException is always tagged Password.
 */
package com.sybero.desktop.security;

import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.SybeRo.Credentials;
import com.sybero.desktop.GenesisServer;

public enum AuthenticationType
{
	Password,
	Certificate;

	public static class AuthenticationFailureException extends UnauthorizedCredentialException
	{
		private final AuthenticationType authenticationType;

		public AuthenticationFailureException(GenesisServer server)
		{
			// Reads the server's current type and credentials at construction, so later changes on
			// the server do not alter an exception already built.
			this(server.getAuthenticationType(), server.getCredentials());
		}

		public AuthenticationFailureException(Throwable cause, GenesisServer server)
		{
			super(server.getCredentials(), cause);
			this.authenticationType = server.getAuthenticationType();
		}

		public AuthenticationFailureException(AuthenticationType authenticationType, Credentials credentials)
		{
			super(credentials);
			this.authenticationType = authenticationType;
		}

		public AuthenticationFailureException(Throwable cause, AuthenticationType authenticationType, Credentials credentials)
		{
			super(credentials, cause);
			this.authenticationType = authenticationType;
		}

		public AuthenticationType getAuthenticationType()
		{
			return authenticationType;
		}
	}

	public static class AuthenticationChangeRequiredException extends AuthenticationFailureException
	{
		public AuthenticationChangeRequiredException(Credentials credentials)
		{
			super(Password, credentials);
		}
	}
}
