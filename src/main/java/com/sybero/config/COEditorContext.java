/*
 * Callback interface that editors use to report status, documents and modification. The default
 * modified accessors work only when the implementation is a Component: they find its enclosing
 * LifecycleEditor and delegate to it.
 */
package com.sybero.config;

import com.sybero.shim.LifecycleEditor;
import com.sybero.util.ComponentUtils;

import java.awt.Component;

public interface COEditorContext {
    public void showStatus(String status, boolean error);

    public void setModified(COEditor<?> editor);

    default public void setModified() {
        // Passes a null editor to the editor-specific overload.
        setModified((COEditor<?>) null);
    }

    default public void setModified(boolean value) {
    	// An implementation that is not a Component, or that has no enclosing LifecycleEditor,
    	// ignores the flag.
    	if (this instanceof Component) {
    		LifecycleEditor container = ComponentUtils.find((Component) this, LifecycleEditor.class); 
			if (container != null) {
				container.setModified(value);
			}
		}
	}
    
    public void showDocument(String outputName, String file);

    public default boolean isRHEL() {
        return true;
    }

    public default boolean isModified() {
    	// Stays false when the implementation is not a Component or no LifecycleEditor encloses
    	// it.
    	boolean result = false;
    	
    	if (this instanceof Component) {
    		LifecycleEditor container = ComponentUtils.find((Component) this, LifecycleEditor.class); 
			if (container != null) {
				result = container.isModified();
			}
		}
        
        return result;
    }

}
