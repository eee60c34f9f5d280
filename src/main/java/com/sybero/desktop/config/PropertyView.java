package com.sybero.desktop.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyCategory;
import com.sybero.config2.properties.PropertyCategoryPanel;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertyModel;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Mutable;
import com.sybero.util.TabManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * <b>PropertyView</b> organizes {@link Property SybeRo Properties}, providing a table of categories (organized in tabs)
 * whose values may be edited.  The appearance and function of the <b>PropertyView</b> depends on the organization of the
 * associated {@link PropertyModel} and the applicable {@link PropertyCategory PropertyCategories}.
*/
public class PropertyView extends LoggingSupportPanel implements Disposable
{
	/**
	 * Level used for tracing reload and rebuild calls.
	 */
	protected static final Level PropertyViewConstruction = Level.FINEST; 
	
	/**
	 * Called once per category; the result becomes that category's tab or single panel.
	 */
	public static interface ComponentFactory
	{
		public JComponent create(PropertyCategory category);
	}
		
	public static class CategoryManager implements Mutable, Disposable
	{
		private TabManager manager = null;
		private final ArrayList categoryList = new ArrayList();
		private final List listeners = new LinkedList();
		private final JTabbedPane tabs;
		private final ComponentFactory factory;
		private boolean disposed = false;
		private Component singleton = null;
		
		public CategoryManager(PropertyView view, ComponentFactory factory)
		{
			// The tabbed pane is taken from the view at construction, so the view's field must
			// already be assigned.
			this.tabs = view.multipleCategoryPanels;
		
			this.factory = factory;
		}

		public void addChangeListener(ChangeListener listener)
		{
			tabs.addChangeListener(listener);
		}

		public void removeChangeListener(ChangeListener listener)
		{
			tabs.removeChangeListener(listener);
		}

		public void setSelectedComponent(Component component)
		{
			tabs.setSelectedComponent(component);
		}

		public Component getSelectedComponent()
		{
			return tabs.getSelectedComponent();
		}

		public int getSelectedIndex()
		{
			return tabs.getSelectedIndex();
		}

		public void setSelectedIndex(int index)
		{
			tabs.setSelectedIndex(index);
		} 

		/**
		 * This counts tabs, not categories. It is 0 while the single-category panel is in use.
		 */
		public int size()
		{
			return tabs.getTabCount();
		}
		
		public void reloadCategories(PropertyCategory[] categorys)
		{
			
			// remove existing listeners...
			for(Iterator it = listeners.iterator(); it.hasNext();)
			{
				((Listener) it.next()).dispose();
				it.remove();
			}
							
			categoryList.clear();
			
			// Callers pass an empty array rather than null, since Arrays.asList(null) throws.
			categoryList.addAll(Arrays.asList(categorys));
				
			// register listeners to insure that the tab model gets updated appropriately...
			if( categorys.length > 1 )
			{		
				for(Iterator it = categoryList.iterator(); it.hasNext();)
				{
					final Listener listener = new Listener((PropertyCategory)it.next());
					
					listeners.add(listener);
					
					listener.initialize();
				}
			}			
			
		}
		
		public void setCategories(PropertyCategory[] categorys)
		{
			// The old TabManager and the category listeners are released before the list is
			// replaced, so events from the previous categories can no longer reach a stale
			// manager.
			if( manager != null )
				manager.dispose();
			
			manager = null;
			singleton = null;
			
			// remove existing listeners...
			for(Iterator it = listeners.iterator(); it.hasNext();)
			{
				((Listener) it.next()).dispose();
				it.remove();
			}
							
			categoryList.clear();
			
			categoryList.addAll(Arrays.asList(categorys));
			
			// Once disposed, the categories are still recorded but no components are built, and
			// both manager and singleton stay null.
			if( ! isDisposed() )
			{
				final JComponent[] components = createComponents();
				
				// With more than one component a TabManager takes over and singleton is the first
				// component. With exactly one, only singleton is set. With none, both remain null.
				if( components.length > 1 )
				{
					manager = new TabManager(tabs, components);				
					singleton = components[0];
				} else if( categorys.length == 1 )
					singleton = components[0];
			}
		}
	
