/*
 * Represents one networked device that the desktop client reaches in one of two modes, chosen by
 * the "hintWebProxy" hint. In proxy mode most calls go to the GenesisServer superclass over CORBA.
 * In direct mode they are answered locally or over plain HTTP and JSON. When the server first
 * reports Online, a menu of the device's web pages is built from the QLink tree. Once connecting
 * starts, a 100 ms poller feeds "/api/status/" JSON into the live JsonDataPublicationManager, but
 * only while publications have listeners and the firmware version reported by the polling observer
 * is at least 15. Friendly names come from the JSON "location" field or from identifier text
 * parsed out of the device's HTML.
 */
package com.sybero.desktop.quasonix;

import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.SybeRo.SybeRo;
import com.sybero.RemotingException;
import com.sybero.config2.Registry;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.PollingObserver;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.config.PropertyChangeType;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.JsonDataPublicationManager;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.naps.Utils;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.net.ReaderBase;
import com.sybero.desktop.net.WebResponse;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.Hyperlink;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.desktop.util.PageLink;
import com.sybero.desktop.util.RegistrylLinkParser;
import com.sybero.naps.Connection;
import com.sybero.naps.PublicationType;
import com.sybero.util.Authenticator;
import com.sybero.util.Timestamp;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class QServer extends GenesisServer {
    public static final String HINT_WEB_PROXY = "hintWebProxy";
    /**
     * Matches identifier text of the form "host: 'alias' x | Group: 'grp' | Configuration: cfg".
     * The lazy group 1 stops before the optional colon, giving "host". Group 2 is greedy but must
     * be followed by "| Group:", so it ends at the quote before that bar, giving "alias". Group 3
     * gives "grp" and group 4 gives "cfg". The whole text must match, because readRDMSNameInfo
     * uses matches().
     */
    public static final String IDENTIFIER_REGEX = "^(.*?):?\\s*'(.*)'.*\\|.*Group:.*'(.*)'.*\\|.*Configuration:\\s*(.*)";
    public static final Pattern IDENTIFIER_PATTERN = Pattern.compile(IDENTIFIER_REGEX);
    /**
     * These registry paths are the ones whose presence adds optional pages to the legacy submenu;
     * onServerOnline spells the same paths out literally.
     */
    static final String SERIAL = "/netacq/server/device/sio/inactive";
    static final String RECORDER = "/netacq/server/dispatch/p_recorder/inactive";
    static final String AUTOFTP = "/netacq/server/dispatch/p_autoftp/inactive";
    /**
     * This hint is switched on and off by the live manager's listener count and is checked by
     * pollStatusJSON on every tick.
     */
    static final String HINT_POLL_JSON_STATUS = "hintPollJsonStatus";

    @PropertyChangeType(oldValue = String.class, newValue = String.class)
    public static final String PROPERTY_SERVER_FRIENDLY_HINT = "serverFriendlyHint";
    /**
     * Holds the top-level menu entries and is replaced as a whole by setLinks. An entry that has
     * children becomes a submenu rather than a page link.
     */
    private final List<QLink> links = new LinkedList<>();
    /**
     * A single-thread executor that is shut down in dispose.
     */
    private final ExecutorService worker;
    /**
     * Starts as NotApplicable and is replaced by firmware version events from the polling
     * observer. It gates status polling at version 15 and selects the HTML layout at version 16.
     */
    private ServerVersion rdmsVersion = ServerVersion.NotApplicable;

    public QServer(String name, InetAddress address) {
        super(name, address, PublicationProvider.ProviderEnum.LIVE);
        // Direct mode has no CORBA publication source, so the publication provider is pointed at
        // the live manager.
        getPublicationProvider().setImplementation(getLiveManager());
        setHint("hintLocal", true);
        setHint("hintIcon", DesktopUtils.qserverIcon);

        worker = Executors.newSingleThreadExecutor();
        // The listener fires on every change of serverState, but onServerOnline builds the menu
        // only once.
        addPropertyChangeListener("serverState", (evt) -> {
            DesktopUtils.ServerState serverState = (DesktopUtils.ServerState)evt.getNewValue();
            if (DesktopUtils.ServerState.Online.equals(serverState)) {
                onServerOnline(address);
            }
        });
    }

    // Builds the web page menu once, the first time the server comes online.
    private void onServerOnline(InetAddress address) {
        // The hint stores the host IP and is set before the registry read. A later Online
        // transition, or a failed read, therefore never rebuilds the menu.
        if (null == getHint("_links_configured_")) {
            String ip = address.getHostAddress();
            String base = "http://" + ip;
            setHint("_links_configured_", ip);
            // In proxy mode pages are addressed by "?page=" query strings, and a nested "TMoIP"
            // submenu is added for the legacy pages. In direct mode pages are addressed by path.
            if (isSybeRoProxy()) {
                List<QServer.QLink> legacyLinks = new ArrayList<>();
                legacyLinks.add(new QServer.QLink(base + "/tmoip.html", "Monitor/Configure", getIcon("glyphicons", "glyphicons-42-charts.png")));
                legacyLinks.add(new QServer.QLink(base + "/netcfg.html", "Network", getIcon("glyphicons", "glyphicons-115-list.png")));
                try {
                    String[] keys = new String[]{"/netacq/server/device/sio/inactive", "/netacq/server/dispatch/p_recorder/inactive", "/netacq/server/dispatch/p_autoftp/inactive"};
                    // Asks for all three optional-feature paths in one call. Each result whose
                    // path is returned adds its page, in the order the results arrive.
                    Registry.KeyValue[] results = this.getCorbaRegistry().read(keys, true, false);

                    for (Registry.KeyValue result : results) {
                        // Paths are compared after NaPathUtils.normalize, so the returned form of
                        // a path must normalize to exactly one of these labels.
                        switch (NaPathUtils.normalize(result.getPath())) {
                            case "/netacq/server/dispatch/p_autoftp/inactive":
                                legacyLinks.add(new QServer.QLink(base + "/autorecordingftp.html", "Auto Recording FTP", getIcon("glyphicons", "glyphicons-upload.png")));
                                break;
                            case "/netacq/server/dispatch/p_recorder/inactive":
                                legacyLinks.add(new QServer.QLink(base + "/recorder.html", "Recorder", getIcon("glyphicons", "glypicons-play-circle.png")));
                                break;
                            case "/netacq/server/device/sio/inactive":
                                legacyLinks.add(new QServer.QLink(base + "/sio.html", "Serial I/O", getIcon("glyphicons", "glyphicons-signal.png")));
                        }
                    }
                } catch (Exception e) {
                    // A failed read is only logged. The fixed Log, System and About pages below
                    // are still added.
                    LogMessageBuilder.create(Level.SEVERE).debug().error(e).operation("readlinks").log();
                }

                legacyLinks.add(new QServer.QLink(base + "/nalog.html", "Log", getIcon("glyphicons", "glyphicons-530-list-alt.png")));
                legacyLinks.add(new QServer.QLink(base + "/home.html", "System", getIcon("glyphicons", "glyphicons-21-home.png")));
                legacyLinks.add(new QServer.QLink(base + "/nastatus.html", "About", getIcon("glyphicons", "glyphicons-196-info-sign.png")));
                // The children constructor uses "TMoIP" as both URI and caption. Because the entry
                // has children, getLinks turns it into a submenu.
                QServer.QLink legacyProxy = new QServer.QLink("TMoIP", legacyLinks.toArray(new QServer.QLink[legacyLinks.size()]));
                this.setLinks(new QServer.QLink(base + "/?page=monitor", "Monitor", getIcon("glyphicons", "glyphicons-115-list.png")), new QServer.QLink(base + "/?page=network", "Network", getIcon("glyphicons", "glyphicons-332-dashboard.png")), new QServer.QLink(base + "/?page=configure", "Configure", getIcon("glyphicons", "glyphicons-137-cogwheel.png")), legacyProxy, new QServer.QLink(base + "/?page=preset-list", "Presets", getIcon("glyphicons", "glyphicons-530-list-alt.png")), new QServer.QLink(base + "/?page=about", "About", getIcon("glyphicons", "glyphicons-196-info-sign.png")));
            } else {
                this.setLinks(new QServer.QLink(base, "Monitor", getIcon("glyphicons", "glyphicons-115-list.png")), new QServer.QLink(base + "/network/", "Network", getIcon("glyphicons", "glyphicons-332-dashboard.png")), new QServer.QLink(base + "/configure/", "Configure", getIcon("glyphicons", "glyphicons-137-cogwheel.png")), new QServer.QLink(base + "/preset-list/", "Presets", getIcon("glyphicons", "glyphicons-530-list-alt.png")), new QServer.QLink(base + "/about/", "About", getIcon("glyphicons", "glyphicons-196-info-sign.png")));
            }

        }
    }

    /**
     * The hint ensures the status poller is scheduled at most once per instance, even if
     * connecting is started repeatedly. The poller first runs immediately and then 100 ms after
     * each run ends. The ScheduledFuture is kept so that dispose can cancel it.
     */
    public CompletableFuture begingConnecting(Runnable postConnect) {
        if (!this.getHint("haveStartedJsonPolling", false)) {
            this.setHint("haveStartedJsonPolling", true);
            this.polling = Optional.ofNullable(this.getService().scheduleWithFixedDelay(this::pollStatusJSON, 0L, 100L, TimeUnit.MILLISECONDS));
        }

        return super.begingConnecting(postConnect);
    }

    /**
     * The isDisposed guard makes repeated calls harmless. The poller is cancelled with
     * interruption and the worker is stopped before the superclass tears down.
     */
    public void dispose() {
        if (!this.isDisposed()) {
            this.polling.ifPresent((p) -> {
                p.cancel(true);
            });
            this.worker.shutdownNow();
            super.dispose();
        }

    }

    /**
     * A link without children becomes a PageLink, and a link with children becomes a submenu from
     * build. Both are wrapped in suppliers, so Swing components are created only when a
     * MenuBuilder asks for them.
     */
    public Collection<RegistrylLinkParser.MenuBuilder> getLinks() {
        List<RegistrylLinkParser.MenuBuilder> menus = new LinkedList();
        Iterator iterator = this.links.iterator();

        while(iterator.hasNext()) {
            QLink link = (QLink)iterator.next();
            if (link.isEmpty()) {
                menus.add(new RegistrylLinkParser.MenuBuilder(link, () -> {
                    return new PageLink(this.getBrowser(), link);
                }));
            } else {
                menus.add(new RegistrylLinkParser.MenuBuilder(link, () -> {
                    return this.build(link);
                }));
            }
        }

        return menus;
    }

    /**
     * Recurses through the children, so menus nest as deep as the QLink tree does.
     */
    JComponent build(QLink link) {
        JMenu menu = new JMenu(link.getName());
        Iterator iterator = link.getLinks().iterator();

        while(iterator.hasNext()) {
            QLink link2 = (QLink)iterator.next();
            if (link2.isEmpty()) {
                menu.add(new PageLink(this.getBrowser(), link2));
            } else {
                menu.add(this.build(link2));
            }
        }

        return menu;
    }

    public Collection<RegistrylLinkParser.MenuBuilder> getQuickLinks() {
        return Collections.emptyList();
    }

    /**
     * In direct mode there is no CORBA entity tree. unsupported() always throws, so the cast is
     * never reached.
     */
    protected NA_GenericEntity resolveEntity(String[] path) {
        return this.isSybeRoProxy() ? super.resolveEntity(path) : (NA_GenericEntity)this.unsupported();
    }

    public org.omg.CORBA.Object getService(Class<?> serviceClass, String... pathDetails) {
        return this.isSybeRoProxy() ? super.getService(serviceClass, pathDetails) : (org.omg.CORBA.Object)this.unsupported();
    }

    /**
     * The hint defaults to false, which means direct HTTP mode unless the hint has been set.
     */
    public boolean isSybeRoProxy() {
        return this.getHint("hintWebProxy", false);
    }

    /**
     * In direct mode there is no remote diagnostics call, so the result is always OK.
     */
    public DiagnosticsStatus getDiagnosticResults() {
        return this.isSybeRoProxy() ? super.getDiagnosticResults() : DiagnosticsStatus.OK;
    }

    /**
     * In direct mode the version is the firmware version reported by the polling observer.
     */
    public ServerVersion getVersion() {
        return this.isSybeRoProxy() ? super.getVersion() : this.getRDMSVersion();
    }

    public ServerVersion getRDMSVersion() {
        return this.rdmsVersion;
    }

    /**
     * Once the listener is registered, it at once receives a synthetic connection event. A name
     * among the available publications gets None to Live with its type, and any other name gets
     * Connected to Disconnected.
     */
    public void addListener(String publicationName, PublicationUpdateListener listener) {
        super.addListener(publicationName, listener);
        boolean fixPublication = Arrays.stream(this.getPublicationNames()).anyMatch(publicationName::equals);
        if (fixPublication) {
            PublicationType type = this.getPublication(publicationName).getType();
            listener.update(new PublicationConnectionEvent(publicationName, type, PublicationState.None, PublicationState.Live));
        } else {
            listener.update(new PublicationConnectionEvent(publicationName, PublicationState.Connected, PublicationState.Disconnected));
        }

    }

    /**
     * Maps LIVE and REPLAY to their managers; any other provider value yields null.
     */
    public PublicationChangeSupport getPublicationProvider(PublicationProvider.ProviderEnum providerEnum) {
        switch (providerEnum) {
            case LIVE:
                return this.getLiveManager();
            case REPLAY:
                return this.getReplayManager();
            default:
                return null;
        }
    }

    public PublicationType getPublicationType(String publicationName) throws RemotingException {
        Publication publication = this.getPublication(publicationName);
        // An unknown publication name falls back to REAL64 instead of failing.
        return publication == null ? PublicationType.REAL64 : publication.getType();
    }

    public Authenticator.Permission getPermissions() {
        return this.isSybeRoProxy() ? super.getPermissions() : Authenticator.Permission.READ_WRITE_MANAGE;
    }

    /**
     * The old entries are copied before the list is replaced, so listeners of "hintLinks" receive
     * the previous set and the live new list. The replacement happens under the list's own lock.
     */
    void setLinks(QLink... links) {
        LinkedList before = new LinkedList(this.links);
        synchronized(this.links) {
            this.links.clear();
            this.links.addAll(Arrays.asList(links));
        }

        this.firePropertyChange("hintLinks", before, this.links);
    }

    private JsonDataPublicationManager jdpm = null;

    /**
     * The method is synchronized and creates the manager lazily, so every call returns the same
     * JsonDataPublicationManager.
     */
    protected synchronized PublicationChangeSupport createLiveManager() {
        if (null == this.jdpm) {
            this.jdpm = new JsonDataPublicationManager(this);
            // Status polling only runs while someone listens to a publication.
            this.jdpm.addPropertyChangeListener("publicationListenerCount", (evt) -> {
                // A null count is ignored. Otherwise a count of 0 turns polling off, and any
                // positive count turns it on.
                Integer count = (Integer)evt.getNewValue();
                if (count != null) {
                    this.setHint("hintPollJsonStatus", count > 0);
                }

            });
        }

        return this.jdpm;
    }

    public Connection getConnection() {
        // This throws in both modes.
        return (Connection)this.unsupported();
    }

    public String[] getPublicationNames() {
        return this.getPublicationProvider().getAvailablePublications();
    }

    public void release() {
        // Only proxy mode holds superclass resources to release, so direct mode does nothing.
        if (this.isSybeRoProxy()) {
            super.release();
        }

    }

    public boolean ping(long timeOutThresholdMs) {
        if (this.isSybeRoProxy()) {
            return super.ping(timeOutThresholdMs);
        } else {
            try {
                // In direct mode the device counts as reachable if "/api/" can be read within
                // getPingTimeout(). The timeOutThresholdMs argument is used only in proxy mode.
                // The listed exceptions yield false, and any other exception propagates.
                this.readAsynchronously(new PageReader(this, "/api/").connector(ReaderBase.Connector.Generic()), this.getPingTimeout());
                return true;
            } catch (AuthenticationType.AuthenticationFailureException | SecurityRequirementException | IOException | TimeoutException | InterruptedException e) {
                return false;
            }
        }
    }

    public Object getValue(String key) {
        // There are no keys of its own, so every key is answered by the superclass.
        switch (key) {
            default:
                return super.getValue(key);
        }
    }

    protected PollingObserver createPollingObserver() {
        QServerPollingObserver qspo = new QServerPollingObserver(this);
        qspo.addPropertyChangeListener("propertyFirmwareVersionUpdate", (evt) -> {
            // This is the only place in this class where the firmware version moves off
            // NotApplicable.
            this.rdmsVersion = (ServerVersion)evt.getNewValue();
        });
        return qspo;
    }

    /**
     * Only Online is checked, and every other state passes through unchanged.
     */
    protected DesktopUtils.ServerState getRefactoredState(DesktopUtils.ServerState desiredState) {
        DesktopUtils.ServerState refactoredState = desiredState;
        switch (desiredState) {
            case Online:
                try {
                    // If the registry has no rdmsip proxy key, the server is reported Offline. The
                    // hint makes the warning and the version reset happen only once. An exception
                    // from the registry leaves the state Online.
                    if (!this.getCorbaRegistry().exists("/netacq/server/network/proxy/rdmsip")) {
                        if (this.getHint("rdms-misconfigured") == null) {
                            this.setHint("rdms-misconfigured", this);
                            this.rdmsVersion = ServerVersion.NotApplicable;
                            this.getLogger().log(Level.WARNING, "RDMS Proxy misconfigured for [{0}], cannot communicate with this server as a Quasonix RDMS", this.getHostname());
                        }

                        refactoredState = DesktopUtils.ServerState.Offline;
                    }
                } catch (Exception e) {
                }
        }

        return refactoredState;
    }

    /**
     * When JSON has "location", that value becomes the friendly name. The hint is the full
     * identifier text from the HTML, and falls back to the location when the HTML yields none.
     * Without "location", both values come from parseHTML.
     */
    protected void interpretServerInfo(JsonObject data, String root) {
        String friendlyName = data.getString("location", null);
        if (friendlyName == null) {
            this.parseHTML(root);
        } else {
            this.setHint("serverFriendlyName", friendlyName);
            Map<String, String> localHint = readRDMSNameInfo(this.rdmsVersion, root);
            String friendlyHint = localHint.getOrDefault("hint", "");
            if (friendlyHint == null || friendlyHint.isEmpty()) {
                friendlyHint = friendlyName;
            }

            this.setHint("serverFriendlyHint", friendlyHint);
        }

    }

    /**
     * Each value is set only when it is non-empty and differs from the current one, so unchanged
     * HTML fires no property changes. An unmatched page gives an empty map and leaves both values
     * as they were.
     */
    protected void parseHTML(String root) {
        Map<String, String> localHint = readRDMSNameInfo(this.rdmsVersion, root);
        String friendlyName = localHint.getOrDefault("alias", "");
        String friendlyHint = localHint.getOrDefault("hint", "");
        if (!friendlyName.isEmpty() && !friendlyName.equals(this.getFriendlyName())) {
            this.setHint("serverFriendlyName", friendlyName);
        }

        if (!friendlyHint.isEmpty() && !Objects.equals(friendlyHint, this.getValue("serverFriendlyHint"))) {
            this.setHint("serverFriendlyHint", friendlyHint);
        }

    }

    /**
     * This stays empty until begingConnecting schedules the poller, so dispose before that point
     * cancels nothing.
     */
    private Optional<ScheduledFuture<?>> polling = Optional.empty();
    static final ServerVersion fifteen = ServerVersion.of(15);
    /**
     * These are the keys of the map built by readRDMSNameInfo; ALIAS is public so that callers can
     * read the alias.
     */
    private static final String HINT = "hint";
    private static final String ADDR = "addr";
    public static final String ALIAS = "alias";
    private static final String GROUP = "group";
    private static final String CONFIG = "config";

    protected void pollStatusJSON() {
        // A tick reads status only when the server is online, the poll hint is on, and the
        // firmware version is at least 15.
        if (this.isOnline() && this.getHint("hintPollJsonStatus", false) && this.getRDMSVersion().compareTo(fifteen) >= 0) {
            try {
                JsonObject status = this.read("/api/status/");
                // The timestamp is taken after the read returns and is used for the whole update.
                Timestamp now = Utils.now();
                Optional.ofNullable(status).ifPresent((data) -> {
                    // The cast relies on the live manager being the JsonDataPublicationManager
                    // from createLiveManager.
                    JsonDataPublicationManager jdpm = (JsonDataPublicationManager)this.getLiveManager();
                    jdpm.update(data, now);
                });
            } catch (Exception e) {
            }
        }

    }

    protected void setState(DesktopUtils.ServerState serverState) {
        super.setState(serverState);
    }

    protected void sendStateNotification(DesktopUtils.ServerState oldState, DesktopUtils.ServerState newState) {
        super.sendStateNotification(oldState, newState);
    }

    protected PublicationChangeSupport getLiveManager() {
        return super.getLiveManager();
    }

    protected JsonObject read(String url) throws AuthenticationType.AuthenticationFailureException, PageReader.HttpException, IOException, SybeRo.NAServiceUnavailableException, SecurityRequirementException {
        boolean sybeRoProxy = this.isSybeRoProxy();
        // The personality flag is on only in proxy mode with a version of at least 8.9. In proxy
        // mode the URL also gets the "/receiver" prefix.
        boolean personalityEnabled = sybeRoProxy && this.getVersion().compareTo(ServerVersion.of(8, 9)) >= 0;
        PageReader.JsonReader reader = new PageReader.JsonReader(this, sybeRoProxy ? "/receiver" + url : url, personalityEnabled);
        JsonObject result = null;
        WebResponse response = this.readSynchronously(reader);
        switch (response.ResponseCode) {
            case HttpURLConnection.HTTP_OK:
                // The trimmed body must be a single JSON object, or the jakarta.json reader
                // throws.
                result = Json.createReader(new BufferedReader(new StringReader(response.Response.trim()))).readObject();
                return result;
            // A 401 is reported as a password failure and a 403 as a certificate failure. Any
            // other code becomes an HttpException carrying the URL and the code.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new AuthenticationType.AuthenticationFailureException(AuthenticationType.Password, this.getCredentials());
            case HttpURLConnection.HTTP_FORBIDDEN:
                throw new AuthenticationType.AuthenticationFailureException(AuthenticationType.Certificate, this.getCredentials());
            default:
                throw new PageReader.HttpException(response.Url, response.ResponseCode, response.toString());
        }
    }

    /**
     * Returns an empty immutable map for null HTML, a missing element, a missing var tag, or a
     * non-matching text. Otherwise it returns a new map of five entries.
     */
    public static Map<String, String> readRDMSNameInfo(ServerVersion version, String rawHTML) {
        Map<String, String> results = Collections.emptyMap();
        if (rawHTML != null) {
            Document html = Jsoup.parse(rawHTML);
            // Version 16 and later puts the identifier in an li element; earlier versions use a p
            // element. Only the first match is read.
            Elements nodes = version.compareTo(ServerVersion.of(16)) >= 0 ? html.select("li.navbar-text") : html.select("p.navbar-text");
            if (!nodes.isEmpty()) {
                Elements content = nodes.first().getElementsByTag("var");
                if (!content.isEmpty()) {
                    Element var = content.first();
                    Matcher matcher = IDENTIFIER_PATTERN.matcher(var.text());
                    if (matcher.matches()) {
                        results = new HashMap();
                        // group() with no index is the whole matched text, so "hint" holds the
                        // full identifier line.
                        String hint = matcher.group();
                        String addr = matcher.group(1);
                        String alias = matcher.group(2);
                        String group = matcher.group(3);
                        String config = matcher.group(4);
                        ((Map)results).put("hint", hint);
                        ((Map)results).put("addr", addr);
                        ((Map)results).put("alias", alias);
                        ((Map)results).put("group", group);
                        ((Map)results).put("config", config);
                    }
                }
            }
        }

        return (Map)results;
    }

    // Throws, naming the calling method when it can be found on the stack.
    private <T> T unsupported() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 1) {
            StackTraceElement method = stack[1];
            throw new UnsupportedOperationException(method.getMethodName() + " not supported in " + this.getClass());
        } else {
            throw new UnsupportedOperationException("not supported in " + this.getClass());
        }
    }

    /**
     * The parts are joined by NaPathUtils.build under the resources folder and loaded relative to
     * DesktopUtils, so every menu icon must ship in that folder.
     */
    static ImageIcon getIcon(String... parts) {
        String name = "/com/sybero/desktop/resources/";
        name = NaPathUtils.build(name, NaPathUtils.build(parts));
        ImageIcon icon = new ImageIcon(DesktopUtils.class.getResource(name));
        Image img = icon.getImage();
        // Scales to 16x16.
        Image newimg = img.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
        icon = new ImageIcon(newimg);
        return icon;
    }

    /**
     * A Hyperlink that may carry child links. Only the varargs constructor adds children, so
     * isEmpty means "plain page link", not "no URI".
     */
    static class QLink extends Hyperlink {
        private final List<QLink> links = new LinkedList();

        /**
         * The URI doubles as the caption, so this constructor suits submenus, whose name is shown
         * but never opened.
         */
        public QLink(String uri, QLink... links) {
            super(uri, uri);
            this.links.addAll(Arrays.asList(links));
        }

        public QLink(String uri, String caption) {
            super(uri, caption);
        }

        public QLink(String uri, String caption, Icon icon) {
            super(uri, caption, (String)null, icon);
        }

        public List<QLink> getLinks() {
            // Returns a read-only view, so children can only be set through the constructor.
            return Collections.unmodifiableList(this.links);
        }

        public boolean isEmpty() {
            return this.links.isEmpty();
        }
    }
}
