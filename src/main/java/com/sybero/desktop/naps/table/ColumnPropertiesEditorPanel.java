/*
 * Shows and edits a list of per-column display settings (name, value format and pattern), held in
 * a ColumnProperties object, in a scrolling single-selection table. ColumnPropertiesModel reads
 * and writes the shared properties field directly, so setProperties swaps the data under the table
 * and then triggers a full refresh. Which cells can be edited depends on the logger format type
 * fixed at construction and, outside Custom mode, on the baseEditable flag. The renderers, the
 * editor and the foreground colouring all ask the table for that same answer, so the display
 * follows the editing rules.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.naps.logger.LoggerFormatType;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.table.DropDownCellRenderer;
import com.sybero.util.table.NATable;
import com.sybero.util.table.TableUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.text.Format;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.naming.Name;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnPropertiesEditorPanel extends ComponentUtils.OpaquePanel implements ServerContext {
    private final LoggerFormatType formatType;
    private GenesisServer server = null;
    /**
     * Starts as an empty set, so the model reports zero rows until setProperties supplies data; it
     * is never null, because setProperties replaces null with a new empty instance.
     */
    private ColumnProperties properties = new ColumnProperties();
    private final ColumnPropertiesModel columnPropertiesModel;
    private final JTable colPropTable;
    private final JScrollPane jScrollPane1;
    /**
     * Consulted only when the format type is not Custom; then it alone decides whether the Format
     * column can be edited.
     */
    private boolean baseEditable = true;

    public ColumnPropertiesEditorPanel(LoggerFormatType formatType) {
        super(new BorderLayout());
        this.formatType = formatType;
        columnPropertiesModel = new ColumnPropertiesModel();
        colPropTable = new MyTable(columnPropertiesModel);
        colPropTable.setModel(columnPropertiesModel);
        colPropTable.setAutoscrolls(true);
        colPropTable.setFillsViewportHeight(true);

        jScrollPane1 = new JScrollPane(colPropTable);
        add(jScrollPane1, BorderLayout.CENTER);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        // colPropTable is final but is still null if this override runs before the constructor
        // assigns it, for example from the superclass constructor; the check keeps such a call
        // from failing.
        if (colPropTable != null) {
            colPropTable.setEnabled(enable);
        }
    }

    public boolean isBaseEditableInNative() {
        return baseEditable;
    }

    public void setBaseEditableInNative(boolean flag) {
        baseEditable = flag;
    }

    public LoggerFormatType getFormatType() {
        return formatType;
    }

    @Override
    public GenesisServer getServer() {
        return server;
    }

    @Override
    public void setServer(GenesisServer server) {
        this.server = server;
    }

    public void setProperties(ColumnProperties props) {
        properties = Optional.ofNullable(props).orElseGet(ColumnProperties::new);
        // A full data-changed event is needed because the row count can differ between the old and
        // new properties.
        columnPropertiesModel.fireTableDataChanged();
    }

    public ColumnProperties getProperties() {
        return properties;
    }

    // Description:	Render all headers for this table.
    class HeaderRenderer extends TableUtils.HeaderColorTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            setFont(table.getFont());
            setText(value == null ? "" : value.toString());
            // JTable.getColumnClass converts the view index to the model index, so the tooltip
            // follows the column's class even after the user reorders columns.
            Class clz = table.getColumnClass(column);
            if (clz == ValueFormat.class) {
                setToolTipText("<html>" +
                        "Indicate the format to use when displaying the value.");
            } else if (clz == Format.class) {
                setToolTipText("<html>" +
                        "Format decimal floating point values using this syntax.<br>" +
                        "For example:<br>" +
                        "<ol>" +
                        "<li>0.00 formats these values as 3.10<br>" +
                        "<li>#,##0.00 formats these values as 1,234.00" +
                        "</ol>" +
                        "</html>");
            } else if (clz == String.class) {
                setToolTipText("Publication Name");
            } else {
                setToolTipText(null);
            }
            return super.getTableCellRendererComponent(table, value,
                    isSelected, hasFocus, row, column);
        }
    }

    class FormatCellRenderer extends DefaultTableCellRenderer {

        public FormatCellRenderer() {
            super.setFont((Font) UIManager.get("Table.Font"));
            super.setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable tbl,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int col) {
            Object newValue;
            String tip;
            // Renders the Pattern column, which MyTable registers for String.class; editability
            // comes from the table, so the shown text matches what isCellEditable allows.
            boolean editable = tbl.isCellEditable(row, col);
            LoggerFormatType type = getFormatType();
            // In Native and Apache modes every pattern cell shows a fixed placeholder instead of
            // its stored value; getFormatType() must not be null here, since a switch on a null
            // enum throws NullPointerException.
            switch (type) {
                case Native:
                    newValue = "<native>";
                    tip = "Using Java-native formatting.";
                    break;
                case Apache:
                    newValue = "<high performance>";
                    tip = "Using high-performance formatting.";
                    break;
                case Custom:
                default:
                    PublicationType pType = properties.getPublicationType(row);
                    // Editable cells show the real pattern the user will change; read-only cells
                    // show a placeholder for the reason no pattern applies. Example: a read-only
                    // INT16 row shows "<Integer>", while a read-only REAL64 row reaches the
                    // default branch and shows its stored value.
                    if (editable) {
                        newValue = value;
                    } else if (pType == null) {
                        newValue = "<not applicable>";
                    } else {
                        switch (pType) {
                            case INT8:
                            case INT16:
                            case INT32:
                            case INT64:
                                newValue = "<Integer>";
                                break;

                            case OCTET_SEQUENCE:
                                newValue = "<" + PublicationType.OCTET_SEQUENCE + ">";
                                break;

                            default:
                                newValue = value;
                                break;
                        }
                    }
                    // The tooltip reports the row's publication type, or <unknown> when properties
                    // has none for that row, whether or not the cell is editable.
                    tip = pType == null ?
                            "Publication Type: <unknown>" :
                            "Publication Type: " + pType.toString();
                    break;
            }
            setToolTipText(tip);
            return super.getTableCellRendererComponent(tbl, newValue,
                    isSelected, hasFocus, row, col);
        }

    }

    class ValueFormatCellEditor extends DefaultCellEditor {
        /**
         * Both combo models are built once and swapped on each edit, so one JComboBox serves every
         * row.
         */
        private final DefaultComboBoxModel<ValueFormat> modelNumeric;
        private final DefaultComboBoxModel<ValueFormat> modelOctetSequence;

        public ValueFormatCellEditor() {
            super(new JComboBox());
            modelNumeric = new DefaultComboBoxModel<>(
                    ValueFormat.forType(PublicationType.REAL64));
            modelOctetSequence = new DefaultComboBoxModel<>(
                    ValueFormat.forType(PublicationType.OCTET_SEQUENCE));
        }

        @Override
        public Component getTableCellEditorComponent(
                JTable table, Object value, boolean isSelected, int row, int column) {
            PublicationType pType = properties.getPublicationType(row);
            JComboBox cbox = (JComboBox) super.getComponent();
            if (pType != null && pType == PublicationType.OCTET_SEQUENCE) {
                cbox.setModel(modelOctetSequence);
            } else {
                cbox.setModel(modelNumeric);
            }
            // Selecting the current value after setModel makes the drop-down open on the row's
            // existing format; a null value leaves the chosen model's own selection.
            if (value != null) {
                cbox.setSelectedItem(value);
            }
            return super.getTableCellEditorComponent(table, value,
                    isSelected, row, column);
        }
    }
    // Section: Data Model

    private static final List<String> colNames = Arrays.asList("Name", "Format", "Pattern");
    /**
     * colNames and colClasses are matched by index and must stay aligned: index 1 is the
     * ValueFormat column that isCellEditable, setValueAt and MyTable's editor and width settings
     * treat as Format, and index 2 is the String Pattern column.
     */
    private static final List<Class> colClasses = Arrays.asList(Name.class, ValueFormat.class, String.class);

