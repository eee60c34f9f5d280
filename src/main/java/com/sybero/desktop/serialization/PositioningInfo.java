package com.sybero.desktop.serialization;

import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * PositioningInfo provides information about
 * the location of an object using absolute pixel
 * values. The size, location values nor the z order are not immutable,
 * however the values can be read.
 *
 */
public class PositioningInfo implements Serializable, JsonSupplier {
	
	private static final long serialVersionUID = 3L;

	public static final String LOCATION = "location";
	public static final String SIZE = "size";
	public static final String NORMAL_BOUNDS = "normalbounds";

	public static final String Z_ORDER = "z";

	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	private static final String X_LOCATION = "x";
	private static final String Y_LOCATION = "y";

	private Dimension size = null;
	private Point location = null;
	private int z;

	// The normal bounds
	private Rectangle normalBounds = null;
	
	public PositioningInfo() {
	}

	public PositioningInfo(Dimension size) {
		this(size, new Point());
	}

	public PositioningInfo(Point location) {
		this(new Dimension(), location);
	}

	public PositioningInfo(Dimension size, Point location) {
		this.size = size;
		// Normal bounds start at 0,0 with the given size; the location argument is not applied to
		// them.
		this.normalBounds = new Rectangle(size);
		this.location = location;
		z = 0;
	}

	public PositioningInfo(PositioningInfo src) {
		// Goes through getSize(), so the copy holds the clamped size (a 10x10 source yields
		// 600x500). The normal bounds rectangle is the source's own instance when it was set, so
		// both objects share it.
		size = src.getSize().getSize();
		normalBounds = src.getNormalBounds();
		location = src.getLocation().getLocation();
		z = src.getZOrder();
	}

	public PositioningInfo(JInternalFrame frame) {
		normalBounds = frame.getNormalBounds();
		// A maximized or iconified frame is saved with its normal bounds, so the restored geometry
		// is kept rather than the full-screen or icon one.
		boolean maximizedOrIconified = frame.isMaximum() || frame.isIcon();
		size = maximizedOrIconified ? normalBounds.getSize() : frame.getSize();
		location = maximizedOrIconified ? normalBounds.getLocation() : frame.getLocation();
		JDesktopPane desktop = frame.getDesktopPane();
		// A frame that is not on a desktop keeps z at 0.
		if (desktop != null) {
			setZOrder(desktop.getComponentZOrder(frame));
		}
	}

	/**
	 * Each section is optional. A missing or incomplete section, or a size or location lacking one
	 * of its two keys, leaves that field unset so the getters' defaults apply.
	 */
	public PositioningInfo(JsonValue json) {
		this();
		JsonUtils.asObject(json).ifPresent(object -> {
			JsonUtils.asObject(object, SIZE)
					.ifPresent(s -> PositioningInfo.dimension(s).ifPresent(this::setSize));
			JsonUtils.asObject(object, LOCATION).ifPresent(p -> {
				PositioningInfo.point(p).ifPresent(this::setLocation);
			});
			JsonUtils.asObject(object, NORMAL_BOUNDS).ifPresent(r -> {
				setNormalBounds(toRectangle(r));
			});
			// A missing z reads as 0.
			JsonNumber n = JsonUtils.asNumber(object, Z_ORDER).orElseGet(() -> Json.createValue(0));
			z = n.intValue();
		});
	}

	/**
	 * Get the z order of this object.
	 * 
	 * @return the z order, 0 unless set.
	 */
	public int getZOrder() {
		return z;
	}

	/**
	 * Set the z order of this object.
	 * 
	 * @param index is an object's zindex in it's layered pane.
	 */
	public void setZOrder(int index) {
		z = index;
	}

	/**
	 * Get the size of this object. A missing size, or one whose width or
	 * height is below the minimum, is replaced by a default size.
	 * 
	 * @return the dimension of an object.
	 * @see PositioningInfo#clamp(Dimension)
	 */
	public Dimension getSize() {
		return PositioningInfo.clamp(size);
	}

	/**
	 * Set the size attribute
	 * 
	 * @see PositioningInfo#getSize()
	 * @param value
	 */
	public void setSize(Dimension value) {
		size = value;
	}

	/**
	 * The location of the object
	 * 
	 * @return the location of the object. If there is no
	 *         location returns a new point 0,0 instead
	 *         of null.
	 */
	public Point getLocation() {
		// When no location is set, a new point is returned on each call, so changing it does not
		// change this object.
		return location == null ? new Point() : location;
	}

	/**
	 * Set the location of the object.
	 * 
	 * @param value
	 */
	public void setLocation(Point value) {
		location = value;
	}

