/*
 * Takes publication change events for one plot and hands them over in batches. While enabled,
 * events gather in batchBuffer until apply() drains them. While disabled, they go to a FIFO queue
 * sized from the chart's BufferSize resource, or 1000 when it is absent. Re-enabling replays that
 * queue into the plot's sample array or entry-point records. The batchBuffer monitor guards both
 * buffers and the enabled flag. start() registers the cache as publication handler, and dispose()
 * removes the handler, the size observer and all buffered events.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgDataSample;
import com.genlogic.GlgObject;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgRecord.RecordFormatConversionException;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent.FifoQueue;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.PublicationChangeEvent;
import com.sybero.desktop.naps.PublicationEvent;
import com.sybero.desktop.naps.PublicationEvent.EmptyPublicationEvent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import jakarta.json.JsonArrayBuilder;

import java.util.LinkedList;
import java.util.Observer;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import static com.sybero.config2.properties.Property.isPropertyEvent;
import static com.sybero.desktop.glg.widgets.AbstractWidgetComponent.createPath;
import static com.sybero.desktop.util.JsonUtils.createObjectBuilder;
import static jakarta.json.Json.createArrayBuilder;
import static java.util.Objects.requireNonNull;
import static java.util.Optional.ofNullable;
import static java.util.logging.Level.WARNING;

/**
 * A cache of plot events.<p>
 * If disabled, events will be cached until enabled.
 */
class PlotEventCache implements Consumer<PublicationChangeEvent>, Disposable {

	/**
	 * Events awaiting the next apply(). The list also serves as the lock for both buffers and for
	 * enable switching.
	 */
	private final LinkedList<PublicationChangeEvent> batchBuffer = new LinkedList<>();
	private final FifoQueue<PublicationChangeEvent> disabledBuffer;

	private final GlgPropertyInfo value;
	private final GlgPropertyInfo timestamp;
	private final PlotComponent plot;

	private final GlgPropertyInfo bufferSize;

	private boolean enabled = true;
	private boolean disposed = false;
	private boolean started = false;

	public PlotEventCache(PlotComponent plot) {

		String bufferSizePath = createPath(plot.getParent().getRootPath(), "BufferSize");
		this.bufferSize = plot.getParent().getResourceProperty(bufferSizePath);

		// Queue capacity comes from the chart's BufferSize resource, or 1000 when that resource is
		// missing.
		int initialCapacity = this.bufferSize == null ? 1000 : this.bufferSize.getRecord().intValue();
		this.disabledBuffer = new FifoQueue<>(initialCapacity);

		this.plot = requireNonNull(plot);
		this.value = plot.getResourceProperty("ValueEntryPoint");
		this.timestamp = plot.getResourceProperty("TimeEntryPoint");

		if (this.bufferSize == null) {
			LogMessageBuilder.create(WARNING).operation("plotcomponent.ctor")
				.add("name", plot.getName())
				.add("missing", bufferSizePath)
				.log();
		}
		else {
			Observer updater = (o, arg) -> {
				if (isPropertyEvent(arg)) {
					int size = this.bufferSize.getRecord().intValue();
					// Only positive sizes that differ from the current capacity are applied. The
					// -1 that PlotComponent briefly writes during a rebuild leaves the queue
					// unchanged.
					if (size > 0 && size != this.disabledBuffer.getCapacity()) {
						this.disabledBuffer.setCapacity(size);
					}
				}
			};

			this.bufferSize.addObserver(updater);
			// The observer is also stored on the property so dispose() can find and remove it.
			this.bufferSize.setValue("cacheobserver", updater, true);
		}
	}

