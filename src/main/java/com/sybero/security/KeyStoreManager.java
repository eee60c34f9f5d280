/*
 * Gives the program one place to read and change its trusted certificates and client identities.
 * Each KeyStore is loaded lazily from the SSLManager settings and cached in a field guarded by the
 * object's monitor. The add and remove methods reach the stores through trusted or identity, which
 * turn load failures into KeyStoreException. They then report through changed, which notifies
 * observers or holds the notice back while suspend is in effect. load and store both use getFile
 * to choose between a platform store and a key store file.
 */
package com.sybero.security;

import com.sybero.net.ssl.SSLManager;
import com.sybero.net.ssl.SSLManager.StoreParam;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Holds the trust store (certificates of trusted servers) and the identity store (client
 * certificates with their keys). Unless set, each store is loaded on first use from the store
 * named by {@link SSLManager#get(StoreParam, String)}: a platform store ("PKCS11" as configured by
 * the store's configuration, "Windows-ROOT", "Windows-MY", "KeychainStore"), or else a key store
 * file. A store that fails to load is tried again on the next request, with the password the
 * properties hold then. Observers are told of every change to the stores.
 */
public class KeyStoreManager extends Observable
{
	/**
	 * The earlier form of trust store information; kept for the deprecated members of
	 * {@link SSLManager} that name it.
	 */
	public interface TrustStoreInfo
	{
	}

	/**
	 * Store name that selects the PKCS#11 store, compared ignoring case. It is also the key store
	 * type requested from the configured provider.
	 */
	private static final String PKCS11 = "PKCS11";

	/**
	 * One provider per configuration, since a token may be initialized once per process.
	 */
	private static final Map<String, Provider> providers = new HashMap<>();

	/**
	 * A null field means the store is not loaded yet. The getters load it on demand, and a setter
	 * given null makes the next getter reload from the settings.
	 */
	private KeyStore trustStore = null;
	private KeyStore identityStore = null;
	/**
	 * suspended counts the open suspensions, and pendingChange holds the last change reported
	 * while that count is above zero.
	 */
	private int suspended = 0;
	private Object pendingChange = null;

	public KeyStoreManager()
	{
	}

	public synchronized KeyStore getTrustStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		// When load throws, the field stays null, so the next call tries again with whatever the
		// settings hold at that time.
		if (trustStore == null)
			trustStore = load(StoreParam.TrustStore, StoreParam.TrustStoreType, StoreParam.TrustStoreConfig, StoreParam.TrustStorePassword);
		return trustStore;
	}

	public void setTrustStore(KeyStore trustStore)
	{
		synchronized (this)
		{
			this.trustStore = trustStore;
		}
		// Observers are notified after the lock is released.
		changed("trustStore");
	}

	/**
	 * @return the store whose certificates are trusted, which is the trust store
	 */
	public KeyStore getKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		return getTrustStore();
	}

	public synchronized KeyStore getIdentityStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		if (identityStore == null)
			identityStore = load(StoreParam.IdentityStore, StoreParam.IdentityStoreType, StoreParam.IdentityStoreConfig, StoreParam.IdentityStorePassword);
		return identityStore;
	}

	public void setIdentityStore(KeyStore identityStore)
	{
		synchronized (this)
		{
			this.identityStore = identityStore;
		}
		changed("identityStore");
	}

	/**
	 * @return the trusted certificate under the alias, or null
	 */
	public Certificate getCertificate(String alias) throws KeyStoreException
	{
		return trusted().getCertificate(alias);
	}

	public void addCertificate(String alias, Certificate certificate) throws KeyStoreException
	{
		trusted().setCertificateEntry(alias, certificate);
		changed("addCertificate " + alias);
	}

	public void removeCertificate(String alias) throws KeyStoreException
	{
		KeyStore store = trusted();
		// Removing an absent alias changes nothing and sends no notice.
		if (store.containsAlias(alias))
		{
			store.deleteEntry(alias);
			changed("removeCertificate " + alias);
		}
	}

	/**
	 * @return the client certificate under the alias, or null
	 */
	public Certificate getIdentityCertificate(String alias) throws KeyStoreException
	{
		return identity().getCertificate(alias);
	}

	public void addIdentityCertificate(String alias, Certificate certificate) throws KeyStoreException
	{
		identity().setCertificateEntry(alias, certificate);
		changed("addIdentityCertificate " + alias);
	}

	public void removeIdentityCertificate(String alias) throws KeyStoreException
	{
		KeyStore store = identity();
		if (store.containsAlias(alias))
		{
			store.deleteEntry(alias);
			changed("removeIdentityCertificate " + alias);
		}
	}

	/**
	 * Writes the trust store back: a key store file is rewritten, a platform store is told to
	 * store (most keep each change at once).
	 */
	public void store() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		KeyStore store = getTrustStore();
		// The password and the store name are read from the settings now, not as they were when
		// the store was loaded.
		String password = SSLManager.get(StoreParam.TrustStorePassword, null);
		char[] secret = password == null ? null : password.toCharArray();
		// Only the trust store is written; changes to the identity store are not saved by this
		// method.
		File file = getFile(SSLManager.get(StoreParam.TrustStore, null));
		if (file == null)
		{
			// A platform store is asked to store itself with no stream.
			store.store(null, secret);
		}
		else
		{
			try (OutputStream out = new FileOutputStream(file))
			{
				// When no password is configured, a key store file is written with an empty one.
				store.store(out, secret == null ? new char[0] : secret);
			}
		}
	}

	/**
	 * Holds back the notices of changes until the returned {@link Closeable} is closed; then one
	 * notice tells of them, if there were any. Suspensions may nest.
	 */
	public Closeable suspend()
	{
		synchronized (this)
		{
			// Every call must be matched by exactly one close of the returned Closeable, because
			// all suspensions share this counter.
			suspended++;
		}
		return () ->
		{
			Object change;
			synchronized (KeyStoreManager.this)
			{
				suspended--;
				// Only the outermost close releases the held notice. After two suspend calls,
				// adding "a" and then removing "b", the first close sends nothing and the second
				// sends "removeCertificate b" once.
				change = suspended == 0 ? pendingChange : null;
				if (suspended == 0)
					pendingChange = null;
			}
			if (change != null)
				changed(change);
		};
	}

	private void changed(Object source)
	{
		synchronized (this)
		{
			if (suspended > 0)
			{
				// Each held change overwrites the one before it, so the single notice sent later
				// carries the source of the last change only.
				pendingChange = source;
				return;
			}
		}
		// Notification runs outside the block above, so observers are never called while changed
		// holds the manager's monitor.
		setChanged();
		notifyObservers(source);
	}

	private KeyStore trusted() throws KeyStoreException
	{
		try
		{
			return getTrustStore();
		}
		catch (IOException | NoSuchAlgorithmException | CertificateException e)
		{
			// Wrapping the load failures lets the certificate methods declare KeyStoreException
			// alone.
			throw new KeyStoreException("Unable to load the trust store", e);
		}
	}

	private KeyStore identity() throws KeyStoreException
	{
		try
		{
			return getIdentityStore();
		}
		catch (IOException | NoSuchAlgorithmException | CertificateException e)
		{
			throw new KeyStoreException("Unable to load the identity store", e);
		}
	}

	private static KeyStore load(StoreParam nameParam, StoreParam typeParam, StoreParam configParam, StoreParam passwordParam) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException
	{
		String name = SSLManager.get(nameParam, null);
		String password = SSLManager.get(passwordParam, null);
		char[] secret = password == null ? null : password.toCharArray();
		KeyStore store;
		File file = getFile(name);
		if (name == null)
		{
			// nothing named: an empty store for this run
			store = KeyStore.getInstance(KeyStore.getDefaultType());
			// A store made for an unnamed setting exists only in memory, and nothing is read into
			// it.
			store.load(null, null);
		}
		else if (file == null)
		{
			// PKCS11 uses a provider configured from the store's configuration setting. Any other
			// platform name, such as "Windows-ROOT", is used directly as the key store type.
			store = isLinuxProvider(name)
				? KeyStore.getInstance(PKCS11, getProvider(SSLManager.get(configParam, null)))
				: KeyStore.getInstance(name);
			store.load(null, secret);
		}
		else
		{
			// The file's type comes from the type setting, or the platform default when that is
			// unset. A missing file yields an empty store.
			store = KeyStore.getInstance(SSLManager.get(typeParam, KeyStore.getDefaultType()));
			if (file.isFile())
			{
				try (InputStream in = new FileInputStream(file))
				{
					store.load(in, secret);
				}
			}
			else
			{
				// created on the first store()
				store.load(null, secret);
			}
		}
		return store;
	}

	/**
	 * @return the key store file a store name gives, or null for a platform store
	 */
	private static File getFile(String name)
	{
		// Names of platform stores give no file; every other name is taken as a file path.
		if (name == null || isLinuxProvider(name) || name.startsWith("Windows-") || name.equals("KeychainStore"))
			return null;
		return new File(name);
	}

	/**
	 * Being static synchronized guards the shared providers map, so two threads cannot configure
	 * the same token twice.
	 */
	private static synchronized Provider getProvider(String configuration) throws KeyStoreException
	{
		if (configuration == null)
			throw new KeyStoreException("No configuration given for the " + PKCS11 + " store");
		Provider provider = providers.get(configuration);
		if (provider == null)
		{
			Provider base = Security.getProvider("SunPKCS11");
			if (base == null)
				throw new KeyStoreException("No " + PKCS11 + " support in this Java runtime");
			try
			{
				// The leading "--" makes SunPKCS11 read the argument as configuration text rather
				// than as a file name.
				provider = base.configure("--" + configuration);
			}
			catch (RuntimeException e)
			{
				throw new KeyStoreException("Unable to configure the " + PKCS11 + " store", e);
			}
			// keys of the token are used through the registered providers
			Security.addProvider(provider);
			// Cached by configuration text, so later loads reuse this provider instead of
			// configuring the token again.
			providers.put(configuration, provider);
		}
		return provider;
	}

	/**
	 * @return the most specific common name (CN) of the certificate's subject, or the whole
	 * subject when it has none
	 */
	public static String getCommonName(X509Certificate certificate)
	{
		String subject = certificate.getSubjectX500Principal().getName();
		try
		{
			List<Rdn> rdns = new LdapName(subject).getRdns();
			// LdapName lists RDNs right to left, so the loop from the end finds the leftmost CN:
			// "CN=host,O=org,C=x" gives "host".
			for (int i = rdns.size() - 1; i >= 0; i--)
			{
				if ("CN".equalsIgnoreCase(rdns.get(i).getType()))
					return rdns.get(i).getValue().toString();
			}
		}
		catch (InvalidNameException e)
		{
			// the subject is shown as it is
		}
		return subject;
	}

	/**
	 * @return whether the store name stands for the PKCS#11 (NSS) store of Linux
	 */
	public static boolean isLinuxProvider(String storeName)
	{
		// Matches "PKCS11" in any case, such as "pkcs11".
		return PKCS11.equalsIgnoreCase(storeName);
	}

	/**
	 * @return whether the store is one of the Windows certificate stores
	 */
	public static boolean isWindowsProvider(KeyStore store)
	{
		// The Windows store types, such as "Windows-ROOT" and "Windows-MY", start with "Windows-".
		// A null store is never one of them.
		return store != null && store.getType().startsWith("Windows-");
	}
}
