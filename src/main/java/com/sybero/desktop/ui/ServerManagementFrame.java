/*
 * Lists the servers that GenesisServerManager knows in a sortable five-column internal frame and
 * offers add, remove, log in or out, power and done actions on the selected rows. One
 * PropertyChangeConsumerSupport object is attached to the manager and to every listed server. The
 * consumers registered on it by property name add or drop rows, refresh rows and recompute which
 * buttons are enabled. Slow work runs in CompletableFutures on the shared executor while the
 * WindowHelper shows a progress message, and the follow-up steps return to the Swing thread
 * through SwingUtilities.invokeLater. Every lookup from a visible row goes through the table's
 * view-to-model conversion, so sorting never changes which server an action reaches.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.demo.DemoServer;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.naps.logger.ReplayServer;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.table.ServerRenderer;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

/**
 * The frame owns the table, the buttons and a popup menu. initComponents builds the table and
 * buttons first, and the constructor then wires the listeners to them. The shared handlers object
 * is the single listener attached to the manager and to each server, and dispose detaches it from
 * all of them.
 */
@SingletonFrame
@WindowSerialization
public class ServerManagementFrame extends InternalLoggingSupportPane implements Disposable {
    /**
     * Version 8.0 is the threshold for the web page paths of servers that are not QServers.
     * Versions at or above it use the newer page names and older versions use the older ones.
     */
    private static final ServerVersion v8 = ServerVersion.of(8,0);
    /**
     * The login button shows this text when every selected server is online and may need
     * authentication. The text listener in the constructor turns it into the "logout" action
     * command that doLogin switches on.
     */
    public static final String LOGOUT = "Log Out";
    public static final String LOGIN = "Log In";

    /**
     * Shows the Connecting message and state while add, remove or multi-server login is running,
     * and is cleared when that work completes.
     */
    private final WindowHelper helper;
    /**
     * This single listener instance is attached both to the manager and to each server, so dispose
     * can detach everything by removing this one object.
     */
    private final PropertyChangeConsumerSupport handlers =
            new PropertyChangeConsumerSupport();
    private final JPopupMenu serverPopupMenu = new JPopupMenu();
    private final JMenuItem logoutUserMenuItem =
            new JMenuItem(LOGOUT, DesktopUtils.lockIcon);
    /**
     * When chosen, it stamps the selected server's "hintRequestHardReset" value with the current
     * Instant. The item stays disabled until a popup is opened on a server whose
     * "hintSybeRoServer" hint is true.
     */
    private final JMenuItem hardResetMenuItem =
            new JMenuItem("Reload Classloader", DesktopUtils.trash);
    /**
     * Labelled "Pre-Boot Authentication". Each time the popup opens, its address is set to the
     * row's host plus "/pba", and it is visible only when that server's "hintPBAOnline" hint is
     * true.
     */
    private final Browser.OpenWebAddressMenuItem pbaRebootMenuItem;
    /**
     * Read from the "classLoaderReset" system property, which defaults to false. It decides
     * whether the reset menu item is visible from the start. When it is false, the table header
     * installs a ctrl-click listener that can reveal the item instead.
     */
    private boolean offerReset = false;
    // GEN-BEGIN:variables
    private JButton addButton;
    private JButton doneButton;
    private Box.Filler filler1;
    private JPanel jPanel1;
    private JButton loginButton;
    private JButton rebootButton;
    private JButton removeButton;
    private JTable serverTable;
    private JScrollPane serverTableScrollPane;
    // GEN-END:variables

    private static final int COLUMN_FRIENDLY_NAME = 0;
    /**
     * These are model column indices. They must stay in the same order as the ColumnInfo array in
     * ServersTableModel.createColumns, because getValueAt, the comparators, the mouse handler and
     * the renderers all switch on them.
     */
    private static final int COLUMN_DIAGNOSTICS_STATUS = 1;
    private static final int COLUMN_SERVER_VERSION = 2;
    private static final int COLUMN_SERVER_LOAD = 3;
    private static final int COLUMN_IP_HOST = 4;


