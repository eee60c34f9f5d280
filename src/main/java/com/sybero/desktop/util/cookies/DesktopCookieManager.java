/*
 * Keeps cookies in memory, grouped by a group name, and saves them to and loads them from a JSON
 * file in the user's app data folder. Every access to the cache map happens inside its monitor,
 * while file I/O runs outside it on copies. getDefault creates the single instance and loads the
 * file once. write and read touch only memory, flush writes the whole cache to disk, and load
 * replaces the whole cache from disk, also accepting an older line-based format.
 */
package com.sybero.desktop.util.cookies;

import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieFormat;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;

public class DesktopCookieManager {

	private static DesktopCookieManager singleton = null;
	
	public static final String GLOBAL_COOKIE = "global";
	
	/**
	 * A failing load is only logged as a warning; the instance is still stored and returned with
	 * an empty cache.
	 */
	public static synchronized DesktopCookieManager getDefault(){
		if(singleton == null){
			singleton = new DesktopCookieManager();
			try {
				singleton.load();
			} catch (IOException ex) {
				LoggingManager.getDefault().standard().log(Level.WARNING, ex.getLocalizedMessage(), ex);
			}
		}
		return singleton;
	}
	
	public static synchronized Optional<DesktopCookieManager> getCurrent(){
		return Optional.ofNullable(singleton);
	}

	private final Map<String, Map<String, Cookie>> cache = new HashMap<>();

	private DesktopCookieManager(){ }

	/**
	 * Cookies are keyed by name within a group, so writing a cookie with an existing name replaces
	 * it; a deleted cookie is stored like any other until flush.
	 */
	public void write(String group, Cookie ... cookies){
		synchronized (cache) {
			Map<String, Cookie> grouped = cache.get(group);
			if (grouped == null) {
				grouped = new HashMap<>();
				cache.put(group, grouped);
			}
			for(Cookie cookie : cookies) {
				grouped.put(cookie.getName(), cookie);
			}
		}
	}

	public List<Cookie> read(String group){
		final List<Cookie> cookies;
		synchronized (cache) {
			Map<String, Cookie> grouped = cache.get(group);
			// The copy lets callers iterate without holding the lock; an unknown group gives an
			// immutable empty list.
			cookies = grouped == null ? Collections.emptyList() : new ArrayList<>(grouped.values());
		}
		return cookies;
	}

	public Cookie read(String group, String cookieName){

		final Cookie cookie;
		synchronized (cache) {
			Map<String, Cookie> grouped = cache.get(group);
			// Null when either the group or the cookie name is unknown.
			cookie = grouped == null ? null : grouped.get(cookieName);
		}
		return cookie;
	}


	public void flush() throws IOException{

		//only flush when we're not shutting down
		if(MVSecurityManager.getDefault().isSecurityShutdown()) {
			return;
		}

		Map<String, Map<String, Cookie>> working = new HashMap<>();
		synchronized (cache) {
			// Each group's map is copied under the lock, so serialization reads a stable copy.
			for(Map.Entry<String, Map<String, Cookie>> entry : cache.entrySet()) {
				working.put(entry.getKey(), new HashMap<>(entry.getValue()));
			}
		}

		JsonObjectBuilder builder = JsonUtils.createObjectBuilder();
		for(Map.Entry<String, Map<String, Cookie>> entry : working.entrySet()) {
			JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
			// Deleted cookies become JSON null entries, which load later drops.
			entry.getValue().values().forEach(cookie -> arrayBuilder.add(convert(cookie)));
			builder.add(entry.getKey(), arrayBuilder.build());
		}
		String content = builder.build().toString();

		Path out = getWritePath();
		LogMessageBuilder messageBuilder = LogMessageBuilder.create(LevelInfo.FILE)
                                                    .add("file", out)
                                                    .operation("write");

		try(LogMessageBuilder.ResultHelper helper = messageBuilder.open()){

			Files.createDirectories(out.getParent());
			// TRUNCATE_EXISTING stops bytes of a longer previous file from trailing the new
			// content.
			Files.write(out, content.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);

			helper.succeeded();

			//legacy
			out = Paths.get(System.getProperty("user.home"), ".nacookie");
			// Once cookies.json has been written, the older file in the home directory is removed
			// when the JVM exits; getReadPath prefers cookies.json anyway.
			if(Files.exists(out)) {
				out.toFile().deleteOnExit();
				LogMessageBuilder.create(LevelInfo.FILE).add("file", out).operation("deleteOnExit").log();
			}
		}
		catch(IOException ex){
			// The IOException is passed to the log builder and whatever it returns is thrown; the
			// finally block logs the message in both outcomes.
			throw messageBuilder.process(ex);
		}
		finally {
			messageBuilder.log();
		}
	}

