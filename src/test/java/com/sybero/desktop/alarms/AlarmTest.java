/*
 * Covers how alarms evaluate samples and how changed alarms are saved on closing. Single-range
 * alarms are evaluated on timestamped samples with and without latching, and Limit objects are
 * checked for the GreaterOrEqual and Change tests. The last test loads the alarm settings, deletes
 * their file and runs the close handling on another thread. It then polls the open windows for a
 * dialog titled Save Failure and disposes it so the handling can return. Global settings go to a
 * temporary user directory set before any test runs.
 */
package com.sybero.desktop.alarms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.Timestamp;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlarmTest
{
    @BeforeAll
    static void settings() throws Exception
    {
        // Global settings live in the user's config directory, which a test keeps apart.
        if (System.getProperty("mv.user.dir") == null)
            System.setProperty("mv.user.dir", Files.createTempDirectory("mv").toString());
    }

    @Test
    void latchingAlarmTripsAndHoldsUntilReset()
    {
        Alarm<Double> alarm = Alarm.create(Double.class, Alarm.ALARM_TYPE_SINGLE_RANGE);
        alarm.setLatchingTriggers(true);

        // 150 trips the alarm's default limits, and with latching on it also latches.
        alarm.evaluate(150.0, new Timestamp(1000L), "V");
        assertTrue(alarm.isTriggered(Limit.TriggerType.Live));
        assertTrue(alarm.isLatched(Limit.TriggerType.Latched));

        // A sample of 0 clears the live trigger while the latch holds until reset.
        alarm.evaluate(0.0, new Timestamp(2000L), "V");
        assertFalse(alarm.isTriggered(Limit.TriggerType.Live));
        assertTrue(alarm.isLatched(Limit.TriggerType.Latched));

        alarm.reset();
        assertFalse(alarm.isTriggered(Limit.TriggerType.Latched));
    }

    @Test
    void nonLatchingAlarmFollowsTheSample()
    {
        Alarm<Double> alarm = Alarm.create(Double.class, Alarm.ALARM_TYPE_SINGLE_RANGE);

        // Without latching, the latched view follows each sample: -150 trips it and -100 clears
        // it.
        alarm.evaluate(-150.0, new Timestamp(1000L), "V");
        assertTrue(alarm.isTriggered(Limit.TriggerType.Latched));

        alarm.evaluate(-100.0, new Timestamp(2000L), "V");
        assertFalse(alarm.isTriggered(Limit.TriggerType.Latched));
    }

    @Test
    void limitTestsCompareTheSampleWithTheLimitValue()
    {
        Limit<Long> atLeast = new Limit<>("L", 10L, LimitTest.GreaterOrEqual, Long.class);
        // GreaterOrEqual trips on the limit value itself: 10 against 10 triggers, and 9 does not.
        atLeast.evaluate(10L, new Timestamp(1L));
        assertTrue(atLeast.isTriggered(Limit.TriggerType.Live));
        atLeast.evaluate(9L, new Timestamp(2L));
        assertFalse(atLeast.isTriggered(Limit.TriggerType.Live));

        Limit<Long> change = new Limit<>("C", 0L, LimitTest.Change, Long.class);
        // Under Change, the first sample 5 counts as a change, and the same 5 again does not.
        change.evaluate(5L, new Timestamp(1L));
        assertTrue(change.isTriggered(Limit.TriggerType.Live));
        change.evaluate(5L, new Timestamp(2L));
        assertFalse(change.isTriggered(Limit.TriggerType.Live));
    }

    @Test
    void failedSaveOfChangedAlarmsIsShownWhenClosing() throws Exception
    {
        HeadlessApplication.prepare();
        GlobalSettings.setSetting("Drawing.promptToSaveOnClose", false);
        AlarmSettings.getSingleton().load();
        AlarmManager manager = AlarmManager.getDefault();
        manager.setModified(true);
        // The alarm file goes away after it was read, so the save at closing cannot reread it.
        Files.delete(AlarmSettings.getSingleton().getPath());

        // The handling runs on another thread so that the test can look for the dialog it shows
        // and close it.
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(manager::handleChangedState);
        Dialog failure = null;
        // Polls every 100 ms for about ten seconds at most, stopping early once the dialog appears
        // or the handling ends.
        for (int i = 0; i < 100 && failure == null && !result.isDone(); i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof Dialog dialog && dialog.isShowing() && "Save Failure".equals(dialog.getTitle()))
                    failure = dialog;
        }
        assertNotNull(failure);
        failure.dispose();
        // After the dialog is closed, the handling must finish within five seconds and report
        // true.
        assertTrue(result.get(5, TimeUnit.SECONDS));
    }
}
