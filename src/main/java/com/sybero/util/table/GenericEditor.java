package com.sybero.util.table;

import com.sybero.config2.ConfigurationUtilities;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Text-field cell editor that builds the cell value by passing the typed text to the column
 * class's one-String constructor, then runs the Validator on the result. On failure it logs the
 * message, turns the border red and keeps editing.
 */
public class GenericEditor extends DefaultCellEditor {

    /**
     * The looked-up constructor must take exactly one String.
     */
    private Class[] argTypes = new Class[] { String.class };
    private java.lang.reflect.Constructor ctor = null;
    private Object value = null;
    private final Border original;

    private JTable table = null;
    private Validator validator = null;

    public GenericEditor() {
        // The default validator returns null for every value, so it accepts anything.
        this(v -> null);
    }

    public GenericEditor(Validator validator) {
        super(new JTextField());
        this.validator = validator;
        original = ((JTextField)getComponent()).getBorder();
    }

    @Override
    public boolean stopCellEditing() {
        // The cast holds because the delegate wraps the JTextField given to super.
        String s = (String)super.getCellEditorValue();
        java.lang.reflect.Constructor constructor = getConstructor();

        // The user has cleared the cell; String columns take the empty string.
        if ("".equals(s)) {
            if (constructor.getDeclaringClass() == String.class) {
                value = s;
            }

            return super.stopCellEditing();
        }

        Validator validator = getValidator();

        try {
            Object v;
            try {
                // Example: for an Integer column, "12" gives Integer 12. For "abc" the constructor
                // throws NumberFormatException, which arrives here wrapped in
                // InvocationTargetException.
                v = constructor.newInstance(s);

            } catch (InvocationTargetException e) {

                // Extract the real reason from the exception, if possible.
                Throwable t = Optional.ofNullable(e.getTargetException()).orElse(e);

                // Now check for some common cases to provide for easily
                // understood error messages.
                if (t instanceof NumberFormatException && validator instanceof NumberValidator) {
                    // This is the class of the validator's min bound, so an IntegerValidator
                    // yields the message "\"abc\" is not a valid Integer value."
                    Class type = ((NumberValidator)validator).getType();

                    throw new IllegalArgumentException(
                        "\"" + s + "\" is not a valid " + type.getSimpleName() + " value."
                    );
                }

                throw new IllegalArgumentException(t.getLocalizedMessage());
            }

            // Validation runs only on an object the constructor produced.
            String error = validator.validate(v);

            if (error != null) {

                // Validation failed.
                throw new IllegalArgumentException(error);
            }

            // The value is replaced only on success; otherwise getCellEditorValue still returns
            // the value given when editing began.
            value = v;
        } catch (Exception e) {

            // Turn border red to indicate invalid input.
            ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));

            // The table field is set in getTableCellEditorComponent, so it refers to the table
            // this edit began in.
            ConfigurationUtilities
                .findLoggable(table)
                .getLogger()
                .log(Level.WARNING, e.getLocalizedMessage());

