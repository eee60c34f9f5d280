/*
 * Drives a GLG bar graph and builds its property editor. The constructor fixes minimum font sizes
 * and tick visibility, creates persisted x-axis numbering settings and resource-backed toggles for
 * ticks, grids and axis labels, and wires observers. init marks the label and tick groups
 * persistent. start looks up the sample count (the data group Factor), installs spinner editors
 * and schedules the first x-axis sync. Numbering edits call autoLabelXAxis, which rewrites every
 * bar label and major tick. Sample-count edits call syncXAxis, which first matches the major-tick
 * count to the sample count. factor stays null until start runs, and getPropertyCategory depends
 * on it.
 */
package com.sybero.desktop.glg.widgets.graphs;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.GlgFontProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyEx;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.config.SpinnerPropertyEditor;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.ObjectDiscovery;
import com.sybero.desktop.util.DesktopUtils;

import java.text.NumberFormat;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

public class BasicBarGraph extends BasicGraph {
	/**
	 * Hint keys under which the numbering settings are persisted with the widget.
	 */
	private static final String HINT_LABEL_INTERVAL = "labelInterval";
	private static final String HINT_INIT_INTERVAL = "initLabelInterval";
	private static final String HINT_X_AXIS_AUTO_NUMBER = "autoNumber";
	private static final String HINT_LABEL_START = "labelStart";
	private static final String HINT_LABEL_INCREMENT = "labelIncrement";

	private static final String HINT_WAS_PERSISTED = "hintWasPersisted";
	/**
	 * The sample-count property, assigned in start. It is null before then.
	 */
	private GlgPropertyInfo factor = null;
	private final PropertyEx<Double> initialLabelValue;
	private final PropertyEx<Double> labelIntervalIncrement;
	private final PropertyEx<Integer> labelInterval;
	private final PropertyEx<Integer> initialLabelIndex;
	private final PropertyEx<Boolean> xAxisMinorVisible;
	private final PropertyEx<Boolean> xAxisMajorVisible;
	private final PropertyEx<Boolean> xAxisLabelVisible;
	private final PropertyEx<Boolean> yAxisLabelVisible;
	private final PropertyEx<Boolean> xAxisMajorLabelsAuto;
	private final PropertyEx<Boolean> xGrid;
	private final PropertyEx<Boolean> yGrid;
	/**
	 * Attached to factor at the end of start, so later sample-count changes re-sync the x axis.
	 */
	private final DataGroupFactorHandler sampleHandler = new DataGroupFactorHandler();
	/**
	 * Default-locale formatter, so bar values such as 1234.5 render with that locale's grouping
	 * and decimal marks.
	 */
	private final NumberFormat labelFormat = NumberFormat.getInstance();
	/**
	 * Shared by every numbering setting, so any value edit relabels the whole x axis.
	 */
	private final Observer xAxisUpdater = (target, value) -> {
		if("propertyValue".equals(value)) {
			autoLabelXAxis();
		}
	};

