/*
 * Checks that a certificate chains up to a root found among the certificates supplied with it,
 * using no outside trust store. verifyCertificate sorts the target and the supplied certificates
 * with isSelfSigned into roots and intermediates. buildPath then gives them to the PKIX path
 * builder, with the roots as trust anchors and revocation checking turned off. Failures from the
 * builder or the security APIs are wrapped in CertificateVerificationException, which names the
 * certificate's subject.
 */
package com.sybero.security;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds and checks the certification path of a certificate from the certificates that came with
 * it: the self-signed ones among them are the trusted roots, the others the intermediate
 * certificates.
 */
public class CertificateVerifier
{
	private CertificateVerifier()
	{
	}

	/**
	 * @param cert the certificate to verify
	 * @param additionalCerts the roots and intermediate certificates to build the path from
	 * @param allowSelfSigned whether a self-signed certificate passes as its own root
	 * @return the path from the certificate to its trust anchor
	 * @throws CertificateVerificationException when the certificate is self-signed and that is not
	 * allowed, or no valid path to a root among the given certificates exists
	 */
	public static PKIXCertPathBuilderResult verifyCertificate(X509Certificate cert, Set<X509Certificate> additionalCerts, boolean allowSelfSigned) throws CertificateVerificationException
	{
		try
		{
			Set<X509Certificate> roots = new HashSet<>();
			Set<X509Certificate> intermediates = new HashSet<>();
			// A self-signed target cannot chain to anything else, so it either fails here or
			// becomes its own trust anchor.
			if (isSelfSigned(cert))
			{
				if (!allowSelfSigned)
					throw new CertificateVerificationException("The certificate is self-signed.");
				roots.add(cert);
			}
			for (X509Certificate additional : additionalCerts)
			{
				// Supplied certificates are sorted by signature alone: any self-signed one is
				// trusted as a root, and the rest can only be links in the path.
				if (isSelfSigned(additional))
					roots.add(additional);
				else
					intermediates.add(additional);
			}
			return buildPath(cert, roots, intermediates);
		}
		catch (CertPathBuilderException e)
		{
			throw new CertificateVerificationException("Error building certification path: " + cert.getSubjectX500Principal(), e);
		}
		catch (CertificateVerificationException e)
		{
			// Rethrown as it is, so the self-signed refusal keeps its own message instead of being
			// wrapped again.
			throw e;
		}
		catch (GeneralSecurityException e)
		{
			throw new CertificateVerificationException("Error verifying the certificate: " + cert.getSubjectX500Principal(), e);
		}
	}

	private static PKIXCertPathBuilderResult buildPath(X509Certificate cert, Set<X509Certificate> roots, Set<X509Certificate> intermediates) throws GeneralSecurityException
	{
		X509CertSelector selector = new X509CertSelector();
		// The selector fixes the target, so the built path must end at exactly this certificate.
		selector.setCertificate(cert);

		Set<TrustAnchor> anchors = new HashSet<>();
		for (X509Certificate root : roots)
			anchors.add(new TrustAnchor(root, null));
		// With no roots the builder cannot succeed, so the failure is raised early and reported as
		// a path-building error.
		if (anchors.isEmpty())
			throw new CertPathBuilderException("No root certificate was provided");

		PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, selector);
		// revocation lists would have to be fetched from the network
		parameters.setRevocationEnabled(false);
		Set<X509Certificate> all = new HashSet<>(intermediates);
		// The target goes into the certificate store with the intermediates so the builder can
		// find it through the selector. The roots take part only as anchors.
		all.add(cert);
		parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(all)));

		return (PKIXCertPathBuilderResult)CertPathBuilder.getInstance("PKIX").build(parameters);
	}

	/**
	 * @return whether the certificate is signed with its own key
	 */
	public static boolean isSelfSigned(X509Certificate cert) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException
	{
		try
		{
			// verify throws when the signature was not made with the certificate's own key. Only
			// signature and key errors mean "not self-signed"; other failures reach the caller.
			cert.verify(cert.getPublicKey());
			return true;
		}
		catch (SignatureException | InvalidKeyException e)
		{
			return false;
		}
	}
}
