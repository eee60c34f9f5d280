/*
 * Gathers an alarm's limits, offered one by one through accept, into a live list and a latched
 * list, each holding only limits triggered for that type. close sorts both lists by ascending
 * priority. All accept calls must therefore come before close, and close before any query. Queries
 * treat the last element as the lead trigger, from which the timestamp, value and UI are derived.
 * format renders the state as a comma-separated line.
 */
package com.sybero.desktop.alarms;

import com.sybero.desktop.alarms.ui.LimitUI;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.Timestamp;

import java.io.Closeable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.function.Consumer;

public class AlarmTriggerInfo implements Consumer<Limit>, Closeable {

    public static AlarmTriggerInfo create(Alarm alarm) { return new AlarmTriggerInfo(alarm); }

    private final TimeUtils nanoFormat = TimeUtils.getTimeFormat(true, Locale.US, TimeZone.getTimeZone("UTC"));
    private final Info live = new Info(Limit.TriggerType.Live);
    private final Info latching = new Info(Limit.TriggerType.Latched);
    /**
     * The alarm's latched limit and timestamp are captured at construction, so later changes on
     * the alarm are not seen here.
     */
    private final Limit lastLatched;
    private final Timestamp lastLatchedTimestamp;
    private final Alarm alarm;

    AlarmTriggerInfo(Alarm alarm) {
        super();
        this.alarm = alarm;
        this.lastLatched = alarm.getLatched();
        this.lastLatchedTimestamp = alarm.getLatchedTimestamp();
    }

    public Timestamp getLatchedTimestamp() { return lastLatchedTimestamp; }

    public Alarm getAlarm() { return alarm; }

    @Override
    public void close() {
        // Sorting is what makes the last element the highest priority; queries made before close
        // may return an arbitrary triggered limit.
        live.sort();
        latching.sort();
    }

    @Override
    public void accept(Limit limit) {
        live.add(limit);
        latching.add(limit);
    }

    public boolean isTriggered(Limit.TriggerType type) {
        // Any type other than Live is treated as latched, here and in the other type-switched
        // methods.
        return (type == Limit.TriggerType.Live) ?
                live.isTriggered() :
                latching.isTriggered();
    }

    public Timestamp getTimestamp(Limit.TriggerType type) {
        return (type == Limit.TriggerType.Live) ?
                live.getTimestamp() :
                latching.getTimestamp();
    }

    void setTimestamp(Limit.TriggerType type, Timestamp timestamp) {
        if (type == Limit.TriggerType.Live) {
            live.setAlternate(timestamp);
        } else {
            latching.setAlternate(timestamp);
        }
    }

    public Comparable getValue(Limit.TriggerType type) {
        final Limit leadTrigger = getLeadTrigger(type);
        // With no lead trigger, the value falls back to the alarm's previous value.
        return (leadTrigger == null) ?
                alarm.getPreviousValue() :
                leadTrigger.getTriggerValue();
    }

    public LimitUI getUI(Limit.TriggerType type) {
        final Limit leadTrigger = getLeadTrigger(type);
        return (leadTrigger == null) ?
                alarm.getNominalUI() :
                leadTrigger.getUI();
    }

    /**
     * For latched, a newly triggered limit replaces the remembered one only with strictly higher
     * priority. Example: new priority 4 vs previous 3 gives the new limit; 3 vs 3 keeps the
     * previous one; no new latched limit returns lastLatched, which may be null.
     */
    public Limit getLeadTrigger(Limit.TriggerType type) {
        return Limit.TriggerType.Live.equals(type) ?
                live.getHigestPriority() :
                Optional.ofNullable(latching.getHigestPriority())
                        .map(limit -> Optional.ofNullable(lastLatched)
                                .map(previous -> (limit.getPriority() > previous.getPriority()) ? limit : previous)
                                .orElse(limit))
                        .orElse(lastLatched);
    }

    public String format(Limit.TriggerType type) {

        StringBuilder builder = new StringBuilder(100);
        Timestamp timestamp = getTimestamp(type);

        // The result has the form "Latched,<time>,<name>,triggered,<value>,<limit>" or
        // "Live,<time>,<name>,quiescent".
        builder.append(type).append(',');
        builder.append(nanoFormat.format(timestamp)).append(',');
        builder.append(alarm.getDisplayName()).append(',');
        if (isTriggered(type)) {
            builder.append("triggered,");
            builder.append(getValue(type))
                    .append(',');
            builder.append(getLeadTrigger(type));
        } else {
            builder.append("quiescent");
        }
        return builder.toString();
    }

    @Override
    public String toString() { return format(Limit.TriggerType.Latched); }

    // priority comparison
    static int compare(Limit first, Limit second) {
        // Ascending by priority, so after sorting the highest priority is last.
        return Integer.compare(first.getPriority(), second.getPriority());
    }

    private static class Info {

        private final Limit.TriggerType type;
        private final LinkedList<Limit> limits = new LinkedList<>();
        private Timestamp alternate = null;

        private Info(Limit.TriggerType type) { this.type = type; }

        void add(Limit limit) {
            // Only limits triggered for this list's own type are kept; others are ignored.
            if (limit.isTriggered(type)) {
                limits.add(limit);
            }
        }

        boolean isTriggered() { return (limits.isEmpty() == false); }

        Limit getHigestPriority() {
            return limits.isEmpty() ? null : limits.getLast();
        }

        Timestamp getTimestamp() {
            final Limit higestPriority = getHigestPriority();
            // Uses the lead limit's timestamp for this type, otherwise the value set through
            // setTimestamp, otherwise Limit.Empty.
            return (higestPriority == null) ?
                    ((alternate == null) ? Limit.Empty : alternate) :
                    higestPriority.getTimestamp(type);
        }

        void setAlternate(Timestamp timestamp) { alternate = timestamp; }

        Comparable getValue() {
            return Optional.ofNullable(getHigestPriority())
                    .map(limit -> limit.getTriggerValue(type))
                    .orElse(null);
        }

        /**
         * List sort is stable, so among equal priorities the limit accepted last stays last and
         * becomes the lead.
         */
        void sort() { limits.sort(AlarmTriggerInfo::compare); }

    }
}
