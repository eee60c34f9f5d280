package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.licensing.LicensingException;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.logger.ConfigurationEditor;
import com.sybero.desktop.naps.logger.LoggerFormatType;
import com.sybero.desktop.naps.logger.LoggerPanel;
import com.sybero.desktop.naps.logger.ReplayServer;
import com.sybero.desktop.naps.logger.SubscriptionLogger;
import com.sybero.desktop.naps.logger.SubscriptionReplayer;
import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.ui.BlinkDecorator;
import com.sybero.desktop.ui.IndicatorButton;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.LicenseConstrainedMenuItem;
import com.sybero.desktop.ui.MarkedPanel;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.ServerContextInternalPane;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.PathNode;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * Window that is saved and restored through PlayableWindowInfo; close() stops logging without
 * disposing the frame, so it can run several times during one window's life.
 */
@WindowSerialization(isSupported = true)
public class LogTableInternalPane extends ServerContextInternalPane implements  Closeable, Observer, Consumer<DesktopUtils.ServerState>, MarkedPanel.MarkingSupport  {
    /**
     * Used as the native title, in the licensing exception, in log and dialog text, and as the
     * label of the menu item that opens these windows.
     */
    public static final String TITLE = "Subscription Logger/Replayer";
    
    /**
     * Status tree window, created on the first displayReport call and reused afterwards; close()
     * and a change of publications hide it.
     */
    private TreeFrame dumpFrame = null;
    /**
     * Indicator in the menu bar whose click, routed through publicationIndicator, opens the status
     * report.
     */
    private final JButton warningLogButton = new IndicatorButton();
    /**
     * Makes warningLogButton blink each time the logger reports a publication connection event.
     */
    private final BlinkDecorator publicationIndicator;
     
    /**
     * Shows state messages and the error icon over this frame; it follows the window's server
     * through setServer.
     */
    private final WindowHelper helper = new WindowHelper.InternalFrameHelper(this, this);    
    /**
     * One editor reused by every Settings dialog this window opens; doSettings loads the logger's
     * configuration into it before each showing.
     */
    private final ConfigurationEditor configEditor   = new ConfigurationEditor();    
    /**
     * Created once in the constructor and shared with logPanel, the status tree (TreeFrame.build)
     * and the saved window data, so they all see the same publications and configuration.
     */
    private final SubscriptionLogger logger;
    private LoggerPanel logPanel = null;

