/*
 * Checks two formatting rules: a message without placeholders keeps its text with the error's
 * message appended, and a byte array prints as its hex digits, so 0x12 and 0x34 give "1234".
 */
package com.sybero.desktop.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class FormattersTest
{
    @Test
    void errorOfMessageWithoutPlaceholderIsKept()
    {
        assertTrue(Formatters.format("Lookup failed", Level.WARNING, new IOException("disk full")).endsWith("Lookup failed  disk full"));
    }

    @Test
    void byteArrayKeepsAllDigits()
    {
        assertEquals("1234", Formatters.format((Object)new byte[] {0x12, 0x34}));
    }
}
