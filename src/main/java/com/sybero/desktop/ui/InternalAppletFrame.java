/*
 * Hosts an applet fetched from a GenesisServer inside a Swing internal frame and acts as that
 * applet's context for parameters, document base and showDocument. When the server reports Online,
 * accept either fetches a descriptor or reuses the current one, and loadApplet loads the class on
 * a worker thread before building, installing and starting the content on the event thread.
 * shutdown tears the content down through a Composter in stages on executor threads, and
 * ClassLoaderShutdownHandler triggers it when the server's version or class-loader hint changes.
 * URLs passed to showDocument go to every matching BrowserPlugin, or to DefaultDocumentHandler
 * when none match. Records from the applet's logger go to a console pane and, tagged with title
 * and server, to the desktop log. AppletWindowInfo saves and restores the target, host and
 * parameters as JSON.
 */
package com.sybero.desktop.ui;

import com.sybero.RemotingException;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.DesktopApplet;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.GenesisServerManager.LookupOptions;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.Handlers;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.util.Browser.BrowserPlugin;
import com.sybero.desktop.util.Browser.RejectedURLPlugin;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DefaultBrowser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.LIFOClassLoader;
import com.sybero.desktop.util.Param;
import com.sybero.desktop.util.TextComponentLogHandler;
import com.sybero.desktop.util.TextUtils;
import com.sybero.desktop.util.applet.AppletBridge;
import com.sybero.desktop.util.applet.AppletBridge.TypeOf;
import com.sybero.desktop.util.applet.AppletDescriptor;
import com.sybero.desktop.util.applet.AppletLifecycleShim;
import com.sybero.desktop.util.applet.AppletLoader;
import com.sybero.desktop.util.io.CloseableReservationManager;
import com.sybero.desktop.util.reflect.Composter;
import com.sybero.desktop.util.reflect.ReflectiveOperations;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The frame supports window serialization: getSerializationData produces an AppletWindowInfo, and
 * AppletWindowInfo.builder creates an empty frame that setSerializationData then fills in.
 */
