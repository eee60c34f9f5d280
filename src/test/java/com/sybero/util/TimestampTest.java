/*
 * Checks that a millisecond time with a nonzero millisecond part comes back unchanged from a
 * Timestamp built on a Date and from a round trip through file time.
 */
package com.sybero.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TimestampTest
{
    @Test
    void dateRoundTripKeepsItsMilliseconds()
    {
        Date date = new Date(1700000000001L);
        assertEquals(1700000000001L, new Timestamp(date).getDate().getTime());
        assertEquals(1700000000001L, Timestamp.toDateFromFileTime(Timestamp.toFileTimeFromDate(1700000000001L)));
    }
}
