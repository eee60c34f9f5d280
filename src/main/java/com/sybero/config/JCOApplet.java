package com.sybero.config;

import com.sybero.CORBA.NA_CONTROL.NA_Commanding;
import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.recovery.RegistryStub;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.CORBA.recovery.SystemStub;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.RemotingException;
import com.sybero.config2.Configurable;
import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.properties.BooleanPropertyEditor;
import com.sybero.config2.properties.ExtendedFieldValidationException;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.config2.properties.editors.DeviceUsersPropertyEditor;
import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.AppletUtilities;
import com.sybero.util.ArrayListModel;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.LoggingUtilities;
import com.sybero.util.PreferenceSupport;
import com.sybero.util.RegistryCache;
import com.sybero.util.SecurityUtils;
import com.sybero.util.SystemEntity;
import com.sybero.util.UncUtil;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.ui.ReconfigurationHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

public abstract class JCOApplet extends AbstractLifecycleEditor.SimpleLifecycleEditor implements DynamicEditorContext,
        AbstractPollingSupport.Pollable, ConfigurationUtilities.Hintable {

    public static final String ACTION_RENAME = "rename";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_DUPLICATE = "duplicate";
    public static final String ACTION_SORT_DEFAULT = "sortdefault";
    public static final String ACTION_SORT_NAMES = "sortnames";
    public static final String ACTION_DISPLAY_NAMES_ONLY = "displaynamesonly";
    public static final String ACTION_COLLAPSE_DISPLAY = "collapsedisplay";
    public static final String HINT_DISPLAY_NAMES_ONLY = "hintDisplayInstance";
    public static final String HINT_COLLAPSE_DISPLAY = "hintCollapseDisplay";
    public static final String BUTTON_CONTROL_PANEL = "buttonControlPanel";

    /** The color to use for an error status. */
    public static final Color ERROR_STATUS_COLOR = Color.red;
    /** The color to use for a warning status. */
    public static final Color WARNING_STATUS_COLOR = new Color(102, 102, 0);
    /** The color to use for a information status. */
    public static final Color INFORMATION_STATUS_COLOR = Color.black;
    /**
     * The name of the hint value used to specify the {@link COEditor editor}
     * associated with the selected instance.
     */
    public static final String HINT_COMPONENT = "hintComponentEditor";
    /**
     * The default amount of indentation to use when there is none specified.
     * @deprecated
     */
    @Deprecated
    public static final int iINDENT = 5;

    /**
     * This is true when mv.debug is "true" or application.missionview is not "true". With neither
     * property set it is true. With only application.missionview=true it is false. It decides
     * whether stack traces of checked exceptions reach the log.
     */
    protected static final boolean DEBUG_FLAG;

    static {
        boolean mvDebug = Boolean.parseBoolean(System.getProperty("mv.debug", Boolean.FALSE.toString()));
        boolean missionView = Boolean.parseBoolean(System.getProperty("application.missionview",
                Boolean.FALSE.toString()));
        DEBUG_FLAG = mvDebug || !missionView;
    }
    /**
     * The default line length to use when there is none specified.
     * @deprecated
     */
    @Deprecated
    public static final int iLINE_LENGTH = 100;
    /** The hint value that enables saving through the safe mode support. */
    public static final String HINT_SAFE_MODE_SAVE_SUPPORT = "hintSafeModeSaveSupport";
    private static final CO[] EMPTY = new CO[0];

    private boolean initialized = false;
    private boolean started = false;
    protected COManager objectManager = null;
    protected COEditor objectEditor = null;
    /**
     * -1 means no instance is selected.
     */
    protected int iCurrentSelection = -1;
    private CO selectedCo = null;
    /** Indicates if the applet was unable to intialize. */
    protected boolean initError = false;
    /**
     * Holds cached stubs keyed by device number or by stub class name. getDynamicInstance replaces
     * disposed entries.
     */
    protected final Map<Object,Stub> dynamicInstances = new HashMap<>();
    /**
     * A shared result for canceled or rejected actions: no target and not successful.
     */
    private static final InstanceResult NO_RESULT = new InstanceResult(null, false);

    private Throwable saveException = null;
    /**
     * Used to determine if the save operation completed successfully.
     * @deprecated use {@link #isSaveError()}.
     */
    @Deprecated
    protected boolean saveError = false;
    /**
     * A boolean flag used to make the management controls read-only.
     */
    private boolean bReadOnlyMode = false;
    /**
     * Indicates if the applet is running under Red Hat Linux.
     */
    private boolean bIsRHEL = false;
    private final ComponentUtils.Enabler editorHelper = new ComponentUtils.Enabler();
    private Optional<ChangeListener> pollListener = Optional.empty();

    // GUI objects
    protected JPanel panel1;
    protected ImageIcon imagePanel1;
    protected JLabel label1;
    protected ArrayListModel.JArrayList<CO> objectList;
    private final ArrayListModel<CO> objectListModel = new ArrayListModel<>();
    private Optional<Comparator<CO>> sorter = Optional.empty();
    protected final JButton addObjectButton = new JButton();
    protected final JButton deleteObjectButton = new JButton();
    protected JPanel panel2;
    protected final JLabel title = new JLabel();
    protected final JLabel securityBadge = new JLabel(shield);
	protected final DeviceUsersPropertyEditor.DeviceUsersPanel ownerDisplay = new DeviceUsersPropertyEditor.DeviceUsersPanel();
    protected final ComponentUtils.ConstrainedButtonModel saveButtonModel = new ComponentUtils.ConstrainedButtonModel();
    protected final JButton saveButton = new JButton();
    protected final JButton reloadButton = new JButton();
    protected final JButton defaultButton = new JButton();
    private OwnershipConstraint ownedConstraint = null;
	/**
	 * Reads the ownership constraint through a supplier, because ownedConstraint is created in
	 * init, after field initialization.
	 */
	protected final OverrideOwnershipConstraintProperty overrideOwnerProperty = new
			OverrideOwnershipConstraintProperty(() -> ownedConstraint, this::getSelection,
			this::isTransientOwnerOverride);
	protected final BooleanPropertyEditor overrideOwnerEditor = new BooleanPropertyEditor();
    protected final ComponentUtils.Constraint restrictedConstraint = ComponentUtils.Constraint.of(() ->
            getUserModeHandler().isRestricted());
    protected final ComponentUtils.Constraint createableConstraint = ComponentUtils.Constraint.of(() ->
            !allowCreateAndDelete());
    protected final ComponentUtils.Constraint preferencesButtonConstraint = ComponentUtils.Constraint.of(() ->
    {
    	COManager objectManager = getObjectManager();
        return objectManager == null || !objectManager.isPreferencesSupported();
    });
    protected final JButton helpButton = new JButton();
    protected JScrollPane scrollPane1;
    protected JPanel editorPanel;
    protected JLabel statusBar;
    private final JButton preferencesButton = new JButton();
    private JPopupMenu listPopupMenu;
    private ComponentUtils.SplitPaneSerializer serializer;
    private Optional<FriendlyNameHandler> nameHandler = Optional.empty();

    public JCOApplet() {
        super();
    }

    @Override
    public void init() throws IOException {
        super.init();

        // init may be called more than once. The listeners, handler, manager and editor are set up
        // only on the first call.
        if (!initialized) {
        	addPropertyChangeListener(HINT_DISPLAY_NAMES_ONLY, (e) -> Optional.ofNullable(objectList)
                    .ifPresent((o) -> o.update()));
        	addPropertyChangeListener(HINT_COLLAPSE_DISPLAY, (e) -> Optional.ofNullable(objectList)
                    .ifPresent((o) -> o.update()));
            getLogger().addHandler(helper.add(new JCOStatusHandler()));
            addRecoveryProbes();
            bReadOnlyMode = isReadonlyModeEnabled();
            bIsRHEL = checkForRHEL();
            objectManager = createObjectManager();
            objectManager.setAuthenticator(getAuthenticator());
            // Created before createContentPanel and createObjectEditor, which both register with
            // it.
            ownedConstraint = new OwnershipConstraint(this::isTransientOwnerOverride);
            ownedConstraint.addChangeListener((e) -> Optional.ofNullable(objectList).ifPresent((o) -> o.repaint()));
    		overrideOwnerEditor.setProperty(overrideOwnerProperty);
            /*
             * The registry stub is added right here as it may
             * be needed by a subclass for object creation.
             */
            RegistryStub stub = new RegistryStub(getRecovery(), getExecutor());
            ((Map) dynamicInstances).put(RegistryStub.class.getName(), stub);
            // The registry and logger hints are set before createObjectEditor, so an editor can
            // use them while it is built.
            ComponentUtils.forType(objectManager, ConfigurationUtilities.Hintable.class, (h) -> {
                h.setValue("hintRegistry", new CorbaRegistry.StubWrapperRegistry(stub));
                h.setValue("hintLogger", getLogger());
            });
            objectEditor = createObjectEditor();
            ownedConstraint.register(objectEditor);
            loadExecutor();
            ComponentUtils.forType(objectEditor, JComponent.class, (component) ->
                component.putClientProperty(SecurityUtils.UserModesHandler.class.getName(), getUserModeHandler()));
            // Editors that poll get a listener which is installed after start.
            if (objectEditor instanceof JCOEditorSupport) {
                JCOEditorSupport<?> objectEditor = (JCOEditorSupport<?>) this.objectEditor;
                objectEditor.poll().ifPresent((runnable) ->
                    pollListener = Optional.of(new EditorPollListener(editorHelper, runnable, objectEditor)));
            }
            initialized = true;
        }
    }

    @Override
    protected void updateTitle() {
        boolean markedRestricted = getUserModeHandler().isMarkedRestricted();
        securityBadge.setVisible(markedRestricted);
        // The tooltip shows the permission only while the badge is visible.
        securityBadge.setToolTipText(markedRestricted ? getAuthenticator().getPermission().toString() : null);
    }

    protected void printVersioning() {
    }

    @Override
    protected JPanel createContentPanel() {
        // Main panel.
        JPanel panel = new JPanel(new BorderLayout(10, 5), true);
        panel.setBackground(Color.white);
        panel.setName(JCOApplet.class.getSimpleName() + ".contentPanel");
        // the left (instance selection) panel
        panel1 = new ComponentUtils.OpaquePanel(new BorderLayout(0, 5));
        // The right panel
        panel2 = new ComponentUtils.OpaquePanel(new BorderLayout(0, 5));
        // Label for the left panel
        label1 = new JLabel();
        // Instances list.
        objectList = new ArrayListModel.JArrayList<>(objectListModel);
        final ComponentUtils.Constraint constraint = ComponentUtils.Constraint.of(() ->
                !isModified()); // Applied later.
        final ComponentUtils.Constraint permissibleConstraint = ComponentUtils.Constraint.of(() ->
                !isModifyPermissible()); // Applied later.
        defaultButton.setVisible(false);
        ComponentUtils.ConstrainedButtonModel defaultModel = new ComponentUtils.ConstrainedButtonModel();
        defaultModel.setConstraint(new ComponentUtils.CompositeConstraint(restrictedConstraint, permissibleConstraint));
        defaultButton.setModel(defaultModel);

        final ComponentUtils.ConstrainedButtonModel preferencesModel = new ComponentUtils.ConstrainedButtonModel();
        preferencesModel.setConstraint(preferencesButtonConstraint);
        preferencesButton.setModel(preferencesModel);
        preferencesButton.setVisible(false); // Only when needed.
        // Save needs ownership, an unrestricted user, modify permission and pending changes.
        // Delete adds ownership to the create rules, while New does not need it.
        saveButtonModel.setConstraint(new ComponentUtils.CompositeConstraint(
                ownedConstraint, restrictedConstraint, permissibleConstraint, constraint));
        saveButton.setModel(saveButtonModel);
        ComponentUtils.ConstrainedButtonModel addModel = new ComponentUtils.ConstrainedButtonModel(
                new ComponentUtils.CompositeConstraint(createableConstraint, restrictedConstraint, permissibleConstraint));
        addObjectButton.setModel(addModel);
        ComponentUtils.ConstrainedButtonModel deleteModel = new ComponentUtils.ConstrainedButtonModel(
                new ComponentUtils.CompositeConstraint(ownedConstraint, createableConstraint,
                restrictedConstraint, permissibleConstraint));
        deleteObjectButton.setModel(deleteModel);
        // Change listener updates the constraint for the save button.
        addPropertyChangeListener("editorContentModified", (event) ->
                ConfigurationUtilities.executeAsyncSwingEvent(() -> {
                    // The "modified" constraint is re-evaluated on the event thread whenever the
                    // editor content changes, which enables or disables Save.
                    constraint.update();
                    updateEditorUI();
                }));
        scrollPane1 = new JScrollPane();
        scrollPane1.setOpaque(false);
        editorPanel = new JPanel();
        statusBar = new JLabel();

        ComponentUtils.setMargins(new Insets(2, 2, 2, 2), addObjectButton, deleteObjectButton,
                saveButton, reloadButton, defaultButton, helpButton, preferencesButton);
        ComponentUtils.fixSize(new Dimension(65, 30), addObjectButton, deleteObjectButton);
        ComponentUtils.fixSize(new Dimension(90, 30), saveButton, reloadButton, defaultButton,
                helpButton, preferencesButton);

        if (isInstanced()) {
            label1.setText("Available " + getInstanceName(false));
            label1.setForeground(Color.black);
            panel1.add(label1, BorderLayout.NORTH);
            objectList.setForeground(Color.black);
            objectList.setBackground(ComponentUtils.LighterGray);
            objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            addObjectButton.setText("New");
            deleteObjectButton.setText("Delete");
            createableConstraint.update();
            // This local panel holds the New and Delete buttons. this.panel1 is the left list
            // panel.
            JPanel panel1 = new ComponentUtils.OpaquePanel(new FlowLayout(FlowLayout.TRAILING));
            panel1.add(addObjectButton);
            panel1.add(deleteObjectButton);
            this.panel1.add(panel1, BorderLayout.SOUTH);
            JScrollPane pane = new JScrollPane(objectList);
            objectList.setCellRenderer(new COListCellRenderer(pane, getObjectManager().getPreferences()));
            pane.setOpaque(false);
            pane.setPreferredSize(new Dimension(50, 200));
            this.panel1.add(pane, BorderLayout.CENTER);
        }
        // Label for the right panel
        title.setText(getTitle());
        title.setFont(new Font(title.getFont().getName(), Font.BOLD, 14));
        title.setForeground(Color.black);
        ownerDisplay.setFont(title.getFont());

        // This local panel holds the Save, Reload, Defaults, Preferences and Help buttons. It sits
        // below the editor.
        JPanel panel1 = new ComponentUtils.OpaquePanel(new FlowLayout(FlowLayout.TRAILING));
        panel1.setName(BUTTON_CONTROL_PANEL);
        saveButton.setText("Save");
        saveButton.setToolTipText("Commit pending changes.");
        saveButton.setEnabled(false);
        panel1.add(saveButton);
        reloadButton.setText("Reload");
        reloadButton.setToolTipText("<html>Abandon <i><b>all</b></i> pending changes.");
        panel1.add(reloadButton);
        defaultButton.setText("Defaults");
        defaultButton.setEnabled(false);
        defaultButton.setToolTipText("<html>Reset <i><b>all</b></i> fields to defaults.");
        panel1.add(defaultButton);
        preferencesButton.setText("Preferences");
        preferencesButton.setEnabled(false);
        preferencesButton.setToolTipText("<html>Edit the global settings for this subsystem.");
        panel1.add(preferencesButton);
        helpButton.setText("Help");
        helpButton.setToolTipText("Open help window.");
        panel1.add(helpButton);

		this.overrideOwnerEditor.setPropertySheetLAF(false);
		this.overrideOwnerEditor.setIcon(DeviceUsersPropertyEditor.LOCKED_ICON);
		this.overrideOwnerEditor.setSelectedIcon(DeviceUsersPropertyEditor.UNLOCKED_ICON);
		this.ownerDisplay.setShowingIcon(false);
        JPanel panel2 = new ComponentUtils.OpaquePanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.insets.left = 3;
        constraints.gridy = 0;
		panel2.add(this.securityBadge, constraints);
        constraints.insets.left = 7;
        constraints.weightx = 1;
        // Only the title gets weightx 1. The badge, the separator, the override toggle and the
        // owner display keep their preferred widths.
        panel2.add(this.title, constraints);
		constraints.insets.left = 5;
        constraints.weightx = 0;
        panel2.add(new JSeparator(SwingConstants.VERTICAL), constraints);
		panel2.add(this.overrideOwnerEditor, constraints);
		constraints.insets.right = 5;
		panel2.add(this.ownerDisplay, constraints);
		// The override toggle is visible exactly when the owner display is.
		this.ownerDisplay.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentHidden(ComponentEvent e) {
				JCOApplet.this.overrideOwnerEditor.setVisible(false);
			}

			@Override
			public void componentShown(ComponentEvent e) {
				JCOApplet.this.overrideOwnerEditor.setVisible(true);
			}
		});
		this.overrideOwnerEditor.setVisible(false);
		this.securityBadge.setVisible(false);	// Hide by default.
        this.panel2.add(panel2, BorderLayout.NORTH);
        this.panel2.add(panel1, BorderLayout.SOUTH);
        // Scroll pane for the Configuration panel
        editorPanel.setLayout(new BorderLayout());

        if (objectEditor != null) {
            if (requiresScrollPane()) {
                editorPanel.add((Component) objectEditor);
                scrollPane1.setViewportView(editorPanel);
                this.panel2.add(scrollPane1, BorderLayout.CENTER);
            } else {
                editorPanel.add((Component) objectEditor);
                this.panel2.add(editorPanel, BorderLayout.CENTER);
            }

            // The editor stays hidden until loadObject shows it for a selected instance.
            setChildrenVisible(false, editorPanel);
        } else {
            this.panel2.add(editorPanel, BorderLayout.CENTER);
        }
        // End of editor panel.
        Dimension dimension = new Dimension(10, 18);
        ComponentUtils.fixMinSize(statusBar, dimension);

        ActionListener listener = (e) -> {
            final Object source = e.getSource();

            if (source == addObjectButton) {
                addObject();
            } else if (source == deleteObjectButton) {
                deleteObject(objectList.getSelectedIndex());
            } else if (source == saveButton) {
                saveObject();
                postSaveObject();
            } else if (source == reloadButton) {
                reloadObject();
                reloadButton.requestFocus();
            } else if (source == defaultButton) {
                loadDefaults();
            } else if (source == helpButton) {
                doHelp(e);
            } else if (source == preferencesButton) {
                JCOApplet.this.doPreferences(getObjectManager())
                        .exceptionally((exception) -> {
                            LoggingSupport.VisualLogOptions.build(JCOApplet.this)
                                    .error(exception).message(new String[] { "Preference Save Failure" })
                                    .log(Level.SEVERE);
                                return null;
                            });
            }
        };
        addObjectButton.addActionListener(listener);
        deleteObjectButton.addActionListener(listener);
        saveButton.addActionListener(listener);
        reloadButton.addActionListener(listener);
        defaultButton.addActionListener(listener);
        preferencesButton.addActionListener(listener);
        helpButton.addActionListener(listener);

        if (supportsNameChange()) {
            nameHandler = Optional.of(new FriendlyNameHandler(this));
        }

        objectList.addListSelectionListener(this::selectionOccurred);
        listPopupMenu = createSelectionPopupMenu();

        if (isInstanced()) {
            JSplitPane pane = new JSplitPane();
            pane.setContinuousLayout(true);
            pane.setDividerSize(12);
            pane.setOneTouchExpandable(true);
            pane.setBackground(panel.getBackground());
            pane.setLeftComponent(this.panel1);
            pane.setRightComponent(this.panel2);
            pane.setBorder(BorderFactory.createTitledBorder(""));
            panel.add(pane, BorderLayout.CENTER);
            serializer = new ComponentUtils.SplitPaneRatioSerializer(pane, getCookieName("main"), this::getCookieManager);
            // The divider ratio is restored after the pane has been laid out. stop saves it back
            // to the cookie.
            SwingUtilities.invokeLater(serializer::restore);
        } else {
            panel.add(this.panel2, BorderLayout.CENTER);
        }

        panel.add(statusBar, BorderLayout.SOUTH);

        // In case there is no authenticator when the panel is created.
        objectManager.setAuthenticator(getAuthenticator());
        // Updated after the authenticator is set, so permission checks see the current user.
        permissibleConstraint.update();

        try {
            /*
             * This conditional gate prevents unpermitted modification of any type.
             */
            if (isModifyPermissible()) {
                // In read-only flash with a create action that needs reconfiguration, add and
                // delete are permanently disabled. The other buttons are unaffected.
                if (Configurable.ReconfigurationAction.isActionable(getReconfigurationActionOnCreate())
                        && isReadOnlyMode()) {
                    /*
                     * THESE BUTTONS ONLY!!!
                     */
                    ComponentUtils.DisabledButtonModel.install(addObjectButton);
                    ComponentUtils.DisabledButtonModel.install(deleteObjectButton);
                }

                /*
                 * Only install the popup menu if it has items.
                 */
                if (listPopupMenu.getComponentCount() > 0) {
                    objectList.setComponentPopupMenu(listPopupMenu);
                    objectList.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mousePressed(MouseEvent e) {
                            if (SwingUtilities.isRightMouseButton(e)) {
                                // Selects the row under the pointer before the popup opens, so the
                                // menu acts on that row. An empty list gives -1, which clears the
                                // selection.
                                int locationToIndex = JCOApplet.this.objectList.locationToIndex(e.getPoint());
                                JCOApplet.this.objectList.setSelectedIndex(locationToIndex);
                            }
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                            doPopup(e);
                        }

                        private void doPopup(MouseEvent e) {
                            // The menu is shown only when renaming or duplication is supported.
                            if (e.isPopupTrigger() && (supportsNameChange() || supportsDuplication())) {
                                listPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            showStatus(e);
        }

        return panel;
    }

    protected JPopupMenu createSelectionPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        nameHandler.ifPresent((handler) -> handler.configureMenu(menu));

        if (supportsDuplication()) {
            JMenuItem item = new JMenuItem();
            item.setText("Duplicate");
            item.setActionCommand(ACTION_DUPLICATE);
            item.addActionListener(this::doSelectionPopupActionPerformed);
            menu.add(item);
        }

        if (allowCreateAndDelete()) {
            JMenuItem item = new JMenuItem();
            item.setText("Delete");
            item.setActionCommand(ACTION_DELETE);
            item.addActionListener(this::doSelectionPopupActionPerformed);
            menu.add(item);
        }

        return menu;
    }

    /**
     * Determine if the user is allowed to create or delete instances. This
     * determination is based on the user mode as well as the applet parameter
     * <code>-allowCreateAndDelete</code>.
     * @return <code>true</code> if the user is allowed to create or delete
     * instances; <code>false</code> otherwise.
     */
    public boolean allowCreateAndDelete() {
        boolean allowed = false;

        if (isInstanced()) {
            allowed = getUserModeHandler().isModifyGranted();

            if (allowed) {
                String parameter = getParameter("-allowCreateAndDelete");
                // A parameter value other than "true" (ignoring case) means false. Example: "yes"
                // forbids create and delete. With no parameter the subclass default applies.
                allowed = parameter == null ? getDefaultAllowCreateAndDelete() : Boolean.parseBoolean(parameter);
            }
        }

        return allowed;
    }

    @Override
    public Configurable.ReconfigurationAction getReconfigurationAction() {
        return Configurable.ReconfigurationAction.Restart;
    }

    /**
     * Returns the reconfiguration action that is needed when objects are
     * created or deleted.  This allows the default actions for the two cases
     * to be different.  Managers supporting dynamic creation need
     * no reconfiguration; otherwise {@link
     * Configurable.ReconfigurationAction#Restart} is returned.
     * @return the reconfiguration action
     */
    public Configurable.ReconfigurationAction getReconfigurationActionOnCreate() {
        // Dynamic managers create and delete without a restart.
        return (objectManager instanceof DynamicCOManagerSupport)
                ? Configurable.ReconfigurationAction.None
                : Configurable.ReconfigurationAction.Restart;
    }

    /**
     * Clears the status message display.
     */
    public void clearStatus() {
        showStatus(" ", false);
    }

    @Override
    public void showStatus(String message, boolean error) {
        String text = (message == null) ? "" : message;

        // Blank error text is not logged. Non-blank error text is logged, and JCOStatusHandler
        // also forwards logged records to the status bar.
        if ((error) && (text.trim().length() > 0)) {
            getLogger().log(Level.SEVERE, text);
        }
        
        showStatusTextImpl(text, error ? Level.SEVERE : Level.INFO);
    }

    /**
     * Shows the specified status message in the status bar.
     *
     * @param message the status message to show
     */
    public void showStatus(final String message) {
        // message must not be null. A case-insensitive "exception" or "error" makes it an error.
        // Example: "Save error" is an error, "Reading...done" is not.
        final String lower = message.toLowerCase();
        // Messages with Exceptions or "error" strings are errors.
        showStatus(message, lower.contains("exception") || lower.contains("error"));
    }

    /**
     * The convenience method to show an {@code Exception} in the status bar.
     * The stack trace is logged in debug mode or for runtime exceptions.
     * @param e the exception to show
     */
    public void showStatus(Exception e) {
        String localizedMessage = e.getLocalizedMessage();

        if ((localizedMessage == null) || (localizedMessage.trim().length() < 1)) {
            // An exception without a message is reported by its simple class name.
            localizedMessage = ComponentUtils.getSimpleName(e.getClass());
        }

        // showStatus(Exception) only logs. The status bar is reached through the JCOStatusHandler
        // installed in init.
        if (DEBUG_FLAG || (e instanceof RuntimeException)) {
            getLogger().log(Level.SEVERE, localizedMessage, e);
        } else {
            getLogger().log(Level.SEVERE, localizedMessage);
        }
    }

    /**
     * The method to show a message in the status bar.
     *
     * @param message the status message
     * @param error is this message an error message
     */
    protected void showStatusTextImpl(String message, boolean error) {
        showStatusTextImpl(message, error ? Level.SEVERE : Level.INFO);
    }

    /**
     * Applies the status text and its level color, then repaints.
     * @param text The status text.  A {@code null} value clears the text.
     * @param level The level.
     * @param bounds the region to repaint.
     */
    private void setStatusText(String text, Level level, Rectangle bounds) {
        // Colors by level. SEVERE and above give red. WARNING up to below SEVERE gives dark
        // yellow. Example: INFO (800) is below WARNING (900) and stays black.
        if (level.intValue() >= Level.SEVERE.intValue()) {
            statusBar.setForeground(ERROR_STATUS_COLOR);
        } else if (level.intValue() >= Level.WARNING.intValue()) {
            statusBar.setForeground(WARNING_STATUS_COLOR);
        } else {
            statusBar.setForeground(INFORMATION_STATUS_COLOR);
        }

        statusBar.setText((text == null) ? "" : text);
        // Paints at once instead of waiting for a repaint, so progress text such as "Saving..."
        // shows during long calls on the event thread.
        statusBar.paintImmediately(bounds);
    }

    /**
     * The actual method that sets the status text.  Can be overriden in
     * subclasses if necessary.
     * @param text The status text.  A {@code null} value will clear the text.
     * @param level The level, which selects the text color.
     */
    protected void showStatusTextImpl(String text, Level level) {
        if (statusBar != null) {
            try {
                final Rectangle visibleRect = statusBar.getVisibleRect();
                // Clear the text.
                statusBar.setText("");

                // On the event thread the text is applied directly. From any other thread the
                // caller blocks until it has been applied. Failures of that wait are dropped,
                // leaving the status unchanged.
                if (SwingUtilities.isEventDispatchThread())
                setStatusText(text, level, visibleRect);
                else {
                    try {
                        SwingUtilities.invokeAndWait(() -> setStatusText(text, level, visibleRect));
                    } catch (Exception ignored) {
                    }
                }
            } catch (RuntimeException e) {
                /*
                 * Don't hold up execution trying to log.
                 */
                debug().log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }
    }

    @Override
    public void showDocument(String url, String frame) {
        getShim().showDocument(url, frame);
    }

    @Override
    public void setModified(COEditor editor) {
        setModified(true);
        clearStatus();
    }

    @Override
    public boolean isModified(COEditor editor) {
        return isModified();
    }

    @Override
    public void save(COEditor editor) {
        saveObject();
        postSaveObject();
    }

	/**
     * Updates the title and forces a repaint of the list.
     */
    protected void updateEditorUI() {
        CO editTarget = objectEditor.getEditTarget();

        if (editTarget == null) {
            title.setText(getTitle());
        } else if (supportsNameChange()) {
            Format nameFormat = getNameFormat();
            title.setText(nameFormat.format(editTarget));
        } else {
            title.setText(getTitle());
        }

        objectList.revalidate();
        objectList.repaint();
    }

    @Override
    public void start() {
        super.start();
        // Cleared again in stop, so a start after a stop redoes the stub and cache setup.
        if (!started) {
            started = true;
            // In case there is no authenticator when the panel is created.
            objectManager.setAuthenticator(getAuthenticator());
            SystemStub stub = new SystemStub(getRecovery(), getExecutor());
            ((Map) dynamicInstances).put(SystemStub.class.getName(), stub);
            ComponentUtils.forType(getProvider(), NaUNCManager.class, (m) -> m.setStub(stub));
            // Update the visual state for restricted connections.
            handleRestrictions();
            refreshUncList(false);

            if (isReadOnlyMode()) {
                getLogger().log(Level.WARNING, "Read-only flash enabled, changes will be lost on restart.");
            }

            RegistryCache registryCache = getRegistryCache();
            // Must be installed before the first update happens.
            ComponentUtils.forType(objectManager, JCOManagerSupport.class, (support) ->
                    support.setValue(RegistryCache.class.getName(), registryCache));
            registryCache.addPropertyChangeListener((e) -> objectList.repaint());
            getPollingSupport().addChangeListener(registryCache);
            revalidate();
            repaint();
        }
    }

    @Override
    protected void postStart() {
        super.postStart();
        loadExecutor();
        loadObjectList();

        if (!objectListModel.isEmpty()) {
            int cachedSelectedIndex = getCachedSelectedIndex();
            ListModel model = objectList.getModel();

            // Ignores the cookie index when cookies are off or the index is outside the list, and
            // shows the first instance instead.
            if (!isCookieSupportEnabled() || cachedSelectedIndex < 0 || cachedSelectedIndex >= model.getSize()) {
                // Select the first object in the list.
                setEditTarget(0);
            } else {
                setEditTarget(cachedSelectedIndex);
            }
        }

        /*
         * Add the poll listener after the initial setEditTarget call.
         */
        pollListener.ifPresent((listener) -> getPollingSupport().addChangeListener(listener));
        createableConstraint.update();
        updateSystemPropertyBindings();
    }

    /**
     * Update runtime properties related to the state of the system.
     */
    @Override
    protected void updateSystemPropertyBindings() {
        if ((defaultButton != null) && (objectManager != null)) {
            defaultButton.setVisible(objectManager.isDefaultSupported());
        }
    }

    @Override
    public void stop() {
        // Drops the selection first, so the instance no longer refers to this applet. The split
        // pane ratio is saved before shutdown.
        setSelection(null);
        Optional.ofNullable(serializer).ifPresent(ComponentUtils.SplitPaneSerializer::save);
        super.stop();
        shutdown();
        started = false;
    }

    /**
     * Retrieves the address of the configured host.
     * @return the host address.
     */
    public String getSybeRoAddress() {
        return getHost();
    }

    @Override
    protected void shutdown() {
        try {
            // The poll listener is removed before the base shutdown. A failure is logged, so stop
            // still completes.
            pollListener.ifPresent((listener) -> getPollingSupport().removeChangeListener(listener));
            super.shutdown();
        } catch (Exception e) {
            debug().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * To be implemented by subclasses to create the appropriate {@code COEditor}
     * implementation.
     *
     * @return a new instance of a {@code COEditor} to use for this applet
     */
    protected abstract COEditor createObjectEditor();

    @Override
    public void setAuthenticator(Authenticator authenticator) {
        // Ignores null and any call made while stopping. Otherwise the manager, the recovery
        // credentials and both cached stubs move to the new authenticator.
        if ((authenticator != null) && (!isStopping())) {
            super.setAuthenticator(authenticator);
            objectManager.setAuthenticator(authenticator);
            dynamicInstances.remove(SystemStub.class.getName());
            dynamicInstances.remove(RegistryStub.class.getName());
            // Credentials are set on the recovery object before the stubs are rebuilt. The new
            // RegistryStub and SystemStub are then created with the current credentials, and the
            // old entries are removed so no stale stub remains.
            getRecovery().setCredentials(authenticator.getCredentials());

            RegistryStub stub = new RegistryStub(getRecovery(), getExecutor());
            ((Map) dynamicInstances).put(RegistryStub.class.getName(), stub);

            // Re-points the manager's registry hint at the new stub. Without this it would keep
            // using the stub created in init.
            if (objectManager instanceof ConfigurationUtilities.Hintable) {
                ((ConfigurationUtilities.Hintable) objectManager).setValue("hintRegistry",
                        new CorbaRegistry.StubWrapperRegistry(stub));
            }

            SystemStub systemStub = new SystemStub(getRecovery(), getExecutor());
            ((Map) dynamicInstances).put(SystemStub.class.getName(), systemStub);
            ComponentUtils.forType(getProvider(), NaUNCManager.class, (m) -> m.setStub(systemStub));
        }
    }

    /**
     * To be implemented by subclasses to create the appropriate {@code COManager}
     * implementation.
     *
     * @return a new instance of a{@code COManager} to use for this applet
     */
    protected abstract COManager createObjectManager();

    /**
     * Returns the {@code COManager} of this applet.
     *
     * @return the {@code COManager} to use for the GUI
     */
    public COManager getObjectManager() {
        return objectManager;
    }

    /**
     * Gets the preferences {@link ConfigurationModel model} for the subsystem
     * being configured. By default this method returns the
     * {@link COManager#getPreferences() object manager preference model}.
     * @param manager the object manager.
     * @return an optional preference model. <code>null</code> is never returned.
     * @see COManager#getPreferences()
     */
    protected Optional<ConfigurationModel> getPreferences(COManager manager) {
        return manager == null ? Optional.empty() : manager.getPreferences();
    }

    /**
     * Adds any recovery specific probes.  Called from {@link #init()} before
     * the object manager is created.  The default implementation does nothing.
     */
    protected void addRecoveryProbes() {
        // Do nothing.
    }

    /**
     * To be implemented by subclasses to return the instance name, so that
     * the standard display text can be constructed.
     *
     * @param plural If <code>true</code>, the instance name is pluralized
     *
     * @return the instance name to be used
     */
    protected abstract String getInstanceName(boolean plural);

    /**
     * Called in {@link #allowCreateAndDelete()} when no applet parameter is given.
     */
    protected abstract boolean getDefaultAllowCreateAndDelete();

    /**
     * To be overridden by applets that do not support instancing. The default
     * implementation returns <code>true</code>.
     *
     * @return <code>true</code> if the applet supports instancing, otherwise
     * <code>false</code>
     */
    protected boolean isInstanced() {
        return true;
    }

    /**
     * The default implementation returns <code>true</code>, which causes the
     * right hand panel to include a scroll pane. To be overridden for no
     * scroll pane.
     *
     * @return <code>true</code> if the applet requires a scroll pane, otherwise
     * <code>false</code>
     */
    protected boolean requiresScrollPane() {
        return true;
    }

    @Override
    public void addRecoveryListener(RecoveryListener listener) {
        getRecovery().addRecoveryListener(listener);
    }

    @Override
    public void removeRecoveryListener(RecoveryListener listener) {
        getRecovery().removeRecoveryListener(listener);
    }

    @Override
    public com.sybero.CORBA.recovery.Stub getDynamicInstance(int deviceNumber) {
        return getDynamicInstance(Integer.valueOf(deviceNumber));
    }

    @Override
    public com.sybero.CORBA.recovery.Stub getDynamicInstance(Object key) {
        Stub stub = dynamicInstances.get(key);

        // A missing or disposed stub is replaced by createDynamicInstance. The default
        // implementation throws UnsupportedOperationException, and nothing is stored in the map
        // here.
        if ((stub == null) || stub.isDisposed()) {
            stub = createDynamicInstance(key);
        }

        return stub;
    }

    /**
     * Sends a command to the current dynamic instance, if there is one.
     * @param commandName the command name.
     * @param consumer handles any exceptions.
     */
    protected void command(String commandName, BiConsumer<CO, Exception> consumer) {
        // Only a JCOSupport target whose stub implements NA_Commanding receives the command. The
        // stub is looked up by the device number as a String. A failure is translated with the ORB
        // and passed to the consumer.
        if (objectEditor != null) {
            CO editTarget = objectEditor.getEditTarget();

            if (editTarget instanceof JCOSupport) {
                Stub dynamicInstance = getDynamicInstance(String.valueOf(((JCOSupport) editTarget).getDeviceNumber()));

                if (dynamicInstance instanceof NA_Commanding) {
                    NA_Commanding commanding = (NA_Commanding) dynamicInstance;

                    if (commanding != null) {
                        try {
                            commanding.CommandEntity(commandName);
                        } catch (Exception e) {
                            consumer.accept(editTarget, ExceptionFactory.getSingleton().generateException(e, getORB()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Implementation of {@link JCOApplet} that sends a <code>Reload</code>
     * command to the dynamic instance after a successful save.
     */
    public static abstract class SimpleCommandingApplet extends JCOApplet {

        @Override
        protected final void saveObject() {
            Optional.ofNullable(objectEditor).map(COEditor::getEditTarget)
                    .ifPresent((co) -> {
                        super.saveObject();

                        // The device is asked to reload only after a save without error. If the
                        // command fails, a dialog is shown and the editor is marked modified
                        // again.
                        if (!isSaveError()) {
                            command("Reload", (object, exception) -> {
                                errorDialog(object, exception);
                                setModified(true);
                            });
                        }
                    });
        }
    }

    /**
     * Creates the dynamic instance for the key when {@link #getDynamicInstance(Object)}
     * has no usable one.  Applets with dynamic editors must override this.
     *
     * @param key the key for the instance to create.
     * @return an arbitrary dynamic instance.
     * @throws java.lang.UnsupportedOperationException if not implemented.
     */
    protected Stub createDynamicInstance(Object key) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("this method needs to be implemented for all applets with dynamic editors");
    }

    /**
     * Test if this applet supports name changes.
     * @return <code>true</code> if names can be changed.  Defaults to false.
     */
    protected boolean supportsNameChange() {
        return false;
    }

    /**
     * Test if this applet supports duplication of instances.
     * @return <code>true</code> if duplication is supported.  Defaults to false.
     */
    protected boolean supportsDuplication() {
        return false;
    }

    /**
     * Show an initialization error in the UI.
     * @param message the message.  May be null.
     */
    protected void initError(String message) {
        initError(message, null);
    }
	
	@Override
	protected void initError(String message, Throwable thrown) {
		// The shown text is the message, else the throwable's message, else "Initialization
		// Error".
		String toShow = message == null ? thrown == null ? "Initialization Error" : thrown.getLocalizedMessage() : message;

		if (thrown == null) {
			getLogger().log(Level.SEVERE, toShow);
		} else {
			getLogger().log(Level.SEVERE, toShow, thrown);
		}

		ConfigurationUtilities.injectErrorUI(getContentPane(), message);
	}

    /**
     * Reloads the selection list with the instances from {@link
     * COManager#getInstances()} and sorts it.
     */
    protected void loadObjectList() {
        // A null instance array from the manager is treated as empty.
        CO[] instances = Optional.ofNullable(objectManager.getInstances()).orElse(EMPTY);
        // Marks the list as adjusting for the clear, fill and sort. selectionOccurred then skips
        // every event raised in between.
        objectList.setValueIsAdjusting(true);
        objectListModel.clear();
        objectListModel.addAll(Arrays.asList(instances));
        sortSelectionList();
        objectList.setValueIsAdjusting(false);
        preferencesButtonConstraint.update();
        preferencesButton.setVisible(!preferencesButtonConstraint.isConstrained());
    }

    /**
     * Sets the comparator used to sort the instances in the selection list and
     * sorts the list.
     * @param comparator the comparator to sort the UI list.  A {@code null}
     * value disables sorting.
     */
    public void setComparator(Comparator<CO> comparator) {
        // null turns sorting off. The list keeps its present order rather than reverting to the
        // original one.
        this.sorter = Optional.ofNullable(comparator);
        sortSelectionList();
    }

    /**
     * Retrieves the comparator used to sort the selection list.
     * @return An {@code Optional} containing the comparator if present.
     * An empty Optional is returned to indicate that no comparator is defined.
     */
    protected Optional<Comparator<CO>> comparator() {
        return sorter;
    }

    /**
     * Sorts the list of instances by the comparator
     * returned by {@link #comparator()}, if there is one.
     */
    protected void sortSelectionList() {
        comparator().ifPresent(objectList::sort);
    }

    static void setChildrenVisible(boolean visible, Container container) {
        Component[] components = container.getComponents();

        for (Component component : components) {
            component.setVisible(visible);
        }
    }

    /**
     * Sets the edit target from at the specified list index. An index out of
     * range clears the edit target.
     *
     * @param iCurrentSelection the index for the edit target
     */
    protected void setEditTarget(int iCurrentSelection) {
        setModified(false);
        clearStatus();
        String instanceName = "";

		try (ComponentUtils.VoidClose close = editorHelper.open()) {
			// An index outside the list, including -1, clears the selection and the editor, and
			// disables the reload and default buttons.
			if ((iCurrentSelection >= objectListModel.size()) || (iCurrentSelection < 0)) {
				this.iCurrentSelection = -1;
                objectList.clearSelection();
                setChildrenVisible(false, editorPanel);
                loadExecutor();
				setSelection(null);
                objectEditor.setEditTarget(null);
                // Reset the buttons to default state.
                reloadButton.setEnabled(false);
                defaultButton.setEnabled(false);
                title.setText(getTitle());
            } else {
                showStatus("Reading...", false);
                this.iCurrentSelection = iCurrentSelection;
                loadObject(iCurrentSelection);
                CO co = objectListModel.get(iCurrentSelection);
                setSelection(co);
                instanceName = co.getInstanceName();
            }
        }

        // Remembers the instance name for getCachedSelectedIndex. After a clear the name is empty,
        // and such a cookie is ignored on read.
        if (isCookieSupportEnabled()) {
            Cookie cookie = new Cookie(getCookieName("inst"), instanceName);

            try {
                CookieManager cookieManager = getCookieManager();
                cookieManager.write(cookie);
                cookieManager.flush();
            } catch (CookieManager.CookieException e) {
                getLogger().log(Level.CONFIG, e.getLocalizedMessage(), e);
            }
        }

        revalidate();
        repaint();
        refreshUncList(false);
		// Deferred so the badge is updated after the selection change has settled.
		SwingUtilities.invokeLater(this::updateTitle);
    }

	/**
	 * Assigns the selection, which drives the ownership display and constraint.
	 * @param co The instance to configure.  If <code>null</code>, the existing selection is removed
	 * and is no longer registered.
	 */
	protected void setSelection(CO co) {
		/*
         * Avoids uninstalling when the selection hasn't changed.
		 */
		if (co != selectedCo) {
            // Only the current selection carries this applet as its component hint. The previous
            // one is cleared first.
            if (selectedCo != null) {
                selectedCo.setValue(HINT_COMPONENT, null);
            }

			selectedCo = co;
            OwnableCO.OwnerProperty ownerProperty = null;

            if (selectedCo != null) {
                selectedCo.setValue(HINT_COMPONENT, this);
                // Associates the selection with the override enable/disable.
                COProperty coProperty = selectedCo.getCOProperty("Owner:");
                if (coProperty instanceof OwnableCO.OwnerProperty) {
                	ownerProperty = (OwnableCO.OwnerProperty) coProperty;
                }
            }

            // The ownership constraint and the owner display follow the selection. A null
            // selection also clears the "Owner:" display.
            ownedConstraint.setSelection(selectedCo);
            ownerDisplay.setProperty(ownerProperty);
            overrideOwnerProperty.reload();
        }
    }

	/**
	 * @return The current selection.
	 */
	protected CO getSelection() {
		return selectedCo;
	}

    /**
     * Loads a supplier of the polling executor service into the client
     * properties of the object editor, if polling uses an executor.
     */
    void loadExecutor() {
        AbstractPollingSupport pollingSupport = getPollingSupport();

        if (pollingSupport instanceof AbstractPollingSupport.ExecutorPollingSupport
                && (objectEditor instanceof JComponent)) {
            // A supplier is stored rather than the service itself, so the editor fetches the
            // polling service when it needs it.
            Supplier supplier = ((AbstractPollingSupport.ExecutorPollingSupport)
                    pollingSupport)::getService;
            ((JComponent) objectEditor).putClientProperty("hintExecutor", supplier);
        }
    }

    /**
     * Loads and displays the object indicated by the specified currently
     * selected index
     *
     * @param index the index of the object to display
     */
    private void loadObject(int index) {
        reloadButton.setEnabled(false);
        defaultButton.setEnabled(false);

        objectList.setSelectedIndex(index);
        CO co = objectListModel.get(index);

        nameHandler.ifPresent((h) -> h.setModel(co));

        // The instance is reloaded before it is handed to the editor, so the editor shows current
        // values.
        co.reload();

        if (supportsNameChange()) {
            Format nameFormat = getNameFormat();
            title.setText(nameFormat.format(co));
        }

		try (ComponentUtils.VoidClose close = editorHelper.open()) {
            loadExecutor();
			objectEditor.setEditTarget(co);
            showStatus("Reading...done", false);
        } catch (Exception e) {
            showStatus(e);
        }

        // The buttons come back even if the editor failed to load the target.
        reloadButton.setEnabled(true);
        defaultButton.setEnabled(true);

        setChildrenVisible(true, editorPanel);

        revalidate();
        doLayout();
        repaint();
    }

    /**
     * Returns the cached selected object list index.
     *
     * @return the cached selected object list index
     */
    protected int getCachedSelectedIndex() {
        Integer integer = null;

        if (isCookieSupportEnabled()) {
        	try {
        		Cookie cookie = getCookieManager().read(getCookieName("inst"));

        		if ((cookie != null) && (cookie.getContent().length() > 0)) {
        			String content = cookie.getContent();
        			int index = 0;

        			// The cookie holds the instance name written by setEditTarget. The first list
        			// entry with an equal name gives the index. Example: entries A and B with
        			// cookie "B" give 1.
        			for (Iterator iterator = objectListModel.iterator(); iterator.hasNext() && (integer == null); index++) {
        				if (content.equals(((CO) iterator.next()).getInstanceName())) {
        					integer = Integer.valueOf(index);
        				}
        			}

        			// With no name match, the last segment of the split cookie content is parsed
        			// as a number and used directly as a list index. A parse failure leaves it
        			// null.
        			if (integer == null) {
                        String[] ss = UncUtil.split(content);

        				if (ss.length > 0) {
                            integer = ComponentUtils.safely(() -> ComponentUtils.NumberUtils.parseInteger(ss[ss.length - 1])).orElse(null);
        				}
        			}
        		}
        	} catch (Exception e) {
        		getLogger().log(Level.WARNING, e.getLocalizedMessage());
        	}
        }

        // Falls back to 0 when no cookie, no match or an error applies. postStart still
        // range-checks the value against the list size.
        return (integer == null) ? Integer.valueOf(0) : integer;
    }

    /**
     * To be overridden by applets that do not support cookies; the default
     * implementation returns <code>true</code>.
     *
     * @return <code>true</code> if the applet supports cookies, otherwise
     * <code>false</code>
     */
    protected boolean isCookieSupportEnabled() {
        return true;
    }

    /**
     * Processes an event caused by a selection in the UI list, prompts to
     * save pending changes if needed, and loads and displays the selected
     * instance as the edit target.
     *
     * @param event the list selection event.
     */
    protected void selectionOccurred(ListSelectionEvent event) {
        // loadObjectList brackets its clear and refill with setValueIsAdjusting. Returning here
        // keeps those intermediate list events from triggering prompts or loads.
        if (objectList.getValueIsAdjusting()) {
            return;
        }

        try {
            final int index = objectList.getSelectedIndex();

            if ((index >= 0) && (index < objectListModel.size())) {
                // Ignores re-selection of the current row. This also absorbs the event fired when
                // loadObject or a canceled switch calls setSelectedIndex with the index already
                // stored in iCurrentSelection.
                if (index != iCurrentSelection) {
                    // iCurrentSelection is moved to the new index before any prompt. A cancel must
                    // put it back, or the next event would be compared against the wrong row.
                    int previous = iCurrentSelection;
                    iCurrentSelection = index;
                    // The prompt is about the instance being left, so the name comes from the
                    // previous index and not the new one.
                    CO co = (previous < 0) ? null : objectListModel.get(previous);
                    boolean proceed = true;

                    if (isModified()) {
                        /*
                         * The save will not always be possible.  For example, if the
                         * configuration is invalid.
                         */
                        if (!saveButtonModel.isConstrained()) {
                            int promptForSelectionSave = promptForSelectionSave(getNameFormat().format(co));

                            // Restores the old row. The resulting selection event matches
                            // iCurrentSelection again and is ignored.
                            if (JOptionPane.CANCEL_OPTION == promptForSelectionSave) {
                                iCurrentSelection = previous;
                                objectList.setSelectedIndex(iCurrentSelection);
                                clearStatus();
                                return;
                            } else if (JOptionPane.YES_OPTION == promptForSelectionSave) {
                                doSelectionSave();
                            }
                        }
                    }

                    if (proceed) {
                        setSelection(co);
                    }

                    setEditTarget(index);
                }
            }
        } catch (RuntimeException e) {
            showStatus(e);
        }
    }

    /**
     * Returns the format used for the names of the configuration items.
     *
     * @return the format for the configuration item names
     */
    protected Format getNameFormat() {
        return new JCONameFormat();
    }

    /**
     * Asks the user if changes should be saved and returns the following:
     * <ul>
     * <li>JOptionPane.YES_OPTION - if the changes should be saved
     * <li>JOptionPane.NO_OPTION - if the changes should not be saved
     * <li>JOptionPane.CANCEL_OPTION - if the selection change should be
     * canceled
     * </ul>
     *
     * @param objectName the name of the object for which changes are being made
     *
     * @return YES_OPTION, NO_OPTION, or CANCEL_OPTION based on the user's
     * response
     */
    protected int promptForSelectionSave(String objectName) {
        return JOptionPane.showConfirmDialog(this, "Save modifications to " + objectName + "?", getTitle(),
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Saves object changes made by a user when an object with pending
     * modifications is deselected.
     */
    protected void doSelectionSave() {
        saveObject();
        postSaveObject();
    }

    /**
     * Prompts the user to assign a friendly name to an instance.
     * @param source the instance.
     * @param prompt the prompt.
     */
    protected void promptForName(Object source, String prompt) {
        try {
            CO co = (CO) source;
            String name = co.getName();
            Object newName = JOptionPane.showInputDialog(this, prompt, name);

            // A canceled dialog gives null, and an unchanged name needs no save.
            if ((newName != null) && (!newName.toString().equals(name))) {
                // setName runs on the service executor, off the event thread. The title, list and
                // sort are then updated back on the event thread.
                CompletableFuture.runAsync(() -> co.setName(newName.toString()), getService())
                        .thenRunAsync(() -> {
                            Format nameFormat = getNameFormat();
                            title.setText(nameFormat.format(co));
                            objectList.update();
                            sortSelectionList();
                        }, SwingUtilities::invokeLater)
                        .exceptionally((e) -> {
                            if (e instanceof Exception) {
                                errorDialog("Failed to save friendly name", (Exception) e);
                            }
                            return null;
                        });
            }
        } catch (RuntimeException e) {
            debug().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Determines if the most recent save operation was successful.
     * @return <code>true</code> if the last save reported an error.
     */
    protected boolean isSaveError() {
        return saveException != null;
    }

    /**
     * Assigns the save error.  May be {@code null}.
     * @param exception the exception that occurred.
     */
    protected void setSaveError(Throwable exception) {
        saveException = exception;
        // Keeps the deprecated flag in step.
        saveError = exception != null;
    }

    /**
     * Obtains the error of the most recent save attempt.
     * @return the error, or {@code null} if the save succeeded.
     */
    protected Throwable getSaveError() {
        return saveException;
    }

	/**
	 * Saves changes made in the object editor UI using {@link #saveObjectImpl()}
	 * and reports failures in an error dialog. When called off the AWT thread,
	 * the save is run on the AWT thread and waited for.
	 */
	protected void saveObject() {
        // The error is cleared first, so isSaveError and postSaveObject reflect only this attempt.
        setSaveError(null);

        if (objectEditor != null) {
            CO o = objectEditor.getEditTarget();

            if (o != null) {
                if (SwingUtilities.isEventDispatchThread()) {
                    try {
                        // A declined save returns false and leaves the editor modified. A
                        // completed save clears the flag.
                        setModified(!saveObjectImpl());
                    } catch (RemotingException.RuntimeRemotingException e) {
                        setSaveError(e);
                        // A remoting wrapper is unwrapped to its remoting cause for the dialog. If
                        // it has no cause, the wrapper itself is shown.
                        errorDialog(o, Optional.<Exception>ofNullable(e.getRemotingException()).orElse(e));
                    } catch (Exception e) {
                        setSaveError(e);
                        errorDialog(o, e);
                    }
                } else {
                    try {
                        // Off the event thread, this method re-enters itself on that thread and
                        // blocks until done. An interrupt or a failure surfaces as a
                        // RuntimeException to the caller.
                        SwingUtilities.invokeAndWait(this::saveObject);
                    } catch (InterruptedException | InvocationTargetException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }
        }
    }

    /**
     * Standardized dialog for CO save failure handling.
     * @param object the datum that failed to save.
     * @param exception the "what failed".
     */
    protected void errorDialog(CO object, Exception exception) {
        String title = getTitle();

        if (object != null) {
            String name = object.getName();
            title = name.isEmpty() ? object.getInstanceName() : name;
        }

        errorDialog(title, exception);
    }

    /**
     * Posts an error dialog for the current edit target.
     * @param exception the "what failed".
     */
    protected void errorDialog(Exception exception) {
        if (objectEditor != null) {
            errorDialog(objectEditor.getEditTarget(), exception);
        } else {
            errorDialog(getTitle(), exception);
        }
    }

    @Override
    protected void errorDialog(String subject, Exception exception) {
        // Example: subject "Port 3" gives "Failed to apply changes to Port 3.". An empty subject
        // gives "Failed to apply changes.".
        String message = "Failed to apply changes" + (subject.isEmpty() ? "" : " to " + subject) + ".";

        if (exception instanceof CO.ModelValidationException) {
            CO.ModelValidationException modelError = (CO.ModelValidationException) exception;
            Collection<Object> collection = new LinkedList<>();
            collection.add(message);
            List errors = modelError.getErrors();
            collection.addAll(errors);
            // Expects at least one error. A single error is shown on its own in the status bar and
            // must be a String. Several errors show the summary message instead.
            showStatus(errors.size() > 1 ? message : (String) errors.get(0), true);
            LoggingSupport.VisualLogOptions.build(this).message(collection).title("Invalid Configuration")
                    .log(Level.SEVERE);
        } else if (exception instanceof ExtendedFieldValidationException) {
            ExtendedFieldValidationException fieldError = (ExtendedFieldValidationException) exception;
            Collection<Object> collection = new LinkedList<>();
            collection.add(message);
            List list = Arrays.asList(fieldError.getExtendedMessage());
            collection.addAll(list);
            // Same rule as for model errors: one extended message is shown alone, several show the
            // summary.
            showStatus(list.size() > 1 ? message : (String) list.get(0), true);
            LoggingSupport.VisualLogOptions.build(this).message(collection).title("Invalid Configuration")
                    .log(Level.SEVERE);
        } else {
            // Other exceptions are translated through the ExceptionFactory with the ORB before
            // being shown. If the translation has no message, the details fall back to its class
            // name.
            Exception translated = ExceptionFactory.getSingleton().generateException(exception, getORB());
            showStatus(translated);
            LoggingSupport.VisualLogOptions.build(this).message(new String[] { message, "Details: "
                    + Optional.ofNullable(translated.getLocalizedMessage()).orElse(translated.getClass().getName())})
                    .title("Error").log(Level.SEVERE);
        }
    }

    /**
     * Validates and saves the current edit target.
     *
     * @return <code>true</code> if the save was performed, <code>false</code>
     * if the user declined to save.
     * @throws com.sybero.config.CO.ModelValidationException
     * @throws java.lang.Exception
     */
    protected boolean saveObjectImpl() throws CO.ModelValidationException, Exception {
        CO object = objectEditor.getEditTarget();

        try {
            // testAction signals a conflict with IllegalStateException. The user may still choose
            // to save; declining returns false before anything is written.
            objectManager.testAction(object, InstanceActionManager.StandardAction.SAVE);
        } catch (IllegalStateException e) {
            List<String> list = new ArrayList<>();
            list.add(e.getLocalizedMessage());

            /*
             * Add the uncs to the list as needed.
             */
            if (e instanceof InstanceActionManager.ModularityViolationException) {
                InstanceActionManager.ModularityViolationException ve = (InstanceActionManager.ModularityViolationException) e;
                list.addAll(ve.getUncs());
                list.add(" "); // Blank line.
            }

            list.add("Modifications may affect related functionality.");
            list.add("Do you want to proceed with saving these changes?");

            if (JOptionPane.showConfirmDialog(this, list.toArray(), "Confirm Save", JOptionPane.YES_NO_OPTION)
                != JOptionPane.YES_OPTION)
            {
                return false;
            }
        }

        showStatus("Saving...", false);
        reloadButton.setEnabled(false);
        defaultButton.setEnabled(false);
        /*
         * There is a border case where focus cannot be lost.
         */
        ComponentUtils.forType(objectEditor, Component.class, ComponentUtils::endEditing);

        try {
            Collection validate = object.validate();

            // Invalid validation results abort the save with ModelValidationException. The finally
            // block below still re-enables the buttons.
            if (!PropertyValidator.ValidationResult.isValid(validate)) {
                throw new CO.ModelValidationException(object, validate);
            }

            // A newly created instance uses the on-create action. For dynamic managers that is
            // None, so no reconfiguration prompt follows.
            Configurable.ReconfigurationAction action = object.isNewlyCreated()
                    ? getReconfigurationActionOnCreate()
                    : getReconfigurationAction();
            // A missing hint means a plain save. limitations then stays empty and no limitations
            // dialog appears.
            Boolean value = (Boolean) getValue(HINT_SAFE_MODE_SAVE_SUPPORT);
            Boolean b = (value == null) ? Boolean.FALSE : value;
            String limitations = "";

            if (b) {
                limitations = ConfigurationUtilities.save(object, () -> {
                    // The SystemEntity is created once and cached under its class name. It is
                    // built from the system stub when there is one, otherwise from this applet.
                    SystemEntity entity = (SystemEntity) getValue(SystemEntity.class.getName());

                    if (entity == null) {
                        SystemStub dynamicInstance = (SystemStub) (Object)
                                getDynamicInstance(SystemStub.class.getName());
                        entity = (dynamicInstance == null) ? new SystemEntity(this) : new SystemEntity(dynamicInstance);
                        setValue(SystemEntity.class.getName(), entity);
                    }

                    return entity.getState();
                });
            } else {
                object.save();
            }

            if (!limitations.isEmpty()) {
                LoggingSupport.VisualLogOptions.build(this).title("Save Limitations")
                        .message(new String[] { "Save Limitations", limitations }).log(Level.INFO);
            }

            showStatus("Saving...done", false);

            // Read-only flash and restricted users only get a warning. Only a permitted user with
            // writable flash is asked to reconfigure.
            if (Configurable.ReconfigurationAction.isActionable(action)) {
                SecurityUtils.UserModesHandler userModeHandler = getUserModeHandler();
                boolean readOnlyMode = isReadOnlyMode();
                List<String> list = new ArrayList<>();

                if (readOnlyMode) {
                    list.add("Read-only flash enabled.");
                    list.add("Configuration changes requiring " + action + " not supported.");
                    list.add("Some changes will not take effect.");
                    LoggingSupport.VisualLogOptions.build(this).title("Read-Only Flash In Use")
                            .message(list.toArray(new String[list.size()])).log(Level.WARNING);
                } else if (!userModeHandler.isPermitted(action)) {
                    list.add("Restricted access system.");
                    list.add("Configuration changes requiring " + action + " not supported.");
                    list.add("Some changes will be rejected.");
                    LoggingSupport.VisualLogOptions.build(this).title("Restricted Access System")
                            .message(list.toArray(new String[list.size()])).log(Level.WARNING);
                } else {
                    promptForReconfiguration(action);
                }
            } else {
                postActionChecks();
            }
        } finally {
            reloadButton.setEnabled(true);
            defaultButton.setEnabled(true);
        }

        return true;
    }

    /**
     * After a successful save, refreshes the UNC list and the editor UI.
     */
    private void postSaveObject() {
        Throwable error = getSaveError();

        // Refreshes only after a save without error, and not while stopping.
        if ((error == null) && (!isStopping())) {
            refreshUncList(true);
            updateEditorUI();
        }
    }

    /**
     * Prompts the user to save changes on the selected instance.
     * @return <code>false</code> if the user canceled or an error occurred.
     */
    protected boolean promptForSave() {
        try {
			// Nothing pending means the caller may proceed without a dialog.
			if (!isModified()) {
				return true;
			}

            // Needs iCurrentSelection to be a valid index. A failure here is caught below and
            // returns false, which stops the caller.
            CO co = objectListModel.get(iCurrentSelection);
            String objectName = getNameFormat().format(co);
            int showConfirmDialog = JOptionPane.showConfirmDialog(this, "Save modifications to " + objectName + "?",
                    getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            // Only cancel blocks the caller's action.
            if (JOptionPane.CANCEL_OPTION == showConfirmDialog) {
                // User changed their mind.
                clearStatus();
                return false;
            } else if (JOptionPane.YES_OPTION == showConfirmDialog) {
                // YES returns true whatever the save outcome; callers that need the result use
                // isSaveError(). NO drops the pending edits silently.
                saveObject();
                postSaveObject();
            }

            return true;
        } catch (Exception e) {
            showStatus(e);
            return false;
        }
    }

    @Override
    protected void promptForReconfiguration(Configurable.ReconfigurationAction action) {
        if (Configurable.ReconfigurationAction.isActionable(action)) {
            try {
				testRestrictions(action);
				int choice = 0;
				int showConfirmDialog = JOptionPane.showConfirmDialog(this,
						ReconfigurationHandler.getReconfigurationMessage(action).toArray(),
						getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

				// JOptionPane.YES_OPTION is 0, so this tests for a YES answer. NO, or closing the
				// dialog, skips the reconfiguration.
				if ((choice == showConfirmDialog) && (choice == 0)) {
					List<Object> list = new LinkedList<>();

                    if (objectManager instanceof JCOManagerSupport) {
                        list.addAll(((JCOManagerSupport) objectManager).toList());
                    } else {
                        list.addAll(Arrays.asList(objectManager.getInstances()));
                    }

					// After a reconfiguration every instance counts as applied. Later deletes will
					// then prompt for reconfiguration, and later saves use
					// getReconfigurationAction rather than the on-create action.
					for (Object cO : list) {
                        // No 'newly created.'
						if (cO instanceof CO.COEx) {
							((CO.COEx) cO).setNewlyCreated(false);
                        }
                    }
                    reconfigure(action);
                }
            } catch (GeneralSecurityException e) {
                getLogger().log(Level.WARNING, e.getMessage());
				LoggingSupport.VisualLogOptions.build(this).title("Permissions Insufficient")
						.message(new String[] { "Permissions Insufficient", e.getLocalizedMessage() })
						.log(Level.WARNING);
            }
        }
    }

    /**
     * Abandons pending modifications by reloading the edit target.
     */
    protected void reloadObject() {
        showStatus("Reloading...", false);
        reloadButton.setEnabled(false);
        defaultButton.setEnabled(false);

        try {
            /*
             * There is a border case where focus cannot be lost.
             */
            ComponentUtils.forType(objectEditor, Component.class, ComponentUtils::endEditing);
            CO editTarget = objectEditor.getEditTarget();

            if (editTarget != null) {
                editTarget.reload();
                objectEditor.reload();
            }

			// The modified flag is cleared even when there is no edit target.
			setModified(false);
			refreshUncList(true);
            showStatus("Reloading...done", false);
        } catch (Exception e) {
            showStatus(e);
        }

        objectList.repaint();
        reloadButton.setEnabled(true);
        defaultButton.setEnabled(true);
		SwingUtilities.invokeLater(this::updateTitle);
    }

    /**
     * Updates the UNC list if a {@link NaUNCManager} was defined. A value of
     * <code>true</code> for <code>toLogger</code> will force the error to
     * propagate to the logger instead of the debug log.
     *
     * @param toLogger if <code>true</code>, errors shall be sent to the
     * logger.
     */
    protected void refreshUncList(boolean toLogger) {
        ComponentUtils.forType(getProvider(), NaUNCManager.class, (manager) -> {
            try {
                manager.refresh();
            } catch (NaUNCManager.NaSystemException e) {
                if (toLogger) {
                    getLogger().log(Level.SEVERE, e.getLocalizedMessage(), e);
                } else {
                    debug().log(Level.SEVERE, "refreshUncList: " + e.getLocalizedMessage(), e);
                }
            }
        });
    }

    /**
     * Loads default values into the current edit panel.
     */
    protected void loadDefaults() {
        try {
            /*
             * There is a border case where focus cannot be lost.
             */
            ComponentUtils.forType(objectEditor, Component.class, ComponentUtils::endEditing);
            CO editTarget = objectEditor.getEditTarget();

            if (editTarget != null) {
                editTarget.loadDefaults();
                objectEditor.reload();
                // The defaults are only loaded into the model. Marking the editor modified enables
                // Save, which writes them.
                setModified(true);
            }

            clearStatus();
        } catch (Exception e) {
            showStatus(e);
        }
    }

    /**
     * Adds a new instance.
     * @return a composite result. The first value is the target (and may be
     * <code>null</code>) and the second is a success flag.
     */
    protected InstanceResult addObject() {
        clearStatus();
        CO newOne = null;

        try {
            if (!promptForSave()) {
                return NO_RESULT;
            }

            // Instance numbers are offered in the range 0 to 65535.
            int promptForInstance = promptForInstance(0, 65535);

            if (promptForInstance == -1) {
                return NO_RESULT;
            }

            showStatus("Creating...", false);
            CO[] instances = objectManager.getInstances();
            List<String> list = new ArrayList<>();

            // Names before creation, to find the new instance afterwards.
            for (int i = 0; i < instances.length; i++) {
                list.add(instances[i].getInstanceName());
            }

            objectManager.createInstance(promptForInstance);
            int newOneNdx = -1;
            loadObjectList();

            // Picks the first current instance whose name was absent before creation. Example:
            // names before are [A, B] and after are [A, C, B]. A is found, so the index stays -1;
            // C is not found, so the index becomes 1 and the loop stops. If nothing is new, the
            // index stays -1 and setEditTarget clears the editor.
            for (int i = 0; (i < objectListModel.size()) && (newOneNdx < 0); i++) {
                int ndx = list.indexOf(objectListModel.get(i).getInstanceName());
                newOneNdx = (ndx < 0) ? i : -1;
            }
            showStatus("Creating...done", false);
            setEditTarget(newOneNdx);
            newOne = (objectEditor == null) ? null : objectEditor.getEditTarget();

            // When creation needs a reconfiguration, the new instance stays modified so it can
            // still be saved.
            if (Configurable.ReconfigurationAction.isActionable(getReconfigurationActionOnCreate())) {
                setModified(true);
            }

            postActionChecks();
        } catch (Exception e) {
            showStatus(e);
        }

        repaint();

        return new InstanceResult(newOne, newOne != null);
    }

    /**
	 * Copies the currently selected instance and creates a new instance with a new device ID.
     * @param copyValues passed to the object manager's copy.
     * @return a composite result of the new target and a success flag.
     */
    protected InstanceResult duplicateObject(boolean copyValues) {
        CO newOne = null;

        if (!promptForSave()) {
            return NO_RESULT;
        } else {
            int promptForInstance = promptForInstance(0, 65535);

            if (promptForInstance != -1) {
                try {
                    CO[] instances = objectManager.getInstances();
                    List<String> list = new ArrayList<>();

                    for (int i = 0; i < instances.length; i++) {
                        list.add(instances[i].getInstanceName());
                    }

                    showStatus("Duplicating...", false);
                    CO selectedValue = objectList.getSelectedValue();
                    // A manager without copy support reports a restart only when duplicateInstance
                    // returns true.
                    Configurable.ReconfigurationAction action = Configurable.ReconfigurationAction.None;

                    if (objectManager instanceof COManager.COManagerEx) {
                        action = ((COManager.COManagerEx) objectManager).copy(selectedValue, promptForInstance, copyValues);
                    } else {
                        action = objectManager.duplicateInstance(selectedValue, promptForInstance, copyValues)
                                ? Configurable.ReconfigurationAction.Restart : Configurable.ReconfigurationAction.None;
                    }

                    int newOneNdx = -1;
                    loadObjectList();

                    // Same search as in addObject. The first instance name missing from the
                    // earlier snapshot is taken as the copy. -1 means no new name appeared.
                    for (int i = 0; (i < objectListModel.size()) && (newOneNdx < 0); i++) {
                        int ndx = list.indexOf(objectListModel.get(i).getInstanceName());
                        newOneNdx = (ndx < 0) ? i : -1;
                    }
                    setEditTarget(newOneNdx);
                    newOne = (objectEditor == null) ? null : objectEditor.getEditTarget();
                    showStatus("Duplicating...done", false);
                    promptForReconfiguration(action);

                    if (Configurable.ReconfigurationAction.isActionable(getReconfigurationActionOnCreate())) {
                        setModified(true);
                    }

                    postActionChecks();
                } catch (Exception e) {
                    showStatus(e);
                }
            }

            return new InstanceResult(newOne, newOne != null);
        }
    }

    /**
     * Prompts the user for an instance number for the object they are trying to
     * create.
     *
     * @param minimumInstanceNumber the minimum allowed instance number
     * @param maximumInstanceNumber the maximum allowed instance number
     *
     * @return the user selected instance number if a valid value is entered, or
     * -1 if no instance number was specified
     */
    protected int promptForInstance(final int minimumInstanceNumber, final int maximumInstanceNumber) {
        int instanceNumber = 0;

        do {
            int nextAvailableInstanceNumber = objectManager.getAvailableInstanceNumber();
            String message = getInstanceName(true) + " Number";
            Function<Integer, Boolean> validator = getInstanceCreationValidator();
            // The default spinner starts at the manager's next available number.
            // SpinnerNumberModel requires that number to lie between the minimum and maximum, or
            // it throws IllegalArgumentException.
            SpinnerNumberModel model = getInstanceCreationModel()
                    .orElseGet(() -> new SpinnerNumberModel(nextAvailableInstanceNumber,
                    minimumInstanceNumber, maximumInstanceNumber, 1));
            InstanceSelectionDialog dialog = InstanceSelectionDialog.create(this, getTitle(),
                    message, model, validator);
            dialog.setLocationRelativeTo(this);

            int itemId = dialog.showDialog();

            // Any answer but OK returns -1, which callers treat as canceled.
            if (JOptionPane.OK_OPTION != itemId) {
                return -1;
            }

            // A negative number from the dialog repeats the prompt, with the next available number
            // recomputed.
            instanceNumber = dialog.getInstanceNumber();
            clearStatus();
        } while (instanceNumber < 0);

        return instanceNumber;
    }

    /**
     * Returns the validator for new instance numbers, which rejects negative
     * numbers and device numbers already in use.
     *
     * @return the instance number validator.
     */
    protected Function<Integer, Boolean> getInstanceCreationValidator() {
        CO[] instances = objectManager.getInstances();
        Set<Integer> set = new HashSet<>();

        for (CO co : instances) {
            if (co instanceof JCOSupport) {
                set.add(((JCOSupport) co).getDeviceNumber());
            }
        }

        // When no instance reports a device number, the numbers found by the manager are used
        // instead.
        if (set.isEmpty() && (objectManager instanceof JCOManagerSupport)) {
            int[] numbers = ((JCOManagerSupport) objectManager).findInstances();

            for (int j : numbers) {
                set.add(j);
            }
        }

        // The set is captured when the validator is built. Example: with devices 0 and 2 in use, 1
        // passes while 2 and -1 fail.
        return (value) -> (value >= 0) && !set.contains(value);
    }

    /**
     * Access the model for instance selection. Subclasses may override to
     * return an alternate model. An empty optional uses a default range model.
     *
     * @return An optional containing the model used for instance creation.
     */
    protected Optional<SpinnerNumberModel> getInstanceCreationModel() {
        return Optional.empty();
    }

    /**
     * Removes the object from the objects list.
     *
     * @param index the list index of the object to remove
     * @return a composite result. The first value is the target (and may be
     * <code>null</code>) and the second is a success flag.
     */
    protected InstanceResult deleteObject(int index) {
        clearStatus();
        CO object = null;

        try {
            if ((index >= objectListModel.size()) || (index < 0)) {
                return NO_RESULT;
            }

            object = objectListModel.get(index);
            objectManager.testAction(object, InstanceActionManager.StandardAction.DELETE);
            int showConfirmDialog = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete"
                    + " the selected " + this.getInstanceName(true) + "?", getTitle(), JOptionPane.YES_NO_OPTION);

            if (showConfirmDialog != JOptionPane.YES_OPTION) {
                return NO_RESULT;
            }

            boolean newlyCreated = object.isNewlyCreated();
            showStatus("Deleting...", false);
            objectManager.deleteInstance(object);

            // Disposes the cached stub for the deleted device and removes it, so it is not reused
            // for a later instance with the same number.
            if (object instanceof JCOSupport) {
                JCOSupport support = (JCOSupport) object;
                Stub stub = dynamicInstances.get(support.getDeviceNumber());

                if (stub != null) {
                    stub.dispose();
                    dynamicInstances.remove(support.getDeviceNumber());
                }
            }

            loadObjectList();

			// The done message is shown only when changes persist. In read-only mode
			// postActionChecks logs the restart warning instead.
			if (isPersistent()) {
				showStatus("Deleting...done", false);
            }

            Configurable.ReconfigurationAction reconfigurationActionOnCreate = getReconfigurationActionOnCreate();

            // A newly created instance was never applied, so deleting it needs no reconfiguration
            // prompt.
            if (!newlyCreated) {
                promptForReconfiguration(reconfigurationActionOnCreate);
            }

            // Keeps the same list position, which now shows the next instance. When the last entry
            // was removed it steps back one. Deleting the only entry gives -1, which clears the
            // editor.
            if (index < objectListModel.size()) {
                setEditTarget(index);
            } else {
                setEditTarget(index - 1);
            }

            postActionChecks();
        } catch (IllegalStateException e) {
            List<String> list = new ArrayList<>();
            list.add(e.getLocalizedMessage());

            if (e instanceof InstanceActionManager.ModularityViolationException) {
                InstanceActionManager.ModularityViolationException ve = (InstanceActionManager.ModularityViolationException) e;
                list.addAll(ve.getUncs());
                list.add(" "); // separator
            }

            LoggingSupport.VisualLogOptions.build(this).message(list).title("Deletion Not Permitted")
                    .log(Level.WARNING);
        } catch (Exception e) {
            showStatus(e);
        }

        repaint();

        return new InstanceResult(object, object != null);
    }

    @Override
    protected void doHelp(ActionEvent event) {
        // Always retract this message.
        clearStatus();
        super.doHelp(event);
    }

    /**
     * Clears the status before editing the preferences.
     */
    @Override
    protected CompletableFuture<Void> doPreferences(PreferenceSupport support) {
        clearStatus();
        return super.doPreferences(support);
    }

    /**
     * Warns that changes will be lost on restart when in read-only mode.
     */
    private void postActionChecks() {
        if (isReadOnlyMode()) {
            getLogger().log(Level.WARNING, "Read-only flash enabled, changes will be lost on restart.");
        }
    }

    /**
     * Convenience method to create an <code>ImageIcon</code> from an image file
     * name. All image files are located in the resource folder.
     *
     * @param name the name of the image file
     *
     * @return the corresponding <code>ImageIcon</code> for the image file
     */
    public static ImageIcon createImageIcon(String name) {
        try {
            // A missing resource gives a null URL, which ImageIcon rejects. That failure is caught
            // and null is returned.
            URL resource = JCOApplet.class.getResource("/com/sybero/config/resource/" + name);
            return new ImageIcon(resource);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates a hanging margin: the title at the given depth, followed by
     * the text one level deeper.
     * @param title the title.
     * @param depth the depth, how many indentation steps.
     * @param indent the number of spaces per indentation step.
     * @param lineWidth the number of characters to allow per line.
     * @param text The text.  This text is subject to line breaking.
     * @return the formatted text.
     */
    public static String createHangingMargin(String title, int depth, int indent, int lineWidth, String text) {
        // The title is wrapped at the given depth and gets a ":\n". The text then wraps one step
        // deeper. Example with depth 1 and indent 5: the title lines start with 5 spaces plus one,
        // and the text lines start with 10 spaces plus one.
        return createHangingMargin(depth, indent, lineWidth, title) + ":\n"
                + createHangingMargin(depth + 1, indent, lineWidth, text);
    }

    /**
     * Creates an indented, line broken text.
     * @param depth the depth, how many indentation steps.
     * @param indent the number of spaces per indentation step.
     * @param lineWidth the line length.
     * @param text the text.
     * @return The formatted text.
     */
    public static String createHangingMargin(int depth, int indent, int lineWidth, String text) {
        // Resolves to the String-title overload with a null title. So no title line is written,
        // and the indent is depth times indent spaces.
        return createHangingMargin(null, indent * depth, lineWidth, text);
    }

    /**
     * Creates a hanging margin with the default indentation
     * {@link #iINDENT} and line length {@link #iLINE_LENGTH}.
     * @param text the title.  May be null for no title.
     * @param token the text.
     * @return The formatted text.
     */
    public static String createHangingMargin(String text, String token) {
        // Uses the 5-space indent and 100-character line width. The title is printed unindented,
        // followed by ":\n".
        return createHangingMargin(text, iINDENT, iLINE_LENGTH, token);
    }

    /**
     * Breaks the text into indented lines, optionally preceded by a title.
     * @param title The title.  May be null to use no title, just indentation.
     * @param depth the number of spaces of indentation.
     * @param lineWidth the line width.  The line is broken if its length
     * would exceed this value.
     * @param text the text to process.
     * @return the string with hanging margin and newlines.
     */
    public static String createHangingMargin(String title, int depth, int lineWidth, String text) {
        // Builds the wrapped text one line at a time in token. Every line starts with the indent,
        // and every word adds a leading space. Empty or blank text returns the title part plus a
        // bare indent. Null text throws, because StringTokenizer needs a string.
        String wrapped = (title != null) ? (title + ":\n") : "";
        String indent = repeatCharToString(' ', depth);
        String token = indent;
        StringTokenizer stringTokenizer = new StringTokenizer(text);

        while (stringTokenizer.hasMoreTokens()) {
            // Every word is preceded by a space.
            String nextToken = " " + stringTokenizer.nextToken();

            // Breaks before a word that would push the line past lineWidth. Example with a 2-space
            // indent, lineWidth 10 and text "aa bb cc": "   aa" is 5 long, "   aa bb" is 8, and
            // adding " cc" would make 11. So the result is "   aa bb\n   cc". If the very first
            // word is already too wide, the first emitted line holds only the indent.
            if (token.length() + nextToken.length() > lineWidth) {
                wrapped += token + "\n";
                // Reset the token and make a new line.
                token = indent + nextToken;
            } else {
                token = token + nextToken;
            }
        }

        return wrapped + token;
    }

    /**
     * Creates a string of the given character repeated.
     * @param fill the filler character.
     * @param depth the number of repetitions.
     * @return the repeated characters.
     */
    public static String repeatCharToString(char fill, int depth) {
        StringBuffer stringbuffer = new StringBuffer();

        // A zero or negative depth yields the empty string.
        for (int i = 0; i < depth; i++) {
            stringbuffer.append(fill);
        }

        return new String(stringbuffer);
    }

    @Override
    protected void reconfigure(Configurable.ReconfigurationAction reconfigurationAction) throws IllegalStateException {
        try {
			testRestrictions(reconfigurationAction);
			// Polling stops before the reconfiguration starts. postReconfigure restarts it only on
			// success and when not stopping.
			stopPolling();
            super.reconfigure(reconfigurationAction);
        } catch (GeneralSecurityException e) {
            getLogger().log(Level.WARNING, e.getMessage());
			LoggingSupport.VisualLogOptions.build(this).title("Permissions Insufficient")
					.message(new String[] { "Permissions Insufficient", e.getLocalizedMessage() })
					.log(Level.WARNING);
        }
    }

    @Override
    protected void postReconfigure(boolean succeeded) {
        if (succeeded && !isStopping()) {
            startPolling();
            // Reloads the edit target on the Swing thread after a successful reconfiguration.
            AppletUtilities.scheduleSwingWork(this::reloadObject);
        }
    }

    /**
     * Access if this applet is running in read-only mode.
     *
     * @return <code>true</code> if running in read-only mode
     */
    public boolean isReadOnlyMode() {
        return bReadOnlyMode;
    }

    /**
     * Determines if the applet is able to save configuration changes
     * persistently. The default implementation simply negates the value
     * returned by {@link #isReadOnlyMode()}.
     *
     * @return <code>true</code> if the applet configuration is persistent.
     */
    protected boolean isPersistent() {
        return !isReadOnlyMode();
    }

    @Override
    protected boolean isReadonlyModeEnabled() {
        boolean readonly = false;

        try {
            // If the registry cannot be reached, the applet runs read-write.
            readonly = !getRegistry().isPersistent();
        } catch (Exception ignored) {
            // by default we are read-write
        }

        return readonly;
    }

    @Override
    public boolean isRHEL() {
        return bIsRHEL;
    }

    @Override
    protected boolean checkForRHEL() {
        boolean hasRHELVersion = false;

        try {
            // If the registry cannot be reached, the system is assumed not to be RHEL.
            hasRHELVersion = getRegistry().hasRHELVersion();
        } catch (Exception e) {
            // do nothing, just go with the default value
        }

        return hasRHELVersion;
    }

    /**
     * Updates the restricted constraint when the user mode is restricted.
     * This method is called in {@link #start()}.
     */
    protected void handleRestrictions() {
        if (getUserModeHandler().isRestricted()) {
            restrictedConstraint.update();
        }
    }

    /**
     * Handles the actions of the selection list popup menu.
     * @param event the action event.
     * @see #ACTION_DELETE
     * @see #ACTION_RENAME
     * @see #ACTION_DUPLICATE
     */
    protected void doSelectionPopupActionPerformed(ActionEvent event) {
        CookieManager cookieManager = getCookieManager();
        Optional.ofNullable(event.getActionCommand()).ifPresent((action) ->
        {
            try {
                switch (action) {
                    case ACTION_RENAME:
                        promptForName(objectList.getSelectedValue(), "Please provide a name: ");
                        break;
                    case ACTION_DUPLICATE:
                        duplicateObject(true);
                        break;
                    case ACTION_DELETE:
                        deleteObject(objectList.getSelectedIndex());
                        break;
                    case ACTION_SORT_DEFAULT:
                        setComparator(new DefaultCOComparator());
                        // The stored values "default" and "names" are what loadCookies matches
                        // when restoring the sort order.
                        cookieManager.write(new Cookie(getCookieName("list.sort"), "default"));
                        cookieManager.flush();
                        break;
                    case ACTION_SORT_NAMES:
                        setComparator(new NameComparator());
                        cookieManager.write(new Cookie(getCookieName("list.sort"), "names"));
                        cookieManager.flush();
                        break;
                    case ACTION_DISPLAY_NAMES_ONLY:
                        {
                            /*
                             * Collapsing only applies while the instance is displayed.
                             */
                            boolean selected = ((AbstractButton) event.getSource()).isSelected();
                            // Collapsing only has meaning while the instance is shown, so it is
                            // disabled while names-only is on.
                            nameHandler.ifPresent((h) -> h.collapseDisplay.setEnabled(!selected));
                            setValue(HINT_DISPLAY_NAMES_ONLY, selected);
                            Cookie cookie = new Cookie(getCookieName("list.display.namesonly"), Boolean.toString(selected));

                            // Names-only defaults to off, so only the on state is kept. Turning it
                            // off deletes the cookie.
                            if (!selected) {
                                cookie.setDelete(true);
                            }

                            cookieManager.write(cookie);
                            cookieManager.flush();
                        }
                        break;
                    case ACTION_COLLAPSE_DISPLAY:
                        {
                            boolean selected = ((AbstractButton) event.getSource()).isSelected();
                            setValue(HINT_COLLAPSE_DISPLAY, selected);
                            Cookie cookie = new Cookie(getCookieName("list.display.collapse"), Boolean.toString(selected));

                            // Collapse defaults to on (see configureMenu), so only the off state
                            // is kept. Turning it back on deletes the cookie.
                            if (selected) {
                                cookie.setDelete(true);
                            }

                            cookieManager.write(cookie);
                            cookieManager.flush();
                        }
                        break;
                }
            } catch (CookieManager.CookieException e) {
                LoggingSupport.getDefault().debug().log(Level.SEVERE, e.getLocalizedMessage());
            }
        });
    }

	@Override
    protected void loadCookies() {
        nameHandler.ifPresent((h) -> h.loadCookies(getCookieManager(), this::getCookieName));
    }

    /**
     * Gets the value of the <code>hintOwnerOverride</code> hint of the selection.
     * @return the hint value. An empty selection or a missing hint yields a
     * value of <code>false</code>.
     */
    public boolean isTransientOwnerOverride() {
        boolean override = false;
        CO selection = getSelection();

        if (selection != null) {
            // A missing or null hint counts as no override.
            override = Optional.ofNullable((Boolean) selection.getValue("hintOwnerOverride")).orElse(false);
        }

        return override;
    }

    /**
     * The result of an instance operation: the target and a success flag.
     */
    public static class InstanceResult {

        private final CO target;
        private final boolean successful;

        public InstanceResult(CO target, boolean successful) {
            this.target = target;
            this.successful = successful;
        }

        public CO getTarget() {
            return target;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }

    /**
     * Formats an instance as its instance name, followed by its friendly
     * name when name changes are supported and the name is not blank.
     */
    protected class JCONameFormat extends Format {

        public String format(CO obj) {
            // Example: instance name "3" with friendly name " Pump " gives "3: Pump". A blank
            // name, or no name support, gives just "3".
            String trimmed = obj.getName().trim();
            String entryNumber = obj.getInstanceName();

            if (!supportsNameChange() || trimmed.isEmpty()) {
                return entryNumber;
            }

            return entryNumber + ": " + trimmed;
        }

        /**
         * Appends the specified {@code CO}'s String representation to the
         * specified {@code StringBuffer}.
         *
         * @param obj the {@code CO} to format to a {@code String}
         * @param toAppendTo the {@code StringBuffer} to append to
         * @param fieldPos set to the whole buffer
         *
         * @return the formatted {@code String} appended to the specified
         * {@code StringBuffer}
         */
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition fieldPos) {
            StringBuffer result;

            if (obj instanceof CO) {
                result = toAppendTo.append(format((CO) obj));
            } else {
                // Non-CO values are appended through StringBuffer.append, so null appears as
                // "null".
                result = toAppendTo.append(obj);
            }

            // The field position spans the whole buffer, including any text that was already in
            // it.
            fieldPos.setBeginIndex(0);
            fieldPos.setEndIndex(result.length());

            return result;
        }

        /**
         * Returns the source unchanged.
         *
         * @return the source
         */
        public Object parseObject(String source, ParsePosition pos) {
            // No parsing is done. The whole source is consumed and returned as is.
            pos.setIndex(source.length());

            return source;
        }
    }

    /*
     * Runs the editor's poll task on each poll while the editor is enabled.
     */
    protected class EditorPollListener implements ChangeListener {

        private final Runnable target;
        private final JCOEditorSupport editor;
		private final ComponentUtils.Enabler enabler;

		protected EditorPollListener(ComponentUtils.Enabler enabler, Runnable target, JCOEditorSupport editor) {
			this.enabler = enabler;
            this.target = target;
            this.editor = editor;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            try {
                // Polls are skipped unless the shared Enabler reports enabled and the editor
                // permits polling. This is the same Enabler opened around edit-target changes.
                if (enabler.isEnabled() && editor.isPollingPermitted()) {
                    // Refreshes the executor supplier before each poll task. Runtime failures are
                    // logged rather than thrown to the caller.
                    loadExecutor();
                    target.run();
                }
            } catch (RuntimeException ex) {
                LoggingSupport.getDefault().netdev().log(Level.WARNING, ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * A simple status handler.
     */
    private class JCOStatusHandler extends Handler {

        private Level level = Level.ALL;
        private final Formatter formatter = new LoggingUtilities.PlainTokenFormatter();

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }

            final Level level = record.getLevel();
            String text = "";

            try {
                // Strips the "LEVEL: " prefix and folds line breaks into spaces so a record fits
                // the one-line status bar. "\r\n" is replaced before the single characters, so it
                // becomes one space, not two. Example: "SEVERE: Save failed\r\nDetails" becomes
                // "Save failed Details".
                text = getFormatter().format(record).replaceAll(level + ": ", "").replaceAll("\r\n", " ")
                        .replaceAll("\r", " ").replaceAll("\n", " ");
            } catch (Exception ex) {
                reportError(null, ex, ErrorManager.FORMAT_FAILURE);
                return;
            }

            try {
                // If formatting yields empty text, the raw message is shown.
                showStatusTextImpl(text.isEmpty() ? record.getMessage() : text, level);
                postLogging(record);
            } catch (Exception ex) {
                reportError(null, ex, ErrorManager.WRITE_FAILURE);
            }
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public Level getLevel() {
            return level;
        }

        @Override
        public void setLevel(Level newLevel) {
            // A null level is rejected with NullPointerException, as the Handler contract
            // requires.
            if (newLevel == null) {
                throw new NullPointerException();
            }

            level = newLevel;
        }

        @Override
        public Formatter getFormatter() {
            return formatter;
        }

        @Override
        public void setFormatter(Formatter newFormatter) {
            /*
             * Silently ignored. Only this handler's own formatter is used.
             */
        }

        /**
         * Allows subclasses to add additional handling per-publish. In a plugin
         * environment, the stack trace of a severe record's exception is
         * printed to standard error.
         * @param record the log record.
         */
        protected void postLogging(LogRecord record) {
            if (AppletUtilities.isPluginEnvironment()) {
                Throwable thrown = record.getThrown();
                // Only SEVERE or higher records that carry a throwable print a stack trace, and
                // only in a plugin environment.
                if ((thrown != null) && (record.getLevel().intValue() >= Level.SEVERE.intValue())) {
                    thrown.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * A check box menu item that keeps the menu open when clicked.
     */
    private static class AlwaysVisibleCheckBoxMenuItem extends JCheckBoxMenuItem {

        public AlwaysVisibleCheckBoxMenuItem(String text) {
            super(text);
            // Clicking toggles the item without closing the menu.
            setUI(new BasicCheckBoxMenuItemUI() {

                @Override
                protected void doClick(MenuSelectionManager msm) {
                    // The default doClick also clears the menu selection, which closes the popup.
                    // Clicking the item directly toggles it and fires its actions while the popup
                    // stays open.
                    menuItem.doClick(0);
                }

                @Override
                public void processMouseEvent(JMenuItem item, MouseEvent e, MenuElement path[], MenuSelectionManager manager) {
                    Point p = e.getPoint();

                    // Inside the item's bounds, presses and drags keep it on the selected path. A
                    // release is left to the click handling.
                    if (p.x >= 0 && p.x < item.getWidth() && p.y >= 0 && p.y < item.getHeight()) {
                        if (e.getID() != MouseEvent.MOUSE_RELEASED) {
                            manager.setSelectedPath(path);
                        }
                    } else if (item.getModel().isArmed()) {
                        // Deselect this item by dropping it from the path.
                        MenuElement newPath[] = new MenuElement[path.length - 1];

                        // Copies every element but the last, so the item leaves the selected path
                        // while the popup stays.
                        for (int i = 0, c = path.length - 1; i < c; i++) {
                            newPath[i] = path[i];
                        }

                        manager.setSelectedPath(newPath);
                    }
                }
            });
        }
    }

    /**
     * Handles the friendly name menu items and the related cookie persistence.
     */
    protected static class FriendlyNameHandler implements PropertyChangeListener {
        private final JCheckBoxMenuItem displayNamesOnly = new AlwaysVisibleCheckBoxMenuItem("Names Only");
        private final JCheckBoxMenuItem collapseDisplay = new AlwaysVisibleCheckBoxMenuItem("Collapse to one line");
        private final JRadioButtonMenuItem sortDefault = new JRadioButtonMenuItem("Default");
        private final JRadioButtonMenuItem sortNames = new JRadioButtonMenuItem("Names (alphabetical)");
        private final JCOApplet ui;
        private CO model = null;
        
        public FriendlyNameHandler(JCOApplet ui) {
            this.ui = ui;
        }
        
        public void setModel(CO model) {
            if (this.model != null) {
                // Moves the name listener from the previous model to the new one. Only the
                // instance being edited can then trigger a re-sort.
                ComponentUtils.forType(this.model, JCOSupport.class, (o) -> o.removePropertyChangeListener("Friendly Name", this));
            }
            
            this.model = model;
            ComponentUtils.forType(this.model, JCOSupport.class, (o) -> o.addPropertyChangeListener("Friendly Name", this));
        }
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Re-sorts later on the event thread, because the name change may be reported from
            // another thread.
            SwingUtilities.invokeLater(ui::sortSelectionList);
        }
        
        protected void loadCookies(CookieManager manager, Function<String, String> keyFunction) {
            try {
                Optional.ofNullable(manager.read(keyFunction.apply("list.sort"))).ifPresent((cookie) -> {
                    // Only "names" installs a comparator. Any other content just marks Default as
                    // chosen, and the list keeps its current order.
                    switch (cookie.getContent()) {
                        case "names":
                            ui.setComparator(new NameComparator());
                            sortNames.setSelected(true);
                            break;
                        default:
                            sortDefault.setSelected(true);
                            break;
                    }
                });

                Optional.ofNullable(manager.read(keyFunction.apply("list.display.namesonly"))).ifPresent((cookie) -> {
                    boolean parseBoolean = Boolean.parseBoolean(cookie.getContent());
                    displayNamesOnly.setSelected(parseBoolean);
                    ui.setValue(HINT_DISPLAY_NAMES_ONLY, parseBoolean);
                });

                Optional.ofNullable(manager.read(keyFunction.apply("list.display.collapse"))).ifPresent((cookie) -> {
                    boolean parseBoolean = Boolean.parseBoolean(cookie.getContent());
                    collapseDisplay.setSelected(parseBoolean);
                    ui.setValue(HINT_COLLAPSE_DISPLAY, parseBoolean);
                });
            } catch (CookieManager.CookieException e) {
                LoggingSupport.getDefault().debug().log(Level.SEVERE, e.getLocalizedMessage());
            }
        }
        
        protected void configureMenu(JPopupMenu menu) {
            JMenuItem item = new JMenuItem();
            item.setText("Edit Name");
            item.setActionCommand(ACTION_RENAME);
            item.addActionListener(ui::doSelectionPopupActionPerformed);
            menu.add(item);
            displayNamesOnly.setActionCommand(ACTION_DISPLAY_NAMES_ONLY);
            displayNamesOnly.addActionListener(ui::doSelectionPopupActionPerformed);
            collapseDisplay.setActionCommand(ACTION_COLLAPSE_DISPLAY);
            collapseDisplay.addActionListener(ui::doSelectionPopupActionPerformed);
            // Collapse starts selected. This matches the cookie rule that only the off state is
            // stored.
            collapseDisplay.setSelected(true);
            JMenu menu1 = new JMenu("Display");
            menu1.add(displayNamesOnly);
            menu1.add(collapseDisplay);
            menu.add(menu1);

            ButtonGroup group = new javax.swing.ButtonGroup();
            ui.putClientProperty("sortGroup", group);
            sortDefault.setActionCommand(ACTION_SORT_DEFAULT);
            sortDefault.addActionListener(ui::doSelectionPopupActionPerformed);
            group.add(sortDefault);
            sortDefault.setSelected(true);
            sortNames.setActionCommand(ACTION_SORT_NAMES);
            sortNames.addActionListener(ui::doSelectionPopupActionPerformed);
            group.add(sortNames);
            JMenu menu2 = new JMenu("Sorting");
            menu2.add(sortDefault);
            menu2.add(sortNames);
            menu.add(menu2);
            menu.addSeparator();
        }
    }

    /**
     * A {@link COEditorContext} that forwards to a {@link JCOApplet}.
     */
    public static class COEditorContextAdapter implements COEditorContext {

        private final JCOApplet applet;

        public COEditorContextAdapter(JCOApplet applet) {
            this.applet = applet;

            // A null applet is rejected when the adapter is constructed.
            if (applet == null) {
                throw new IllegalArgumentException("Applet null");
            }
        }

        public final JCOApplet getApplet() {
            return applet;
        }

        @Override
        public void showStatus(String message, boolean error) {
            getApplet().showStatus(message, error);
        }

        @Override
        public void setModified(COEditor editor) {
            getApplet().setModified(editor);
        }

        @Override
        public void showDocument(String url, String frame) {
            getApplet().showDocument(url, frame);
        }

        @Override
        public boolean isRHEL() {
            return applet.isRHEL();
        }
    }

    /**
     * A {@link DynamicEditorContext} that forwards to a {@link JCOApplet}.
     */
    public static class DynamicEditorContextAdapter extends COEditorContextAdapter implements DynamicEditorContext {

        public DynamicEditorContextAdapter(JCOApplet applet) {
            super(applet);
        }

        @Override
        public boolean isModified(COEditor editor) {
            return getApplet().isModified(editor);
        }

        @Override
        public void save(COEditor editor) {
            getApplet().save(editor);
        }

        @Override
        public Stub getDynamicInstance(int deviceNumber) {
            return getApplet().getDynamicInstance(deviceNumber);
        }

        @Override
        public Stub getDynamicInstance(Object key) {
            return getApplet().getDynamicInstance(key);
        }

        @Override
        public void addRecoveryListener(RecoveryListener listener) {
            getApplet().addRecoveryListener(listener);
        }

        @Override
        public void removeRecoveryListener(RecoveryListener listener) {
            getApplet().removeRecoveryListener(listener);
        }

        @Override
        public NaUNC.Provider getProvider() {
            return getApplet().getProvider();
        }
    }

    /**
     * The default instance order: by device number, or else by instance name.
     */
    public static class DefaultCOComparator implements Comparator<CO> {

        /**
         * Compares two instances. If both instances are {@code JCOSupport},
         * then {@link JCOSupport#getDeviceNumber()} is used for the comparison.
         * Otherwise the {@link CO#getInstanceName()} for first and second are
         * ordered case-insensitive.
         *
         * @param o1 the first instance
         * @param o2 the second instance
         * @return {@inheritDoc}
         */
        @Override
        public int compare(CO o1, CO o2) {
            // Device numbers are compared only when both sides are JCOSupport. Any other pair
            // compares instance names case-insensitively, with null names treated as empty.
            if ((o1 instanceof JCOSupport) && (o2 instanceof JCOSupport)) {
                JCOSupport first = (JCOSupport) o1;
                JCOSupport second = (JCOSupport) o2;

                return Integer.valueOf(first.getDeviceNumber()).compareTo(second.getDeviceNumber());
            } else {
                String instanceA = Optional.ofNullable(o1.getInstanceName()).orElse("");
                String instanceB = Optional.ofNullable(o2.getInstanceName()).orElse("");

                return instanceA.compareToIgnoreCase(instanceB);
            }
        }
    }

    /**
     * Sorts instances by friendly name, case-insensitive, with unnamed instances last.
     */
    public static class NameComparator implements Comparator<CO> {

        @Override
        public int compare(CO o1, CO o2) {
            String nameOne = Optional.ofNullable(o1.getName()).orElse("");
            String nameTwo = Optional.ofNullable(o2.getName()).orElse("");

            // Unnamed instances sort after named ones, and named ones compare case-insensitively.
            // Example: "", "beta", "Alpha" sort as Alpha, beta, then the unnamed one. Names are
            // not trimmed, so a single space counts as named.
            if (nameOne.isEmpty()) {
                return nameTwo.isEmpty() ? 0 : 1;
            }

            if (nameTwo.isEmpty()) {
                return -1;
            }

            return nameOne.compareToIgnoreCase(nameTwo);
        }
    }

    /**
     * Extends {@code JCOApplet} by requiring subclasses to provide the
     * cookie prefix.
     */
    public static abstract class CookieIDApplet extends JCOApplet {

        public CookieIDApplet() {
            super();
        }

        @Override
        protected abstract String getCookiePrefix();
    }

    /**
     * A {@link CookieIDApplet} whose object manager manages {@link OwnableCO} instances.
     */
    public static abstract class OwnableCOApplet extends JCOApplet.CookieIDApplet {

        @Override
        protected abstract OwnableCOManager<? extends OwnableCO> createObjectManager();

        /**
         * @return the object manager installed by the implementation.
         */
        @Override
        public OwnableCOManager<? extends OwnableCO> getObjectManager() {
            // Relies on createObjectManager returning an OwnableCOManager, which the abstract
            // override requires.
            return (OwnableCOManager) super.getObjectManager();
        }

        /**
         * Returns the preferences of the given manager.
         * @param manager the manager
         * @return an optional preference model.
         */
        @Override
        protected final Optional<ConfigurationModel> getPreferences(COManager manager) {
            return manager == null ? Optional.empty() : manager.getPreferences();
        }
    }
}