    /**
     * initComponents has to run first, because every listener and setting below refers to the
     * table and buttons it creates.
     */
    public ServerManagementFrame() {
        super("Servers Management");
        initComponents();
        loginButton.setActionCommand("login");
        loginButton.setToolTipText("Log in to the selected server(s)");
        loginButton.setIcon(ResourceUtils.unlockIcon2);
        // updateButtons sets only the button's text. This listener derives the action command,
        // tooltip and icon from that text: LOGOUT gives "logout", and any other text, including
        // LOGIN, gives "login". A null new value is ignored.
        loginButton.addPropertyChangeListener("text", event ->
            Optional.ofNullable((String)event.getNewValue())
                    .ifPresent(value -> {
                        switch (value) {
                            case LOGOUT:
                                loginButton.setActionCommand("logout");
                                loginButton.setToolTipText(
                                        "Log out of the selected server(s)");
                                loginButton.setIcon(ResourceUtils.lockIcon);
                                break;
                            default:
                                loginButton.setActionCommand("login");
                                loginButton.setToolTipText(
                                        "Log in to the selected server(s)");
                                loginButton.setIcon(ResourceUtils.unlockIcon2);
                                break;
                        }
                    })
        );
        // The state consumer passed here does nothing, so the helper only carries the message and
        // state that the actions set. Mouse input on the helper is switched off.
        this.helper = new WindowHelper.InternalFrameHelper(this, state -> {});
        this.helper.setMessage(DesktopUtils.ServerState.Connecting,
                "Adding Server...");
        this.helper.setMouseEnabled(false);
        // The logout runs on the server's own thread pool, not on the Swing thread. The stored
        // credentials for the server's user and host are dropped before doLogout is called.
        this.logoutUserMenuItem.addActionListener(event -> {
            getSelection().ifPresent(server -> {
                server.getThreadPoolExecutor()
                        .submit(() -> {
                                    CredentialsStore.getDefault().logoutUser(
                                            server.getAuthentication().getUserName(),
                                            server.getHostname(), false);
                                    server.doLogout();
                                }
                        );
            });
        });
        this.serverPopupMenu.add(logoutUserMenuItem);
        this.hardResetMenuItem.setEnabled(false);
        this.hardResetMenuItem.addActionListener(event ->
                getSelection().ifPresent(server ->
                        server.setValue("hintRequestHardReset", Instant.now())
                )
        );
        this.serverPopupMenu.add(hardResetMenuItem);
        // This item is hidden until showPopup finds a server with the PBA hint set.
        this.pbaRebootMenuItem = new Browser.OpenWebAddressMenuItem(
                "Pre-Boot Authentication", DesktopUtils.config);
        this.pbaRebootMenuItem.setVisible(false);
        this.serverPopupMenu.add(this.pbaRebootMenuItem);
        offerReset = DesktopUtils.getSystemProperty("classLoaderReset", false,
                                                    Boolean::parseBoolean);
        this.hardResetMenuItem.setVisible(offerReset);
        // Double-clicking a row opens a server web page or starts a login, depending on the
        // server's state. A popup trigger on either press or release opens the per-server menu,
        // because platforms report the trigger on different events.
        serverTable.addMouseListener(new MouseAdapter() {
            // QServer page paths depend on isSybeRoProxy: proxies use "/?page=…" query pages
            // and other QServers use path-style pages. All other servers choose their page by
            // version against v8.
            String getFriendlyNamePage(GenesisServer server) {
                final String page;
                if (server instanceof QServer) {
                    page = ((QServer)server).isSybeRoProxy()
                            ? "/?page=about" : "/about/";
                }
                else {
                    // For example, a server at version 7.5 compares below v8 and gets
                    // "/config/systemname.htm", while 8.0 compares equal and gets
                    // "/nasystemid.html". The network and status page methods below pick their
                    // paths the same way.
                    page = server.getVersion().compareTo(v8) >= 0
                            ? "/nasystemid.html" : "/config/systemname.htm";
                }
                return page;
            }
            String getNetworkPage(GenesisServer server) {
                final String page;
                if (server instanceof QServer) {
                    page = ((QServer)server).isSybeRoProxy()
                            ? "/?page=network" : "/network/";
                }
                else {
                    page = server.getVersion().compareTo(v8) >= 0
                            ? "/netcfg.html" : "/config/netcfg.htm";
                }
                return page;
            }
            String getStatusPage(GenesisServer server) {
                final String page;
                if (server instanceof QServer) {
                    page = ((QServer)server).isSybeRoProxy()
                           ? "/?page=monitor" : "/monitor/";
                }
                else {
                    page = server.getVersion().compareTo(v8) >= 0
                            ? "/nadstat.html" : "/status/nadstat.htm";
                }
                return page;
            }
            // The row is found from the click point and is -1 when the click is below the last
            // row. That is why the double-click branch requires row >= 0.
            public void mousePressed(MouseEvent e) {
                int row = serverTable.rowAtPoint(e.getPoint());

                if (serverPopupMenu.isPopupTrigger(e)) {
                    showPopup(e);
                } else if (e.getClickCount()==2 && row >= 0) {
                    Optional.ofNullable(getTable().getServer(row))
                            .ifPresent(server -> {
                                DesktopUtils.ServerState state = server.getState();

                                // Only the Online and Locked states react to a double-click. Any
                                // other state, such as Connecting, is ignored.
                                switch (state) {
                                    case Online:
                                        // The view column is converted to a model index, so
                                        // reordering columns by dragging does not change which
                                        // page opens. The Address column opens the network page,
                                        // the name column opens the name page, and every other
                                        // column opens the status page.
                                        int mouseCol = serverTable.columnAtPoint(e.getPoint());
                                        mouseCol = serverTable.convertColumnIndexToModel(mouseCol);
                                        String page = null;

                                        switch (mouseCol) {
                                            case COLUMN_IP_HOST:
                                                page = getNetworkPage(server);
                                                break;
                                            case COLUMN_FRIENDLY_NAME:
                                                page = getFriendlyNamePage(server);
                                                break;
                                            default:
                                                page = getStatusPage(server);
                                                break;
                                        }

                                        server.getBrowser().browse(NetworkUtils.address("http://" +
                                                server.getHostname() + page), ServerManagementFrame.this);
                                        break;
                                    // A Locked row starts a login with the login button's current
                                    // action command, as if the button had been pressed. doLogin
                                    // itself reads the table selection.
                                    case Locked:
                                        doLogin(new ActionEvent(loginButton, ActionEvent.ACTION_FIRST,
                                                loginButton.getActionCommand()));
                                        break;
                                }
                            });
                }
            }
            public void mouseReleased(MouseEvent e) {
                if (serverPopupMenu.isPopupTrigger(e)) {
                    showPopup(e);
                }
            }
            // The row under the pointer is selected first, so getSelection returns that row's
            // server when the menu items are configured and run.
            private void showPopup(MouseEvent e) {
                int row = serverTable.rowAtPoint(e.getPoint());

                if (row != -1) {
                    serverTable.setRowSelectionInterval(row, row);
                    getSelection().ifPresent(server -> {
                        AuthDetector.AuthRequirement requirement =
                                server.getAuthRequirement();
                        // Logout is offered only when the server is online and its authentication
                        // requirement reports maybe().
                        logoutUserMenuItem.setEnabled(server.isOnline() && requirement.maybe());
                        Boolean isNative =
                                (Boolean)server.getHint("hintSybeRoServer");
                        // The hint is read as a Boolean that may be absent, so a missing
                        // "hintSybeRoServer" hint leaves hard reset disabled.
                        hardResetMenuItem.setEnabled(isNative != null && isNative);
                        pbaRebootMenuItem.setAddress("http://" +
                                server.getHostname() + "/pba");
                        pbaRebootMenuItem.setVisible(server.getHint("hintPBAOnline",
                                false).booleanValue());
                        boolean enable = false;

                        // The loop stops at the first item that is both enabled and visible. The
                        // menu is shown only if there is such an item, so an all-disabled menu
                        // never appears.
                        for (Component mi : serverPopupMenu.getComponents()) {
                            if (!enable) {
                                enable = mi.isEnabled() && mi.isVisible();
                            }
                            else {
                                break;
                            }
                        }

                        if (enable) {
                            serverPopupMenu.show(serverTable, e.getX(), e.getY());
                        }
                    });
                }
            }
        });
        // The manager reports a new server as the event's new value. The table's addServer also
        // attaches the handlers to that server so its own events arrive here.
        this.handlers.addHandler("serverAdd", event -> {
            GenesisServer server = (GenesisServer)event.getNewValue();
            getTable().addServer(server);
            updateButtons();
        });
        // Removal and disposal are handled the same way. The handlers are detached from the server
        // before its row goes, so a server that is gone stops updating the table.
        Consumer<PropertyChangeEvent> removeConsumer = event -> {
            GenesisServer server = (GenesisServer)event.getNewValue();
            server.removePropertyChangeListener(this.handlers);
            getTable().removeServer(server);
            updateButtons();
        };
        this.handlers.addHandler("serverRemove", removeConsumer);
        this.handlers.addHandler("serverDispose", removeConsumer);
        // A renamed server can move under the name sort, so the whole table is refreshed on the
        // Swing thread, not just the one row.
        this.handlers.addHandler("serverFriendlyName", event ->
                DesktopUtils.scheduleSwing(() -> getTable().getModel()
                        .fireTableDataChanged())
        );
        // The server here is the event source, not the new value, because these events come from
        // the server itself. The row is refreshed and the buttons are recomputed, since a state
        // change can enable login, logout or power.
        Consumer<PropertyChangeEvent> serverStateConsumer = event -> {
            GenesisServer server = (GenesisServer)event.getSource();
            getTable().updateServer(server);
            updateButtons();
        };
        this.handlers.addHandler("serverState", serverStateConsumer);
        this.handlers.addHandler("hintServerDiagnostics", serverStateConsumer);
        // These hints change only how existing cells look or which buttons apply, so a repaint and
        // a button update are enough.
        Consumer<PropertyChangeEvent> hintConsumer = event -> {
            this.serverTable.repaint();
            updateButtons();
        };
        this.handlers.addHandler("hintIcon", hintConsumer);
        this.handlers.addHandler("hintSSLFailure", hintConsumer);
        this.handlers.addHandler("hintAuthRequirement", hintConsumer);
        this.loginButton.setActionCommand("login");
        // All five buttons are given one fixed 110x30 size, so they line up in the single-column
        // GridBag panel.
        ComponentUtils.fixSize(new Dimension(110, 30), addButton, removeButton,
                loginButton, rebootButton, doneButton);
    }

