/*
 * Routes URLs opened in the desktop either to special-case plugins or to a default handler, which
 * opens applet frames, embedded browser frames or an external browser. The constructor fills an
 * ordered plugin list, and getPlugin returns the first plugin that matches the raw URL or the URL
 * resolved with the server's protocol. When no plugin matches, the inner default handler asks the
 * server's applet loader for a descriptor; failing that, it reuses an open browser frame showing
 * the same file or opens a new one. A map of App records caches probe results under several
 * spellings of each URL, and appletLock guards its writes and most reads.
 */
package com.sybero.desktop.util;

import com.sybero.CORBA.util.UnauthorizedCredentialException;
import com.sybero.SybeRo.SybeRo;
import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.TableInternalPane;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.PasswordAuthenticationChangeDialog;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.InternalAppletFrame;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.NaDesktopPane;
import com.sybero.desktop.ui.RebootHelper;
import com.sybero.desktop.ui.replacements.ReplacementBrowser;
import com.sybero.desktop.ui.replacements.ServerLogPane;
import com.sybero.desktop.util.applet.AppletDescriptor;
import com.sybero.desktop.util.applet.AppletLoader;

import jakarta.json.JsonValue;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Browser bound to one server and application context; requests go to the first matching plugin,
 * then to the default document handler.
 */
public class DefaultBrowser implements Browser {
	private final GenesisServer server;
	private final GenesisAppContext context;
	/**
	 * Used by configure to turn an applet descriptor into an InternalAppletFrame.
	 */
	private final AppletFrameBuilder builder = new DefaultAppletFrameBuilder();

	/**
	 * Fallback for any URL that no entry in handlers matches; it matches everything itself, so it
	 * is kept out of the list.
	 */
	private final DefaultDocumentHandler defaultHandler = new DefaultDocumentHandler();
	/**
	 * Order is significant: getPlugin stops at the first match, so the reboot handler added first
	 * wins over the page replacements added after it.
	 */
	private final List<BrowserPlugin> handlers = new LinkedList<>();
	/**
	 * Keys are the resolved file part, the normalized link and the raw URL of each registered
	 * page. An App with applet false records a probe that found no applet, so the probe is not
	 * repeated.
	 */
	private final Map<String, App> appletUrls = new HashMap<>();

	/*
	 * Guards access to appletUrls.
	 */
	private final Object appletLock = new Object();

