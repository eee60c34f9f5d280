/*
 * A window description that joins the fields WindowInfo serializes with an extra JSON object,
 * stored transiently, in getJsonValue. The tab subclasses fill that object with the selected index
 * and one serialized entry per hosted child frame. They compare by a reduced copy that leaves out
 * selection-independent, volatile or layout fields. The two concrete classes register type keys
 * through PersistInfo and supply the constructor of the matching tabbed component.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.TabbedFrame;
import com.sybero.desktop.ui.TabbedInternalPane;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JInternalFrame;

public abstract class JsonWindowInfo extends WindowInfo implements WindowInfoFactory.ComponentBuilder {

    /**
     * Starts as the empty object, so the frame constructors add nothing until setJsonValue
     * replaces it.
     */
    private transient JsonObject json = JsonValue.EMPTY_JSON_OBJECT;

    /**
     * A null value throws NullPointerException; a non-object value throws
     * JsonSerializationException.
     */
    public JsonWindowInfo(JsonValue json) throws JsonSerializationException {
        super(Objects.requireNonNull(json));
        this.json = JsonUtils.asObject(json).orElseThrow(
                () -> new JsonSerializationException(json, "argument must be a JsonObject"));
    }

    public JsonWindowInfo(JInternalFrame frame) throws IllegalArgumentException {
        super(Objects.requireNonNull(frame));
    }

    public JsonWindowInfo(BasicFrame frame) throws IllegalArgumentException {
        super(Objects.requireNonNull(frame));
    }

    @Override
    public JsonObject getJsonValue() {
        return JsonUtils.createObjectBuilder(super.getJsonValue()).addAll(Json.createObjectBuilder(json)).build();
    }

    @Override
    public int hashCode() {
        return super.hashCode() + getJsonValue().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Needs both the merged JSON and the superclass state to match.
        boolean rval = obj instanceof JsonWindowInfo && getJsonValue().equals(((JsonWindowInfo) obj).getJsonValue());
        return rval && super.equals(obj);
    }

    protected void setJsonValue(JsonObject json) {
        this.json = json;
    }

    protected boolean superEquals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Works on a copy builder; JsonObject is immutable, so the input is unchanged.
     */
    static JsonObjectBuilder removeNonEqualityFields(JsonObject json) {
        JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder(json);
        builder.remove(NamingConstants.NATIVE_TITLE);
        builder.remove(NamingConstants.PARAMS);
        builder.remove("selected");
        builder.remove("maxlines");
        return builder;
    }

    @PersistInfo(type = "tabbedinternalframe", requireExplicitEquality = false)
    static class TabbedInternalFrameInfo extends TabInfo {

        public TabbedInternalFrameInfo(JsonValue json) throws JsonSerializationException {
            super(json);
        }

        public TabbedInternalFrameInfo(JInternalFrame frame) throws IllegalArgumentException {
            super(frame);
        }

        @Override
        public Supplier<Component> builder() {
            return TabbedInternalPane::new;
        }
    }

    @PersistInfo(type = "tabbedexternalframe", requireExplicitEquality = false)
    static class TabbedExternalFrameInfo extends TabInfo {

        public TabbedExternalFrameInfo(JsonValue json) throws JsonSerializationException {
            super(json);
        }

        public TabbedExternalFrameInfo(BasicFrame frame) throws IllegalArgumentException {
            super(frame);
        }

        @Override
        public Supplier<Component> builder() {
            return TabbedFrame::new;
        }
    }

    abstract static class TabInfo extends JsonWindowInfo {

        public TabInfo(JsonValue json) throws JsonSerializationException {
            super(json);
        }

        public TabInfo(BasicFrame frame) throws IllegalArgumentException {
            super(frame);
            // The serialized tab data replaces the empty default right after the superclass has
            // read the frame.
            setJsonValue(serialize(frame));
        }

        public TabInfo(JInternalFrame frame) throws IllegalArgumentException {
            super(frame);
            setJsonValue(serialize(frame));
        }

        /**
         * Each hosted frame is handed to DesktopUtils.forType with a consumer that appends its
         * serialization data to the tabs array; a non-host object throws IllegalArgumentException.
         */
        protected JsonObject serialize(Object object) {
            JsonObject rval;
            if (object instanceof InternalFrameHost) {
                JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();
                InternalFrameHost host = (InternalFrameHost) object;
                builder.add(NamingConstants.SELECTED, host.getSelectedIndex());
                JsonArrayBuilder childBuilder = Json.createArrayBuilder();
                // serialize tabs
                host.getInternalFrames().forEach(
                        (e) -> DesktopUtils.forType(e, WindowSerializationSupport.class,
                                (i) -> childBuilder.add(i.getSerializationData().getJsonValue())));
                builder.add(NamingConstants.TABS, childBuilder.build());
                rval = builder.build();
            } else {
                throw new IllegalArgumentException("frame must be of type " + InternalFrameHost.class);
            }
            return rval;
        }

        /**
         * Keeps only selected and tabs, and strips each tab of the non-equality fields plus
         * maximized, iconified and positioning; non-object tab entries are dropped. Example:
         * {"selected":1,"tabs":[{"type":"x","positioning":{}}]} becomes
         * {"selected":1,"tabs":[{"type":"x"}]}. A missing tabs field yields an empty array.
         */
        protected JsonObject reduce(JsonObject obj) {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder();
            JsonUtils.asNumber(obj, NamingConstants.SELECTED).ifPresent(
                    (i) -> builder.add(NamingConstants.SELECTED, i.intValue()));

            JsonArrayBuilder tabBuilder = Json.createArrayBuilder();

            JsonUtils.asArray(obj, NamingConstants.TABS).ifPresent((tabs) -> JsonUtils.asArray(tabs).ifPresent(
                    (c) -> tabs.forEach((tab) -> JsonUtils.asObject(tab).ifPresent(
                            (t) -> tabBuilder.add(removeNonEqualityFields(t).remove("maximized").remove("iconified").
                                    remove("positioning").build()))))
            );

            builder.add(NamingConstants.TABS, tabBuilder.build());

            return builder.build();
        }

        @Override
        public boolean equals(Object obj) {
            boolean rval = true;
            // For other types rval stays true, so the result rests on superEquals alone;
            // JsonWindowInfo.equals is skipped in favour of the reduced comparison.
            if (obj instanceof JsonWindowInfo) {
                rval = reduce(getJsonValue()).equals(reduce(((JsonWindowInfo) obj).getJsonValue()));
            }
            return rval && superEquals(obj);
        }

        @Override
        public int hashCode() {
            // Uses the same reduced JSON as equals, so equal tab infos hash alike.
            return reduce(getJsonValue()).hashCode();
        }
    }

}
