/*
 * Binds a text field to a double-valued property: it observes the property, shows its value
 * through an optional "hintFormat" format, and on commit parses the typed text and writes it back.
 * An AbstractTextFieldMonitor built in the constructor drives edits: editStarted sets the
 * property's "hintEditActive" flag and fires "hintMutateValue", and editCompleted parses, stores,
 * fires again, clears the flag and refreshes. updateEditor is the one refresh path; it runs on the
 * Swing event thread and rebuilds editability, tooltip, format, text and error state from the
 * property. A paired PropertyLabel mirrors the error state, and a nested subclass turns
 * "hintMutateValue" events into marking an editor modified.
 */
package com.sybero.config2.properties;

import com.sybero.config.COEditor;
import com.sybero.config.COEditorContext;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.text.HintingUtilities;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Observable;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public  class DoublePropertyEditor extends HintingUtilities.HintingTextField implements PropertyEditor {
    private static final long serialVersionUID = 1L;

    public static final DecimalFormat DoubleFormat = DoubleProperty.DoubleFormat;
    public static Format getDefaultFormat() { return DoubleProperty.getDefaultFormat(); }
    private DoublePropertyInfo property;
    private Format formatter = getDefaultFormat();
    private final PropertyLabel label = new PropertyLabel();
    private final AbstractTextFieldMonitor monitor;
    private boolean errorState = false;

    public DoublePropertyEditor() {
        monitor = new AbstractTextFieldMonitor() {
            @Override
            public void editStarted() {
                PropertyInfo propertyInfo = getProperty();
                if (propertyInfo != null) {
                    propertyInfo.setValue("hintEditActive", true);
                    firePropertyChange("hintMutateValue", false, true);
                }
            }

            @Override
            public void editCompleted(String oldText, String newText) throws Property.PropertyValidationException {
                // A PropertyValidationException skips the refresh at the end, because it is
                // rethrown after the finally block has cleared the edit flag. An IO failure is
                // logged, marks the field in error, and still reaches the refresh.
                final DoublePropertyInfo info = (DoublePropertyInfo) getProperty();
                try {
                    double value = parse(newText);
                    info.setDoubleValue(value);
                    firePropertyChange("hintMutateValue", false, true);
                    setError(false);
                } catch (final Property.PropertyValidationException pve) {
                    throw pve;
                } catch (final Property.PropertyIOException pie) {
                    Logger logger = ComponentLoggerSupport.getLogger(DoublePropertyEditor.this);
                    logger.log(Level.SEVERE, pie.getLocalizedMessage(), pie);
                    setError(true);
                } finally {
                    // Runs on success and on both failure paths, so the property never stays
                    // flagged as being edited.
                    info.setValue("hintEditActive", false);
                }
                updateEditor();
            }
        };
        monitor.setTextComponent(this);
        // Starts non-editable until a property supplies its enabled and writeable state.
        setEditorActive(false, false);
    }

    @Override
    public void stopEditing() {
        monitor.commitEdit();
    }

    @Override
    public PropertyInfo getProperty() {
        return property;
    }

    @Override
    public void setProperty(final PropertyInfo p) throws IllegalArgumentException {
        try {
            // Stops observing the old property before the swap, so only the current property
            // triggers refreshes.
            if (property != null) {
                property.deleteObserver(this);
            }
            // A null argument casts without error and leaves the editor blank and inactive. A
            // property of another type is reported as IllegalArgumentException.
            property = (DoublePropertyInfo) p;
            label.setProperty(property);
            updateEditor();
            if (property != null) {
                property.addObserver(this);
            }
        } catch (final ClassCastException cce) {
            throw new IllegalArgumentException(getClass() + " cannot edit property type " + p.getClass());
        }
    }

    @Override
    public void update(final Observable o, final Object arg) {
        /*
         * if update was called explicitly to indicate a user started hint
         * editing don't do an update editor. updateEditor results in async updateEditor calls.
         */
        if ("hintEditActive" != arg) updateEditor();
    }

    @Override
    public final JComponent getPropertyLabel() {
        return label;
    }

    @Override
    public JComponent getPropertyEditor() {
        return this;
    }

    @Override
    public void paint(final Graphics g) {
        super.paint(g);
        /* Paint in any error icon */
        if (errorState) {
            ImageIcon icon = PropertyLabel.ERROR_ICON;
            // Right-aligns the icon with a 1px margin and centres it vertically. For a field 100
            // wide and 24 high with a 16x16 icon, it is drawn at (83, 4).
            int ex = getWidth() - icon.getIconWidth() - 1;
            int ey = (getHeight() - icon.getIconHeight()) / 2;
            g.drawImage(icon.getImage(), ex, ey, this);
        }
    }

    protected void setEditorActive(final boolean active, final boolean writeable) {
        // Typing is allowed only when the property is both enabled and writeable.
        setEditable(active && writeable);
    }

    protected double parse(final String str) throws Property.PropertyValidationException {
        try {
            return ComponentUtils.NumberUtils.parseDouble(str);
        } catch (final Exception e) {
            final PropertyInfo property = getProperty();
            throw new Property.PropertyValidationException(property, property.getDisplayName() + ": value must be a valid 64 bit floating point value");
        }
    }

    protected void setError(final boolean error) {
        this.errorState = error;
        label.setError(error);
        repaint();
    }

    protected void updateEditor() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Re-posts itself to the event thread so that every Swing state change below happens
            // there.
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }
        DoublePropertyInfo property = (DoublePropertyInfo) getProperty();
        if (property == null) {
            setToolTipText(null);
            setEditorActive(false, false);
            formatter = getDefaultFormat();
            setText("");
            setError(false);
        } else {
            updateHints();
            Logger logger = ComponentLoggerSupport.getLogger(this);
            setEditorActive(property.isEnabled(), property.isWriteable());
            Object tt = property.getValue("hintToolTip");
            setToolTipText(tt == null ? null : tt.toString());
            Format format = (Format) property.getValue("hintFormat");
            // Falls back to the default format when no "hintFormat" is set.
            formatter = (format == null ? getDefaultFormat() : format);
            try {
                if (property.isEmpty()) {
                    setText("");
                } else {
                    double value = property.getDoubleValue();
                    // Without a "hintValueDisplayPredicate" every value is shown. When the
                    // predicate rejects a value, the field is blank even though the property holds
                    // one.
                    Predicate condition = Optional.ofNullable((Predicate) property.getValue("hintValueDisplayPredicate")).orElse(t -> true);
                    if (condition.test(value)) {
                        setText(formatter.format(property.getDoubleValue()));
                    } else setText("");
                }
                // The error flag comes from isValid only when the info is also a Property;
                // otherwise it is cleared.
                setError(property instanceof Property ? !((Property) property).isValid() : false);
            } catch (RuntimeException | Property.PropertyIOException e) {
                // Failures are passed to two handlers. One logs at INFO, and the other marks the
                // field in error and logs at SEVERE.
                PropertyEditor.findRejectedExecutions(e,
                        e1 -> LoggingSupport.getDefault().netdev().log(Level.INFO, e1.getLocalizedMessage()),
                        e1 -> {
                            setError(true);
                            logger.log(Level.SEVERE, e.getLocalizedMessage(), e1);
                        });
            }
        }
    }

    static public class Config1DoublePropertyEditor extends DoublePropertyEditor {
        public Config1DoublePropertyEditor(final COEditor editor, final COEditorContext editorContext) {
            super();
            addPropertyChangeListener("hintMutateValue",(final PropertyChangeEvent event) -> {
                // Both editStarted and editCompleted fire this event with true, so starting an
                // edit already marks the editor modified.
                if ((Boolean) event.getNewValue()) {
                    editorContext.setModified(editor);
                }
            });
        }
    }

}
