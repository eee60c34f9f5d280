package com.sybero.desktop.naps;

import com.sybero.naps.PublicationType;

/**
 * Formats for displaying publication values.
 */
public enum ValueFormat {
    /**
     * ASCII and Decimal share base 10. The base is the radix used for display.
     */
    Hexadecimal(16),ASCII(10),Octal(8),Binary(2), Decimal(10);

    private final int base;

    private ValueFormat(int base) {
        this.base = base;
    }

    public int getBase() {
        return base;
    }

    /**
     * Provides default set of formats for PublicationType INT8. Use {@link #forType(PublicationType)} to get
     * format for other data types.
     *
     * @return recommended formats to apply to this data type.
     * @see #forType(PublicationType)
     */
    public static ValueFormat[] numeric() {
        // forType only distinguishes OCTET_SEQUENCE, so every other numeric type gets the same
        // formats as INT8.
        return forType(PublicationType.INT8);
    }

    /**
     * Provides default set of formats for PublicationType OCTET_SEQUENCE. Use
     * {@link #forType(PublicationType)} to get format for other data types.
     *
     * @return recommended formats to apply to this data type.
     * @see #forType(PublicationType)
     */
    public static ValueFormat[] bytes() {
        return forType(PublicationType.OCTET_SEQUENCE);
    }

    /**
     * Generate formats for the data type.
     *
     * @param type data type to generate formats for.
     *
     * @return formats that are recommended for the data type.
     */
    public static ValueFormat[] forType(PublicationType type) {
        // The first entry differs by type: ASCII for byte sequences, Decimal otherwise. Each call
        // builds a new array, so callers may change it.
        return new ValueFormat[] {
                (type == PublicationType.OCTET_SEQUENCE ? ASCII : Decimal),
                Hexadecimal,
                Binary,
                Octal
        };
    }

}
