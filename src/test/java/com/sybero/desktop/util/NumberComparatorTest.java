/*
 * Checks that NumberComparator orders numbers of different classes by value: an Integer equals a
 * Double of the same value and BigDecimals are equal regardless of scale. NaN equals itself and
 * sorts above every finite double, and negative infinity, double or float, sorts below finite
 * values.
 */
package com.sybero.desktop.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class NumberComparatorTest
{
    @Test
    void mixedNumberTypesCompareByValue()
    {
        NumberComparator comparator = new NumberComparator();
        assertEquals(0, comparator.compare(2, 2.0d));
        assertEquals(0, comparator.compare(new BigDecimal("1.0"), new BigDecimal("1.00")));
        assertTrue(comparator.compare(1.5d, 2) < 0);
        assertTrue(comparator.compare(Double.NaN, Double.MAX_VALUE) > 0);
    }

    @Test
    void infinitiesSortByValue()
    {
        NumberComparator comparator = new NumberComparator();
        assertEquals(0, comparator.compare(Double.NaN, Double.NaN));
        assertTrue(comparator.compare(Double.NEGATIVE_INFINITY, 0d) < 0);
        assertTrue(comparator.compare(Float.NEGATIVE_INFINITY, 1f) < 0);
    }
}
