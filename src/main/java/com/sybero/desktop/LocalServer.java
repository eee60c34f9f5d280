/*
 * Represents a server on the local machine as a GenesisServer that always reports itself online
 * and needs no connection. Many lifecycle, authentication and browse calls do nothing or return
 * already-completed futures. Permissions are fixed at read-write-manage, and credentials come from
 * the default entries in CredentialsStore. The reported state lives in the HINT_LOCAL_STATE hint,
 * which begingConnecting sets to Online on the Swing thread. Polling goes to a VoidPollingObserver
 * that reads and writes hints on this server but never schedules work. Publications come from the
 * inherited provider except LIVE, and links given to setLinks become menu entries that open pages
 * through this object as its own Browser.
 */
package com.sybero.desktop;

import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.util.TokenCredentials;
import com.sybero.NAServer;
import com.sybero.SybeRo.Credentials;
import com.sybero.RemotingException;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeSupport;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.util.Browser;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.Hyperlink;
import com.sybero.desktop.util.PageLink;
import com.sybero.desktop.util.RegistrylLinkParser;
import com.sybero.naps.Connection;
import com.sybero.naps.PublicationType;
import com.sybero.util.Authenticator;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.SwingUtilities;

public class LocalServer extends GenesisServer implements Browser {

    /**
     * Key that getValue answers with Boolean.TRUE on every call, without looking at the stored
     * values.
     */
    public static final String HINT_LOCAL = "hintLocal";

    /**
     * Key holding the current ServerState; getState reads it and falls back to Connecting until
     * begingConnecting stores Online.
     */
    public static final String HINT_LOCAL_STATE = "hintLocalState";

    /**
     * Menu links set through setLinks; they are replaced as a whole while holding this list's
     * monitor.
     */
    private final List<Hyperlink> links;

    /**
     * Created once per instance and handed out by createPollingObserver, so every caller shares
     * the same inert observer.
     */
    private final PollingObserver local;

    /**
     * Uses the loopback address as the host.
     */
    public LocalServer(String name){
        this(name, InetAddress.getLoopbackAddress());
        setValue("hintSybeRoServer", false);
    }

    /**
     * Sets up an empty link list and the shared no-op observer before clearing the server-kind
     * value.
     */
    public LocalServer(String name, InetAddress local) {
        super(name, local);
        links = new LinkedList<>();
        this.local = new VoidPollingObserver(this);
        setValue("hintSybeRoServer", false);
    }

    /**
     * Same as above, but also passes the chosen publication provider to the base class.
     */
    public LocalServer(String name, InetAddress local, PublicationProvider.ProviderEnum providerChoice) {
        super(name, local, providerChoice);
        links = new LinkedList<>();
        this.local = new VoidPollingObserver(this);
        setValue("hintSybeRoServer", false);
    }

    @Override
    public Set<String> getNames() {
        // The only name reported is the host name, as a one-element set.
        return new UnarySet<>(getHostname());
    }

    @Override
    public String getCanonicalHostName() {
        return getHostname();
    }

    @Override
    public DesktopUtils.SafeCloseable beginLogin() {
        // No login session is opened, so closing the returned handle has no effect.
        return () -> {};
    }

    @Override
    public CompletableFuture begingConnecting(Runnable disconnect) {
        // SwingUtilities::invokeLater serves as the executor, so the hint update and the
        // Connecting-to-Online notification run on the event thread. The future completes only
        // after that task runs there.
        return CompletableFuture.runAsync(()->{
            setHint(HINT_LOCAL_STATE, DesktopUtils.ServerState.Online);
            sendStateNotification(DesktopUtils.ServerState.Connecting, DesktopUtils.ServerState.Online);
        }, SwingUtilities::invokeLater);
    }

    @Override
    public void start() {
    }

    @Override
    public DesktopUtils.ServerState getState() {
        // Stays Connecting until begingConnecting has run and stored Online.
        return getHint(HINT_LOCAL_STATE, DesktopUtils.ServerState.Connecting);
    }

