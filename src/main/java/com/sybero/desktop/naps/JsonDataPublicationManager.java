/*
 * Turns JSON objects into a flat set of local publications, one per leaf path. update walks the
 * tree, builds a path for each leaf and routes the value to a boolean, number or text publication
 * that is created the first time its path is seen. Each publication's state follows the server
 * state: it is set on creation and reset whenever the server fires "serverState". Change events go
 * through enqueue and are delivered by the QueueServicer thread started in the constructor. After
 * dispose, updates are ignored and every publication is set to Zombie.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Timestamp;

import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The DataPublicationManager manages local publications.  Their states follow
 * changes in the server state.
 */
public class JsonDataPublicationManager extends PublicationChangeSupport {
	/**
	 * The LinkedHashMap keeps paths in first-seen order, which getAvailablePublications returns.
	 * The synchronized wrapper makes each computeIfAbsent call atomic.
	 */
	private final Map<String, Publication.LocalPublication> pubs = Collections.synchronizedMap(new LinkedHashMap<>());
	private final PublicationChangeSupport.QueueServicer delivery;
	private final GenesisServer server;
	private boolean disposed = false;
	
	public JsonDataPublicationManager(GenesisServer server) {
		super(JsonDataPublicationManager.class, 1000);
		this.server = server;
		// The delivery thread is named after the server host and runs from construction until
		// dispose.
		this.delivery = new PublicationChangeSupport.QueueServicer(server.getHostname() + "-naps-delivery-thread");
		this.delivery.start();

		server.addPropertyChangeListener("serverState",
				this::updateState);

	}
	
	/**
	 * The PublicationProvider type for this instance (i.e. LIVE/DISK).
	 */
	@Override
	public PublicationProvider.ProviderEnum getType() {
		return PublicationProvider.ProviderEnum.LIVE;
	}

	@Override
	public Publication getPublication(final String pub) {
		return pubs.get(pub);
	}
	
	@Override
	public String[] getAvailablePublications() {
		List<String> list = new LinkedList<>(pubs.keySet());
		return list.toArray(new String[list.size()]);
	}

	@Override
	public void dispose() {
		// The flag makes repeated calls do nothing.
		if (!isDisposed()) {
			this.disposed = true;
			
			try {
				delivery.dispose();
			} catch (Exception xx) {}
			
			for (Publication pub : pubs.values()) {
				pub.setState(PublicationState.Zombie);
			}
		}	
	}
	
	public boolean isDisposed() {
		return this.disposed;
	}
	
	/**
	 * Send json data through the mechanics of local publications.  This is set up to create publications
	 * based on the json path associated with every 'leaf' node encountered, assuming that all intermediary
	 * nodes are a sub-path of those leaf nodes if the leaves all start with the root directory ('/').
	 * 
	 * @param json		Json data to parse.
	 * @param when		Timestamp associated with the present values.
	 */
	public void update(final JsonObject json, final Timestamp when) {
		// Top-level keys start from an empty path, so their paths are built from the key alone.
		update("", json, when);
	}
	
	private void update(String path, final JsonObject json, final Timestamp when)
	{
		if (!isDisposed()) {
			for (Map.Entry<String, JsonValue> entry : json.entrySet()) {
				String key = entry.getKey();
				JsonValue.ValueType type = entry.getValue().getValueType();

				// The nested object's full path is passed on, so for {"a":{"b":{"c":1}}}
				// the leaf path is built from "a", "b" and "c".
				String newPath = (path.isEmpty()) ?
						NaPathUtils.build(key) : 
							NaPathUtils.build(path, key);

				// Nested objects recurse with the longer path. ARRAY and NULL values fall to the
				// default case and produce no publication.
				if (type == JsonValue.ValueType.OBJECT) 
					update(newPath, json.getJsonObject(key), when);
				else {
					switch (type) {
					case FALSE:
					case TRUE:
						// Booleans become INT32 publications holding 1 or 0.
						update(json.getBoolean(key), newPath, when);
						break;

					case NUMBER:
						// Every JSON number becomes a REAL64 double, whether it is written as an
						// integer or not.
						update(json.getJsonNumber(key).doubleValue(), newPath, when);
						break;

					case STRING:
						String data = json.getString(key);
						if (data != null) {
							// Text is reinterpreted in order. "True" in any case becomes 1, "3.5"
							// becomes 3.5, and text that parseDouble rejects with
							// NumberFormatException, such as "abc", stays a string.
							if ((Boolean.TRUE.toString().equalsIgnoreCase(data)) ||
									(Boolean.FALSE.toString().equalsIgnoreCase(data))) 
							{
								update(Boolean.parseBoolean(data), newPath, when);
							} else { 
								try {
									update(ComponentUtils.NumberUtils.parseDouble(data), newPath, when);
								} catch (NumberFormatException xx) {
									update(data, newPath, when);
								}
							}
						}

						break;
						
					default:
						break;
					}
				}
			}
		}
	}

	private Publication.LocalPublication update(final boolean value, final String path, final Timestamp when)
	{
		// The kind of a publication is fixed when its path is first seen. The constructor stamps
		// the current time, and setValue then applies the caller's timestamp and sends a change
		// event through enqueue.
		Publication.LocalPublication pub = pubs.computeIfAbsent(path, (key) -> {
			Publication.LocalPublication p = new Publication.LocalNumericPublication(key, (value ? 1 : 0),
					PublicationType.INT32, this::enqueue);

			// A newly created publication takes the current server-derived state, so it matches
			// those created earlier.
			p.setState(getState());

			return p;
		});

		pub.setValue(value ? 1 : 0, when);
		return pub;
	}

	private Publication.LocalPublication update(final double value, final String path, final Timestamp when)
	{
		Publication.LocalPublication pub = pubs.computeIfAbsent(path, (key) -> {
			Publication.LocalPublication p = new Publication.LocalNumericPublication(key, value,
					PublicationType.REAL64, this::enqueue);
			p.setState(getState());
			return p;
		});

		pub.setValue(value, when);
		return pub;
	}

	private Publication.LocalPublication update(final String value, final String path, final Timestamp when)
	{
		Publication.LocalPublication pub = pubs.computeIfAbsent(path, (key) -> {
			Publication.LocalPublication p = new Publication.LocalStringPublication(key, value, this::enqueue);

			p.setState(getState());
			return p;
		});

		pub.setValue(value, when);
		return pub;
	}

	/**
	 * The event's contents are not read. State is derived again from the server, and setState
	 * fires only for publications whose state actually changes.
	 */
	private void updateState(PropertyChangeEvent evt) {
		String key;
		Publication.LocalPublication pub;

		for (Map.Entry<String, Publication.LocalPublication> entry : pubs.entrySet()) {
			key = entry.getKey();
			pub = entry.getValue();

			pub.setState(getState());
		}
	}

	private PublicationState getState() {
		// Connecting maps to Connected and Online maps to Live. Any other server state gives
		// Disconnected.
		DesktopUtils.ServerState state = server.getState();
		PublicationState retval = PublicationState.Disconnected;

		switch (state) {
		case Connecting:
			retval = PublicationState.Connected;
			break;
			
		case Online:
			retval = PublicationState.Live;
			break;

		default:
			break;
		}
		
		return retval;
	}
}
