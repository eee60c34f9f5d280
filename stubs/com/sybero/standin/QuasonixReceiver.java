/*
 * Stand-in for a Quasonix telemetry receiver's HTTP side, the device that
 * com.sybero.desktop.quasonix.QServer watches in direct mode. It serves only what the program asks
 * of a receiver: the ping /api/, the device identity /api/device/ (a fixed model, serial, software
 * version and location), the status /api/status/ (channel and system values computed from the
 * clock when asked, as StandInPublisher and QuasonixStatusSender compute theirs), and the
 * receiver's own pages that the program links: Monitor (/), /network/, /configure/, /preset-list/
 * and /about/, each with the identifier line that QServer.readRDMSNameInfo reads. Any other path
 * (such as the NA server's /natestp.txt) is not found, so the program talks to it directly.
 *
 *   java -cp <classpath> com.sybero.standin.QuasonixReceiver [--bind 127.0.0.1] [--http 80]
 *        [--alias RDMS-standin] [--multicast false] [--group 224.168.200.2] [--port 65001]
 *        [--period 1000]
 *
 * --multicast true also sends the receiver's status packets (QuasonixStatusSender) from the bound
 * address to the group and port, so Servers > Discover... finds this receiver; that is multicast:
 * run it only inside a network namespace made for it (see the README).
 */
package com.sybero.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

public class QuasonixReceiver implements Closeable {

	static final String MODEL = "RDMS-3", SERIAL = "SN-0018", SOFTWARE = "16.2.1";
	static final String[] CHANNELS = {"channel_a", "channel_b", "channel_c"};
	static final String[] MODES = {"PCM/FM", "SOQPSK-TG", "ARTM CPM"};
	static final String[][] PAGES = {{"/", "Monitor"}, {"/network/", "Network"}, {"/configure/", "Configure"},
		{"/preset-list/", "Presets"}, {"/about/", "About"}};

	private final long start = System.currentTimeMillis();
	private final QuasonixStatusSender identity;
	private final InetAddress bind;
	private final HttpServer server;

