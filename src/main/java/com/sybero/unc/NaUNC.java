/*
 * Describes a server endpoint by a normalized path plus direction, stream kind, channel, device
 * and an internal flag, all fixed at construction. The public constructors that take a path end in
 * the six-argument one, which normalizes the path through format(String). The copy constructors go
 * through a private one that takes the path as given. A UNC is built from a bare path, which gives
 * the device, from the CORBA NA_UNC structure, whose enums are mapped to Direction and Stream, or
 * from a template whose attributes are reused. The enums and Device carry property editors for
 * editing them as text.
 */
package com.sybero.unc;

import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A UNC names a data endpoint on a server: its path (for example "sio/0/in3" or
 * "tcp/connect/&lt;host&gt;/&lt;port&gt;"), direction, stream kind, channel and device.
 * Paths use "/" separators; {@link #format(String)} turns the alternate forms (backslashes,
 * doubled separators) into that form. Two UNCs are equal when their paths are equal ignoring
 * case; {@link DefaultSemanticEqualityComparator} compares all attributes.
 */
public class NaUNC {

	/**
	 * A run of letters then a run of digits, covering the whole element: "DAP0" gives groups "DAP"
	 * and "0", while "sio" and "in3x" do not match.
	 */
	private static final Pattern LEVEL1_DEVICE = Pattern.compile("([A-Za-z]+)(\\d+)");

	/** The empty UNC, used where no UNC is selected or stored. */
	public static final NaUNC NONE = new NaUNC("");

	private final String path;
	private final Direction direction;
	private final Stream stream;
	private final Channel channel;
	private final Device device;
	private final boolean internal;

	/**
	 * A UNC known only by its path: the device is the first path element, the channel has an
	 * empty name and number -1, and direction and stream are None.
	 */
	public NaUNC(String path) {
		// For "sio/0/in3" the device is "sio", which equals Device.Serial.
		this(path, Direction.None, Stream.None, new Channel("", -1), deviceOf(path), false);
	}

	public NaUNC(NA_UNC unc) {
		// A null CORBA direction or stream type becomes None; Device lower-cases the device name.
		this(unc.name, direction(unc.direction), stream(unc.stream_type),
			new Channel(unc.channel_name, unc.channel_number), new Device(unc.device_name), unc.internal);
	}

	public NaUNC(NaUNC unc) {
		// An existing UNC's path is already in the common form, so it is copied without formatting
		// again.
		this(unc, unc.path);
	}

	/**
	 * A copy of the given UNC with a path already in the common form.
	 */
	private NaUNC(NaUNC unc, String path) {
		this.path = path;
		this.direction = unc.direction;
		this.stream = unc.stream;
		this.channel = unc.channel;
		this.device = unc.device;
		this.internal = unc.internal;
	}

	/**
	 * The path is the text the format gives for the source text; without a format, the text.
	 */
	public NaUNC(String path, Format format) {
		// Format.format(Object) receives the String itself; its result is then normalized, and the
		// device is taken from it.
		this(format == null ? path : format.format(path));
	}

	/**
	 * Keeps the attributes of the given UNC; the path is the text the format gives for it.
	 */
	public NaUNC(NaUNC unc, Format format) {
		// The formatter's text becomes the path as it is, without going through format(String).
		this(unc, format.format(unc));
	}

	/**
	 * A UNC filled in from a template: the path is the given one, all other attributes come from
	 * the template.
	 */
	public NaUNC(String path, NaUNC template) {
		// Only the given path is normalized. Direction, stream, channel, device and the internal
		// flag are the template's, so a UNC filled in from "tcp/connect/<host>/<port>" keeps them.
		this(path, template.direction, template.stream, template.channel, template.device, template.internal);
	}

	public NaUNC(String path, Direction direction, Stream stream, Channel channel, Device device, boolean internal) {
		if (path == null)
			throw new IllegalArgumentException("path cannot be null");
		// Normalizing here means equals, hashCode and getPath all work on the common form.
		this.path = format(path);
		this.direction = direction;
		this.stream = stream;
		this.channel = channel;
		this.device = device;
		this.internal = internal;
	}

	public String getPath() {
		return path;
	}

	public Device getDevice() {
		return device;
	}

	public Channel getChannel() {
		return channel;
	}

