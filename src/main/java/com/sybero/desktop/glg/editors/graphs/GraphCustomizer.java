/*
 * Customizer for Graph widgets whose first tab is a property category panel bound to the graph's
 * property category. setWidget unbinds the panel from the previous graph, passes the widget to
 * BaseCustomizer, then binds the panel to the new graph's category; clear unbinds it the same way.
 */
package com.sybero.desktop.glg.editors.graphs;

import com.sybero.config2.properties.PropertyCategoryPanel;
import com.sybero.desktop.config.GlgPropertyEditorManager;
import com.sybero.desktop.config.PropertyCategoryPanelEx;
import com.sybero.desktop.glg.editors.BaseCustomizer;
import com.sybero.desktop.glg.widgets.graphs.Graph;
import com.sybero.desktop.util.DesktopUtils;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

public class GraphCustomizer extends BaseCustomizer<Graph> {

	public GraphCustomizer() {
		initComponents();
		// Inserted at index 0 and selected, so the graph tab comes before any other tab.
		insertTab("Graph Customizer", this.graphView, 0);
		this.tabs.setSelectedIndex(0);
	}

	public void setWidget(Graph widget) {
		Graph oldWidget = getWidget();
		if (oldWidget != null) {
			this.graphView.setModel(null);
		}
		super.setWidget(widget);
		if (widget != null) {
			this.graphView.setModel(widget.getPropertyCategory());
		}
	}

	public JComponent getWidgetEditor() {
		return this;
	}

	public void stopEditing() {
	}


	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (DesktopUtils.isPropertyEvent(event.getPropertyName())) {
		}
	}


	protected void clear() {
		super.clear();
		this.graphView.setModel(null);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
	}

	/**
	 * Uses the GLG property editor manager for its editors.
	 */
	private final PropertyCategoryPanel graphView = new PropertyCategoryPanelEx(new GlgPropertyEditorManager());
}