	/**
	 * @param identity the receiver's alias, group and configuration, and its multicast sender
	 * @param port the HTTP port; 0 takes any free port
	 */
	public QuasonixReceiver(InetAddress bind, int port, QuasonixStatusSender identity) throws IOException {
		this.bind = bind;
		this.identity = identity;
		server = HttpServer.create(new InetSocketAddress(bind, port), 50);
		server.createContext("/", this::handle);
		server.setExecutor(StandInWeb.daemons("QuasonixReceiver"));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getAlias() {
		return identity.alias;
	}

	JsonObject device() {
		return Json.createObjectBuilder().add("model", MODEL).add("serial", SERIAL).add("software", SOFTWARE)
			.add("location", identity.alias).add("configuration", identity.configName()).add("group", identity.groupName()).build();
	}

	/** The status now: the values move with the seconds since start. */
	JsonObject status() {
		long count = StandInPublisher.uptime(start);
		JsonObjectBuilder status = Json.createObjectBuilder().add("system", Json.createObjectBuilder()
			.add("uptime", count).add("time_of_day", StandInPublisher.timeOfDay()));
		for (int ch = 0; ch < CHANNELS.length; ch++)
			status.add(CHANNELS[ch], Json.createObjectBuilder()
				.add("mode", MODES[ch])
				.add("locked", QuasonixStatusSender.locked(ch))
				.add("frequency", QuasonixStatusSender.frequency(ch))
				.add("bit_rate", QuasonixStatusSender.bitRate(ch))
				.add("strength", QuasonixStatusSender.strength(ch, count))
				.add("quality", QuasonixStatusSender.quality(ch, count)));
		return status.build();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		switch (path) {
			case "/api/":
				StandInWeb.send(exchange, 200, "application/json", Json.createObjectBuilder()
					.add("device", "/api/device/").add("status", "/api/status/").build().toString());
				break;
			case "/api/device/":
				StandInWeb.send(exchange, 200, "application/json", device().toString());
				break;
			case "/api/status/":
				StandInWeb.send(exchange, 200, "application/json", status().toString());
				break;
			case "/":
				StandInWeb.send(exchange, 200, "text/html", page(path, table(status())));
				break;
			case "/network/":
				StandInWeb.send(exchange, 200, "text/html", page(path, "<table><tr><th>Address</th><td>" + bind.getHostAddress()
					+ "</td></tr><tr><th>HTTP port</th><td>" + getPort() + "</td></tr><tr><th>Status group</th><td>"
					+ StandInWeb.escape(identity.groupName()) + "</td></tr></table>"));
				break;
			case "/configure/":
				StandInWeb.send(exchange, 200, "text/html", page(path, table(configuration())));
				break;
			case "/preset-list/":
				StandInWeb.send(exchange, 200, "text/html", page(path, "<ul><li>" + StandInWeb.escape(identity.configName()) + " (active)</li></ul>"));
				break;
			case "/about/":
				StandInWeb.send(exchange, 200, "text/html", page(path, table(Json.createObjectBuilder().add("device", device()).build())));
				break;
			default:
				StandInWeb.send(exchange, 404, "text/plain", "Not found: " + path);
		}
	}

	/** The channel settings: the status without its measured values. */
	private JsonObject configuration() {
		JsonObjectBuilder settings = Json.createObjectBuilder();
		for (Map.Entry<String, JsonValue> channel : status().entrySet())
			if (channel.getKey().startsWith("channel_")) {
				JsonObject values = channel.getValue().asJsonObject();
				settings.add(channel.getKey(), Json.createObjectBuilder().add("mode", values.get("mode"))
					.add("frequency", values.get("frequency")).add("bit_rate", values.get("bit_rate")));
			}
		return settings.build();
	}

	/** One row per group, one cell per value. */
	private static String table(JsonObject groups) {
		StringBuilder html = new StringBuilder("<table>");
		for (Map.Entry<String, JsonValue> group : groups.entrySet()) {
			html.append("<tr><th>").append(StandInWeb.escape(group.getKey())).append("</th>");
			for (Map.Entry<String, JsonValue> value : group.getValue().asJsonObject().entrySet())
				html.append("<td>").append(StandInWeb.escape(value.getKey())).append(": ")
					.append(StandInWeb.escape(value.getValue().toString().replace("\"", ""))).append("</td>");
			html.append("</tr>");
		}
		return html.append("</table>").toString();
	}

	/** A page with the navigation bar and its identifier line (address, alias, group, configuration). */
	private String page(String path, String body) {
		StringBuilder html = new StringBuilder("<html><head><title>").append(StandInWeb.escape(identity.alias)).append("</title></head>\n<body>\n")
			.append("<ul class=\"nav navbar-nav\"><li class=\"navbar-text\"><var>")
			.append(StandInWeb.escape(bind.getHostAddress() + ": '" + identity.alias + "' | Group: '" + identity.groupName()
				+ "' | Configuration: " + identity.configName()))
			.append("</var></li>");
		String title = "";
		for (String[] page : PAGES) {
			html.append(" <li><a href=\"").append(page[0]).append("\">").append(page[1]).append("</a></li>");
			if (page[0].equals(path))
				title = page[1];
		}
		return html.append("</ul>\n<h1>").append(title).append("</h1>\n").append(body).append("\n</body></html>\n").toString();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		InetAddress bind = InetAddress.getByName(StandIn.option(args, "bind", "127.0.0.1"));
		InetAddress group = InetAddress.getByName(StandIn.option(args, "group", "224.168.200.2"));
		QuasonixStatusSender sender = new QuasonixStatusSender(bind, group, StandIn.option(args, "alias", "RDMS-standin"));
		QuasonixReceiver receiver = new QuasonixReceiver(bind, Integer.parseInt(StandIn.option(args, "http", "80")), sender);
		System.out.println("Quasonix receiver stand-in " + receiver.getAlias() + " serving on http://" + bind.getHostAddress() + ":"
			+ receiver.getPort() + "/; press Ctrl-C to stop");
		if (Boolean.parseBoolean(StandIn.option(args, "multicast", "false")))
			sender.send(Integer.parseInt(StandIn.option(args, "port", "65001")), Long.parseLong(StandIn.option(args, "period", "1000")));
		else
			Thread.currentThread().join();
	}
}
