/*
 * Shows one property category in a PropertyView; add puts named, sorted, de-duplicated groups of
 * properties into a single category in a single model. setModel only records the widget and
 * empties the category and model, so groups must be added after it. clear empties and drops every
 * group and restores the title.
 */
package com.sybero.desktop.glg.editors;

import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.PropertySupport;
import com.sybero.desktop.config.PropertyView;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.util.ComponentUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GlgPropertyCategoryPanel extends ComponentUtils.OpaquePanel 
		implements GlgUtils.WidgetSupplier {

	private static final long serialVersionUID = 8485250620025261780L;
	
	
	private final PropertyView view = new PropertyView();
	private final List<PropertySubcategory> subs = new LinkedList<>();
	private final PropertyCategory currentCategory = 
			new PropertySupport.PropertyCategoryEx("Title");
	private final PropertyModel propertyModel  = new PropertyModel("Title");
	private String prefix;
	
	private WidgetComponent model;
	
	public GlgPropertyCategoryPanel() {
		// prefix is still null here, so the panel has no name until setTitle.
		setName(prefix);
		setLayout(new BorderLayout());
		propertyModel.addCategory(currentCategory);
		add(view);
		view.setModel(propertyModel);
	}
	
	public void setTitle(String aTitle) {
		prefix = aTitle;
		currentCategory.setDisplayName(aTitle);
		setName(aTitle);
	}
	
	public String getTitle() {
		return prefix;
	}
	
	public WidgetComponent getModel() {
		return model;
	}
	
	public WidgetComponent getWidget() {
		return getModel();
	}
	
	public void setModel(WidgetComponent aWidget) {
		model = aWidget;
		currentCategory.clear();
		// The model loses its category here; the next add registers it again.
		propertyModel.clear();
	}
	
	/**
	 * Collections.sort is stable, so the last comparator (transform name) becomes the primary
	 * order, and ties keep name order.
	 */
	public PropertySubcategory add(String aCategoryTitle, List<PropertyInfo> aProperties) {
		return 
			add(aCategoryTitle, aProperties, 
					Arrays.asList(
						new PropertySupport.PropertyNameComparator(),
						new PropertySupport.PropertyTransformNameComparator()));
	}
	
	public PropertySubcategory add(String aCategoryTitle, List<PropertyInfo> aProperties, 
									Collection<Comparator<PropertyInfo>> aComparators) {
		
		PropertySubcategory result = null;
		// An empty list creates no group and returns null, but the category is still re-registered
		// below.
		if (!aProperties.isEmpty()) {
			// filter out duplicates
			List<PropertyInfo> temp = new ArrayList<>(aProperties.size());
			HashSet<String> ids = new HashSet<>();
			// Duplicates are judged by name, and the first occurrence wins. For example, two
			// properties both named "Value" keep only the first.
			aProperties.forEach(p -> { if (ids.add(p.getName())) temp.add(p); });
			
			for (Comparator<PropertyInfo> comp: aComparators) {
				Collections.sort(temp, comp);
			}
			
			PropertyInfo[] propertyInfos = temp.toArray(new PropertyInfo[temp.size()]);
			
			result = new PropertySubcategory(aCategoryTitle, aCategoryTitle);
			subs.add(result);
			result.add(propertyInfos);
			currentCategory.add(result);
			
			// Substitution runs on the finished, sorted group.
			GlgUtils.substituteProperties(result);
		}
		
		try {
			// Runs on every add because setModel clears the model; any exception here is ignored.
			propertyModel.addCategory(currentCategory);
		} catch (Exception e) {}
		
		return result;
	}
	
	
	public void clear() {
		
		currentCategory.clear();
		Iterator<PropertySubcategory> it = subs.iterator();
		while (it.hasNext()) {
			it.next().clear();
			it.remove();
		}
		currentCategory.setDisplayName(getTitle());
		invalidate();
		repaint();
	}

}
