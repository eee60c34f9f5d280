/*
 * Exposes an object's content as a JSON value.
 */
package com.sybero.desktop.util;

import jakarta.json.JsonValue;

public interface JsonSupplier {

	JsonValue getJsonValue();
}
