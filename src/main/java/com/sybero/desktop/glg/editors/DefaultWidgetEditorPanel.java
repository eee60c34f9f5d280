/*
 * Builds a tabbed property editor for one widget. Basic splits public properties into a
 * value/range group and the rest, Transforms has one group per named transform, Actions has one
 * group per leading path segment of action properties, and Advanced is a resource tree. setWidget
 * rebuilds every tab from scratch and moves this panel's property-change listener from the old
 * widget to the new one. A "structure" event from the widget runs the same rebuild while keeping
 * the tree selection. The Transforms and Actions tabs are hidden when they end up empty.
 */
package com.sybero.desktop.glg.editors;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.PropertyEx;
import com.sybero.desktop.glg.GlgList;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.widgets.WidgetComponent;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.TabManager;
import com.sybero.util.ui.Editable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

public class DefaultWidgetEditorPanel extends WidgetTabbedPanel<WidgetComponent> 
	implements PropertyChangeListener, Editable {

	private final GlgPropertyCategoryPanel publicPropertyView 	= new GlgPropertyCategoryPanel();
	private final GlgPropertyCategoryPanel transformPropertyView 	= new GlgPropertyCategoryPanel();
	private final GlgPropertyCategoryPanel commandPropertyView 	= new GlgPropertyCategoryPanel();
	private final WidgetResourceTreeEditor resourceView 			= new WidgetResourceTreeEditor();
	private final TabManager tabMgr;
	
	public DefaultWidgetEditorPanel() {
		super();
		
		setBackground(new Color(0xDBE6F0));
		
		publicPropertyView.setTitle("Basic");
		transformPropertyView.setTitle("Transforms");
		commandPropertyView.setTitle("Actions");
		resourceView.setName("Advanced");
		
		// Tab order is Basic, Transforms, Actions, Advanced.
		tabMgr = 
				new TabManager(this, 
						new JComponent[] { 
								publicPropertyView, 
								transformPropertyView,
								commandPropertyView,
								resourceView});
		
	}

	/**
	 * Only the Basic and Advanced tabs are walked, asking each nested Editable to stop editing.
	 */
	public void stopEditing() {
		DesktopUtils.forEach(publicPropertyView, c -> {
			if (c instanceof Editable) {
				((Editable)c).stopEditing();
			}
		});
		DesktopUtils.forEach(resourceView, c -> {
			if (c instanceof Editable) {
				((Editable)c).stopEditing();
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("structure".equals(evt.getPropertyName())) {
			// The rebuild clears the resource tree, so the selection is saved first and restored
			// afterwards.
			TreePath tp = resourceView.getSelectionPath();
			// Re-setting the same widget removes and re-adds this listener, so it is not
			// registered twice.
			setWidget(getWidget());
			if (null != tp) {
				resourceView.setSelectionPath(tp);
			}
		}
	}
	
	private static void exec(Consumer<GlgPropertyCategoryPanel> consumer, GlgPropertyCategoryPanel...panels) {
		for (GlgPropertyCategoryPanel panel: panels) consumer.accept(panel);
	}
	
	public void setWidget(WidgetComponent widget) {
		WidgetComponent oldWidget = getWidget();
		if (oldWidget != null) oldWidget.removePropertyChangeListener(this);
		
		super.setWidget(widget);
		
		WidgetComponent newWidget = getWidget();
		if (newWidget != null)  newWidget.addPropertyChangeListener(this);
		
		// Runs even for a null widget, so clearing a widget leaves every panel empty.
		exec(v -> {v.clear(); v.setModel(widget);},
				publicPropertyView,
				transformPropertyView,
				commandPropertyView	);
		
		resourceView.clear();
		resourceView.setWidget(widget);
		
		if (widget == null) return;
		
		
		// Matched against the lowercased whole name. Examples: "lowlimit" and "highalarm" match,
		// "value" matches, "value2" matches, and "value10" does not.
		final List<String> filters = Arrays.asList("low.*", "high.*", "value", "value[^ ]");
		
		List<PropertyInfo> basic = new LinkedList<>(widget.getPublicProperties());
		List<PropertyInfo> values = new LinkedList<>();
		
		Iterator<PropertyInfo> it = basic.iterator();
		while (it.hasNext()) {
			PropertyInfo info = it.next();
			for (String aFilter: filters) {
				// At most one filter can match a given name, which keeps it.remove to one call per
				// element.
				if (info.getName().toLowerCase().matches(aFilter)) {
					values.add(info);
					it.remove();
				}
			}
		}
		
		// Groups are added in order, and add skips an empty list, so there is no Values/Ranges
		// group when nothing matched.
		publicPropertyView.add("Values/Ranges", values);
		publicPropertyView.add("Basic", 	basic);
		
		boolean hasXforms = false, hasActions = false;
		
		Collection<GlgPropertyInfo> xforms = widget.getDatabase().xforms();
		
		// Several properties can lead to the same transform object; this set keeps it to one
		// group.
		Set<GlgObject> found = new HashSet<>();
		for (GlgPropertyInfo prop: xforms) {
			GlgRecord record = prop.getRecord();
			
			if ((record == null) || !record.hasResource("Xform")) continue;
			
			GlgObject xform = record.queryResource(() -> "Xform");
			
			// Unnamed transforms are skipped.
			if ((xform == null) || ComponentUtils.isBlank(xform.GetObjectName()) || found.contains(xform)) continue;
			
			found.add(xform);
			
			GlgList objects = new GlgList(xform);
			
			List<PropertyInfo> xformProps = new LinkedList<>();
			for (GlgObject obj: objects) {
				// Collects the properties the widget finds for each object in the transform's
				// list.
				xformProps.addAll(widget.findAll(obj));
			}
			
			List<PropertyInfo> toRemove = new LinkedList<>();
			// For a GLG property, siblings after the first are dropped. For example, siblings [a,
			// b, c] remove b and c and keep a.
			for (PropertyInfo info: xformProps) {
				if (GlgPropertyInfo.isGlgProperty(info)) {
					Collection<GlgPropertyInfo> se = ((GlgPropertyInfo)info).getSiblings();
					GlgPropertyInfo[] siblings = se.toArray(new GlgPropertyInfo[se.size()]);
					for (int i = 1; i < siblings.length; ++i) {
						toRemove.add(siblings[i]);
					}
				}
			}
			toRemove.forEach(a -> xformProps.remove(a));
			
			hasXforms = true;
			
			// The group is titled with the name of the property that first reached this transform.
			transformPropertyView.add(prop.getName(), xformProps);
		}

		

		
		// Action properties grouped by the first segment of their path.
		Map<String, List<PropertyInfo>> map = new HashMap<>(); 
		
		Collection<GlgPropertyInfo> actions = widget.getDatabase().actions();
		
		for (GlgPropertyInfo prop: actions) {
			
			String[] paths = NaPathUtils.split(prop.getName());
			
			if (paths.length > 0) {
				
				String key = paths[0];
				
				List<PropertyInfo> props = map.get(key);
				
				// On a key's first property, the group may start with a "Resource Name" entry that
				// edits the Name of the object three parent levels above the property's record.
				if (null == props) {
					
					props = new LinkedList<>();
					
					map.put(key, props);
					
					GlgRecord record = prop.getRecord();
					if (null != record) {
						GlgObject model = record.getParent();
						if (model != null) {
							model = model.GetParent();
							if (model != null) {
								model = model.GetParent();
								if (model != null) {
									
									GlgRecord actions_record = new GlgRecord(model);
									
									props.add(new PropertyEx.StringDelegateProperty("Resource Name") {

										@Override
										public String get() {
											return actions_record.getText("Name");
										}

										@Override
										public void set(String aEditValue) throws Property.PropertyIOException {
											final String prev = actions_record.getText("Name");
											// Writes the new name, then notifies observers of this
											// property and fires a widget change carrying the
											// previous name.
											actions_record.setValue("Name", aEditValue, true);
											sendNotification("propertyValue");
											widget.firePropertyChange("propertyValue", prev, aEditValue);
										}
										
									});									
								}
							}
						}
					}
				}
				// Every action property joins its group, after the optional Resource Name entry.
				props.add(prop);
			}
		
		}
		
		// HashMap order is unspecified, so the order of Action groups is not fixed.
		for (Map.Entry<String, List<PropertyInfo>> entry: map.entrySet()) {
			
			hasActions = true;
			
			String key = entry.getKey();
			List<PropertyInfo> value = entry.getValue();
			
			final PropertySubcategory sub = commandPropertyView.add(key, value);
			
			// Null when no ancestor object was found for that group.
			PropertyEx prop = (PropertyEx)sub.getProperty("Resource Name");
			if (prop != null) {
				prop.addObserver(
						(Observable o, Object a) -> {
							// A rename retitles the group with the new name and syncs the widget
							// to its GLG model.
							if ("propertyValue".equals(a)) {
								sub.setDisplayName(prop.get().toString());
								widget.syncToGlgModel();
							}
						}); 
				
			}
			
		}
		
		
		
		tabMgr.setVisible(transformPropertyView, hasXforms);
		tabMgr.setVisible(commandPropertyView, hasActions);
		
	}
	
}
