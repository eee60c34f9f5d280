package com.sybero.util;

import java.util.Date;

/**
 *
 * This is a 64-bit value representing the number of 100-nanosecond intervals
 * that have elapsed since January 1, 1601 Coordinated Universal Time (UTC).
 *
 */
public class Timestamp implements Comparable<Timestamp>
{

    // 1 Jan 1970 - 1 Jan 1601 = 11644473600 seconds
    private static final double dJAN1_1970 = -11644473600.;
    private static final long lJAN1_1970 = 11644473600L;
    // Number of 100ns intervals per second
    private static final long l100NS_IN_S = 10000000L;
    // Number of 100ns intervals per ms
    private static final long l100NS_IN_MS = 10000L;

    private long value;

    public Timestamp(long value)
    {
        this.value = value;
    }

    public Timestamp(Date date)
    {
        // Example: a Date at 0 ms gives 11644473600 * 10000000 = 116444736000000000.
        value = date.getTime() * l100NS_IN_MS + lJAN1_1970 * l100NS_IN_S;
    }

    public long getValue()
    {
        return value;
    }

    // Converted with integer arithmetic relative to 1 Jan 1970
    public long getMillis()
    {
        // Example: 116444736000000000 + 15000000 is 1.5 s after 1970, giving 15000000 / 10000 = 1500 ms.
        // Any part below 1 ms is truncated toward zero.
        return (value - lJAN1_1970 * l100NS_IN_S) / l100NS_IN_MS;
    }

    public Date getDate()
    {
        return new Date(getMillis());
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }

    @Override
    public int hashCode()
    {
        // Same folding as Long.hashCode.
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public boolean equals(Object obj)
    {
        try
        {
            return ((Timestamp) obj).value == value;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public int compareTo(Timestamp other)
    {
        return Long.compare(value, other.value);
    }

    public static long toFileTimeFromDate(long date)
    {
        // Same formula as the Date constructor.
        return date * l100NS_IN_MS + lJAN1_1970 * l100NS_IN_S;
    }

    public static long toDateFromFileTime(long time)
    {
        return (time - lJAN1_1970 * l100NS_IN_S) / l100NS_IN_MS;
    }

}