	public DefaultBrowser(GenesisAppContext context, GenesisServer server) {
		super();

		this.server = server;
		this.context = context;

		handlers.add(new RebootDocumentHandler());

		// Replaces any page whose URL contains "nalog.ht" with a server log pane instead of
		// loading it in a browser frame.
		ReplacementBrowser.PageReplacementBuilder nalogBuilder = new ReplacementBrowser.PageReplacementBuilder() {
			@Override
			public void build(String url, GenesisServer server) {
				ServerLogPane pane;

				try {
					// The pane is created through the shared CachedPositioningHandler with a 700
					// by 600 default size, then added to the host and bound to the server.
					pane = CachedPositioningHandler.getDefault().newInstance(new ServerLogPane(),
							new Dimension(700, 600));
					pane.setVisible(true);
					InternalFrameHost.findHostContext().add(pane);
					pane.setServer(server);
					// Queued on the Swing event thread, so it runs after the work that added the
					// pane has finished.
					SwingUtilities.invokeLater(() -> pane.moveToFront());
				} catch (Exception e) {
					// Failures are only logged, so browse returns normally and nothing else is
					// opened for the URL.
					LogMessageBuilder.create(Level.SEVERE).debug().error(e).log();
				}
			}

			@Override
			public String getRegex() {
				return ".*nalog.ht.*";
			}
		};
		handlers.add(new ReplacementBrowser(nalogBuilder, context, server));

		// Replaces password-change pages with a native dialog; with no server, nothing is shown.
		ReplacementBrowser.PageReplacementBuilder napasswdBuilder = new ReplacementBrowser.PageReplacementBuilder() {
			@Override
			public void build(String url, GenesisServer server) {
				if (null != server) {
					try {
						ServerVersion V8_8 = ServerVersion.of(8, 8);

						// The dialog calls this with the new credentials; checked exceptions are
						// wrapped in RuntimeRemotingException because a BiConsumer cannot throw
						// them.
						BiConsumer<PasswordAuthentication, String> consumer = (pa, pw) -> {
							try {
								server.changeAuthentication(pa, server.getAuthentication(), pw);
							} catch (UnauthorizedCredentialException|IOException|RemotingException e) {
								throw new RemotingException.RuntimeRemotingException(e);
							}
						};
						PasswordAuthenticationChangeDialog dlg = new PasswordAuthenticationChangeDialog(
								context.getDesktop(), consumer);

						// The flag is true for servers at version 8.8 or later; for example, 8.7
						// compares below V8_8 and gives false.
						dlg.getContent().setPasswordAuthentication(server.getUsername(), server.getVersion().compareTo(V8_8) >= 0);
						dlg.setTitle("Change Password");
						dlg.pack();
						dlg.setResizable(false);
						dlg.showDialog();
					} catch (Exception e1) {
						// Any failure while building or showing the dialog is logged and then
						// reported to the user in an error box.
						LoggingManager.getDefault().standard().log(Level.SEVERE, e1.getLocalizedMessage(), e1);
						JOptionPane.showMessageDialog(context.getDesktop(), e1.getLocalizedMessage(),
								"Password Change Failure", JOptionPane.ERROR_MESSAGE);
					}
				}
			}

			@Override
			public String getRegex() {
				return ".*napasswd.htm.*";
			}
		};
		handlers.add(new ReplacementBrowser(napasswdBuilder, context, server));

		// Replaces subscription pages matching "subr-jp.htm" with a table pane of default size 650
		// by 500.
		ReplacementBrowser.PageReplacementBuilder subjpBuilder = new ReplacementBrowser.PageReplacementBuilder() {
			@Override
			public void build(String url, GenesisServer server) {
				final TableInternalPane pane = CachedPositioningHandler.getDefault()
						.newInstance(new TableInternalPane(), new Dimension(650, 500));
				pane.setVisible(true);
				InternalFrameHost.findHostContext().add(pane);
				pane.setServer(server);
				SwingUtilities.invokeLater(pane::moveToFront);
			}

			@Override
			public String getRegex() {
				return ".*subr-jp.htm.*";
			}
		};
		// Narrows the match: the URL must fit the regex and the Table.subscriptionBrowserType
		// setting must convert to MissionViewNapsTable. Otherwise later handlers or the default
		// handler take the URL.
		handlers.add(new ReplacementBrowser(subjpBuilder, context, server) {
			@Override
			public boolean matches(String url) {
				boolean result = super.matches(url);

				if (result) {
					result = GlobalSettings.NapsTableType
							.convert(GlobalSettings.getSetting("Table.subscriptionBrowserType")) == GlobalSettings.NapsTableType.MissionViewNapsTable;
				}
				return result;
			}
		});

		// Relative-page patterns of the applets that the system management page opens as separate
		// frames.
		final Set<String> regexes = new HashSet<>(
				Arrays.asList(".*/netcfg\\.htm.*", ".*/timemgr\\.htm.*", ".*/cm\\.htm.*", ".*/sm\\.htm.*"));

		// For the "/nac/system/management" URL, opens one applet frame for each cached applet
		// descriptor whose relative page matches any pattern in regexes.
		ReplacementBrowser.PageReplacementBuilder appletBuilder = new ReplacementBrowser.PageReplacementBuilder() {
			@Override
			public void build(String url, GenesisServer server) {
				if (null != server) {
					LinkedList<AppletDescriptor> filteredDescriptors = new LinkedList<>();

					// Only descriptors already registered in appletUrls are seen, so an applet
					// page that was never probed or opened produces no frame here.
					getApplets().forEach(desc -> {
						boolean good = false;
						final String rUrl = desc.getRelativePage();

						// The loop ends at the first pattern that matches.
						for (final Iterator<String> k = regexes.iterator(); k.hasNext() && !good;) {
							if (rUrl.matches(k.next())) {
								good = true;
							}
						}
						if (good) {
							filteredDescriptors.add(desc);
						}
					});

					final List<InternalAppletFrame> frames = new LinkedList<>();

					for (AppletDescriptor descriptor : filteredDescriptors) {
						InternalAppletFrame frame = CachedPositioningHandler.getDefault()
								.newInstance(new InternalAppletFrame());

						frames.add(frame);

						frame.setAppletDescriptor(descriptor);
						frame.setVisible(true);
						InternalFrameHost.findHostContext().add(frame);
					}
					// The server is attached to every frame in one pass on the event thread, after
					// all frames have been added to the host.
					SwingUtilities.invokeLater(() -> {
						for (InternalAppletFrame frame : frames) {
							frame.setServer(server);
						}
					});
				}
			}

			@Override
			public String getRegex() {
				return ".*/nac/system/management";
			}
		};
		handlers.add(new ReplacementBrowser(appletBuilder, context, server));

	}

