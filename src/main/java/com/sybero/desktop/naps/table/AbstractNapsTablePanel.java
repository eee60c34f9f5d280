/*
 * Wraps a NAPS table in a scroll pane and exposes its display settings, server link, subscription
 * and column layout, mostly by delegating to the table. One popup menu opens from both the table
 * body and its header. The updating flag inherited from SwingUpdatePanel is switched on by
 * subscribe, off by close, and held off for a moment by nonUpdatingTask while pause or column
 * changes are applied. While paused, the table sits on a gray background and change events no
 * longer repaint it. Subclasses supply the JSON configuration that log writes out.
 */
package com.sybero.desktop.naps.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.ui.SwingUpdatePanel;
import com.sybero.desktop.ui.SwingViolationException;
import com.sybero.desktop.util.JsonSupplier;

import jakarta.json.JsonObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Closeable;
import java.util.Collection;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Optional JPanel/container for a NapsTable that also will provide access to the menu
 *
 */
abstract public class AbstractNapsTablePanel<Table extends AbstractNapsTable> extends SwingUpdatePanel implements Closeable, ServerContext, JsonSupplier
{
    // Our NAPS table
    private final Table napsTable;
    private final JScrollPane pane;
    private boolean paused = false;
    /**
     * Background used while paused, read from the look-and-feel defaults once per panel.
     */
    private final Color grayed  = UIManager.getColor("Generic.pausedBackground");
    /**
     * Normal table background, put back when pause ends.
     */
    private final Color defTblBg;
    /**
     * Construct a wrapper around a NapsTable
     *
     * @param table The table to display
     * @param menu The popup menu shown on the table and its header
     */
    public  AbstractNapsTablePanel(Table table, JPopupMenu menu)
    {
        setLayout(new BorderLayout());
        // Falls back to white when the look and feel defines no Table.background, so unpausing
        // always has a colour to restore.
        this.defTblBg = Optional.ofNullable(UIManager.getColor("Table.background")).orElse(Color.white);
        this.napsTable = table;
        JTableHeader header = this.napsTable.getTableHeader();

        // Set up the scrolled area
        this.pane = new JScrollPane(this.napsTable);
        add(pane, BorderLayout.CENTER);

        // Shows the shared menu at the mouse position relative to the clicked component; one
        // instance is attached to the header and one to the table.
        class MouseMenuAdapter extends MouseAdapter
        {
            private final Component invoker;
            public MouseMenuAdapter(Component invoker)
            {
                this.invoker = invoker;
            }
            @Override
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
            }

            /**
             * Both press and release are checked because platforms differ in which of the two
             * reports the popup trigger.
             */
            private void maybeShowPopup(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    menu.show(invoker, e.getX(), e.getY());
                }
            }
        }
        // Set up the popup menu for the header and the table
        header.addMouseListener(new MouseMenuAdapter(header));
        this.napsTable.addMouseListener(new MouseMenuAdapter(this.napsTable));

        // Scroll to the bottom of the table
        this.napsTable.scrollRectToVisible(this.napsTable.getCellRect(this.napsTable.getRowCount() - 1, 0, true));
    }

    @Override
    abstract public JsonObject getJsonValue();

    public ColumnProperties sort()
    {
        return getTable().sort();
    }

    /**
     * Updating is switched off first, then the table is closed and its server cleared; subscribe
     * does the reverse order.
     */
    @Override
    public void close()
    {
        setUpdating(false);
        getTable().close();
        getTable().setServer(null);
    }

    /**
     * Change notifications are ignored while paused, so a paused table is not repainted by them.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        if (!isPaused())
        {
            napsTable.repaint();
        }
    }

    public Table getTable()
    {
        return napsTable;
    }
    public void setConnectionEventHandler(Consumer<PublicationConnectionEvent> eventHandler)
    {
        getTable().setConnectionEventHandler(eventHandler);
    }
    public Consumer<PublicationConnectionEvent> getConnectionEventHandler ()
    {
        return getTable().getConnectionEventHandler();
    }
    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Does nothing when the state is unchanged. The background swaps at once, while the table's
     * own pause flag and the property event run inside nonUpdatingTask. The event's old value is
     * simply the negation because this point is reached only on a real change.
     */
    public void setPaused(boolean paused) throws SwingViolationException
    {
        // If this check throws, the method leaves before any state changes.
        SwingHistoryTableModel.onSwingCheck();
        if (this.paused != paused)
        {
            this.paused = paused;
            napsTable.setBackground(paused ? grayed : defTblBg);
            nonUpdatingTask(() ->
            {
                getTable().setPaused(paused);
                firePropertyChange("paused", !paused, paused);
            });
        }
    }

    public boolean isShowTimestamp()
    {
        return getTable().isShowTimestamp();
    }

    public void setShowTimestamp(boolean showTimestamp)
    {
        getTable().setShowTimestamp(showTimestamp);
    }

    public TimeFormat getTimeFormat()
    {
        return getTable().getTimeFormat();
    }

    public void setTimeFormat(TimeFormat format)
    {
        getTable().setTimeFormat(format);
    }

    public boolean isShowTimezone()
    {
        return getTable().isShowTimezone();
    }

    public void setShowTimezone(boolean showTimezone)
    {
        getTable().setShowTimezone(showTimezone);
    }

    public String getTimeZone()
    {
        return getTable().getTimeZone();
    }

    public void setTimeZone(String timeZoneID)
    {
        getTable().setTimeZone(timeZoneID);
    }

    public Collection<String> getSelectedPublications()
    {
        return getTable().getSelectedPublications();
    }

    public void clear()
    {
        getTable().clear();
    }

    public void chart()
    {
        napsTable.chart();
    }

    @Override
    public GenesisServer getServer()
    {
        return getTable().getServer();
    }

    @Override
    public void setServer(GenesisServer server)
    {
        getTable().setServer(server);
    }

    /**
     * Updating is switched on only after the table's subscribe returns without throwing.
     */
    public void subscribe()
    {
        getTable().subscribe();
        setUpdating(true);
    }

    public ColumnProperties getColumnProperties()
    {
        return getTable().getColumnProperties();
    }

    public int publications()
    {
        return getTable().getPublicationCount();
    }

    /**
     * Widths are captured first because turning on auto-create columns lets the table rebuild its
     * columns. They are put back only when publications() equals properties.size(), e.g. both 4;
     * setColumnWidths still refuses them if the column model then has a different column count.
     */
    public void setColumnProperties(ColumnProperties properties) throws SwingViolationException
    {
        int[] widths = getColumnWidths();
        nonUpdatingTask(()->
        {
            napsTable.setAutoCreateColumnsFromModel(true);
            getTable().setColumnProperties(properties);
            // Re-applies the current timestamp setting after the new properties are in place.
            setShowTimestamp(isShowTimestamp());
        });
        if (publications() == properties.size())
        {
            setColumnWidths(widths);
        }
    }

    public int[] getColumnWidths()
    {
        TableColumnModel model = napsTable.getColumnModel();
        int[] widths = new int[model.getColumnCount()];
        for (int i = 0; i < widths.length; i++)
        {
            widths[i] = model.getColumn(i).getPreferredWidth();
        }
        return widths;
    }

    /**
     * Returns false and changes nothing when the array length differs from the column count, e.g.
     * 3 widths against 4 columns.
     */
    public boolean setColumnWidths(int[] widths)
    {
        TableColumnModel model = napsTable.getColumnModel();
        if (model.getColumnCount() != widths.length) return false;
        for (int i = 0; i < widths.length; i++)
        {
            model.getColumn(i).setPreferredWidth(widths[i]);
        }
        return true;
    }

    /**
     * Restores whatever updating state held before, even when the task throws; a nested call
     * captures the outer call's off state and restores that.
     */
    protected void nonUpdatingTask(Runnable task) throws SwingViolationException
    {
        boolean was = isUpdating();
        try
        {
            setUpdating(false); // stop swing while we do other stuff in a callback, then restore prior state
            task.run();
        }
        finally
        {
            setUpdating(was);
        }
    }

    /**
     * Logs the subclass's JSON configuration at DATA level, tagged with this panel as the id.
     */
    public void log()
    {
        LogMessageBuilder.create(LevelInfo.DATA).id(this).add("config", getJsonValue()).log();
    }

}