	public Direction getDirection() {
		return direction;
	}

	public Stream getStream() {
		return stream;
	}

	public boolean isInternal() {
		return internal;
	}

	/**
	 * @return true for a template, whose path still holds parts to fill in
	 */
	public boolean isIncomplete() {
		return isIncomplete(path);
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}

	/**
	 * An input/output UNC serves as input and as output.
	 */
	public boolean is(Direction direction) {
		// Example: an InputOutput UNC answers true for Input, Output and InputOutput, while an
		// Input UNC answers false for InputOutput.
		return this.direction == direction
			|| (this.direction == Direction.InputOutput && (direction == Direction.Input || direction == Direction.Output));
	}

	/**
	 * A byte/record UNC serves as byte stream and as record stream.
	 */
	public boolean is(Stream stream) {
		// The widening goes one way only: a ByteRecord UNC is a Byte stream, but a Byte UNC is not
		// a ByteRecord one, and None matches only None.
		return this.stream == stream
			|| (this.stream == Stream.ByteRecord && (stream == Stream.Byte || stream == Stream.Record));
	}

	@Override
	public boolean equals(Object obj) {
		// Only the path counts: same paths with different directions are equal here, and
		// DefaultSemanticEqualityComparator is what tells them apart.
		return obj instanceof NaUNC && path.equalsIgnoreCase(((NaUNC) obj).path);
	}

	@Override
	public int hashCode() {
		// Lower-casing follows equals, which ignores case, so "SIO/0" and "sio/0" hash alike.
		return path.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return path;
	}

	/**
	 * Brings alternate forms of a UNC to the common one: backslashes become "/" and runs of
	 * separators collapse, so "\\host\sio\0" gives "/host/sio/0". A device written with its
	 * instance (the level 1 form, "//./DAP0/$SysIn") is split into device and instance
	 * ("/./DAP/0/$SysIn") unless an instance number already follows it. Case is kept.
	 */
	public static String format(String unc) {
		// Backslashes become slashes first, then any run of two or more slashes becomes one:
		// "a//b\c" gives "a/b/c".
		String path = unc.replace('\\', '/').replaceAll("/{2,}", "/");
		// The limit -1 keeps trailing empty elements, so joining the parts again gives back the
		// path exactly.
		String[] parts = path.split("/", -1);
		// Read from the raw text because the collapse above has already turned a leading "//" into
		// "/". A leading double separator, two slashes or two backslashes, puts the device at
		// element 2, as in ["", ".", "DAP0", "$SysIn"]; one leading "/" puts it at 1, none at 0.
		int device = unc.startsWith("//") || unc.startsWith("\\\\") ? 2 : path.startsWith("/") ? 1 : 0;
		// Only a device element followed by another element is examined; a lone "DAP0" stays as it
		// is.
		Matcher level1 = device + 1 < parts.length ? LEVEL1_DEVICE.matcher(parts[device]) : null;
		// A number right after the device means the instance is already separate: "//./DAP0/1" is
		// only collapsed, to "/./DAP0/1".
		if (level1 != null && level1.matches() && !parts[device + 1].matches("\\d+")) {
			// Writes "DAP/0" into one element; the join turns it into two path elements.
			parts[device] = level1.group(1) + "/" + level1.group(2);
			path = String.join("/", parts);
		}
		return path;
	}

	/**
	 * Joins the parts with "/" into the common form.
	 */
	public static String format(String[] parts) {
		// Example: {"sio", "0", "in3"} gives "sio/0/in3"; a part that starts or ends with "/"
		// produces a doubled separator, which format collapses.
		return format(String.join("/", parts));
	}

	/**
	 * Splits the common form at "/"; a leading "/" gives an empty first element.
	 */
	public static String[] split(String unc) {
		// Without a limit, trailing empty elements are dropped: "sio/0/" splits into ["sio", "0"].
		return format(unc).split("/");
	}

	public static String[] split(NaUNC unc) {
		// The path was normalized when the UNC was built, so it is split without formatting again.
		return unc.getPath().split("/");
	}

	public static NaUNC create(String... parts) {
		// create("sio", "0", "in3") gives the path "sio/0/in3" and the device "sio"; the path is
		// formatted here and again by the constructor.
		return new NaUNC(format(parts));
	}

