/*
 * A table model that keeps the latest change event for each publication row. The row count comes
 * from the column properties, and the events list is kept in step with it. setColumnProperties
 * refills the list with nulls, and the update listener then replaces entries in place under the
 * data lock. Connection events update each row's type, mark values stale when a publication stops
 * being live, and clear values on reconnect. They then schedule a header refresh on the Swing
 * thread. freeze returns a PausedModel snapshot that ignores further updates while passing its
 * display flags on to the live model.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.naming.Name;
import javax.swing.event.TableModelEvent;

public class CurrentValueTableModel extends AbstractNapsTableModel {
    private final PublicationUpdateListener listener = new TablePublicationUpdateListener();
    /**
     * Indexed by model row, in the same order as properties(). A null entry means no value has
     * arrived for that publication yet.
     */
    private final ArrayList<PublicationChangeEventEx> events = new ArrayList<PublicationChangeEventEx>();

    private boolean hexadecimal = false;
    private boolean binary = false;

    public CurrentValueTableModel() {
        super();
    }

    public CurrentValueTableModel(final CurrentValueTableModel m) {
        super(m);
        // The source's events are copied under the source's lock, so the snapshot cannot see a
        // half-applied update.
        synchronized (m.getDataLock()) {
            events.addAll(m.getEvents());
        }

        hexadecimal = m.isHexadecimal();
        binary = m.isBinary();
        remap();
    }

    @Override
    public Timestamp getTimestamp(final int row) {
        final PublicationChangeEventEx event = events.get(row);
        // This returns null for a row that has no event yet. It takes no lock itself and relies on
        // getValueAt holding the data lock.
        return (event == null) ? null : event.getNewValue().getTimestamp();
    }

    @Override
    public PublicationUpdateListener getListener() {
        return listener;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        synchronized (getDataLock()) {
            Object obj;
            switch (columnIndex) {
            // Column 0 shows the mapped publication name, or an empty string when the row has no
            // mapping.
            case COLUMN_NAME:
                final ColumnProperties.Info info = getMapping(rowIndex);
                obj = info == null ? "" : info.getName();
                break;

            case COLUMN_TIMESTAMP:
                obj = getTimestamp(rowIndex);
                break;

            // The value, hexadecimal and binary columns all return the same event object. Only
            // their column classes, and therefore their renderers, differ.
            default:
                obj = events.get(rowIndex);
            }
            return obj;
        }
    }

    @Override
    public int getRowCount() {
        // The row count follows the properties, not events.size(). The update listener checks the
        // row against events.size() separately.
        return properties().size();
    }

    public boolean isHexadecimal() {
        return hexadecimal;
    }

    public void setHexadecimal(final boolean flag) {
        // XOR is true only when the flag changes, so setting the same value fires no event.
        if (hexadecimal ^ flag) {
            hexadecimal = flag;
            fireTableStructureChanged();
        }
    }

    public boolean isBinary() {
        return binary;
    }

    public void setBinary(final boolean flag) {
        if (binary ^ flag) {
            binary = flag;
            fireTableStructureChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return NAMES.size();
    }

    /**
     * Indexed by the COLUMN_ constants below, and the same holds for TYPES.
     */
    private static final List<String> NAMES = Collections
            .unmodifiableList(Arrays.asList(CurrentValueTableModel.NAME, CurrentValueTableModel.TIMESTAMP,
                    CurrentValueTableModel.DEFAULT, CurrentValueTableModel.HEXADECIMAL, CurrentValueTableModel.BINARY));

    /**
     * The marker interfaces carry no data. They only let CurrentValueTable register separate
     * renderers for the hexadecimal and binary columns.
     */
    private static final List<Class<?>> TYPES = Collections.unmodifiableList(Arrays.asList(Name.class, Timestamp.class,
            PublicationChangeEventEx.class, HexadecimalFormat.class, BinaryFormat.class));

    @Override
    public Class getColumnClass(final int column) {
        return TYPES.get(column);
    }

    @Override
    public String getColumnName(final int column) {
        return NAMES.get(column);
    }

    @Override
    public AbstractNapsTableModel freeze() {
        return new PausedModel(this);
    }

    @Override
    public void setColumnProperties(final ColumnProperties p) throws SwingViolationException {
        // Inside the base implementation, the events are reset to one null per publication name,
        // so event indices line up with the new rows.
        setColumnPropertiesImpl(p, () -> {
            synchronized (getDataLock()) {
                events.clear();
                getPublicationNames().forEach(z -> events.add(null));
            }
        });
    }

    private ArrayList<PublicationChangeEventEx> getEvents() {
        synchronized (getDataLock()) {
            // Returns a copy, so the caller can iterate it without holding the lock.
            return new ArrayList<PublicationChangeEventEx>(events);
        }
    }

    private class TablePublicationUpdateListener implements PublicationUpdateListener {
        @Override
        public final void propertyChange(final PropertyChangeEvent e) {
            final Class<? extends PropertyChangeEvent> cls = e.getClass();
            // Exact class comparison is used, so subclasses of these event types fall through to
            // the property-name check. A structure property change clears the model.
            if (PublicationChangeEvent.class == cls) {
                update((PublicationChangeEvent) e);
            } else if (PublicationConnectionEvent.class == cls) {
                update((PublicationConnectionEvent) e);
            } else if (e.getPropertyName().equals("structure")) {
                clear();
            }
        }

        @Override
        public void update(final PublicationChangeEvent e) {
            synchronized (getDataLock()) {
                final PublicationEvent evt = e.getNewValue();
                // Empty events are ignored, which keeps the last real value in the row.
                if (evt.getClass() == PublicationEvent.EmptyPublicationEvent.class) {
                    return;
                }

                final String name = evt.getName();
                final int row = lookup(name);
                // Names that are not mapped, or whose row is beyond the events list, are dropped.
                // This method stores the event only and fires no table event itself.
                if (row < 0 || row >= events.size()) {
                    return;
                }

                final PublicationChangeEventEx ext = new PublicationChangeEventEx(e.getOldValue(), evt);
                events.set(row, ext);
            }
        }

        @Override
        public void update(final PublicationConnectionEvent e) {
            boolean redo = false;
            synchronized (getDataLock()) {
                final String publication = e.getPropertyName();
                final int row = lookup(publication);
                final int rowCount = properties().size();

                if (row >= 0 && row < rowCount) {
                    properties().setPublicationType(row, e);

                    // When a publication leaves the Live state, its existing non-empty value is
                    // kept but marked stale, and SpecialRenderer then strikes it through. Because
                    // this branch is tested first, a change from Live to Connected only marks the
                    // value stale. Reaching Connected from any other state clears the row's value.
                    if (e.getCurrent() != PublicationState.Live && e.getPrevious() == PublicationState.Live) {
                        final PublicationChangeEventEx ext = events.get(row);
                        if (ext != null && ext.getNewValue().getClass() != PublicationEvent.EmptyPublicationEvent.class) {
                            ext.setStale(true);
                        }
                    } else if (e.getCurrent() == PublicationState.Connected
                            && e.getPrevious() != PublicationState.Connected) {
                        events.set(row, null);
                    }
                    redo = true;
                }
            }

            // The header refresh is scheduled on the Swing thread after the lock is released, and
            // only when the publication matched a row.
            if (redo) {
                DesktopUtils.scheduleSwing(() -> fireTableChanged(headerRedo));
            }

            // The connection handler, if one is set, receives every connection event, whether or
            // not it matched a row.
            Optional.ofNullable(getConnectionEventHandler()).ifPresent(q -> q.accept(e));
        }

        /**
         * One event instance is reused for every header refresh.
         */
        private final TableModelEvent headerRedo = new HeaderUpdateEvent(CurrentValueTableModel.this);
    };

    public static final class PausedModel extends CurrentValueTableModel {
        private final CurrentValueTableModel src;

        public PausedModel(CurrentValueTableModel m) {
            // The copy constructor takes a snapshot of the source's events. Lifecycle and property
            // calls below are no-ops, so the snapshot never changes.
            super(m);
            this.src = m;
        }

        @Override
        public void close() {}

        @Override
        public void subscribe() {}

        @Override
        public void setServer(final GenesisServer server) {}

        @Override
        public void setColumnProperties(final ColumnProperties p) {}

        @Override
        public boolean isHexadecimal() {
            return src.isHexadecimal();
        }

        @Override
        public void setHexadecimal(final boolean flag) {
            // The flag is written to the live model so that both views share it. This model also
            // fires its own structure change, because the live model's event does not reach this
            // table.
            if (flag ^ src.isHexadecimal()) {
                src.setHexadecimal(flag);
                fireTableStructureChanged();
            }
        }

        @Override
        public boolean isBinary() {
            return src.isBinary();
        }

        @Override
        public void setBinary(final boolean flag) {
            if (flag ^ src.isBinary()) {
                src.setBinary(flag);
                fireTableStructureChanged();
            }
        }

        @Override
        public boolean isShowTimestamp() {
            return src.isShowTimestamp();
        }

        @Override
        public void setShowTimestamp(final boolean flag) {
            if (flag ^ src.isShowTimestamp()) {
                src.setShowTimestamp(flag);
                fireTableStructureChanged();
            }
        }

        @Override
        public PublicationUpdateListener getListener() {
            // Returns a fresh listener that does nothing, so updates sent to the paused model are
            // discarded.
            return new PublicationUpdateListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent event) {}

                @Override
                public void update(final PublicationChangeEvent e) {}

                @Override
                public void update(final PublicationConnectionEvent e) {};
            };
        }
    }

    /**
     * These are model column indices and match the order of NAMES and TYPES.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_TIMESTAMP = 1;
    public static final int COLUMN_VALUE = 2;
    public static final int COLUMN_HEXADECIMAL = 3;
    public static final int COLUMN_BINARY = 4;

    public static final String NAME = "Name";
    public static final String TIMESTAMP = "Timestamp";
    public static final String DEFAULT = "Default";
    public static final String HEXADECIMAL = "Hexadecimal";
    public static final String BINARY = "Binary";

    public static interface HexadecimalFormat {}

    public static interface BinaryFormat {}
}
