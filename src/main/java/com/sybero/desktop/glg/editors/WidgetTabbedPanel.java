/*
 * Tabbed pane holding one widget of a chosen WidgetComponent subtype; the setter takes that
 * subtype while getWidget returns a plain WidgetComponent.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.glg.widgets.WidgetComponent;

import javax.swing.JTabbedPane;

public class WidgetTabbedPanel<Type extends WidgetComponent> extends JTabbedPane {

	public static final String PROPERTY_VALUE = "propertyValue";

	public WidgetTabbedPanel() {
		super();
		setOpaque(true);
	}

	public void setWidget(Type widget) {
		this.widget = widget;
	}

	public WidgetComponent getWidget() {
		return widget;
	}

	private Type widget = null;

}
