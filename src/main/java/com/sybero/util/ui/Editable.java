package com.sybero.util.ui;

import com.sybero.util.ComponentUtils;
import com.sybero.util.table.TableUtils;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Widget that handles display of editable content that must be finished off prior to using its data. Implementers may throw
 * exceptions to require a response from the user before moving on.
 * 
 * <p>Use {@link Editable#stopEditing(Component)} to close out editing of all components inside a parent.
 * 
 *
 */
public interface Editable {
	
	/**
	 * Notifies this component that it has been closed out.
	 * @throws RuntimeException if there is a problem closing the object
	 */
	void stopEditing() throws RuntimeException;

	/**
	 * Applies a close nofication to {@link Component} that are {@link Editable}. This arranges recursively for all sub {@link Editable} of the given parent component.
	 * @param parent parent that will be checked for all subcomponents (and tables) to close out any editing modes
	 */
	public static void stopEditing(Component parent) {
		// For each component, Editable widgets are closed first and then tables. A table edit that
		// cannot be committed is cancelled, so no table is left in editing mode.
		ComponentUtils.forEach(parent, comp-> {
			// Close out any editables first, then any tables
			ComponentUtils.forType(comp, Editable.class, Editable::stopEditing);
			ComponentUtils.forType(comp, JTable.class, t-> {
				// Try to commit any changes
				if (!TableUtils.stopEditing(t))
					// Committing failed - cancel the edits instead
					TableUtils.cancelEditing(t);
			});
		});		
	}
}
