/*
 * Dispatches JSON requests to processors registered by name in a process-wide singleton. query
 * expects a message with a "request" object whose "name" selects the processor. The processor
 * receives that inner object, and its result is returned unchanged; each missing piece yields a
 * failure object with an error text. The "log" processor is registered at construction.
 */
package com.sybero.desktop.util;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class RESTSupport {

  private static RESTSupport singleton;

  public static synchronized RESTSupport getDefault() {
    if (singleton == null) {
      singleton = new RESTSupport();
    }
    return singleton;
  }

  private final Map<String, Function<JsonObject, JsonObject>> processors;

  private RESTSupport() {
    processors = new HashMap<>();
    processors.put(ServerAppLogProcessor.ID, new ServerAppLogProcessor());
  }

  /**
   * Replaces any processor already under the same id, including the built-in one.
   */
  public void addProcessor(String id, Function<JsonObject, JsonObject> r) {
    processors.put(id, r);
  }

  public void removeProcessor(String id) {
    processors.remove(id);
  }

  public JsonObject query(JsonObject message) {
    if (message == null) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "null message")
          .build();
    }
    // For {"request":{"name":"log",...}} only the inner request object, not the whole message,
    // reaches the log processor.
    JsonObject request = message.getJsonObject("request");
    String name = request == null
        ? null
        : request.getString("name", "");
    if (request == null) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "no request present")
          .build();
    } else if (name.isEmpty()) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "no request name present")
          .build();
    } else {
      Function<JsonObject, JsonObject> r = processors.get(name);
      if (r == null) {
        return JsonUtils.createObjectBuilder()
            .add("result", "failure")
            .add("error", "no processor available for request name")
            .add("name", name)
            .build();
      } else {
        request = r.apply(request);
      }
    }
    return request;
  }
}
