package com.sybero.config2.properties;

import com.sybero.util.text.HintingUtilities;
import com.sybero.util.ui.Editable;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Observer;
import java.util.Optional;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * An interface that is implemented by Property Editors.
 * <p/>
 * A Property Editor is a bridge between the Swing GUI and a
 * PropertyInfo, providing an editor component and a label
 * for the property.
 */
public interface PropertyEditor<Type extends PropertyInfo> extends Observer, Editable {

    /**
     * indicates custom size.
     */
    String HINT_CUSTOM_SIZE = "hintCustomSize";

    String HINT_RAW_COMPONENT = "hintRawComponent";

    /**
     * One border instance shared by every user of this interface, since interface fields are
     * static.
     */
    Border DEFAULT_PROPERTY_SHEET_BORDER = BorderFactory.createLineBorder(new Color(0xB8CCE0));

    @Override
    void stopEditing();

    void setProperty(Type property);

    Type getProperty();

    JComponent getPropertyEditor();

    JComponent getPropertyLabel();

    /**
     * Editors with no property are left untouched. If either hint is absent, the editor is marked
     * optional with empty text. Non-Boolean or non-String hint values throw ClassCastException.
     */
    default void updateHints() {
        Optional.ofNullable(getProperty()).ifPresent(info -> {
            Boolean hintMandatoryEntry = (Boolean) info.getValue("hintMandatoryEntry");
            if (hintMandatoryEntry == null) {
                HintingUtilities.setOptional(getPropertyEditor(), "");
            } else {
                String hintTextEnabled = (String) info.getValue("hintTextEnabled");
                if (hintTextEnabled == null) {
                    HintingUtilities.setOptional(getPropertyEditor(), "");
                } else {
                    if (hintMandatoryEntry) {
                        HintingUtilities.setMandatory(getPropertyEditor(), hintTextEnabled);
                    } else {
                        HintingUtilities.setOptional(getPropertyEditor(), hintTextEnabled);
                    }
                }
            }
        });
    }

    interface EditController {
        String HINT_EDIT_CONTROLLER = "hintEditController";

        void commitEdit();
    }

    /**
     * factory for generating editors.
     */
    interface EditorBuilder {
        PropertyEditor newInstance();
    }

    class DefaultEditorBuilder implements EditorBuilder {
        private final DefaultEditorBuilder.Builder builder;

        /**
         * The type needs an accessible no-argument constructor, because it is instantiated
         * reflectively.
         */
        public DefaultEditorBuilder(Class type) {
            builder = new DefaultEditorBuilder.Builder(type);
        }

        @Override
        public PropertyEditor newInstance() {
            // A failed build is thrown inside this try, so the outer catch wraps it again. Callers
            // find the builder error as the cause of the cause.
            try {
                if (!builder.build()) {
                    throw new RuntimeException(builder.getError());
                } else {
                    return builder.get();
                }
            } catch (Exception exc) {
                throw new RuntimeException(exc);
            }
        }

        /**
         * Runs as a Runnable so the editor can be constructed on the event dispatch thread.
         */
        protected static class Builder implements Runnable {

            private final Class type;

            private PropertyEditor editor;

            private Exception error;

            protected Builder(Class type) {
                this.editor = null;
                this.error = null;
                this.type = type;
            }

            public PropertyEditor get() {
                return editor;
            }

            public Exception getError() {
                return error;
            }

            /**
             * On the dispatch thread the editor is built directly, because invokeAndWait throws
             * there. Elsewhere the caller blocks until the build finishes. The error is never
             * cleared, so after one failure every later build on this instance returns false.
             */
            public boolean build() {
                if (SwingUtilities.isEventDispatchThread()) {
                    run();
                } else {
                    try {
                        SwingUtilities.invokeAndWait(this);
                    } catch (Exception exc) {
                        error = exc;
                    }
                }
                return getError() == null;
            }

            @Override
            public void run() {
                try {
                    editor = (PropertyEditor) type.newInstance();
                } catch (Exception exc) {
                    error = exc;
                }
            }
        }
    }

    /**
     * Only parse uses the pattern. Both format methods append a plain integer with no grouping or
     * decimals.
     */
    class ValueMultiplierFormat extends DecimalFormat {
        /**
         * A factor of 0 makes every format call throw ArithmeticException.
         */
        private       int iFactor = 1;


        public ValueMultiplierFormat() {
        }

        /**
         * Creates the format using the given pattern and a factor of 1.
         *
         * @param pattern A non-localized pattern string
         */
        public ValueMultiplierFormat(String pattern) {
            super(pattern);
        }

        public ValueMultiplierFormat(String pattern, int iFactor) {
            this(pattern);
            this.iFactor = iFactor;
        }

        /**
         * Formats a long divided by the factor.
         *
         * @param number The long to format
         *
         * @return the buffer with the formatted number appended
         */
        @Override
        public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
            // Integer division truncates. With factor 1000, 5000 gives "5" and 5999 also gives
            // "5".
            return result.append(Long.toString(number / iFactor));
        }

        /**
         * Formats a double, truncated to an int, divided by the factor.
         *
         * @param number The double to format
         *
         * @return the buffer with the formatted number appended
         */
        @Override
        public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
            // The cast binds before the division. With factor 1000, 2500.7 becomes 2500 and then
            // "2". Values beyond the int range are clamped by the cast first.
            return result.append(Integer.toString((int) number / iFactor));
        }

        /**
         * Parses text to an int value multiplied by the factor.
         *
         * @param text The string to be parsed into a number.
         * @param pos  parse position with index and error index information.
         *
         * @return The parsed value, or null if the parse fails.
         */
        @Override
        public Number parse(String text, ParsePosition pos) {
            // With factor 1000, "5" parses to 5000. Fractions are dropped by intValue, and the
            // product wraps if it exceeds the int range.
            try {
                Number result = super.parse(text, pos);
                if (result != null) {
                    int text_value = result.intValue();
                    int real_value = text_value * iFactor;
                    return real_value;
                } else {
                    return null;
                }
            } catch (NullPointerException exc) {
                // A NullPointerException from the parent parse is reported as a failed parse at
                // the current index instead of being propagated.
                pos.setErrorIndex(pos.getIndex());
                return null;
            }
        }
    }

    /**
     * Walks the cause chain from the outermost exception and stops at the first match. The
     * rejected handler gets the matched link, not the original exception.
     */
    static <E extends Exception> void findRejectedExecutions(E exception,
                                                      Consumer<RuntimeException> rejectedAction,
                                                      Consumer<E> actionOnOthers) {
        RuntimeException rejectedEx = null;
        Throwable ex = exception;
        while (ex != null && rejectedEx == null) {
            // Exact class comparison, so subclasses of RejectedExecutionException are not matched.
            if (ex.getClass() == RejectedExecutionException.class) {
                rejectedEx = (RuntimeException) ex;
            } else if (Pattern.compile(".*Command abandoned[,|:].*").asPredicate().test(ex.toString()) && ex.getClass() == RuntimeException.class) {
                rejectedEx = (RuntimeException) ex;
            } else {
                ex = ex.getCause();
            }
        }
        if (rejectedEx == null) {
            actionOnOthers.accept(exception);
        } else {
            rejectedAction.accept(rejectedEx);
        }
    }

}
