package com.sybero.desktop.naps;

import com.genlogic.GlgDataSample;
import com.sybero.naps.PublicationType;
import com.sybero.naps.Subscription;
import com.sybero.naps.SubscriptionEvent;
import com.sybero.util.Timestamp;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Objects;

/**
 * Publication values, each associated with a timestamp. Each method can either
 * return a value or throw an Exception
 * ({@link UnsupportedOperationException}).
 *
 * @param <T> the native value type
 */
public abstract class PublicationEvent<T>
{
    private final Timestamp timestamp;
    private final PublicationType type;
    private final String name;

    private String units = "";

    /**
     * Optional, unrelated metadata.
     */
    private Object metadata = null;

    /**
     * Construct a new object with the required values known and set. Derived
     * classes are each responsible for managing whatever else is needed to
     * support the extend APIs.
     *
     * @param timestamp
     * @param type
     * @param name
     *
     * @see #getName()
     */
    public PublicationEvent(Timestamp timestamp, PublicationType type, String name)
    {
        this.timestamp = timestamp;
        this.type = type;
        this.name = name;
    }

    /**
     * @param timestamp
     *
     * @return a copy of this event's value with the given timestamp
     */
    public PublicationEvent derive(Timestamp timestamp)
    {
        final PublicationType type = getType();
        PublicationEvent result;

        switch(type)
        {
            case OCTET_SEQUENCE:
                result = new StringPublicationEvent(getName(), timestamp, getBytes());
                break;

            default:
                result = new NumericPublicationEvent(getNumeric(), timestamp, type, getName());
                break;
        }

        return result;
    }

    /**
     * @return the timestamp
     */
    public Timestamp getTimestamp()
    {
        return this.timestamp;
    }

    /**
     * @return the type
     */
    public PublicationType getType()
    {
        return this.type;
    }

    // ---- Value property methods

    /**
     * Return a value dependent on the type.
     *
     * @return the native value
     */
    public abstract T getValue();

    /**
     * @return numeric interpretation or NaN
     */
    public abstract Number getNumeric();

    /**
     * @return byte[] interpretation or an Exception
     */
    public abstract byte[] getBytes();

    /**
     *
     * @return the text interpretation of the value
     */
    public abstract String  getText();

    /**
     * The default implementation always returns true.
     * 
     * @return whether this event carries a valid value
     * 
     */
    public boolean isValid()
    {
        return true;
    }
    
    /**
     * The default is an empty string.
     * 
     * @return the engineering units (not the format)
     * 
     */
    public String getUnits()
    {
        return units;
    }
    
    /**
     * Sets the engineering units.
     * 
     * @param units
     */
    public void setUnits(String units)
    {
        this.units = units;
    }

    // ---- Identity methods
    /**
     * This is not necessarily the Publication's name, but rather,
     * the name of the Publication which created this event.
     *
     * @return a name string
     */
    public String getName()
    {
        return this.name;
    }

    // ---- Metadata methods
    /**
     * Set optional metadata on this event.
     *
     * @param metadata any, optional
     */
    public void setMetadata(Object metadata)
    {
        this.metadata = metadata;
    }
 
    /**
     * This method returns a reference to the metadata associated with this
     * event, if any, or NULL.
     * 
     * @return metadata or null
     */
    public Object getMetadata()
    {
        return this.metadata;
    }
    
    /**
     * @return this event copied into a {@link GlgDataSample} instance
     */
    public GlgDataSample toSample()
    {
        return copyTo(new GlgDataSample());
    }

    /**
     * @param sample but never NULL
     *
     * @return the sample after initialization
     */
    public GlgDataSample copyTo(GlgDataSample sample)
    {
        // valid is always set true here, whatever isValid() returns.
        sample.value = this.getNumeric().doubleValue();
        // The timestamp is converted to Unix seconds through Utils.toUnixSeconds.
        sample.time = Utils.toUnixSeconds(getTimestamp());
        sample.valid = true;
        sample.extended_data = false;
        sample.marker_vis = 0;

        return sample;
    }

    @Override
    public String toString()
    {
        final StringBuilder text = new StringBuilder();
        text.append("PublicationEvent{");
        text.append("timestamp=").append(this.timestamp);
        text.append(", type=").append(this.type);
        text.append(", name=").append(this.name);
        // Calls getValue, so for a StringPublicationEvent this can trigger the lazy decode.
        text.append(", value=").append(getValue());
        text.append('}');
        return text.toString();
    }

    /**
     * Event without a value. isValid is false, the numeric value is NaN, the bytes are empty, and
     * the text is "".
     */
    public static final class EmptyPublicationEvent extends PublicationEvent
    {
        public EmptyPublicationEvent(Subscription subscription)
        {
            // Timestamped with the time of construction.
            super(new Timestamp(new Date()), subscription.getPublicationType(), subscription.getPublicationName());
        }

        public EmptyPublicationEvent(Timestamp timestamp, String name, PublicationType type)
        {
            super(timestamp, type, name);
        }