	/**
	 * Runs once. XY plots receive events on both entry points, while all other chart types
	 * register only the value record.
	 */
	public void start() {
		if (!this.started) {
			this.started = true;
			switch (this.plot.getParent().getChartType()) {
				case XYPlot:
					this.value.getRecord().setHint("publicationHandler", this);
					this.timestamp.getRecord().setHint("publicationHandler", this);
					break;
				case Indexed:
				default :
					this.value.getRecord().setHint("publicationHandler", this);
					break;
			}
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		synchronized (this.batchBuffer) {
			// Acts only on a real change and never after disposal.
			if (!this.isDisposed() && (enabled ^ this.isEnabled())) {
				this.enabled = enabled;
				if (enabled) {
					GlgObject array = this.plot.getWidget().getTarget().GetResourceObject("Array");
					if (array != null) {
						PublicationChangeEvent last = null;
						PublicationChangeEvent[] events = this.disabledBuffer.toArray(new PublicationChangeEvent[this.disabledBuffer.size()]);
						// With a timestamp publication, queued events are written as numbers into
						// whichever record's publication they match. Otherwise every event is
						// pushed onto the sample array, and the last one also sets the value and
						// time records.
						boolean configured = this.timestamp.isPublicationConfigured();
						for (PublicationChangeEvent event : events) {
							if (configured) {
								if (event.getPropertyName().equals(this.value.getPublicationName())) {
									this.value.getRecord().setValue(event.getNewValue().getNumeric().doubleValue(), false);
								}
								if (event.getPropertyName().equals(this.timestamp.getPublicationName())) {
									this.timestamp.getRecord().setValue(event.getNewValue().getNumeric().doubleValue(), false);
								}
							}
							else {
								last = event;
								array.AddObjectToTop(event.getNewValue().toSample());
							}
						}
						// The queue is cleared only when the "Array" resource exists. Without it,
						// queued events stay for a later enable.
						this.disabledBuffer.clear();
						if (!configured) {
							ofNullable(last).ifPresent(event -> {
								GlgDataSample sample = event.getNewValue().toSample();
								this.value.getRecord().setValue(sample.value, false);
								this.timestamp.getRecord().setValue(sample.time, false);
							});
						}
					}
				}
				else {
					// Disabling moves not-yet-applied batch events into the queue, so they are
					// replayed rather than lost.
					this.disabledBuffer.pushAll(this.batchBuffer);
					this.batchBuffer.clear();
				}
			}
		}
	}

	@Override
	public void accept(PublicationChangeEvent t) {
		// Events arriving after disposal, and events whose value is exactly an
		// EmptyPublicationEvent, are dropped.
		if (!this.isDisposed() && t.getNewValue().getClass() != EmptyPublicationEvent.class) {
			synchronized (this.batchBuffer) {
				if (this.isEnabled()) this.batchBuffer.add(t);
				else this.disabledBuffer.push(t);
			}
		}
	}

	@Override
	public void dispose() {
		if (!this.isDisposed()) {
			this.disposed = true;

			ofNullable(this.bufferSize).ifPresent(prop -> ofNullable(prop.getValue("cacheobserver")).ifPresent(o -> prop.deleteObserver((Observer) o)));

			this.value.getRecord().setHint("publicationHandler", null);
			this.timestamp.getRecord().setHint("publicationHandler", null);

			synchronized (this.batchBuffer) {
				this.disabledBuffer.clear();
				this.batchBuffer.clear();
			}
		}
	}

	public boolean isDisposed() {
		return this.disposed;
	}

	public Timestamp apply() {

		Timestamp latest = null;
		LinkedList<PublicationChangeEvent> events;

		// The batch is copied and cleared under the lock, then processed outside it, so accept()
		// is not blocked during GLG updates.
		synchronized (this.batchBuffer) {
			events = new LinkedList<>(this.batchBuffer);
			this.batchBuffer.clear();
		}

		Bool errors = new Bool(false);
		if (this.timestamp.isPublicationConfigured()) {
			for (PublicationChangeEvent event : events) {
				PublicationEvent newValue = event.getNewValue();
				if (newValue != null) {
					Timestamp timestamp = newValue.getTimestamp();
					// Keeps the greatest timestamp, with ties going to the later event. For
					// example, events at 5, 9 and 7 leave latest at 9.
					latest = latest == null ? timestamp : (latest.getValue() > timestamp.getValue() ? latest : timestamp);

					String propertyName = event.getPropertyName();
					if (propertyName.equals(this.value.getPublicationName())) {
						errors.or(!apply(this.value, event));
					}
					if (propertyName.equals(this.timestamp.getPublicationName())) {
						errors.or(!apply(this.timestamp, event));
					}
				}
			}
		}
		else {
			// Without a timestamp publication, the widget applies the whole batch and returns the
			// timestamp.
			latest = plot.getWidget().apply(events);
		}

		// Each record that stored a conversion exception is reported once as a JSON element with
		// its name, type and message. The marker is then cleared so the next batch does not report
		// it again.
		if (errors.get()) {

			JsonArrayBuilder elements = createArrayBuilder();

			BiConsumer<GlgPropertyInfo, Object> processor = (prop, v) -> {
				Throwable t = (Throwable) v;
				GlgRecord r = prop.getRecord();
				elements.add(createObjectBuilder().add("name", r.getName())
					.add("type", r.getDataType().toString())
					.add("error", t.getLocalizedMessage())
					.build());
			};

			ofNullable(this.value.getValue("RecordFormatConversionException"))
				.ifPresent(v -> processor.accept(this.value, v));
			this.value.setValue("RecordFormatConversionException", null, true);

			ofNullable(this.timestamp.getValue("RecordFormatConversionException"))
				.ifPresent(v -> processor.accept(this.timestamp, v));
			this.timestamp.setValue("RecordFormatConversionException", null, true);

			LoggingManager.getDefault().standard().log(WARNING, "Data type errors detected, please see application log");
			LogMessageBuilder.create().context("DATA_TYPE_ERRORS").add("errors", elements.build()).log();
		}

		return latest;
	}

	/**
	 * On a format conversion failure, the exception is kept on the property under
	 * "RecordFormatConversionException" for apply() to report, and false is returned.
	 */
	private static boolean apply(GlgPropertyInfo property, PublicationChangeEvent event) {
		try {
			property.getRecord().apply(event);
			return true;
		}
		catch (RecordFormatConversionException e) {
			property.setValue("RecordFormatConversionException", e, true);
			return false;
		}
	}

	/**
	 * Mutable boolean wrapper whose or and and fold a new value into the current one.
	 */
	private static class Bool extends DesktopUtils.Wrapper<Boolean> {
		public Bool(Boolean initialValue) {
			super(initialValue);
		}

		public void or(Boolean value) {
			this.accept(this.get().booleanValue() || value.booleanValue());
		}

		public void and(Boolean value) {
			this.accept(this.get().booleanValue() && value.booleanValue());
		}
	}
}
