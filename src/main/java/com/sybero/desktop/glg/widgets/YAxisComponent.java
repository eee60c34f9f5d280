/*
 * Wraps one Y axis of a realtime chart as an editable sub-widget and builds a property model for
 * it. The constructor gathers the axis range, label format, label, visibility and position
 * resources into one subcategory, and the chart's four offsets into a second subcategory. The
 * finished model is then passed through GlgUtils.substituteProperties. Any value edit to Low or
 * High makes each plot rewrite its AutoScaleDelta. Edits to the axis label retitle the first
 * subcategory through getName.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;

import java.util.Observer;

public class YAxisComponent extends SubWidgetComponent {

	public static final String LOW = "Low";
	public static final String HIGH = "High";
	private final PropertySubcategory general;
	private final PropertySubcategory offsets;
	private final PropertyCategory category;
	private final PropertyModel model;
	public static final String TYPE = "YAxis";
	private final GlgRecord yaxis;
	private final String axisName;
	private final String path;

	public YAxisComponent(String widgetpath, RealtimeChartComponent comp, GlgObject obj) {
		super(comp, obj, TYPE);
		yaxis = new GlgRecord(obj);
		path = NaPathUtils.build(widgetpath, yaxis.getName());
		// Must run before getName is used for the category on the next statements, because getName
		// reads axisName. Example: "YAxis#2" becomes "YAxis 2", then "Y-Axis 2".
		axisName = yaxis.getName().replace("#", " ").replace("YAxis", "Y-Axis");

		category = new PropertySupport.PropertyCategoryEx(getName());
		general = new PropertySubcategory(axisName);
		category.add(general);

		// re-applies the plots' auto scale delta whenever the axis range changes
		Observer yAxisRangeValueListener = (target, arg) -> {
			// Only value-change notifications matter here; other messages are ignored.
			if("propertyValue".equals(arg)) {
				try {
					for(PlotComponent p : comp.getPlots()) {
						GlgPropertyInfo autoScale = p.getParentResourceProperty("AutoScaleDelta");
						if(autoScale != null) {
							GlgRecord record = autoScale.getRecord();
							// Writes each plot's current AutoScaleDelta back to itself, so the
							// delta is applied again against the new range.
							record.setValue(record.getNumber());
						}
					}
				} catch(Exception ex) {
				}
			}
		};

		// Low and High are wrapped only when their records exist, and both share the same range
		// listener.
		getRecord(obj, LOW).ifPresent(rec -> {
			AbstractGlgRecordProperty.GlgDoubleProperty r = new AbstractGlgRecordProperty.GlgDoubleProperty(rec);
			r.addObserver(yAxisRangeValueListener);
			addResource(r);
		});
		getRecord(obj, HIGH).ifPresent(rec -> {
			AbstractGlgRecordProperty.GlgDoubleProperty r = new AbstractGlgRecordProperty.GlgDoubleProperty(rec);
			r.addObserver(yAxisRangeValueListener);
			addResource(r);
		});
		getRecord(obj, "LabelFormat")
				.ifPresent(rec -> addResource(new AbstractGlgRecordProperty.GlgStringProperty(rec)));
		rename("AxisLabelString", "Label");
		GlgPropertyInfo info = getResourceProperty("AxisLabelString");
		if(info != null) {
			// The title is set once now and again on every property event, so the heading tracks
			// label edits.
			general.setDisplayName(this.toString());
			info.addObserver((target, arg) -> {
				if(DesktopUtils.isPropertyEvent(arg)) {
					general.setDisplayName(this.toString());
				}
			});
		}
		// Only the named resources go into the general subcategory, in the order listed.
		add(this, general, HIGH, LOW, "LabelFormat", "Visibility", "AxisLabelString", "YAxisPosition", "AxisPosition");

		offsets = new PropertySubcategory("Offsets");
		category.add(offsets);
		// Offsets are resolved against the parent chart and its widget path, not against this
		// axis's path.
		add(comp, widgetpath, offsets, "OffsetTop", "OffsetBottom", "OffsetLeft", "OffsetRight");
		model = new PropertyModel(getName());
		model.add(category);
		GlgUtils.substituteProperties(model);
	}

	@Override
	public final RealtimeChartComponent getParent() {
		return (RealtimeChartComponent)super.getParent();
	}

	@Override
	public String getWidgetpath() {
		// Built once in the constructor by joining the widget path with the axis record's name.
		return path;
	}

	public PropertyModel getPropertyModel() {
		return model;
	}

	public PropertySubcategory getPropertySubcategory() {
		return general;
	}

	@Override
	public String getName() {
		GlgPropertyInfo info = getResourceProperty("AxisLabelString");
		String label = (info == null) ? "" : info.getRecord().getText();
		// Example: axis "Y-Axis 2" with label "Pressure" gives "Y-Axis 2: Pressure". A missing or
		// empty label gives just "Y-Axis 2".
		return axisName + ((label.isEmpty()) ? "" : ": " + label);
	}
}
