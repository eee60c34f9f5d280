/*
 * Base panel for lifecycle editors that adds layout, help, polling, reconfiguration prompts,
 * registry sweeps and error reporting on top of LifecycleEditor. The constructor installs
 * contentPanel and calls the decorateRoot hook, and setShim builds the help displayer from
 * overridable providers. start swaps in any panel returned by createContentPanel, runs postInit
 * and the superclass start, then queues postStart, loadCookies and updateTitle on the event
 * thread. Polling goes through a controller built with createPollingSupport as its factory; stop
 * halts and disposes it, and the recovery listener pauses and resumes it. Two nested variants add
 * an opaque white background and then a title bar with a Help button.
 */
package com.sybero.config;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.RemotingException;
import com.sybero.config2.properties.PropertyView;
import com.sybero.shim.ContentContainer;
import com.sybero.shim.HelpDisplayer;
import com.sybero.shim.LifecycleEditor;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.PooledPollingSupport;
import com.sybero.util.PreferenceSupport;
import com.sybero.util.UncUtil;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.text.TextUtils;
import com.sybero.util.ui.HelpPanel;
import com.sybero.util.ui.ReconfigurationHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Level;

import javax.security.auth.login.CredentialException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.omg.CORBA.ORB;

public abstract class AbstractLifecycleEditor
        extends LifecycleEditor {

	/**
	 * Default content area; toString is overridden so its string form names the enclosing class
	 * and the field instead of the default panel description.
	 */
	protected final JPanel contentPanel = new JPanel() {

		@Override
		public String toString() {
			return AbstractLifecycleEditor.class + "::contentPanel";
		}
	};

	private HelpDisplayer help = null;
	/**
	 * The last reconfiguration requested; setReconfigurationAction fires a
	 * reconfigurationRequested property change when it changes.
	 */
	private Configurable.ReconfigurationAction reconfigureAction = Configurable.ReconfigurationAction.None;
	
	/**
	 * The controller is given createPollingSupport as a method reference, so a subclass picks the
	 * polling implementation by overriding that factory.
	 */
	private AbstractPollingSupport.PollingController support = new AbstractPollingSupport.PollingController(this::createPollingSupport);

	public AbstractLifecycleEditor() {
		super();

		setLayout(new BorderLayout(0, 5));
		contentPanel.setOpaque(false);
		add(contentPanel, BorderLayout.CENTER);

		// decorateRoot is called from this constructor, before subclass field initialisers run, so
		// an override must not depend on its own instance fields.
		decorateRoot(this);

		setContentComponent(contentPanel);
	}

	/**
	 * React to the installation of the shim.
	 * @param shim The new shim.
	 */
	@Override
	public void setShim(ContentContainer shim) {
		super.setShim(shim);

		final String name = AppletCompatibilityUtils.getTitle(getShim());
		// The help displayer is rebuilt on each setShim and named after the shim's title; its
		// providers are method references, so subclass overrides of the help methods take effect.
		help = new HelpDisplayer(this, getHost(), name + " Help", getShim());

		help.setHelp(this::getHelpText);
		help.setUrl(this::getHelpResource);
		help.setManual(this::getOnlineManualName);
		help.setHelpStyle(this::getHelpStyle);
	}

	@Override
	public void start() {
		// A null result decorates this panel instead; returning this skips the swap and keeps the
		// constructor's layout.
		final JPanel content = createContentPanel();
		decorateContent(Optional.ofNullable(content).orElse(this));

		if (content != this) {
			Optional.ofNullable(content).ifPresent(p -> {
				// The panel is detached from any previous parent before it is added here under a
				// fresh BorderLayout.
				Optional.ofNullable(p.getParent()).ifPresent(c -> c.remove(p));

				setLayout(new BorderLayout());
				add(p, BorderLayout.CENTER);

				revalidate();
				repaint();
			});
		}

		// postInit runs before the superclass start; postStart, cookie loading and the title
		// update are queued on the event thread, so they run after start has returned.
		postInit();
		super.start();

		SwingUtilities.invokeLater(() -> {
			postStart();
			loadCookies();
			updateTitle();
		});
	}

	@Override
	public void stop() {

		final AbstractPollingSupport support = getPollingSupport();
		// Polling is stopped and the support is disposed if it implements Disposable, both before
		// the superclass stop.
		support.stop();
		ComponentUtils.forType(support, Disposable.class, Disposable::dispose);

		super.stop();
	}

	/**
	 * Returns the value of a named parameter. If the parameter is not found or
	 * the parameter has no value, the default value provided is return instead.
	 *
	 * @param name  The name of the desired parameter.
	 * @param def   The default value for the parameter.
	 * @return The value of named parameter or the default provided.
	 */
	public String getParameter(String name, String def) {
		String value = getParameter(name);
		// Falls back to def only when the shim returns null; an empty string is returned as it is.
		return (value == null ? def : value);
	}

	/**
	 * Returns the value of a parameter.
	 *
	 * @param name  The name of the desired parameter.
	 * @return The value of the named parameter or NULL if not found.
	 */
	public String getParameter(String name) {
		return getShim().getParameter(name);
	}

	/**
	 * Return the active hostname.
	 * @return The hostname
	 */
	public String getHostname() {
		return getHost();
	}

	public boolean inReadOnlyMode() {

		try {
			// A registry that is not persistent means read-only mode.
			return !getRegistry().isPersistent();

		} catch (RegistryException e) {
			// Assume modifiable unless it is clear we are not.
			return false;
		}
	}

	protected void postInit() {
		// Does nothing.
	}

	protected void postStart() {
		// Does nothing.
	}

	/**
	 * Display help.
	 * @param evt Event indicating the Help Action.
	 */
	protected void doHelp(ActionEvent evt) {
		Optional.ofNullable(help).ifPresent(h -> h.setVisible(true));
	}

	/**
	 * Display the preferences dialog and save or reload the preferences depending on the choice.
	 * @param model Source of the preferences.
	 */
	protected CompletableFuture<Void> doPreferences(PreferenceSupport model) {
		// The future is already complete when there is no model or it has no preferences, so a
		// caller can always chain on the result.
		CompletableFuture<Void> future = CompletableFuture.completedFuture(null);

		if (null != model && model.getPreferences().isPresent()) {
			final ConfigurationModel prefs = model.getPreferences().get();

			final PropertyView.BasicPropertyViewDialog preferences = new PropertyView.BasicPropertyViewDialog(this, this, prefs);
			preferences.setSize(300, 350);
			preferences.setLocationRelativeTo(this);

			// A dialog result of OK_OPTION means approval and saves the preferences; any other result
			// reloads them.
			boolean approve = JOptionPane.OK_OPTION == preferences.showDialog();

			// Saving or reloading runs on the polling support's executor rather than the calling
			// thread; a RegistryException or RemotingException is wrapped, so the returned future
			// completes exceptionally.
			future = CompletableFuture.runAsync(() -> {
				try {
					if (approve) {
						prefs.save();
					} else {
						prefs.reload();
					}
				} catch (RegistryException | RemotingException e) {
					throw new CompletionException(e);
				}

			}, support.getService());
		}

		return future;
	}

	protected void updateTitle() {
		// Does nothing.
	}

	protected void loadCookies() {
		// Does nothing.
	}


	public HelpDisplayer getHelpDisplayer() {
		return help;
	}


	@Override
	protected String getHelpText() {
		return "";
	}


	@Override
	protected URL getHelpResource() {
		return null;
	}

	protected String getOnlineManualName() {
		return "NA-MAN-001 SybeRo Server Users.pdf";
	}

	protected HelpPanel.HelpStyle getHelpStyle() {
		return HelpPanel.HelpStyle.DEFAULT;
	}

	protected void reconfigure(Configurable.ReconfigurationAction reaction) throws IllegalStateException {

		try {
			// The permission check runs first, so a refused user never reaches the handler; the
			// refusal is logged and shown to the user rather than thrown.
			testRestrictions(reaction);
			getReconfigurationHandler().execute(reaction);

		} catch (GeneralSecurityException e) {

			getLogger().log(Level.WARNING, e.getMessage());
			LoggingSupport.VisualLogOptions.build(this)
					.error(e)
					.message("Permissions Insufficient")
					.log(Level.WARNING);
		}
	}

	protected void promptForReconfiguration(Configurable.ReconfigurationAction reaction) {

		// An action that is not actionable is ignored without any prompt.
		if (Configurable.ReconfigurationAction.isActionable(reaction)) {

			try {
				// Restrictions are checked before the user is asked, and checked again inside
				// reconfigure once the user confirms.
				testRestrictions(reaction);

				List<?> msg = ReconfigurationHandler.getReconfigurationMessage(reaction);
				String title = AppletCompatibilityUtils.getTitle(getShim());

				if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, msg.toArray(), title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
					reconfigure(reaction);
				}
			} catch (GeneralSecurityException e) {

				getLogger().log(Level.WARNING, e.getMessage());
				LoggingSupport.VisualLogOptions.build(this)
						.error(e)
						.message("Permissions Insufficient")
						.log(Level.WARNING);
			}
		}
	}

	public Configurable.ReconfigurationAction getReconfigurationAction() {
		return this.reconfigureAction;
	}

	public void setReconfigurationAction(Configurable.ReconfigurationAction value) {
		// Only a real change is stored and announced, so setting the same action twice fires a
		// single event.
		Configurable.ReconfigurationAction old = this.reconfigureAction;

		if (old != value) {
			this.reconfigureAction = value;
			firePropertyChange("reconfigurationRequested", old, this.reconfigureAction);
		}
	}

	protected void postReconfigure() {

	}

	protected void testRestrictions(Configurable.ReconfigurationAction reaction) throws GeneralSecurityException {

		// Checks apply only in restricted mode, and only Reboot and Restart are limited; for
		// example a READ_WRITE user may restart but gets a CredentialException on reboot, while
		// only READ_WRITE_MANAGE may do both.
		if (getUserModeHandler().isRestrictEnabled()) {

			final Authenticator.Permission permission = getAuthenticator().getPermission();

			switch (reaction) {

			case Reboot:

				if (permission != Authenticator.Permission.READ_WRITE_MANAGE) {
					throw new CredentialException(permission + " user cannot reboot");
				}
				break;

			case Restart:

				if (permission != Authenticator.Permission.READ_WRITE_MANAGE && permission != Authenticator.Permission.READ_WRITE) {
					throw new CredentialException(permission + " user cannot restart");
				}
				break;
			}
		}
	}

	@Override
	protected Registry createRegistry() {
		return new CorbaRegistry(this);
	}

	/**
	 * Create content panel.
	 * @return The panel to be installed as the content view.  Returning "this"
	 * will have no effect.
	 */
	protected JPanel createContentPanel() {
		// Returning this makes start keep the constructor's layout with contentPanel.
		return this;
	}

	/**
	 * Decorate the content pane.
	 * @param content The content component.
	 */
	protected void decorateContent(JPanel content) {
		/* Does Nothing */
	}

	/**
	 * Decorate content pane.
	 * @param content The content component.
	 */
	protected void decorateRoot(Container content) {
		/* Does Nothing */
	}

	public AbstractPollingSupport getPollingSupport() {
		return support;
	}

	protected final void startPolling() {
		final AbstractPollingSupport support = getPollingSupport();
		// The interval is read from getPollingPeriod on each start, so an overridden period takes
		// effect the next time polling starts.
		support.setInterval(getPollingPeriod());
		support.start();
	}

	protected int getPollingPeriod() {
		return 1000;
	}

	protected final void stopPolling() {
		getPollingSupport().stop();
	}

	protected AbstractPollingSupport createPollingSupport() {
		return new PooledPollingSupport();
	}

	@Override
	protected CORBARecovery createRecovery() {
		final CORBARecovery recovery = super.createRecovery();
		// Polling is paused when a recovery begins and restarted when it completes; in-progress
		// notifications are ignored.
		recovery.addRecoveryListener(new RecoveryListener() {

			@Override
			public void recoveryInitiated(RecoveryEvent event) {
				getPollingSupport().stop();
			}

			@Override
			public void recoveryInProgress(RecoveryEvent event) {
				// Does nothing.
			}

			@Override
			public void recoveryComplete(RecoveryEvent event) {
				getPollingSupport().start();
			}
		});

		return recovery;
	}

	protected void shutdown() {

		try {
			// A failure while stopping is logged at SEVERE rather than passed on to the caller.
			stopPolling();

		} catch (Exception e) {
			debug().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Sweeps instances listed by active.
	 * @param path UNC from which to sweep.
	 * @param active Filter instances by active designation.
	 * @return int[] List of element keys.
	 */
	protected int[] sweepInstances(String path, boolean active) {
		try {
			final Registry manager = getRegistry();

			// Children of path are listed and reduced to relative names; a name that does not
			// parse as an integer is skipped by the catch below.
			final String[] keys = UncUtil.makeRelative(manager.list(path));
			final ArrayList<Integer> verified = new ArrayList<>(keys.length);
			final TextUtils.BooleanFormat nullSafeBool = new TextUtils.BooleanFormat();

			for (String key : keys) {
				try {

					// Add numeric part checks if value is an Integer.
					final int i_key = ComponentUtils.NumberUtils.parseInteger(key);

					// In active mode every numeric key is kept without reading the registry;
					// otherwise a key is kept only when the read of its inactive entry returns a
					// value that parses as true, for example the UNC built from path, "3" and
					// "inactive" for key 3.
					if (active) {
						verified.add(i_key);

					} else {
						final Registry.KeyValue[] value = manager.read(
								new String[] { UncUtil.buildUnc(path, String.valueOf(i_key), "inactive") }, false, false);

						// Add indexed check.
						if (value.length > 0 && nullSafeBool.parseObject(value[0].getValue().toString())) {
							verified.add(i_key);
						}
					}
				} catch (NumberFormatException | ParseException e) {
					/* Ignores the exception. */
				}
			}

			// The kept keys are unboxed in listing order.
			final int[] _active = new int[verified.size()];
			for (int i = 0; i < _active.length; i++) {
				_active[i] = verified.get(i);
			}
			return _active;

		} catch (RegistryException e) {
			// A registry failure is shown to the user and gives the shared empty array.
			displayException("List initialization failed: ", e);
			return EMPTY;
		}
	}

	/**
	 * Shared zero-length result; having no elements, it cannot be changed by callers.
	 */
	private static final int[] EMPTY = new int[0];

	protected void errorDialog(final String message, final String... details) {
		SwingUtilities.invokeLater(() -> {
			final String context = message == null ? "" : message;
			// Everything here runs later on the event thread; a null message becomes empty, and
			// null or empty details become a single "unknown error" line.
			final String[] messages = details == null || details.length < 1 ? new String[] { "unknown error" } : details;

			LoggingSupport.VisualLogOptions.build(this).title(context).message(messages).log(Level.SEVERE);
		});
	}

	protected void errorDialog(final String message, List<String> details) {
		// details must not be null; it is copied to an array and passed to the varargs overload.
		errorDialog(message, details.toArray(new String[details.size()]));
	}

	protected void errorDialog(String message, Exception details) {
		displayException(message, details);
	}

	protected void displayException(final String message, Exception exception) {
		// A null exception is ignored without logging or a dialog.
		Optional.ofNullable(exception).ifPresent(e -> {

			// The exception is converted through ExceptionFactory, passing the ORB when one is
			// available, and IOException results get a "Communication error:" prefix in the
			// dialog.
			ORB orb = orb().get();
			Exception _e = orb == null ? ExceptionFactory.getSingleton().generateException(e)
					: ExceptionFactory.getSingleton().generateException(e, orb);

			getLogger().log(Level.SEVERE, _e.getLocalizedMessage(), _e);
			if (_e instanceof IOException) {
				errorDialog(message, "Communication error: " + _e.getLocalizedMessage());
			} else  {
				errorDialog(message, _e.getLocalizedMessage());
			}
		});
	}

	protected void initError(String message, Throwable cause) {
		// Logs the cause's message when there is a cause, and the given message otherwise.
		getLogger().log(Level.SEVERE, cause == null ? message : cause.getLocalizedMessage(), cause);

		SwingUtilities.invokeLater(() -> {
			// On the event thread the whole panel is cleared and replaced by one label that
			// combines the message with the cause's message.
			removeAll();

			setLayout(new BorderLayout());
			if (message == null) {
				add(new JLabel(cause == null ? "Unknown initialization failure" : cause.getMessage()));

			} else {
				add(new JLabel(cause == null ? message : message + " " + cause.getMessage()));
			}
		});
	}



	/**
	 * Simple non-transparent lifecycle panel.
	 */
	public static abstract class SimpleLifecycleEditor extends AbstractLifecycleEditor {

		public SimpleLifecycleEditor() {
			super();

			// The root is made opaque and painted with getNormalizedColor, which is called during
			// construction.
			setOpaque(true);
			setBackground(getNormalizedColor());
		}

		@Override
		protected void decorateContent(JPanel content) {
			// Swapped-in content gets the same opaque colour as the root, so the two match.
			content.setOpaque(true);
			content.setBackground(getNormalizedColor());
		}

		protected Color getNormalizedColor() {
			return Color.WHITE;
		}
	}

	/**
	 * Simple non-transparent lifecycle panel with a title and a help button.
	 */
	public static abstract class TitledSimpleLifecycleEditor extends SimpleLifecycleEditor {

		private JLabel titleLabel = null;

		public TitledSimpleLifecycleEditor() {
			super();

			setOpaque(true);
			setBackground(Color.WHITE);
		}

		@Override
		protected void decorateRoot(Container container) {

			final JButton button = new JButton();
			// The component names let getTitleLabel find the header later by lookup.
			button.setName("helpButton");

			final JLabel header = new JLabel();
			header.setName("titleLabel");

			final JPanel top = new JPanel(new BorderLayout(10, 0));
			top.setOpaque(false);

			// Center the title.
			header.setFont(new Font("SansSerif", Font.BOLD, 14));
			header.setHorizontalAlignment(SwingConstants.CENTER);
			top.add(header, BorderLayout.CENTER);

			button.setText("Help");
			button.addActionListener(this::doHelp);
			top.add(button, BorderLayout.EAST);

			// The title bar is placed in the root's NORTH region, above contentPanel in the
			// centre.
			container.add(top, BorderLayout.NORTH);
		}

		@Override
		protected void updateTitle() {

			// A session marked restricted shows an icon and a tooltip naming the permission;
			// otherwise both are cleared, and the text always comes from getTitle.
			final boolean marked = getUserModeHandler().isMarkedRestricted();
			final Authenticator.Permission permission = getAuthenticator().getPermission();

			getTitleLabel().ifPresent(c -> {

				c.setIcon(marked ? shield : null);
				c.setToolTipText(marked ? "Limited Access: " + permission.toString() : null);
				c.setText(getTitle());

			});
		}

		protected Optional<JLabel> getTitleLabel() {

			// The label is looked up by name once and cached; if it is not found the result is
			// empty and the search is repeated on the next call.
			if (titleLabel == null) {
				titleLabel = ComponentUtils.find("titleLabel", JLabel.class, this);
			}
			return Optional.ofNullable(titleLabel);
		}

		@Override
		protected CORBARecovery createRecovery() {
			final CORBARecovery recovery = super.createRecovery();
			// Adds a listener bound to this panel next to the polling pause and resume installed
			// by the parent class.
			recovery.addRecoveryListener(new JComponentUtils.StatefulRecoveryListener(this));

			return recovery;
		}

	}
}