	public void load() throws IOException{

		Map<String, Map<String, Cookie>> working = new HashMap<>();

		Path readFrom = getReadPath();

		// With no file at the read path, load does nothing and the cache keeps its contents.
		if(Files.exists(readFrom)){

		    LogMessageBuilder messageBuilder = LogMessageBuilder.create(LevelInfo.FILE)
                                                                .add("file", readFrom)
                                                                .operation("read");

			try(LogMessageBuilder.ResultHelper helper = messageBuilder.open()) {
				try {
					String jsonData = new String(Files.readAllBytes(readFrom));
					JsonObject content = Json.createReader(new StringReader(jsonData)).readObject();
					for (Map.Entry<String, JsonValue> entry : content.entrySet()) {
						String group = entry.getKey();
						JsonValue value = entry.getValue();
						Map<String, Cookie> cookies = new HashMap<>();
						// Group values that are not arrays are skipped, and entries that do not
						// convert to a cookie are dropped.
						if (JsonValue.ValueType.ARRAY.equals(value.getValueType())) {
							value.asJsonArray().forEach(cookieJson -> {
								convert(cookieJson).ifPresent(cookie -> cookies.put(cookie.getName(), cookie));
							});
							working.put(group, cookies);
						}
					}
				}//we might be trying to load the old format
				catch(JsonException ex){

					// In the old format, lines before the first ##>> line belong to the global
					// group, and each ##>> line closes the current group and names the next. For
					// the lines a=1, ##>>x, b=2, global gets a=1 and x gets b=2, because the last
					// line is added before its group is stored. Lines the format cannot parse are
					// skipped.
					String group = GLOBAL_COOKIE;
					List<String> lines = Files.readAllLines(readFrom);

					List<String> groupLines = new LinkedList<>();

					CookieFormat format = new CookieFormat();
					Iterator<String> iter = lines.iterator();
					while(iter.hasNext()){
						String line = iter.next();
						boolean lastLine = iter.hasNext() ? false : true;

						//new group, process the last read group
						if(line.startsWith("##>>") || lastLine){

							//account for if we have a valid line on the last line in the file
							if(lastLine && !line.trim().isEmpty()){
								groupLines.add(line);
							}

							Map<String, Cookie> cookies = new HashMap<>();
							for(String groupLine : groupLines){
								Cookie cookie = format.parse(groupLine);
								if(cookie != null){
									cookies.put(cookie.getName(), cookie);
								}
							}
							working.put(group, cookies);
							groupLines.clear();

							group = line.replace("##>>", "").trim();
						}
						else if(!line.trim().isEmpty()){
							groupLines.add(line);
						}
					}
				}

				// The cache is replaced as a whole only after the file is fully parsed, so an I/O
				// failure while reading leaves the earlier cache in place.
				synchronized (cache){
					cache.clear();
					cache.putAll(working);
				}

				helper.succeeded();
			}
			catch(IOException ex){
				throw messageBuilder.process(ex);
			}
			finally {
				messageBuilder.log();
			}
		}
	}

	/**
	 * Prefers cookies.json, then the older .nacookie file in the home directory, and otherwise
	 * returns the cookies.json path even though that file does not exist.
	 */
	private Path getReadPath(){
		Path out = getWritePath();
		if(Files.exists(out)){
			return out;
		}
		else {
			//look in the default location
			out = Paths.get(System.getProperty("user.home"), ".nacookie");
			if(Files.exists(out)) {
				return out;
			}
		}

		return getWritePath();
	}
	private Path getWritePath(){
		return FileManager.getDefault().getUserAppDataPath().resolve("cookies.json");
	}
	
	static JsonValue convert(Cookie cookie){
		return cookie.isDelete() ? JsonValue.NULL : JsonUtils.createObjectBuilder()
															.add("name", cookie.getName())
															.add("content", cookie.getContent())
															.build();
	}
	
	/**
	 * Returns empty for null, for values that are not objects (such as the nulls written for
	 * deleted cookies), and for objects missing name or content.
	 */
	static Optional<Cookie> convert(JsonValue value){
		Optional<Cookie> out = Optional.empty();
		if(value != null && JsonValue.ValueType.OBJECT.equals(value.getValueType())){
			JsonObject json = value.asJsonObject();
			if(json.containsKey("name") && json.containsKey("content")) {
				JsonString name = json.getJsonString("name");
				JsonString content = json.getJsonString("content");
				out = Optional.of(new Cookie(name.getString(), content.getString()));
			}
		}
		return out;
	}
}
