package com.sybero.desktop.management;

import java.time.Duration;
import java.time.Instant;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Supplier;

/**
 * A collection of utilities for aiding in work with performance monitoring.
 * 
 */
public class PerformanceUtils {
	
	/**
	 * An accounting point related to the per time length sample interval.
	 * 
	 */
	public static class Checkpoint {
		/**
		 * Instant.MIN marks "no sample yet"; Ratemon.sample checks for it so the first sample
		 * after a reset gets a zero span.
		 */
		public static final Checkpoint ZERO = new Checkpoint(Instant.MIN, Duration.ZERO, 0, 0);
		private final Instant when;
		private final Duration span;
		private final long intervalCount;
		private final long totalCount;
		
		/**
		 * Creates a accounting point related to the per time length sample interval.
		 * @param when the interval end point
		 * @param span the interval time window
		 * @param intervalCount the total count of a given event in the current time span
		 * @param totalCount the total count of a given event sequence [cumulative]
		 */
		public Checkpoint(Instant when, Duration span, long intervalCount, long totalCount) {
			this.when = when;
			this.span = span;
			this.intervalCount = intervalCount;
			this.totalCount = totalCount;
		}
		
		/**
		 * Returns the time interval window.
		 * @return the time interval window
		 */
		public Duration getSpan() {
			return span;
		}
		
		/**
		 * Returns the end point of the interval.
		 * @return the end point of the interval
		 */
		public Instant getWhen() {
			return when;
		}
		
		/**
		 * Returns the event count for the interval.
		 * @return the event count for the interval
		 */
		public long getInterval() {
			return intervalCount;
		}
		
		/**
		 * Returns the total count of events.
		 * @return the total count of events
		 */
		public long getTotal() {
			return totalCount;
		}
		
		/**
		 * Returns the rate of the events for the interval in events per millisecond.
		 * @return the rate (events per millisecond)
		 */
		public double getUpdatesPerMillisecond() {
			// A zero span gives Infinity, or NaN when the interval count is also zero. Double
			// division does not throw.
			double spanDuration = (double)span.toMillis();
			long totalUpdates = intervalCount;
			return (double)totalUpdates / spanDuration;
		}
		
		/**
		 * Adds a interval the current instance by adding the individual components of the intervals and
		 * updating the instant sample end point to the current time.
		 * @param addpoint the interval to add
		 * @return the new point
		 */
		public Checkpoint add(Checkpoint addpoint) {
			// Spans and interval counts add up. The cumulative totals are not summed: the larger
			// one is kept. For example, totals 120 and 150 give 150, not 270.
			return new Checkpoint(Instant.now(), span.plus(addpoint.getSpan()), intervalCount + addpoint.getInterval(), Math.max(getTotal(), addpoint.getTotal()));
		}
		
		@Override
		public String toString() {
			// Prints a per-second rate. For example, 50 events over 2000 ms prints "50 @ 2000 =
			// 25.0".
			return String.valueOf(intervalCount) + " @ " + span.toMillis() + " = " + (1000.0 * getUpdatesPerMillisecond());
		}
	}
	
	/**
	 * Maintains the recent history of an event count sampled over same length of time.
	 * 
	 * <p>This construct provides an interesting means of tracking sampled interval quantities something often used in
	 * performance and requires an interval length in which to track.  Similarly the events and their count get sampled at for
	 * each point over the length of time periods.</p>
	 * 
	 */
	public static class Ratemon {
		private final Duration window;
		private final LinkedList<Checkpoint> points = new LinkedList<>();
		private final Supplier<Long> countSupplier;
		/**
		 * Until reset() is called, sample() records nothing and returns Checkpoint.ZERO.
		 */
		private boolean running = false;
		
		/**
		 * Creates a monitor using the given count as the basis for the samples.
		 * @param countSupplier the count source to sample on intervals
		 * @param window the time length of the sampled interval to track recent points within
		 */
		public Ratemon(Supplier<Long> countSupplier, Duration window) {
			this.countSupplier = countSupplier;
			this.window = window;
		}
		
		/**
		 * Returns the time window used to track the points.
		 * @return the time window used to track the points
		 */
		public Duration getWindow() {
			return window;
		}
		
		/**
		 * Clears the internal state of the monitor and enables tracking.
		 */
		public void reset() {
			running = true;
			points.clear();
		}
		
		/**
		 * Captures a new tracking point in time and adds that to the accumulation and returns the current point.
		 * @return the accumulated point after recording the last interval at this time point
		 */
		public Checkpoint sample() {
			// Starting from ZERO means the result is ZERO when stopped, and otherwise the sum of
			// the points kept.
			Checkpoint rep = Checkpoint.ZERO;
			if (running) {
				Instant now = Instant.now();
				// Points are kept newest first, so the head is the previous sample.
				Checkpoint head = points.isEmpty() ? Checkpoint.ZERO : points.getFirst();
				// The first sample after a reset has a zero span, but its interval count is the
				// whole cumulative count so far.
				Duration duration = head.getWhen() == Instant.MIN ? Duration.ZERO : Duration.between(head.getWhen(), now);
				long totalCount = countSupplier.get();
				// Difference of cumulative counts. A counter that goes backwards gives a negative
				// interval count.
				long intervalCount = totalCount - head.getTotal();
				Checkpoint newPoint = new Checkpoint(now, duration, intervalCount, totalCount);
				points.addFirst(newPoint);
				long timeLimit = getWindow().toMillis();
				Duration totalSpan = Duration.ZERO;
				// Walks newest to oldest, summing spans. Once the running sum passes the window,
				// that point and every older one are dropped. For example, a 1000 ms window with
				// spans 400, 400, 400 keeps two points (800 ms). The newest point is dropped too
				// if its own span exceeds the window.
				for (Iterator<Checkpoint> itr = points.iterator(); itr.hasNext(); ) {
					Checkpoint point = itr.next();
					totalSpan= totalSpan.plus(point.getSpan());
					if (totalSpan.toMillis() > timeLimit) {
						itr.remove();
					} else {
						rep = rep.add(point);
					}
				}
			}
			return rep;
		}
	}
	
	private PerformanceUtils() {
		
	}
}
