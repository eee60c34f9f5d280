/*
 * Wraps the tag of a GLG object so that its name and source resources can be read and written as a
 * pair and watched for changes. The constructor finds the tag object through resetReference, and
 * every read and write then goes to that cached object until resetReference is called again. Reads
 * turn missing resources into empty strings, and setFields writes both resources and then fires
 * the values read back. dispose drops every listener.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgObject;
import com.sybero.config2.ConfigurationUtilities;

import java.beans.PropertyChangeListener;
import java.util.Objects;

/**
 * The data tag of a GLG data object: its "TagObject" resource, whose TagName is "Publication" or
 * "persistence" and whose TagSource is a publication name or a CSV string. Setting the fields fires
 * "propertyValue" with the new {@link TagInfo}. A data object without a tag reads as empty fields.
 */
public class Tag extends ConfigurationUtilities.HintablePropertyChangeSupport {

    public static final String TAG_OBJECT = "TagObject";
    public static final String TAG_NAME = "TagName";
    public static final String TAG_SOURCE = "TagSource";

    /**
     * The name and source of a tag.
     */
    public static class TagInfo {
        /**
         * No tag name and no source: a literal value.
         */
        public static final TagInfo Empty = new TagInfo("", "");

        private final String name;
        private final String source;

        public TagInfo(String name) {
            this(name, "");
        }

        public TagInfo(String name, String source) {
            // Null parts become empty strings, so equals and hashCode never meet null and a
            // TagInfo built from two nulls equals Empty.
            this.name = name == null ? "" : name;
            this.source = source == null ? "" : source;
        }

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TagInfo && name.equals(((TagInfo) o).name) && source.equals(((TagInfo) o).source);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, source);
        }

        @Override
        public String toString() {
            return name + "=" + source;
        }
    }

    /**
     * With a null owner the tag is null too, so every read gives "" and setFields does nothing.
     */
    private final GlgObject owner;
    private GlgObject tag;

    public Tag(GlgRecord record) {
        this(record.getTarget());
    }

    /**
     * The object is either the tag itself or a data object carrying one.
     */
    public Tag(GlgObject object) {
        super(Tag.class);
        this.owner = object;
        resetReference();
    }

    /**
     * Looks the tag up again, e.g. after the data object was constrained to another one.
     */
    public final void resetReference() {
        if (owner == null) {
            tag = null;
        } else if (ObjectType.typeOf(owner) == ObjectType.TAG) {
            tag = owner;
        } else {
            // When this yields null the object counts as untagged: reads return "" and setFields
            // does nothing.
            tag = owner.GetResourceObject(TAG_OBJECT);
        }
    }

    /**
     * The tag object, or null when the data object has none.
     */
    public GlgObject getTag() {
        return tag;
    }

    public String getTagName() {
        return field(TAG_NAME);
    }

    public String getSource() {
        return field(TAG_SOURCE);
    }

    private String field(String resource) {
        String value = (tag == null) ? null : tag.GetSResource(resource);
        // A missing resource reads as "", so callers such as matches need no null check.
        return value == null ? "" : value;
    }

    /**
     * True when the tag name matches the regular expression.
     */
    public boolean matches(String regex) {
        // String.matches needs the whole name to match: "Pub" does not match the name
        // "Publication", while "Pub.*" does.
        return getTagName().matches(regex);
    }

    public void setFields(String name, String source) {
        setFields(new TagInfo(name, source));
    }

    /**
     * Does nothing for a data object without a tag.
     */
    public void setFields(TagInfo info) {
        if (tag != null) {
            tag.SetSResource(TAG_NAME, info.getName());
            tag.SetSResource(TAG_SOURCE, info.getSource());
            // The fired value is read back from the tag rather than taken from info, so listeners
            // see what the resources hold after the write.
            setValue("propertyValue", new TagInfo(getTagName(), getSource()));
        }
    }

    public void dispose() {
        // The listeners are fetched as an array first, so removing them does not disturb the loop.
        for (PropertyChangeListener listener : getPropertyChangeListeners()) {
            removePropertyChangeListener(listener);
        }
    }

    @Override
    public String toString() {
        return getTagName() + "=" + getSource();
    }
}
