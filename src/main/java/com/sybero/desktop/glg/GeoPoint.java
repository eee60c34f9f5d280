package com.sybero.desktop.glg;

import com.genlogic.GlgGDataValue;
import com.genlogic.GlgPoint;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonValue;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Objects;

/**
 * Geometric point definition.
 *
 * <p> This is a POJO used alongside {@link GlgPoint}. Both represent
 * geometric points, but are not intended to be equivalent. Specifically, this class
 * has a rigid type definition on the x,y,z values, specifically that they must
 * be extensions of {@link Number}. <b>Use cautiously.</b><p>
 */
public class GeoPoint<T extends Number> implements Cloneable, JsonSupplier {

    public static final GeoPoint Zero = new GeoPoint(0.0,0.0,0.0);

    public final T x;
    public final T y;
    public final T z;
    /**
     * Constructor
     *
     * @param x
     * @param y
     * @param z
     */
    public GeoPoint(final T x, final T y, final T z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Returns a new point and leaves this one unchanged, since the coordinates are final.
     */
    public GeoPoint<T> deriveX(final T x) {
        return new GeoPoint<>(x, getY(), getZ());
    }
    public GeoPoint<T> deriveY(final T y) {
        return new GeoPoint<>(getX(), y, getZ());
    }
    public GeoPoint<T> deriveZ(final T z) {
        return new GeoPoint<>(getX(), getY(), z);
    }

    /**
     * @return the x
     */
    public T getX() {
        return x;
    }

    /**
     * @return the y
     */
    public T getY() {
        return y;
    }

    /**
     * @return the z
     */
    public T getZ() {
        return z;
    }

    public GeoPoint<Long> toLong() {
        // longValue truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return new GeoPoint(this.x.longValue(), this.y.longValue(), this.z.longValue());
    }
    public GeoPoint<Double> toDouble() {
        return new GeoPoint<>(this.x.doubleValue(), this.y.doubleValue(), this.z.doubleValue());
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 47 * hash + Objects.hashCode(this.x);
        hash = 47 * hash + Objects.hashCode(this.y);
        hash = 47 * hash + Objects.hashCode(this.z);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof GeoPoint) {
            return equals((GeoPoint) obj);
        } else {
            return false;
        }
    }

    public boolean equals(GeoPoint obj) {
        // Compares with boxed equals, so coordinate types must match: Integer 1 is not equal to
        // Double 1.0. For Double, NaN equals NaN, but 0.0 differs from -0.0.
        return this.x.equals(obj.x) && this.y.equals(obj.y) && this.z.equals(obj.z);
    }

    @Override
    public GeoPoint<T> clone() {
        // Builds a new point sharing the coordinate objects, without calling super.clone. A
        // subclass gets a plain GeoPoint unless it overrides this, as ColorPoint does.
        return new GeoPoint(x, y, z);
    }

    /**
     * Will implicitly invoke {@link #toString(GeoPoint)}.
     * @return
     */
    @Override
    public String toString() {
        return toString(this);
    }
    /**
     * Provides a JSON representation of the point. Short, integer and long coordinates
     * are written as long values, all others as double values.
     */
    @Override
    public JsonValue getJsonValue() {
        // The branch is chosen from x alone, and y and z are converted the same way. Byte and
        // every other Number type take the double branch.
        final Class<?> clazz = getX().getClass();
        if (clazz == Short.class || clazz == Integer.class || clazz == Long.class) {
            return JsonUtils.createObjectBuilder()
                .add("x", getX().longValue())
                .add("y", getY().longValue())
                .add("z", getZ().longValue())
                .build();
        } else {
            return JsonUtils.createObjectBuilder()
                .add("x", getX().doubleValue())
                .add("y", getY().doubleValue())
                .add("z", getZ().doubleValue())
                .build();
        }
    }

    /**
     * Conversion operator.
     *
     * @return
     */
    public GlgPoint toGlgPoint() {
        return convert(this);
    }

    /**
     * Conversion operator.
     *
     * @return
     */
    public GlgGDataValue toGlgGDataValue() {
        return new GlgGDataValue(
            getX().doubleValue(),
            getY().doubleValue(),
            getZ().doubleValue());
    }

    /**
     * Static conversion operator.
     *
     * <p> If {@code null} values are provided, this method sets them to zero.
     *
     * @param x
     * @param y
     * @param z
     */
    public static GeoPoint<Double> toGeoPoint(final Number x, final Number y, final Number z) {

        return new GeoPoint(
            x == null ? 0.0 : x.doubleValue(),
            y == null ? 0.0 : y.doubleValue(),
            z == null ? 0.0 : z.doubleValue());
    }

