package com.sybero.util.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TextUtilsTest
{
    @Test
    void latin1TextIsValidWhateverThePlatformCharset() throws Exception
    {
        // "café" is valid ISO-8859-1 text, the default system encoding of the text fields
        assertTrue(TextUtils.isValidEncoding("caf\u00e9", StandardCharsets.ISO_8859_1));
        assertEquals("caf\u00e9", new TextUtils.EncodedFormat(StandardCharsets.ISO_8859_1).format("caf\u00e9"));
    }
}