	/**
	 * Builds a fresh list that holds only entries flagged as applets, so pages probed as
	 * non-applets add nothing.
	 */
	public Collection<AppletDescriptor> getApplets() {
		LinkedList<AppletDescriptor> descriptors = new LinkedList<>();

		appletUrls.forEach((k, v) -> {
			if (v.isApplet()) {
				descriptors.add(v.getDescriptor());
			}
		});

		return descriptors;
	}

	/**
	 * After clearing, any later lookup misses the cache, and isApplet or getDescriptor must probe
	 * the server again.
	 */
	void flushAppletDescriptors() {
		synchronized (appletLock) {
			appletUrls.clear();
		}
	}

	/**
	 * Values are copied under the lock and updated outside it, so descriptor updates do not hold
	 * appletLock.
	 */
	public void updateProtocol(String protocol) {
		Collection<App> descriptors;
		synchronized(appletLock) {
			descriptors = new ArrayList<>(appletUrls.values());
		}
		for (App app : descriptors) {
			if (app != null) {
				app.updateProtocol(protocol);
			}
		}
	}

	public AppletFrameBuilder getBuilder() {
		return builder;
	}

	public GenesisServer getServer() {
		return server;
	}

	public GenesisAppContext getContext() {
		return context;
	}

	@Override
	public void browse(String url, BrowserPlugin handler, Component anchor) {
		BrowserPlugin actualHandler = getPlugin(url);

		if (null == actualHandler) {
			defaultHandler.browse(url, handler, anchor);
		} else {
			try {
				actualHandler.browse(UrlUtils.create().spec(url).url(guessProtocol()), anchor);
			} catch (MalformedURLException e) {
				LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
			}
		}
	}

	@Override
	public void browse(String url, Component anchor) {
		browse(url, (BrowserPlugin) null, anchor);
	}

	@Override
	public void browse(String url, String title, Component anchor) {
		BrowserPlugin actualHandler = getPlugin(url);

		if (null == actualHandler) {
			defaultHandler.browse(url, title, anchor);
		} else {
			try {
				actualHandler.browse(UrlUtils.create().spec(url).url(guessProtocol()), anchor);
			} catch (MalformedURLException e) {
				LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
			}
		}
	}

	public JInternalFrame openNewWindow(URL url, AppletDescriptor descriptor, Component anchor) {
		return openNewWindow(url.toString(), descriptor, anchor);
	}

