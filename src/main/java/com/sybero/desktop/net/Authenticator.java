/*
 * Supplies credentials to the JVM's networking layer and prepares outgoing HTTP connections. For
 * proxy challenges it reuses stored proxy credentials, or else shows a Swing login dialog on the
 * event thread and stores what the user enters. For other challenges it returns the matching
 * server's stored credentials, unless authentication is suppressed on the calling thread, HTTPS is
 * required but missing, or the credentials are certificate or default ones. A thread-local flag,
 * switched off by suppress() and read by isEnabled(), affects both this path and the static
 * handler that sets the User-Agent and Authorization headers on each connection.
 */
package com.sybero.desktop.net;

import com.sybero.SybeRo.Credentials;
import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.login.SybeRoLoginService;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.CertificateCredentials;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.DesktopUIUtils;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXLoginPane;
import org.jdesktop.swingx.auth.DefaultUserNameStore;
import org.jdesktop.swingx.auth.LoginService;

public class Authenticator extends java.net.Authenticator {
	/**
	 * Constructing one turns authentication off for the current thread. close() removes the
	 * thread-local entry, so later reads fall back to the initial value true, and a second close
	 * does nothing.
	 */
	private static class BooleanCloseable implements DesktopUtils.SafeCloseable {
		private boolean closed = false;

		public BooleanCloseable() {
			authentication.set(false);

		}

		@Override
		public void close() {
			if (!closed) {
				authentication.remove();
				closed = true;
			}
		}
	}

