/*
 * Exposes a composite property as a double: subclasses supply computeDoubleValue, recompute boxes
 * it into a Double, and getDoubleValue, get and toString read it back through the cached
 * getPropertyValue, with NaN standing for no value.
 */
package com.sybero.config2.properties;

import java.util.Observable;
import java.util.logging.Logger;

/** Composite wrapper for double property functionality */
public abstract class AbstractDoubleCompositeProperty extends AbstractCompositeProperty
	implements DoublePropertyInfo, GenericPropertyInfo<Double> {
	/** The default double property value of this class
	 * (the value is {@link Double#NaN}).
	 */
	private static final Double DEFAULT = new Double(Double.NaN);

	public AbstractDoubleCompositeProperty(String name, Logger logger) {super(name, logger);}

	public AbstractDoubleCompositeProperty(String name, PropertyInfo[] components, Logger logger) {
		super(name, components, logger);
	}

	@Override public Double get() throws PropertyIOException {return this.getDoubleValue();}

	@Override public void set(Double value) throws PropertyIOException {
		if (value == null) {throw new IllegalArgumentException("value cannot be null");}
		else {this.setDoubleValue(value);}
	}

	@Override public double getDoubleValue() throws PropertyIOException {
		// Cast to Number rather than Double, so any numeric cached value converts through
		// doubleValue; null yields NaN, the same as DEFAULT.
		Number prop = (Number) getPropertyValue();
		if (prop == null) {return Double.NaN;}
		else {return prop.doubleValue();}
	}

	@Override public String toString() {
		// A PropertyIOException becomes its message instead of propagating.
		try {return Double.toString(getDoubleValue());}
		catch (PropertyIOException x) {return x.getLocalizedMessage();}
	}

	@Override final protected Object recompute(Observable o, Object arg) throws PropertyIOException {
		// Final, so component updates and read-through recomputes route to computeDoubleValue.
		return new Double(computeDoubleValue());
	}

	protected abstract double computeDoubleValue() throws PropertyIOException;

	@Override protected Object getDefaultPropertyValue() {
		return DEFAULT;
	}
}
