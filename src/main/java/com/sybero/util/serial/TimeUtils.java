/*
 * Reads time-related settings from a registry and turns them into choices for enumerated
 * properties. getRxTimeSources and getTxTimeSources both go through getTimeSources. getTimeSources
 * and getTimeRefs each read one registry key through parseKey, parse its text as a JSON object and
 * keep each string-valued member as a name/value pair. mapIrigs instead walks the numbered
 * instances under the hardware IRIG key and pairs each one with its direction.
 */
package com.sybero.util.serial;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.Registry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.properties.StringEnumPropertyInfo;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;
import com.sybero.util.UncUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeUtils {
	/**
	 * Base key whose numbered child instances mapIrigs enumerates; each instance's direction is
	 * read from its own "direction" child.
	 */
	public static final String REGKEY_HARDWARE_IRIG = "/netacq/server/hardware/irig";
	
	/**
	 * Receive side: the time source list, with no blank choice.
	 */
	public static StringEnumPropertyInfo.KeywordValuePair[] getRxTimeSources(Registry registry) throws RegistryException {
		return getTimeSources(registry, IrigSignal.Input, false);
	}
	
	/**
	 * Reads the key's value as text and parses it as a single JSON object; JSON that is not an
	 * object makes readObject throw. The reader is closed by try-with-resources.
	 */
	private static JsonObject parseKey(Registry registry, String key) throws IOException, RTIException, RegistryException {
		String text = registry.read(key);
		try (JsonReader reader = Json.createReader(new StringReader(text))) {
			return reader.readObject();
		}
	}
	
	public static StringEnumPropertyInfo.KeywordValuePair[] getTimeSources(Registry registry, IrigSignal signal, boolean noneOption) {
		List<StringEnumPropertyInfo.KeywordValuePair> list = new ArrayList<>();
		
		try {
			// Input reads the source list; any other signal value reads the sink list.
			JsonObject json = parseKey(registry, ((signal == IrigSignal.Input) ? "dispatch/p_time/timesourcelist" : "dispatch/p_time/timesinklist"));
			// Member names become keywords and their string values become the shown values, in the
			// order the JSON object iterates them; members of any other JSON type are dropped.
			json.forEach((name, value) -> {
                if (value.getValueType() == JsonValue.ValueType.STRING) {
                    String resource = ((JsonString) value).getString();

                    list.add(new StringEnumPropertyInfo.KeywordValuePair(name, resource));
                }
			});
			
		} catch (Exception exc) {
			// Any failure while reading or parsing leaves the list with whatever pairs were added
			// before it, which is empty when parsing itself failed, so callers never see an
			// exception from this block.
			;
		}
		
		if (noneOption) {
			// The blank choice goes at index 0, ahead of the parsed pairs, and is added even when
			// reading failed; for example, a failed read with noneOption true gives a one-element
			// array.
			list.add(0, new StringEnumPropertyInfo.KeywordValuePair("", "(none)"));
		}
		return list.toArray(new StringEnumPropertyInfo.KeywordValuePair[list.size()]);
	}
	
	public static StringEnumPropertyInfo.KeywordValuePair[] getTimeRefs(Registry registry) {
		List<StringEnumPropertyInfo.KeywordValuePair> list = new ArrayList<>();
				
		try {
			// Same parsing as getTimeSources, but against the reference list and with no blank
			// choice.
			JsonObject json = parseKey(registry, "dispatch/p_time/timereflist");
			json.forEach((name, value) -> {
                if (value.getValueType() == JsonValue.ValueType.STRING) {
                    String resource = ((JsonString) value).getString();

                    list.add(new StringEnumPropertyInfo.KeywordValuePair(name, resource));
                }
			});
			
		} catch (Exception exc) {
			;
		}
				
		return list.toArray(new StringEnumPropertyInfo.KeywordValuePair[list.size()]);
	}
	
	public static StringEnumPropertyInfo.KeywordValuePair[] getTxTimeSources(Registry registry) throws RegistryException {
		// Transmit side: the sink list with a leading "(none)" choice.
		return getTimeSources(registry, IrigSignal.Output, true);
	}
	
	/**
	 * Immutable pairing of an IRIG instance number with its direction; toString prints the
	 * instance number before the direction.
	 */
	public static class IrigInfo {
		public final IrigSignal Direction;
		public final int Instance;
		public IrigInfo(IrigSignal direction, int instance) {
			this.Direction = direction;
			this.Instance = instance;
		}
		
		@Override
		public String toString() {
			return "IRIG " + Instance + " " + Direction;
		}
		
	}
	
	public static Map<Integer, IrigInfo> mapIrigs(Registry registry) throws RegistryException {
		Map<Integer, IrigInfo> result = new HashMap<>();
		final int[] instances = ConfigurationUtilities.findInstances(registry, REGKEY_HARDWARE_IRIG, false);
		for (int instance : instances) {
			// This read sits outside the try, so an exception from it is not caught here and ends
			// the whole method, unlike a failure to parse the direction below.
			final String sDirection = registry.read(UncUtil.buildUnc(REGKEY_HARDWARE_IRIG, String.valueOf(instance), "direction"));
			// Instances with a missing or unparsable direction are skipped
			try {
				// The direction text is trimmed, parsed as an integer and converted to an
				// IrigSignal; the map key is the same instance number that is stored inside the
				// IrigInfo.
				IrigSignal dir = IrigSignal.convert(ComponentUtils.NumberUtils.parseInteger(sDirection.trim()));
				result.put(instance, new IrigInfo(dir, instance));
			} catch (Exception exc) {
				;
			}
		}
		
		return result;
	}
	
	/**
	 * Private so that the class is used only through its static members.
	 */
	private TimeUtils() {
		super();
	}
}
