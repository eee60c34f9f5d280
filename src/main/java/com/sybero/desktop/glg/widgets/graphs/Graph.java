package com.sybero.desktop.glg.widgets.graphs;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.GlgViewer;
import com.sybero.desktop.glg.widgets.WidgetComponent;

import java.util.Collection;

/**
 * Binds a widget to a GLG graph object and its "DataArea" child resource, and exposes the data
 * area's properties for editing. getPropertyCategory builds a category named after the widget,
 * holding one subcategory named after the data area and filled with the properties found under the
 * data area's resource path.
 */
abstract public class Graph extends WidgetComponent {

	public Graph(String name, GlgObject aParent, GlgViewer viewer) {
		super(name, aParent, viewer);
		
		aGraph = new GlgRecord(aParent);
        aDataArea = new GlgRecord(aGraph.getResource("DataArea"));
	}
    
	public GlgRecord getGraph() {
		return aGraph;
	}
    
    /**
     * Left empty, so this widget applies no automatic constraints.
     */
    @Override protected void autoConstrain() {
    }
    
    
    public PropertyCategory getPropertyCategory() {
    	final PropertyCategory aCategory = new PropertySupport.PropertyCategoryEx(getName());
    	PropertySubcategory aSubcategory = new PropertySubcategory(aDataArea.getName());
    	Collection<? extends PropertyInfo> __properties = getResourceProperties(aDataArea.getResourcePath());
    	aSubcategory.add(__properties.toArray(new PropertyInfo[__properties.size()]));
    	aCategory.add(aSubcategory);
    	return aCategory;
    }

    
    
    final private GlgRecord aGraph;
    final private GlgRecord aDataArea;

}
