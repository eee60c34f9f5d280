/*
 * Handles "log" requests routed by RESTSupport. It resolves the named host through
 * GenesisServerManager and runs the requested command on that server's log page handler, answering
 * with a result object. Only "clear" is supported, and each missing or unknown input returns a
 * failure with an error text.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;

import jakarta.json.JsonObject;

import java.util.function.Function;

class ServerAppLogProcessor implements Function<JsonObject, JsonObject> {

  public static final String ID = "log";

  @Override
  public JsonObject apply(JsonObject req) {
    // A missing field and an empty one both become "" and are rejected alike.
    String command = req.getString("command", "");
    if (command.isEmpty()) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "no command for log")
          .build();
    }
    String name = req.getString("host", "");
    if (name.isEmpty()) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "non-server requests not currently supported")
          .build();
    }
    GenesisServerManager gsm = GenesisServerManager.getDefault();
    // Looks the host value up by name or URL; no match gives a host-not-found failure.
    GenesisServer server = gsm.find(GenesisServerManager.LookupOptions.byNameOrURL(name));
    if (server == null) {
      return JsonUtils.createObjectBuilder()
          .add("result", "failure")
          .add("error", "host not found")
          .build();
    }
    switch (command) {
      case "clear":
        server.getLogPageHandler().clear();
        return JsonUtils.createObjectBuilder()
            .add("result", "success")
            .build();
      default:
        return JsonUtils.createObjectBuilder()
            .add("result", "failure")
            .add("error", "unsupported command")
            .add("command", command)
            .build();
    }
  }
}