// ------------------------------------------------------------

    class ColumnPropertiesModel extends AbstractTableModel {

        @Override
        public int getColumnCount() {
            return colNames.size();
        }

        // Description:	Get the column's class.
        // Parameter:	columnIndex; The column's index.
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return colClasses.get(columnIndex);
        }

        // Description:	Get the column's name.
        // Parameter:	columnIndex; The column's index.
        @Override
        public String getColumnName(int columnIndex) {
            return colNames.get(columnIndex);
        }

        @Override
        public int getRowCount() {
            // The row count is read from the current properties object on every call, so it tracks
            // whatever setProperties last installed.
            return properties.size();
        }

        // Description:	Get the attribute specified by the parameters.
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object result = null;
            ColumnProperties.Info info = properties.getInfo(rowIndex);
            // Any column outside 0 to 2 leaves result null.
            switch (columnIndex) {
                case 0:
                    result = info.getName();
                    break;
                case 1:
                    result = info.getFormat();
                    break;
                case 2:
                    result = info.getNumberFormat();
                    break;
            }
            return result;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            boolean result;
            // Example: in Custom mode column 0 is never editable, column 1 always is and column 2
            // depends on the row. In any other mode, with baseEditable true only column 1 is
            // editable; with it false no cell is.
            if (getFormatType() == LoggerFormatType.Custom) {
                switch (column) {
                    case 1:
                        result = true;
                        break;
                    case 2:
                        result = properties.isNumberFormatEditable(row);
                        break;
                    default:
                        result = false;
                        break;
                }
            } else {
                result = isBaseEditableInNative() && column == 1;
            }
            return result;
        }

        // Description:	Set the value specified by the parameters.
        @Override
        public void setValueAt(Object aValue, int row, int column) {
            switch (column) {
                case 1:
                    // The cast relies on the Format editor returning a ValueFormat; column 0 has
                    // no case, so a write to it changes nothing.
                    properties.setFormat(row, (ValueFormat) aValue);
                    // Firing an update for just this row repaints all of its cells, so renderers
                    // that depend on the row's state redraw too.
                    fireTableRowsUpdated(row, row);
                    break;
                case 2:
                    properties.setNumberFormat(row, (String) aValue);
                    fireTableRowsUpdated(row, row);
                    break;
            }
        }

    }