	/**
	 * Defaults to true, so authentication stays on for every thread until suppress() is called on
	 * it.
	 */
	private static final ThreadLocal<Boolean> authentication = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return true;
		}
	};

	public static boolean isEnabled() {
		// A null value is treated as enabled.
		return Optional.ofNullable(authentication.get()).orElse(true);
	}

	/**
	 * Meant for try-with-resources: authentication stays off on this thread from this call until
	 * the returned object is closed.
	 */
	public static DesktopUtils.SafeCloseable suppress() {
		return new BooleanCloseable();
	}

	private static Authenticator singleton = null;

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized Authenticator getDefault() {
		if (singleton == null) {
			singleton = new Authenticator();
		}
		return singleton;
	}

	/**
	 * Make sure we cannot be instantiated without going through getDefault()
	 */
	private Authenticator() {
		;
	}

	private static final boolean isDebugging = DesktopUtils.isDebug();
	private final MVSecurityManager secMgr = MVSecurityManager.getDefault();
	/**
	 * Set when a proxy login fails or is cancelled. While it is true, later proxy challenges
	 * return null without a dialog until resetAuthPrompt() clears it.
	 */
	private boolean proxyAuthCancelled = false;

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		PasswordAuthentication authentication = null;
		RequestorType requestorType = this.getRequestorType();
		Optional<LogMessageBuilder> optional = builder();

		optional.ifPresent(builder -> builder.add("type", requestorType));

		switch (requestorType) {
			case PROXY:
				ProxyInfo proxyInfo = GenesisServerManager.getDefault().getProxyInfo();

				// Stored proxy credentials are used first; the user is prompted only when there
				// are none.
				authentication = proxyInfo == null ? null : proxyInfo.Auth;

				if(authentication == null) {

					String host = null;

					// The dialog title host is picked in order: the requesting site's host name,
					// then the URL's host, then getRequestingHost(), and finally "Proxy" if all
					// are null.
					InetAddress requestingSite = getRequestingSite();
					if(requestingSite != null) {
						host = requestingSite.getHostName();
					}

					if(host == null) {
						URL requestingURL = getRequestingURL();
						host = requestingURL == null ? getRequestingHost() : requestingURL.getHost();
					}

					if(!proxyAuthCancelled) {
						try {
							// Swing components must be built on the event thread. On that thread
							// the dialog is shown directly; other threads schedule it with
							// invokeLater and block on get() until the user answers.
							if(SwingUtilities.isEventDispatchThread()) {
								authentication = login(host == null ? "Proxy" : host, getRequestingPrompt());
							} else {
								String siteName = host == null ? "Proxy" : host;
								authentication = CompletableFuture.supplyAsync(() -> login(siteName, getRequestingPrompt()), SwingUtilities::invokeLater).get();
							}
							// Caching the result lets later proxy challenges reuse it without
							// prompting.
							GenesisServerManager.getDefault().setProxyInfo(new ProxyInfo(proxyInfo, authentication));
						} catch (Exception e) {
							// Any failure, including the CancellationException that login throws
							// when the dialog does not succeed, stops further prompts, and null is
							// returned.
							proxyAuthCancelled = true;
							LogMessageBuilder.create().operation(Authenticator.class.getName() + ".getPasswordAuthentication").error(e).log();
						}
					}
				}
				break;
			default:
				// Covers server challenges. When authentication is suppressed on this thread, null
				// is returned.
				final boolean enabled = isEnabled();
				optional.ifPresent(builder -> builder.add("enabled", enabled));

				if(enabled) {
					URL requestingURL = getRequestingURL();
					GenesisServer server = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byURL(requestingURL));

					if(server != null) {
						// When encryption is locked and the server's base URL is not HTTPS, no
						// credentials are handed out; the error only goes to the debug log.
						if (secMgr.isEncryptLocked() && ! UrlUtils.isHttps(server.getBaseURL())) {
							optional.ifPresent(builder -> builder.error(new SecurityException("HTTPS required, server not using HTTPS")));
						} else {
							PasswordAuthentication serverAuth = server.getAuthentication();

							// Credentials are returned only while the server is Online or
							// Connecting and no login is marked as in progress.
							if(server.getState().matches(DesktopUtils.ServerState.Online, DesktopUtils.ServerState.Connecting) && !server.getHint("hintLoginInProcess", false)) {
								boolean certificateCredentials = CertificateCredentials.isCertificateCredentials(serverAuth);
								boolean defaultPasswordAuth = CredentialsStore.isDefaultPasswordAuth(serverAuth);
								// Certificate and default-password credentials are never returned
								// to the JVM here; they are only recorded in the debug log.
								if (certificateCredentials || defaultPasswordAuth) {
									optional.ifPresent(builder -> builder.add("certCred", certificateCredentials).add("defaultCred", defaultPasswordAuth));
								} else {
									authentication = serverAuth;
								}

							}
						}
					}
				}
		}

		// A final copy is needed so the lambda below can read the result.
		final PasswordAuthentication finalAuth = authentication;
		optional.ifPresent(builder -> {
			builder.add("auth", finalAuth != null);
			Optional.ofNullable(finalAuth)
					.ifPresent(auth -> builder.add("user", auth.getUserName()));
		});

		optional.ifPresent(LogMessageBuilder::log);

		return authentication;
	}

	public void resetAuthPrompt() {
		proxyAuthCancelled = false;
	}

	/**
	 * Returns an empty Optional unless debugging was on when the class loaded, which makes every
	 * logging call in getPasswordAuthentication do nothing.
	 */
	private Optional<LogMessageBuilder> builder() {
		return isDebugging ?
						Optional.of(LogMessageBuilder
											  .create(LevelInfo.AUTH)
											  .operation("getPasswordAuthentication")
											  .debug()
											  .add(getRequestingURL())
											  .enabled(DesktopUtils::isDebug)) :
						Optional.empty();
	}

	/**
	 * The LoginService accepts any user name and password, so the dialog succeeds whenever the
	 * user confirms, and the values entered are returned. Otherwise a CancellationException is
	 * thrown. It must run on the event thread.
	 */
	private PasswordAuthentication login(final String host, final String message) throws CancellationException {
		LoginService loginService = new LoginService(host) {
			public boolean authenticate(String userName, char[] password, String realm) throws Exception {
				return true;
			}
		};
		SybeRoLoginService.SimplePasswordStore passwordStore = new SybeRoLoginService.SimplePasswordStore();
		DefaultUserNameStore userNameStore = new DefaultUserNameStore();
		JXLoginPane loginPane = new JXLoginPane(loginService, passwordStore, userNameStore);
		loginPane.setSaveMode(JXLoginPane.SaveMode.NONE);
		loginPane.setUserName("");
		loginPane.setPassword(new char[0]);

		loginPane.setBannerText("Proxy Login");
		loginPane.setMessage(message);
		loginPane.setErrorMessage("Password not recognized.");

		loginPane.setSaveMode(JXLoginPane.SaveMode.BOTH);

		Component rootContext = GenesisFrame.getContext().getRootContext();
		final JXLoginPane.JXLoginDialog dialog = new JXLoginPane.JXLoginDialog(JOptionPane.getFrameForComponent(rootContext), loginPane);
		dialog.setLocationRelativeTo(rootContext);
		// Once the dialog is shown, every checkbox in the pane is hidden and the dialog is
		// repacked to fit. This is deferred with invokeLater so it runs after showing completes.
		dialog.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentShown(ComponentEvent e) {
				SwingUtilities.invokeLater(() -> {
					DesktopUIUtils.foreach(loginPane, JCheckBox.class, it -> it.setVisible(false));
					dialog.pack();
				});
			}
		});
		// Blocks until the dialog closes, so the status read below is final.
		dialog.setVisible(true);

		if (JXLoginPane.Status.SUCCEEDED.equals(dialog.getStatus())) {
			return new PasswordAuthentication(loginPane.getUserName(), loginPane.getPassword());
		} else {
			throw new CancellationException("Failed to log in to KeyStore");
		}
	}

	/**
	 * Returns the default handler that sets the user agent and authorization
	 * headers on HTTP connections.
	 */
	public static BiConsumer<HttpURLConnection, Credentials> getDefaultAuthConnectionSetupHandler() {
		// Builds the handler while holding the NaURL class lock; each call returns a new handler.
		synchronized (NaURL.class) {
			return new BiConsumer<HttpURLConnection, Credentials>() {
				private final MVSecurityManager secMgr = MVSecurityManager.getDefault();
				private final Predicate<String> httpsPredicate = UrlUtils::isHttps;
				private final boolean isDebugging = DesktopUtils.isDebug();
				private final LogMessageBuilder base = LogMessageBuilder.create(LevelInfo.AUTH).operation("configureHttpConnection").debug().enabled(DesktopUtils::isDebug);

				@Override
				public void accept(HttpURLConnection connection, Credentials credentials) {
					// Cloning the base builder gives each connection its own log record.
					final LogMessageBuilder builder = base.clone().add("enabled", isEnabled()).add("connection", System.identityHashCode(connection));

					final Credentials finalCredentials = credentials;

					//noinspection SpellCheckingInspection
					connection.setRequestProperty("User-Agent", DesktopUtils.getUserAgent());

					final boolean encryptRequested = secMgr.isEncryptRequested();
					final URL url = connection.getURL();

					// When encryption is requested for a non-HTTPS URL, no Authorization header is
					// set at all.
					if (encryptRequested && ! httpsPredicate.test(url.getProtocol())) {
						if (isDebugging) {
							builder.error(new SecurityException("HTTPS required, server not using HTTPS"))
									.add("Authorization", "null");
						}
					} else {
						String header = null;

						if (finalCredentials != null) {
							// For empty basic, default-password or certificate credentials, hosts
							// in the hint set get the NullCredentials basic header only while
							// authentication is suppressed. Other hosts get an empty header value.
							if (AuthDetector.EmptyBasicAuthCredentials.class == finalCredentials.getClass() || CredentialsStore.isDefaultPasswordAuth(finalCredentials) || CertificateCredentials.isCertificateCredentials(finalCredentials)) {
								if (((Set<?>) GenesisServerManager.getDefault().getValue("hintETSMicroWeb")).contains(url.getHost())) {
									if (!isEnabled()) {
										header = "Basic " + NullCredentials.Singleton.getAuthorization();
									}
								} else {
									header = "";
								}
							} else if (finalCredentials instanceof Credentials.BasicAuthCredentials) {
								@SuppressWarnings("UnnecessaryLocalVariable") String authorization = ((Credentials.BasicAuthCredentials) finalCredentials).getAuthorization();
								header = "Basic " + authorization;
							}
						}

						// A null header leaves the connection's Authorization untouched.
						// setRequestProperty throws IllegalStateException once the connection is
						// open; that is caught and only logged.
						if (header != null) {
							try {
								connection.setRequestProperty("Authorization", header);
								builder.add("Authorization", "attached");
							} catch (IllegalStateException ise) {
								if (isDebugging) {
									builder.error(ise).message("already connected");
								}
							}
						} else if (isDebugging) {
							builder.add("Authorization", "null");
						}
					}

					builder.add("url", url).log();

				}
			};
		}
	}
}