    @Override
    public TokenCredentials lookupToken() {
        return null;
    }

    @Override
    protected PollingObserver createPollingObserver() {
        return local;
    }

    @Override
    protected CompletableFuture<DesktopUtils.ServerState> transitionAuthentication(PasswordAuthentication newAuth, DesktopUtils.ServerState state) {
        // Authentication transitions complete at once with a null state and change nothing.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    protected CompletableFuture<DesktopUtils.ServerState> transitionAuthentication(PasswordAuthentication newAuth, DesktopUtils.ServerState state, Function<Throwable, DesktopUtils.ServerState> errorHandler, DesktopUtils.Work complete) {
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture transition(DesktopUtils.ServerState state, long wait, TimeUnit unit, Executor exe, Runnable done) {
        // Completes at once with null, without waiting or changing state.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public void setAuthentication(PasswordAuthentication auth) {
    }

    @Override
    protected void stop() {
    }

    @Override
    protected void restart() {
    }

    @Override
    public void setAuthenticationType(AuthenticationType type) {
    }

    @Override
    public Browser getBrowser() {
        return this;
    }

    @Override
    public void browse(String ref, Component comp) {
    }

    @Override
    public void browse(String ref, String title, Component comp) {
    }

    @Override
    public void browse(String ref, Browser.BrowserPlugin plugin, Component comp) {
    }

    @Override
    public Authenticator.Permission getPermissions() {
        // Fixed at the highest permission level; the two variants below delegate here, so patience
        // and refetching make no difference.
        return Authenticator.Permission.READ_WRITE_MANAGE;
    }

    @Override
    public Authenticator.Permission getPermissions(long patience) {
        return getPermissions();
    }

    @Override
    public Authenticator.Permission fetchPermissions() {
        return getPermissions();
    }

    @Override
    public boolean ping(long patience) {
        return true;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public void renewToken() {
    }

    @Override
    public Connection getConnection() {
        // Throws UnsupportedOperationException whose message names getConnection, built by
        // unsupported().
        throw unsupported();
    }

    @Override
    public String[] getPublicationNames() {
        return getPublicationProvider().getAvailablePublications();
    }

    @Override
    public PublicationType getPublicationType(String publication) throws RemotingException {
        // Unknown names are wrapped as a RemotingException around an IllegalArgumentException,
        // matching the checked exception this method declares.
        final Publication defn = this.getPublication(publication);
        if (defn == null) {
            throw new RemotingException(new IllegalArgumentException("Unknown publication: " + publication));
        }
        return defn.getType();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isTokenRequired() {
        return false;
    }

    @Override
    public CompletableFuture<DesktopUtils.ServerState> doLogout() {
        return CompletableFuture.completedFuture(DesktopUtils.ServerState.Online);
    }

    @Override
    public void logout() {
    }

    @Override
    public void clearAuth(boolean updateLocal) {
    }

    @Override
    public void perform(NAServer.PowerOperation op) {
    }

    @Override
    public String readAsynchronously(PageReader handler, long timeout, TimeUnit units) {
        // No page is read and the handler is not called; the result is always an empty string.
        return "";
    }

    @Override
    public PasswordAuthentication getAuthentication() {
        // Built from the default stored password entry rather than anything set on this server.
        return CredentialsStore.getDefaultPasswordAuthentication();
    }

    @Override
    public AuthenticationType getAuthenticationType() {
        return AuthenticationType.Password;
    }

    @Override
    public Credentials getCredentials() {
        return CredentialsStore.getDefaultPasswordCredentials();
    }

    @Override
    public String getFriendlyName() {
        return getHostname();
    }

    @Override
    public String toString() {
        return getHostname();
    }

    @Override
    public String toStringShort(){
        return getHostname();
    }

    @Override
    protected void setState(DesktopUtils.ServerState state) {
    }

    public void setLinks(Hyperlink...links){
        // Copies the current links so listeners of hintLinks receive the previous list as the old
        // value and the live list as the new one. Duplicates are kept, and calling with no
        // arguments clears all links.
        final List<Hyperlink> old = new LinkedList<>(this.links);
        synchronized (this.links) {
            this.links.clear();
            this.links.addAll(Arrays.asList(links));
        }
        firePropertyChange("hintLinks", old, this.links);
    }

    @Override
    public Collection<RegistrylLinkParser.MenuBuilder> getLinks() {
        // Builds a new MenuBuilder per link on each call; each PageLink is created lazily by its
        // supplier and opens through this server as the Browser.
        final List<RegistrylLinkParser.MenuBuilder> rv = new LinkedList<>();
        for(Hyperlink link : links){
            rv.add(new RegistrylLinkParser.MenuBuilder(link, () -> new PageLink(getBrowser(), link)));
        }
        return rv;
    }

    @Override
    public Collection<RegistrylLinkParser.MenuBuilder> getQuickLinks() {
        return Collections.emptyList();
    }

    @Override
    public Object getValue(String key) {
        // HINT_LOCAL is answered here and never stored, so setting it has no visible effect; other
        // keys go to the base class.
        return HINT_LOCAL.equals(key) ? Boolean.TRUE : super.getValue(key);
    }

    @Override
    public ServerVersion getVersion() {
        return ServerVersion.NotApplicable;
    }

    @Override
    public DiagnosticsStatus getDiagnosticResults() {
        return DiagnosticsStatus.OK;
    }

    @Override
    public PublicationChangeSupport getPublicationProvider(final PublicationProvider.ProviderEnum type) {
        // The LIVE provider is reported as absent by returning null; other provider types come
        // from the base class.
        return type == PublicationProvider.ProviderEnum.LIVE ? null : super.getPublicationProvider(type);
    }

    @Override
    protected NA_GenericEntity resolveEntity(String id[]) {
        throw unsupported();
    }

    @Override
    public org.omg.CORBA.Object getService(final Class<?> ofType, final String... naps)
    {
        throw unsupported();
    }

    // Names the calling method in the exception message, taken from the current stack trace
    protected UnsupportedOperationException unsupported(){
        // Frame 0 is normally getStackTrace and frame 1 this method, so frame 2 is the caller,
        // e.g. getConnection gives "getConnection not supported in demo". A trace of two frames or
        // fewer gets the generic message.
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 2) {
            final StackTraceElement element = trace[2];
            return new UnsupportedOperationException(element.getMethodName() + " not supported in demo");
        }
        return new UnsupportedOperationException("not supported in demo");
    }

    /**
     * Read-only set holding exactly one value; AbstractSet derives contains, equals and hashCode
     * from the iterator, and add throws because it is not overridden.
     */
    protected static class UnarySet<T> extends AbstractSet<T>
    {
        private final T value;

        UnarySet(T value){
            this.value = value;
        }

        @Override
        public Iterator<T> iterator() {
            return new Iter();
        }

        @Override
        public int size() {
            return 1;
        }

        /**
         * Yields the value once: the first next returns it and clears unmoved, after which hasNext
         * is false and next throws NoSuchElementException.
         */
        class Iter implements Iterator<T> {

            boolean unmoved = true;

            @Override
            public boolean hasNext() {
                return unmoved;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                unmoved = false;
                return value;
            }

        }
    }

    /**
     * Observer that neither polls nor notifies: listener and scheduling calls do nothing, restart
     * completes with false, and it never reports being cancelled or disposed. Hint reads and
     * writes still reach the server through the ServerPollingObserver defaults.
     */
    protected static class VoidPollingObserver implements PollingObserver.ServerPollingObserver {

        private final GenesisServer server;

        public VoidPollingObserver(GenesisServer server) {
            this.server = server;
        }

        @Override
        public GenesisServer getServer() {
            return server;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }

        @Override
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        }

        @Override
        public void schedule(long interval, TimeUnit units) {
        }

        @Override
        public CompletableFuture<Boolean> restart() {
            return CompletableFuture.completedFuture(false);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void update(String property) {
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void dispose() {
        }

        public boolean isDisposed() {
            return false;
        }

        @Override
        public void run() {
        }
    }
}
