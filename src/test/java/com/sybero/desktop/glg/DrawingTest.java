/*
 * Checks that a GLG drawing can be loaded from a small text file, changed, written under a new
 * name and reopened with the change. Loading and writing are both Drawing.Operation objects, which
 * the test executes and then awaits for up to five seconds.
 */
package com.sybero.desktop.glg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DrawingTest
{
    @TempDir
    Path dir;

    @BeforeAll
    static void settings() throws Exception
    {
        // Global settings live in the user's config directory, which a test keeps apart.
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Files.createTempDirectory("mv").toString());
    }

    private static Drawing load(Path file) throws Exception
    {
        Drawing drawing = new Drawing();
        drawing.setPath(file.toUri().toURL());
        Drawing.Operation loader = drawing.getLoader(new Dimension(800, 600));
        loader.execute();
        return loader.get(5, TimeUnit.SECONDS);
    }

    @Test
    void savedDrawingReopensWithItsChanges() throws Exception
    {
        Path file = dir.resolve("plan.g");
        Files.writeString(file, "GLG-TEXT 1\n"
            + "obj \"$Widget\" 13 {\n"
            + "  res obj Screen 0 { res d CoordSystem 1 }\n"
            + "  res g Point1 0 0 0\n"
            + "  res g Point2 400 300 0\n"
            + "  elem obj Tank 9 { res d Level 1 res g Point1 10 10 0 res g Point2 60 60 0 }\n"
            + "}\n");

        Drawing drawing = load(file);
        // The drawing's Point2 of 400 300 sets the preferred size, not the 800 by 600 handed to
        // the loader.
        assertEquals(new Dimension(400, 300), drawing.getPreferredSize());
        drawing.get().getViewport().SetDResource("Tank/Level", 42);

        Path copy = dir.resolve("copy");
        // The path has no extension, yet the reopen below reads copy.g, so the writer adds .g.
        drawing.setPath(copy.toUri().toURL());
        Drawing.Operation writer = drawing.getWriter();
        writer.execute();
        writer.get(5, TimeUnit.SECONDS);

        Drawing reopened = load(dir.resolve("copy.g"));
        assertEquals(42.0, reopened.get().getViewport().GetDResource("Tank/Level"));
        // The drawing name is the file name with its extension.
        assertEquals("copy.g", reopened.getDrawingName());
    }
}
