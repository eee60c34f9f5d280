package com.sybero.util.decom;

import com.sybero.util.decom.Measurand.EngineeringUnitType;
import com.sybero.util.decom.Measurand.MeasurandType;
import com.sybero.util.decom.Measurand.Simulation;
import com.sybero.util.serial.FrameSyncUtils.BitOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Optional;

import javax.swing.table.AbstractTableModel;

/**
 * The <code>TelemetryMapTableModel</code> implements a data model for the {@link TelemetryMapTable}.
 * Each row presents one {@link Measurand} of the assigned {@link TelemetryMap}, and each column one of the
 * measurand's properties as identified by the class constants.
 */

public class TelemetryMapTableModel extends AbstractTableModel implements PropertyChangeListener {

    /**
     * Identifies the error-state changes fired by this class when an edited value is rejected.
     */
    public static final String PROPERTY_ERROR = "modelPropertyError";

    /**
     * Refers to the index property, visible in the table under the name "#".
     */
    public static final int COLUMN_INDEX = 0;
    /**
     * Refers to the name property, visible in the table under the name "Name".
     */
    public static final int COLUMN_NAME = COLUMN_INDEX + 1;
    /**
     * Refers to the measurand type property, visible in the table under the name "Type".
     */
    public static final int COLUMN_TYPE = COLUMN_INDEX + 2;
    /**
     * Refers to the word offset property, visible in the table under the name "First Word".
     */
    public static final int COLUMN_WORD_OFFSET = COLUMN_INDEX + 3;
    /**
     * Refers to the octal representation of the label value for a subcommutated parameter.
     */
    public static final int COLUMN_LABEL_OCT = COLUMN_INDEX + 4;
    /**
     * Refers to the decimal representation of the label value for a subcommutated parameter.
     */
    public static final int COLUMN_LABEL_DEC = COLUMN_INDEX + 5;
    /**
     * Refers to the start bit property, visible in the table under the name "Start Bit".
     */
    public static final int COLUMN_START_BIT = COLUMN_INDEX + 6;
    /**
     * Refers to the end bit property, visible in the table under the name "End Bit".
     */
    public static final int COLUMN_END_BIT = COLUMN_INDEX + 7;
    /**
     * Refers to the length property, visible in the table under the name "Length".
     */
    public static final int COLUMN_LENGTH = COLUMN_INDEX + 8;
    /**
     * Refers to the supercommutation count column of the measurand.
     */
    public static final int COLUMN_SUPERCOM_COUNT = COLUMN_INDEX + 9;
    /**
     * Refers to the supercommutation word interval column of the measurand.
     */
    public static final int COLUMN_SUPERCOM_WORD_INTERVAL = COLUMN_INDEX + 10;
    /**
     * Refers to the subframe divisor property.
     */
    public static final int COLUMN_SF_DIV = COLUMN_INDEX + 11;
    /**
     * Refers to the subframe offset property.
     */
    public static final int COLUMN_SF_OFFSET = COLUMN_INDEX + 12;
    /**
     * Refers to the bit/byte order property.
     */
    public static final int COLUMN_BIT_ORDER = COLUMN_INDEX + 13;
    /**
     * Refers to the EU Type property, visible in the table under the name "Type".
     */
    public static final int COLUMN_EU_TYPE = COLUMN_INDEX + 14;
    /**
     * Refers to the EU Multiplier property, visible in the table under the name "Multiplier/Formula".
     */
    public static final int COLUMN_EU_MULT = COLUMN_INDEX + 15;
    /**
     * Refers to the EU Offset property, visible in the table under the name "Offset".
     */
    public static final int COLUMN_EU_OFFSET = COLUMN_INDEX + 16;
    /**
     * Refers to the Periodic property, visible in the table under the name "Periodic".
     */
    public static final int COLUMN_PERIODIC = COLUMN_INDEX + 17;
    /**
     * Refers to the Units property, visible in the table under the name "Units".
     */
    public static final int COLUMN_UNITS = COLUMN_INDEX + 18;
    /**
     * Refers to the Threshold property, visible in the table under the name "Threshold".
     */
    public static final int COLUMN_THRESHOLD = COLUMN_INDEX + 19;
    /**
     * Refers to the Simulation Type property, visible in the table under the name "Sim Type".
     */
    public static final int COLUMN_SIM_TYPE = COLUMN_INDEX + 20;
    /**
     * Refers to the Simulation Value property, visible in the table under the name "Sim Value".
     */
    public static final int COLUMN_SIM_VALUE = COLUMN_INDEX + 21;
    /**
     * Refers to the Comment property, visible in the table under the name "Comments".
     */
    public static final int COLUMN_COMMENT = COLUMN_INDEX + 22;