	public BasicBarGraph(String path, GlgObject container, GlgViewer viewer) {
		super(path, container, viewer);
		// Gives a minimum font size of 6 to both axis titles and both tick-label groups.
		GlgRecord.setDResource(container, "XAxisLabel/MinFontSize", 6);
		GlgRecord.setDResource(container, "YAxisLabel/MinFontSize", 6);
		GlgRecord.setDResource(container, getXLabelGroupPath("XLabel/MinFontSize"), 6);
		GlgRecord.setDResource(container, getYLabelGroupPath("YLabel/MinFontSize"), 6);
		// Forces the x label group and major ticks visible, so autoLabelXAxis alone decides
		// per-bar visibility.
		GlgRecord.setDResource(container, getXLabelGroupPath("Visibility"), 1);
		GlgRecord.setDResource(container, getXMajorGroupPath("Visibility"), 1);
		GlgRecord.setDResource(container, getXMajorGroupPath("MinorFactor"), 1);

		// Defaults are initial index 0, interval 2, start 0.0 and increment 1.0. With these, bars
		// 0, 2 and 4 show "0", "2" and "4", and the odd bars are hidden.
		initialLabelIndex = createIntegerPersistProperty("Initial Label Interval", HINT_INIT_INTERVAL, 0);
		labelInterval = createIntegerPersistProperty("Label Interval", HINT_LABEL_INTERVAL, 2);
		initialLabelValue = createDoublePersistProperty("Initial Bar Value", HINT_LABEL_START, 0.0d);
		labelIntervalIncrement = createDoublePersistProperty("Bar Increment", HINT_LABEL_INCREMENT, 1.0d);

		initialLabelIndex.addObserver(xAxisUpdater);
		labelInterval.addObserver(xAxisUpdater);
		labelIntervalIncrement.addObserver(xAxisUpdater);
		initialLabelValue.addObserver(xAxisUpdater);

		xAxisMajorLabelsAuto = createBooleanPersistProperty("Major Labels", HINT_X_AXIS_AUTO_NUMBER, true);
		xAxisMajorLabelsAuto.addObserver(xAxisUpdater);

		xAxisMajorVisible = createBooleanResourceProperty("Major Ticks", getXMajorGroupPath("Visibility"));
		xAxisMinorVisible = createBooleanResourceProperty("Minor Ticks", getXMinorGroupPath("Visibility"));
		xGrid = createBooleanResourceProperty("X Grid Visible", getXGridGroupPath("Visibility"));
		// Both grid toggles share the short name "Grid Visible" because they sit in separate
		// X-Axis and Y-Axis subcategories.
		xGrid.setHint("hintDisplayName", "Grid Visible", true);
		yGrid = createBooleanResourceProperty("Y Grid Visible", getYGridGroupPath("Visibility"));
		yGrid.setHint("hintDisplayName", "Grid Visible", true);

		xAxisLabelVisible = createBooleanResourceProperty("X Axis Label Visibility", "XAxisLabel/Visibility");
		xAxisLabelVisible.setHint("hintDisplayName", "Label Visible", true);
		// Bottom offsets are negative here, so showing the label widens the offset to at least 45.
		// Example: -30 becomes -45, while -60 is kept. Hiding the label always sets -25.
		xAxisLabelVisible.addObserver((target, value) -> {
			if(Property.isPropertyEvent(value)) {
				boolean visible = xAxisLabelVisible.get();
				GlgPropertyInfo bottomOffset = getResourceProperty("DataArea/OffsetBottom");
				try {
					if(bottomOffset != null) {
						// automatically size offset to accommodate label.
						// keep offset wider for axis with visible label.
						int offset = bottomOffset.getRecord().intValue();
						if(visible) {
							if(offset > -45) {
								bottomOffset.set(-45);
							}
						} else {
							bottomOffset.set(-25);
						}
					}
				} catch(Property.PropertyIOException e) {
				}
			}
		});

		yAxisLabelVisible = createBooleanResourceProperty("Y Axis Label Visibility", "YAxisLabel/Visibility");
		yAxisLabelVisible.setHint("hintDisplayName", "Label Visible", true);
		// Showing the label raises the top offset to at least 35. Example: 20 becomes 35, while 50
		// is kept. Hiding it always sets 15.
		yAxisLabelVisible.addObserver((target, value) -> {
			if(Property.isPropertyEvent(value)) {
				boolean visible = yAxisLabelVisible.get();
				GlgPropertyInfo topOffset = getResourceProperty("DataArea/OffsetTop");
				try {
					if(topOffset != null) {
						// automatically size offset to accommodate label. keep offset wider for axis with
						// label
						int offset = topOffset.getRecord().intValue();
						if(visible) {
							if(offset < 35) {
								topOffset.set(35);
							}
						} else {
							topOffset.set(15);
						}
					}
				} catch(Property.PropertyIOException e) {
				}
			}
		});
	}

	@Override
	public void init() {
		super.init();
		// Runs after super.init so the widget target exists when persistent flags are written.
		persist();
	}

