package com.sybero.util.decom;

import com.sybero.util.decom.Measurand.MeasurandType;
import com.sybero.util.table.GroupableTableHeader;
import com.sybero.util.text.TextUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.io.IOException;
import java.math.BigInteger;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * <p><code>MapTableUtils</code> provides utilities for the map tables.</p>
 */
public class MapTableUtils
{

    /**
     * <p>Returns a border for use on non-focused table cells.</p>
     *
     * @return
     *      Returns a border for use on non-focused table cells.
     */
    public static Border getNoFocusBorder()
    {
        // Under a security manager a private final border is returned, so reassigning the
        // protected static noFocusBorder cannot affect it.
        if (System.getSecurityManager() != null)
        {
            return SAFE_NO_FOCUS_BORDER;
        }
        return noFocusBorder;
    }
    /**
     * Border definition
     */
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    private static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    /**
     * <p><code>Condition</code> provides a gate for table cell renderers to determine if they should
     * conditionally render their cells.</p>
     */
    public static interface Condition
    {

        /**
         * <p>Returns <code>true</code> iff there should be some sort of formatting applied to this cell.</p>
         *
         * @param value
         *      value to consider.
         *
         * @return
         *      <code>true</code> iff there should be some sort of formatting applied to this cell.
         */
        boolean isApplicable(Number value);
    }

    /**
     * <p><code>Acceptable</code> does not perform any conditional formatting.</p>
     */
    public static final Condition Acceptable = new Condition()
        {

            @Override
            public boolean isApplicable(Number value)
            {
                // Always true, so every value gets the normal or debug format.
                return true;
            }
        };

    /**
     * <p>Header used in all maps tables by default.</p>
     */
    public static class Header extends GroupableTableHeader
    {

        public Header(TableColumnModel colModel)
        {
            super(colModel);
            setReorderingAllowed(false);
        }

        @Override
        public TableCellRenderer getDefaultRenderer()
        {
            return renderer;
        }
        /**
         * One renderer is shared by all columns of this header, with a height of at least 25
         * pixels.
         */
        private final HeaderRenderer renderer = new HeaderRenderer(25);
    }

    /**
     * <p>Header cell renderer.</p>
     */
    public static class HeaderRenderer extends DefaultTableCellRenderer
    {

        /**
         * The default label font of the look and feel in effect when the renderer is created.
         */
        protected final Font headerFont = new JLabel().getFont();
        protected final Color headerColor = new Color(0, 52, 128);
        private final int minHeight;

        /**
         * <p>Creates a new <code>HeaderRenderer</code>.</p>
         *
         * @param minHeight
         *      minimum height of this header.
         */
        public HeaderRenderer(int minHeight)
        {
            this.minHeight = minHeight;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row, int column)
        {
            setForeground(Color.white);
            setBackground(headerColor);

            setHorizontalAlignment(JLabel.CENTER);
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
            setOpaque(true);

            setFont(headerFont);

            setText(value == null ? "" : value.toString());
            return this;
        }

        @Override
        public Dimension getPreferredSize()
        {
            final Dimension d = super.getPreferredSize();
            // Keeps the preferred width, but the height never falls below minHeight, e.g. 18
            // preferred becomes 25.
            return new Dimension(d.width, Math.max(d.height, minHeight));
        }
    }

    /**
     * <p><code>TextCellRenderer</code> renders a left justified string.</p>
     *
     */
    public static class TextCellRenderer extends CssRenderer
    {

        /**
         * <p>Creates a new <code>TextCellRenderer</code>.</p>
         *
         */
        public TextCellRenderer()
        {
            setHorizontalAlignment(JLabel.LEFT);
            setBorder(BorderFactory.createLineBorder(Color.lightGray));
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row, int column)
        {
            // The value is passed on as a string, so no type-specific formatting applies. Null
            // renders as empty text.
            return super.getTableCellRendererComponent(table, value == null ? "" : value.toString(), isSelected, hasFocus, row, column);
        }
    }

