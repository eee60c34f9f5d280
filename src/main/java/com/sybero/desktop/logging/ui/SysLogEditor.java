/*
 * Edits a syslog appender: host, port, protocol, an SSL/TLS flag and facility, plus Enabled and
 * Remove controls. The constructor loads the fields from the model, then lays them out in a grid
 * of labels and inputs. Every input change fires propertyValue. Enabled fires structure and then
 * wraps or unwraps the model in the configuration. Remove fires modelDelete carrying this editor.
 * Field values reach the model only through commit.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class SysLogEditor extends Log4jEditorPanel.Log4ModelEditorPanel<Log4jConfiguration.SysLogModel>
{
    private final JTextField                host     = new HintingUtilities.HintingTextField();
    private final AbstractTextFieldMonitor  monitor;
    private final JSpinner                  port     = new JSpinner(new SpinnerNumberModel(514, // initial value
                                                                                        0, // minimum value
                                                                                        0xffff, // maximum value
                                                                                        1));                // step

    private final JComboBox<Log4jConfiguration.SysLogModel.Facility>       facility = new JComboBox<>(Log4jConfiguration.SysLogModel.Facility.values());

    private final JComboBox<Log4jConfiguration.SysLogModel.Protocol>       protocols = new JComboBox<>(Log4jConfiguration.SysLogModel.Protocol.values());

    private final JCheckBox                 enabled  = new ComponentUtils.OpaqueCheckBox("Enabled");
    private final JCheckBox                 secure   = new ComponentUtils.OpaqueCheckBox("SSL/TLS");
    private final JButton                   remove   = new JButton("Remove");

    private final Log4jConfiguration.SysLogModel model;

    public SysLogEditor(Log4jConfiguration.SysLogModel mdl, Log4jConfiguration config)
    {
        super();
        model = mdl;
        setLayout(new GridBagLayout());

        HintingUtilities.setOptional(host, "<host>");

        // Left-aligns the port text only when the spinner uses its default editor, which has a
        // text field to adjust.
        JComponent comp = port.getEditor();
        if(comp instanceof JSpinner.DefaultEditor)
        {
            ((JSpinner.DefaultEditor)comp).getTextField().setHorizontalAlignment(SwingConstants.LEADING);
        }

        host.setEnabled(true);
        port.setEnabled(true);
        facility.setEnabled(true);
        protocols.setEnabled(true);

        // All values are loaded before any listener is added, so filling the form fires no
        // propertyValue events.
        host.setText(model.getHost());
        port.setValue(model.getPort());
        facility.setSelectedItem(model.getFacility());
        protocols.setSelectedItem(model.getProtocol());
        // SSL/TLS can only be changed while the protocol is TCP.
        secure.setEnabled(model.getProtocol() == Log4jConfiguration.SysLogModel.Protocol.TCP);
        secure.setSelected(model.isSecure());

        // The first column holds the Enabled box and four labels, in rows 0 to 4.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 5, 5);
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        add(enabled, c);

        c.gridy++;
        add(new JLabel("Host:"), c);
        c.gridy++;
        add(new JLabel("Port:"), c);
        c.gridy++;
        add(new JLabel("Protocol:"), c);
        c.gridy++;
        add(new JLabel("Facility:"), c);

        c.insets = new Insets(0, 5, 5, 0);

        // The second column starts again at row 0. Remove spans two cells and is pinned to the
        // right without stretching across.
        c.gridy = 0;
        c.weightx = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.EAST;
        add(remove, c);

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;

        c.gridy ++;
        add(host, c);
        c.gridy++;
        add(port, c);
        c.gridy++;

        // The protocol row is split: the combo box and the SSL/TLS box each take one cell, placed
        // to the right of the label.
        c.gridwidth = 1;

        add(protocols, c);
        // With zero weight the check box keeps its natural width, and the protocol combo takes the
        // extra space.
        c.weightx = 0;
        add(secure, c);

        c.gridy++;
        c.weightx = 1;
        c.gridwidth = 2;
        add(facility, c);

        enabled.addActionListener(e -> {
            // The event fires before the model is wrapped or unwrapped, so listeners see it while
            // the configuration still has the old state.
            firePropertyChange("structure", enabled.isSelected(), model);
            if(enabled.isSelected())
            {
                model.unwrapDisabled(config);
            }
            else
            {
                model.wrapDisabled(config);
            }
        });
        // The initial state comes from the configuration, and because setSelected fires no action
        // event, neither wrapping method runs here.
        enabled.setSelected(config.isEnabled(model));

        monitor = new AbstractTextFieldMonitor()
        {
            @Override
            protected void editStarted()
            {
                ;
            }

            @Override
            protected void editCompleted(String oldValue, String newValue) throws Property.PropertyValidationException
            {
                SysLogEditor.this.firePropertyChange("propertyValue", false, true);
            }
        };
        monitor.setTextComponent(host);

        port.addChangeListener(e -> SysLogEditor.this.firePropertyChange("propertyValue", false, true));
        facility.addActionListener(e -> SysLogEditor.this.firePropertyChange("propertyValue", false, true));

        // TCP turns SSL/TLS on. UDP turns it off and clears it. Any other protocol turns it off
        // but keeps its last value.
        protocols.addActionListener(e -> {
            secure.setEnabled(protocols.getSelectedItem() == Log4jConfiguration.SysLogModel.Protocol.TCP);
            if(protocols.getSelectedItem() == Log4jConfiguration.SysLogModel.Protocol.UDP)
            {
                secure.setSelected(false);
            }
            SysLogEditor.this.firePropertyChange("propertyValue", false, true);
        });

        secure.addActionListener(e -> SysLogEditor.this.firePropertyChange("propertyValue", false, true));

        // Inside the lambda, this is the editor, so a listener receives the exact panel to delete.
        remove.addActionListener(e -> firePropertyChange("modelDelete", false, this));
    }

    @Override
    public void commit()
    {
        // Writes all five inputs in one pass; the enabled state is not written here because the
        // Enabled listener already applies it. The casts depend on the combo boxes holding only
        // enum values and on the spinner model producing Integer values.
        model.setHost(host.getText());
        model.setFacility((Log4jConfiguration.SysLogModel.Facility)facility.getSelectedItem());
        model.setProtocol((Log4jConfiguration.SysLogModel.Protocol)protocols.getSelectedItem());
        model.setPort((Integer)port.getValue());
        model.setSecure(secure.isSelected());
    }

    @Override
    public Log4jConfiguration.SysLogModel getModel()
    {
        return model;
    }
}
