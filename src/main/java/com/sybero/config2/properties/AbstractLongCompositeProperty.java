/*
 * Exposes a composite property as a long: subclasses supply computeLongValue, recompute boxes the
 * result, and getLongValue, get and toString read it back through the cached getPropertyValue.
 */
package com.sybero.config2.properties;

import java.util.Observable;
import java.util.logging.Logger;

/** Composite wrapper for long property functionality */
public abstract class AbstractLongCompositeProperty extends AbstractCompositeProperty
	implements LongPropertyInfo, GenericPropertyInfo<Long> {
	/** The default long property value of this class
	 * (the value is {@link Long#MAX_VALUE}).
	 */
	private static final Long DEFAULT = Long.MAX_VALUE;

	public AbstractLongCompositeProperty(String name, Logger logger) {super(name, logger);}

	public AbstractLongCompositeProperty(String name, PropertyInfo[] components, Logger logger) {
		super(name, components, logger);
	}

	@Override public Long get() throws PropertyIOException {return this.getLongValue();}

	@Override public void set(Long value) throws PropertyIOException {
		if (value == null) {throw new IllegalArgumentException("value cannot be null");}
		else {this.setLongValue(value);}
	}

	@Override public long getLongValue() throws PropertyIOException {
		Long prop = (Long) getPropertyValue();
		// A null cached value reads as Long.MIN_VALUE, while getDefaultPropertyValue supplies
		// DEFAULT, Long.MAX_VALUE, so the two sentinels are different numbers.
		if (prop == null) {return Long.MIN_VALUE;}
		else {return prop;}
	}

	@Override public String toString() {
		// A read failure prints as the exception's message rather than propagating.
		try {return Long.toString(getLongValue());}
		catch (PropertyIOException x) {return x.getLocalizedMessage();}
	}

	@Override final protected Object recompute(Observable o, Object arg) throws PropertyIOException {
		// Final, so component-driven and read-through recomputes go through computeLongValue.
		return new Long(computeLongValue());
	}

	protected abstract long computeLongValue() throws PropertyIOException;

	@Override protected Object getDefaultPropertyValue() {
		return DEFAULT;
	}
}
