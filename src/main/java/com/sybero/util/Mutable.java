/*
 * Contract for objects that tell Swing change listeners about changes.
 */
package com.sybero.util;

import javax.swing.event.ChangeListener;

public interface Mutable {
	
	public void addChangeListener(ChangeListener cl);
	
	public void removeChangeListener(ChangeListener cl);
	
}
