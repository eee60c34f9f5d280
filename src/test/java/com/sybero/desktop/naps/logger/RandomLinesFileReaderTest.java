/*
 * Checks line-by-line reading of a text file in both directions. The file mixes CRLF and LF
 * endings and has a header and two trailing empty lines. The test also checks that seek returns to
 * a line read earlier.
 */
package com.sybero.desktop.naps.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomLinesFileReaderTest
{
    /**
     * The header with its CRLF takes 17 bytes; the last data line is followed by two bare LFs,
     * which read as two empty lines.
     */
    private static final String LOG = "header line one\r\n"
        + "2026-12-14,10:00:00.000,1.5,2\r\n"
        + "2026-12-14,10:00:01.000,1.75,3\n"
        + "2026-12-14,10:00:02.000,2.0,4\n"
        + "\n"
        + "\n";

    @TempDir
    Path dir;

    private File write() throws IOException
    {
        Path file = dir.resolve("replay.csv");
        Files.write(file, LOG.getBytes(StandardCharsets.UTF_8));
        return file.toFile();
    }

    @Test
    void forwardReadsLinesAndSeekReturnsToALine() throws IOException
    {
        // a block smaller than a line makes every read cross block ends
        RandomLinesFileReader reader = new RandomLinesFileReader(write(), 8, StandardCharsets.UTF_8, true);
        assertEquals("header line one", reader.readLine(true).getLine());
        RandomLinesFileReader.ReadResult first = reader.readLine(true);
        assertEquals("2026-12-14,10:00:00.000,1.5,2", first.getLine());
        // The offset is where the line starts: "header line one" is 15 bytes, plus CR and LF,
        // giving 17.
        assertEquals(17, first.getOffset());
        assertEquals("2026-12-14,10:00:01.000,1.75,3", reader.readLine(true).getLine());

        reader.seek(first);
        // Going forward, a read after seek gives the same line again, equal to the earlier result.
        assertEquals(first, reader.readLine(true));
        assertEquals("2026-12-14,10:00:01.000,1.75,3", reader.readLine(true).getLine());
        assertEquals("2026-12-14,10:00:02.000,2.0,4", reader.readLine(true).getLine());
        assertEquals("", reader.readLine(true).getLine());
        assertEquals("", reader.readLine(true).getLine());
        // Past the last line, the result holds a null line.
        assertNull(reader.readLine(true).getLine());
        reader.close();
    }

    @Test
    void backwardReadsFromTheEndToTheStart() throws IOException
    {
        RandomLinesFileReader reader = new RandomLinesFileReader(write(), StandardCharsets.UTF_8);
        // Reading backward starts at the end, so the two trailing empty lines come first.
        assertEquals("", reader.readLine(false).getLine());
        assertEquals("", reader.readLine(false).getLine());
        RandomLinesFileReader.ReadResult last = reader.readLine(false);
        assertEquals("2026-12-14,10:00:02.000,2.0,4", last.getLine());
        assertEquals("2026-12-14,10:00:01.000,1.75,3", reader.readLine(false).getLine());

        reader.seek(last);
        // Going backward, a read after seek gives the line before the one sought, not that line
        // again.
        assertEquals("2026-12-14,10:00:01.000,1.75,3", reader.readLine(false).getLine());
        assertEquals("2026-12-14,10:00:00.000,1.5,2", reader.readLine(false).getLine());
        assertEquals("header line one", reader.readLine(false).getLine());
        // At the start of the file, the line is null.
        assertNull(reader.readLine(false).getLine());
        reader.close();
    }
}
