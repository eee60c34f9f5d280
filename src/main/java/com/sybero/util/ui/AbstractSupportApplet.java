/*
 * Provides a base applet that, in its final init and start methods, sets up logging, the CORBA
 * ORB, recovery, the command executor, the user mode handler, polling and a reconfiguration
 * handler, then hands off to the subclass hooks postInit and postStart. init creates the ORB,
 * recovery and executor only when getAuthenticator returns non-null. Those fields then feed the
 * lazily built SystemStub, provider and registry. start waits until the applet is visible and
 * skips all its work if initError has set the failure flag. stop halts recovery and the executor,
 * and destroy disposes the reconfiguration handler and shuts down the ORB.
 */
package com.sybero.util.ui;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.CORBA.recovery.SwingSerialExecutor;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.CORBA.util.CORBAUtils;
import com.sybero.SybeRo.NaURL;
import com.sybero.config.JComponentUtils;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.Registry;
import com.sybero.config2.RemotingException;
import com.sybero.config2.TextComponentLogHandler;
import com.sybero.desktop.DesktopApplet;
import com.sybero.shim.NaUNCManagerEx;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.NaServerMonitor;
import com.sybero.util.RTIException;
import com.sybero.util.SecurityUtils;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.omg.CORBA.ORB;

/**
 * This is the partial implementation applet.
 */
