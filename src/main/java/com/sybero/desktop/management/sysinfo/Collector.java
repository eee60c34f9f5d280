package com.sybero.desktop.management.sysinfo;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.RemotingException;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.net.PageReader;
import com.sybero.desktop.security.SecurityRequirementException;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DiagnosticsStatus;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.PageHandler;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import javax.security.auth.login.LoginException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.omg.CORBA.SystemException;

/**
 * Provides functions to collect information from the server.
 *
 * <p>
 * Most of the system information is read from the server's <i>nastatus</i> page.
 * </p>
 *
 */
public class Collector {
	/**
	 * The field name of the server serial number.
	 */
	public static final String SERIAL_NUMBER = "Serial Number";
	
	/**
	 * The field name of the user provided system friendly name.
	 */
	public static final String FRIENDLY_NAME = "System Friendly Name";
	
	private final GenesisServer server;
	
	/**
	 * Creates the collector against the server.
	 *
	 * @param server the server to collect information from
	 */
	public Collector(GenesisServer server) {
		this.server = server;
	}
	
	/**
	 * Retrieves the system information and status contained as status data on the server.
	 *
	 * @return the status information from the server
	 */
	public JsonObject getSystemInformation()
			throws LoginException, IOException, TimeoutException, InterruptedException, SecurityRequirementException {
		
		// Anything not hinted as a server yields an empty object, without host, state or
		// diagnostics.
		boolean isServer = server.getHint("hintSybeRoServer", Boolean.valueOf(false));
		
		if (!isServer) {
			return JsonObject.EMPTY_JSON_OBJECT;
		}
		
		final ServerVersion serverVersion = server.getVersion();
		JsonUtils.SafeJsonObjectBuilder fields = JsonUtils.createObjectBuilder();
		
		DesktopUtils.ServerState state = server.getState();
		
		fields.add("Host", server.getHostname());
		fields.add("State", state);
		
		if (server.isOnline()) {
			// servers before version 8 nest the status tables inside a layout table
			boolean hasZeroFlattened = serverVersion.compareTo(ServerVersion.of(8)) < 0;
			PageReader reader = new PageReader(server, hasZeroFlattened ? "status/nastatus.htm" : "nastatus.html");
			
			String contents = server.readAsynchronously(reader, Duration.ofSeconds(5L));
			Document doc = Jsoup.parse(contents);
			Elements tables = null;
			
			if (hasZeroFlattened) {
				Element table = doc.selectFirst("table");
				Element row = table == null ? null : table.selectFirst("tr");
				
				// The older layout expects the status tables inside the third cell of the first
				// row. Otherwise a placeholder object is returned instead of the fields, unsorted
				// and without diagnostics.
				if (row == null || row.childrenSize() <= 2) {
					return Json.createObjectBuilder()
							.add("server", server.toString())
							.add("tables", "unresolved")
							.build();
				}
				
				tables = row.child(2).select("table");
			} else {
				tables = doc.select("table");
			}
			
			JsonObjectBuilder tableB = null;
			String tableName = null;
			int tableIdx = 0;
			
			for (Element table : tables) {
				Elements rows = table.select("tr");
				boolean expanded = false;
				int inc = -1;
				
				// A table counts as expanded when any row's cell count differs from the first
				// row's. For older servers the check is skipped, so expanded stays false.
				for (int i = 0; i < rows.size() && !expanded && !hasZeroFlattened; i++) {
					Element r = rows.get(i);
					Elements cols = r.select("td");
					
					if (inc < 0) {
						inc = cols.size();
					} else {
						expanded = cols.size() != inc;
					}
				}
				
				// Tables are numbered from 1, so case 2 is the second table.
				tableIdx++;
				int colCount = -1;
				
				for (Element r : rows) {
					Elements columns = r.select("td");
					
					// Rows with fewer than two cells, such as headers, are ignored.
					if (columns.size() > 1) {
						if (colCount < 0) {
							colCount = columns.size();
						}
						
						switch (tableIdx) {
							case 2:
								int cols = columns.size();
								
								// In an expanded second table, a full-width row starts a new group
								// named by its first cell. Shorter rows add to the current group.
								// For example, a row "Disk | Size | 10GB" starts "Disk" with
								// Size=10GB, and a following "Free | 4GB" row adds Free to Disk.
								if (expanded) {
									if (cols == colCount) {
										if (tableB != null) {
											// The previous group is written out when the next one
											// starts. The last group is written after the loop.
											fields.add(tableName, tableB);
											tableB = null;
											tableName = null;
										}
										
										tableName = columns.get(0).text();
										tableB = Json.createObjectBuilder();
										
										if (columns.size() > 2) {
											Element c1 = columns.get(1);
											Element c2 = columns.get(2);
											tableB.add(strip(c1.text()), c2.text());
										}
									} else {
										Element c1 = columns.get(0);
										Element c2 = columns.get(1);
										tableB.add(strip(c1.text()), c2.text());
									}
								} else {
									Element c1 = columns.get(0);
									Element c2 = columns.get(1);
									fields.add(strip(c1.text()), c2.text());
								}
								break;
							default:
								Element c1 = columns.get(0);
								Element c2 = columns.get(1);
								fields.add(strip(c1.text()), c2.text());
								break;
						}
					}
				}
			}
			
			if (tableB != null) {
				fields.add(tableName, tableB);
			}
		}
		
		if (!getDiagnostics().isEmpty()) {
			fields.add("diagnostics", getDiagnostics());
		}
		
		return sort(fields.build());
	}
	