	/**
	 * Registers the URL as an applet page (App is an applet exactly when descriptor is non-null),
	 * then attaches the server, adds the frame near anchor and selects it. A vetoed selection
	 * leaves the frame unselected.
	 */
	public JInternalFrame openNewWindow(String url, AppletDescriptor descriptor, Component anchor) {
		InternalAppletFrame frame = configure(descriptor);

		addURL(url, new App(descriptor));
		frame.setServer(getServer());
		frame.setVisible(true);
		InternalFrameHost.findHostContext(anchor).add(frame);
		frame.moveToFront();
		try {
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			// Not a problem
		}
		return frame;
	}

	/**
	 * A URL that is not applet-capable maps to NotApplet and returns null without probing.
	 * Otherwise a cache miss probes the server, and the result is cached even when no applet was
	 * found.
	 */
	public AppletDescriptor getDescriptor(URL url)
			throws AuthenticationType.AuthenticationFailureException, PageReader.HttpException, IOException,
				SybeRo.NAServiceUnavailableException, TimeoutException, InterruptedException,
				SecurityRequirementException {
		App result = isAppletCapable(url) ? getApp(url) : NotApplet;

		if (result == null) {
			AppletLoader.AppletProbe probe = new AppletLoader.AppletProbe(getServer());
			result = new App(probe.probe(url));
			addURL(url.toString(), result);
		}
		return result.getDescriptor();
	}

	public Collection<AppletDescriptor> getDescriptors() {
		// Works from an array snapshot of the values and skips entries whose descriptor is null.
		App[] copy = appletUrls.values().toArray(new App[0]);
		List<AppletDescriptor> filteredList = new LinkedList<AppletDescriptor>();
		for (App entry : copy) {
			AppletDescriptor descriptor = entry.getDescriptor();
			if (descriptor != null) {
				filteredList.add(descriptor);
			}
		}
		return filteredList;
	}

	/**
	 * Stores app under up to three keys: the resolved file part and the raw url when
	 * applet-capable, and always normalizeLink(url). For example, "cm.htm" is also stored as
	 * "/cm.htm".
	 */
	private void addURL(String url, App app) {
		synchronized(appletLock) {
			try {
				URL u = UrlUtils.create().spec(url).url(guessProtocol());
	
				if (isAppletCapable(u)) {
					appletUrls.put(u.getFile(), app);
				}
			} catch (Exception ex) {
				// intentional
			}
			if (isAppletCapable(url)) {
				appletUrls.put(url, app);
			}
			appletUrls.put(normalizeLink(url), app);
		}
	}

	private boolean isAppletCapable(URL url) {
		return AppletLoader.isAppletCapable(url);
	}

	private boolean isAppletCapable(String url) {
		return AppletLoader.isAppletCapable(url);
	}

	/**
	 * Shared marker for pages known not to be applets; its descriptor is null.
	 */
	private static final App NotApplet = new App();

	/**
	 * All three lookups are evaluated. The file part wins, then the normalized file part, then the
	 * full URL; null means the page was never registered.
	 */
	private App getApp(URL url) {
		String localUrl = url.getFile();
		String fullUrl = url.toString();

		synchronized(appletLock) {
			return appletUrls.getOrDefault(localUrl,
					appletUrls.getOrDefault(normalizeLink(localUrl),
							appletUrls.get(fullUrl)));
		}

	}

	/**
	 * If the string cannot be resolved, the raw string is tried first, then its normalized form.
	 */
	private App getApp(String url) {
		try {
			return getApp(UrlUtils.create().spec(url).url(guessProtocol()));
		} catch (MalformedURLException e) {
			/*
			 * Fall back to looking up the raw and the normalized link.
			 */
			synchronized(appletLock) {
				return appletUrls.getOrDefault(url,
						appletUrls.get(normalizeLink(url)));
			}
		}
	}

	/**
	 * Consults only the cache and never probes, so an unregistered page gives false.
	 */
	public boolean isAppletExplicit(URL url) {
		if (!isAppletCapable(url)) {
			return false;
		}

		App result = getApp(url);

		return result == null ? false : result.isApplet();
	}

