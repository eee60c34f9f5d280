/*
 * Unit tests for ComponentUtils: resolveLong accepts a numeric string whose double value is whole
 * and rejects a fractional one, and min returns the smaller of two sizes.
 */
package com.sybero.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ComponentUtilsTest
{
    @Test
    void resolveLongTakesWholeDoublesAndRejectsFractions()
    {
        // "1.0e3" parses as the double 1000.0, which has no fraction, so it converts to 1000L.
        assertEquals(1000L, ComponentUtils.NumberUtils.resolveLong("1.0e3"));
        // a long property typed as 1.5 must not be saved as 1
        assertThrows(NumberFormatException.class, () -> ComponentUtils.NumberUtils.resolveLong("1.5"));
    }

    @Test
    void minGivesTheSmallestSize()
    {
        assertEquals(5, ComponentUtils.min(5, 10));
    }
}
