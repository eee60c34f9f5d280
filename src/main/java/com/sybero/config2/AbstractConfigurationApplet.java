package com.sybero.config2;

import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.RecoveryEvent;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.config2.AbstractConfigurationModel.ModelValidationException;
import com.sybero.config2.Configurable.ReconfigurationAction;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyValidator.ValidationUtils;
import com.sybero.shim.ContainerFrame;
import com.sybero.shim.ContentContainer;
import com.sybero.shim.HelpDisplayer;
import com.sybero.shim.LifecycleEditor;
import com.sybero.shim.NaUNCManagerEx;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.unc.beans.NaUNCManager.NaSystemException;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.AppletCompatibilityUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.PooledPollingSupport;
import com.sybero.util.SecurityUtils;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.ui.ReconfigurationHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class AbstractConfigurationApplet extends
	 LifecycleEditor implements AbstractPollingSupport.Pollable,
	  CookieManager.Persistence, ConfigurationUtilities.Remotable, PropertyChangeListener {

	public static final String CONFIG_RESOURCE_PACKAGE_NAME = "/com/sybero/config/resource/";
	public static final String CONFIG2_RESOURCE_PACKAGE_NAME = "/com/sybero/config2/resource/";


/*****************************************************************/
/* Constants						 */
/*****************************************************************/
	public static final long SAVE_PROMPT_TIMEOUT = 30 * 1000; // 30 seconds
	public static final String PARAMETER_HOSTNAME = "-host";
	public static final String PARAMETER_TITLE = "-title";
	public static final String PROPERTY_COMMON = "common";
	public static final String PROPERTY_SPECIFICATION_VERSION = "Specification-Version";
	public static final String ACTION_SAVE = "Save";
	public static final String ACTION_RELOAD = "Reload";
	public static final String ACTION_DEFAULTS = "Defaults";
	public static final String ACTION_HELP = "Help";


/*****************************************************************/
/* Constructors						 */
/*****************************************************************/
	public AbstractConfigurationApplet() {

		getNormalizedColor().ifPresent( color -> {
			setOpaque(true);
			setBackground(color);
		});

	//------------------------------------------------------------------------
	// Set the correct border
	//------------------------------------------------------------------------
		ContainerFrame.forType(getContentPane(), JComponent.class,
			component -> {
				// Every JComponent in the content pane gets the line border and, when a normalized
				// color is present, that background.
				component.setBorder(BorderFactory.createLineBorder(ComponentUtils.meh));
				getNormalizedColor().ifPresent(color -> {
					component.setBackground(color);
				});
			});
	}


/*****************************************************************/
/* Overridables						 */
/*****************************************************************/
	protected Optional<Color> getNormalizedColor() {
		return Optional.of(ConfigurationUtilities.NA_BACKGROUND);
	}


/*****************************************************************/
/* Cached Selection Support				 */
/*****************************************************************/
	/**
	 * Getter for cached selection {@link ConfigurationModel} index
	 * @return int
	 */
	protected int getCachedSelectedIndex() {
		// The cookie content is matched against each model's id or its hintUID, in list order. The
		// position of the first match is returned. The result is -1 when cookies are disabled, the
		// cookie is missing or empty, nothing matches, or reading fails.
		if (isCookieSupportEnabled())
			try {
				final Cookie cookie = getCookieManager().read(getCookieName("inst"));
				if (cookie != null && cookie.getContent().length() > 0) {
					int index = 0;
					final Iterator<ConfigurationModel> iterator = getSelectionModel().elements();
					final String content = cookie.getContent();
					while (iterator.hasNext()) {
                final ConfigurationModel model = iterator.next();
						final Object uid = model.getValue("hintUID");
						if (content.equals(model.getId()) || (uid != null && content.equals(uid.toString())))
							return index;
						else index++;
					}
				}
			} catch (final Exception e) {
				getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
		return -1;
	}

	/**
	 * Determines if cookie support should be enabled. This support impacts the
	 * cached selection index
	 * @return true (default) to enable cookie support
	 */
	protected boolean isCookieSupportEnabled() {
		return true;
	}


/*****************************************************************/
/* Initialize the applet											 */
/*****************************************************************/

/**
 * Initialize the input parameters for the applet.<p><b>WARNING:</b></p>Under no
 * circumstances should this method be overridden.
 *
 * @see #customInit()
 */
	public final void init() throws IOException {

		// The order matters here. Action commands and the log handler are set before the manager
		// is created so its logging reaches the text component. The manager must exist before
		// isMutable is queried. customInit runs last, so overrides see fully wired buttons and
		// listeners.
		super.init();

		saveButtonModel.setActionCommand(ACTION_SAVE);
		reloadButtonModel.setActionCommand(ACTION_RELOAD);
		defaultsButtonModel.setActionCommand(ACTION_DEFAULTS);
		helpButtonModel.setActionCommand(ACTION_HELP);

		Logger logger = getLogger();
		TextComponentLogHandler textHandler = getTextComponentHandler();
		textHandler.setLevel(logger.getLevel());
		textHandler.setFormatter(new LoggingSupport.NaPlainFormatter() {
			public String format(LogRecord record) {
				return super.format(record) + "\r\n";
			}
		});
		logger.addHandler(helper.add(textHandler));

		logger.fine("Create a ConfigurationManager");

		manager = createManager();
		manager.addPropertyChangeListener(AbstractConfigurationApplet.this);

		// Adjusting events are skipped, and any failure while handling a selection is swallowed so
		// the selection model keeps dispatching.
		selectionListener = (event) -> {
			if (!event.getValueIsAdjusting())
			try {
				handleSelectionEvent(event);
			} catch (Exception e) {
				// ignore
			}
		};
		getSelectionModel().addSelectionListener(selectionListener);

		boolean writePermission = isModifyPermissible();

		saveConstraints.addConstraint(new ReadWriteConstraint());
		saveConstraints.addConstraint(new RestrictConstraint());
		saveConstraints.addConstraint(modifiedConstraint);

		saveButtonModel.setConstraint(saveConstraints);

		defaultConstraints.addConstraint(new ReadWriteConstraint());
		defaultConstraints.addConstraint(new RestrictConstraint());
		defaultsButtonModel.setConstraint(defaultConstraints);

		createButtonModel.setConstraint(new ReadWriteMutableConstraint());
		deleteButtonModel.setConstraint(new ReadWriteMutableConstraint());

		putClientProperty(ACTION_SAVE, saveButtonModel);
		putClientProperty(ACTION_DEFAULTS, defaultsButtonModel);
		putClientProperty(ACTION_RELOAD, reloadButtonModel);
		putClientProperty(ACTION_HELP, helpButtonModel);
		putClientProperty("New", createButtonModel);
		putClientProperty("Delete", deleteButtonModel);

		// Save starts disabled and is enabled through saveConstraints once something is modified
		// or an edit is active.
		saveButtonModel.setEnabled(false);
		defaultsButtonModel.setEnabled(writePermission);
		createButtonModel.setEnabled(writePermission && manager.isMutable());
		deleteButtonModel.setEnabled(writePermission && manager.isMutable());

		saveButtonModel.addActionListener(saveAction);
		defaultsButtonModel.addActionListener(defaultsAction);
		createButtonModel.addActionListener(createAction);
		deleteButtonModel.addActionListener(deleteAction);
		reloadButtonModel.addActionListener(reloadAction);
		helpButtonModel.addActionListener(helpAction);

		// A change in editor content re-evaluates every save constraint, which is how the Save
		// button follows edits.
		addPropertyChangeListener("editorContentModified", event ->
			saveConstraints.update());

		customInit();
	}

	/**
	 * Override for custom initialization. Default implementation is an empty
	 * impl
	 */
	protected void customInit() {
		// Do nothing
	}

/*****************************************************************/
/* Start & stop the applet								*/
/*****************************************************************/
/**
 * Start the applet.<p><b>WARNING:</b></p>Under no
 * circumstances should this method be overridden.
 *
 * @see #customStart()
 */
	public final void start() {

		super.start();

		// Start-up failures are not rethrown. They are logged and shown in the content pane in
		// place of the editor.
		try {
			doStart();
		} catch (Exception e) {

			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);

			notifySevereFailure(e.getLocalizedMessage());
		}
	}

	/**
	 * Performs a start on the editor
	 */
	protected void doStart() throws Exception {
		startImpl();
	}

	/**
	 * Starts up the editor and loads data
	 *
	 * @exception	Exception
	 *		on any start-up failure
	 */
	protected void startImpl() throws NaUNCManager.NaSystemException, RegistryException, RemotingException, Exception {

	//------------------------------------------------------------------------
	// Initialize the provider
	//------------------------------------------------------------------------

		reloadUncs();

		load();

	// Perform any custom initialization

		customStart();

		logValidityErrors();

	//------------------------------------------------------------------------
	// Automatically enumerate if requested
	//------------------------------------------------------------------------
		try
		{
			// Set the system property enumerate=true to flag the selected model for enumeration.
			// Any failure, such as having no selected model, is ignored.
			if ("true".equals(System.getProperty("enumerate", "false")))
			{
				// Enumerate the selected data model

				getSelectionModel().getSelectedModel().setValue("enumerate", Boolean.TRUE);
			}
		} catch (Exception e) {
			// ignore
		}

		// The cached selection is restored only after load(), since the index refers to models
		// already added to the selection model. An out-of-range index is ignored, for example when
		// a saved instance no longer exists.
		if (isCookieSupportEnabled()) {
			int index = getCachedSelectedIndex();
			ConfigurationListModel selection = getSelectionModel();
			if (index >= 0 && index < selection.size()) {
				selection.setSelectedIndex(index);
			}
		}

	//------------------------------------------------------------------------
	// Update the title
	//------------------------------------------------------------------------
		SwingUtilities.invokeLater(this::updateTitle);

	}

	protected void load() throws RegistryException, RemotingException {
		getLogger().fine("Reloading ConfigurationManager");

		ConfigurationManager manager = getManager();

		manager.reload();
		saveConstraints.update();
		defaultConstraints.update();

		ConfigurationModel[] models = manager.getModels();

		getLogger().log(Level.FINE, "Adding {0} data models to selection model", new Object[] { String.valueOf(models.length) });

		ConfigurationListModel selectionModel = getSelectionModel();

		selectionModel.add(models);

		// The cookie listener is installed once, and only after the first population of the
		// selection model. Adding models therefore cannot overwrite the saved selection before
		// startImpl reads it back. The flag keeps later reloads from adding the listener a second
		// time.
		if (!initialSelectionComplete) {
			initialSelectionComplete = true;
			selectionModel.addSelectionListener(selectionCookieHandler);
		}
	}

	protected void logValidityErrors() {
		getLogger().fine("Checking for validity errors");

		try {
			ConfigurationModel[] models = getManager().getModels();

			List<String> errors = new LinkedList<>();

			for (ConfigurationModel model : models)
			{
				errors.addAll(ValidationUtils.createErrorReport(model));
			}

			if (!errors.isEmpty()) {
				for (String error : errors)
				getLogger().warning(error);
			}
		} catch (Exception e) {

			getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Performs custom start-up functions. Default impl is empty.
	 */
	protected void customStart() {}



	/**
	 * Stop the applet.
	 */
	public void stop() {

	//------------------------------------------------------------------------
	// Dispose the content pane
	//------------------------------------------------------------------------
		dispose(getContentPane());
		// Polling is stopped and the manager disposed after the content pane. The null check
		// covers a stop that comes without a completed init.
		getPollingSupport().stop();

	//--------------------------------------------------------------------
	// Dispose the ConfigurationManager
	//--------------------------------------------------------------------
		Optional.ofNullable(getManager()).ifPresent(Disposable::dispose);

		super.stop();
	}

/*****************************************************************/
/* Utility method to get an instance of a resource		 		 */
/*****************************************************************/
    public static ImageIcon createImageIcon(String theClass, String path)
    {
        try
        {
        	// The resource is resolved relative to this class as theClass + "/" + path. Any
        	// exception yields null instead of an icon.
        	URL url = AbstractConfigurationApplet.class.getResource(theClass + "/" + path);
            return new ImageIcon(url);
        }
        catch (Exception e)
        {
        	return null;
        }
    }


/*****************************************************************/
/* Notification service for severe UI failures					 */
/*****************************************************************/
	/**
	 * Notify the user that a UI failure has occurred
	 * @param message - the {@link String} message
	 */
	protected final void notifySevereFailure(String message) {
		ConfigurationUtilities.injectErrorUI(getContentPane(), message);
	}

/**
 * Getter for CORBA {@link NaUNCManager} address
 * @return {@link InetAddress}
 * @throws UnknownHostException if the provided host cannot be resolved
 */
	public InetAddress getAddress() throws UnknownHostException
	{
		return InetAddress.getByName(getHost());
	}



/*****************************************************************/
/* Recovery support							*/
/*****************************************************************/
	@Override
	protected final CommandExecutor createExecutor(
		CORBARecovery dispatcher) {
		return super.createExecutor(dispatcher);
	}

	@Override
	protected CORBARecovery createRecovery() {
		CORBARecovery dispatcher = super.createRecovery();

		dispatcher.addRecoveryListener(new RecoveryListener() {
			// Polling is paused for the duration of a CORBA recovery and resumes only when the
			// recovery reports completion.
			public void recoveryInitiated(RecoveryEvent event) {
				getPollingSupport().stop();
			}

			public void recoveryInProgress(RecoveryEvent event) {
			}

			public void recoveryComplete(RecoveryEvent event) {
				getPollingSupport().start();
			}
		});

		return dispatcher;
	}

/*****************************************************************/
/* AbstractPollingSupport					 */
/*****************************************************************/
	private final AbstractPollingSupport.PollingController pollingSupport = new AbstractPollingSupport.PollingController(this::createPollingSupport);

	@Override
	public final synchronized AbstractPollingSupport getPollingSupport() {
		return pollingSupport;
	}

	protected AbstractPollingSupport createPollingSupport() {
		return new PooledPollingSupport();
	}


/*****************************************************************/
/* Authenticator Support					 */
/*****************************************************************/
	@Override
	public final Authenticator getAuthenticator() {
		return super.getAuthenticator();
	}



/*****************************************************************/
/* Selection Model Support					 */
/*****************************************************************/
	private final ConfigurationListModel selectionModel = createSelectionModel();
	private ConfigurationListListener selectionListener;
	private boolean initialSelectionComplete = false;

	/**
	 * Getter for the {@link ConfigurationListModel} selection model
	 * @return {@link ConfigurationListModel}
	 */
	public final ConfigurationListModel getSelectionModel() {
		return selectionModel;
	}

	/**
	 * Creates the {@link ConfigurationListModel} selection model.
	 * @return the new {@link ConfigurationListModel}
	 */
	protected abstract ConfigurationListModel createSelectionModel();


/*****************************************************************/
/* PropertyChangeListener							*/
/*****************************************************************/
	/**
	 * The default implementation of the {@link PropertyChangeListener} interface.
	 * This handles the changes of the {@link ConfigurationManager} and its
	 * {@link ConfigurationModel}'s and responds to any changes in the
	 * structure and value of the model.<p>The <code>hintEditActive</code>
	 * event updates the {@link #modifiedConstraint} which impacts the save
	 * action's enabled state.
	 * @param event the {@link PropertyChangeEvent}
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String name = event.getPropertyName();
		Registry registry = getRegistry();
		Logger logger = getLogger();

		Optional.ofNullable(name)
		.ifPresent((change) -> {
			try {
				switch (change) {

				/*
				 Active edit state of the selected model
				*/
					case "hintEditActive" : {
						// The new value must be a PropertyInfo, and a missing hintEditActive value
						// counts as no active edit. An active edit marks the editor modified so
						// Save is available while editing. Ending the edit recomputes the real
						// modified state.
						Boolean editActive = (Boolean)
							((PropertyInfo)event.getNewValue()).
							getValue("hintEditActive");

						editActive = editActive == null ? false : editActive;

						modifiedConstraint.setActiveEdit(editActive == null ? false : editActive);
						/*
						 Update the save action's state to reflect the activity state
						*/
						if (editActive) {
							setModified(true);
						} else {
							// Update the proper state
							updateContextStates();
						}
						break;
					}
				/*
				 Primitive value changes
				*/
					case "propertyValue": {
						updateContextStates();
						// On non-persistent storage, each value change warns that it will not
						// survive a restart.
						if (!registry.isPersistent()) {
							Object value = event.getNewValue();
							logger.log(Level.WARNING,
								"Read-only flash enabled - {0} changes will be lost on restart",
								value instanceof PropertyInfo ?
								((PropertyInfo)value).getDisplayName() : "configuration");
						}
					}
					break;
				/*
				 Structure properties
				*/
					case "structure": {
						updateContextStates();
					}
					break;

				/*
				 Reconfiguration state
				*/
					case "hintReconfigurationState": {
						Object reconfiguration = event.getNewValue();
						if (Configurable.ReconfigurationAction.
							isActionable((ReconfigurationAction) reconfiguration)) {

							if (!registry.isPersistent()) {
								logger.log(Level.WARNING,
									"Read-only flash enabled - configuration changes requiring restart not supported.");
							}
						}
					}
					break;

					case "managerReload": {
						// The current selection is re-applied so the views reload against the
						// reloaded manager. With no selection only the state is updated.
						ConfigurationModel selection = getSelectionModel().getSelectedModel();
						if (selection != null) {
							getSelectionModel().setSelectedModel(selection);
						}
						updateContextStates();
					}
					break;

					case "modelReload": {
						updateContextStates();
					}
					break;
				}
			} catch (Exception e) {
				getLogger().log(Level.SEVERE, "Error detected", e);
			}
		});

	}

