package com.sybero.config;

import com.sybero.NAServer;
import com.sybero.SybeRo.AuthenticationSupport;
import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.PasswordAuthenticationSupport;
import com.sybero.SybeRo.Registry;
import com.sybero.util.Authenticator;
import com.sybero.util.RTIException;
import com.sybero.util.text.IllegalEncodingException;
import com.sybero.util.text.TextUtils;

import java.io.IOException;
import java.net.PasswordAuthentication;

/**
 * The Class RegistryEx.
 */
public class RegistryEx extends Registry implements PasswordAuthenticationSupport {

	/** The direct. */
	private AuthenticationSupport direct;

	/** The indirect. */
	private Authenticator.AuthenticatorSupport indirect;

	/**
	 * Instantiates a new registry ex.
	 *
	 * @param aHost the a host
	 * @throws RTIException the RTI exception
	 */
	public RegistryEx(String aHost) throws RTIException {
		super(aHost);
	}

	/**
	 * Instantiates a new registry ex.
	 *
	 * @param aHost the a host
	 * @param aCredentials the a credentials
	 * @throws RTIException the RTI exception
	 */
	public RegistryEx(String aHost, Credentials aCredentials) throws RTIException {
		super(aHost, aCredentials);
	}

	/**
	 * Gets the authentication support.
	 *
	 * @return the authenticationSupport
	 */
	public AuthenticationSupport getAuthenticationSupport() {
		return direct;
	}

	/**
	 * Sets the authentication support.
	 *
	 * @param aSupport the authenticationSupport to set
	 */
	public void setAuthenticationSupport(AuthenticationSupport aSupport) {
		this.direct = aSupport;
	}

	/**
	 * Gets the authenticator support.
	 *
	 * @return the indirect
	 */
	public Authenticator.AuthenticatorSupport getAuthenticatorSupport() {
		return indirect;
	}

	/**
	 * Sets the authenticator support.
	 *
	 * @param aSupport the indirect to set
	 */
	public void setAuthenticatorSupport(Authenticator.AuthenticatorSupport aSupport) {
		this.indirect = aSupport;
	}

	/**
	 * Sets the authentication.
	 *
	 * @param aNewBasicAuthentication the new basic authentication
	 */
	public void setAuthentication(PasswordAuthentication aNewBasicAuthentication) {
		// Writes through setCredentials, but getAuthentication reads through getCredentials. With
		// a support set, the value read back may differ from the one set here.
		setCredentials(NAServer.convert(aNewBasicAuthentication));
	}

	/**
	 * Gets the authentication.
	 *
	 * @return the basic authentication
	 */
	public PasswordAuthentication getAuthentication() {
		return NAServer.convert(getCredentials());
	}

	/**
	 * Sets the credentials.
	 *
	 * @param aNewCredentials the new credentials
	 */
	@Override
	public void setCredentials(Credentials aNewCredentials) {
		// Only delegates. The stored value is used just when neither support is set.
		super.setCredentials(aNewCredentials);
	}

	/**
	 * Gets the credentials.
	 *
	 * @return the credentials
	 * @throws IllegalStateException the illegal state exception
	 */
	@Override
	public Credentials getCredentials() throws IllegalStateException {
		// Precedence is the direct AuthenticationSupport, then the AuthenticatorSupport's
		// authenticator, then the credentials stored in the superclass. Once either support is
		// set, values passed to setCredentials are not what this method returns.
		Credentials myCredentials;
		AuthenticationSupport aSupport = getAuthenticationSupport();
		if (aSupport == null) {
			Authenticator.AuthenticatorSupport bSupport = getAuthenticatorSupport();
			if (bSupport == null) {
				myCredentials = super.getCredentials();
			} else {
				Authenticator authenticator = bSupport.getAuthenticator();
				if (authenticator == null) {
					// Setting an AuthenticatorSupport commits reads to it: a null authenticator
					// fails here instead of falling back to the stored credentials.
					throw new IllegalStateException("6606 - [" + bSupport.getClass().getSimpleName() + " implements "
							+ Authenticator.AuthenticatorSupport.class.getSimpleName() + "] failed to return an "
							+ Authenticator.class.getSimpleName());
				}
				myCredentials = authenticator.getCredentials();
			}
		} else {
			// The direct support supplies a java.net.PasswordAuthentication, which is converted to
			// registry Credentials on every read.
			myCredentials = NAServer.convert(aSupport.getAuthentication());
		}
		return myCredentials;
	}

	/**
	 * Writes the specified <code>aValue</code> at the specified
	 * <code>aSubkey/aValueName</code>.
	 * 
	 * @param aSubkey the path to a single value name within the registry or one of
	 *        its derivatives
	 * @param aValue the value to write into the associated registry key
	 * @param isMultiStringType true for multi-string type and false indicates single string (also known as expandable
	 *        text type)
	 * @throws IllegalEncodingException if the specified <code>aValue</code> contains any character that cannot be
	 *         encoded
	 * @throws IOException if a socket error occurs while transmitting the request to the server
	 * @throws RTIException if the server reports any exception while attempting to write the specified value
	 */
	@Override
	public void write(String aSubkey, String aValue, boolean isMultiStringType)
			throws IllegalEncodingException, IOException, RTIException {
		// testEncoding runs before super.write is called. A value with an unencodable character
		// throws IllegalEncodingException and no request is sent.
		super.write(aSubkey, TextUtils.testEncoding(aValue), isMultiStringType);
	}

	/**
	 * Creates the specified value at the specified <code>aSubkey</code> after checking its encoding.
	 * 
	 * @param aSubkey the path to a single value name within the registry or one of
	 *        its derivatives
	 * @param aRawPropertyValue the value to write into the associated registry key
	 * @param isMultiStringType true for multi-string type and false indicates single string (also known as expandable
	 *        text type)
	 * @throws IllegalEncodingException if the specified <code>aRawPropertyValue</code> contains any character that
	 *         cannot be encoded
	 * @throws IOException if a socket error occurs while transmitting the request to the server
	 * @throws RTIException if the server reports any exception while attempting to write the specified value
	 */
	@Override
	public void create(String aSubkey, String aRawPropertyValue, boolean isMultiStringType)
			throws IllegalEncodingException, IOException, RTIException {
		// Same encoding check as write. A value that fails the check is never created on the
		// server.
		super.create(aSubkey, TextUtils.testEncoding(aRawPropertyValue), isMultiStringType);
	}
}