    /**
     * The frame is restored before the dialog opens. The "executeAddServer" command makes doAdd
     * use the desktop pane as the dialog parent instead of this frame.
     */
    public void executeAddServer() {
        DesktopUtils.restore(this);
        doAdd(new ActionEvent(this, ActionEvent.ACTION_FIRST,
                "executeAddServer"));
    }

    @Override
    public void dispose() {
        // The handlers are removed from the manager and from every server the manager lists, which
        // mirrors where they were added.
        GenesisServerManager.getDefault().removePropertyChangeListener(this.handlers);
        GenesisServerManager.getDefault().getServers().stream()
                .forEach(server -> server.removePropertyChangeListener(this.handlers));
        super.dispose();
    }

    /**
     * The selected view rows are mapped to model rows, so the list follows the visible order of
     * the selection. With nothing selected, the result is empty rather than an empty list.
     */
    private Optional<List<GenesisServer>> getSelections() {
        int[] rows = this.serverTable.getSelectedRows();

        if (rows != null && rows.length > 0) {
            return Optional.of(((ActiveServersTable)this.serverTable).getServers(rows));
        }
        
        return Optional.empty();
    }
    /**
     * getSelectedRow gives the lowest selected view index, so with several rows selected only the
     * first one is returned. Reboot and the popup actions rely on this.
     */
    private Optional<GenesisServer> getSelection() {
        int row = this.serverTable.getSelectedRow();

        if (row >= 0) {
            return Optional.of(((ActiveServersTable)this.serverTable).getServer(row));
        }

        return Optional.empty();
    }

    /**
     * Remove needs at least one selected row. Login or logout and power are computed over the
     * whole selection, so every selected server has to qualify.
     */
    private void updateButtons() {
        int rows = this.serverTable.getSelectedRowCount();
        this.removeButton.setEnabled(rows > 0);

        if (rows < 1) {
            this.loginButton.setEnabled(false);
            this.rebootButton.setEnabled(false);
        }
        else {
            // Determine which actions apply to every selected server
            int[] selection = getTable().getSelectedRows();
            GenesisServer[] servers = getTable().getServers(selection).toArray(
                    new GenesisServer[0]);
            // A locked server counts as loggable only if it uses password authentication, or if it
            // is the only row selected. For example, two locked servers that use a non-password
            // scheme leave login disabled.
            Predicate<GenesisServer> locked = server -> {
                boolean doIt = server.getAuthenticationType() == AuthenticationType.Password
                               || rows == 1;
                return doIt && DesktopUtils.ServerState.Locked.equals(server.getState());
            };
            Predicate<GenesisServer> isOnline = server ->
                    server.isOnline() && server.getAuthRequirement().maybe();
            // Power applies only to a single selected server that is Online and whose "hintLocal"
            // hint is not true.
            Predicate<GenesisServer> rebootable = server -> {
                boolean local = server.getHint("hintLocal", Boolean.valueOf(false))
                        .booleanValue();
                return rows == 1 && !local &&
                       DesktopUtils.ServerState.Online.equals(server.getState());
            };
            boolean allOnline = true;
            boolean allLocked = true;
            boolean allRebootable = true;

            // The loop stops early once all three flags are false, because no later server can
            // turn any of them back on.
            for (int i = 0; i < servers.length && (allOnline || allLocked || allRebootable); i++) {
                GenesisServer server = servers[i];
                allOnline = allOnline && isOnline.test(server);
                allLocked = allLocked && locked.test(server);
                allRebootable = allRebootable && rebootable.test(server);
            }

            // Setting the text fires the property listener from the constructor, which switches
            // the action command between "logout" and "login".
            this.loginButton.setText(allOnline ? LOGOUT : LOGIN);
            // For example, with one Online server and one Locked server selected, both allOnline
            // and allLocked become false, so the button is disabled. Mixed selections cannot be
            // logged in or out together.
            this.loginButton.setEnabled(allLocked || allOnline);
            this.rebootButton.setEnabled(allRebootable);
        }
    }
    
