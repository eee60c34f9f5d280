// Stand-in for the install4j runtime API (com.install4j.api.update.UpdateScheduleRegistry): how often the
// application checks for updates. The schedule is the system property install4j.updateSchedule (one of
// the UpdateSchedule names; unset means no schedule); the time of the last check is kept in the user's
// preferences.
package com.install4j.api.update;

import java.util.Locale;
import java.util.prefs.Preferences;

public final class UpdateScheduleRegistry {

    private static final String LAST_CHECK = "lastUpdateCheck";

    private UpdateScheduleRegistry() {
    }

    /**
     * Update check intervals.
     */
    public enum UpdateSchedule {
        ON_EVERY_START(0), DAILY(1), WEEKLY(7), MONTHLY(30), NEVER(-1);

        private final int days;

        UpdateSchedule(int days) {
            this.days = days;
        }
    }

    public static UpdateSchedule getUpdateSchedule() {
        final String name = System.getProperty("install4j.updateSchedule");
        if (name == null) {
            return null;
        }
        try {
            return UpdateSchedule.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True when a check is due by the schedule; then the time of the last check is set to now.
     */
    public static boolean checkAndReset() {
        final UpdateSchedule schedule = getUpdateSchedule();
        if (schedule == null || schedule == UpdateSchedule.NEVER) {
            return false;
        }
        final Preferences prefs = Preferences.userNodeForPackage(UpdateScheduleRegistry.class);
        final long now = System.currentTimeMillis();
        if (now - prefs.getLong(LAST_CHECK, 0) < schedule.days * 86_400_000L) {
            return false;
        }
        prefs.putLong(LAST_CHECK, now);
        return true;
    }
}