	/**
	 * Clears the data group's Persistent flag on every call. The label and tick groups are set
	 * persistent only when the x label group's flag was still 0. Whether that flag was already set
	 * is stored under HINT_WAS_PERSISTED.
	 */
	private void persist() {
		GlgObject obj = getWidget().getTarget();
		obj.SetDResource(getDataGroupPath("Persistent"), 0.0d);

		int persisted = obj.GetDResource(getXLabelGroupPath("Persistent")).intValue();
		if(persisted == 0) {
			GlgRecord.setDResource(obj, getXLabelGroupPath("Persistent"), 1.0d);
			GlgRecord.setDResource(obj, getXMajorGroupPath("Persistent"), 1.0d);
			GlgRecord.setDResource(obj, getYMajorGroupPath("Persistent"), 1.0d);
			GlgRecord.setDResource(obj, getYLabelGroupPath("Persistent"), 1.0d);
		}

		setHint(HINT_WAS_PERSISTED, persisted != 0 ? true : false, false);
	}

	@Override
	public void start() {
		super.start();
		// Looked up only after super.start, and kept in a field for getPropertyCategory and the
		// sample-count observer.
		factor = getResourceProperty(getDataGroupPath("Factor"));
		GlgPropertyInfo entry = this.getResourceProperty(getDataGroupPath("EntryPoint"));

		setHint(factor, "hintDisplayName", "Samples");
		setHint(entry, "hintDisplayName", "Value");
		SpinnerPropertyEditor.install(factor);

		setHint(getResourceProperty(getDataGroupPath("DataSample/FillColor")), "hintDisplayName", "Bar Color");
		setHint(getResourceProperty(getDataGroupPath("DataSample/EdgeColor")), "hintDisplayName", "Bar Outline");

		SpinnerPropertyEditor.install(getResourceProperty("DataArea/OffsetBottom"),
				getResourceProperty("DataArea/OffsetLeft"), getResourceProperty("DataArea/OffsetRight"),
				getResourceProperty("DataArea/OffsetTop"));

		Boolean persisted = (Boolean)this.getHint(HINT_WAS_PERSISTED);
		if(persisted != null && !persisted) {
		}

		// Deferred to the Swing event queue. The drawing is updated before the first x-axis sync
		// reads its counts.
		SwingUtilities.invokeLater(() -> {
			getWidget().getTarget().Update();
			syncXAxis();
		});

		factor.addObserver(sampleHandler);
	}

