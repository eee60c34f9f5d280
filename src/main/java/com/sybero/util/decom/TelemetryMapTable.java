package com.sybero.util.decom;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ComponentUtils;
import com.sybero.util.table.ColumnDescriptor;
import com.sybero.util.table.ColumnGroup;
import com.sybero.util.table.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * The <code>TelemetryMapTable</code> presents the contents of a {@link TelemetryMap} in a graphical form.
 */
public class TelemetryMapTable extends TableUtils.RFE4330950Table implements PropertyChangeListener {

    /**
     * Array rows paint their E.U. cells in this fixed gray, because those columns do not apply to
     * arrays.
     */
    private final EmptyRenderer blankArrayCell = new EmptyRenderer(new Color(0xADADAD));
    /**
     * Subframe counter cells take the table's grid color.
     */
    private final EmptyRenderer counterBlankCell = new EmptyRenderer();
    private final Set<String> columnUpdateProperties;

    /**
     * Creates a new <code>TelemetryMapTable</code>.
     */
    public TelemetryMapTable() {
        super();
        setFillsViewportHeight(true);
        // Columns and their group headers are built once from MapColumnModel. If JTable recreated
        // columns on a model structure change, it would discard the TableColumn objects that the
        // column groups below hold.
        setAutoCreateColumnsFromModel(false);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setRowHeight(25);
        setSurrendersFocusOnKeystroke(true);

        final MapTableUtils.TextCellRenderer cr = new MapTableUtils.TextCellRenderer();
        // String-class columns such as Name, Units, Sim Value and Comments use this renderer.
        setDefaultRenderer(String.class, cr);

        // column group used in header
        MapColumnModel columnModel = new MapColumnModel();
        // This must be installed before the getColumn calls below, which look columns up in the
        // table's current column model. getColumn throws IllegalArgumentException when no column
        // has the given identifier.
        setColumnModel(columnModel);

        MapTableUtils.Header header = new MapTableUtils.Header(columnModel);

        // Each group spans the listed columns under one caption, and the columns are found by
        // their model index used as identifier.
        ColumnGroup eu = new ColumnGroup(header.getDefaultRenderer(), "E.U. Conversion");
        eu.add(getColumn(TelemetryMapTableModel.COLUMN_EU_TYPE));
        eu.add(getColumn(TelemetryMapTableModel.COLUMN_EU_MULT));
        eu.add(getColumn(TelemetryMapTableModel.COLUMN_EU_OFFSET));
        header.addColumnGroup(eu);

        ColumnGroup subcom = new ColumnGroup(header.getDefaultRenderer(), "Subcommutation");
        subcom.add(getColumn(TelemetryMapTableModel.COLUMN_SF_DIV));
        subcom.add(getColumn(TelemetryMapTableModel.COLUMN_SF_OFFSET));
        header.addColumnGroup(subcom);

        ColumnGroup publisher = new ColumnGroup(header.getDefaultRenderer(), "Publisher");
        publisher.add(getColumn(TelemetryMapTableModel.COLUMN_UNITS));
        publisher.add(getColumn(TelemetryMapTableModel.COLUMN_THRESHOLD));
        header.addColumnGroup(publisher);

        ColumnGroup sim = new ColumnGroup(header.getDefaultRenderer(), "Commutator");
        sim.add(getColumn(TelemetryMapTableModel.COLUMN_SIM_TYPE));
        sim.add(getColumn(TelemetryMapTableModel.COLUMN_SIM_VALUE));
        header.addColumnGroup(sim);

        ColumnGroup supercomGroup = new ColumnGroup(header.getDefaultRenderer(), "Supercommutation");
        supercomGroup.add(getColumn(TelemetryMapTableModel.COLUMN_SUPERCOM_COUNT));
        supercomGroup.add(getColumn(TelemetryMapTableModel.COLUMN_SUPERCOM_WORD_INTERVAL));
        header.addColumnGroup(supercomGroup);

        ColumnGroup location = new ColumnGroup(header.getDefaultRenderer(), "Location");
        location.add(getColumn(TelemetryMapTableModel.COLUMN_WORD_OFFSET));
        location.add(getColumn(TelemetryMapTableModel.COLUMN_START_BIT));
        location.add(getColumn(TelemetryMapTableModel.COLUMN_END_BIT));
        location.add(getColumn(TelemetryMapTableModel.COLUMN_LENGTH));
        header.addColumnGroup(location);

        // Installed only after all groups have been added.
        setTableHeader(header);
        header.addMouseMotionListener(new MapColumnModel.ColumnHeaderToolTips());

        setBackground(new Color(252, 252, 252));

        // Map properties that change which columns apply. A change to any of them makes
        // propertyChange update the column model.
        List<String> props = Arrays.asList("wordsize", "lengthDisplay", "mapType", "periodic", "labelBase",
                                           "subframeId", "bitbyteorder", "wordsize", "features");
        columnUpdateProperties = Collections.unmodifiableSet(new HashSet<>(props));
    }

