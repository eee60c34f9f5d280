/*
 * Exposes a realtime chart's X axis as a sub-widget with its own property model. The constructor
 * reads the parent chart type to decide which axis resources become editable properties and which
 * unit their labels name. It then groups them under one category and one subcategory. The
 * milliseconds property is the parent's own object, so hints set here also appear on the parent.
 * init ends with reset, which sets the axis end value to zero.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.AbstractGlgRecordProperty;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyEx;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent.ChartType;

import java.net.MalformedURLException;
import java.net.URL;

public class XAxisComponent extends SubWidgetComponent {

    public static final String SPAN = "Span";
    public static final String TIME_FORMAT = "TimeFormat";
    public static final String MILLISECOND_FORMAT = "MilliSecFormat";
    public static final String END_VALUE = "EndValue";

    private final PropertySubcategory general;
    private final PropertyCategory category;
    private final PropertyModel model;

    public static final String TYPE = "XAxis";

    /**
     * Record over the axis object; reset writes the end value through it.
     */
    private final GlgRecord xAxis;
    private final PropertyEx<Boolean> millisecondsVisible;
    private final String axisName;
    private final String path;

    protected static final String TIME_FORMAT_TOOLTIP = "<html>" +
            "Time formatting for the timestamps." +
            "<br>Default uses %X, representing Time." +
            "<br>E.g., \"14:55:02\" or \"12:55:02 PM\" depending on PC localization settings." +
            "<br>%T displays ISO-8601 Time. For complex formats, you may use \"%n\" to create" +
            "<br>new lines within the format." +
            "<br><br>For details about time formats, see <a href=\"#\">http://www.cplusplus.com/reference/ctime/strftime/</a> by clicking property label.";

    protected static final String MILLISECONDS_FORMAT_TOOLTIP = "<html>" +
            "Sets a format that will append milliseconds to the Time Format." +
            "<br>Examplesoft recommends using a Time Format of %T when providing" +
            "<br>a Millisecond Format value to append." +
            "<br><br>For more details about text formatting, see <a href=\"#\">https://en.wikipedia.org/wiki/Printf_format_string</a> by clicking property label.";

    public XAxisComponent(final String path, final RealtimeChartComponent parent, final GlgObject widget) {
        super(parent, widget, TYPE);
        xAxis = new GlgRecord(widget);
        this.path = path;
        this.axisName = "X-Axis";

        final ChartType chartType = getParent().getChartType();

        // Ruler charts get no editable span. Other charts register the span as a double and label
        // span and intervals in seconds.
        if (chartType != ChartType.Ruler) {

            getRecord(widget, SPAN).ifPresent(span -> {
                addResource(new AbstractGlgRecordProperty.GlgDoubleProperty(span));
                rename(SPAN, "Span (seconds)");
                rename("MajorInterval", "Major Interval (seconds)");
                rename("MinorInterval", "Minor Interval (seconds)");
            });
        }

        // Indexed charts relabel the same three entries in indices, replacing the seconds labels
        // set just above, and get no time format property. Every other chart type gets that
        // property, with a help link on its label.
        if (chartType == ChartType.Indexed) {
            rename(SPAN, "Span (indicies)");
            rename("MajorInterval", "Major Interval (indicies)");
            rename("MinorInterval", "Minor Interval (indicies)");
        } else {
            getRecord(widget, TIME_FORMAT).ifPresent(timestamp -> {
                GlgPropertyInfo timestampProperty = new AbstractGlgRecordProperty.GlgStringProperty(timestamp);
                timestampProperty.setValue("hintDisplayName", "<html>Time Format <a href=\"#\">(Help)</a>");
                timestampProperty.setValue("hintToolTip", TIME_FORMAT_TOOLTIP);
                try {
                    // A malformed link is ignored, and the property is still added without it.
                    timestampProperty.setValue("tooltipUrlLink",
                            new URL("http://www.cplusplus.com/reference/ctime/strftime/"));
                } catch (MalformedURLException e1) {
                    // Do nothing, if it doesnt work it doesnt work.
                }
                addResource(timestampProperty);
            });
        }

        getRecord(widget, END_VALUE)
                .ifPresent(record -> {
                    AbstractGlgRecordProperty.GlgDoubleProperty property = new AbstractGlgRecordProperty.GlgDoubleProperty(record);
                    addResource(property);
                });
        // This is the same object the parent holds, so the tooltip set on the next line also
        // applies to the parent's property.
        millisecondsVisible = parent.millisecondsVisible;
        millisecondsVisible.setValue("hintToolTip", "Append milliseconds to timestamp?");

        // Property category to organize the widget properties.
        category = new PropertySupport.PropertyCategoryEx(getName());

        // Add Subcategories for more grouping.
        general = new PropertySubcategory(axisName);
        category.add(general);

        // Entries go into the subcategory in this order; High and Low are added only for XY plots.
        add(this, general, SPAN, TIME_FORMAT);
        general.add(millisecondsVisible);
        if (chartType == ChartType.XYPlot) {
            add(this, general, "High", "Low");
        }

        add(this, general, "MajorInterval", "MinorInterval", "XAxisType", "XAxisPosition", "AxisPosition", "Visibility",
                "Inversed");

        model = new PropertyModel(getName());
        model.add(category);

        GlgUtils.substituteProperties(model);
    }

    /**
     * Narrows the parent to the realtime chart given to the constructor.
     */
    @Override
    public final RealtimeChartComponent getParent() {
        return (RealtimeChartComponent) super.getParent();
    }

    /**
     * Only the end value is cleared to 0 on the axis record; the other axis settings keep their
     * values.
     */
    @Override
    public void reset() {
        xAxis.setValue(END_VALUE, Double.valueOf(0.));
    }

    /**
     * Ends with reset, so a newly initialized axis starts with an end value of 0.
     */
    @Override
    public void init() {
        super.init();
        reset();
    }

    @Override
    public String getWidgetpath() {
        return path;
    }

    public PropertyModel getPropertyModel() {
        return model;
    }

    @Override
    public String toString() {
        return axisName;
    }

}