    /**
     * 23 columns, indices 0 to 22. The count is derived from the last constant, so a column added
     * after COLUMN_COMMENT must become the base here or getColumnCount will not cover it.
     */
    private static final int COLUMN_COUNT = COLUMN_COMMENT + 1;

    /**
     * The table model's index virtual property name, "<code>#</code>", and not associated with an actual bean property.
     */
    public static final String PROPERTY_INDEX = "#";

    /** The measurand identifier property. */
    public static final String PROPERTY_NAME = "Name";

    /** The measurand data representation property. */
    public static final String PROPERTY_TYPE = "Type";

    /** The measurand word offset property. */
    public static final String PROPERTY_WORD_OFFSET = "First Word";

    /** The head-display of the subcommutation octal label value. */
    public static final String PROPERTY_LABEL_OCT = "<html>Label<br>(Octal)";

    /** The head-display of the subcommutation decimal label value. */
    public static final String PROPERTY_LABEL_DEC = "<html>Label<br>(Decimal)";

    /** The measurand starting bit offset property. */
    public static final String PROPERTY_START_BIT = "Start Bit";

    /** The measurand ending bit offset property. */
    public static final String PROPERTY_END_BIT = "End Bit";

    /** The measurand bit length property. */
    public static final String PROPERTY_LENGTH = "Length";

    /** The measurand bit order property. */
    public static final String PROPERTY_BIT_ORDER = "<html>Bit/Byte<br>Order";

    /** The measurand engineering unit type property. */
    public static final String PROPERTY_EU_TYPE = "Type";

    /** The measurand engineering unit multiplier property. */
    public static final String PROPERTY_EU_MULTIPLIER = "<html>Multiplier<br>Formula";

    /** The measurand engineering unit offset property. */
    public static final String PROPERTY_EU_OFFSET = "Offset";

    /** The Units property. */
    public static final String PROPERTY_UNITS = "Units";

    /** The Threshold property. */
    public static final String PROPERTY_THRESHOLD = "Threshold";

    /** The Periodic property. */
    public static final String PROPERTY_PERIODIC = "Periodic";

    /** The frame interval displayed to the user for periodics */
    public static final String PROPERTY_FRAME_INTERVAL = "<html>Frame<br>Interval";

    /** The first frame assignment for a periodic subframe. */
    public static final String PROPERTY_FIRST_FRAME = "<html>First<br>Frame";

    /** The Supercommutation Count property. */
    public static final String PROPERTY_SUPERCOM_COUNT = "Count";

    /** The Supercommutation Word Interval property. */
    public static final String PROPERTY_SUPERCOM_WORDINTERVAL ="<html>Word<br>Interval";

    /** The Supercommutation Bit Interval property. */
    public static final String PROPERTY_SUPERCOM_BITINTERVAL = "Bit Interval";

    /** The Simulation Type property. */
    public static final String PROPERTY_SIMULATION_TYPE = "Sim Type";

    /** The Simulation Value property. */
    public static final String PROPERTY_SIMULATION_VALUE = "Sim Value";

    /** The comments property. */
    public static final String PROPERTY_COMMENTS = "Comments";

    /**
     * Carries this model's own events, such as PROPERTY_ERROR, separately from the
     * TableModelListener events of AbstractTableModel.
     */
    private final PropertyChangeSupport support;

    /**
     * Fixed at COLUMN_COUNT whether or not a map is assigned.
     */
    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    /**
     * The assigned map; null means the table has no rows.
     */
    private TelemetryMap model = null;

    public TelemetryMapTableModel() {
        support = new PropertyChangeSupport(this);
    }

