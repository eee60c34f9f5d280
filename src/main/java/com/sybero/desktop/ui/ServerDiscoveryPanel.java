/*
 * Builds a Swing panel that lists servers found on the network and lets the user add chosen ones
 * to the server manager. startImpl resolves the local interfaces into resolvedInterfaces, opens a
 * QDiscovery listener and one JmDNS instance per usable local address, and routes their
 * announcements through propertyChange and DNSSDListenerImpl into ServersTableModel.updateServer;
 * stopImpl detaches and closes them. A manual scan expands the ranges typed into
 * AddressRangeTableModel, probes each address with ScannerThread inside ScannerMonitorTask, and
 * posts the servers that answer into the same model. startLock orders start and stop, dnsLock
 * guards the live discovery handles, and netLock guards the interface snapshot that
 * DiscoveredServer.select reads.
 */
package com.sybero.desktop.ui;

import com.sybero.SybeRo.NaURL;
import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.Registry;
import com.sybero.config.CTable;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.UrlUtils;
import com.sybero.desktop.net.WebReader;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.quasonix.discovery.QDiscovery;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiscoveryManager;
import com.sybero.desktop.util.DiscoverySettings;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;
import com.sybero.util.concurrent.DaemonThreadFactory;
import com.sybero.util.table.DropDownCellRenderer;
import com.sybero.util.table.TableUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.IntStream;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.net.ssl.SSLHandshakeException;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.commons.validator.routines.InetAddressValidator;

/**
 * A panel designed to display a list of servers the desktop application
 * discovers on the network. Servers are discovered through mDNS and
 * QDiscovery announcements or by a targeted manual scan.
 */
public class ServerDiscoveryPanel extends JPanel implements PropertyChangeListener {
    /**
     * Shared validator used for row validation in the address table, for IPv6 detection in
     * TargetInterface and for choosing which interface addresses get a subnet in
     * ResolvedInterfaceAddress.
     */
    public static final InetAddressValidator IPVALIDATOR = InetAddressValidator.getInstance();
    /**
     * Read once from the mv.mdns.enabled system property, defaulting to true. When false, restart,
     * startImpl and stopImpl return at once, so no QDiscovery or JmDNS is opened and stop() does
     * not clear the table, because its clearing runnable is only posted from inside stopImpl.
     * Manual scanning does not consult this flag.
     */
    private final boolean enabled;
    /**
     * Held while startJob is read and replaced, so two callers cannot both see a finished job and
     * launch two discovery sessions at once.
     */
    private final Object startLock = new Object();
    /**
     * Guards services and qDiscovery, which start jobs publish from pool threads and stopImpl
     * takes away on another pool thread.
     */
    private final Object dnsLock = new Object();
    /**
     * Guards resolvedInterfaces, which startImpl refills while DiscoveredServer.select and
     * getNetworkAddresses read copies of it.
     */
    private final Object netLock = new Object();
    private final DiscoverySettings config;
    private final ServiceListener serviceListener = new DNSSDListenerImpl();
    private final WindowHelper helper;
    /**
     * Snapshot of the interfaces that were up and not loopback when build() last ran; startImpl
     * replaces its contents in one locked step and readers go through getNetworkInterfaces.
     */
    private List<ResolvedNetworkInterface> resolvedInterfaces = new ArrayList<>();
    /**
     * Expanded address list captured when a manual scan starts; ScannerMonitorTask submits one
     * probe per entry and compares its completed count against this size to decide success.
     */
    private List<String> manualAddresses = new ArrayList<>();
    /**
     * JmDNS instances opened by the current discovery session, one per local address; moved here
     * in one step after every per-address job has finished.
     */
    private List<JmDNS> services = new LinkedList<>();
    private QDiscovery qDiscovery = null;
    private JInternalFrame parent = null;
    /**
     * Worker of the scan now running or last run; the Cancel branch of doStart cancels it, and a
     * new one is created for every scan.
     */
    private ScannerMonitorTask scanner = null;
    /**
     * Starts out already completed so the first startImpl passes its isDone test; while a start
     * chain is still running, further startImpl and restart calls do nothing.
     */
    private CompletableFuture<Void> startJob = CompletableFuture.completedFuture(null);
    private JButton addButton;
    private JPanel addReportPanel;
    private JTable addressRangeTable;
    private JCheckBox clearManualCheckBox;
    private JButton doneButton;
    private JLabel fillLabel;
    private JLabel fillLabel2;
    private JLabel fillLabel3;
    private JLabel fillLabel4;
    private JEditorPane hostsAddedEditorPane;
    private JCheckBox includeOthersCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel lastScanCompletedLabel;
    private JLabel loadingLabel;
    private JComboBox<String> localInterfaceHintComboBox;
    private JPanel notSupportedOptionsPanel;
    private JLabel numServersLabel;
    private JTextField numThreadsTextField;
    private JPanel optionsPanel;
    private JTextField pingTimeoutTextField;
    private JCheckBox refreshAutoCheckBox;
    private JProgressBar scanProgressBar;
    private JTable serverTable;
    private JPanel settingsPanel;
    private JCheckBox skipSpecialCheckBox;
    private JButton startButton;
    private JScrollPane tableScrollPane;
    private JTextField tcpPortTextField;

    /**
     * Creates a new ServerDiscoveryPanel
     */
    public ServerDiscoveryPanel(final JInternalFrame p, WindowHelper wh) {
        // Parsed with Boolean.parseBoolean, so any value other than a case-insensitive "true"
        // disables discovery.
        enabled = DesktopUtils.getSystemProperty("mv.mdns.enabled", true, Boolean::parseBoolean);
        config = new DiscoverySettings();
        // Has to run before the lines below, which configure the widgets it creates.
        initComponents();
        helper = wh;
        // Registers the text the helper shows per state: Locked is entered while doAdd creates
        // servers, Connecting while startImpl runs and Offline while stopImpl or restart runs.
        helper.setMessage(DesktopUtils.ServerState.Locked, "Adding Servers...");
        helper.setMessage(DesktopUtils.ServerState.Connecting, "Starting Discovery...");
        helper.setMessage(DesktopUtils.ServerState.Offline, "Stopping Discovery...");
        parent = p;
        // Hides the options that have no effect; they stay in the settings layout but are never
        // shown.
        notSupportedOptionsPanel.setVisible(false);
        // Enables Add only while at least one row is selected; waiting until the value is no
        // longer adjusting avoids toggling the button during a drag selection.
        serverTable.getSelectionModel().addListSelectionListener((ListSelectionEvent event) -> {
            if (!event.getValueIsAdjusting()) {
                addButton.setEnabled(serverTable.getSelectedRowCount() > 0);
            }
        });
        loadingLabel.setVisible(false);
        scanProgressBar.setVisible(false);
        lastScanCompletedLabel.setVisible(false);
        // Pins the row-number and include columns to fixed widths; setScanAddresses repeats this
        // because replacing the data vector rebuilds the columns.
        TableUtils.fixSize(addressRangeTable.getColumnModel().getColumn(0), 25);
        TableUtils.fixSize(addressRangeTable.getColumnModel().getColumn(3), 100);
        addressRangeTable.setRowHeight(25);
        // Column 0 holds Integer row numbers and is drawn like a header, while the String address
        // columns get the gray-when-locked background and range tooltip of RangeCellRenderer.
        addressRangeTable.setDefaultRenderer(Integer.class, new HeaderRenderer());
        RangeCellRenderer rcr = new RangeCellRenderer();
        addressRangeTable.setDefaultRenderer(String.class, rcr);

        // With display properties honored, the HTML pane takes the font set next instead of its
        // stylesheet default, matching the labels around it.
        hostsAddedEditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        hostsAddedEditorPane.setFont(jLabel1.getFont());
    }

// <editor-fold desc="Event Dispatcher Thread" defaultstate="collapsed">
    /**
     * @inheritDoc
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Registered only for updateReceived on QDiscovery, so the new value is a StatusData. Each
        // announcement becomes a one-address server of type AutoRDMS and class QServer;
        // updateServer then either merges it into a matching row or inserts it in sorted order,
        // with the list change deferred through DesktopUtils.scheduleSwing.
        QDiscovery.StatusData data = (QDiscovery.StatusData)event.getNewValue();
        List<String> addresses = new ArrayList<>();
        addresses.add(data.getRemote().getHostAddress());
        DiscoveredServer server = new DiscoveredServer(addresses, data.getAlias(), InterfaceType.AutoRDMS, QServer.class);
        final ServersTableModel model = (ServersTableModel)serverTable.getModel();
        model.updateServer(server);
    }

    /**
     * Re-runs automatic discovery while keeping manual entries, and does nothing while a start is
     * still in flight. The chain sets Offline on the event thread, then stopImpl detaches the old
     * handles and posts the runnable, which drops auto-discovered interfaces and calls startImpl;
     * by then stopImpl has cancelled startJob, so the new start passes its isDone test even though
     * the old handles may still be closing.
     */
    protected void restart() {
        if (!enabled) {
            return;
        }

        synchronized (startLock) {
            if (startJob.isDone()) {
                CompletableFuture.runAsync(() -> {
                    helper.setState(DesktopUtils.ServerState.Offline);
                }, SwingUtilities::invokeLater)
                    .thenRun(() -> {
                        stopImpl(() -> {
                            final ServersTableModel model = (ServersTableModel)serverTable.getModel();
                            model.removeInterfaces(true);
                            startImpl();
                        });
                    });
            }
        }
    }

    /**
     * Public entry point; all checks and locking live in startImpl.
     */
    protected void start() {
        startImpl();
    }