    /**
     * Creates new form LogTableInternalPane
     * @throws com.sybero.desktop.licensing.LicensingException
     */
    public LogTableInternalPane() throws LicensingException {
        // The license check comes before any component is built, so an unlicensed call fails with
        // a LicensingException naming TITLE and leaves no half-built window.
        if ( !LicensingManager.getDefault().getLicensingState().isLicensed() ) {
            throw new LicensingException(TITLE);
        }

        // Must run before the LoggerPanel is created: the panel receives fileInfoItem and
        // subscriptionConfigureItem, which stay null until initComponents creates them.
        initComponents();        
        logger = new SubscriptionLogger();

        Container contentPane = getContentPane();
        logPanel = new LoggerPanel(fileInfoItem, subscriptionConfigureItem);
        logPanel.setLogger(logger);
        contentPane.add(logPanel, BorderLayout.CENTER);
        
        // setup menu items
        menuBar.add( Box.createHorizontalGlue() );
        // The glue added just before pushes this indicator, the spacer and the hamburger button to
        // the right end of the menu bar.
        menuBar.add(warningLogButton);
        menuBar.add( Box.createRigidArea(new Dimension(5,0)) );

        HamburgerMenu hamburgerMenu = getHamburgerMenu();
        menuBar.add(hamburgerMenu.getHamburgerButton());
        
        // Clicking the blinking indicator opens the same status report as the Stats key binding.
        publicationIndicator = new BlinkDecorator(warningLogButton, (ActionEvent e) -> {
            displayReport();
        });
        
        // The logger's event only schedules the blink through DesktopUtils.scheduleSwing instead
        // of touching the button inside the listener.
        logger.addPropertyChangeListener("publicationConnectionEvent", (PropertyChangeEvent evt) -> {
            DesktopUtils.scheduleSwing(publicationIndicator::trigger);
        });        

        // Message shown while the window is in the Connecting state.
        helper.setMessage(DesktopUtils.ServerState.Connecting, "Loading...");
        helper.setErrorIcon(DesktopUtils.error32);
        
        // Minimizing the window pauses the panel's updates and restoring resumes them; a closed
        // frame releases its logging through close().
        addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
                setUpdating(true);
            }

            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
                setUpdating(false);
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                close();
            }

        });

        // Registered so update() can close the window when the license is lost; dispose() removes
        // the registration again.
        LicensingManager.getDefault().addObserver(this);
        
        // Alt+X runs this action, opening the same status report as the indicator button.
        Action a = new AbstractAction("Stats") {
            @Override
            public void actionPerformed(ActionEvent e) {
                displayReport();
            }

        };
        
        DesktopUtils.key(this, "statsFunction", a, KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.ALT_MASK));

        setNativeTitle(TITLE);
        updateTitle(); 
    }
    
    /**
     * Brings the status tree forward if it is already showing; otherwise it works only when a
     * server is set, because TreeFrame.build needs one. The Swing task covers three cases: first
     * use creates the frame and adds it to the host; a closed frame gets its scroll pane back, its
     * repaint timer restarted and is re-added to the host; a frame that is only hidden is shown
     * again. In every case the tree model is then rebuilt from the logger's publications and the
     * title follows this window's current title.
     */
    void displayReport() {
        if ( dumpFrame != null && dumpFrame.isVisible() ) {
            dumpFrame.toFront();
        } else if ( getServer() != null ) {
            DesktopUtils.scheduleSwing(()->{
                if ( dumpFrame == null) {
                    dumpFrame = new TreeFrame(getTitle() + " Subscription Status");
                    InternalFrameHost.findHostContext(this).add(dumpFrame);
                } else if ( dumpFrame.isClosed() ) {
                    // The frame's close listener empties its content pane, so the scroll pane
                    // around the same tree is put back, only once.
                    if ( dumpFrame.getContentPane().getComponentCount() == 0 ) {
                        dumpFrame.getContentPane().add(new JScrollPane(dumpFrame.tree));
                    }
                    dumpFrame.refresher.restart();
                    InternalFrameHost.findHostContext(this).add(dumpFrame);
                    dumpFrame.setVisible(true);
                } else {
                    dumpFrame.setVisible(true);
                    dumpFrame.toFront();
                }
                
                dumpFrame.refresh();
                dumpFrame.setCustomTitle(getTitle() + " Subscription Status");
            });
        }
    }

    /**
     * Reacts only to the "licensing" notice and only when the license is no longer valid: it logs
     * a warning and closes the frame. A vetoed close is swallowed, so the window then stays open.
     */
    @Override
    public void update(Observable o, Object arg) {
        if ("licensing".equals(arg) 
                && !LicensingManager.getDefault().getLicensingState().isLicensed() ) {
            LoggingManager.getDefault().standard().log(Level.WARNING, 
                    "Licensing: '{0}' {1} window closing", new Object[]{getTitle(), TITLE});

            try {
                setClosed(true);
            } catch (PropertyVetoException e) {
            }
        }
    }
    
    /**
     * Order: stop licensing callbacks, release logging and hide the report, dispose the report
     * frame, then dispose this frame itself.
     */
    @Override
    public void dispose() {
        LicensingManager.getDefault().deleteObserver(LogTableInternalPane.this);
        close();
        
        if ( dumpFrame != null ) {
            dumpFrame.dispose();
        }

        super.dispose();
    }

    /**
     * Does nothing when the same server instance is set again (reference comparison). Otherwise
     * the current logging is closed before the base class stores the new server, and each
     * dependent part is updated: Connect is enabled only with no server, while Disconnect,
     * Subscriptions and the table item need one. The contextual server property change is fired
     * later on the Swing thread with the old and new values.
     */
    @Override
    public void setServer(GenesisServer server) {
        GenesisServer old = getServer();

        if ( old != server ) {
            close();
            super.setServer(server); 

            // Only a first setting; accept() later narrows it to an online, non-replay server.
            subscriptionConfigureItem.setEnabled(server != null);
            logPanel.setServer(server);
            helper.setServer(server);
            disconnectItem.setEnabled(server != null);
            ((TableInternalPane.TableMenuItem)openTableMenuItem).setServer(server);
            openTableMenuItem.setEnabled(server != null);
            connectItem.setEnabled(server == null);
            updateDecorations();
            DesktopUtils.scheduleSwing(()->{
                firePropertyChange("propertyContextualServerInstance", old, server);
            });
        }
    }
    
    /**
     * Pauses or resumes the panel's updates; called on iconify, deiconify, connect and restore.
     */
    public void setUpdating(boolean on) {
        logPanel.setUpdating(on);
    }
    
    /**
     * Releases the panel's logging and detaches its server, then hides the report. The window's
     * own server and menu states are left as they are, so setServer must be used to change those.
     */
    @Override
    public void close() {
        logPanel.close();
        logPanel.setServer( (GenesisServer)null);
        
        if ( dumpFrame != null ) {
            dumpFrame.setVisible(false);
        }
    }

    /**
     * Takes a new snapshot of the logger's current state on every call.
     */
    @Override
    public WindowInfo getSerializationData() {
        return new PlayableWindowInfo(this); 
    }    
    
    /**
     * Restore order: the logger configuration first, then the server, then publications and column
     * properties, then updates start. A missing configuration or column set is replaced by a
     * default one. A null info leaves the logger untouched; any other info type is reported on
     * standard error and ignored.
     */
    @Override
    public void setSerializationData(WindowInfo info) {
        super.setSerializationData(info);

        if ( info instanceof PlayableWindowInfo ) {
            PlayableWindowInfo play = (PlayableWindowInfo)info;
            SubscriptionLogger.Configuration config = play.getConfig(); 
            
            if ( config == null ) {
                config = new SubscriptionLogger.Configuration();
            }
            
            logger.setConfiguration(config);

            String host = play.getHostname();

            if (host != null) {
                // The saved host is matched by name or URL. An unknown host gives null, which
                // serverOK accepts, and setServer(null) is a no-op for a window with no server
                // yet.
                GenesisServer inst = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(host));

                // forGet=true reports a conflict in the log instead of a dialog, since restoring
                // runs without the user; on conflict the window simply stays unconnected.
                if (serverOK(inst, true)) {
                    setServer(inst);
                }
            }

            // getPublications never returns null, so an info without publications sets an empty
            // array.
            Collection<String> publications = play.getPublications();
            String[] pubs = publications.toArray(new String[publications.size()]);
            logger.setPublications(pubs);

            ColumnProperties properties = play.getProperties();

            if ( properties == null ) {
                properties = new ColumnProperties();
            }

            logger.setColumnProperties(properties);
            setUpdating(true);
        } else if (info != null) {
            System.err.println("ERROR! Cannot use serialized data of type: " + info.getClass() + " that supports " + info.getClassname());
        }
    }

    /**
     * Enables Subscriptions only for an online server that is not a ReplayServer. While a replay
     * is running, the early return leaves the item in whatever state it already has. Any exception
     * is printed to standard error and the item is left unchanged.
     */
    @Override
    public void accept(DesktopUtils.ServerState state) {
        try {
            GenesisServer server = getServer();
            boolean enable = server != null && state == DesktopUtils.ServerState.Online && !(server instanceof ReplayServer);
            
            if ( enable ) {
                SubscriptionReplayer replayer = logPanel.getReplayer();
                
                if ( replayer != null && replayer.isRunning() ) {
                    return;
                }
            }
            
            subscriptionConfigureItem.setEnabled(enable);
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    /**
     * Returns false when another open window of this type already holds the same server instance
     * (compared by reference); a null server is always accepted. Example: windows A and B exist
     * and B is connected to server S; when A asks for S the loop finds B, reports the conflict and
     * returns false. forGet picks the report form: a warning in the log when true, an error dialog
     * when false.
     */
    private boolean serverOK(GenesisServer server, boolean forGet) {
        if ( server == null ) {
            return true;
        }

        Collection<LogTableInternalPane> others = InternalFrameHost.search(LogTableInternalPane.class, InternalFrameHost.SearchParams.all(true));

        if ( others.size() >= 1 ) {
            // must find the instance that is traceable to this instance - not the 'other' window
            LogTableInternalPane self = ComponentUtils.find(this, LogTableInternalPane.class);

            for ( LogTableInternalPane other : others ) {
                if ( other != self && server == other.getServer() ) {
                    // get only 1 conflict notice
                    if ( forGet ) {
                        LoggingManager.getDefault().standard().log(Level.WARNING, "Only one " + TITLE
                                + " window per server is allowed. Server '{0}' is already configured in another window.", server.toString());
                    } else {
                        JOptionPane.showMessageDialog(this, "Only one " + TITLE 
                                + " window per server is allowed. Server '" 
                                + server.toString() + "' is already configured in another window.", "Connect Error", JOptionPane.ERROR_MESSAGE);
                    }

                    return false;
                }
            }
        }
        
        return true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds three menus (Server, Log File, Configure). Disconnect, the table item,
        // Information and Subscriptions start disabled; setServer, accept and the LoggerPanel
        // switch them on later.
        menuBar = installMenuBar();
        serverMenu = new JMenu();
        connectItem = new JMenuItem();
        disconnectItem = new JMenuItem();
        openTableMenuItem = new TableInternalPane.TableMenuItem();
        fileMenu = new JMenu();
        fileSelectItem = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        fileInfoItem = new JMenuItem();
        configMenu = new JMenu();
        subscriptionConfigureItem = new JMenuItem();
        settingsItem = new JMenuItem();

        setFrameIcon(DesktopUtils.chartPlotterIcon);
        // These sizes match the 725x210 default that LRMenuItem passes when it creates new
        // windows.
        setMinimumSize(new Dimension(500, 210));
        setName(""); // NOI18N
        setPreferredSize(new Dimension(725, 210));

        menuBar.setName("menuBar"); // NOI18N

        serverMenu.setText("Server");
        serverMenu.setName("serverMenu"); // NOI18N

        // The icons are loaded from the classpath; getResource returns null for a missing image,
        // and ImageIcon then fails during construction.
        connectItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-connect.png"))); // NOI18N
        connectItem.setText("Connect...");
        connectItem.setName("connectItem"); // NOI18N
        connectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doConnect(evt);
            }
        });
        serverMenu.add(connectItem);

        disconnectItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-disconnect-prohibition.png"))); // NOI18N
        disconnectItem.setText("Disconnect");
        disconnectItem.setEnabled(false);
        disconnectItem.setName("disconnectItem"); // NOI18N
        disconnectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doDisconnect(evt);
            }
        });
        serverMenu.add(disconnectItem);

        openTableMenuItem.setText("Subscription Table...");
        openTableMenuItem.setToolTipText("Open Subscription Table");
        openTableMenuItem.setEnabled(false);
        openTableMenuItem.setName("openTableMenuItem"); // NOI18N
        serverMenu.add(openTableMenuItem);

        menuBar.add(serverMenu);

        fileMenu.setText("Log File");
        fileMenu.setName("fileMenu"); // NOI18N

        fileSelectItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/file_manager.png"))); // NOI18N
        fileSelectItem.setText("Select...");
        fileSelectItem.setName("fileSelectItem"); // NOI18N
        fileSelectItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFileOpen(evt);
            }
        });
        fileMenu.add(fileSelectItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        fileMenu.add(jSeparator1);

        fileInfoItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/information.png"))); // NOI18N
        fileInfoItem.setText("Information...");
        fileInfoItem.setEnabled(false);
        fileInfoItem.setName("fileInfoItem"); // NOI18N
        fileInfoItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFileInformation(evt);
            }
        });
        fileMenu.add(fileInfoItem);

        menuBar.add(fileMenu);

        configMenu.setText("Configure");
        configMenu.setName("configMenu"); // NOI18N

        subscriptionConfigureItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png"))); // NOI18N
        subscriptionConfigureItem.setText("Subscriptions...");
        subscriptionConfigureItem.setEnabled(false);
        subscriptionConfigureItem.setName("subscriptionConfigureItem"); // NOI18N
        subscriptionConfigureItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doSubscriptions(evt);
            }
        });
        configMenu.add(subscriptionConfigureItem);

        settingsItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/gear--pencil.png"))); // NOI18N
        settingsItem.setText("Settings...");
        settingsItem.setName("settingsItem"); // NOI18N
        settingsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doSettings(evt);
            }
        });
        configMenu.add(settingsItem);

        menuBar.add(configMenu);

        setJMenuBar(menuBar);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * With no server yet, the user picks one from the manager's list; a cancelled prompt leaves
     * server null, which serverOK accepts and setServer ignores. A conflict stops here with an
     * error dialog. Updates start only when the window actually ended up with a server.
     */
    private void doConnect(ActionEvent evt) {//GEN-FIRST:event_doConnect
        GenesisServer server = getServer();

        if (server == null) {
            Collection<GenesisServer> servers = GenesisServerManager.getDefault().getServers();
            Object retVal = JOptionPane.showInputDialog(this, "Hostname", "Select a Server", JOptionPane.QUESTION_MESSAGE, getFrameIcon(), servers.toArray(), null);

            if (retVal != null) {
                server = (GenesisServer) retVal;
            }
        }

        if (!serverOK(server, false)) {
            return;
        }

        setServer(server);
        
        if ( getServer() != null ) {
            setUpdating(true);
        }
    }//GEN-LAST:event_doConnect

    /**
     * Going through setServer(null) closes logging and resets the menu items in the same way as
     * any other server change.
     */
    private void doDisconnect(ActionEvent evt) {//GEN-FIRST:event_doDisconnect
        setServer(null);
    }//GEN-LAST:event_doDisconnect

    /**
     * enableReplayer is true only when the logger exists and is idle; replayerEnable is true when
     * there is no replayer or it is idle. The logger tab is turned off for a ReplayServer. The
     * edited configuration is applied only when the dialog returns 0 and at least one side is
     * idle; for example a running logger with no replayer gives false and true, so OK still
     * applies the configuration.
     */
    private void doSettings(ActionEvent evt) {//GEN-FIRST:event_doSettings
        SubscriptionLogger logger2 = logPanel.getLogger();
        SubscriptionReplayer replayer = logPanel.getReplayer();
        boolean enableReplayer = logger2 != null && !logger2.isRunning();
        boolean replayerEnable = replayer == null || (replayer != null && !replayer.isRunning());
        boolean enableSettings = (logger2 != null && logger2.isRunning()) || (replayer != null && replayer.isRunning()) ?  false : true;
        
        configEditor.setLoggerReplayerPanelEnabled(enableReplayer, replayerEnable);

        GenesisServer server = getServer();
        configEditor.setLoggerTabEnabled(server == null || !(server instanceof ReplayServer) );

        configEditor.setConfiguration(logger.getConfiguration(), enableReplayer, replayerEnable);
        // Overrides ok() so an invalid form keeps the dialog open: validateFields returns a
        // message for bad input and null when all fields are acceptable.
        OkCancelDialog dlg = new OkCancelDialog(this, (Component) configEditor) {

            @Override
            public void ok() {
                String msg = configEditor.validateFields();

                if (msg != null) {
                    JOptionPane.showMessageDialog(this, msg, "Invalid Configuration", JOptionPane.WARNING_MESSAGE);
                } else {
                    super.ok();
                }
            }

        };

        dlg.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        dlg.setSize(650, 620);
        dlg.setTitle(TITLE + " Settings");
        dlg.setLocationRelativeTo(settingsItem);
        int ok = dlg.showDialog();

        if ((enableReplayer || replayerEnable) && 0 == ok) {
            logPanel.setConfiguration(configEditor.getConfiguration());
        }
    }//GEN-LAST:event_doSettings

    /**
     * Not available during a replay, and silently does nothing without a server. The selection
     * panel is seeded with the logger's column properties, format type, running state and current
     * publications, and try-with-resources closes it however the dialog ends.
     */
    private void doSubscriptions(ActionEvent evt) {//GEN-FIRST:event_doSubscriptions
        SubscriptionReplayer replayer = logPanel.getReplayer();
        
        if ( replayer != null && replayer.isRunning() ) {
            JOptionPane.showMessageDialog(this, "Subscription information not available during replay.", "Information", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        GenesisServer server = getServer();
     
        if ( server == null ) {
            return;
        }

        SubscriptionLogger.Configuration config = logger.getConfiguration();        
        ColumnProperties cp = logger.getColumnProperties();
        LoggerFormatType type = LoggerFormatType.convert(config.getLoggerFormat());
        
        try (PublicationSelectionFormatPanel pubPanel = new PublicationSelectionFormatPanel(server, cp, type, logger.isRunning(), logger.getPublications())) {
            pubPanel.setBaseEditableInNative(false);
            OkCancelDialog<PublicationSelectionFormatPanel> dialog = new OkCancelDialog<>(this, pubPanel);
            dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            dialog.setSize(600, 600);
            dialog.setTitle("Configure Subscriptions");

            WindowHelper helper = new WindowHelper.DialogHelper(dialog);
            helper.setErrorIcon(DesktopUtils.error32);
            helper.setMouseEnabled(false);

            pubPanel.setHelper(helper);

            dialog.setLocationRelativeTo(subscriptionConfigureItem);

            Integer retVal = dialog.showDialog();

            // showDialog returns 0 for OK; any other result discards the selections.
            if (0 == retVal) {
                // A null selection means nothing is applied, including the column properties.
                final PublicationSelections selections = pubPanel.getSelections(getServer());

                if ( selections != null ) {
                    {
                        // Both lists are sorted with the same comparator so that only their
                        // content, not their order, decides whether anything changed; List.equals
                        // then compares element by element. Example: new ["b","a"] sorts to
                        // ["a","b"] and equals an old ["a","b"], so the logger is left running.
                        List<String> pubs = new ArrayList<>(selections.getNames());
                        List<String> origPub = logger.getPublications();
                        Comparator<String> comparator = Utils::compareCaseInsensitive;
                        Collections.sort(pubs, comparator);
                        Collections.sort(origPub, comparator);

                        boolean changed = !pubs.equals(origPub);

                        if (changed) {
                            // The status tree is hidden because its model was built from the old
                            // publication list.
                            if ( dumpFrame != null ) {
                                dumpFrame.setVisible(false);
                            }
                            // The logger is closed before its publications are replaced, so it
                            // never runs with a list that is only half changed.
                            logger.close();
                            
                            String[] pubsArr = pubs.toArray(new String[pubs.size()]);
                            // The logged publication list is ordered with
                            // String.compareToIgnoreCase.
                            Formatters.JsonArrayMessage<String> msg = new Formatters.JsonArrayMessage<String>(pubsArr, String::compareToIgnoreCase);
                            
                            LogMessageBuilder.create(LevelInfo.DATA).add("configure", "subscription table")
                                    .add("server", getServer()).add("publications", msg).log();
                            
                            logger.setPublications(pubs);
                        }
                    }
                    
                    // Column properties are applied even when the publication list is unchanged.
                    logger.setColumnProperties(pubPanel.getProperties());
                }
            }
        }
    }//GEN-LAST:event_doSubscriptions

    /**
     * Information is handled by the panel, which also decides when fileInfoItem is enabled.
     */
    private void doFileInformation(ActionEvent evt) {//GEN-FIRST:event_doFileInformation
        logPanel.doFileInfoAction();
    }//GEN-LAST:event_doFileInformation

    /**
     * File selection is handled by the panel; the event is passed through unchanged.
     */
    private void doFileOpen(ActionEvent evt) {//GEN-FIRST:event_doFileOpen
        logPanel.doSelectFileAction(evt);
    }//GEN-LAST:event_doFileOpen
    
    /**
     * Menu components assigned in initComponents; fileInfoItem and subscriptionConfigureItem are
     * also handed to the LoggerPanel.
     */
    private JMenu configMenu;
    private JMenuItem connectItem;
    private JMenuItem disconnectItem;
    private JMenuItem fileInfoItem;
    private JMenu fileMenu;
    private JMenuItem fileSelectItem;
    private JPopupMenu.Separator jSeparator1;
    private JMenuBar menuBar;
    private JMenuItem openTableMenuItem;
    private JMenu serverMenu;
    private JMenuItem settingsItem;
    private JMenuItem subscriptionConfigureItem;
    // End of variables declaration//GEN-END:variables

    public static class LRMenuItem extends LicenseConstrainedMenuItem {        
        /**
         * Server given to each window this item opens; null opens an unconnected window.
         */
        private GenesisServer server = null;

        public LRMenuItem() {
            super(TITLE, new ImageIcon(LRMenuItem.class.getResource("/com/sybero/desktop/resources/file_extension_log.png")));
            addActionListener(this::doShowFrame);
        }

        public LRMenuItem(GenesisServer server) {
            this();
            setServer(server);
        }
        
        public GenesisServer getServer() {
            return server;
        }

        public void setServer(GenesisServer server) {
            this.server = server;
        }
        
        /**
         * Creates a new window at the default 725x210 size through CachedPositioningHandler. If
         * the server is already used by another window, an error dialog is shown and the new
         * window is neither shown nor added to the host. Otherwise it is shown, added to the host,
         * given the server, then selected and brought to front; a vetoed selection is ignored.
         */
        private void doShowFrame(ActionEvent evt) {
            LogTableInternalPane frame = CachedPositioningHandler.getDefault().newInstance(new LogTableInternalPane(), new Dimension(725, 210));
            GenesisServer server = getServer();

            if (frame.serverOK(server, false)) {
                frame.setVisible(true);
                InternalFrameHost.findHostContext(this).add(frame);
                frame.setServer(server);

                try {
                    frame.setSelected(true);
                    frame.moveToFront();
                } catch (PropertyVetoException ex) {
                }
            }
        }
        
    }
    
    /**
     * Saved state of one window, stored under the persistence type "logger": the logger's column
     * properties, configuration and publications, alongside what the base class keeps.
     */
    @PersistInfo(type="logger")
    public static class PlayableWindowInfo extends WindowSerializationSupport.ReplacementInfo 
            implements WindowInfoFactory.ComponentBuilder {
        private static final long serialVersionUID = 1L;

        private ColumnProperties properties;
        private SubscriptionLogger.Configuration config;
        private Collection<String> publications;

        /**
         * Converts a legacy record, copying its column properties, configuration and publications
         * and using a default 750x250 positioning.
         */
        public PlayableWindowInfo(LogTableWindowInfo original) {
            super(original, LogTableInternalPane.class, new PositioningInfo( new Dimension(750,250)));
            properties = new ColumnProperties(original.getProperties());
            config = new SubscriptionLogger.Configuration(original.getConfig());
            publications = new ArrayList<>(original.getPublications());
        }

        /**
         * Snapshot of a live window: its logger's column properties, configuration and
         * publications.
         */
        public PlayableWindowInfo(LogTableInternalPane window) {
            super(window);
            properties = new ColumnProperties(window.logger.getColumnProperties());
            config = window.logger.getConfiguration();
            publications = new ArrayList<>(window.logger.getPublications());
        }

        /**
         * Starts from default column properties, a default configuration and no publications, then
         * replaces each one found in the JSON. A value that is not an object keeps all defaults,
         * and publication entries that are not strings are skipped.
         */
        public PlayableWindowInfo(JsonValue value) throws JsonSerializationException {
            super(value);
            properties = new ColumnProperties();
            config = new SubscriptionLogger.Configuration();
            publications = new ArrayList<>();
            
            JsonUtils.asObject(value).ifPresent(obj->{
                JsonUtils.asObject(obj, "properties").ifPresent(props->{
                    this.properties =  new ColumnProperties(props);
                });
                
                JsonUtils.asObject(obj, "configuration").ifPresent(config->{
                    this.config = new SubscriptionLogger.Configuration(config);
                });

                JsonUtils.forEach(obj, "publications", publ->{
                    JsonUtils.asString(publ).ifPresent(publString->{
                        publications.add(publString.getString());
                    });
                });
            });
        }
        
        /**
         * Both the full JSON value and the content form add the same three keys on top of what the
         * base class writes.
         */
        @Override
        public JsonObject getJsonValue() {
            return populate(JsonUtils.createObjectBuilder(super.getJsonValue())).build();
        }

        @Override
        public JsonObject getContent() {
            return populate(JsonUtils.createObjectBuilder(super.getContent())).build();
        }
            
        /**
         * Writes "properties", "configuration" and "publications", the same keys the JSON
         * constructor reads.
         */
        private JsonUtils.SafeJsonObjectBuilder populate(JsonUtils.SafeJsonObjectBuilder b) {
            b.add("properties", getProperties().getJsonValue());
            b.add("configuration", getConfig().getJsonValue());
            b.add("publications", JsonUtils.toArray(getPublications()));
            return b;
        }

        public ColumnProperties getProperties() {
            return properties;
        }

        public void setProperties(ColumnProperties properties) {
            this.properties = properties;
        }

        public SubscriptionLogger.Configuration getConfig() {
            return config;
        }

        public void setConfig(SubscriptionLogger.Configuration config) {
            this.config = config;
        }

        /**
         * Read-only view; a null list reads as empty.
         */
        public Collection<String> getPublications() {
            return publications == null ? Collections.emptyList() : Collections.unmodifiableCollection(publications);
        }

        /**
         * Rejects null and keeps its own list, so later changes to the argument do not reach this
         * info.
         */
        public void setPublications(Collection<String> publications) {
            Objects.requireNonNull(publications, "publications cannot be null");
            this.publications = new ArrayList<>(publications);
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + Objects.hashCode(this.properties);
            hash = 47 * hash + Objects.hashCode(this.config);
            return hash;
        }

        /**
         * Besides the base class fields, only the configuration is compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            
            if (obj == null) {
                return false;
            }
            
            if (getClass() != obj.getClass()) {
                return false;
            }
            
            if (!super.equals(obj)) {
                return false;
            }
            
            final PlayableWindowInfo other = (PlayableWindowInfo) obj;
            return Objects.equals(this.config, other.config);
        }

        /**
         * New windows are made by the no-argument constructor, which performs the license check.
         */
        @Override
        public Supplier<Component> builder() {
            return LogTableInternalPane::new;
        }

    }
    
    /**
     * Splits one legacy record into two: a logger window (PlayableWindowInfo) and a subscription
     * table window, both built from the same original.
     */
    static class Redirector implements WindowSerializationSupport.WindowInfoReplacer<LogTableWindowInfo> {

        @Override
        public WindowInfo[] replace(LogTableWindowInfo original) throws ReflectiveOperationException {
            return new WindowInfo[]{new PlayableWindowInfo(original), new TableInternalPane.TableWindowInfo(original)};
        }
    }
    
    /**
     * Legacy saved-window format kept for reading old data; the annotation routes it through
     * Redirector. Its constructor always throws, so it cannot be built from another WindowInfo.
     */
    @WindowSerializationSupport.WindowInfoReplacement(getSerializationData = Redirector.class)
    @Deprecated
    static class LogTableWindowInfo extends WindowInfo implements JsonSupplier {
        private static final long serialVersionUID = -396712332405861L;

        private ColumnProperties properties;
        private int[] columnWidths;
        private SubscriptionLogger.Configuration config;
        private boolean loggerEnabled;
        private boolean tableEnabled;
        private Collection<String> publications;
        /**
         * -1 marks a history size that has not been set.
         */
        private int history = -1;   // unset
        private boolean addAtTop = false;
        private boolean fillHoles = true;
        private boolean showTimestamp = true;

        public LogTableWindowInfo(WindowInfo info) {
            super(info);
            throw new UnsupportedOperationException(getClass() + " deprecated");
        }

        /**
         * history is set from the global setting before the default read, so a value stored in the
         * stream overrides it, and a stream without the field keeps the global value.
         */
        private synchronized void readObject(ObjectInputStream s)
                throws IOException, ClassNotFoundException {
            history = GlobalSettings.getInteger("Table.historySize");
            s.defaultReadObject();
        }

        public boolean isLoggerEnabled() {
            return loggerEnabled;
        }

        public void setLoggerEnabled(boolean loggerEnabled) {
            this.loggerEnabled = loggerEnabled;
        }

        public boolean isTableEnabled() {
            return tableEnabled;
        }

        public void setTableEnabled(boolean tableEnabled) {
            this.tableEnabled = tableEnabled;
        }

        public ColumnProperties getProperties() {
            return properties;
        }

        public void setProperties(ColumnProperties properties) {
            this.properties = properties;
        }

        public SubscriptionLogger.Configuration getConfig() {
            return config;
        }

        public void setConfig(SubscriptionLogger.Configuration config) {
            this.config = config;
        }

        public Collection<String> getPublications() {
            return publications == null ? Collections.emptyList() : Collections.unmodifiableCollection(publications);
        }

        public void setPublications(Collection<String> publications) {
            Objects.requireNonNull(publications, "publications cannot be null");
            this.publications = new ArrayList<>(publications);
        }

        public int getHistory() {
            return history;
        }

        public void setHistory(int history) {
            this.history = history;
        }

        /**
         * Returns a copy, or null when no widths are set, so callers cannot change the stored
         * array.
         */
        public int[] getColumnWidths() {
            return columnWidths == null ? null : Arrays.copyOf(columnWidths, columnWidths.length);
        }

        /**
         * Stores a copy, so the caller's array stays independent of this info.
         */
        public void setColumnWidths(int[] columnWidths) {
            this.columnWidths = columnWidths == null ? null : Arrays.copyOf(columnWidths, columnWidths.length);
        }
        
        public boolean isAddAtTop() {
            return addAtTop;
        }

        public void setAddAtTop(boolean addAtTop) {
            this.addAtTop = addAtTop;
        }

        public boolean isFillHoles() {
            return fillHoles;
        }

        public void setFillHoles(boolean fillHoles) {
            this.fillHoles = fillHoles;
        }

        public boolean isShowTimestamp() {
            return showTimestamp;
        }

        public void setShowTimestamp(boolean showTimestamp) {
            this.showTimestamp = showTimestamp;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 47 * hash + Objects.hashCode(this.properties);
            hash = 47 * hash + Objects.hashCode(this.config);
            hash = 47 * hash + (this.loggerEnabled ? 1 : 0);
            hash = 47 * hash + (this.tableEnabled ? 1 : 0);
            hash = 47 * hash + Objects.hashCode(this.history);
            hash = 47 * hash + Objects.hashCode(this.columnWidths);
            hash = 47 * hash + Objects.hashCode(this.addAtTop);
            hash = 47 * hash + Objects.hashCode(this.fillHoles);
            hash = 47 * hash + Objects.hashCode(this.showTimestamp);
            return hash;
        }

        /**
         * Besides the base class fields, only the configuration is compared.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            if (!super.equals(obj)) {
                return false;
            }
            final LogTableWindowInfo other = (LogTableWindowInfo) obj;
            return Objects.equals(this.config, other.config);
        }
    }

    /**
     * Status window for this pane's subscriptions, never saved with the desktop. As an inner class
     * it reads the enclosing window's logger and server directly.
     */
    @WindowSerialization(isSupported = false)
    class TreeFrame extends DesktopUtils.TransientInternalFrame {
        /**
         * Repaints the tree every 337 ms so icons and tooltips follow live publication state
         * without rebuilding the model.
         */
        private final Timer refresher;
        /**
         * Each new model is fully expanded. Expanding a row adds rows below it, so after the pass
         * expandAll repeats over the rows that appeared. Example: three rows, where row 1 has two
         * children: expanding row 1 raises the count to 5 and the loop also visits row 2, which is
         * now a child; end was 3, so a second pass handles rows 3 and 4. This stops when a pass
         * leaves the row count unchanged.
         */
        private final JTree tree = new JTree() {
            @Override
            public void setModel(TreeModel newModel) {
                super.setModel(newModel); 
                
                expandAll(0, getRowCount());
            }
            
            private void expandAll(int start, int end) {
                for ( int row = start; row < end; row++ ) {
                    expandRow(row);
                }
                
                if ( getRowCount() != end ) {
                    expandAll(end, getRowCount());
                }
            }
        };

        public TreeFrame(String title) {
            super(title);

            final Container content = getContentPane();

            content.add(new JScrollPane(tree));
            ToolTipManager.sharedInstance().registerComponent(tree);
            // Sets each leaf's icon and tooltip from its publication state. Without a server,
            // leaves get the help icon. A leaf with no stored path keeps the default look, and any
            // failure while looking up the state is swallowed, so the default rendering stays.
            tree.setCellRenderer(new DefaultTreeCellRenderer(){
                @Override
                public Component getTreeCellRendererComponent(JTree inTree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    final var component = super.getTreeCellRendererComponent(inTree, value, sel, expanded, leaf, row, hasFocus);
                    
                    if ( leaf ) {
                        GenesisServer server = getServer();
                        
                        if ( server == null ) {
                            setIcon(DesktopUtils.help);
                        } else {
                            try {
                                Object item = ((PathNode)value).get();

                                if ( item != null ) {
                                    String path = item.toString();

                                    ImageIcon icon = null;
                                    String tip = null;
                                    Publication pub = server.getPublication(path);

                                    // An offline server overrides any publication state, so every
                                    // leaf then shows the disconnected plug.
                                    if ( ! server.isOnline() ) {
                                        tip = "Offline";
                                        icon = DesktopUtils.plugDisconnected;
                                    } else if ( pub == null ) {
                                        boolean present = server.contains(path);
                                        icon = present ? PublicationState.Configured.getImage() : PublicationState.Disconnected.getImage();
                                        tip = present ? "Present, not connected" : "Not present";
                                    } else {
                                        PublicationState state  = pub.getState();
                                        // Live leaves get only the state icon and no tooltip;
                                        // Configured checks that the server still contains the
                                        // publication, otherwise it is shown as Disconnected.
                                        switch ( state ) {
                                            case Live:
                                                icon = state.getImage();
                                                break;

                                            case Connected:
                                                icon = state.getImage();
                                                tip = "Connected, no value present";
                                                break;

                                            case Configured: {
                                                    boolean present = server.contains(pub);
                                                    icon = present ? state.getImage() : PublicationState.Disconnected.getImage();
                                                    tip = present ? "Present, not connected" : "Not present";
                                                }
                                                break;

                                            case Disconnected:
                                                icon = state.getImage();
                                                tip = "Connection lost";
                                                break;

                                            default:
                                                icon = state.getImage();
                                                tip = "Not present";
                                        }
                                    }
                                    
                                    setIcon(icon);
                                    setToolTipText(tip);
                                }
                            } catch (Exception never) {
                            }
                        }
                    }
                    
                    return component;
                }
            });
            // The timer calls refresh(ActionEvent), which only repaints; the model is rebuilt only
            // through refresh().
            refresher = new Timer(337, this::refresh);
            // Closing stops the timer and empties the content pane, which is why displayReport
            // restores the scroll pane before reopening; opening restarts the timer.
            addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    refresher.stop();
                    getContentPane().removeAll();
                }

                @Override
                public void internalFrameOpened(InternalFrameEvent e) {
                    refresher.restart();
                }
                
            });
            setSize(350, 450);
        }                

        /**
         * Rebuilds the whole tree from the logger's current publications; the tree's setModel then
         * expands every row.
         */
        void refresh() {
            TreeModel model = new DefaultTreeModel(build(logger));
            tree.setModel(model);
        }

        void refresh(ActionEvent e) {
            tree.repaint();
        }

        /**
         * Builds a tree under a server root from the logger's publications, sorted first. Each
         * path is split into raw segments, and findOrAdd walks or creates one node per segment, so
         * paths with the same leading segments share nodes. Only a node that is still a leaf when
         * its path ends stores the full path, which is what the renderer reads. Throws
         * NullPointerException when the logger has no server.
         */
        PathNode build(SubscriptionLogger logger) {
            GenesisServer server = logger.getServer();
            Objects.requireNonNull(server, "server cannot be null");
            List<String> paths = logger.getPublications();
            Collections.sort(paths, Utils::compareCaseInsensitive);
            PathNode root = new PathNode.ServerNode(server);

            for ( String path : paths ) {
                List<String> segments =  Arrays.asList(NaPathUtils.split(NaPathUtils.PathType.Raw, path));
                PathNode node = root;

                for ( String segment : segments ) {
                    node = node.findOrAdd(segment);
                }

                if ( node.isLeaf() ) {
                    node.set(path);
                }
            }

            return root;
        }

    }
    
}
