/*
 * Hosts a LifecycleEditor in an applet-like panel. call() builds the editor lazily into the
 * content pane, links it back with setShim, then runs init and start; any failure is logged and
 * shown as a red error label. close() stops and then destroys the editor once. Applet services
 * such as parameters, the document base and showDocument come from an AppletStub or AppletContext
 * found through the component hierarchy. Parameters fall back to system properties when no stub is
 * found. The host is derived from parameters or the document base and cached.
 */
package com.sybero.shim;

import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.net.IPAddressUtil;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.Closeable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PanelContainer<T extends LifecycleEditor> extends AbstractContentPanel.RootPanePanel implements ContentContainer, Closeable, Callable<Container> {

	private String host = null;
	private Logger logger = null;
	private boolean closed = false;
	private T editor = null;

	public PanelContainer() {
		super();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T call() {
		// Builds only while no editor exists, so repeated calls return the same editor. If
		// building fails before the field is assigned, the next call tries again.
		if (editor == null) {
			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());
			try {
				// The default createEditor throws unless setEditor already supplied one. The
				// fallback is ContentContainer.createEditor(this), and when both fail their
				// messages are combined.
				try {
					editor = createEditor();
				} catch (UnsupportedOperationException t) {
					try {
						editor = (T)ContentContainer.createEditor(this);
					} catch (UnsupportedOperationException t2) {
						throw new UnsupportedOperationException("Multiple issues: " + t.getLocalizedMessage() + ", and: " + t2);
					}
				}
				// A null editor from either source becomes a NullPointerException, which is
				// handled by the error display below.
				editor = Objects.requireNonNull(editor);

				editor.setShim(this);
				pane.add(editor, BorderLayout.CENTER);
				editor.init();
				editor.start();
			} catch (Exception t) {
				getLogger().log(Level.SEVERE, t.getLocalizedMessage(), t);
				pane.removeAll();
				pane.setLayout(new BorderLayout());
				JLabel actionLabel = new JLabel();
				actionLabel.setForeground(new Color(0x8C1717));
				actionLabel.setHorizontalAlignment(SwingConstants.CENTER);
				actionLabel.setVerticalAlignment(SwingConstants.CENTER);
				actionLabel.setText("<html>Initialization Error<br>" + t.getLocalizedMessage());
				pane.add(actionLabel, BorderLayout.CENTER);
			}

			revalidate();
			repaint();
		}
		return editor;
	}

	@Override
	public Optional<T> editor() {
		return Optional.ofNullable(editor);
	}

	@Override
	public void close() {
		// Runs once. The client property is set before stop() so the editor can tell it is
		// shutting down, and destroy() follows only after stop().
		if (!isClosed()) {
			closed = true;
			editor().ifPresent(lisf -> {
				lisf.putClientProperty("editorIsStopping", true);
				lisf.stop();
			});
			editor().ifPresent(lisf -> {
				lisf.destroy();
			});
		}
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public final Container getContainer() {
		return this;
	}

	@Override
	public synchronized Logger getLogger() {
		if (logger == null) {
			logger = LoggingUtilities.createDefaultAnonymousLogger(Level.INFO, this.getClass());
		}
		return logger;
	}

	@Override
	public Logger getLogger(final String loggerName) {
		Logger logger = getLogger();
		// Two known names are routed to LoggingSupport loggers; every other name gets this panel's
		// own logger. A null name throws.
		switch (Objects.requireNonNull(loggerName)) {
			case "com.sybero.netdev.optionpane.logger":
			logger = LoggingSupport.getDefault().visual();
			break;
			case "com.sybero.desktop.DebugApplicationLogger":
			logger = LoggingSupport.getDefault().netdev();
			break;
			default:
			break;
		}
		return logger;
	}

	@Override
	public synchronized String getHost() {
		// Lookup order is the "-host" parameter, then "host" (the dash stripped), then the
		// document base's host. An empty result is reset to null, so it is looked up again on the
		// next call.
		if (host == null) {
			host = getParameter("-host");
			if (host == null) {
				host = getParameter("-host".substring(1));
			}
			if (host == null) {
				URL codebase = getDocumentBase();
				if (codebase != null) {
					host = codebase.getHost();
				}
			}
		}
		if ((host != null) && host.isEmpty()) {
			host = null;
		}

		return IPAddressUtil.escape(host);
	}

	@Override
	public String getParameter(final String name) {
		// Without an AppletStub in the hierarchy, a parameter is read as the system property of
		// the same name.
		AppletStub stub = find(this, AppletStub.class);
		return ((stub == null) ? System.getProperty(name) : stub.getParameter(name));
	}

	@Override
	public URL getDocumentBase() {
		URL base = null;
		AppletStub stub = find(this, AppletStub.class);
		if (stub != null) {
			base = stub.getDocumentBase();
		}
		return base; // may be null
	}

	@Override
	public void showDocument(final URL doc, final String frame) {
		// Does nothing when no AppletContext is found.
		Optional.ofNullable(find(this, AppletContext.class)).ifPresent(ctx -> {
			ctx.showDocument(doc, frame);
		});
	}

	@Override
	public void showDocument(final URL doc) {
		showDocument(doc, "_self");
	}

	@Override
	public void showDocument(final String href, final String frame) {
		try {
			URL doc = new URL("http", getHost(), href);
			showDocument(doc, frame);
		} catch (MalformedURLException t) {
		}
	}

	@Override
	public CookieManager.CookieStore getCookieStore() {
		// A new store is created on every call: bridged in mission view, otherwise local.
		if (ContentContainer.isMissionView()) {
			return new ContentContainer.BridgedCookieStore(this);
		}
		return new LocalCookieStore();
	}

	@Override
	public void setValue(final String key, final Object value) {
		putClientProperty(key, value);
	}

	@Override
	public Object getValue(final String key) {
		return getClientProperty(key);
	}

	@Override
	public boolean isModified() {
		boolean mod = false;
		// False when no editor has been created.
		Optional lisf = editor();
		if (lisf.isPresent()) {
			mod = ((LifecycleEditor)lisf.get()).isModified();
		}
		return mod;
	}

	public String getTitle() {
		return AppletCompatibilityUtils.getTitle(this);
	}

	protected T createEditor() {
		if (editor == null) {
			throw new UnsupportedOperationException("createEditor() - no implementation provided");
		}
		return editor;
	}

	void setEditor(final T editor) {
		this.editor = editor;
	}
}
