/*
 * Turns a byte count into a short text with a binary unit. It picks the smallest of B, KB, MB, GB
 * and TB that leaves the scaled value below 1024, then formats that value with a NumberFormat.
 */
package com.sybero.util.text;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ByteSizeFormat {

    private enum ByteSize {
        Byte(1, "B"), KiloByte(Math.pow(2, 10), "KB"), MegaByte(Math.pow(2, 20), "MB"), GigaByte(Math.pow(2, 30), "GB"), TeraByte(Math.pow(2, 40), "TB");

        private final double value;
        private final String suffix;

        private ByteSize(double value, String suffix) {
            this.value = value;
            this.suffix = suffix;
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return suffix;
        }
    }

    private static final List<ByteSize> sizes = Arrays.asList(ByteSize.Byte, ByteSize.KiloByte, ByteSize.MegaByte, ByteSize.GigaByte, ByteSize.TeraByte);
    private static final DecimalFormat Default = new DecimalFormat("###,##0.00");

    /**
     * Find the most appropriate suffix unit, divide the initially received value
     * by it and attach the corresponding suffix
     *
     * @param val value to be processed
     * @return the scaled value followed by its unit suffix
     */
    public String format(long val) {
        return format(val, Default);
    }

    /**
     * Units are tried from smallest upward, and the first quotient under 1024 wins. For example,
     * 1536 gives 1536 for B and then 1.5 for KB, so the result is "1.50 KB" with the default
     * pattern. Negative counts always stop at B.
     */
    public static String format(long val, NumberFormat fmt) {
        String res = "?";
        boolean has = false;
        for (Iterator<ByteSize> i = sizes.iterator(); !has && i.hasNext(); ) {
            ByteSize size = i.next();
            double d = val / Double.valueOf(size.getValue());
            if (d < ByteSize.KiloByte.getValue()) {
                has = true;
                res = fmt.format(d) + ' ' + size.toString();
            }
        }
        // Counts of 1024 TB or more stay in TB, so 2^51 bytes gives "2,048.00 TB".
        if (!has) {
            ByteSize size = sizes.get(sizes.size() - 1);
            double d = val / size.getValue();
            res = fmt.format(d) + ' ' + size.toString();
        }
        return String.valueOf(res);
    }

}
