package com.sybero.desktop.naps.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationSynchronizer;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.naps.PublicationType;
import com.sybero.naps.SubscriptionEvent;
import com.sybero.util.Timestamp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Base model for a table of publications. Column properties and the name-to-index lookup are read
 * and replaced under the data lock.
 */
public abstract class AbstractNapsTableModel extends AbstractTableModel implements ServerContext {

    /**
     * empty publication update event
     */
    protected static final PublicationChangeEvent NO_NEW_VALUE = PublicationChangeEvent.getEmpty("Empty", PublicationType.INT64);


    /**
     * zero timestamp
     */
    protected static final Timestamp ZERO = new Timestamp(0L);

    /**
     * publication name to index lookup
     */
    private final Map<String, Integer> lookups = new HashMap<>();

    /**
     * multithread and live modification/access control
     */
    private final Object dataLock = new Object();

    /**
     * target for connection management issues
     */
    private Consumer<PublicationConnectionEvent> connectionEventHandler = null;

    /**
     * column configuration of the table's publications
     */
    private ColumnProperties properties;

    /**
     * publication synchronizer
     */
    private PublicationSynchronizer synchronizer = null;

    private boolean subscribed = false;

    private GenesisServer server = null;

    /**
     * default show timestamp value
     */
    private boolean showTimestamp = true;

    public AbstractNapsTableModel() {
        properties = new ColumnProperties();
    }

    /**
     * copies server, column properties and timestamp display of the given
     * model
     *
     * @param model
     */
    public AbstractNapsTableModel(AbstractNapsTableModel model) {

        // Reads the source under its lock and copies its properties, so later edits to either
        // model do not affect the other. Subscription state and the connection handler are not
        // copied.
        synchronized (model.getDataLock()) {
            this.server = model.getServer();
            this.properties = new ColumnProperties(model.properties());
            this.showTimestamp = model.isShowTimestamp();
        }

    }

    /**
     * get timestamp of selected publication
     *
     * @param row
     * @return
     */
    public abstract Timestamp getTimestamp(int row);

    public abstract PublicationUpdateListener getListener();

    public abstract AbstractNapsTableModel freeze();

    /**
     * true if the publication at the given row is connected on the current
     * server
     *
     * @param row
     * @return
     */
    public boolean isActive(int row) {

        // False when there is no server, no mapping for the row, or the server does not know the
        // publication.
        boolean active = false;

        GenesisServer server = getServer();
        if (server != null) {

            ColumnProperties.Info column = getMapping(row);
            if (column != null) {

                Publication publication = server.getPublication(column.getName());
                if (publication != null) {
                    active = publication.getState().isConnected();
                }

            }

        }

        return active;

    }

    public int size() {
        return properties().size();
    }

    public Publication getPublication(String name) {
        GenesisServer server = getServer();
        return server == null ? null : server.getPublication(name);
    }

    public Collection<String> getPublicationNames() {
        return properties().getPublicationNames();
    }

    /**
     *
     * @return a copy of the column properties
     */
    public ColumnProperties getColumnProperties() {
        // Returns a copy, so callers cannot change the model's properties without going through
        // setColumnProperties.
        return new ColumnProperties(properties());
    }

    public void setColumnProperties(ColumnProperties properties) throws SwingViolationException {
        setColumnPropertiesImpl(properties, () -> {});
    }

    /**
     * Replaces the column properties (on the EDT only), unsubscribing first if
     * subscribed, then fires fireTableStructureChanged
     *
     * @param properties
     * @param close run under the data lock after the properties are replaced
     * @throws com.sybero.desktop.ui.SwingViolationException
     */
    protected final void setColumnPropertiesImpl(ColumnProperties properties,
            Runnable close) throws SwingViolationException {

        // Must run on the EDT because it fires a structure change. Otherwise
        // SwingViolationException is thrown.
        onSwingCheck();

        // A null or equal configuration changes nothing and fires no event.
        if (properties != null && !Objects.equals(properties(), properties)) {
            // The synchronizer was built for the old publication names, so it is disposed
            // first, outside the data lock: disposing may wait for a delivery thread that needs
            // that lock. Nothing resubscribes afterwards.
            if (isSubscribed()) {
                close();
            }
            synchronized (getDataLock()) {
                this.properties = new ColumnProperties(properties);
                remap();
                // The caller's extra step runs under the lock after the new properties and lookup
                // are in place.
                close.run();
            }
            // Fired after the lock is released. The table then rebuilds its columns and refreshes
            // Updatable ones.
            fireTableStructureChanged();
        }
    }

    /**
     * @return the current target for connection management actions could be
     * null if not set
     */
    public Consumer<PublicationConnectionEvent> getConnectionEventHandler() {
        return connectionEventHandler;
    }

    /**
     * target for publication connection actions
     *
     * @param connectionEventHandler
     */
    public void setConnectionEventHandler(Consumer<PublicationConnectionEvent> connectionEventHandler) {
        // Null is rejected, so once set the handler is never null again.
        Objects.requireNonNull(connectionEventHandler, "handler cannot be null");
        this.connectionEventHandler = connectionEventHandler;
    }