/*****************************************************************/
/* ConfigurationManager Support					 */
/*****************************************************************/
	private ConfigurationManager manager;

	/**
	 * Getter for the {@link ConfigurationManager}
	 * @return {@link ConfigurationManager}
	 */
	protected final ConfigurationManager getManager() {
		return manager;
	}

	protected abstract ConfigurationManager createManager();

	@Deprecated
	protected final ConfigurationManager createManager(
		ConfigurationUtilities.Remotable source) {
		throw new UnsupportedOperationException();
	}

/*****************************************************************/
/* Selection Handling						 */
/*****************************************************************/
	/**
	 * Handles a change of the selection by running a {@link SelectionHandler}
	 * synchronously in the Swing event thread.  It is important that
	 * derivatives also call this method if overriding
	 * @param event the {@link ConfigurationListEvent}
	 */
	protected void handleSelectionEvent(ConfigurationListEvent event) {
		if (!event.getValueIsAdjusting()) {
			ConfigurationUtilities.executeSyncSwingEvent(new AbstractConfigurationApplet.SelectionHandler());
		}
	}


	protected class SelectionHandler implements Runnable {

		public void run() {

			try {
				reloadUncs();
			} catch (NaUNCManager.NaSystemException e) {
				getLogger().log(Level.CONFIG, "Failed to reload UNCs: " +
					e.getLocalizedMessage(), e);
			}

			// View reload failures are logged and do not prevent the context states from being
			// updated afterwards.
			ConfigurationModel model = getSelectionModel().getSelectedModel();
			try {

				ConfigurationUtilities.reloadViews(
					getContentPane(), model);
			} catch (RuntimeException e) {
				getLogger().log(Level.SEVERE,
					e.getLocalizedMessage(), e);
			}
			updateContextStates();
		}
	}

	/**
	 * Determines if the {@link ConfigurationManager} as a whole, rather than the
	 * selected {@link ConfigurationModel}, is configured<p>
	 * Editors of single models should override
	 * @return true (default)
	 */
	protected boolean isGloballyConfigured() {
		return true;
	}



