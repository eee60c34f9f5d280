/*
 * Base for graphs whose GLG drawing is split into named groups. Subclasses name each group, and
 * the one-argument helpers join a child path onto that name with NaPathUtils.build. The
 * constructor resolves the data group from the widget and wraps it in a DataSampleGroup that
 * matches children named DataSample followed by digits. start starts the graph and then the sample
 * group. getPropertyCategory offers a default editor with sample count, entry point and the
 * High/Low range.
 */
package com.sybero.desktop.glg.widgets.graphs;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.util.NaPathUtils;

public abstract class BasicGraph extends Graph {

	/**
	 * Record around the data group object, resolved once in the constructor.
	 */
	protected final GlgRecord dataGroupContainer;

	private final DataGroup.DataSampleGroup dataContainer;

	public BasicGraph(String path, GlgObject container, GlgViewer viewer) {
		super(path, container, viewer);
		// getDataGroupPath is called from this constructor, before subclass fields are set, so
		// overrides must not rely on subclass state.
		String dataGroup = getDataGroupPath();
		dataGroupContainer = new GlgRecord(getWidget().getResource(dataGroup));
		dataContainer = new DataGroup.DataSampleGroup(dataGroup, this, dataGroupContainer.getTarget()) {
			@Override
			protected String getRegEx() {
				// The group captures the index digits. Example: "DataSample12" yields 12.
				return "DataSample(\\d+)";
			}
		};
	}

	@Override
	public void start() {
		super.start();
		// The sample group starts only after the graph itself has started.
		dataContainer.start();
	}

	public DataGroup.DataSampleGroup getSampleGroup() {
		return dataContainer;
	}

	@Override
	public PropertyCategory getPropertyCategory() {
		PropertyCategory category = new PropertySupport.PropertyCategoryEx(getName());
		PropertySubcategory graph = new PropertySubcategory("Graph");
		// Factor and EntryPoint are read from the sample group, while High and Low are read from
		// the graph.
		graph.add(dataContainer.getResourceProperty("Factor"));
		graph.add(dataContainer.getResourceProperty("EntryPoint"));

		graph.add(this.getResourceProperty("High"));
		graph.add(this.getResourceProperty("Low"));
		category.add(graph);
		return category;
	}

	protected abstract String getDataGroupPath();

	protected String getDataGroupPath(String path) {
		// Example: in a bar graph, getDataGroupPath("Factor") joins "DataGroup" and "Factor".
		return NaPathUtils.build(getDataGroupPath(), path);
	}

	protected abstract String getXLabelGroupPath();

	protected String getXLabelGroupPath(String path) {
		return NaPathUtils.build(getXLabelGroupPath(), path);
	}

	protected abstract String getYLabelGroupPath();

	protected String getYLabelGroupPath(String path) {
		return NaPathUtils.build(getYLabelGroupPath(), path);
	}

	protected abstract String getXMajorGroupPath();

	protected String getXMajorGroupPath(String path) {
		return NaPathUtils.build(getXMajorGroupPath(), path);
	}

	protected abstract String getYMajorGroupPath();

	protected String getYMajorGroupPath(String path) {
		return NaPathUtils.build(getYMajorGroupPath(), path);
	}

	protected abstract String getXMinorGroupPath();

	protected String getXMinorGroupPath(String path) {
		return NaPathUtils.build(getXMinorGroupPath(), path);
	}

	protected abstract String getYMinorGroupPath();

	protected String getYMinorGroupPath(String path) {
		return NaPathUtils.build(getYMinorGroupPath(), path);
	}

	protected abstract String getXGridGroupPath();

	protected String getXGridGroupPath(String path) {
		return NaPathUtils.build(getXGridGroupPath(), path);
	}

	protected abstract String getYGridGroupPath();

	protected String getYGridGroupPath(String path) {
		return NaPathUtils.build(getYGridGroupPath(), path);
	}
}
