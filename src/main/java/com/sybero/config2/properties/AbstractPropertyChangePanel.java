package com.sybero.config2.properties;

import com.sybero.config2.LoggingSupportPanel;

/** A custom property configuration panel AbstractPropertyChangePanel.
 */
public abstract class AbstractPropertyChangePanel extends LoggingSupportPanel {
	/**
	 * Fixed so the serialized form does not depend on a computed class id.
	 */
	private static final long serialVersionUID = 3L;
}