    /**
     * <p><code>CssRenderer</code> renders a right justified string.</p>
     *
     */
    public static class CssRenderer extends DefaultTableCellRenderer
    {

        /**
         * <p>Creates a new <code>CssRenderer</code>.</p>
         *
         */
        public CssRenderer()
        {
            // TRAILING is right-aligned only for left-to-right component orientation.
            setHorizontalAlignment(JLabel.TRAILING);
        }
    }

    /**
     * <p><code>NumberRenderer</code> provides a way to conditionaly render a <code>Number</code> as a string.</p>
     */
    public static abstract class NumberRenderer extends MapTableUtils.CssRenderer
    {

        private Format format = null;
        private Format debugFormat = null;
        private Condition condition = MapTableUtils.Acceptable;

        /**
         * <p>Returns the <code>Logger</code> used to determine whether or not to show the value when it is not applicable.
         * When in <code>Level.FINEST</code> or lower, the value is shown as '*(value)' for debugging, otherwise
         * not applicable values are shown as 'n/a'.</p>
         *
         * @return
         *      the <code>Logger</code> used to determine whether or not to show the value when it is not applicable.
         */
        public abstract Logger getLogger();

        /**
         * <p>Renders the value, formatted when the condition applies.</p>
         *
         * @param table
         *      table this renderer is used for.
         * @param value
         *      value to present.
         * @param isSelected
         *      whether or not the cell is selected.
         * @param hasFocus
         *      whether or not this cell has focus
         * @param row
         *      row index.
         * @param column
         *      column index.
         *
         * @return
         *      component to render for the cell specified
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The logger's level chooses the output. At CONFIG (700) or finer the debug format is
            // used, e.g. at FINE (500). Above that the normal format is used. A null format shows
            // the raw value. A value that is not a Number fails the cast.
            Component c;
            Logger logger = getLogger();
            while (logger.getLevel() == null && logger.getParent() != null)
            {
                logger = logger.getParent();
            }
            int level = logger.getLevel() == null ? Level.INFO.intValue() : logger.getLevel().intValue();
            if (getCondition().isApplicable((Number) value))
            {
                final Format format = level <= Level.CONFIG.intValue() ? getDebugFormat() : getFormat();
                c = super.getTableCellRendererComponent(table, format == null ? value : format.format(value), isSelected, hasFocus, row, column);
            }
            else
            {
                // A value that is not applicable shows as "*(value)" only at FINEST (300) or
                // finer, and as "n/a" otherwise.
                c = super.getTableCellRendererComponent(table, level <= Level.FINEST.intValue() ? "*(" + value + ")" : "n/a", isSelected, hasFocus, row, column);
            }
            return c;
        }

        /**
         * <p>Gets the condition to perform before rendering.</p>
         *
         * @return
         *      the <code>Condition</code> to perform rendering.
         */
        public Condition getCondition()
        {
            return condition;
        }

        /**
         * <p>Sets the condition to perform rendering.</p>
         *
         * @param condition
         *      condition to perform rendering.
         */
        public void setCondition(Condition condition)
        {
            // Null is ignored, so a condition can be replaced but never cleared.
            if (condition != null)
            {
                this.condition = condition;
            }
        }

        /**
         * Returns the number format used when it is applicable and when <code>getLogger().getLevel().intValue() > Level.CONFIG.intValue()</code>; may be null.
         *
         * @return
         *      the format used when  <code>getLogger().getLevel().intValue() > Level.CONFIG.intValue()</code>; may be null.
         */
        public Format getFormat()
        {
            return format;
        }

        /**
         * <p>Sets the number format used when not debugging.</p>
         *
         * @param format
         *      format to use when not debugging.
         */
        public void setFormat(Format format)
        {
            // Null is ignored, so once a format is set it cannot be reset to null.
            if (format != null)
            {
                this.format = format;
            }
        }

