/*
 * Shows publication data from an AbstractNapsTableModel in a Swing table, and adds pausing,
 * per-publication value formats, charting, clipboard copy and the cell renderers used by its
 * subclasses. The constructor keeps the installed model as the live model and then blocks any
 * further setModel calls. After that, only setPaused changes the model, by calling super.setModel
 * with either a frozen copy or the live model. The stale-value colour and switch are read from
 * GlobalSettings and kept current by a listener. The renderers read those fields, along with the
 * paused grey and the default background, straight from the table at paint time. Most server,
 * subscription and timestamp calls pass through to getModel(), so while paused they reach the
 * frozen copy rather than the live model.
 */
package com.sybero.desktop.naps.table;

import com.sybero.config2.status.Updatable;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.glg.SimpleGlgChartInternalFrame;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationEventFormat;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.naps.PublicationType;
import com.sybero.util.CSVWriter;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;
import com.sybero.util.table.NATable;
import com.sybero.util.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyChangeListener;
import java.io.Writer;
import java.util.Collection;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Consumer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Subclasses supply sorting, the selected publication names, the copy payload, and whether the
 * timestamp column shows selection.
 */
public abstract class AbstractNapsTable<Model extends AbstractNapsTableModel> extends NATable implements ServerContext {

    /**
     * choice of time formats, display state and timezone
     */
    private TimeFormat timeFormat = TimeFormat.Ascii;
    /**
     * Read by TimestampCellRenderer each time a cell is painted. Changing it does not repaint, so
     * the change shows at the next repaint.
     */
    private boolean showTimezone = true;

    /**
     * configures default timestamp rendering state
     */
    protected final TimestampCellRenderer tsRenderer;

    /**
     * live (active) data
     */
    private final Model initial;

    /**
     * guards against recursive column updates
     */
    private boolean updating = false;

    /**
     * once set, further setModel calls are ignored
     */
    private boolean inited = false;

    /**
     * background (defined by LAF) used for values while paused
     */
    private final Color grayed = UIManager.getColor("Generic.pausedBackground");

    /**
     * default background for table (defined by LAF, white if unset)
     */
    private final Color defTblBg;

    /**
     * 'stale'<=> last seen but not current
     */
    private Color staleBg;

    /**
     * supports/selects if values should visually represent 'stale' status
     */
    private boolean staleEnable;

    /**
     * for combined updates to 'staleness' settings
     */
    private final PropertyChangeListener staleBgListener;
    /**
     * Only stored and returned by its accessors in this class.
     */
    private boolean copyValues = false;

    public AbstractNapsTable(Model model) {
        this(model, null);
    }