	public boolean isAppletExplicit(String url) {
	    if (!isAppletCapable(url)) {
	        return false;
	    }

	    App result = null;
	    try {
	        // On a malformed URL, the string overload fails to resolve in the same way and then
	        // looks up the raw and normalized spellings.
	        result = getApp(UrlUtils.create().spec(url).url(guessProtocol()));
	    } catch (MalformedURLException e) {
	        /*
	         * Fall back to looking up the string as given.
	         */

	        result = getApp(url);
	    }
	    return result == null ? false : result.isApplet();
	}

	public boolean isApplet(URL url, boolean explicit) throws AuthenticationType.AuthenticationFailureException,
	PageReader.HttpException, IOException, SybeRo.NAServiceUnavailableException, TimeoutException,
	InterruptedException, SecurityRequirementException {
		// A cache miss, or a URL that is not applet-capable, defers to the string overload, which
		// may probe.
		App result = isAppletCapable(url) ? getApp(url) : null;

		return result == null ? isApplet(url.toString(), explicit) : result.isApplet();
	}

	/**
	 * Capability gates only the cache lookup. With explicit true, even a URL that is not
	 * applet-capable is probed and cached; with explicit false, a miss counts as not an applet and
	 * is not cached.
	 */
	public boolean isApplet(String url, boolean explicit) throws AuthenticationType.AuthenticationFailureException,
	PageReader.HttpException, IOException, SybeRo.NAServiceUnavailableException, TimeoutException,
	InterruptedException, SecurityRequirementException {
		App result = isAppletCapable(url) ? getApp(url) : null;
		if (result == null) {
			if (explicit) {
				GenesisServer server = getServer();
				AppletLoader.AppletProbe probe = new AppletLoader.AppletProbe(server);
				result = new App(probe.probe(url));
				addURL(url, result);
			} else {
				result = NotApplet;
			}
		}
		return result.isApplet();
	}

	public boolean isPluginActivated(URL url) {
		return isPluginActivated(url.toString());
	}

	public boolean isPluginActivated(String url) {
		return null != getPlugin(url);
	}

	/**
	 * Returns "http" without a server; otherwise returns the protocol of the server's base URL,
	 * for example "https".
	 */
	protected String guessProtocol() {
		GenesisServer server;
		return (null == (server = getServer())) ? "http" : server.getBaseURL().getProtocol();
	}

	/**
	 * Each handler is tested against the raw URL and then its resolved form; backup stays null
	 * when resolution fails, so only the raw form is tested.
	 */
	protected BrowserPlugin getPlugin(String url) {
		BrowserPlugin result = null;

		String backup = null;

		try {
			backup = UrlUtils.create().spec(url).url(guessProtocol()).toString();
		} catch (MalformedURLException e) {
			backup = null;
		}

		for (Iterator<BrowserPlugin> i = handlers.iterator(); null == result && i.hasNext();) {
			BrowserPlugin handler = i.next();

			if (handler.matches(url) || (null != backup && handler.matches(backup))) {
				result = handler;
			}
		}
		return result;
	}

	/**
	 * Overridable hook; by default it uses the builder field.
	 */
	protected InternalAppletFrame configure(AppletDescriptor descriptor) {
		return getBuilder().build(descriptor);
	}

	public static class DefaultAppletFrameBuilder implements AppletFrameBuilder {
		@Override
		public InternalAppletFrame build(AppletDescriptor descriptor) {
			InternalAppletFrame frame = CachedPositioningHandler.getDefault().newInstance(new InternalAppletFrame());

			frame.setAppletDescriptor(descriptor);
			return frame;
		}
	}

	/**
	 * Immutable probe result. Every non-private constructor sets applet to true exactly when a
	 * descriptor is present.
	 */
	static class App implements JsonSupplier {
		final boolean applet;
		final AppletDescriptor descriptor;

