/*
 * Logs uncaught exceptions while throttling repeats. Each throwable is grouped by the top frame of
 * its stack trace. The first occurrence of a group is logged in full. Later ones within a 30
 * second window only raise the group's counter, and the first one after the window is logged again
 * at debug detail with the accumulated count. A throwable whose cause is a classloader promotion
 * exception is unwrapped first and logged at INFO without the first-sighting entries, and a few
 * exact exception classes are not logged.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

public class AWTUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Per-group record kept in the sources map: the first throwable stored for a source, when the
     * group was last logged, and how many times it has occurred.
     */
    class Occurrence
    {
        private final Throwable throwable;
        private final StackTraceElement[] trace;
        /**
         * Time of the last logged occurrence. reset() moves it forward but count keeps growing, so
         * the reported count covers every occurrence since the group was first stored.
         */
        private Instant received = Instant.now();
        private int count = 1;

        public Occurrence(Throwable throwable)
        {
            this.throwable = throwable;
            this.trace = throwable.getStackTrace();
        }

        /**
         * Grouping key: the top frame of the trace, or a placeholder element named after the
         * exception's class when the trace is empty, so the result is never null.
         */
        public StackTraceElement source()
        {
            return trace.length > 0 ? trace[0] : new StackTraceElement(throwable.getClass().getName(), "none", "filename", -1);
        }

        @Override
        public boolean equals(Object o)
        {
            if(o instanceof Occurrence)
            {
                Occurrence occurrence = (Occurrence)o;
                return source().equals(occurrence.source());
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            int hash = 3;
            hash = 83 * hash + Objects.hashCode(throwable.getClass());
            hash = 83 * hash + source().hashCode();
            return hash;
        }

        public void reset()
        {
            this.received = Instant.now();
        }

        public void increment()
        {
            ++count;
        }

        public int count()
        {
            return this.count;
        }

        /**
         * Positive when the argument was received after this occurrence.
         */
        public Duration since(Occurrence occurrence)
        {
            return Duration.between(getReceived(), occurrence.getReceived());
        }

        public Instant getReceived()
        {
            return received;
        }

        public Throwable getThrowable()
        {
            return throwable;
        }
    }

    /**
     * Window after a group's last logged occurrence during which repeats are only counted.
     */
    private final Duration decimationPeriod = Duration.ofSeconds(30);
    /**
     * Entries are only added in this class, never removed, so each distinct top frame stays for
     * the handler's lifetime.
     */
    private final Map<StackTraceElement, Occurrence> sources = new HashMap<>();

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        if(e != null)
        {
            /// unwrap a wrapped classloader promotion exception
            if(e.getCause() instanceof LIFOClassLoader.ClassloaderPromotionException)
                e = e.getCause();

            boolean log = false, seen = false;
            Level level = Level.SEVERE;
            // The map is keyed by the top frame, so different exception types thrown from the same
            // line share one group and one counter.
            Occurrence source = new Occurrence(e), sourced = sources.get(source.source());
            if(sourced == null)
            {
                this.sources.put(source.source(), source);
                seen = log = true;
            }
            else if (Duration.between(sourced.getReceived(), Instant.now()).compareTo(decimationPeriod) >= 0)
            {
                // Example: a group first seen at t=0 with five repeats before t=30s reaches count
                // 6. A repeat at t=31s lands here, restarts the window and is logged with
                // occurrences 6.
                sourced.reset();
                log = true;
            }
            else
                sourced.increment();

            // promotion exceptions are only logged at debug detail and at INFO level
            if(e instanceof LIFOClassLoader.ClassloaderPromotionException)
            {
                ((LIFOClassLoader.ClassloaderPromotionException)e).getClassLoader().getServer().isDisposed();
                seen = false;
                level = Level.INFO;
            }

            // Exclusions are only checked when something would be logged. count falls back to 1
            // for a first sighting, because sourced is null then.
            if( (seen || log) && !handledExclusions(e) )
            {
                int count = sourced == null ? 1 : sourced.count();
                if(seen)
                    LoggingManager.getDefault().standard().log(level, "{0}", new Object[] { e.getLocalizedMessage(), e, LoggingManager.class });
                if(seen)
                    LogMessageBuilder.create(level).error(e).add("occurrences", count).log();
                if(log)
                    LogMessageBuilder.create(level).error(e).debug().add("occurrences", count).log();
            }
        }
    }

    private boolean handledExclusions(Throwable e)
    {
        // Exact class comparisons, so subclasses of these exceptions are not excluded.
        final Class c = e.getClass();
        boolean handled = false;

        /// exceptions expected during normal operation are excluded from logging
        if     (c == InterruptedException.class) { handled = true; }
        else if(c == IllegalStateException.class && e.toString().contains("SwingSerialExecutor not running")) { handled = true; }
        else if(c == ThreadDeath.class)
        {
            // ThreadDeath is still recorded at debug detail before it is excluded from normal
            // logging.
            LogMessageBuilder.create(Level.SEVERE).debug().error(e).message("Issue 6958 workaround, killed ping loop with ThreadDeath").log();
            handled = true;
        }
        return handled;
    }
}
