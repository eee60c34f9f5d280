/*
 * Shows the alarms held by the shared AlarmManager in a list on the left and edits the selected
 * one in an AlarmEditor on the right, with buttons to add, remove, reorder, commit and reload.
 * Every selection change goes through a selection model that calls handleModified first, so
 * unsaved edits are committed or discarded before the editor switches alarms; a failed commit
 * keeps the old selection. Alarms load on a background executor, and list updates arrive as
 * property change events from the manager and from each alarm. Adding an alarm chains a
 * publication picker, a type lookup on the chosen server and a limit-type picker.
 */
package com.sybero.desktop.alarms.ui;

import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.alarms.Limit;
import com.sybero.desktop.alarms.LimitTest;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.naps.PublicationSelectionPanel;
import com.sybero.desktop.naps.PublicationSelections;
import com.sybero.desktop.naps.TypeLookupWorker;
import com.sybero.desktop.ui.AutoSizeJList;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.SwingUpdatePanel;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.WeakUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.ui.Editable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AlarmManagerPanel extends SwingUpdatePanel implements PropertyChangeListener, Editable
{
    /**
     * True only while doMoveAlarm runs manager.move, so any selection change made during the move
     * skips the prompt and reset in handleModified.
     */
    private final AtomicBoolean moving = new AtomicBoolean(false);
    /**
     * Edits the alarm selected in alarmList; its model is replaced by the list selection listener,
     * and commit, reload, reset and isModified all delegate to it.
     */
    private final AlarmEditor editor;
    /**
     * Shows the loading and type-lookup states ("Alarms Loading...", "Checking Type...") and turns
     * mouse input off while in the Connecting state.
     */
    private final WindowHelper helper;


    /**
     * Creates new form AlarmManagerPanel
     */
    public AlarmManagerPanel(WindowHelper _helper)
    {

        helper = _helper;
        // Mouse input is blocked while Connecting, which covers both the initial load and each
        // type lookup.
        helper.setMouseEnabled(ServerState.Connecting, false);
        
         
        
        editor = new AlarmEditor();
        initComponents();
        // The selection model must be installed after initComponents, since alarmList is only
        // created there; installing it is what makes selection changes wait on handleModified.
        alarmList.setCellRenderer(new AlarmListRenderer());
        alarmList.setSelectionModel(new VetoableListeSelectionModel());

        // Only settled events are handled; the vetoable model fires its own settled event after
        // each accepted change, so this runs once per change and loads the new alarm, or null,
        // into the editor.
        alarmList.addListSelectionListener(event ->
        {
            if (!event.getValueIsAdjusting())
            {
                Alarm selectedValue = alarmList.getSelectedValue();
                editor.setModel(selectedValue);
                resolveButtons();
            }
        });
        // Queued so that it runs after construction; the initial empty selection still goes
        // through the vetoable model and leaves the editor with a null model.
        SwingUtilities.invokeLater(() -> alarmList.setSelectedValue(null, false));
        

        AlarmManager am = AlarmManager.getDefault();
       
        
        helper.setMessage(ServerState.Connecting,"Alarms Loading...");
        helper.setState(ServerState.Connecting);
        // The manager holds this panel only through a weak wrapper, while the alarms below hold it
        // directly and are unregistered one by one in propertyChange.
        WeakUtils.WeakPropertyChangeListener weakListener = new WeakUtils.WeakPropertyChangeListener(this);
        am.addPropertyChangeListener("managerStructureAlarmManager", weakListener);
        am.addPropertyChangeListener("managerMoveAlarmManager", weakListener);

        // Alarms already known at construction get this panel as a listener; alarms added later
        // are registered in the structure branch of propertyChange.
        for (Alarm alarm : am.getAlarms())
        {
            alarm.addPropertyChangeListener(this);
        }
        editScrollpane.setViewportView(editor);
        setUpdating(true);
        // The editor reports its validity as a Boolean under "propertyValue", which sets the
        // Commit button; any other value type makes the cast fail, and that event is then neither
        // applied nor forwarded.
        editor.addPropertyChangeListener("propertyValue", (event) ->
        {
            try
            {
                Boolean val = (Boolean) event.getNewValue();
                okButton.setEnabled(val);
                firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
            } catch (Exception ex)
            {
                //Ignore cast failing
            }
        });
        // A hint change always enables Commit, whatever the value it carries.
        editor.addPropertyChangeListener("hintValue", (event) ->
        {
            okButton.setEnabled(true);
            firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
        });

        // load() is started from the executor so the EDT stays free; its continuation runs through
        // SwingUtilities::invokeLater, and the selection of the first alarm is queued once more
        // behind it.
        ExecutorServices.getDefault().getService().submit(() ->
        {
            am.load().thenRunAsync(
                () ->
                {
                    // Leaving Connecting turns mouse input back on, as set in the constructor's
                    // first step.
                    helper.setState(ServerState.Online);
                    SwingUtilities.invokeLater(() ->
                    {

                        ListModel<Alarm> model = alarmList.getModel();
                        if (model.getSize() > 0)
                        {
                            Alarm alarm = model.getElementAt(0);
                            alarmList.setSelectedValue(alarm, true);
                        }

                    });
                }, SwingUtilities::invokeLater).exceptionally(t ->
                {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, t.getLocalizedMessage(), t);
                    SwingUtilities.invokeLater(helper::clear);
                    return null;
                });
        });

    }


    @Override
    public void stopEditing()
            throws RuntimeException
    {
        editor.stopEditing();
    }


    @Override
    public void stateChanged(ChangeEvent event)
    {
        // Any change event only relays out the list, on the EDT.
        resizeAlarmList();
    }


    /**
     * Tells the auto-sizing list that its contents changed so it can resize, then relays out this
     * panel; the cast needs alarmList to be the AutoSizeJList made in initComponents.
     */
    protected void resizeAlarmList()
    {
        SwingUtilities.invokeLater(() ->
        {
            ((AutoSizeJList) alarmList).fireContentsChanged();
            revalidate();
            repaint();
        });
    }


    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // The first two event names come from the manager through the weak listener; the other
        // names come from the alarms, to which this panel is added directly.
        switch (event.getPropertyName())
        {
            // The new value is an added alarm and the old value a removed one; for example, a
            // removal with three alarms left selects index 0.
            case "managerStructureAlarmManager":
            {
                Alarm newAlarm = (Alarm) event.getNewValue();
                Alarm oldAlarm = (Alarm) event.getOldValue();
                DesktopUtils.scheduleSwing(() ->
                {
                    Optional.ofNullable(newAlarm).ifPresent(alarm ->
                    {
                        // Removing before adding keeps this panel from being registered twice if
                        // the added alarm already had it.
                        alarm.removePropertyChangeListener(this);
                        alarm.addPropertyChangeListener(this);
                    });
                    Optional.ofNullable(oldAlarm).ifPresent(alarm -> alarm.removePropertyChangeListener(this));
                    // During the initial load the load continuation selects the first alarm, so
                    // selection is only moved here once the manager reports it is loaded.
                    if (AlarmManager.getDefault().isLoaded())
                    {

                        SwingUtilities.invokeLater(() ->
                        {
                            if (newAlarm != null)
                            {
                                alarmList.setSelectedValue(newAlarm, true);
                            } else
                            {
                                if (oldAlarm != null && alarmList.getModel().getSize() > 0)
                                {
                                    alarmList.setSelectedIndex(0);
                                }
                            }
                            resizeAlarmList();
                        });
                    }
                });
                break;
            }
            // Runs on the calling thread; when the move comes from doMoveAlarm, moving is still
            // set, so the reselection below skips the commit prompt.
            case "managerMoveAlarmManager":
                Alarm newAlarm = (Alarm) event.getNewValue();
                alarmList.setSelectedValue(newAlarm, true);
                revalidate();
                repaint();
                break;
            // These changes only alter how a row is drawn (italics, icon, muted text), so a
            // relayout and repaint of the list is enough.
            case "managerCommitAlarmManager":
            case "Enabled":
            case "hintActive":
                resizeAlarmList();
                break;

        }
    }


    public boolean isModified()
    {
        return editor.isModified();
    }


    public void reload()
    {
        // The editor reload can change the modified state, so the buttons are resolved again.
        editor.reload();
        resolveButtons();
    }


    public void reset()
    {
        editor.reset();
    }


    /**
     * Returns true only if validation finds no error and the editor commit throws no runtime
     * exception; any other outcome returns false, and a false result vetoes the selection change
     * in handleModified.
     */
    public boolean commit()
    {
        boolean results = false;
        // Ends any open cell edit so its value is included in the validation below.
        editor.stopEditing();
        List<Object> errorReport = new LinkedList<>();
        for (Limit.LimitValidationResult vresult : editor.validateContent())
        {
            if (!vresult.isValid())
            {
                LimitUISupplier uis = vresult.getModel();
                // Errors from a result with no UI supplier are reported under the name
                // "Configuration".
                errorReport.addAll(PropertyValidator.ValidationUtils.createErrorReport(uis == null ? "Configuration" : uis.getName(), vresult.getResult()));

            }
        }
        if (errorReport.isEmpty())
        {
            try
            {
                editor.commit();
                // reset() follows the editor commit so the editor no longer reports changes, and
                // resolveButtons then turns Commit off.
                reset();
                resolveButtons();
                Alarm alarm = editor.getModel();
                if (alarm != null)
                {
                    // Re-evaluates the committed alarm against its new limits.
                    alarm.evaluate();
                }
                results = true;
            } 
            catch (IllegalArgumentException ex)
            {
                LoggingManager.getDefault().standard().log(Level.WARNING, ex.getLocalizedMessage(), ex);
            }
            catch(RuntimeException ex)
            {
                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
            
         } 
        else
        {
            // JOptionPane shows each element of the error array on its own row; the dialog is
            // centred on the enclosing internal frame.
            JOptionPane.showMessageDialog((Component) ComponentUtils.find(AlarmManagerPanel.this, JInternalFrame.class), errorReport.toArray(), "Alarm Configuration Errors", JOptionPane.ERROR_MESSAGE);
        }
        return results;
    }


    /**
     * Called by the selection model before each selection change. It returns false only when the
     * user chooses to commit and commit() fails; choosing No, or having no changes, resets the
     * editor and allows the change.
     */
    public boolean handleModified()
    {
        stopEditing();
        // During a move the same alarm stays in the editor, so its edits are kept without a
        // prompt.
        if (!moving.get())
        {
            if (editor.isModified())
            {
                if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "Alarm configuration changed. Do you want to commit changes?", "Alarm Modfied", JOptionPane.YES_NO_OPTION,
                                                                           JOptionPane.QUESTION_MESSAGE))
                {
                    return commit();
                }
            }
            reset();
        }
        return true;
    }


    /**
     * Selects the first alarm only when nothing is selected and the list is not empty; an existing
     * selection is left as it is.
     */
    void ensureSelection()
    {
        Alarm selectedValue = alarmList.getSelectedValue();
        if (selectedValue == null)
        {
            //Default will select first element
            ListModel<Alarm> model = alarmList.getModel();
            if (model.getSize() > 0)
            {
                Alarm alarm = model.getElementAt(0);
                alarmList.setSelectedValue(alarm, true);
            }
        }
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // typeSelectionPanel, typeNameField and typeListEditor are never added to this panel;
        // doAddAlarm shows typeSelectionPanel inside its own SelectorDialog.
        typeSelectionPanel = new JPanel();
        typeNameLabel = new JLabel();
        typeNameField = new JTextField();
        jScrollPane1 = new JScrollPane();
        typeListEditor = new JList<>();
        jLabel2 = new JLabel();
        jSplitPane1 = new JSplitPane();
        listPanel = new JPanel();
        alarmScrollPane = new JScrollPane();
        // The list shows the manager's own list model, so adds, removes and moves in the manager
        // appear here with no copying.
        alarmList = new AutoSizeJList<>(AlarmManager.getDefault().getListModel());
        addRemovePanel = new JPanel();
        removeAlarmButton = new JButton();
        addAlarmButton = new JButton();
        movePanel = new JPanel();
        upButton = new JButton();
        downButton = new JButton();
        editPanel = new JPanel();
        editScrollpane = new JScrollPane();
        buttonPanel = new JPanel();
        okButton = new JButton();
        reloadButton = new JButton();

        typeSelectionPanel.setName("typeSelectionPanel"); // NOI18N

        typeNameLabel.setText("Name");
        typeNameLabel.setName("typeNameLabel"); // NOI18N

        typeNameField.setEnabled(false);
        typeNameField.setName("typeNameField"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        typeListEditor.setName("typeListEditor"); // NOI18N
        jScrollPane1.setViewportView(typeListEditor);

        jLabel2.setText("Limit Type");
        jLabel2.setName("jLabel2"); // NOI18N

        GroupLayout typeSelectionPanelLayout = new GroupLayout(typeSelectionPanel);
        typeSelectionPanel.setLayout(typeSelectionPanelLayout);
        typeSelectionPanelLayout.setHorizontalGroup(
            typeSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(typeSelectionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(typeSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(typeSelectionPanelLayout.createSequentialGroup()
                        .addComponent(typeNameLabel, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(typeNameField))
                    .addGroup(typeSelectionPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 165, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 56, Short.MAX_VALUE)))
                .addContainerGap())
        );
        typeSelectionPanelLayout.setVerticalGroup(
            typeSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(typeSelectionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(typeSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(typeNameLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(typeNameField, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(typeSelectionPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setOpaque(false);
        setPreferredSize(new Dimension(600, 450));
        setLayout(new BorderLayout(10, 0));

        jSplitPane1.setName("jSplitPane1"); // NOI18N

        listPanel.setBorder(BorderFactory.createTitledBorder(""));
        listPanel.setMinimumSize(new Dimension(250, 0));
        listPanel.setName("listPanel"); // NOI18N
        listPanel.setPreferredSize(new Dimension(250, 0));
        listPanel.setLayout(new BorderLayout());

        alarmScrollPane.setName("alarmScrollPane"); // NOI18N

        // This call reaches the default selection model; the vetoable model installed later sets
        // single selection itself and ignores further mode changes.
        alarmList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        alarmList.setToolTipText("List of current alarms");
        alarmList.setName("alarmList"); // NOI18N
        alarmScrollPane.setViewportView(alarmList);

        listPanel.add(alarmScrollPane, BorderLayout.CENTER);

        addRemovePanel.setName("addRemovePanel"); // NOI18N
        addRemovePanel.setOpaque(false);
        addRemovePanel.setLayout(new FlowLayout(FlowLayout.LEADING));

        removeAlarmButton.setText("Remove");
        // Stays disabled until resolveButtons sees an alarm in the editor.
        removeAlarmButton.setEnabled(false);
        removeAlarmButton.setMargin(new Insets(2, 2, 2, 2));
        removeAlarmButton.setMaximumSize(new Dimension(75, 30));
        removeAlarmButton.setMinimumSize(new Dimension(75, 30));
        removeAlarmButton.setName("removeAlarmButton"); // NOI18N
        removeAlarmButton.setPreferredSize(new Dimension(75, 30));
        removeAlarmButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doRemoveAlarm(evt);
            }
        });
        addRemovePanel.add(removeAlarmButton);

        addAlarmButton.setText("Add");
        addAlarmButton.setMargin(new Insets(2, 2, 2, 2));
        addAlarmButton.setMaximumSize(new Dimension(75, 30));
        addAlarmButton.setMinimumSize(new Dimension(75, 30));
        addAlarmButton.setName("addAlarmButton"); // NOI18N
        addAlarmButton.setPreferredSize(new Dimension(75, 30));
        addAlarmButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doAddAlarm(evt);
            }
        });
        addRemovePanel.add(addAlarmButton);

        listPanel.add(addRemovePanel, BorderLayout.SOUTH);

        movePanel.setName("movePanel"); // NOI18N
        movePanel.setOpaque(false);
        movePanel.setPreferredSize(new Dimension(20, 10));
        movePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 10));

        // The up and down buttons share doMoveAlarm, which tells the direction from the event
        // source.
        upButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/go-up-search.png"))); // NOI18N
        upButton.setToolTipText("Move Alarm Up");
        upButton.setEnabled(false);
        upButton.setMargin(new Insets(0, 0, 0, 0));
        upButton.setName("upButton"); // NOI18N
        upButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doMoveAlarm(evt);
            }
        });
        movePanel.add(upButton);

        downButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/go-down-search.png"))); // NOI18N
        downButton.setToolTipText("Move Alarm Down");
        downButton.setEnabled(false);
        downButton.setMargin(new Insets(0, 0, 0, 0));
        downButton.setName("downButton"); // NOI18N
        downButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doMoveAlarm(evt);
            }
        });
        movePanel.add(downButton);

        listPanel.add(movePanel, BorderLayout.EAST);

        jSplitPane1.setLeftComponent(listPanel);

        editPanel.setName("editPanel"); // NOI18N
        editPanel.setLayout(new BorderLayout());

        editScrollpane.setName("editScrollpane"); // NOI18N
        editPanel.add(editScrollpane, BorderLayout.CENTER);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("Commit");
        // Commit and Reload share doAlarmChange; with no action command set, a JButton reports its
        // text, so the handler tells them apart by "Commit" and "Reload".
        okButton.setEnabled(false);
        okButton.setMargin(new Insets(2, 2, 2, 2));
        okButton.setMaximumSize(new Dimension(75, 30));
        okButton.setMinimumSize(new Dimension(75, 30));
        okButton.setName("okButton"); // NOI18N
        okButton.setPreferredSize(new Dimension(75, 30));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doAlarmChange(evt);
            }
        });
        buttonPanel.add(okButton);

        reloadButton.setText("Reload");
        reloadButton.setEnabled(false);
        reloadButton.setMargin(new Insets(2, 2, 2, 2));
        reloadButton.setMaximumSize(new Dimension(75, 30));
        reloadButton.setMinimumSize(new Dimension(75, 30));
        reloadButton.setName("reloadButton"); // NOI18N
        reloadButton.setPreferredSize(new Dimension(75, 30));
        reloadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                doAlarmChange(evt);
            }
        });
        buttonPanel.add(reloadButton);

        editPanel.add(buttonPanel, BorderLayout.PAGE_END);

        jSplitPane1.setRightComponent(editPanel);

        add(jSplitPane1, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * After the manager removes the alarm, its structure event selects the first remaining alarm.
     */
    private void doRemoveAlarm(ActionEvent evt)//GEN-FIRST:event_doRemoveAlarm
    {//GEN-HEADEREND:event_doRemoveAlarm
        // Ends any open cell edit before the selection is read and the alarm removed.
        editor.stopEditing();
        Alarm selectedValue = alarmList.getSelectedValue();
        if (selectedValue != null)
        {
            AlarmManager.getDefault().remove(selectedValue);

        }
    }//GEN-LAST:event_doRemoveAlarm

    private void doAddAlarm(ActionEvent evt)//GEN-FIRST:event_doAddAlarm
    {//GEN-HEADEREND:event_doAddAlarm
        editor.stopEditing();
        // The picker is filled with the current servers; OK stays disabled until any server has a
        // picked name.
        PublicationSelectionPanel publicationSelector = new PublicationSelectionPanel(false, false);
        publicationSelector.setServers(GenesisServerManager.getDefault().getServers());
        publicationSelector.reload();
        SelectorDialog publicationDialog = new SelectorDialog(this, publicationSelector);
        publicationDialog.getOkButton().setEnabled(false);
        publicationDialog.setTitle("Select a Publication");
        publicationSelector.addPropertyChangeListener((event) ->
        {
            switch (event.getPropertyName())
            {
                // OK is enabled as soon as any server's selection is not empty; the loop stops at
                // the first such one.
                case "selection":
                    List<PublicationSelections> selections = publicationSelector.getSelections();
                    boolean enabled = false;
                    for (Iterator<PublicationSelections> iterator = selections.iterator(); !enabled && iterator.hasNext();)
                    {
                        PublicationSelections container = iterator.next();
                        enabled = !container.isEmpty();
                    }

                    publicationDialog.getOkButton().setEnabled(enabled);
                    break;
                // When the picker signals that a selection was made and one is present, the dialog
                // is confirmed at once, as if OK were pressed.
                case "selectionMade":
                    selections = publicationSelector.getSelections();
                    boolean made = false;
                    for (Iterator<PublicationSelections> iterator = selections.iterator(); !made && iterator.hasNext();)
                    {
                        PublicationSelections container = iterator.next();
                        made = !container.isEmpty();
                    }

                    if (made)
                    {
                        publicationDialog.ok();
                    }
                    break;
            }
        });
        publicationDialog.setSize(400, 600);
        publicationDialog.setLocationRelativeTo(this); 

        if (JOptionPane.OK_OPTION == publicationDialog.showDialog())
        {
            List<PublicationSelections> selections = publicationSelector.getSelections();
            // Each server that has a picked name starts its own lookup and possible limit-type
            // dialog; only the first picked name of each server is used.
            for (final PublicationSelections selection : selections)
            {
                List<String> names = selection.getNames();
                if (!names.isEmpty())
                {
                    final String name = names.get(0);
                    final GenesisServer svr = selection.getServer();
                    TypeLookupWorker.SubscriptionNameSupplier supplier = new TypeLookupWorker.SubscriptionNameSupplier(names);
                    TypeLookupWorker typeLookup = new TypeLookupWorker(svr, supplier);

                    // On failure the helper is cleared and a timeout is logged apart from other
                    // errors; the accept step below is attached to typeLookup itself, not to the
                    // stage this handler returns.
                    typeLookup.exceptionally(new Function<Throwable, Map<String, PublicationType>>()
                    {
                        @Override
                        public Map<String, PublicationType> apply(Throwable t)
                        {
                            helper.clear();
                            LoggingManager manager = LoggingManager.getDefault();
                            VisualLogBuilder b = VisualLogBuilder.create().component(AlarmManagerPanel.this);
                            if (t.getClass() == TimeoutException.class)
                            {
                                b.message("Lookup timed out");                                
                                manager.standard().log(Level.WARNING, "Lookup timed out");
                            } 
                            else
                            {
                                b.error(t);
                                manager.standard().log(Level.WARNING, "{0}", new Object[] {t.getLocalizedMessage(), t});
                            }
                            manager.log(Level.INFO, b);
                            return Collections.emptyMap();
                        }
                    });

                    // Runs on the EDT through SwingUtilities::invokeLater, so the dialogs and list
                    // models below are touched only on the Swing thread.
                    typeLookup.thenAcceptAsync(new Consumer<Map<String, PublicationType>>()
                    {
                        @Override
                        public void accept(Map<String, PublicationType> types)
                        {
                            helper.clear();

                            PublicationType PublicationType = types.get(name);
                            // The alarm's path is built from the server and the published name; it
                            // is shown in the type dialog and becomes the alarm's name.
                            final String path = Alarm.getPath(svr, name);
                            typeNameField.setText(path);

                            switch (PublicationType)
                            {
                                // Byte-sequence publications only fill the type list and log that
                                // they are not supported; no dialog opens and no alarm is created.
                                case OCTET_SEQUENCE:
                                    DefaultListModel<String> values = new DefaultListModel<>();
                                    values.addElement("Text");
                                    values.addElement("Hexadecimal");
                                    typeListEditor.setModel(values);
                                    VisualLogBuilder b = VisualLogBuilder.create().component(AlarmManagerPanel.this).message(PublicationType.OCTET_SEQUENCE + " not supported yet");
                                    LoggingManager.getDefault().log(Level.INFO, b);
                                    break;
                                default:
                                    values = new DefaultListModel<>();
                                    values.addElement("Single-Range");
                                    values.addElement("Double-Range");
                                    values.addElement("Comparison");
                                    typeListEditor.setModel(values);

                                    SelectorDialog ocd = new SelectorDialog(AlarmManagerPanel.this, typeSelectionPanel);
                                    ocd.setTitle("Select a Limit Type");
                                    // OK is enabled only while a limit type is selected; setModel
                                    // above cleared the old selection, so the dialog opens with OK
                                    // off.
                                    ListSelectionListener listener = new ListSelectionListener()
                                    {
                                        @Override
                                        public void valueChanged(ListSelectionEvent lse)
                                        {
                                            if (!lse.getValueIsAdjusting())
                                            {
                                                ocd.getOkButton().setEnabled(typeListEditor.getSelectedValue() != null);
                                            }
                                        }
                                    };
                                    typeListEditor.addListSelectionListener(listener);
                                    ocd.setLocationRelativeTo(AlarmManagerPanel.this);
                                    ocd.setSize(335, 215);
                                    if (typeListEditor.getSelectedValue() == null)
                                    {
                                        ocd.getOkButton().setEnabled(false);
                                    }
                                    if (JOptionPane.OK_OPTION == ocd.showDialog())
                                    {
                                        String newValue = typeListEditor.getSelectedValue();
                                        Class<? extends Number> type;
                                        // Integer publications (INT8 to INT64) get Long limits;
                                        // every other type gets Double limits.
                                        switch (PublicationType)
                                        {
                                            case INT8:
                                            case INT16:
                                            case INT32:
                                            case INT64:
                                                //long
                                                type = Long.class;
                                                break;
                                            default:
                                                //double
                                                type = Double.class;
                                                break;                                               
                                        }
                                        if (newValue != null)
                                        {
                                            Alarm alarm = null;
                                            switch (newValue)
                                            {

                                                case "Single-Range":
                                                    alarm = Alarm.create(type, newValue);
                                                    break;
                                                case "Double-Range":

                                                    alarm = Alarm.create(type, newValue);
                                                    break;
                                                case "Comparison":
                                                    alarm = Alarm.create(type, newValue);
                                                    // A Comparison alarm starts with its first limit
                                                    // testing for equality; the limits are copied into a
                                                    // list so the first one can be taken by index.
                                                    new ArrayList<Limit>(alarm.getLimits()).get(0).setLimitTest(LimitTest.Equal);
                                                    break;

                                            }
                                            if (alarm != null)
                                            {
                                                alarm.setName(path);
                                                AlarmManager manager = AlarmManager.getDefault();
                                                // The display name comes from the manager, so a new
                                                // alarm for a path that is already watched gets a
                                                // distinct label.
                                                alarm.setDisplayName(manager.getUniqueName(alarm));
                                                // Adding fires the manager's structure event, which
                                                // registers this panel on the alarm and selects it
                                                // once loading is done.
                                                manager.add(alarm);
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }, SwingUtilities::invokeLater).exceptionally(new Function<Throwable, Void>()
                    {
                        @Override
                        public Void apply(Throwable t)
                        {
                            // Any exception from the accept step, or a failed lookup passed on
                            // through typeLookup, ends here and is printed to standard error.
                            t.printStackTrace(System.err);
                            return null;
                        }
                    });
                    // The Connecting state is set only after both handlers are attached; each of
                    // them clears it with helper.clear().
                    helper.setMessage(ServerState.Connecting,"Checking Type...");
                    helper.setState(ServerState.Connecting);
                    

                    // The lookup is given ten seconds; a TimeoutException is the case reported as
                    // "Lookup timed out".
                    typeLookup.execute(10, TimeUnit.SECONDS);
                }
            }
        }
    }//GEN-LAST:event_doAddAlarm

    private void doAlarmChange(ActionEvent evt)//GEN-FIRST:event_doAlarmChange
    {//GEN-HEADEREND:event_doAlarmChange
        String actionCommand = evt.getActionCommand();
        final Alarm selectedValue = alarmList.getSelectedValue();
        if (selectedValue != null)
        {
            // Both actions need a selected alarm; the list is repainted either way, since a commit
            // can change a row's text or style.
            if (okButton.getActionCommand().equals(actionCommand))
            {
                commit();
            } else if (reloadButton.getActionCommand().equals(actionCommand))
            {
                reload();
            }
        }
        alarmList.repaint();
    }//GEN-LAST:event_doAlarmChange

    private void doMoveAlarm(ActionEvent evt)//GEN-FIRST:event_doMoveAlarm
    {//GEN-HEADEREND:event_doMoveAlarm
        Object source = evt.getSource();
        AlarmManager manager = AlarmManager.getDefault();
        Alarm selectedValue = alarmList.getSelectedValue();
        if (selectedValue != null)
        {
            try
            {
                // The flag is cleared in finally so that a failed move cannot leave later
                // selection changes skipping handleModified.
                moving.set(true);
                // The direction comes from the source button: true for up, false for down.
                manager.move(selectedValue, source == upButton);
            } finally
            {
                moving.set(false);
            }
        }
    }//GEN-LAST:event_doMoveAlarm


    /**
     * Remove, Commit and Reload follow the editor's alarm; up and down follow the list index. For
     * example, with 3 alarms and index 2, up is on and down is off (2 < 2 fails); with index -1,
     * both are off.
     */
    private void resolveButtons()
    {
        Alarm alarm = editor.getModel();
        removeAlarmButton.setEnabled(alarm != null);
        okButton.setEnabled(alarm == null ? false : editor.isModified());
        reloadButton.setEnabled(alarm != null);
        int selectedIndex = alarmList.getSelectedIndex();
        upButton.setEnabled(selectedIndex > 0);
        int size = alarmList.getModel().getSize();
        downButton.setEnabled(selectedIndex >= 0 && selectedIndex < size - 1);
    }


    /**
     * Every change to the selection first asks handleModified; if it returns false the change is
     * dropped and the list keeps its current alarm.
     */
    private class VetoableListeSelectionModel extends DefaultListSelectionModel
    {
        public VetoableListeSelectionModel()
        {
            // Single selection is fixed here, and the override below ignores later attempts to
            // change it.
            super.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }


        @Override
        public void setSelectionMode(int selectionMode)
        {
            //Do nothing
        }


        /**
         * This also covers rows removed from the list model, so a removal that shifts the
         * selection goes through the same check.
         */
        @Override
        public void removeIndexInterval(int index0, int index1)
        {
            conditionallyExecute((a, b) ->
            {
                super.removeIndexInterval(a, b);
            }, index0, index1);
        }


        @Override
        public void removeSelectionInterval(int index0, int index1)
        {
            conditionallyExecute((a, b) ->
            {
                super.removeSelectionInterval(a, b);
            }, index0, index1);
        }


        @Override
        public void addSelectionInterval(int index0, int index1)
        {
            conditionallyExecute((a, b) ->
            {
                super.addSelectionInterval(a, b);
            }, index0, index1);
        }


        @Override
        public void setSelectionInterval(int index0, int index1)
        {
            conditionallyExecute((a, b) ->
            {
                super.setSelectionInterval(a, b);
            }, index0, index1);
        }


        /**
         * After an accepted change a settled value-changed event is fired, so the panel's
         * listener, which ignores adjusting events, reloads the editor.
         */
        private void conditionallyExecute(BiConsumer<Integer, Integer> consumer, int index0, int index1)
        {
            if (handleModified())
            {
                consumer.accept(index0, index1);
                fireValueChanged(false);
            }
        }


        @Override
        public Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    }


    /**
     * Draws each alarm as its display name with an activity icon and its path as a tooltip;
     * disabled alarms are drawn in italics on a grey background.
     */
    private static class AlarmListRenderer extends DefaultListCellRenderer
    {
        /**
         * One builder is reused for every cell and cleared at the start of each call; the renderer
         * passes it to the superclass, which shows its toString text.
         */
        private final StringBuilder display = new StringBuilder();
        /**
         * Derived from the first list's font the first time a disabled alarm is drawn, then kept
         * for every later cell.
         */
        private Font italic = null;


        public AlarmListRenderer()
        {
            setHorizontalTextPosition(SwingConstants.TRAILING);
            setIconTextGap(7);
            // The width is a placeholder; the list's layout uses the fixed row height of 25.
            setPreferredSize(new Dimension(10, 25));
        }


        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Alarm alarm = (Alarm) value;
            display.setLength(0);
            if (alarm == null)
            {
                setToolTipText(null);
            } else
            {
                String path = alarm.getName();
                display.append(alarm.getDisplayName());
                // " (muted)" is added only when the alarm has audio selected and is muted.
                if (alarm.isAudioSelected())
                {
                    if (alarm.isMuted())
                    {
                        display.append(" (muted)");
                    }
                }
                setToolTipText(path);
            }
            // The icon, font and background are set after this call, because the superclass sets
            // those again for each cell and would replace them.
            Component comp = super.getListCellRendererComponent(list, display, index, isSelected, cellHasFocus);

            if (alarm == null)
            {
                setIcon(null);
            } else
            {
                // An active alarm gets the active data-source icon; any other gets the
                // disconnected one.
                setIcon(alarm.isActive() ? DesktopUtils.dataSourceActive : DesktopUtils.dataSourceDisconnected);

                if (!alarm.isEnabled())
                {

                    if (italic == null)//Lazy load
                    {
                        italic = list.getFont().deriveFont(Font.ITALIC);
                    }
                    setFont(italic);
                    // Only disabled rows get this background; a selected disabled row is dark
                    // grey, an unselected one light grey.
                    setBackground(isSelected ? Color.darkGray : ComponentUtils.LightGray);
                }
            }
            return comp;
        }
    }


    /**
     * Wraps a component in an OK/Cancel dialog and exposes its buttons, so the add flow can keep
     * OK disabled until a valid choice exists.
     */
    static class SelectorDialog extends OkCancelDialog
    {
        public SelectorDialog(final Component parent, final Component comp)
        {
            super(parent, comp);
        }


        public JButton getCancelButton()
        {
            return cancelButton;
        }


        public JButton getOkButton()
        {

            return okButton;

        }

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addAlarmButton;
    private JPanel addRemovePanel;
    /**
     * Declared as a JList but built as an AutoSizeJList, which resizeAlarmList casts to.
     */
    private JList<Alarm> alarmList;
    private JScrollPane alarmScrollPane;
    private JPanel buttonPanel;
    private JButton downButton;
    private JPanel editPanel;
    private JScrollPane editScrollpane;
    private JLabel jLabel2;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JPanel listPanel;
    private JPanel movePanel;
    private JButton okButton;
    private JButton reloadButton;
    private JButton removeAlarmButton;
    /**
     * Filled by doAddAlarm with either the byte-sequence formats or the three limit types; its
     * selection is the limit type handed to Alarm.create.
     */
    private JList<String> typeListEditor;
    /**
     * Disabled, so it only shows the path of the publication being added.
     */
    private JTextField typeNameField;
    private JLabel typeNameLabel;
    private JPanel typeSelectionPanel;
    private JButton upButton;
    // End of variables declaration//GEN-END:variables

}
