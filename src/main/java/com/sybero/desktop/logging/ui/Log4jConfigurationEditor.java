/*
 * Builds a panel with one editor for each visible rolling-file or syslog appender in a
 * Log4jConfiguration, followed by an "Add Syslog" button row. It listens to each child editor for
 * four property names and fires them again from itself, so a single listener on this panel sees
 * child edits, enable toggles, deletions and create requests. reload tears down and rebuilds the
 * rows from a configuration. commit pushes every child's values into its model. initComponents has
 * to run before reload, because reload uses the generated fields.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.desktop.util.DesktopUtils;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class Log4jConfigurationEditor extends Log4jEditorPanel implements PropertyChangeListener
{
    /**
     * Holds the child editors now shown, so reload can detach them and commit can reach them. Only
     * rolling-file and syslog editors are put here.
     */
    private final List<Log4jEditorPanel> editors = new LinkedList<>();

    public Log4jConfigurationEditor(Log4jConfiguration config)
    {
        initComponents();
        reload(config);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Fires the event again with the same name and values, but with this panel as the source.
        firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    public void reload(Log4jConfiguration config)
    {
        // Detaching old editors first stops replaced panels from still forwarding events to this
        // one.
        for(Log4jEditorPanel editor : editors)
        {
            DesktopUtils.removePropertyChangeListener(editor, this, "propertyValue", "structure", "modelDelete", "modelCreate");
        }
        editors.clear();

        // removeAll also takes out sysLogControls, which is why it is added back after the loop.
        appenderPanel.removeAll();

        // One constraints object is reused for every row; only gridy changes, so each editor gets
        // its own full-width row.
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(10, 5, 0, 5);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;

        // Hidden appenders, and any type other than rolling file or syslog, get no editor and no
        // row.
        for(Log4jConfiguration.AppenderModel appender : config.getAppenders())
        {
            if(appender.isVisible())
            {
                Log4jEditorPanel editor = null;

                if(appender instanceof Log4jConfiguration.RollingFileModel)
                {
                    Log4jConfiguration.RollingFileModel model = (Log4jConfiguration.RollingFileModel)appender;
                    RollingFileEditor e = new RollingFileEditor(model, config);
                    editors.add(e);
                    editor = e;
                }
                else if(appender instanceof Log4jConfiguration.SysLogModel)
                {
                    Log4jConfiguration.SysLogModel model = (Log4jConfiguration.SysLogModel)appender;

                    SysLogEditor e = new SysLogEditor(model, config);
                    editors.add(e);
                    editor = e;
                }

                if(editor != null)
                {
                    DesktopUtils.addPropertyChangeListener(editor, this, "propertyValue", "structure", "modelDelete", "modelCreate");
                    // The border title is the appender's text followed by its type in parentheses.
                    decorate(editor, appender.toString() + " (" + appender.getType() + ")");
                    appenderPanel.add(editor, c);
                    c.gridy++;
                }
            }
        }

        // The button row always goes below the last editor. With two editors, that is row 2.
        appenderPanel.add(sysLogControls, c);
        c.gridy++;

        // The button is turned off once the configuration reports three or more "Syslog"
        // appenders. A count of 2 leaves it on.
        addSysLogButton.setEnabled(config.getAppenderCount("Syslog")<3);

        // Children changed after the panel may already be on screen, so layout and painting must
        // be redone.
        revalidate();
        repaint();
    }

    static void decorate(JPanel editor, String title)
    {
        // The title sits just below the top edge, and the empty border adds padding of 10, 15, 5
        // and 15 pixels inside the line.
        TitledBorder b = BorderFactory.createTitledBorder(title);
        b.setTitlePosition(TitledBorder.BELOW_TOP);
        editor.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(10, 15, 5, 15)));
    }

    @Override
    public void commit()
    {
        // Commits in the same order the editors were added, which follows the configuration's
        // appender order.
        for(Log4jEditorPanel editor : editors)
        {
            editor.commit();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        sysLogControls = new javax.swing.JPanel();
        addSysLogButton = new javax.swing.JButton();
        appenderPanel = new javax.swing.JPanel();
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(32767, 0));

        sysLogControls.setOpaque(false);
        sysLogControls.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));

        addSysLogButton.setText("Add Syslog");
        addSysLogButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doAddSyslog(evt);
            }
        });
        sysLogControls.add(addSysLogButton);

        setLayout(new java.awt.GridBagLayout());

        appenderPanel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(""), javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        appenderPanel.setOpaque(false);
        appenderPanel.setLayout(new java.awt.GridBagLayout());
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 5);
        add(appenderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weighty = 1.0;
        // The filler takes all the spare vertical space, which keeps the appender panel at the
        // top.
        add(filler1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void doAddSyslog(ActionEvent evt) {//GEN-FIRST:event_doAddSyslog
        // Only asks for a new syslog model, with the SysLogModel class as the new value. Creating
        // it and calling reload is left to a listener.
        firePropertyChange("modelCreate", this, Log4jConfiguration.SysLogModel.class);
    }//GEN-LAST:event_doAddSyslog

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton addSysLogButton;
    private javax.swing.JPanel appenderPanel;
    private javax.swing.Box.Filler filler1;
    private javax.swing.JPanel sysLogControls;
    // End of variables declaration//GEN-END:variables
}
