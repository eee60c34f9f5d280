/*
 * Chooses the keystore alias an SSL handshake uses, for a server found by the socket's address or
 * else by the handshake's peer host name. It reuses an alias already decided for that server, or a
 * cached choice for an address with no server. Otherwise it shows a modal certificate dialog on
 * the Swing thread, and a global lock lets only one such dialog open at a time. Per-thread state
 * links the calls: beginLogin installs a LoginResult that the selection updates, selectAlias
 * leaves its pick for consumeAlias, and a per-thread builder writes one log entry per selection.
 */
package com.sybero.desktop.security;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.login.LoginExecutor;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.net.ssl.AliasSelector;
import com.sybero.security.RequestAuthenticationDialog;
import com.sybero.util.DialogUtils;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeSupport;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLSocket;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class CertSelector extends PropertyChangeSupport implements AliasSelector.CachingAliasSelector
{
	private static CertSelector singleton = null;

	/**
	 * Creates the instance lazily on first call; synchronizing on the class means concurrent first
	 * calls share one instance.
	 */
	public synchronized static CertSelector getDefault()
	{
		if(singleton == null)
		{
			singleton = new CertSelector();
		}
		return singleton;
	}

	private final ReentrantLock globalLock = new ReentrantLock();
	/**
	 * Opened per peer address around the whole of each selection, dialog included.
	 */
	private final Utils.KeyedRenentrantLocks<InetAddress> vault = new Utils.KeyedRenentrantLocks<>();
	/**
	 * UI choices for addresses with no matching server, kept apart by client and server role; only
	 * filled when no server was found, and emptied by flushCache.
	 */
	private final Map<InetAddress, String> clientCache = Collections.synchronizedMap(new HashMap<>());
	private final Map<InetAddress, String> serverCache = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Alias picked by the most recent selectAlias on this thread, waiting for consumeAlias.
	 */
	private final ThreadLocal<String> currentAlias = new ThreadLocal<String>()
	{
		@Override protected String initialValue()
		{
			return null;
		}
	};

	private CertSelector()
	{
		super(CertSelector.class);
	}

	@Override public void flushCache()
	{
		clientCache.clear();
		serverCache.clear();
	}

	@Override public void flushCache(InetAddress address)
	{
		clientCache.remove(address);
		serverCache.remove(address);
	}

	/**
	 * Per-thread login outcome; a dialog's Complete or Cancel recorded here steers later
	 * handshakes of the same login.
	 */
	private final ThreadLocal<LoginExecutor.LoginResult> results = new ThreadLocal<>();

	public synchronized LoginExecutor.LoginResult getLoginResult()
	{
		return results.get();
	}

	/**
	 * Replaces any earlier result with a fresh Certificate one; the returned closeable removes it,
	 * so it must be closed on the thread that called this method.
	 */
	public synchronized DesktopUtils.SafeCloseable beginLogin()
	{
		results.set(new LoginExecutor.LoginResult(AuthenticationType.Certificate));
		return () -> results.remove();
	}

	/**
	 * Lazily creates a result when a selection runs outside beginLogin, so display and the login
	 * branch never see null.
	 */
	private synchronized LoginExecutor.LoginResult ensure()
	{
		LoginExecutor.LoginResult results = this.results.get();
		if(results == null)
		{
			this.results.set(results = new LoginExecutor.LoginResult(AuthenticationType.Certificate));
		}
		return results;
	}

	/**
	 * Hands the alias over once: a second call on the same thread returns null.
	 */
	public String consumeAlias()
	{
		String result = currentAlias.get();
		currentAlias.remove();
		return result;
	}

	@Override public String selectAlias(boolean client, KeyStore keyStore, Socket socket, String... aliases) throws KeyStoreException
	{
		String result = selectAliasImpl(client, keyStore, socket, aliases);
		// A null pick clears the slot, so consumeAlias cannot return an alias left by an earlier
		// handshake.
		if(result != null)
			currentAlias.set(result);
		else
			currentAlias.remove();
		return result;
	}

	private final ThreadLocal<LogMessageBuilder> selectLogger = new ThreadLocal<LogMessageBuilder>()
	{
		@Override protected LogMessageBuilder initialValue()
		{
			return null;
		}
	};

	private String selectAliasImpl(boolean client, KeyStore keyStore, Socket socket, String... aliases) throws KeyStoreException
	{
		LogMessageBuilder builder = selectLogger.get();
		if(builder == null)
			selectLogger.set(builder = LogMessageBuilder.create(LevelInfo.SSL).context("CERTS").debug().enabled(() -> false));
		try(DesktopUtils.SafeCloseable ignored = vault.open(socket.getInetAddress()))
		{
			GenesisServerManager manager = GenesisServerManager.getDefault();
			Boolean loggingIn = false;
			Boolean keyInfoEnabled = false;
			String alias = null;
			InetAddress address = socket.getInetAddress();
			GenesisServer server = manager.find(GenesisServerManager.LookupOptions.byAddress(address));
			builder
				.add("acceptable", Formatters.JsonArrayMessage.jsonArray(aliases))
				.add("address", address)
			;
			if(server == null)
				builder.add("server", "none");
			else builder.add(server);
			// Falls back to the host name of the handshake in progress when the address matches no
			// known server.
			if(server == null && socket instanceof SSLSocket)
			{
				String host = ((SSLSocket)socket).getHandshakeSession().getPeerHost();
				if(host != null && !host.isEmpty())
					server = manager.find(GenesisServerManager.LookupOptions.byNameOrURL(host));
			}
			if(server == null)
			{
				alias = (client ? clientCache : serverCache).get(address);
				builder.add("alias", alias);
			}
			else
			{
				loggingIn = server.getHint("hintLoginInProcess", false);
				keyInfoEnabled = server.getHint("hintCertLogin", false);
				builder
					.add("loggedIn", keyInfoEnabled)
					.add("loginInProgress", loggingIn)
				;
				// Marks the server as certificate-authenticated even on the reject path just
				// below.
				server.setAuthenticationType(AuthenticationType.Certificate);
				// With neither a login in progress nor certificate login enabled, no certificate
				// is presented at all.
				if(!(loggingIn || keyInfoEnabled))
				{
					builder
						.add("reject", "true")
						.add("alias", "<null>")
					;
					return null;
				}
				if(client)
				{
					if(loggingIn)
					{
						builder.enabled(() -> true);

						LoginExecutor.LoginResult results = ensure();
						// A Cancel from an earlier dialog in this login aborts without asking
						// again; Complete reuses the alias stored by display, so a repeated
						// handshake in the same login skips the dialog.
						switch(results.getResult())
						{
							case Cancel:
								builder.add("alias", "<null>");
								return null;
							case Complete:
								String existingAlias = results.getHint("alias", "");
								if(!existingAlias.isEmpty())
								{
									alias = existingAlias;
									builder.message("existing selected alias on login");
								}
								break;
						}

						results.setServer(server);
						results.addAliases(aliases);
					}
					if(alias == null)
					{
						PasswordAuthentication login = server.getAuthentication();
						// Stored credentials with an empty password are certificate credentials
						// whose user name is the alias; during a login it is ignored so the user
						// chooses afresh.
						boolean ctype = CertificateCredentials.isCertificateCredentials(login);
						builder.add("creds_cert_type", ctype);
						if(ctype)
							alias = loggingIn ? null : login.getUserName();
						else if(!loggingIn && keyInfoEnabled)
						{
							server.setHint("hintCertLogin", false);
							builder.add("alias", "<null>");
							return null;
						}
					}
				}
				else
				{
					alias = (String)server.getHint("hintServerAlias");
					builder.add("server-cert", "weird");
				}
			}
			if(alias != null)
			{
				// Example: acceptable aliases a and b with stored alias c; outside a login with
				// certificate login on, the hint is cleared and null returned; during a login
				// alias becomes null and the dialog opens.
				if(Arrays.asList(aliases).contains(alias))
					builder.add("selection", "list");
				else
				{
					builder.add("selection", "not in list");
					alias = null;
					if(aliases.length > 0)
					{
						if(!loggingIn && keyInfoEnabled)
						{
							if(server != null)
								server.setHint("hintCertLogin", false);
							builder.add("alias", "<null>");
							return null;
						}
					}
				}
			}
			if(alias != null)
			{
				builder.add("alias", alias);
				return alias;
			}
			// With no acceptable aliases nothing can be offered, and control falls to the final
			// return null.
			if(aliases.length < 1)
				builder.add("alias", "<null>");
			else
			{
				// Interruptible, so a thread waiting behind another dialog can be cancelled and
				// then reaches the catch that returns null.
				globalLock.lockInterruptibly();
				try
				{
					String result =
						server == null ?
							prompt(client, keyStore, address, aliases)
						:
							prompt(client, keyStore, server, aliases)
					;
					// Only address-keyed choices are cached; server-bound choices live in the
					// server's credentials set by UITask.
					if(server == null)
						(client ? clientCache : serverCache).put(address, result);
					builder
						.add("selection", "ui")
						.add("alias", result)
					;
					return result;
				}
				finally
				{
					globalLock.unlock();
				}
			}
		}
		catch(InterruptedException ex)
		{
			builder.error(ex).add("alias", "<null>");
		}
		catch(RuntimeException ex)
		{
			builder.error(ex);
			throw ex;
		}
		finally
		{
			// Runs on every exit path, so each selection logs once and the next one starts with a
			// new builder.
			builder.log();
			selectLogger.remove();
		}
		return null;
	}

	private String prompt(boolean client, KeyStore keyStore, InetAddress address, String... aliases) throws KeyStoreException
	{
		// Only X509 certificates are shown; aliases whose certificate is missing or of another
		// type are dropped.
		X509Certificate[] array = toArray(keyStore, aliases);
		String name = address.getHostAddress();
		return display(new UITask(client, null, keyStore, name, array, address));
	}

	private String prompt(boolean client, KeyStore keyStore, GenesisServer server, String... aliases) throws KeyStoreException
	{
		InetAddress address = server.getInetAddress();
		X509Certificate[] array = toArray(keyStore, aliases);
		String name = server.toString();
		return display(new UITask(client, server, keyStore, name, array, address));
	}

	/**
	 * Blocks until the dialog on the Swing thread closes. Only a dialog result of OK_OPTION
	 * records Complete on this thread's login result.
	 */
	private String display(UITask task)
	{
		try
		{
			SwingUtilities.invokeAndWait(task);
		}
		catch(Exception ex)
		{
			ensure().setResult(LoginExecutor.Completion.Cancel);
		}

		// The task result stays CANCEL_OPTION if the dialog never ran, so a failed invokeAndWait
		// also ends as Cancel.
		LoginExecutor.LoginResult results = ensure();
		results.setResult(
			task.getResult() == JOptionPane.OK_OPTION ?
				LoginExecutor.Completion.Complete
			:
				LoginExecutor.Completion.Cancel
		);
		String alias = task.getAlias();
		// Stored so the Complete case in selectAliasImpl can reuse this alias on the next
		// handshake of the same login.
		results.setHint("alias", alias);
		return alias;
	}

	/**
	 * Runs on the Swing thread; display reads result and exAlias only after invokeAndWait returns.
	 */
	class UITask implements Runnable
	{
		private final boolean client;
		private final KeyStore keyStore;
		private final String name;
		private final X509Certificate[] array;
		private final InetAddress address;
		private final GenesisServer server;
		/**
		 * Stays CANCEL_OPTION until the dialog returns; only OK_OPTION is treated as a confirmed
		 * selection.
		 */
		private int result = JOptionPane.CANCEL_OPTION;
		private String exAlias = null;

		public UITask(boolean client, GenesisServer server, KeyStore keyStore, String name, X509Certificate[] array, InetAddress address)
		{
			this.client = client;
			this.server = server;
			this.keyStore = keyStore;
			this.name = name;
			this.array = array;
			this.address = address;
		}

		@Override public void run()
		{
			Component owner = GenesisFrame.getContext().getRootContext();
			RequestAuthenticationDialog dialog = new MVRequestAuthenticationDialog(DialogUtils.getWindowForComponent(owner), name, array);
			dialog.setLocationRelativeTo(owner);
			result = dialog.showDialog();

			String hostname = server == null ? address.getHostName() : server.getHostname();
			CredentialsStore logins = CredentialsStore.getDefault();
			LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.SECURITY).user().add("select", "clientCertificate");
			if(result == JOptionPane.OK_OPTION)
			{
				X509Certificate selection = dialog.getSelection();
				try(LogMessageBuilder.ResultHelper helper = builder.open())
				{
					// Maps the chosen certificate back to its keystore alias; on failure the error
					// is logged and exAlias stays null.
					exAlias = Utils.getClientCertificateAlias(selection, keyStore);
					builder.add("alias", exAlias);
					if(server != null)
					{
						CertificateCredentials credentials = new CertificateCredentials(exAlias);
						server.setCredentials(credentials);
						// Remembering stores the alias as a login with an empty password and marks
						// it logged in; otherwise the alias is logged out for this host.
						if(dialog.isRemembering())
						{
							CredentialsStore.UserEntry existing = logins.getUser(credentials.getUsername(), hostname);
							if(existing == null)
								logins.set(credentials.getUsername(), hostname, credentials.getPassword().toCharArray());
							else
								existing.setPassword(credentials.getPassword());
							logins.loginUser(credentials.getUsername(), hostname, true);
						}
						else logins.logoutUser(credentials.getUsername(), hostname, false);
					}
					helper.succeeded();
				}
				catch(KeyStoreException ex)
				{
					builder.error(ex);
				}
				finally
				{
					builder.log();
				}
			}
			else
			{
				builder.operation("cancel");
				// On cancel in the client role, the server's current user is logged out for this
				// host.
				if(client && server != null)
				{
					PasswordAuthentication authentication = server.getAuthentication();
					logins.logoutUser(authentication.getUserName(), hostname, false);
				}
			}
		}

		public int getResult()
		{
			return result;
		}

		public String getAlias()
		{
			return exAlias;
		}
	}

	private static X509Certificate[] toArray(KeyStore keyStore, String... aliases) throws KeyStoreException
	{
		List<X509Certificate> list = new ArrayList<>();
		for(String alias : aliases)
		{
			Certificate certificate = keyStore.getCertificate(alias);
			if(certificate instanceof X509Certificate)
				list.add((X509Certificate)certificate);
		}
		return list.toArray(new X509Certificate[list.size()]);
	}

	public static class MVRequestAuthenticationDialog extends RequestAuthenticationDialog
	{
		public MVRequestAuthenticationDialog(Window parent, String name, X509Certificate... certificates)
		{
			super(parent, DEFAULT_MODALITY_TYPE, name, certificates);
			MVSecurityManager manager = MVSecurityManager.getDefault();
			// The remember option is offered only when the security manager's authStore hint is
			// set.
			setRememberingApplicable(manager.getHint("authStore", false));
			setRememberingText("Auto-Login Certificate");
		}
	}
}