    /**
     * Builds the table in the centre and a vertical button column on the east side. Each button
     * sits in its own GridBag row in the order add, remove, login, power, filler, done.
     */
    private void initComponents() {
        serverTableScrollPane = new JScrollPane();
        serverTable = new ActiveServersTable();
        jPanel1 = new JPanel();
        addButton = new JButton();
        removeButton = new JButton();
        loginButton = new JButton();
        rebootButton = new JButton();
        // The filler has zero preferred height and unlimited maximum width. Its weighty of 1.0
        // takes all the spare vertical space, which pushes Done to the bottom of the column.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
        doneButton = new JButton();
        
        // Closing hides the frame instead of disposing it, so its listeners and table survive to
        // be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setFrameIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/server_edit.png")));
        setPreferredSize(new Dimension(750, 400));
        serverTableScrollPane.setName("serverTableScrollPane");
        serverTable.setName("serverTable");
        serverTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        serverTableScrollPane.setViewportView(serverTable);
        
        getContentPane().add(serverTableScrollPane, BorderLayout.CENTER);
        
        jPanel1.setName("jPanel1");
        jPanel1.setOpaque(false);
        jPanel1.setLayout(new GridBagLayout());
        
        addButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/add.png")));
        addButton.setText("Add...");
        addButton.setToolTipText("Add a new server to the list");
        addButton.setHorizontalAlignment(SwingConstants.LEFT);
        addButton.setIconTextGap(8);
        addButton.setMargin(new Insets(2, 2, 2, 2));
        addButton.setName("addButton");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAdd(evt);
            }
        });
        
        // Each button gets its own GridBagConstraints with gridx 0 and no gridy. GridBagLayout
        // then places each one below the previous one. The first button and Done use a 7-pixel
        // inset on all sides, and the others drop the top inset.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(7, 7, 7, 7);
        jPanel1.add(addButton, gridBagConstraints);
        
        removeButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/delete.png")));
        removeButton.setText("Remove");
        removeButton.setToolTipText("Remove selected server(s) from the list");
        removeButton.setEnabled(false);
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.setIconTextGap(8);
        removeButton.setMargin(new Insets(2, 2, 2, 2));
        removeButton.setName("removeButton");
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doRemove(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(0, 7, 7, 7);
        jPanel1.add(removeButton, gridBagConstraints1);
        
        loginButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/lock_go.png")));
        loginButton.setText("Log In");
        loginButton.setEnabled(false);
        loginButton.setHorizontalAlignment(SwingConstants.LEFT);
        loginButton.setIconTextGap(8);
        loginButton.setMargin(new Insets(2, 2, 2, 2));
        loginButton.setName("loginButton");
        loginButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doLogin(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.insets = new Insets(0, 7, 7, 7);
        jPanel1.add(loginButton, gridBagConstraints2);
        
        rebootButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/power-icon16.png")));
        rebootButton.setText("Power");
        rebootButton.setToolTipText("Restart, Reboot, or Shutdown the selected server(s)");
        rebootButton.setEnabled(false);
        rebootButton.setHorizontalAlignment(SwingConstants.LEFT);
        rebootButton.setIconTextGap(8);
        rebootButton.setMargin(new Insets(2, 2, 2, 2));
        rebootButton.setName("rebootButton");
        rebootButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doReboot(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new Insets(0, 7, 7, 7);
        jPanel1.add(rebootButton, gridBagConstraints3);
        
        filler1.setName("filler1");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.weighty = 1.0;
        jPanel1.add(filler1, gridBagConstraints4);
        
        doneButton.setText("Done");
        doneButton.setMargin(new Insets(2, 2, 2, 2));
        doneButton.setName("doneButton");
        doneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDone(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(7, 7, 7, 7);
        jPanel1.add(doneButton, gridBagConstraints5);
        
        getContentPane().add(jPanel1, BorderLayout.EAST);
        
        pack();
    }
    
    /**
     * Opens the add dialog and, on OK, looks up the hostname first so that a server already in the
     * list is not created twice.
     */
    private void doAdd(ActionEvent event) {
        // A null event or any other command makes this frame the parent.
        JComponent parent = event != null && "executeAddServer".equals(event.getActionCommand())
                ? getDesktopPane() : this;
        GenesisServerManager manager = GenesisServerManager.getDefault();
        final AddServerConfigPanel ascp = new AddServerConfigPanel();
        // ok() is overridden so a hostname matching "Demo" can be intercepted before the dialog
        // closes. super.ok() runs only when the request is not blocked.
        OkCancelDialog dlg = new OkCancelDialog(parent, ascp) {
            @Override
            public void ok() {
                boolean doIt = true;
                GenesisServerManager.CreationRequest request = ascp.getCreationRequest();

                // The "Demo" hostname is kept for DemoServer requests. If the user answers yes,
                // the panel is preconfigured for the demo server. Either way the dialog stays
                // open, so the user can review the changed form or edit the hostname.
                if (NetworkUtils.isHostnameMatch("Demo",
                        request.hostname) && !request.matches(DemoServer.class)) {
                   if (JOptionPane.showConfirmDialog(this,
                           new String[] {
                           "\"" + "Demo" + "\"" +
                           " hostname reserved for the Demonstration server " +
                           "instance.",
                           "Do you mean to add the Demonstration server?"
                           }, "Demo Server",
                           JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                       ascp.preconfigureDemo();
                   }
                   doIt = false;
                }

                if (doIt) {
                   super.ok();
                }
            }
        };
        // A "hintSubmit" event from the panel goes through the same ok() check as pressing OK.
        ascp.addPropertyChangeListener("hintSubmit",
                event2 -> dlg.ok());
        dlg.setTitle("Add Server");
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        // showDialog blocks until the dialog closes. Only an OK result goes on to the lookup.
        int result = dlg.showDialog();

        if (result == JOptionPane.OK_OPTION) {
            GenesisServerManager.CreationRequest request = ascp.getCreationRequest();

            // An empty hostname is dropped without a message, and the helper is never set for it.
            if (!request.hostname.isEmpty()) {
                helper.setMessage(DesktopUtils.ServerState.Connecting,
                        "Adding Server...");
                helper.setState(DesktopUtils.ServerState.Connecting);
                CompletableFuture<Void> future =
                        manager.findAsync(GenesisServerManager.LookupOptions
                                .byNameOrURL(request.hostname))
                        .thenAccept(server -> {
                            // A null lookup result means no existing server matches. createServer
                            // errors are caught and logged here, so they do not reach the future's
                            // exceptionally step.
                            if (server == null) {
                                try {
                                    manager.createServer(request);
                                } catch (Exception e) {
                                    LoggingManager.getDefault().standard().log(
                                            Level.SEVERE,
                                            e.getLocalizedMessage(),
                                            e);
                                }
                            }
                            else {
                                // An existing match produces only a warning, shown on the Swing
                                // thread because this callback runs off it.
                                DesktopUtils.scheduleSwing(() ->
                                        JOptionPane.showMessageDialog(parent,
                                                "Server \"" + server.toString() +
                                                "\" already exists.",
                                            "Server Already Exists",
                                            JOptionPane.WARNING_MESSAGE)

                                );
                            }
                        });
                // exceptionally turns a failed lookup into a logged error and a normal completion.
                // Because of that, the helper is cleared on the Swing thread whether or not the
                // add succeeded.
                future.exceptionally(e -> {
                            getLogger().log(
                                    Level.SEVERE,
                                    e.getLocalizedMessage(),
                                    e);
                            return null;
                        })
                        .thenRunAsync(() -> helper.clear(),
                        SwingUtilities::invokeLater);
            }
        }
    }

    /**
     * Removes every selected server through the manager. The table rows themselves go away only
     * when the manager's serverRemove or serverDispose events reach the handlers.
     */
    private void doRemove(ActionEvent event) {
        List<GenesisServer> servers = new ArrayList<>();

        // Each selected view row is mapped to its model row by getServer.
        for (int row : this.serverTable.getSelectedRows()) {
            servers.add(getTable().getServer(row));
        }

        if (!servers.isEmpty()) {
            boolean multiple = servers.size() > 1;
            helper.setMessage(DesktopUtils.ServerState.Connecting,
                    multiple ? "Removing Servers..." : "Removing Server...");
            helper.setState(DesktopUtils.ServerState.Connecting);
            CompletableFuture<Void> future = GenesisServerManager.getDefault().
                    removeServers(servers);
            ExecutorService service = ExecutorServices.getDefault().getService();
            // The removal future is joined on a pool thread instead of being chained directly. A
            // failure is logged, and the selection and helper are then cleared on the Swing thread
            // in every case.
            CompletableFuture.runAsync(() -> future.join(), service)
                    .exceptionally(e -> {
                        getLogger().log(
                                Level.SEVERE,
                                e.getLocalizedMessage(),
                                e);
                        return null;
                    })
                    .thenRunAsync(() -> {
                        this.serverTable.clearSelection();
                        helper.clear();
                    }, SwingUtilities::invokeLater);
        }
    }

    private void doDone(ActionEvent event) {
        doDefaultCloseAction();
    }

    /**
     * The loginButton's action command, set by the text listener, picks between logging out of the
     * whole selection and logging in through the connector of the first selected server.
     */
    private void doLogin(ActionEvent event) {
        getSelections().ifPresent(servers -> {
            Optional.ofNullable(event.getActionCommand())
                    .ifPresent(action -> {
                        boolean multiple = servers.size() > 1;

                        switch (action) {
                            // Logout messages are shown only when logout reports at least one
                            // line. With one server, logout collects no lines, so nothing is
                            // shown.
                            case "logout":
                                CompletableFuture<Void> future = logout(servers,
                                        messages -> {
                                            if (!messages.isEmpty()) {
                                                VisualLogBuilder.create().message(
                                                        messages.toArray(new String[0]))
                                                        .log(Level.INFO);
                                            }
                                        });
                                // As in doRemove, the join happens on a pool thread. A failure is
                                // logged before the helper is cleared on the Swing thread.
                                ExecutorService service =
                                        ExecutorServices.getDefault().getService();
                                CompletableFuture.runAsync(() -> future.join(), service)
                                        .exceptionally(e -> {
                                            getLogger().log(
                                                    Level.SEVERE,
                                                    e.getLocalizedMessage(),
                                                    e);
                                            return null;
                                        })
                                        .thenRunAsync(() -> helper.clear(),
                                                SwingUtilities::invokeLater);
                                break;
                            default:
                                // Login starts from the first server in the selection. A server
                                // with no connector, or a connector with no login handler, does
                                // nothing at all.
                                GenesisServer server = servers.get(0);
                                Optional.ofNullable((ServerConnector)server
                                        .getValue(ServerConnector.CONNECTOR))
                                        .ifPresent(connector ->
                                            Optional.ofNullable(connector.getLoginHandler())
                                                    .ifPresent(handler -> {
                                                updateButtons();
                                                handler.login(server,
                                                        success -> {
                                                            // On success, the first server's credentials are
                                                            // reused for the others. Each other server is logged
                                                            // in through its own handler, and its connector
                                                            // connects only if the permission it gets is not
                                                            // NONE.
                                                            if (success) {
                                                                List<CompletableFuture<?>>
                                                                        futures
                                                                        = new LinkedList<>();
                                                                List<GenesisServer>
                                                                        failed =
                                                                        new LinkedList<>();
                                                                boolean m =
                                                                        servers.size() > 1;
                                                                if (m) {
                                                                    helper.setMessage(
                                                                            DesktopUtils.ServerState.Connecting,
                                                                            "Multiple Logins...");
                                                                    helper.setState(
                                                                            DesktopUtils.ServerState.Connecting);
                                                                }

                                                                // Reuse the first server's credentials for the rest of the selection
                                                                for (GenesisServer s :
                                                                        servers) {
                                                                    // The first server is skipped because the
                                                                    // interactive login has already been done for it.
                                                                    if (s != server) {
                                                                        s.setCredentials(
                                                                                server.getCredentials());
                                                                        Optional.ofNullable((ServerConnector)s
                                                                                .getValue(ServerConnector.CONNECTOR))
                                                                                .ifPresent(c ->
                                                                            Optional.ofNullable(c.getLoginHandler())
                                                                                    .ifPresent(h -> {
                                                                                updateButtons();
                                                                                CompletableFuture<Authenticator.Permission>
                                                                                        loginFuture =
                                                                                        h.login(s)
                                                                                .exceptionally(e -> {
                                                                                    // The cause of a CompletionException is unwrapped,
                                                                                    // when present, before logging. The failure is
                                                                                    // recorded and NONE is returned, so the combined
                                                                                    // wait later does not fail on one bad login.
                                                                                    Throwable t =
                                                                                            Optional.ofNullable(e.getCause())
                                                                                                    .orElse(e);
                                                                                    failed.add(s);
                                                                                    LogMessageBuilder.create(LevelInfo.AUTH
                                                                                            .level(Level.INFO))
                                                                                            .add(s)
                                                                                            .operation("login")
                                                                                            .error(t)
                                                                                            .log();
                                                                                    return Authenticator.Permission.NONE;
                                                                                });
                                                                                futures.
                                                                                        add(loginFuture);
                                                                                // Connecting happens on the Swing thread after each
                                                                                // login finishes.
                                                                                loginFuture.thenAcceptAsync(permission -> {
                                                                                    if (permission != Authenticator.Permission.NONE) {
                                                                                        c.connect();
                                                                                    }
                                                                                },
                                                                                SwingUtilities::invokeLater);
                                                                            })
                                                                        );
                                                                    }
                                                                }

                                                                // The first server connects on the Swing thread
                                                                // without waiting for the other logins.
                                                                SwingUtilities.invokeLater(() -> {
                                                                    connector.connect();
                                                                    updateButtons();
                                                                });

                                                                // Only multi-server logins wait for all the futures,
                                                                // clear the helper and report failures. The
                                                                // single-server case never set the helper, so it has
                                                                // nothing to clear.
                                                                if (m) {
                                                                    CompletableFuture.runAsync(() -> {
                                                                               try {
                                                                                   // The blocking get runs on a pool thread. Checked
                                                                                   // exceptions are rewrapped as CompletionException so
                                                                                   // the lambda can throw them.
                                                                                   CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).get();
                                                                               } catch (InterruptedException | ExecutionException exc) {
                                                                                   throw new CompletionException(exc);
                                                                               }
                                                                           },
                                                                            ExecutorServices.getDefault().getService()
                                                                    ).thenRunAsync(() -> {
                                                                        helper.
                                                                                clear();
                                                                        // Each failed server is listed by its name and
                                                                        // address in one warning log entry.
                                                                        if  (!failed.isEmpty()) {
                                                                            List<String> lines = new ArrayList<>();
                                                                            lines.add("Failed logins for systems:");

                                                                            for (GenesisServer s : failed) {
                                                                                lines.add(s.toString() + ", " +
                                                                                        s.getInetAddress().toString());
                                                                            }

                                                                            VisualLogBuilder.create().message(
                                                                                    lines.toArray(new String[0]))
                                                                                    .log(Level.WARNING);
                                                                        }
                                                                        updateButtons();
                                                                    },
                                                                    SwingUtilities::invokeLater);
                                                                }
                                                            } else {
                                                                // A failed or cancelled interactive login only
                                                                // recomputes the buttons.
                                                                SwingUtilities.invokeLater(() -> updateButtons());
                                                            }
                                                        });
                                                }));
                                        break;
                                    }
                            });
                });
    }
    
    /**
     * Logs out of the given servers in the background.
     *
     * @param servers the servers from which to log out
     * @param uiElementAction receives the logout messages if any server was
     *        online and required authentication
     * @return a future completed once every logout has finished
     */
    static CompletableFuture<Void> logout(Collection<GenesisServer> servers,
             Consumer<List<String>> uiElementAction) {
        // With more than one server, each server's own logout message is suppressed while the
        // logout runs. A single combined, timestamped list is built instead.
        final boolean mult = servers.size() > 1;
        // This flag becomes true if any server was Online and reported maybe() for authentication
        // before the logout. Only then does uiElementAction receive the messages.
        final DesktopUtils.Wrapper<Boolean> w = DesktopUtils.Wrapper.of(false);

        final List<CompletableFuture<Void>> futures =
                new ArrayList<>(servers.size());
        final List<String> messages = new LinkedList<>();
        // ISO 8601 is used for the timestamp in the heading line of the combined message.
        final SimpleDateFormat sdf = TimeUtils.getISO8601Format();
        if (mult) {
            messages.add("User sessions ended at " + sdf.format(Date.from(
                    Instant.now())) + ":");
        }

        ExecutorService service = ExecutorServices.getDefault().getService();

        for (GenesisServer sv : servers) {
            if (mult) {
                sv.setHint("hintShowLogoutMessage", false);
            }

            AuthDetector.AuthRequirement req = sv.getAuthRequirement();
            DesktopUtils.ServerState state = sv.getState();

            if (req.maybe() && state.is(DesktopUtils.ServerState.Online)) {
                w.accept(true);
            }

            // Each logout runs on the shared executor. In the multi-server case, the server's name
            // is added to the message list and its per-server message hint is turned back on
            // afterwards.
            CompletableFuture<Void> f =
                    CompletableFuture.runAsync(() -> sv.doLogout(), service)
                    .thenRun(() -> {
                        if (mult) {
                            messages.add(sv.toString());
                            sv.setHint("hintShowLogoutMessage", true);
                        }
                    });
            futures.add(f);

        }

        // The consumer runs after all logouts complete. If any logout fails, allOf completes
        // exceptionally and this step is skipped.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                .thenRun(() -> {
                    if (w.get()) {
                        uiElementAction.accept(messages);
                    }
                });
    }

    /**
     * Acts on the first selected server only. updateButtons enables power only for a single
     * selection.
     */
    private void doReboot(ActionEvent event) {
        getSelection().ifPresent(server -> {
            RebootHelper reboot = new RebootHelper(this, server,
                    RebootHelper.Operation.Cancel);
            reboot.perform();
        });
    }

    /**
     * serverTable is always created as an ActiveServersTable in initComponents, so this cast
     * holds.
     */
    private ActiveServersTable getTable() {
        return (ActiveServersTable)this.serverTable;
    }
    
    /**
     * The table fills itself from the manager's current servers and then listens to the manager.
     * It maps every view row to a model row, so rows can be sorted, and registers a formatting
     * renderer for each column class.
     */
    private class ActiveServersTable
            extends UIUtils.DefaultTable<ServersTableModel> {
        public ActiveServersTable() {
            super(new ServersTableModel());
            // The widths are in model column order. The loop stops at the shorter of the column
            // count and the array length, so adding a column does not overrun the array.
            int[] widths = new int[] { 250, 60, 80, 60, 120 };
            TableColumnModel cm = getColumnModel();

            for (int i=0; i < cm.getColumnCount() && i < widths.length; ++i) {
                cm.getColumn(i).setPreferredWidth(widths[i]);
            }

            TableRowSorter sorter = new TableRowSorter(getModel());

            // Servers without a friendly name are sorted by their toString text, and the
            // comparison ignores case.
            sorter.setComparator(COLUMN_FRIENDLY_NAME,
                    (Comparator<GenesisServer>)(o1, o2) -> {
                        String name1 = o1.getFriendlyName();
                        if (name1 == null) {
                            name1 = o1.toString();
                        }
                        String name2 = o2.getFriendlyName();
                        if (name2 == null) {
                            name2 = o2.toString();
                        }

                        return name1.compareToIgnoreCase(name2);
                    });

            // TableRowSorter reverses a comparator's result for descending order. Negating the
            // result only when descending cancels that reversal for any pair involving an unknown
            // status, so such pairs keep the same order in both directions. Pairs of known
            // statuses sort normally.
            sorter.setComparator(COLUMN_DIAGNOSTICS_STATUS,
                    (Comparator<DiagnosticsStatus>)(o1, o2) -> {
                        int mod = 1;

                        if (o1.isUnknown() || o2.isUnknown()) {
                            TableColumn col =
                                    ActiveServersTable.this.getColumn("Status");
                            SortOrder order =
                                    col == null ? SortOrder.UNSORTED
                                            : UIUtils.getColumnSortOrder(
                                            ActiveServersTable.this,
                                            convertColumnIndexToView(col.getModelIndex()));

                            if (order == SortOrder.DESCENDING) {
                                mod = -1;
                            }
                        }

                        return o1.getPriority().compareTo(o2.getPriority()) * mod;
                    });

            // The same idea applies, but the sign flips on ascending. For any pair with an
            // undefined version, both directions end up using the reverse of compareTo.
            sorter.setComparator(COLUMN_SERVER_VERSION,
                    (Comparator<ServerVersion>)(o1, o2) -> {
                        int mod = 1;

                        if (!o1.isDefined() || !o2.isDefined()) {
                            TableColumn col =
                                    ActiveServersTable.this.getColumn("Version");
                            SortOrder order =
                                    col == null ? SortOrder.UNSORTED
                                            : UIUtils.getColumnSortOrder(
                                            ActiveServersTable.this,
                                            convertColumnIndexToView(col.getModelIndex()));

                            if (order == SortOrder.ASCENDING) {
                                mod = -1;
                            }
                        }

                        return o1.compareTo(o2) * mod;
                    });

            // Double.compareTo puts NaN above every number. With the descending flip, a NaN load
            // sorts after numeric loads in both directions. For example, the loads 0.5, NaN and
            // 0.2 sort as 0.2, 0.5, NaN ascending and 0.5, 0.2, NaN descending.
            sorter.setComparator(COLUMN_SERVER_LOAD,
                    (Comparator<Double>)(o1, o2) -> {
                        int mod = 1;

                        if (o1.isNaN() || o2.isNaN()) {
                            TableColumn col =
                                    ActiveServersTable.this.getColumn("CPU Load");
                            SortOrder order =
                                    col == null ? SortOrder.UNSORTED
                                            : UIUtils.getColumnSortOrder(
                                            ActiveServersTable.this,
                                            convertColumnIndexToView(col.getModelIndex()));

                            if (order == SortOrder.DESCENDING) {
                                mod = -1;
                            }
                        }

                        return o1.compareTo(o2) * mod;
                    });

            sorter.setComparator(COLUMN_IP_HOST,
                    (Comparator<String>)(o1, o2) ->
                            o1.compareToIgnoreCase(o2));
            // Rows are sorted again when updateServer fires a row update, so a changed load or
            // state moves its row.
            sorter.setSortsOnUpdates(true);
            setRowSorter(sorter);
            setRowHeight(25);

            // Renderers are chosen by the column classes declared in createColumns, so the Address
            // column, declared as String, gets AddressRenderer.
            setDefaultRenderer(GenesisServer.class, new ServerRenderer());
            setDefaultRenderer(ServerVersion.class, new VersionRenderer());
            setDefaultRenderer(DiagnosticsStatus.TestResult.class,
                               new DiagnosticsRenderer());
            setDefaultRenderer(Double.class, new LoadRenderer());
            setDefaultRenderer(String.class, new AddressRenderer());
            
            // Adjusting events during a drag selection are skipped, so the buttons are recomputed
            // once the selection settles.
            getSelectionModel().addListSelectionListener(event -> {
                if (!event.getValueIsAdjusting()) {
                    updateButtons();
                }
            });
            
            // Servers that already exist are added before the manager listener is attached. The
            // model ignores duplicates, so a server that also arrives through serverAdd is not
            // listed twice. handlers is a field initialiser, so it exists here even though its
            // consumers are registered later in the frame constructor.
            for (GenesisServer server :
                    GenesisServerManager.getDefault().getServers()) {
                addServer(server);
            }
            
            GenesisServerManager.getDefault().addPropertyChangeListener(handlers);
        }
        
        /**
         * row is a view index, and it must be converted before indexing the model's list, or a
         * sorted table would return the wrong server.
         */
        public GenesisServer getServer(int row) {
            int modelRow = convertRowIndexToModel(row);
            return getModel().get(modelRow);
        }

        public List<GenesisServer> getServers(int ... rows) {
            List<GenesisServer> servers = new ArrayList<>(rows.length);

            for (int row : rows) {
                int modelRow = convertRowIndexToModel(row);
                servers.add(getModel().get(modelRow));
            }

            return servers;
        }
        
        /**
         * The header returns the table's headerRenderer for every column and builds an html
         * tooltip from the model column under the pointer.
         */
        protected JTableHeader createDefaultTableHeader() {
            JTableHeader hdr =
                    new JTableHeader(this.columnModel) {
                private static final String sNAME_TOOLTIP =
                        "Double-click in an individual server's row to change its friendly name.";
                private static final String sSTATUS_TOOLTIP =
                        "Double-click in an individual server's row to view its real-time status.";
                private static final String sNETWORK_TOOLTIP =
                        "Double-click in an individual server's row to change its network configuration.";
                        public TableCellRenderer getDefaultRenderer() {
                            return headerRenderer;
                        }
                        // Tooltips are chosen by model column.
                        // Version and load reuse the status text, and any other index gives an
                        // empty html body.
                        public String getToolTipText(MouseEvent e) {
                            Point p = e.getPoint();
                            int index = columnModel.getColumnIndexAtX(p.x);
                            int modelIndex = convertColumnIndexToModel(index);
                            StringBuilder sb = new StringBuilder("<html>");

                            switch (modelIndex) {
                                case  COLUMN_FRIENDLY_NAME:
                                    sb.append("Friendly Name").append (
                                            "<br>").append(sNAME_TOOLTIP);
                                    break;
                                case  COLUMN_IP_HOST:
                                    sb.append("Network Address/Hostname").append (
                                            "<br>").append(sNETWORK_TOOLTIP);
                                    break;
                                case COLUMN_DIAGNOSTICS_STATUS:
                                    sb.append("Status").append (
                                            "<br>").append(sSTATUS_TOOLTIP);
                                    break;
                                case COLUMN_SERVER_VERSION:
                                    sb.append("Version").append (
                                            "<br>").append(sSTATUS_TOOLTIP);
                                    break;
                                case COLUMN_SERVER_LOAD:
                                    sb.append("System CPU Load").append (
                                    "<br>").append(sSTATUS_TOOLTIP);
                                    break;
                            }

                            sb.append("</html>");
                            return sb.toString();
                        }
                    };
            // The header is drawn with white text on a blue background.
            hdr.setBackground(Color.blue);
            hdr.setForeground(Color.white);

            if (!offerReset) {
                // A ctrl-click on the header reveals the classloader reset item
                hdr.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                            hardResetMenuItem.setVisible(true);
                            // The listener removes itself after the first ctrl-click, so the item
                            // is revealed once and later clicks do no extra work.
                            hdr.removeMouseListener(this);
                        }
                    }
                });
            }

            return hdr;
        }
        
        protected DefaultTableCellRenderer createHeaderRenderer() {
            return new HeaderRenderer();
        }
        
        /**
         * Attaching the handlers here ties a server's events to its presence in the table.
         * removeServer does not detach them, because the remove consumer does that itself.
         */
        protected void addServer(GenesisServer server) {
            getModel().addServer(server);
            server.addPropertyChangeListener(handlers);
        }
        
        protected void removeServer(GenesisServer server) {
            getModel().removeServer(server);
        }
        
        /**
         * Synchronized on the table instance. The model fires an update only for a server it
         * already lists.
         */
        protected synchronized void updateServer(GenesisServer server) {
            getModel().updateServer(server);
        }
    }
    
    /**
     * Keeps servers in insertion order in a list that defines the model rows. A parallel set
     * rejects duplicates, and the two collections are changed together.
     */
    private static class ServersTableModel extends UIUtils.AbstractTableModelEx {
        private final List<GenesisServer> servers = new ArrayList<>();
        private final Set<GenesisServer> serversSet = new HashSet<>();

        public ServersTableModel() {
        }
        
        protected GenesisServer get(int rowIndex) {
            return this.servers.get(rowIndex);
        }
        
        public int getRowCount() {
            return this.servers.size();
        }
        
        /**
         * An index outside the five known columns leaves the value as null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            final GenesisServer gs = get(rowIndex);
            Object rc = null;
            
            switch (columnIndex) {
                case COLUMN_IP_HOST:
                    // Demo and replay servers have no real address, so their Address cell shows
                    // "---" instead of a hostname.
                    if (gs instanceof DemoServer || gs instanceof ReplayServer) {
                        rc = "---";
                    }
                    else {
                        rc = gs.getHostname();
                    }
                    break;
                case COLUMN_FRIENDLY_NAME:
                    // The name column returns the server itself so that ServerRenderer, registered
                    // for GenesisServer.class, can draw it.
                    rc = gs;
                    break;
                case COLUMN_DIAGNOSTICS_STATUS:
                    rc = gs.getDiagnosticResults();
                    break;
                case COLUMN_SERVER_VERSION:
                    rc = gs.getVersion();
                    break;
                case COLUMN_SERVER_LOAD:
                    rc = gs.getCPULoad();
                    break;
            }
            
            return rc;
        }
        
        protected UIUtils.ColumnInfo[] createColumns() {
            return new UIUtils.ColumnInfo[] {
                UIUtils.ColumnInfo.create("Friendly Name", GenesisServer.class),
                UIUtils.ColumnInfo.create("Status", DiagnosticsStatus.TestResult.class),
                UIUtils.ColumnInfo.create("Version", ServerVersion.class),
                UIUtils.ColumnInfo.create("CPU Load", Double.class),
                UIUtils.ColumnInfo.create("Address", String.class)
            };
        }
        
        /**
         * The set's add result decides whether the list changes, so adding a server twice fires no
         * event. A whole-table change is fired because the sorter must place the new row.
         */
        protected void addServer(GenesisServer server) {
            if (this.serversSet.add(server)) {
                this.servers.add(server);
                fireTableDataChanged();
            }
        }
        
        protected void removeServer(GenesisServer server) {
            if (this.serversSet.remove(server)) {
                this.servers.remove(server);
                fireTableDataChanged();
            }
        }
        
        /**
         * indexOf gives the model row. An unknown server is ignored.
         */
        protected void updateServer(GenesisServer server) {
            int index = this.servers.indexOf(server);
            
            if (index >= 0) {
                fireTableRowsUpdated(index, index);
            }
        }
    }

    /**
     * The preferred size of 5x30 gives the header a height of 30. A null header value is shown as
     * an empty string.
     */
    private static class HeaderRenderer
            extends UIUtils.DefaultTableCellHeaderRenderer {
        public HeaderRenderer() {
            super();
            setPreferredSize(new Dimension(5, 30));
        }
        
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            Component rc = super.getTableCellRendererComponent(table,
                    value == null ? "" : value.toString(), isSelected, hasFocus,
                    row, col);
            
            // The name column's header gets the Online state icon when the base renderer has set
            // no icon.
            if (table.convertColumnIndexToModel(col) == COLUMN_FRIENDLY_NAME &&
                    getIcon() == null) {
                setIcon(DesktopUtils.ServerState.Online.getIcon());
            }
            
            return rc;
        }
    }

    /**
     * Local servers reached over loopback show "---" and a grey background. Other rows show the
     * hostname, with the InetAddress as a tooltip.
     */
    static class AddressRenderer  extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable jtable,
                Object o, boolean selected, boolean hasFocus, int row, int column) {
            // The renderer casts to ActiveServersTable and uses the view row, so it works only in
            // this table.
            GenesisServer server = ((ActiveServersTable)jtable).getServer(row);
            InetAddress addr = server.getInetAddress();
            boolean isLocal =
                    server.getHint("hintLocal", Boolean.valueOf(false)).booleanValue() &&
                         addr.isLoopbackAddress();
            Object rc = isLocal ? "---" : o;

            // DefaultTableCellRenderer is shared by every cell, and setBackground sets its
            // unselected colour. Each call therefore sets the colour explicitly, or grey from a
            // local row would carry over to the next row. Selected cells keep the selection
            // colour.
            if (!selected) {
                setBackground(isLocal
                                      ? ComponentUtils.LightGray
                                      : UIManager.getColor("Table.background"));
            }

            // The tooltip is also reset on every call for the same reason.
            setToolTipText(isLocal ? null : addr.toString());
            return super.getTableCellRendererComponent(jtable, rc, selected,
                    hasFocus, row, column);
        }
    }

    /**
     * Locked servers show "---". Servers with the "hintWebProxy" hint show their own version and
     * the QServer RDMS version joined by "/". Local loopback rows are greyed like the Address
     * column.
     */
    private static class VersionRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable jtable,
                Object o, boolean selected, boolean hasFocus, int row, int column) {
            GenesisServer server = ((ActiveServersTable)jtable).getServer(row);
            String text;

            if (server.getState().is(DesktopUtils.ServerState.Locked)) {
                text = "---";
            }
            else {
                boolean isWP =
                        server.getHint("hintWebProxy", Boolean.valueOf(false)).booleanValue();
                ServerVersion v = server.getVersion();

                // The cast assumes that only QServers carry the "hintWebProxy" hint.
                if (isWP) {
                    ServerVersion rv = ((QServer)server).getRDMSVersion();
                    text = v.toString() + "/" + rv.toString();
                }
                else {
                    text = v.toString();
                }
            }

            InetAddress addr = server.getInetAddress();
            boolean isLocal =
                    server.getHint("hintLocal", Boolean.valueOf(false)).booleanValue() &&
                      addr.isLoopbackAddress();

            if (!selected) {
                setBackground(isLocal
                                      ? ComponentUtils.LightGray
                                      : UIManager.getColor("Table.background"));
            }

            return super.getTableCellRendererComponent(jtable, text, selected,
                    hasFocus, row, column);
        }
    }

    /**
     * Formats the load with two decimals, so 0.456 shows as "0.46". NaN shows as "---". The
     * background is greyed for QServers that are not proxies and for local servers.
     */
    private static class LoadRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable jtable,
                Object o, boolean selected, boolean hasFocus, int row, int column) {
            GenesisServer server = ((ActiveServersTable)jtable).getServer(row);
            boolean isLocal =
                    server.getHint("hintLocal", Boolean.valueOf(false)).booleanValue();

            if (!selected) {
                // A QServer that is not a SybeRo proxy, or a local server, is shown greyed.
                if (server instanceof QServer) {
                    if (((QServer)server).isSybeRoProxy()) {
                        setBackground(UIManager.getColor("Table.background"));
                    }
                    else {
                        setBackground(ComponentUtils.LightGray);
                    }
                }
                else if (isLocal) {
                    setBackground(ComponentUtils.LightGray);
                }
                else {
                    setBackground(UIManager.getColor("Table.background"));
                }

            }

            // No tooltip is set, and it is cleared on every call so that a tooltip from another
            // renderer use does not remain.
            setToolTipText(null);
            Double dbl = (Double)o;
            return super.getTableCellRendererComponent(jtable,
                    Double.isNaN(dbl) ? "---" : String.format("%.2f", dbl),
                    selected,
                    hasFocus, row, column);
        }
    }

    /**
     * Shows "OK", "Unknown", "Safe Mode" or the priority result with an LED icon. For results that
     * are neither nominal nor unknown, it builds an html table tooltip of the failing tests in a
     * reused buffer.
     */
    private static class DiagnosticsRenderer
            extends DefaultTableCellRenderer {
        /**
         * The sb buffer holds the whole tooltip and buf holds one table row. Both are reused
         * across calls, so each is cleared before it is written.
         */
        private final StringBuilder sb = new StringBuilder(100);
        private final StringBuilder buf = new StringBuilder(25);

        public DiagnosticsRenderer() {
        }

        public Component getTableCellRendererComponent(JTable jtable,
                Object o, boolean selected, boolean hasFocus, int row, int column) {
            GenesisServer server = ((ActiveServersTable)jtable).getServer(row);
            DesktopUtils.ServerState state = server.getState();
            final Icon icon;
            final String text;

            // Only Online servers show diagnostics. Every other state shows "---" with the white
            // LED and no tooltip.
            switch (state) {
                case Online:
                    DiagnosticsStatus status = (DiagnosticsStatus)o;
                    DiagnosticsStatus.TestResult result = status.getPriority();

                    if (result.isNominal()) {
                        text = "OK";
                        icon = result.getIcon();
                        setToolTipText(null);
                    }
                    else {
                        // An unknown status clears the buffer and adds no rows, so the step below
                        // sets the tooltip to null.
                        if (status.isUnknown()) {
                            this.sb.setLength(0);
                            text = "Unknown";
                            icon = DesktopUtils.yellowLED;
                        }
                        else {
                            this.sb.setLength(0);
                            // The text shows "Safe Mode" when the server reports safe mode. The
                            // icon still comes from the priority result.
                            text = server.isSafeMode()
                                    ? "Safe Mode" : result.toString();
                            icon = result.getIcon();

                            Function<DiagnosticsStatus.TestStatus, String> f = ts -> {
                                buf.setLength(0);
                                buf.append("<tr><td>").append(ts.getName())
                                        .append("</td>");
                                buf.append("<td>\u00a0");
                                buf.append("(").append(result).append(")");
                                buf.append("</td>");
                                String desc = ts.getDescription();

                                if (!desc.isEmpty()) {
                                    buf.append("<td>\u00a0").append(desc)
                                            .append("</td>");
                                }

                                buf.append("</tr>");

                                return buf.toString();
                            };

                            // Only Fault, Warning and Unknown tests add rows. The table's opening
                            // tag is written before the first such row, so a status with none of
                            // these tests gets no tooltip.
                            for (DiagnosticsStatus.TestStatus ts : status.getResults()) {
                                switch (ts.getResult()) {
                                    case Fault:
                                    case Warning:
                                    case Unknown:
                                        if (this.sb.length() < 1) {
                                            this.sb.append(
                                                    "<html><table cellpadding=\"0\" cellspacing=\"0\">");
                                        }

                                        this.sb.append(f.apply(ts));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        // The closing tags are added only when the table was opened, which keeps
                        // the html balanced.
                        if (this.sb.length() > 0) {
                            this.sb.append("</table></html>");
                        }

                        setToolTipText(this.sb.length() > 0 ? this.sb.toString() : null);
                    }
                    break;
                default:
                    text = "---";
                    icon = DesktopUtils.whiteLED;
                    setToolTipText(null);
                    break;
            }

            // The icon is set after the base call, so each cell gets its own icon and not the one
            // left from the previous cell drawn by this shared renderer.
            JLabel rc = (JLabel)super.getTableCellRendererComponent(jtable,
                    text, selected, hasFocus, row, column);
            rc.setIcon(icon);
            
            return rc;
        }
    }
}
