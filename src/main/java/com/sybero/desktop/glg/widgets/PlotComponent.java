/*
 * Presents one plot of a realtime chart as an editable widget. It registers the plot's GLG
 * resources as properties, renames them for display and groups them into a property category and
 * model, including a Linked Y-Axis choice. Publication events reach the plot through a
 * PlotEventCache. Enabling and pausing switch that cache on or off, and batch() drains it and
 * keeps the newest timestamp. setYAxis, the linked-axis property and the GLG linked axis are kept
 * in step: each change to one refreshes the axis enumeration and the property category.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.Property.PropertyIOException;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.AbstractGlgRecordProperty.GlgBooleanProperty;
import com.sybero.desktop.config.AbstractGlgRecordProperty.GlgDoubleProperty;
import com.sybero.desktop.config.AbstractGlgRecordProperty.GlgStringProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyEx.EnumDelegateProperty;
import com.sybero.desktop.config.PropertySupport.PropertyCategoryEx;
import com.sybero.desktop.glg.DataType;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.Tag.TagInfo;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent.ChartType;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.Timestamp;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import static com.sybero.desktop.glg.GlgUtils.safelySet;
import static com.sybero.desktop.util.DesktopUtils.safely;
import static java.util.Optional.ofNullable;

public class PlotComponent extends SubWidgetComponent {

	public static final String		TYPE					= "Plot";

	/**
	 * Serves both as the name of the GLG resource that holds the plot's linked axis and as the
	 * name of the enum property that edits it.
	 */
	public static final String PROPERTY_LINKED_Y_AXIS = "LinkedYAxis";

	/**
	 * Subcategory of the currently linked Y axis, or null when no axis is linked. setYAxis swaps
	 * it in and out of the category.
	 */
	private PropertySubcategory yaxis = null;

	private final PropertyCategory	category;
	private final PropertyModel		model;

	private final GlgDoubleProperty	value;
	private final GlgDoubleProperty	timestamp;
	private final GlgStringProperty	annotation;

	protected final GlgBooleanProperty antiAlias;

	protected final LinkedYAxisProperty yAxisLink;

	private final GlgRecord	plot;
	private final String			plotName;
	private final String			path;
	private final String			chartPath;

	/**
	 * Together with isEnabled(), this decides through isRunnable() whether the event cache is
	 * enabled.
	 */
	private boolean paused = false;
	/**
	 * Result of the last batch() that ran while enabled. It is reset to null by clear() and may
	 * also be null when a batch returns no timestamp.
	 */
	private Timestamp latest = null;
	private final PlotEventCache cache;

	public PlotComponent(String parentPath, RealtimeChartComponent parent, GlgObject object) {
		super(parent, object, TYPE);

		this.plot = new GlgRecord(object);

		addResource(this.antiAlias = new GlgBooleanProperty("AntiAliasing", "AntiAliasing", plot));
		this.antiAlias.setValue("hintDisplayName", "AntiAliasing", true);
		this.antiAlias.setValue("supportsPublication", false);
		this.antiAlias.getRecord().setValue(DataType.class.getSimpleName(), DataType.Numeric);

		this.path = NaPathUtils.build(parentPath, plot.getName());
		// Display form of the plot name used by getName(), with '#' shown as a space.
		this.plotName = plot.getName().replace("#", " ");

		this.chartPath = parent.getRootPath();

		addResource(this.annotation = new GlgStringProperty(getRecord(object, "Annotation", "PlotAnnotation").get()));
		addResource(this.value = new GlgDoubleProperty(getRecord(object, "ValueEntryPoint").get()));
		addResource(this.timestamp = new GlgDoubleProperty(getRecord(object, "TimeEntryPoint").get()));

		this.yAxisLink = new LinkedYAxisProperty(PROPERTY_LINKED_Y_AXIS);
		this.yAxisLink.setValue("hintDisplayName", "Linked Y-Axis");
		this.yAxisLink.addObserver(this);

		rename(this.value, "Value");
		rename("EdgeColor", "Color");
		rename("FilterPrecision", "Filter Precision (px)");

		rename(annotation, "Label");
		rename("AutoScaleHigh", "High Bound");
		rename("AutoScaleLow", "Low Bound");
		rename("AutoScaleDelta", "Delta");

		String bufferSizePath = createPath(chartPath, "BufferSize");

		// The timestamp entry point is only editable for XY plots, where it becomes the X
		// coordinate.
		this.timestamp.setApplicable(false);
		if (getParent().getChartType() == ChartType.XYPlot) {
			rename(this.timestamp, "X");
			rename(this.value, "Y");

			this.timestamp.setApplicable(true);
			// For an XY plot whose timestamp record cannot be published, the timestamp is still
			// given a "Publication" tag.
			if (!this.timestamp.isPublicationSupported())
				this.timestamp.setDataTagInfo(new TagInfo("Publication"));
		}
		else {
			rename(this.value, "Value");

			// In non-XY charts, a change of the value's tag can alter how the chart is built. This
			// observer rebuilds the chart and resets its X axis.
			this.value.addObserver((o, arg) -> {
				if (DesktopUtils.isPropertyEvent(arg)) {

					String valuePublication = this.value.getRecord().getPublicationName();
					String timestampPublication = this.timestamp.getRecord().getPublicationName();

					if ("propertyTag".equals(arg)) {
						RealtimeChartComponent parentChart = getParent();
						GlgPropertyInfo bufferProperty = parentChart.getResourceProperty(bufferSizePath);
						if (bufferProperty != null) {
							GlgRecord bufferRecord = bufferProperty.getRecord();
							Number bufferSize = bufferRecord.getNumber();
							// Temporarily invalidate the buffer size so the chart rebuilds, then restore it
							DesktopUtils.scheduleSwing(() -> {
									bufferRecord.setValue(-1);
									parentChart.setupHierarchy();
									bufferRecord.setValue(bufferSize);
								});
						}
						// When the value has lost its publication and the two differ, the
						// timestamp tag is cleared so it is not left tagged on its own.
						if (!Objects.equals(valuePublication, timestampPublication)) {
							if (valuePublication == null || valuePublication.isEmpty()) this.timestamp.setDataTagInfo(TagInfo.Empty);
						}
						// The X axis is reset after every retag, whether or not a BufferSize
						// resource was found.
						XAxisComponent xaxis = parentChart.getXAxis();
						if (xaxis != null) xaxis.reset();
					}
				}
			});
		}

		// "Enabled" is optional on the plot object and is only exposed when present.
		GlgPropertyInfo enabledProperty = getResourceProperty("Enabled");
		if (enabledProperty != null) addResource(new GlgBooleanProperty(enabledProperty));

		this.category = new PropertyCategoryEx(getName());
		PropertySubcategory general = new PropertySubcategory("General");
		// Both annotation names are listed because the annotation record is looked up under either
		// name.
		add(this, general, "Enabled", "TimeEntryPoint", "ValueEntryPoint", "Annotation", "PlotAnnotation", "IncludeZero", "PlotType");
		general.add(this.yAxisLink);

		// Collects the subcategory of the axis selected at construction, if the link property's
		// value is a YAxisEnumValue with a non-null axis.
		DesktopUtils.Wrapper<PropertySubcategory> linked = new DesktopUtils.Wrapper<>();
		DesktopUtils.forType(yAxisLink.get(), YAxisEnumValue.class, selected -> {
			ofNullable(selected.getAxis()).ifPresent(y -> linked.accept(y.getPropertySubcategory()));
		});

		PropertySubcategory autoScaling = new PropertySubcategory("Auto Scaling");
		add(this, autoScaling, "AutoScaleHigh", "AutoScaleLow", "AutoScaleDelta");

		PropertySubcategory formatting = new PropertySubcategory("Formatting");
		add(this, formatting, "EdgeColor", "LineWidth", "LineWidth");

		PropertySubcategory filtering = new PropertySubcategory("Filtering");
		add(this, filtering, "FilterType", "FilterPrecision");

		this.category.add(general);
		// Subcategories appear as General, the linked Y axis (if any), Formatting, Auto Scaling,
		// then Filtering.
		linked.optionally().ifPresent(yaxis -> this.category.add(this.yaxis = yaxis));
		this.category.add(formatting);
		this.category.add(autoScaling);
		this.category.add(filtering);

		// Created only after the entry-point resources are registered, because the cache
		// constructor looks up ValueEntryPoint, TimeEntryPoint and the parent's BufferSize.
		this.cache = new PlotEventCache(this);

		model = new PropertyModel(getName());
		model.add(category);

		GlgUtils.substituteProperties(model);
	}

	/**
	 * The label follows the publication only while it still matches the old publication name,
	 * compared case-insensitively. For example, label "temp" with old publication "TEMP" becomes
	 * "pressure" when subscribing to "pressure", but a custom label is kept. The old name is read
	 * before the tag is replaced.
	 */
	public void addSubscription(String publicationName) {
		String annotation = this.annotation.get();
		String publication = ofNullable(this.value.getRecord().getPublicationName()).orElse("");
		this.value.setDataTagInfo(new TagInfo("Publication", publicationName));
		if (publication.equalsIgnoreCase(annotation)) safelySet(this.annotation, publicationName);
	}

	public void removeSubscription() {
		this.value.setDataTagInfo(new TagInfo("Publication", ""));
		safelySet(this.annotation, "");
	}

	/**
	 * Unlike removeSubscription, this leaves the value with an empty tag rather than an empty
	 * publication name.
	 */
	public void literal() {
		this.value.setDataTagInfo(TagInfo.Empty);
		safelySet(this.annotation, "");
	}

	public String getPublicationName() {
		return this.value.getPublicationName();
	}

	/**
	 * Empties the chart's sample array by deleting its bottom object until the size reaches zero.
	 * Nothing happens to the array when the "Array" resource is missing.
	 */
	public void clear() {
		this.latest = null;
		ofNullable(getWidget().getTarget().GetResourceObject("Array")).ifPresent(array -> {
			while (array.GetSize() > 0) array.DeleteBottomObject();
		});
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		// The XOR makes this a no-op unless the flag actually changes. The cache then follows
		// isRunnable().
		if (paused ^ isPaused()) {
			this.paused = paused;
			setRunning(isRunnable());
		}
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Same change-only rule as setPaused. Disabling the plot also disables the cache, so
		// incoming events are queued instead of batched.
		if (enabled ^ isEnabled()) {
			super.setEnabled(enabled);
			setRunning(isRunnable());
		}
	}

	protected synchronized void setRunning(boolean running) {
		this.cache.setEnabled(running);
	}

	@Override
	public void batch() {
		super.batch();
		// Only drains the cache while enabled. A paused plot keeps its cache disabled, so its
		// events wait in the cache's queue rather than the batch buffer.
		if (isEnabled()) this.latest = this.cache.apply();
	}

	public Timestamp getTimestamp() {
		return this.latest;
	}

	@Override
	public final RealtimeChartComponent getParent() {
		return (RealtimeChartComponent) super.getParent();
	}

	/**
	 * Returns null when the plot has no LinkedYAxis resource.
	 */
	public GlgObject getLink() {
		GlgObject link = null;
		if (plot.hasResource(PROPERTY_LINKED_Y_AXIS)) {
			link = plot.getResource(PROPERTY_LINKED_Y_AXIS);
		}
		return link;
	}

	/**
	 * With null, the GLG link is cleared, the axis subcategory is removed and the enumeration is
	 * rebuilt with None first. Otherwise the axis is linked and its subcategory replaces the
	 * previous one. Both paths end by recomputing the enumeration and the selected value from the
	 * GLG link.
	 */
	public void setYAxis(YAxisComponent yaxis) {
		if (yaxis == null) {
			this.setYAxisGLGImpl((GlgObject) null);
			this.category.remove(this.yaxis);
			this.yAxisLink.unlink();
			this.firePropertyChange(new PropertyChangeEvent(this.yAxisLink, "propertyValue", null, this.yAxisLink));
		}
		else {
			if (this.yaxis != null) this.category.remove(this.yaxis);
			this.setYAxisGLGImpl(yaxis.getWidget().getTarget());
			this.category.add(this.yaxis = yaxis.getPropertySubcategory());
		}
		this.yAxisLink.updateEnumeration();
	}

	private void setYAxisGLGImpl(GlgObject yaxis) {
		GlgObject target = this.plot.getTarget();
		RealtimeChartComponent parent = this.getParent();
		// The chart hierarchy is set up again so the new axis link takes effect before listeners
		// are told.
		target.SetLinkedAxis(null, yaxis, null);
		parent.setupHierarchy();
		this.firePropertyChange(new PropertyChangeEvent(this.yAxisLink, "propertyValue", null, this.yAxisLink));
	}

	@Override
	public String getWidgetpath() {
		return path;
	}

	@Override
	public void init() {
		super.init();
		// Starting the cache registers it as the publication handler of the entry-point records.
		this.cache.start();
		ChartType chartType = this.getParent().getChartType();
		// Charts other than XY and Indexed do not take the timestamp from the tag, so its tag
		// fields are blanked.
		if (chartType != ChartType.XYPlot && chartType != ChartType.Indexed) {
			this.timestamp.getRecord().getDataTag().setFields("", "");
		}
	}

	@Override
	public void start() {
		super.start();

		// Anti-aliasing is switched off whenever the plot starts.
		safely(() -> this.antiAlias.set(false));

		GlgRecord value = this.value.getRecord();
		if (!value.isPublicationSupported()) {
			value.getDataTag().setFields("Publication", "");
		}

		// Non-XY charts get fixed filter settings on every start.
		if (getParent().getChartType() != ChartType.XYPlot) {
			getResourceProperty("FilterType").getRecord().setValue(1);
			getResourceProperty("FilterPrecision").getRecord().setValue(2);
		}

		ofNullable(getResourceProperty("AutoScaleDelta")).ifPresent(delta -> {
			DesktopUtils.safely(() -> {
				// A negative auto-scale delta is replaced by 1.0. A zero or positive delta is
				// kept.
				if (delta.getRecord().getNumber().doubleValue() < 0.0d) {
					delta.getRecord().setValue(1.0d);
				}
			});
		});
	}

	@Override
	public void dispose() {
		super.dispose();
		// The cache is disposed after the widget so its handlers and buffers are released last.
		this.cache.dispose();
	}

	public PropertyModel getPropertyModel() {
		return model;
	}

	@Override
	public String getName() {
		String annotation = this.annotation.getRecord().getText();
		return plotName + (annotation.isEmpty() ? "" : ": " + annotation);
	}

	protected boolean isRunnable() {
		return this.isEnabled() && !this.isPaused();
	}

	/**
	 * Placeholder for "no linked axis", with ordinal 0 and a null axis.
	 */
	public static final EnumValue None = new YAxisEnumValue(null, 0);

	/**
	 * Enum property listing one entry per Y axis of the parent chart, with ordinals from 1. It is
	 * preceded by None only while None is the value being kept.
	 */
	class LinkedYAxisProperty extends EnumDelegateProperty {

		private final List<EnumValue> enumeration = new ArrayList<>(Arrays.asList(new EnumValue[] {None}));
		private EnumValue value = None;

		public LinkedYAxisProperty(String name) {
			super(name);
			// Built with null, so the first list holds only the parent's axes and the value comes
			// from the current GLG link.
			this.updateEnumerationImpl(null);
		}

		@Override
		public void set(EnumValue value) throws PropertyIOException {
			this.validatePropertyValue(value);
			this.value = value;

			boolean enumerationChanged = false;

			try {
				// Choosing an axis while None is listed rebuilds the list without None. Choosing
				// None keeps it. Failures of this refresh are ignored.
				EnumValue key = this.getEnumeration()[0];
				if (None.equals(key)) enumerationChanged = this.updateEnumerationImpl(this.get());
			} catch (Exception ignored) {
			}

			if (value instanceof YAxisEnumValue) {
				YAxisComponent axis = ((YAxisEnumValue) value).getAxis();
				// setYAxis changes the GLG link and recomputes the value from it, which can
				// override the value stored above.
				PlotComponent.this.setYAxis(axis);
			}

			if (enumerationChanged) this.sendNotification("propertyEnumeration");
			this.sendNotification("propertyValue");
			this.sendNotification("propertyCommit");
		}

		public EnumValue[] getEnumeration() {
			return enumeration.toArray(new EnumValue[enumeration.size()]);
		}

		public int size() {
			return this.enumeration.size();
		}

		@Override
		public EnumValue get() {
			return this.value;
		}

		public void unlink() {
			if (this.updateEnumerationImpl(None)) this.sendNotification("propertyEnumeration");
		}

		public void updateEnumeration() {
			if (this.updateEnumerationImpl(this.get())) this.sendNotification("propertyEnumeration");
		}

		/**
		 * Rebuilds the list and selects the entry whose axis widget target is the very object the
		 * plot is linked to, or else the first entry. For example, with axes A and B, a link to B
		 * and an old value of None, the list becomes [None, A(1), B(2)] and the value is B. The
		 * method returns whether the list differs from the previous one.
		 */
		public boolean updateEnumerationImpl(EnumValue oldValue) {
			Collection<YAxisComponent> axes = PlotComponent.this.getParent().getYAxisList();
			List<EnumValue> newEnumeration = new ArrayList<>();

			if (oldValue != null && None.equals(oldValue)) {
				newEnumeration.add(None);
			}

			int ix = 1;
			for (YAxisComponent axis : axes) {
				newEnumeration.add(new YAxisEnumValue(axis, ix++));
			}

			EnumValue[] newElements = newEnumeration.toArray(new EnumValue[newEnumeration.size()]);
			GlgObject link = PlotComponent.this.getLink();
			EnumValue newValue = newElements[0];
			if (link != null) {
				// The loop condition stops the scan once a candidate other than the first entry
				// has been chosen.
				for (int n = 0; n < newElements.length && newValue == newElements[0]; n++) {
					if (newElements[n] instanceof YAxisEnumValue) {
						YAxisEnumValue candidate = (YAxisEnumValue) newElements[n];
						YAxisComponent axis = candidate.getAxis();
						if (axis != null) {
							GlgObject axisObject = axis.getWidget().getTarget();
							if (link == axisObject) newValue = candidate;
						}
					}
				}
			}

			// The stored list is replaced only when it changed, so callers send
			// "propertyEnumeration" only then.
			boolean enumerationChanged = !this.enumeration.equals(newEnumeration);

			if (enumerationChanged) {
				this.enumeration.clear();
				this.enumeration.addAll(newEnumeration);
			}

			this.value = newValue;

			return enumerationChanged;
		}
	}

	/**
	 * Enum entry that wraps a Y axis. It is labelled with the axis name, or "None" when the axis
	 * is null.
	 */
	public static class YAxisEnumValue extends EnumValue {

		private final YAxisComponent axis;

		public YAxisEnumValue(YAxisComponent axis, int ordinal) {
			super(ordinal, axis == null ? "None" : axis.getName());
			this.axis = axis;
		}

		@Override
		public String toString() {
			return axis == null ? "None" : axis.toString();
		}

		public YAxisComponent getAxis() {
			return this.axis;
		}
	}
}