    /**
     * Static conversion operator.
     *
     * <p> If {@code null} values are provided, this method sets them to zero.
     *
     * @param x
     * @param y
     * @param z
     */
    public static GlgPoint toGlgPoint(final Number x, final Number y, final Number z) {

        return new GlgPoint(
            x == null ? 0.0 : x.doubleValue(),
            y == null ? 0.0 : y.doubleValue(),
            z == null ? 0.0 : z.doubleValue());
    }

    /**
     *
     * @param point
     * @return
     */
    public static GeoPoint<Double> convert(final GlgPoint point) {
        return new ConversionPoint(point);
    }


    /**
     * Conversion operator.
     *
     * @param point
     * @return
     */
    public static GlgPoint convert(final GeoPoint point) {
        return toGlgPoint(point.getX(), point.getY(), point.getZ());
    }

    public static String toString(GlgPoint point) {

        final StringBuilder b = new StringBuilder();
        b.append("[x=");
        b.append(format.format(point.x));
        b.append(", y=");
        b.append(format.format(point.y));
        b.append(", z=");
        b.append(format.format(point.z));
        b.append(']');
        return b.toString();
    }

    public static String toString(GeoPoint point) {

        final StringBuilder b = new StringBuilder();
        b.append('(');
        b.append(format.format(point.getX()));
        b.append(',');
        b.append(format.format(point.getY()));
        b.append(',');
        b.append(format.format(point.getZ()));
        b.append(')');
        return b.toString();
    }

    /**
     *
     * @param a
     * @param b
     * @return
     */
    public static boolean equals(final GlgPoint a, final GlgPoint b) {
        // Exact double comparison with no tolerance, so any NaN coordinate makes the points
        // unequal.
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }

    /**
     * Four-decimal format that writes zero as a plain "0".
     */
    private static final DecimalFormat format = new DecimalFormat("0.0000") {
        // Only the double overload is overridden. Integral Numbers go through the long overload
        // and keep four decimals, while a double zero, including -0.0, prints as "0". For example,
        // 1.5 becomes "1.5000".
        @Override
        public StringBuffer format(final double number, final StringBuffer result, final FieldPosition fieldPosition) {
            return number == 0.0
                ? result.append("0")
                : super.format(number, result, fieldPosition);
        }
    };

    /**
     * Result types of arithmetic operations are not important here, but rather the
     * relative distance between two points. Use 'abs' or {@link Math#abs(double)}
     * @param a
     * @param b
     * @return
     */
    public static GeoPoint<Double> absDiff( GeoPoint a, GeoPoint b) {
        // Per-axis distance, not Euclidean. For example, (1,5,0) and (4,2,0) give (3,3,0).
        final double x = a.x.doubleValue() - b.x.doubleValue();
        final double y = a.y.doubleValue() - b.y.doubleValue();
        final double z = a.z.doubleValue() - b.z.doubleValue();
        return new GeoPoint(Math.abs(x), Math.abs(y), Math.abs(z));
    }

    /**
     *
     * @param a
     * @param b
     * @return
     */
    public static GeoPoint<Double> diff( GeoPoint a, GeoPoint b) {
        final double x = a.x.doubleValue() - b.x.doubleValue();
        final double y = a.y.doubleValue() - b.y.doubleValue();
        final double z = a.z.doubleValue() - b.z.doubleValue();
        return new GeoPoint(x, y, z);
    }

    /**
     *
     * @param a
     * @param b
     * @return
     */
    public static GeoPoint<Double> add( GeoPoint a, GeoPoint b) {
        final double x = a.x.doubleValue() + b.x.doubleValue();
        final double y = a.y.doubleValue() + b.y.doubleValue();
        final double z = a.z.doubleValue() + b.z.doubleValue();
        return new GeoPoint(x, y, z);
    }

    /**
     *
     * @param p
     * @return
     */
    public static GeoPoint<Double> abs( GeoPoint p) {
        return new GeoPoint(
            Math.abs(p.x.doubleValue()),
            Math.abs(p.y.doubleValue()),
            Math.abs(p.z.doubleValue()));
    }

    public static class ConversionPoint extends GeoPoint<Double> {
        /**
         * Constructor
         *
         * @param point
         */
        public ConversionPoint( final GlgPoint point) {
            super(point.x, point.y, point.z);
        }
    }

