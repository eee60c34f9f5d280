/*
 * Shows the alarm table panel in an internal frame and keeps a hamburger menu's mute toggle and
 * three filter check boxes in step with the AlarmManager singleton in both directions. User clicks
 * flow through MuteButtonHandler or doFilters and doFilter into the manager. Manager property
 * changes ("hintMuted", "hintFilters") flow back through MuteButtonHandler.propertyChange and
 * sync. install and uninstall add and remove one shared reload listener on three manager property
 * names, while frame lifecycle events switch panel updating on and off.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.licensing.LicensedFrame;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.ui.SwingUpdatePanel;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * An internal frame that displays the alarms of the {@link com.sybero.desktop.alarms.AlarmManager}.
 */
@SingletonFrame @WindowSerialization public class AlarmDisplayFrame extends LicensedFrame<AlarmDisplayPanel> {

    /**
     * Manages the mute button logic.
     */
    public static class MuteButtonHandler implements ActionListener, PropertyChangeListener {

        /**
         * The mute icon.
         */
        final ImageIcon mute = new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/sound_mute.png"));

        /**
         * The noise icon.
         */
        final ImageIcon noise = new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/sound.png"));

        /**
         * the mute button.
         */
        private final JCheckBoxMenuItem muteButton;

        /**
         * A flag which indicates if the handler is working and should ignore chatter.
         */
        private boolean working = false;

        /**
         * Creates a new instance.
         * @param muteButton The mute button.
         */
        public MuteButtonHandler(JCheckBoxMenuItem muteButton) {
            // Assigned before update is called, because update reads and writes this button.
            this.muteButton = muteButton;
            // Takes its starting state from the manager, which also sets the icon, tooltip and
            // text to match.
            update(AlarmManager.getDefault().isMuted());
        }

        /** {@inheritDoc} */
        @Override public void actionPerformed(ActionEvent event) {
            // While this flag is true, propertyChange ignores notifications. A "hintMuted" event
            // delivered on this thread during setMuted therefore does not reapply state the click
            // just set.
            working = true;
            try {
                // Swing has already toggled the check box by the time the action fires, so its
                // selection is the user's new choice.
                boolean mute = muteButton.isSelected();
                update(mute);
                AlarmManager.getDefault().setMuted(mute);
            } finally {
                // Reset in finally so a failing setMuted cannot leave later notifications ignored.
                working = false;
            }
        }

        /** {@inheritDoc} */
        @Override public void propertyChange(PropertyChangeEvent event) {
            // The new value is unboxed to boolean, so the event must carry a non-null Boolean.
            if (!working)
                update((Boolean) event.getNewValue());
        }

        /**
         * Updates the mute button.
         * @param mute {@code true} if the mute button should be selected.
         */
        void update(boolean mute) {
            // XOR is true only when the states differ. For example, selected true and mute false
            // gives true, so setSelected(false) runs; equal states skip the call.
            if (muteButton.isSelected() ^ mute)
                muteButton.setSelected(mute);
            // Icon, tooltip and label all follow the same flag, so they can never disagree with
            // the selection.
            muteButton.setIcon(mute ? this.mute : noise);
            muteButton.setToolTipText(mute ? "Resume Alarm Audio" : "Mute Alarm Audio");
            muteButton.setText(mute ? "Resume All Audio" : "Mute All Audio");
            // The label text changes length, so layout is redone before repainting.
            muteButton.revalidate();
            muteButton.repaint();
        }
    }

