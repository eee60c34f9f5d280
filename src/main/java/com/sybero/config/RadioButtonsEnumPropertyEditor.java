/*
 * Swing editor that shows an enum property as one radio button per allowed value, grouped so that
 * only one is selected. It observes the property: value or default changes mark the editor
 * modified, structure changes rebuild the buttons, and every notification resyncs the selection
 * and enabled state on the event thread. A click on a button writes the mapped value back to the
 * property. The loading flag is raised while the code itself rebuilds or resyncs, and action
 * events seen during that time are not written back.
 */
package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ComponentUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class RadioButtonsEnumPropertyEditor extends ComponentUtils.OpaquePanel implements COProperty.COPropertyEditor<EnumProperty>, Observer, ActionListener {
    private EnumProperty property;
    protected COEditorContext editorContext;
    protected COEditor parent;
    private boolean vertical;
    /**
     * Each method that raises this flag saves and restores the old value, so nested calls don't
     * clear it early.
     */
    private boolean loading = false;

    private final ButtonGroup radioGroup = new ButtonGroup();
    /**
     * buttonMap and valueMap are inverse lookups that reloadEnumeration keeps in step.
     */
    private final Map<EnumProperty.EnumValue, AbstractButton> buttonMap = new HashMap<>();
    private final Map<AbstractButton, EnumProperty.EnumValue> valueMap = new HashMap<>();

    public RadioButtonsEnumPropertyEditor(COEditor parent, COEditorContext context, boolean vertical) {
        super(new GridBagLayout());
        this.editorContext = context;
        this.parent = parent;
        this.vertical = vertical;
        setEnabled(false);
        // Any non-null client property freezes the layout; the superclass constructor's setLayout
        // runs before this line, so the grid bag layout stays in place.
        putClientProperty("initialized_freeze_layout", valueMap);
    }

    public RadioButtonsEnumPropertyEditor(COEditor parent, COEditorContext context) {
        this(parent, context, false);
    }

    /**
     * The refresh runs after every notification, whatever its argument.
     */
    public void update(Observable o, Object arg) {
        if ((COProperty.VALUE.equals(arg)) || (COProperty.DEFAULT.equals(arg))) {
            setModifed();
        } else if(COProperty.STRUCTURE.equals(arg)) reloadEnumeration();

        updateEditor();
    }

    public void actionPerformed(ActionEvent e) {
        Optional.ofNullable(getProperty()).ifPresent((property) -> {
            if (!this.loading) {
                this.loading = true;
                try {
                    JRadioButton src = (JRadioButton) e.getSource();
                    // Only a selected source writes, and the editor is marked modified before the
                    // property changes.
                    if (src.isSelected()) {
                        getEditorContext().setModified(this.parent);
                        EnumProperty.EnumValue value = valueMap.get(src);
                        if (value == null)
                            ConfigurationUtilities.findLoggable(this).getLogger().log(Level.SEVERE,"Button '{0}' does not map to a known registry setting", new Object[]{src.getText()});
                        else property.setValue(value);
                    }
                } finally {
                    this.loading = false;
                }
            }
        });
    }

    public void setLayout(LayoutManager mgr) {
        if (getClientProperty("initialized_freeze_layout") == null) {
            super.setLayout(mgr);
        }
    }

    /**
     * The observer moves only when the property object changes, but the buttons are rebuilt every
     * time; passing null detaches the editor, keeps the old buttons and disables them.
     */
    public void setProperty(EnumProperty property) {
        boolean loading = this.loading;
        this.loading = true;
        try {
            if (property != this.property) {
                if (this.property != null) this.property.deleteObserver(this);
                this.property = property;
                if (this.property != null) this.property.addObserver(this);
            }
            reloadEnumeration();
            updateEditor();
        } finally {
            this.loading = loading;
        }
    }

    public EnumProperty getProperty() {
        return this.property;
    }

    /**
     * buttonMap is assigned only after the superclass constructor returns, so this null check
     * covers calls made during it.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.buttonMap != null) {
            for (Iterator<AbstractButton> iter = this.buttonMap.values().iterator(); iter.hasNext();) {
                iter.next().setEnabled(enabled);
            }
        }
    }

    /**
     * Calls from other threads are reposted to the event thread and return at once.
     */
    protected void updateEditor() {
        if (!SwingUtilities.isEventDispatchThread()) SwingUtilities.invokeLater(this::updateEditor);
        else {
            boolean loading = this.loading;
            this.loading = true;
            EnumProperty property = getProperty();
            try {
                if (property == null) {
                    setEnabled(false);
                } else {
                    // Editable only when the property is applicable, writeable and enabled, all
                    // three.
                    setEnabled(property.isApplicable() && property.isWriteable() && property.isEnabled());
                    try {
                        boolean valuePopulated = this.buttonMap != null && !this.buttonMap.isEmpty();

                        if (valuePopulated) {
                            EnumProperty.EnumValue value = property.getValue();
                            AbstractButton button = this.buttonMap.get(value);

                            // A value without a button clears the selection rather than leaving a
                            // stale button selected.
                            if (button == null) {
                                radioGroup.clearSelection();
                                ConfigurationUtilities.findLoggable(this).getLogger().log(Level.SEVERE,"Enum value {0} (numeric value: {1}) does not map to a button", new Object[]{value.toString(), value.getValue()});
                            } else radioGroup.setSelected(button.getModel(), true);
                        } else {
                            radioGroup.clearSelection();
                        }
                    } catch (RuntimeException e) {
                        // Read failures are shown in the status area instead of propagating.
                        getEditorContext().showStatus(e.getMessage(), true);
                    }
                }
            } finally {
                this.loading = loading;
            }
        }
    }

    protected void setModifed() {
        getEditorContext().setModified(this.parent);
    }

    protected COEditorContext getEditorContext() {
        return this.editorContext;
    }

    /**
     * Does nothing without a property. Old buttons leave both the panel and the group before the
     * maps are cleared, so no stale button stays in the group.
     */
    protected void reloadEnumeration() {
        Optional.ofNullable(getProperty()).ifPresent((property) -> {
            boolean loading = this.loading;
            this.loading = true;
            try {
                removeAll();
                for (AbstractButton button : this.buttonMap.values()) {
                    this.radioGroup.remove(button);
                }

                this.valueMap.clear();
                this.buttonMap.clear();

                GridBagConstraints g = new GridBagConstraints();
                g.anchor = 17;
                g.weighty = 1.0D;
                g.weightx = 1.0D;

                // GridBag places unset coordinates relatively: fixing gridx at 0 stacks the
                // buttons in one column, and fixing gridy at 0 lays them in one row.
                if (this.vertical) {
                    g.gridx = 0;
                } else {
                    g.gridy = 0;
                }

                for (EnumProperty.EnumValue value : this.property.getAllValues()) {
                    JRadioButton button = new JRadioButton(value.toString());
                    this.valueMap.put(button, value);
                    this.buttonMap.put(value, button);
                    this.radioGroup.add(button);
                    button.addActionListener(this);
                    button.setOpaque(false);
                    add(button, g);
                }
            } finally {
                this.loading = loading;
            }

            // Needed after adding and removing components, so the panel lays out and redraws the
            // new buttons.
            revalidate();
            repaint();
        });
    }

    /**
     * The argument is ignored; the enabled state comes from the property.
     */
    @Deprecated
    protected void setEditorActive(boolean enabled) {
        updateEditor();
    }
}