        /**
         * <p>Gets the number format used when the level is <code>Level.CONFIG.intValue() </code> and <code> or lower</code>.</p>
         *
         * @return
         *      format used when the level is <code>Level.CONFIG.intValue() </code> and <code> or lower</code>.
         */
        public Format getDebugFormat()
        {
            return debugFormat;
        }

        /**
         * <p>Sets the number format used when the level is <code>Level.CONFIG.intValue() </code> and <code> or lower</code>.</p>
         *
         * @param debugFormat
         *      debugging number format.
         */
        public void setDebugFormat(Format debugFormat)
        {
            // Null is ignored, so once a debug format is set it cannot be reset to null.
            if (debugFormat != null)
            {
                this.debugFormat = debugFormat;
            }
        }
    }

    /**
     * <p>Asserts that the specified input is a valid format for units data. The validation rules are as follows:
     * <ol>
     *  <li>no double quotes</li>
     *  </li>Must be representable in ASCII, ISO-8859-1</li>
     * </ol>
     * </p>
     *
     * @param field
     *      text to validate.
     *
     * @throws IOException
     *      if the validation rules are not observed.
     */
    public static void validateUnits(String field) throws IOException
    {
        validateAnyField(field);
    }

    /**
     * <p>Validates the specified <code>simValue</code> against the type of the specified <code>measurand</code>.</p>
     *
     * @param simValue
     *      simulated value to validate.
     * @param measurand
     *      measurand to process.
     *
     * @return
     *      the normalized value specified.
     *
     * @throws IOException
     *      if the value does not pass parsing as per the measurand type.
     */
    public static String validateSimValue(String simValue, Measurand measurand) throws IOException
    {
        // Empty input is returned unchanged for every type. Non-empty input is checked and, for
        // numeric types, returned in canonical form.
        if (simValue.length() >= 1)
        {
            final MeasurandType type = measurand.getType();
            if (MeasurandType.Signed.equals(type) || MeasurandType.Unsigned.equals(type))
            {
                try
                {
                    BigInteger bigInt;
                    // The "0x" prefix is matched in any case after trimming, e.g. " 0xff" gives
                    // 255.
                    final String simValueUpper = simValue.toUpperCase().trim();
                    if (simValueUpper.startsWith("0X"))
                    {
                        final String sub = simValueUpper.substring(2);
                        bigInt = new BigInteger(sub, 16);
                    }
                    else
                    {
                        bigInt = new BigInteger(simValue, 10);
                    }

                    // bitLength excludes the sign bit. Unsigned allows 0 up to 2^64-1 and Signed up
                    // to 2^63-1. -2^63 has bitLength 63, so it passes as Signed.
                    if (bigInt.bitLength() > 64)
                    {

                        throw new IOException("Sim value is not a legal 64 bit value");
                    }
                    else if (MeasurandType.Signed.equals(type) && bigInt.bitLength() > 63)
                    {

                        throw new IOException("Sim value is not a legal 64 bit signed value");
                    }
                    else if (MeasurandType.Unsigned.equals(type) && bigInt.signum() < 0)
                    {

                        throw new IOException("Sim value is not a legal 64 bit unsigned value");
                    }

                    // Rewritten in decimal, e.g. "0x1F" becomes "31" and "007" becomes "7".
                    simValue = bigInt.toString();
                }
                catch (NumberFormatException ex)
                {
                    throw new IOException("Sim value must be a valid whole number");
                }
            }
            else if (MeasurandType.Floating.equals(type))
            {
                try
                {
                    // Canonical double text, e.g. "1" becomes "1.0" and "1e3" becomes "1000.0".
                    // Double.valueOf also accepts surrounding whitespace, "NaN" and "Infinity".
                    simValue = Double.valueOf(simValue).toString();
                }
                catch (NumberFormatException ex)
                {
                    throw new IOException("Sim value must be a valid floating point number");
                }
            }
            else if (MeasurandType.Array.equals(type))
            {
                // Only a lowercase "0x" prefix is stripped. The string is returned unchanged, and
                // any number of hex digits passes, e.g. "ABC".
                String hex = simValue;
                if (hex.startsWith("0x"))
                {
                    hex = simValue.substring(2);
                }

                for (char c : hex.toCharArray())
                {
                    if (!isHex(c))
                    {
                        throw new IOException("Sim Value must be a valid hex string or blank when Parameter is Byte Array");
                    }
                }
            }
            else
            {
                // Other types are rejected only when the value is non-empty.
                throw new IOException("Illegal parameter type: " + measurand.getType());
            }
        }
        return simValue;
    }

