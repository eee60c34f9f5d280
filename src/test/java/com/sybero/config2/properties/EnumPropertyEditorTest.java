/*
 * Checks that picking a choice in EnumPropertyEditor, while the stored value matches none of the
 * choices, writes the pick through and keeps it selected. The store holds "7", which lies outside
 * the values 0, 1 and 2. The editor is built and driven on the Swing event thread through
 * invokeAndWait.
 */
package com.sybero.config2.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sybero.config2.properties.EnumProperty.EnumValue;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EnumPropertyEditorTest
{
    @Test
    void choiceMadeOverAnInvalidValueStaysShown() throws Exception
    {
        Map<String, String> values = new HashMap<>();
        values.put("mode", "7");
        PropertyStore store = MapPropertyStore.over(values);
        EnumValue low = new EnumValue(0, "Low"), high = new EnumValue(2, "High");
        EnumProperty mode = new EnumProperty(store, "mode", "mode", new EnumValue[] {low, new EnumValue(1, "Mid"), high}, low, Logger.getLogger("test"));
        EnumPropertyEditor[] editor = new EnumPropertyEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new EnumPropertyEditor();
            editor[0].setProperty(mode);
            editor[0].setSelectedItem(high);
        });
        assertEquals("2", values.get("mode"));
        assertEquals(high, editor[0].getSelectedItem());
    }
}
