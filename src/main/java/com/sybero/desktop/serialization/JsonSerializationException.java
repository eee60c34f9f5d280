/*
 * A JSON-P JsonException that also carries the JSON value being processed when it was raised,
 * readable through getJson.
 */
package com.sybero.desktop.serialization;

import jakarta.json.JsonException;
import jakarta.json.JsonValue;

public class JsonSerializationException extends JsonException {

    /**
     * Stored as passed, with no null check.
     */
    private final JsonValue json;

    public JsonSerializationException(JsonValue json, String message) {
        super(message);
        this.json = json;
    }

    public JsonSerializationException(JsonValue json, String message, Throwable cause) {
        super(message, cause);
        this.json = json;
    }

    public JsonValue getJson() {
        return json;
    }
}
