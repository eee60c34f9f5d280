/*
 * Keeps an ordered list of PropertyInfo entries plus a name-keyed map for lookup, and announces
 * changes to them as property change events ("modelStructure", "modelEmpty", "modelName",
 * "modelApplicable") through the inherited support class. Every entry placed in the list gets the
 * shared delegate observer, and every entry taken out loses it, so applicability hints from
 * entries are re-fired as events. The batch add and remove methods raise the updating flag so that
 * single-item calls stay quiet, then restore the caller's flag and fire one event. Callers can set
 * the updating flag themselves to silence a longer series of edits.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Applicable;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PropertySubcategory extends ConfigurationUtilities.HintablePropertyChangeSupport implements Cloneable, Applicable{

	private static final long serialVersionUID = 1L;
	public static final String HINT_HEADER_COMPONENTS = "hintHeaderComponents";
	
	private final String name;
	private String displayName;
	private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
	private final Map<String,PropertyInfo> propMap = new HashMap<String, PropertyInfo>();
	/**
	 * While true, the single-item mutators change the lists but fire no events.
	 */
	private boolean suppress = false;
	private boolean applicable = true;
	// Forwards applicability changes of the contained properties as model events
	private final Observer delegate; 
	
	
	/**
	 * The one-argument form uses the display name as the fixed name as well.
	 */
	public PropertySubcategory(String displayName) {
		super(displayName);
		this.displayName = displayName;
		this.name = displayName;
		this.delegate = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// Only "hintApplicable" notifications are forwarded; the old value is given as the
				// inverse of the current state because the observer is not told the previous one.
				if ("hintApplicable".equals(arg)) {
					final PropertyInfo info = (PropertyInfo) o;
					boolean isApplicable = info.isApplicable();
					PropertyChangeEvent evt = new PropertyChangeEvent(
							info,
							"modelApplicable",
							!isApplicable ? Boolean.TRUE : Boolean.FALSE,
							isApplicable ? Boolean.TRUE : Boolean.FALSE);
					firePropertyChange(evt);
				}
			}
		};
	}
	
	public PropertySubcategory(String name, String displayName) {
		this(name);
		this.displayName = displayName;
	}
	
	/**
	 * Looks up by name, so a different object carrying the same name also counts as contained.
	 */
	public boolean contains(final PropertyInfo info) {
		return this.propMap.containsKey(info.getName());
	}
	
	public boolean addFirst(final PropertyInfo info) {
		boolean result = false;
		// Duplicates are judged by equals against the list, not by name.
		if ((info != null) && !properties.contains(info)) {
			result = true;
			properties.add(0,info);
			propMap.put(info.getName(), info);
			info.addObserver(this.delegate);
			
			if (!isUpdating()) {
				// A fresh Object as the old value can never equal the new one, so an equality
				// check between old and new cannot drop the event.
				firePropertyChange("modelStructure", new Object(), this);
			}
		}
		
		return result;
	}
	
	public boolean add(final PropertyInfo info) {
		boolean result = false;
		if ((info != null) && !properties.contains(info)) {
			result = true;
			properties.add(info);
			propMap.put(info.getName(), info);
			info.addObserver(this.delegate);
			
			if (!isUpdating()) {
				firePropertyChange("modelStructure", new Object(), this);
			}
		}
		
		return result;
	}
	
	public boolean add(final PropertyInfo... info) {
		boolean result = false;
		// Keeps the caller's flag so the final restore leaves an outer batch or caller-set
		// suppression in force.
		boolean suppress = isUpdating();
		try {
			setUpdating(true);
			PropertyInfo[] pi = info;
			for (int i=0; i<pi.length; i++) {
				if (add(pi[i])) {
					result = true;
				}
			}
		} finally {
			setUpdating(suppress);
		}
		
		// One event covers the whole batch; for add(a, b) where only a is new, result is true and
		// a single event fires.
		if (result) {
			if (!isUpdating()) {
				firePropertyChange("modelStructure", new Object(), this);
			}
		}
		
		return result;
	}
	
	public boolean add(final Collection<PropertyInfo> info) {
		return add(info.toArray(new PropertyInfo[info.size()]));
	}
	
	
	public boolean remove(final PropertyInfo info) {
		boolean result = false;
		if (info != null) {
			// The map entry is dropped by name before the list is checked.
			propMap.remove(info.getName());
			boolean removed = properties.remove(info);
			if (removed) {
				info.deleteObserver(this.delegate);
				result = true;
				
				if (!isUpdating()) {
					// Removing the last entry reports "modelEmpty" instead of "modelStructure".
					if (properties.isEmpty()) {
						firePropertyChange("modelEmpty", new Object(), this);
					} else {
						firePropertyChange("modelStructure", new Object(), this);
					}
				}
			}
		}
		
		return result;
	}
	
	public boolean remove(final Collection<PropertyInfo> info) {
		return remove(info.toArray(new PropertyInfo[info.size()]));
	}
	
	public boolean remove(final PropertyInfo... info) {
		boolean result = false;
		boolean suppress = isUpdating();
		try {
			setUpdating(true);
			PropertyInfo[] pi = info;
			for (int i=0; i<pi.length; i++) {
				if (remove(pi[i])) {
					result = true;
				}
			}
		} finally {
			setUpdating(suppress);
		}
		
		// An empty subcategory fires "modelEmpty" here even when this call removed nothing.
		if (!isUpdating()) {
			if (properties.isEmpty()) {
				firePropertyChange("modelEmpty", new Object(), this);
			} else {
				if (result) {
					firePropertyChange("modelStructure", new Object(), this);
				}
			}
		}
		
		return result;
	}
	
	public boolean remove(final String name) {
		// Loops over a snapshot copy so removal cannot disturb the iteration; stops at the first
		// name that matches.
		PropertyInfo[] props = getProperties();
		for (int i=0; i<props.length; i++) {
			if (props[i].getName().equals(name)) {
				if (remove(props[i])) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike the other batch removals, this one never fires "modelEmpty", only "modelStructure".
	 */
	public void remove(final String[] names) {
		boolean suppress = isUpdating();
		boolean result = false;
		try {
			setUpdating(true);
			
			for (int i=0; i<names.length; i++) {
				if (remove(names[i])) {
					result = true;
				}
			}
		} finally {
			setUpdating(suppress);
		}
		
		if (!isUpdating()) {
			if (result) {
				firePropertyChange("modelStructure", new Object(), this);
			}
		}
	}
	
	public boolean replace(final PropertyInfo original, final PropertyInfo replacement) {
		boolean result = false;
		// Replacing an entry with itself is rejected; the replacement takes over the original's
		// list position.
		if ((original != null) && (replacement != null) && (original != replacement)) {
			if (properties.contains(original)) {
				result = true;
				int index = properties.indexOf(original);
				properties.set(index, replacement);
				original.deleteObserver(this.delegate);
				replacement.addObserver(this.delegate);
				// Removing before putting lets the map follow a change of name; if both share a
				// name, the map ends up holding the replacement.
				propMap.remove(original.getName());
				propMap.put(replacement.getName(), replacement);
				if (!isUpdating()) {
					firePropertyChange("modelStructure", new Object(), this);
				}
			}
		}
		
		return result;
	}
	
	public void addAfter(final PropertyInfo info, final PropertyInfo anchor) {
		int index = properties.indexOf(anchor);
		// Does nothing if anchor is absent or info is already present.
		if (!properties.contains(info) && (index >= 0)) {
			properties.add(index+1, info);
			propMap.put(info.getName(), info);
			info.addObserver(this.delegate);
			if (!isUpdating()) {
				firePropertyChange("modelStructure", new Object(), this);
			}
		}
	}
	
	/**
	 * Fires regardless of the updating flag, but only when there was something to clear.
	 */
	public void clear() {
		boolean result = clearImpl();
		if (result) {
			firePropertyChange("modelEmpty", new Object(), this);
		}
	}
	
	public int size() {
		return properties.size();
	}
	
	/**
	 * Returns a new array, so callers cannot change this subcategory's order through it.
	 */
	public PropertyInfo[] getProperties() {
		return this.properties.toArray(new PropertyInfo[this.properties.size()]);
	}
	
	public PropertyInfo getProperty(String name) {
		return propMap.get(name);
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setDisplayName(String name) {
		String oldName = this.displayName;
		this.displayName = name;
		firePropertyChange("modelName", oldName, name);
	}
	
	/**
	 * Clears silently, then the batch add fires at most one "modelStructure"; an empty source
	 * gives no event at all.
	 */
	public void replace(PropertySubcategory newSubcategory) {
		clearImpl();
		add(newSubcategory.getProperties());
	}
	
	public String toString() {
		return getDisplayName();
	}
	
	/**
	 * Compares size, name and entries in order; the display name plays no part.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof PropertySubcategory)) {
			return false;
		}
		
		PropertySubcategory pc = (PropertySubcategory) obj;
		if (this.size() != pc.size()) {
			return false;
		}
		
		if (!getName().equals(pc.getName())) {
			return false;
		}
		
		PropertyInfo[] pi1 = getProperties();
		PropertyInfo[] pi2 = pc.getProperties();
		for (int i=0; i<pi1.length; i++) {
			if (!pi1[i].equals(pi2[i])) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The PropertyInfo objects are shared, not copied, so each is then observed by the delegates
	 * of both subcategories.
	 */
	public Object clone() {
		PropertySubcategory subcategory = new PropertySubcategory(getName(), getDisplayName());
		subcategory.add(getProperties());
		return subcategory;
	} 
	
	private boolean clearImpl() {
		// Taken before clearing, since it reports whether anything was removed.
		boolean result = !properties.isEmpty();
		for (final PropertyInfo info : this.properties) {
			info.deleteObserver(this.delegate);
		}
		properties.clear();
		propMap.clear();
		return result;
	}
	
	public boolean isUpdating() {
		return suppress;
	}
	
	public void setUpdating(boolean value) {
		suppress = value;
	}
	
	public boolean isApplicable() {
		// A stored "modelApplicable" hint overrides the local field.
		Boolean hint = (Boolean) getValue("modelApplicable");
		if (hint != null) {
			return hint.booleanValue();
		}
		
		return applicable;
	}
	
	public void setApplicable(boolean value) {
		if (applicable != value) {
			applicable = value;
			// Old value is the inverse of the new one, which always differs because of the guard
			// above.
			firePropertyChange("modelApplicable", !applicable, applicable);
		}
	}
}
