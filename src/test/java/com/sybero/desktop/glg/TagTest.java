/*
 * Checks how GlgRecord reads the TagObject of a drawing resource. It covers the tag name, the
 * comma-separated TagSource split into publication names, and the per-coordinate hints of a
 * geometric resource, which follow a later change of the tag's fields.
 */
package com.sybero.desktop.glg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.genlogic.GlgObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TagTest
{
    private static GlgObject load(String text)
    {
        return GlgObject.LoadObject(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), 2);
    }

    @Test
    void publicationNamesAreReadFromTheSource()
    {
        GlgObject drawing = load("GLG-TEXT 1\n"
            + "obj \"$Widget\" 13 { res d Level 0 { res obj TagObject 36 {"
            + " res s TagName \"Publication\" res s TagSource \"a,'literal',,b\" } } }");
        GlgRecord record = new GlgRecord(drawing.GetResourceObject("Level"));

        assertEquals("Publication", record.getDataTag().getTagName());
        // The split keeps quoted and empty entries as they are; only the configured names drop
        // them, leaving a and b.
        assertEquals(Arrays.asList("a", "'literal'", "", "b"), record.getPublicationNames());
        assertEquals(List.of("a", "b"), record.getConfiguredPublicationNames());
    }

    @Test
    void geometricSourceFieldsFollowTheTag()
    {
        GlgObject drawing = load("GLG-TEXT 1\n"
            + "obj \"$Widget\" 13 { res g Position 0 0 0 { res obj TagObject 36 {"
            + " res s TagName \"Publication\" res s TagSource \"lat,lon\" } } }");
        GlgRecord record = new GlgRecord(drawing.GetResourceObject("Position"));
        // With TagSource "lat,lon", the Y hint is the second entry, and Z, having no entry, is
        // empty.
        assertEquals("lon", record.getHint(GlgRecord.G_RESOURCE_Y));
        assertEquals("", record.getHint(GlgRecord.G_RESOURCE_Z));

        // setFields writes the new source back into the drawing, and the hints are then taken from
        // it.
        record.getDataTag().setFields(new Tag.TagInfo("Publication", "x,y,z"));
        assertEquals("z", record.getHint(GlgRecord.G_RESOURCE_Z));
        assertEquals("x,y,z", drawing.GetSResource("Position/TagObject/TagSource"));
    }
}
