/*
 * Represents a login by client certificate as user-name and password credentials: the user name is
 * a keystore alias and the password is always empty. An optional display name is built from the
 * certificate's common name and serial number. The empty password is the marker that the
 * isCertificateCredentials checks look for.
 */
package com.sybero.desktop.security;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.net.ssl.SSLManager;
import com.sybero.security.KeyStoreManager;
import com.sybero.util.ComponentUtils;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

public class CertificateCredentials extends UsernamePasswordCredentials
{
	public static CertificateCredentials refine(CertificateCredentials credentials) throws IOException, GeneralSecurityException
	{
		// Only credentials without a display name trigger a keystore lookup; if the alias is not
		// in the identity store, create returns credentials with an empty name again.
		return credentials.getFriendlyName().isEmpty() ? create(credentials.getAlias())  : credentials;
	}

	public static CertificateCredentials create(String alias, X509Certificate certificate) throws IOException, GeneralSecurityException
	{
		if(certificate == null)
			return new CertificateCredentials(alias);
		else
		{
			// Name reads "Certificate: <common name> (<serial number>)".
			String name = "Certificate: " + KeyStoreManager.getCommonName(certificate) + " (" + certificate.getSerialNumber() + ")";
			return new CertificateCredentials(alias, name);
		}
	}

	public static CertificateCredentials create(String alias) throws IOException, GeneralSecurityException
	{
		// Looks the alias up in the identity store of the process-wide SSL manager.
		KeyStore store = SSLManager.getSingletonInstance().getKeyStoreManager().getIdentityStore();
		X509Certificate certificate = (X509Certificate)store.getCertificate(alias);
		if(certificate == null)
			return new CertificateCredentials(alias);
		else
		{
			String name = "Certificate: " + KeyStoreManager.getCommonName(certificate) + " (" + certificate.getSerialNumber() + ")";
			return new CertificateCredentials(alias, name);
		}
	}

	private final String friendlyName;

	public CertificateCredentials(String alias, String friendlyName)
	{
		super(alias, "");
		// A null name becomes empty, so refine and toString can call isEmpty safely.
		this.friendlyName = friendlyName != null ? friendlyName : "";
	}

	public CertificateCredentials(String alias)
	{
		this(alias, "");
	}

	public String getAlias()
	{
		return getUsername();
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public CertificateCredentials refine() throws IOException, GeneralSecurityException
	{
		return refine(this);
	}

	@Override public String toString()
	{
		String result = getFriendlyName();
		// Falls back to the superclass text when no display name was built.
		return result.isEmpty() ? super.toString() : result;
	}

	@Override public String getPassword()
	{
		// Always empty, whatever the superclass holds, which keeps these credentials detected as
		// certificate ones.
		return "";
	}

	@Override public String getAuthorization()
	{
		return "";
	}

	////////////////////////////////////////////////////////////////////////////
	// statics
	////////////////////////////////////////////////////////////////////////////
	public static boolean isCertificateCredentials(PasswordAuthentication passwordAuthentication)
	{
		// An empty password array is what marks certificate credentials.
		return passwordAuthentication.getPassword().length < 1;
	}

	public static boolean isCertificateCredentials(Credentials credentials)
	{
		// NullCredentials counts as not certificate; user-name and password credentials count when
		// the password is blank; basic-auth credentials count when the decoded password is empty;
		// any other type counts as not certificate.
		boolean ctype = false;
		if(credentials == NullCredentials.Singleton)
			ctype = false;
		else
		if(credentials instanceof UsernamePasswordCredentials)
			ctype = ComponentUtils.isBlank(((UsernamePasswordCredentials)credentials).getPassword());
		else
		if(credentials instanceof Credentials.BasicAuthCredentials)
			ctype = Utils.decode(((Credentials.BasicAuthCredentials)credentials).getAuthorization()).getPassword().length < 1;
		return ctype;
	}
}
