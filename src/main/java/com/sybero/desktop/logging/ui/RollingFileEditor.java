/*
 * Edits a rolling-file appender with an Enabled check box and a directory field that has a "..."
 * chooser button. Toggling Enabled fires a structure event carrying the new state and the model.
 * Finishing a text edit fires propertyValue. The directory is written to the model only when
 * commit is called.
 */
package com.sybero.desktop.logging.ui;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.desktop.util.FileManager;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class RollingFileEditor extends Log4jEditorPanel
{
    /**
     * Kept in a field so the edit callbacks stay tied to the path field for the life of the
     * editor.
     */
    private final AbstractTextFieldMonitor monitor;

    private final JTextField path  = new HintingUtilities.HintingTextField();
    private final JButton    dir   = new JButton("...");

    private final Log4jConfiguration.RollingFileModel model;
    private final Log4jConfiguration                  config;

    private final JCheckBox enabled = new ComponentUtils.OpaqueCheckBox("Enabled");

    public RollingFileEditor(Log4jConfiguration.RollingFileModel mdl, Log4jConfiguration config)
    {
        super();
        model = mdl;
        this.config = config;

        setLayout(new BorderLayout(3, 3));

        JPanel es = new ComponentUtils.OpaquePanel(new FlowLayout(FlowLayout.LEADING));
        es.add(enabled);
        add(es, BorderLayout.NORTH);

        add(path, BorderLayout.CENTER);
        add(dir, BorderLayout.EAST);
        add(new JLabel("Directory:"), BorderLayout.WEST);

        HintingUtilities.setOptional(path, "<path>");

        dir.setMargin(new Insets(0, 0, 0, 0));
        // The chooser opens at whatever text is in the field and lets the user pick exactly one
        // directory.
        dir.addActionListener((ActionEvent e) -> {
            String pathname = path.getText();
            JFileChooser chooser = new FileManager.Selector(new File(pathname));
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            chooser.setFileFilter(new FileFilter()
            {
                @Override
                public boolean accept(File f)
                {
                    return f.isDirectory();
                }

                @Override
                public String getDescription()
                {
                    return "Directories";
                }
            });

            // Only an approved, non-null choice replaces the text. Cancel or an error leaves the
            // field as it was.
            switch(chooser.showDialog(RollingFileEditor.this, "Select"))
            {
                case JFileChooser.APPROVE_OPTION:
                    File f = chooser.getSelectedFile();
                    if( f != null )
                    {
                        path.setText(f.toPath().toString());
                    }
                    break;
                    default:
                        break;
            }
        });

        enabled.addActionListener(e -> {
            // The old value is a Boolean and the new value is the model; they are never equal, so
            // the event is never suppressed as unchanged.
            firePropertyChange("structure", enabled.isSelected(), model);
        });
        // setSelected fires no action event, so loading the initial state sends no structure
        // event.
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
                RollingFileEditor.this.firePropertyChange("propertyValue", false, true);
            }
        };
        monitor.setTextComponent(path);

        path.setEnabled(true);
        dir.setEnabled(true);

        Path p = model.getDirectory();
        // The model's directory must not be null here, because its text is read directly.
        path.setText(p.toString());
    }

    @Override
    public void commit()
    {
        if( model != null )
        {
            // Paths.get turns the raw field text into a path; blank text gives an empty path, and
            // text the file system rejects throws InvalidPathException.
            model.setDirectory(Paths.get(path.getText()));
        }
    }
}