    public AbstractNapsTable(Model model, TableColumnModel cmodel) {

        super(model, cmodel);

        // Holds the model actually installed by the super constructor. setPaused and isPaused
        // compare against this exact instance by identity.
        initial = getModel();
        // From here on the public setModel does nothing, so only setPaused can replace the model.
        inited = true;

        setRowHeight(25);
        setFillsViewportHeight(true);

        // Used by PublicationChangeEventRenderer as the background of unpaused, non-stale cells.
        defTblBg = Optional.ofNullable(UIManager.getColor("Table.background")).orElse(Color.white);

        // These two values can change later through staleBgListener. The renderer reads them on
        // every paint, so new settings take effect without rebuilding the table.
        staleBg = GlobalSettings.getColor("Table.staleBackground");

        staleEnable = GlobalSettings.getBoolean("Table.staleValueEnable");

        Font font = (Font) UIManager.get("TextArea.Font");
        if (font == null) {
            font = new Font("monospaced", Font.PLAIN, 12);
        } else {
            font = new Font("monospaced", Font.PLAIN, font.getSize());
        }

        // This one instance serves every column whose class is Timestamp. Keeping it in tsRenderer
        // lets setTimeFormat and setTimeZone change it in place.
        setDefaultRenderer(Timestamp.class, tsRenderer = new TimestampCellRenderer(isShowingTimestampColumnSelection()));
        // When the column model is replaced, the Updatable columns in the new model get a chance
        // to refresh.
        addPropertyChangeListener("columnModel", e -> updateColumns());
        // Only copying is offered. An empty createSelection becomes null, which TransferHandler
        // treats as nothing to export.
        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                return createSelection().orElse(null);
            }
        });

        // One listener is registered for both keys. The property name decides which field is
        // reloaded, compared without regard to case.
        staleBgListener = e -> {
            if (e.getPropertyName().equalsIgnoreCase("Table.staleBackground")) {
                staleBg = GlobalSettings.getColor("Table.staleBackground");
            } else if (e.getPropertyName().equalsIgnoreCase("Table.staleValueEnable")) {
                staleEnable = GlobalSettings.getBoolean("Table.staleValueEnable");
            }
        };

        GlobalSettings.addPropertyChangeListener("Table.staleBackground", staleBgListener);
        GlobalSettings.addPropertyChangeListener("Table.staleValueEnable", staleBgListener);

    }

    /**
     * ignores model changes once the table has been constructed
     *
     * @param model
     */
    @Override
    public final void setModel(TableModel model) {
        // inited is false only while the super constructor runs, so only the model installed there
        // gets through. Later swaps go through setPaused, which calls super.setModel directly.
        if (!inited) {
            super.setModel(model);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Model getModel() {
        return (Model) super.getModel();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // A HeaderUpdateEvent spans rows 0 to Integer.MAX_VALUE with ALL_COLUMNS and UPDATE.
        // JTable treats that as a body change only, so the header is repainted here to show new
        // header text.
        if (AbstractNapsTableModel.HeaderUpdateEvent.class == e.getClass()) {
            getTableHeader().repaint();
        }
        super.tableChanged(e);
        // Matches structure-change events, including the one JTable.setModel raises during a pause
        // swap. super.tableChanged runs first, so the columns are refreshed after JTable has
        // handled the change.
        if (e.getColumn() == TableModelEvent.ALL_COLUMNS
                && e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            updateColumns();
        }
    }

    public abstract ColumnProperties sort();

    /**
     * chart() uses these names. createSelection feeds the transfer handler, and an empty result
     * means nothing is copied.
     */
    public abstract Collection<String> getSelectedPublications();

    public abstract Optional<StringSelection> createSelection();

    /**
     * whether the timestamp column shows the selection highlight
     *
     * @return
     */
    protected abstract boolean isShowingTimestampColumnSelection();

    /**
     * Names not found in a model are skipped. Each model is changed under its own data lock so
     * readers never see a half-applied format set.
     */
    public void setValueFormat(Collection<String> names, ValueFormat format) {

        Consumer<AbstractNapsTableModel> consumer = model -> {
            synchronized (model.getDataLock()) {
                names.forEach(name -> {
                    int index = model.properties().indexOf(name);
                    if (index >= 0) {
                        // A byte-sequence publication cannot be shown as Decimal. For example,
                        // names a (OCTET_SEQUENCE) and b with Decimal leave a as ASCII and b as
                        // Decimal.
                        if (model.properties().getPublicationType(index) == PublicationType.OCTET_SEQUENCE && format == ValueFormat.Decimal) {
                            model.properties().setFormat(index, ValueFormat.ASCII);
                        } else {
                            model.properties().setFormat(index, format);
                        }
                    }
                });
            }
        };

        AbstractNapsTableModel model = getModel();

        consumer.accept(model);

        // While paused, getModel() is the frozen copy, so the live model is updated as well and
        // keeps the format after unpausing. When not paused, both are the same instance and one
        // call is enough.
        if (isPaused()) {
            consumer.accept(initial);
        }

    }

    /**
     * format shared by the named publications present in the model
     *
     * @param names
     * @return the common format, Decimal if none of the names are present
     * @throws IllegalArgumentException if the publications use different
     * formats
     */
    public ValueFormat getValueFormat(Collection<String> names) {
        // Reads only the installed model, which is the frozen copy while paused.
        AbstractNapsTableModel model = getModel();
        synchronized (model.getDataLock()) {
            boolean first = true;
            ValueFormat current = ValueFormat.Decimal;
            for (String name : names) {
                int index = model.properties().indexOf(name);
                if (index >= 0) {
                    ValueFormat next = model.properties().getFormat(index);
                    // Worked example: a=ASCII, b=ASCII, c absent returns ASCII. a=ASCII, b=Decimal
                    // throws. If no name is found, the Decimal default is returned.
                    if (first == true) {
                        current = next;
                        first = false;
                    } else {
                        if (current != next) {
                            throw new IllegalArgumentException("various formats currently in use");
                        }
                    }
                }
            }
            return current;
        }
    }

    /**
     * charts the selected publications
     */
    public void chart() {
        chart(getSelectedPublications());
    }

    public void chart(Collection<String> names) {
        // Nothing opens when the names are empty or the model has no server.
        if (!names.isEmpty()) {

            Optional.ofNullable(getServer()).ifPresent(
                    server -> {

                        // The new chart frame for the names goes through CachedPositioningHandler
                        // with a 650 by 400 default size, is shown, and is added to the host found
                        // from this table.
                        GlgDrawingInternalFrame chart
                        = CachedPositioningHandler.getDefault().newInstance(
                                SimpleGlgChartInternalFrame.open(server, names.toArray(new String[0])),
                                new Dimension(650, 400));
                        chart.setVisible(true);

                        InternalFrameHost.findHostContext(this).add(chart);
                        chart.toFront();

                    });

        }
    }

    /**
     * pauses (true) by swapping in a frozen copy of the live model, unpauses
     * (false) by restoring the live model
     *
     * @param paused
     */
    public void setPaused(boolean paused) {
        // Identity checks make repeated calls harmless: pausing twice freezes once, and unpausing
        // a live table does nothing. Each new pause takes a fresh freeze() of the live model.
        // super.setModel is needed because the override drops calls after construction.
        AbstractNapsTableModel current = getModel();
        if (paused && current == initial) {
            super.setModel(initial.freeze());
        } else if (!paused && current != initial) {
            super.setModel(initial);
        }
    }

    /**
     * Paused means exactly that the installed model is not the live instance.
     */
    public boolean isPaused() {
        return getModel() != initial;
    }

    /**
     * number of publications
     *
     * @return
     */
    public int getPublicationCount() {
        return getModel().size();
    }

    /**
     * These pass-through calls act on getModel(). While paused that is the frozen copy, not the
     * live model.
     */
    public ColumnProperties getColumnProperties() {
        return getModel().getColumnProperties();
    }

    public void setColumnProperties(ColumnProperties properties) throws SwingViolationException {
        getModel().setColumnProperties(properties);
    }

    public Consumer<PublicationConnectionEvent> getConnectionEventHandler() {
        return getModel().getConnectionEventHandler();
    }

    public void setConnectionEventHandler(Consumer<PublicationConnectionEvent> handler) {
        getModel().setConnectionEventHandler(handler);
    }

    public void subscribe() {
        getModel().subscribe();
    }

    public boolean isSubscribed() {
        return getModel().isSubscribed();
    }

    public boolean isShowTimestamp() {
        return getModel().isShowTimestamp();
    }

    public void setShowTimestamp(boolean showTimestamp) {
        getModel().setShowTimestamp(showTimestamp);
    }

    public TimeFormat getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(TimeFormat timeFormat) {
        this.timeFormat = timeFormat;
        // Nothing is repainted here. Timestamp cells show the new format when they are next
        // painted.
        tsRenderer.setFormat(timeFormat);
    }

    public boolean isShowTimezone() {
        return showTimezone;
    }

    public void setShowTimezone(boolean showTimezone) {
        this.showTimezone = showTimezone;
    }

    public String getTimeZone() {
        // Reduces the zone to one of two labels. After setTimeZone("utc"), the short name is "UTC"
        // so this returns "UTC". Any zone with another short name returns "Local".
        return tsRenderer.getTimeZone().getDisplayName(false, TimeZone.SHORT).equalsIgnoreCase("utc") ? "UTC" : "Local";
    }

    public void setTimeZone(String zone) {
        // Only "utc" in any case selects UTC. Any other text, such as "Local" or "EST", selects
        // the JVM default zone.
        tsRenderer.setTimeZone(zone.equalsIgnoreCase("utc") ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
    }

    /**
     * set target value for copy operations
     *
     * @param copyValues
     */
    public void setCopyValues(boolean copyValues) {
        this.copyValues = copyValues;
    }

    /**
     * true if copying actual values in table, otherwise false
     *
     * @return
     */
    public boolean isCopyValues() {
        return copyValues;
    }

    public void close() {
        getModel().close();
    }

    public void clear() {
        getModel().clear();
    }

    @Override
    public GenesisServer getServer() {
        return getModel().getServer();
    }

    @Override
    public void setServer(GenesisServer server) {
        getModel().setServer(server);
    }

    /**
     * lets the updatable columns of the column model refresh themselves
     */
    protected void updateColumns() {

        // update() on a column can trigger another column-model change or table event that calls
        // back here. The flag turns that nested call into a no-op.
        if (updating == false) {
            try {
                updating = true;

                // Calls update on each Updatable that DesktopUtils.forType finds in the current
                // column model.
                DesktopUtils.forType(getColumnModel(), Updatable.class, Updatable::update);
            } finally {
                // Reset in finally so one failing update does not block every later refresh.
                updating = false;
            }
        }

    }

    /**
     * puts column key string together for dictionary access, default version
     *
     * @param context
     * @return
     */
    protected String keyColumn(Object context) {
        // For example, a subclass named CurrentValueTable with context "value" gives
        // "CurrentValueTable.column.value".
        return getClass().getSimpleName() + ".column." + context;
    }

    /**
     * retrieves text value from UI component (ie. jlabel (renderer))
     *
     * @param component
     * @return
     */
    protected static String getValue(Component component) {
        // Renderers usually return a JLabel, so this reads the text actually displayed. Any other
        // component yields the literal "unable".
        if (component instanceof JLabel) {
            return ((JLabel) component).getText();
        } else if (component instanceof JTextComponent) {
            return ((JTextComponent) component).getText();
        }
        return "unable";
    }

    // ... extended types for display capability and parameterization
    public static abstract class IconDecorator implements TableCellRenderer {

        /**
         * When false, no status icon is drawn in any column.
         */
        private boolean icons = true;

        private final DefaultTableCellRenderer renderer;

        public IconDecorator(final DefaultTableCellRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {

            // The wrapped renderer is filled in first. Its icon is then set on that same instance,
            // which DefaultTableCellRenderer returns as the component.
            final Component result = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // The renderer is reused for every cell, so timestamp columns and icon-free mode clear
            // the icon explicitly. Otherwise an earlier cell's icon would remain.
            if (Timestamp.class != table.getColumnClass(column) && isIcons()) {
                final AbstractNapsTable<?> tbl = (AbstractNapsTable<?>) table;
                // The subclass turns the view position into a model row, because isActive indexes
                // the model's column properties.
                final int modelRow = convert(row, column);
                final ImageIcon icon
                        = tbl.getModel().isActive(modelRow)
                        ? DesktopUtils.dataSourceActive
                        : DesktopUtils.dataSourceDisconnected;
                renderer.setIcon(icon);
            } else {
                renderer.setIcon(null);
            }

            return result;

        }

        public boolean isIcons() {
            return icons;
        }

        public void setIcons(boolean icons) {
            this.icons = icons;
        }

        protected abstract int convert(int row, int column);

    }

    public static class NullCleanupDecorator implements TableCellRenderer {

        private final TableCellRenderer renderer;

        public NullCleanupDecorator(final TableCellRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {

            // The wrapped renderer always receives a String: null becomes "" and, for example,
            // Integer 5 becomes "5".
            final String val = value == null ? "" : value.toString();
            return renderer.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);

        }

    }

    public static class TimestampCellRenderer extends DefaultTableCellRenderer {

        /**
         * Starts with the Ascii formatter until setFormat replaces it.
         */
        private TimeFormat.TimestampFormatter tsFormatter = TimeFormat.Ascii.getFormatter();

        /**
         * whether the selection highlight is shown in this column
         */
        private final boolean showSelection;

        public TimestampCellRenderer(final boolean showSelection) {
            this.showSelection = showSelection;
            // Sets the grey used for unselected timestamp cells.
            setBackground(ComponentUtils.LightGray);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {

            final Timestamp timestamp = (Timestamp) value;
            String text = "";
            if (timestamp != null) {
                // The table is cast to read its timezone flag at paint time. A null timestamp
                // leaves the cell empty.
                text = tsFormatter.format(timestamp, false, ((AbstractNapsTable<?>) table).isShowTimezone());
            }

            // With showSelection false, the cell is always drawn unselected, so selected rows keep
            // the grey timestamp background.
            return super.getTableCellRendererComponent(table, text, showSelection ? isSelected : false, hasFocus, row, column);

        }

        public TimeFormat.TimestampFormatter getFormat() {
            return tsFormatter;
        }

        public void setFormat(final TimeFormat format) {
            this.tsFormatter = format.getFormatter();
        }

        public TimeZone getTimeZone() {
            return tsFormatter.getTimezone();
        }

        public void setTimeZone(final TimeZone timeZone) {
            tsFormatter.setTimezone(timeZone);
        }

    }

    /**
     * for value and unit display in table
     */
    public static class PublicationChangeEventRenderer extends DefaultTableCellRenderer {

        private final PublicationEventFormat.ColumnPropertiesFormat formatter;

        public PublicationChangeEventRenderer(PublicationEventFormat.ColumnPropertiesFormat formatter) {
            this.formatter = formatter;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {

            StringBuilder text = new StringBuilder();

            boolean stale = false;

            AbstractNapsTableModel.PublicationChangeEventEx change = (AbstractNapsTableModel.PublicationChangeEventEx) value;
            if (change != null) {
                PublicationEvent event = change.getNewValue();
                // A missing change, a missing event, or an EmptyPublicationEvent leaves the text
                // empty and the cell not stale.
                if (event != null && event.getClass() != PublicationEvent.EmptyPublicationEvent.class) {

                    String units = event.getUnits();
                    stale = change.isStale();

                    // Units follow after a space only when not blank. For example, formatted
                    // "12.5" with units "V" gives "12.5 V", and blank units give "12.5".
                    text.append(formatter.format(event)).append(ComponentUtils.isBlank(units) ? "" : " " + units);

                }
            }

            // strike through stale values in current value tables
            final AbstractNapsTable<?> table_ = (AbstractNapsTable<?>) table;
            if (table_ instanceof CurrentValueTable && stale) {
                // The HTML prefix makes the label strike through the text. For example, a stale
                // "12.5 V" becomes "<html><s>12.5 V</s>".
                text.insert(0, "<html><s>").append("</s>");
            }

            final Component component = super.getTableCellRendererComponent(table, text.toString(), isSelected, hasFocus, row, column);

            // Only unselected NapsTable cells get these colours. Each branch sets one explicitly
            // because the renderer instance is reused across cells.
            if (!isSelected && table_ instanceof NapsTable) {
                if (table_.isPaused()) {
                    // While paused, stale cells with the feature enabled use a darker stale
                    // colour. All other paused cells use the LAF paused grey.
                    component.setBackground(stale && table_.staleEnable ? table_.staleBg.darker() : table_.grayed);
                } else {
                    if (stale && table_.staleEnable == true) {
                        component.setBackground(table_.staleBg);
                    } else {
                        component.setBackground(table_.defTblBg);
                    }
                }
            }

            return component;

        }
    }

    public static class HeaderRenderer extends TableUtils.HeaderColorTableCellRenderer {

        public HeaderRenderer() {
            // Gives the header a 25-pixel preferred height, the same as the table's rows.
            setPreferredSize(new Dimension(5, 25));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // A null header value shows as an empty string instead of "null".
            return super.getTableCellRendererComponent(table, value == null ? "" : value.toString(), isSelected, hasFocus, row, column);
        }

    }

    public static class Column extends TableColumn {

        Column(int idx, String name) {
            super(idx);
            setModelIndex(idx);
            // The identifier is the Integer index, not the name, so lookups by identifier use the
            // index. For example, Column(2, "Pressure") prints "id=2, hdr=Pressure, mdl=2".
            setIdentifier(idx);
            setHeaderValue(name);
        }

        @Override
        public String toString() {
            return String.valueOf("id=" + getIdentifier() + ", hdr=" + getHeaderValue() + ", mdl=" + this.modelIndex);
        }
    }

    protected static class CSV extends CSVWriter {

        private static final String[] EMPTY = new String[]{};

        private final boolean clear;

        public CSV(Writer writer, boolean clear) {
            super(writer, ',', '\0');
            this.clear = clear;
        }

        public void writeNext(Collection<String> lines) {
            // The collection is copied into a new array sized by toArray, since EMPTY has length
            // zero.
            super.writeNext(lines.toArray(EMPTY));
            // With clear set, the caller's collection is emptied after each row so it can be
            // refilled for the next one. It must therefore support clear().
            if (clear) {
                lines.clear();
            }
        }

    }

}