		public App(Optional<AppletDescriptor> descriptor) {
			this(descriptor.isPresent(), descriptor.orElse(null));
		}

		public App(AppletDescriptor descriptor) {
			this((descriptor != null), descriptor);
		}

		public App() {
			this(false, null);
		}

		private App(boolean applet, AppletDescriptor descriptor) {
			this.applet = applet;
			this.descriptor = descriptor;
		}

		public boolean isApplet() {
			return applet;
		}

		public void updateProtocol(String protocol) {
			Optional.ofNullable(getDescriptor()).ifPresent(d -> d.updateProtocol(protocol));
		}

		public AppletDescriptor getDescriptor() {
			return descriptor;
		}

		@Override
		public JsonValue getJsonValue() {
			return JsonUtils.createObjectBuilder().add("applet", isApplet()).add("descriptor", getDescriptor()).build();
		}

		@Override
		public String toString() {
			return getJsonValue().toString();
		}
	}

	/**
	 * Takes any URL containing "nareboot" and hands it to RebootHelper instead of loading a page.
	 */
	private class RebootDocumentHandler implements BrowserPlugin {
		@Override
		public boolean matches(String url) {
			return url.matches(".*nareboot.*");
		}

		@Override
		public void browse(URL url, Component anchor) {
			NaDesktopPane desktop = getContext().getDesktop();

			// Without a desktop, the request is ignored.
			if (null != desktop) {
				String rebootType = null;
				String query = url.getQuery();

				// "restart=1" gives Reboot and any other restart value gives Shutdown, with the
				// last restart parameter winning; for example, "restart=0&restart=1" gives Reboot.
				// Without one, rebootType stays null.
				if (query != null) {
					String all[] = query.split("&");
					String param;

					for (int i = 0; i < all.length; ++i) {
						if ((param = all[i]).split("=")[0].equalsIgnoreCase("restart")) {
							if (param.split("=")[1].equalsIgnoreCase("1")) {
								rebootType = "Reboot";
							} else {
								rebootType = "Shutdown";
							}
						}
					}
				}
				(new RebootHelper(desktop, getServer(), rebootType)).perform();
			}
		}
	}

	/**
	 * Every public overload funnels into the private four-argument browse, with null filling the
	 * missing title or handler.
	 */
	private class DefaultDocumentHandler implements BrowserPlugin, Browser {
		@Override
		public boolean matches(String url) {
			return true;
		}

		@Override
		public void browse(URL url, Component anchor) {
			browse(url.toString(), anchor);
		}

		@Override
		public void browse(String url, Component anchor) {
			browse(url, (BrowserPlugin) null, anchor);
		}

		@Override
		public void browse(String url, String title, Component anchor) {
			browse(url, title, (BrowserPlugin) null, anchor);
		}

		@Override
		public void browse(String url, BrowserPlugin handler, Component anchor) {
			browse(url, null, handler, anchor);
		}

