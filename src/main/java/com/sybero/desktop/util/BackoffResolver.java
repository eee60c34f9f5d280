package com.sybero.desktop.util;

import com.sybero.desktop.logging.LogMessageBuilder;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A background task manager that allows a consumer to perform a task for a Boolean condition, backing off the frequency by a duration ratio with a default bounds of 100ms and 1000 Days.
 * @param <T> the argument type passed to the condition, resolver and max action
 */
public class BackoffResolver<T>
{
    /**
     * Sentinel for no limit; getTemplate prints "none" for it.
     */
    private static final Duration MAX = Duration.ofDays(1000);

    /**
     * The maximum duration between resolution calls.
     */
    private Duration maxInterval = MAX;

    /**
     * The maximum duration since the condition was first detected.
     */
    private Duration maxDuration = MAX;

    /**
     * The origin interval : i.e. each reset() call will adjust the interval to the defaultInterval
     */
    private Duration defaultInterval = Duration.ofMillis(100);

    /**
     * The runtime interval : this is adjusted by the backoff
     */
    private Duration interval = defaultInterval;

    /**
     * The last time the resolver was invoked.
     */
    private Instant lastResolution = Instant.MIN;

    /**
     * The last time the condition was initiated
     */
    private Instant initiated = Instant.MIN;

    /** 
     * The action to be taken once the maxInterval or maxDuration has been exceeded
     */
    private Consumer<T> maxAction = object -> {};

    /**
     * The action to be taken at the end of the interval, after which the condition is rechecked
     */
    private Consumer<T> resolver = object -> {};

    /**
     * The action after reset/defaults have been established
     */
    private Runnable reset = () -> {};

    /** 
     * The 'backoff' predicate that matches a Boolean condition which invokes resolver at the end of the interval
     */
    private Function<T, Boolean> condition = o -> false;

    /**
     * Multiplies the interval by 1.5 and truncates to whole milliseconds: 100, 150, 225, 337, 505
     * ms.
     */
    private final Function<Duration, Duration> defaultBbackoff = duration -> Duration.ofMillis(Double.valueOf((Long.valueOf(duration.toMillis()).doubleValue()) * 1.5).longValue());
    private Function<Duration, Duration> backoff = defaultBbackoff;

    private boolean consumedMax = false;

    @Override
    public String toString()
    {
        return getTemplate().toString();
    }

    public LogMessageBuilder getTemplate()
    {
        LogMessageBuilder builder = LogMessageBuilder.create();
        final boolean b;
        builder.add("initiated", b = !Instant.MIN.equals(initiated));
        builder.add("interval", getInterval());
        if(b)
        {
            builder.add("elapsed", getElapsed());
            builder.add("lastResolution", Instant.MIN.equals(lastResolution) ? "none" : lastResolution);
        }
        builder.add("maxInterval", MAX.equals(getMaxInterval()) ? "none" : getMaxInterval());
        builder.add("maxDuration", MAX.equals(getMaxDuration()) ? "none" : getMaxDuration());
        builder.add("consumedMax", consumedMax);
        return builder;
    }

    public Duration getMaxInterval()
    {
        return maxInterval;
    }

    public void setMaxInterval(Duration maxInterval)
    {
        this.maxInterval = Objects.requireNonNull(maxInterval);
    }

    public Duration getMaxDuration()
    {
        return maxDuration;
    }

    public void setMaxDuration(Duration maxDuration)
    {
        this.maxDuration = Objects.requireNonNull(maxDuration);
    }

    public Function<Duration, Duration> getBackOff()
    {
        return this.backoff;
    }

    public void setBackOff(Function<Duration, Duration> backoff)
    {
        this.backoff = Objects.requireNonNull(backoff);
    }

    public Duration getDefaultInterval()
    {
        return this.defaultInterval;
    }

    public void setDefaultInterval(Duration duration)
    {
        this.defaultInterval = Objects.requireNonNull(duration);
    }

    public Duration getInterval()
    {
        return this.interval;
    }

    private void setInterval(Duration coolOff)
    {
        this.interval = coolOff;
    }

    public Instant getLastResolution()
    {
        return this.lastResolution;
    }

    /**
     * Zero while no episode has started.
     */
    public Duration getElapsed()
    {
        final Instant i = this.initiated;
        return Instant.MIN.equals(i) ? Duration.ZERO : Duration.between(i, Instant.now());
    }

    public Consumer<T> getResolver()
    {
        return this.resolver;
    }

    public void setResolver(Consumer<T> resolver)
    {
        this.resolver = Objects.requireNonNull(resolver);
    }

    public Consumer<T> getMaxAction()
    {
        return this.maxAction;
    }

    public void setMaxAction(Consumer<T> action)
    {
        this.maxAction = Objects.requireNonNull(action);
    }

    public Function<T, Boolean> getCondition()
    {
        return this.condition;
    }

    public void setCondition(Function<T, Boolean> condition)
    {
        this.condition = Objects.requireNonNull(condition);
    }

    public Runnable getReset()
    {
        return this.reset;
    }

    public void setReset(Runnable resetter)
    {
        this.reset = Objects.requireNonNull(resetter);
    }

    /**
     * Restores the default interval, clears the timestamps and the max flag, then runs the reset
     * callback; evaluate calls this whenever the condition is false.
     */
    public void reset()
    {
        interval = defaultInterval;
        lastResolution = initiated = Instant.MIN;
        consumedMax = false;
        getReset().run();
    }

    /**
     * Evaluate the condition, invoking the resolver, the stepper etc... as necessary
     * @param argument The object to pass to the, condition, resolver, etc...
     */
    public void evaluate(T argument)
    {
        boolean r = false;
        final Instant now = Instant.now();
        final Duration tick = getInterval();
        final Duration elapsed = Instant.MIN.equals(initiated) ? Duration.ZERO : Duration.between(initiated, Instant.now());
        // Time since the last resolution, zero before the first one, so the resolver runs at once
        // when the condition is first seen.
        final Duration interval = Instant.MIN.equals(lastResolution) ? Duration.ZERO : Duration.between(lastResolution, now);
        // Expiry is judged from the state before this call's resolution.
        final boolean expire = interval.compareTo(getMaxInterval()) >= 0 || elapsed.compareTo(getMaxDuration()) >= 0;
        try
        {
            if(!consumedMax)
            {
                if(getCondition().apply(argument))
                {
                    initiate(now);
                    // Runs on first detection or once at least the current tick has passed, e.g.
                    // 100 ms, then 150 ms, then 225 ms apart under the default backoff.
                    if(interval.isZero() || interval.compareTo(tick) >= 0)
                    {
                        getResolver().accept(argument);
                        lastResolution = now;
                        r = true;
                    }
                    // The condition is rechecked after the resolver so a successful resolution
                    // resets the episode immediately.
                    if(getCondition().apply(argument))
                    {
                        // The max action runs at most once per episode; afterwards evaluate does
                        // nothing until reset().
                        if(expire && !consumedMax)
                        {
                            consumedMax = true;
                            getMaxAction().accept(argument);
                        }
                    }
                    else
                        reset();
                }
                else
                    reset();
            }
        }
        finally
        {
            // Runs in finally, so the backoff also advances when the resolver throws.
            if(r)
                step();
        }
    }

    private void step()
    {
        Duration coolOff = getInterval();
        setInterval(getBackOff().apply(coolOff));
    }

    /**
     * Marks the episode start only once; later calls keep the original timestamps.
     */
    private void initiate(Instant now)
    {
        if(Instant.MIN.equals(lastResolution))
            lastResolution = now;
        if(Instant.MIN.equals(initiated))
            initiated = now;
    }
}
