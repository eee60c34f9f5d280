package com.sybero.desktop.util;

import com.sybero.util.Timestamp;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods dealing with time and dates
 *
 */
public class TimeUtils {

    /**
     * Offset in 100-nanosecond ticks that format(Long) subtracts from the raw tick count before
     * scaling by 100 to get nanoseconds since the Java epoch.
     */
    public static final long NANOS_100 = 116444736000000000L;
    public static final String ISO_TIME = "HH:mm:ss";
    public static final String ISO_DATE = "yyyy-MM-dd";

    /**
     * Creates a SimpleDateFormat with the most useful options for this class.
     *
     * @param pattern the pattern string for the format
     * @return the created SimpleDateFormat
     */
    public static SimpleDateFormat create(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Creates a SimpleDateFormat with the most useful options for this class.
     *
     * @param pattern the pattern string for the format
     * @param locale  the Locale to use, must not be <code>null</code>
     * @param zone    the time zone to use, must not be <code>null</code>
     * @return the created SimpleDateFormat
     */
    public static SimpleDateFormat create(String pattern, Locale locale, TimeZone zone) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, locale);
        df.setTimeZone(zone);
        return df;
    }

    /**
     * Creates a new SimpleDateFormat with pattern of ISO8601
     * using {@link Locale#US locale#US} and using the default {@link TimeZone}
     *
     * @return the created SimpleDateFormat
     */
    public static SimpleDateFormat getISO8601Format() {
        return getISO8601Format(Locale.US, TimeZone.getDefault());
    }

    /**
     * Creates a new SimpleDateFormat with pattern of ISO8601
     * using the requested {@link Locale} and using the default {@link TimeZone}
     *
     * @param locale the Locale to use for this format
     * @return the created SimpleDateFormat
     */
    public static SimpleDateFormat getISO8601Format(Locale locale) {
        return getISO8601Format(locale, TimeZone.getDefault());
    }

    /**
     * Creates a new SimpleDateFormat with pattern of ISO8601
     * using the requested {@link Locale} and the requested {@link TimeZone}
     *
     * @param locale the Locale to use for this format
     * @param zone   the TimeZone to use
     * @return the created SimpleDateFormat
     */
    public static SimpleDateFormat getISO8601Format(Locale locale, TimeZone zone) {
        SimpleDateFormat res = new SimpleDateFormat(getISO8601Pattern(), locale);
        res.setTimeZone(zone);
        return res;
    }

    /**
     * Get the regular pattern for ISO8601
     * <pre>
     * yyyy-MM-dd HH:mm:ss
     * </pre>
     *
     * @return the ISO8601 Pattern
     */
    public static String getISO8601Pattern() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    // Variables

    private final SimpleDateFormat msFormat;
    private final boolean nanoPrecision;
    /**
     * Always uses the system default zone, whatever zone a factory was given, so
     * format(ZonedDateTime) and parse work in that zone only.
     */
    private final DateTimeFormatter dtf = DateTimeFormatter.ofPattern(getISO8601Pattern()).withZone(ZoneId.systemDefault());

    public static TimeUtils getTimeFormat(boolean nanoPrecision, Locale locale, TimeZone timeZone) {
        SimpleDateFormat msFormat = new SimpleDateFormat("HH:mm:ss.SSS", locale);
        msFormat.setTimeZone(timeZone);
        if (nanoPrecision) {
            return new TimeUtils(true, msFormat);
        } else {
            return new TimeUtils(false, msFormat);
        }
    }

    public static TimeUtils getDateTimeFormat(boolean nanoPrecision) {
        SimpleDateFormat msFormat = new SimpleDateFormat(getISO8601Pattern() + ".SSS");
        if (nanoPrecision) {
            return new TimeUtils(true, msFormat);
        } else {
            return new TimeUtils(false, msFormat);
        }
    }

    public static TimeUtils getDateTimeFormat(boolean nanoPrecision, Locale locale, TimeZone zone) {
        SimpleDateFormat msFormat = new SimpleDateFormat(getISO8601Pattern() + ".SSS", locale);
        msFormat.setTimeZone(zone);
        if (nanoPrecision) {
            return new TimeUtils(true, msFormat);
        } else {
            return new TimeUtils(false, msFormat);
        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so an instance should not be shared across threads
     * without external locking.
     */
    TimeUtils(boolean nanoPrecision, SimpleDateFormat msFormat) {
        this.nanoPrecision = nanoPrecision;
        this.msFormat = msFormat;
    }

    public String format(Timestamp ts) {
        return format(ts.getValue());
    }

    public String format(Long ts) {
        // ts must not be null, since it is unboxed. The product overflows once the difference
        // passes Long.MAX_VALUE / 100 ticks, about 292 years.
        long nanos = (ts - NANOS_100) * 100L;
        long millis = TimeUnit.MILLISECONDS.convert(nanos, TimeUnit.NANOSECONDS);
        // Keeps only the sub-millisecond part. For example, 12345678 ticks give 1234567800 ns, so
        // 1234 ms and 567800 ns remain.
        nanos -= millis * 1000000L;
        Date date = new Date(millis);

        if (nanoPrecision) {
            // The ".SSS" millis and the four digits from appendNanos form a seven-digit fraction:
            // 567800 ns becomes ".234" plus "5678".
            return msFormat.format(date) +
                    appendNanos(nanos);
        } else {
            return msFormat.format(date);
        }
    }

    public String format(Instant instant) {

        Date date = Date.from(instant);

        if (nanoPrecision) {
            // Strips the millis already printed by msFormat. For nano 123456789, 456789 ns remain
            // and give "4567".
            Instant msInstant = instant.minus(instant.getLong(ChronoField.MILLI_OF_SECOND), ChronoUnit.MILLIS);
            int nanos = msInstant.getNano() / 100;
            return msFormat.format(date) + String.format("%04d", nanos);
        } else {
            return msFormat.format(date);
        }
    }

    public String format(ZonedDateTime zdt) {

        if (nanoPrecision) {
            // Seven digits of 100 ns ticks; nano 123456789 prints ".1234567".
            return dtf.format(zdt) + String.format(".%07d", zdt.getNano() / 100);
        } else {
            zdt = zdt.truncatedTo(ChronoUnit.MILLIS);
            return dtf.format(zdt) + String.format(".%03d", zdt.getNano() / 1000000);
        }
    }

    /**
     * Only its length, seven digits of 100 ns ticks, is used.
     */
    private static final String FRACTION_NANO21 = "1234567";

    public Instant parse(String ts) {
        int fractionOffset = ts.indexOf(".");
        if (fractionOffset == -1) {
            return ZonedDateTime.parse(ts, dtf).toInstant();
        } else {
            Instant base = ZonedDateTime.parse(ts.substring(0, ts.indexOf('.')), dtf).toInstant();

            StringBuilder sb = new StringBuilder(ts.substring(fractionOffset + 1));

            // Normalizes the fraction to seven digits: ".5" becomes 5000000, that is 500000000 ns,
            // and ".123456789" is cut to 1234567. A fraction that is not all digits throws
            // NumberFormatException.
            if (sb.length() > FRACTION_NANO21.length()) {
                sb.delete(FRACTION_NANO21.length(), sb.length());
            } else {
                while (sb.length() < FRACTION_NANO21.length()) {
                    sb.append('0');
                }
            }
            long nanos = 100L * Long.parseLong(sb.toString());

            return base.plusNanos(nanos);
        }
    }

    /**
     * Expects 0 to 999999 ns and left-pads the 100 ns count to four digits, so 500 ns gives
     * "0005".
     */
    private String appendNanos(long nanos) {
        nanos /= 100;
        String zeros;
        if (nanos < 10) {
            zeros = "000";
        } else if (nanos < 100) {
            zeros = "00";
        } else if (nanos < 1000) {
            zeros = "0";
        } else {
            zeros = "";
        }
        return zeros + nanos;
    }

    public static class StopWatch {

        /**
         * Instant.MIN lies far beyond the default duration, so isExpired is true until reset() is
         * first called. After that, with the default duration of Integer.MAX_VALUE days, it
         * effectively never expires.
         */
        private Instant last = Instant.MIN;
        private Duration duration = Duration.ofDays(Integer.MAX_VALUE);

        public Duration getDuration() {
            return duration;
        }

        public void setDuration(Duration duration) {
            this.duration = duration;
        }

        public boolean isExpired() {
            Duration d = Duration.between(last, Instant.now());
            return d.compareTo(getDuration()) >= 0;
        }

        public void reset() {
            last = Instant.now();
        }
    }

    public static class HourMinutesSeconds {

        /**
         * Values are not normalized; duration() simply sums them, so 0 h 90 min is 1.5 hours.
         */
        public static HourMinutesSeconds of(long Hours, long Minutes, long Seconds) {
            return new HourMinutesSeconds(Hours, Minutes, Seconds);
        }

        public static HourMinutesSeconds of(Duration duration) {
            return convert(duration);
        }

        public final long Hours;
        public final long Minutes;
        public final long Seconds;

        private HourMinutesSeconds(long Hours, long Minutes, long Seconds) {
            this.Hours = Hours;
            this.Minutes = Minutes;
            this.Seconds = Seconds;
        }

        public Duration duration() {
            return Duration.ofSeconds(Seconds).plusMinutes(Minutes).plusHours(Hours);
        }
    }

    /**
     * Drops any sub-second part. For example, 3725 s gives 1 h 2 min 5 s, and a negative duration
     * yields negative parts.
     */
    private static HourMinutesSeconds convert(Duration duration) {
        long _seconds = duration.getSeconds();
        long hours = _seconds / (60 * 60);
        long _minutes = _seconds - (hours * 60 * 60);
        long minutes = _minutes / 60;
        long seconds = _minutes - (minutes * 60);
        return new HourMinutesSeconds(hours, minutes, seconds);
    }
}