            // Returning false keeps the editor open so the user can correct the text.
            return false;
        }

        return super.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(
        JTable  table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.value = value;

        JTextField textField = (JTextField)getComponent();

        // Resets any red border left by an earlier failed edit.
        textField.setBorder(new LineBorder(Color.black));

        try {
            // The constructor is looked up once and cached, so reusing this editor for a column of
            // another class keeps the first class.
            if (ctor == null) {
                ctor = getConstructor(table, column);
            }
        } catch (Exception e) {
            // If the column class has no public String constructor, no editor component is
            // supplied.
            return null;
        }

        Component component = super.getTableCellEditorComponent(table, value, isSelected, row, column);

        // Selecting all lets typing replace the old text.
        textField.selectAll();

        return component;
    }

    public java.lang.reflect.Constructor getConstructor() {
        return ctor;
    }

    public void setCtor(java.lang.reflect.Constructor ctor) {
        this.ctor = ctor;
    }

    public java.lang.reflect.Constructor getConstructor(JTable table, int column) throws Exception {
        Class type = table.getColumnClass(column);

        // Columns typed as Object are edited as plain Strings.
        if (type == Object.class) {
            type = String.class;
        }

        // This throws NoSuchMethodException when the class has no public (String) constructor.
        return type.getConstructor(argTypes);
    }

    public Validator getValidator() {
        return validator;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Tells whether the text parses as a double equal to zero.
     *
     * @param v text to test
     *
     * @return true if the value is zero, false if it is not or cannot be parsed
     */
    public static boolean testForDoubleZero(String v) {
        try {
            // "-0.0" also counts, since -0.0 == 0.0 is true.
            return (Double.parseDouble(v) == 0.0d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Tells whether the text decodes as a long equal to zero.
     *
     * @param v text to test
     *
     * @return true if the value is zero, false if it is not or cannot be decoded
     */
    public static boolean testForLongZero(String v) {
        try {
            // Long.decode accepts "0", "0x0", "#0" and "00" as zero.
            return (Long.decode(v) == 0L);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    /**
     * Right-aligned text editor for numbers.
     */
    public static class NumberEditor extends GenericEditor {
        private static final long serialVersionUID = 1L;

        /**
         * The implicit super() uses the accept-all validator.
         */
        public NumberEditor() {

            // right justify
            ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public NumberEditor(Validator validator) {
            super(validator);

            // right justify
            ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    public static class DoubleEditor extends NumberEditor {
        private static final long serialVersionUID = 1L;

        public DoubleEditor(double min, double max) {
            super(new DoubleValidator(min, max));
        }
    }

    /**
     * Cell editor that checks integers against a range.
     */
    public static class IntegerEditor extends NumberEditor {
        private static final long serialVersionUID = 1L;

        public IntegerEditor(int min, int max) {
            super(new IntegerValidator(min, max));
        }
    }

    /**
     * Centered checkbox cell editor for Boolean values.
     */
    public static class BooleanEditor extends DefaultCellEditor {
        /**
         * This instance initializer runs after super(new JCheckBox()), so getComponent is already
         * the checkbox.
         */
        private static final long serialVersionUID = 1L; {
            ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }

        public BooleanEditor() {
            super(new JCheckBox());
        }
    }

    /**
     * Abstract super class for NumberValidators.
     *
     * @param <N> the number type of the range bounds
     */
    public abstract static class NumberValidator<N extends Number> implements Validator, Predicate<Number> {
        private final N min;
        private final N max;

        public NumberValidator(N min, N max) {
            this.min = Objects.requireNonNull(min);
            this.max = Objects.requireNonNull(max);
        }

        public N getMin() {
            return min;
        }

        public N getMax() {
            return max;
        }

        /**
         * min is autoboxed, so this is Integer for IntegerValidator and Double for
         * DoubleValidator.
         */
        public Class<?> getType() {
            return getMin().getClass();
        }

        @Override
        public String validate(Object value) {
            String status = null;

            // Anything that is not a Number, including null, gets the "not a valid" message.
            if (value instanceof Number) {
                status = test((Number)value)
                    ? null
                    : getRangeMessage(value);
            } else {
                status = "\"" + value + "\" is not a valid " + getType().getSimpleName() + " value.";
            }

            return status;
        }

        protected String getRangeMessage(Object value) {
            return "Value '" + value + "' is not within the range of [" + getMin() + ".." + getMax() + "]";
        }
    }

    public static class DoubleValidator extends NumberValidator<Double> {
        public DoubleValidator(double min, double max) {
            super(min, max);
        }

        @Override
        public boolean test(Number value) {
            double v = value.doubleValue();

            // Both bounds are inclusive. NaN fails because every comparison with it is false.
            return (v >= getMin())
            ? (v <= getMax())
            : false;
        }
    }

    public static class IntegerValidator extends NumberValidator<Integer> {
        public IntegerValidator(int min, int max) {
            super(min, max);
        }

        @Override
        public boolean test(Number value) {
            // intValue truncates, so a Double 3.7 is tested as 3.
            int v = value.intValue();

            return (v >= getMin())
            ? (v <= getMax())
            : false;
        }
    }

    @FunctionalInterface
public interface Validator {

        /**
         * Implementer use to test value and return an error message or null if there is no error.
         *
         * @param value value (Object) is tested if it is valid
         *
         * @return a valid error message ready for display to user, or null if the value is valid.
         */
        String validate(Object value);
    }
}
