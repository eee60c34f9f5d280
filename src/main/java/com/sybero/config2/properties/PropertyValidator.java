/*
 * Validates configuration property values and turns the results into readable error reports. The
 * results come from a generic validator contract, from range validators that parse text, and from
 * helpers that walk whole configuration models. A ValidationResult works out its own validity: any
 * non-empty message or attached exception makes it invalid. ValidationUtils wraps each
 * PropertyInfo of a model and asks only Property instances to validate themselves. The report
 * builders recurse into child models before listing the model's own invalid properties.
 * NumericValidator handles null and blank input, parses text through the abstract create, and then
 * checks optional inclusive bounds; subclasses supply the parser, the default bounds or an extra
 * rule.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationManager;
import com.sybero.config2.ConfigurationModel;
import com.sybero.util.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.text.JTextComponent;

public interface PropertyValidator<ValueType> {
    /**
     * Callers never pass validity in directly; the constructors derive it from the message and the
     * exception.
     */
    public static class ValidationResult {
        /**
         * True if the value is valid.
         */
        public final boolean Valid;
        /**
         * Message to indicate the problem.
         */
        public final String Message;

        /**
         * Thrown Exception indicating the problem.
         */
        public final Exception Error;

        /**
         * Delegates with an empty message and no error, so the result is valid.
         */
        public ValidationResult() {
            this("", null);
        }

        public ValidationResult(Exception error) {
            this("", error);
        }

        public ValidationResult(CharSequence message) {
            this(message, null);
        }

        public ValidationResult(CharSequence message, Exception error) {
            Error = error;
            // Message precedence is the explicit message, then the exception's localized message,
            // then "". For example, (null, ex) where ex says "bad" gives Message "bad".
            Message = message != null?message.toString():error == null?"":error.getLocalizedMessage();
            // An attached exception makes the result invalid even when the message is empty.
            Valid = Message.length() < 1 && Error == null;
        }

        public ValidationResult(ValidationResult base, String prefix) {
            // The prefix and the base message are joined by a single space, and the base's
            // exception is kept. For example, prefix "Port" and message "too big" give "Port too
            // big".
            this(prefix + " " + base.Message, base.Error);
        }

        @Override
        public String toString() {
            // Appends the exception text after the message, using ": " only when there is a
            // message before it. For example, "invalid entry" with an error "x" gives "invalid
            // entry: x".
            StringBuilder builder = new StringBuilder(Message);
            if (Error != null)
                builder.append(builder.length() > 0 ? ": " : "").append(Error.getLocalizedMessage());
            return builder.toString();
        }

        /**
         * A shared valid instance that callers can return instead of allocating a new one.
         */
        public final static ValidationResult Success = new ValidationResult("", null);


        public static boolean isValid(Collection<ValidationResult> results) {
            boolean valid = true;
            // The update clause reads the next element's Valid, and the condition stops the loop
            // at the first invalid result. An empty collection yields true.
            for (Iterator<ValidationResult> it = results.iterator(); valid && it.hasNext(); valid = it.next().Valid)
                ;
            return valid;
        }

        public static boolean isValid(ValidationResult... result) {
            boolean valid = true;
            // Varargs form of the same short-circuit check; calling it with no arguments yields
            // true.
            for (int i = 0; valid && i < result.length; valid = result[i].Valid, i++)
                ;
            return valid;
        }

        /**
         * Only invalid results contribute, through their toString. For example, prefix "Net" with
         * invalid results "a" and "b" gives "Net, a, b".
         */
        public static ValidationResult merge(String prefix, Collection<ValidationResult> input) {
            final List<String> messages = new ArrayList<>();

            input.forEach((res)-> {
                if (!res.Valid)
                    messages.add(res.toString());
            });

            // With nothing invalid, the shared Success is returned and the prefix is dropped.
            if (messages.isEmpty())
                return Success;

            StringBuilder sb = new StringBuilder(prefix).append(", ");
            for (Iterator<String> i = messages.iterator(); i.hasNext();) {
                sb.append(i.next());
                if (i.hasNext())
                    sb.append(", ");
            }

            // The built message is non-empty, so the merged result is invalid.
            return new ValidationResult(sb);
        }

    }

    public static class ValidationUtils {
        /**
         * An empty array stands for "no problems" and is shared by every instance.
         */
        public final static ValidationResult[] VALID = new ValidationResult[0];
        private final PropertyInfo info;

        public ValidationUtils(PropertyInfo info) {
            this.info = info;
        }


        /**
         * Only Property instances are validated. A PropertyIOException during validation is
         * swallowed, so a read failure shows up as no results rather than an error.
         */
        public ValidationResult[] getResults() {
            if (info instanceof Property) {
                Property property = (Property) info;
                try {
                    return property.validatePropertyValue();
                } catch (Property.PropertyIOException ex) {
                    //ignore
                }
            }
            return VALID;
        }

        public PropertyInfo getProperty() {
            return info;
        }

        /**
         * Builds one wrapper per property of the model, in the model's order; a null model yields
         * an empty array.
         */
        protected static ValidationUtils[] getBuilders(ConfigurationModel model) {
            List<ValidationUtils> list = new ArrayList<>();
            if (model != null) {
                PropertyInfo[] info = model.getProperties();

                for (int i = 0; i < info.length; i++) {
                    list.add(new ValidationUtils(info[i]));
                }
            }
            return list.toArray(new ValidationUtils[list.size()]);
        }

        /**
         *
         *
         * @return a List of error messages, or an empty list if there were no
         * errors.
         */
        public static List<String> createErrorReport(ConfigurationManager manager) {
            // Concatenates the reports of each top-level model, in the order the manager returns
            // them.
            ConfigurationModel[] models = manager.getModels();
            List<String> list = new ArrayList<>();
            for (int i = 0; i < models.length; i++)
                list.addAll(createErrorReport(models[i]));
            return list;
        }

        /**
         * Reports the errors of the model, its children first.
         *
         * @return a List of error messages, or an empty list if there were no
         * errors.
         */
        public static List<String> createErrorReport(ConfigurationModel model) {
            List<String> list = new ArrayList<>();
            // Any exception from getChildren or from a child's recursive report ends the child
            // loop. Messages already collected are kept, and this model's own properties are still
            // checked.
            try {
                ConfigurationModel[] children = model.getChildren();
                for (int i = 0; i < children.length; i++)
                    list.addAll(createErrorReport(children[i]));
            } catch (Exception ex) {
            }

            ValidationUtils[] builders = getBuilders(model);
            for (int i = 0; i < builders.length; i++) {
                ValidationUtils utils = builders[i];
                final ValidationResult[] results = utils.getResults();
                for (int j = 0; j < results.length; j++) {
                    final ValidationResult result = results[j];
                    if (!result.Valid) {
                        PropertyInfo info = utils.getProperty();
                        String pLabel = info.getDisplayName(),
                                pName = info.getName();
                        // The internal name is shown only when it differs from the display name.
                        // For example, display "Port" and name "port" give "Port (port)".
                        pLabel = Objects.equals(pLabel, pName) ? pLabel : pLabel + " (" + pName + ")";
                        // Each line reads "model, label: result", with one line for every invalid
                        // result of each property.
                        list.add(model.getName() + ", " + pLabel + ": " + result.toString());
                    }
                }
            }
            return list;
        }

        /**
         *
         * @param label A leading label to prepend onto each error message.
         * @param results The results to report
         * @return a List of error messages, or an empty list if there were no
         * errors.
         */
        public static List<String> createErrorReport(String label, Collection<PropertyValidator.ValidationResult> results) {
            // Converts the collection to an array so the varargs overload does the work.
            return createErrorReport(label, results.toArray(new ValidationResult[results.size()]));
        }

        /**
         *
         * @param label A leading label to prepend onto each error message.
         * @param results The results to report
         * @return a List of error messages, or an empty list if there were no
         * errors.
         */
        public static List<String> createErrorReport(String label, ValidationResult... results) {
            // The LinkedHashSet drops duplicate messages while keeping first-seen order. For
            // example, label "Net" with two identical invalid results "x" yields only ["Net: x"].
            Set<String> set = new LinkedHashSet<>();
            for (int i = 0; i < results.length; i++) {
                ValidationResult result = results[i];
                if (!result.Valid)
                    set.add((label.isEmpty()? "" : label + ": ") + result.toString());
            }

            return new ArrayList<>(set);
        }
    }

    /**
     * Checks one value; a failure that cannot be expressed as a result may surface as
     * PropertyIOException.
     */
    PropertyValidator.ValidationResult validate(ValueType value) throws Property.PropertyIOException;

    /**
     * Implements the contract raw, so validate takes Object and accepts strings, text components
     * and already-parsed values. A null bound means that side is unbounded.
     */
    abstract class NumericValidator implements PropertyValidator {
        private Number min, max;
        /**
         * This flag, read through isBlankPermitted, governs null input, blank strings and the
         * fallback in create(text, fallback).
         */
        private boolean nullValid = false;
        private String minWarning = null,
                maxWarning = null;

        public NumericValidator() {
            this.min = null;
            this.max = null;
        }

        public NumericValidator(Number min, Number max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Validates the component's current text through the same path as a String.
         */
        public PropertyValidator.ValidationResult validate(JTextComponent component) throws IllegalArgumentException {
            return validate(component.getText());
        }

        public PropertyValidator.ValidationResult validate(String text) throws IllegalArgumentException {
            // The cast selects the Object overload, which holds all of the logic.
            return validate((Object)text);
        }

        @Override
		public PropertyValidator.ValidationResult validate(Object input) throws IllegalArgumentException {
            if (input == null)
                return isBlankPermitted() ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("value is null");
            if (input instanceof String) {
                // The text is trimmed before the blank check and the parse, so "  5 " is parsed as
                // "5".
                String str = ((String)input).trim();
                if ("".equals(str))
                    return isBlankPermitted() ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("mandatory field is empty.");
                try {
                    // Input is replaced by the parsed number, so later range messages show the
                    // parsed value.
                    input = create(str);
                } catch (NumberFormatException ex) {
                    // Builds a hint from whichever bounds are set and appends it to the parser's
                    // message. For example, with min 1 and max 10: "invalid entry <parser text>.
                    // Valid range [1, 10]".
                    String message = "";
                    if (min != null) {
                        if (max != null) {
                            message = ". Valid range [" + min + ", " + max + "]";
                        } else {
                            message = ". Minimum value [" + min + "]";
                        }
                    } else {
                        if (max != null) {
                            message = ". Maximum value [" + max + "]";
                        }
                    }
                    return new PropertyValidator.ValidationResult("invalid entry " + ex.getLocalizedMessage() + message, ex);
                }
            }
            if (input instanceof Comparable) {
                Comparable comparable = (Comparable) input;
                // Both bounds are inclusive. A custom max message wins over a custom min message,
                // which wins over the generic text. For example, with 1..10, input "12" gives
                // "'12' is not within the range of 1 to 10, inclusive."
                if (min != null && max != null) {
                    boolean failUpper = comparable.compareTo(max) > 0,
                            failLower = comparable.compareTo(min) < 0;

                    if (failUpper || failLower) {
                        if (failUpper && getMaxWarningMessage() != null)
                            return new PropertyValidator.ValidationResult(getMaxWarningMessage());
                        if (failLower && getMinWarningMessage() != null)
                            return new PropertyValidator.ValidationResult(getMinWarningMessage());
                        return new PropertyValidator.ValidationResult("'" + input + "' is not within the range of " + min + " to " + max + ", inclusive.");
                    }
                } else if (max == null) {
                    // This branch handles a lower bound only; a custom min message gets a "."
                    // appended.
                    if (min != null && comparable.compareTo(min) < 0) {
                        String minMsg = getMinWarningMessage();
                        return new PropertyValidator.ValidationResult(minMsg == null ? "must be greater than or equal to " + min + "." : minMsg + ".");
                    }
                } else if (min == null) {
                    // This branch is reached only with max set and min unset.
                    if (comparable.compareTo(max) > 0) {
                        String maxMsg = getMaxWarningMessage();
                        return new PropertyValidator.ValidationResult(maxMsg == null ? "must be less than or equal to " + max + "." : maxMsg + ".");
                    }
                }
            } else {
                // Input that is neither a String nor Comparable throws instead of returning an
                // invalid result.
                throw new IllegalArgumentException("Illegal value type: " + input.getClass().toString());
            }

            return PropertyValidator.ValidationResult.Success;
        }

        public Number getMax() {
            return max;
        }

        public void setMax(Number max) {
            this.max = max;
        }

        public Number getMin() {
            return min;
        }

        public void setMin(Number min) {
            this.min = min;
        }

        public void setBlankPermitted(boolean nullValid) {
            this.nullValid = nullValid;
        }

        public boolean isBlankPermitted() {
            return nullValid;
        }

        public String getMinWarningMessage() {
            return minWarning;
        }

        public void setMinWarningMessage(String warningMessage) {
            this.minWarning = warningMessage;
        }

        public String getMaxWarningMessage() {
            return maxWarning;
        }

        public void setMaxWarningMessage(String warningMessage) {
            this.maxWarning = warningMessage;
        }

        /**
         * Blankness here follows ComponentUtils.isBlank. A permitted blank returns the caller's
         * fallback; a blank that is not permitted throws NumberFormatException, just as a parse
         * failure does.
         */
        public Number create(String text, Number fallbackValue) throws NumberFormatException {
            if (ComponentUtils.isBlank(text)) {
                if (isBlankPermitted())
                    return fallbackValue;
                throw new NumberFormatException("No value provided");
            }
            return create(text);
        }

        /**
         * Subclasses parse the trimmed text; a NumberFormatException becomes an invalid result in
         * validate.
         */
        abstract public Number create(String text) throws NumberFormatException;
    }

    /**
     * The no-argument constructor uses the full short range, and the single-argument constructor
     * sets only a lower bound, capped by Short.MAX_VALUE.
     */
    class ShortValidator extends NumericValidator {

        public ShortValidator() {
            super(Short.MIN_VALUE, Short.MAX_VALUE);
        }

        public ShortValidator(short min) {
            super(min, Short.MAX_VALUE);
        }

        public ShortValidator(short min, short max) {
            super(min, max);
        }

        public Number create(String text) throws NumberFormatException {
            return ComponentUtils.NumberUtils.parseShort(text);
        }
    }

    class IntegerValidator extends NumericValidator {

        public IntegerValidator() {
            super(Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        public IntegerValidator(int min) {
            super(min, Integer.MAX_VALUE);
        }

        public IntegerValidator(int min, int max) {
            super(min, max);
        }

        public Number create(String text) throws NumberFormatException {
            return ComponentUtils.NumberUtils.parseInteger(text);
        }

        /**
         * The argument is used as an inclusive minimum, and the message names the value one below
         * it. For example, excludeMin 1 accepts 1 and rejects 0 with "must be greater than (0)."
         * because the min-only branch appends the final period.
         */
        public static IntegerValidator getMinValidator(final int excludeMin) {
            final IntegerValidator v = new IntegerValidator(excludeMin);
            v.setMinWarningMessage("must be greater than (" + (excludeMin-1) + ")");
            return v;
        }
    }

    class LongValidator extends NumericValidator {

        public LongValidator() {
            super(Long.MIN_VALUE, Long.MAX_VALUE);
        }

        public LongValidator(long min) {
            super(min, Long.MAX_VALUE);
        }

        public LongValidator(long min, long max) {
            super(min, max);
        }

        public Number create(String text) throws NumberFormatException {
            return ComponentUtils.NumberUtils.parseLong(text);
        }
    }

    class DoubleValidator extends NumericValidator {

        public DoubleValidator() {
            // The infinite defaults make the range check pass for every finite value.
            super(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        }

        public DoubleValidator(double min) {
            super(min, Double.POSITIVE_INFINITY);
        }

        public DoubleValidator(double min, double max) {
            super(min, max);
        }

        public Number create(String text) throws NumberFormatException {
            return ComponentUtils.NumberUtils.parseDouble(text);
        }

        public static DoubleValidator getMinValidator(final double excluded) {
            // The inherited lower bound is inclusive, and the override then requires a strictly
            // greater value. For example, with excluded 0, input "0" passes super but fails with
            // "must be greater than 0.0."
            return new DoubleValidator(excluded) {
                public PropertyValidator.ValidationResult validate(Object input) throws IllegalArgumentException {
                    PropertyValidator.ValidationResult result = super.validate(input);
                    // The strict check runs only after super succeeded and on non-blank input, so
                    // a permitted blank or null is still accepted.
                    if (result.Valid && input != null && !ComponentUtils.isBlank(input.toString()))
                        return Double.parseDouble(input.toString())>excluded?ValidationResult.Success:new PropertyValidator.ValidationResult("must be greater than "+excluded+".");
                    else
                        return result;
                }
            };
        }
    }

    /**
     * Adds a divisibility rule on top of the integer range check; the no-argument form keeps the
     * full int range.
     */
    class ModuloValidator extends IntegerValidator {

        private final int modulus;

        public ModuloValidator(int modulus) {
            super();
            this.modulus = modulus;
        }

        public ModuloValidator(int modulus, int min) {
            super(min);
            this.modulus = modulus;
        }

        public ModuloValidator(int modulus, int min, int max) {
            super(min, max);
            this.modulus = modulus;
        }

        public int getModulus() {
            return modulus;
        }

        @Override
		public PropertyValidator.ValidationResult validate(Object input) throws IllegalArgumentException {
            // Divisibility is checked only for Integer objects and before the range check. String
            // input goes straight to the parent, so text is not checked for divisibility here. For
            // example, Integer 7 with modulus 2 gives "must be divisible by 2."
            if (input instanceof Integer) {
                if (((Integer)input) % getModulus() != 0) {
                    return new PropertyValidator.ValidationResult("must be divisible by " + getModulus() + ".");
                } 
            } 
            return super.validate(input);
        }
    }
}
