/*
 * Checks that two IntegerProperty objects given the same SpinnerPropertyEditor range hint keep
 * separate values. Both properties share one map-backed store and one Range of 0 to 100 with step
 * 1. Two editors are made on the Swing event thread, and only the top editor is set to 11.
 */
package com.sybero.desktop.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.config2.properties.IntegerProperty;
import com.sybero.config2.properties.MapPropertyStore;
import com.sybero.config2.properties.PropertyStore;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SpinnerPropertyEditorTest
{
    @Test
    void propertiesWithTheSameRangeKeepTheirOwnValues() throws Exception
    {
        Map<String, String> values = new HashMap<>();
        values.put("top", "10");
        values.put("left", "60");
        PropertyStore store = MapPropertyStore.over(values);
        SpinnerPropertyEditor.Range range = new SpinnerPropertyEditor.Range(0, 100, 1);
        IntegerProperty top = new IntegerProperty(store, "top", "top", 0, Logger.getLogger("test"));
        IntegerProperty left = new IntegerProperty(store, "left", "left", 0, Logger.getLogger("test"));
        // The very same Range object goes to both properties, and that sharing is the case under
        // test.
        top.setValue(SpinnerPropertyEditor.HINT_SPINNER_RANGE, range);
        left.setValue(SpinnerPropertyEditor.HINT_SPINNER_RANGE, range);
        SwingUtilities.invokeAndWait(() -> {
            SpinnerPropertyEditor topEditor = new SpinnerPropertyEditor();
            topEditor.setProperty(top);
            new SpinnerPropertyEditor().setProperty(left);
            topEditor.setValue(11);
        });
        // top takes the new 11, and left must keep its stored 60 even though its editor shares the
        // range.
        assertEquals("11", values.get("top"));
        assertEquals("60", values.get("left"));
    }
}
