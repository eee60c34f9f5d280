/*
 * Checks saving and loading of a layout: a layout built as JSON is saved to a file, loaded back
 * and compared with the original. A layout whose only change is a moved window must compare as
 * valid but unequal, with the windows section named in the summary.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.alarms.AlarmManager;
import com.sybero.desktop.demo.DemoServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SerializationHandlerTest {

    @BeforeAll
    static void settings() throws Exception {
        // Settings and the default layout live in the user's config directory, which a test keeps apart.
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Files.createTempDirectory("mv").toString());
    }

    /**
     * Builds one window entry with width 500, height 400 and position (x, 20), neither maximized
     * nor iconified.
     */
    private static JsonObject window(String type, String classname, int x) {
        return Json.createObjectBuilder()
            .add("type", type)
            .add("classname", classname)
            .add("positioning", Json.createObjectBuilder()
                .add("size", Json.createObjectBuilder().add("width", 500).add("height", 400))
                .add("location", Json.createObjectBuilder().add("x", x).add("y", 20)))
            .add("maximized", false)
            .add("iconified", false)
            .build();
    }

    /**
     * The main window sits at x 0 and only the About window takes x, so two layouts differ only in
     * that window's position.
     */
    private static JsonObject layout(int x) {
        return Json.createObjectBuilder()
            .add("version", ApplicationInfo.getCurrentLayoutVersion().intValue())
            .add("layout", "/layouts/first.mv")
            .add("application", window("window", "com.sybero.desktop.GenesisFrame", 0))
            .add("windows", Json.createArrayBuilder().add(window("window", "com.sybero.desktop.ui.AboutFrame", x)))
            .add("servers", Json.createArrayBuilder().add(Json.createObjectBuilder().add("hostname", "Demo").add("type", "demo")))
            .add("alarmfilters", Json.createArrayBuilder().add("Nominal"))
            .build();
    }

    @Test
    void layoutSavedAndReadBack(@TempDir Path dir) throws Exception {
        ApplicationInfo saved = new ApplicationInfo(layout(40));
        Path target = dir.resolve("first.mv");

        // save returns a present Optional when the layout was written.
        assertTrue(SerializationHandler.save(saved, target, Files.createTempFile(dir, "layout", ".mv")).isPresent());
        ApplicationInfo read = SerializationHandler.load(target);

        // The summary of differences serves as the failure message.
        assertTrue(read.compare(saved).valid());
        assertTrue(read.compare(saved).equal(), read.compare(saved).summarize());
        assertEquals("/layouts/first.mv", read.getLayout());
        GenesisServerManager.CreationRequest demo = read.getServerRequests().iterator().next();
        assertEquals("Demo", demo.hostname);
        // The server type "demo" is read as the DemoServer class.
        assertEquals(DemoServer.class, demo.getType());
        // The filters are copied into a list, so the check does not depend on the collection type
        // returned.
        assertEquals(List.of(AlarmManager.Filter.Nominal), List.copyOf(read.getAlarmFilters()));
    }

    @Test
    void movedWindowIsAChangeToSave() {
        // Only the About window's x differs, 40 against 300.
        ApplicationInfo.Analysis analysis = new ApplicationInfo(layout(40)).compare(new ApplicationInfo(layout(300)));

        assertTrue(analysis.valid());
        assertFalse(analysis.equal());
        assertTrue(analysis.summarize().contains(ApplicationInfo.WINDOWS), analysis.summarize());
        // A layout from invalid(), compared with a real layout, gives a result that is not valid.
        assertFalse(ApplicationInfo.invalid().compare(new ApplicationInfo(layout(40))).valid());
    }
}
