/*
 * Shows history rows in a JTable where whole columns, not rows, are selected, and copies the
 * selected columns as CSV text. HistoricalColumnModel rebuilds one column per model column and
 * shows or hides the timestamp column (model index 0) from the table's setting. The timestamp
 * column is left out of copies and of the selected-publication list, and its view position is
 * saved by sort and restored by setColumnProperties. History size, insertion side and hole filling
 * live in the model.
 */
package com.sybero.desktop.naps.table;

import com.sybero.config2.status.Updatable;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationEventFormat;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.util.Timestamp;
import com.sybero.util.table.XTableColumnModel;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The historical data table.
 *
 */
public class NapsTable  extends AbstractNapsTable<SwingHistoryTableModel> {

    /** The standard header renderer. */
    private final IconDecorator hdrRenderer = new IconDecorator(new HeaderRenderer()) {
        @Override
        protected int convert(int row, int col) {
            // Hands the decorator the model index, so its lookups stay tied to the model column
            // when columns are reordered in the view.
            return NapsTable.this.convertColumnIndexToModel(col);
        }
    };

    /**
     * Create a historical table for discovering historical data.
     *
     *
     * @param model
     *            The model to use.
     */
    public NapsTable(SwingHistoryTableModel model) {
        super(model);
        PublicationEventFormat.ColumnPropertiesFormat format = new PublicationEventFormat.ColumnPropertiesFormat() {

            @Override
            protected ColumnProperties.Info getInfo(String field) {
                // Column info for change-event cells is looked up by field name in the model's
                // mapping.
                return NapsTable.this.getModel().getMapping(field);
            }
        };
        setDefaultRenderer(PublicationChangeEvent.class,
                new PublicationChangeEventRenderer(format));
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(false);
        addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent e) {
                int col = columnAtPoint(e.getPoint());
                int row = rowAtPoint(e.getPoint());
                // A release over a real cell may adjust the selection; a release outside the
                // cells, such as below the last row, clears it.
                if ((col >= 0) && (col < getColumnCount()) && (row >= 0) && (row < getRowCount())) {
                    if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                        int col2[] = getSelectedColumns();
                        // getSelectedColumns returns ascending indices, so binarySearch works; a
                        // right-click on an unselected column replaces the selection with that
                        // column alone, while a right-click inside a multi-column selection keeps
                        // it.
                        if (Arrays.binarySearch(col2, col) < 0) {
                            getColumnModel().getSelectionModel().setSelectionInterval(col, col);
                        }
                    }
                }
                else {
                    clearSelection();
                }
            }
        });
    }

    @Override
    public Optional<StringSelection> createSelection() {
        int[] cols = getSelectedColumns();
        // Nothing is copied when no column is selected or the only selected column is the
        // timestamp.
        if ((cols != null) && (cols.length != 0)
        && !((cols.length == 1) && (convertColumnIndexToModel(cols[0]) == 0))) {
            try (StringWriter sb = new StringWriter()) {
                CSV w = new CSV(sb, true);

                TimeFormat.TimestampFormatter tsf = tsRenderer.getFormat();
                // Ascii timestamps are split into separate Date and Time cells; other formats use
                // one cell and are labelled UTC in the Timezone row.
                boolean addHMS = (tsf.getTimeFormat() == TimeFormat.Ascii);
                // When only values are copied, the metadata rows and the units, type and name
                // header rows are left out.
                boolean addAll = !isCopyValues();

                List<String> l = new ArrayList<>(getColumnCount());
                List<String> unitsRow = new ArrayList<>(2);
                List<String> typeRow = new ArrayList<>(2);

                if (addAll) {
                    w.writeNext(new String[] { "Format", "1" });
                    w.writeNext(new String[] { "Host", getServer().toString() });
                    w.writeNext(new String[] { "File Creation", Date.from(Instant.now()).toString() });
                    w.writeNext(new String[] { "Timezone",
                            addHMS ? tsf.getTimezone().getDisplayName(true, TimeZone.SHORT) : "UTC" });

                    unitsRow.add("Units");
                    typeRow.add("Type");
                    // The lead cells of the units and type rows line up with the timestamp cells
                    // of the name row: two for Date and Time, one otherwise.
                    if (addHMS) {
                        unitsRow.add("");
                        typeRow.add("");
                    }

                    for (int i = 0; i < cols.length; i++) {
                        // The timestamp column is skipped here and in the name and value loops, so
                        // header cells and values stay aligned; a column with no publication gets
                        // blank units and type.
                        if (convertColumnIndexToModel(cols[i]) == 0) {
                            continue;
                        }
                        String col = getColumnName(cols[i]);
                        Publication pub = getModel().getPublication(col);
                        if (pub != null) {
                            unitsRow.add(pub.getUnits().trim());
                            typeRow.add(pub.getType().toString());
                        }
                        else {
                            unitsRow.add("");
                            typeRow.add("");
                        }
                    }
                    w.writeNext(unitsRow);
                    w.writeNext(typeRow);
                    switch (tsf.getTimeFormat()) {
                    case Ascii:
                        l.add("Date");
                        l.add("Time");
                        break;
                    case FileTime:
                        l.add("File Time");
                        break;
                    case SerialTime:
                        l.add("Serial Time");
                        break;
                    default:
                        break;
                    }

                    for (int i = 0; i < cols.length; i++) {
                        if (convertColumnIndexToModel(cols[i]) == 0) {
                            continue;
                        }
                        String col = getColumnName(cols[i]);
                        l.add(col);
                    }
                    w.writeNext(l);
                }

                for (int row = 0; row < getRowCount(); row++) {
                    if (addAll) {
                        Timestamp date = getModel().getTimestamp(row);
                        // A row with no timestamp gets blank cells; otherwise the formatted text
                        // is split at the comma, the first part always added and the second only
                        // for Ascii.
                        String[] dtv = (date == null) ? new String[] { "", "" }
                                : tsf.format(date, true, false).split(",");
                        if (dtv.length > 0) {
                            l.add(dtv[0].trim());
                            if ((dtv.length > 1) && addHMS) {
                                l.add(dtv[1].trim());
                            }
                        }
                    }
                    for (int i = 0; i < cols.length; i++) {
                        Object value;
                        int col = cols[i];
                        if (convertColumnIndexToModel(cols[i]) == 0) {
                            continue;
                        }
                        value = getValueAt(row, col);
                        TableCellRenderer r = getCellRenderer(row, col);
                        // Each value goes through its cell renderer and getValue reads the
                        // rendered component, so the copy follows the displayed form rather than
                        // the raw model value.
                        Component c = r.getTableCellRendererComponent(this, value, false, false, row, col);
                        l.add(getValue(c));
                    }
                    w.writeNext(l);
                }
                w.flush();
                return Optional.of(new StringSelection(sb.toString()));
            }
            catch (IOException e) {
                // An IOException from writing or closing yields no selection instead of partial
                // text.
                return Optional.empty();
            }
        }
        return Optional.empty();
    }

    @Override
    public ColumnProperties sort() {
        // Sort the column properties by the current column order
        ColumnProperties props = getColumnProperties();
        // The timestamp's view index is kept out of the map and stored separately under this
        // class's .column.timestamp key. Names missing from the map count as 0 and, as the sort is
        // stable, keep their relative order at the front. For view order A, timestamp, B the map
        // holds A 0 and B 2, and 1 is stored.
        Map<String, Integer> index = new HashMap<>();
        int ts = convertColumnIndexToView(0);
        for (int i = 0; i < getColumnCount(); i++) {
            if (i != ts) {
                index.put(getColumnName(i), i);
            }
        }
        ColumnProperties.Info infos[] = props.toArray();
        Arrays.sort(infos, (a, b) -> index.getOrDefault(a.getName(), 0).compareTo(index.getOrDefault(b.getName(), 0)));
        ColumnProperties props2 = new ColumnProperties(infos);
        props2.setValue(getClass().getName() + ".column.timestamp", ts);
        return props2;
    }

    /**
     * These accessors only forward to the model, which owns the history settings.
     */
    public int getHistorySize() {
        return getModel().getHistorySize();
    }

    public void setHistorySize(int newSize) {
        getModel().setHistorySize(newSize);
    }

    public boolean isAddAtTop() {
        return getModel().isAddAtTop();
    }

    public void setAddAtTop(boolean newFlag) {
        getModel().setAddAtTop(newFlag);
    }

    public boolean isFillingHoles() {
        return getModel().isFillingHoles();
    }

    public void setFillingHoles(boolean fillingHoles) {
        getModel().setFillingHoles(fillingHoles);
    }

    public void setColumnProperties(ColumnProperties props) throws SwingViolationException {
        // The base call runs first; then the saved timestamp view index, which must be an Integer,
        // moves the timestamp column from its current view position, and with no saved value it
        // stays put.
        super.setColumnProperties(props);

        Optional.ofNullable(props.getValue(keyColumn("timestamp")))
            .ifPresent(obj -> {
                Integer ts = (Integer) obj;
                if (ts != null) {
                    int col = convertColumnIndexToView(0);
                    if (col != ts) {
                        moveColumn(col, ts);
                    }
                }
            });
    }

    /**
     * Returns mapped names of the selected columns in selection order, going through the model
     * index because the view may be reordered; unmapped columns are skipped.
     */
    public Collection<String> getSelectedPublications() {
        int[] cols = getSelectedColumns();
        java.util.List<String> selectedPublications = new java.util.ArrayList<>(cols.length);
        SwingHistoryTableModel model = getModel();
        for (int i = 0; i < cols.length; i++) {
            ColumnProperties.Info mapping = model.getMapping(convertColumnIndexToModel(cols[i]));
            if (mapping != null) {
                selectedPublications.add(mapping.getName());
            }
        }
        return selectedPublications;
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {

            public TableCellRenderer getDefaultRenderer() {
                return hdrRenderer;
            }

            public String getToolTipText(MouseEvent e) {
                Point p = e.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                int realIndex = convertColumnIndexToModel(index);
                String col = columnModel.getColumn(index).getHeaderValue().toString();

                StringBuilder sb = new StringBuilder("<html>" + col);
                // Publication details are added for every column except a shown timestamp column;
                // a column Temp with units C reads Temp (C) with the type on a second line, and
                // empty units drop the parentheses.
                if ((realIndex > 0) || !getModel().isShowTimestamp()) {
                    Publication pub = getModel().getPublication(col);
                    if (pub != null) {
                        String units = pub.getUnits();
                        String type = pub.getType().toString();
                        if (!units.isEmpty()) {
                            sb.append(" (").append(units).append(")");
                        }
                        sb.append("<br>type: ").append(type);
                    }
                }
                sb.append("</html>");
                return sb.toString();
            }
        };
    }

    @Override
    public void createDefaultColumnsFromModel() {
        // Columns are rebuilt by HistoricalColumnModel.sync instead of the JTable default; the
        // cast needs the column model that createDefaultColumnModel returns.
        if (getModel() != null) {
            ((HistoricalColumnModel) getColumnModel()).sync(this);
        }
    }

    @Override
    protected TableColumnModel createDefaultColumnModel() {
        return new HistoricalColumnModel();
    }

    @Override
    protected boolean isShowingTimestampColumnSelection() {
        return false;
    }

    protected Object getDataLock() {
        // Exposes the model's data lock so code locking through the table uses the model's object.
        return getModel().getDataLock();
    }

    private static class HistoricalColumnModel extends XTableColumnModel implements Updatable {

        private TableColumn timestamp = null;
        private NapsTable table = null;

        public void sync(NapsTable table) {
            this.table = table;
            // Existing columns are removed first so a repeated sync does not duplicate them; each
            // new column keeps its model index and name, and column 0 is remembered as the
            // timestamp.
            while (getColumnCount() > 0) {
                removeColumn(getColumn(0));
            }
            SwingHistoryTableModel model = table.getModel();
            if (model != null) {
                for (int i = 0; i < model.getColumnCount(); i++) {
                    addColumn(new Column(i, model.getColumnName(i)));
                }
                timestamp = getColumn(0);
            }
            update();
        }

        public NapsTable getTable() {
            return table;
        }

        @Override
        public void update() {
            // Does nothing until sync has set both the table and the timestamp column; then the
            // timestamp column is visible only while the table's isShowTimestamp is true.
            Optional.ofNullable(getTable() )
                .ifPresent(table -> Optional.ofNullable(timestamp).ifPresent(c -> setColumnVisible(c, table.isShowTimestamp())));
        }

        public String getName() {
            return "Historical";
        }
    }
}