    /**
     * <p>Asserts that the specified input is a valid floating point number.</p>
     *
     * @param threshold
     *      text to validate.
     *
     * @throws IOException
     *      if the input is not a valid number.
     */
    public static void validateThreshold(String threshold) throws IOException
    {
        if (threshold.trim().length() < 1)
        {
        }
        {
            // The trimmed text must parse as a double. The parse exception becomes the cause of
            // the IOException.
            try
            {
                Double.valueOf(threshold.trim());
            }
            catch (NumberFormatException ex)
            {
                throw new IOException(ex);
            }
        }
    }

    /**
     * <p>Asserts that the specified input is a valid format for measurand name data. The validation rules are as follows:
     * <ol>
     *  <li>no double quotes</li>
     *  </li>Must be representable in ASCII, ISO-8859-1</li>
     * </ol>
     * </p>
     *
     * @param field
     *      text to validate.
     *
     * @throws IOException
     *      if the validation rules are not observed.
     */
    public static void validateMeasurandName(String field) throws IOException
    {
        // The general field rules run first. The message then lists each extra character kind
        // once, e.g. "a/b,c" gives "/,".
        validateAnyField(field);
        final StringBuilder sb = new StringBuilder();
        if (field.indexOf('/') >= 0)
        {
            sb.append('/');
        }
        if (field.indexOf('\'') >= 0)
        {
            sb.append('\'');
        }
        if (field.indexOf(',') >= 0)
        {
            sb.append(',');
        }
        String invalid = sb.toString();
        if (invalid.length() > 0)
        {
            throw new IOException("Invalid character(s): " + invalid);
        }
    }

    /**
     * <p>Asserts that the specified input is a valid format for general field data. The validation rules are as follows:
     * <ol>
     *  <li>no double quotes</li>
     *  </li>Must be representable in ASCII, ISO-8859-1</li>
     * </ol>
     * </p>
     *
     * @param field
     *      text to validate.
     *
     * @throws IOException
     *      if the validation rules are not observed.
     */
    public static void validateAnyField(String field) throws IOException
    {
        // Runs before the character rules, so an encoding failure is reported first.
        TextUtils.testEncoding(field);

        final StringBuilder sb = new StringBuilder();
        // Each offending kind is listed once, e.g. a field with two quotes and a tab gives
        // "\"<tab>".
        if (field.indexOf('"') >= 0)
        {
            sb.append('"');
        }
        if (field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0)
        {
            sb.append("<newline>");
        }
        if (field.indexOf('\t') >= 0)
        {
            sb.append("<tab>");
        }
        final String invalid = sb.toString();
        if (invalid.length() > 0)
        {
            throw new IOException("Invalid character(s): " + invalid);
        }
    }

    /**
     * Case-insensitive check against ASCII hex digits only.
     */
    private static boolean isHex(char c)
    {
        return HEX.contains(Character.toUpperCase(c));
    }
    private static final Set<Character> HEX;

    static
    {
        final Set<Character> hex = new HashSet<Character>();
        hex.addAll(Arrays.asList('A', 'B', 'C', 'D', 'E', 'F', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'));
        HEX = Collections.unmodifiableSet(hex);
    }

    /**
     * Static utilities only, so no instances are created.
     */
    private MapTableUtils()
    {
    }
}