@WindowSerialization(isSupported = true)
public class InternalAppletFrame extends AppletShimInternalFrame
		implements ConfigurationUtilities.Loggable, Disposable, ConfigurationUtilities.Browsable, Consumer<ServerState>,
		ConfigurationUtilities.Hintable, MarkedPanel.MarkingSupport, CachedPositioningHandler.DefaultSizeSupport {

	/**
	 * Name of the shim parameter that getSerializationData copies into the saved window data, so
	 * it survives a restore.
	 */
	private static final String NAPS_BROWSER_CONFIG = "queryConfig";
	/**
	 * Client-property hint. While it is true, loadApplet takes the frame's default size from the
	 * descriptor. setTarget sets it, and both a restore and a finished content install clear it,
	 * so a saved or current size is kept.
	 */
	private static final String HINT_USED_DESCR_LAYOUT = "descriptorLayout";
	private final WindowHelper helper;
	/**
	 * Set only at the end of dispose, after super.dispose has returned.
	 */
	private boolean disposed = false;
	/**
	 * True from the moment accept starts a load until the apply step in loadApplet ends or a
	 * failure is caught, so an Online event during a load does not start a second one.
	 */
	private boolean loading = false;
	/**
	 * Holds a wrapping copy made by setAppletDescriptor. Its accessors are synchronized because
	 * loads run on worker threads.
	 */
	private AppletDescriptor descriptor = null;
	/**
	 * Page path that getTarget uses only while no descriptor is set, for example right after a
	 * restore.
	 */
	private String target = null;
	/**
	 * Attached to the applet's logger in loadApplet. It forwards records at WARNING and above to
	 * the desktop logger, adding the frame title and server name.
	 */
	private final Handler mainAppHandler;
	/**
	 * The applet's own logger, captured when content is installed. shutdown strips its handlers
	 * and sets a filter that rejects every record.
	 */
	private Logger redirectedLogger = null;
	/**
	 * Collects the applet's log records for the Page Messages console that the settings menu
	 * opens.
	 */
	private final TextComponentLogHandler textHandler = new InternalLogPane.CustomPaneHandler(this) {
		@Override
		public void publish(LogRecord record) {
			super.publish(record);
		}
	};
	/**
	 * Cleared while setContent swaps the content on the event thread. shutdown does nothing while
	 * it is false, so it cannot run against content that is only partly installed.
	 */
	private final AtomicBoolean canShutdown = new AtomicBoolean(true);
	private final JMenuItem logView;
	/**
	 * Used by browse only when no entry in handlers matches the URL.
	 */
	private final BrowserPlugin defaultHandler = new DefaultDocumentHandler();
	private final DesktopUtils.CyclePreventer shutdownTask = new DesktopUtils.CyclePreventer();
	/**
	 * browse checks these in insertion order and calls every one that matches, not only the first.
	 */
	private final List<BrowserPlugin> handlers = new LinkedList<>();
	private final JMenuBar menuBar = installMenuBar();
	private final JButton reloadButton;
	private final ClassLoaderShutdownHandler classloaderResetListener;
	/**
	 * Content replaced by the last setContent, held weakly so that the old applet can still be
	 * garbage collected.
	 */
	private WeakReference<Object> previous = new WeakReference<>(null);
	private DesktopUtils.DesktopDialog console = null;
	/**
	 * Starts at the positioning handler's maximum. setAppletDescriptor replaces it with the
	 * descriptor's size, and loadApplet may replace it again.
	 */
	private Dimension defaultSize = CachedPositioningHandler.max();

	/**
	 * Builds the menu bar with the reload button and the settings menu, then installs the key
	 * bindings, the URL handlers and the log-forwarding handler. No applet is loaded here; that
	 * happens when accept later receives Online.
	 */
	public InternalAppletFrame() {

		// Restore callback used by saved positioning: it moves the frame and applies the saved
		// size through appletResize, which also clears the default-size override.
		putClientProperty(
				"hint_$Size_Handler", 
				(Consumer<PositioningInfo>) info -> {
					setLocation(info.getLocation());
					setAppletSize(info.getSize());
				}
		);

		// Starts with descriptor layout on, so the first load sizes the frame from the descriptor.
		setValue(HINT_USED_DESCR_LAYOUT, true);
		setValue(JApplet.class.getName(), true);

		setFrameIcon(DesktopUtils.SYBERO_ICON);

		this.setJMenuBar(menuBar);

		this.reloadButton = new JButton();
		reloadButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow-circle-double.png")));
		reloadButton.setToolTipText("Reload this page");
		reloadButton.setBorderPainted(false);
		reloadButton.setContentAreaFilled(false);
		// Stays disabled until start has run the applet; shutdown disables it again.
		reloadButton.setEnabled(false);
		reloadButton.setFocusPainted(false);
		reloadButton.setFocusable(false);
		reloadButton.setMargin(new Insets(0, 0, 0, 0));
		reloadButton.setName("reloadButton");

		menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
		menuBar.add(reloadButton);
		menuBar.add(Box.createHorizontalGlue());

		
		// Key mappings are installed only once the frame has first opened, and this listener then
		// removes itself.
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameOpened(InternalFrameEvent ev) {
				getMappingHandler().install();
				// only needed once
				removeInternalFrameListener(this);
			}
		});
		// Reload stops the current applet and then re-enters accept as if the server had just come
		// online. accept loads only when getContent is null, so this relies on shutdown having
		// cleared the content.
		final AbstractAction rel = new AbstractAction("Reload") {
			@Override
			public void actionPerformed(ActionEvent ev) {
				shutdown();
				accept(ServerState.Online);
			}
		};
		// Key mappings for F5 and CTRL-R
		this.getMappingHandler().addMappings(new KeyMappingHandler.KeyMapper(rel, "f5reload", KeyEvent.VK_F5));
		// Ctrl+R is bound to the same reload action as F5.
		this.getMappingHandler().addMappings(new KeyMappingHandler.KeyMapper(rel, "ctrltreload", KeyEvent.VK_R, KeyEvent.CTRL_MASK));
		
		this.reloadButton.addActionListener(rel);

		final HamburgerMenu hamburgerMenu = getHamburgerMenu();
		final JButton hamburgerButton = hamburgerMenu.getHamburgerButton();

		menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
		menuBar.add(hamburgerButton);

		final JMenu menu = new JMenu("Settings");
		menu.setIcon(new ImageIcon(DesktopUtils.class.getResource("/com/sybero/desktop/resources/setting_tools.png")));

		// The log console is created lazily on the first click and reused after that. Its pane
		// comes from textHandler, so records logged before the console opened still show.
		this.logView = new JMenuItem(new AbstractAction("Page Messages", new ImageIcon(DesktopUtils.class
				.getResource("/com/sybero/desktop/resources/file_extension_log.png"))) {

			@Override
			public void actionPerformed(ActionEvent ev) {
				if (console == null) {
					console = new DesktopUtils.DesktopDialog(ComponentUtils.getWindowForComponent(InternalAppletFrame.this),
							"Applet log: " + getTitle(), Dialog.ModalityType.MODELESS);
					Container cp = console.getContentPane();
					cp.setLayout(new BorderLayout());
					cp.add(new JScrollPane(textHandler.getPane(InternalAppletFrame.this)));
					// Closing disposes the dialog, but the console field keeps it, so the next
					// click shows the same dialog again.
					console.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
					console.setSize(400, 600);
					console.setLocationRelativeTo(InternalAppletFrame.this);
				}
				console.setVisible(true);
				console.toFront();
			}
		});
		// Enabled only after loadApplet finds an applet logger to redirect.
		logView.setEnabled(false);

		hamburgerMenu.add(menu);
		hamburgerMenu.addSeparator();
		menu.add(logView);

		setResizable(true);
		setMaximizable(true);
		// Iconifying is turned off on macOS.
		setIconifiable(!DesktopUtils.isMac());
		setClosable(true);

		// The helper draws state messages over the frame. Unknown shows a wait message, and mouse
		// input is turned off while the state is Offline.
		this.helper = new WindowHelper.InternalFrameHelper(this, this);
		this.helper.setMessage(ServerState.Unknown, "Please Wait...");
		this.helper.setMouseEnabled(ServerState.Offline, false);

		// Vetoes a close while the applet reports unsaved changes, unless the user confirms it.
		addVetoableChangeListener(new MutatedOnCloseHandler());
		setFocusTraversalPolicy(new DesktopUtils.WorkAroundLayoutFocusTraversalPolicy());

		// Follows property changes of the current server. setServer re-registers it each time the
		// server changes, and closing the frame unregisters it.
		this.classloaderResetListener = new ClassLoaderShutdownHandler();

		addInternalFrameListener(classloaderResetListener);
		// Built-in handlers are checked in this order: reboot, self, homepage, reload. Handlers
		// added later with addHandler come after them.
		addHandler(new RebootDocumentHandler());

		// SelfHandler gets a PageFilter. It returns true for a URL whose path equals the current
		// page and does not match the tspi-selector pattern.
		final PageFilter permitted = new PageFilter(".*tspi-selector.*");
		addHandler(new SelfHandler(permitted));
		final Function<String, Boolean> homepage = spec -> {
			String fqdn = getServer().getHostname().trim().toLowerCase();
			return Arrays.asList(new String[] { 
					"/", 
					"http://" + fqdn, "http://" + fqdn + "/", 
					"https://" + fqdn, "https://" + fqdn + "/" 
			}).contains(spec.trim().toLowerCase());
		};
		addHandler(new HomepageHandler(homepage));

		// Matches any spec that contains tspi-selector, ignoring case. ReloadHandler answers such
		// a URL by reloading the frame.
		addHandler(new ReloadHandler(spec -> { 
			return spec.toLowerCase().matches(".*tspi-selector.*"); 
		}));
		
		// Frame size used before any descriptor has been loaded.
		setSize(new Dimension(850, 700));
		// Marks the applet as hosted. loadApplet and start set the same parameter again.
		setParam(new Param("application", DesktopApplet.ApplicationMode.Hosted.name()));
		
		this.textHandler.setFormatter(new Formatters.TimestampingTemplateFormatter());

		final Logger desktopLogs = LoggingManager.getDefault().standard();
		final boolean debug = DesktopUtils.isDebug();
		
		// Forwards one applet record to the desktop logger. Outside debug mode, only records at
		// INFO or above, excluding OFF, pass. The title and server name are prefixed unless the
		// message or a parameter already contains them. For example, title "Alarms", server "srv1"
		// and message "failed" give "srv1, Alarms, failed", which is logged on a copy so the
		// applet's record is left unchanged.
		Consumer<LogRecord> applet = (final LogRecord lr) -> {
			Optional.ofNullable(lr).ifPresent(record -> {
				int lev = record.getLevel().intValue();
				if (debug || (lev != Level.OFF.intValue() && lev >= Level.INFO.intValue())) {

					String message = record.getMessage();
					// A null message is treated as empty, so the prefixes still apply.
					message = message == null ? "" : message;
					
					final String orig = message;
					
					final String title = String.valueOf(getNativeTitle());
					final GenesisServer server = getServer();
					final String servername = server == null ? "" : server.toString();

					try {
						if (!contains(record, title)) {
							message = title + ", " + message;
						}
						if (!contains(record, servername)) {
							message = servername + ", " + message;
						}

						// When nothing was prefixed, the original record is logged as it is, with
						// no copy made.
						if (Objects.equals(orig, message)) {
							desktopLogs.log(record);
						} else {
							LogRecord mod = clone(record);
							mod.setMessage(message);
							desktopLogs.log(mod);
						}

					} catch (Exception e) {
						// If tagging fails, the untouched record is still logged and the tagging
						// error is reported separately.
						desktopLogs.log(record);
						LogMessageBuilder.create(Level.SEVERE).error(e).log();
					}

				}
			});
		};
		// The handler's threshold is INFO, but its filter lets only WARNING and above through, so
		// only those records reach the lambda.
		mainAppHandler = new Handlers.DelegateHandler(applet);
		mainAppHandler.setLevel(Level.INFO);
		mainAppHandler.setFilter(record -> record.getLevel().intValue() >= Level.WARNING.intValue());
	}

	@Override
	public void setModified(boolean flg) {
		// Stored as a client property. Once set, it takes precedence over asking the applet in
		// isModified.
		putClientProperty("paramOverrideModified", flg);
	}

	@Override
	public boolean isModified() {
		// Uses the explicit flag when one was set. Otherwise it asks the applet through
		// AppletBridge, skips SubscriptionBrowser content, and returns false when there is no
		// content.
		Boolean value = ((Boolean) getClientProperty("paramOverrideModified"));
		if (value != null) {
			return value;
		} else {
			boolean modified = false;
			Container content = getContent();
			if (content != null) {
				Class<?> cls = content.getClass();
				if (!TypeOf.SubscriptionBrowser.test(cls)) {
					modified = AppletBridge.isModified(content);
				}
			}
			return modified;
		}
	}
	
	@Override
	public boolean isShowing() {
		Boolean showing = null;

		// A StreamDisplayer reports showing while an AppletWindowController
		// is inside isShowing, to avoid a recursive wait on the EDT.
		AppletDescriptor descr = getAppletDescriptor();
		if (descr != null && descr.getClassName().matches(".*StreamDisplayer.*")) {
			DeadlockUtils.Regex ctrl = new DeadlockUtils.Regex(".*AppletWindowController.*", "isShowing");
			if (DeadlockUtils.find(10, ctrl)) {
				showing = true;
			}
		}

		// For other applets, or when no matching isShowing frame is found, the normal Swing answer
		// is returned.
		return Optional.ofNullable(showing).orElseGet(super::isShowing);
	}

	@Override
	public Dimension getDefaultSize() {
		return this.defaultSize;
	}
	
	/**
	 * Same sequence as the reload action: stop the applet, then ask accept to load again.
	 */
	protected void reload() {
		this.shutdown();
		this.accept(ServerState.Online);
	}

	@Override
	public String toString() {
		// Used for logging; it shows the target, server, size, normal bounds and location.
		final String target = getTarget();
		final GenesisServer server = getServer();
		
		return "Applet [" + target + "] from [" + server + "]" + 
		" size(" + getSize() + ") " + 
		"normal(" + getNormalBounds() + ") " + 
		"position(" + getLocation() + ")";
		
	}
	
	
	/**
	 * Handlers added here are checked after the built-in ones, and all matching handlers run.
	 */
	public void addHandler(BrowserPlugin handler) {
		handlers.add(handler);
	}

	public void removeHandler(BrowserPlugin handler) {
		handlers.remove(handler);
	}

	@Override
	public void showDocument(URL url, String target) {
		browse(url);
	}

	@Override
	public void showDocument(URL url) {
		browse(url);
	}

	private final Predicate<String> httpsPredicate = UrlUtils::isHttps;
	/**
	 * Two paths. A security-manager page that replaces a security-manager page makes the frame
	 * detach, shut down and re-probe the server. Any other URL goes to every matching handler, or
	 * to the default handler.
	 */
	private void browse(URL url) {

		final String urlText = url.toString();
		final String path = url.getPath();
		final String target = getTarget();

		// Both the new URL path and the current target must contain /sm.htm for the reconnect path
		// to be taken.
		if (path != null && target != null && path.matches(".*/sm.htm.*") && target.matches(".*/sm.htm.*")) {
			getLogger().log(Level.INFO, "Reloading Security Manager for {0} update", url.getProtocol());
			GenesisServer server = getServer();
			// The helper is detached from the server before shutdown and reattached after the
			// probe has been handed off.
			this.helper.setServer(null);
			shutdown();
			if (server != null) {
				server.begingConnecting(() -> {
					URL baseURL = server.getBaseURL();
					try {
						// Pause before probing the server again
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							// No-op
						}

						// When the base URL is https and security is not required, the probe
						// fetches the base URL and keeps it if the fetch works. A refused
						// connection switches the base to http on the hostname, and other errors
						// leave it as it is. A base that is not https is switched to https on the
						// hostname.
						if (httpsPredicate.test(baseURL.getProtocol())) {
							if (!server.isSecurityRequired()) {
								try {
									baseURL.openConnection().getContent();
									server.updateBaseURL(baseURL);
								} catch (java.net.ConnectException ignore) {
									// fall back to plain HTTP on the hostname
									URL address = UrlUtils.create().host(server.getHostname()).http().url();
									server.updateBaseURL(address);
								} catch (Exception swallow) {
								}
							}
						}
						// switch to HTTPS on the hostname
						else {
							URL address = UrlUtils.create().host(server.getHostname()).https().url();
							server.updateBaseURL(address);
						}
					} catch (MalformedURLException e) { // swallow
					}
				});

				// Queued straight after the probe has been handed to the server, to reattach the
				// helper and refresh the title on the event thread.
				SwingUtilities.invokeLater(() -> {
					helper.setServer(server);
					updateTitle();
				});
			}
		} else {

			// Every matching handler browses, so one URL can start several actions. The default
			// handler runs only when none matched.
			boolean handled = false;
			for (BrowserPlugin listener : handlers) {
				if (listener.matches(urlText)) {
					handled = true;
					listener.browse(url, this);
				}
			}
			if (!handled) {
				defaultHandler.browse(url, this);
			}
		}
	}

	@Override
	public URL getDocumentBase() {
		// Without a server there is no base, and null is returned.
		URL url = null;
		final GenesisServer server = getServer();
		if (server != null) {
			url = server.getBaseURL();
		}
		return url;
	}

	@Override
	public URL getCodeBase() {
		// The code base is always the same as the document base.
		return getDocumentBase();
	}

	@Override
	public void dispose() {
		// Stops the applet before detaching the helper and closing the console, and marks the
		// frame disposed only after super.dispose.
		shutdown();
		this.helper.setServer(null);
		if (console != null) {
			console.dispose();
		}
		super.dispose();
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		// Also sets the helper's "Loading" message, so the overlay names the applet that is being
		// loaded.
		helper.setMessage("Loading " + title);
	}

	@Override
	public WindowInfo getSerializationData() {
		AppletWindowInfo wInfo = new AppletWindowInfo(this);
		
		// The shim's queryConfig value is added to the saved parameters only when it is present.
		String naps = getShim().getParameter(NAPS_BROWSER_CONFIG);
		
		if(naps != null) {
		    wInfo.addParam(NAPS_BROWSER_CONFIG, naps);
		}

		return (wInfo);
	}

	@Override
	public void setSerializationData(WindowInfo aWinfo) {
		// Restores in order: parameters, target, title (the target when the saved title is blank),
		// then the server, which is looked up asynchronously. setServer runs only when that lookup
		// completes.
		super.setSerializationData(aWinfo);
		if (aWinfo instanceof AppletWindowInfo) {
			AppletWindowInfo appletInfo = (AppletWindowInfo) aWinfo;
			String appletPathName = appletInfo.getTarget();
			String serverName = appletInfo.getHostname();

			Map<String, String> cp = appletInfo.getCustomParams();
			for (Entry<String, String> map : cp.entrySet()) {
				String key = map.getKey();
				String value = map.getValue();

				Param param = new Param(key, value);
				setParam(param);
			}
			
			setTarget(appletPathName);

			String nativeTitle = aWinfo.getNativeTitle();
			nativeTitle = ComponentUtils.isBlank(nativeTitle) ? ((AppletWindowInfo) aWinfo).getTarget() : nativeTitle;

			setNativeTitle(nativeTitle);
			// setTarget has just set the descriptor-layout hint. Clearing it here keeps the
			// restored size when the applet loads.
			this.setValue(HINT_USED_DESCR_LAYOUT, false);
						
			GenesisServerManager.getDefault().findAsync(LookupOptions.byNameOrURL(serverName))
					.thenAccept(this::setServer);
			updateTitle();
		}
	}

	public String getTarget() {		
		// While a descriptor is set, its relative page wins over the stored target.
		return descriptor == null ? target : descriptor.getRelativePage();
	}

	public void setTarget(String tt) {
		target = tt;
		// Setting a new target turns descriptor layout back on for the next load.
		this.setValue(HINT_USED_DESCR_LAYOUT, true);
	}


	/////////////////////////////////////////////////////////////////
	//
	// ContextualServer
	//
	/////////////////////////////////////////////////////////////////

	
	@Override
	public void setServer(GenesisServer server) {
		
		
		// Does nothing for the same instance. Otherwise it stops the applet, switches the server,
		// moves the listener to the new server, updates the helper and decorations, and then
		// announces the change on the event thread unless the frame is closed.
		final GenesisServer oldServer = getServer();
		
		if (oldServer != server) {

			shutdown();

			super.setServer(server);
			
			classloaderResetListener.register(server);
			
			helper.setServer(server);
			updateDecorations();

			if (!isClosed()) {
				DesktopUtils.scheduleSwing(() -> {
					firePropertyChange("propertyContextualServerInstance", oldServer, server);	
				});
			}

		}
	}

	@Override
	public Supplier<String> titleFormatter() {
		// evaluated on each call, so the current title is used
		return () -> {
			String title = getCustomTitle();
			if (title == null) {
				title = getNativeTitle();
			}
			return appendServerInfo(title, "");
		};
	}

	@Override
	public void shutdown() {
		// Does nothing while setContent is swapping content, or when the shim has no container.
		// The actual teardown runs in stages: shim shutdown here, then Composter cleanup on an
		// executor, then shim dispose 15 seconds later.
		final AppletLifecycleShim shim = getShim();
		if (canShutdown.get()) {
			shim.container().ifPresent(present -> {
				final Container container = present;
				
				try {
					// Cuts the applet's logger off from this frame's handlers before teardown, so
					// late records are dropped.
					if (redirectedLogger != null) {
						Arrays.asList(redirectedLogger.getHandlers()).forEach(redirectedLogger::removeHandler);
						redirectedLogger.setFilter(record -> false);
					}
				} catch (Exception ignore) {
				}
				
				shutdownTask.execute((ignore) -> {
					
					AppletDescriptor descr = getAppletDescriptor();
					LIFOClassLoader loader = descr == null ? null : descr.getClassLoader();
					
					final GenesisServer server = getServer();				
					// Without a server, the host name for the Composter comes from the descriptor.
					final String host = server == null ? descr.getHost() : server.toString();
					
					final boolean delegateApplet = isHint("delegateApplet");

					final Composter composter = new Composter(this, container, delegateApplet, host);
					final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.APPLET)
							.operation("shutdown")
							.id(this)
							.add("server", Optional.ofNullable(server)) 
							.add("title", getTitle())
							.debug();

					DesktopUtils.scheduleSwing(() -> {
						// The container is removed from the content pane on the event thread, not
						// right away.
						getContentPane().remove(container);
					});
					
					// Run the pre-shutdown hooks first
					composter.preShutdown();

					try {					
						// Errors from the shim's own shutdown are recorded in the log message and
						// not rethrown, so the remaining cleanup still runs.
						super.shutdown();
						
						builder.add("shim", "shutdown");
											
					} catch (IllegalAccessError | RuntimeException e) {						
						String message = Optional.ofNullable(e.getLocalizedMessage()).orElse(e.getClass().getName());
						builder.add("shim.shutdown.error", (Object) message);
					}
					
					if (loader != null) {
						// DataFlow content also has its extensions disposed through the
						// descriptor's class loader.
						if (TypeOf.DataFlow.test(container.getClass())) {
							new ReflectiveOperations.DataFlowExtensionDisposer(loader).run()
								.ifPresent(new TextUtils.LogMessenger("extensions", builder));
						}
					}
					
					DesktopUtils.scheduleSwing(() -> reloadButton.setEnabled(false));
					// setContent(null) releases the reservation on the outgoing container and
					// records it as abandoned.
					setContent(null);
					
					// A failure in composter.shutdown is kept until postShutdown and the
					// reservation release have run, and is then rethrown. A postShutdown failure
					// is rethrown at once, but the finally block still releases the reservation.
					// The log entries are always written.
					final Runnable shutdownTask = () -> {
						// Finalize shutdown events						
						Throwable subException = null;
						try {
							// If it faults, we still have to clean up the resources
							try {
								composter.shutdown();
							} catch (Throwable e) {
								subException = e;
							}
							
							// Run the post-shutdown hooks
							try {
								composter.postShutdown();
							} catch (Throwable e) {
								throw new CompletionException(e.getLocalizedMessage(), e);
							} finally {
								try {
									CloseableReservationManager.getDefault().tryRelease(container, container.getClass().getClassLoader());
								} catch (IOException e) {
									builder.add("reservation.release.error", 
											(Object) Optional.ofNullable(e.getLocalizedMessage())
												.orElse(e.getClass().getName()));
								}
							}
							
							if (subException != null) {
								throw new CompletionException("Shutdown stage delayed throw: " + subException, subException);
							}
						} finally {
							builder.log();
							composter.log();
						}
					};	
					
					final Runnable disposeTask = () -> {
						// The shim is disposed on the event thread.
						SwingUtilities.invokeLater(shim::dispose);
					};
										
					// Records the failure and returns null, so the scheduled dispose stage still
					// runs after a failed cleanup.
					Function<Throwable, Void> exceptionally = e -> { 
						builder.add("shim.dispose.error", 
								(Object) Optional.ofNullable(e.getLocalizedMessage())
									.orElse(e.getClass().getName()));
						return null;
					};
					
					// expired descriptors are shut down on the immediate service
					boolean expired = descr != null && descr.isExpired();
					
					// Expired descriptors are cleaned up on the immediate service and the others
					// on the general service. In both cases the shim is disposed 15 seconds after
					// cleanup ends.
					if (expired) {
						CompletableFuture.runAsync(shutdownTask, ExecutorServices.getDefault().getImmediateService())
							.exceptionally(exceptionally).thenRunAsync(() -> {
								ExecutorServices.getDefault().getScheduledService().schedule(() -> {
									disposeTask.run();
								}, 15L, TimeUnit.SECONDS);
							});
					} else {	
						CompletableFuture.runAsync(shutdownTask, ExecutorServices.getDefault().getService())
							.exceptionally(exceptionally).thenRunAsync(() -> {
								ExecutorServices.getDefault().getScheduledService().schedule(() -> {
									disposeTask.run();
								}, 15L, TimeUnit.SECONDS);
							});
					}

				});
						
			});
		}
	}

	/**
	 * Shuts the applet down and marks the frame offline when a shutdown is
	 * required.
	 */
	public void forceShutdown() { 
		Container container = getContent();
		Class<?> cls = container == null ? Container.class : container.getClass();
		
		if (isShutdownRequired()) {
			shutdown();
			
			// Offline is shown as soon as shutdown has been started; the staged cleanup may still
			// be running on executor threads.
			helper.setState(ServerState.Offline);
		}
	}

	/**
	 * @return a weak reference to the content replaced by the last call to
	 *         {@link #setContent(Container)}
	 */
	public WeakReference<Object> getAbandoned() {
		return previous;
	}

	@Override
	public void setContent(Container content) {
		
		// Releases the reservation on the current content at once. The swap itself happens on the
		// event thread, and the new content is reserved with its own class loader only after
		// super.setContent returns.
		final Container current = getContent();
		previous = new WeakReference<>(current);

		try {
			// Release the reservation held on the outgoing content
			if (current != null) {
				CloseableReservationManager.getDefault().tryRelease(current, current.getClass().getClassLoader());
			}
			
		} catch (IOException e) {
			LogMessageBuilder.create(Level.SEVERE).debug().id(this)
				.error(e).log();
		}
		
		DesktopUtils.scheduleSwing(() -> {
			// Blocks shutdown while the content is being swapped; the finally block restores it
			// even if the swap throws.
			canShutdown.set(false);
			try {
				super.setContent(content);
			} finally {
				canShutdown.set(true);
				
				if (content != null) {
					// Reserve the new content
					CloseableReservationManager.getDefault().tryReserve(content, content.getClass().getClassLoader());									
				}
				
			}
		});
	}

	@Override
	public void start() {	
		// Does nothing without content. The context class loader is replaced only for
		// ConfigurationManager content that has a descriptor loader, and it is always restored in
		// the finally block.
		final Container cont = getContent();
		if (cont != null) {
			
			final Class<?> cls = cont.getClass();
			final boolean loadGuard = TypeOf.ConfigurationManager.test(cls);
			final Thread thread = Thread.currentThread();
			final ClassLoader ccl = thread.getContextClassLoader();
			LIFOClassLoader cmLoader = null;

			try {
				if (loadGuard) {
					AppletDescriptor descr = getAppletDescriptor();
					cmLoader = descr == null ? null : descr.getClassLoader();
					if (cmLoader != null) {
						thread.setContextClassLoader(cmLoader);
					}
				}

				// Preload the DataFlow transfer class before starting the applet
				if (TypeOf.DataFlow.test(cls)) {
					AppletBridge.preLoad(cont, "com.sybero.config.dfd.utils.DataFlowTransferable");
				}

				try {
					// An exception from the applet's start is logged and swallowed, so the hosted
					// parameter is still set and the reload button enabled.
					super.start();
				} catch (RuntimeException e) {
					LogMessageBuilder.create(Level.SEVERE).debug()
						.operation(getClass().getName() + ".start")
						.id(this)
						.error(e).log();
				}

				setParam(new Param("application", DesktopApplet.ApplicationMode.Hosted.name()));

			} catch (LinkageError err) {
				// A LinkageError is logged together with the descriptor, the class loaders and
				// whether the context loader was replaced, and is then rethrown. The reload button
				// stays disabled.
				LoggingManager.getDefault().standard().log(Level.SEVERE, err.toString());
				
				AppletDescriptor descr = getAppletDescriptor();
				LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.APPLET.level(Level.SEVERE));
				builder.add("server", getServer());
				builder.id(this);
				builder.add("content", cont);
				builder.add("descriptor", descr);
				builder.add("classloader", descr.getClassLoader());
				builder.add("ctxReplace", loadGuard);
				builder.add("ctxLoader(cmLoader)", cmLoader);
				builder.add("ctxLoader", ccl);
				builder.error(err);
				builder.log();
				
				throw err;
			} finally {
				thread.setContextClassLoader(ccl);
			}
			
			reloadButton.setEnabled(true);
		}
	}

	@Override
	public Param getParam(String key) {
		// For user and password the frame's own parameter store is skipped, so only the descriptor
		// can supply those values.
		final Param aParam;
		if (key == null) {
			aParam = null;
		} else if ("user".equals(key) || "password".equals(key)) {
			aParam = null;
		} else {
			Param param = super.getParam(key);
			aParam = param;
		}

		// If the super search found nothing,  locate the descriptor params.
		Param resolved = aParam;
		// When the frame has no value, the current descriptor's parameters are searched next.
		if (aParam == null) {
			AppletDescriptor descr = getAppletDescriptor();
			if (descr != null) {
				Param bParam = descr.findParam(key);
				if (bParam != null) {
					resolved = bParam;
				}
			}
		}
		return resolved;
	}

	@Override
	public void setParam(final Param... params) {

		// Each parameter also goes into the current descriptor, so the descriptor fallback in
		// getParam sees the same values.
		super.setParam(params);

		// Now update the descriptor
		AppletDescriptor descr = getAppletDescriptor();
		if (descr != null) {
			for (Param p : params) {
				descr.setParams(p);
			}
		}
	}

	protected boolean isShutdownRequired() {
		boolean required = true;

		GenesisServer server = getServer();
		if (server != null) {
			ServerState state = server.getState();
			switch (state) {
			case Locked:
			case Offline:
				required = true;

				break;
			default:
				break;
			}
		}

		return required;
	}

	public synchronized AppletDescriptor getAppletDescriptor() {
		return descriptor;
	}

	/**
	 * Wraps the descriptor so that expiry belongs to this frame: a new wrapper starts out not
	 * expired, loadClass delegates to the wrapped descriptor, and expire only sets the flag. It
	 * also sets the title with the hostname cropped, the target page and the default size.
	 */
	public synchronized void setAppletDescriptor(final AppletDescriptor descr) {
		descriptor = new AppletDescriptor(descr) {
			boolean expiry = false;
			@Override
			public Class<?> loadClass() throws ClassNotFoundException {
				return descr.loadClass();
			}
			
			@Override
			public boolean isExpired() {
				return expiry;
			}
			
			@Override
			public void expire() {
				this.expiry = true;
			}
			
		};
		setNativeTitle(cropHostname(descriptor.getTitle()));
		target = descriptor.getRelativePage();
		this.defaultSize = descr.getSize();
		// Publishes the descriptor's size as the frame's default size for the positioning handler.
		this.putClientProperty("propertyDefaultSize", defaultSize);
		updateTitle();
	}

	/////////////////////////////////////////////////////////////////
	//
	// Consumer<ServerState>
	//
	/////////////////////////////////////////////////////////////////

	@Override
	public void accept(ServerState state) {
		// Loads only when the server is online, no content is present and no load is in flight;
		// loading is cleared at the end of the apply step in loadApplet, or when a load fails.
		if (state == ServerState.Online && getContent() == null && !loading) {
			loading = true;
			try {
				AppletDescriptor descr = getAppletDescriptor();
				GenesisServer server = getServer();
				if (server != null) {
					SwingUtilities.invokeLater(() -> {
						// Connecting is shown on the event thread before the descriptor is fetched
						// or the class is loaded.
						helper.setState(ServerState.Connecting);
					});
					// fetch a fresh descriptor asynchronously when missing or expired
					if (descr == null || descr.isExpired()) {
						// On a worker thread, fetches a descriptor for the current target from the
						// server's applet loader and attaches the server's LIFO class loader
						// supplier. It then installs the descriptor and loads it. A failure clears
						// loading so that a later Online can retry.
						CompletableFuture.runAsync(() -> {
							try {
								AppletLoader appletLoader = server.getAppletLoader();

								AppletDescriptor rfrsh = appletLoader.getAppletDescriptor(this.getTarget());
								rfrsh.setClassLoader(() -> server.getLIFOClassLoader());

								setAppletDescriptor(rfrsh);
								loadApplet(rfrsh, server);

							} catch (Exception e) {
								loading = false;
								getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
							}
						}, ExecutorServices.getDefault().getService()
						);
					} else {
						// A current, unexpired descriptor is loaded directly on the calling
						// thread.
						loadApplet(descr, server);
					}
				}
			} catch (IOException | RemotingException | ReflectiveOperationException e) {
				// Any failure clears loading, so the next Online state can start a new load.
				loading = false;
				getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Applies the host, title, channel-status and descriptor parameters, loads the class on a
	 * worker thread, and then builds and starts the content on the event thread.
	 */
	private void loadApplet(final AppletDescriptor descr, final GenesisServer server)
			throws IOException, RemotingException, ReflectiveOperationException {

		final Dimension size = descr.getSize();
		// A width of Integer.MAX_VALUE means full size. For example, a descriptor size of
		// (2147483647, 500) makes the default size the positioning maximum instead.
		boolean fullSize = Integer.MAX_VALUE == size.width;
		
		Runnable updateFrame = () -> {
			setResizable(true);
			setMaximizable(true);
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			updateFrame.run();
		} else {
			SwingUtilities.invokeLater(updateFrame);
		}

		// -host is set to the resolved address of the server's hostname.
		setParam(new Param("-host", NetworkUtils.address(server.getHostname())));

		final Param titleParam = getParam("-title");
		// -title comes from the descriptor only when no title has been set yet.
		if (titleParam == null) {
			setParam(new Param("-title", descr.getTitle()));

		}
		setParam(new Param("-channelStatus", String.valueOf(true)));
		// Descriptor parameters are applied last, so they override the parameters set above that
		// have the same name.
		for (Param p : descr.getParams()) {
			setParam(new Param(p.Name, p.Value));
		}

		// Collects errors from both class loading and the apply step. Its handler logs the first
		// error and shows an error message in the frame.
		CompletableFuture<Class<?>> failure = new CompletableFuture<>();

		// Catches every Throwable and returns null. A load error therefore completes loadedClass
		// normally with null, and apply still runs with a null class.
		final Supplier<Class<?>> task = () -> {
			Class<?> loaded = null;
			try {
				loaded = descr.load();
			} catch (Throwable e) {
				failure.completeExceptionally(e);
			}
			return loaded;
		};
		
		failure.exceptionally(e -> {
			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			helper.error("Failed to load " + descr.getTitle());
			return null;
		});

		CompletableFuture<Class<?>> loadedClass = CompletableFuture.supplyAsync(task, ExecutorServices.getDefault().getService());
		// Reached only by errors thrown outside task, since task catches its own.
		loadedClass.exceptionally(e -> { 
			
			getLogger().log(Level.SEVERE, "Failed Loading  {0} ({1}), reason: {2}", new Object[] { descr.getTitle(), getServer(), e.toString(), e });

			return null;
		});

		// Runs on the event thread once the class has loaded. It builds the content, installs it,
		// redirects its logger and starts it.
		Consumer<Class<?>> apply = cls -> {

			final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.APPLET)
					.operation("execute")
					.id(this)
					.add("server", Optional.ofNullable(server));

			try (LogMessageBuilder.ResultHelper rh = builder.open()) {

				// Content that the descriptor already holds is used first. Otherwise the class is
				// instantiated, and a reflective failure is wrapped unchecked so that the outer
				// catch sees it.
				Container content = Optional.ofNullable(descr.getContent()).orElseGet(() -> {
					try {
						return AppletLifecycleShim.newInstance(cls);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				});

				if (content != null) {
					builder.add("title", getTitle()).add("class", content.getClass());
					setContent(content);

					setParam(new Param("application", DesktopApplet.ApplicationMode.Hosted.name()));

					// The descriptor's size is used only when the hint allows it, so restored
					// windows keep their saved size.
					if (isHint(HINT_USED_DESCR_LAYOUT)) { // use the descriptor's dimensions
						Dimension def = fullSize ? CachedPositioningHandler.max() : size;
						this.defaultSize = def;
						putClientProperty("propertyDefaultSize", def);
					}
					
					try {
						// Logger redirection errors are swallowed so that they cannot stop the
						// applet from starting.
						this.redirectedLogger = AppletBridge.getLogger(content);						
						if (redirectedLogger == null) {
							logView.setEnabled(false);
						}
						else {
							
							// Drops records whose level name contains "ssh" in any case, and
							// otherwise defers to the logger's previous filter, passing everything
							// if there was none.
							class MvFilter implements Filter {							
								private final Filter delegate;
								private final Predicate sshPredicate = 
										Pattern.compile("ssh", Pattern.CASE_INSENSITIVE).asPredicate();
								public MvFilter(Filter delegate) {
									this.delegate = delegate;
								}
								
								@Override
								public boolean isLoggable(LogRecord record) {
									if (record != null) {
										String name = record.getLevel().getName();
										if (sshPredicate.test(name)) {
											return false;
										}
									}
									return delegate == null ? true : delegate.isLoggable(record);
								}								
							}
							// drop records logged at SSH levels
							redirectedLogger.setFilter(new MvFilter(redirectedLogger.getFilter())); 
							
							// remove the applet's console handlers
							for (Handler handler : redirectedLogger.getHandlers()) {
								// Handlers are removed when their class name contains "Console".
								if (handler.getClass().getName().matches(".*Console.*")) {
									redirectedLogger.removeHandler(handler);
								}
							}							
							logView.setEnabled(true);
							
							// Both frame handlers are attached: one feeds the desktop log, the
							// other the Page Messages pane.
							redirectedLogger.addHandler(mainAppHandler);
							redirectedLogger.addHandler(textHandler);
						}
					} catch (Exception swallow) {
					}
					
					// Cleared so that later loads, such as a reload, keep the current size.
					this.setValue(HINT_USED_DESCR_LAYOUT, false);	
					try {
						start();
					} finally {
						// The overlay is cleared and Online is shown even if start throws.
						helper.clear();
						helper.setState(ServerState.Online);
						revalidate();
					}
				}

				// loading is cleared on both the success path and the failure path, so accept can
				// run again.
				loading = false;
				rh.succeeded();
			} catch (Throwable e) {
				loading = false;
				builder.error(e);
				failure.completeExceptionally(e);
			} finally {
				// Always runs: it adds the descriptor report, resumes the positioning handler for
				// this frame, and writes the log entry.
				descr.report().ifPresent(v -> builder.add("descriptor", v));
				CachedPositioningHandler.getDefault().resume(this);
				builder.log();

			}
		};

		// apply is handed to SwingUtilities.invokeLater, so it runs on the event thread after the
		// class has loaded.
		loadedClass.thenAcceptAsync(apply, SwingUtilities::invokeLater);
	}

	@Override
	public void appletResize(int width, int height) {
		Dimension size = new Dimension(width, height);
		appletResize(size);
	}

	public void appletResize(Dimension size) {
		// Resizing the frame removes the default-size override, so later positioning uses the new
		// size.
		setSize(size);
		// clear the default size override
		this.putClientProperty("propertyDefaultSize", null);
	}

	private void setAppletSize(Dimension size) {
		// Used by the positioning restore callback installed in the constructor.
		appletResize(size);
	}

	/////////////////////////////////////////////////////////////////
	//
	// Hintable
	//
	/////////////////////////////////////////////////////////////////

	@Override
	public void setValue(String key, Object value) {
		// Hints are stored as Swing client properties on this frame.
		putClientProperty(key, value);
	}

	@Override
	public Object getValue(String key) {
		return getClientProperty(key);
	}

	/**
	 * A hint that is missing or false counts as false.
	 */
	private boolean isHint(String key) {
		Boolean other = (Boolean) getClientProperty(key);

		return other != null && other.booleanValue();
	}

	/////////////////////////////////////////////////////////////////
	//
	// Loggable
	//
	/////////////////////////////////////////////////////////////////

	@Override
	public Supplier<String> getIdSupplier() {
		// Evaluated on each call, so the id follows the current descriptor's class name, or this
		// class name when there is none.
		return () -> {
			AppletDescriptor descriptor = getAppletDescriptor();
			String name = descriptor == null ? getClass().getName() : descriptor.getClassName();
			return name;
		};
	}

	/////////////////////////////////////////////////////////////////
	//
	// Inner classes
	//
	/////////////////////////////////////////////////////////////////

	private class ClassLoaderShutdownHandler extends InternalFrameAdapter implements PropertyChangeListener {

		/**
		 * The server this handler currently listens to; register and unregister keep it to at most
		 * one.
		 */
		GenesisServer current = null;

		/**
		 * Unregisters from the previous server first, so switching servers never leaves a listener
		 * on the old one.
		 */
		synchronized void register(GenesisServer server) {
			unregister();

			current = server;
			if (current != null) {
				current.addPropertyChangeListener(this);
			}
		}

		synchronized void unregister() {
			if (current != null) {
				current.removePropertyChangeListener(this);
			}
			current = null;
		}

		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			
			switch (ev.getPropertyName()) {

			// A new server version expires the descriptor and stops the applet, so the next load
			// fetches a fresh descriptor.
			case "serverVersionChanged":
				shutdownApplet();

				break;

			case "hintClassLoaderReset":
				// true stops the applet in the same way. false re-runs accept with the server's
				// current state, or Offline when there is no server, which reloads only if that
				// state is Online.
				if ((Boolean) ev.getNewValue()) {
					shutdownApplet();
				} else {

					GenesisServer server = getServer();
					ServerState state = server == null ? ServerState.Offline : server.getState();
					accept(state);
				}

				break;

			// The server is going away, so the listener is detached without stopping the applet.
			case "serverDispose":
				unregister();

				break;
			}
		}

		@Override
		public void internalFrameClosing(InternalFrameEvent ev) {
			// Closing and Closed both unregister; the second call finds no server and does
			// nothing.
			unregister();
		}

		@Override
		public void internalFrameClosed(InternalFrameEvent ev) {
			unregister();
		}

		/**
		 * Expires the descriptor before shutting down. accept then fetches a new one, and shutdown
		 * cleans up on the immediate service.
		 */
		void shutdownApplet() {
			final AppletDescriptor descr = getAppletDescriptor();
			if (descr != null) {
				descr.expire();
			}
			
			InternalAppletFrame.this.shutdown();
		}
	}
	

	private class HomepageHandler extends RejectedURLPlugin {
		/**
		 * Receives the homepage function as its reject function.
		 */
		public HomepageHandler(Function<String, Boolean> reject) {
			super(reject);
		}
		
	}

	/**
	 *
	 * Used as an argument to the RejectedURLPlugin constructor
	 *
	 */
	class PageFilter implements Function<String, Boolean> {

		/**
		 * Patterns that exempt a URL from rejection even when it names the current page.
		 */
		private final List<String> permitted = new LinkedList<>();

		public PageFilter() {
		}

		/**
		 * Constructor using Regular Expression(s) to create a page filter
		 * 
		 * @param permittedMatches
		 */
		public PageFilter(String... permittedMatches) {
			permitted.addAll(Arrays.asList(permittedMatches));
		}

		/**
		 * Returns true only when the spec, resolved against the server, has a path equal to the
		 * descriptor's relative page after trimming and lower-casing, and matches none of the
		 * permitted patterns. For example, page "/cfg/view.htm" and spec "/CFG/view.htm" give
		 * true, while the page "/tspi-selector.htm" gives false. Any exception gives false.
		 */
		@Override
		public Boolean apply(String spec) {
			boolean match = false;
			try {
				// Determine the current page
				AppletDescriptor descriptor = getAppletDescriptor();
				if (descriptor != null) {
					String cached = descriptor.getRelativePage();
					if (cached != null) {
						String target = cached.toLowerCase()
								.trim();
						String testFor = UrlUtils.create().spec(spec).url(getServer()).getPath().toLowerCase().trim();
						if (Objects.equals(target, testFor)) {
							boolean matches = false;
							{
								Iterator<String> iterator = permitted.iterator();
								// Stops at the first permitted pattern that matches.
								while (!matches && iterator.hasNext()) {
									String permit = iterator.next();
									matches = testFor.matches(permit);
								}
							}
							match = !matches;
						}
					}
				}
			} catch (Exception e) {
			}
			return match;
		}
	}

	class SelfHandler extends RejectedURLPlugin {
		/**
		 * Receives a PageFilter as its reject function.
		 */
		SelfHandler(PageFilter reject) {
			super(reject);
		}
	}

	class ReloadHandler extends RejectedURLPlugin {
		ReloadHandler(Function<String, Boolean> reject) {
			super(reject);
		}

		@Override
		public void browse(URL url, Component root) {
			// Ignores the URL and reloads this frame's applet.
			InternalAppletFrame.this.reload();
		}
	}

	private class DefaultDocumentHandler implements BrowserPlugin {

		@Override
		public boolean matches(String spec) {
			// Matches every URL, which is why browse uses it only as the fallback.
			return true;
		}

		@Override
		public void browse(URL url, Component root) {
			try {
				final GenesisServerManager manager = GenesisServerManager.getDefault();

				// treat as a candidate server, if it answers to a URL based
				// lookup, its a server instance.
				manager.isServerAsync(LookupOptions.byURL(url).probe(true)).thenAccept(yes -> {
					if (yes) {
						// An IPv6 host is extracted first; otherwise the raw host is used.
						String host = NetworkUtils.extractIPv6(url.getHost());
						host = host != null ? host : url.getHost();
						GenesisServer server = manager.find(LookupOptions.byNameOrURL(host));
						GenesisServer ourServer = InternalAppletFrame.this.getServer();
						if (server.equals(ourServer)) {
							AppletDescriptor result = null;
							try {
								result = new AppletLoader.AppletProbe(ourServer).probe(url).orElse(null);
							} catch (Exception e) {
								LogMessageBuilder.create().debug()
										.operation(getClass().getName() + ".browse")
										.id(InternalAppletFrame.this)
										.add("url", url)
										.add("host", host)
										.error(e)
										.log();
							}

							// no applet at this URL: open it in a new window
							if (result == null) {
								DesktopUtils.scheduleSwing(
										() -> DefaultBrowser.openNewWindow(url, ourServer, InternalAppletFrame.this));
							}
							// an applet on our server: browse it through the
							// server's browser
							else {
								CompletableFuture.runAsync(
										() -> ourServer.getBrowser().browse(url.toString(), InternalAppletFrame.this),
										ExecutorServices.getDefault().getService()
								).exceptionally(e -> {
									LoggingManager.getDefault().standard().log(Level.SEVERE, e.toString(), e);

									return null;
								});
							}
						} else {
							try {
								String eipClusterToken = "discoveredByBrowseFromApplet";
								GenesisServer hostServer = manager.createServer(host, GenesisServer.class, eipClusterToken);
								CompletableFuture.runAsync(
										() -> hostServer.getBrowser().browse(url.toString(), InternalAppletFrame.this),
										ExecutorServices.getDefault().getService())
										.exceptionally(e -> {
									LoggingManager.getDefault().standard().log(Level.SEVERE, e.toString(), e);
									return null;
								});

							} catch (Exception e) {
								InternalAppletFrame.this.getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
							}
						}
					}
				});

			} catch (Exception e) {
				InternalAppletFrame.this.getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}

		}

		public void browse(String spec) {
			// The spec is resolved against the current server; the second argument is ignored.
			browse(spec, null);
		}

		public void browse(String spec, String other) {

			URL url;
			try {
				url = UrlUtils.create().spec(spec).url(InternalAppletFrame.this.getServer());
				browse(url, InternalAppletFrame.this);
			} catch (MalformedURLException e) {
				InternalAppletFrame.this.getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}
	}

	private class RebootDocumentHandler implements BrowserPlugin {

		@Override
		public boolean matches(String spec) {
			// Matches specs that contain "nareboot" and hands them to the server's own browser.
			return spec.matches(".*nareboot.*");
		}

		@Override
		public void browse(URL url, Component root) {
			GenesisServer server = InternalAppletFrame.this.getServer();
			server.getBrowser().browse(url.toString(), InternalAppletFrame.this);
		}
	}

	/**
	 * Vetoes closing a modified frame unless the user picks Close.
	 */
	private final class MutatedOnCloseHandler implements VetoableChangeListener {
		@Override
		public void vetoableChange(PropertyChangeEvent ev) throws PropertyVetoException {

			if (isModified() && "closed".equals(ev.getPropertyName())) {
				Object[] message = { "This configuration window has pending modifications.",
						"Do you want to close this window?" };
				Object[] options = { "Close", "Cancel" };

				int choose = JOptionPane.showOptionDialog(InternalAppletFrame.this, // parentComponent
						message, // message
						title, // title
						JOptionPane.YES_NO_OPTION, // optionType
						JOptionPane.QUESTION_MESSAGE, // messageType
						NotificationPanel.INFORMATION_ICON, // icon
						options, // options
						options[1]); // initialValue
				// Any answer other than Close vetoes the close, including dismissing the dialog,
				// which returns -1.
				if (choose != 0) {
					throw new PropertyVetoException("applet modified", ev);
				}
				
				// Cleared after a confirmed close so that the flag does not ask again.
				setModified(false);
			}
		}
	}

	/**
	 * Persisted under the type "applet". It stores the target page and the custom parameters, and
	 * builder recreates an empty frame from it.
	 */
	@PersistInfo(type = "applet")
	public static class AppletWindowInfo extends WindowInfo implements WindowInfoFactory.ComponentBuilder {
		private static final long serialVersionUID = -416649867427462L;

		private final String target;
		private Map<String, String> customParams = new HashMap<>();
		
		/**
		 * Takes the host from the descriptor only when the frame has no server. Without a
		 * descriptor, the native title falls back to the target. All frame parameters are copied
		 * except user and password.
		 */
		public AppletWindowInfo(final InternalAppletFrame window) {
			
			super(window);

			target = window.getTarget();
			
			AppletDescriptor descr = window.getAppletDescriptor();
			if (window.getServer() == null) {
				if (descr != null) {
					setHostname(descr.getHost());
				}
			}

			if (descr == null) {
				String modifiedNameNoDescriptor = window.getNativeTitle();
				if (modifiedNameNoDescriptor.isEmpty()) {
					modifiedNameNoDescriptor = window.getTarget();
				}
				setNativeTitle(Optional.ofNullable(modifiedNameNoDescriptor).orElse(""));
			}
			else {
				setNativeTitle(ServerContextInternalPane.cropHostname(descr.getTitle()));
			}

			// user and password are not persisted
			Map<String, Param> map = window.getParams();
			Set<Entry<String, Param>> entrySet = map.entrySet();
			for (Entry<String, Param> e : entrySet) {
				Param v = e.getValue();
				addParam(v.Name, v.Value);

			}
			removeParam("user");
			removeParam("password");

		}

		@Override
		public int hashCode() {
			// The target is combined with the parent hash. For example, a null target gives 7 * 67
			// + 0 + super.hashCode(). customParams is compared in equals but not hashed.
			int hash = 7;
			hash = 67 * hash + Objects.hashCode(this.target) + super.hashCode();

			return hash;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal only for the same class with an equal target, equal custom parameters and
			// equal parent data.
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final AppletWindowInfo other = (AppletWindowInfo) obj;
			if (!Objects.equals(this.target, other.getTarget())) {
				return false;
			}
			if (!Objects.equals(this.customParams, other.getCustomParams())) {
				return false;
			}
			
			return super.equals(obj);
		}

		/**
		 * target is required. The params array is optional, and entries missing a key or a value
		 * are skipped.
		 */
		public AppletWindowInfo(JsonValue json) throws JsonSerializationException {
			super(json);
			JsonObject obj = JsonUtils.requireObject(json);
			this.target = JsonUtils.requireString(obj, "target").getString();
			
			JsonUtils.asArray(obj, "params").ifPresent(array -> {
				array.forEach(value -> {
					JsonUtils.asObject(value).ifPresent(object -> {
						JsonString k = object.getJsonString("key");
						JsonString v = object.getJsonString("value");
						if (k != null && v != null) {
							customParams.put(k.getString(), v.getString());								
						}
					});
				});				
			});
		}

		@Override
		public JsonObject getJsonValue() {
			// Both JSON forms get the same target and params on top of the parent's fields.
			return populate(JsonUtils.createObjectBuilder(super.getJsonValue())).build();
		}

		@Override
		public JsonObject getContent() {
			return populate(JsonUtils.createObjectBuilder(super.getContent())).build();
		}
		
		private JsonUtils.SafeJsonObjectBuilder populate(JsonUtils.SafeJsonObjectBuilder builder) {
			builder.add("target", target);
			builder.add("params", JsonUtils.toKeyValueArray(customParams));
			
			return builder;
		}

		public String getTarget() {
			return target;
		}

		public void addParam(String key, String value) {
			// Recreates the map if it is null before storing the value.
			if (customParams == null) {
				customParams = new HashMap<>();
			}
			customParams.put(key, value);
		}

		public void removeParam(String key) {
			if (customParams != null) {
				customParams.remove(key);
			}
		}

		public String getParam(String key) {
			return customParams == null ? null : customParams.get(key);
		}

		public Map<String, String> getCustomParams() {
			// A read-only view, so callers cannot change the saved parameters.
			return Collections.unmodifiableMap(customParams);
		}

		@Override
		public Supplier<Component> builder() {
			// Creates a blank frame; setSerializationData then fills it from this info.
			return InternalAppletFrame::new;
		}
	}

	/**
	 * Copies the level, message, logger name, time, parameters, sequence number, thread id and
	 * thrown error, so a caller can change the message without touching the original record.
	 */
	static LogRecord clone(LogRecord base) {
		LogRecord clone = new LogRecord(base.getLevel(), base.getMessage());
		clone.setLoggerName(base.getLoggerName());
		clone.setMillis(base.getMillis());
		clone.setParameters(base.getParameters());
		clone.setSequenceNumber(base.getSequenceNumber());
		clone.setThreadID(base.getThreadID());
		clone.setThrown(base.getThrown());
		return clone;
	}

	/**
	 * The message is checked with a case-sensitive substring test, but parameters only match whole
	 * and ignoring case. For example, the token "srv1" matches the parameter "SRV1" but not
	 * "srv1:8080".
	 */
	private static boolean contains(final LogRecord record, final String token) {
		// an empty or null token counts as contained
		boolean contained = token == null || token.isEmpty();
		if (record != null && !contained) {
			String message = record.getMessage();
			contained = (message == null ? "" : message).contains(token);
			if (!contained) {
				// otherwise compare against each message parameter
				Object[] args = record.getParameters();
				int pos = 0;

				while (!contained && args != null && pos < args.length) {
					Object obj = args[pos];
					contained = obj != null && String.valueOf(obj).equalsIgnoreCase(token);
					++pos;
				}
			}
		}
		return contained;
	}
}
