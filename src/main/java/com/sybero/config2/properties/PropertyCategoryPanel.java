package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Visual container holding an array of PropertySubcategoryPanels.
 */
public class PropertyCategoryPanel extends LoggingSupportPanel
        implements PropertyChangeListener, Disposable
{
    /**
     * Interface to determine whether two categories are equal for the purpose
     * of rebuilding the panel.
     */
    public static interface CategoryComparison
    {
        /**
         * Returns true if the PropertyCategory held internally equals the
         * one being set, false otherwise.
         * @param source the PropertyCategory held internally
         * @param target the PropertyCategory being set.
         * @return
         */
        boolean equals(PropertyCategory source , PropertyCategory target);
    }

    /**
     * Interface to iterate over contained PropertySubcategoryPanels.
     */
    interface Visitor
    {
        /**
         * Called on each PropertySubcategoryPanel.
         * @param panel
         */
        void visit(PropertySubcategoryPanel panel);
    }

    /**
     * Default implementation of CategoryComparison, returns true only if source
     * and target are both non-null and equal.
     */
    private static class DefaultCategoryComparison implements CategoryComparison
    {
        /* (non-Javadoc)
         * @see com.sybero.config2.properties.PropertyCategoryPanel.CategoryComparison#equals(com.sybero.config2.properties.PropertyCategory, com.sybero.config2.properties.PropertyCategory)
         */
        public boolean equals(PropertyCategory source, PropertyCategory target)
        {
            // A null on either side counts as different, so setting a model from or to null always
            // rebuilds.
            return (source != null) && (target != null) && source.equals(target);
        }
    }

    private static final long serialVersionUID = 2;
    private CategoryComparison comparator = new DefaultCategoryComparison();
    private boolean visibilityChangeEnabled = true;
    private PropertyView.PropertyLayout layout  = PropertyView.PropertyLayout.Equal;
    private PropertyCategory category;
    /**
     * Holds PropertySubcategoryPanel instances in model order. Only rebuild fills it and only
     * tearDown clears it.
     */
    private final List subcategories = new ArrayList();
    private boolean disposed = false;
    private PropertyEditorManager manager = new PropertyEditorManager.DefaultPropertyEditorManager();
    private JPanel contentPanel;
    private JScrollPane scrollPane;
    
    //CONSTRUCTION--------------------------------------------------------------------------------------------------------------------------------------------------------------------//
    public PropertyCategoryPanel()
    {
        super();
        // Goes to super because this class's setLayout is a no-op.
        super.setLayout(new BorderLayout());
        initComponents();
    }

    /**
     * Public constructor setting the property editor manager on construction.
     * @param manager
     */
    public PropertyCategoryPanel(PropertyEditorManager manager)
    {
        this();
        setPropertyEditorManager(manager);
    }

    /**
     * Constructor for internal construction, taking the editor manager,
     * layout and, if propagated, the UI settings from the view.
     * @param view
     */
    protected PropertyCategoryPanel(PropertyView view)
    {
        this();

        // Applied before any subcategory panel exists, so there is nothing to propagate to yet.
        setPropertyEditorManager(view.getPropertyEditorManager());
        setPropertyLayout(view.getPropertyLayout());

        if (view.isUIPropagated())
        {
            setFont(view.getFont());
            setBackground(view.getBackground());
            setForeground(view.getForeground());
        }
    }

    //SUPERCLASS----------------------------------------------------------------------------------------------------------------------------------------------------------------------//
  /*
   * (non-Javadoc) The layout of this panel is set in the constructor and
   * cannot be changed afterwards.
   */
  public final void setLayout(LayoutManager layout)
    {
        // do nothing since this needs to be disabled.
    }

	/**
     * Passes along the property changes to the component models
     */
    public void propertyChange(PropertyChangeEvent e)
    {
    	String name = e.getPropertyName();

    	// With visibility changes disabled, modelApplicable matches none of the branches and is
    	// ignored.
    	if (isVisibilityChangeEnabled() && "modelApplicable".equals(name))
	    {
        	if (isVisible() != getModel().isApplicable())
        	    setVisible(getModel().isApplicable());
	    }
    	else if ("modelName".equals(name))
    	{
    	    // the displayable name is published as a client property for containers to display.
    	    putClientProperty("displayName", category == null ? null : category.getDisplayName());
    	}
    	else if ("modelEmpty".equals(name))
    	{
    	    // setModel subscribes only to modelName and modelApplicable. This branch runs only for
    	    // events delivered through another registration.
    	    rebuild();
    	}
    }

	public String toString()
	{
	    PropertyCategory model = getModel();
	    return "PropertyCategoryPanel, name(" + (model == null ? super.getName() + ")" :
	        "), displayName(" + model.getDisplayName() + ")");
	}
	
    //PUBLIC API----------------------------------------------------------------------------------------------------------------------------------------------------------------------//
    /**
     * Gets the layout dimensions among all subcategorypanels of this panel, so that
     * part of the title can be aligned properly with all the others.
     */
    public PropertyView.LayoutDimensions getLayoutDimensions()
    {
        // Takes the dimensions of the widest subcategory panel, with the first one winning ties.
        // The result is aligned only if every panel is. With no panels, the result is a zero
        // dimension marked aligned.
        boolean aligned = true;
        PropertyView.LayoutDimensions dimensions = new PropertyView.LayoutDimensions(new Dimension(), false);

        for (PropertySubcategoryPanel category : (List<PropertySubcategoryPanel>)subcategories)
        {
            PropertyView.LayoutDimensions panelDimensions = category.getLayoutDimensions();

            if (dimensions.Width < panelDimensions.Width)
                dimensions = panelDimensions;

            if (aligned)
                aligned = panelDimensions.isAligned();
        }

        dimensions = new PropertyView.LayoutDimensions(dimensions.getDimension(), aligned);

        return dimensions;
    }

    /**
     * Sets the layout dimensions for all subcategories in this category.
     * @param dim
     */
    public void setLayoutDimensions(final Dimension dim)
    {
        //loop through all subcategories and set the layout dimensions.
        foreach(new Visitor()
        {
            public void visit(PropertySubcategoryPanel panel)
            {panel.setLayoutDimensions(dim);}
        });
    }

    /**
     * Gets the property editor manager for this panel.
     * @return
     */
    public PropertyEditorManager getPropertyEditorManager()
    {
        return manager;
    }

    /**
     * Sets the property editor manager associated with this panel and
     * passes it on to all contained subcategory panels.
     * @param manager
     */
    public void setPropertyEditorManager(PropertyEditorManager manager)
    {
        // Propagates only when the reference actually changes.
        if (this.manager != manager)
        {
            this.manager = manager;

            foreach(new Visitor()
            {public void visit(PropertySubcategoryPanel panel)
            {panel.setPropertyEditorManager(PropertyCategoryPanel.this.manager);}
            });
        }
    }
    public PropertyView.PropertyLayout getPropertyLayout()
    {
        return layout;
    }

    public void setPropertyLayout(PropertyView.PropertyLayout layout)
    {
  
    	if (layout == null)
    		throw new IllegalArgumentException("Layout cannot be null");
    	
        // Never null: the field starts as Equal and null is rejected above.
        if (!this.layout.equals(layout))
        {
            this.layout = layout;

            foreach(new Visitor()
            {public void visit(PropertySubcategoryPanel panel)
            {panel.setPropertyLayout(getPropertyLayout());}
            });
        }
    }

    /**
     * Gets the CategoryComparison currently in use when setModel() is invoked,
     * so that a rebuild operation occurs only when necessary.
     * @return
     */
    public CategoryComparison getComparator()
    {
        return comparator;
    }

    /**
     * Sets a new CategoryComparison to use when invoking setModel(), if none specified,
     * then the default comparison, a simple invocation of equals(). If there
     * is a more efficient way of looking at changes to two models, then
     * this can be set here.
     *
     * @param comparator
     */
    public void setComparator(CategoryComparison comparator)
    {
        // Passing null restores the default equals() comparison.
        this.comparator = (comparator == null) ? new DefaultCategoryComparison() : comparator;
    }

    /**
     * Sets a model for this visual representation.  If the comparator deems it
     * equal to the current model, the existing panels are reloaded, otherwise
     * they are rebuilt.
     *
     * @param model
     */
    public void setModel(PropertyCategory model)
    {
        if(this.category!=null)
        {
        	// Stop listening to the old model before the reference is replaced.
        	this.category.removePropertyChangeListener("modelName", this);
            this.category.removePropertyChangeListener("modelApplicable", this);
        }

        // Must run before the assignment below, since it compares the old model with the new one.
        boolean structureModified = !getComparator().equals(category, model);

        category = model;

        if(this.category!=null)
        {
            this.category.addPropertyChangeListener("modelName", this);
        	this.category.addPropertyChangeListener("modelApplicable", this);
        }

        // A null model leaves the panel name as "".
        setName(this.category == null ? "" : this.category.getName());

        String dn = this.category == null ? null : this.category.getDisplayName();

        // publish the displayable name for containers to display
        putClientProperty("displayName", dn);

        // Warns only when a model is present and its display name is null or blank.
        if (this.category != null && (dn == null || dn.trim().length() < 1))
        {
            getLogger().log(Level.WARNING,
                "{0} has a missing or blank name, possibly causing property view display issues.", getClass().getName());
        }

        // Reload keeps the existing panels and their order. Rebuild discards them and creates one
        // panel per subcategory.
        if (!structureModified)
            reload();
        else
            rebuild();
    }

    /**
     * Gets the model used for this panel.
     * @return
     */
    public PropertyCategory getModel()
    {
        return category;
    }

    /**
     * Gets the user expand/collapse configuration for this panel.
     * @return
     */
    public Configuration getConfig()
    {
        final Configuration config = new Configuration();

        foreach(new Visitor()
        {public void visit(PropertySubcategoryPanel panel)
        {panel.merge(config);}
        });

        getLogger().log(PropertyView.PropertyViewConstruction, "{0}", config);

        return config;
    }

    /**
     * Sets the configuration for this panel.
     * @param config
     */
    public void setConfig(final Configuration config)
    {
        foreach(new Visitor()
        {public void visit(PropertySubcategoryPanel panel)
        {panel.apply(config);}
        });
    }

    /**
     * Triggers the panel disposing from memory.
     */
    public void dispose()
    {
        if (!isDisposed())
        {
            getLogger().log(Level.FINE, "PropertyCategoryPanel {0} disposing", PropertyCategoryPanel.this.getName());
            // With the default comparator this rebuilds against null. That tears down and disposes
            // the child panels and detaches the model listeners. The guard makes it run only once.
            setModel(null);
            disposed = true;
        }
    }

    /**
     * Indicates whether this panel has been disposed.
     * @return
     */
    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * Returns a copy of all subcategory panels represented by this instance.
     * @return
     */
    protected final PropertySubcategoryPanel[] getPanels()
    {
        return (PropertySubcategoryPanel[])subcategories.toArray(new PropertySubcategoryPanel[subcategories.size()]);
    }

    /**
     * Creates a panel for the specified subcategory.
     * @return
     */
    protected PropertySubcategoryPanel createPanel(PropertySubcategory subcategory)
    {
        // Overridable hook; rebuild calls it once per subcategory.
        PropertySubcategoryPanel subcategoryPanel = new PropertySubcategoryPanel(PropertyCategoryPanel.this);
        subcategoryPanel.setModel(subcategory);
        return subcategoryPanel;
    }

    /**
     * Overrides superclass propagating font assignment down to the
     * contained panels.
     */
    public void setFont(Font font)
    {
    	super.setFont(font);

        // If a superclass constructor calls this setter, the call runs before this class's field
        // initializers. foreach therefore guards against a null list.
        if (isUIPropagated())
        {
            foreach(new Visitor()
            {public void visit(PropertySubcategoryPanel panel)
                {panel.setFont(PropertyCategoryPanel.this.getFont());}
            });
        }
    }

	/**
	 * Overrides superclass propagating background color assignment
	 * down to the contained panels, so that parent and children have
	 * the same background and foreground color during setBackground calls.
	 */
	public void setBackground(Color bg)
	{
	    super.setBackground(bg);

	    if (isUIPropagated())
	    {
	        foreach(new Visitor()
	        {public void visit(PropertySubcategoryPanel panel)
	         	{panel.setBackground(PropertyCategoryPanel.this.getBackground());}
	        });
	    }
	}

	/**
	 * Overrides superclass propagating foreground color assignment
	 * down to the contained panels, so that parent and children have
	 * the same background and foreground color during setForeground calls.
	 */

	public void setForeground(Color fg)
	{
	    super.setForeground(fg);

	    if (isUIPropagated())
	    {
	        foreach(new Visitor()
	        {public void visit(PropertySubcategoryPanel panel)
	         	{panel.setForeground(PropertyCategoryPanel.this.getForeground());}
	        });
	    }
	}

	public void setOpaque(boolean isOpaque)
	{
	    super.setOpaque(isOpaque);

	    // contentPanel is null until initComponents runs, for example if a superclass constructor
	    // calls this setter.
	    if (contentPanel != null)
	    	contentPanel.setOpaque(isOpaque);
	}

	/**
	 * Returns a value that indicates whether category components cause UI member
	 * such as font, background color, foreground color to be propagated to
	 * tree structure. Default is true.
	 * @return the value that indicates whether category components cause UI member such as font, background color, foreground color to be propagated to
	 * tree structure.
	 */
	public boolean isUIPropagated()
	{
		return true;
	}

	/**
	 * Gets a value indicating whether a panel's visibility changes when
	 * its model fires a modelApplicable property change.
	 * @return default true
	 */
	public boolean isVisibilityChangeEnabled()
	{
	    return visibilityChangeEnabled;
	}

	/**
	 * Sets a value indicating whether a panel's visibility changes when
	 * its model fires a modelApplicable property change.
	 * @param isEnabled
	 */
	public void setVisibilityChangeEnabled(boolean isEnabled)
	{
	    visibilityChangeEnabled = isEnabled;
	}

	/*
	 * Navigates over all the subcategory panels...works with a Visitor instance
	 * so that you can use custom behavior on a per subcategory basis.
	 */
	private void foreach(Visitor visitor)
	{
	    // Null only while a superclass constructor is still running, before field initializers.
	    if (subcategories != null)
		{
		    for(PropertySubcategoryPanel panel : (List<PropertySubcategoryPanel>)subcategories)
		    {
		        visitor.visit(panel);
		    }
		}
	}

    //PROTECTED API-------------------------------------------------------------------------------------------------------------------------------------------------------------------//
    /**
     * Simple reloads the existing panels.
     * The children are not added/removed and in the same order as currently.
     */
    protected void reload()
    {
        getLogger().log(PropertyView.PropertyViewConstruction, "PropertyCategoryPanel({0}).reload", getName());

        foreach(new Visitor()
        {
            // The model is captured once, when the visitor is created.
            private final PropertyCategory category = getModel();

            public void visit(PropertySubcategoryPanel panel)
            {
                String name = panel.getName();
                // Panels are matched to subcategories by panel name. A panel with no match is
                // still given a null model.
                PropertySubcategory subcategory = category.getSubcategory(name);

                if (subcategory == null)
                {
                    System.err.println("No subcategory model found for: " + name);
                }
                panel.setModel(subcategory);
            }
        });
    }

    /**
     * Rebuilds all the subcategory panels associated with this panel because
     * this has been modified.
     */
    protected void rebuild()
    {
        getLogger().log(PropertyView.PropertyViewConstruction, "PropertyCategoryPanel({0}).rebuild", getName());

        tearDown(); // clear the panel and also the subcategory panel state.

        if (getModel() != null)
        {
            // A single column. Rows fill horizontally and get no vertical weight, so they keep
            // their preferred height.
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                , new Insets(0, 0, 0, 0), 0, 0);

            int count = 0;
            LinkedList subcategoryPanels = new LinkedList();

            for (count = 0; count < category.getSubcategories().length; count++)
            {
                // use the provided method for this purpose.
                PropertySubcategoryPanel subcategoryPanel = createPanel(category.getSubcategories()[count]);
                // The row index equals the subcategory's index, so the visual order matches model
                // order.
                gbc.gridy = count;
                contentPanel.add(subcategoryPanel, gbc);

                subcategoryPanels.add(subcategoryPanel);
            }

            subcategories.addAll(subcategoryPanels);

            // A trailing empty label with weighty 1 takes the leftover height and keeps the rows
            // packed at the top.
            gbc.gridy = count; // last position on the grid.
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            contentPanel.add(new JLabel(), gbc);
        }
    }

    /**
     * Removes all components and all subcategory panels from this panel.
     */
    protected void tearDown()
    {
    	// Contained components are disposed before they are removed from the panel.
    	ConfigurationUtilities.dispose(contentPanel);        	
        subcategories.clear();
        contentPanel.removeAll();
    }

    //PRIVATE METHODS-----------------------------------------------------------------------------------------------------------------------------------------------------------------//
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        scrollPane = new javax.swing.JScrollPane();
        contentPanel = new javax.swing.JPanel();

        setBackground(new java.awt.Color(204, 204, 204));
        setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
        setName("");
        setOpaque(false);
        
        // No-op because of the override above; the BorderLayout set in the constructor stays in
        // force.
        setLayout(new java.awt.BorderLayout());

        scrollPane.setName("scrollPane"); // NOI18N
        scrollPane.setOpaque(false);
        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        scrollPane.setViewportView(contentPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);
    }//GEN-END:initComponents
    
    /**
     * Maps subcategory names to expanded state. Subcategories with the same name share one entry.
     */
    public static class Configuration
    {
    	/**
    	 * Internal store for subcategory to isExpanded mapping.
    	 */
    	private final HashMap store = new HashMap();
    	
    	/**
    	 * Sets the subcateogry from this panel expanded as necessary.
    	 * @param subcategoryPanel
    	 */
    	public void setExpanded(PropertySubcategoryPanel subcategoryPanel)
    	{
    		setExpanded(subcategoryPanel.getModel(), subcategoryPanel.isExpanded());
    	}
    	
    	/**
    	 * Sets the subcategory as either expanded/collapsed based on isExpanded
    	 * @param subcategory
    	 * @param isExpanded
    	 */
    	public void setExpanded(PropertySubcategory subcategory, boolean isExpanded)
    	{
    		// A null subcategory throws a NullPointerException.
    		store.put(subcategory.getName(), isExpanded ? Boolean.TRUE : Boolean.FALSE);
    	}
    	
    	/**
    	 * Fetches whether the subcategory is expanded for this configuration
    	 * @param subcategory
    	 * @return true if it is expanded, false otherwise.
    	 */
    	public boolean isExpanded(PropertySubcategory subcategory)
    	{
    	    Boolean value = (Boolean)store.get(subcategory.getName());
    		// A subcategory with no recorded state is treated as expanded.
    		return value == null ? true : value.booleanValue();
    	}
    	
    	/**
    	 * Clears this configuration
    	 */
    	public void clear()
    	{
    		store.clear();
    	}
    	
    	public void merge(Configuration root)
    	{
    		// Entries from root overwrite this configuration's entries for the same name.
    		store.putAll(root.getStore());
    	}
    	
    	public String toString()
    	{
    		StringBuffer buffer = new StringBuffer();
    		
    		for(Iterator it = store.keySet().iterator(); it.hasNext();)
    		{
    			Object key = it.next();
    			buffer.append(key).append("=>").append(store.get(key));
    			if (it.hasNext())
    			    buffer.append("\n");
    		}
    		
    		return buffer.toString();
    	}
    	
    	/**
    	 * Returns a Map representation of this configuration.
    	 * @return
    	 */
    	protected Map getStore()
    	{
    		// Returns a shallow copy, so callers cannot alter this store through the result.
    		return (Map)store.clone();
    	}
    }
}