    /**
     * Creates a new instance.
     */
    public AlarmDisplayFrame() {
        super("Alarm Display");
        // Closing hides the frame instead of disposing it.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        // Must run before the menu setup below, which adds muteButton, the filter items,
        // filterLabel and menuBar that only this call creates.
        initComponents();
        this.setFrameIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/alarm_bell.png")));
        // Ties panel updating to visibility: on when opened or restored, off when closed or
        // iconified.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override public void internalFrameClosed(InternalFrameEvent e) {
                setUpdating(false);
                super.internalFrameClosed(e);
            }
            @Override public void internalFrameDeiconified(InternalFrameEvent e) {
                setUpdating(true);
                super.internalFrameDeiconified(e);
            }
            @Override public void internalFrameIconified(InternalFrameEvent e) {
                setUpdating(false);
                super.internalFrameIconified(e);
            }
            @Override public void internalFrameOpened(InternalFrameEvent e) {
                super.internalFrameOpened(e);
                // Updating is enabled before the reload so the refreshed table keeps receiving
                // changes.
                setUpdating(true);
                getPanel().reload();
            }
            private void setUpdating(boolean flag) {
                SwingUpdatePanel panel = getPanel();
                // Guarded because these callbacks may fire when no panel exists.
                if (panel != null)
                    panel.setUpdating(flag);
            }
        });

        HamburgerMenu menu = getHamburgerMenu();
        ImageIcon icon = new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/setting_tools.png"));
        // Restores every AlarmManagementFrame the search returns; when none is found, nothing
        // happens.
        menu.add(new JMenuItem(new AbstractAction("Manage...", icon) {
            @Override
            public void actionPerformed(ActionEvent event) {
                // find open manage window
                for (Object frame : InternalFrameHost.search(AlarmManagementFrame.class, InternalFrameHost.SearchParams.all(true)))
                    DesktopUtils.restore((AlarmManagementFrame) frame);
            }
        }));

        menu.add(new JSeparator());
        menu.add(muteButton);

        menu.add(new JSeparator());
        menu.add(clearFilters);
        menu.add(filtersMenu);

        // The glue pushes the filter label and hamburger button to the right edge of the menu bar.
        menuBar.add(Box.createHorizontalGlue());
        // Hidden until at least one filter is active; sync and doFilters set its visibility.
        filterLabel.setVisible(false);
        menuBar.add(filterLabel);
        menuBar.add(Box.createHorizontalStrut(7));
        menuBar.add(menu.getHamburgerButton());


        AlarmManager manager = AlarmManager.getDefault();

        // mute button
        muteButton.setSelected(manager.isMuted());
        // Created after the selection is set. Its constructor's update call also sets the icon and
        // text to match.
        MuteButtonHandler handler = new MuteButtonHandler(muteButton);
        manager.addPropertyChangeListener("hintMuted", handler);
        muteButton.addActionListener(handler);

        // setup filters
        hideNominal.putClientProperty(AlarmManager.Filter.class.getName(), AlarmManager.Filter.Nominal);
        // The key is the Filter class name. doFilter reads the same key back to learn which filter
        // an item controls.
        hideDisabled.putClientProperty(AlarmManager.Filter.class.getName(), AlarmManager.Filter.Disabled);
        hideNoData.putClientProperty(AlarmManager.Filter.class.getName(), AlarmManager.Filter.NoData);
        // Any filter change in the manager, including one made from another window, resynchronises
        // these controls.
        manager.addPropertyChangeListener("hintFilters", event -> sync());

        // Initial pass so the check boxes, clear item and label reflect filters that are already
        // active.
        sync();
    }

    /** {@inheritDoc} */
    @Override public void setTitle(String title) {
        super.setTitle(title);
        // The title doubles as the tooltip. For BasicInternalFrameUI it is also set on the
        // title-bar north pane, skipped when that pane is null.
        setToolTipText(title);

        InternalFrameUI ui = getUI();
        if (ui instanceof BasicInternalFrameUI)
            Optional.ofNullable(((BasicInternalFrameUI) ui).getNorthPane()).ifPresent(northPane -> northPane.setToolTipText(title));
    }

    /** {@inheritDoc} */
    @Override public void preShutdown() {}

    /** {@inheritDoc} */
    @Override public boolean handleChangedState() {
        // Always reports true.
        return true;
    }

    /** {@inheritDoc} */
    @Override protected void install() {
        // All three events share modifiedListener, so uninstall must remove the same instance
        // under the same three names.
        AlarmManager.getDefault().addPropertyChangeListener("managerStructureAlarmManager", modifiedListener);
        AlarmManager.getDefault().addPropertyChangeListener("managerCommitAlarmManager", modifiedListener);
        AlarmManager.getDefault().addPropertyChangeListener("managerMoveAlarmManager", modifiedListener);

        // Starts panel updates once listeners are attached; uninstall reverses both steps.
        getPanel().setUpdating(true);
    }

    /** {@inheritDoc} */
    @Override protected void uninstall() {
        AlarmManager.getDefault().removePropertyChangeListener("managerStructureAlarmManager", modifiedListener);
        AlarmManager.getDefault().removePropertyChangeListener("managerCommitAlarmManager", modifiedListener);
        AlarmManager.getDefault().removePropertyChangeListener("managerMoveAlarmManager", modifiedListener);

        getPanel().setUpdating(false);
    }

    /** {@inheritDoc} */
    @Override protected AlarmDisplayPanel createContent() {
        return new AlarmDisplayPanel();
    }

    /**
     * A listener that reloads the panel when the alarm manager changes.
     */
    private final PropertyChangeListener modifiedListener = event -> getPanel().reload();

    /**
     * Initializes the form components.
     */
    private void initComponents() {

        muteButton = new JCheckBoxMenuItem();
        filtersMenu = new JMenu();
        hideNominal = new JCheckBoxMenuItem();
        hideDisabled = new JCheckBoxMenuItem();
        hideNoData = new JCheckBoxMenuItem();
        filterLabel = new JLabel();
        clearFilters = new JMenuItem();
        menuBar = new JMenuBar();

        muteButton.setText("Mute All Audio");

        filtersMenu.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/filter_add.png"))); // NOI18N
        filtersMenu.setText("Filters");

        hideNominal.setText("Hide Nominal");
        hideNominal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFilters(evt);
            }
        });
        filtersMenu.add(hideNominal);

        hideDisabled.setText("Hide Disabled");
        hideDisabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFilters(evt);
            }
        });
        filtersMenu.add(hideDisabled);

        hideNoData.setText("No Data");
        hideNoData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFilters(evt);
            }
        });
        filtersMenu.add(hideNoData);

        filterLabel.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/filter.png"))); // NOI18N

        clearFilters.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/filter_delete.png"))); // NOI18N
        clearFilters.setText("Clear Filters");
        // Starts disabled because no filter is selected yet; sync and doFilters enable it when one
        // is.
        clearFilters.setEnabled(false);
        clearFilters.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doFilters(evt);
            }
        });

        setJMenuBar(menuBar);

        // The empty groups only give the content pane a preferred size of 875 by 574 pixels, which
        // pack then uses.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 875, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 574, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Updates the filter controls.
     */
    private void sync() {
        // Sets a selection only when it differs. setSelected fires no ActionEvent, so this never
        // loops back into doFilters.
        BiConsumer<AbstractButton, Boolean> consumer = (menuItem, selected) -> { if (menuItem.isSelected() ^ selected) menuItem.setSelected(selected); };
        DesktopUtils.scheduleSwing(() -> {
            // The manager is read inside the scheduled task, so the controls reflect its state
            // when the task runs rather than when sync was called.
            AlarmManager manager = AlarmManager.getDefault();
            consumer.accept(hideNominal, manager.contains(AlarmManager.Filter.Nominal));
            consumer.accept(hideDisabled, manager.contains(AlarmManager.Filter.Disabled));
            consumer.accept(hideNoData, manager.contains(AlarmManager.Filter.NoData));

            // Both are true when any of the three filters is selected. For example, only "No Data"
            // checked enables clearFilters and shows the label.
            clearFilters.setEnabled(hideDisabled.isSelected() || hideNominal.isSelected() || hideNoData.isSelected());
            filterLabel.setVisible(hideDisabled.isSelected() || hideNominal.isSelected() || hideNoData.isSelected());
        });
    }

    /**
     * Checks the filter selection state and updates the alarm manager to match.
     * @param event The action event.
     * @param items The items to test.
     */
    private void doFilter(ActionEvent event, AbstractButton... items) {
        AlarmManager manager = AlarmManager.getDefault();
        // With no explicit action command, a menu item's command is its text, so items are matched
        // by label, such as "Hide Nominal".
        String action = event.getActionCommand();

        for (AbstractButton item : items)
            if (item.getActionCommand().equals(action)) {
                // Items without a Filter client property are skipped. Otherwise the filter is
                // added or removed to match the item's current selection.
                AlarmManager.Filter type = (AlarmManager.Filter) item.getClientProperty(AlarmManager.Filter.class.getName());
                if (type != null) {
                    if (item.isSelected())
                        manager.addFilter(type);
                    else
                        manager.removeFilter(type);
                }
            }
    }

    /**
     * Handles Filter option actions.
     * @param event the action event.
     */
    private void doFilters(ActionEvent event) {
        // For the clear item this loop matches nothing, because "Clear Filters" differs from all
        // three labels. Only the branch below acts in that case.
        doFilter(event, hideNominal, hideDisabled, hideNoData);

        AlarmManager manager = AlarmManager.getDefault();
        String action = event.getActionCommand();
        // Deselects all three items locally and clears the manager's filters. The "hintFilters"
        // event that may follow then finds nothing to change.
        if (clearFilters.getActionCommand().equals(action)) {
            hideDisabled.setSelected(false);
            hideNominal.setSelected(false);
            hideNoData.setSelected(false);
            manager.clearFilters();
        }

        // Recomputed inline so the controls update at once, without waiting for a scheduled sync.
        clearFilters.setEnabled(hideDisabled.isSelected() || hideNominal.isSelected() || hideNoData.isSelected());
        filterLabel.setVisible(hideDisabled.isSelected() || hideNominal.isSelected() || hideNoData.isSelected());
    }

    /**
     * Assigned only in initComponents, so they are null until it runs.
     */
    private JMenuItem clearFilters;
    private JLabel filterLabel;
    private JMenu filtersMenu;
    private JCheckBoxMenuItem hideDisabled;
    private JCheckBoxMenuItem hideNoData;
    private JCheckBoxMenuItem hideNominal;
    private JMenuBar menuBar;
    private JCheckBoxMenuItem muteButton;
}
