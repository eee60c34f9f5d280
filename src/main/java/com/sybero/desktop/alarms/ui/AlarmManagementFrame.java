/*
 * Internal frame that hosts the alarm management panel and adds a File menu with Save. While the
 * alarm settings file is writable, changes reported by AlarmManager or GenesisServerManager
 * refresh the title, which gains a "*" when the manager is modified; otherwise Save is disabled.
 * Closing only hides the frame, after stopping any cell edit, and the close is vetoed when the
 * panel's handling of unsaved changes returns false. Save stops editing, lets the panel handle its
 * changes, then saves through AlarmManager.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.AlarmSettings;
import com.sybero.desktop.licensing.LicensedFrame;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.Modifyable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

@SingletonFrame
@WindowSerialization
public class AlarmManagementFrame extends LicensedFrame<AlarmManagerPanel> implements Modifyable {
    /**
     * Passed to the panel when createContent builds it.
     */
    private final WindowHelper helper;

    public AlarmManagementFrame() {
        // The frame is hidden instead of disposed, so the same instance and panel are reused on
        // the next open.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        helper = new WindowHelper.InternalFrameHelper(this);
        initComponents();

        setFrameIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/setting_tools.png"))); //NOI18N

        // On close, any cell edit in progress is stopped first so it counts as a change. A false
        // result from handleChangedState vetoes the close, and with no panel it returns true.
        addVetoableChangeListener(evt -> {
            if (JInternalFrame.IS_CLOSED_PROPERTY.equals(evt.getPropertyName())) {
                Boolean b = (Boolean)evt.getNewValue();
                if (b!=null && b) {
                    AlarmManagerPanel p = getPanel();
                    if (p != null)
                        p.stopEditing();
                    if (!handleChangedState())
                        throw new PropertyVetoException("cancel or error/cancel during save", evt);
                }
            }
        });

        // On the first open that finds a panel, it ensures a row is selected and removes itself,
        // so later opens keep the user's selection. If no panel exists yet, it stays registered
        // for the next open.
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameOpened(InternalFrameEvent e) {
                AlarmManagerPanel p = getPanel();
                if (p!=null && first) {
                    p.ensureSelection();
                    removeInternalFrameListener(this);
                }
            }
        });

        updateTitle();
    }

    @Override
    public String getNativeTitle() {
        return "Alarms Management";
    }

    @Override
    public String getCustomTitle() {
        return null;
    }

    @Override
    public Supplier<String> titleFormatter() {
        // The star follows AlarmManager's modified flag at the time the title is built, while
        // isModified below asks the panel instead.
        return () -> super.titleFormatter().get() + (AlarmManager.getDefault().isModified() ? "*" : "");
    }

    @Override
    protected void install() {
        // Listeners are added only when the settings path is writable. Otherwise Save is disabled
        // and the title is not refreshed by manager changes.
        boolean writable = FileManager.isWritable(AlarmSettings.getSingleton().getPath());
        if (writable) {
            AlarmManager.getDefault().addPropertyChangeListener(modifiedListener);
            GenesisServerManager.getDefault().addPropertyChangeListener(modifiedListener);
        }
        else
            saveItem.setEnabled(false);
    }

    @Override
    protected void uninstall() {
        AlarmManager.getDefault().removePropertyChangeListener(modifiedListener);
        GenesisServerManager.getDefault().removePropertyChangeListener(modifiedListener);
    }

    public boolean isModified() {
        AlarmManagerPanel p = getPanel();
        // With no panel, nothing is considered modified.
        return p==null ? false : p.isModified();
    }

    /**
     * Modified state belongs to the panel, so outside calls cannot set it.
     */
    public void setModified(boolean b) {
        // ignored
    }

    @Override
    protected AlarmManagerPanel createContent() {
        return new AlarmManagerPanel(helper);
    }

    /**
     * Returns true when there is no panel, otherwise the panel's decision; the close veto depends
     * on this result.
     */
    public boolean handleChangedState() {
        boolean ok = true;
        AlarmManagerPanel p = getPanel();
        if (p != null)
            ok = p.handleModified();
        return ok;
    }

    @Override
    public void preShutdown() {
        // do nothing
    }

    /**
     * Any property change from either manager queues a title refresh on the Swing event thread.
     */
    private final PropertyChangeListener modifiedListener = evt -> SwingUtilities.invokeLater(this::updateTitle);
    private boolean first=true;

    private void initComponents() {

        menuBar = new JMenuBar();
        configMenu = new JMenu();
        saveItem = new JMenuItem();

        menuBar.setName("menuBar"); // NOI18N

        configMenu.setText("File");
        configMenu.setName("configMenu"); // NOI18N

        saveItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk.png"))); // NOI18N
        saveItem.setText("Save");
        saveItem.setName("saveItem"); // NOI18N
        saveItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doSave(evt);
            }
        });

        configMenu.add(saveItem);

        menuBar.add(configMenu);

        setJMenuBar(menuBar);

        // The two gaps only give the empty content pane a preferred size of 740 by 743 for pack.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 740, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 743, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * stopEditing commits a cell edit in progress first. The result of handleModified is not
     * checked, so AlarmManager.save runs in every case.
     */
    private void doSave(ActionEvent evt) {
        AlarmManagerPanel p = getPanel();
        if (p != null) {
            p.stopEditing();
            p.handleModified();
        }
        AlarmManager.getDefault().save();
    }

    private JMenu configMenu;
    private JMenuBar menuBar;
    private JMenuItem saveItem;
}
