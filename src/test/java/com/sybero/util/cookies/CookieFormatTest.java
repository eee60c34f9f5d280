/*
 * Parses each line of the nacookie resource into a Cookie and checks four cookies result, the
 * first a mux cookie with NA/mux/0 as content. A line that is not a cookie parses to null, and a
 * cookie written out with getCookie parses back to the same content.
 */
package com.sybero.util.cookies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CookieFormatTest
{
    @Test
    void cookieFileLinesParseIntoCookies() throws IOException
    {
        CookieFormat format = new CookieFormat();
        List<Cookie> cookies = new ArrayList<>();
        // nacookie is resolved relative to this class's package; a missing resource gives null and
        // the reader's construction throws.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
            CookieFormatTest.class.getResourceAsStream("nacookie"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                cookies.add(format.parse(line));
            }
        }

        assertEquals(4, cookies.size());
        assertEquals(CookieNames.COOKIE_MUX, cookies.get(0).getName());
        assertEquals("NA/mux/0", cookies.get(0).getContent());
        assertFalse(cookies.get(0).isDelete());
        // content runs to the last ';' and an expiry in the past marks the cookie for deletion
        assertEquals("view=table;columns=3", cookies.get(2).getContent());
        assertTrue(cookies.get(2).isDelete());

        assertNull(format.parse("no cookie here"));
        assertEquals(cookies.get(0).getContent(), format.parse(cookies.get(0).getCookie()).getContent());
    }
}