        public EmptyPublicationEvent(String name, PublicationType type)
        {
            this(new Timestamp(new Date()), name, type);
        }

        public EmptyPublicationEvent(String name)
        {
            // REAL64 is the type when none is given.
            this(name, PublicationType.REAL64);
        }

        @Override
        public Object getValue()
        {
            return "<empty>";
        }

        @Override
        public Number getNumeric()
        {
            return Double.NaN;
        }

        @Override
        public String  getText()
        {
            return "";
        }
        
        @Override
        public byte[] getBytes()
        {
            return new byte[0];
        }

        @Override
        public boolean isValid()
        {
            return false;
        }
    }

    /**
     * This class combines both a timestamp and the value.
     */
    public static final class NumericPublicationEvent extends PublicationEvent<Number>
    {
        private final Number value;

        public NumericPublicationEvent(Number value, Timestamp timestamp, PublicationType type, String name)
        {
            super(timestamp, type, name);
            this.value = value;
        }

        @Override
        public Number getNumeric()
        {
            return getValue();
        }

        @Override
        public String  getText()
        {
            return getValue().toString();
        }

        
        @Override
        public Number getValue()
        {
            return this.value;
        }

        /**
         * Not supported.
         *
         * @throws UnsupportedOperationException always
         */
        @Override
        public byte[] getBytes()
        {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public boolean isValid()
        {
            return (null != this.value);
        }
    }

    public static final class StringPublicationEvent extends PublicationEvent<String>
    {
        /**
         * Each constructor sets exactly one of value and text. The other is derived on first use.
         */
        private byte[] value = null;
        private String text = null;

        /**
         * @param name
         * @param timestamp
         * @param value
         */
        public StringPublicationEvent(String name, Timestamp timestamp, byte[] value)
        {
            super(timestamp, PublicationType.OCTET_SEQUENCE, name);
            this.value = Objects.requireNonNull(value);
        }

        public StringPublicationEvent(String name, Timestamp timestamp, String value)
        {
            super(timestamp, PublicationType.OCTET_SEQUENCE, name);
            this.text = Objects.requireNonNull(value);
        }

        @Override
        public Number getNumeric()
        {
            return Double.NaN;
        }

        @Override
        public String  getText()
        {
            return getValue();
        }
        
        /**
         * The text is decoded from the bytes on first use.
         *
         * @return the string value
         */
        @Override
        public String getValue()
        {
            if(null == this.text)
            {
                // new String(byte[]) and String.getBytes() both use the platform default charset,
                // so a round trip depends on that charset.
                this.text = new String(this.value);
            }

            return this.text;
        }

        /**
         * The bytes are encoded from the text on first use.
         *
         * @return the native value
         */
        @Override
        public byte[] getBytes()
        {
            if(null == this.value)
            {
                this.value = this.text.getBytes();
            }

            return this.value;
        }

        @Override
        public boolean isValid()
        {
            return (null != this.value) || (null != this.text);
        }
    }

    public static final class NativePublicationEvent extends PublicationEvent<SubscriptionEvent>
    {
        private final SubscriptionEvent evt;

        public NativePublicationEvent(SubscriptionEvent evt)
        {
            super(evt.getTimestamp(), evt.getSubscription().getPublicationType(), evt.getSubscription().getPublicationName());
            this.evt = evt;
            
            // Units come from the subscription, unlike the other event kinds, which keep the
            // default "".
            setUnits(evt.getSubscription().getEngineeringUnits());
        }

        /**
         * Iff required to call anything not managed for this instance.
         *
         * @return the containing event for native use
         */
        public SubscriptionEvent getEvent()
        {
            return this.evt;
        }

        @Override
        public Number getNumeric()
        {
            // Converter.valueOf yields either a byte[] or a Number. A byte[] reads as NaN.
            final Object value = Converter.valueOf(getEvent());
            return (byte[].class == value.getClass()) ? Double.NaN : (Number)value;
        }

        @Override
        public String  getText()
        {
            final Object value = Converter.valueOf(getEvent());

            try
            {
                // ISO-8859-1 maps each byte to one char, and numeric values give "". Every Java
                // platform must support this charset, so the default-charset fallback is not
                // expected to run.
                return (byte[].class == value.getClass()) ? new String((byte[])value, "ISO-8859-1") : "";
            }
            catch(UnsupportedEncodingException e)
            {
                return (byte[].class == value.getClass()) ? new String((byte[])value) : "";
            }
        }
        
        /**
         * @return the wrapped event ({@link #getEvent()})
         */
        @Override
        public SubscriptionEvent getValue()
        {
            return this.evt;
        }

        /**
         * Only call this for a type OCTET_SEQUENCE
         *
         * @return the native value
         */
        @Override
        public byte[] getBytes()
        {
            return getEvent().asOctetSequence();
        }

        @Override
        public boolean isValid()
        {
            return (null != getValue());
        }
    }
}