    public void subscribe() {
        if (subscribed == false) {
            // Does nothing if already subscribed or without a server. The name list is taken now,
            // so later column changes need close and subscribe again.
            server().ifPresent(
                    server -> {

                        Collection<String> names = getPublicationNames();

                        synchronizer = new PublicationSynchronizer(this.server, getListener(), names);
                        // The synchronizer starts on a background executor with no delay, so the
                        // caller does not wait for the subscription to start.
                        ExecutorServices.getDefault().getService().submit(
                                () -> synchronizer.start(0L, TimeUnit.MILLISECONDS));

                        subscribed = true;
                    });
        }
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        // Fires only on an actual change, because the XOR is true only when the old and new values
        // differ.
        if (this.showTimestamp ^ showTimestamp) {
            this.showTimestamp = showTimestamp;
            fireTableStructureChanged();
        }
    }

    public void close() {
        // Safe to call when never subscribed. The synchronizer is disposed but the reference is
        // kept.
        subscribed = false;
        if (synchronizer != null) {
            synchronizer.dispose();
        }
    }

    /**
     * model clearing action, does nothing by default
     */
    public void clear() {

    }

    public ColumnProperties.Info getMapping(String name) {
        return properties().getInfo(name);
    }

    public ColumnProperties.Info getMapping(int row) {
        return properties().getInfo(row);
    }

    /**
     *
     * @return an optional ref to the server
     */
    public Optional<GenesisServer> server() {
        return Optional.ofNullable(server);
    }

    /**
     *
     * @return the current set server for ServerContext implementors, could be
     * null
     */
    @Override
    public GenesisServer getServer() {
        return server;
    }

    @Override
    public void setServer(GenesisServer server) {

        // Identity comparison: setting the same server again does nothing.
        if (this.server != server) {

            final PublicationUpdateListener listener = getListener();
            // The structure listener moves from the old server to the new one so it never listens
            // to both.
            server().ifPresent(old -> old.removePropertyChangeListener("structure", listener));

            this.server = server;

            if (server == null) {
                // Without a server, every publication is reported Disconnected to Disconnected so
                // the display shows all of them as disconnected.
                getPublicationNames().forEach(name -> listener.update(
                        new PublicationConnectionEvent(name, PublicationState.Disconnected, PublicationState.Disconnected)));
            } else {
                server.addPropertyChangeListener("structure", listener);
            }


        }

    }

    /**
     *
     * @return the (model) data lock for synchronizing data access
     */
    protected Object getDataLock() {
        return dataLock;
    }

    /**
     * rebuilds the publication name to index lookup
     */
    protected void remap() {
        Collection<String> list = getPublicationNames();
        lookups.clear();
        // A one-element array is used because the lambda cannot change a local counter. Names [a,
        // b, c] map to a=0, b=1, c=2.
        final int[] size = new int[]{0};
        list.forEach(name -> lookups.put(name, size[0]++));
    }

    /**
     *
     * @return the current column properties, read under the data lock
     */
    protected ColumnProperties properties() {
        // Synchronised so readers on other threads see the latest properties reference.
        synchronized (getDataLock()) {
            return properties;
        }
    }

    /**
     * returns index of name requested, -1 if unknown
     *
     * @param name
     * @return
     */
    protected int lookup(String name) {
        // Null and unknown names both give -1.
        return name != null ? lookups.getOrDefault(name, -1) : -1;
    }

    /**
     * logs disconnections while subscribed
     *
     * @param connectionEvent
     */
    private void genericLog(PublicationConnectionEvent connectionEvent) {

        if (subscribed == true) {

            PublicationState current = connectionEvent.getCurrent();
            switch (current) {

                case Disconnected:
                    LoggingManager.getDefault().standard().log(Level.WARNING, "Table, publication {0}: {1}", new Object[]{current, connectionEvent.getPropertyName()});
                    break;

            }
        }
    }

    public static final class HeaderUpdateEvent extends TableModelEvent {

        public HeaderUpdateEvent(AbstractNapsTableModel model) {
            // Covers rows 0 to MAX_VALUE in all columns, which is not HEADER_ROW. Rows repaint
            // without the table rebuilding its columns.
            super(model, 0, Integer.MAX_VALUE,
                    TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);
        }
    }

    protected static void onSwingCheck() throws SwingViolationException {
        swingCheck(true);
    }

    /**
     *
     * @param onDispatchThread true if the caller must be on the EDT, false if
     * it must not be
     * @throws SwingViolationException
     */
    protected static void swingCheck(boolean onDispatchThread) throws SwingViolationException {

        // true requires the EDT, false requires any other thread. A mismatch throws either way.
        final boolean isSwing = SwingUtilities.isEventDispatchThread();
        if (onDispatchThread && !isSwing) {
            throw new SwingViolationException(onDispatchThread);
        }

        if (!onDispatchThread && isSwing) {
            throw new SwingViolationException(onDispatchThread);
        }

    }

    public final static class PublicationChangeEventEx extends PublicationChangeEvent {

        /**
         * value is last-seen but not current
         */
        private boolean stale = false;

        public PublicationChangeEventEx(final Publication publication) {
            super(publication);
        }

        public PublicationChangeEventEx(final SubscriptionEvent first, final SubscriptionEvent old) {
            super(first, old);
        }

        public PublicationChangeEventEx(final PublicationEvent first, final PublicationEvent old) {
            super(first, old);
        }

        /**
         *
         * @return the stale
         */
        public boolean isStale() {
            return stale;
        }

        /**
         * @param stale the stale to set
         */
        public void setStale(final boolean stale) {
            this.stale = stale;
        }

    }

}
