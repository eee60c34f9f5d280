package com.sybero.config2.properties;

import java.awt.Component;

/**
 * Editor shown inside a CustomPropertyEditorDialog; a property supplies it through the
 * hintCustomEditor hint.
 */
public interface CustomPropertyEditor {
    /**
     * Sets the property for this editor.
     * 
     * @param prop - the property
     */
    void setProperty(PropertyInfo prop);

    /**
     * Validates the form elements and -if valid- promotes the new values to the property.
     * 
     * @throws Property.PropertyIOException
     */
    void setPropertyValue() throws Property.PropertyIOException;

    /**
     * Returns the editor component.
     * 
     * @return the editor component.
     */
    Component getCustomEditor();

}
