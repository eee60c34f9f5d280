/*
 * Parses PEM text into X509Certificate objects, checks their date ranges, orders a chain through
 * CertificateVerifier, and looks up issuer fields and key store aliases. cerPattern finds each
 * BEGIN/END CERTIFICATE block. extractCertificate takes the first block, buildCertificates decodes
 * every block, and buildCertificate turns one block into a certificate with the JDK's X.509
 * factory. isCertificateOK runs extract, build and checkValidity in turn and reports any problem
 * as a CertificateException. The class holds no state and cannot be instantiated.
 */
package com.sybero.security;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
Provides methods to retrieve certificates stored in various formats.
*/
public class CertificateUtils
{

	/**
	 * DOTALL lets the lazy .*? cross lines up to the nearest END line, and MULTILINE anchors ^ and
	 * $ at line breaks. Group 1 keeps the header and footer lines, which CertificateFactory
	 * accepts.
	 */
	private static final String CERTIFICATE_PATTERN_STR = "(^-+?BEGIN\\sCERTIFICATE.*?^-+?END\\sCERTIFICATE-+?$)"; //$NON-NLS-1$
	public static final Pattern cerPattern = Pattern.compile(CERTIFICATE_PATTERN_STR, Pattern.DOTALL | Pattern.MULTILINE);

	private CertificateUtils()
	{
	}

	/**
	Tests the certificate referenced in the certificateString.

	@param certificateString A PEM formated (String) X509 certificate.
	@exception CertificateException If the certificate is expired, not yet valid, or can not be built.
	*/
	public static void isCertificateOK(final String certificateString) throws CertificateException
	{
		// Each failure appends a message, so a non-empty builder means failure; every message
		// appended here is longer than one character, so any failure leads to the throw.
		StringBuilder sb = new StringBuilder();
		try
		{
			String certStr = extractCertificate(certificateString);
			X509Certificate certificate = buildCertificate(certStr);

			try
			{
				certificate.checkValidity();
			}
			catch (CertificateExpiredException e)
			{
				sb.append(" has expired"); //$NON-NLS-1$
			}
			catch (CertificateNotYetValidException e)
			{
				sb.append(" is not yet valid"); //$NON-NLS-1$
			}
		}
		catch (CertificateException e)
		{
			sb.append(" certificate error: ").append(e.getLocalizedMessage()); //$NON-NLS-1$
		}

		if (sb.length() > 1)
			throw new CertificateException(sb.toString());

	}

	/**
	@param pemText A PEM formated (String) X509 certificate.
	@return The first BEGIN/END CERTIFICATE block found in {@code pemText}.
	@exception CertificateException if no certificate block is found.
	*/
	public static String extractCertificate(String pemText) throws CertificateException
	{
		Matcher matcher = cerPattern.matcher(pemText);

		if (matcher.find())
		{
			String base64 = matcher.group(1);
			if (base64 != null && !base64.isEmpty())
			{
				return base64;
			}
			else
				throw new CertificateException("unable to find base64 encoded DER"); //$NON-NLS-1$
		}

		throw new CertificateException("unable to find base64 encoded DER"); //$NON-NLS-1$
	}

	/**
	@param certificate A PEM formated (String) X509 certificate.
	@return an X509Certificate.
	@throws CertificateException if the certificate can not be built.
	*/
	public static X509Certificate buildCertificate(final String certificate) throws CertificateException
	{
		CertificateFactory cf = CertificateFactory.getInstance("X.509"); //$NON-NLS-1$
		// getBytes uses the platform default charset; PEM text is ASCII, so common charsets give
		// the same bytes.
		return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
	}

	public static Set<X509Certificate> buildCertificates(String certificateString) throws CertificateException
	{
		// LinkedHashSet keeps the blocks in input order and drops a certificate equal to one
		// already added.
		Set<X509Certificate> certs = new LinkedHashSet<>();
		int i = 0;
		StringBuilder sb = new StringBuilder();

		Matcher matcher = CertificateUtils.cerPattern.matcher(certificateString);

		while (matcher.find())
		{
			i++;
			String certText = matcher.group(1);
			try
			{
				X509Certificate x509 = buildCertificate(certText);
				certs.add(x509);
			}
			catch (CertificateException e)
			{
				// Errors are numbered from 1 and give the block's character offset. Decoding
				// continues so that all failures are reported together, and any failure discards
				// the whole set.
				sb.append("Error decoding certificate #").append(i) //$NON-NLS-1$
						.append(" at position ").append(matcher.start()) //$NON-NLS-1$
						.append(".<br>"); //$NON-NLS-1$
			}
		}

		if (sb.length() > 0)
		{
			sb.insert(0, "<html>Unable to display certificate(s) due to the following errors:<br><br>"); //$NON-NLS-1$
			sb.append("</html>"); //$NON-NLS-1$

			throw new CertificateException(sb.toString());
		}

		// Text with no block gives an empty set, not an exception.
		return certs;
	}

	public static List<X509Certificate> buildCertificateChain(String certificateString, String certChainString) throws CertificateException, CertificateVerificationException
	{
		X509Certificate certificate = buildCertificate(certificateString);
		Set<X509Certificate> chain = buildCertificates(certChainString);

		// The path's certificates start at the target and leave out the anchor, so appending the
		// anchor's certificate gives the full chain from leaf to root.
		PKIXCertPathBuilderResult result = CertificateVerifier.verifyCertificate(certificate, chain, true);

		List<X509Certificate> ordered = new ArrayList<>();

		Iterator<? extends java.security.cert.Certificate> iter = result.getCertPath().getCertificates().iterator();
		while (iter.hasNext())
		{
			java.security.cert.Certificate cert = iter.next();
			if (cert instanceof X509Certificate)
				ordered.add((X509Certificate)cert);
		}

		// add certificate used to generate trust anchor
		ordered.add(result.getTrustAnchor().getTrustedCert());

		return ordered;
	}

	public static Map<String, String> mapIssuer(X509Certificate certificate)
	{
		Map<String, String> issuerMap = new HashMap<>();

		// A null certificate gives an empty map.
		if (certificate != null)
		{
			String issuer = certificate.getIssuerDN().toString();
			// Example: the issuer "CN=Test CA, O=Example, C=US" maps CN to Test CA, O to Example
			// and C to US. Keys are trimmed, a value is the text between the first and second '=',
			// and a repeated key keeps its last value.
			String[] tokens = issuer.replaceAll(",", "\n").split("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (String token : tokens)
			{
				String[] pair = token.split("="); //$NON-NLS-1$
				if (pair.length > 1)
				{
					issuerMap.put(pair[0].trim(), pair[1]);
				}
			}
		}

		return issuerMap;
	}

	public static String getAlias(Certificate certificate, KeyStore keyStore) throws KeyStoreException
	{
		String alias = null;

		Enumeration<String> aliases = keyStore.aliases();
		// Returns the first matching alias in enumeration order and stops there; returns null when
		// no entry matches.
		while (aliases.hasMoreElements() && alias == null)
		{
			String current = aliases.nextElement();
			if (certificate.equals(keyStore.getCertificate(current)))
				alias = current;
		}

		return alias;
	}
}
