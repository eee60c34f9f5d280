/*
 * Base single-line editor bound to one COProperty, following the text-area variant but without its
 * colour listener. setProperty moves the observer registration from the old property to the new
 * one and refreshes. Each notification from the property refreshes again, first calling setModifed
 * when it names the value or the default. The refresh runs only on the Swing event thread,
 * re-posting itself otherwise, and derives the enabled state and the shown text from the
 * property's flags, using the subclass's getValue.
 */
package com.sybero.config;

import com.sybero.util.text.HintingUtilities;
import com.sybero.util.ui.Editable;

import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

/**
 * Base class for Single Line text fields.
 */
public abstract class AbstractCOPropertyTextField<T extends COProperty> extends HintingUtilities.HintingTextField implements COProperty.COPropertyEditor<T>, Observer, Editable {
    private final COEditorContext editorContext;
    private T property = null;

    public AbstractCOPropertyTextField(final COEditorContext editorContext) {
        super();
        this.editorContext = editorContext;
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
        // Passing the instance already held does nothing, so the observer is never added twice.
        if (value != property) {
            if (property != null) {
                property.deleteObserver(this);
            }
            property = value;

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

        // Off the event thread the refresh is queued and this call returns at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::updateEditor);
            return;
        }

        final COProperty property = getProperty();

        if (property == null) {
            setEnabled(false);
        } else {
            // Editable only when the property is applicable, writeable and enabled.
            setEnabled(property.isApplicable() && property.isWriteable() && property.isEnabled());
            try {

                String text;

                // A property that is not applicable and an empty one both show an empty field, so
                // getValue is called only for an applicable, non-empty property.
                if (property.isApplicable()) {
                    text = property.isEmpty() ? "" : getValue((T) property);
                } else {
                    text = "";
                }
                setText(text);

            } catch (RuntimeException ex) {
                // A failure in getValue is shown as an error status, and the field keeps its
                // previous text.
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
