/*
 * Maps widget classes to builders of custom editors through one lazily created instance. getEditor
 * looks up the widget's exact runtime class in a static map that is filled once when the class
 * loads, and it builds a new editor on every call. A class with no entry, including a subclass of
 * a registered class, gets null, so callers check isSupported or test for null.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.desktop.glg.editors.graphs.GraphCustomizer;
import com.sybero.desktop.glg.widgets.RTChartToolbarComponent;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.glg.widgets.graphs.BasicBarGraph;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class CustomEditorFactory {
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized CustomEditorFactory getDefault() {
		if (singleton == null) {
			singleton = new CustomEditorFactory();
		}
		return singleton;
	}

	
	public boolean isSupported(Class<? extends WidgetComponent> aClass) {
		return builders.containsKey(aClass);
	}
	
	@SuppressWarnings("rawtypes")
	public CustomEditor getEditor(Class<? extends WidgetComponent> aClass) {
		
		Builder builder = builders.get(aClass);
		// No builder means the class is unsupported; otherwise a fresh editor is returned, not a
		// shared one.
		return (builder == null) ? null : builder.build();
	}

	
	private static final Map<Class<?>, Builder> builders = new HashMap<Class<?>, Builder>();
	static {
		// Both chart widget classes share the same editor type.
		builders.put(RealtimeChartComponent.class, ChartCustomizer::new);
		builders.put(RTChartToolbarComponent.class, ChartCustomizer::new);
		
		builders.put(BasicBarGraph.class, GraphCustomizer::new);
	}
	
	
	private static CustomEditorFactory singleton = null;
	private CustomEditorFactory() {}
	
	
	interface Builder {
		@SuppressWarnings("rawtypes") CustomEditor build();
	}	
	
	public static interface CustomEditor<Type extends WidgetComponent> {
		
		Type getWidget();
		
		void setWidget(Type widget);
		
		JComponent getWidgetEditor();
	}

}
