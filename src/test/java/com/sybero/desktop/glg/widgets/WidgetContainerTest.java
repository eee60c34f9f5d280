/*
 * Checks that making a WidgetContainer read-only takes it out of edit mode and resets its mode
 * from Move to Free. The container wraps a widget loaded from a small drawing given inline as GLG
 * text. Read-only is turned off before edit mode and Move are set.
 */
package com.sybero.desktop.glg.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.genlogic.GlgObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class WidgetContainerTest
{
    @Test
    void turningReadonlyLeavesEditMode()
    {
        GlgObject drawing = GlgObject.LoadObject(new ByteArrayInputStream(("GLG-TEXT 1\n"
            + "obj \"$Widget\" 13 { res g Point1 0 0 0 res g Point2 400 300 0 }\n").getBytes(StandardCharsets.UTF_8)), 2);
        WidgetContainer container = new WidgetContainer(null, GlgObject.LoadWidget(drawing), WidgetFactory.getDefault());
        container.setReadonly(false);
        container.setEditMode(true);
        container.setMode(WidgetContainer.Mode.Move);

        container.setReadonly(true);
        assertFalse(container.isEditMode());
        assertEquals(WidgetContainer.Mode.Free, container.getMode());
    }
}
