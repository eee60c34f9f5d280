package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.Limit;
import com.sybero.desktop.ui.UIUtils;

import java.awt.Button;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * A table model to display alarms.
 */
public class AlarmDisplayModel extends UIUtils.AbstractTableModelEx {

    /**
     * Alarm table row hint.
     */
    public static final String HINT_ROW = "hintAlarmTableRow";

    /**
     * The alarm list.
     */
    private final ArrayList<Alarm> alarms = new ArrayList<>();

    /**
     * A change listener that detects changes in alarm trigger status.
     */
    private final PropertyChangeListener triggerListener = this::doTriggerUpdate;

    /**
     * A change listener that detects changes to the alarm manager.
     */
    private final PropertyChangeListener managerListener = this::doManagerUpdate;

    /**
     * Creates a new instance.
     */
    public AlarmDisplayModel() {
        rebuild();
        AlarmManager.getDefault().addPropertyChangeListener(managerListener);
    }

    /**
     * Returns the alarm at the table row index.
     * @param row The table row index.
     * @return An alarm.
     */
    public Alarm getAlarm(int row) {
        return alarms.get(row);
    }

    /** {@inheritDoc} */
    @Override public int getRowCount() {
        return alarms.size();
    }

    /** {@inheritDoc} */
    @Override public boolean isCellEditable(int row, int column) {
        // Column 3 is "Latched"; only alarms latched with the Latched trigger type allow editing
        // it.
        if (column == 3)
            return getAlarm(row).isLatched(Limit.TriggerType.Latched);
        return false;
    }

    /** {@inheritDoc} */
    @Override public Object getValueAt(int row, int column) {
        // Every column gets the same trigger info object; the column's declared class decides how
        // it is shown.
        return getAlarm(row).getTriggerInfo();
    }

    @Override protected UIUtils.ColumnInfo[] createColumns() {
        return new UIUtils.ColumnInfo[]{
                UIUtils.ColumnInfo.create("Name", String.class),
                UIUtils.ColumnInfo.create("Value", Comparable.class),
                UIUtils.ColumnInfo.create("State", Level.class),
                UIUtils.ColumnInfo.create("Latched", Button.class),
        };
    }

    /**
     * Rebuilds the alarm model.
     */
    private void rebuild() {
        // remove old listeners
        for (Alarm alarm : alarms) {
            // Detaches from alarms that may no longer be listed and sets their row hint to -1, so
            // a late trigger event from them updates no row.
            alarm.removePropertyChangeListener("hintLiveTriggered", triggerListener);
            alarm.removePropertyChangeListener("hintTriggered", triggerListener);
            alarm.setValue(HINT_ROW, -1, false);
        }
        alarms.clear();

        // rebuild index
        int index = 0;
        List<Alarm> list = AlarmManager.getDefault().getAlarms();
        for (Alarm alarm : list) {
            alarms.add(alarm);
            // The row index is stored on the alarm so a trigger event can refresh just its row
            // without searching the list; for example, the third alarm gets 2.
            alarm.setValue(HINT_ROW, index++, false);
        }

        // attach new listeners
        for (Alarm alarm : alarms) {
            alarm.addPropertyChangeListener("hintLiveTriggered", triggerListener);
            alarm.addPropertyChangeListener("hintTriggered", triggerListener);
        }

        fireTableDataChanged();
    }

    /**
     * Listens for changes to the alarm manager and keeps the table model in sync.
     * @param event The property change event.
     */
    private void doManagerUpdate(PropertyChangeEvent event) {
        switch (event.getPropertyName()) {
            case "managerMoveAlarmManager":
            case "managerStructureAlarmManager":
                // The rebuild is posted to the Swing thread because it replaces the list the table
                // reads there.
                SwingUtilities.invokeLater(this::rebuild);
                break;
            case "managerCommitAlarmManager":
                // A commit keeps the same alarms, so only the cell data is refreshed.
                SwingUtilities.invokeLater(this::fireTableDataChanged);
                break;
        }
    }

    /**
     * Detects and handles alarm triggers on the swing dispatch thread.
     * @param event The property change event.
     */
    private void doTriggerUpdate(PropertyChangeEvent event) {
        // Row updates are fired only on the Swing thread; events from other threads are re-posted
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            Alarm alarm = (Alarm) event.getSource();

            // only do changed rows
            int row = (Integer) alarm.getHint(HINT_ROW, -1);
            if (row >= 0)
                fireTableRowsUpdated(row, row);
        } else
            SwingUtilities.invokeLater(() -> doTriggerUpdate(event));
    }
}
