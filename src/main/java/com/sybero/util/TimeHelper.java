/*
 * Builds SetTimeDate, SetDate and SetTime command strings, validates time and date text, and
 * parses the entity's reported time. One formatCommandString overload takes a Date and a zone
 * name, the other takes time and date strings. validateDateTime applies the same parsing rules
 * without building a command. getTime reads the entity state through NA_Commanding and passes it
 * to parseTime, which splits it into a Date plus client and server text. The formatters are shared
 * static instances, and the Date overload changes setTimeFormat's zone.
 */
package com.sybero.util;

import com.sybero.CORBA.NA_CONTROL.NA_Commanding;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.RemotingException;
import com.sybero.config2.properties.FieldValidationException;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Collection of utilities for working with Date/Time
 */
public class TimeHelper
{

    public static final String ISO_TIME = "HH:mm:ss";
    public static final String ISO_DATE = "yyyy-MM-dd";

    /**
     * setTimeFormat and the ISO format stay lenient; the static block makes the slash and
     * month-name date formats strict.
     */
    public static final SimpleDateFormat setTimeFormat = new SimpleDateFormat("HH:mm:ss");
    public static final SimpleDateFormat setDateFormat1 = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat setDateFormat2 = new SimpleDateFormat("MMM dd yyyy");
    public static final SimpleDateFormat setDateFormatISO = new SimpleDateFormat("yyyy-MM-dd"); // ISO 8601

    public static final String COMMAND_SET_TIME_DATE = "SetTimeDate";
    public static final char SPACE = ' ';
    public static final String TIME_DIVIDER = "/";

    /**
     * Strict parsing rejects out-of-range fields such as month 13 instead of rolling them into the
     * next year.
     */
    static
    {
        setDateFormat1.setLenient(false);
        setDateFormat2.setLenient(false);
    }

    /**
     * Formats a compound command using SetTimeDate
     *
     * @param time the date holding time information
     * @param zone the zone to use while formatting the time
     * @return command string prepared to be issued with the SetTimeDate command
     * @throws ParseException if the date cannot be parsed from the specified time
     */
    public static String formatCommandString(Date time, String zone) throws ParseException
    {
        // An unrecognized zone ID resolves to GMT, as TimeZone.getTimeZone does.
        final TimeZone tz = TimeZone.getTimeZone(zone);
        StringBuilder build = new StringBuilder(COMMAND_SET_TIME_DATE);
        // The zone change stays on the shared formatter after this call returns.
        setTimeFormat.setTimeZone(tz);
        build.append(SPACE).append(setTimeFormat.format(time)).append(SPACE);
        // Formatting and reparsing happen in the same zone, and a Calendar in that zone supplies
        // the fields. Month, day and year are therefore those of the given zone, not of the JVM
        // default.
        SimpleDateFormat format = new SimpleDateFormat();
        format.setTimeZone(tz);
        Date dt = format.parse(format.format(time));

        Calendar c = Calendar.getInstance();
        c.setTimeZone(tz);
        c.setTime(dt);

        // Calendar months are zero-based, so month index 2 is written as 3. No field is
        // zero-padded.
        build.append(c.get(Calendar.MONTH) + 1).append(TIME_DIVIDER);
        build.append(c.get(Calendar.DATE)).append(TIME_DIVIDER);
        build.append(c.get(Calendar.YEAR));

        return build.toString();
    }

    /**
     * Formats a compound command using SetTimeDate
     *
     * @param time time string
     * @param date date string
     * @return command string prepared to be issued with the SetTimeDate command
     * @throws FieldValidationException if the date or time contains an invalid format
     */
    public static String formatCommandString(String time, String date) throws FieldValidationException
    {
        // Both fields present gives "SetTimeDate <time> M/d/yyyy", a date alone gives "SetDate
        // M/d/yyyy", a time alone gives "SetTime <time>", and neither gives an empty string.
        time = time.trim();
        date = date.trim();

        StringBuilder builder = new StringBuilder();
        boolean hasTime = false;

        String trimmedTime = time.trim();
        if (!trimmedTime.isEmpty())
        {
            try
            {
                // The parsed value is discarded; the trimmed text itself goes into the command.
                setTimeFormat.parse(trimmedTime);
                hasTime = true;
            }
            catch (ParseException ex)
            {
                throw new FieldValidationException("Time", new ValidationResult("Time could not be parsed from \"" + trimmedTime + "\""));
            }
        }

        if (!date.isEmpty())
        {
            Date dt = null;
            try
            {
                // Tries yyyy/MM/dd, then MMM dd yyyy, then yyyy-MM-dd. Only a ParseException from
                // the last attempt reaches the outer catch.
                try
                {
                    dt = setDateFormat1.parse(date);
                }
                catch (ParseException ex)
                {
                    try
                    {
                        dt = setDateFormat2.parse(date);
                    }
                    catch (Exception e)
                    {
                        dt = setDateFormatISO.parse(date);
                    }
                }
            }
            catch (ParseException ex)
            {
                throw new FieldValidationException("Date", new ValidationResult("Date could not be parsed from \"" + date + "\""));
            }

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(dt);

            int year = calendar.get(Calendar.YEAR);
            // Accepted years run from 1980 through 9999 inclusive.
            if (year < 1980)
            {
                throw new FieldValidationException("Date", new ValidationResult("Year must be 1980 or later."));
            }
            if (year >= 10000)
            {
                throw new FieldValidationException("Date", new ValidationResult("Year cannot be more than four digits."));
            }
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            if (hasTime)
            {
                builder.append(COMMAND_SET_TIME_DATE).append(SPACE).append(trimmedTime)
                        .append(SPACE).append(month + 1)
                        .append(TIME_DIVIDER).append(day)
                        .append(TIME_DIVIDER).append(year);
            }
            else
            {
                builder.append("SetDate").append(SPACE)
                        .append(month + 1).append(TIME_DIVIDER)
                        .append(day).append(TIME_DIVIDER)
                        .append(year);
            }

        }
        else if (hasTime)
        {
            builder.append("SetTime").append(SPACE).append(trimmedTime);
        }

        return builder.toString();
    }