    /**
     * Chains four stages so that the state display, interface resolution, listener startup and the
     * final Online state happen in order. Every failure inside the discovery stage is recorded in
     * one log entry rather than aborting the chain, so the panel reaches Online even when no
     * listener could be opened.
     */
    private void startImpl() {
        if (!enabled) {
            return;
        }

        synchronized (startLock) {
            if (startJob.isDone()) {
                // All discovery jobs share the application's default executor rather than a pool
                // owned by this panel.
                final ExecutorService service = ExecutorServices.getDefault().getService();
                // Collects events and errors from every sub-job so a single debug entry describes
                // the whole start.
                final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.MDNS).debug().operation("start");
                // Appended to from several pool threads at once, which is why each add below is
                // wrapped in synchronized on this builder.
                final JsonArrayBuilder eventsJson = Json.createArrayBuilder();

                // The first stage hops onto the event thread only to set the Connecting state
                // before any network work starts.
                startJob = CompletableFuture.runAsync(() -> {
                    helper.setState(DesktopUtils.ServerState.Connecting);
                }, SwingUtilities::invokeLater)
                    .thenComposeAsync(v -> {
                        // Blocks this pool thread until every interface is resolved; this must
                        // finish before the mDNS branch below, because getNetworkAddresses reads
                        // resolvedInterfaces and would otherwise see the previous snapshot or an
                        // empty list.
                        DesktopUtils.safely(() -> { // synchronously set resolved interfaces
                            List<ResolvedNetworkInterface> interfaces = build().get();
                            // Swapping contents under netLock lets readers that copy the list see
                            // either the whole old snapshot or the whole new one.
                            synchronized (netLock) {
                                resolvedInterfaces.clear();
                                resolvedInterfaces.addAll(interfaces);
                            }
                        });

                        // Opens a QDiscovery on the fixed address and port given here, registers
                        // this panel for updateReceived, starts it, and only then publishes it in
                        // qDiscovery so stopImpl can find and close it. An IOException leaves
                        // qDiscovery unset and is recorded in the log builder.
                        CompletableFuture<Void> qdiscoveryJob = CompletableFuture.runAsync(() -> {
                            try {
                                QDiscovery discovery = new QDiscovery(NetworkUtils.getByName("224.168.200.2"), 65001);
                                synchronized (eventsJson) {
                                    eventsJson.add(JsonUtils.createObjectBuilder()
                                        .add("type", "qdiscovery")
                                        .add("address", discovery.getAddress())
                                        .add("uid", System.identityHashCode(discovery))
                                    );
                                }

                                discovery.addPropertyChangeListener("updateReceived", this);
                                discovery.start();

                                synchronized (dnsLock) {
                                    qDiscovery = discovery;
                                }
                            }
                            catch (IOException e) {
                                builder.add("qdiscovery.error", e);
                            }
                        }, service);

                        // Synchronized because the per-address jobs below add to it concurrently.
                        final List<JmDNS> dnsServices = Collections.synchronizedList(new ArrayList<>());
                        // Gathers the non-link-local addresses of interfaces that are up and not
                        // loopback. A SocketException is logged and yields an empty array, so no
                        // JmDNS instance is created and this branch still completes normally.
                        CompletableFuture<Void> mdnsJob = CompletableFuture.supplyAsync(() -> {
                            try {
                                return getNetworkAddresses(true, true);
                            }
                            catch (SocketException e) {
                                builder.error(e);
                                return new InetAddress[0];
                            }
                        }, service)
                            .thenComposeAsync(addresses -> {
                                // One JmDNS per local address, each listening for the
                                // _naio._tcp.local. service type; a failure on one address is
                                // recorded under a key naming that address and does not stop the
                                // others.
                                List<CompletableFuture<Void>> mdnsJobs = new ArrayList<>();
                                for (final InetAddress address : addresses) {
                                    mdnsJobs.add(CompletableFuture.runAsync(() -> {
                                        try {
                                            JmDNS dns = JmDNS.create(address);
                                            dns.addServiceListener("_naio._tcp.local.", serviceListener);
                                            dnsServices.add(dns);
                                            synchronized (eventsJson) {
                                                eventsJson.add(JsonUtils.createObjectBuilder()
                                                    .add("type", "mdns")
                                                    .add("address", address)
                                                    .add("uid", System.identityHashCode(dns))
                                                );
                                            }
                                        }
                                        catch (IOException e) {
                                            builder.add("mdns.error." + address, e);
                                        }
                                    }, service));
                                }

                                // Only after every per-address job has finished are the new
                                // instances added to services under dnsLock in one step, so
                                // stopImpl sees either none or all of this session's instances.
                                return CompletableFuture.allOf(mdnsJobs.toArray(new CompletableFuture<?>[0]))
                                    .thenRun(() -> {
                                        synchronized (dnsLock) {
                                            services.addAll(dnsServices);
                                        }

                                        builder.add("services", eventsJson.build());
                                    });
                            }, service);

                        // Waiting on both branches means the logging and Online stages below run
                        // only after QDiscovery and every JmDNS attempt have finished, whether or
                        // not they succeeded.
                        return CompletableFuture.allOf(qdiscoveryJob, mdnsJob);
                    }, service)
                    .thenRun(() -> {
                        builder.add("start", eventsJson.build()).log();
                    })
                    .thenRunAsync(() -> {
                        // Online is set back on the event thread as the last stage; startJob is
                        // this final future, so it counts as done only after this point.
                        helper.setState(DesktopUtils.ServerState.Online);
                    }, SwingUtilities::invokeLater);
            }
        }
    }

    /**
     * Full stop that also empties the table of manual entries; the clearing runs on the event
     * thread once the listeners are detached.
     */
    protected void stop() {
        stopImpl(() -> {
            final ServersTableModel model = (ServersTableModel)serverTable.getModel();
            model.clear();
        });
    }

    /**
     * Runs whether or not a start is in flight. After the Offline state is shown, it takes
     * ownership of the current handles, removes their listeners, posts the runnable to the event
     * thread and then closes every handle in parallel on the pool, logging one entry when all
     * closes are done.
     */
    private void stopImpl(Runnable runnable) {
        if (!enabled) {
            return;
        }

        synchronized (startLock) {
            final LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.MDNS).debug().operation("stop");
            final JsonArrayBuilder eventsJson = Json.createArrayBuilder();
            final ExecutorService service = ExecutorServices.getDefault().getService();

            // Cancelling completes startJob, so a later startImpl passes its isDone test; for a
            // CompletableFuture this does not stop stages that are already running. exceptionally
            // then turns the resulting CancellationException into a normal completion so the chain
            // below still runs.
            startJob.cancel(true);
            startJob.exceptionally(e -> null)
                .thenRunAsync(() -> {
                    helper.setState(DesktopUtils.ServerState.Offline);
                }, SwingUtilities::invokeLater)
                .thenComposeAsync(v -> {
                    final List<JmDNS> dnsToClose;
                    final QDiscovery qDiscovery;

                    // Copying and then clearing both fields under dnsLock hands these handles to
                    // this stop alone; a second stop arriving later finds nothing to close.
                    synchronized (dnsLock) {
                        dnsToClose = new ArrayList<>(services);
                        qDiscovery = this.qDiscovery;

                        this.qDiscovery = null;
                        services.clear();

                        // Listeners come off before the runnable is posted, so announcements stop
                        // reaching the table before it is cleared or pruned.
                        dnsToClose.forEach(dns -> dns.removeServiceListener("_naio._tcp.local.", serviceListener));
                        Optional.ofNullable(qDiscovery)
                            .ifPresent(discovery -> discovery.removePropertyChangeListener("updateReceived", this));
                    }

                    // For stop() this clears the table; for restart() it prunes auto-discovered
                    // interfaces and starts discovery again, while the old handles below are still
                    // closing.
                    SwingUtilities.invokeLater(runnable);

                    // Each close runs as its own pool job so one slow socket does not hold up the
                    // rest.
                    List<CompletableFuture<Void>> closeJobs = new ArrayList<>();
                    Optional.ofNullable(qDiscovery)
                        .ifPresent(discovery -> {
                            closeJobs.add(CompletableFuture.runAsync(() -> {
                                discovery.close();
                                eventsJson.add(JsonUtils.createObjectBuilder()
                                    .add("type", "qdiscovery")
                                    .add("address", discovery.getAddress())
                                    .add("uid", System.identityHashCode(discovery))
                                );
                            }, service));
                        });

                    // Each JmDNS entry records its identity and address, unregisters its services
                    // and closes; an IOException is kept as error text in that entry instead of
                    // failing the job.
                    dnsToClose.forEach(dns -> {
                        final JsonUtils.SafeJsonObjectBuilder dnsJson = JsonUtils.createObjectBuilder();
                        closeJobs.add(CompletableFuture.runAsync(() -> {
                            dnsJson.add("type", "mdns").add("uid", System.identityHashCode(dns));

                            try {
                                dnsJson.add("address", dns.getInetAddress());
                                dns.unregisterAllServices();
                                dns.close();
                            }
                            catch (IOException e) {
                                dnsJson.add("error", e.getLocalizedMessage());
                            }

                            eventsJson.add(dnsJson.build());
                        }, service));
                    });

                    // The close log is written only after every close job has completed.
                    return CompletableFuture.allOf(closeJobs.toArray(new CompletableFuture<?>[0]))
                        .thenRun(() -> {
                            builder.add("close", eventsJson.build()).log();
                        });
                }, service);
        }
    }

    /**
     * Refreshes scanAddresses from the table before handing back the panel's own config object,
     * not a copy.
     */
    protected DiscoverySettings getConfiguration() {
        this.config.setScanAddresses(getScanAddresses());
        return config;
    }

    /**
     * Copies each field of value into config, then pushes config into the widgets.
     * setScanAddresses rebuilds the address table and recomputes the address count and the Start
     * button, so each row of value must carry at least four entries.
     */
    protected void setConfiguration(final DiscoverySettings value) {
        config.setScanAddresses(value.getScanAddresses());
        config.setPingTimeout(value.getPingTimeout());
        config.setTCPPort(value.getTCPPort());
        config.setNumThreads(value.getNumThreads());
        config.setClearManual(value.isClearManual());
        config.setRefreshAuto(value.isRefreshAuto());
        config.setIncludeOthers(value.isIncludeOthers());
        setScanAddresses(value.getScanAddresses());
        this.pingTimeoutTextField.setText(String.valueOf(config.getPingTimeout()));
        this.tcpPortTextField.setText(String.valueOf(config.getTCPPort()));
        this.numThreadsTextField.setText(String.valueOf(config.getNumThreads()));
        this.clearManualCheckBox.setSelected(config.isClearManual());
        this.refreshAutoCheckBox.setSelected(config.isRefreshAuto());
        this.includeOthersCheckBox.setSelected(config.isIncludeOthers());
    }

    /**
     * ok() checks every included row and the three numeric fields, gathers each problem as one
     * line of a message, and commits to config and DiscoveryManager only when there is none.
     * cancel() reloads every widget from config so edits made in the dialog are discarded.
     */
    protected void doSettings() {
        OkCancelDialog dialog = new OkCancelDialog(this, settingsPanel) {
            @Override
            public void ok() {
                try {
                    // Sum of addresses over included, valid rows; used only to decide whether
                    // Start is enabled after a successful OK.
                    long maxAddrs = 0;
                    StringBuilder message = new StringBuilder(255);
                    DefaultTableModel model = (DefaultTableModel)addressRangeTable.getModel();

                    for (int i = 0; i < addressRangeTable.getRowCount(); i++) {
                        final String startAddr = (String)model.getValueAt(i, 1);
                        final String endAddr = (String)model.getValueAt(i, 2);
                        Boolean include = (Boolean)model.getValueAt(i, 3);

                        // Rows whose include box is unchecked are skipped, so bad text in them
                        // does not block OK.
                        if (!include) {
                            continue;
                        }

                        if ((!startAddr.isEmpty()) || (!endAddr.isEmpty())) {
                            try {
                                SubnetUtils subnet = new SubnetUtils(startAddr);
                                long addrCnt = subnet.getInfo().getAddressCountLong();
                                if (addrCnt == 0) {
                                    if (message.length() != 0) {
                                        message.append("\n");
                                    }

                                    message.append(startAddr).append(": no addresses specified");
                                }

                                maxAddrs += addrCnt;
                            }
                            catch (IllegalArgumentException e) {
                                // A non-CIDR start is checked as a dotted IPv4 address, and so is
                                // the end when present; each bad field adds its own message line.
                                boolean ok = true;
                                if ((!startAddr.isEmpty()) && (!IPVALIDATOR.isValidInet4Address(startAddr))) {
                                    if (message.length() != 0) {
                                        message.append("\n");
                                    }

                                    message.append(startAddr).append(": invalid IPv4 address");
                                    ok = false;
                                }

                                if ((!endAddr.isEmpty()) && (!IPVALIDATOR.isValidInet4Address(endAddr))) {
                                    if (message.length() != 0) {
                                        message.append("\n");
                                    }

                                    message.append(endAddr).append(": invalid IPv4 address");
                                    ok = false;
                                }

                                if (ok) {
                                    long loIP = ipToLong(startAddr);
                                    if (!endAddr.isEmpty()) {
                                        long hiIP = ipToLong(endAddr);
                                        if (hiIP < loIP) {
                                            if (message.length() != 0) {
                                                message.append("\n");
                                            }

                                            message.append("end address: ").append(endAddr).append(" is smaller than start address: ").append(startAddr);
                                        }
                                        else {
                                            maxAddrs += hiIP - loIP + 1;
                                        }
                                    }
                                    else {
                                        maxAddrs++;
                                    }
                                }
                            }
                        }
                    } // for

                    // Accepts 10 to 10000 ms inclusive; text that does not parse as an integer is
                    // reported together with the parser's message.
                    try {
                        final int pto = Integer.valueOf(pingTimeoutTextField.getText().trim());
                        if ((pto < 10) || (pto > 10000)) {
                            if (message.length() != 0) {
                                message.append("\n");
                            }

                            message.append("Ping Timeout must be between 10ms and 10s");
                        }
                    }
                    catch (NumberFormatException e) {
                        if (message.length() != 0) {
                            message.append("\n");
                        }

                        message.append(pingTimeoutTextField.getText().trim()).append(": invalid number (").append(e.getLocalizedMessage()).append(")");
                    }

                    // Accepts ports 1 to 65535 inclusive.
                    try {
                        final int port = Integer.valueOf(tcpPortTextField.getText().trim());
                        if ((port < 1) || (port > 0xffff)) {
                            if (message.length() != 0) {
                                message.append("\n");
                            }

                            message.append("TCP Port must be between 1 and 65535");
                        }
                    }
                    catch (NumberFormatException e) {
                        if (message.length() != 0) {
                            message.append("\n");
                        }

                        message.append(tcpPortTextField.getText().trim()).append(": invalid number (").append(e.getLocalizedMessage()).append(")");
                    }

                    // Accepts 5 to 100 threads inclusive; the value becomes both the core and
                    // maximum size of each scan's pool.
                    try {
                        final int threads = Integer.valueOf(numThreadsTextField.getText().trim());
                        if ((threads < 5) || (threads > 100)) {
                            if (message.length() != 0) {
                                message.append("\n");
                            }

                            message.append("Number of Threads must be between 5 and 100");
                        }
                    }
                    catch (NumberFormatException e) {
                        if (message.length() != 0) {
                            message.append("\n");
                        }

                        message.append(numThreadsTextField.getText().trim()).append(": invalid number (").append(e.getLocalizedMessage()).append(")");
                    }

                    // Any message blocks the commit, so super.ok() is not reached and config keeps
                    // its previous values.
                    if (message.length() > 0) {
                        JOptionPane.showMessageDialog(this, message.toString(), "Invalid Configuration", JOptionPane.WARNING_MESSAGE);
                    }
                    else {
                        // Re-parses the three fields, which the checks above have already shown to
                        // be valid integers.
                        config.setScanAddresses(getScanAddresses());
                        config.setPingTimeout(Integer.valueOf(pingTimeoutTextField.getText().trim()));
                        config.setTCPPort(Integer.valueOf(tcpPortTextField.getText().trim()));
                        config.setNumThreads(Integer.valueOf(numThreadsTextField.getText().trim()));
                        config.setClearManual(clearManualCheckBox.isSelected());
                        config.setRefreshAuto(refreshAutoCheckBox.isSelected());
                        config.setIncludeOthers(includeOthersCheckBox.isSelected());

                        DiscoveryManager.getDefault().setConfiguration(config, false);
                        startButton.setEnabled(maxAddrs > 0);
                        super.ok();
                    }
                }
                catch (IllegalArgumentException e) {
                    // An IllegalArgumentException raised anywhere in validation is only logged; no
                    // message box is shown and super.ok() is not called.
                    LoggingManager.getDefault().standard().log(Level.WARNING, e.getLocalizedMessage(), e);
                }
            }

            @Override
            public void cancel() {
                // Discards dialog edits by reloading every widget from the last committed config.
                setScanAddresses(config.getScanAddresses());
                pingTimeoutTextField.setText(String.valueOf(config.getPingTimeout()));
                tcpPortTextField.setText(String.valueOf(config.getTCPPort()));
                numThreadsTextField.setText(String.valueOf(config.getNumThreads()));
                clearManualCheckBox.setSelected(config.isClearManual());
                refreshAutoCheckBox.setSelected(config.isRefreshAuto());
                includeOthersCheckBox.setSelected(config.isIncludeOthers());
                super.cancel();
            }
        };

        // Disposing on close releases the dialog each time; a new one is built on every call.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setSize(520, 400);
        dialog.setTitle("Servers Discovery Settings");
        dialog.setLocationRelativeTo(this);

        switch (dialog.showDialog()) {
            case JOptionPane.OK_OPTION:
                break;
            case JOptionPane.CANCEL_OPTION:
                break;
        }
    }

    /**
     * Creates the widgets and lays out two separate trees: settingsPanel, which is only shown
     * inside the doSettings dialog, and this panel with the server table above a row of Start,
     * status, progress, Add and Done. The text-field defaults set here are shown until
     * setConfiguration overwrites them.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        settingsPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        // A custom table subclass whose header supplies colored header cells and per-column
        // tooltips.
        addressRangeTable = new AddressRangeTable();
        jLabel2 = new JLabel();
        numServersLabel = new JLabel();
        optionsPanel = new JPanel();
        jLabel1 = new JLabel();
        pingTimeoutTextField = new JTextField();
        jLabel3 = new JLabel();
        numThreadsTextField = new JTextField();
        jLabel4 = new JLabel();
        tcpPortTextField = new JTextField();
        clearManualCheckBox = new JCheckBox();
        refreshAutoCheckBox = new JCheckBox();
        fillLabel4 = new JLabel();
        notSupportedOptionsPanel = new JPanel();
        skipSpecialCheckBox = new JCheckBox();
        includeOthersCheckBox = new JCheckBox();
        jLabel5 = new JLabel();
        localInterfaceHintComboBox = new JComboBox<>();
        fillLabel3 = new JLabel();
        fillLabel2 = new JLabel();
        addReportPanel = new JPanel();
        jScrollPane2 = new JScrollPane();
        hostsAddedEditorPane = new JEditorPane();
        tableScrollPane = new JScrollPane();
        serverTable = new DiscoveredServersTable();
        startButton = new JButton();
        loadingLabel = new JLabel();
        lastScanCompletedLabel = new JLabel();
        scanProgressBar = new JProgressBar();
        addButton = new JButton();
        doneButton = new JButton();
        fillLabel = new JLabel();

        settingsPanel.setMinimumSize(new java.awt.Dimension(240, 140));
        settingsPanel.setPreferredSize(new java.awt.Dimension(320, 200));
        settingsPanel.setLayout(new java.awt.GridBagLayout());

        jScrollPane1.setBorder(BorderFactory.createTitledBorder("IPv4 Address Scan Table"));
        jScrollPane1.setMinimumSize(new java.awt.Dimension(200, 120));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(452, 120));

        // The model governs which cells can be edited, clears End when Start becomes CIDR, and
        // updates the address count label.
        addressRangeTable.setModel(new AddressRangeTableModel());
        addressRangeTable.setFillsViewportHeight(true);
        addressRangeTable.setRowSelectionAllowed(false);
        jScrollPane1.setViewportView(addressRangeTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        settingsPanel.add(jScrollPane1, gridBagConstraints);

        jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        jLabel2.setText("Total Number of Addresses to Scan: ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 7, 5, 5);
        settingsPanel.add(jLabel2, gridBagConstraints);

        numServersLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        settingsPanel.add(numServersLabel, gridBagConstraints);

        optionsPanel.setBorder(BorderFactory.createTitledBorder("Additional Options"));
        optionsPanel.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Ping Timeout (ms)");
        jLabel1.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        optionsPanel.add(jLabel1, gridBagConstraints);

        pingTimeoutTextField.setText("2000");
        pingTimeoutTextField.setToolTipText("Time (in milliseconds) to wait for a target to respond");
        pingTimeoutTextField.setMinimumSize(new java.awt.Dimension(50, 20));
        pingTimeoutTextField.setPreferredSize(new java.awt.Dimension(80, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        optionsPanel.add(pingTimeoutTextField, gridBagConstraints);

        jLabel3.setText("Maximum # of Threads");
        jLabel3.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        optionsPanel.add(jLabel3, gridBagConstraints);

        numThreadsTextField.setText("50");
        numThreadsTextField.setToolTipText("# of threads between 25 and 100 (inclusive)");
        numThreadsTextField.setMinimumSize(new java.awt.Dimension(50, 20));
        numThreadsTextField.setPreferredSize(new java.awt.Dimension(80, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        optionsPanel.add(numThreadsTextField, gridBagConstraints);

        jLabel4.setText("TCP Port to Scan");
        jLabel4.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        optionsPanel.add(jLabel4, gridBagConstraints);

        tcpPortTextField.setText("3000");
        tcpPortTextField.setToolTipText("Port # between 1025 and 65535 (inclusive)");
        tcpPortTextField.setMinimumSize(new java.awt.Dimension(50, 20));
        tcpPortTextField.setPreferredSize(new java.awt.Dimension(80, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        optionsPanel.add(tcpPortTextField, gridBagConstraints);

        clearManualCheckBox.setText("Clear existing \"manual\" entries before starting new scan");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        optionsPanel.add(clearManualCheckBox, gridBagConstraints);

        refreshAutoCheckBox.setText("Force refresh of auto-discovered entries before starting new scan");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        optionsPanel.add(refreshAutoCheckBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        optionsPanel.add(fillLabel4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        settingsPanel.add(optionsPanel, gridBagConstraints);

        notSupportedOptionsPanel.setBorder(BorderFactory.createTitledBorder("Potential Additional Options (*** THESE  ARE " + "NOT CURRENTLY SUPPORTED ***)"));
        notSupportedOptionsPanel.setLayout(new java.awt.GridBagLayout());

        skipSpecialCheckBox.setText("Skip *.0 and *.255 Addresses");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        notSupportedOptionsPanel.add(skipSpecialCheckBox, gridBagConstraints);

        includeOthersCheckBox.setText("Include other server types in \"manual\" scan");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        notSupportedOptionsPanel.add(includeOthersCheckBox, gridBagConstraints);

        jLabel5.setText("Local Interface Hint");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notSupportedOptionsPanel.add(jLabel5, gridBagConstraints);

        // Populates a combo box that lives only in the hidden options panel.
        localInterfaceHintComboBox.setModel(new DefaultComboBoxModel<>(new String[] {"192.168.0.1", "10.0.0.1", "172.0.0.1"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        notSupportedOptionsPanel.add(localInterfaceHintComboBox, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        notSupportedOptionsPanel.add(fillLabel3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        settingsPanel.add(notSupportedOptionsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        settingsPanel.add(fillLabel2, gridBagConstraints);

        addReportPanel.setPreferredSize(new java.awt.Dimension(340, 150));

        jScrollPane2.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        hostsAddedEditorPane.setEditable(false);
        hostsAddedEditorPane.setBorder(null);
        hostsAddedEditorPane.setContentType("text/html");
        hostsAddedEditorPane.setOpaque(false);
        hostsAddedEditorPane.setPreferredSize(new java.awt.Dimension(300, 120));
        jScrollPane2.setViewportView(hostsAddedEditorPane);

        javax.swing.GroupLayout addReportPanelLayout = new javax.swing.GroupLayout(addReportPanel);
        addReportPanel.setLayout(addReportPanelLayout);
        addReportPanelLayout.setHorizontalGroup(addReportPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE)
            .addGroup(addReportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(addReportPanelLayout.createSequentialGroup()
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jScrollPane2)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        addReportPanelLayout.setVerticalGroup(addReportPanelLayout
            .createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE)
            .addGroup(addReportPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(addReportPanelLayout.createSequentialGroup()
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 128, Short.MAX_VALUE)
                    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));

        setLayout(new java.awt.GridBagLayout());

        tableScrollPane.setPreferredSize(new java.awt.Dimension(600, 402));

        serverTable.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tableScrollPane.setViewportView(serverTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        add(tableScrollPane, gridBagConstraints);

        // Start begins disabled and is enabled by setScanAddresses or a successful settings OK
        // once at least one address is configured.
        startButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/system-search.png")));
        startButton.setText("Start");
        startButton.setToolTipText("Start a manual scan");
        startButton.setEnabled(false);
        startButton.setHorizontalAlignment(SwingConstants.LEFT);
        startButton.setIconTextGap(8);
        startButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        startButton.setMaximumSize(new java.awt.Dimension(120, 30));
        startButton.setMinimumSize(new java.awt.Dimension(70, 30));
        startButton.setPreferredSize(new java.awt.Dimension(100, 30));
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doStart(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 0);
        add(startButton, gridBagConstraints);

        // Shares grid cell (1,1) with lastScanCompletedLabel and fillLabel; the constructor and
        // doStart keep only one of the two labels visible at a time.
        loadingLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources" + "/ajax-loader-small.gif")));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(loadingLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(lastScanCompletedLabel, gridBagConstraints);

        scanProgressBar.setToolTipText("Manual scan percent complete");
        scanProgressBar.setStringPainted(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 0);
        add(scanProgressBar, gridBagConstraints);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/add.png")));
        addButton.setText("Add");
        addButton.setToolTipText("Add the selected servers to Servers Managment list");
        addButton.setEnabled(false);
        addButton.setHorizontalAlignment(SwingConstants.LEFT);
        addButton.setIconTextGap(8);
        addButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        addButton.setMaximumSize(new java.awt.Dimension(120, 30));
        addButton.setMinimumSize(new java.awt.Dimension(70, 30));
        addButton.setPreferredSize(new java.awt.Dimension(100, 30));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAdd(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 0);
        add(addButton, gridBagConstraints);

        doneButton.setText("Done");
        doneButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        doneButton.setMaximumSize(new java.awt.Dimension(120, 30));
        doneButton.setMinimumSize(new java.awt.Dimension(70, 30));
        doneButton.setPreferredSize(new java.awt.Dimension(100, 30));
        doneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDone(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 10);
        add(doneButton, gridBagConstraints);

        // An empty label in the same cell that absorbs extra width so the buttons keep their
        // sizes.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(fillLabel, gridBagConstraints);
    }

    /**
     * The button text selects the branch: "Start" launches a scan and relabels the button
     * "Cancel", anything else cancels the running worker and resets the status widgets directly,
     * because done() returns early on cancellation.
     */
    private void doStart(ActionEvent evt) {
        if (startButton.getText().equalsIgnoreCase("start")) {
            // Refuses to start when no included row yields an address, for example when every row
            // is empty or unchecked.
            if (((AddressRangeTableModel)addressRangeTable.getModel()).getAllAddressesCount() == 0) {
                JOptionPane.showMessageDialog(ServerDiscoveryPanel.this, "No server address range specified.", "Manual Scan for Servers", JOptionPane.WARNING_MESSAGE);
                return;
            }

            manualAddresses = ((AddressRangeTableModel)addressRangeTable.getModel()).getAllAddresses();
            serverTable.clearSelection();

            // Drops manually added interfaces; a server left with no interface leaves the table,
            // while a server that still has auto-discovered ones stays.
            if (config.isClearManual()) {
                ((ServersTableModel)serverTable.getModel()).removeInterfaces(false);
            }

            // Restarting discovery here runs asynchronously alongside the scan that starts below.
            if (config.isRefreshAuto()) {
                restart();
            }

            // A SwingWorker can be executed only once, so each scan gets a new worker; the
            // progress maximum equals the number of probes, each of which publishes one step.
            scanner = new ScannerMonitorTask();
            scanProgressBar.setValue(0);
            scanProgressBar.setMaximum(manualAddresses.size());
            scanner.execute();

            lastScanCompletedLabel.setVisible(false);
            loadingLabel.setVisible(true);
            scanProgressBar.setVisible(true);
            startButton.setText("Cancel");
            startButton.setIcon(DesktopUtils.dataSourceDisconnected);
        }
        else { // cancel
            // cancel(true) interrupts the worker thread; doInBackground reacts to the interrupt
            // while it sleeps between submissions or waits for results.
            scanner.cancel(true);
            loadingLabel.setVisible(false);
            scanProgressBar.setVisible(false);
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            lastScanCompletedLabel.setText("Last scan cancelled at: " + LocalDateTime.now().format(formatter));
            lastScanCompletedLabel.setIcon(DesktopUtils.dataSourceDisconnected);
            lastScanCompletedLabel.setVisible(true);
            startButton.setText("Start");
            startButton.setIcon(DesktopUtils.searchIcon);
        }
    }

    /**
     * Turns each selected row into a creation request for that server's chosen interface and hands
     * them all to GenesisServerManager on a pool thread. A row whose server has no selectable
     * interface, such as a lone IPv6 address, is skipped.
     */
    private void doAdd(ActionEvent evt) {
        final GenesisServerManager manager = GenesisServerManager.getDefault();
        final int[] selectedRows = serverTable.getSelectedRows();
        final List<GenesisServerManager.CreationRequest> creationRequests = new ArrayList<>(selectedRows.length);

        // Get request details for adding
        for (int row : selectedRows) {
            // Selected rows are view indexes; getServer maps them through the sorter to the model
            // row.
            DiscoveredServer server = ((DiscoveredServersTable)serverTable).getServer(row);
            // getSelectedInterface runs select(), so adding may be what first settles which of
            // several addresses is used.
            server.getSelectedInterface().ifPresent(target -> {
                final String address = target.getAddress();
                creationRequests.add(new GenesisServerManager.CreationRequest(address, server.getServerType(), false, "manuallyAddedFromDiscovery"));
            });
        }

        final GenesisServerManager.CreationRequest[] requests = creationRequests.toArray(new GenesisServerManager.CreationRequest[creationRequests.size()]);
        // Creation runs off the event thread; Locked is shown while it runs and Online is restored
        // in finally.
        ExecutorServices.getDefault().getService().submit(() -> {
            try {
                helper.setState(DesktopUtils.ServerState.Locked);
                manager.createServers(requests);
            }
            catch (Exception e) {
                LogMessageBuilder.create(Level.SEVERE).error(e).log();
            }
            finally {
                helper.setState(DesktopUtils.ServerState.Online);
                // Whether creation succeeded or threw, every ServerManagementFrame found is passed
                // to DesktopUtils.restore.
                InternalFrameHost.search(ServerManagementFrame.class, InternalFrameHost.SearchParams.all(true))
                    .forEach((frame) -> {
                        DesktopUtils.restore(frame);
                    });
            }
        });
    }

    private void doDone(ActionEvent evt) {
        // Only hides the parent frame; discovery and any running scan keep going.
        parent.setVisible(false);
    }