	/**
	 * Templates mark the parts to fill in with &lt;required&gt; and [optional].
	 */
	public static boolean isIncomplete(String unc) {
		// A "<" or "[" anywhere counts: "tcp/connect/<host>/<port>" is incomplete, "sio/0/in3" is
		// not.
		return unc.contains("<") || unc.contains("[");
	}

	private static Device deviceOf(String path) {
		// This runs as an argument of the delegating constructor, before the main constructor's
		// null check, so it checks null itself.
		if (path == null)
			throw new IllegalArgumentException("path cannot be null");
		// Empty elements from a leading "/" are skipped: "/sio/0" gives device "sio".
		for (String part : split(path))
			if (!part.isEmpty())
				return new Device(part);
		// Reached for a path with no non-empty element, such as "" or "/".
		return new Device("");
	}

	private static Direction direction(NA_UNCDirection direction) {
		if (direction == null)
			return Direction.None;
		// value() gives the int constant of the CORBA enum; any value not listed maps to None.
		switch (direction.value()) {
			case NA_UNCDirection._InputDirection:
				return Direction.Input;
			case NA_UNCDirection._OutputDirection:
				return Direction.Output;
			case NA_UNCDirection._InputOutputDirection:
				return Direction.InputOutput;
			default:
				return Direction.None;
		}
	}

	private static Stream stream(NA_UNCStreamType stream) {
		if (stream == null)
			return Stream.None;
		switch (stream.value()) {
			case NA_UNCStreamType._ByteStreamType:
				return Stream.Byte;
			case NA_UNCStreamType._RecordStreamType:
				return Stream.Record;
			case NA_UNCStreamType._ByteRecordStreamType:
				return Stream.ByteRecord;
			default:
				return Stream.None;
		}
	}

	/**
	 * The device (I/O board or service) a UNC belongs to, named in lower case.
	 */
	public static class Device {
		public static final Device Serial = new Device("sio");
		public static final Device Net = new Device("net");
		public static final Device DataFlow = new Device("dataflow");

		private final String name;

		public Device(String name) {
			// Lower-casing makes device names compare without case: new Device("SIO") equals
			// Serial.
			this.name = name.toLowerCase();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof Device && name.equals(((Device) obj).name);
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Edits a device by name; blank text means no device.
		 */
		public static class DevicePE extends PropertyEditorSupport {
			@Override
			public String getAsText() {
				return getValue() == null ? "" : getValue().toString();
			}

			@Override
			public void setAsText(String text) {
				// Surrounding spaces are trimmed: " Net " gives a device equal to Net.
				setValue(text == null || text.trim().isEmpty() ? null : new Device(text.trim()));
			}
		}
	}

	/**
	 * Identifies a channel by name and number; both take part in equality, while toString shows
	 * only the name.
	 */
	public static class Channel {
		private final String name;
		private final int number;

		public Channel(String name, int number) {
			this.name = name;
			this.number = number;
		}

		public String getName() {
			return name;
		}

		public int getNumber() {
			return number;
		}

