/*
 * Holds one value of a subscribed publication, with its timestamp and a filtered flag, and
 * converts it on request to the caller's numeric type or a byte array. Numbers live in one long:
 * integers as they are, a 32-bit real as the float's bits in the low 32 bits, a 64-bit real as the
 * double's bits; the subscription's publication type picks the reading. Octet sequences are kept
 * in a separate byte array. An event built from the subscription alone is the placeholder before
 * any update, with a zero timestamp so isValid is false.
 */
package com.sybero.naps;

import com.sybero.util.Timestamp;

import java.util.Arrays;
import java.util.EventObject;

public class SubscriptionEvent extends EventObject
{
    public byte asInt8()
    {
        // Integer types cast the stored long directly, so higher bits are dropped: 300 becomes 44.
        // Reals are decoded first, then narrowed.
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            return (byte)data;
        case REAL32:
            // The float's bits sit in the low 32 bits of data; a decoded 2.5f converts to 2.
            return (byte)Float.intBitsToFloat((int)data);
        case REAL64:
            return (byte)Double.longBitsToDouble(data);
        }
        // Only OCTET_SEQUENCE, which has no case in the switch, reaches this throw.
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public short asInt16()
    {
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            return (short)data;
        case REAL32:
            return (short)Float.intBitsToFloat((int)data);
        case REAL64:
            return (short)Double.longBitsToDouble(data);
        }
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public int asInt32()
    {
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            return (int)data;
        case REAL32:
            return (int)Float.intBitsToFloat((int)data);
        case REAL64:
            return (int)Double.longBitsToDouble(data);
        }
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public long asInt64()
    {
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            return data;
        case REAL32:
            // Casting a real to long truncates toward zero: -2.7 gives -2, and NaN gives 0.
            return (long)Float.intBitsToFloat((int)data);
        case REAL64:
            return (long)Double.longBitsToDouble(data);
        }
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public float asReal32()
    {
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            // Int64 values beyond 24 bits of precision are rounded when widened to float.
            return (float)data;
        case REAL32:
            return Float.intBitsToFloat((int)data);
        case REAL64:
            return (float)Double.longBitsToDouble(data);
        }
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public double asReal64()
    {
        switch(subscription.getPublicationType()) {
        case INT8:
        case INT16:
        case INT32:
        case INT64:
            return (double)data;
        case REAL32:
            return (double)Float.intBitsToFloat((int)data);
        case REAL64:
            return Double.longBitsToDouble(data);
        }
        throw new UnsupportedOperationException("cannot return octet sequence as a number");
    }

    public byte[] asOctetSequence()
    {
        return asOctetSequence(false);
    }

    public byte[] asOctetSequence(boolean share)
    {
        switch(subscription.getPublicationType()) {
        case OCTET_SEQUENCE:
            // With share true the internal array itself is returned, so a caller's changes alter
            // this event; otherwise the caller gets a copy.
            return share ? octetData : Arrays.copyOf(octetData, octetData.length);

        }
        throw new UnsupportedOperationException("cannot return a number as an octet sequence");
    }

    public Timestamp getTimestamp()
    {
        return timestamp;
    }
    
    public Subscription getSubscription()
    {
        return subscription;
    }

    public boolean isValid()
    {
        // A zero timestamp marks the placeholder event, or any update that arrived with timestamp
        // 0.
        return(getTimestamp().getValue() != 0);
    }

    boolean isFiltered()
    {
        return filtered;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append("SubscriptionEvent(");
        
        sb.append("name=[");
        sb.append(subscription.getPublicationName());
        sb.append("];");
        
        sb.append("type=[");
        sb.append(subscription.getPublicationType());
        sb.append("];");
        
        sb.append("filtered=[");
        sb.append(this.isFiltered());
        sb.append("];");
        
        sb.append("timestamp=[");
        sb.append(timestamp.toString());
        sb.append("];");
        
        sb.append("data=[");
        
        // Each byte prints as two lowercase hex digits: -1 gives "ff" and 10 gives "0a". The
        // placeholder holds EMPTY rather than null, so it prints empty data brackets.
        if (octetData != null) {
            for (int i = 0; i < octetData.length; i++) {
                int value = (octetData[i] & 0xff);
                sb.append(Integer.toString(value >> 4, 16));
                sb.append(Integer.toString(value & 0xf, 16));
            }
        }
        else {
            sb.append(String.valueOf(data));
        }
        
        sb.append("]");
        
        sb.append(")");
        
        return sb.toString();
    }

    /**
     * Takes timestamp, numeric value, bytes and filtered flag from one update of the source.
     */
    SubscriptionEvent(Subscription sub, SubscriptionSource.SubscriptionUpdate update)
    {
        super(sub);
        this.subscription = sub;
        this.timestamp = update.timestamp;
        this.data = update.data;
        this.octetData = update.bytes;
        this.filtered = update.isFiltered();
    }

    SubscriptionEvent(Subscription sub)
    {
        super(sub);
        this.subscription = sub;
        this.octetData = EMPTY;
        this.timestamp = new Timestamp(0);
        // Integer reads of the placeholder return Long.MIN_VALUE cast to the requested width.
        this.data = Long.MIN_VALUE;
    }

    private final Subscription subscription;
    private final long data;
    private final Timestamp timestamp;
    private final byte[] octetData;
    /**
     * Not final so it can keep its default false when the placeholder constructor runs.
     */
    private boolean filtered = false;

    private static final byte[] EMPTY = new byte[0];
}
