/*
 * Converts AWT geometry, color and font values to and from Jakarta JSON values. It also offers
 * lookups on a JsonObject that return null, an empty Optional or a default instead of throwing.
 * Each build method writes the keys its matching reader expects, so a Dimension goes out as height
 * and width and comes back through dimension(). Readers take untyped JsonValues, check that they
 * hold an object, then pull fields through getJsonNumber and getJsonString, which turn a missing
 * key or a wrong type into null. The color reader first tries the names collected from Color's
 * static fields, then falls back to hexadecimal.
 */
package com.sybero.util;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public class JsonUtils {

	/**
	 * Maps the lowercased names of Color's public static Color fields, such as "red", to their
	 * values. "red" and "RED" both collapse to the key "red" with the same color. The map is
	 * read-only once the class is initialized.
	 */
	private final static Map<String, Color> constants;
	static {
		Map<String, Color> buffer = new HashMap<>();

		// Any reflection failure is swallowed, leaving whatever names were collected up to that
		// point.
		try {
			for (Field f : Color.class.getFields()) {
				if (Modifier.isStatic(f.getModifiers()) && Color.class.equals(f.getType())) {

					Optional.of((Color)f.get(null))
						.ifPresent(c -> buffer.put(f.getName().toLowerCase(), c));

				}
			}
		} catch (Exception ignored) {
			;
		}

		constants = Collections.unmodifiableMap(buffer);
	}

	private JsonUtils() { ; }

	public static JsonValue build(Dimension dim) {
		return Json.createObjectBuilder()
			.add("height", dim.height)
			.add("width", dim.width).build();
	}

	/**
	 * Both width and height must be present as numbers; otherwise, and for null or non-object
	 * input, the result is empty. Fractions are truncated, so 12.7 becomes 12.
	 */
	public static Optional<Dimension> dimension(JsonValue val) {

		if (val != null && val.getValueType() == JsonValue.ValueType.OBJECT) {
			JsonObject data = val.asJsonObject();
			JsonNumber width = getJsonNumber("width", data);
			JsonNumber height = getJsonNumber("height", data);

			if (width != null && height != null) return Optional.of(
				new Dimension(width.intValue(), height.intValue()));

		}

		return Optional.empty();
	}

	public static JsonValue build(Point point) {
		return Json.createObjectBuilder()
			.add("x", point.x)
			.add("y", point.y).build();
	}

	/**
	 * Same rule as dimension: both x and y must be numeric, or the result is empty.
	 */
	public static Optional<Point> point(JsonValue obj) {
		if (obj != null && obj.getValueType() == JsonValue.ValueType.OBJECT) {
			JsonObject json = obj.asJsonObject();
			JsonNumber x = getJsonNumber("x", json);
			JsonNumber y = getJsonNumber("y", json);
			if (x != null && y != null) return Optional.of(
					new Point(x.intValue(), y.intValue()));
		}

		return Optional.empty();
	}


	public static JsonValue build(Color color) {
		// getRGB includes the alpha byte, so opaque red becomes "ffff0000". toHexString drops
		// leading zeros, so a color with zero alpha writes fewer than eight digits.
		return Json.createValue(Integer.toHexString(color.getRGB()));
	}

	public static Optional<Color> color(JsonString val) {
		if (val != null) {
			String value = val.getString();
			Color out = null;
			// Name lookup is an exact, case-sensitive match against the lowercased keys, so "red"
			// matches but "Red" falls through to the hex parse.
			for (Iterator<String> itr = constants.keySet().iterator(); itr.hasNext() && out == null;) {
				String key = itr.next();
				if (key.equals(value)) out = constants.get(key);
			}

			if (out == null) {
				try {
					// Strips every '#' and prefixes "0x", so "#ff0000" reaches the parser as
					// "0xff0000". A NumberFormatException leaves out null, which makes the result
					// empty.
					value = "0x" + value.replace("#", "");
					// A non-zero top byte is read as alpha, so "80ff0000" reads back as
					// half-transparent red; six-digit values stay opaque.
					long rgb = Long.valueOf(ComponentUtils.NumberUtils.parseLong(value));
					out = new Color((int) rgb, (rgb >>> 24) != 0);
				} catch (final NumberFormatException ignored) {
					;
				}
			}

			return Optional.ofNullable(out);
		}

		return Optional.empty();
	}

	/**
	 * A missing name or size comes from def, which must be non-null. Style may be a number passed
	 * straight to Font, or the word bold or italic in any letter case. Any other word, or no style
	 * at all, gives PLAIN.
	 */
	public static Optional<Font> font(JsonValue val, Font def) {
		if (val != null && val.getValueType() == JsonValue.ValueType.OBJECT) {
			JsonObject json = val.asJsonObject();

			String name = getOrDefault("name", json, def.getFontName()).getString();
			int size = getOrDefault("size", json, def.getSize()).intValue();
			JsonNumber asNumber = getJsonNumber("style", json);
			int style;
			if (asNumber == null) {
				final String styleName = getOrDefault("style", json, "plain").getString();
				switch (styleName.toLowerCase()) {
					case "bold":
						style = Font.BOLD;
						break;
					case "italic":
						style = Font.ITALIC;
						break;
					default:
						style = Font.PLAIN;
				}
			} else {
				style = asNumber.intValue();
			}

			return Optional.of(new Font(name, style, size));
		}

		return Optional.empty();
	}

	public static JsonValue build(Font font) {
		JsonObjectBuilder out = Json.createObjectBuilder()
			.add("name", font.getFontName())
			.add("size", font.getSize());

		switch (font.getStyle()) {
			case Font.BOLD:
				out.add("style", "bold");
				break;
			case Font.ITALIC:
				out.add("style", "italic");
				break;
			default:
				out.add("style", "plain");
		}

		return out.build();
	}

	/**
	 * Returns def when the key is absent, when the value is not an object (the ClassCastException
	 * is caught) or when from is null.
	 */
	public static JsonObject getOrDefault(String name, JsonObject from, JsonObject def) {
		try {
			return Optional.ofNullable(from.getJsonObject(name)).orElse(def);
		} catch (RuntimeException ignored) {
			return def;
		}
	}

	public static JsonNumber getOrDefault(String name, JsonObject from, double def) {
		try {
			return Optional.ofNullable(getJsonNumber(name, from)).orElseGet(() -> Json.createValue(def));
		} catch (RuntimeException ignored) {
			return Json.createValue(def);
		}
	}

	public static JsonNumber getOrDefault(String name, JsonObject from, int def) {
		try {
			return Optional.ofNullable(getJsonNumber(name, from)).orElseGet(() -> Json.createValue(def));
		} catch (RuntimeException ignored) {
			return Json.createValue(def);
		}
	}

	/**
	 * Null means either there is no such key or the value is not a number; callers can't tell
	 * these apart.
	 */
	public static JsonNumber getJsonNumber(String name, JsonObject from) {
		try {
			return from.getJsonNumber(name);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	public static JsonString getOrDefault(String name, JsonObject from, String def) {
		try {
			return Optional.ofNullable(getJsonString(name, from)).orElseGet(() -> Json.createValue(def));
		} catch (RuntimeException ignored) {
			return Json.createValue(def);
		}
	}

	public static Optional<JsonString> string(String name, JsonObject from) {
		return Optional.ofNullable(getJsonString(name, from));
	}

	public static JsonString getJsonString(String name, JsonObject from) {
		try {
			return from.getJsonString(name);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	/**
	 * val must not be null, because it is dereferenced here without a check.
	 */
	public static Optional<JsonObject> object(JsonValue val) {
		if (val.getValueType() == JsonValue.ValueType.OBJECT) {
			return Optional.ofNullable(val.asJsonObject());
		}

		return Optional.empty();
	}

	/**
	 * Empty for a missing key or for a value that is not an object.
	 */
	public static Optional<JsonObject> object(String name, JsonObject from) {
		try {
			return Optional.ofNullable(from.getJsonObject(name));
		} catch (RuntimeException ignored) {
			return Optional.empty();
		}
	}
}
