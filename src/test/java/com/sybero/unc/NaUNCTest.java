/*
 * Checks that a UNC written with a leading double backslash keeps its host through both copy
 * constructors and split; split gives an empty first element for the leading separator.
 */
package com.sybero.unc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NaUNCTest
{
    @Test
    void copyAndSplitKeepTheHostOfADoubleBackslashUnc()
    {
        NaUNC unc = new NaUNC("\\\\eng27\\sio\\0");

        assertEquals("/eng27/sio/0", new NaUNC(unc).getPath());
        assertEquals("/eng27/sio/0", new NaUNC(unc, new NaUNCFormat()).getPath());
        assertArrayEquals(new String[] {"", "eng27", "sio", "0"}, NaUNC.split(unc));
    }
}