// ------------------------------------------------------------

    static class ValueFormatCellRenderer implements TableCellRenderer {
        private final DefaultTableCellRenderer defRenderer;
        private final DropDownCellRenderer ddRenderer;

        public ValueFormatCellRenderer() {
            super();
            defRenderer = new DefaultTableCellRenderer();
            ddRenderer = new DropDownCellRenderer();
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            // Editable Format cells are drawn as a drop-down to show they can be changed;
            // read-only ones use the plain default renderer.
            if (table.isCellEditable(row, column)) {
                return ddRenderer.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            } else {
                return defRenderer.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            }
        }
    }

    class MyTable extends NATable {
        private final HeaderRenderer headerRenderer;
        private final Color dimColor;
        private final Color tblFg;

        public MyTable(ColumnPropertiesModel model) {
            super(model);
            headerRenderer = new HeaderRenderer();
            headerRenderer.setPreferredSize(new Dimension(5, 25));
            dimColor = new Color(0x696969);
            tblFg = UIManager.getColor("Table.foreground");
            setRowHeight(22);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The editor and renderers are keyed by column class, so they apply to the Format
            // (ValueFormat) and Pattern (String) columns; the Name column keeps the table's
            // default rendering.
            setDefaultEditor(ValueFormat.class, new ValueFormatCellEditor());
            setDefaultRenderer(ValueFormat.class,
                    new ValueFormatCellRenderer());
            setDefaultRenderer(String.class,
                    new FormatCellRenderer());
            // getColumn looks the column up by identifier; this works because auto-created columns
            // fall back to the model's column name as identifier, so "Format" must stay in
            // colNames.
            TableColumn col = getColumn(colNames.get(1));
            col.setPreferredWidth(100);
            col.setMaxWidth(120);
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer,
                                         int row,
                                         int column) {
            Component comp = super.prepareRenderer(renderer, row, column);
            // Editable cells use the look-and-feel table colour, read-only Format and Pattern
            // cells are dimmed, and the never-editable Name column keeps the normal colour.
            if (isCellEditable(row, column)) {
                comp.setForeground(tblFg);
            } else {
                Class clz = getColumnClass(column);
                if (String.class == clz || ValueFormat.class == clz) {
                    comp.setForeground(dimColor);
                } else {
                    comp.setForeground(tblFg);
                }
            }
            return comp;
        }

        @Override
        protected JTableHeader createDefaultTableHeader() {
            // The anonymous header reads headerRenderer each time it is asked rather than when it
            // is created, so it returns the shared renderer even if this method runs before the
            // constructor assigns that field.
            JTableHeader header = new JTableHeader(columnModel) {
                @Override
                public TableCellRenderer getDefaultRenderer() {
                    return headerRenderer;
                }
            };
            // A header height of 25 matches the preferred height given to headerRenderer in the
            // constructor.
            header.setPreferredSize(new Dimension(5, 25));
            return header;
        }
    }
}
