/*
 * A bounded blocking queue that also counts the elements removed through batchTake and reports its
 * fill level and a service rate. The queue itself is the Supplier<Long> given to the Ratemon
 * together with a three-second duration, so the monitor reads the removal count through get().
 * resetStats zeroes the count and the fill level and restarts the monitor.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.management.PerformanceUtils;

import java.time.Duration;
import java.util.Collection;
import java.util.EventListener;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

/**
 * {@link LinkedBlockingQueue} with additional methods
 * that measure the utility of the queue.
 *
 * @param <T> the element type
 */
public class UpdatingLinkedBlockingQueue<T> extends LinkedBlockingQueue<T> implements Supplier<Long> {

    private final PerformanceUtils.Ratemon rateMon = new PerformanceUtils.Ratemon(this, Duration.ofSeconds(3));
    private Double last = 0.0;
    private final int capacity;
    private long removals = 0;

    public UpdatingLinkedBlockingQueue(int capacity) {
        super(capacity);
        this.capacity = capacity;
        rateMon.reset();
    }

    /**
     * Blocks until one element arrives, then drains up to max - 1 more without waiting. The return
     * value excludes the first element. Example: with max 5 and 7 elements queued, 5 go to dest,
     * it returns 4, and removals grows by 5.
     */
    public int batchTake(Collection<T> dest, int max) throws InterruptedException {
        dest.add(take());
        int cnt = drainTo(dest, max - 1);
        removals += cnt + 1L;
        return cnt;
    }

    @Override
    public Long get() {
        return removals;
    }

    public interface UpdateListener<T> extends EventListener {

        void updated(T t);
    }

    /**
     * @return the capacity
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * @return the queue fill level - from 0% to 100%
     */
    public double getFillLevel() {
        int totalCap = getCapacity();
        // An unbounded queue (capacity Integer.MAX_VALUE) keeps the previous value, which is -1
        // after resetStats.
        if (totalCap < Integer.MAX_VALUE) {
            last = ((double) size()) / ((double) totalCap) * 100.0;
        }
        return last;
    }

    public PerformanceUtils.Checkpoint getServiceRate() {
        return rateMon.sample();
    }

    public void resetStats() {
        last = -1.0;
        removals = 0;
        rateMon.reset();
    }
}