// </editor-fold>

    private class DNSSDListenerImpl implements ServiceListener {

        /**
         * @inheritDoc
         */
        @Override
        public void serviceAdded(ServiceEvent event) {
            // nothing to do
        }

        /**
         * @inheritDoc
         */
        @Override
        public void serviceRemoved(ServiceEvent event) {
            // Each host address of the departing service is removed from whichever server holds
            // it; a server left empty leaves the table, while one that still has manual interfaces
            // stays.
            for (String address : event.getInfo().getHostAddresses()) {
                final ServersTableModel model = (ServersTableModel)serverTable.getModel();
                model.removeServer(address);
            }

            LogMessageBuilder.create(LevelInfo.MDNS_DEBUG)
                .debug()
                .operation("serviceRemoved")
                .add("event", event.getInfo().toString())
                .log();
        }

        /**
         * @inheritDoc
         */
        @Override
        public void serviceResolved(ServiceEvent event) {
            // Empty defaults stand in when the TXT record lacks the fn or type property.
            String friendly_name = "";
            String st = "";
            ServiceInfo si = event.getInfo();

            Enumeration<String> fields = si.getPropertyNames();
            while (fields.hasMoreElements()) {
                String f = fields.nextElement();
                switch (f) {
                    case "fn":
                        friendly_name = si.getPropertyString(f);
                        break;
                    case "type":
                        st = si.getPropertyString(f);
                        break;
                    default:
                        // do nothing
                }
            }

            Class<? extends GenesisServer> server_type = null;
            // Only a type equal to RDMSproxy, ignoring case, maps to QServer; a missing, empty or
            // any other type maps to GenesisServer.
            if ((st == null) || (st.isEmpty()) || (st.compareToIgnoreCase("RDMSproxy") != 0)) {
                server_type = GenesisServer.class;
            }
            else {
                server_type = QServer.class;
            }

            // Link-local addresses are dropped, as in getNetworkAddresses; if none remain, no row
            // is added, but the event is still logged.
            List<String> addresses = new ArrayList<>();
            final InetAddress[] ias = si.getInetAddresses();
            if (ias != null) {
                for (final InetAddress ia : ias) {
                    if (!ia.isLinkLocalAddress()) {
                        addresses.add(ia.getHostAddress());
                    }
                }
            }

            if (!addresses.isEmpty()) {
                // Genesis servers get AutoNA and proxies AutoNAProxy; NameRenderer only singles
                // out AutoRDMS, so both draw with the type-based icon.
                DiscoveredServer server = new DiscoveredServer(addresses, friendly_name, (server_type == GenesisServer.class ? InterfaceType.AutoNA : InterfaceType.AutoNAProxy), server_type);
                final ServersTableModel model = (ServersTableModel)serverTable.getModel();
                model.updateServer(server);
            }

            LogMessageBuilder.create(LevelInfo.MDNS_DEBUG)
                .debug()
                .operation("serviceResolved")
                .add("event", si.toString())
                .log();
        }
    }

    /**
     * Retrieve the current list of resolved network interfaces.
     */
    private List<ResolvedNetworkInterface> getNetworkInterfaces() {
        synchronized (netLock) {
            // Returns a copy so callers can iterate without holding netLock while startImpl
            // refills the list.
            return new ArrayList<>(resolvedInterfaces);
        }
    }

    /**
     * Get the table's set of configured scan addresses as a row / col matrix.
     */
    private Object[][] getScanAddresses() {
        // Copies raw cell values row by row, including the row number and include flag, in the
        // model's column order.
        AddressRangeTableModel model = (AddressRangeTableModel)addressRangeTable.getModel();
        final int rowCount = model.getRowCount();
        final int colCount = model.getColumnCount();
        Object[][] result = new Object[rowCount][colCount];

        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                result[i][j] = model.getValueAt(i, j);
            }
        }

        return result;
    }

    /**
     * Set the table's set of configured scan addresses from a row / col matrix.
     */
    private void setScanAddresses(Object[][] value) {
        // Column titles are taken from the current header so setDataVector keeps them; each row is
        // copied so the table does not share the caller's arrays.
        final AddressRangeTableModel model = (AddressRangeTableModel)addressRangeTable.getModel();
        final TableColumnModel cols = addressRangeTable.getColumnModel();

        final Object[] colNames = new Object[addressRangeTable.getColumnCount()];
        for (int i = 0; i < colNames.length; i++) {
            colNames[i] = cols.getColumn(i).getHeaderValue();
        }

        Object[][] data = new Object[value.length][];
        for (int i = 0; i < value.length; i++) {
            data[i] = Arrays.copyOf(value[i], value[i].length);
            // A missing include flag defaults to true, so such a row is included in scans.
            if (data[i][3] == null) {
                data[i][3] = true;
            }
        }

        model.setDataVector(data, colNames);
        // setDataVector rebuilds the columns, which loses the earlier widths, so they are pinned
        // again here.
        TableUtils.fixSize(cols.getColumn(0), 25);
        TableUtils.fixSize(cols.getColumn(3), 100);
        // Refreshes the total label and enables Start only when at least one address would be
        // scanned.
        long count = model.getAllAddressesCount();
        numServersLabel.setText(String.valueOf(count));
        startButton.setEnabled(count > 0);
    }

    private static long ipToLong(String ipAddress) {
        long result = 0;
        String[] ipAddressInArray = ipAddress.split("\\.");
        int i = 3;
        try {
            for (; i >= 0; i--) {
                long ip = ComponentUtils.NumberUtils.parseLong(ipAddressInArray[3 - i]);
                result |= ip << (i * 8);
            }
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException("\"" + ipAddress + "\" is not a valid IPv4 address");
        }

        return result & 0xffffffff;
    }

    private static String longToIp(long ip) {
        StringBuilder result = new StringBuilder(15);
        for (int i = 0; i < 4; i++) {
            result.insert(0, Long.toString(ip & 0xff));
            if (i < 3) {
                result.insert(0, '.');
            }

            ip = ip >> 8;
        }

        return result.toString();
    }

    /**
     * Get the IP address(es) of the network interfaces on this machine skipping
     * those that are down and / or loopback interfaces.
     * @param skipDown if true, skip network interfaces that are down
     * @param skipLoopback if true, skip network interfaces that are loopback
     * @return the non link-local addresses of the matching local interfaces
     * @throws SocketException if the state of an interface cannot be read
     */
    private InetAddress[] getNetworkAddresses(boolean skipDown, boolean skipLoopback) throws SocketException {
        // Works from the cached snapshot but asks each interface live whether it is up or
        // loopback, so an interface that went down since build() ran is skipped, and a failing
        // query throws SocketException to the caller.
        List<InetAddress> addrs = new ArrayList<>();
        for (ResolvedNetworkInterface rni : getNetworkInterfaces()) {
            if ((skipDown) && (!rni.netItfc.isUp())) {
                continue;
            }

            if ((skipLoopback) && (rni.netItfc.isLoopback())) {
                continue;
            }

            for (InetAddress addr : rni.netAddrs) {
                if (!addr.isLinkLocalAddress()) {

                    addrs.add(addr);
                }
            }
        }

        return addrs.toArray(new InetAddress[0]);
    }

    /**
     * Draws the friendly-name column with an icon picked from the row's DiscoveredServer, fetched
     * through the view-to-model conversion in getServer.
     */
    static class NameRenderer extends DefaultTableCellRenderer {

        public NameRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
            final Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            DiscoveredServer ds = ((DiscoveredServersTable)table).getServer(row);
            ImageIcon si = null;
            String tm = null;

            if (ds.getServerType() == GenesisServer.class) {
                si = DesktopUtils.serverIcon;
            }
            else if (ds.getServerType() == QServer.class) {
                // An RDMS announced through QDiscovery gets the plain icon; one
                // found any other way is shown as TMoIP.
                Object o = table.getModel().getValueAt(table.convertRowIndexToModel(row), 1);
                // Column 1 holds the server's selected or first interface, so the icon follows
                // that interface's discovery type.
                if (((TargetInterface)o).getType() == InterfaceType.AutoRDMS) {
                    si = DesktopUtils.qserverIcon;
                }
                else {
                    si = DesktopUtils.qserverTMoIPIcon;
                    tm = " <TMoIP>";
                }
            }

            // The icon is applied after super has prepared the label; the tooltip repeats the
            // label text so a truncated name can still be read in full.
            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (si != null) {
                label.setIcon(si);
            }

            if (tm != null) {
                label.setToolTipText(label.getText() + tm);
            }
            else {
                label.setToolTipText(label.getText());
            }

            return label;
        }
    }

    /**
     * Draws the address column: the drop arrow appears only when the server has more than one
     * interface, and the tooltip lists the shown interface first, then the others.
     */
    static class InterfaceCellRenderer extends DropDownCellRenderer {

        public InterfaceCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
            final Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = null;

            if (value == null) {
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            else {
                DiscoveredServer server = ((DiscoveredServersTable)table).getServer(row);
                boolean multi = server.size() > 1;
                setShowingDropIcon(multi);

                TargetInterface intf = (TargetInterface)value;
                String sstr = intf.toString();
                StringBuilder tip = new StringBuilder("<html>" + intf.toString());
                if (multi) {
                    for (int i = 0; i < server.size(); i++) {
                        TargetInterface ti = server.getInterface(i);
                        if (!tip.toString().contains(ti.toString())) {
                            tip.append("<br>").append(ti.toString());
                        }
                    }
                }

                tip.append("</html>");
                comp = super.getTableCellRendererComponent(table, sstr, isSelected, hasFocus, row, column);
                // The icon reflects the interface's last probe state, and the text carries the
                // same state as a suffix from toString.
                label.setIcon(intf.getState().getIcon());
                setToolTipText(tip.toString());
            }

            return comp;
        }
    }

    /**
     * Edits the address column with a combo box refilled on every edit from the row's server.
     * Choosing an item goes through ServersTableModel.setValueAt into setSelectedInterface, which
     * marks the choice as the user's so select() leaves it alone.
     */
    static class InterfaceCellEditor extends DefaultCellEditor {
        public InterfaceCellEditor() {
            super(new JComboBox());
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table,
            final Object value, boolean isSelected, int row, int column) {
            DiscoveredServer server = ((DiscoveredServersTable)table).getServer(row);
            JComboBox cb = (JComboBox)super.getComponent();
            cb.removeAllItems();
            TargetInterface[] ifaces = server.getInterfaces();
            // getInterfaces returns a new array, so this sort orders only the combo box, putting
            // IPv4 before IPv6 and then by address text.
            Arrays.sort(ifaces);

            for (TargetInterface item : ifaces) {
                cb.addItem(item);
            }

            if (value != null) {
                cb.setSelectedItem(value);
            }

            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }

    static class RangeCellRenderer extends DefaultTableCellRenderer {
        /**
         * Static, so each new renderer replaces the color for every instance.
         */
        private static Color selectionColor;

        public RangeCellRenderer() {
            selectionColor = UIManager.getColor("Table.selectionBackground");
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
            final Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Backgrounds are set before super so the value stored by setBackground is what super
            // paints for unselected cells: light gray marks the End cell locked by a CIDR start,
            // white any other editable cell.
            if ((isSelected) && (!hasFocus)) {
                setBackground(selectionColor);
            }
            else if (!table.isCellEditable(row, column)) {
                setBackground(Color.lightGray);
            }
            else {
                setBackground(Color.white);
            }

            JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            int modelRow = table.convertRowIndexToModel(row);
            switch (table.convertColumnIndexToModel(column)) {
                case 1:
                    try {
                        List<?> addrs = ((AddressRangeTableModel)table.getModel()).getRangeAddresses(modelRow);
                        if (addrs.size() > 0) {
                            label.setToolTipText((String)addrs.get(0) + " to " + (String)addrs.get(addrs.size() - 1));
                        }
                        else {
                            label.setToolTipText(null);
                        }
                    }
                    catch (IllegalArgumentException e) {
                    }
                    break;
                default:
                    break;
            }

            return label;
        }
    }

    /**
     * Draws the Integer row-number column with header coloring, shows null as empty text, and uses
     * a preferred height of 25 to match the row height.
     */
    private static class HeaderRenderer extends TableUtils.HeaderColorTableCellRenderer {

        public HeaderRenderer() {
            setPreferredSize(new Dimension(5, 25));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int rowInd, int vColInd) {
            return super.getTableCellRendererComponent(table, value == null ? "" : value.toString(), isSelected, hasFocus, rowInd, vColInd);
        }
    }

    /**
     * Address table whose header uses the colored header renderer and explains the two address
     * columns in tooltips.
     */
    static class AddressRangeTable extends CTable {
        private final TableCellRenderer hdrRenderer = new TableUtils.HeaderColorTableCellRenderer();

        public AddressRangeTable() {
        }

        @Override
        protected JTableHeader createDefaultTableHeader() {

            return new JTableHeader(columnModel) {

                @Override
                public TableCellRenderer getDefaultRenderer() {
                    return hdrRenderer;
                }

                @Override
                public String getToolTipText(MouseEvent event) {
                    Point p = event.getPoint();
                    // The column is found from the mouse x; past the last column the index is -1,
                    // which falls to default and yields an empty HTML tooltip.
                    int index = columnModel.getColumnIndexAtX(p.x);
                    int modelIndex = convertColumnIndexToModel(index);

                    final StringBuilder result = new StringBuilder(60).append("<html>");
                    switch (modelIndex) {
                        case 0:
                        case 3:
                            return null;
                        case 1:
                            result.append("The starting address can be either:");
                            result.append("<ol>");
                            result.append("<li>single IPv4 address, <i>e.g.</i>, 192.168.8.1</li>");
                            result.append("<li>a range of IPv4 addresses in CIDR format, <i>e.g.</i>," + " 192.168.0.0/24</li>");
                            result.append("</ol>");
                            break;
                        case 2:
                            result.append("The ending address is a single IPv4 address used<br>");
                            result.append("to define a range. <i>This field is not available<br>");
                            result.append("when the starting address is a CIDR range.</i>");
                            break;
                        default:
                            break;
                    }

                    result.append("</html>");
                    return result.toString();
                }
            };
        }
    }

    /**
     * This model contains the list of manually added address ranges to scan for
     * servers. Values can be added to the three columns (starting address,
     * end-address, and selection boolean) but by design the end-address column
     * is not directly editable when the starting address column contains a
     * valid address in CIDR format. This is enforced by {@link #isCellEditable
     * } method so the display of the cell will be grayed out.
     */
    class AddressRangeTableModel extends DefaultTableModel {
        /**
         * Starts with three empty rows numbered 1 to 3, each included; column 0 holds the row
         * numbers.
         */
        public AddressRangeTableModel() {
            super(new Object[][] {{1, "", "", true}, {2, "", "", true}, {3, "", "", true}},
                new String[] {"", "Start Address(es)", "End Address", "Include in Scan?"});
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            switch (column) {
                case 0:
                    return false;
                case 1:
                    return true;
                case 2:
                    // An empty start fails SubnetUtils parsing, so End stays editable until a CIDR
                    // start is entered.
                    String startAddr = (String)getValueAt(row, 1);
                    try {
                        new SubnetUtils(startAddr);
                        // valid CIDR address of a range - don't edit
                        return false;
                    }
                    catch (IllegalArgumentException e) {
                        // invalid CIDR range address
                        return true;
                    }
                case 3:
                    return true;
            }

            return false;
        }

        /**
         * @inheritDoc
         */
        @Override
        public Class<?> getColumnClass(int col) {
            // These classes pick the renderers: Integer gets HeaderRenderer, String gets
            // RangeCellRenderer and Boolean the default checkbox.
            Class result = null;

            switch (col) {
                case 0:
                    result = Integer.class;
                    break;
                case 1:
                case 2:
                    result = String.class;
                    break;
                case 3:
                    result = Boolean.class;
                    break;
            }

            return result;
        }

        /**
         * @inheritDoc
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            super.setValueAt(value, row, col);
            // Entering a CIDR start clears End through a nested setValueAt on column 2, which does
            // not repeat this check because only column 1 triggers it.
            if (col == 1) {
                try {
                    new SubnetUtils((String)value);
                    setValueAt("", row, 2);
                }
                catch (IllegalArgumentException e) {
                }
            }

            // The count is taken now, but the label is updated later on the event thread.
            final long maxAddrs = getAllAddressesCount();
            SwingUtilities.invokeLater(() -> {
                numServersLabel.setText(String.valueOf(maxAddrs));
            });
        }

        /**
         * Determine if a row in the model contains valid IPv4 addresses and the
         * include checkbox is selected.
         */
        protected boolean isRowValid(int row, boolean include) {
            final String startAddr = (String)getValueAt(row, 1);
            final String endAddr = (String)getValueAt(row, 2);
            if ((include) && !((Boolean)getValueAt(row, 3))) {
                return false;
            }

            if (startAddr.isEmpty()) {
                return false;
            }

            try {
                new SubnetUtils(startAddr);
                return endAddr.isEmpty();
            }
            catch (IllegalArgumentException e) {
                if ((!startAddr.isEmpty()) && (!IPVALIDATOR.isValidInet4Address(startAddr))) {
                    return false;
                }

                if ((!endAddr.isEmpty()) && (!IPVALIDATOR.isValidInet4Address(endAddr))) {
                    return false;
                }

                long loIP = ipToLong(startAddr);
                return endAddr.isEmpty() || (ipToLong(endAddr) >= loIP);
            }
        }

        /**
         * Get the addresses in the model as a single list.
         */
        protected List<String> getAllAddresses() {
            // Expands each valid included row: a CIDR row yields its usable hosts without the
            // network and broadcast addresses, a range yields every address inclusively, and a
            // single address yields itself.
            List<String> addrs = new ArrayList<>();
            for (int i = 0; i < getRowCount(); i++) {
                if (!isRowValid(i, true)) {
                    continue;
                }

                final String startAddr = (String)getValueAt(i, 1);
                final String endAddr = (String)getValueAt(i, 2);
                try {
                    SubnetUtils subnet = new SubnetUtils(startAddr);
                    addrs.addAll(Arrays.asList(subnet.getInfo().getAllAddresses()));
                }
                catch (IllegalArgumentException e) {
                    long loIP = ipToLong(startAddr);
                    if (!endAddr.isEmpty()) {
                        long hiIP = ipToLong(endAddr);
                        for (long l = loIP; l <= hiIP; l++) {
                            addrs.add(longToIp(l));
                        }
                    }
                    else {
                        addrs.add(startAddr);
                    }
                }
            }

            return addrs;
        }

        /**
         * Get the number of addresses in the model.
         */
        protected long getAllAddressesCount() {
            long addrCnt = 0;

            for (int i = 0; i < getRowCount(); i++) {
                if (!isRowValid(i, true)) {
                    continue;
                }

                final String startAddr = (String)getValueAt(i, 1);
                final String endAddr = (String)getValueAt(i, 2);
                try {
                    SubnetUtils subnet = new SubnetUtils(startAddr);
                    addrCnt += subnet.getInfo().getAddressCountLong();
                }
                catch (IllegalArgumentException e) {
                    long loIP = ipToLong(startAddr);
                    if (!endAddr.isEmpty()) {
                        long hiIP = ipToLong(endAddr);
                        if (loIP <= hiIP) {
                            addrCnt += hiIP - loIP + 1;
                        }
                    }
                    else {
                        addrCnt++;
                    }
                }
            }

            return addrCnt;
        }

        /**
         * Get the range of addresses on a row.
         */
        protected List<String> getRangeAddresses(int row) {
            // Returns the low and high usable addresses of a valid CIDR row whose block holds more
            // than one usable address; a plain address or range row yields an empty list.
            List<String> addrs = new ArrayList<>();

            if (isRowValid(row, false)) {
                try {
                    SubnetUtils subnet = new SubnetUtils((String)getValueAt(row, 1));
                    final SubnetUtils.SubnetInfo info = subnet.getInfo();
                    if (info.getAddressCountLong() > 1) {
                        addrs.add(info.getLowAddress());
                        addrs.add(info.getHighAddress());
                    }
                }
                catch (IllegalArgumentException e) {
                }
            }

            return addrs;
        }
    }

    /**
     * Holds the list of servers that have been discovered. Servers may be
     * discovered via either DNS-SD discovery or by manual scan.
     */
    static class DiscoveredServersTable extends UIUtils.DefaultTable<ServersTableModel> {
        /**
         * Installs the renderers and editor defined above and a row sorter that compares the name
         * and type columns by text ignoring case, and the address column by its toString text.
         * Because sortsOnUpdates is on, rows are re-sorted as updateServer changes the model.
         */
        public DiscoveredServersTable() {
            super(new ServersTableModel());

            setRowHeight(25);
            setDefaultRenderer(String.class, new NameRenderer());
            setDefaultRenderer(TargetInterface.class, new InterfaceCellRenderer());
            setDefaultEditor(TargetInterface.class, new InterfaceCellEditor());
            TableRowSorter<?> sorter = new TableRowSorter<>(getModel());
            sorter.setComparator(0, (final String a, final String b) -> {
                return a.compareToIgnoreCase(b);
            });
            sorter.setComparator(1, (final TargetInterface a, final TargetInterface b) -> {
                return a.toString().compareToIgnoreCase(b.toString());
            });
            sorter.setComparator(2, (final Object a, final Object b) -> {
                return a.toString().compareToIgnoreCase(b.toString());
            });
            sorter.setSortsOnUpdates(true);
            setRowSorter(sorter);
        }

        /**
         * @inheritDoc
         */
        @Override
        protected DefaultTableCellRenderer createHeaderRenderer() {
            // Raises the header to a preferred height of 30.
            DefaultTableCellRenderer dtcr = super.createHeaderRenderer();
            dtcr.setPreferredSize(new Dimension(5, 30));

            return dtcr;
        }

        /**
         * Get the server at the row referenced in the view.
         */
        public DiscoveredServer getServer(int row) {
            // Converts a view row to a model row first, so lookups stay correct while the user has
            // sorted the table.
            return getModel().getServer(convertRowIndexToModel(row));
        }
    }

    /**
     * This class holds the discovered servers table content and is the model of
     * the {@linkplain DiscoveredServersTable}.
     */
    static class ServersTableModel extends UIUtils.AbstractTableModelEx {
        /**
         * Kept in DiscoveredServer.compareTo order by updateServer, which inserts each new server
         * before the first entry that is not less than it.
         */
        private final List<DiscoveredServer> servers = new ArrayList<>();

        public ServersTableModel() {
        }

        public DiscoveredServer getServer(int row) {
            return servers.get(row);
        }

        /**
         * @inheritDoc
         */
        @Override
        public int getRowCount() {
            return servers.size();
        }

        /**
         * @inheritDoc
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            // Only the address column can be edited, through InterfaceCellEditor.
            return column == 1;
        }

        /**
         * @inheritDoc
         */
        @Override
        protected UIUtils.ColumnInfo[] createColumns() {
            return new UIUtils.ColumnInfo[] {UIUtils.ColumnInfo.create("Server Friendly Name", String.class), UIUtils.ColumnInfo.create("Server Address(es)", TargetInterface.class), UIUtils.ColumnInfo.create("Discovery Type", Integer.class)};
        }

        /**
         * @inheritDoc
         */
        @Override
        public Object getValueAt(final int row, final int column) {
            Object value = null;
            DiscoveredServer ds = servers.get(row);
            switch (column) {
                case 0:
                    value = ds.getFriendlyName();
                    break;
                case 1:
                    // Running select() here means painting the cell can settle the automatic
                    // choice; a server with no chosen interface shows its first one.
                    value = ds.getSelectedInterface().orElseGet(ds::getArbitraryInterface);
                    break;
                case 2:
                    // Maps getType: 0 for all auto-discovered interfaces, 1 for all manual ones,
                    // anything else for a mix.
                    switch (ds.getType()) {
                        case 0x00:
                            value = "Auto";
                            break;
                        case 0x01:
                            value = "Manual";
                            break;
                        default:
                            value = "Auto/Manual";
                            break;
                    }
                    break;
            }

            return value;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            switch (column) {
                case 1:
                    TargetInterface ti = (TargetInterface)value;
                    // The row check guards an edit that lands after the row has been removed.
                    if (row >= servers.size()) {
                        return;
                    }

                    DiscoveredServer ds = servers.get(row);
                    ds.setSelectedInterface(ti);
                    fireTableCellUpdated(row, column);
                    break;
            }
        }

        protected void updateServer(DiscoveredServer ds) {
            DesktopUtils.scheduleSwing(() -> {
                // Finds the first server that is not less than the new one. Example: for Alpha and
                // Gamma, Beta gets index 1 and is inserted between them; with no such server it is
                // appended.
                int index = IntStream.range(0, servers.size())
                    .filter(i -> servers.get(i).compareTo(ds) >= 0)
                    .findFirst()
                    .orElse(-1);

                if (index == -1) {
                    servers.add(ds);
                    fireTableRowsInserted(servers.size() - 1, servers.size() - 1);
                }
                else {
                    DiscoveredServer existing = servers.get(index);
                    // Equal means the same friendly name and class, or two nameless servers with
                    // the same first address; the new entry is merged only when it carries a name,
                    // so a nameless duplicate is dropped.
                    if (existing.compareTo(ds) == 0) {
                        // merge returns true only when new addresses were added, so
                        // re-announcements of known addresses do not repaint the row.
                        if (!ds.getFriendlyName().isEmpty() && existing.merge(ds)) {
                            fireTableRowsUpdated(index, index);
                        }
                    }
                    else {
                        servers.add(index, ds);
                        fireTableRowsInserted(index, index);
                    }
                }
            });
        }

        /**
         * Remove an interface based on its address.
         */
        protected void removeServer(String address) {
            // Removes that address from every server; the table is refreshed only when at least
            // one server became empty and was removed.
            DesktopUtils.scheduleSwing(() -> {
                boolean refresh = false;
                for (Iterator<DiscoveredServer> i = servers.iterator(); i.hasNext();) {
                    DiscoveredServer server = i.next();
                    if (server.removeInterface(address) && server.isEmpty()) {
                        i.remove();
                        refresh = true;
                    }
                }

                if (refresh) {
                    fireTableDataChanged();
                }
            });
        }

        /**
         * Clear all entries from the table.
         */
        protected void clear() {
            // Unlike the other mutators this runs directly instead of being scheduled, so it has
            // to be called on the event thread, as stop() arranges.
            servers.clear();
            fireTableDataChanged();
        }

        /**
         * Remove all auto-discovered (or all manually added) interfaces from
         * the table.
         */
        protected void removeInterfaces(boolean auto) {
            // true drops auto-discovered interfaces, false manual ones; servers left empty leave
            // the table.
            DesktopUtils.scheduleSwing(() -> {
                boolean refresh = false;

                for (Iterator<DiscoveredServer> i = servers.iterator(); i.hasNext();) {
                    DiscoveredServer server = i.next();
                    if (server.removeInterfacesOfType(auto) && server.isEmpty()) {
                        i.remove();
                        refresh = true;
                    }
                }

                if (refresh) {
                    fireTableDataChanged();
                }
            });
        }
    }

    /**
     * The type of interface assigned to a target interface.
     */
    static enum InterfaceType {
        /**
         * Manual comes from ScannerThread, AutoNA and AutoNAProxy from mDNS, and AutoRDMS from
         * QDiscovery; every type except Manual counts as auto-discovered.
         */
        Manual, AutoNA, AutoNAProxy, AutoRDMS;
    }

    /**
     * A simple description of a single server network interface. This
     * encapsulates the address and state information about the NARDMS, RTOS,
     * and NARDMS proxy servers.
     */
    static class TargetInterface implements Comparable<TargetInterface> {
        /**
         * Starts as Online; only ScannerThread changes it while probing.
         */
        private DesktopUtils.ServerState state = DesktopUtils.ServerState.Online;
        private final boolean auto;
        private final InterfaceType type;
        private final String address;
        private final boolean ipv6;
        /**
         * Created on the first read and reused for later reads of the same address.
         */
        private Registry registry = null;

        protected TargetInterface(String address, final InterfaceType type) {
            this.address = address;
            this.type = type;
            this.auto = type != InterfaceType.Manual;
            ipv6 = IPVALIDATOR.isValidInet6Address(address);
        }

        /**
         * Read a registry value from the corresponding interface address. If
         * successful, the value is returned as a string.
         * @param key value to obtain from registry
         * @return value
         * @throws IOException if the registry couldn't be read or parsed
         */
        protected String read(String key) throws IOException, RTIException {
            if (this.registry == null) {
                this.registry = new Registry(getAddress());
            }

            return this.registry.read(key);
        }

        /**
         * Get the remote server's friendly name.
         * @return friendly name
         */
        protected String getFriendlyName() {
            // Tries systemid first and, only if that read fails, the RTOS SNMP system name; when
            // neither read produces a value, the address itself is returned, so the result is
            // never null.
            String name = null;

            // Get the system id first
            try {
                name = read("systemid");
            }
            catch (RTIException | IOException e) {
                // system id not available, try the RTOS SNMP system name
                try {
                    name = read("../../rtos/SNMP/SystemName");
                }
                catch (RTIException | IOException e1) {
                    LogMessageBuilder.create(Level.FINE)
                        .debug()
                        .operation("getFriendlyName")
                        .error(e1)
                        .log();
                }
            }

            return (name == null ? getAddress() : name);
        }

        /**
         * Get the RDMS server's friendly (or alias, or name).
         * @param json device description read from the REST interface, may be null
         * @param html about page read from the server, may be null
         * @return friendly name
         */
        protected String getFriendlyName(final JsonObject json, final String html) {
            String name = null;

            if (json != null) {
                name = json.getString("location", null);
            }

            if (name == null) {
                Map<String, String> nameInfo = QServer.readRDMSNameInfo(ServerVersion.of(16), (html == null ? "" : html));
                if ((nameInfo == null) || nameInfo.isEmpty()) {
                    nameInfo = QServer.readRDMSNameInfo(ServerVersion.of(14), (html == null ? "" : html));
                }

                name = nameInfo.getOrDefault("alias", "RDMS (" + getAddress() + ")");
            }

            return (name == null ? getAddress() : name);
        }

        protected DesktopUtils.ServerState getState() {
            return state;
        }

        protected void setState(DesktopUtils.ServerState value) {
            this.state = value;
        }

        protected boolean isAuto() {
            return auto;
        }

        protected InterfaceType getType() {
            return type;
        }

        public String getAddress() {
            return address;
        }

        public boolean isIpv6() {
            return ipv6;
        }

        @Override
        public String toString() {
            // Appends the state in parentheses, with no suffix for Online; the address renderer,
            // its tooltip and the address-column sorter all use this text.
            StringBuilder result = new StringBuilder(getAddress());
            switch (getState()) {
                case Connecting:
                    result.append(" (connecting)");
                    break;
                case Locked:
                    result.append(" (locked)");
                    break;
                case Offline:
                    result.append(" (offline)");
                    break;
                case Unknown:
                    result.append(" (unknown)");
                    break;
                case Online:
                    result.append("");
                    break;
            }

            return result.toString();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj instanceof TargetInterface) {
                // Equality uses only the address, ignoring case, which is what merge relies on to
                // skip addresses it already holds.
                return getAddress().equalsIgnoreCase(((TargetInterface)obj).getAddress());
            }

            return false;
        }

        @Override
        public int compareTo(final TargetInterface obj) {
            if (isIpv6() ^ obj.isIpv6()) {
                return (isIpv6() ? 1 : -1);
            }

            return getAddress().compareToIgnoreCase(obj.getAddress());
        }
    }

    /**
     * Smart ref to resolved interface with all SAPs referenced to itf addrs.
     */
    static class ResolvedNetworkInterface {
        /**
         * Built once per interface by build(); netAddrs keeps only non-link-local addresses, while
         * netItfcAddrs keeps every interface address with its subnet.
         */
        private final NetworkInterface netItfc;
        private final List<InetAddress> netAddrs = new LinkedList<>();
        private final List<ResolvedInterfaceAddress> netItfcAddrs = new ArrayList<>();

        public ResolvedNetworkInterface(final NetworkInterface netItfc) {
            this.netItfc = netItfc;

            for (InterfaceAddress netItfcAddr : netItfc.getInterfaceAddresses()) {
                netItfcAddrs.add(new ResolvedInterfaceAddress(netItfcAddr));
            }

            for (InetAddress netAddr : Collections.list(netItfc.getInetAddresses())) {
                if (!netAddr.isLinkLocalAddress()) {
                    netAddrs.add(netAddr);
                }
            }
        }
    }

    /**
     * Smart ref to resolved interface address with specialized subnet object.
     */
    static class ResolvedInterfaceAddress {
        final InetAddress address;
        final InterfaceAddress itfcAddress;
        final Optional<SubnetUtils> subnet;

        public ResolvedInterfaceAddress(final InterfaceAddress itfcAddress) {
            this.itfcAddress = itfcAddress;
            address = itfcAddress.getAddress();

            final String hostAddress = address.getHostAddress();
            Optional<SubnetUtils> subnet = Optional.empty();

            if (IPVALIDATOR.isValidInet4Address(hostAddress)) {
                try {
                    subnet = Optional.ofNullable(new SubnetUtils(hostAddress + "/" + itfcAddress.getNetworkPrefixLength()));
                }
                catch (RuntimeException e) {
                }
            }

            this.subnet = subnet;
        }
    }

    /**
     * Filters out loopback and down interfaces at call time, then resolves each remaining one in
     * parallel on the default pool. The list fills in completion order, not enumeration order; a
     * failure in any job is logged and yields an empty list, while a failure enumerating the
     * interfaces is thrown to the caller.
     */
    static CompletableFuture<List<ResolvedNetworkInterface>> build() throws Exception {
        final List<ResolvedNetworkInterface> interfaces = Collections.synchronizedList(new LinkedList<>());

        final ArrayList<NetworkInterface> netItfcs = Collections.list(NetworkInterface.getNetworkInterfaces());
        final List<CompletableFuture<Void>> buildJobs = new LinkedList<>();
        for (NetworkInterface netItfc : netItfcs) {
            if (!netItfc.isLoopback() && netItfc.isUp()) {
                buildJobs.add(CompletableFuture.runAsync(() -> {
                    interfaces.add(new ResolvedNetworkInterface(netItfc));
                }, ExecutorServices.getDefault().getService()));
            }
        }

        return CompletableFuture.allOf(buildJobs.toArray(new CompletableFuture<?>[0]))
            .thenCompose(v -> {
                return CompletableFuture.completedFuture(interfaces);
            })
            .exceptionally(e -> {
                LogMessageBuilder.create(LevelInfo.MDNS).operation("build").error(e).log();
                return Collections.emptyList();
            });
    }

    /**
     * A container for a discovered server. This encapsulates a single
     * physical server that can be associated with one or more interfaces.
     * Entries for the same server are recognized by friendly name and server
     * type and merged into a single instance of
     * {@linkplain DiscoveredServer}.
     */
    class DiscoveredServer implements Comparable<DiscoveredServer> {
        /**
         * An empty fname marks a nameless server, which sorts after named ones and is not merged
         * into existing rows.
         */
        private final String fname;
        private final List<TargetInterface> interfaces = new ArrayList<>();
        /**
         * Interface the server is added through; set by the user, by select() or by the
         * single-interface constructor.
         */
        private TargetInterface priority_intf = null;
        private Class<? extends GenesisServer> sType = GenesisServer.class;
        private boolean userSelected = false;
        /**
         * Set after an automatic pass so select() does not search again until merge clears it.
         */
        private boolean determined = false;

        /**
         * Used for mDNS and QDiscovery announcements, where every address shares one interface
         * type; with more than one address an interface is chosen at once.
         */
        protected DiscoveredServer(final List<String> addrs, final String fname, final InterfaceType t, final Class c) {
            this.fname = fname;
            sType = c;

            for (final String addr : addrs) {
                this.interfaces.add(new TargetInterface(addr, t));
            }

            if (interfaces.size() > 1) {
                select();
            }
        }

        /**
         * Used for scan results: the single probed interface is the chosen one from the start.
         */
        protected DiscoveredServer(final TargetInterface ti, final String fname, final Class c) {
            this.fname = fname;
            this.interfaces.add(ti);
            this.priority_intf = ti;
            this.sType = c;
        }

        protected Class<? extends GenesisServer> getServerType() {
            return sType;
        }

        protected String getFriendlyName() {
            return fname;
        }

        /// Get the discovery type: 0 all interfaces auto-discovered, 1 all manually added, 2 a mixture of both
        protected int getType() {
            // Reads the first interface without an emptiness check; the model removes servers as
            // soon as they become empty.
            int type = (interfaces.get(0).isAuto() ? 0 : 1);
            for (int i = 1; i < interfaces.size(); i++) {
                if ((interfaces.get(i).isAuto() ? 0 : 1) != type) {
                    type = 2;
                    break;
                }
            }

            return type;
        }

        protected Optional<TargetInterface> getSelectedInterface() {
            // Runs the automatic choice first, so the result can be empty only when no IPv4
            // interface exists and the search found none.
            select();
            return Optional.ofNullable(this.priority_intf);
        }

        /**
         * Get the first available interface. There is no guarantee which of
         * multiple interfaces is the first.
         */
        protected TargetInterface getArbitraryInterface() {
            return (interfaces.isEmpty() ? null : interfaces.get(0));
        }

        /**
         * Chooses an interface and logs the outcome. The search runs only when nothing is chosen
         * yet or neither the user nor an earlier pass settled it, and both the subnet search and
         * the IPv4 fallback assign only while priority_intf is null, so an existing choice is
         * kept.
         */
        private void select() {
            final JsonUtils.SafeJsonObjectBuilder json = JsonUtils.createObjectBuilder();
            final JsonArrayBuilder prio = Json.createArrayBuilder();
            final JsonArrayBuilder list = Json.createArrayBuilder();
            final JsonArrayBuilder badRanges = Json.createArrayBuilder();
            interfaces.forEach((iface) -> {
                list.add(iface.getAddress());
            });

            TargetInterface before = priority_intf;
            prio.add((priority_intf == null) ? "null" : priority_intf.getAddress());

            if ((priority_intf == null) || (!userSelected && !determined)) {
                try {
                    if (interfaces.size() > 1) {
                        // For multiple interfaces, resolve the interface. Start by getting
                        // all the local network interfaces. For each network interface (which
                        // can potentially contain multiple subnets), check if the target
                        // interface's address is part of that subnet. If so, then this is
                        // the most likely target interface.
                        TargetInterface[] itfcs = getInterfaces();

                        for (ResolvedNetworkInterface rni : getNetworkInterfaces()) {
                            if (!rni.netItfc.isUp()) {
                                continue;
                            }

                            for (Iterator<ResolvedInterfaceAddress> rit = rni.netItfcAddrs.iterator(); rit.hasNext() && (priority_intf == null);) {
                                ResolvedInterfaceAddress ria = rit.next();
                                ria.subnet.ifPresent((subnet) -> {
                                    try {
                                        final SubnetUtils.SubnetInfo info = subnet.getInfo();
                                        for (TargetInterface ifs : itfcs) {
                                            String addr = ifs.getAddress();
                                            if (info.isInRange(addr)) {
                                                priority_intf = ifs;
                                            }
                                            else {
                                                badRanges.add(Json.createObjectBuilder().
                                                    add(subnet.toString(), addr).
                                                    build());
                                            }
                                        }
                                    }
                                    catch (RuntimeException e) {
                                        // do nothing (pass)
                                    }
                                });
                            }
                        }
                    }
                }
                catch (SocketException e) {
                    // pass
                }

                // When no subnet matched, or the server has a single interface, the first IPv4
                // interface is taken; a server with only IPv6 addresses stays without a choice.
                if ((priority_intf == null) && !interfaces.isEmpty()) {
                    // Otherwise take the first IPv4 interface.
                    for (Iterator<TargetInterface> it = interfaces.iterator(); it.hasNext() && (priority_intf == null);) {
                        TargetInterface ti = it.next();
                        if (!ti.isIpv6()) {
                            priority_intf = ti;
                        }
                    }
                }

                final JsonArray ranges = badRanges.build();
                if (!ranges.isEmpty()) {
                    json.add("badranges", ranges);
                }

                determined = true;
                // Logs one address when the choice is unchanged, or both the before and after
                // addresses when it moved.
                if (Objects.equals(before, priority_intf)) {
                    json.add("prio", (priority_intf == null) ? "null" : priority_intf.getAddress());
                }
                else {
                    prio.add((priority_intf == null) ? "null" : priority_intf.getAddress());
                    json.add("prio", prio.build());
                }

                json.add("fn", getFriendlyName()).
                    add("list", list.build()).
                    add("user", userSelected);

                LogMessageBuilder.create(LevelInfo.MDNS_DEBUG)
                    .debug()
                    .add("select", json.build())
                    .log();
            }
        }

        protected void setSelectedInterface(TargetInterface value) {
            // A user choice sticks: select() skips its search for the rest of this server's life.
            userSelected = true;
            priority_intf = value;
        }

        protected boolean merge(final DiscoveredServer server) {
            boolean updated = false;
            for (TargetInterface iface : server.getInterfaces()) {
                // contains uses TargetInterface.equals, so an address already held, in any letter
                // case, is not added twice.
                if (!interfaces.contains(iface)) {
                    interfaces.add(iface);
                    updated = true;
                }
            }

            if (updated) {
                // Force reselection to get any updated IP ranges
                determined = false;
                select();
            }

            return updated;
        }

        protected boolean removeInterface(String address) {
            // Removes every interface with that address, ignoring case; priority_intf is not
            // cleared here.
            return interfaces.removeIf((ti) -> ti.getAddress().equalsIgnoreCase(address));
        }

        protected boolean removeInterfacesOfType(boolean auto) {
            return interfaces.removeIf((ti) -> ti.auto == auto);
        }

        public TargetInterface[] getInterfaces() {
            // A new array each call, so callers can sort or keep it without changing this server's
            // order.
            return interfaces.toArray(new TargetInterface[0]);
        }

        protected TargetInterface getInterface(int index) {
            // An index past the end yields null instead of throwing.
            return (index < interfaces.size() ? interfaces.get(index) : null);
        }

        public boolean isEmpty() {
            return interfaces.isEmpty();
        }

        public int size() {
            return interfaces.size();
        }

        @Override
        public String toString() {
            // Lists name, then each address with its state suffix, separated by commas without a
            // trailing one.
            StringBuilder result = new StringBuilder(fname).append(": ");
            for (int i = 0; i < interfaces.size(); ) {
                TargetInterface ti = interfaces.get(i);

                result.append(ti.getAddress());
                switch (ti.getState()) {
                    case Connecting:
                        result.append(" (connecting)");
                        break;
                    case Locked:
                        result.append(" (locked)");
                        break;
                    case Offline:
                        result.append(" (offline)");
                        break;
                    case Unknown:
                        result.append(" (unknown)");
                        break;
                    case Online:
                        result.append("");
                        break;
                }

                ++i;
                if (i < interfaces.size()) {
                    result.append(",");
                }
            }

            return result.toString();
        }

        @Override
        public int compareTo(final DiscoveredServer obj) {
            // Named servers sort before nameless ones and by name ignoring case; a name tie puts
            // GenesisServer before any other class and treats two other classes as equal. Nameless
            // servers compare by their first address. A result of 0 is what makes updateServer
            // merge instead of insert.
            Class max = getServerType(), omax = obj.getServerType();
            int result;

            if (obj.getFriendlyName().isEmpty() && getFriendlyName().isEmpty()) {
                result = getInterface(0).getAddress().compareToIgnoreCase(obj.getInterface(0).getAddress());
            }
            else if ((obj.getFriendlyName().isEmpty())) {
                result = -1;
            }
            else if ((getFriendlyName().isEmpty())) {
                result = 1;
            }
            else {
                result = getFriendlyName().compareToIgnoreCase(obj.getFriendlyName());
                if (result == 0) {
                    result = (max.equals(omax) ? 0 : (max.equals(GenesisServer.class) ? -1 : 1));
                }
            }

            return result;
        }
    }

    /**
     * Scans the manually configured addresses for servers compatible with the
     * desktop application on a background worker thread.
     */
    class ScannerMonitorTask extends SwingWorker<String, Integer> {
        /**
         * Appended to "Server Discovery " in the final dialog and used to choose the message type
         * and status label.
         */
        private static final String RESULT_OK = "complete!";
        private static final String RESULT_FAIL = "interrupted!";
        /**
         * A fixed-size pool of numThreads daemon threads with an unbounded queue, created for this
         * scan only and shut down when it ends.
         */
        private final ExecutorService executor;
        private final Instant start;

        // <editor-fold desc="start of worker thread" defaultstate="collapsed">
        public ScannerMonitorTask() {
            executor = new ThreadPoolExecutor(
                config.getNumThreads(),
                config.getNumThreads(),
                10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new DaemonThreadFactory("missionview-discover-thread")
            );
            // Start time for the duration shown when the scan finishes.
            start = Instant.now();
        }
        // </editor-fold>

        // <editor-fold desc="worker thread" defaultstate="collapsed">

        /**
         * Probe every manually configured address on the executor and add the
         * servers that answer to the discovered servers table.
         * @return {@link #RESULT_OK} if every address was processed, else
         * {@link #RESULT_FAIL}
         */
        @Override
        public String doInBackground() {
            // Hands back each probe's future as soon as that probe finishes, regardless of
            // submission order.
            CompletionService<TargetInterface> svc = new ExecutorCompletionService<>(executor);

            // to avoid clogging the cores, put the target address into a queue
            // and let the executor schedule as space is available
            for (String address : manualAddresses) {
                // The 10 ms pause means submitting 1000 addresses takes at least 10 seconds. An
                // interrupt during a pause, such as Cancel, shuts the pool down, waits up to 20
                // seconds and reports failure.
                ScannerThread st = new ScannerThread(address);
                svc.submit(st);

                try {
                    TimeUnit.MILLISECONDS.sleep(10);
                }
                catch (InterruptedException e) {
                    terminateExecutor(true);
                    return RESULT_FAIL;
                }
            }

            // Takes exactly as many results as were submitted; an interrupt breaks out early,
            // leaving i below the address count, which makes the result a failure.
            int i = 0;
            for (final int sz = manualAddresses.size(); i < sz; i++) {
                try {
                    Future<TargetInterface> disco = svc.take();
                    // call() throws no checked exception, so an ExecutionException here comes only
                    // from a runtime failure inside a probe.
                    TargetInterface target = disco.get();
                    if (target != null) {
                        switch (target.getState()) {
                            // An Online target is probed for a REST device description at two
                            // paths and then for an about page at two paths; the first that
                            // answers marks it QServer and supplies name data, and if all four
                            // fail it is kept as a GenesisServer named from its registry.
                            case Online:
                                Class rType = null;
                                JsonObject json = null;
                                String html = null;
                                URL rest_url = UrlUtils.create().host(target.getAddress()).file("/receiver/api/device/").http().url();

                                try {
                                    json = readRest(rest_url);
                                    rType = QServer.class;
                                }
                                catch (IOException e1) {
                                    try {
                                        json = readRest(UrlUtils.create().host(target.getAddress()).file("/api/device/").http().url());
                                        rType = QServer.class;
                                    }
                                    catch (IOException e2) {
                                        try {
                                            html = SybeRo.NAGetPage(target.getAddress(), "/receiver/about", NullCredentials.Singleton, true);
                                            rType = QServer.class;
                                        }
                                        catch (RTIException | IOException e3) {
                                            try {
                                                html = SybeRo.NAGetPage(target.getAddress(), "/about/", NullCredentials.Singleton, true);
                                                rType = QServer.class;
                                            }
                                            catch (RTIException | IOException e4) {
                                                // not an RDMS server, so can be discarded
                                            }
                                        }
                                    }
                                }

                                if ((rType == null) || (rType == GenesisServer.class)) {
                                    ((ServersTableModel)serverTable.getModel()).updateServer(new DiscoveredServer(target, target.getFriendlyName(), GenesisServer.class));
                                }
                                else {
                                    ((ServersTableModel)serverTable.getModel()).updateServer(new DiscoveredServer(target, target.getFriendlyName(json, html), rType));
                                }
                                break;
                            // A locked target is listed without a name; targets in any other state
                            // add no row.
                            case Locked:
                                ((ServersTableModel)serverTable.getModel()).updateServer(new DiscoveredServer(target, "", GenesisServer.class));
                                break;
                        }
                    }

                    // Publishes one progress step per completed probe, including probes that
                    // produced no row; a probe that threw does not publish.
                    publish(i);
                }
                catch (ExecutionException | MalformedURLException e) {
                    if (DesktopUtils.isDebug()) {
                        LogMessageBuilder.create(Level.WARNING)
                            .debug()
                            .error(e)
                            .log();
                    }
                    else {
                        LoggingManager.getDefault()
                            .standard()
                            .log(Level.INFO, e.getLocalizedMessage(), e);
                    }
                }
                catch (InterruptedException e) {
                    terminateExecutor(true);
                    break;
                }
            }

            return (i == manualAddresses.size()) ? RESULT_OK : RESULT_FAIL;
        }

        @Override
        protected void process(List<Integer> tokens) {
            // SwingWorker can coalesce several publish calls into one batch, so the bar advances
            // by the batch size rather than by one.
            scanProgressBar.setValue(scanProgressBar.getValue() + tokens.size());
        }

        @Override
        protected void done() {
            // Runs on the event thread. A cancelled worker returns before any cleanup, because the
            // Cancel branch of doStart has already reset the widgets.
            String result = null;

            try { // NOTE: do NOT allow exceptions to propagate
                result = get();
            }
            catch (InterruptedException | ExecutionException e) {
                LogMessageBuilder.create(Level.WARNING)
                    .debug()
                    .error(e)
                    .log();
                result = RESULT_FAIL;
            }
            catch (CancellationException e) {
                return;
            }

            // Shuts down without waiting, since blocking here would freeze the event thread; idle
            // pool threads then exit.
            terminateExecutor(false);

            loadingLabel.setVisible(false);
            if (result.equals(RESULT_OK)) {
                scanProgressBar.setValue(scanProgressBar.getMaximum());
            }

            final Duration elapsed = Duration.between(start, Instant.now());
            // Duration text such as PT1M5.3S loses its PT prefix, gets a space after each unit
            // letter that is not last, and is lowered, giving 1m 5.3s.
            JOptionPane.showMessageDialog(
                ServerDiscoveryPanel.this,
                "Server Discovery " + result + "\nDuration: " + elapsed.toString().substring(2).replaceAll("(\\d[HMS])(?!$)", "$1 ").toLowerCase(),
                "Server Discovery",
                (result.equals(RESULT_OK) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE));

            scanProgressBar.setVisible(false);
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            if (result.equals(RESULT_OK)) {
                lastScanCompletedLabel.setText("Last scan completed at: " + LocalDateTime.now().format(formatter));
                lastScanCompletedLabel.setIcon(DesktopUtils.dataSourceActive);
            }
            else {
                lastScanCompletedLabel.setText("Last scan completed (with failure) at: " + LocalDateTime.now().format(formatter));
                lastScanCompletedLabel.setIcon(DesktopUtils.dataSourceDisconnected);
            }

            lastScanCompletedLabel.setVisible(true);
            startButton.setText("Start");
            startButton.setIcon(DesktopUtils.searchIcon);
        }
        // </editor-fold>

        private void terminateExecutor(boolean wait) {
            // With wait true it blocks up to 20 seconds for running probes and logs when they are
            // still busy; that path runs only on the worker thread.
            executor.shutdown();
            if (wait) {
                try {
                    if (!executor.awaitTermination(20, TimeUnit.SECONDS)) {
                        LogMessageBuilder msg = LogMessageBuilder.create(Level.WARNING)
                            .debug()
                            .operation("terminateDiscoveryExecutor")
                            .message("wait timed out");
                        msg.log();
                    }
                }
                catch (InterruptedException e) {
                    // pass
                }
            }
        }
    }

    /**
     * Probes a single manually specified address for a server and returns its
     * interface with the resulting state.
     */
    class ScannerThread implements Callable<TargetInterface> {
        /**
         * One probe per address; the timeout and port are copied from config at construction, so
         * settings changed during a scan do not affect probes already created.
         */
        private final TargetInterface intf;
        private String reason;
        private DesktopUtils.ServerState state;
        private final int ping_timeout, tcp_port;

        protected ScannerThread(String address) {
            intf = new TargetInterface(address, InterfaceType.Manual);
            reason = "";
            state = DesktopUtils.ServerState.Unknown;
            ping_timeout = config.getPingTimeout();
            tcp_port = config.getTCPPort();
        }

        /**
         * Ping the specified port on the target IP address.
         * @param port destination port number
         * @param timeout wait time for response
         * @return true if reached else false
         */
        private boolean ping(final int port, final int timeout) {
            // A plain TCP connect to the configured port within the timeout; any IOException means
            // unreachable, and the socket is closed on both outcomes.
            final Socket sock = new Socket();
            boolean isConnected = false;

            try {
                sock.connect(new InetSocketAddress(intf.getAddress(), port), timeout);
                isConnected = true;
            }
            catch (IOException e) {
            }
            finally {
                try {
                    sock.close();
                }
                catch (IOException e) {
                }
            }

            return isConnected;
        }

        /**
         * A successful read marks the probe Online even when the value is null, which is why
         * call() can still move it to Offline afterwards.
         */
        private String readRegistry(final String key) throws RTIException, IOException {
            String result = null;

            result = intf.read(key);
            reason = "OK '" + result + "'";
            state = DesktopUtils.ServerState.Online;

            return result;
        }

        /**
         * @inheritDoc
         */
        @Override
        public TargetInterface call() {
            // Each path that returns sets state to Online, Locked or Offline. A failed connect
            // gives Offline. After a connect, systemid and then the SNMP name are read; if both
            // are null, a REST portal answer decides, with an empty object meaning Offline. A
            // registry exception stops the reads and decides the state from the error.
            final Instant start = Instant.now();
            final LogMessageBuilder message = LogMessageBuilder.create(LevelInfo.MDNS_DEBUG)
                .debug()
                .operation("scannerthread.call")
                .add("host", intf.getAddress()).add("start", start);

            // Shown as connecting while the probe runs; the final state replaces it below.
            intf.setState(DesktopUtils.ServerState.Connecting);
            if (ping(tcp_port, ping_timeout)) {
                try {
                    String id = readRegistry("systemid");
                    if (id == null) {
                        id = readRegistry("../../rtos/SNMP/SystemName");
                    }

                    if (id == null) {
                        try {
                            JsonObject portal = readRest(UrlUtils.create().host(intf.getAddress()).file("/api/").http().url());
                            // an empty answer marks the device as offline
                            if (portal.isEmpty()) {
                                state = DesktopUtils.ServerState.Offline;
                            }
                            else {
                                state = DesktopUtils.ServerState.Online;
                            }
                        }
                        catch (IOException e) {
                        }
                    }
                }
                catch (RTIException e) {
                    reason = e.getLocalizedMessage();
                    // 403, or 401 with a message containing "not authenticated", means the server
                    // answered but refused access, so it is listed as locked rather than offline.
                    if ((e.getNumber() == HttpURLConnection.HTTP_FORBIDDEN) || ((e.getNumber() == HttpURLConnection.HTTP_UNAUTHORIZED) && reason.matches(".*not authenticated.*"))) {
                        state = DesktopUtils.ServerState.Locked;
                    }
                    else {
                        state = DesktopUtils.ServerState.Offline;
                    }
                }
                catch (IOException e) {
                    reason = e.getLocalizedMessage();
                    state = DesktopUtils.ServerState.Offline;
                }
            }
            else {
                reason = "ping failed";
                state = DesktopUtils.ServerState.Offline;
            }

            // The interface carries the final state back to ScannerMonitorTask, which uses it to
            // decide whether and how to list the target.
            intf.setState(state);
            final Instant end = Instant.now();

            // One debug entry per address records timing, final state and the reason text.
            message
                .add("end", end)
                .add("elapsed", Duration.between(start, end))
                .add("state", state)
                .add("reason", reason)
                .log();

            return intf;
        }
    }

    /**
     * Reads a URL as JSON through WebReader after passing it through NaURL.resolve; any response
     * code other than 200 is raised as an HttpException carrying the URL, code and response text.
     */
    static JsonObject readRest(URL url) throws SSLHandshakeException, PageReader.HttpException, IOException {
        JsonObject json = null;
        WebReader.JsonReader reader = new WebReader.JsonReader();
        WebResponse response = reader.read(NaURL.resolve(url), () -> null);
        switch (response.ResponseCode) {
            case HttpURLConnection.HTTP_OK:
                // The trimmed body is parsed with readObject, so it must hold a single JSON
                // object.
                JsonReader jr = Json.createReader(new BufferedReader(new StringReader(response.Response.trim())));
                json = jr.readObject();
                break;
            default:
                throw new PageReader.HttpException(response.Url, response.ResponseCode, response.toString());
        }

        return json;
    }
}
