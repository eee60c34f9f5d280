package com.sybero.net.ssl;

import com.sybero.util.LoggingUtilities;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObjectBuilder;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.x500.X500Principal;

/**
 * Indexes a keystore's private key entries by alias, so aliases can be looked up by key algorithm,
 * signature algorithm and issuer.
 */
public class CertCache
{
	/**
	 * getCertificates hands out a copy, but the constructor keeps the array it is given.
	 */
	public static class X509Credentials
	{
		private final PrivateKey privateKey;

		private final X509Certificate[] certificates;

		private Set<Principal> issuerPrincipals;

		public X509Credentials(final PrivateKey privateKey, final X509Certificate[] certificates)
		{
			this.privateKey = privateKey;
			this.certificates = certificates;
		}

		public X509Certificate[] getCertificates()
		{
			return certificates.clone();
		}

		public PrivateKey getPrivateKey()
		{
			return privateKey;
		}

		/**
		 * Built once, in chain order, on first use; later calls return the same set instance.
		 */
		public synchronized Set<Principal> getIssuerPrincipals()
		{
			if(issuerPrincipals==null)
			{
				issuerPrincipals = new LinkedHashSet<>();

				for(X509Certificate certificate : certificates)
					issuerPrincipals.add(certificate.getIssuerX500Principal());
			}

			return issuerPrincipals;
		}
	}

	private static final String[] EMPTY_STRINGS = new String[0];
	/**
	 * The logger to be used for logging.
	 * The {@link Level#FINEST FINEST} level is used to log details of aliases
	 * indexed while loading a keystore.
	 */
	private static final Logger CERT_LOGGER = LoggingUtilities.getLogger("com.sybero.net.certs.Logger",
	                                                                     new LoggingUtilities.LoggerBuilder("com.sybero.net.certs", Level.OFF));
	private final Map<String, X509Credentials> credentialsMap;
	/**
	 * Guards credentialsMap during load, clear and the alias search.
	 */
	private final Object lock = new Object();

	/**
	 * Constructs an empty certificate cache.
	 */
	public CertCache()
	{
		credentialsMap = new HashMap<>();
	}