		/**
		 * Tries the applet path first. An AppletArgumentException diverts to the page path, which
		 * reuses an open frame, delegates to the caller's handler, or opens a new window.
		 */
		private void browse(String url, String title, BrowserPlugin handler, Component anchor) {
			GenesisServer server = DefaultBrowser.this.getServer();
			String fileName = DefaultBrowser.getFile(url, server);
			URL baseURL = server.getBaseURL();
			InternalBrowserFrame internalBrowserFrame = null;

			try {
				try {
					// When the server's thread-local hintAppletCheck flag is false, the applet
					// path is skipped entirely.
					if (!((AtomicBoolean) ((ThreadLocal<?>) server.getHint("hintAppletCheck")).get()).get()) {
						throw new AppletLoader.AppletArgumentException(url);
					}

					try {
						// Resolved against the server; a resolved URL that is not applet-capable
						// goes to the page path, while a malformed one still reaches the applet
						// loader.
						final URL localURL = UrlUtils.create().spec(url).url(server);

						if (!isAppletCapable(localURL)) {
							throw new AppletLoader.AppletArgumentException(url);
						}
					} catch (MalformedURLException ex1) {
						// allow it to pass, avoid throwing a AppletArgumentException
					}
					// The loader's HttpException is turned into AppletArgumentException below, so
					// a failed fetch falls back to a browser frame.
					final AppletDescriptor descriptor = server.getAppletLoader().getAppletDescriptor(fileName);

					if (internalBrowserFrame == null) {
						// Scheduled through DesktopUtils, so the frame is built later and
						// openNewWindow registers the URL as an applet page.
						DesktopUtils.scheduleSwing(() -> openNewWindow(url, descriptor, anchor));
					}
				} catch (PageReader.HttpException hx) {
					throw new AppletLoader.AppletArgumentException(url);
				}
			} catch (AppletLoader.AppletArgumentException aax) {
				// A caller-supplied handler replaces the frame search and the new window.
				if (handler == null) {
					String targetUrl = url;
					String urlFile;
					/*
					 * First, look for one we already have. We only match those serviced by the
					 * current server.
					 */

					try {
						// Frames are matched by file part; if resolution fails, the raw URL is
						// compared as is.
						urlFile = UrlUtils.create().spec(url).url(baseURL.getProtocol()).getFile();
					} catch (Exception ex2) {
						urlFile = targetUrl;
					}

					final String localTargetUrl = urlFile;

					// The search stops at the first browser frame of this same server whose file
					// part equals the target, ignoring case.
					for (Iterator<?> i = InternalFrameHost
							.search(InternalFrameHost.SearchParams.create().contained(true).desktop(true).windows(true)
									.predicate((c) -> c instanceof InternalBrowserFrame))
							.iterator(); i.hasNext() && internalBrowserFrame == null;) {
						InternalBrowserFrame candidate = (InternalBrowserFrame) i.next();

						if (server.equals(candidate.getServer())) {
							String fileUrl = candidate.getURL();

							try {
								fileUrl = UrlUtils.create().spec(fileUrl).url(baseURL.getProtocol()).getFile();
							} catch (Exception ex3) {
								// fall through
							}
							if (localTargetUrl.equalsIgnoreCase(fileUrl)) {
								internalBrowserFrame = candidate;
							}
						}
					}
					// No reusable frame: the external browser is used if requested, otherwise a
					// new internal frame is scheduled.
					if (internalBrowserFrame == null) {
						if (Browser.isExternalBrowserRequested()) {
							Browser.openExternalBrowser(url);
						} else {
							DesktopUtils.scheduleSwing(
									() -> DefaultBrowser.openNewWindow(url, DefaultBrowser.this.getServer(), title, anchor));
						}
					}
				} else {
					try {
						handler.browse(UrlUtils.create().spec(url).url(baseURL.getProtocol()), anchor);
					} catch (MalformedURLException e) {
						LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
					}
				}
			} catch (TimeoutException | InterruptedException ex) {
				// Timeouts and interrupts are logged as warnings; authentication, IO and security
				// failures are logged as severe, and no window opens for them.
				LoggingManager.getDefault().standard().log(Level.WARNING, "Timed out waiting for {0}", url);
			} catch (AuthenticationType.AuthenticationFailureException | IOException | SecurityRequirementException ex) {
				LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
			// A reused frame is restored rather than reloaded.
			if (internalBrowserFrame != null) {
				DesktopUtils.restore(internalBrowserFrame);
			}
		}
	}

	public static InternalBrowserFrame openNewWindow(URL url, Component anchor) {
		return openNewWindow(url.toString(), anchor);
	}