@Deprecated
@SuppressWarnings("UseSpecificCatch")
public abstract class AbstractSupportApplet
			 extends NaServerMonitor.MonitoringApplet
          implements ConfigurationUtilities.Remotable, ConfigurationUtilities.Loggable, ConfigurationUtilities.Browsable, AppletCompatibilityUtils.LiveConnectDelegation {
	/**
	 * This method completes initialization, the post-amble, for subclasses.
	 * <p/>
	 * It is a convenience method for subclasses in lieu of overriding the {@link #init()}, which must also
	 * invoke the super implementation.
	 */
	protected abstract void postInit();

	/**
	 * This method completes startup, the post-amble, for subclasses.
	 * <p/>
	 * It is a convenience method for subclasses in lieu of overriding the {@link #start()}, which must also
	 * invoke the super implementation.
	 */
	protected abstract void postStart();

	@Override
	public final void init() {
		try {
			super.init();
			// The handler accepts records at INFO and above, and its formatter ends each record
			// with CRLF so every record starts on a new line in the text component.
			handler = new TextComponentLogHandler();
			handler.setLevel(Level.INFO);
			handler.setFormatter(new NaPlainFormatter() {
				@Override
				public String format(final LogRecord r) {
					return (super.format(r)+"\r\n");
				}
			});

			// adapt components to HTTPS content.
			if (AppletUtilities.isPluginEnvironment()) {
				// UI defaults are adjusted only when running inside the plugin environment.
				ComponentUtils.configureUIDefaults();
			}

			// affords local testing
			try {
				final Authenticator l = getAuthenticator();
				// With no authenticator, no ORB, recovery or executor is created, so getRecovery
				// and getExecutor return null. The user mode handler then also receives a null
				// permission function.
				if (l != null) {
					// The order matters because createRecovery reads getORB and createExecutor
					// reads getRecovery, so each must be assigned before the next is created.
					orb      = createORB();
					recovery = createRecovery();
					recovery.setCredentials(l.getCredentials());
					executor = createExecutor();
				}
				userModeHandler = new SecurityUtils.UserModesHandler(this::getLiveConnectDelegate, this::getRegistry, (l == null) ? null : l::getPermission);
				polling  = createPolling();

				// Building the reconfiguration handler before calling postInit, in the same Swing
				// task, means postInit sees reCfgHandler already set.
				AppletUtilities.executeSwingWork(new AppletUtilities.SwingTask() {
					@Override
					public void execute() throws Exception {
						reCfgHandler = new ReconfigurationHandler(AbstractSupportApplet.this, AbstractSupportApplet.this.getLogger(), new ReconfigurationPane(AbstractSupportApplet.this)) {
							@Override
							protected void reconfigurationCompleted(final boolean success) {
								// A failed reconfiguration does nothing here. On success, polling
								// restarts and postReconfigure is queued as separate Swing work.
								if (success) {
									AbstractSupportApplet.this.getPolling().start();
									AppletUtilities.scheduleSwingWork(new Runnable() {
										@Override
										public void run() {
											AbstractSupportApplet.this.postReconfigure();
										}
									});
								}
							}
						};

						postInit();
					}
				});
			} catch (final Exception bad) {
				// Failures in authentication, CORBA setup or the Swing task go through initError,
				// which sets the flag that makes start skip its work. The outer catch only logs
				// and leaves the flag clear.
				initError("Initialization failed: ", bad);
			}
		} catch (final Exception e) {
			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
	}

	@Override
	public final void start() {
		super.start();

		// This work runs only once the applet is visible, and any exception from it is logged at
		// SEVERE by the handler below.
		AppletUtilities.scheduleSwingWorkOnVisible(new AppletUtilities.SwingTask() {
			@Override
			public void execute() throws Exception {
				if (!initError) {
					// The live-connect delegate is created before startInternal and postStart so
					// that getLiveConnectDelegate, which the user mode handler received as a
					// supplier during init, is non-null from this point. Monitor credentials are
					// applied before refresh and before monitoring is enabled.
					liveConnect = new AppletCompatibilityUtils.LiveConnectMutationDelegate(AbstractSupportApplet.this);
					startInternal();
					postStart();
					if (getAuthenticator() != null) { getMonitor().setCredentials(getAuthenticator().getCredentials()); }
					refresh();
					setMonitoringEnabled(true);
				}
			}
		}, new AppletUtilities.ExceptionHandler() {
			@Override
			public void exceptionOccurred(final Exception e) {
				AbstractSupportApplet.this.getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		}, this);
	}

	/**
	 * @see NaServerMonitor.MonitoringApplet#stop()
	 * @see NaServerMonitor.MonitoringApplet#destroy()
	 */
	@Override
	public void stop() {
		// The content pane is disposed before the superclass stops. The null checks cover the case
		// where no authenticator was present and recovery and executor were never built.
		ConfigurationUtilities.dispose(getContentPane());

		super.stop();

		final CORBARecovery recovery = getRecovery();
		final CommandExecutor executor = getExecutor();

		if (recovery != null) { recovery.stop(); }
		if (executor != null) { executor.stop(); }
	}

	@Override
	public void destroy() {
		super.destroy();

		if (reCfgHandler != null) {
			reCfgHandler.dispose();
		}

		if (orb != null) {
			try {
				// shutdown(true) waits for pending requests before the ORB is destroyed. Any
				// failure is ignored, and orb is cleared only when both calls succeed.
				orb.shutdown(true);
				orb.destroy();
				orb = null;
			} catch (final Exception e) {
				// nothing to do in a destroy method
			}
		}
	}

	public SecurityUtils.UserModesHandler getUserModeHandler() {
		return userModeHandler;
	}

	@Override
	public synchronized NaUNCManagerEx getProvider() {
		// The provider is created once under the lock. If connect returns false, it falls back to
		// the system stub.
		if (provider == null) {
			provider = new NaUNCManagerEx(getHostname());
			provider.setLogger(getLogger());

			if (!provider.connect()) {
				provider.setStub(getSystem());
			}
		}
		return provider;
	}

	@Override
	public synchronized Registry getRegistry() {
		if (registry == null) {
			registry = new CorbaRegistry(this);
		}
		return registry;
	}

	@Override
	public CommandExecutor getExecutor() {
		return executor;
	}

	@Override
	public CORBARecovery getRecovery() {
		return recovery;
	}

	/**
	 * Ignores both arguments.
	 */
	@Override
	public void registerStub(final Object o, final Stub stub) {
	}

	@Override
	public Logger getLogger(final String s) {
		// Ignores the name and always returns the applet's single logger.
		return getLogger();
	}

	/**
	 * Always reports no unsaved changes.
	 */
	public boolean isModified() {
		return false;
	}

	@Override
	public AppletCompatibilityUtils.LiveConnectMutationDelegate getLiveConnectDelegate() {
		return liveConnect;
	}

	public TextComponentLogHandler getHandler() {
		return handler;
	}

	public AbstractPollingSupport getPolling() {
		return polling;
	}
	
	public String getTitle() {
		return AppletCompatibilityUtils.getTitle(this);
	}

	/**
	 * Unsupported; always throws {@link UnsupportedOperationException}.
	 *
	 * @deprecated
	 */
	@Deprecated
	@SuppressWarnings("InternalJdkClass")
	public final void setIgnoreUnsaved(final boolean ignore) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	/**
	 * Unsupported; always throws {@link UnsupportedOperationException}.
	 *
	 * @deprecated
	 */
	@Deprecated
	@SuppressWarnings({ "unused", "InternalJdkClass" })
	public final boolean getIgnoreUnsaved() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * The stub is built once from whatever getRecovery and getExecutor return at the first call,
	 * and is reused after that.
	 */
	protected synchronized SystemStub getSystem() {
		if (system == null) {
			system = new SystemStub(getRecovery(), getExecutor());
		}
		return system;
	}

	private ORB orb = null;
	private CORBARecovery recovery = null;
	private CommandExecutor executor = null;
	private Registry registry;

	private NaUNCManagerEx provider;

	private SystemStub system;

	/**
	 * Set only by initError and read in start.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private boolean initError = false;
	
	private AbstractPollingSupport polling;
	
	private TextComponentLogHandler handler;
	
	private AppletCompatibilityUtils.LiveConnectMutationDelegate liveConnect;

	/** Manages the users' application user mode. */
	private SecurityUtils.UserModesHandler userModeHandler = null;

	private ReconfigurationHandler reCfgHandler;
	
	private Configurable.ReconfigurationAction reconfigureAction = Configurable.ReconfigurationAction.None;

	/**
	 * Requires orb to be assigned first, because getORB supplies the ORB passed here.
	 */
	protected synchronized CORBARecovery createRecovery() {
		return new CORBARecovery(getHost(), getORB());
	}

	protected CommandExecutor createExecutor() {
		return new SwingSerialExecutor(getRecovery(), this);
	}

	/**
	 * Desktop mode initializes the ORB from an empty argument array, while other modes initialize
	 * it from this applet.
	 */
	protected ORB createORB() {
		return (getApplicationMode() == DesktopApplet.ApplicationMode.Desktop) ? CORBAUtils.initORB(new String[0]) : CORBAUtils.initORB(this);
	}
	
	/**
	 * The default polling does nothing; subclasses override this to supply real polling.
	 */
	protected AbstractPollingSupport createPolling() {
		return new AbstractPollingSupport.VoidPollingSupport();
	}

	protected ORB getORB() {
		return orb;
	}

	/** @deprecated */
	@Deprecated
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	protected void reconfigure(final Configurable.ReconfigurationAction movement) {
		reCfgHandler.execute(movement);
	}

	@SuppressWarnings("unused")
	@Deprecated
	protected void promptForReconfiguration(final Configurable.ReconfigurationAction action) {
		// Only actionable actions prompt the user, and reconfiguration runs only on a YES answer.
		if (Configurable.ReconfigurationAction.isActionable(action)) {
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, ReconfigurationHandler.getReconfigurationMessage(action).toArray(), getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
				reconfigure(action);
			}
		}
	}
	
	public Configurable.ReconfigurationAction getReconfigurationAction() {
		return reconfigureAction;
	}

	public void setReconfigurationAction(final Configurable.ReconfigurationAction reconfigureAction) {
		// The old value is captured before assignment, and the property change fires only when the
		// action differs from the current one.
		final Configurable.ReconfigurationAction actionValue = this.reconfigureAction;
		
		if (this.reconfigureAction != reconfigureAction) {
			this.reconfigureAction = reconfigureAction;
			firePropertyChange("reconfigurationRequested", actionValue, this.reconfigureAction);
		}
	}
	
	/**
	 * Empty hook, called as Swing work after a successful reconfiguration.
	 */
	protected void postReconfigure() {
		
	}
 	
	private void startInternal() {
		// A missing hostname shows an error dialog and starts nothing. With a hostname but no
		// recovery or executor, nothing starts either.
		if (getHostname() == null) {
			JOptionPane.showMessageDialog(this, "The SybeRo address is required.", "Missing Parameter", JOptionPane.ERROR_MESSAGE);
		} else if ((recovery != null) && (executor != null)) {
			recovery.start();
			executor.start();
			recovery.addRecoveryListener(new JComponentUtils.JComponentRecoveryHandler((JComponent)getContentPane()));
		}
	}

	/**
	 * The description goes to standard error and the issue is logged. The content pane is then
	 * replaced by a label, and the flag is set even if that Swing work fails. For example, with
	 * description "Initialization failed: " and issue message "x", the label reads "Initialization
	 * failed:  x" with two spaces.
	 */
	protected void initError(final String description, final Throwable issue) {
		if (description != null) {
			System.err.println(description);
		}
		if (issue != null) {
			getLogger().log(Level.SEVERE, issue.getLocalizedMessage(), issue);
		}

		try {
			AppletUtilities.executeSwingWork(new AppletUtilities.SwingTask() {
				@Override
				public void execute() throws Exception {
					getContentPane().removeAll();
					getContentPane().setLayout(new BorderLayout());
					if (description == null) {
						getContentPane().add(new JLabel(issue == null ? "Unknown initialization failure" : issue.getMessage()));
					} else {
						getContentPane().add(new JLabel(issue == null ? description : description+' '+issue.getMessage()));
					}
				}
			});
		} catch (final Exception e) {
			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		initError = true;
	}

	protected URL getRestartURL() {
		try {
			// Builds an http URL on the applet's host with the default port (-1) and path
			// /nareboot.html, resolved with the authenticator's credentials. An IOException is
			// rethrown as a RuntimeException.
			return NaURL.resolve(new URL("http", getHostname(), -1, "/nareboot.html"), getAuthenticator().getCredentials());
		} catch (final IOException bad) {
			throw new RuntimeException("Malformed logo image URL", bad);
		}
	}

	/**
	 * {@link java.util.logging.Formatter Formatter} implementation tailored specifically for consumption
	 * within the {@link TextComponentLogHandler}.
	 *
	 * @see java.util.logging.Formatter
	 * @see LoggingUtilities.PlainTokenFormatter
	 */
	public static class NaPlainFormatter extends LoggingUtilities.PlainTokenFormatter {
		/**
		 * RTIException and NA_Exception are rendered by RemotingException.format, and any other
		 * throwable by its localized message.
		 */
		protected void format(final Throwable throwable, final StringBuffer write) {
			if (throwable instanceof RTIException) {
				write.append(RemotingException.format((RTIException)throwable));
			} else if (throwable instanceof NA_Exception) {
				write.append(RemotingException.format((NA_Exception)throwable));
			} else {
				write.append(throwable.getLocalizedMessage());
			}
		}
	}
}