    public static ValidationResult validateDateTime(String time, String date)
    {
        time = time.trim();
        date = date.trim();

        // Blank time and date give EmptyFailureResult without any parsing. Each later check runs
        // only while result.Valid holds.
        ValidationResult result = time.isEmpty() && date.isEmpty()
                ? new EmptyFailureResult()
                : ValidationResult.Success;

        if (result.Valid && !time.isEmpty())
        {
            //check time
            try
            {
                setTimeFormat.parse(time);
            }
            catch (ParseException ex)
            {
                result = new ValidationResult("Time could not be parsed from \"" + time + "\"");
            }
        }

        // Uses the same three-format fallback as formatCommandString.
        if (result.Valid && !date.isEmpty())
        {
            Date dt = null;
            try
            {
                try
                {
                    dt = setDateFormat1.parse(date);
                }
                catch (ParseException ex)
                {
                    try
                    {
                        dt = setDateFormat2.parse(date);
                    }
                    catch (Exception e)
                    {
                        dt = setDateFormatISO.parse(date);
                    }
                }
            }
            catch (ParseException ex)
            {
                result = new ValidationResult("Date could not be parsed from \"" + date + "\"");
            }

            if (result.Valid)
            {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(dt);

                int year = calendar.get(Calendar.YEAR);
                // Only the lower bound is checked here; formatCommandString also rejects years of
                // 10000 or more.
                if (year < 1980)
                {
                    result = new ValidationResult("Year must be 1980 or later");
                }
            }
        }

        return result;
    }

    /**
     * RuntimeExceptions from parseTime, such as NumberFormatException on malformed text, are
     * wrapped in RemotingException just like NA_Exception.
     */
    public static TimeInfo getTime(NA_Commanding commander) throws RemotingException
    {
        try
        {
            return parseTime(commander.GetEntityState());
        }
        catch (RuntimeException ex)
        {
            throw new RemotingException(ex);
        }
        catch (NA_Exception ex)
        {
            throw new RemotingException(ex);
        }
    }

    public static class EmptyFailureResult extends ValidationResult
    {

        public EmptyFailureResult()
        {
            super("Empty");
        }

    }

    /**
     * The instant, plus the text after the "Client:" and "Server:" markers, or empty strings when
     * a marker is absent.
     */
    public static class TimeInfo
    {

        public final Date DateTime;
        public final String Client;
        public final String Server;

        public TimeInfo(Date dateTime, String Client, String Server)
        {
            this.DateTime = dateTime;
            this.Client = Client;
            this.Server = Server;
        }

    }

    /**
     * Parses a date and time from the entity state
     *
     * @param state the entity's state
     * @return the time information parsed from the state
     * @throws NumberFormatException if any of the numbers fail to parse
     */
    public static TimeInfo parseTime(String state) throws NumberFormatException
    {
        // The state starts with two space-separated numbers: whole seconds, then a part divided by
        // 1000 and added as milliseconds. For "12 345000 ...", time is 12 * 1000 + 345000 / 1000 =
        // 12345 ms after 1970.
        final int sPos = state.indexOf(SPACE);
        final String seconds = state.substring(0, sPos);

        final String nwState = state.substring(sPos + 1);

        // The second number ends at the next space in nwState, shifted by sPos + 1 to index the
        // same text in state.
        final long sRemainder = Long.parseLong(state.substring(sPos + 1, sPos + 1 + nwState.indexOf(SPACE)));
        final long time = Long.parseLong(seconds) * 1000L + sRemainder / 1000L;
        final Date dateTime = new Date(time);
        final String client;
        final String server;
        // Seven is the length of each marker. The client text runs up to "Server:" and keeps its
        // surrounding spaces.
        final int clientDex = nwState.indexOf("Client:");
        int serverDex = nwState.indexOf("Server:");
        if (clientDex >= 0)
        {
            client = nwState.substring(clientDex + 7, serverDex);
        }
        else
        {
            client = "";
        }

        // Searched again in the full state; the server text runs to the end.
        serverDex = state.indexOf("Server:");
        if (serverDex >= 0)
        {
            server = state.substring(serverDex + 7);
        }
        else
        {
            server = "";
        }

        return new TimeInfo(dateTime, client, server);
    }

    public interface TimeZoneSupplier
    {

        /**
         * @return TimeZone with current time zone ID, null if not found or time
         * zone not set
         */
        TimeZone get();
    }

}
