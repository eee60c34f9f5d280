/*
 * Checks that a double lies within an inclusive range, returning null when it does and a message
 * built from rangeDescription when it does not.
 */
package com.sybero.config2.properties;

public class DoublePropertyValidator implements PropertyValidator {

    protected double minValue;
    protected double maxValue;
    protected String rangeDescription;

    public DoublePropertyValidator() {
        // Any finite value passes this default range. An infinity fails because it lies beyond
        // Double.MAX_VALUE, and NaN passes because both comparisons with NaN are false.
        this(-Double.MAX_VALUE, Double.MAX_VALUE, "a valid double precision value.");
    }
    
    public DoublePropertyValidator(final double minValue, final double maxValue, final String rangeDescription) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.rangeDescription = rangeDescription;
    }

    public String validate(final double value) throws Property.PropertyIOException {
        if (value < minValue || value > maxValue) {
            // With bounds 0 and 10, a value of 12.5 yields "value 12.5 is not " followed by the
            // description.
            return "value " + value + " is not " + rangeDescription;
        }
        return null;
    }

    // -- interface PropertyValidator

    @Override
    public ValidationResult validate(final Object obj) throws Property.PropertyIOException {
        // Expects a Double and wraps the message, or null when the value is in range, in a
        // ValidationResult.
        String message=validate(((Double) obj).doubleValue());
        return new ValidationResult(message,null);
    }

}
