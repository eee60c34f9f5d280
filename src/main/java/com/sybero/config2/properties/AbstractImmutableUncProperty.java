package com.sybero.config2.properties;

import java.util.logging.Logger;

/** A property implementation that represents an Unc name to an immutable server.
 * The value of this property is constructed from elements that are
 * themselves immutable and is thus ultimately immutable (never changes).
 *  */

public abstract class AbstractImmutableUncProperty extends AbstractStringCompositeProperty {

/** Concrete implementation holding a fixed UNC value. */
public static final class ImmutableUncProperty extends AbstractImmutableUncProperty {
    private final String unc;
    
    /** Creates a new instance of this class.
     * @param name The name of the property.
     * @param fixedUnc Use this UNC name for the value of this property.
     * @param logger The logger for this composite property.
     */
    public ImmutableUncProperty(String name, String fixedUnc, Logger logger) {
        // No components are registered, so the value is never recomputed through component events.
        super(name, logger);
        this.unc = fixedUnc;
    }
    /**
     * Returns the fixed UNC given at construction.
     */
    @Override protected String computeValue () throws PropertyIOException {return this.unc;}
}
	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param logger The logger for this composite property.
	 */
	public AbstractImmutableUncProperty(String name, Logger logger) {super(name, new PropertyInfo[0], logger);}
	/**
	 * Writes are silently ignored, so the value is never changed through this method.
	 */
	@Override public final void setValue(String value) throws PropertyIOException {/*empty body*/}
	/**
	 * These overrides report the property as never modified, not writeable and without default
	 * support; they are final so subclasses keep it immutable.
	 */
	@Override public final boolean isModified() {return false;}
	@Override public final boolean isWriteable() {return false;}
	@Override public final boolean isDefaultSupported() {return false;}
	@Override public String toString() {
		// A read failure is shown as "-error-" instead of the exception message.
		try {return getValue();}
		catch (PropertyIOException x) {return "-error-";}
	}
}
