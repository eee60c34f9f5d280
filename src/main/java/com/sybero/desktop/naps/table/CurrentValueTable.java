/*
 * Shows one row per publication with its latest value in five columns: name, timestamp, value,
 * hexadecimal and binary. The constructor links the custom column model back to the table and
 * installs renderers keyed by the model's column classes. The column model shows or hides the
 * timestamp, hexadecimal and binary columns from flags it reads back through the table, which
 * passes the hexadecimal and binary flags on to the model. createSelection turns the selected rows
 * into CSV text through the same renderers shown on screen. sort and setColumnProperties save and
 * restore the column order as ranks in a ColumnProperties.
 */
package com.sybero.desktop.naps.table;

import com.sybero.config2.status.Updatable;
import com.sybero.desktop.naps.Publication;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationEventFormat;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;
import com.sybero.util.table.TableUtils;
import com.sybero.util.table.XTableColumnModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.naming.Name;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CurrentValueTable extends AbstractNapsTable<CurrentValueTableModel> {
    /**
     * One instance is shared by every header cell, because the header built in
     * createDefaultTableHeader always returns it as its default renderer.
     */
    private final HeaderRenderer hdrRenderer = new HeaderRenderer();

    public CurrentValueTable(final CurrentValueTableModel model) {
        // The column model already holds all five fixed columns, so they are not built from the
        // table model.
        super(model, new CurrentValueColumnModel());
        // This goes through super because this class overrides setAutoCreateColumnsFromModel as a
        // no-op. With auto-create off, a structure change fired by the model, such as a
        // hexadecimal or binary toggle, leaves the five columns in place instead of having JTable
        // rebuild them.
        super.setAutoCreateColumnsFromModel(false);
        ((CurrentValueColumnModel) getColumnModel()).setTable(this);

        // The Name column's class is javax.naming.Name, which selects this renderer for it. The
        // decorator's convert hook is given the view-to-model row conversion.
        setDefaultRenderer(Name.class, new IconDecorator(new TTHeaderRenderer()) {
            @Override
            protected int convert(int row, int col) {
                return convertRowIndexToModel(row);
            }
        });

        // The formatter looks up column information by publication name in this table's current
        // model, so it follows whatever model getModel returns when a cell is drawn.
        final PublicationEventFormat.ColumnPropertiesFormat f = new PublicationEventFormat.ColumnPropertiesFormat() {
            @Override
            protected ColumnProperties.Info getInfo(final String name) {
                return getModel().getMapping(name);
            }
        };

        setDefaultRenderer(PublicationChangeEvent.class, new PublicationChangeEventRenderer(f));
        // The hexadecimal and binary columns report marker interfaces as their classes, so each
        // picks its own SpecialRenderer. The flag is true for hexadecimal and false for binary.
        setDefaultRenderer(CurrentValueTableModel.HexadecimalFormat.class, new SpecialRenderer(true));
        setDefaultRenderer(CurrentValueTableModel.BinaryFormat.class, new SpecialRenderer(false));

        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);

        updateColumns();

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                // A release below the last row or outside the rows gives an index outside
                // 0..getRowCount()-1, and the selection is cleared.
                final int rowAtPoint = rowAtPoint(e.getPoint());
                if (rowAtPoint < 0 || rowAtPoint >= getRowCount()) {
                    clearSelection();
                } else if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                    // The binary search is valid because getSelectedRows returns indices in
                    // ascending order. For example, with rows {2, 5, 7} selected, a right-click on
                    // row 5 keeps all three. A right-click on row 4 replaces the selection with
                    // row 4 alone, so the popup acts on the clicked row.
                    final int index = Arrays.binarySearch(getSelectedRows(), rowAtPoint);
                    if (index < 0) {
                        getSelectionModel().setSelectionInterval(rowAtPoint, rowAtPoint);
                    }
                }
            }
        });
    }

    @Override
    public Optional<StringSelection> createSelection() {
        // If no rows are selected, this returns an empty Optional and nothing is placed on the
        // clipboard.
        final int[] rows = getSelectedRows();
        if (rows != null && rows.length != 0) {
            try (final StringWriter sw = new StringWriter()) {
                final CSV c = new CSV(sw, true);
                // Timestamps skip the renderer and are formatted directly with the timestamp
                // renderer's formatter, using the table's current timezone setting.
                final TimeFormat.TimestampFormatter formatter = tsRenderer.getFormat();

                for (int i = 0; i < rows.length; ++i) {
                    final List<String> l = new ArrayList<String>(getColumnCount());
                    final int row = rows[i];
                    // getValueAt and getCellRenderer take view indices. The copied text therefore
                    // follows the on-screen row order and column order and includes only the
                    // columns currently in the column model.
                    for (int ii = 0; ii < getColumnCount(); ++ii) {
                        final Object value = getValueAt(row, ii);
                        if (value instanceof Timestamp) {
                            // When isCopyValues is true, the timestamp cell is left out of the row
                            // entirely, so that row has one field fewer.
                            if (!isCopyValues()) {
                                l.add(formatter.format((Timestamp) value, false, isShowTimezone()));
                            }
                        } else {
                            // Every other cell is copied as the text of its rendered component.
                            // Hexadecimal and binary cells therefore copy their formatted strings,
                            // not the raw event object.
                            final TableCellRenderer tcr = getCellRenderer(row, ii);
                            final Component c2 = tcr.getTableCellRendererComponent(this, value, false, false, row, ii);
                            final String s = getValue(c2);
                            l.add(s);
                        }
                    }
                    // Each selected row becomes one CSV record, and the writer is flushed once all
                    // rows have been written.
                    c.writeNext(l);
                }
                c.flush();

                // If closing the StringWriter throws IOException, the catch below swallows it and
                // control falls through to the empty Optional.
                return Optional.of(new StringSelection(sw.toString()));
            } catch (final IOException ex) {
                // NO-OP
            }
        }

        return Optional.empty();
    }

    /**
     * Records each column's current view position as its rank under keyColumn of its identifier.
     * For example, after the user drags Value ahead of Timestamp, Value gets 1 and Timestamp gets
     * 2. setColumnProperties reads these ranks back.
     */
    @Override
    public ColumnProperties sort() {
        final ColumnProperties p = getColumnProperties();

        final TableColumnModel m = getColumnModel();
        for (int index = 0; index < getColumnCount(); ++index) {
            final TableColumn column = m.getColumn(index);
            final Object id = column.getIdentifier();
            p.setValue(keyColumn(id), index);
        }

        return p;
    }

    @Override
    public void setColumnProperties(final ColumnProperties p) throws SwingViolationException {
        // The base class applies the properties first, and then the columns are reordered by the
        // stored ranks.
        super.setColumnProperties(p);

        final TableColumnModel m = getColumnModel();
        final List<TableColumn> l = new ArrayList<TableColumn>();
        for (int index = 0; index < getColumnCount(); ++index) {
            l.add(m.getColumn(index));
        }
        // The unsorted copy is used to detect whether sorting changed anything.
        final ArrayList<TableColumn> l2 = new ArrayList<TableColumn>(l);
        // Collections.sort is stable, so a column with no stored rank compares equal and keeps its
        // place relative to its neighbours.
        Collections.sort(l, (c1, c2) -> {
            final Integer rank1 = (Integer) p.getValue(keyColumn(c1.getIdentifier()));
            final Integer rank2 = (Integer) p.getValue(keyColumn(c2.getIdentifier()));
            if (rank1 == null || rank2 == null) {
                return 0;
            }

            return rank1.compareTo(rank2);
        });

        // Columns are rebuilt only when the order differs. For example, with ranks Name 0, Value 1
        // and Timestamp 2, the list [Name, Timestamp, Value] sorts to [Name, Value, Timestamp].
        // Every column is then removed and added back in that order, which makes it the view
        // order.
        if (!Objects.equals(l, l2)) {
            l.forEach(m::removeColumn);
            l.forEach(m::addColumn);
        }
    }

    /**
     * Ignoring this call keeps auto-create switched off for good after the constructor, so the
     * fixed columns cannot be replaced later.
     */
    @Override
    public final void setAutoCreateColumnsFromModel(final boolean flag) {}

    @Override
    public Collection<String> getSelectedPublications() {
        final int[] rows = getSelectedRows();
        final List<String> selected = new ArrayList<String>(rows.length);
        final CurrentValueTableModel m = getModel();
        for (int i = 0; i < rows.length; ++i) {
            // Selected rows are view indices. They are converted so that a sorted or filtered view
            // still yields the right publications.
            final int row = convertRowIndexToModel(rows[i]);
            final ColumnProperties.Info info = m.getMapping(row);
            // Rows with no mapping are skipped, so the result can be shorter than the selection.
            if (info != null) {
                selected.add(info.getName());
            }
        }

        return selected;
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // The header uses the shared hdrRenderer, whose preferred height of 25 sets the header's
        // height.
        return new JTableHeader(columnModel) {
            @Override
            public TableCellRenderer getDefaultRenderer() {
                return hdrRenderer;
            }
        };
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        if (row < 0 || column < 0) {
            System.err.println("---");
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public CurrentValueTableModel getModel() {
        return super.getModel();
    }

    @Override
    public Component prepareRenderer(final TableCellRenderer renderer, final int rowIndex, final int vColIndex) {
        // The base class first applies the renderer's own colours, including the selection
        // background.
        final Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
        final Color alternateColor = ComponentUtils.LighterGray;

        // Cells already painted with the selection background keep it, so selected rows stay
        // visible. Every other cell is striped by view row: row 3 gets the lighter gray and row 4
        // the table background. Because the view row is used, the stripes stay alternating after
        // sorting.
        if (!c.getBackground().equals(getSelectionBackground())) {
            c.setBackground(rowIndex % 2 == 1 ? alternateColor : getBackground());
        }

        return c;
    }

    @Override
    protected boolean isShowingTimestampColumnSelection() {
        return true;
    }

    public boolean isHexadecimal() {
        return getModel().isHexadecimal();
    }

    /**
     * The model fires a structure change only when the flag actually changes. The column model
     * reads the flag back through isHexadecimal when its update runs.
     */
    public void setHexadecimal(final boolean flag) {
        getModel().setHexadecimal(flag);
    }

    public boolean isBinary() {
        return getModel().isBinary();
    }

    public void setBinary(final boolean flag) {
        getModel().setBinary(flag);
    }

    /**
     * This is the model's lock guarding its event list. Callers that read several cells
     * consistently should hold it.
     */
    protected Object getDataLock() {
        return getModel().getDataLock();
    }

    /**
     * Column model whose hexadecimal, binary and timestamp column visibility
     * follows the settings of the owning table.
     */
    static private class CurrentValueColumnModel extends XTableColumnModel implements Updatable {
        /**
         * Each column takes a model index and a header name. The order of the constructor's
         * addColumn calls gives the initial view order 0 to 4.
         */
        private final Column name = new Column(CurrentValueTableModel.COLUMN_NAME, CurrentValueTableModel.NAME);
        private final Column time = new Column(CurrentValueTableModel.COLUMN_TIMESTAMP, CurrentValueTableModel.TIMESTAMP);
        private final Column value = new Column(CurrentValueTableModel.COLUMN_VALUE, CurrentValueTableModel.DEFAULT);
        private final Column hex = new Column(CurrentValueTableModel.COLUMN_HEXADECIMAL, CurrentValueTableModel.HEXADECIMAL);
        private final Column bin = new Column(CurrentValueTableModel.COLUMN_BINARY, CurrentValueTableModel.BINARY);
        /**
         * This stays null until setTable is called, and while it is null, update does nothing.
         */
        private CurrentValueTable t = null;

        public CurrentValueColumnModel() {
            addColumn(name);
            addColumn(time);
            addColumn(value);
            addColumn(hex);
            addColumn(bin);
        }

        public void setColumnVisible(final int idx, final boolean flag) {
            // Looks up the column through getMasterColumn using the model index boxed as an
            // Integer.
            setColumnVisible(getMasterColumn(Integer.valueOf(idx)), flag);
        }

        public CurrentValueTable getTable() {
            return t;
        }

        public void setTable(final CurrentValueTable t) {
            // Calling update right away makes column visibility match the table's current flags.
            // CurrentValueTable calls this from its constructor, right after super.
            this.t = t;
            update();
        }

        @Override
        public void update() {
            // Only the hexadecimal, binary and timestamp columns are toggled here. The name and
            // value columns are never hidden by this method.
            Optional.ofNullable(getTable()).ifPresent(t -> {
                setColumnVisible(hex, t.isHexadecimal());
                setColumnVisible(bin, t.isBinary());
                setColumnVisible(time, t.isShowTimestamp());
            });
        }

        public String getName() {
            return "Instantaneous";
        }
    }

    private static class HeaderRenderer extends TableUtils.HeaderColorTableCellRenderer {
        public HeaderRenderer() {
            // A width of 5 is only a minimum, because column widths come from the column model.
            // The height of 25 sets the header row height.
            setPreferredSize(new Dimension(5, 25));
        }

        public HeaderRenderer(final Color bgColor, final Color fgColor) {
            super(bgColor, fgColor);
            setPreferredSize(new Dimension(5, 25));
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            // A null header value is shown as an empty string, and any other value as its
            // toString.
            value = (value == null) ? "" : value.toString();
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Renders the Name column's cells, not the table header. The cell value is the publication
     * name string that the model returns for column 0.
     */
    private static class TTHeaderRenderer extends DefaultTableCellRenderer {
        public TTHeaderRenderer() {
            setHorizontalAlignment(SwingConstants.LEADING);
            setBackground(new Color(15592941));
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            final CurrentValueTable t = (CurrentValueTable) table;
            final ColumnProperties.Info info = t.getModel().getMapping((String) value);
            // The tooltip is cleared when no mapping exists, because one renderer instance is
            // reused for every cell and would otherwise keep the previous cell's tooltip.
            if (info == null) {
                setToolTipText(null);
            } else {
                // Builds an HTML tooltip from the name, then the units in parentheses when they
                // are not empty, then a line with the type. For example, name pump.speed, units
                // rpm and type INT32 give <html>pump.speed (rpm)<br>type: INT32</html>.
                final StringBuilder sb = new StringBuilder("<html>" + info.getName());
                final Publication p = t.getModel().getPublication(info.getName());
                if (p != null) {
                    final String units = p.getUnits();
                    final String type = p.getType().toString();
                    if (!units.isEmpty()) {
                        sb.append(" (").append(units).append(")");
                    }
                    sb.append("<br>type: ").append(type);
                }
                sb.append("</html>");
                setToolTipText(sb.toString());
            }

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    private static final class SpecialRenderer extends DefaultTableCellRenderer {
        private final boolean hex;

        public SpecialRenderer(final boolean hex) {
            this.hex = hex;
            setHorizontalAlignment(SwingConstants.LEFT);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                final boolean hasFocus, final int row, final int column) {
            // The cell stays blank when the row has no event yet, when its event is empty, or when
            // its type is not handled below.
            String d = "";
            final AbstractNapsTableModel.PublicationChangeEventEx ext = (AbstractNapsTableModel.PublicationChangeEventEx) value;
            if (ext != null) {
                final PublicationEvent newValue = ext.getNewValue();
                if (newValue != null && newValue.getClass() != PublicationEvent.EmptyPublicationEvent.class) {
                    switch (newValue.getType()) {
                    case OCTET_SEQUENCE:
                        final byte[] bytes = newValue.getBytes();
                        d = (hex) ? toHexString(bytes) : toBinaryString(bytes);
                        break;

                    case INT8:
                    case INT16:
                    case INT32:
                    case INT64:
                        // Integer types are widened to long, so negative values show as 64-bit
                        // two's complement. For example, an INT8 value of -1 shows as
                        // ffffffffffffffff in hexadecimal.
                        final long l = newValue.getNumeric().longValue();
                        d = (hex) ? toHexString(l) : toBinaryString(l);
                        break;

                    case REAL32:
                    case REAL64:
                        // Reals show their raw IEEE 754 double bits. A REAL32 value is widened to
                        // double first, so 1.0f shows as 3ff0000000000000.
                        final long bits = Double.doubleToLongBits(newValue.getNumeric().doubleValue());
                        d = (hex) ? toHexString(bits) : toBinaryString(bits);
                        break;

                    default:
                        break;
                    }

                    // A stale value is struck through with HTML, which the label renders. An empty
                    // string is left as it is.
                    if (ext.isStale()) {
                        if (!d.toString().isEmpty()) {
                            d = "<html><s>" + d.toString() + "</s>";
                        }
                    }
                }
            }
            return super.getTableCellRendererComponent(table, d, isSelected, hasFocus, row, column);
        }

        private static String toBinaryString(final long value) {
            return Long.toBinaryString(value);
        }

        private static String toBinaryString(final byte[] array) {
            if (array == null || array.length == 0) {
                return "";
            }
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                // Masking with 0xFF removes sign extension, so the byte -1 becomes 255. Each byte
                // then gives eight bits, most significant first; for example, 5 gives 00000101.
                final int b = array[i] & 0xFF;

                for (int mask = 0x80; mask != 0; mask >>= 1) {
                    if ((mask & b) == 0) {
                        sb.append('0');
                    } else {
                        sb.append('1');
                    }
                }
            }
            return sb.toString();
        }

        private static String toHexString(final long value) {
            // Long.toHexString drops leading zeros, so 255 gives ff.
            return Long.toHexString(value);
        }

        private static String toHexString(final byte[] array) {
            if (array == null || array.length == 0) {
                return "";
            }
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                // Each byte always gives two lowercase digits, so {0x0A, 0xFF} gives 0aff. The
                // long form drops leading zeros instead.
                final int b = array[i] & 0xFF;
                sb.append(Integer.toString(b >> 4, 16));
                sb.append(Integer.toString(b & 0xF, 16));
            }
            return sb.toString();
        }
    }
}