	/**
	 * Shared across all collectors so that generated serial numbers are unique within the JVM.
	 */
	static final Set<Integer> used = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Offsets the seed so collectors seeded in the same millisecond still differ.
	 */
	static AtomicLong count = new AtomicLong(1);
	
	/*
	 * Sort field order for consistency.
	 */
	private JsonObject sort(JsonObject all) {
		JsonObject inc = all;
		
		if (server.isOnline()) {
			// Null when the field is absent or not a JSON string.
			String sn = inc.getString(SERIAL_NUMBER, (String)null);
			
			if (sn == null) {
				// A missing serial number is replaced by an unused random value, for example
				// "v-48213". The loop retries until the value is new.
				Random rnd = new Random(System.currentTimeMillis() + count.getAndIncrement());
				
				while (sn == null) {
					int random = rnd.nextInt();
					if (used.add(random)) {
						sn = "v" + String.valueOf(random);
					}
				}
			}
			
			
			// Insertion order puts Host, State and Serial Number first. putIfAbsent keeps those,
			// including a generated serial, and leaves the other fields in their original order.
			Map<String, Object> m = new LinkedHashMap<>();
			Optional.ofNullable(inc.getString("Host", null)).ifPresent(s -> m.put("Host", s));
			Optional.ofNullable(inc.getString("State", null)).ifPresent(s -> m.put("State", s));
			m.put(SERIAL_NUMBER, sn);
			
			for (Map.Entry<String, JsonValue> v : inc.entrySet()) {
				m.putIfAbsent(v.getKey(), v.getValue());
			}
			
			inc = Json.createObjectBuilder(m).build();
		}
		
		return inc;
	}
	
	/**
	 * Returns the current system log page as HTML for file generation, or empty if the server is offline.
	 *
	 * @return the current system log page, or empty if the server is offline
	 */
	public Optional<String> getLog() {
		String html = null;
		if (server.isOnline()) {
			PageHandler.LogHandler ph = server.getLogPageHandler();
			ph.expire();
			ph.update();
			html = ph.getContents();
		}
		
		return Optional.ofNullable(html);
	}
	
	/**
	 * Returns the XML configuration of the server, or empty if the server is offline.
	 *
	 * @return the XML configuration of the server, or empty if the server is offline
	 * @throws RemotingException if the remote call to the server throws CORBA or similar {@link NA_Exception}
	 */
	public Optional<String> getSnapshot() throws RemotingException {
		String xml = null;
		
		if (server.isOnline()) {
			try {
				// CORBA failures surface as RemotingException.
				xml = server.getConfiguration().GetCompleteConfigString();
			} catch (NA_Exception | SystemException e) {
				throw new RemotingException(e);
			}
		}
		
		return Optional.ofNullable(xml);
	}
	
	/**
	 * Returns the diagnostic results from the last diagnostic run, if any.
	 * @return the diagnostic results
	 */
	public JsonArray getDiagnostics() {
		DiagnosticsStatus status = server.getDiagnosticResults();
		JsonArrayBuilder a = Json.createArrayBuilder();
		
		// Results are listed only when the last run is known and the server is online. Otherwise
		// the array is empty.
		if (!status.isUnknown() && server.isOnline()) {
			for (DiagnosticsStatus.TestStatus ts : status.getResults()) {
				JsonObjectBuilder test = Json.createObjectBuilder()
						.add("name", ts.getName())
						.add("result", ts.getResult().toString())
						.add("description", ts.getDescription());
				a.add(test);
			}
		}
		
		return a.build();
	}
	
	static String strip(String val) {
		// Removes every occurrence of the prefix, not only a leading one.
		return val.replace("SybeRo Server ", "");
	}
}
