/*
 * Lists three timestamp display formats, each with a display name, and builds a TimestampFormatter
 * for each. lookup maps a display name back to its constant. getFormatter returns a new formatter
 * on every call: a date-and-time text form whose zone comes from the Logger.timeZone setting and
 * can be changed later, the raw Timestamp value as a whole number, or an Apache POI serial date
 * with fifteen decimals. The two numeric forms ignore the separator and zone flags, report UTC,
 * and ignore setTimezone.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.Timestamp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.poi.ss.usermodel.DateUtil;

public enum TimeFormat {
    Ascii("ASCII Time"),
    FileTime("Windows File Time"),
    SerialTime("Excel Serial Time");

    public interface TimestampFormatter {
        String format(Timestamp time, boolean space, boolean showCurrentTimezone);
        TimeZone getTimezone();
        void setTimezone(TimeZone zone);
        TimeFormat getTimeFormat();
    }

    @Override
    public String toString() { return getName(); }

    private final String name;
    private TimeFormat(String name) { this.name = name; }
    public String getName() { return name; }
    /**
     * Matches the display name exactly and case-sensitively, not the constant name: "ASCII Time"
     * gives Ascii, while "Ascii" throws IllegalArgumentException.
     */
    public static TimeFormat lookup(String name) {
        if (name.compareTo(Ascii.getName()) == 0) {
            return Ascii;
        } else if (name.compareTo(FileTime.getName()) == 0) {
            return FileTime;
        } else if (name.compareTo(SerialTime.getName()) == 0) {
            return SerialTime;
        } else {
            throw new IllegalArgumentException("No TimeFormat enum with name matching: " + name);
        }
    }

    /**
     * Each call builds a new instance, so changing the zone on one text formatter does not affect
     * another.
     */
    public TimestampFormatter getFormatter() {
        TimestampFormatter ret;

        switch(this) {
            case Ascii:
                ret = new AsciiTimestampFormatter();
                break;
            case FileTime:
                ret = new TimestampFormatter() {
                    public String format(Timestamp time, boolean space, boolean showCurrentTimezone) { return Long.toString(time.getValue()); }
                    public TimeZone getTimezone() { return TimeZone.getTimeZone("UTC"); }
                    public void setTimezone(TimeZone zone) { }
                    public TimeFormat getTimeFormat() { return FileTime; }
                };
                break;
            case SerialTime:
                // Fixed fifteen decimals, e.g. 1.5 prints as "1.500000000000000".
                final DecimalFormat SerialFormat = new DecimalFormat("0.000000000000000");
                ret = new TimestampFormatter() {
                    public String format(Timestamp time, boolean space, boolean showCurrentTimezone) {
                        double toExcelTime = DateUtil.getExcelDate(time.getDate());
                        return SerialFormat.format(toExcelTime);
                    }
                    
                    public TimeZone getTimezone() { return TimeZone.getTimeZone("UTC"); }
                    public void setTimezone(TimeZone zone) { }
                    public TimeFormat getTimeFormat() { return SerialTime; }
                };
                break;
            // Not reached with the three constants; it falls back to the text form.
            default:
                ret =  new AsciiTimestampFormatter();
        }

        return ret;
    }

    class AsciiTimestampFormatter implements TimestampFormatter {
        final SimpleDateFormat date;

        TimeZone tz;
        TimeUtils time;
        AsciiTimestampFormatter() {
            // UTC if the logger is configured for it, otherwise the local default
            tz = GlobalSettings.getSetting("Logger.timeZone").trim().equalsIgnoreCase("utc") ?
                 TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            time = TimeUtils.getTimeFormat(true, Locale.US, tz);
            date.setTimeZone(tz);
        }

        public synchronized String format(Timestamp time, boolean space, boolean showCurrentTimezone) {
            Date datePart = time.getDate();
            // With space true the date and time are joined by a comma, otherwise by a single
            // space.
            String ret = this.date.format(datePart) + (space ? "," : " ") + this.time.format(time);

            if (showCurrentTimezone) {
                // Picks the daylight or standard short zone name depending on whether this instant
                // falls in daylight time for the zone.
                ret += " " + tz.getDisplayName(tz.inDaylightTime(datePart), TimeZone.SHORT);
            }

            return ret;
        }

        public synchronized TimeZone getTimezone() { return tz; }
        public synchronized void setTimezone(TimeZone zone) {
            // An equal zone is a no-op; otherwise the time formatter is rebuilt because its zone
            // is fixed when it is created, and tz is updated last.
            if (!tz.equals(zone)) {
                this.time = TimeUtils.getTimeFormat(true, Locale.US, zone);
                this.date.setTimeZone(zone);
                tz = zone;
            }
        }

        public TimeFormat getTimeFormat() { return Ascii; }

    }//end AsciiTimestampFormatter
}
