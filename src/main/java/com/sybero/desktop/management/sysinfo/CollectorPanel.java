/*
 * A Swing panel lets the user choose which servers carrying the hintSybeRoServer hint go into a
 * diagnostic collection, with per-server log and snapshot choices, a bundle name, a
 * minimal-collection flag and an optional application-log flag. The constructor builds a table
 * model over those servers, registers one shared property-change handler on each server so
 * renames, state changes and hint changes refresh the table, and starts a background search for
 * application log files. Pressing Save gathers the rows marked Include into a CollectionResult and
 * fires it as the new value of "propertyValue", so whoever listens on this panel receives the
 * selection. Until dispose is called, the handler stays registered on every listed server.
 */
package com.sybero.desktop.management.sysinfo;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.ui.Log4jConfiguration;
import com.sybero.desktop.ui.PropertyChangeConsumerSupport;
import com.sybero.desktop.ui.UIUtils;
import com.sybero.desktop.ui.table.ServerRenderer;
import com.sybero.desktop.ui.table.TriState;
import com.sybero.desktop.ui.table.TriStateTable;
import com.sybero.desktop.ui.table.TriStateTableModel;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.text.HintingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CollectorPanel extends JPanel implements Disposable
{
    /**
     * Holds what the user chose when Save was pressed; doCollect builds one and fires it as a
     * property change. The constructor stores the given collection reference as is.
     */
    static class CollectionResult
    {
        private final Collection<CollectorManager.CollectionInfo> included;
        private final boolean appLogIncluded;
        private final boolean minimalDataCollection;
        private final String id;

        public CollectionResult(String id, boolean appLogIncluded, boolean minimalDataCollection, Collection<CollectorManager.CollectionInfo> included)
        {
            super();
            this.included = included;
            this.appLogIncluded = appLogIncluded;
            this.minimalDataCollection = minimalDataCollection;
            this.id = id;
        }

        public Collection<CollectorManager.CollectionInfo> getIncluded()
        {
            return this.included;
        }

        public boolean isAppLogIncluded()
        {
            return this.appLogIncluded;
        }

        public boolean isMinimalDataCollection()
        {
            return this.minimalDataCollection;
        }

        public String getId()
        {
            return this.id;
        }
    }

    /**
     * Adds an include flag, false by default, beside the logfile and snapshot flags inherited from
     * CollectionInfo; only rows with this flag set reach a CollectionResult.
     */
    static class CollectorInfo extends CollectorManager.CollectionInfo
    {
        private boolean included = false;

        public CollectorInfo(GenesisServer server)
        {
            super(server);
        }

        public boolean included()
        {
            return this.included;
        }

        /**
         * Returns this so the setter can be chained.
         */
        public CollectorInfo included(boolean yes)
        {
            this.included = yes;

            return this;
        }
    }

    /**
     * One row per server, in the order the given collection supplies them. The servers and infos
     * lists are filled in step, so row r means servers.get(r) and infos.get(r); updateServer and
     * getServer rely on that pairing.
     */
    private static class CollectorTableModel extends TriStateTableModel
    {
        private final java.util.List<CollectorInfo> infos = new java.util.LinkedList<>();
        private final List<GenesisServer>           servers = new java.util.ArrayList<>();

        public CollectorTableModel(java.util.Collection<GenesisServer> servers)
        {
            super();

            this.servers.addAll(servers);

            AtomicInteger i = new AtomicInteger(0);
            this.servers.forEach(s -> infos.add(new CollectorInfo(s)));
        }

        public java.util.List<CollectorInfo> getInfos()
        {
            return infos;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // The Include column is always editable, while Log and Snapshot are editable only for
            // online servers; BooleanRenderer draws a non-editable cell as empty.
            return (column == 0) || (getServer(row).isOnline());
        }

        @Override
        protected UIUtils.ColumnInfo[] createColumns()
        {
            // Column order is Include, Friendly Name, Log, Snapshot, matching the indices 0 to 3
            // used by getValueAt and setValueAt.
            return new UIUtils.ColumnInfo[] { UIUtils.ColumnInfo.create("Include", Boolean.class), UIUtils.ColumnInfo.create("Friendly Name", GenesisServer.class),
                    UIUtils.ColumnInfo.create("Log", Boolean.class), UIUtils.ColumnInfo.create("Snapshot", Boolean.class) };
        }

        @Override
        public int getRowCount()
        {
            return infos.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            CollectorInfo info = infos.get(rowIndex);

            Object result = null;

            switch (columnIndex)
            {
                case 0:
                {
                    result = info.included();

                    break;
                }
                // Any index other than 0, 2 or 3 falls through to the server object.
                case 1:
                default:
                {
                    result = info.server();

                    break;
                }
                case 2:
                {
                    result = info.logfile();

                    break;
                }
                case 3:
                {
                    result = info.snapshot();

                    break;
                }
            }

            return result;
        }

        /**
         * Keeps Include consistent with the other two flags. Unchecking Include clears Log and
         * Snapshot, and checking Log or Snapshot sets Include. Example: on a row with Include
         * false, checking Log stores true, then recurses with setValueAt(true, row, 0); Include is
         * now true, so it clears nothing and the recursion stops. Writes to column 1 are ignored.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            CollectorInfo info = infos.get(rowIndex);

            switch (columnIndex)
            {
                case 0:
                {
                    info.included(((Boolean) value));

                    fireTableCellUpdated(rowIndex, columnIndex);

                    // Clearing Log or Snapshot here does not recurse back, because those branches
                    // only act when their flag is true.
                    if (!info.included())
                    {
                        setValueAt(false, rowIndex, 2);
                        setValueAt(false, rowIndex, 3);
                    }

                    break;
                }
                case 2:
                {
                    info.logfile(((Boolean) value));

                    fireTableCellUpdated(rowIndex, columnIndex);

                    if (info.logfile() && !info.included())
                    {
                        setValueAt(true, rowIndex, 0);
                    }

                    break;
                }
                case 3:
                {
                    info.snapshot(((Boolean) value));

                    fireTableCellUpdated(rowIndex, columnIndex);

                    if (info.snapshot() && !info.included())
                    {
                        setValueAt(true, rowIndex, 0);
                    }

                    break;
                }
            }
        }

        /**
         * A server that is not in the list gives index -1 and is ignored.
         */
        protected void updateServer(GenesisServer server)
        {
            int row = servers.indexOf(server);

            if (row >= 0)
            {
                this.fireTableRowsUpdated(row, row);
            }
        }

        protected GenesisServer getServer(int row)
        {
            return this.servers.get(row);
        }

        /**
         * Callers get a read-only view, so rows cannot be added or removed behind the parallel
         * infos list.
         */
        protected List<GenesisServer> getServers()
        {
            return Collections.unmodifiableList(this.servers);
        }
    }

    /**
     * Tri-state table over a CollectorTableModel that disables offline servers' rows and gives the
     * Include header its own cycle.
     */
    private static class CollectorTable extends TriStateTable<CollectorTableModel>
    {
        public CollectorTable(CollectorTableModel model)
        {
            super(model);

            /*
             * Set preferred column sizes.
             */
            int sizes[] = { 40, 250, 40, 40 };

            TableColumnModel columns = this.getColumnModel();

            // Preferred widths follow column order; the loop stops at whichever of the column
            // count or the sizes array is shorter.
            for (int i = 0; (i < columns.getColumnCount()) && (i < sizes.length); i++)
            {
                columns.getColumn(i).setPreferredWidth(sizes[i]);
            }

            this.setRowHeight(25);

            this.setDefaultRenderer(GenesisServer.class, new ServerRenderer());
            this.setDefaultRenderer(Boolean.class, new BooleanRenderer());
        }

        public java.util.List<CollectorInfo> getInfos()
        {
            return getModel().getInfos();
        }

        /**
         * Greys out every cell of an offline server's row. The view row is converted to a model
         * row so the lookup stays correct if the view order differs from the model order.
         */
        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
        {
            Component cell = super.prepareRenderer(renderer, row, column);

            boolean online = getModel().getServer(convertRowIndexToModel(row)).isOnline();

            cell.setEnabled(online);
            cell.setBackground(online ? getBackground() : ComponentUtils.LighterGray);

            return cell;
        }

        protected synchronized void updateServer(GenesisServer server)
        {
            getModel().updateServer(server);
        }

        /**
         * Applies a header tri-state to one cell, skipping cells that are not editable. When get()
         * returns null, each cell is set to whether its server is online, so only online servers
         * are selected. Otherwise the plain Boolean is written.
         */
        @Override
        public void setValueAt(TriState value, int row, int column)
        {
            if (isCellEditable(row, column))
            {
                Boolean newValue = value.get();

                if (newValue == null)
                {
                    setValueAt(getModel().getServer(convertRowIndexToModel(row)).isOnline(), row, column);
                }
                else
                {
                    setValueAt(newValue, row, column);
                }
            }
        }

        /**
         * When at least one server is offline and the Include header is clicked, the header cycles
         * False, Partial, True, False and that state is written to every row. Because Include is
         * always editable, Partial selects only online servers and True selects all of them. In
         * any other case the base table's handling applies.
         */
        @Override
        protected void headerClick(int column)
        {
            if (column >= 0)
            {
                if (convertColumnIndexToModel(column) == 0)
                {
                    TableColumn col = getColumnModel().getColumn(0);

                    TriState headerValue = TriState.class.cast(col.getHeaderValue());

                    // True when any listed server is offline.
                    if (!getModel().getServers().stream().filter(s -> !s.isOnline()).collect(Collectors.toList()).isEmpty())
                    {
                        TriState state = TriState.False;

                        switch (headerValue)
                        {
                            case False:
                            {
                                state = TriState.Partial;

                                break;
                            }
                            case Partial:
                            {
                                state = TriState.True;

                                break;
                            }
                            case True:
                            {
                                state = TriState.False;

                                break;
                            }
                        }

                        col.setHeaderValue(state);

                        // The per-row writes sit inside the mutating flag, and the finally block
                        // clears it even if a write throws. A single update event for the whole
                        // column and a header repaint then follow.
                        setMutating(true);
                        try
                        {
                            for (int row = 0; row < getRowCount(); ++row)
                            {
                                setValueAt(state, row, column);
                            }
                        }
                        finally
                        {
                            setMutating(false);
                        }

                        tableChanged(new TableModelEvent(getModel(), -1, -1, column, TableModelEvent.UPDATE));

                        getTableHeader().repaint();

                    }
                    else
                    {
                        super.headerClick(column);
                    }
                }
                else
                {
                    super.headerClick(column);
                }
            }
        }
    }

    /**
     * Checkbox cell renderer that follows the table's selection colours and focus border.
     */
    static class BooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource
    {
        /**
         * Shared renderer handed back for non-editable cells, so offline servers' Log and Snapshot
         * cells show no checkbox.
         */
        private static final DefaultTableCellRenderer empty = new DefaultTableCellRenderer();
        private static final Border                   noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public BooleanRenderer()
        {
            super();

            setHorizontalAlignment(JLabel.CENTER);

            setBorderPainted(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (isSelected)
            {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            }
            else
            {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            // A null value shows as unchecked.
            setSelected((value != null && ((Boolean) value).booleanValue()));

            if (hasFocus)
            {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            }
            else
            {
                setBorder(noFocusBorder);
            }

            // Non-editable cells show an empty cell instead of a checkbox
            return table.isCellEditable(row, column) ? this : empty;
        }
    }

    public CollectorPanel()
    {
        super();

        initComponents();

        // Only servers carrying the hintSybeRoServer hint (default false) are listed.
        List<GenesisServer> servers = GenesisServerManager.getDefault().getServers().stream().filter(s -> s.getHint("hintSybeRoServer", false))
                                                                                              .collect(Collectors.toList());

        model = new CollectorTableModel(servers);

        // The same handlers object is added to every server. The handlers registered below act
        // through it, and dispose removes it again.
        model.getInfos().forEach(mi -> mi.server().addPropertyChangeListener(handlers));

        table = new CollectorTable(model);

        tablePane.setViewportView(table);

        // A friendly-name change refreshes the whole table on the Swing thread.
        handlers.addHandler("serverFriendlyName", e -> DesktopUtils.scheduleSwing(() -> getTable().getModel().fireTableDataChanged()));

        // State and diagnostics-hint changes refresh only the source server's row, through the
        // model's row-updated event.
        Consumer<PropertyChangeEvent> cpce = (PropertyChangeEvent e) -> {
            GenesisServer server = (GenesisServer) e.getSource();

            getTable().updateServer(server);
        };

        handlers.addHandler("serverState", cpce);
        handlers.addHandler("hintServerDiagnostics", cpce);

        // Icon, SSL and authentication hint changes only need a repaint.
        Consumer<PropertyChangeEvent> cpce2 = (PropertyChangeEvent e) -> {
            getTable().repaint();
        };

        handlers.addHandler("hintIcon", cpce2);
        handlers.addHandler("hintSSLFailure", cpce2);
        handlers.addHandler("hintAuthRequirement", cpce2);

        // Shown only once application log files have been found
        appLogLabel.setVisible(false);
        appLogField.setVisible(false);

        HintingUtilities.setOptional(bundleIdField, "<custom id>");

        /*
         * Default bundle id is the current timestamp.
         */
        Instant now = Instant.now();

        // Twelve digits of year, month, day, hour and minute in the default time zone, so two
        // panels opened in the same minute get the same default name.
        String id = new SimpleDateFormat("yyyyMMddHHmm").format(Date.from(now));

        bundleIdField.setText(id);

        /*
         * Look up the application log files in the background.
         */
        ExecutorServices.getDefault().getService().submit(() -> {
            try
            {
                Log4jConfiguration.findApplicationLogFiles().ifPresent(l -> {
                    logFiles.addAll(l);

                    if (!l.isEmpty())
                    {
                        SwingUtilities.invokeLater(() -> {
                            appLogLabel.setVisible(true);
                            appLogField.setVisible(true);
                        });
                    }
                });
            }
            catch (Exception ex)
            {
                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
    }

    /**
     * The disposed flag makes repeated calls harmless; the first call detaches the shared handler
     * from every server in the model.
     */
    @Override
    public void dispose()
    {
        if (!isDisposed())
        {
            disposed = true;

            model.getInfos().forEach(mi -> mi.server().removePropertyChangeListener(handlers));
        }
    }

    public boolean isDisposed()
    {
        return this.disposed;
    }

    private CollectorTable getTable()
    {
        return table;
    }

    /**
     * Collects the rows whose Include flag is set. The bundle name is trimmed, and the
     * minimal-collection flag comes from redactField. The old value is null, so each press with a
     * non-null result produces an event.
     */
    private void doCollect(ActionEvent e)
    {
        Collection<CollectorManager.CollectionInfo> included = getTable().getInfos().stream().filter(CollectorInfo::included).collect(Collectors.toList());

        this.firePropertyChange("propertyValue", null, new CollectionResult(bundleIdField.getText().trim(), appLogField.isSelected(), redactField.isSelected(), included));
    }

    /**
     * Creates and lays out this panel's components.
     */
    @SuppressWarnings({ "all" })
    private void initComponents()
    {

        buttonPanel = new JPanel();
        collectButton = new JButton();
        tablePane = new JScrollPane();
        optionsPanel = new JPanel();
        bundleIdLabel = new JLabel();
        bundleIdField = new HintingUtilities.HintingTextField();
        redactLabel = new JLabel();
        redactField = new JCheckBox();
        // Fixed 25-pixel-high fillers keep grid rows 1 and 2 at least that tall.
        filler2 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        appLogLabel = new JLabel();
        appLogField = new JCheckBox();
        filler3 = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        // Zero-size filler placed later at grid cell 10,10 with full weights, which takes up the
        // spare space and keeps the option rows at the top left.
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 0));

        //======== this ========
        setOpaque(false);
        // Options sit at the top, the server table in the centre and the Save button at the bottom
        // right.
        setLayout(new BorderLayout());

        //======== buttonPanel ========
        {
            buttonPanel.setOpaque(false);
            buttonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));

            //---- collectButton ----
            collectButton.setText("Save");
            collectButton.setMargin(new Insets(2, 2, 2, 2));
            collectButton.setPreferredSize(new Dimension(75, 30));
            collectButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doCollect(e);
                }
            });
            buttonPanel.add(collectButton);
        }
        add(buttonPanel, BorderLayout.SOUTH);
        add(tablePane, BorderLayout.CENTER);

        //======== optionsPanel ========
        {
            optionsPanel.setOpaque(false);
            // Grid rows are 0 for the bundle name, 1 for minimal collection and 2 for the
            // application log, with the label in the first column of each row.
            optionsPanel.setLayout(new GridBagLayout());

            //---- bundleIdLabel ----
            bundleIdLabel.setLabelFor(bundleIdField);
            bundleIdLabel.setText("Bundle Name");
            bundleIdLabel.setToolTipText("Edit to provide a custom identifier for this bundle");
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 0;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 5, 5, 0);
                optionsPanel.add(bundleIdLabel, c);
            }

            //---- bundleIdField ----
            bundleIdField.setToolTipText("Edit to provide a custom identifier for this bundle");
            bundleIdField.setMinimumSize(new Dimension(250, 25));
            bundleIdField.setPreferredSize(new Dimension(250, 25));
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 0;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 10, 5, 5);
                optionsPanel.add(bundleIdField, c);
            }

            //---- redactLabel ----
            redactLabel.setLabelFor(redactField);
            redactLabel.setText("Minimal Collection");
            redactLabel.setToolTipText("");
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 1;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 5, 5, 0);
                optionsPanel.add(redactLabel, c);
            }

            //---- redactField ----
            redactField.setText("<html>Collect only the system <b>Serial Numbers</b> and <b>Software Versions</b>?");
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 1;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 10, 5, 5);
                optionsPanel.add(redactField, c);
            }

            //---- filler2 ----
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 1;
                c.insets = new Insets(5, 0, 5, 0);
                optionsPanel.add(filler2, c);
            }

            //---- appLogLabel ----
            appLogLabel.setLabelFor(appLogField);
            appLogLabel.setText("Application Log File");
            appLogLabel.setToolTipText("");
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 5, 10, 0);
                optionsPanel.add(appLogLabel, c);
            }

            //---- appLogField ----
            appLogField.setSelected(true);
            appLogField.setText("Include MissionView application log file(s)?");
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 2;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(5, 10, 10, 5);
                optionsPanel.add(appLogField, c);
            }

            //---- filler3 ----
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = 2;
                c.insets = new Insets(5, 0, 5, 0);
                optionsPanel.add(filler3, c);
            }

            //---- filler1 ----
            {
                GridBagConstraints c = new GridBagConstraints();
                c.gridx = 10;
                c.gridy = 10;
                c.weightx = 1.0;
                c.weighty = 1.0;
                optionsPanel.add(filler1, c);
            }
        }
        add(optionsPanel, BorderLayout.NORTH);
    }

    /**
     * Filled by the background search in the constructor.
     */
    private final List<java.nio.file.Path>   logFiles = new java.util.LinkedList<>();
    /**
     * Shared listener attached to every listed server; it dispatches each property name to the
     * consumers registered in the constructor.
     */
    private final PropertyChangeConsumerSupport handlers = new PropertyChangeConsumerSupport();
    /**
     * Set by the first dispose call so the listener is removed only once.
     */
    private boolean                          disposed = false;
    private final CollectorTableModel        model;
    private final CollectorTable             table;

    private JPanel         buttonPanel;
    private JButton        collectButton;
    private JScrollPane    tablePane;
    private JPanel         optionsPanel;
    private JLabel         bundleIdLabel;
    private JTextField     bundleIdField;
    private JLabel         redactLabel;
    private JCheckBox      redactField;
    private Box.Filler     filler2;
    private JLabel         appLogLabel;
    private JCheckBox      appLogField;
    private Box.Filler     filler3;
    private Box.Filler     filler1;
}