	/**
	 * Returns null when the external browser handles the URL; otherwise the frame is added, loaded
	 * and then selected.
	 */
	public static InternalBrowserFrame openNewWindow(String url, Component anchor) {
		InternalBrowserFrame frame = null;

		if (Browser.isExternalBrowserRequested()) {
			Browser.openExternalBrowser(url);
		} else {
			InternalBrowserFrame internalBrowserFrame = CachedPositioningHandler.getDefault()
					.newInstance(new InternalBrowserFrame());

			internalBrowserFrame.setVisible(true);
			InternalFrameHost.findHostContext(anchor).add(internalBrowserFrame);
			internalBrowserFrame.setTarget(url);
			internalBrowserFrame.load();
			try {
				internalBrowserFrame.setSelected(true);
				internalBrowserFrame.moveToFront();
			} catch (PropertyVetoException pvx) {
			}
			frame = internalBrowserFrame;
		}
		return frame;
	}

	public static InternalBrowserFrame openNewWindow(URL url, GenesisServer proper, Component anchor) {
		return openNewWindow(url.toString(), proper, null, anchor);
	}

	/**
	 * Here the window title is the URL and the separate native title carries the title argument.
	 * The server is attached last, after the frame is added and selected.
	 */
	public static InternalBrowserFrame openNewWindow(String url, GenesisServer proper, String title,
			Component anchor) {
		InternalBrowserFrame frame = null;

		if (Browser.isExternalBrowserRequested()) {
			Browser.openExternalBrowser(url);
		} else {
			InternalBrowserFrame internalBrowserFrame = CachedPositioningHandler.getDefault()
					.newInstance(new InternalBrowserFrame());
			internalBrowserFrame.setTitle(url);
			internalBrowserFrame.setVisible(true);
			internalBrowserFrame.setTarget(url);
			internalBrowserFrame.setNativeTitle(title);
			InternalFrameHost.findHostContext(anchor).add(internalBrowserFrame);
			/*
			 * Change selection and show
			 */
			internalBrowserFrame.toFront();
			try {
				internalBrowserFrame.setSelected(true);
			} catch (PropertyVetoException pvx) {
			}
			internalBrowserFrame.setServer(proper);
			frame = internalBrowserFrame;
		}
		return frame;
	}

	/**
	 * Returns the file part of the URL, or the trimmed input when it cannot be parsed.
	 */
	public static String getFile(String url) {
		String lfile;
		try {
			lfile = UrlUtils.create().spec(url).url().getFile();
		} catch (MalformedURLException mux) {
			lfile = url.trim();
		}
		return lfile;
	}

	/**
	 * Finds the server that owns the URL. If it is the given server, the plain getFile is used;
	 * otherwise the URL is resolved with the owner's protocol, or "http" when no owner is found.
	 */
	public static String getFile(String url, GenesisServer server) {
		String lfile;
		try {
			GenesisServer genesis = GenesisServerManager.getDefault()
					.find(GenesisServerManager.LookupOptions.byNameOrURL(url));

			lfile = (genesis == server) ? getFile(url)
					: UrlUtils.create().spec(url)
							.url(genesis == null ? "http" : genesis.getBaseURL().getProtocol())
							.getFile();
		} catch (MalformedURLException mux) {
			lfile = url.trim();
		}
		return lfile;
	}

	/**
	 * asPredicate uses find, so this is true for any string containing "http" anywhere, in any
	 * case, not only at the start.
	 */
	private static final Predicate<String> absolute = Pattern.compile("http.*", Pattern.CASE_INSENSITIVE)
			.asPredicate();

	public static String normalizeLink(String url) {
		String rurl;

		if (absolute.test(url)) {
			rurl = url;
		} else if (!url.startsWith("/")) {
			rurl = "/" + url;
		} else {
			rurl = url;
		}
		return rurl;
	}

	/**
	 * Strategy that DefaultBrowser uses to create applet frames; the default implementation is
	 * DefaultAppletFrameBuilder.
	 */
	public interface AppletFrameBuilder {
		public InternalAppletFrame build(AppletDescriptor descriptor);
	}
}
