/*
 * Shows a countdown in whole seconds from a duration, driven by a one-second Swing timer. start
 * resets the count and restarts the timer. Each tick takes one off, and at zero the timer stops
 * and every timeout listener runs once on the event dispatch thread.
 */
package com.sybero.desktop.ui;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A label counting down the seconds left; when none are left the timeout listeners run.
 */
public class CountdownLabel extends JLabel {

    private final Duration duration;
    private final List<Runnable> timeoutListeners = new CopyOnWriteArrayList<>();
    /**
     * Fires every 1000 ms on the event dispatch thread, but only after start() is called.
     */
    private final Timer timer = new Timer(1000, e -> tick());
    private long remaining;

    public CountdownLabel(Duration duration) {
        this.duration = duration;
        // Any fraction of a second in the duration is dropped, so 2.9 s shows as 2 seconds.
        this.remaining = duration.getSeconds();
        setHorizontalAlignment(SwingConstants.CENTER);
        show(remaining);
    }

    public void addTimeoutListener(Runnable listener) {
        timeoutListeners.add(listener);
    }

    public void removeTimeoutListener(Runnable listener) {
        timeoutListeners.remove(listener);
    }

    /**
     * Starts counting from the full duration.
     */
    public void start() {
        remaining = duration.getSeconds();
        show(remaining);
        timer.restart();
    }

    public void stop() {
        timer.stop();
    }

    private void tick() {
        remaining--;
        show(Math.max(remaining, 0));
        // A duration of 0 seconds gives -1 on the first tick. The label still shows 0, and the
        // listeners run one second after start.
        if (remaining <= 0) {
            timer.stop();
            timeoutListeners.forEach(Runnable::run);
        }
    }

    private void show(long seconds) {
        // Uses the singular only for exactly one: "1 second", but "0 seconds" and "5 seconds".
        setText(seconds + (seconds == 1 ? " second" : " seconds"));
    }
}