	@Override
	public PropertyCategory getPropertyCategory() {
		// Builds a fresh category and fresh font properties on every call, without using
		// BasicGraph's category. The add order is the display order.
		PropertyCategory category = new PropertySupport.PropertyCategoryEx(getName());
		PropertySubcategory graph = new PropertySubcategory("Graph");

		graph.add(name);
		graph.add(this.factor);
		graph.add(this.getResourceProperty(getDataGroupPath("EntryPoint")));
		graph.add(setHint(getResourceProperty("FillColor"), "hintDisplayName", "Background"));
		graph.add(getResourceProperty(getDataGroupPath("DataSample/FillColor")));
		graph.add(getResourceProperty(getDataGroupPath("DataSample/EdgeColor")));
		category.add(graph);

		PropertySubcategory axis = new PropertySubcategory("X-Axis");
		axis.add(setHint(getResourceProperty("XAxisLabel/String"), "hintDisplayName", "Label"));
		axis.add(xAxisLabelVisible);
		axis.add(new GlgFontProperty(getResourceProperty("XAxisLabel/FontType"),
				getResourceProperty("XAxisLabel/FontSize"), "X Axis Label Font", "Label Font"));
		axis.add(xGrid);
		axis.add(initialLabelValue);
		axis.add(labelIntervalIncrement);
		axis.add(initialLabelIndex);
		axis.add(labelInterval);
		axis.add(xAxisMajorVisible);
		axis.add(xAxisMajorLabelsAuto);
		axis.add(new GlgFontProperty(getResourceProperty("XAxisLabel/FontType"),
				getResourceProperty("XAxisLabel/FontSize"), "X Axis Label Font", "Label Font"));
		axis.add(new GlgFontProperty(getResourceProperty(getXLabelGroupPath("XLabel/FontType")),
				getResourceProperty(getXLabelGroupPath("XLabel/FontSize")), "X Axis Font", "Major Label Font"));
		axis.add(xAxisMinorVisible);
		category.add(axis);

		PropertySubcategory yaxis = new PropertySubcategory("Y-Axis");

		yaxis.add(getResourceProperty("High"));
		yaxis.add(getResourceProperty("Low"));
		yaxis.add(setHint(getResourceProperty("YAxisLabel/String"), "hintDisplayName", "Label"));
		yaxis.add(yAxisLabelVisible);
		yaxis.add(new GlgFontProperty(getResourceProperty("YAxisLabel/FontType"),
				getResourceProperty("YAxisLabel/FontSize"), "Y Axis Label Font", "Label Font"));

		yaxis.add(yGrid);
		yaxis.add(setHint(getResourceProperty(getYLabelGroupPath("Factor")), "hintDisplayName",
				"Major Ticks"));
		yaxis.add(setHint(getResourceProperty(getYLabelGroupPath("MinorFactor")), "hintDisplayName",
				"Minor Ticks"));
		yaxis.add(new GlgFontProperty(getResourceProperty(getYLabelGroupPath("YLabel/FontType")),
				getResourceProperty(getYLabelGroupPath("YLabel/FontSize")), "Y Axis Font", "Major Tick Font"));
		yaxis.add(getResourceProperty(getYLabelGroupPath("YLabel/Format")));
		category.add(yaxis);

		PropertySubcategory da = new PropertySubcategory("Data Area");
		da.add(setHint(getResourceProperty("DataArea/FillColor"), "hintDisplayName", "Background"));
		da.add(getResourceProperty("DataArea/GradientType"));
		da.add(getResourceProperty("DataArea/GradientColor"));
		da.add(getResourceProperty("DataArea/OffsetTop"));
		da.add(getResourceProperty("DataArea/OffsetBottom"));
		da.add(getResourceProperty("DataArea/OffsetLeft"));
		da.add(getResourceProperty("DataArea/OffsetRight"));
		category.add(da);

		// Installed on each call, for the label-group offsets and the y tick factors.
		SpinnerPropertyEditor.install(getResourceProperty(getYLabelGroupPath("OffsetTop")),
				getResourceProperty(getYLabelGroupPath("OffsetBottom")),
				getResourceProperty(getYLabelGroupPath("OffsetLeft")),
				getResourceProperty(getXLabelGroupPath("OffsetBottom")),
				getResourceProperty(getXLabelGroupPath("OffsetLeft")),
				getResourceProperty(getXLabelGroupPath("OffsetRight")),
				getResourceProperty(getYLabelGroupPath("Factor")), getResourceProperty(getYLabelGroupPath("MinorFactor")));

		return category;
	}

	@Override
	protected ObjectDiscovery createDiscovery() {
		// Keeps indexed children such as DataSample0 or XLabel3 out of recursive discovery. The
		// XLabel and XMajorTick children are addressed by index in autoLabelXAxis instead.
		ObjectDiscovery discovery = super.createDiscovery();
		discovery.addRecursiveExclusion("DataGroup/DataSample\\d.*");
		discovery.addRecursiveExclusion("XLabelGroup.*/XLabel\\d.*");
		discovery.addRecursiveExclusion("XMajorGroup.*/XMajorTick\\d.*");
		discovery.addRecursiveExclusion("XMinorGroup.*/XMinorGroup\\d.*");
		discovery.addRecursiveExclusion("XGridGroup.*/XGrid\\d.*");
		return discovery;
	}

	@Override
	protected String getDataGroupPath() {
		return "DataGroup";
	}

	@Override
	protected String getXLabelGroupPath() {
		return "XLabelGroup";
	}

	@Override
	protected String getXGridGroupPath() {
		return "XGridGroup";
	}

