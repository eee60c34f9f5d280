package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;

/**
 * Base interface for CO Editors.
 *
 * @param <Type>
 *            The CO subtype that this instance can edit.
 */

public interface COEditor<Type extends CO> extends ConfigurationUtilities.Hintable {
	public void setEditTarget(Type target);
	public Type getEditTarget();

	public void reload();
	
	/**
	 * By default no hint values are exposed and writes are ignored; editors override these to
	 * publish hints.
	 */
	@Override
    default Object getValue(String symbol) {
		return null;
	}
	
	@Override
	default void setValue(String symbol, Object value) {
		// does nothing
	}
}
