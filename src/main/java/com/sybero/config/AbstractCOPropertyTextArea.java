/*
 * Base text-area editor bound to one COProperty, which it observes to keep its text and enabled
 * state current. setProperty moves the observer registration from the old property to the new one
 * and refreshes the editor. Each change notification from the property also refreshes it, first
 * calling setModifed when the notification names the value or the default. updateEditor does its
 * work only on the Swing event thread and re-posts itself when called from elsewhere. Subclasses
 * supply getValue to turn the property into text and setModifed to react to value changes.
 */
package com.sybero.config;

import com.sybero.util.text.HintingUtilities;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public abstract class AbstractCOPropertyTextArea<T extends COProperty> extends HintingUtilities.HintingTextArea implements COProperty.COPropertyEditor<T>, Observer {
    private final COEditorContext editorContext;
    private T property = null;

    public AbstractCOPropertyTextArea(final COEditorContext editorContext) {
        super();
        this.editorContext = editorContext;

        // Recolours the area from the look-and-feel's TextArea colours whenever editability or
        // enablement changes, so a disabled or read-only area shows the inactive colours; it reads
        // the component's current state rather than the event's new value.
        final PropertyChangeListener listener = event -> {
            Color b = UIManager.getColor(isEnabled() && isEditable() ? "TextArea.background" : "TextArea.inactiveBackground");
            Color f = UIManager.getColor(isEnabled() && isEditable() ? "TextArea.foreground" : "TextArea.inactiveForeground");

            setBackground(b);
            setForeground(f);
        };
        addPropertyChangeListener("editable", listener);
        addPropertyChangeListener("enabled", listener);

        // Starts disabled until a property is attached through setProperty.
        setEnabled(false);
    }

    @Override
    public void update(Observable object, Object arg) {
        if (COProperty.VALUE.equals(arg) || COProperty.DEFAULT.equals(arg)) {
            setModifed();
        }
        updateEditor();
    }

    @Override
    public T getProperty() {
        return property;
    }

    @Override
    public void setProperty(T value) {
        // Passing the instance already held does nothing, so this editor is never registered twice
        // as an observer of one property.
        if (value != property) {
            if (property != null) {
                property.deleteObserver(this);
            }
            property = value;

            // The refresh runs before the new property is observed, so the first display comes
            // from here and not from a notification.
            updateEditor();

            if (property != null) {
                property.addObserver(this);
            }
        }
    }

    protected COEditorContext getEditorContext() {
        return editorContext;
    }

    protected abstract String getValue(T property);

    protected abstract void setModifed();

    protected void updateEditor() {

        // Off the event thread the refresh is queued with invokeLater and this call returns at
        // once, so the caller sees the old state until the queue runs.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }

        final COProperty property = getProperty();

        if (property == null) {
            setEnabled(false);
        } else {
            // Editable only when the property is applicable, writeable and enabled; a property
            // that is not applicable also shows empty text.
            setEnabled(property.isApplicable() && property.isWriteable() && property.isEnabled());

            try {
                setText(property.isApplicable() ? getValue((T) property) : "");
            } catch (RuntimeException ex) {
                // A failure in getValue is shown as an error status through the editor context,
                // and the previous text stays in place.
                getEditorContext().showStatus(ex.getMessage(), true);
            }
        }
    }

    /**
     * @deprecated Replaced by {@link #updateEditor()} which handles all conditions.
     */
    @Deprecated
    protected void setEditorActive(boolean active) {
        updateEditor();
    }

}
