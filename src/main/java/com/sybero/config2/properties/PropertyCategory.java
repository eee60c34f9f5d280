package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Applicable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Defines a mutable model for a category of properties, grouping several
 * subcategories of properties together.
 */
public class PropertyCategory extends ConfigurationUtilities.HintablePropertyChangeSupport
    implements PropertyChangeListener, Cloneable, Applicable
{
    private static final long serialVersionUID = 1L;
    private final String name;
    private String displayName;
    private final List<PropertySubcategory> subcategories = new LinkedList<PropertySubcategory>();
    /**
     * While true, structural events are suppressed. setUpdating also pushes the flag to every
     * subcategory.
     */
    private boolean updating = false;
    /**
     * Local flag only; isApplicable prefers a "modelApplicable" value stored on this instance.
     */
    private boolean applicable = true;

    /**
     * Constructs a new instance with the specified name
     * @param name
     */
    public PropertyCategory(String name)
    {
	super(name);
	// The display name defaults to the internal name.
	this.name = displayName = name;
    }

    /**
     * Constructs a new instance with the specified name and display name
     * @param name
     * @param displayName
     */
    public PropertyCategory(String name, String displayName)
    {
	this(name);
	this.displayName = displayName;
    }

    /**
     * Indicates whether a specified category is contained within
     * this category.
     * @param category
     * @return
     */
    public boolean contains(PropertySubcategory category)
    {
	return subcategories.contains(category);
    }

    /**
     * Indicates whether all PropertySubcategories are contained within this
     * category.
     * @param categories
     * @return
     */
    public boolean containsAll(Collection<PropertySubcategory> categories)
    {
	return subcategories.containsAll(categories);
    }

    /**
     * Indicates whether all PropertySubcategories are contained within this
     * category.
     * @param categories
     * @return
     */
    public boolean containsAll(PropertySubcategory ... categories)
    {
	return containsAll(Arrays.asList(categories));
    }

    /**
     * Adds the specified category to the subcategories associated
     * with this category.
     * @param category
     */
    public boolean add(PropertySubcategory category)
    {
        // Uniqueness is by subcategory name, not equals(). A null or a duplicate name returns
        // false; a duplicate is also reported on stderr.
        boolean added = false;

        if (category != null)
        {
            //verify the subcategory is not already added
            PropertySubcategory[] categories = getSubcategories();
            boolean found = false;

            for (int count = 0; count < categories.length && !found; count++)
                found = categories[count].getName().equals(category.getName());

            //if not already in list, then add
            if (found)
            {
                System.err.println("Subcategory with name (" + category.getName() + ") already contained in category " + getName());
            }
            else
            {
                added = true;
                subcategories.add(category);
                // Listening lets this category forward subcategory events and drop a subcategory
                // that reports modelEmpty.
                category.addPropertyChangeListener(this);
                if (!isUpdating() && added) // fire events only when manually adding
                    firePropertyChange("modelStructure", new Object(), this);
            }
        }
        return added;
    }

    /**
     * Convenience method for adding PropertySubcategorys all at once.
     * @param categories
     */
    //Fire modelStructure event if added.
    public boolean add(PropertySubcategory ... categories)
    {
        boolean added = false;
        // push off firing the modelStructure event until they're all added
        boolean currentUpdatingState = isUpdating();
        // Batch add. Per-item events are suppressed and a single modelStructure is fired at the
        // end.
        boolean intermediateUpdatingState = true;
        try
        {
            // This reaches only the subcategories present now. The restore in finally then sets
            // every subcategory, including the new ones, to the caller's prior state. It also runs
            // if an add throws.
            setUpdating(intermediateUpdatingState);
            for (int count = 0; count < categories.length; count++)
            {
                //verify subcategory has been added before firing event.
                if (add(categories[count]))
                    added = true;
            }
        }
        finally
        {
            setUpdating(currentUpdatingState);// if they were previously updating, then leave them so.
        }
        // Nothing is fired when no subcategory was added or the caller was already updating.
        if (!isUpdating() && added) // but only if they weren't in the updating state already.
            firePropertyChange("modelStructure", new Object(), this);

        return added;
    }

    /**
     * Convenience method for adding PropertySubcategorys all at once.
     * @param categories
     */
    //Fire modelStructure event if added.
    public boolean add(Collection<PropertySubcategory> categories)
    {
	// A null collection throws a NullPointerException.
	return add(categories.toArray(new PropertySubcategory[categories.size()]));
    }

    /**
     * Removes the specified category and thus its subcategories from this model
     * @param category
     */
    public boolean remove(PropertySubcategory category)
    {
        // Matches by name and removes only the first match. A null category throws once the list
        // is non-empty. Removing the last subcategory fires modelEmpty instead of modelStructure.
        boolean removed = false;

        if (!subcategories.isEmpty())
        {
            Iterator<PropertySubcategory> it = subcategories.iterator();
            while (it.hasNext())
            {
                PropertySubcategory o = it.next();
                if (o.getName().equals(category.getName()))
                {
                    o.removePropertyChangeListener(this);
                    it.remove();
                    removed = true;
                    break;
                }
            }
            if (!isUpdating() && removed)
            {
                if (subcategories.isEmpty())
                    firePropertyChange("modelEmpty", new Object(), this);
                else
                    firePropertyChange("modelStructure", new Object(), this);
            }
        }
        return removed;
    }

    /**
     * Convenience method for removing SubCategories all at once.
     * @param categories
     */
    //Fire modelStructure event if removed.
    public boolean remove(PropertySubcategory ... categories)
    {
        boolean removed = false;
        // push off firing the modelStructure event until they're all removed
        boolean currentUpdatingState = isUpdating();
        // The batch form fires modelStructure even when the batch empties the list; modelEmpty is
        // not fired here.
        boolean intermediateUpdatingState = true;
        try
        {
            setUpdating(intermediateUpdatingState);
            for (int count = 0; count < categories.length; count++)
            {
                //verify subcategory has been removed before firing event.
                if (remove(categories[count]))
                    removed = true;
            }
        }
        finally
        {
            setUpdating(currentUpdatingState);// if they were previously updating, then leave them so.
        }
        if (!isUpdating() && removed) // but only if they weren't in the updating state already.
            firePropertyChange("modelStructure", new Object(), this);

        return removed;
    }

    /**
     * Convenience method for removing subcategories all at once.
     * @param categories
     */
    //Fires modelStructure event if removed.
    public boolean remove(Collection<PropertySubcategory> categories)
    {
        return remove(categories.toArray(new PropertySubcategory[categories.size()]));
    }

    /**
     * Replaces the oldCategory with the newCategory specified and
     * fires a modelStructure event.
     * @param oldCategory
     * @param newCategory
     */
    public boolean replace(PropertySubcategory oldCategory, PropertySubcategory newCategory)
    {
        boolean replaced = false;

        // Membership here uses equals() rather than names, and newCategory is not checked for a
        // duplicate name.
        if (oldCategory != null && newCategory != null
                && oldCategory != newCategory && subcategories.contains(oldCategory))
        {
            replaced = true;
            oldCategory.removePropertyChangeListener(this);
            subcategories.set(subcategories.indexOf(oldCategory), newCategory);
            newCategory.addPropertyChangeListener(this);

            if (!isUpdating()) // fire events only when manually adding
                firePropertyChange("modelStructure", new Object(), this);
        }
        return replaced;
    }

    /**
     * Adds the specified category currentCategory immediately after the
     * existingCategory specified.
     * @param currentCategory
     * @param existingCategory
     */
    public void addAfter(PropertySubcategory currentCategory
	, PropertySubcategory existingCategory)
    {
	// No-op when existingCategory is absent or currentCategory is already present.
	int index = subcategories.indexOf(existingCategory);
        if (!subcategories.contains(currentCategory) && index >= 0)
        {
            subcategories.add(index + 1, currentCategory);
            currentCategory.addPropertyChangeListener(this);
            if (!isUpdating()) // fire events only when manually adding
                firePropertyChange("modelStructure", new Object(), this);
        }
    }

    /**
     * Removes all subcategories associated with this category.
     */
    public void clear()
    {
        // clearImpl must run first. The event fires only if something was actually removed.
        if (clearImpl() && !isUpdating()) // only fire events if previously there were subcategories, otherwise, don't (since cleared, size = 0).
            firePropertyChange("modelEmpty", new Object(), this);
    }

    /**
     * Gets the count of subcategories currently held.
     * @return
     */
    public int size()
    {
	return subcategories.size();
    }

    /**
     * Returns a value indicating the model is currently being updated
     * and should not fire structure change events.
     * @return
     */
    public boolean isUpdating()
    {
	return updating;
    }

    /**
     * Sets a value indicating whether the model is being updated, mainly meant
     * to suspend unnecessary events, i.e., repeated calls to fireEvent().
     * The value is passed on to all subcategories.
     */
    public void setUpdating(boolean isUpdating)
    {
	updating = isUpdating;

	// Only subcategories held at the time of the call receive the flag.
	PropertySubcategory[] categories = getSubcategories();

	for (int count = 0; count < categories.length; count++)
	{
	    categories[count].setUpdating(isUpdating);
	}
    }

    /**
     * Indicates whether this instance is applicable; a "modelApplicable"
     * value set on this instance takes precedence over the local flag.
     * @return
     */
    public boolean isApplicable()
    {
	// A stored "modelApplicable" value overrides the local flag. It must be a Boolean or the cast
	// fails.
	Boolean modelApplicable = (Boolean)getValue("modelApplicable");

	return (modelApplicable != null) ? modelApplicable.booleanValue() : applicable;
    }

    /**
     * Sets the applicability value for this model and fires a
     * "modelApplicable" property change when the value changes.
     */
    public void setApplicable(boolean isApplicable)
    {
        // Fires only on an actual change. The old value is !applicable because the flag has
        // already been flipped.
        if (applicable != isApplicable)
        {
	    applicable = isApplicable;

	    firePropertyChange
	    		("modelApplicable"
	    		,!applicable
	    		, applicable);
        }
    }

    /**
     * Returns the subcategories associated with this category.
     */
    public PropertySubcategory[] getSubcategories()
    {
        return subcategories.toArray(new PropertySubcategory[subcategories.size()]);
    }

    /**
     * Looks through the list to find a subcategory with
     * a name equal to the specified categoryName.
     * @param categoryName
     * @return the first subcategory encountered that has the same name; null otherwise
     */
    public PropertySubcategory getSubcategory(String categoryName)
    {
	PropertySubcategory result = null;
	PropertySubcategory[] categories = getSubcategories();

	for (int count = 0; count < categories.length && result == null; count++)
	{
	    PropertySubcategory category = categories[count];

	    // A null categoryName throws a NullPointerException.
	    if (categoryName.equals(category.getName()))
	    	result = category;
	}

	return result;
    }

    /**
     * Looks through the list to find any subcategory that contains a property
     * with a name equal to the specified name.
     * @param name
     * @return the info object related to this name; null otherwise
     */
    public PropertyInfo getProperty(String name)
    {
	PropertyInfo info = null;

	// Iterates a snapshot, so changes to the list during the lookup do not affect it.
	Iterator<PropertySubcategory> it = new ArrayList<PropertySubcategory>(subcategories).iterator();
	while (it.hasNext() && info == null) {
	    info = it.next().getProperty(name);
	}
	return info;
    }

    /**
     * Gets the name used for the model in the PropertyView.
     * @return
     */
    public String getName()
    {
	return name;
    }

    /**
     * Sets the displayable name of this category...this is what is displayed
     * to the user for the category and can be translated to a Locale
     * @return
     */
    public void setDisplayName(String displayName)
    {
        String oldName = this.displayName;
	this.displayName = displayName;

        firePropertyChange("modelName", oldName, this.displayName);
    }

    /**
     * Returns a displayable name for the category...this is what is displayed
     * to the user for the category and can be translated to any locale.
     * @return
     */
    public String getDisplayName()
    {
	return displayName;
    }

    /**
     * Replaces this model with the contents of another category.  This ensures
     * that any wrappers of this instance of PropertyCategory are not lost
     * as part of the replacement of the internal model contents.
     * @param category
     */
    public void replace(PropertyCategory category)
    {
	// No events come from clearing. The add then fires one modelStructure unless updating. The
	// subcategory objects are shared with the other category, not copied, so both now listen to
	// them.
	clearImpl();
	add(category.getSubcategories());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return getDisplayName();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
	boolean equals = false;

	if (o instanceof PropertyCategory)
	{
	    PropertyCategory category = (PropertyCategory)o;

	    // Order-sensitive comparison of name and subcategories; the display name is ignored.
	    if (size() == category.size() && getName().equals(category.getName()))
	    {
		PropertySubcategory[] local = getSubcategories();
		PropertySubcategory[] remote = category.getSubcategories();

		equals = true;

		for (int count = 0; count < local.length && equals; count++)
		{
		    equals = local[count].equals(remote[count]);
		}
	    }
	}

	return equals;
    }

    public int hashCode()
    {
	return getName().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone()
    {
        // Subcategories are cloned one by one. The applicable flag, stored values and updating
        // state are not carried over.
        PropertyCategory category = new PropertyCategory(getName(), getDisplayName());

        PropertySubcategory[] local = getSubcategories();
        PropertySubcategory[] remote = new PropertySubcategory[local.length];

        for (int count  = 0; count < remote.length; count++)
            remote[count] = (PropertySubcategory)local[count].clone();

        category.add(remote);

        return category;
    }

    /**
     * Passes along property changes to the view.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
	// A subcategory that reports itself empty is removed. If it was the last one, this category in
	// turn fires modelEmpty. All other events are re-fired unchanged.
	if ("modelEmpty".equals(evt.getPropertyName())) {
	    remove((PropertySubcategory)evt.getNewValue());
	}
	else {
	    	firePropertyChange(evt);
		}
    }

    /**
     * Actual implementation of clearing subcategories.
     * @return true if the subcategories where actually cleared, if not, then they
     * were empty in the first place.
     */
    private boolean clearImpl()
    {
        // Emptiness is recorded before clearing. The snapshot is still needed to detach listeners
        // after the list is cleared.
        boolean cleared = !subcategories.isEmpty();

        PropertySubcategory[] local = getSubcategories();

        subcategories.clear();

        for (int count = 0; count < local.length; count++)
            local[count].removePropertyChangeListener(this);

        return cleared;
    }
}