	@Override
	protected String getYGridGroupPath() {
		return "YGridGroup";
	}

	@Override
	protected String getYLabelGroupPath() {
		return "YLabelGroup";
	}

	@Override
	protected String getXMajorGroupPath() {
		return "XMajorGroup";
	}

	@Override
	protected String getYMajorGroupPath() {
		return "YMajorGroup";
	}

	/**
	 * Only this first minor group's Visibility is bound to the Minor Ticks toggle.
	 */
	@Override
	protected String getXMinorGroupPath() {
		return "XMinorGroupOne";
	}

	@Override
	protected String getYMinorGroupPath() {
		return "YMinorGroupOne";
	}

	/**
	 * Relabels at once when the major-tick count already equals the sample count. Otherwise it
	 * copies the sample count into the tick factor, for example 10 samples and 8 ticks gives 10.
	 * It then updates the drawing, syncs the model and relabels later on the Swing thread.
	 */
	protected void syncXAxis() {
		String xMajorFactor = getXMajorGroupPath("Factor");
		GlgObject obj = getWidget().getTarget();
		int sampleCount = obj.GetDResource(getDataGroupPath("Factor")).intValue();
		int labelCount = obj.GetDResource(xMajorFactor).intValue();
		if(sampleCount == labelCount) {
			autoLabelXAxis();
		} else {
			obj.SetDResource(xMajorFactor, sampleCount);
			DesktopUtils.scheduleSwing(() -> {
				obj.Update();
				syncToGlgModel();
				autoLabelXAxis();
			});
		}
	}

	/**
	 * A label interval of zero is treated as 1. The bar at index i is always given the text start + i * increment,
	 * whatever the initial index. The initial index and interval only decide visibility. Example:
	 * count 6, initial index 1, interval 2, start 10, increment 5. Bars 1, 3 and 5 show "15", "25"
	 * and "35", and bars 0, 2 and 4 are hidden along with their major ticks.
	 */
	protected void autoLabelXAxis() {
		GlgObject obj = getWidget().getTarget();
		boolean autoLabel = xAxisMajorLabelsAuto.get();
		int interval = labelInterval.get();
		int initialIndex = initialLabelIndex.get();
		// A negative initial index is clamped to 0, so labeling then starts from the first bar.
		initialIndex = Math.max(0, initialIndex);
		double start = initialLabelValue.get();
		double increment = labelIntervalIncrement.get();

		// Bar values are built by repeated addition rather than start + i * increment, so
		// fractional increments can drift in the last digits.
		double value = start;
		// The bar count comes from the data group Factor, not from the major-tick count, which
		// syncXAxis keeps equal to it.
		int count = obj.GetDResource(getDataGroupPath("Factor")).intValue();
		for(int i = 0; i < count; i++) {
			int textValue = 0;
			if(i >= initialIndex) {
				int dif = i;
				if(dif >= 0) {
					dif -= initialIndex;
					if(interval == 0 || dif % interval == 0) {
						textValue = 1;
					}
				}
			}

			// The label and tick are found by appending the index to the child name. Example:
			// index 3 addresses the XLabel3 child of the label group.
			GlgObject label = obj.GetResourceObject(getXLabelGroupPath("XLabel") + i);
			// When automatic labels are off, the text is blanked but visibility is still computed.
			label.SetSResource("String", autoLabel ? labelFormat.format(value) : "");
			label.SetDResource("Visibility", textValue != 0 ? 1.0d : 0.0d);

			GlgObject majorTick = obj.GetResourceObject(getXMajorGroupPath("XMajorTick") + i);
			majorTick.SetDResource("Visibility", textValue != 0 ? 1.0d : 0.0d);

			value += increment;
		}
	}

	/**
	 * Registered on factor in start, and re-syncs the x axis on each sample-count value change.
	 */
	protected class DataGroupFactorHandler implements Observer {
		@Override
		public void update(Observable target, Object message) {
			if("propertyValue".equals(message)) {
				syncXAxis();
			}
		}
	}
}
