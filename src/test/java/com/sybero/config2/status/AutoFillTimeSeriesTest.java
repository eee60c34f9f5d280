/*
 * For both millisecond and second slices, checks what happens when the first sample is added to an
 * AutoFillTimeSeries with a 1000-item limit. The series must fill up to that limit and keep the
 * sample as its last item, so every back-filled period comes before it.
 */
package com.sybero.config2.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.junit.jupiter.api.Test;

class AutoFillTimeSeriesTest
{
    @Test
    void backfillEndsBeforeTheFirstSample()
    {
        for (Class<?> slice : List.of(Millisecond.class, Second.class)) {
            AutoFillTimeSeries series = new AutoFillTimeSeries("s", slice, 1000);
            RegularTimePeriod sample = RegularTimePeriod.createInstance(slice, new Date(), TimeZone.getDefault());
            series.add(sample, 5.0);
            assertEquals(series.getMaximumItemCount(), series.getItemCount());
            assertEquals(sample, series.getTimePeriod(series.getItemCount() - 1));
        }
    }
}