		public PropertyCategory[] getCategories()
		{
			// This returns a new array, so changes to it do not affect the manager's list.
			return (PropertyCategory[]) categoryList.toArray(new PropertyCategory[categoryList.size()]);
				
		}
	
		public JComponent[] getComponents()
		{
			return manager.getComponents(); // TODO - should this test for a null manager?
		}
		
		public Component getSingleton()
		{
			return singleton;
		}
		
		public boolean isManaging()
		{
			return manager != null;
		}

		public TabManager getManager()
		{
			return manager;
		}
		
		/**
		 * Besides building one component per category, this registers a Listener on each category.
		 * Callers must clear listeners first to avoid duplicates.
		 */
		protected JComponent[] createComponents()
		{
			final List list = new ArrayList();
			
			for(final PropertyCategory category : getCategories())
			{
				list.add(factory.create(category));
				
				final Listener listener = new Listener(category);
				
				listeners.add(listener);
				
				listener.initialize();
			}

			return (JComponent[]) list.toArray(new JComponent[list.size()]);
		}

		public void dispose()
		{
			if( isDisposed() )
				return;
			
			// disposed is set before setCategories runs so that no new components get created
			// during disposal.
			disposed = true;
	        
			setCategories(new PropertyCategory[0]);
			
			if( manager != null )
			{
				manager.dispose();
				
				manager = null;
			}
		}

		public boolean isDisposed()
		{
			return disposed;
		}
		
		/**
		 * listens for changes in the subscribed categories and applies the appropriate behavior.
		 * for example, the applicability of a category (which may be reflected as the visibility
		 * of a tab) by reflect changes.
		 */
		class Listener implements PropertyChangeListener
		{
			private final PropertyCategory category;
			
			Listener(PropertyCategory category)
			{
				this.category = category;
			}
			
			public void initialize()
			{
				category.addPropertyChangeListener(this);
			}
			
			public void dispose()
			{
				category.removePropertyChangeListener(this);
			}
			
