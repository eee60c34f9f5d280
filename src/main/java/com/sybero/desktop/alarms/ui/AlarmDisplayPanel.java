package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.ui.SwingUpdatePanel;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

/**
 * A panel that displays the alarm table.
 */
public class AlarmDisplayPanel extends SwingUpdatePanel {

    private final AlarmDisplayTable table = new AlarmDisplayTable();
    private final JScrollPane tableScrollPane = new JScrollPane();

    /**
     * Creates a new instance.
     */
    public AlarmDisplayPanel() {
        // setup
        setLayout(new BorderLayout());

        // add table
        tableScrollPane.setName("tableScrollPane");
        add(tableScrollPane, BorderLayout.CENTER);

        // setup the data table
        tableScrollPane.setViewportView(table);

        // Starts updating at once. The owning frame switches this off when iconified or closed,
        // and back on when shown.
        setUpdating(true);
    }

    /** {@inheritDoc} */
    @Override public void stateChanged(ChangeEvent e) {
        // Skips repainting an empty table on each state change.
        if (table.getRowCount() > 0)
            table.repaint();
    }

    /**
     * Reloads the viewer.
     */
    public void reload() {
        // Refreshes every row rather than single rows; the refresh runs through scheduleSwing.
        DesktopUtils.scheduleSwing(() -> table.getModel().fireTableDataChanged());
    }
}
