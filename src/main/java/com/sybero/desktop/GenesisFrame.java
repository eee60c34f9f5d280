/*
 * Builds and runs the application's single top-level desktop window: a Swing frame whose menus,
 * hidden management frames, licensing-driven menu text, log and mute indicators, help lookup and
 * startup update notice are all wired up in the constructor. The frame registers itself as the
 * static application context, so other code reaches it through getContext, and a second instance
 * is refused. Layouts pass through one shared SerializationHandler. layoutFile names the current
 * file, and appInfo caches what was last saved or loaded. analyzeLayout compares that cache with a
 * fresh serialization, which decides whether open, new, close-layout and exit ask to save. Closing
 * runs shutdown handlers, an optional save prompt, layout serialization and destruction of desktop
 * children, then hands an exit code to Application.shutdown.
 */
package com.sybero.desktop;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.ui.AlarmDisplayFrame;
import com.sybero.desktop.alarms.ui.AlarmManagementFrame;
import com.sybero.desktop.glg.SimpleGlgChartInternalFrame;
import com.sybero.desktop.licensing.LicenseInfo;
import com.sybero.desktop.licensing.LicenseType;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.licensing.LicensingState;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.management.sysinfo.CollectAction;
import com.sybero.desktop.naps.LogTableInternalPane;
import com.sybero.desktop.naps.TableInternalPane;
import com.sybero.desktop.net.ProxyInfo;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.serialization.ApplicationInfo;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.SerializationHandler;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.ui.AboutFrame;
import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.DesktopScrollPane;
import com.sybero.desktop.ui.FavoritesManagementFrame;
import com.sybero.desktop.ui.GenesisAppContext;
import com.sybero.desktop.ui.InternalBrowserFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.InternalLogPane;
import com.sybero.desktop.ui.LicenseConstrainedMenu;
import com.sybero.desktop.ui.LicenseConstrainedMenuItem;
import com.sybero.desktop.ui.NaDesktopPane;
import com.sybero.desktop.ui.OpenDrawingMenuItem;
import com.sybero.desktop.ui.ServerDiscoveryFrame;
import com.sybero.desktop.ui.ServerManagementFrame;
import com.sybero.desktop.ui.ShutdownHandler;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SplashScreen;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collection;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as the application context, the host that other code adds internal frames to, and a
 * configuration logging hook, all backed by the one desktop pane built in initComponents.
 */