    public static class ColorPoint extends GeoPoint<Float> {

        /**
         * This Zero is white, (1,1,1).
         */
        public static final ColorPoint Zero = new ColorPoint(Color.white);

        private final Color c;

        /**
         * Constructor
         *
         * @param c
         */
        public ColorPoint( final Color c ) {
            // Each channel is scaled to [0,1]: 255 becomes 1.0 and 128 about 0.502. Alpha is not
            // carried into the coordinates.
            super(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
            this.c = c;
        }

        @Override
        public String toString() {
            // Prints the Color's own text, not the coordinates.
            return c.toString();
        }
        /**
         *
         * @param value An RGB value expressed in Hex. The value is trimmed and lower-cased
         *    before decoding. Optional characters '0x' or '#' are allowed as prefixes and
         *    handled internally. An empty value yields white.
         *
         * @return
         */
        public static GeoPoint toGeoPoint( String value ) {
            // value must not be null.
            value = value.trim().toLowerCase();
            if(value.isEmpty()) {
                value = "0xffffff";
            } else if(value.startsWith("0x") || value.startsWith("#")) {
                // that's cool
            } else {
                // Without a prefix, Color.decode would read plain digits as decimal. The added
                // "0x" makes "ff0000" decode as hex red. Invalid text throws
                // NumberFormatException.
                value = "0x" + value;
            }

            Color c = Color.decode(value);
            return new ColorPoint(c);
        }

        /**
         *
         * @param value
         * @return
         */
        public static GeoPoint toGeoPoint( Number value ) {
            // intValue truncates fractions and wraps values beyond the int range before masking.
            return toGeoPoint(value.intValue());
        }

        /**
         *
         * @param value
         * @return
         */
        public static GeoPoint toGeoPoint( int value ) {
            // Keeps the low 24 bits and drops any higher byte. For example, 0x80FF8000 gives red
            // 255, green 128 and blue 0.
            value = 0xffffff & value;
            final Color c = new Color(
                    value >> 0x00000010 & BYTE_MASK,  // red
                    value >> 0x00000008 & BYTE_MASK,  // green
                    value >> 0x00000000 & BYTE_MASK); // blue
            return new ColorPoint(c);
        }
        /**
         * Converts geometric point into colour value. Each coordinate of valid points is a unity-normalized
         * scalar representing the value of a single colour in the [r,g,b] representation
         *
         * <p>Negative values are treated as zero (0), values above one as one (1)
         * </p>
         * @param x
         * @param y
         * @param z
         * @return
         */
        public static Color toColor( Number x, Number y, Number z ) {
            // Color's float constructor throws outside [0,1], hence the clamping. NaN passes clamp
            // unchanged, so Color then throws.
            return new Color(clamp(x).floatValue(), clamp(y).floatValue(), clamp(z).floatValue());
        }

        /**
         * Converts geometric point into colour value. Each coordinate of valid points is a unity-normalized
         * scalar representing the value of a single colour in the [r,g,b] representation
         *
         * <p>Negative values are treated as zero (0), values above one as one (1)
         * </p>
         * @param p
         * @return
         */
        public static Color toColor( GeoPoint p ) {
            return toColor(p.getX(), p.getY(), p.getZ());
        }

        /**
         * Converts discrete colour into the [r,g,b] representation, where each coordinate
         * contains of value of a single colour, represented as a scalar in the
         * domain [0,1]
         * @param c
         * @return
         */
        public static GlgPoint toGlgPoint( Color c ) {
            return convert(new ColorPoint(c));
        }
        /**
         * Converts this geometric point into colour value.
         *
         * <p>Negative values are treated as zero (0), values above one as one (1)
         * </p>
         * @return
         */
        public Color getColor() {
            return toColor(this);
        }

        /**
         *
         * @return
         */
        @Override
        public ColorPoint clone() {
            // Rebuilds from the stored Color, so the coordinates are recomputed identically.
            return new ColorPoint(c);
        }
        /**
         *
         * @param value
         * @return
         */
        static Number clamp( Number value ) {
            final double v = value.doubleValue();
            // In-range values are returned as the original Number, and out-of-range values as the
            // Doubles 0.0 or 1.0.
            return v < 0 ? 0.0 : v > 1.0 ? 1.0 : value;
        }

        private static final int BYTE_MASK = 0x000000FF;
    }
}
