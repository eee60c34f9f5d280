/*
 * Exposes a composite property as a boolean: subclasses supply computeBooleanValue, recompute
 * boxes it, and getBooleanValue, get and toString read the cached value back through
 * getPropertyValue, which recomputes when nothing is cached.
 */
package com.sybero.config2.properties;

import java.util.Observable;
import java.util.logging.Logger;

/** Composite wrapper for boolean property functionality */
public abstract class AbstractBooleanCompositeProperty extends AbstractCompositeProperty
	implements BooleanPropertyInfo, GenericPropertyInfo<Boolean> {
	public AbstractBooleanCompositeProperty(String name, Logger logger) {super(name, logger);}

	public AbstractBooleanCompositeProperty(String name, PropertyInfo[] components, Logger logger) {
		super(name, components, logger);
	}

	@Override public boolean getBooleanValue() throws PropertyIOException {
		Boolean prop = (Boolean) getPropertyValue();
		// A null cached value reads as false, matching the default value.
		if (prop == null) {return false;}
		else {return prop;}
	}

	@Override public String toString() {
		// A read failure is rendered as the exception's message rather than thrown.
		try {return Boolean.toString(getBooleanValue());}
		catch (PropertyIOException x) {return x.getLocalizedMessage();}
	}

	@Override final protected Object recompute(Observable o, Object arg) throws PropertyIOException {
		// Final so every recompute, whether from a component update or a read, goes through
		// computeBooleanValue.
		return (computeBooleanValue()) ? Boolean.TRUE : Boolean.FALSE;
	}

	protected abstract boolean computeBooleanValue() throws PropertyIOException;

	@Override protected Object getDefaultPropertyValue() {
		return Boolean.FALSE;
	}

	@Override public Boolean get() throws PropertyIOException {return this.getBooleanValue();}

	@Override public void set(Boolean value) throws PropertyIOException {
		if (value == null) {throw new IllegalArgumentException("value cannot be null");}
		else {this.setBooleanValue(value);}
	}
}
