package com.sybero.desktop.util;

import com.sybero.desktop.serialization.JsonSerializationException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonWriter;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Wraps an optional builder so callers can log key/value pairs without checking for null.
     * Until setBuilder is called, log does nothing, because add ignores a null builder.
     */
    public static class JsonObjectBuilderHelper<Builder extends JsonObjectBuilder> {
        private Builder builder = null;

        public JsonObjectBuilderHelper() {
        }

        public JsonObjectBuilderHelper setBuilder(Builder builder) {
            this.builder = builder;
            return this;
        }

        public JsonObjectBuilderHelper log(String key, Object value) {
            add(key, value, builder);
            return this;
        }

        /**
         * Empty until setBuilder has been given a non-null builder.
         */
        public Optional<Builder> builder() {
            return Optional.ofNullable(builder);
        }
    }


    /**
     * Adds nothing when the builder, key or value is null, so a null value leaves the key absent
     * rather than writing JSON null. The branch order matters: a value matching several branches
     * is written by the first one.
     */
    public static void add(String key, Object value, JsonObjectBuilder builder) {
        if (builder != null && key != null && value != null) {
            Class<?> type = value.getClass();
            // Exact class comparison, so other Number types such as AtomicInteger fall through to
            // the string branch. Byte and Short are widened to int.
            if (type == Integer.class || type == Byte.class || type == Short.class) {
                builder.add(key, ((Number) value).intValue());
            } else if (type == Long.class) {
                builder.add(key, (long) value);
            } else if (type == Double.class || type == Float.class) {
                builder.add(key, ((Number) value).doubleValue());
            } else if (type == Boolean.class) {
                builder.add(key, (boolean) value ? JsonValue.TRUE : JsonValue.FALSE);
            } else if (value instanceof Enum) {
                builder.add(key, ((Enum) value).name());
            } else if (value instanceof BigDecimal) {
                builder.add(key, ((BigDecimal) value));
            } else if (value instanceof BigInteger) {
                builder.add(key, ((BigInteger) value));
            } else if (value instanceof JsonArrayBuilder) {
                builder.add(key, ((JsonArrayBuilder) value));
            } else if (value instanceof JsonObjectBuilder) {
                builder.add(key, ((JsonObjectBuilder) value));
            } else if (value instanceof JsonValue) {
                builder.add(key, ((JsonValue) value));
            } else if (value instanceof JsonSupplier) {
                builder.add(key, ((JsonSupplier) value).getJsonValue());
            } else {
                builder.add(key, String.valueOf(value));
            }
        }
    }

    /**
     * Same conversion rules as the keyed add. A null value is skipped, so later elements shift
     * down one index.
     */
    public static void add(Object value, JsonArrayBuilder builder) {
        if (builder != null && value != null) {
            Class<?> type = value.getClass();
            if (type == Integer.class || type == Byte.class || type == Short.class) {
                builder.add(((Number) value).intValue());
            } else if (type == Long.class) {
                builder.add((long) value);
            } else if (type == Double.class || type == Float.class) {
                builder.add(((Number) value).doubleValue());
            } else if (type == Boolean.class) {
                builder.add((boolean) value ? JsonValue.TRUE : JsonValue.FALSE);
            } else if (value instanceof Enum) {
                builder.add(((Enum) value).name());
            } else if (value instanceof BigDecimal) {
                builder.add(((BigDecimal) value));
            } else if (value instanceof BigInteger) {
                builder.add(((BigInteger) value));
            } else if (value instanceof JsonArrayBuilder) {
                builder.add(((JsonArrayBuilder) value));
            } else if (value instanceof JsonObjectBuilder) {
                builder.add(((JsonObjectBuilder) value));
            } else if (value instanceof JsonValue) {
                builder.add(((JsonValue) value));
            } else if (value instanceof JsonSupplier) {
                builder.add(((JsonSupplier) value).getJsonValue());
            } else {
                builder.add(String.valueOf(value));
            }
        }
    }

    /**
     * A null array gives the shared empty-array constant. An empty array gives a newly built empty
     * array. Each element is boxed and routed through add.
     */
    public static JsonArray toArray(byte... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (byte value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    public static JsonArray toArray(short... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (short value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    public static JsonArray toArray(int... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (int value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    public static JsonArray toArray(long... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (long value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    /**
     * Each float is widened to double, as in add.
     */
    public static JsonArray toArray(float... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (float value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    public static JsonArray toArray(double... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (double value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    public static JsonArray toArray(boolean... values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (boolean value : values) {
            add(value, builder);
        }
        return builder.build();
    }

    /**
     * Null elements are skipped, so [1, null, "x"] becomes [1,"x"] and indexes no longer match the
     * input.
     */
    public static JsonArray toArray(Object[] values) {
        if (values == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        return toArray(Arrays.asList(values));
    }

    public static JsonArray toArray(Collection<?> collection) {
        if (collection == null) {
            return JsonValue.EMPTY_JSON_ARRAY;
        }
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (Object object : collection) {
            add(object, builder);
        }
        return builder.build();
    }

    /**
     * Turns each entry into an object, in the map's iteration order; {a=1} becomes
     * [{"key":"a","value":1}]. A null map throws NullPointerException.
     */
    public static <Key, Value> JsonArray toKeyValueArray(Map<Key, Value> map) {
        JsonArrayBuilder builder = Json.createArrayBuilder();
        for (Map.Entry<Key, Value> e : map.entrySet()) {
            Key key = e.getKey();
            Value value = e.getValue();
            // Goes through the filtering builder, so a null value gives {"key":"a"} with no
            // "value" field.
            builder.add(JsonUtils.createObjectBuilder().add("key", key).add("value", value).build());
        }
        return builder.build();
    }

    /**
     * Both a Java null and any value that is not an object give empty, including JsonValue.NULL.
     */
    public static Optional<JsonObject> asObject(JsonValue value) {
        if (value != null && value.getValueType() == JsonValue.ValueType.OBJECT) {
            return Optional.ofNullable(value.asJsonObject());
        }
        return Optional.empty();
    }

    public static Optional<JsonArray> asArray(JsonValue value) {
        if (value != null && value.getValueType() == JsonValue.ValueType.ARRAY) {
            return Optional.ofNullable(value.asJsonArray());
        }
        return Optional.empty();
    }

    public static Optional<JsonString> asString(JsonValue value) {
        if (value != null && value.getValueType() == JsonValue.ValueType.STRING) {
            return Optional.ofNullable((JsonString) value);
        }
        return Optional.empty();
    }

    public static Optional<JsonNumber> asNumber(JsonValue value) {
        if (value != null && value.getValueType() == JsonValue.ValueType.NUMBER) {
            return Optional.ofNullable((JsonNumber) value);
        }
        return Optional.empty();
    }

    /**
     * An absent field gives empty, the same as a null object.
     */
    public static Optional<JsonObject> asObject(JsonObject object, String name) {
        if (object != null) {
            return asObject(object.get(name));
        }
        return Optional.empty();
    }

    public static Optional<JsonArray> asArray(JsonObject object, String name) {
        if (object != null) {
            return asArray(object.get(name));
        }
        return Optional.empty();
    }

    /**
     * Does nothing when the object is null or the field is absent.
     */
    public static void forEach(JsonObject object, String name, Consumer<JsonValue> consumer) {
        if (object != null) {
            asArray(object.get(name)).ifPresent(array -> array.forEach(consumer));
        }
    }

    public static Optional<JsonString> asString(JsonObject object, String name) {
        if (object != null) {
            return asString(object.get(name));
        }
        return Optional.empty();
    }

    public static Optional<JsonNumber> asNumber(JsonObject object, String name) {
        if (object != null) {
            return asNumber(object.get(name));
        }
        return Optional.empty();
    }

    /**
     * Only a Java null is reported as "JSON null"; JsonValue.NULL fails the type check and is
     * reported as "not a JsonObject".
     */
    public static JsonObject requireObject(JsonValue value) throws JsonSerializationException {
        if (value == null) {
            throw new JsonSerializationException(value, "JSON null");
        } else if (value.getValueType() != JsonValue.ValueType.OBJECT) {
            throw new JsonSerializationException(value, "not a JsonObject");
        }
        return value.asJsonObject();
    }

    public static JsonArray requireArray(JsonValue value) throws JsonSerializationException {
        if (value == null) {
            throw new JsonSerializationException(value, "JSON null");
        } else if (value.getValueType() != JsonValue.ValueType.ARRAY) {
            throw new JsonSerializationException(value, "not a JsonArray");
        }
        return value.asJsonArray();
    }

    public static JsonString requireString(JsonValue value) throws JsonSerializationException {
        if (value == null) {
            throw new JsonSerializationException(value, "JSON null");
        } else if (value.getValueType() != JsonValue.ValueType.STRING) {
            throw new JsonSerializationException(value, "not a JsonString");
        }
        return (JsonString) value;
    }

    /**
     * An absent field throws instead of returning null.
     */
    public static JsonString requireString(JsonObject object, String name) throws JsonSerializationException {
        if (object == null) {
            throw new JsonSerializationException(object, "JSON null");
        }
        JsonValue v = object.get(name);
        JsonString s = v instanceof JsonString ? (JsonString) v : null;
        if (s == null) {
            throw new JsonSerializationException(object, "no string field `" + name + "`");
        }
        return s;
    }

    public static JsonNumber requireNumber(JsonObject object, String name) throws JsonSerializationException {
        if (object == null) {
            throw new JsonSerializationException(object, "JSON null");
        }
        JsonNumber s = object.getJsonNumber(name);
        if (s == null) {
            throw new JsonSerializationException(object, "no string field `" + name + "`");
        }
        return s;
    }

    public static String prettyPrint(JsonValue value) {
        Map<String, Object> options = Collections.singletonMap("jakarta.json.stream.JsonGenerator.prettyPrinting", true);
        StringWriter stringWriter = new StringWriter();
        // The writer must be closed before the StringWriter is read, so toString is called only
        // after this block.
        try (JsonWriter jsonWriter = Json.createWriterFactory(options).createWriter(stringWriter)) {
            jsonWriter.write(value);
        }
        return stringWriter.toString();
    }

    /**
     * Returns one shared instance. Anything added to it is lost, whatever the caller.
     */
    public static JsonObjectBuilder empty() {
        return VoidJsonObjectBuilder.EMPTY;
    }

    // Discards everything added and always builds an empty object.
    private static class VoidJsonObjectBuilder implements JsonObjectBuilder {
        /**
         * Stateless, so a single instance can be shared. remove and addAll are not overridden, so
         * the interface's default methods apply to them.
         */
        static final JsonObjectBuilder EMPTY = new VoidJsonObjectBuilder();

        @Override
        public JsonObjectBuilder add(String name, JsonValue value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, String value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, BigInteger value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, BigDecimal value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, int value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, long value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, double value) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, boolean value) {
            return this;
        }

        @Override
        public JsonObjectBuilder addNull(String name) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, JsonObjectBuilder builder) {
            return this;
        }

        @Override
        public JsonObjectBuilder add(String name, JsonArrayBuilder builder) {
            return this;
        }

        @Override
        public JsonObject build() {
            // Always the empty constant, however many adds came before.
            return JsonObject.EMPTY_JSON_OBJECT;
        }
    }

    /**
     * The returned builder skips nulls and empty objects or arrays.
     */
    public static SafeJsonObjectBuilder createObjectBuilder() {
        return new SafeJsonObjectBuilderImpl(Json.createObjectBuilder());
    }

    /**
     * The object's entries are copied by the delegate without filtering, so empty objects or
     * arrays already in it are kept.
     */
    public static SafeJsonObjectBuilder createObjectBuilder(JsonObject object) {
        return new SafeJsonObjectBuilderImpl(Json.createObjectBuilder(object));
    }

    /**
     * Each entry goes through add(String, Object), so null values are dropped and enums are
     * written by name. A null map throws NullPointerException.
     */
    public static SafeJsonObjectBuilder createObjectBuilder(Map<String, ?> map) {
        SafeJsonObjectBuilderImpl builder = new SafeJsonObjectBuilderImpl(Json.createObjectBuilder());
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * The overrides narrow the return types, so chained calls stay on the filtering builder.
     */
    public interface SafeJsonObjectBuilder extends JsonObjectBuilder {
        SafeJsonObjectBuilder add(String name, Object value);

        @Override
        SafeJsonObjectBuilder add(String name, JsonValue value);

        @Override
        SafeJsonObjectBuilder add(String name, String value);

        @Override
        SafeJsonObjectBuilder add(String name, BigInteger value);

        @Override
        SafeJsonObjectBuilder add(String name, BigDecimal value);

        @Override
        SafeJsonObjectBuilder add(String name, int value);

        @Override
        SafeJsonObjectBuilder add(String name, long value);

        @Override
        SafeJsonObjectBuilder add(String name, double value);

        @Override
        SafeJsonObjectBuilder add(String name, boolean value);

        @Override
        SafeJsonObjectBuilder addNull(String name);

        @Override
        SafeJsonObjectBuilder add(String name, JsonObjectBuilder builder);

        @Override
        SafeJsonObjectBuilder add(String name, JsonArrayBuilder builder);

        @Override
        SafeJsonObjectBuilder remove(String name);

        @Override
        SafeJsonObjectBuilder addAll(JsonObjectBuilder builder);
    }

    // Skips null values and empty objects or arrays instead of adding them.
    private static class SafeJsonObjectBuilderImpl implements SafeJsonObjectBuilder {

        private final JsonObjectBuilder delegate;

        public SafeJsonObjectBuilderImpl(JsonObjectBuilder delegate) {
            this.delegate = delegate;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, Object value) {
            // Passing this rather than the delegate sends each converted value back through the
            // overloads below, so nested builders, strings and JSON values are filtered too.
            JsonUtils.add(name, value, this);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, JsonValue value) {
            // A Java null is skipped. JsonValue.NULL is neither object nor array, so it reaches
            // the delegate as an explicit JSON null.
            if (value != null) {
                if (value instanceof JsonObject) {
                    JsonObject object = (JsonObject) value;
                    // An empty object is dropped, so a field whose value would be {} is never
                    // written.
                    if (!object.isEmpty()) {
                        delegate.add(name, object);
                    }
                } else if (value instanceof JsonObjectBuilder) {
                    JsonObject object = ((JsonObjectBuilder) value).build();
                    if (!object.isEmpty()) {
                        delegate.add(name, object);
                    }
                } else if (value instanceof JsonArray) {
                    JsonArray array = (JsonArray) value;
                    // An empty array is dropped, so a field whose value would be [] is never
                    // written.
                    if (!array.isEmpty()) {
                        delegate.add(name, array);
                    }
                } else if (value instanceof JsonArrayBuilder) {
                    JsonArray array = ((JsonArrayBuilder) value).build();
                    if (!array.isEmpty()) {
                        delegate.add(name, array);
                    }
                } else {
                    delegate.add(name, value);
                }
            }
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, String value) {
            // A null string leaves the key absent.
            if (value != null) {
                delegate.add(name, value);
            }
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, BigInteger value) {
            delegate.add(name, value);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, BigDecimal value) {
            delegate.add(name, value);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, int value) {
            delegate.add(name, value);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, long value) {
            delegate.add(name, value);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, double value) {
            delegate.add(name, value);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, boolean value) {
            delegate.add(name, value);
            return this;
        }

        /**
         * The only call here that writes an explicit JSON null for a key.
         */
        @Override
        public SafeJsonObjectBuilder addNull(String name) {
            delegate.addNull(name);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, JsonObjectBuilder builder) {
            // The argument must not be null. It is built even when the result is then dropped for
            // being empty.
            JsonObject object = builder.build();
            if (!object.isEmpty()) {
                delegate.add(name, object);
            }
            return this;
        }

        @Override
        public SafeJsonObjectBuilder add(String name, JsonArrayBuilder builder) {
            JsonArray array = builder.build();
            if (!array.isEmpty()) {
                delegate.add(name, array);
            }
            return this;
        }

        @Override
        public SafeJsonObjectBuilder addAll(JsonObjectBuilder builder) {
            // Entries from the other builder are passed straight to the delegate without the empty
            // or null filtering.
            delegate.addAll(builder);
            return this;
        }

        @Override
        public SafeJsonObjectBuilder remove(String name) {
            delegate.remove(name);
            return this;
        }

        @Override
        public JsonObject build() {
            return delegate.build();
        }
    }
}
