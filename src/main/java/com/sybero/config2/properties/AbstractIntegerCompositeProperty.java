/*
 * Exposes a composite property as an int: subclasses supply computeIntegerValue, recompute boxes
 * the result, and getIntegerValue, get and toString read it back through the cached
 * getPropertyValue, with Integer.MIN_VALUE marking an absent value.
 */
package com.sybero.config2.properties;

import java.util.Observable;
import java.util.logging.Logger;

/** Composite wrapper for integer property functionality */
public abstract class AbstractIntegerCompositeProperty extends AbstractCompositeProperty
	implements IntegerPropertyInfo, GenericPropertyInfo<Integer> {

	/** The default integer property value of this class
	 * (the value is {@link Integer#MIN_VALUE}).
	 */
	private static final Integer DEFAULT = new Integer(Integer.MIN_VALUE);

public AbstractIntegerCompositeProperty(String name, Logger logger) {super(name, logger);}

	public AbstractIntegerCompositeProperty(String name, PropertyInfo[] components, Logger logger) {
		super(name, components, logger);
	}

	@Override public Integer get() throws PropertyIOException {return this.getIntegerValue();}

	@Override public void set(Integer value) throws PropertyIOException {
		// Null is rejected before reaching setIntegerValue.
		if (value == null) {throw new IllegalArgumentException("value cannot be null");}
		else {this.setIntegerValue(value);}
	}

	@Override public int getIntegerValue() throws PropertyIOException {
		// Cast to Integer, so a cached value of another type throws ClassCastException here; null
		// returns Integer.MIN_VALUE, equal to DEFAULT, so callers cannot tell an absent value from
		// a computed MIN_VALUE.
		Integer prop = (Integer) getPropertyValue();
		if (prop == null) {return Integer.MIN_VALUE;}
		else {return prop;}
	}

	@Override public String toString() {
		try {return Integer.toString(getIntegerValue());}
		catch (PropertyIOException x) {return x.getLocalizedMessage();}
	}

	@Override final protected Object recompute(Observable o, Object arg) throws PropertyIOException {
		// Final; every recompute delegates to computeIntegerValue.
		return new Integer(computeIntegerValue());
	}

	protected abstract int computeIntegerValue() throws PropertyIOException;

	@Override protected Object getDefaultPropertyValue() {
		return DEFAULT;
	}
}
