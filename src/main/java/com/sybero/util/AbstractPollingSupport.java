/*
 * Defines a polling source with an interval, start and stop, and change listeners, plus helpers
 * around it. VoidPollingSupport keeps state but never notifies anyone. DelegatingPollingSupport
 * re-fires another source's events to its own listeners. PollingController creates its real source
 * from a supplier only when first needed and starts it through its recorded state.
 * TimedChangeListener throttles the events it passes on. getExecutor picks where work runs for a
 * component.
 */
package com.sybero.util;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public interface AbstractPollingSupport {

	public int getInterval();

	public void setInterval(int milliseconds);

	public boolean isRunning();

	public void start();

	public void stop();

	public void addChangeListener(ChangeListener listener);

	public void removeChangeListener(ChangeListener listener);

	public void clearListeners();

	public void fireChangeEvent();

	public List<ChangeListener> getListeners();

	/**
	 * On the event dispatch thread, uses the Supplier stored under the component's "hintExecutor"
	 * client property. Off that thread, or without the hint, it uses InlineExecutor.
	 */
	public static Executor getExecutor(JComponent component) {
		Executor executor;
		if (SwingUtilities.isEventDispatchThread()) {
			Supplier<Executor> service = (Supplier<Executor>)component.getClientProperty("hintExecutor");
			executor = (service == null) ? InlineExecutor : service.get();
		} else {
			executor = InlineExecutor;
		}
		return executor;
	}

	/**
	 * Runs each command on the calling thread before execute returns.
	 */
	public static Executor InlineExecutor = new Executor() {
		@Override
		public void execute(Runnable command) {
			command.run();
		}

		@Override
		public String toString() {
			return "Inline Executor";
		}
	};

	public interface Pollable {

		public AbstractPollingSupport getPollingSupport();
	}

	public interface ExecutorPollingSupport extends AbstractPollingSupport {

		public Executor getService();
	}

	public static class ChangeSupportEx extends ChangeSupport {

		public ChangeSupportEx() {
			super();
		}

		public ChangeSupportEx(final Object source) {
			super(source);
		}

		@Override
		public List<ChangeListener> getListeners() {
			return super.getListeners();
		}

		@Override
		public void fireChangeEvent() {
			super.fireChangeEvent();
		}
	}

	/**
	 * Only records the running flag and the interval, 1000 ms by default. Because fireChangeEvent
	 * is a final no-op, listeners are never notified.
	 */
	public static class VoidPollingSupport extends AbstractPollingSupport.ChangeSupportEx implements AbstractPollingSupport {

		private boolean running = false;
		private int interval = 1000;

		@Override
		public void start() {
			this.running = true;
		}

		@Override
		public void stop() {
			this.running = false;
		}

		@Override
		public int getInterval() {
			return interval;
		}

		@Override
		public void setInterval(final int milliseconds) {
			interval = milliseconds;
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public final void fireChangeEvent() {
			;
		}
	}

	public static class DelegatingPollingSupport extends AbstractPollingSupport.ChangeSupportEx implements AbstractPollingSupport.ExecutorPollingSupport, ChangeListener {

		private final AbstractPollingSupport delegate;

		/**
		 * Registers itself on the delegate so that each delegate event is re-fired to this
		 * object's own listeners. Nothing removes that registration.
		 */
		public DelegatingPollingSupport(final AbstractPollingSupport other) {
			delegate = other;
			delegate.addChangeListener(this);
		}

		@Override
		public void start() {
			delegate.start();
		}

		@Override
		public void stop() {
			delegate.stop();
		}

		@Override
		public int getInterval() {
			return delegate.getInterval();
		}

		@Override
		public void setInterval(int milliseconds) {
			delegate.setInterval(milliseconds);
		}

		@Override
		public boolean isRunning() {
			return delegate.isRunning();
		}

		@Override
		public void stateChanged(ChangeEvent event) {
			fireChangeEvent();
		}

		@Override
		public Executor getService() {
			// Uses the delegate's executor when it has one, otherwise InlineExecutor.
			return ((delegate instanceof AbstractPollingSupport.ExecutorPollingSupport) ? ((AbstractPollingSupport.ExecutorPollingSupport)delegate).getService() : InlineExecutor);
		}
	}

	public static class PollingController implements AbstractPollingSupport.ExecutorPollingSupport {

		enum State {
			Uninitialized,
			Started,
			Stopped
		}

		private final Supplier<AbstractPollingSupport> support;
		private AbstractPollingSupport polling = null;
		private int interval = 1000;
		private State state = State.Uninitialized;
		/**
		 * Set by the first ensure() call and never cleared.
		 */
		private boolean resume = false;

		public PollingController(final Supplier<AbstractPollingSupport> supplier) {
			support = Objects.requireNonNull(supplier);
		}

		protected Optional<AbstractPollingSupport> delegate() {
			return Optional.ofNullable(polling);
		}

		@Override
		public synchronized int getInterval() {
			// Before the source exists, the interval is kept here and handed to the source when it
			// is created.
			return ((polling == null) ? interval : polling.getInterval());
		}

		@Override
		public synchronized void setInterval(final int milliseconds) {
			interval = milliseconds;
			delegate().ifPresent(lisf -> {
				lisf.setInterval(milliseconds);
			});
		}

		@Override
		public synchronized boolean isRunning() {
			return ((polling != null) && polling.isRunning());
		}

		@Override
		public synchronized void start() {
			state = State.Started;
			delegate().ifPresent(lisf -> {
				if (!getListeners().isEmpty()) {
					lisf.start();
				}
			});
		}

		@Override
		public synchronized void stop() {
			state = State.Stopped;
			delegate().ifPresent(AbstractPollingSupport::stop);
		}

		@Override
		public synchronized void addChangeListener(final ChangeListener listener) {
			ensure(lisf -> {
				lisf.addChangeListener(listener);
			});
		}

		@Override
		public synchronized void removeChangeListener(final ChangeListener listener) {
			delegate().ifPresent(lisf -> {
				lisf.removeChangeListener(listener);
			});

			// Removing the last listener stops polling and records Stopped.
			if (getListeners().isEmpty()) {
				stop(); // no listeners left, so stop polling
			}
		}

		@Override
		public synchronized void clearListeners() {
			delegate().ifPresent(AbstractPollingSupport::clearListeners);
		}

		@Override
		public synchronized void fireChangeEvent() {
			delegate().ifPresent(AbstractPollingSupport::fireChangeEvent);
		}

		@Override
		public synchronized List<ChangeListener> getListeners() {
			return ((polling == null) ? Collections.emptyList() : polling.getListeners());
		}

		@Override
		public synchronized Executor getService() {
			// just ensure we are working
			ensure(lisf -> {
			});

			// The empty ensure() above guarantees the source exists before its executor is
			// queried.
			AbstractPollingSupport lisf = delegate().isPresent() ? delegate().get() : null;
			return ((lisf instanceof AbstractPollingSupport.ExecutorPollingSupport) ? ((AbstractPollingSupport.ExecutorPollingSupport)lisf).getService() : InlineExecutor);
		}

		/**
		 * Creates the source once with the current interval, applies the consumer, then calls
		 * start() when state is Uninitialized or Started or resume is set. Trace: on a new
		 * controller, addChangeListener(l) creates the source at 1000 ms and adds l. Because the
		 * state is Uninitialized, resume becomes true, and start() finds one listener and starts
		 * the source. Since resume stays true, later ensure() calls also start polling after
		 * stop().
		 */
		protected synchronized void ensure(final Consumer<AbstractPollingSupport> consumer) {
			if (polling == null) {
				int interval = getInterval();
				polling = support.get();
				polling.setInterval(interval);
			}
			consumer.accept(polling);

			if ((state == State.Uninitialized) || (state == State.Started) || resume) {
				resume = true;
				start();
			}
		}
	}

	public static class TimedChangeListener implements ChangeListener {

		private final Duration interval;
		private final Consumer<ChangeEvent> responder;
		private Instant last = Instant.MIN;

		public TimedChangeListener(final Duration interval, final Consumer<ChangeEvent> consumer) {
			this.interval = interval;
			this.responder = consumer;
		}

		@Override
		public void stateChanged(final ChangeEvent event) {
			// The first event always passes, because Instant.MIN counts as 100 days elapsed. After
			// that, an event passes only if at least the interval has elapsed since the last one
			// that passed. With 2 s, events at 0 s, 1 s and 2.5 s deliver the first and third. An
			// interval over 100 days lets nothing through.
			Duration current = (last.equals(Instant.MIN) ? Duration.ofDays(100) : Duration.between(last, Instant.now()));
			if (current.compareTo(interval) >= 0) {
				last = Instant.now();
				responder.accept(event);
			}
		}
	}
}