    /**
     * Registers a listener that will be notified of property changes fired by this model, such as
     * {@link #PROPERTY_ERROR}.
     * If <code>listener</code> is already on the list of listeners, it will be notified twice.
     * @param listener The PropertyChangeListener to be added
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener that was previously registered with this model.
     *
     * @param listener The PropertyChangeListener to be removed
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Registers a listener that will be notified when the named property of this model changes.
     * If <code>listener</code> is already on the list of listeners, it will be notified twice.
     *
     * @param propertyName The name of the property listened for
     * @param listener The PropertyChangeListener to be added
     * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a property change listener that was previously registered for the named property.
     *
     * @param propertyName The name of the property whose changes were listened for
     * @param listener The PropertyChangeListener to be removed
     * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
     **/
    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        final TelemetryMap map = getMap();
        // No map means an empty table.
        return map == null ? 0 : map.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        Object value = null;
        final TelemetryMap map = getMap();
        // Rows at or past the map size, and any row while no map is assigned, read as null instead
        // of failing.
        if (map != null && rowIndex < map.size()) {
            final Measurand measurand = map.getMeasurand(rowIndex);
            // Read once up front, because the multiplier column shows either a formula or a number
            // depending on it.
            final EngineeringUnitType eutype = measurand.getEngineeringUnitsType();
            switch (columnIndex) {
                // The index column shows the model row, not a stored property.
                case COLUMN_INDEX:
                    value = rowIndex;
                    break;
                case COLUMN_NAME:
                    value = measurand.getName();
                    break;
                case COLUMN_TYPE:
                    value = measurand.getType();
                    break;
                case COLUMN_WORD_OFFSET:
                    value = measurand.getWordOffset();
                    break;
                case COLUMN_LABEL_OCT: {
                    // A subframe divisor of 1 means the measurand is not labelled, so both label
                    // columns read blank.
                    if (measurand.getSubframeDivisor() == 1) {
                        value = "";
                    } else {
                        // pad octal labels to at least three digits
                        String s = Integer.toString(measurand.getSubframeOffset(), 8);
                        // Examples: offset 5 is "5", shown as "005"; offset 10 is "12", shown as
                        // "012"; offset 64 is "100" and stays as is.
                        switch (s.length()) {
                            case 1:
                                s = "00" + s;
                                break;
                            case 2:
                                s = "0" + s;
                                break;
                            default:
                                break;
                        }
                        value = s;
                    }
                }
                break;
                case COLUMN_LABEL_DEC: {
                    if (measurand.getSubframeDivisor() == 1) {
                        value = "";
                    } else {
                        // Same blank rule as the octal label, with the offset shown in base 10.
                        value = Integer.toString(measurand.getSubframeOffset(), 10);
                    }
                }
                break;
                case COLUMN_START_BIT:
                    value = measurand.getStartBit();
                    break;
                case COLUMN_END_BIT:
                    value = measurand.getEndBit();
                    break;
                case COLUMN_LENGTH:
                    value = measurand.getLength();
                    break;
                case COLUMN_SUPERCOM_COUNT:
                    value = measurand.getSuperComCount();
                    break;
                case COLUMN_SUPERCOM_WORD_INTERVAL:
                    value = measurand.getSuperComWordInterval();
                    break;
                case COLUMN_SF_DIV:
                    value = measurand.getSubframeDivisor();
                    break;
                case COLUMN_SF_OFFSET:
                    value = measurand.getSubframeOffset();
                    break;
                case COLUMN_BIT_ORDER:
                    value = measurand.getOrder();
                    break;
                case COLUMN_EU_TYPE:
                    value = eutype;
                    break;
                case COLUMN_EU_MULT:
                    // The same column holds a formula string for the Formula E.U. type and the
                    // numeric multiplier otherwise.
                    value = eutype == EngineeringUnitType.Formula
                            ? measurand.getEngineeringUnitsFormula()
                            : measurand.getEngineeringUnitsMultiplier();
                    break;
                case COLUMN_EU_OFFSET:
                    value = measurand.getEngineeringUnitsOffset();
                    break;
                case COLUMN_PERIODIC:
                    value = measurand.isPeriodic();
                    break;
                case COLUMN_UNITS:
                    value = measurand.getUnits();
                    break;
                case COLUMN_THRESHOLD:
                    value = measurand.getThreshold();
                    break;
                case COLUMN_SIM_TYPE:
                    value = measurand.getSimType();
                    break;
                case COLUMN_SIM_VALUE:
                    value = measurand.getSimValue();
                    break;
                case COLUMN_COMMENT:
                    value = measurand.getComment();
                    break;
                default:
                    throw new IndexOutOfBoundsException("Column " + columnIndex + " out of range.");
            }
        }
        return value;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final TelemetryMap map = getMap();
        // Edits to rows past the map size, or made while no map is assigned, are dropped silently.
        if (map != null && rowIndex < map.size()) {
            boolean needAll = false;
            final Measurand measurand = map.getMeasurand(rowIndex);
            // The E.U. type as it was before the edit decides how COLUMN_EU_MULT values are
            // stored.
            final EngineeringUnitType type = measurand.getEngineeringUnitsType();
            // COLUMN_INDEX has no case and falls to the throwing default, and isCellEditable keeps
            // that column read-only. Numeric columns need a non-null Number, and typed columns
            // need a value of the matching class, or the cast throws.
            switch (columnIndex) {
                case COLUMN_NAME:
                    String name = (String) aValue;
                    // Surrounding blanks are dropped and null is passed through. A rename
                    // refreshes every row, because the table picks the subframe counter row by
                    // comparing names with the map's subframe id.
                    name = name == null ? name : name.trim();
                    measurand.setName(name);
                    needAll = true;
                    break;
                case COLUMN_TYPE:
                    // The subframe counter row may not become an array. That edit is reported as a
                    // PROPERTY_ERROR event instead of being thrown, and the measurand keeps its
                    // old type.
                    if (map.isSubframeId(measurand) && MeasurandType.Array.equals(((MeasurandType) aValue))) {
                        IllegalArgumentException e =
                                new IllegalArgumentException("Subframe Counter must be an integer type");
                        support.firePropertyChange(PROPERTY_ERROR, this, e);
                    } else {
                        measurand.setType((MeasurandType) aValue);
                    }
                    break;
                case COLUMN_WORD_OFFSET:
                    measurand.setWordOffset(((Number) aValue).intValue());
                    break;
                case COLUMN_LABEL_OCT: {
                    // A blank or null label clears it by setting divisor 1 and offset 0, which
                    // getValueAt shows as blank.
                    if(aValue == null || ((String) aValue).trim().isEmpty() ) {
                        measurand.setSubframeDivisor(1);
                        measurand.setSubframeOffset(0);
                    } else {
                        // Any label sets the divisor to 256. The text is parsed in base 8, so
                        // "017" gives offset 15, and non-octal text throws NumberFormatException.
                        measurand.setSubframeDivisor(256);
                        measurand.setSubframeOffset(Integer.parseInt((String) aValue, 8));
                    }
                }
                break;
                case COLUMN_LABEL_DEC:  {
                    if(aValue == null || ((String) aValue).trim().isEmpty() ) {
                        measurand.setSubframeDivisor(1);
                        measurand.setSubframeOffset(0);
                    } else {
                        // Same as the octal column but parsed in base 10, so "17" gives offset 17.
                        measurand.setSubframeDivisor(256);
                        measurand.setSubframeOffset(Integer.parseInt((String) aValue, 10));
                    }
                }

                break;
                case COLUMN_START_BIT: {
                    // preserve length when the map displays lengths
                    int length = measurand.getLength();
                    measurand.setStartBit(((Number) aValue).intValue());
                    // Without length display, the length left by setStartBit stands.
                    if (map.isLengthDisplay()) {
                        measurand.setLength(length);
                    }
                    // Edits to the bit position refresh every row rather than only this one.
                    needAll = true;
                    break;
                }
                case COLUMN_END_BIT:
                    measurand.setEndBit(((Number) aValue).intValue());
                    needAll = true;
                    break;
                case COLUMN_LENGTH:
                    measurand.setLength(((Number) aValue).intValue());
                    needAll = true;
                    break;
                case COLUMN_SUPERCOM_COUNT:
                    measurand.setSuperComCount(((Number) aValue).intValue());
                    break;
                case COLUMN_SUPERCOM_WORD_INTERVAL:
                    measurand.setSuperComWordInterval(((Number) aValue).intValue());
                    break;
                case COLUMN_SF_DIV:
                    measurand.setSubframeDivisor(((Number) aValue).intValue());
                    break;
                case COLUMN_SF_OFFSET:
                    measurand.setSubframeOffset(((Number) aValue).intValue());
                    break;
                case COLUMN_BIT_ORDER:
                    measurand.setOrder(((BitOrder) aValue));
                    break;
                case COLUMN_EU_TYPE:
                    measurand.setEngineeringUnitsType(((EngineeringUnitType) aValue));
                    break;
                case COLUMN_EU_MULT:
                    if (type == EngineeringUnitType.Formula) {
                        // The Formula type stores the edit as text; every other type needs a
                        // Number.
                        measurand.setEngineeringUnitsFormula(String.valueOf(aValue));
                    } else {
                        measurand.setEngineeringUnitsMultiplier(((Number) aValue).doubleValue());
                    }
                    break;
                case COLUMN_EU_OFFSET:
                    measurand.setEngineeringUnitsOffset(((Number) aValue).doubleValue());
                    break;
                case COLUMN_PERIODIC:
                    measurand.setPeriodic((Boolean) aValue);
                    break;
                case COLUMN_UNITS:
                    measurand.setUnits(((String) aValue));
                    break;
                case COLUMN_THRESHOLD:
                    measurand.setThreshold(((Number) aValue).doubleValue());
                    break;
                case COLUMN_SIM_TYPE:
                    measurand.setSimType(((Simulation) aValue));
                    break;
                case COLUMN_SIM_VALUE:
                    measurand.setSimValue(((String) aValue));
                    break;
                case COLUMN_COMMENT:
                    measurand.setComment((String) aValue);
                    break;
                default:
                    throw new IndexOutOfBoundsException("Column " + columnIndex + " out of range.");
            }
            // Edits flagged above refresh all rows, and the rest repaint only the edited row. A
            // rejected type edit still refreshes its row.
            if (needAll) {
                fireTableDataChanged();
            } else {
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // A map must be assigned; without one there are no rows to ask about. The index column is
        // never editable.
        boolean editable = true;
        final TelemetryMap map = getMap();
        final Measurand measurand = getMeasurand(rowIndex);
        switch (columnIndex) {
            case COLUMN_INDEX:
                editable = false;
                break;
            default: {
                // On the subframe counter row, every column that isSFCounterField lists is locked,
                // including all three E.U. columns.
                if (map.isSubframeId(measurand)) {
                    editable = !isSFCounterField(columnIndex);
                } else {
                    final EngineeringUnitType eutype = measurand.getEngineeringUnitsType();
                    final MeasurandType type = measurand.getType();
                    // Array measurands cannot edit any E.U. column. Otherwise the multiplier or
                    // formula is editable unless the type is None, and the offset is editable only
                    // for ScaleOffset.
                    switch (columnIndex) {
                        case COLUMN_EU_TYPE:
                            editable = !MeasurandType.Array.equals(type);
                            break;
                        case COLUMN_EU_MULT:
                            editable = !MeasurandType.Array.equals(type)
                                       && !EngineeringUnitType.None.equals(eutype);
                            break;
                        case COLUMN_EU_OFFSET:
                            editable = !MeasurandType.Array.equals(type)
                                       && EngineeringUnitType.ScaleOffset.equals(eutype);
                            break;
                    }
                }
            }
        }
        return editable;
    }

    @Override
    public Class getColumnClass(final int columnIndex) {
        Class clazz;

        // JTable chooses default renderers and editors by this class, so each class must match
        // what getValueAt returns and what setValueAt casts.
        switch (columnIndex) {
            case COLUMN_INDEX:
                clazz = Integer.class;
                break;
            case COLUMN_NAME:
            case COLUMN_UNITS:
            case COLUMN_SIM_VALUE:
            case COLUMN_COMMENT:
                clazz = String.class;
                break;
            case COLUMN_TYPE:
                clazz = MeasurandType.class;
                break;
            case COLUMN_WORD_OFFSET:
            case COLUMN_START_BIT:
            case COLUMN_END_BIT:
            case COLUMN_LENGTH:
            case COLUMN_SF_DIV:
            case COLUMN_SUPERCOM_COUNT:
            case COLUMN_SUPERCOM_WORD_INTERVAL:
            case COLUMN_SF_OFFSET:
                clazz = Integer.class;
                break;
            case COLUMN_LABEL_DEC:
            case COLUMN_LABEL_OCT:
                clazz = String.class;
                break;
            case COLUMN_BIT_ORDER:
                clazz = BitOrder.class;
                break;
            case COLUMN_EU_TYPE:
                clazz = EngineeringUnitType.class;
                break;
            case COLUMN_EU_MULT:
                // Mapping this column to TelemetryMap.class gives it the renderer and editor the
                // table holds for that class, because its value may be either a formula string or
                // a number.
                clazz = TelemetryMap.class;    //for formula
                break;
            case COLUMN_EU_OFFSET:
            case COLUMN_THRESHOLD:
                clazz = Double.class;
                break;
            case COLUMN_PERIODIC:
                clazz = Boolean.class;
                break;
            case COLUMN_SIM_TYPE:
                clazz = Simulation.class;
                break;
            default:
                // Any index outside 0 to 22 throws, matching getValueAt and setValueAt.
                throw new IndexOutOfBoundsException("Column " + columnIndex + " out of range.");
        }

        return clazz;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Refreshes all rows through a single call to {@link #fireTableDataChanged()} when a property of the
     * {@link TelemetryMap} linked to this instance that affects the displayed values changes.
     *
     * @param evt the description of the property change.
     * @see #fireTableDataChanged()
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        //wordsize within measurands looks like wordsize of map, so events on wordsize need to be listened for here.
        final String name = evt.getPropertyName();
        // Only changes to the measurand list and to the listed map properties refresh the rows.
        // Everything else, including mapType, is ignored here.
        final boolean changePoint = !"mapType".equals(name);
        if ("measurands".equals(name)
            || (changePoint && "subframeId".equals(name))
            || (changePoint && "firstBitOffset".equals(name))
            || (changePoint && "firstWordOffset".equals(name))
            || (changePoint && "wordsize".equals(name))
            || (changePoint && "subframeOffset".equals(name))) {
            fireTableDataChanged();
        }
    }

    /**
     * Gets the measurand at the given model row.
     * @param row the model row index
     * @return the measurand, or <code>null</code> if no map is assigned
     */
    public Measurand getMeasurand(final int row) {
        final TelemetryMap map = getMap();
        // row is a model index, and no conversion from view order happens here.
        return map == null ? null : map.getMeasurand(row);
    }

    /**
     * Specifies a map to assign to this instance.
     *
     * @param model the map value to assign, <code>null</code> to remove the bindings.
     */
    public void setMap(final TelemetryMap model) {
        final TelemetryMap old = getMap();
        // The listener moves from the old map to the new one around the swap, so a replaced map no
        // longer reaches this model.
        Optional.ofNullable(old)
                .ifPresent(m -> m.removePropertyChangeListener(this));
        this.model = model;
        Optional.ofNullable(model).ifPresent(m -> m.addPropertyChangeListener(this));
        // This is a structure change rather than a data change, so the table receives a HEADER_ROW
        // event and reapplies its settings.
        fireTableStructureChanged();
    }

    /**
     * Gets the table model's {@link TelemetryMap} map data.
     * @return a map instance, or <code>null</code> if none is assigned.
     */
    public TelemetryMap getMap() {
        return model;
    }

    /**Checks to see whether this column is not used for a Subframe Counter.*/
    static boolean isSFCounterField(int columnIndex) {
        // Returns true for the columns that do not apply to a subframe counter, and isCellEditable
        // makes exactly these read-only on that row.
        boolean isSFCounter;
        switch (columnIndex) {
            case COLUMN_LABEL_DEC:
            case COLUMN_LABEL_OCT:
            case COLUMN_SUPERCOM_COUNT:
            case COLUMN_SUPERCOM_WORD_INTERVAL:
            case COLUMN_SF_DIV:
            case COLUMN_SF_OFFSET:
            case COLUMN_EU_TYPE:
            case COLUMN_EU_MULT:
            case COLUMN_EU_OFFSET:
            case COLUMN_UNITS:
            case COLUMN_THRESHOLD:
            case COLUMN_SIM_TYPE:
            case COLUMN_SIM_VALUE:
                isSFCounter = true;
                break;
            default:
                isSFCounter = false;
                break;
        }
        return isSFCounter;
    }

}
