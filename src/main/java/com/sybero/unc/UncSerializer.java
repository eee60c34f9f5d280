/*
 * Converts NaUNC values into JSON objects holding path, device, direction, internal, stream and a
 * nested channel object, and converts such JSON back into either a CORBA NA_UNC or a NaUNC.
 * Reading requires path and device: when either is missing, require raises
 * IllegalArgumentException, the single-object readers return null, and the collection readers drop
 * that element. Direction and stream are matched case-insensitively against fixed strings, and
 * absent or unmatched values fall back to defaults that differ between the two targets.
 */
package com.sybero.unc;

import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * This class supports serialization of NaUNC objects to and from Json objects.
 * The implementation does not use reflection: it constructs the Json objects
 * manually, so it relies on the getter functions in the NaUNC class.
 */
public class UncSerializer {

	private UncSerializer() {
	}

	/**
	 * Serialize a collection into a json array.
	 */
	public static JsonArray serialize(final Collection<NaUNC> uncs) {
		// An empty collection yields the shared empty array, and a null collection throws
		// NullPointerException.
		JsonArray array = JsonValue.EMPTY_JSON_ARRAY;
		if (!Objects.requireNonNull(uncs).isEmpty()) {
			final JsonArrayBuilder builder = Json.createArrayBuilder();
			// Elements are serialized in iteration order, and a null element throws from
			// requireNonNull in serialize(NaUNC).
			uncs.forEach(unc -> builder.add(serialize(unc)));
			array = builder.build();
		}
		return array;
	}

	public static JsonObject serialize(final NaUNC unc) {
		final String path = Objects.requireNonNull(unc).getPath();
		final NaUNC.Device device = unc.getDevice();
		final NaUNC.Direction direction = unc.getDirection();
		final NaUNC.Channel channel = unc.getChannel();
		final NaUNC.Stream stream = unc.getStream();

		// device, direction, stream and channel are dereferenced, so a null value from any of
		// their getters throws NullPointerException.
		final JsonObject obj = Json.createObjectBuilder()
			.add("path", path)
			.add("device", device.toString())
			.add("direction", direction.toString())
			.add("internal", unc.isInternal())
			.add("stream", stream.toString())
			.add("channel", Json.createObjectBuilder()
				.add("name", channel.getName())
				.add("number", channel.getNumber())
				.build())
			.build();
		return obj;
	}

	public static NA_UNC toNA_UNC(final JsonObject obj) {
		try {
			Objects.requireNonNull(obj);
			String path = require(obj, "path", JsonObject::getString);
			String device = require(obj, "device", JsonObject::getString);
			// The default covers absent and unmatched values: "INPUT" lowercases to
			// InputDirection, while "in" keeps InputOutputDirection.
			NA_UNCDirection dir = NA_UNCDirection.InputOutputDirection;
			final JsonString dirStr = obj.getJsonString("direction");
			if (dirStr != null) {
				switch (dirStr.getString().toLowerCase()) {
					case "input":
						dir = NA_UNCDirection.InputDirection;
						break;
					case "output":
						dir = NA_UNCDirection.OutputDirection;
						break;
					case "input/output":
						dir = NA_UNCDirection.InputOutputDirection;
						break;
				}
			}
			// Yields false when the key is absent or not a JSON boolean.
			final boolean internal = obj.getBoolean("internal", false);
			NA_UNCStreamType format = NA_UNCStreamType.ByteRecordStreamType;
			final JsonString formatStr = obj.getJsonString("stream");
			if (formatStr != null) {
				switch (formatStr.getString().toLowerCase()) {
					case "byte":
						format = NA_UNCStreamType.ByteStreamType;
						break;
					case "record":
						format = NA_UNCStreamType.RecordStreamType;
						break;
					case "byte/record":
						format = NA_UNCStreamType.ByteRecordStreamType;
						break;
				}
			}
			// With no channel object the name is "" and the number is -1; getString and getInt
			// also fall back to these when a key is absent.
			String channelName = "";
			int channelNumber = -1;
			final JsonObject channel = obj.getJsonObject("channel");
			if (channel != null) {
				channelName = channel.getString("name", "");
				channelNumber = channel.getInt("number", -1);
			}

			// The NA_UNC constructor takes channel name and device between path and channel
			// number, an order unlike the NaUNC constructor's.
			return new NA_UNC(path, channelName, device, channelNumber,
				dir, format, internal);
		} catch (IllegalArgumentException iae) {
			return null;
		}
	}

	public static Collection<NA_UNC> toNA_UNCCollection(final JsonArray array) {
		final Collection<NA_UNC> result = new ArrayList<>(
			Objects.requireNonNull(array).size());
		for (final JsonValue jval : array) {
			// asJsonObject throws for a non-object element, and null results are skipped, so the
			// result can be shorter than the array.
			Optional
				.ofNullable(toNA_UNC(jval.asJsonObject()))
				.ifPresent(result::add);
		}
		return result;
	}

	public static NaUNC toNaUNC(final JsonObject obj) {
		try {
			Objects.requireNonNull(obj);
			String path = require(obj, "path", JsonObject::getString);
			String deviceString = require(obj, "device", JsonObject::getString);
			NaUNC.Device device = new NaUNC.Device(deviceString);
			// The NaUNC defaults are None for both direction and stream, unlike the NA_UNC
			// defaults above.
			NaUNC.Direction dir = NaUNC.Direction.None;
			final JsonString dirStr = obj.getJsonString("direction");
			if (dirStr != null) {
				switch (dirStr.getString().toLowerCase()) {
					case "input":
						dir = NaUNC.Direction.Input;
						break;
					case "output":
						dir = NaUNC.Direction.Output;
						break;
					case "input/output":
						dir = NaUNC.Direction.InputOutput;
						break;
				}
			}
			final boolean internal = obj.getBoolean("internal", false);
			NaUNC.Stream format = NaUNC.Stream.None;
			final JsonString formatStr = obj.getJsonString("stream");
			if (formatStr != null) {
				switch (formatStr.getString().toLowerCase()) {
					case "byte":
						format = NaUNC.Stream.Byte;
						break;
					case "record":
						format = NaUNC.Stream.Record;
						break;
					case "byte/record":
						format = NaUNC.Stream.ByteRecord;
						break;
				}
			}
			// The channel stays null unless the channel object has a string name, and its number
			// then defaults to -1.
			NaUNC.Channel channel = null;
			final JsonObject channelObj = obj.getJsonObject("channel");
			if (channelObj != null) {
				final JsonString jstr = channelObj.getJsonString("name");
				if (jstr != null) {
					final int number = channelObj.getInt("number", -1);
					channel = new NaUNC.Channel(jstr.getString(), number);
				}
			}

			return new NaUNC(path, dir, format, channel, device, internal);
		} catch (IllegalArgumentException iae) {
			return null;
		}
	}

	public static Collection<NaUNC> toNaUNCCollection(final JsonArray array) {
		// A null array throws NullPointerException at size().
		final Collection<NaUNC> result = new ArrayList<>(array.size());
		for (final JsonValue jval : array) {
			Optional
				.ofNullable(toNaUNC(jval.asJsonObject()))
				.ifPresent(result::add);
		}
		return result;
	}

	private static <T> T require(
		final JsonObject obj,
		final String fieldName,
		final BiFunction<JsonObject, String, T> getter)
		throws IllegalArgumentException {
		try {
			return getter.apply(obj, fieldName);
		} catch (NullPointerException npe) {
			// The message names the field, for example "path not present".
			throw new IllegalArgumentException(fieldName + " not present");
		}
	}
}