	/**
	 * Return the Normal bounds for this object.
	 * 
	 * @return the normal bounds of the object. If one
	 *         was not provide, returns a new Rectangle
	 *         based on the size.
	 *         
	 * @see PositioningInfo#getSize()
	 */
	public Rectangle getNormalBounds() {
		// Without stored bounds, the result is built from the clamped size at 0,0.
		return normalBounds == null ? new Rectangle(getSize()) : normalBounds;
	}

	/**
	 * Set the normal bounds for this object.
	 * 
	 * @param value
	 */
	public void setNormalBounds(Rectangle value) {
		normalBounds = value;
	}

	/**
	 * Uses only the raw size and location fields. A null size and a 10x10 size compare unequal,
	 * although both report 600x500 from getSize().
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 89 * hash + Objects.hashCode(this.size);
		hash = 89 * hash + Objects.hashCode(this.location);
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		final PositioningInfo obj = (PositioningInfo) o;
		if (!Objects.equals(this.size, obj.size)) {
			return false;
		}
		if (!Objects.equals(this.location, obj.location)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("PositioningInfo{");
		b.append("size=").append(size);
		b.append(", location=").append(location);
		b.append(", z=").append(z);
		b.append('}');
		return b.toString();
	}

	/**
	 * Null, or a width or height under 20, gives 600x500; 800x10 becomes 600x500. A valid value is
	 * returned as the same instance.
	 */
	static Dimension clamp(Dimension value) {
		if (value != null && value.width >= 20 && value.height >= 20) {
			return value;
		}
		return new Dimension(600, 500);
	}

	/**
	 * Writes the getter values, so clamped and defaulted values are saved in place of null or
	 * undersized fields.
	 */
	@Override
	public JsonValue getJsonValue() {		
		JsonObjectBuilder b = JsonUtils.createObjectBuilder();
		b.add(SIZE, build(getSize()));
		b.add(LOCATION, build(getLocation()));
		b.add(NORMAL_BOUNDS, build(getNormalBounds()));
		b.add(Z_ORDER, getZOrder());
		return b.build();
	}

	/**
	 * Empty unless both width and height are present; fractional values are truncated by
	 * intValue().
	 */
	public static Optional<Dimension> dimension(JsonObject object) {
		JsonNumber width = object.getJsonNumber(WIDTH);
		JsonNumber height = object.getJsonNumber(HEIGHT);
		return width == null || height == null ? Optional.empty()
				: Optional.of(new Dimension(width.intValue(), height.intValue()));
	}
	
	public static Optional<Point> point(JsonObject object) {
		JsonNumber x = object.getJsonNumber(X_LOCATION);
		JsonNumber y = object.getJsonNumber(Y_LOCATION);
		return x == null || y == null ? Optional.empty()
				: Optional.of(new Point(x.intValue(), y.intValue()));
	}
	
	public static JsonObject build(Dimension size) {
		JsonObjectBuilder b = JsonUtils.createObjectBuilder();
		b.add(HEIGHT, size.height);
		b.add(WIDTH, size.width);
		return b.build();
	}

	/**
	 * A null object gives the default; a missing width or height reads as 0 and is not clamped.
	 */
	public static Dimension toDimension(JsonObject object, Dimension defaultValue) {
		return object == null ? defaultValue
				: new Dimension(
						object.getInt(PositioningInfo.WIDTH, 0),
						object.getInt(PositioningInfo.HEIGHT, 0));
	}

	public static JsonObject build(Point p) {
		JsonObjectBuilder b = JsonUtils.createObjectBuilder();
		b.add(PositioningInfo.X_LOCATION, p.x);
		b.add(PositioningInfo.Y_LOCATION, p.y);
		return b.build();
	}
	
	/**
	 * Missing parts default to 600x600 at 0,0, which differs from the 600x500 that clamp() uses.
	 */
	public static Rectangle toRectangle(JsonObject object) {
		Rectangle r = new Rectangle(0, 0, 600, 600);
		
		JsonUtils.asObject(object, SIZE).ifPresent(s -> {
			PositioningInfo.dimension(s).ifPresent(r::setSize);
		});
		
		JsonUtils.asObject(object, LOCATION).ifPresent(l -> {
			PositioningInfo.point(l).ifPresent(r::setLocation);
		});
		
		return r;
	}

	/**
	 * Nested size and location objects, the same layout that toRectangle reads.
	 */
	public static JsonObject build(Rectangle r) {
		JsonObjectBuilder b = JsonUtils.createObjectBuilder();
		b.add(SIZE, build(r.getSize()));
		b.add(LOCATION, build(r.getLocation()));
		return b.build();
	}
	
	public static Point toPoint(JsonObject object, Point defaultValue) {
		return object == null ? defaultValue
				: new Point(
						object.getInt(PositioningInfo.X_LOCATION, 0),
						object.getInt(PositioningInfo.Y_LOCATION, 0));
	}

}