    /*(non-Javadoc)
     * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    @Override
    public void tableChanged(final TableModelEvent event) {
        // The superclass handles the event first. A null event or a HEADER_ROW event marks a
        // structure change, such as the one TelemetryMapTableModel.setMap fires, and after it the
        // table's sizing and focus settings are reapplied.
        super.tableChanged(event);
        if (event == null || event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            reconfigure();
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        // A map must be assigned. The subframe counter row is matched by name against the map's
        // subframe id and is checked before the array case. Only when neither supplies a renderer
        // does JTable choose one by column class.
        TableCellRenderer renderer = null;
        final TelemetryMap map = getMap();
        final String subframeId = map.getSubframeId();
        final Measurand measurand = map.getMeasurand(row);
        if (map.isSubCommutated() && subframeId.equals(measurand.getName())) {
            if (isSubframeExcludedColumn(column)) {
                renderer = counterBlankCell;
            }
        } else if (Measurand.MeasurandType.Array.equals(measurand.getType())) {
            // Array rows blank only the three E.U. columns, matched by model index so that
            // reordering columns does not move them.
            final int modelColumn = convertColumnIndexToModel(column);
            switch (modelColumn) {
                case TelemetryMapTableModel.COLUMN_EU_MULT:
                case TelemetryMapTableModel.COLUMN_EU_OFFSET:
                case TelemetryMapTableModel.COLUMN_EU_TYPE:
                    renderer = blankArrayCell;
            }
        }
        if (renderer == null) {
            renderer = super.getCellRenderer(row, column);
        }
        return renderer;
    }

    /**
     * Specifies the {@link TelemetryMap} to present in this instance.
     * @param map the measurand list to assign, <code>null</code> causes the map list to remove any assigned measurands.
     */
    public void setMap(final TelemetryMap map) {
        // The listener moves from the old map to the new one, so only the shown map drives column
        // updates. A null map leaves the table unregistered and empty.
        TelemetryMap old = getMap();
        if (old != null) {
            old.removePropertyChangeListener(this);
        }
        // This fires a structure change, which reaches tableChanged and reconfigure. The column
        // model is then updated for the new map and the settings are reapplied.
        getModel().setMap(map);
        if (map != null) {
            map.addPropertyChangeListener(this);
        }
        MapColumnModel model = getColumnModel();
        model.update(map);
        reconfigure();
    }

    /**
     * Gets the {@link TelemetryMap} assigned to this instance.
     * @return a {@link TelemetryMap} instance, or <code>null</code> if none is assigned.
     */
    public TelemetryMap getMap() {
        return getModel().getMap();
    }

