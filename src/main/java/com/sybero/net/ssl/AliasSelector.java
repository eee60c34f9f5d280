/*
 * Chooses a key-store alias for an SSL connection by showing the user a modal dialog of candidate
 * certificates, and remembers the choice per remote address. DefaultAliasSelector gathers the X509
 * certificates of the candidate aliases and asks RequestAuthenticationDialog for a selection. It
 * maps that selection back to an alias through CertificateUtils.getAlias and stores the result in
 * a synchronized map, which flushCache clears for everything or for one address.
 * getWindowForComponent finds the owner window for the dialog from the anchor component.
 */
package com.sybero.net.ssl;

import com.sybero.security.CertificateUtils;
import com.sybero.security.RequestAuthenticationDialog;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public interface AliasSelector
{
	interface CachingAliasSelector extends AliasSelector
	{
		void flushCache();
		void flushCache(InetAddress address);
	}

	String selectAlias(final boolean client, final KeyStore keyStore, final Socket socket, final String... possibleAliases) throws KeyStoreException;

	class DefaultAliasSelector implements CachingAliasSelector
	{
		/**
		 * Maps a remote address to the alias last confirmed for it; synchronized so selection and
		 * flushing may run on different threads.
		 */
		private final Map<InetAddress,String> cache = Collections.synchronizedMap(new HashMap<>());

		private final Component anchor;

		/**
		 * When false, selectAlias neither reads nor fills the cache, but entries already stored
		 * stay until flushed.
		 */
		private boolean cachingAliases = true;

		public DefaultAliasSelector()
		{
			this(null);
		}

		public DefaultAliasSelector(final Component anchor)
		{
			this.anchor = anchor;
		}

		@Override
		public void flushCache()
		{
			cache.clear();
		}

		@Override
		public void flushCache(final InetAddress address)
		{
			cache.remove(address);
		}

		public boolean isCaching()
		{
			return cachingAliases;
		}

		public void setCaching(final boolean cachingAliases)
		{
			this.cachingAliases = cachingAliases;
		}

		@Override
		public String selectAlias(final boolean client, final KeyStore keyStore, final Socket socket, final String... possibleAliases) throws KeyStoreException
		{
			final List<X509Certificate> certificateChain = new ArrayList<>();
			InetAddress address = null;

			if(socket!=null)
			{
				address = socket.getInetAddress();

				// The cache lookup sits inside this loop, so it runs only when at least one
				// candidate alias is given; a hit returns at once without opening the dialog.
				for(String alias : possibleAliases)
				{
					if(isCaching() && address!=null)
					{
						String cachedAlias = cache.get(address);

						if(cachedAlias!=null)
							return cachedAlias;
					}

					Certificate certificate = keyStore.getCertificate(alias);

					// Aliases with no certificate or a non-X509 one are skipped; if every alias is
					// skipped, the array below is empty and null is returned.
					if(certificate instanceof X509Certificate)
						certificateChain.add((X509Certificate)certificate);
				}
			}

			X509Certificate[] certificateArray = certificateChain.toArray(new X509Certificate[0]);
			String alias = null;

			if(certificateArray.length>0)
			{
				// Reached only when certificates were gathered, which requires a non-null socket.
				final String hostname = socket.getInetAddress().getHostAddress();
				final RequestAuthenticationDialog dialog = new RequestAuthenticationDialog(getWindowForComponent(anchor),
				                                                                           Dialog.DEFAULT_MODALITY_TYPE,
				                                                                           hostname,
				                                                                           certificateArray);
				dialog.setLocationRelativeTo(anchor);

				// Only a dialog result of OK_OPTION maps the selection back to an alias; any other
				// result returns null.
				if(dialog.showDialog()==JOptionPane.OK_OPTION)
					alias = CertificateUtils.getAlias(dialog.getSelection(), keyStore);
			}

			// Only a confirmed, non-null choice is cached, so after a cancelled dialog the next
			// call shows it again.
			if(alias!=null && address!=null && isCaching())
				cache.put(address, alias);

			return alias;
		}
	}

	/**
	 * Returns the component itself if it is a Window, else its nearest Window ancestor, else
	 * JOptionPane.getFrameForComponent, which gives Swing's shared root frame for a null or
	 * parentless component.
	 */
	static Window getWindowForComponent(final Component component)
	{
		Window window = (component instanceof Window)
		                ? (Window)component
		                : null;


		Component parent = (component == null)
		                   ? null
		                   : component.getParent();

		while(parent!=null && window==null)
		{
			if(parent instanceof Window)
				window = (Window)parent;
			else
				parent = parent.getParent();
		}

		if(window==null)
			window = JOptionPane.getFrameForComponent(component);

		return window;
	}
}