			/**
			 * watches for changes in the applicability of a category. if a change is 
			 * detected, it will cause the associated tab to be hidden or shown. 
			 */
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Tabs are shown and hidden by category name, so each tab's title must match
				// PropertyCategory.getName().
				if( manager != null && "modelApplicable".equals(evt.getPropertyName()) )
				{
					if( category.isApplicable() )
						manager.show(category.getName());
					else
						manager.hide(category.getName());
				}
			}
			
		}
		
	}

	class SelectionHandler extends CategoryVisitor
	{
		private boolean selected = false;
		private final String name;
		
		SelectionHandler(String name)
		{
			this.name = name;
		}
		
		public void visit(PropertyCategoryPanel panel)
		{
			// Only the first matching panel selects a tab; later matches are ignored.
			if( ! isSelected() )
			{
				final PropertyCategory category = panel.getModel();
				
				if( category != null && (category.getName().equals(name) || category.getDisplayName().equals(name)) )
				{
					// indexOfTab returns -1 when no tab carries that title, as happens when the
					// single-category panel is shown.
					final int index = multipleCategoryPanels.indexOfTab(category.getName());
					
					// The selection is deferred to the event thread. The index is captured now, at
					// the time of the call.
					SwingUtilities.invokeLater(
							new Runnable()
							{
								public void run()
								{
									multipleCategoryPanels.setSelectedIndex(index);
								}
							});
					
					selected = true;
				}
			}
		}
		
		/**
		 * Returns true if a category was found to match the name.
		 * 
		 * @return boolean
		 */
		public boolean isSelected()
		{
			return selected;
		}
		
	}
	
	class LayoutHandler extends CategoryVisitor
	{
		private boolean aligned = false;
		private Dimension max = new Dimension();
		
		public com.sybero.config2.properties.PropertyView.LayoutDimensions getLayoutDimensions()
		{
			return new com.sybero.config2.properties.PropertyView.LayoutDimensions(max,aligned);
		}
		
		public void visit(PropertyCategoryPanel panel)
		{
			final com.sybero.config2.properties.PropertyView.LayoutDimensions dimensions = panel.getLayoutDimensions();
			
			// The whole Dimension of the widest panel is kept, height included. For example,
			// widths 120 and 90 keep the 120-wide panel's dimension, even if the other panel is
			// taller.
			if( max.width < dimensions.Width  )					
				max = dimensions.getDimension();

			
			if( aligned )
				aligned = dimensions.isAligned();
		}
	}

	abstract static class CategoryVisitor implements Visitor
	{

		/**
		 * This is final so that subclasses only see PropertyCategoryPanel instances; other
		 * components are skipped.
		 */
		public final void visit(Component component)
		{
			if( component instanceof PropertyCategoryPanel )
				visit((PropertyCategoryPanel) component);  
		}

		public abstract void visit(PropertyCategoryPanel panel); 
		
	}

	interface Visitor
	{
		public void visit(Component component);		
	}

	/**
	 * Rebuilds the view when the structure or emptiness of the model changes.
	 */
	private final PropertyChangeListener propertyModelListener =
		new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				final String name = evt.getPropertyName();
				
				// Only structure and emptiness changes rebuild the view; value changes are not
				// handled here.
				if( "modelStructure".equals(name) || "modelEmpty".equals(name) )
				{
					getLogger().log(Level.FINE, "{0}, rebuild PropertyView", name);
					
					rebuild();
					
					adjustLayout();
				}
			}
		};
	
	private final CategoryManager categoryManager;
	
	/**
	 * The current layout mode.
	 */
	private final com.sybero.config2.properties.PropertyView.PropertyLayout layout = com.sybero.config2.properties.PropertyView.PropertyLayout.Dynamic;
	
	/**
	 * The property editor manager supplies editor components to {@link PropertyCategoryPanel PropertyCategoryPanels}.
	 */
	private final PropertyEditorManager editorManager = new GlgPropertyEditorManager();
	
	/**
	 * Presents the UI for the PropertyView when multiple property categories are detected.
	 */
	private final JTabbedPane multipleCategoryPanels;

	/**
	 * Presents the UI for the PropertyView when a single property category is detected.
	 */
	private final JPanel singleCategoryPanel;

	/**
	 * True once dispose has been called.
	 */
	private boolean disposed = false;
	
	/**
	 * Backing model object.
	 */
	private PropertyModel propertyModel;
	
	/**
	 * The components currently displayed for the categories.
	 */
	private final List tabComponents = new ArrayList();	
	
	/**
	 * Standard constructor for the <b>PropertyView</b>.
	 */
	public PropertyView()
	{
		// super.setLayout is used because this class overrides setLayout to do nothing. rebuild
		// relies on this BorderLayout when it adds a pane at BorderLayout.CENTER.
		super.setLayout(new BorderLayout());
		
		this.singleCategoryPanel = new JPanel();
		this.multipleCategoryPanels = new JTabbedPane();
		
		singleCategoryPanel.setMinimumSize(new java.awt.Dimension(5, 5));
		singleCategoryPanel.setName("singleCategoryPanel");
		singleCategoryPanel.setOpaque(false);
		singleCategoryPanel.setPreferredSize(new java.awt.Dimension(5, 5));
		singleCategoryPanel.setLayout(new BorderLayout());
		
		multipleCategoryPanels.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		multipleCategoryPanels.setDoubleBuffered(true);
		multipleCategoryPanels.setName("multipleCategoryPanels");
		
		setBackground(new Color(204, 204, 204));
		setFont(new java.awt.Font("Arial", Font.BOLD, 14));
		setName("Form");
		setOpaque(false);
		setLayout(new BorderLayout());
		
		// This must come after multipleCategoryPanels is assigned, because the CategoryManager
		// constructor reads that field from the view.
		categoryManager = createCategoryManager();
		
	}
	
	/**
	 * Returns the model containing the property data displayed by this property panel.
	 * 
	 * @return PropertyModel object
	 */	
	public PropertyModel getModel()
	{
		return propertyModel;
	}

	/**
	 * Replaces the model, which causes a complete reconstruction of the component .
	 * 
	 * <p>
	 * If the current model is equivalent to the one being specified, then the UI is not
	 * reconstructed, but the values in the model are reloaded.  If an identical, 
	 * is not found, then the table is rebuilt. 
	 * 
	 * @param propertyModel is the model object, may be null
	 */	
	public void setModel(PropertyModel propertyModel)
	{
		if( this.propertyModel != null )
		{
			// Listeners are detached from the outgoing model first so that it can no longer
			// trigger a rebuild of this view.
			this.propertyModel.removePropertyChangeListener("modelStructure", propertyModelListener);
			this.propertyModel.removePropertyChangeListener("modelEmpty", propertyModelListener);
		}
		
		// A rebuild happens whenever either model is null or the two are not equal.
		final boolean rebuild = this.propertyModel == null || propertyModel == null || ! this.propertyModel.equals(propertyModel);
		
		this.propertyModel = propertyModel;
		
		if( this.propertyModel != null )
		{
			this.propertyModel.addPropertyChangeListener("modelStructure", propertyModelListener);
			this.propertyModel.addPropertyChangeListener("modelEmpty", propertyModelListener);
		}
		
		// The component name becomes the literal "null" when no model is set.
		setName(this.propertyModel == null ? "null" : this.propertyModel.getName());
		
		if( rebuild )
			rebuild();
		else
		{
			// The models are equal, so the existing panels are reused and only their values are
			// reloaded. Category listeners are then re-registered against the new model's
			// categories.
			reload();
			
			categoryManager.reloadCategories(this.propertyModel == null ? new PropertyCategory[0] : this.propertyModel.getCategories());
		}
		
		// The layout is adjusted after both the rebuild and the reload paths.
		adjustLayout();
	}
	
	public void dispose()
	{
		if( isDisposed() )
			return;
		
		getLogger().log(Level.FINE, "PropertyView {0} disposing", this.getName());
		
		if( this.propertyModel != null )
		{
			this.propertyModel.removePropertyChangeListener("modelStructure", propertyModelListener);
			this.propertyModel.removePropertyChangeListener("modelEmpty", propertyModelListener);
		}
		
		ConfigurationUtilities.dispose(singleCategoryPanel);
		ConfigurationUtilities.dispose(multipleCategoryPanels);
		categoryManager.dispose();
		disposed = true;
	}
	
	/**
	 * Returns true if disposed methods been called.
	 * 
	 * @return boolean if object has been disposed
	 */
	public boolean isDisposed()
	{
		return disposed;
	}
	
	/**
	 * Handles changes that may occur within a model provided to this view.
	 * 
	 * @param innerEvent the change event
	 */
	public void propertyChange(PropertyChangeEvent innerEvent)
	{
		// Events are ignored after dispose. Otherwise each event is re-fired from this view, so
		// listeners on the view also see model events.
		if( isDisposed() )
			return;
		
		final String name = innerEvent.getPropertyName();
		
		if( "modelStructure".equals(name) || "modelEmpty".equals(name) )
		{
			getLogger().log(Level.FINE, "{0}, rebuild PropertyView", name);
			
			rebuild();
			
			adjustLayout();
		}
		else if( Property.isPropertyEvent(name) || Property.isHintEvent(name) )
			adjustLayout();

		// allow for an 'event chaining' via the controller (e.g. this view)
		firePropertyChange(name, innerEvent.getOldValue(), innerEvent.getNewValue());
	}

	public String toString()
	{
		final PropertyModel model = getModel();
		
		final String name = model == null ? super.getName() : model.getName();
		
		return "PropertyView (" + name + ")";
	}
	
	/**
	 * This method does nothing; the layout of this view cannot be replaced.
	 * 
	 * @see java.awt.Container#setLayout(java.awt.LayoutManager)
	 */
	public final void setLayout(LayoutManager layout)
	{
		
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		
		if( isUIPropagated() )
			foreach(
					new Visitor()
					{
						public void visit(Component component)
						{
							component.setFont(getFont());
						}
					});
		
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);
		
		if( isUIPropagated() )
			foreach(
					new Visitor()
					{
						public void visit(Component component)
						{
							component.setBackground(getBackground());
						}
					});
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);
		
		if( isUIPropagated() )
			foreach(
					new Visitor()
					{
						public void visit(Component component)
						{
							component.setForeground(getForeground());
						}
					});
	}

	/**
	 * Returns true when any UI changes made to this view cascade to the components
	 * which need to be informed of the adjustment.  Currently, this refers to UI settings
	 * on a view such as Font, Background,and Foreground settings.
	 * 
	 * @return By default, this method returns <b>true</b>. 
	 */
	public boolean isUIPropagated()
	{
		return true;
	}
	
	/**
	 * This method will select a category, given the category's reported name in the
	 * component associated with a PropertyCategory.
	 */
	public void setSelectedCategory(String category)
	{
		// Every panel is visited, and the first whose name or display name matches selects its
		// tab.
		foreach(new SelectionHandler(category));
	}
	
	public CategoryManager getCategoryManager()
	{
		return categoryManager;
	}

	public com.sybero.config2.properties.PropertyView.PropertyLayout getPropertyLayout()
	{
		return layout;
	}
    
	/**
	 * Creates a category manager.
	 * 
	 * @return CategoryManager object
	 */
	protected CategoryManager createCategoryManager()
	{
		return new CategoryManager(this,
									
								   new ComponentFactory()
								   {
									   public JComponent create(final PropertyCategory category)
									   {
										   return createPanel(category);
									   }
								   });
		
	}
	
	/**
	 * Reloads the values of the discovered {@link PropertyCategoryPanel PropertyCategoryPanels}.
	 * 
	 * <p>
	 * This method will attempt to reuse existing property category panels.
	 */
	protected void reload()
	{
		getLogger().log(PropertyViewConstruction, "PropertyView({0}).reload", getName());
				
		final PropertyModel model = getModel();
		
		if( model != null )
		{
			final PropertyCategory[] categories = model.getCategories();
			
			for(int i = 0, n = categories.length; i < n; i++)
			{
				final PropertyCategory category = categories[i];

				// Panels are matched to categories by position. tabComponents must hold at least
				// as many entries as the model has categories, in the same order, or get(i) throws
				// IndexOutOfBoundsException.
				final Component tabComponent = (Component) tabComponents.get(i);
				
				if( tabComponent instanceof PropertyCategoryPanel )
				{
					final PropertyCategoryPanel panel = (PropertyCategoryPanel) tabComponent;
					
					panel.setModel(category);
				}
			}
	        
		}
		
		updatePreferredSize();
	}
	
	/**
	 * Rebuilds the category panels from the current model.
	 */
	protected void rebuild()
	{
		
		getLogger().log(PropertyViewConstruction, "PropertyView({0}).rebuild", getName());
		
		// The selected tab index is captured before removeAll, which resets it, and is restored
		// further down only if it is still within the new tab count.
		final int selected = this.multipleCategoryPanels.getSelectedIndex();
		
		// Panel configurations are saved under the category name before the old panels are
		// disposed, then reapplied to any new panel whose category has the same name. If two
		// categories share a name, the later panel's configuration wins.
		final Map configs = new HashMap();

		foreach(new CategoryVisitor()
				{
					public void visit(PropertyCategoryPanel panel)
					{
						final PropertyCategory model = panel.getModel();
						
						if( model != null )
						{
							final PropertyCategoryPanel.Configuration config = panel.getConfig();

							configs.put(model.getName(), config);
						}
					}
				});
		
		for(int i = 0, n = this.multipleCategoryPanels.getTabCount(); i < n; i++)
			ConfigurationUtilities.dispose(this.multipleCategoryPanels.getComponentAt(i));
		
		ConfigurationUtilities.dispose(this.singleCategoryPanel);

		
		this.multipleCategoryPanels.removeAll();
		this.singleCategoryPanel.removeAll();

		
		this.tabComponents.clear();
		
		final PropertyModel model = getModel();
		
		// With no model, or after dispose, the manager is cleared and both containers are left
		// empty.
		if( model == null || isDisposed() )
			this.categoryManager.setCategories(new PropertyCategory[0]);
		else
		{
			
			final PropertyCategory[] categories = model.getCategories();
			
				this.categoryManager.setCategories(categories);
			
			Component[] components;
			
			if( this.categoryManager.isManaging() )
			{
				
				// replace or add tabbed pane
				remove(this.singleCategoryPanel);
				add(this.multipleCategoryPanels, BorderLayout.CENTER);

				components = this.categoryManager.getComponents();
				
				// This only logs a warning; the component is still used.
				for(int i = 0; i < components.length; i++)
					if( components[i].getName() == null || components[i].getName().length() < 1 )
						getLogger().log(Level.WARNING, "{0} has a missing or blank name, possibly causing property view display issues.", components[i].getClass().getName());
				
				// ensure that tab visibility matches the current information...
				for(int i = 0, n = categories.length; i < n; i++)
				{
					final PropertyCategory category = categories[i];
					
					final CategoryManager manager = getCategoryManager();
					
					if( manager != null && manager.getManager() != null )
					{
						final TabManager tabManager = manager.getManager();
						
						if( category.isApplicable() )
							tabManager.show(category.getName());
						else 
							tabManager.hide(category.getName());
					}
				}
				
			}
			// with a single category or none, don't display the tabbed pane; show a simple panel
			else
			{
				
				// replace or add panel pane
				remove(this.multipleCategoryPanels);
				add(this.singleCategoryPanel, BorderLayout.CENTER);

				final Component singleton = this.categoryManager.getSingleton();
				
				components = singleton == null ? new Component[0] : new Component[] {singleton};
				
				if( singleton != null )
				{
					// The preferred size is copied from the single panel because the container was
					// created with a 5x5 preferred size.
					singleCategoryPanel.setPreferredSize(singleton.getPreferredSize());
					
					singleCategoryPanel.add(singleton, BorderLayout.CENTER);
					
				}
				
			}
			
				this.tabComponents.addAll(Arrays.asList(components));
			
		}
		
		this.multipleCategoryPanels.validate();
		this.singleCategoryPanel.validate();
        
		// restore previous settings (we do this since the 'remove' method will cause reset the selected tab index)...
		if( this.categoryManager.isManaging() && selected >= 0 && (this.multipleCategoryPanels.getTabCount() > 0) && (this.multipleCategoryPanels.getTabCount() > selected) )
			this.multipleCategoryPanels.setSelectedIndex(selected);
		
		updatePreferredSize();
		
		// Saved configurations are applied after the new panels are in place and sized.
		if( !configs.isEmpty() )
		foreach(new CategoryVisitor() {
			         public void visit(PropertyCategoryPanel panel)
					 {
				 	     final PropertyCategory model = panel.getModel();
						
				 	     if( model == null )
				 	    	 return;
						
				 	     final PropertyCategoryPanel.Configuration config = (PropertyCategoryPanel.Configuration) configs.get(model.getName());
						
				 	     if( config == null )
				 	    	 return;
					 
				 	     panel.setConfig(config);

					 }});
				
		// Scrolling is adjusted on a later event-thread pass, after the validation below has run.
		SwingUtilities.invokeLater(new Runnable()
									{
										public void run()
										{
											adjustScrolling(PropertyView.this);
										}
									});
		
		validate();
		repaint();
	}

	protected void adjustScrolling(Component component)
	{
		ComponentUtils.adjustScrolling(component, 50, 10);
	}
	
	protected PropertyCategoryPanel createPanel()
	{
		return new PropertyCategoryPanelEx(this.editorManager); 
	}

	protected PropertyCategoryPanel createPanel(PropertyCategory category)
	{
		final PropertyCategoryPanel panel = createPanel();

		panel.setPropertyLayout(getPropertyLayout());
		
		if( isUIPropagated() )
		{
			panel.setFont(getFont());
			panel.setBackground(getBackground());
			panel.setForeground(getForeground());
		}
		
		// This is set before setModel, so the panel receives its category with the flag already
		// disabled.
		panel.setVisibilityChangeEnabled(false);
		
		panel.setModel(category);
		
		return panel;
	}

	/**
	 * Adjusts the size of the category tabs to achieve a consistent appearance.
	 */
	protected void adjustLayout()
	{

		if( com.sybero.config2.properties.PropertyView.PropertyLayout.Dynamic.equals(getPropertyLayout()) )
		{
			setLabelSize(getLayoutDimensions().getDimension());
			validate();
		}
	}

	/**
	 * Returns the appropriate layout sizes; the sizes which require the most space
	 * to show widths of all {@link PropertyCategoryPanel PropertyCategoryPanels}.
	 * 
	 * @return LayoutDimensions object
	 */
	protected com.sybero.config2.properties.PropertyView.LayoutDimensions getLayoutDimensions()
	{
		final LayoutHandler handler = new LayoutHandler();
		
		foreach(handler);
		
		return handler.getLayoutDimensions();
	}
	
	/**
	 * Applies the requested label dimensions to all category panels.
	 * 
	 * @param request is the label dimensions requested; ignored unless its width is positive
	 */
	protected void setLabelSize(final Dimension request)
	{				
		// A width of zero or less is ignored. For example, when no panels exist the layout
		// dimensions are 0x0 and nothing is applied.
		if( request.width > 0)
			foreach(new CategoryVisitor()
					{
						public void visit(PropertyCategoryPanel panel)
						{
							panel.setLayoutDimensions(request);
						}
					});
	}
	
	/**
	 * Sets the preferred width to the widest category component.
	 */
	protected void updatePreferredSize()
	{
	
		// Only the preferred width is replaced, and the current preferred height is kept. For
		// example, tabs 300 and 450 wide give a preferred width of 450.
		int the_width_of_largest_tab=0;
		
		if( this.categoryManager.isManaging() )
		{
			for(int i = 0; i < this.multipleCategoryPanels.getTabCount(); i++)
			{
				// Every tab component is cast to JComponent, so each one must be a JComponent.
				JComponent c=(JComponent)this.multipleCategoryPanels.getComponentAt(i);
				if(c.getPreferredSize().width>the_width_of_largest_tab)
					the_width_of_largest_tab=c.getPreferredSize().width;
			}
		} 
		else if(singleCategoryPanel.getPreferredSize().width>the_width_of_largest_tab)
			the_width_of_largest_tab=singleCategoryPanel.getPreferredSize().width;
		
		Dimension d=getPreferredSize();
		d.width=the_width_of_largest_tab;
		setPreferredSize(d);
	}
	
	
	/**
	 * Visits all categories with this visitor instance.
	 * 
	 * @param visitor is the visitor functor
	 */
	void foreach(Visitor visitor)
	{
		// tabComponents can still be null here if the superclass constructor calls the overridden
		// setFont, setBackground or setForeground before this class's field initializers have run.
		if( tabComponents != null )
			for(Iterator it = tabComponents.iterator(); it.hasNext();)
				visitor.visit((Component) it.next());
			
	}

}
