/*
 * Shows numeric table cells as zero-padded hexadecimal, zero-padded binary or plain decimal text,
 * and reads edited text back as a Long. EngineeringCellRenderer and EngineeringCellEditor each
 * keep their own Type, default Hexadecimal, and share the static padding helpers on HexFormatter.
 * Changing the mode on a renderer does not change an editor, so both need setCurrent to stay in
 * step. The editor turns the cell's Number into text on the way in and decodes that text on the
 * way out.
 */
package com.sybero.util.table;

import com.sybero.config2.properties.EnumProperty;

import java.awt.Component;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class HexadecimalCellUtils {

    /**
     * The private constructor limits Type to the three constants below, each with its own id for
     * EnumProperty.
     */
    public static final class Type extends EnumProperty.EnumValue {
        private Type(int id, String name) {
            super(id, name);
        }

        public static final Type Hexadecimal = new Type(0, "Hexadecimal");
        public static final Type Binary = new Type(1, "Binary");
        public static final Type Decimal = new Type(2, "Decimal");
    }

    public static class EngineeringCellRenderer extends DefaultTableCellRenderer {

        private Type current = Type.Hexadecimal;

        public Type getCurrent() {
            return current;
        }

        public void setCurrent(Type current) {
            this.current = current;
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable  table,
            Object  value,
            boolean isSelected,
            boolean hasFocus,
            int     row,
            int     column) {

            // force value to be a number.
            Number num = (Number)value;
            // Cell values must be a Number or null, since the cast above fails on anything else. A
            // null value is passed through so the cell stays blank.
            Object val = value;

            if (num == null) {

                // Case of cell is blank
            } else if (Type.Binary.equals(current)) {
                val = HexFormatter.binPad32bits(num.longValue());
            } else if (Type.Hexadecimal.equals(current)) {
                val = HexFormatter.hexPad32bits(num.longValue());
            } else {
                // Decimal mode hands the Number unchanged to the default renderer, which shows its
                // toString text.
                val = num;
            }

            return super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
        }
    }

    public static class EngineeringCellEditor extends DefaultCellEditor {

        private Type current = Type.Hexadecimal;

        public Type getCurrent() {
            return current;
        }

        public void setCurrent(Type current) {
            this.current = current;
        }

        public EngineeringCellEditor() {
            super(new JTextField());
        }

        @Override
        public Object getCellEditorValue() {
            // Long.decode reads decimal text, "0x" or "#" hex, and leading-zero octal; for
            // example, "010" gives 8. A "0b" prefix is not among its forms, so binary text is
            // read separately.
            String text = String.valueOf(super.getCellEditorValue());
            // Binary text such as "0b00000101" is read in base 2 after dropping the prefix, giving
            // 5.
            if (text.startsWith("0b") || text.startsWith("0B")) {
                return Long.valueOf(new java.math.BigInteger(text.substring(2), 2).longValue());
            }
            // Text from Hexadecimal mode, for example "0x000000ff", decodes to 255.
            return Long.decode(text);
        }

        @Override
        public Component getTableCellEditorComponent(
            JTable  table, Object value, boolean isSelected, int row, int column) {

            // force value to be a number.
            Number num = (Number)value;
            Object val = value;

            // A null value keeps the editor blank, and Decimal mode below edits the Number's plain
            // text.
            if (num == null) {

                // Case of cell is blank
            } else if (Type.Binary.equals(current)) {
                val = HexFormatter.binPad32bits(num.longValue());
            } else if (Type.Hexadecimal.equals(current)) {
                val = HexFormatter.hexPad32bits(num.longValue());
            } else {
                val = num;
            }

            return super.getTableCellEditorComponent(table, val, isSelected, row, column);
        }
    }

    public static class HexFormatter extends java.text.Format {

        @Override
        public Object parseObject(String s, ParsePosition parsePosition) {
            // The whole string is decoded at once, so the parse position is moved to its end.
            Long result = Long.decode(s);
            parsePosition.setIndex(s.length());
            return result;
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppend, FieldPosition pos) {
            // The object is turned to text and decoded first, so either a Number or decodable text
            // works. For example, Integer 16 becomes "16", then 16, then "0x00000010".
            return toAppend.append(hexPad32bits(Long.decode(String.valueOf(obj))));
        }

        /**
         * hexPad32bits
         *
         * @param value long
         *
         * @return String
         */
        public static String hexPad32bits(long value) {
            String prefix  = "0x";
            int    padding = 8;
            String hex     = Long.toHexString(value);
            StringBuffer
                zeros = new StringBuffer();

            // pad with zeros to at least 8 hex digits
            while (hex.length() + zeros.length() < padding) {
                zeros.append('0');
            }

            zeros.append(hex);

            return prefix + zeros.toString();
        }

        /**
         * binPad32bits
         *
         * @param value long
         *
         * @return String
         */
        public static String binPad32bits(long value) {
            String prefix  = "0b";
            int    padding = 32;
            String bin     = Long.toBinaryString(value);
            StringBuffer
                zeros = new StringBuffer();

            // pad with zeros to at least 32 binary digits
            while (bin.length() + zeros.length() < padding) {
                zeros.append('0');
            }

            zeros.append(bin);

            return prefix + zeros.toString();
        }
    }

    /**
     * Only the nested classes are used, so no instance is made.
     */
    private HexadecimalCellUtils() {

        // NOP
    }
}