public class GenesisFrame extends BasicFrame implements GenesisAppContext, InternalFrameHost,
    ConfigurationUtilities.Loggable {

    /**
     * Chooser filter shared by the open, save-as and new layout dialogs; FileNameExtensionFilter
     * matches the mv extension without regard to case.
     */
    static final FileFilter SERIALIZATION_FILTER =
        new FileNameExtensionFilter("MissionView Layouts", "mv");

    /**
     * Key looked up in WindowInfo by setSerializationData; when it holds an Exception the frame is
     * centered and that exception's message is shown with a note that defaults are in use.
     */
    public static final String HINT_STARTUP_FAILURE = "hintStartupFailure";

    // Single application context instance.
    private static GenesisAppContext context = null;

    /**
     * Throws until the constructor has registered the frame, so nothing may call this before the
     * frame is built. It shares the class monitor with setContext, so the published reference is
     * visible across threads.
     */
    public static synchronized GenesisAppContext getContext() throws IllegalStateException {
        if (context == null) {
            throw new IllegalStateException("Context not set!");
        }
        return context;
    }

    /**
     * Called once, at the top of the constructor; a second frame fails here with
     * IllegalStateException before any of its components are built, and the first registration
     * stays in place.
     */
    private static synchronized void setContext(GenesisAppContext context) throws IllegalStateException {
        if (GenesisFrame.context != null) {
            throw new IllegalStateException("Only one instance of " + GenesisFrame.class + " permitted.");
        }
        GenesisFrame.context = context;
    }

    /**
     * False until setSerializationData has run once; later calls skip restoring window bounds and
     * the startup-failure warning and only refresh the title and layout menu items.
     */
    private boolean bDeserializedOnce;
    /**
     * Monitor that getHelper and disposeHelper hold while they read, create or clear helper.
     */
    private final Object lock;
    /**
     * Progress helper shown over the desktop, created on demand by getHelper and set back to null
     * by disposeHelper.
     */
    private WindowHelper.DesktopHelper helper;
    private final Logger logger;
    /**
     * Assigned in exactly one of the two licensing branches of the constructor, then called once
     * directly so the license menu item shows the current state before any change is reported.
     */
    private final Observer licensingObserver;

    /**
     * Order matters here. The context is registered first so anything built below can call
     * getContext. MenuManager must exist before initComponents asks it for menus. Menus must exist
     * before licensing code touches licenseItem. The indicator buttons are created before they are
     * added to the menu bar. A null splash screen is allowed and becomes an empty Optional.
     */
    GenesisFrame(String title, SplashScreen screen) {

        bDeserializedOnce = false;
        lock = new Object();
        helper = null;
        logger = LoggingManager.getDefault().standard();

        splash = Optional.ofNullable(screen);
        GenesisFrame.setContext(this);

        // set up a non-configurable frame title
        setNativeTitle(title);

        // Server manager gets it's context from the GenesisAppContext so we have one reference point.
        GenesisServerManager.setContext(this);

        // this must happen before we initialize the components (ctor)
        MenuManager.getDefault();

        // The hang monitor gets the frame as its context here and is shut down in closing once
        // shutdown can no longer be cancelled.
        EventDispatchThreadHangMonitor.setContext(this);

        setIconImage(ResourceUtils.SYBERO_LOGO.getImage());

        // The default layout file is the starting layoutFile, so at first the title carries no
        // file name and Save and Close Layout stay disabled.
        layoutFile = getFileManager().getDefaultLayoutPath().toFile();

        // build menus, content, etc.
        initComponents();

        // enclose the desktop in a scroll pane if desired
        // add it to the Center
        final JComponent contentPane = (JComponent) getContentPane();
        // With Layout.desktopScrollbars set, the desktop is wrapped in a scroll pane. The client
        // property set below records the same choice on the desktop itself, so code holding only
        // the desktop can tell which mode is active.
        boolean scrollbars = GlobalSettings.getBoolean("Layout.desktopScrollbars");
        if (scrollbars) {
            contentPane.add(new DesktopScrollPane(desktop), BorderLayout.CENTER);
        }
        else {
            contentPane.add(desktop, BorderLayout.CENTER);
        }
        // helper to set scroll mode.
        desktop.putClientProperty("scrollingDesktop", scrollbars);

        // Initialize licensing.
        // Build menus before this point so you have something to update.
        final LicensingManager utils = LicensingManager.getDefault();
        // The license toggle is constrained when an Enterprise license is installed or has
        // expired, unless primary VM options are editable. For example, licensed and not elevated
        // gives true, licensed and elevated gives false, and neither licensed nor expired gives
        // false whatever the elevation.
        final ComponentUtils.Constraint constraint = new ComponentUtils.Constraint() {
            @Override
            public boolean isConstrained() {
                final LicensingState licensingState = utils.getLicensingState();
                final boolean licensed = licensingState.isLicensed(LicenseType.Enterprise);
                final boolean expired = licensingState.getLicenseInfo(LicenseType.Enterprise).isExpired();
                final boolean elevated = MVSecurityManager.getDefault().isPrimaryVmOptionsEditable();
                return (licensed || expired) && !elevated;
            }
        };
        // The license menu item takes this model, and the observer below calls constraint.update()
        // whenever licensing reports a change, so the model is re-evaluated against the new state.
        licenseModel = new ComponentUtils.ConstrainedToggleButtonModel(constraint);
        licenseItem.setModel(licenseModel);
        utils.initialize();

        // refresh menus if licensing state changes
        if (utils.isEnabled()) {
            // Branch order sets the menu text. An expired Enterprise license wins even if another
            // license is active. Next, any active license shows Deactivate with its type.
            // Otherwise the plain label returns. The tooltip starts as generic text and becomes
            // HTML only in the first two branches.
            licensingObserver = (Observable o, Object arg) -> {
                constraint.update();
                final LicensingState licensingState = utils.getLicensingState();
                final boolean expired = licensingState.getLicenseInfo(LicenseType.Enterprise).isExpired();
                String tooltip = "Open licensing options";
                if (expired) {
                    licenseItem.setText("Licensing - Deactivate expired ("
                        + LicenseType.Enterprise + ")");
                    tooltip = "<html>Deactivate expired " + LicenseType.Enterprise + " licensing";
                    // The elevated-privileges note is added only when primary VM options are not
                    // editable, the same elevation test the constraint uses.
                    if (!MVSecurityManager.getDefault().isPrimaryVmOptionsEditable()) {
                        tooltip += ".<br>Requires elevated priveleges";
                    }
                }
                else if (licensingState.isLicensed()) {
                    licenseItem.setText("Licensing - Deactivate ("
                        + licensingState.getType() + ")");
                    tooltip = "<html>Deactivate "
                        + licensingState.getType() + " licensing";
                    // Non-Enterprise licensing gets no privilege note, since only Enterprise
                    // deactivation is gated by the elevation check.
                    if (licensingState.isLicensed(LicenseType.Enterprise)) {
                        if (!MVSecurityManager.getDefault().isPrimaryVmOptionsEditable()) {
                            tooltip += ".<br>Requires elevated privileges";
                        }
                    }
                }
                else {
                    licenseItem.setText("Licensing");
                }
                licenseItem.setToolTipText(tooltip);
            };
            utils.addObserver(licensingObserver);
        }
        else {
            // No-op observer for disabled licensing: it is still called once below, and the
            // license menu item is hidden so licensing is never offered.
            licensingObserver = (Observable o, Object arg) -> {
                // skip updates if licensing not enabled
            };
            licenseItem.setVisible(false);
        }
        // set initial licensing state
        licensingObserver.update(utils, "licensing");

        // setup frame array
        svrDiscoverFrame = new ServerDiscoveryFrame();
        // Each management frame is created hidden and added to the desktop once here. Menu actions
        // later restore the existing frame instead of building a new one, and dispose releases
        // them together.
        svrDiscoverFrame.setVisible(false);
        desktop.add(svrDiscoverFrame);

        mgmtFrame = new ServerManagementFrame();
        mgmtFrame.setVisible(false);
        desktop.add(mgmtFrame);

        alarmMgmtFrame = new AlarmManagementFrame();
        alarmMgmtFrame.setVisible(false);
        desktop.add(alarmMgmtFrame);

        alarmDisplayFrame = new AlarmDisplayFrame();
        alarmDisplayFrame.setVisible(false);
        desktop.add(alarmDisplayFrame);

        // The messages pane is obtained from LoggingManager instead of being built here; it is the
        // pane that the warning indicator restores when clicked.
        logPane = LoggingManager.getDefault().getApplicaitonMessagesPane();
        desktop.add(logPane);

        favoritesFrame = new FavoritesManagementFrame();
        favoritesFrame.setVisible(false);
        desktop.add(favoritesFrame);

        // aboutFrame is a field initializer, so it already exists here; doAbout adds it again if
        // it has since lost its desktop pane.
        desktop.add(aboutFrame);

        /*
         * Handle log output here, rather than having a UIHandler created by GUI
         * Builder
         */
        final Handler handler = new Handler() {

            @Override
            public void publish(LogRecord record) {
                // Every record that passes the filter is forwarded to the indicator, which itself
                // reacts only to WARNING and above.
                logIndicator.log(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() throws SecurityException {
            }
        };
        handler.setFilter(LoggingManager.OffFilter);

        // The indicator starts hidden; LogIndicatorHandler shows and blinks it when a warning or
        // severe record arrives.
        severeLogButton = new IndicatorButton();
        severeLogButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/error.png")));
        severeLogButton.setToolTipText("Click to see application messages");
        // set up severe log button
        // has to be done after menu creation since it is added directly to the menu bar.
        logger.addHandler(handler);
        // The handler registers itself for clicks on the button, which stop the blinking and
        // restore logPane.
        logIndicator = new LogIndicatorHandler(severeLogButton, logPane);

        // Clearing the messages pane's text also hides the indicator, so a cleared log no longer
        // signals unseen warnings.
        logPane.addPropertyChangeListener("clearText", (PropertyChangeEvent pce) -> {
            logIndicator.dismiss();
        });

        /*
         * If the help file exists, load the context sensitive help mappings
         * for later use.
         */
        File fileCandidate = getFileManager().getExecutablePath().resolve("doc/help/index.htm").toFile();
        // One log entry describes the help-mapping read whatever the outcome. The finally block
        // emits it after success or failure, and the else branch emits it as a warning when the
        // help index is missing.
        final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE).operation("read")
            .add("resource", "com/sybero/desktop/resources/help/csh.properties")
            .add(fileCandidate);
        // Help is available only when the help index exists under the executable path; otherwise
        // externalHelpFile stays null and doHelp does nothing.
        if (fileCandidate.exists()) {
            // Assigned before the mappings load, so help still opens if the mapping resource is
            // missing; openHelpFrame then finds no map number and opens the index.
            externalHelpFile = fileCandidate;
            try (LogMessageBuilder.ResultHelper helper = builder.open()) {
                try (InputStream is = GenesisFrame.class.getClassLoader()
                    .getResourceAsStream("com/sybero/desktop/resources/help/csh.properties")) {
                    if (is != null) {
                        CSHProperties.load(is);
                    }
                    else {
                        // A missing classpath resource is turned into an exception so that the
                        // shared catch logs it like any other read failure.
                        throw new IOException("CSH properties file unavailable");
                    }
                }
                // Reached only when the properties loaded, marking the log entry as succeeded
                // before the result helper closes.
                helper.succeeded();
            }
            catch (Exception e) {
                logger.log(Level.INFO, "Unable to load CSH mappings/file");
                builder.message("Unable to load CSH mappings/file").error(e);
            }
            finally {
                builder.log();
            }
        }
        else {
            logger.log(Level.INFO, "Unable to find help file {0}", fileCandidate);
            builder.error(new FileNotFoundException(fileCandidate.getAbsolutePath()))
                .log(LevelInfo.FILE.level(Level.WARNING));
        }

        // F1 on this item and the F1 binding added on the desktop further down both call doHelp.
        helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        // closing window listener
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    // Runtime failures in the close sequence are logged at SEVERE and shown in a
                    // dialog. The window then follows whatever close operation is current, and
                    // closing may already have changed it before failing.
                    closing();
                }
                catch (RuntimeException ex) {
                    logger.log(LevelInfo.APPLICATION.level(Level.SEVERE), ex.toString(), ex);
                    JOptionPane.showMessageDialog(desktop, new Object[] { "Error during close:",
                        ex.toString() }, "Error",
                        JOptionPane.ERROR_MESSAGE);
                }
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // The splash screen, when there is one, is closed as soon as the frame's window
                // opens, with DesktopUtils.safely around the close.
                splash.ifPresent(screen -> DesktopUtils.safely(() -> {
                    screen.close();
                }));

                // Runs ten seconds after the window opens on the shared scheduled executor, not on
                // the event thread, and posts at most one warning. An expired Enterprise license
                // takes precedence over one nearing expiry.
                final Runnable target = () -> {
                    final LicensingManager manager = LicensingManager.getDefault();
                    final LicensingState state = manager.getLicensingState();
                    final LicenseInfo info = state.getLicenseInfo(LicenseType.Enterprise);
                    if (info.isExpired()) {
                        String[] message = new String[] {
                            "An expired Enterprise License was found.",
                            "Current licensing: " + manager.description(false),
                            "Options:",
                            "<ul><li>Uninstall the expired enterprise license</li>"
                            + "<li>Install a valid enterprise license</li>"
                            + "<li>Contact SybeRo to renew your enterprise license</li></ul>"
                        };
                        VisualLogBuilder.create().message(message).log(Level.WARNING);
                    }
                    else if (state.isLicensed() && info.isActive()) {
                        final Duration remaining = info.getRemaining();
                        // The warning window comes from the licensing state value
                        // hintExpiryWarningDays and defaults to 30 days when that value is absent.
                        final Integer warningDays = Optional.ofNullable((Integer) state.
                            getValue("hintExpiryWarningDays")).orElse(30);
                        // toDays truncates, so 30 days and 23 hours remaining gives 30. That is
                        // still within the default 30-day window and warns, while 31 days
                        // remaining gives no warning.
                        final int days = (int) remaining.toDays();
                        if (days <= warningDays) {
                            String[] message = new String[] {
                                "Enterprise License has " + days + " days remaining until expiry.",
                                "Options:",
                                "<ul><li>Install an updated enterprise license</li>"
                                + "<li>Contact SybeRo to renew your enterprise license</li></ul>"
                            };
                            VisualLogBuilder.create().message(message).log(Level.WARNING);
                        }
                    }
                };
                ExecutorServices.getDefault().getScheduledService().
                    schedule(target, 10L, TimeUnit.SECONDS);
            }
        });

        // add global help fallback
        AbstractAction helpAction = new AbstractAction("doHelp") {
            @Override
            public void actionPerformed(ActionEvent e) {
                doHelp(e);
            }
        };
        DesktopUtils.key(getDesktop(), "doHelp", helpAction, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

        // Add in a mute button, for all intents and purposes, to alert people we muted alarms.
        alarmMuteButton = new IndicatorButton();
        // The mute indicator stays hidden unless alarms are muted; clicking it restores the alarm
        // display frame.
        alarmMuteButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/sound_mute.png")));
        alarmMuteButton.setToolTipText("Alarms Muted - Show Display...");
        alarmMuteButton.addActionListener((ActionEvent ae) -> {
            DesktopUtils.restore(alarmDisplayFrame);
        });
        final AlarmManager alarmMuteManager = AlarmManager.getDefault();
        // Visibility follows each hintMuted change; the check below covers alarms that were
        // already muted before this listener was added.
        alarmMuteManager.addPropertyChangeListener("hintMuted", (PropertyChangeEvent pce) -> {
            alarmMuteButton.setVisible(alarmMuteManager.isMuted());
        });
        if (alarmMuteManager.isMuted()) {
            alarmMuteButton.setVisible(true);
        }

        // Add in a new update notice panel
        updateNoticePanel = new JPanel(new BorderLayout());
        // Empty and hidden until addUpdateNotice fills it. It is placed before the glue, so the
        // notice sits beside the menus while the indicators are pushed to the right.
        updateNoticePanel.setOpaque(false);
        updateNoticePanel.setVisible(false);
        menuBar.add(updateNoticePanel);
        // Horizontal glue absorbs the free width, pushing the mute indicator and the log button to
        // the right edge, each followed by a 5-pixel gap.
        menuBar.add(Box.createHorizontalGlue());
        // add alarm mute button.
        menuBar.add(alarmMuteButton);
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));
        // add log button
        menuBar.add(severeLogButton);
        // pad
        menuBar.add(Box.createRigidArea(new Dimension(5, 0)));

        final AlarmManager muteManager = AlarmManager.getDefault();
        // The Mute All Audio checkbox is seeded from the current state. A single MuteButtonHandler
        // then both listens for hintMuted changes and handles clicks on the item.
        muteButton.setSelected(muteManager.isMuted());
        final AlarmDisplayFrame.MuteButtonHandler muteHandler = new AlarmDisplayFrame.MuteButtonHandler(muteButton);
        muteManager.addPropertyChangeListener("hintMuted", muteHandler);
        muteButton.addActionListener(muteHandler);

        // Kiosk mode removes decorations and hides the menu bar. Frame.setUndecorated throws
        // IllegalComponentStateException, an IllegalStateException, once the frame is displayable.
        // pack is overridden to do nothing in kiosk mode, so initComponents has not made the frame
        // displayable by this point. A failure is logged at debug level only.
        if (DesktopUtils.isKiosk()) {

            try {
                setUndecorated(true);
                logger.info("Kiosk Mode");
                menuBar.setVisible(false);
            }
            catch (IllegalStateException ex) {
                LogMessageBuilder.create().context("gframe-ctor").debug().error(ex).log();
            }
        }

        /**
         * Hook proxy auth observer, inform user that they will want to restart.
         */
        final PropertyChangeListener listener = (PropertyChangeEvent evt) -> {
            final ProxyInfo old = (ProxyInfo) evt.getOldValue();
            final ProxyInfo now = (ProxyInfo) evt.getNewValue();
            // A first proxy setting, with no previous value, or a changed endpoint triggers the
            // restart notice. A change that keeps the same endpoint passes silently. The dialog is
            // queued on the event thread.
            if (old == null || !Objects.equals(old.Endpoint, now.Endpoint)) {
                logger.log(Level.WARNING, "Restart MissionView to ensure proper application of proxy changes.");
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(this, "Restart MissionView to ensure proper applicaiton of proxy changes.",
                        "Proxy Changes", JOptionPane.INFORMATION_MESSAGE);
                });
            }
        };
        GenesisServerManager.getDefault().addPropertyChangeListener("propertyProxyAuths", listener);

        // pin the menu manager.
        MenuManager.getDefault().pin();

        /*
         * Handle serialization state change.
         */
        final SerializationHandler serializationHandler = SerializationHandler.getDefault();
        // The loading helper is shown while a layout deserializes and disposed on any other state,
        // so the overlay lasts as long as the Deserializing state does.
        serializationHandler.addPropertyChangeListener("propertySerializationState",
            (PropertyChangeEvent pce) -> {
                SerializationHandler.State newValue = (SerializationHandler.State) pce.getNewValue();
                switch (newValue) {
                    case Deserializing:
                        setLayoutLoading(true);
                        break;
                    default:
                        setLayoutLoading(false);
                        break;
                }
            });

        // Session level update check.
        checkForUpdateWithApi();
    }

    /**
     * Later calls are ignored because the constructor has already set a non-empty native title;
     * titleFormatter builds the displayed text from it.
     */
    @Override
    public void setNativeTitle(String title) {
        // Only the first title is applied.
        if (getTitle().isEmpty()) {
            super.setNativeTitle(title);
        }
    }

    /*
     * Implementation Note.
     * The title is the native title, plus the layout file name when a
     * non-default layout is open.
     */
    @Override
    public Supplier<String> titleFormatter() {
        // For example, with native title T and a non-default layoutFile /data/plant.mv the result
        // is "T Display: plant.mv"; with a blank or default layout it is "T Display".
        return () -> {
            final boolean usingDefault = ComponentUtils.isBlank(layoutFile)
                ? true : getFileManager().isDefaultLayoutPath(layoutFile);
            final StringBuilder builder = new StringBuilder(getNativeTitle()).append(" Display");
            if (!usingDefault) {
                builder.append(": ").append(layoutFile.getName());
            }
            return builder.toString();
        };
    }

    /**
     * Both host operations act directly on the desktop pane, so frames added here are the ones
     * that searches and the layout serialization see.
     */
    @Override
    public void add(JInternalFrame frame) {
        getDesktop().add(frame);
    }

    @Override
    public void remove(JInternalFrame frame) {
        getDesktop().remove(frame);
    }

    /**
     * Driven by the serialization state listener. true shows the helper in the Connecting state
     * with a loading message. false disposes it, and the next getHelper call then builds a fresh
     * one.
     */
    public void setLayoutLoading(boolean loading) {
        if (loading) {
            final WindowHelper.DesktopHelper helper = getHelper();
            helper.setMessage(DesktopUtils.ServerState.Connecting, "Loading Configuration...");
            helper.setState(DesktopUtils.ServerState.Connecting);
        }
        else {
            disposeHelper();
        }
    }

    /**
     * The message update is handed to DesktopUtils.executeSwing, and getHelper creates a helper
     * first if none exists.
     */
    public void setHelperMessage(String message) {
        DesktopUtils.executeSwing(() -> {
            getHelper().setMessage(message);
        });
    }

    /**
     * Generate or return a previously created helper.
     *
     * @return a helper
     */
    private WindowHelper.DesktopHelper getHelper() {
        // The check and the read both happen under lock. Construction is handed to
        // DesktopUtils.executeSwing, and the method returns whatever helper holds once that call
        // returns.
        final WindowHelper.DesktopHelper current;
        synchronized (lock) {
            if (helper == null) {
                DesktopUtils.executeSwing(() -> {
                    helper = new WindowHelper.DesktopHelper(this);
                });
            }
            current = helper;
        }
        return current;
    }

    /**
     * Dispose of the helper.
     */
    private void disposeHelper() {
        // helper is set to null under lock whether or not one existed, so the next getHelper call
        // builds a new one.
        synchronized (lock) {
            if (helper != null) {
                DesktopUtils.executeSwing(() -> {
                    helper.dispose();
                });
            }
            helper = null;
        }
    }

    /**
     * Replaces the cached state that analyzeLayout compares against, and brings the frame's
     * maximized flag in line with it. The frame gets MAXIMIZED_BOTH when the saved window was
     * maximized and 0 (normal) when it was not. No call is made when the two already match.
     */
    @Override
    public void setApplicationInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
        // update the frame state
        WindowInfo applicationWindowInfo = appInfo.getApplicationWindowInfo();
        // A bitwise test, because extended state can combine flags; a frame that is both iconified
        // and maximized still counts as maximized.
        final boolean currentlyMaximized = (getExtendedState() & Frame.MAXIMIZED_BOTH) != 0;
        final boolean maximized = applicationWindowInfo.isMaximized();
        if (maximized != currentlyMaximized) {
            setExtendedState(maximized ? Frame.MAXIMIZED_BOTH : 0);
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return appInfo;
    }

    /**
     * Delegates to the shared handler and returns the live state; unlike saveLayout it does not
     * update appInfo.
     */
    @Override
    public ApplicationInfo serialize() throws IllegalStateException {
        return getSerializationHandler().serialize();
    }

    /**
     * Returns the internal browser frame showing help. It returns null when the external browser
     * is used or when an exception occurs before the frame is created. Failures are logged at
     * SEVERE instead of being propagated.
     */
    JInternalFrame openHelpFrame(String csh) {
        InternalBrowserFrame helpFrame = null;
        try {
            // convert path to URI (java way then our way)
            String uri = externalHelpFile.toURI().normalize().toString();
            if (uri.toLowerCase().startsWith("file")) {
                if (uri.contains("file:/") && !uri.contains("file:///")) {
                    uri = uri.replace("file://", "file:///").replace("file:/", "file:///");
                }
            }

            // add csh map
            if (csh != null && !csh.isEmpty()) {
                // lookup spot on in the map
                String spot = CSHProperties.getProperty(csh, "");
                // An unknown or empty context key yields an empty spot, so no map number is
                // appended and the manual opens at its index. doHelp passes null and always takes
                // this path.
                if (!spot.isEmpty()) {
                    // append the map number
                    uri += "?rhmapno=" + spot;
                }
            }
            // open external (our chosen browser)
            if (Browser.isExternalBrowserRequested()) {
                Browser.openExternalBrowser(uri);
            }
            else {
                // Each call builds a new help frame, passed through CachedPositioningHandler. Its
                // size is fixed at 1000 by 700 after it becomes visible, and it is brought to the
                // front before loading.
                helpFrame = CachedPositioningHandler.getDefault()
                    .newInstance(new InternalBrowserFrame());
                helpFrame.setMenuEnabled(false);
                helpFrame.setContextMenuEnabled(true);
                helpFrame.setTitle("MissionView Display Manual");
                helpFrame.setVisible(true);
                helpFrame.setSize(1000, 700);
                desktop.add(helpFrame);
                helpFrame.toFront();
                // need target set before we load the frame
                helpFrame.setTarget(uri);
                helpFrame.load();
            }
        }
        catch (Exception e) {
            LoggingManager.getDefault().standard()
                .log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return helpFrame;
    }

    /**
     * What happens when we close. Specific to the top level frame, not all
     * frames.
     */
    private void closing() {
        /**
         * Handle lifecycle for all ShutdownHandlers (before changing serialization!)
         */
        try {
            // Each ShutdownHandler found on the desktop gets preShutdown before any gets
            // handleChangedState. Both passes run before the save prompt below, so they have run
            // even if the user then cancels the exit. An exception stops the remaining calls and
            // is logged, but closing carries on.
            final Collection<ShutdownHandler> handlers = InternalFrameHost.search(ShutdownHandler.class,
                InternalFrameHost.SearchParams.all(true));
            /**
             * There is an order to this.
             */
            handlers.stream().forEach(handler -> handler.preShutdown());
            handlers.stream().forEach(handler -> handler.handleChangedState());
        }
        catch (Exception ex) {
            logger.log(LevelInfo.APPLICATION.level(Level.SEVERE), ex.getLocalizedMessage(), ex);
        }

        /**
         * Detect differences in the current application layout
         */
        boolean clear = false;

        // Only a non-default layout, and only while the serialization handler is idle, is checked
        // for unsaved changes here. The default layout is saved by serializeOnClose without
        // asking.
        final Path layoutPath = layoutFile.toPath();
        if (!getFileManager().isDefaultLayoutPath(layoutPath)
            && getSerializationHandler().getState().is(SerializationHandler.State.Idle)) {

            /**
             * We have a non-default layout open
             */
            final ApplicationInfo.Analysis analysis = analyzeLayout();
            // An invalid analysis, or one with no differences, skips the prompt and leaves clear
            // false.
            if (analysis.valid() && !analysis.equal()) {
                /**
                 * But it has changes.
                 */
                boolean promptUser = GlobalSettings.getBoolean("Layout.promptToSaveOnClose");

                int result = JOptionPane.YES_OPTION;
                if (promptUser) {
                    result = JOptionPane.showConfirmDialog(this,
                        "<html>Do you want to save changes to the current layout before exiting?<br>"
                        + "Differences " + analysis.summarize() + "<br><br>Current layout file:<br>" + layoutPath.toString(),
                        "Save Layout Options",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                    // Cancel or a closed dialog keeps the application open. DO_NOTHING_ON_CLOSE
                    // stops the frame from disposing itself after this windowClosing callback
                    // returns.
                    if (JOptionPane.CANCEL_OPTION == result || JOptionPane.CLOSED_OPTION == result) {
                        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                        return;
                    }
                }
                // clear controls whether serializeOnClose also writes the open layout file, with
                // its layout target set to null. Prompting off gives true, prompting on with Yes
                // gives true, and No gives false. With false the layout file is left as it was,
                // but the default layout's pointer is still updated.
                clear = !promptUser || JOptionPane.YES_OPTION == result;
            }
        }

        /*
         * Past the point of no return in shutting down.
         */
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // From here the close cannot be cancelled. The frame disposes after this callback returns,
        // and isShuttingDown now reports true.
        disposing = true;
        /*
         * No need to monitor any longer.
         */
        EventDispatchThreadHangMonitor.shutdown();
        /*
         * Serialize if possible/allowed.
         */
        serializeOnClose(clear);
        /*
         * Fail or proceed with shutdown
         */
        Optional<Throwable> caught = Optional.empty();

        /**
         * Remove property change listeners before disposing children.
         */
        new DesktopUtils.PropertyChangeCleanup().accept(this);

        // Clean up, shutting down what we've changed
        try {
            // Children are destroyed only after serialization, so the layout is captured while its
            // windows still exist. A failure here sets exit code 1 and passes the exception on to
            // Application.shutdown.
            DesktopUtils.forEach(desktop, new DesktopUtils.DestroyerOfWorlds());
        }
        catch (Exception ex) {
            // failure state
            closeResult = 1;
            caught = Optional.of(ex);
        }
        // closeResult may already be 1 from a failure in serializeOnClose, so the exit code
        // reflects a failure in either step.
        Application.shutdown(closeResult, caught);
    }

    /**
     * Skipped in kiosk mode so the frame stays non-displayable until the constructor has called
     * setUndecorated.
     */
    @Override
    public void pack() {
        if (!DesktopUtils.isKiosk()) {
            super.pack();
        }
    }

    @Override
    public void dispose() {

        // Guarded so a second call does nothing. disposing is set first so isShuttingDown is true
        // while children are released. A runtime failure while releasing them is logged at debug
        // level and does not stop super.dispose.
        if (!isDisposed()) {
            disposing = true;
            try {
                DesktopUtils.dispose((Disposable) desktop, logPane, svrDiscoverFrame, mgmtFrame,
                    alarmMgmtFrame, alarmDisplayFrame, favoritesFrame);
            }
            catch (RuntimeException ex) {
                LogMessageBuilder.create().context(getClass().
                    getSimpleName() + "-dispose").debug().error(ex).log();
            }
            super.dispose();
        }
    }

    /**
     * True from the moment closing or dispose begins, not only once the frame is fully disposed.
     */
    boolean isShuttingDown() {
        return isDisposed() || disposing;
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing a disposed frame is refused with ObjectDisposedException; hiding one is still
        // allowed.
        if (visible && isDisposed()) {
            throw new Disposable.ObjectDisposedException(this.getClass() + " is disposed");
        }

        super.setVisible(visible);

        /**
         * Secure the credentials store once, on first show.
         */
        if (visible && secureCheck.on()) {
            // Runs only on the first visible show. secureCheck starts on and is flipped right
            // after securing, so later shows, including one after a hide, skip this.
            CredentialsStore.secure();
            secureCheck.flip();
        }
    }

    /**
     * Retrieve a top level application logger.
     *
     * @return logger instance
     */
    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }

    /**
     * Retrieve a specific named application logger.
     *
     * @param context logger name to retrieve
     * @return logger instance
     */
    public Logger getLogger(String context) {
        // Only the exact notification-panel logger name maps to the flyover logger; every other
        // name, including unknown ones, gets the standard logger. A null name throws
        // NullPointerException from the string switch.
        final LoggingManager manager = LoggingManager.getDefault();
        switch (context) {
            case "com.sybero.desktop.LoggingManager.NotificationPanelLogger":
                return manager.flyover();
            default:
                return manager.standard();
        }
    }

    /**
     * One-shot switch that setVisible consumes on the first show.
     */
    private final DesktopUtils.Switch secureCheck = DesktopUtils.Switch.of(true);
    /**
     * Shared by the Help menu update items, the Install Now notice button and the startup check.
     */
    private final UpdateService updateService = new UpdateService();
    private final ComponentUtils.ConstrainedToggleButtonModel licenseModel;
    /**
     * Empty when the constructor received no splash screen.
     */
    private final Optional<SplashScreen> splash;

    @Override
    public Component getRootContext() {
        return this;
    }

    /**
     * The cast holds because initComponents creates the desktop as an NaDesktopPane.
     */
    @Override
    public NaDesktopPane getDesktop() {
        return (NaDesktopPane) desktop;
    }

    /**
     * Reflects layoutFile at the time of the call; open, new, close-layout and save-as all change
     * it.
     */
    @Override
    public Path getSerializationPath() {
        return layoutFile.toPath();
    }

    @Override
    public WindowInfo getSerializationData() {
        return new WindowInfo(this);
    }

    /*
     * Implementation Note:
     * This handles layout deserialize failure most
     * at startup.
     */
    @Override
    public void setSerializationData(WindowInfo info) {

        // Window state and the startup-failure hint are applied only on the first call. Every call
        // refreshes the title and the layout menu items through resolveSerialize.
        if (!bDeserializedOnce) {
            super.setSerializationData(info);
            // Assumes the hint, when present, is an Exception; a value of any other type throws
            // ClassCastException here.
            final Exception hint = (Exception) info.getValue(HINT_STARTUP_FAILURE);
            // Note: Center upon failure, restore location, keeps the user from having to hunt it down.
            /*
             * Restore or center.
             */
            if (hint != null) {
                setLocationRelativeTo(null);
            }
            /*
             * Warn.
             */
            if (hint != null) {
                // Queued with invokeLater so that the dialog appears after the current
                // serialization call has returned.
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(this,
                        new String[] {
                            hint.getLocalizedMessage(),
                            " ",
                            "Application starting with defaults."
                        },
                        "Start Failure",
                        JOptionPane.ERROR_MESSAGE);
                });
            }
        }

        resolveSerialize();
        bDeserializedOnce = true;
    }

    /**
     * A path that does not exist is ignored and layoutFile is left unchanged.
     */
    public void setSerialzationPath(Path path) {
        if (Files.exists(path)) {
            layoutFile = path.toFile();
            resolveSerialize();
        }
    }

    /**
     * Save Layout and Close Layout are enabled only for a non-default layout; the default layout
     * is saved by serializeOnClose instead. The title is refreshed in the same pass.
     */
    private void resolveSerialize() {

        final boolean isDefault = getFileManager()
            .isDefaultLayoutPath(layoutFile);

        updateTitle();

        // handle activation of close layout menu
        closeLayoutMenuItem.setEnabled(!isDefault);
        saveMenuItem.setEnabled(closeLayoutMenuItem.isEnabled());
    }

    /**
     * Empty because initComponents builds the whole menu bar in this class.
     */
    @Override
    protected void initMenuing() {
        // do nothing, we are menued in source.
    }

    /**
     * Builds each menu and item and wires each action to its do handler. Several menus come from
     * MenuManager and FavoriteManager instead of being created here, which is why MenuManager must
     * exist before this runs. It ends with pack, which does nothing in kiosk mode.
     */
    private void initComponents() {
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        desktop = new NaDesktopPane(this);
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        newLayoutMenuItem = new JMenuItem();
        openMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        closeLayoutMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        serversMenu = MenuManager.getDefault().servers();
        serverMgmtItem = new JMenuItem();
        autoDiscoverServersMenuItem = new LicenseConstrainedMenuItem();
        addServerMenuItem = new JMenuItem();
        favoritesMenu = FavoriteManager.getDefault().favorites();
        favoritesMenuItem = new JMenuItem();
        openMenu = new JMenu();
        drawingOpenMenuItem = new OpenDrawingMenuItem();
        loggerMenuItem = new LogTableInternalPane.LRMenuItem();
        tableMenuItem = new TableInternalPane.TableMenuItem();
        chartMenuItem = new SimpleGlgChartInternalFrame.ChartMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        webOpenMenuItem = new Browser.OpenWebAddressMenuItem();
        alarmsMenu = new LicenseConstrainedMenu();
        alarmConfigItem = new LicenseConstrainedMenuItem();
        alarmdDisplayItem = new LicenseConstrainedMenuItem();
        muteButton = new JCheckBoxMenuItem();
        optionsMenu = new JMenu();
        settingsMenu = MenuManager.getDefault().createSettings();
        windowMenu = MenuManager.getDefault().windows();
        openPagesMenu = MenuManager.getDefault().openWindows();
        messagesItem = MenuManager.getDefault().createMessages();
        closeAllItem = MenuManager.getDefault().closeAll();
        organizeMenu = new JMenu();
        orgByServerItem = new JMenuItem();
        helpMenu = new JMenu();
        helpItem = new JMenuItem();
        // Building the collect item calls getHelper, so a progress helper already exists once menu
        // construction is done.
        collectDataItem = createCollectItem();
        checkForUpdateItem = new JMenuItem();
        installUpdateMenuItem = new JMenuItem();
        licenseItem = new JMenuItem();
        aboutItem = new JMenuItem();

        // DISPOSE_ON_CLOSE is the starting close operation. closing switches to
        // DO_NOTHING_ON_CLOSE when the user cancels the save prompt, and back to DISPOSE_ON_CLOSE
        // once shutdown is committed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        menuBar.setName("mainAppMenu"); // No I18N

        fileMenu.setMnemonic('f');
        fileMenu.setText("File"); // No I18N

        newLayoutMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/layer.png"))); // No I18N
        newLayoutMenuItem.setMnemonic('o');
        newLayoutMenuItem.setText("New Layout..."); // No I18N
        newLayoutMenuItem.setToolTipText("Create a new, empty layout, retaining other attributes"); // No I18N
        newLayoutMenuItem.setName("newLayoutMenuItem"); // No I18N
        newLayoutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doNewLayout(evt);
            }
        });
        fileMenu.add(newLayoutMenuItem);

        openMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/layout.png"))); // No I18N
        openMenuItem.setMnemonic('o');
        openMenuItem.setText("Open Layout..."); // No I18N
        openMenuItem.setToolTipText("Open a layout file"); // No I18N
        openMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doOpenLayout(evt);
            }
        });
        fileMenu.add(openMenuItem);

        saveMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk.png"))); // No I18N
        saveMenuItem.setMnemonic('s');
        saveMenuItem.setText("Save Layout"); // No I18N
        saveMenuItem.setToolTipText("Save the current layout"); // No I18N
        saveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSaveLayout(evt);
            }
        });
        fileMenu.add(saveMenuItem);

        closeLayoutMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/application-export.png"))); // No I18N
        closeLayoutMenuItem.setMnemonic('s');
        closeLayoutMenuItem.setText("Close Layout"); // No I18N
        closeLayoutMenuItem.setToolTipText("Close the current layout and go back to default"); // No I18N
        // Starts disabled because the default layout is open at first; resolveSerialize enables it
        // for any other layout.
        closeLayoutMenuItem.setEnabled(false);
        closeLayoutMenuItem.setName("closeLayoutMenuItem"); // No I18N
        closeLayoutMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doCloseLayout(evt);
            }
        });
        fileMenu.add(closeLayoutMenuItem);

        saveAsMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk-rename.png"))); // No I18N
        saveAsMenuItem.setMnemonic('s');
        saveAsMenuItem.setText("Save Layout As..."); // No I18N
        saveAsMenuItem.setToolTipText("Save the current layout into a new file"); // No I18N
        saveAsMenuItem.setName("saveAsMenuItem"); // No I18N
        saveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSaveLayoutAs(evt);
            }
        });
        fileMenu.add(saveAsMenuItem);

        exitMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/cross-button.png"))); // No I18N
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setText("Exit"); // No I18N
        exitMenuItem.setToolTipText("Exit this application"); // No I18N
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doExit(evt);
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        serversMenu.setMnemonic('h');
        serversMenu.setText("Servers"); // No I18N

        serverMgmtItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/server_edit.png"))); // No I18N
        serverMgmtItem.setText("Manage..."); // No I18N
        serverMgmtItem.setToolTipText("Open the servers management window");
        serverMgmtItem.setName("serverMgmtItem"); // No I18N
        serverMgmtItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doConfigureServers(evt);
            }
        });
        serversMenu.add(serverMgmtItem);

        autoDiscoverServersMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/servers-network.png"))); // No I18N
        autoDiscoverServersMenuItem.setText("Discover..."); // No I18N
        autoDiscoverServersMenuItem.setName("autoDiscoverServersMenuItem"); // No I18N
        autoDiscoverServersMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDiscoverServers(evt);
            }
        });
        serversMenu.add(autoDiscoverServersMenuItem);

        addServerMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/add.png"))); // No I18N
        addServerMenuItem.setText("Add..."); // No I18N
        addServerMenuItem.setToolTipText("Add another server"); // No I18N
        addServerMenuItem.setName("addServerMenuItem"); // No I18N
        addServerMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAddServer(evt);
            }
        });
        serversMenu.add(addServerMenuItem);

        menuBar.add(serversMenu);

        favoritesMenu.setMnemonic('e');
        favoritesMenu.setText("Favorites"); // No I18N

        favoritesMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/list.png"))); // No I18N
        favoritesMenuItem.setText("Manage..."); // No I18N
        favoritesMenuItem.setToolTipText("Open the favorites management window");
        favoritesMenuItem.setName("favoritesMenuItem"); // No I18N
        favoritesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doFavorites(evt);
            }
        });
        favoritesMenu.add(favoritesMenuItem);

        menuBar.add(favoritesMenu);

        openMenu.setText("Open");
        openMenu.setName("openMenu"); // No I18N

        drawingOpenMenuItem.setIcon(DesktopUtils.chartPlotterIcon);
        drawingOpenMenuItem.setMnemonic('o');
        drawingOpenMenuItem.setText("Drawing...");
        drawingOpenMenuItem.setToolTipText("Open a drawing");
        drawingOpenMenuItem.setName("drawingOpenMenuItem"); // No I18N
        openMenu.add(drawingOpenMenuItem);

        loggerMenuItem.setText("Subscription Logger/Replayer");
        loggerMenuItem.setToolTipText("Open a Subscription Logger/Replayer window");
        loggerMenuItem.setActionCommand("Logger...");
        loggerMenuItem.setInheritsPopupMenu(true);
        loggerMenuItem.setName("loggerMenuItem"); // No I18N
        openMenu.add(loggerMenuItem);

        tableMenuItem.setText("Subscription Table");
        tableMenuItem.setToolTipText("Open a Subscription Table window");
        tableMenuItem.setActionCommand("Logger...");
        tableMenuItem.setInheritsPopupMenu(true);
        tableMenuItem.setName("tableMenuItem"); // No I18N
        openMenu.add(tableMenuItem);

        chartMenuItem.setText("Subscription Real-Time Chart");
        chartMenuItem.setToolTipText("Open a Subscription Real-Time Chart window");
        chartMenuItem.setActionCommand("Logger...");
        chartMenuItem.setInheritsPopupMenu(true);
        chartMenuItem.setName("chartMenuItem"); // No I18N
        openMenu.add(chartMenuItem);

        jSeparator1.setName("jSeparator1"); // No I18N
        openMenu.add(jSeparator1);

        webOpenMenuItem.setText("Web page...");
        webOpenMenuItem.setToolTipText("Open a web page");
        webOpenMenuItem.setName("webOpenMenuItem"); // No I18N
        openMenu.add(webOpenMenuItem);

        menuBar.add(openMenu);

        alarmsMenu.setMnemonic('h');
        alarmsMenu.setText("Alarms");
        alarmsMenu.setName("alarmsMenu"); // No I18N

        alarmConfigItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/setting_tools.png"))); // No I18N
        alarmConfigItem.setText("Manage..."); // No I18N
        alarmConfigItem.setToolTipText("Open the servers management window");
        alarmConfigItem.setName("alarmConfigItem"); // No I18N
        alarmConfigItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAlarmWindows(evt);
            }
        });
        alarmsMenu.add(alarmConfigItem);

        alarmdDisplayItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/alarm_bell.png"))); // No I18N
        alarmdDisplayItem.setText("Display Alarms"); // No I18N
        alarmdDisplayItem.setToolTipText("Add another server"); // No I18N
        alarmdDisplayItem.setName("alarmdDisplayItem"); // No I18N
        alarmdDisplayItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAlarmWindows(evt);
            }
        });
        alarmsMenu.add(alarmdDisplayItem);

        muteButton.setText("Mute All Audio");
        muteButton.setName("muteButton"); // No I18N
        alarmsMenu.add(muteButton);

        menuBar.add(alarmsMenu);

        optionsMenu.setText("Options");
        optionsMenu.setName("optionsMenu"); // No I18N

        settingsMenu.setName("settingsMenu"); // No I18N
        optionsMenu.add(settingsMenu);

        menuBar.add(optionsMenu);

        windowMenu.setMnemonic('f');
        windowMenu.setText("Window");
        windowMenu.setName("windowMenu"); // No I18N

        openPagesMenu.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/blue-folder-open-document-text.png"))); // No I18N
        openPagesMenu.setText("Open Windows");
        openPagesMenu.setToolTipText("List of currently open windows"); // No I18N
        openPagesMenu.setName("openPagesMenu"); // No I18N
        windowMenu.add(openPagesMenu);

        messagesItem.setName("messagesItem"); // No I18N
        windowMenu.add(messagesItem);

        closeAllItem.setIcon(ResourceUtils.blackClose);
        closeAllItem.setText("Close All Windows"); // No I18N
        closeAllItem.setName("closeAllItem"); // No I18N
        closeAllItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doCloseAll(evt);
            }
        });
        windowMenu.add(closeAllItem);

        organizeMenu.setText("Organize"); // No I18N
        organizeMenu.setName("organizeMenu"); // No I18N

        orgByServerItem.setText("By Server"); // No I18N
        orgByServerItem.setName("orgByServerItem"); // No I18N
        orgByServerItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doOrganizeByServer(evt);
            }
        });
        organizeMenu.add(orgByServerItem);

        windowMenu.add(organizeMenu);

        menuBar.add(windowMenu);

        helpMenu.setText("Help"); // No I18N
        helpMenu.setName("helpMenu"); // No I18N

        helpItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/help.png"))); // No I18N
        helpItem.setText("MissionView Manual");
        helpItem.setToolTipText("Open MissionView Manual (MissionView Display chapter) documentation");
        helpItem.setName("helpItem"); // No I18N
        helpItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doHelp(evt);
            }
        });
        helpMenu.add(helpItem);

        collectDataItem.setName("collectDataItem"); // No I18N
        helpMenu.add(collectDataItem);

        checkForUpdateItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/updater_16.png"))); // No I18N
        checkForUpdateItem.setText("Check for update");
        checkForUpdateItem.setToolTipText("Check for MissionView updates now");
        checkForUpdateItem.setName("checkForUpdateItem"); // No I18N
        checkForUpdateItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doCheckForUpdate(evt);
            }
        });
        helpMenu.add(checkForUpdateItem);

        installUpdateMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/tick.png"))); // No I18N
        installUpdateMenuItem.setText("Install update");
        installUpdateMenuItem.setToolTipText("Install MissionView update");
        installUpdateMenuItem.setActionCommand("Install Update");
        installUpdateMenuItem.setName("installUpdateMenuItem"); // No I18N
        installUpdateMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doInstallUpdate(evt);
            }
        });
        helpMenu.add(installUpdateMenuItem);

        licenseItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/license_management.png"))); // No I18N
        licenseItem.setText("Licensing");
        licenseItem.setToolTipText("Perform licensing operations");
        licenseItem.setName("licenseItem"); // No I18N
        licenseItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doLicense(evt);
            }
        });
        helpMenu.add(licenseItem);

        aboutItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/information.png"))); // No I18N
        aboutItem.setText("About"); // No I18N
        aboutItem.setName("aboutItem"); // No I18N
        aboutItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAbout(evt);
            }
        });
        helpMenu.add(aboutItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Exit goes through the same WINDOW_CLOSING path as the window's close button, so both share
     * the save prompt and the shutdown sequence.
     */
    private void doExit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doExit
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }//GEN-LAST:event_doExit

    private void doOpenLayout(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doOpenLayout
        try {
            // The chooser starts from a location that resolveDefaultLayoutPath derives from the
            // current layout.
            Path start = getFileManager().resolveDefaultLayoutPath(layoutFile.toPath());
            File open = getFileManager().open(this, SERIALIZATION_FILTER, start, true);
            if (open != null) {
                // NoSave is the default, so when there are no unsaved differences the chosen file
                // opens at once.
                DesktopUtils.SaveOption result = DesktopUtils.SaveOption.NoSave;
                final ApplicationInfo.Analysis analysis = analyzeLayout();
                /*
                 * Prompt to save pending layout changes.
                 */
                if (analysis.valid() && !analysis.equal()) {
                    /*
                     * Reopen same layout differently.
                     */
                    if (open.equals(layoutFile)) {
                        // Reopening the current file can only discard changes. OK maps to NoSave,
                        // and anything else, including closing the dialog, maps to Cancel, which
                        // makes handleOpenLayoutOption return without changes.
                        int choice = JOptionPane.showConfirmDialog(this, new String[] {
                            "You have selected the existing layout to be reopened.",
                            "Differences " + analysis.summarize(),
                            " ",
                            "Do you want to proceed and abandon all changes?"
                        }, "Reopen Layout", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                        result = choice != JOptionPane.OK_OPTION
                            ? DesktopUtils.SaveOption.Cancel : DesktopUtils.SaveOption.NoSave;
                    }
                    /*
                     * Standard layout swap.
                     */
                    else {
                        // A different file goes through queryLayout, which may save the default
                        // layout without asking.
                        result = queryLayout();
                    }
                }
                /*
                 * Open new layout.
                 */
                handleOpenLayoutOption(result, open);
            }
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            JOptionPane.showMessageDialog(getDesktop(),
                ex.getLocalizedMessage(),
                "Open Failure", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doOpenLayout

    private void doSaveLayout(ActionEvent evt) {//GEN-FIRST:event_doSaveLayout
        try {
            // Writes to the current layoutFile through a temp file. On success appInfo becomes the
            // saved state, which is the baseline for later comparisons.
            saveLayout(layoutFile.toPath());
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            JOptionPane.showMessageDialog(getDesktop(),
                ex.getLocalizedMessage(),
                "Save Layout Failure", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doSaveLayout

    private void doSaveLayoutAs(ActionEvent evt) {//GEN-FIRST:event_doSaveLayoutAs
        try {
            Path start = getFileManager().resolveDefaultLayoutPath(layoutFile.toPath());
            File save = getFileManager().save(this, SERIALIZATION_FILTER, start);
            // handle save of existing file
            if (save != null && save.exists()) {
                // Cancel or closing the dialog drops the save.
                if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(getDesktop(),
                    "File already exists, do you want to overwrite?",
                    "File Exists",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE)) {
                    save = null;
                }
            }
            // handle save
            if (save != null) {
                // layoutFile is switched to the new file before saving, so doSaveLayout writes
                // there. resolveSerialize then updates the title and enables Save and Close Layout
                // for it.
                layoutFile = SerializationHandler.openOrCreateLayout(save);
                LogMessageBuilder.create(LevelInfo.APPLICATION)
                    .operation("saveLayoutAs").add(layoutFile).log();
                doSaveLayout(evt);
                resolveSerialize();
            }
        }
        catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            JOptionPane.showMessageDialog(getDesktop(),
                ex.getLocalizedMessage(),
                "Save As Layout Failure", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doSaveLayoutAs

    private void doAbout(ActionEvent evt) {//GEN-FIRST:event_doAbout
        // The about frame is added to the desktop again whenever it has lost its desktop pane,
        // before it is shown and raised.
        if (aboutFrame.getDesktopPane() == null) {
            desktop.add(aboutFrame);
        }
        aboutFrame.setVisible(true);
        aboutFrame.toFront();
    }//GEN-LAST:event_doAbout

    private void doHelp(ActionEvent evt) {//GEN-FIRST:event_doHelp
        // use communicated help stream
        if (externalHelpFile != null) {
            openHelpFrame(null);
        }
    }//GEN-LAST:event_doHelp

    private void doCheckForUpdate(ActionEvent evt) {//GEN-FIRST:event_doCheckForUpdate
        try {
            // A check started from the menu is marked as not coming from the notice button, so the
            // notice panel is left alone when the updater exits.
            updateService.launchStandaloneUpdater(new UpdaterLaunchCallback("Standalone updater", false));
        }
        catch (UpdateService.UpdateLaunchException ex) {
            JOptionPane.showMessageDialog(getDesktop(), ex.getMessage(), "Check for Updates", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doCheckForUpdate

    private void doInstallUpdate(ActionEvent evt) {//GEN-FIRST:event_doInstallUpdate
        try {
            // evt is null only when the notice panel's Install Now button calls this, and that
            // sets fromButton, so an updater that exits without installing hides the notice. The
            // Help menu item passes its event and leaves the notice showing.
            updateService.installAvailableUpdate(new UpdaterLaunchCallback("Silent updater", evt == null));
        }
        catch (UpdateService.UpdateLaunchException ex) {
            JOptionPane.showMessageDialog(getDesktop(), ex.getMessage(), "Install Update", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doInstallUpdate

    /**
     * Opens the add-server dialog owned by the server management frame without restoring that
     * frame.
     */
    private void doAddServer(ActionEvent evt) {//GEN-FIRST:event_doAddServer
        // utilize an add server dialog in the server management frame
        mgmtFrame.executeAddServer();
    }//GEN-LAST:event_doAddServer

    /**
     * The management frames are built once in the constructor; these handlers only restore them
     * through DesktopUtils.restore.
     */
    private void doConfigureServers(ActionEvent evt) {//GEN-FIRST:event_doConfigureServers
        DesktopUtils.restore(mgmtFrame);
    }//GEN-LAST:event_doConfigureServers

    private void doLicense(ActionEvent evt) {//GEN-FIRST:event_doLicense
        // Deactivation is handed the shared helper from getHelper, which creates one if none
        // exists.
        LicensingManager.getDefault().deactivate(getHelper());
    }//GEN-LAST:event_doLicense

    private void doCloseLayout(ActionEvent evt) {//GEN-FIRST:event_doCloseLayout
        try {
            // Captured before handleOpenLayoutOption changes layoutFile, so the log names the
            // layout being closed. Closing returns to the default layout after the usual save
            // query, and a Cancel leaves everything as it was.
            Path was = getSerializationPath();
            DesktopUtils.SaveOption result = queryLayout();
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("closeLayout")
                .add("previous", was)
                .add("open", getFileManager().getDefaultLayoutPath())
                .log();
            handleOpenLayoutOption(result, getFileManager().getDefaultLayoutPath().toFile());
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            JOptionPane.showMessageDialog(getDesktop(),
                ex.getLocalizedMessage(),
                "Open Failure", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_doCloseLayout

    private void doNewLayout(ActionEvent evt) {//GEN-FIRST:event_doNewLayout
        Path start = getFileManager().resolveDefaultLayoutPath(layoutFile.toPath());
        // A null result from the chooser, such as a cancelled dialog, leaves everything untouched.
        File open = getFileManager().create(this, SERIALIZATION_FILTER, start);

        if (open != null) {
            // save existing layout
            DesktopUtils.SaveOption result = queryLayout();
            // Save writes the old layout first, NoSave drops its changes, and Cancel stops here
            // before any window is closed.
            if (DesktopUtils.SaveOption.Save == result) {
                doSaveLayout(evt);
            }
            else if (DesktopUtils.SaveOption.NoSave != result) {
                return;
            }

            // close existing windows/etc
            DesktopUtils.disposeWindows(InternalFrameHost.search(InternalFrameHost.SearchParams.all(true)));
            try {
                // new layout file
                final Path create = SerializationHandler.openOrCreateLayout(open).toPath();
                // build new app info to save to new layout file
                final ApplicationInfo saveInfo = saveLayout(create, (ApplicationInfo info) -> {
                    // The consumer edits the freshly serialized state before it is written. The
                    // new file keeps the other serialized attributes but has no windows, no
                    // favorites and no layout target.
                    info.clearWindows();
                    info.clearFavorites();
                    info.setLayout(null);
                });
                // track previous and new layout file
                final Path was = getSerializationPath();
                layoutFile = create.toFile();
                LogMessageBuilder.create(LevelInfo.APPLICATION).operation("newLayout")
                    .add("previous", was)
                    .add("open", layoutFile).log();
                // share layout file with serialization handler,
                // do not allow it to alter live context (just yet) pending deserialization.
                final SerializationHandler sHandler = getSerializationHandler();
                // The Ignore redirect mode is used, the same mode handleOpenLayoutOption uses for
                // the default layout. The saved state is then applied through deserialize and
                // setApplicationInfo, and resolveSerialize refreshes the title and menus.
                sHandler.configure(create, SerializationHandler.Redirect.Ignore);
                // deserialize
                sHandler.deserialize(saveInfo);
                // context changes to match saved layout
                setApplicationInfo(saveInfo);
                resolveSerialize();
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                JOptionPane.showMessageDialog(getDesktop(),
                    ex.getLocalizedMessage(),
                    "Create New Failure", JOptionPane.ERROR_MESSAGE);
            }
        }
    }//GEN-LAST:event_doNewLayout

    private void doFavorites(ActionEvent evt) {//GEN-FIRST:event_doFavorites
        DesktopUtils.restore(favoritesFrame);
    }//GEN-LAST:event_doFavorites

    private void doAlarmWindows(ActionEvent evt) {//GEN-FIRST:event_doAlarmWindows
        // Both alarm menu items share this handler. The event source picks which frame to restore,
        // and any other source does nothing.
        final Object source = evt.getSource();
        if (source == alarmConfigItem) {
            DesktopUtils.restore(alarmMgmtFrame);
        }
        else if (source == alarmdDisplayItem) {
            DesktopUtils.restore(alarmDisplayFrame);
        }
    }//GEN-LAST:event_doAlarmWindows

    private void doDiscoverServers(ActionEvent evt) {//GEN-FIRST:event_doDiscoverServers
        DesktopUtils.restore(svrDiscoverFrame);
    }//GEN-LAST:event_doDiscoverServers

    private void doCloseAll(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doCloseAll
        // Closes every internal frame the search finds, using the same call that runs before a
        // layout switch.
        DesktopUtils.disposeWindows(InternalFrameHost.search(InternalFrameHost.SearchParams.all(true)));
    }//GEN-LAST:event_doCloseAll

    private void doOrganizeByServer(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doOrganizeByServer
        // Organize all open windows by the server
        getDesktop().organize(NaDesktopPane.OrganizationType.Server);
    }//GEN-LAST:event_doOrganizeByServer

    /**
     * Retrieve the default file manager.
     *
     * @return General file access utility.
     */
    private FileManager getFileManager() {
        // Both accessors look up the shared default instance on each call instead of keeping a
        // reference in the frame.
        return FileManager.getDefault();
    }

    /**
     * Retrieve the default serialization handler.
     *
     * @return Application serialization utility.
     */
    public SerializationHandler getSerializationHandler() {
        return SerializationHandler.getDefault();
    }

    /**
     * Variable Declarations
     */
    private final AboutFrame aboutFrame = new AboutFrame();
    /**
     * The default return code of a successful close operation.
     */
    private int closeResult = 0;
    /**
     * Null when the help index was not found at startup; doHelp checks it before opening help.
     */
    private File externalHelpFile = null;
    /**
     * Maps context keys to help map numbers; stays empty when the help file or the mapping
     * resource is missing.
     */
    private final Properties CSHProperties = new Properties();
    /*
     * Shutting down has begun.
     */
    private boolean disposing = false;
    /*
     * Show error/severe log messages
     */
    private final LogIndicatorHandler logIndicator;
    private final InternalLogPane logPane;
    /*
     * Default is the resolved default from the layout file.
     */
    private File layoutFile;
    /*
     * The current serialization state of the application.
     */
    private ApplicationInfo appInfo = new ApplicationInfo();
    // Discovery
    private final ServerDiscoveryFrame svrDiscoverFrame;
    // Server Management
    private final ServerManagementFrame mgmtFrame;
    // Alarm Configuration
    private final AlarmManagementFrame alarmMgmtFrame;
    // Alarm Display
    private final AlarmDisplayFrame alarmDisplayFrame;
    // Aspect: Favorites manager-editor.
    private final FavoritesManagementFrame favoritesFrame;
    private final JButton severeLogButton;
    // The alarm mute indicator
    private final JButton alarmMuteButton;

    /**
     * Generated Components.
     */
    private javax.swing.JMenuItem aboutItem;
    private javax.swing.JMenuItem addServerMenuItem;
    private javax.swing.JMenuItem alarmConfigItem;
    private javax.swing.JMenuItem alarmdDisplayItem;
    private javax.swing.JMenu alarmsMenu;
    private javax.swing.JMenuItem autoDiscoverServersMenuItem;
    private javax.swing.JMenuItem chartMenuItem;
    private javax.swing.JMenuItem checkForUpdateItem;
    private javax.swing.JMenuItem closeAllItem;
    private javax.swing.JMenuItem closeLayoutMenuItem;
    private javax.swing.JMenuItem collectDataItem;
    private javax.swing.JDesktopPane desktop;
    private javax.swing.JMenuItem drawingOpenMenuItem;
    private javax.swing.JMenuItem exitMenuItem;
    private javax.swing.JMenu favoritesMenu;
    private javax.swing.JMenuItem favoritesMenuItem;
    private javax.swing.JMenu fileMenu;
    private javax.swing.JMenuItem helpItem;
    private javax.swing.JMenu helpMenu;
    private javax.swing.JMenuItem installUpdateMenuItem;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JMenuItem licenseItem;
    private javax.swing.JMenuItem loggerMenuItem;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem messagesItem;
    private javax.swing.JCheckBoxMenuItem muteButton;
    private javax.swing.JMenuItem newLayoutMenuItem;
    private javax.swing.JMenu openMenu;
    private javax.swing.JMenuItem openMenuItem;
    private javax.swing.JMenu openPagesMenu;
    private javax.swing.JMenu optionsMenu;
    private javax.swing.JMenuItem orgByServerItem;
    private javax.swing.JMenu organizeMenu;
    private javax.swing.JMenuItem saveAsMenuItem;
    private javax.swing.JMenuItem saveMenuItem;
    private javax.swing.JMenuItem serverMgmtItem;
    private javax.swing.JMenu serversMenu;
    private javax.swing.JMenuItem settingsMenu;
    private javax.swing.JMenuItem tableMenuItem;
    private javax.swing.JMenuItem webOpenMenuItem;
    private javax.swing.JMenu windowMenu;
    private JPanel updateNoticePanel;

    /**
     * Release notes shown in a tooltip are truncated after this many closing li tags.
     */
    private static final int MAX_TOOLTIP_LIST_ITEMS = 10;
    /**
     * Width of the table that wraps tooltip HTML, so that long notes wrap instead of forming one
     * wide line.
     */
    private static final int TOOLTIP_WIDTH_PX = 380;

    /**
     * Called from initComponents. The collect action is handed whatever getHelper returns at that
     * moment.
     */
    @SuppressWarnings("serial")
    public JMenuItem createCollectItem() {
        JMenuItem item = new MenuManager.JMenuItemEx();
        final CollectAction action = new CollectAction();
        action.setHelper(getHelper());
        item.setAction(action);
        return item;
    }

    // ===================== Update notice =====================

    /**
     * Perform the scheduled update availability check at startup. If the update
     * integration is not available, the related menu items are hidden and no check is
     * performed. If a new version is detected, a notice is added to the menu bar.
     */
    private void checkForUpdateWithApi() {
        // Install item stays hidden until an update is detected.
        installUpdateMenuItem.setVisible(false);

        // Without the update integration both update items stay hidden and no check runs.
        // Otherwise only the install item starts hidden, until StartupUpdateListener reports an
        // update.
        if (!updateService.isUpdateIntegrationAvailable()) {
            // No update integration: hide the check item and stop
            checkForUpdateItem.setVisible(false);
            return;
        }

        // Trigger a startup check if one is scheduled
        updateService.checkAtStartupIfScheduled(new StartupUpdateListener());
    }

    /**
     * Fills the empty notice panel created in the constructor with a version label and an Install
     * Now button on a pale yellow background, then shows it.
     */
    private void addUpdateNotice(UpdateService.UpdateInfo info, ActionListener installAction) {

        // Initialize the panel with flow layout (leading alignment) and padding
        JPanel updateInfoPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        updateInfoPanel.add(new JLabel("MissionView Display " + info.getVersion() + " is available."));

        // Generate an "Install Now" button
        JButton installButton = new JButton("Install Now"); // Create button

        // Release notes as a tooltip: hidden by default and
        // shown only when the user hovers
        String tip = buildTooltipHtml(info.getReleaseNotes());

        // buildTooltipHtml returns null for null or empty notes, and the button then gets no
        // tooltip at all.
        if (tip != null) {
            installButton.setToolTipText(tip);
        }
        installButton.addActionListener(installAction);
        updateInfoPanel.add(installButton);

        updateInfoPanel.setOpaque(true);
        updateInfoPanel.setBackground(new Color(255, 255, 200));
        updateInfoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        updateNoticePanel.add(updateInfoPanel, BorderLayout.WEST);
        updateNoticePanel.setVisible(true);
    }

    /**
     * Convert release notes into a compact (width-capped), tooltip-ready HTML
     * string. The body contents are taken, styles and scripts are stripped,
     * and at most the first {@link #MAX_TOOLTIP_LIST_ITEMS} list items are kept. If no
     * notes are present, {@code null} is returned (tooltip will be omitted).
     *
     * @param notes raw HTML fragment/document of the release notes
     * @return compact HTML suitable for a Swing tooltip
     */
    static private String buildTooltipHtml(String notes) {
        // Null or empty notes give null. Callers treat that as no tooltip, and
        // setToolTipText(null) on the install menu item removes any tooltip it had.
        if (notes == null || notes.isEmpty()) {
            return null;
        }
        String html = notes.trim();
        // Extract body content if present
        java.util.regex.Matcher bodyMatcher = java.util.regex.Pattern
            .compile("(?is)<body[^>]*>(.*?)</body>")
            .matcher(html);
        // (?is) makes matching case-insensitive and lets the dot cross newlines, and the lazy
        // group stops at the first closing body tag. When a body exists only its inner content is
        // kept; otherwise head blocks and html tags are removed.
        if (bodyMatcher.find()) {
            String body = bodyMatcher.group(1);
            html = body.trim();
        }
        else {
            // Remove any leading <head>...</head>, <html> and </html> tags.
            html = html.replaceAll("(?is)<head[^>]*>.*?</head>", "");
            html = html.replaceAll("(?is)</?html[^>]*>", "");
            html = html.trim();
        }
        // Strip style and script elements
        html = html.replaceAll("(?is)<style[^>]*>.*?</style>", "");
        // Style and script blocks are dropped together with their contents. replaceAll removes
        // every occurrence, not just the first.
        html = html.replaceAll("(?is)<script[^>]*>.*?</script>", "");

        // Take at most the first N list items; append cue if more exist
        int maxItems = MAX_TOOLTIP_LIST_ITEMS;
        // Find the cut index after the Nth </li>.
        java.util.regex.Matcher liMatcher = java.util.regex.Pattern.compile("(?i)</li>").matcher(html);
        // count tracks closing li tags as they are found. cut stays -1 unless a tenth is found, so
        // notes with fewer than ten items are kept whole and get no cue.
        int count = 0;
        int cut = -1;
        while (liMatcher.find()) {
            if (++count == maxItems) {
                cut = liMatcher.end();
                break;
            }
        }
        // With ten or more items, the text is cut just after the tenth closing li. The cut is then
        // extended to the end of the first closing ul or ol tag after that point, if there is one,
        // and the (more…) cue is appended.
        if (cut >= 0) {
            // Keep the list closing tag (ul/ol) following the Nth </li>.
            String remainder = html.substring(cut);
            java.util.regex.Matcher listClose = java.util.regex.Pattern
                .compile("(?i)</(ol|ul)>")
                .matcher(remainder);
            int insertAt = cut;
            if (listClose.find()) {
                insertAt = cut + listClose.end();
            }
            html = html.substring(0, insertAt) + "<p><i>(more…)</i></p>";
        }

        // Wrap in a width-capped table for a Swing tooltip.
        return "<html><table width=\"" + TOOLTIP_WIDTH_PX + "\"><tr><td>" + html + "</td></tr></table></html>";
    }

    /**
     * Callback for updater launches: logs how the updater exited and runs the
     * shutdown sequence when the updater requests it.
     */
    private final class UpdaterLaunchCallback implements UpdateService.InstallCallback {

        /**
         * Names the launch in the log entries written when the updater exits.
         */
        private final String label;
        /**
         * True only for launches from the notice panel's Install Now button; it lets an updater
         * that exits without installing hide that notice.
         */
        private final boolean fromButton;

        private UpdaterLaunchCallback(String label, boolean fromButton) {
            this.label = label;
            this.fromButton = fromButton;
        }

        @Override
        public void updaterExited(int exitCode, boolean fromSilentInstallFlow) {
            // Exit handling moves to the event thread. A silent-install exit is logged as an
            // install trigger. Any other exit is logged as not installing and, when started from
            // the notice button, hides the notice.
            SwingUtilities.invokeLater(() -> {
                if (fromSilentInstallFlow) {
                    LogMessageBuilder.create(LevelInfo.APPLICATION).operation("updater")
                        .add("source", label)
                        .add("exitCode", exitCode)
                        .message("install triggered").log();
                }
                else {
                    LogMessageBuilder.create(LevelInfo.APPLICATION).operation("updater")
                        .add("source", label)
                        .add("exitCode", exitCode)
                        .message("exited without installing").log();
                    if (fromButton) {
                        updateNoticePanel.setVisible(false);
                    }
                }
            });
        }

        @Override
        public void prepareShutdown() {
            // A shutdown request from the updater runs the same closing sequence as closing the
            // window, on the Swing thread through DesktopUtils.executeSwing. That sequence may
            // show the save prompt before it calls Application.shutdown.
            DesktopUtils.executeSwing(() -> closing());
        }
    }

    /**
     * Handle the result of a scheduled update check at application startup: in case of
     * an available update, present a notice in the menu bar and show the install
     * item with a compact release-notes tooltip. Log the outcome.
     */
    private final class StartupUpdateListener implements UpdateService.UpdateCheckListener {

        @Override
        public void updateAvailable(UpdateService.UpdateInfo info) {
            // The UI changes are queued on the event thread, while the log entry below is written
            // on the calling thread without waiting for them.
            SwingUtilities.invokeLater(() -> {
                // Install Now disables itself before starting the install, so it cannot start a
                // second launch. Calling with null marks the launch as coming from the button.
                addUpdateNotice(info, ev -> {
                    ((JButton) ev.getSource()).setEnabled(false);
                    doInstallUpdate(null);
                });
                installUpdateMenuItem.setVisible(true);
                // The install menu item shows the same truncated release notes as the notice
                // button.
                installUpdateMenuItem.setToolTipText(buildTooltipHtml(info.getReleaseNotes()));
            });
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("updateCheck")
                .add("version", info.getVersion())
                .message("scheduled update check found update").log();
        }

        @Override
        public void noUpdateAvailable() {
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("updateCheck")
                .message("scheduled update check no update found").log();
        }

        @Override
        public void updateCheckFailed(Throwable error) {
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("updateCheck")
                .add("error", error.getMessage())
                .message("scheduled update check failed").log();
        }
    }

    // ===================== Serialization =====================

    /**
     * Serialize the application state on close.
     *
     * @param clear save the open non-default layout with its layout target cleared
     */
    private void serializeOnClose(boolean clear) {

        final SerializationHandler serializationHandler = getSerializationHandler();
        // Any running deserialization is cancelled first. If the handler then reports a
        // cancellation, nothing is saved at all, not even alarm state, and only a warning is
        // logged.
        serializationHandler.cancelDeserialization();

        if (serializationHandler.isDeserializationCancelled()) {
            logger.log(Level.WARNING, "Cancelling deserialization, no need to serialize-on-close.");
        }
        else {
            try {
                /**
                 * Persist the alarm state
                 */
                AlarmManager.getDefault().handleChangedState();
                // Alarm state is persisted before any layout is written. A failure in any step
                // below skips the remaining saves and sets exit code 1.
                final Path layoutPath = layoutFile.toPath();
                final Path defaultLayoutPath = getFileManager().getDefaultLayoutPath();

                /**
                 * The default layout is open.
                 */
                if (getFileManager().isDefaultLayoutPath(layoutPath)) {
                    /**
                     * Save current application information
                     */
                    saveLayout(defaultLayoutPath);
                }
                else {
                    /**
                     * Optionally, clear the layout target.
                     */
                    if (clear) {
                        // With clear set, the open layout is saved with its layout target set to
                        // null; without it the layout file is not written at all.
                        saveLayout(layoutPath, (ApplicationInfo info) -> info.setLayout(null));
                    }
                    /**
                     * Point the default layout at the current layout.
                     */
                    final ApplicationInfo defInfo = SerializationHandler.load(defaultLayoutPath);
                    // If the default layout cannot be loaded, the pointer step is skipped without
                    // error. Otherwise the default layout's target is set to the open layout's
                    // path and the default file is rewritten through a new temp file. A no-op
                    // consumer replaces the INFO log that saveLayout(Path, Consumer) writes.
                    if (defInfo != null) {
                        defInfo.setLayout(layoutPath.toString());
                        final JsonObjectBuilder activity = JsonUtils.createObjectBuilder()
                            .add("request", "tempfile")
                            .add("action", "create")
                            .add("config", "deleteOnExit");
                        // An IOException while creating this temp file reaches the catch below,
                        // which sets exit code 1.
                        final Path create = serializationHandler.createTempLayoutFile("missionview");
                        activity.add("file", create.toAbsolutePath().toString())
                            .add("result", "success");
                        // New deleteOnExit
                        create.toFile().deleteOnExit();
                        // Save the default layout
                        final Optional<JsonObject> result = saveLayout(defInfo, defaultLayoutPath,
                            create, (Path path) -> {
                                // no-op
                            });
                        // Only a present save result is logged, merged with the temp-file activity
                        // under fileactions.
                        result.ifPresent((related) -> {
                            JsonObjectBuilder composite = JsonUtils.createObjectBuilder();
                            composite.add("tempfile.create", activity);
                            related.forEach(composite::add);
                            LogMessageBuilder.create(LevelInfo.FILE).operation("saveLayout")
                                .add("fileactions", composite).log();
                        });
                    }
                }
            }
            catch (Exception ex) {
                // de facto serialize failure
                closeResult = 1;
                logger.log(LevelInfo.APPLICATION.level(Level.SEVERE), ex.getLocalizedMessage(), ex);
            }
        }
    }

    /**
     * Returns NoSave when there are no differences or the analysis is invalid. When there are
     * differences, a non-default layout with prompting on yields the user's converted answer. For
     * example, the default layout with one moved window returns Save without any dialog.
     */
    private DesktopUtils.SaveOption queryLayout() {

        DesktopUtils.SaveOption result = DesktopUtils.SaveOption.NoSave;
        // When the default layout is open, or when prompting is off, changes are saved without
        // asking.
        boolean isDefaultLayout = getFileManager().isDefaultLayoutPath(layoutFile);
        final ApplicationInfo.Analysis analysis = analyzeLayout();

        /**
         * Prompt to save is appropriate
         */
        if (analysis.valid() && !analysis.equal()) {
            boolean promptUser = GlobalSettings.getBoolean("Layout.promptToSaveOnClose");

            if (!isDefaultLayout && promptUser) {
                result = DesktopUtils.SaveOption.convert(JOptionPane.showConfirmDialog(this,
                    new String[] {
                        "Do you want to save changes to the current layout ["
                        + layoutFile.getName() + "]?",
                        "Differences " + analysis.summarize()
                    },
                    "Save Layout",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE));
            }
            else {
                result = DesktopUtils.SaveOption.Save;
            }
        }
        return result;
    }

    /**
     * Save the current context configuration
     *
     * @param path
     */
    private ApplicationInfo saveLayout(Path path) throws IOException {
        // The path is made absolute before the handler is pointed at it and the file is written.
        return saveLayout(path.toAbsolutePath(), info -> {
            // no-op
        });
    }

    /**
     * Save the current context configuration
     *
     * @param path     the destination layout path
     * @param consumer adjusts the serialized information before saving
     */
    private ApplicationInfo saveLayout(Path path, Consumer<ApplicationInfo> consumer)
        throws IOException {
        // The steps run in order: create and register the temp file, point the handler at the
        // destination, serialize the live state, let the consumer adjust it, then write. A
        // temp-file failure is logged with result failure and rethrown before the handler path is
        // touched.
        final SerializationHandler sHandler = getSerializationHandler();
        final JsonObjectBuilder activity = JsonUtils.createObjectBuilder();
        Path create;

        try {
            activity.add("request", "tempfile")
                .add("action", "create")
                .add("config", "deleteOnExit");
            // try and create
            create = sHandler.createTempLayoutFile("missionview");
            activity.add("file", create.toAbsolutePath().toString())
                .add("result", "success");
            // only if successful
            create.toFile().deleteOnExit();
        }
        catch (IOException x) {
            activity.add("result", "failure");
            LogMessageBuilder.create(LevelInfo.FILE).operation("saveLayout")
                .add("fileactions", activity).error(x).log();
            throw x;
        }

        // serialize and save
        sHandler.setPath(path);
        final ApplicationInfo builtInfo = sHandler.serialize();

        // A null consumer is skipped, so the serialized state is written as is.
        if (consumer != null) {
            consumer.accept(builtInfo);
        }

        // On success this also makes builtInfo the cached appInfo, the baseline analyzeLayout
        // compares against, and logs the saved path at INFO.
        final Optional<JsonObject> result = saveLayout(builtInfo, path, create, (Path p) -> {
            logger.log(Level.INFO, "Save Layout: {0}", new Object[] { p, LoggingManager.class });
        });

        result.ifPresent(related -> {
            JsonObjectBuilder composite = JsonUtils.createObjectBuilder();
            composite.add("tempfile.create", activity);
            related.forEach(composite::add);
            LogMessageBuilder.create(LevelInfo.FILE).operation("saveLayout")
                .add("fileactions", composite).log();
        });
        // Without a save result only the temp-file activity is logged; builtInfo is still
        // returned, but appInfo is left as it was.
        if (!result.isPresent()) {
            LogMessageBuilder.create(LevelInfo.FILE).operation("saveLayout")
                .add("fileactions", activity).log();
        }
        return builtInfo;
    }

    /**
     * Save the current application information.
     *
     * @param builtInfo the built application configuration to be saved
     * @param path      the final destination layout path
     * @param create    the temp file used while saving
     */
    private Optional<JsonObject> saveLayout(ApplicationInfo builtInfo, Path path, Path create,
        Consumer<Path> consumer) throws IOException {
        // save
        final Optional<JsonObject> saveStatus = SerializationHandler.save(builtInfo, path, create);
        // An empty result leaves appInfo unchanged and does not call the consumer.
        saveStatus.ifPresent((result) -> {
            // The current ApplicationInfo object becomes what we just serialized
            setApplicationInfo(builtInfo);
            consumer.accept(path);
        });
        return saveStatus;
    }

    /**
     * Apply the save option, then open the given layout file.
     *
     * @param result the save option for the current layout
     * @param open   the layout file to open
     */
    void handleOpenLayoutOption(DesktopUtils.SaveOption result, File open)
        throws IOException {
        // A null file does nothing. Save first writes the current layout to its own file, NoSave
        // proceeds, and any other option, such as Cancel, returns before any window is closed.
        if (open != null) {
            switch (result) {
                case Save:
                    doSaveLayout(null);
                    break;
                case NoSave:
                    break;
                default:
                    return;
            }
            // close existing windows/etc
            DesktopUtils.disposeWindows(InternalFrameHost.search(InternalFrameHost.SearchParams.all(true)));
            // set
            final Path was = getSerializationPath();
            // layoutFile changes before configure so the redirect mode is chosen from the new
            // file: Ignore for the default layout and Follow for any other.
            layoutFile = open;
            logger.log(Level.INFO, "Load: {0}", new Object[] { open.toPath(), LoggingManager.class });
            LogMessageBuilder.create(LevelInfo.APPLICATION).operation("loadLayout")
                .add("previous", was)
                .add("open", open).log();
            SerializationHandler sHandler = getSerializationHandler();
            sHandler.configure(open.toPath(), getFileManager()
                .isDefaultLayoutPath(layoutFile) ? SerializationHandler.Redirect.Ignore : SerializationHandler.Redirect.Follow);
            sHandler.deserialize();
        }
    }

    /**
     *
     * @return an object describing state diffs between live and deserialized
     */
    ApplicationInfo.Analysis analyzeLayout() {

        // Points the handler at layoutFile when it is set, serializes the live state and compares
        // the cached appInfo against it; appInfo itself is not changed.
        final SerializationHandler sHandler = getSerializationHandler();
        Optional.ofNullable(layoutFile).ifPresent((t) -> {
            sHandler.setPath(t.toPath());
        });

        final ApplicationInfo cached = getApplicationInfo();
        final ApplicationInfo live = sHandler.serialize();
        final ApplicationInfo.Analysis analysis = cached.compare(live);

        // Setting the system property mv.layoutcompare to true logs both JSON snapshots at debug
        // level; it defaults to false.
        final boolean doLayoutCompare = DesktopUtils.getSystemProperty("mv.layoutcompare", false, Boolean::valueOf);
        if (doLayoutCompare) {
            LogMessageBuilder.create().debug().operation("layout").add("cached", cached.getJsonValue())
                .log();
            LogMessageBuilder.create().debug().operation("layout").add("live", live.getJsonValue())
                .log();
        }

        return analysis;
    }

    /**
     * This button lights up when a log indicator is tripped.
     */
    static class IndicatorButton extends JButton {

        /**
         * A fixed 16 by 16 button with no border, fill or focus ring and a hand cursor, hidden
         * until something calls setVisible(true).
         */
        public IndicatorButton() {
            setMargin(new Insets(0, 0, 0, 0));
            setFocusPainted(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            ComponentUtils.fixSize(new Dimension(16, 16), this);
            setVisible(false);
        }
    }

    /**
     * Handles showing severe log messages on the top most level, again to help users
     * notice.
     */
    static class LogIndicatorHandler implements ActionListener {

        private final JButton severeLogButton;
        private final JInternalFrame logPane;
        private final Timer timer;
        /**
         * Counts timer ticks since blinking started; log resets it each time the button goes from
         * hidden to shown.
         */
        private int blinks = 0;

        /**
         * Registers the click handler on the button; the timer is created stopped and is started
         * only by log.
         */
        public LogIndicatorHandler(JButton severeLogButton, JInternalFrame logPane) {
            this.severeLogButton = severeLogButton;
            this.logPane = logPane;
            this.severeLogButton.addActionListener(this::logButtonClicked);
            // Ticks every 250 ms into actionPerformed and keeps ticking until dismiss stops it.
            this.timer = new Timer(250, this);
        }

        /**
         * Toggle visibility of the error button and blink.
         *
         * @param record
         */
        public void log(LogRecord record) {
            // A record at WARNING or above shows the button. Blinking restarts only if the button
            // was hidden at that moment. Null records and null levels are ignored, and INFO and
            // below never show it.
            if (record != null) {
                // Level can be null
                final Level level = record.getLevel();
                if (level != null && level.intValue() >= Level.WARNING.intValue()) {
                    final boolean startTimer = !severeLogButton.isVisible();
                    severeLogButton.setVisible(true);
                    if (startTimer) {
                        blinks = 0;
                        timer.start();
                    }
                }
            }
        }

        /**
         * Stops blinking and hides the button; with a null logPane it does nothing.
         */
        public void dismiss() {
            if (logPane != null) {
                timer.stop();
                severeLogButton.setVisible(false);
            }
        }

        /**
         * A click stops the blinking, hides the button and restores the messages pane.
         */
        private void logButtonClicked(ActionEvent ae) {
            dismiss();
            DesktopUtils.restore(logPane);
        }

        /**
         * Don't blink forever.
         *
         * @param e
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // blinks++ tests the old count and blinks >= 8 tests the new one. Ticks 1 to 7
            // alternate, hidden on odd ticks and shown on even ones. From tick 8, two seconds in,
            // the button stays shown while the timer keeps ticking until dismiss.
            this.severeLogButton.setVisible(blinks++ % 2 == 1 || blinks >= 8);
        }
    }

}