		@Override
		public boolean equals(Object obj) {
			// Objects.equals allows either name to be null.
			return obj instanceof Channel && number == ((Channel) obj).number && Objects.equals(name, ((Channel) obj).name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, number);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public enum Direction {
		Input("input"), Output("output"), InputOutput("input/output"), None("none");

		private final String text;

		Direction(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Edits a direction by its text; blank text means no direction.
		 */
		public static class DirectionPE extends PropertyEditorSupport {
			@Override
			public String getAsText() {
				return getValue() == null ? "" : getValue().toString();
			}

			@Override
			public void setAsText(String text) {
				Direction value = null;
				// Matching ignores case and surrounding spaces. Blank or unknown text matches no
				// text and sets null, which differs from the None constant that "none" selects.
				for (Direction d : values())
					if (d.text.equalsIgnoreCase(text.trim()))
						value = d;
				setValue(value);
			}

			@Override
			public String[] getTags() {
				// The leading "" offers the blank choice, which sets null.
				return new String[] { "", Input.text, Output.text, InputOutput.text, None.text };
			}
		}
	}

	public enum Stream {
		Byte("byte"), Record("record"), ByteRecord("byte/record"), None("none");

		private final String text;

		Stream(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * Edits a stream kind by its text; blank text means no stream kind.
		 */
		public static class StreamPE extends PropertyEditorSupport {
			@Override
			public String getAsText() {
				return getValue() == null ? "" : getValue().toString();
			}

			@Override
			public void setAsText(String text) {
				Stream value = null;
				// Same rule as DirectionPE: "byte/record" selects ByteRecord, and blank or unknown
				// text sets null.
				for (Stream s : values())
					if (s.text.equalsIgnoreCase(text.trim()))
						value = s;
				setValue(value);
			}

			@Override
			public String[] getTags() {
				// The leading "" offers the blank choice, which sets null.
				return new String[] { "", Byte.text, Record.text, ByteRecord.text, None.text };
			}
		}
	}

	/**
	 * A source of the UNCs a server defines.
	 */
	public interface Provider {
		/** @return the UNCs grouped by device */
		Map<Device, List<NaUNC>> getUNCMap();

		List<NaUNC> getUNCList();

		/** @return the UNCs the filter passes; all of them for a null filter */
		NaUNC[] filter(Filter filter);

		/** @return the UNC matching the pattern, or a new UNC built from it */
		NaUNC lookup(String pattern);

		NaUNC lookup(String pattern, Format format);

		NaUNC lookup(NaUNC unc);

		NaUNC lookup(NaUNC unc, Format format);

		/** A provider whose list never changes needs no listeners. */
		default void addPropertyChangeListener(PropertyChangeListener listener) {
		}

		default void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		}

		default void removePropertyChangeListener(PropertyChangeListener listener) {
		}

		default void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		}
	}

	public interface Filter {
		NaUNC[] getUncs(Provider provider);
	}

	/**
	 * Tells whether two UNCs stand for the same thing.
	 */
	public interface SemanticEqualityComparator {
		boolean equals(NaUNC a, NaUNC b);
	}

	/**
	 * Equal UNCs whose direction, stream, channel, device and internal flag also match.
	 */
	public static class DefaultSemanticEqualityComparator implements SemanticEqualityComparator {
		@Override
		public boolean equals(NaUNC a, NaUNC b) {
			// Objects.equals settles the null cases first: two nulls are equal and stop at a ==
			// null, and one null is unequal. When both are present and equal, b is also a NaUNC,
			// so reading b's fields cannot fail.
			return Objects.equals(a, b)
				&& (a == null
					|| (a.internal == b.internal
						&& a.direction == b.direction
						&& a.stream == b.stream
						&& Objects.equals(a.channel, b.channel)
						&& Objects.equals(a.device, b.device)));
		}
	}

	/**
	 * Formats a UNC as its path, by the case rules of {@link NaUNCFormat}.
	 */
	public static class DefaultFormat extends NaUNCFormat {
	}

	/**
	 * Formats a UNC as its channel name where it has one, taking the channel from the provider's
	 * entry for the UNC when there is a provider; otherwise as {@link DefaultFormat} does. With a
	 * provider, text parses to the provider's UNC for it.
	 */
	public static class NaUNCFriendlyFormat extends DefaultFormat {
		/**
		 * Without a provider, formatting uses the UNC's own channel and parsing is left to the
		 * superclass.
		 */
		private Provider provider;

		public NaUNCFriendlyFormat() {
		}

		public NaUNCFriendlyFormat(Provider provider) {
			this.provider = provider;
		}

		public void setProvider(Provider provider) {
			this.provider = provider;
		}

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			if (obj instanceof NaUNC) {
				// With a provider, its entry replaces the given UNC, so a bare-path UNC, whose
				// channel name is empty, can still show a channel name.
				NaUNC unc = provider == null ? (NaUNC) obj : provider.lookup((NaUNC) obj);
				// An empty channel name, or an object that is not a NaUNC, falls through to the
				// superclass's path form.
				if (unc.getChannel() != null && !unc.getChannel().getName().isEmpty())
					return toAppendTo.append(unc.getChannel().getName());
			}
			return super.format(obj, toAppendTo, pos);
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			if (provider == null)
				return super.parseObject(source, pos);
			// Marks the whole source as consumed, since Format.parseObject(String) treats an index
			// left at 0 as a parse error.
			pos.setIndex(source.length());
			return provider.lookup(source);
		}
	}
}