    /**
     * Removes the entries associated with the indicated <code>rows</code>.
     * @param rows the (view) index measurands to remove
     */
    public void remove(final int... rows) {
        // All measurands are looked up first and removed in one call, so removing earlier rows
        // cannot shift the view indices still to be resolved. Rows without a measurand are
        // skipped, and an empty result does nothing.
        List<Measurand> list = new ArrayList<>();
        for (int ii = 0; ii < rows.length; ii++) {
            final Measurand measurand = getMeasurand(rows[ii]);
            if (measurand != null) {
                list.add(measurand);
            }
        }
        if (!list.isEmpty()) {
            TelemetryMap map = getMap();
            if (map != null) {
                map.remove(list);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JTable#setModel(javax.swing.table.TableModel)
     */
    @Override
    public void setModel(final TableModel model) {
        // getModel casts without checking, so only TelemetryMapTableModel is accepted. null also
        // fails the instanceof test and is rejected.
        if (!(model instanceof TelemetryMapTableModel)) {
            throw new IllegalArgumentException("model must be of type " + TelemetryMapTableModel.class);
        }
        super.setModel(model);
    }

    @Override
    public MapColumnModel getColumnModel() {
        return (MapColumnModel) super.getColumnModel();
    }

    @Override
    public void setColumnModel(TableColumnModel model) {
        // getColumnModel casts without checking, and createDefaultColumnModel supplies a
        // MapColumnModel so the default path passes this check.
        if (!(model instanceof MapColumnModel)) {
            throw new IllegalArgumentException("model must be of type " + TelemetryMapTableModel.class);
        }
        super.setColumnModel(model);
    }

    @Override
    public TelemetryMapTableModel getModel() {
        return (TelemetryMapTableModel) super.getModel();
    }

    /** Notifies the table model's listeners that the values of all measurands associated with the table model
     * may have changed.
     */
    public void fireTableDataChanged() {
        getModel().fireTableDataChanged();
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        final TelemetryMap map = getMap();
        if (map != null) {
            // All events are ignored while no map is assigned, as are events with no property
            // name. Only names in columnUpdateProperties update the column model.
            Optional.ofNullable(event.getPropertyName())
                    .ifPresent(s -> {
                        if (columnUpdateProperties.contains(s)) {
                            getColumnModel().update(map);
                        }
                    });
        }
    }

    /**
     * Gets the measurand shown in the given view row.
     * @param row the view row index
     * @return the measurand, or <code>null</code> if no map is assigned
     */
    public Measurand getMeasurand(final int row) {
        final TelemetryMap map = getModel().getMap();
        // row is a view index and is converted before the map is asked, so sorting or filtering
        // does not pick the wrong measurand.
        final int realRow = convertRowIndexToModel(row);
        return map == null ? null : map.getMeasurand(realRow);
    }

    /**
     * Gets the list of {@link ColumnDescriptor}s
     * controlling the configuration of this instance.
     * @return a list of descriptors that describe the current header.
     */
    public List<ColumnDescriptor> getDescriptors() {
        return getColumnModel().getDescriptors();
    }

    public void setDescriptors(List<ColumnDescriptor> descriptors) {
        getColumnModel().setVisible(descriptors);
    }

    /*(non-Javadoc)
     * @see javax.swing.JTable#getToolTipText(java.awt.event.MouseEvent)
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        String tip = null;
        Point p = event.getPoint();
        // Locate the renderer under the event location
        int hitIndex = rowAtPoint(p);
        int vidx = columnAtPoint(p);
        if (hitIndex >= 0 && vidx >= 0) {
            // prepareRenderer configures the renderer for this exact cell, so its tooltip reflects
            // that cell. A blank tooltip counts as none.
            TableCellRenderer r = getCellRenderer(hitIndex, vidx);
            Component c = prepareRenderer(r, hitIndex, vidx);
            try {
                JComponent jc = (JComponent) c;
                final String commonText = jc.getToolTipText();
                if (!ComponentUtils.isBlank(commonText)) {
                    tip = commonText;
                }
            } catch (ClassCastException e) {
                // non-JComponent renderer: fall through to the other tips
            }
        }

        // if not found above, this method will return the tip that has been set on the table.
        if (tip == null) {
            // The row lookup may fail, for example when the pointer is below the last row and
            // rowAtPoint gives -1. Any exception just means there is no counter tip.
            try {
                TelemetryMap map = getMap();
                if (map != null && map.isSubframeId(map.getMeasurand(hitIndex))) {
                    tip = "Subframe Counter";
                }
            } catch (Exception e) {
                tip = null;
            }
        }

        if (tip == null) {
            tip = super.getToolTipText(event);
        }

        return tip;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JTable#createDefaultDataModel()
     */
    @Override
    protected TableModel createDefaultDataModel() {
        TelemetryMapTableModel model = new TelemetryMapTableModel();
        // Rejected edits arrive as PROPERTY_ERROR events whose new value is the Throwable. They
        // are logged as warnings rather than thrown back into the editor.
        model.addPropertyChangeListener(TelemetryMapTableModel.PROPERTY_ERROR, event -> {
            ConfigurationUtilities.findLoggable(this)
                                      .getLogger()
                                      .log(Level.WARNING, ((Throwable) event.getNewValue()).getLocalizedMessage());
        });
        return model;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.JTable#createDefaultColumnModel()
     */
    @Override
    protected TableColumnModel createDefaultColumnModel() {
        return new MapColumnModel();
    }

    /**
     * @param column the view column index
     * @return true if column is one that does not have a sf-related value and should be blank
     */
    boolean isSubframeExcludedColumn(final int column) {
        // column is a view index. The listed columns have no meaning for the subframe counter, but
        // none of them is excluded when the map is publisher-only or has no subframe id. A map
        // must be assigned.
        final int modelColumn = convertColumnIndexToModel(column);
        boolean isExcluded = true;
        final TelemetryMap map = getMap();
        switch (modelColumn) {
            case TelemetryMapTableModel.COLUMN_SUPERCOM_COUNT:
            case TelemetryMapTableModel.COLUMN_SUPERCOM_WORD_INTERVAL:
            case TelemetryMapTableModel.COLUMN_SF_DIV:
            case TelemetryMapTableModel.COLUMN_SF_OFFSET:
            case TelemetryMapTableModel.COLUMN_EU_TYPE:
            case TelemetryMapTableModel.COLUMN_EU_MULT:
            case TelemetryMapTableModel.COLUMN_EU_OFFSET:
            case TelemetryMapTableModel.COLUMN_UNITS:
            case TelemetryMapTableModel.COLUMN_THRESHOLD:
            case TelemetryMapTableModel.COLUMN_SIM_TYPE:
            case TelemetryMapTableModel.COLUMN_SIM_VALUE:
                break;
            default:
                isExcluded = false;
                break;
        }
        final boolean publisherOnly = TelemetryMap.MapType.PublisherOnly.equals(map.getMapType());
        if (publisherOnly || map.getSubframeId() == null || map.getSubframeId().isEmpty()) {
            isExcluded = false;
        }
        return isExcluded;
    }

    private void reconfigure() {
        // Reapplied after every map assignment and structure change. The row height of 23 set here
        // replaces the 25 set in the constructor.
        setAutoResizeMode(TelemetryMapTable.AUTO_RESIZE_OFF);
        setRowHeight(23);
        setSurrendersFocusOnKeystroke(true);
    }

    /**
     * The <code>EmptyRenderer</code> is a default label renderer, returning an empty string as its value and applying
     * its own background color, or the owning table's grid color when none is given.
     */
    static class EmptyRenderer extends DefaultTableCellRenderer {

        /**
         * null selects the table's grid color at paint time.
         */
        private final Color background;

        /**
         * Creates a renderer painting cells with the given background color.
         * @param background the cell color, <code>null</code> to use the table's grid color
         */
        public EmptyRenderer(final Color background) {
            this.background = background;
        }

        public EmptyRenderer() {
            this(null);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // The value is replaced by an empty string. The background is set after the superclass
            // call, so it also overrides the selection coloring.
            Component cell = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row,
                                                                 column);
            cell.setBackground(background == null ? table.getGridColor() : background);
            return cell;
        }

    }

}
