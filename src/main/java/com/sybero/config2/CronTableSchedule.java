/*
 * Models a simple cron entry: a minute and hour plus either a day of week or a day of month, with
 * a daily, weekly or monthly frequency. parse reads the first five cron fields and picks the
 * frequency from which day field is not "*"; toSchedule writes the entry back out. Conversions to
 * and from java.util.Date support time pickers: convert builds a schedule from a Date, getDate
 * projects one onto the current week or month, and the increment and find methods build and match
 * lists of choices. Instances are immutable and created only through the static factories and
 * parse.
 */
package com.sybero.config2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CronTableSchedule {
    public enum Frequency { daily, weekly, monthly }
    /**
     * Pairs each Calendar day constant with the cron number, Monday 1 through Sunday 7.
     */
    public enum DayOfWeek {
        Monday(Calendar.MONDAY, 1),
        Tuesday(Calendar.TUESDAY, 2),
        Wednesday(Calendar.WEDNESDAY, 3),
        Thursday(Calendar.THURSDAY, 4),
        Friday(Calendar.FRIDAY, 5),
        Saturday(Calendar.SATURDAY, 6),
        Sunday(Calendar.SUNDAY, 7);

        private final int java,cron;

        DayOfWeek(int java, int cron) {
            this.java = java;
            this.cron = cron;
        }

        public int getJava() { return java; }
        public int getCron() { return cron; }

        public static DayOfWeek fromJava(Date date) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return fromJava(cal);
        }

        public static DayOfWeek fromJava(Calendar cal) { return fromJava(cal.get(Calendar.DAY_OF_WEEK)); }

        /**
         * Values outside the Calendar day constants map to Saturday.
         */
        public static DayOfWeek fromJava(int java) {
            switch (java) {
                case Calendar.MONDAY:
                    return Monday;
                case Calendar.TUESDAY:
                    return Tuesday;
                case Calendar.WEDNESDAY:
                    return Wednesday;
                case Calendar.THURSDAY:
                    return Thursday;
                case Calendar.FRIDAY:
                    return Friday;
                case Calendar.SATURDAY:
                    return Saturday;
                case Calendar.SUNDAY:
                    return Sunday;
                default:
                    return Saturday;
            }
        }

        /**
         * Any other number, including cron's 0 for Sunday and the 0 that parse uses for "*", maps
         * to Sunday.
         */
        public static DayOfWeek fromCron(int cron) {
            switch (cron) {
                case 1: return Monday;
                case 2: return Tuesday;
                case 3: return Wednesday;
                case 4: return Thursday;
                case 5: return Friday;
                case 6: return Saturday;
                case 7: return Sunday;
                default: return Sunday;
            }
        }
    }

    /**
     * Today at 00:00; seconds and milliseconds are left as in the current time.
     */
    public static Date getDefaultDaily() { Calendar cal = Calendar.getInstance(); cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0); return cal.getTime(); }

    /**
     * Builds 96 entries (24 hours times 4) on today's date at 00:00, 00:15 through 23:45, keeping
     * the current seconds.
     */
    public static Date[] getDailyIncrements() {
        List<Date> entries = new ArrayList<Date>();
        for (int iHour = 0; iHour < 24; iHour++) {
            for (int iMin = 0; iMin < 60; iMin += 15) {
                Calendar cal = Calendar.getInstance();

                cal.set(Calendar.HOUR_OF_DAY, iHour);
                cal.set(Calendar.MINUTE, iMin);
                entries.add(cal.getTime());
            }
        }

        return entries.toArray(new Date[entries.size()]);
    }

    /**
     * Produces seven snapshots of one reused Calendar at 00:01:00, one per DAY_OF_WEEK value 1 to
     * 7, which are Calendar.SUNDAY through Calendar.SATURDAY, so Sunday comes first.
     */
    public static Date[] getWeeklyIncrements() {
        List<Date> entries = new ArrayList<Date>();

        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MONTH, 1);

        for (int i = 1; i <= 7; i++) {
            cal.set(Calendar.DAY_OF_WEEK, i);
            System.out.println(cal.getTime());
            entries.add(cal.getTime());
        }

        return entries.toArray(new Date[entries.size()]);
    }

    public static Date findDaily(Date tableProp, Collection<Date> comboBoxItems) { return findDaily(tableProp, comboBoxItems.toArray(new Date[comboBoxItems.size()])); }
    /**
     * Only hour and minute are compared; date and seconds are ignored. For example, 13:45 on any
     * day matches the 13:45 entry of getDailyIncrements, while 13:50 finds nothing and returns
     * null.
     */
    public static Date findDaily(Date tableProp, Date[] comboBoxItems) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(tableProp);

        //linear search for the first item with the same hour and minute
        Date retval = null;

        for (int iBoxDate = 0; iBoxDate < comboBoxItems.length && retval == null; iBoxDate++) {
            Calendar boxCal = Calendar.getInstance();
            boxCal.setTime(comboBoxItems[iBoxDate]);

            int minute = cal.get(Calendar.MINUTE);
            int boxMinute = boxCal.get(Calendar.MINUTE);

            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int boxHour = boxCal.get(Calendar.HOUR_OF_DAY);

            if (minute == boxMinute && hour == boxHour) {
                retval = comboBoxItems[iBoxDate];
            }
        }

        return retval;
    }

    public static Date findWeekly(Date tableProp, Collection<Date> comboBoxItems) { return findWeekly(tableProp, comboBoxItems.toArray(new Date[comboBoxItems.size()])); }
    /**
     * Only the day of week is compared, so the time of day is ignored; null when no item matches.
     */
    public static Date findWeekly(Date tableProp, Date[] comboBoxItems) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(tableProp);

        //linear search for the first item on the same day of week
        Date retval = null;

        for (int iBoxDate = 0; iBoxDate < comboBoxItems.length && retval == null; iBoxDate++) {
            Calendar boxCal = Calendar.getInstance();
            boxCal.setTime(comboBoxItems[iBoxDate]);

            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
            int boxDayOfWeek = boxCal.get(Calendar.DAY_OF_WEEK);

            if (dayOfWeek == boxDayOfWeek) {
                retval = comboBoxItems[iBoxDate];
            }
        }

        return retval;
    }

    /**
     * A daily schedule at 00:00. Its day fields are not used by toSchedule or getDate while the
     * frequency is daily.
     */
    public static CronTableSchedule getDefault() {
        return new CronTableSchedule(0, 0, DayOfWeek.Sunday, 1, Frequency.daily);
    }

    public static CronTableSchedule toDaily(int minute, int hour) {
        return new CronTableSchedule(minute, hour, DayOfWeek.Sunday, 1, Frequency.daily);
    }

    public static CronTableSchedule toWeekly(int minute, int hour, DayOfWeek dayOfWeek) {
        return new CronTableSchedule(minute, hour, dayOfWeek, 1, Frequency.weekly);
    }

    public static CronTableSchedule toMonthly(int minute, int hour, int dayOfMonth) {
        return new CronTableSchedule(minute, hour, DayOfWeek.Sunday, dayOfMonth, Frequency.monthly);
    }

    /**
     * Takes from the date only the fields the frequency needs. Any frequency not handled earlier
     * falls into the monthly case.
     */
    public static CronTableSchedule convert(Date date, Frequency f) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        CronTableSchedule retval;
        switch (f) {
            case daily:
                retval = toDaily(cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY));
                break;
            case weekly:
                retval = toWeekly(cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY), DayOfWeek.fromJava(cal));
                break;
            case monthly:
            default:
                retval = toMonthly(cal.get(Calendar.MINUTE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.DAY_OF_MONTH));
        }

        return retval;



    }

    /**
     * Splits on single whitespace characters, so a double space yields an empty field, which fails
     * to decode and becomes IllegalArgumentException. Fields after the fifth are ignored.
     * Examples: "30 2 * * 5" is weekly on Friday at 02:30, and "0 4 15 * *" is monthly on the 15th
     * at 04:00. When both day fields are set, weekly wins.
     */
    public static CronTableSchedule parse(String s) {
        String sched = s.trim();
        if (sched.isEmpty())
            return convert(getDefaultDaily(), Frequency.daily);

        String[] parts = sched.split("\\s");

        if (parts.length < 5)
            throw new IllegalArgumentException("cron entry too short [" + sched + "]");

        CronTableSchedule retval;
        try {
            Frequency freq = Frequency.daily;
            Parsed minute = cronSegment(parts[0], 0);
            Parsed hour = cronSegment(parts[1], 0);
            Parsed dayOfMonth = cronSegment(parts[2], 1);
            // month field is only validated, its value is not used
            cronSegment(parts[3], 1);
            Parsed dayOfWeek = cronSegment(parts[4], 0);

            if (!dayOfWeek.Default)
                freq = Frequency.weekly;
            else if (!dayOfMonth.Default)
                freq = Frequency.monthly;

            retval = new CronTableSchedule(minute.Value, hour.Value, CronTableSchedule.DayOfWeek.fromCron(dayOfWeek.Value), dayOfMonth.Value, freq);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Schedule entry not understood [" + sched + "]");
        }

        return retval;
    }

    /**
     * Result of one cron field: Default is true when the field was "*", and Value then holds the
     * caller's default.
     */
    static class Parsed {
        final boolean Default;
        final int Value;

        public Parsed(boolean isDefault, int value) { Default = isDefault; Value = value; }

        public String toString() { return Integer.toString(Value);   }
    }

    static Parsed cronSegment(String s, int defVal) {
        String trimmed = s.trim();
        return trimmed.equals("*") ? new Parsed(true, defVal) : new Parsed(false, Integer.decode(trimmed));
    }

    private final int minute;
    private final int hour;
    private final int dayOfMonth;
    private final DayOfWeek dayOfWeek;
    private final Frequency frequency;

    /**
     * Values are stored without range checks.
     */
    private CronTableSchedule(int minute, int hour, DayOfWeek dayOfWeek, int dayOfMonth, Frequency frequency) {
        this.minute = minute;
        this.hour = hour;
        this.dayOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        this.frequency = frequency;
    }

    public int getMinute() { return minute; }
    public int getHour() { return hour; }
    public int getDayOfMonth() { return dayOfMonth; }
    public DayOfWeek getDayOfWeek() { return dayOfWeek; }
    public Frequency getFrequency() { return frequency; }

    /**
     * Starts from the current time and overwrites only the schedule's fields, so seconds come from
     * now. Weekly moves within the current week, and monthly sets the day in the current month.
     * The lenient Calendar rolls 31 in a 30-day month over to the next month's 1st.
     */
    public Date getDate() {
        Calendar cal = Calendar.getInstance();

        switch (frequency) {
            case daily:
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                break;
            case weekly:
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.DAY_OF_WEEK, dayOfWeek.getJava());
                break;
            case monthly:
                    cal.set(Calendar.MINUTE, minute);
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    break;
        }

        return cal.getTime();
    }

    /**
     * Inverse of parse for the three frequencies; for example, weekly Friday at 02:30 gives "30 2
     * * * 5".
     */
    public String toSchedule() {

        StringBuilder builder = new StringBuilder();
        switch (frequency) {
            case daily:
                builder.append(minute).append(' ').append(hour).append(" * * *");
                break;
            case weekly:
                builder.append(minute).append(' ').append(hour).append(" * * ").append(dayOfWeek.getCron());
                break;
            case monthly:
                builder.append(minute).append(' ').append(hour).append(' ').append(dayOfMonth).append(" * *");
                break;
        }

        return builder.toString();
    }

    /**
     * Compares all five fields, including day fields the frequency ignores. toDaily and parse both
     * give daily schedules Sunday and 1, so those compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null) return false;

        if (getClass() != o.getClass()) return false;
        CronTableSchedule that = (CronTableSchedule) o;

        if (minute != that.minute) return false;if (hour != that.hour) return false;if (dayOfMonth != that.dayOfMonth) return false;if (dayOfWeek != that.dayOfWeek) return false;
        return frequency == that.frequency;
    }

    public int hashCode() {
        return Arrays.hashCode(new Object[]{minute, hour, dayOfMonth, dayOfWeek, frequency});
    }

    public String toString() {
        return Arrays.toString(new Object[]{minute, hour, dayOfWeek, dayOfMonth, frequency});
    }
}
