package com.sybero.config2.properties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed set of four directions with a private constructor. Equality and hash code follow the
 * wrapped EnumValue.
 */
public final class ChannelDirection {

    public static final EnumProperty.EnumValue DIRECTION_DISABLED = new EnumProperty.EnumValue(0, "None");
    public static final EnumProperty.EnumValue DIRECTION_RX = new EnumProperty.EnumValue(1, "Rx Only");
    public static final EnumProperty.EnumValue DIRECTION_TX = new EnumProperty.EnumValue(2, "Tx Only");
    public static final EnumProperty.EnumValue DIRECTION_BOTH = new EnumProperty.EnumValue(3, "Rx & Tx");

    /** None of the above. */
    public final static ChannelDirection None = new ChannelDirection(DIRECTION_DISABLED);
    /** The Rx is supported. */
    public final static ChannelDirection RxOnly = new ChannelDirection(DIRECTION_RX);
    /** The Tx is supported. */
    public final static ChannelDirection TxOnly = new ChannelDirection(DIRECTION_TX);
    /** The Both is supported. */
    public final static ChannelDirection Both = new ChannelDirection(DIRECTION_BOTH);

    /**
     * Keyed by the EnumValue hash code, because ChannelDirection.hashCode delegates to it. Lookup
     * therefore matches on hash code alone, not equals.
     */
    private final static Map DIRECTIONS;
    static {
        final Map directions = new HashMap();
        directions.put(new Integer(None.hashCode()), None);
        directions.put(new Integer(RxOnly.hashCode()), RxOnly);
        directions.put(new Integer(TxOnly.hashCode()), TxOnly);
        directions.put(new Integer(Both.hashCode()), Both);

        DIRECTIONS = Collections.unmodifiableMap(directions);
    }

    private final EnumProperty.EnumValue value;

    private ChannelDirection(final EnumProperty.EnumValue direction) {
        this.value = direction;
    }

    public boolean isTxSupported() {
        // Both counts as supporting Tx and Rx; None supports neither.
        return equals(ChannelDirection.TxOnly) || equals(ChannelDirection.Both);
    }

    public boolean isRxSupported() {
        return equals(ChannelDirection.RxOnly) || equals(ChannelDirection.Both);
    }

    public boolean equals(Object obj) {
        if (obj instanceof ChannelDirection) {
            return ((ChannelDirection) obj).value.equals(this.value);
        }
        return false;
    }

    public int hashCode() {
        return this.value.hashCode();
    }

    public String toString() {
        return this.value.toString();
    }

    /**
     * Generates a channel direction from the specified value.
     * 
     * @param value the enum value to generate from.
     * 
     * @return the direction associated with the value, None if unknown.
     */
    public static ChannelDirection getDirection(final EnumProperty.EnumValue value) {
        // A value with an unknown hash code maps to None; a null value throws
        // NullPointerException.
        final ChannelDirection direction = (ChannelDirection) DIRECTIONS.get(new Integer(value.hashCode()));

        return (direction == null) ? None : direction;
    }

    /**
     * Determines the direction of a channel/line.
     * 
     */
    public static interface DirectionalPropertyInfo extends EnumPropertyInfo {

        /**
         * Obtains the current direction for a channel.
         * 
         * 
         * @return the direction of the channel.
         * @throws Property.PropertyIOException if the direction is undefined.
         */
        public ChannelDirection getDirection() throws Property.PropertyIOException;
    }
}