    /**
     * Constructs a certificate cache on the contents of the
     * specified KeyStore.
     *
     * @param keyStore the certificate repository to load into the cache
     * @param keystorePass the password required to retrieve the private key
     * from the specified keystore.
     *
     * @throws KeyStoreException if the specified KeyStore is invalid
     * (uninitialized).
     * @throws NoSuchAlgorithmException if the algorithm of the KeyStore
     * keys cannot be found.
     * @throws UnrecoverableKeyException if the private key is unrecoverable
     * with the specified password
     */
	public CertCache(final KeyStore keyStore, final String keystorePass) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
        this();
        load(keyStore, keystorePass);
	}

	/**
	 * Clears the internal cache.
	 */
	public void clear()
	{
		synchronized(lock)
		{
			credentialsMap.clear();
		}
	}

	/**
	 * Loads the specified keystore into the cache.  Certificate lookup will be
	 * permitted on the newly loaded aliases upon the returning of this method.
	 *
	 * @param store the certificate repository to load into the cache
     * @param keystorePass the password required to retrieve the private key
     * from the specified keystore.
     *
     * @throws KeyStoreException if the specified KeyStore is invalid
     * (uninitialized).
     * @throws NoSuchAlgorithmException if the algorithm of the KeyStore
     * keys cannot be found.
     * @throws UnrecoverableKeyException if the private key is unrecoverable
     * with the specified password
	 */
	public void load(final KeyStore store, final String keystorePass) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
        if(store!=null)
        {
            synchronized(lock)
            {
                Enumeration<String> aliases = store.aliases();
                while(aliases.hasMoreElements())
                {
                    String alias = aliases.nextElement();
                    if(store.isKeyEntry(alias))
                    {
                        // A null password is passed as an empty char array. One unrecoverable key
                        // aborts the load and leaves the entries already stored.
                        Key key = store.getKey(alias, keystorePass==null ? new char[0] : keystorePass.toCharArray());

                        // Entries whose key is not a private key are skipped.
                        if(key instanceof PrivateKey)
                        {
                            Certificate[] chain = store.getCertificateChain(alias);

                            // Later lookups read credCerts[0], so only non-empty chains with an
                            // X.509 leaf are kept.
                            if(chain!=null && chain.length!=0 && chain[0] instanceof X509Certificate)
                            {
                                // The cast below needs an X509Certificate[] array type; a
                                // Certificate[] holding only X.509 elements would still throw
                                // ClassCastException.
                                if(!(chain instanceof X509Certificate[]))
                                {
                                    X509Certificate[] trustedChain = new X509Certificate[chain.length];
                                    System.arraycopy(chain, 0, trustedChain, 0, chain.length);
                                    chain = trustedChain;
                                }

                                X509Credentials credentials = new X509Credentials((PrivateKey)key, (X509Certificate[])chain);
                                // A repeated alias replaces the earlier entry. Entries from
                                // earlier loads stay until clear is called.
                                credentialsMap.put(alias, credentials);

                                // The guard skips building JSON unless FINEST is enabled; the
                                // logger's builder defaults to OFF.
                                if(CERT_LOGGER.isLoggable(Level.FINEST))
                                {
                                    JsonObjectBuilder formatter = Json.createObjectBuilder().add("key", alias);
                                    JsonArrayBuilder certArray = Json.createArrayBuilder();

									for(Certificate certificate : chain)
                                        certArray.add(certificate.toString());

                                    formatter.add("chain", certArray.build());

                                    CERT_LOGGER.log(Level.FINEST, "{0}", formatter.build());
                                }
                            }
                        }
                    }
                }
            }
        }
	}

	/**
	 * Retrieves the {@link PrivateKey key} and the
	 * {@link Certificate certificate} chain associated with this alias.
	 *
	 * @param alias the raw internal key name to look up.
	 *
	 * @return the corresponding private key and certificate chain, NULL if
	 * none currently exist.
	 */
	public X509Credentials get(final String alias)
	{
		return credentialsMap.get(alias);
	}

	/**
	 * Returns the aliases of cached credentials matching the public key
	 * algorithms and issuers of the supplied certificates.
	 *
	 * @param certificates the certificates whose key algorithms and issuers are matched
	 * @return the list of matching certificate aliases
	 */
	public Collection<String> getAliases(final X509Certificate[] certificates)
	{
		// A null array yields an empty list.
		if(certificates==null)
			return Collections.emptyList();
		else
		{
			// Gather the distinct key algorithms and issuers of the supplied certificates
			final Collection<String> keyTypes = new HashSet<>();
			final Collection<X500Principal> tempIssuers = new HashSet<>();

			for(X509Certificate certificate : certificates)
			{
				X500Principal principal = certificate.getIssuerX500Principal();

				if(principal!=null)
					tempIssuers.add(principal);

				String keyAlg = certificate.getPublicKey().getAlgorithm();

				if(keyAlg!=null)
					keyTypes.add(keyAlg);
			}

			X500Principal[] issuers = tempIssuers.toArray(new X500Principal[0]);
			String[] keyTypeArray = keyTypes.toArray(new String[0]);

			final List<String> aliases = new ArrayList<>();

			// An alias matches only its own leaf key algorithm, and the key types are distinct, so
			// the combined list has no duplicates.
			for(String key : keyTypeArray)
			{
				String[] aliasArray = CertCache.toArray(getAliases(key, issuers));

				if(aliasArray!=null && aliasArray.length>0)
					aliases.addAll(Arrays.asList(aliasArray));
			}

			return aliases;
		}
	}

	public Collection<String> getAliases(final String keyString, final Principal[] issuerArray)
	{
		if(keyString==null)
			return Collections.emptyList();
		else
		{
			X500Principal[] issuers;
			String keyAlg = keyString;

			// A null issuer array means no issuer restriction. If every principal fails
			// conversion, the array is empty and also matches every chain.
			if(issuerArray==null)
				issuers = new X500Principal[0];
			else if(issuerArray instanceof X500Principal[])
				issuers = (X500Principal[])issuerArray;
			else
				issuers = CertCache.convertPrincipals(issuerArray);


			//Determine the actual algorithm from the keyString argument.
			String sigAlg = null;
			// Splits at the first underscore: "EC_RSA" gives keyAlg "EC" and sigAlg "RSA", while
			// "RSA" leaves sigAlg null.
			if(keyString.contains("_"))
			{
				int index = keyString.indexOf("_");
				sigAlg = keyString.substring(index + 1);
				keyAlg = keyString.substring(0, index);
			}

			final List<String> aliases = new ArrayList<>();

			synchronized(lock)
			{
				//Examine each entry in the set searching for suitable certificates to return
				for(Map.Entry<String,X509Credentials> entry : credentialsMap.entrySet())
				{
					String alias = entry.getKey();
					X509Credentials credentials = entry.getValue();
					Set<Principal> credIssuers = credentials.getIssuerPrincipals();
					X509Certificate[] credCerts = credentials.certificates;
					// At least one certificate must exist
					int certCount = credCerts.length;
					if(certCount<1)
						continue;

					String credKeyAlg = credCerts[0].getPublicKey().getAlgorithm();
					/**
					 * First, verify that the base encryption algorithm lines up
					 * between the keyAlg parameter and the credCerts certificate
					 * chain.
					 */
					if(!keyAlg.equals(credKeyAlg))
						continue;
					/**
					 * If the sigAlg parameter is supplied, we ensure that a matching
					 * signature algorithm is listed in the certificate chain.
					 */
					if(sigAlg!=null)
					{
						//With two or more certificates, compare against the key algorithm of the issuing certificate
						if(certCount>1)
						{
							// The issuer certificate's public key algorithm stands in for the
							// signature algorithm.
							String checkSigAlg = credCerts[1].getPublicKey().getAlgorithm();

							if(!sigAlg.equals(checkSigAlg))
								continue;
						}
						//Otherwise, verify the algorithm against the signature of
						//the only member of the chain.
						else
						{
							String checkSigAlg = credCerts[0].getSigAlgName();
							// For example, "SHA256withRSA" upper-cases to "SHA256WITHRSA", which
							// contains "WITHRSA". Locale.ENGLISH keeps the case mapping
							// independent of the default locale.
							if(!checkSigAlg.toUpperCase(Locale.ENGLISH).contains("WITH"+sigAlg.toUpperCase(Locale.ENGLISH)))
								continue;
						}
					}
					/**
					 * Finally if the given array contains principal requirements, at
					 * least one issuer in the chain must match the supplied issuer
					 * list.  An empty issuer list matches every chain.
					 */
					if(issuers.length==0 || credIssuers.stream().anyMatch(issuer -> Arrays.asList(issuers).contains(issuer)))
						aliases.add(alias);
				}
			}
			return aliases;
		}
	}

	public int size()
	{
		return credentialsMap.size();
	}

	/**
	 * issuerArray must not be null. Null entries and names that X500Principal rejects are dropped.
	 */
	public static X500Principal[] convertPrincipals(final Principal[] issuerArray)
	{
		final List<X500Principal> issuers = new ArrayList<>(issuerArray.length);

		for(Principal issuer : issuerArray)
		{
			if(issuer instanceof X500Principal)
				issuers.add((X500Principal)issuer);
			else if(issuer!=null)
			{
				try
				{
					issuers.add(new X500Principal(issuer.getName()));
				}
				// This is the error we should expect according to the API.
				catch(IllegalArgumentException ex)
				{
					// Nothing to be done with the dodgy certificate name.
				}
			}
		}

		return issuers.toArray(new X500Principal[0]);
	}

	/**
	 * A null collection gives the shared empty array.
	 */
	static String[] toArray(final Collection<String> strings)
	{
		return (strings==null) ? EMPTY_STRINGS : strings.toArray(new String[0]);
	}
}