/*****************************************************************/
/* Title								 */
/*****************************************************************/
	/**
	 * Updates the title based on selection state. This only provides a default
	 * impl. Custom editors should define {@link #updateTitle()} state-sensitive
	 * title support.
	 */
	protected void updateTitle() {
	}

/*****************************************************************/
/* Cookie 							 */
/*****************************************************************/
	protected void saveSelectionCookie(ConfigurationModel selection) {

		// A hintUID is preferred over the id, matching the lookup in getCachedSelectedIndex. With
		// no selection the cookie is written with delete set, so no stale index survives.
		String content = "-1"; // default index content

		if (selection != null) {

			Object uid = selection.getValue("hintUID");
			content = uid == null ? selection.getId() : uid.toString();
		}

		Cookie cookie = new Cookie(getCookieName("inst"), content);

		if (selection == null) {
			cookie.setDelete(true);
		}

		// Cookie write failures are logged at CONFIG only; losing the remembered selection does
		// not interrupt editing.
		try {
			CookieManager cookies = getCookieManager();
			cookies.write(cookie);
			cookies.flush();
		} catch (CookieManager.CookieException e) {
			getLogger().
				log(Level.CONFIG,
					e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Installed {@link ConfigurationListListener} for cookie support
	 */
	protected final ConfigurationListListener
		selectionCookieHandler = event -> {

		ConfigurationModel selection = getSelectionModel().getSelectedModel();

		/*
		 * Save the current selection into a cookie
		 */
		saveSelectionCookie(selection);

		/*
		 * Update the title
		 */
		SwingUtilities.invokeLater(AbstractConfigurationApplet.this::updateTitle);
	};

/*****************************************************************/
/* Reconfiguration handling					 */
/*****************************************************************/
	private ReconfigurationAction reconfigureAction
		= ReconfigurationAction.None;

	/**
	 * Getter for the application requested {@link Configurable.ReconfigurationAction}
	 * @return {@link Configurable.ReconfigurationAction}
	 */
	public ReconfigurationAction getReconfigurationAction() {
		return reconfigureAction;
	}

	/**
	 * Setter for a {@link Configurable.ReconfigurationAction} request
	 * @param reconfigurationAction the requested {@link Configurable.ReconfigurationAction}
	 */
	public void setReconfigurationAction(ReconfigurationAction reconfigurationAction) {
		ReconfigurationAction previous = this.reconfigureAction;
		// An event fires only on an actual change. Setting the same action again notifies no one.
		if (this.reconfigureAction != reconfigurationAction) {
			this.reconfigureAction = reconfigurationAction;
			firePropertyChange("reconfigurationRequested",
				previous, this.reconfigureAction);
		}
	}

/*****************************************************************/
/* Button models 							 */
/*****************************************************************/
	protected final ComponentUtils.ConstrainedButtonModel saveButtonModel = new ComponentUtils.ConstrainedButtonModel();
	protected final ComponentUtils.ConstrainedButtonModel defaultsButtonModel = new ComponentUtils.ConstrainedButtonModel();
	protected final ButtonModel reloadButtonModel = new DefaultButtonModel();
	protected final ButtonModel helpButtonModel = new DefaultButtonModel();
	protected final ComponentUtils.ConstrainedButtonModel createButtonModel = new ComponentUtils.ConstrainedButtonModel();
	protected final ComponentUtils.ConstrainedButtonModel deleteButtonModel = new ComponentUtils.ConstrainedButtonModel();

/*****************************************************************/
/* Save Support Constraints 							 */
/*****************************************************************/
	protected final ComponentUtils.CompositeConstraint saveConstraints = new ComponentUtils.CompositeConstraint();
	protected final MutatedConstraint modifiedConstraint = new MutatedConstraint();
	protected final ComponentUtils.CompositeConstraint defaultConstraints = new ComponentUtils.CompositeConstraint();


	public static class StatusLevel extends Level {

		private static final long serialVersionUID = 1L;

	/**
	 * Creates the STATUS level
	 */
		public StatusLevel() {
			// The level shares WARNING's numeric value, so handlers and filters treat STATUS
			// records as warnings while showing the name STATUS.
			super("STATUS",Level.WARNING.intValue());
		}
	}

/*****************************************************************/
/* ModifiedConstraint							 */
/*****************************************************************/
	protected class MutatedConstraint extends ComponentUtils.Constraint {

		private boolean activeEdit = Boolean.FALSE; // default - no edit occurring

	/**
	 * Getter for active edit state indicator
	 * @return true if an edit is transpiring on the selected {@link ConfigurationModel}
	 */
		public boolean isActiveEdit() {
			return activeEdit;
		}

	/**
	 * Setter for active edit indicator
	 * @param activeEdit use true to indicate an edit is occurring on the selected
	 * {@link ConfigurationModel}
	 */
		public void setActiveEdit(boolean activeEdit) {
			this.activeEdit = activeEdit;
			fireChangeEvent();
		}

/**
 * Determine if the save button should be constrained. Note that the semantic
 * of this call is <i>not</i> to inhibit further modifications but to prevent
 * the save action from occurring.
 */
		public boolean isConstrained() {
			// Save is blocked only when nothing is modified and no edit is in progress. Either
			// condition alone unblocks it, subject to the other constraints.
			return !AbstractConfigurationApplet.this.isModified() &&
				!isActiveEdit();
		}
	}

  protected class ReadWriteConstraint extends ComponentUtils.Constraint {

/**
 * Determine if the save button should be constrained based on read-only mode
 */
	public boolean isConstrained() {
		return !isModifyPermissible();
		}
  }

/*****************************************************************/
/* RestrictConstraint							 */
/*****************************************************************/
	protected class RestrictConstraint extends ComponentUtils.Constraint {

/**
 * Determine if the save button should be constrained based on user restriction mode
 */
	public boolean isConstrained() {
		return getUserModeHandler().isRestricted();
		}
	}

/*****************************************************************/
/* ReadWriteMutableConstraint							 */
/*****************************************************************/
  private class ReadWriteMutableConstraint extends ReadWriteConstraint {

/**
 * Determine if the create button should be constrained based on read-only mode &
 * the model persistence state
 */
	public boolean isConstrained() {
		// Create and delete are blocked in read-only mode, and otherwise whenever the manager does
		// not allow its model set to change.
		return super.isConstrained() ? true : !getManager().isMutable();
		}
  }


/*****************************************************************/
/* Documentation Support						 */
/*****************************************************************/
/**
 * @return the shim's help displayer
 */
	public HelpDisplayer getHelpDisplayer() {
		return help;
	}

	private HelpDisplayer help = null;
	protected void doHelp(ActionEvent event) {
		Optional.ofNullable(getHelpDisplayer())
			.ifPresent((helper) -> helper.setVisible(true));
	}

@Override
protected URL getHelpResource() {
	URL resource = null;
	final ConfigurationModel model = getSelectionModel().getSelectedModel();

	if (model != null) {
		// The selected model's help resource takes precedence, then the manager's. With no
		// selection the result is null.
		resource = Optional.ofNullable((URL) model.getValue("hintHelpResource"))
			.orElse((URL) getManager().getValue("hintHelpResource"));
	}

	return resource;
}

/**
 * Getter for the corresponding manual; defaults to
 * <em>NA-MAN-001 SybeRo Server Users</em>
 *
 * @return the manual name
 */
protected String getManual() {
	return "NA-MAN-001 SybeRo Server Users";
}

	@Override
	public void setShim(ContentContainer shim) {
		super.setShim(shim);
		final String title = AppletCompatibilityUtils.getTitle(getShim());
		// A new help displayer is built for each shim. The help text, URL and manual are passed as
		// method references, so they are evaluated when help is shown and follow the current
		// selection.
		help = new HelpDisplayer(this, getHost(), title + " Help", getShim());
		help.setHelp(AbstractConfigurationApplet.this::getHelpText);
		help.setUrl(AbstractConfigurationApplet.this::getHelpResource);
		help.setManual(AbstractConfigurationApplet.this::getManual);
	}


/*****************************************************************/
/* Create support						*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		createAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {
			performActionSansPolling(event, AbstractConfigurationApplet.this::doCreate);
		}
	};

	/**
	 * Called when a {@link ConfigurationModel} should be created.
	 */
	protected void doCreate(ActionEvent event) {

		try {
			ConfigurationModel model = create();

			// create() may return null, and then nothing is selected or logged.
			if (model != null) {
				getSelectionModel().add(model);
				getSelectionModel().setSelectedModel(model);
				Logger logger = getLogger();
				logger.log(Level.INFO, "Created instance: {0}",
					model.getName());
				Registry registry = getRegistry();
				if (!registry.isPersistent()) {
					logger.log(Level.WARNING,
					"Read-only flash enabled - configuration changes will be lost on restart");
				}
				updateContextStates();
			}
		} catch (Exception e) {
			getLogger().
				log(Level.SEVERE, "Failed to create instance.", e);
		}
	}

	/**
	 * Creates {@link ConfigurationModel}'s through the {@link ConfigurationManager}
	 * @return the created {@link ConfigurationModel}
	 * @throws RegistryException on a persistence failure
	 * @throws RemotingException on a transport failure
	 */
	protected ConfigurationModel create() throws RegistryException, RemotingException {
		ConfigurationManager manager = getManager();
		return manager.create(manager.getNextId());
	}

	// Temporarily inhibit polling during the action
	protected void performActionSansPolling(ActionEvent event, Consumer<ActionEvent> action) {
		getPollingSupport().stop();
		action.accept(event);
		getPollingSupport().start();
	}

/*****************************************************************/
/* Delete support							*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		deleteAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {
			performActionSansPolling(event, AbstractConfigurationApplet.this::doDelete);
		}
	};

	/**
	 * Called when a {@link ConfigurationModel} should be deleted.
	 */
	protected void doDelete(ActionEvent event) {

		try {
			ConfigurationModel model = getSelectionModel().getSelectedModel();

			if (model != null) {
				// The name is read before removal because it is still needed for the log message
				// once the model is deleted.
				String name = model.getName();

				// The model leaves the selection model before the manager deletes it, so the list
				// no longer shows it when the manager's change events arrive.
				getSelectionModel().remove(model);
				getManager().delete(model);
				Logger logger = getLogger();
				logger.log(Level.INFO, "Deleted instance: {0}",
					name);
				Registry registry = getRegistry();
				if (!registry.isPersistent()) {
					logger.log(Level.WARNING,
					"Read-only flash enabled - configuration changes will be lost on restart");
				}
				updateContextStates();
			}
		} catch (Exception e) {
			getLogger().
				log(Level.SEVERE, "Failed to delete instance.", e);
		}
	}

/*****************************************************************/
/* Reload support							*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		reloadAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {
			performActionSansPolling(event, AbstractConfigurationApplet.this::doReload);
	 	}
	};

/**
 * Called when a {@link ConfigurationModel} has a reload requested.<p>
 * Derivatives should reinitialize local caches & update any UI state here<p>
 * This call will be made from within the AWT event thread
 */
	protected void doReload(ActionEvent event) {

		try {

			// Any in-progress edit is ended before reloading so the reload does not run underneath
			// an open editor.
			stopEditing();

			ConfigurationModel selection = getSelectionModel().getSelectedModel();
			// In global mode the whole manager is reloaded; otherwise only the selected model is,
			// and nothing when there is no selection.
			Configurable target = isGloballyConfigured() ? getManager() : getSelectionModel().getSelectedModel();

			if (target != null)
				target.reload();

			/*
			 Reselect the previous selection to refresh the views
			*/
			if (selection != null) {

				// Re-selecting the same model refreshes the views with the reloaded values.
				getSelectionModel().setSelectedModel(selection);
			}

			updateContextStates();
			/*
			 Refresh the UNC's
			*/
			reloadUncs();

		} catch (Exception e) {
			getLogger().
				log(Level.SEVERE, "Failed to reload", e);
		}
	}

/*****************************************************************/
/* Defaults support							*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		defaultsAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {
			performActionSansPolling(event, AbstractConfigurationApplet.this::doDefaults);
		}
	};

	/**
	 * Restores the defaults of the whole manager in global mode, else of the selected model.
	 */
	protected void doDefaults(ActionEvent event) {
		try {
			stopEditing();
			Configurable target = isGloballyConfigured() ? getManager() : getSelectionModel().getSelectedModel();
			if (target != null)
				target.restoreDefaults();
			updateContextStates();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Failed to restore defaults", e);
		}
	}

/*****************************************************************/
/* Help Support								*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		helpAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {

			doHelp(event);
		}
	};

/*****************************************************************/
/* Save support								*/
/*****************************************************************/
	protected final ComponentUtils.AbstractPerformanceAction
		saveAction = new ComponentUtils.AbstractPerformanceAction() {

		public void performAction(ActionEvent event) {
			doSave(event);
		}
	};

	/**
	 * Called when a {@link ConfigurationModel} should be saved.
	 */
	protected void doSave(ActionEvent event) {

		// Polling stays stopped while the commit is pending. If commitConfiguration throws
		// synchronously, the catch below restarts polling.
		getPollingSupport().stop();
		try {
			CompletableFuture<Void> completable = commitConfiguration();

			// Asynchronous failures are routed to processException. This handler returns a new
			// stage, so the thenRunAsync below is attached to the original future.
			completable.exceptionally(error -> {
				processException(error);
				getPollingSupport().start();
				return null;
			});

			// On normal completion, the reload and the polling restart run on the Swing event
			// thread, with invokeLater used as the executor.
			completable.thenRunAsync(() -> {
				doReload(event);
				getPollingSupport().start();
			}, SwingUtilities::invokeLater);

		} catch (final Exception e) {
			processException(e);
			getPollingSupport().start();
		}
	}

	protected void processException(final Exception e) {
		processException((Throwable)e);
	}

	protected void processException(final Throwable e) {

		Level level = Level.SEVERE;
		Throwable error = null;
		try {
			try {

				Throwable throwable = e;

				/* Unwrap asynchronous operation exceptions to their cause */
				if (e.getCause() != null && (e instanceof ExecutionException || e instanceof CompletionException)) {
					throwable = e.getCause();
				}
				// The error is rethrown so the typed catches can classify it. A
				// ModelValidationException, including one built from a
				// PropertyValidationException, escapes to the outer catch, which logs each message
				// and shows the visual error.
				throw throwable;

			} catch (final ModelValidationException error1) {
				throw error1;
			} catch (final RemotingException e1) {
				error = e1;
				// A veto cause marks a save the user declined in the reconfiguration dialog, which
				// is not a failure.
				if (e1.getCause() instanceof PropertyVetoException) {
					level = Level.INFO;
				}
			} catch (final Property.PropertyValidationException e2) {
				// The report is rebuilt from the whole manager, not only the failing property, so
				// every invalid value is listed together.
				List<String> messages = ValidationUtils.
					createErrorReport(getManager());
				String[] errors = messages.
					toArray(new String[messages.size()]);
				throw new AbstractConfigurationModel.
					ModelValidationException(errors);
			} catch (final RegistryException e3) {
				error = e3;
			} catch (final Throwable error0) {
				error = error0;
			}
			// error is still null only when the inner try ended by throwing a
			// ModelValidationException, and the outer handler covers that case.
			if (error != null) {
				getLogger().log(level,
					"Failed to save changes: " + error.getLocalizedMessage(),
					error);
			}
		} catch (final AbstractConfigurationModel.ModelValidationException mvex) {
			final List<String> messages = mvex.getErrors();
			final String[] errors
				= messages.toArray(new String[messages.size()]);
			for (String message: errors) {
				getLogger().warning(message);
			}
			LoggingSupport.
			VisualLogOptions.
			build(this).
			message(errors).
			error(error).
			log(Level.SEVERE);
		}
	}

	/**
	 * The save transition support for {@link ConfigurationModel} data objects.
	 *
	 * @throws ModelValidationException
	 *		thrown if there are any errors in validity of the data model.
	 * @throws RegistryException
	 * 		thrown if there are any persistence support problems
	 * @throws RemotingException
	 * 		thrown if the operation fails due to a transport {@link Exception}
	 * 		or if a required reconfiguration is declined
	 * @throws NaSystemException
	 * 		thrown if the {@link NaUNCManagerEx} provider reload fails
	 */
	protected CompletableFuture<Void> commitConfiguration()
		throws ModelValidationException, RegistryException, RemotingException, NaSystemException {

	//------------------------------------------------------------------------
	// Stop editing
	//------------------------------------------------------------------------
		stopEditing();
		ConfigurationManager manager = getManager();
		final boolean isGlobalConfigration = isGloballyConfigured();
		Configurable configurable = isGlobalConfigration ? getManager() : getSelectionModel().getSelectedModel();
		List<String> messageList = new LinkedList<>();

		ReconfigurationAction action = ReconfigurationAction.None;
		// In global mode every model is validated and the manager's action is used. Otherwise only
		// the selected model is validated, and with no selection the action is None.
		if (isGlobalConfigration) {
			action = manager.getReconfigurationAction();
			ConfigurationModel[] models = manager.getModels();
			for (ConfigurationModel model : models) {
					List<String> report = ValidationUtils.createErrorReport(model);
					messageList.addAll(report);
			}
		} else {
			action = configurable == null ? ReconfigurationAction.None : configurable.getReconfigurationAction();
			// validate the configurable
			if (configurable != null) {
					List<String> report = ValidationUtils.createErrorReport((ConfigurationModel) configurable);
					messageList.addAll(report);
			}
		}

	//------------------------------------------------------------------------
	// Fail on any validation errors
	//------------------------------------------------------------------------
		if (!messageList.isEmpty())
			throw new AbstractConfigurationModel.ModelValidationException(
				messageList.toArray(new String[messageList.size()]));

		boolean authorized = false, isYes = false;

	//------------------------------------------------------------------------
	// Confirm any required reconfiguration with the user
	//------------------------------------------------------------------------
		ReconfigurationAction reconfigure
			= ReconfigurationAction.getPrimary(action, getReconfigurationAction());
		if (ReconfigurationAction.isActionable(reconfigure)) {
			Configurable reconfigurationHandler = configurable;
			Registry registry = getRegistry();
			Collection<String> messages = reconfigurationHandler == null ? new ArrayList<>()
				: reconfigurationHandler.getReconfigurationMessages();
			List<Object> dialogMessages = new ArrayList<>(
				ReconfigurationHandler.getReconfigurationMessage(reconfigure));

		//------------------------------------------------------------------------
		// Check if flash is read-only
		//------------------------------------------------------------------------
			if (messages !=null && !messages.isEmpty() && !registry.isPersistent()) {

				if (!dialogMessages.isEmpty()) {
					dialogMessages.add(" ");
				}
				dialogMessages.add("Read-only flash enabled.");
				dialogMessages.add("Configuration changes requiring " + reconfigure + " not supported.");
				dialogMessages.add("The following changes will not take effect.");
				dialogMessages.add(" ");
				dialogMessages.addAll(messages);
			}

		//------------------------------------------------------------------------
		// Check if we're allowed to make global changes
		//------------------------------------------------------------------------
			SecurityUtils.UserModesHandler userHandler = getUserModeHandler();
			try {
				userHandler.test(reconfigure);
			} catch (GeneralSecurityException e) {
				// authorized is set when the user may NOT perform this reconfiguration. It
				// suppresses the reconfiguration on Yes, and the dialog explains the restriction
				// before listing the affected changes.
				authorized = true;
				if (!dialogMessages.isEmpty()) {
					dialogMessages.add(" ");
				}
				dialogMessages.add("Restricted access system.");
				dialogMessages.add(e.getMessage());
				dialogMessages.add(" ");
				dialogMessages.addAll(messages);
			}

			// Both branches pass YES_NO_OPTION. What the answer does depends on authorized: any
			// choice except Yes throws below, and Yes saves in either case.
			switch (JOptionPane.showConfirmDialog(this, dialogMessages.toArray(),
				getTitle(), authorized ? JOptionPane.YES_NO_OPTION : JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE)){

			case JOptionPane.YES_OPTION:{
				// When the user-mode test failed, Yes still saves the configuration but leaves
				// isYes false. The reconfiguration handler is then never executed and a completed
				// future is used instead.
				isYes = !authorized;
				break;
			}
			default:
				// Declining throws a RemotingException whose cause is a PropertyVetoException.
				// processException recognises that cause and logs it at INFO rather than SEVERE,
				// because the user chose to cancel.
				throw new RemotingException(reconfigure + " required with save.",
					new PropertyVetoException(reconfigure + " required with save.", null));
			}
		}

	//------------------------------------------------------------------------
	// Save the configuration
	//------------------------------------------------------------------------
		try {
			ConfigurationUtilities.save(configurable, manager);
		} catch (final Property.MultiPropertyValidationException mpvex) {
			Collection<com.sybero.config2.properties.PropertyValidator.ValidationResult> validationErrors
				= mpvex.getResults();
			messageList.clear();

			messageList.addAll(ValidationUtils.
				createErrorReport(mpvex.getLocalizedMessage(), validationErrors));
			throw new AbstractConfigurationModel.ModelValidationException(
				messageList.toArray(new String[messageList.size()]));
		}

	//------------------------------------------------------------------------
	// Check if we need to reconfigure
	//------------------------------------------------------------------------
		CompletableFuture<Boolean> completable
			= isYes ? getReconfigurationHandler().execute(reconfigure)
				: CompletableFuture.completedFuture(Boolean.TRUE);

		// These steps run only after the save and any reconfiguration have completed normally. A
		// UNC failure is wrapped in CompletionException so the future completes exceptionally;
		// processException unwraps it back to its cause.
		return completable.thenRun(() -> {
			updateContextStates();
			try {
				reloadUncs();
			} catch (final NaSystemException e) {
				throw new CompletionException(e);
			}
		});
	}



	protected void dispose(Component component) {
		// The applet itself is never disposed here, but its children are visited. A Disposable
		// component handles its own children, so the recursion stops there.
		if (component != this && component instanceof Disposable) {
			((Disposable)component).dispose();
		} else if (component instanceof Container) {
			for (Component contained : ((Container)component).getComponents()) {
				dispose(contained);
			}
		}
	}

/*****************************************************************/
/* Automatically update UI state				 */
/*****************************************************************/
	protected void updateContextStates() {
		// With no selection in per-model mode, the editor is treated as unmodified.
		Configurable configurable = isGloballyConfigured() ? getManager() : getSelectionModel().getSelectedModel();
		setModified(configurable == null ? false : configurable.isModified());
	}


/*****************************************************************/
/* Reload UNC's					*/
/*****************************************************************/
	private Instant lastUnsLoad = Instant.MIN;
	/**
	 * This is the minimum gap between UNC refreshes. Selection changes, reloads and saves all call
	 * reloadUncs, and a burst of them within one second costs one refresh.
	 */
	private Duration stale = Duration.ofSeconds(1);

	protected void reloadUncs() throws NaSystemException {
		// The UNC provider is refreshed at most once per second. Because lastUnsLoad starts at
		// Instant.MIN, the first call always refreshes. The timestamp advances even when the
		// provider is not an NaUNCManager, so calls made right after it are skipped anyway.
		if (Duration.between(lastUnsLoad, Instant.now()).compareTo(stale) > 0) {
			NaUNCManagerEx manager = getProvider();
			if (manager instanceof NaUNCManager) {
				getLogger().fine("Reloading UNC's");
				((NaUNCManager)manager).refresh();
			}
			lastUnsLoad = Instant.now();
		}
	}

}
