package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationModel;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.ConfigurationView;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.util.ComponentUtils;
import com.sybero.util.DialogUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Mutable;
import com.sybero.util.TabManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * A property view is a panel which displays all the properties in a configuration model organized into
 * categories.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class PropertyView<ModelType extends ConfigurationModel> extends LoggingSupportPanel implements ConfigurationView<ModelType>, Disposable
{
    private static final long serialVersionUID = 1L;

    /**
     * Logging level of all PropertyView messages of particular interest.
     * These messages are currently limited to [re]construction work.
     */
    protected final static Level PropertyViewConstruction = Level.FINEST;

    public static final String CUSTOMIZER = "customizer";

    /**
    * Type-Safe enumeration of possible ways to layout PropertyView.
    *
    * This enumeration is strongly modeled on the standard Java-way of implementing Type-Safe enumeration.
    * That being said, it has one difference: the enumeration has an assigned toString()-friendly name via the
    * 'description' field.
    */
   public static class PropertyLayout
   {
      private final String description;

      private PropertyLayout(final String description)
      {
         this.description = description;
      }

      public String toString()
      {
         return this.description;
      }

      /** Default layout; the view does not resize the labels. */
      public static final PropertyLayout Equal = new PropertyLayout("Equal Widths");

      /** The labels of all categories are sized to the widest label found. */
      public static final PropertyLayout Dynamic = new PropertyLayout("Dynamic Widths");
   }

   /** Default constructor. */
   public PropertyView()
   {
      super();

      // Goes to the superclass because this class's setLayout is an empty override.
      super.setLayout(new BorderLayout());

      /*
       * Builds the child components.
       */
      initComponents();

      /*
       * categoryManager is set last because it uses the tabbed pane created by initComponents.
       */
      this.categoryManager = createCategoryManager();
   }

   /**
    * Convenience constructor.
    *
    * @param manager property editor manager
    * @param layout layout of the property view
    */
   public PropertyView(final PropertyEditorManager manager, final PropertyLayout layout)
   {
      this();
      setPropertyEditorManager(manager);
      setPropertyLayout(layout);
   }

   /** @see com.sybero.config2.ConfigurationView#getModel() */
   public ModelType getModel()
   {
      return dataModel;
   }

   /** @see com.sybero.config2.ConfigurationView#setModel */
   @SuppressWarnings("null")
   public void setModel(final ModelType dataModel)
   {
      if (this.dataModel != null)
      {
         // Detached from the old model first so that its changes no longer trigger layout work on
         // this view.
         this.dataModel.removePropertyChangeListener(ConfigurationModelListener);
      }

      this.dataModel = dataModel;
      PropertyModel model = null;

      // Once disposed, no listener is attached and the property model stays null, which empties
      // the view.
      if (!isDisposed())
      {
         if (this.dataModel != null)
         {
            this.dataModel.addPropertyChangeListener(ConfigurationModelListener);
         }

         if (this.dataModel != null)
         {
            // Advanced support depends only on whether the data model carries the advanced hint.
            setAdvancedSupported(this.dataModel.getValue("hintPropertyModelAdvanced") != null);
            // The advanced model is used when the data model offers one and either the checkbox is
            // selected or basic models are not supported. Otherwise the basic hint is used, which
            // may be null.
            if (isAdvancedSupported() && (advancedCheckbox.isSelected() || !isBasicSupported()))
            {
               model = (PropertyModel) this.dataModel.getValue("hintPropertyModelAdvanced");
            }
            else
            {
               model = (PropertyModel) this.dataModel.getValue("hintPropertyModelBasic");
            }
         }
         else
         {
            setAdvancedSupported(false);
         }
      }

      setPropertyModel(model);
   }

   /** This property view supports advanced property models. */
   public boolean isAdvancedSupported()
   {
      return this.advancedSupported;
   }

   /** Sets whether advanced property models are supported, updating the advanced checkbox. */
   public void setAdvancedSupported(final boolean advanced)
   {
      if (this.advancedSupported != advanced)
      {
         this.advancedSupported = advanced;
         updateAdvanced();
      }
   }

   /* Adjust the visibility of this.advancedCheckbox. */
   protected void updateAdvanced()
   {
      // The checkbox is shown only when both kinds of model are supported, since otherwise there
      // is nothing to choose between.
      if (isAdvancedSupported() && isBasicSupported())
      {
         add(this.advancedCheckbox, BorderLayout.PAGE_START);
      }
      else
      {
         remove(this.advancedCheckbox);
      }
   }

   /** This property view supports basic property models.  By default returns <code>true</code>. */
   public boolean isBasicSupported()
   {
      return this.basicSupported;
   }

   /**
    * The view currently supports basic PropertyModels, the 'basic PropertyModel' is the PropertyModel
    * available when the AdvancedCheckbox is <b>not</b> selected.
    *
    * @param   basicSupported (true) is valid.
    */
   public void setBasicSupported(final boolean basicSupported) throws IllegalArgumentException
   {
      if (this.basicSupported != basicSupported)
      {
         this.basicSupported = basicSupported;
         updateAdvanced();
      }
   }

   /** @see Disposable#dispose */
   public void dispose()
   {
      // Runs once; later calls do nothing.
      if (!isDisposed())
      {
         getLogger().log(Level.FINE,"PropertyView {0} disposing",getName());

         /*
          * The components are disposed first.
          */
         ConfigurationUtilities.dispose(singleCategoryPanel);
         ConfigurationUtilities.dispose(multipleCategoryPanels);

         // Set before setModel(null) so that setModel attaches no listener and passes a null
         // property model on, which empties the view.
         this.disposed = true;
         setCustomizer(null);
         setModel(null);
      }
   }

   /** @see Disposable#isDisposed */
   public boolean isDisposed()
   {
      return this.disposed;
   }

   public String toString()
   {
      final PropertyModel propertyModel = getPropertyModel();
      // Falls back to the component name when no property model is set.
      return "PropertyView (" + (propertyModel == null ? super.getName() : propertyModel.getName()) + ")";
   }

   /* This panel is not to be configured. */
   public final void setLayout(final LayoutManager manager)
   {
   }

   /** @see java.awt.Component#setFont(Font) */
   public void setFont(final Font font)
   {
      super.setFont(font);

      if (this.isUIPropagated())
      {
         // Each tab component takes the font that was just set on the view.
         foreach(new Visitor()
         {
            public void visit(Component component)
            {
               component.setFont(getFont());
            }
         });
      }
   }


   /** @see java.awt.Component#setBackground(Color) */
   public void setBackground(final Color color)
   {
      super.setBackground(color);

      if (this.isUIPropagated())
      {
         foreach(new Visitor()
         {
            public void visit(Component component)
            {
               component.setBackground(getBackground());
            }
         });
      }
   }

   /** @see java.awt.Component#setForeground(Color) */
   public void setForeground(final Color color)
   {
      super.setForeground(color);

      if (this.isUIPropagated())
      {
         foreach(new Visitor()
         {
            public void visit(Component component)
            {
               component.setForeground(getForeground());
            }
         });
      }
   }

   /**
    * By default all UI values(Color, Fonts) are propagated to owned components.  Since this view
    * may contain foreign components when used by super-complex views however, uncontrolled UI
    * propagation might yield strange results.
    *
    * @return <code>true</code> if basic UI values should be propagated, <code>false</code> if
    * this is problematic. Default <code>true</code>.
    */
   public boolean isUIPropagated()
   {
      return true;
   }

   /**
    * Selects the tab of the category with the given name or display name.
    *
    * @param   categoryName of the category to select, case-sensitive comparison.
    */
   public void setSelectedCategory(final String categoryName)
   {
      foreach(new SelectionHandler(categoryName));
   }

   /**
    * Sets the property editor manager for this property view.
    *
    * @param   editorManager
    */
   public void setPropertyEditorManager(final PropertyEditorManager editorManager)
   {
      this.editorManager = editorManager;
      foreach(new CategoryVisitor()
      {
         public void visit(PropertyCategoryPanel panel)
         {
            panel.setPropertyEditorManager(PropertyView.this.editorManager);
         }
      });
   }

   /**
    * Returns the property editor manager for this property view.
    *
    * @return  the property editor manager
    */
   public PropertyEditorManager getPropertyEditorManager()
   {
      return this.editorManager;
   }

   /** @return  the category manager */
   public CategoryManager getCategoryManager()
   {
      return this.categoryManager;
   }

   /**
    * Sets the property editor manager for this property view.
    *
    * @param   manager
    */
   public void setManager(final PropertyEditorManager manager)
   {
      // Unlike setPropertyEditorManager, this does nothing when the same manager is set again.
      if (this.editorManager != manager)
      {
         this.editorManager = manager;
         foreach(new CategoryVisitor()
         {
            public void visit(PropertyCategoryPanel panel)
            {
               panel.setPropertyEditorManager(manager);
            }
         });
      }
   }

   /**
    * The layout currently supported by this view.
    *
    * @return the layout of this view.
    */
   public PropertyLayout getPropertyLayout()
   {
      return this.layout;
   }

   /**
    * Layout this view to be drawn particular way.
    *
    * @param layout of this view.
    */
   public void setPropertyLayout(final PropertyLayout layout)
   {
      // Only stored; it takes effect the next time adjustLayout runs.
      this.layout = layout;
   }

   /**
    * The customizer(if any) of this view is passed the data model.
    */
   protected void reloadCustomizer()
   {
      final PropertyEditorCustomizer customizer = getCustomizer();

      if (customizer != null)
      {
         getLogger().log(Level.FINE,"PropertyView::Reloading customizer");
         customizer.reload(getModel());
      }
   }

   protected PropertyEditorCustomizer getCustomizer()
   {
      // The customizer is held as a client property under CUSTOMIZER, not in a field.
      return (PropertyEditorCustomizer)getClientProperty(CUSTOMIZER);
   }
   /**
    * The provided 'customizer' will be used in this property view as the "View specific" customizer
    * for all property model instances.
    *
    * @param customizer is the view specific customizer.
    */
   protected void setCustomizer(final PropertyEditorCustomizer customizer)
   {
      final PropertyEditorCustomizer previous = getCustomizer();

      // Compared by identity, so setting the same customizer again does nothing.
      if (previous != customizer)
      {
         if (previous != null)
         {
            getLogger().log(Level.FINE,"PropertyView::Unloading customizer");
            // The outgoing customizer is reloaded with null before it is replaced. The new one is
            // not loaded here; reloadCustomizer does that after a reload or rebuild.
            previous.reload(null);
         }

         putClientProperty(CUSTOMIZER,customizer);
      }
   }

   /** Creates the category manager, whose components are built by createPanel. */
   protected CategoryManager createCategoryManager()
   {
      return new CategoryManager(this, new ComponentFactory()
      {
         public JComponent create(final PropertyCategory category)
         {
            return createPanel(category);
         }
      });
   }

   /**
    * @return   property model
    */
   protected PropertyModel getPropertyModel()
   {
      return this.propertyModel;
   }

   /**
    * The model for the view to display.  If the previous property model equals the new one the view
    * is reloaded, otherwise it is rebuilt.
    *
    * @param   propertyModel
    */
   protected void setPropertyModel(final PropertyModel propertyModel)
   {
      if (this.propertyModel != null)
      {
         this.propertyModel.removePropertyChangeListener("modelStructure",PropertyModelListener);
         this.propertyModel.removePropertyChangeListener("modelEmpty",PropertyModelListener);
      }

      // Computed before the field is replaced. It is true when there was no previous model or the
      // previous one is not equal to the new one. A null new model also counts as changed, since
      // equals(null) is false by contract. Only an equal model takes the cheaper reload path.
      final boolean modelChanged =
            this.propertyModel == null || this.propertyModel == null || !(this.propertyModel.equals(propertyModel));

      this.propertyModel = propertyModel;

      if (this.propertyModel != null)
      {
         this.propertyModel.addPropertyChangeListener("modelStructure",PropertyModelListener);
         this.propertyModel.addPropertyChangeListener("modelEmpty",PropertyModelListener);
      }

      // Runs on the Swing thread. modelChanged is fixed at this point, but the lambda reads
      // this.propertyModel when it runs, so it sees the latest model set.
      ConfigurationUtilities.executeAsyncSwingEvent(() -> {
         // The literal "null" names the view when there is no model.
         setName(this.propertyModel == null ? "null" : this.propertyModel.getName());

         if (!modelChanged)
         {
            /* update, panel might still be valid */
            reload();
            // An empty array stands in for a missing model.
            categoryManager.reloadCategories(this.propertyModel == null ? new PropertyCategory[] {} : this.propertyModel.getCategories());
         }
         else
         {
            /*
             * If the new and old PropertyModels differ, we must rebuild.
             */
            rebuild();
         }

         adjustLayout();
      });
   }

   protected void reload()
   {
      getLogger().log(PropertyViewConstruction, "PropertyView({0}).reload",getName());

      final PropertyModel propertyModel = getPropertyModel();

      if (propertyModel != null)
      {
         final PropertyCategory[] categories = propertyModel.getCategories();

         for (int i = 0; i < categories.length; i++)
         {
            final PropertyCategory category = categories[i];
            // Reload reuses the existing panels. It relies on tabComponents holding one entry per
            // category, in the same order as the model's categories; a category array longer than
            // tabComponents throws IndexOutOfBoundsException. Entries that are not a
            // PropertyCategoryPanel are skipped.
            final Component component = (Component)tabComponents.get(i);

            if (component instanceof PropertyCategoryPanel)
            {
               ((PropertyCategoryPanel)component).setModel(category);
            }
         }
      }

      reloadCustomizer();
      updatePreferredSize();
   }

   protected void rebuild()
   {
      getLogger().log(PropertyViewConstruction,"PropertyView({0}).rebuild",getName());

      // Captured before the tabs are removed. It is restored only if it is still a valid index in
      // the rebuilt tab pane, so the selection survives a rebuild with the same number of tabs or
      // more.
      int selectedIndex = multipleCategoryPanels.getSelectedIndex();


      // Panel configurations are saved by category name before disposal and reapplied after the
      // rebuild to panels whose category has the same name. With duplicate names, the last panel
      // visited wins.
      final Map configs = new HashMap();

      foreach(new CategoryVisitor()
      {
         public void visit(PropertyCategoryPanel panel)
         {
            final PropertyCategory model = panel.getModel();
            if (model != null)
            {
               final PropertyCategoryPanel.Configuration config = panel.getConfig();
               configs.put(model.getName(),config);
            }
         }
      });

      /*
       * The components are disposed first.
       */

      for (int i = 0; i < multipleCategoryPanels.getTabCount(); i++)
      {
         ConfigurationUtilities.dispose(multipleCategoryPanels.getComponentAt(i));
      }

      ConfigurationUtilities.dispose(singleCategoryPanel);

      /*
       * Now drop all the components from our tree.
       */
      multipleCategoryPanels.removeAll();
      singleCategoryPanel.removeAll();
      tabComponents.clear();

      final PropertyModel propertyModel = getPropertyModel();
      Component[] components;

      if (   (propertyModel != null)
              && !isDisposed())
      {
         final PropertyCategory[] categories = propertyModel.getCategories();
         this.categoryManager.setCategories(categories);

         if (this.categoryManager.isManaging())
         {
            remove(singleCategoryPanel);
            add(multipleCategoryPanels, BorderLayout.CENTER);

            components = this.categoryManager.getComponents();
            for (int i = 0; i < components.length; i++)
            {
               final Component component = components[i];
               // A blank name only logs a warning; the build carries on.
               if (component.getName().length() < 1)
               {
                  getLogger().log(Level.WARNING,"{0} has a missing or blank name, possibly causing property view display issues.",component.getClass().getName());
               }
            }

            // Each category's tab starts shown or hidden according to its applicability. Later
            // changes arrive through CategoryManager.Listener.
            for (int i = 0; i < categories.length; i++)
            {
               final PropertyCategory category = categories[i];
               CategoryManager categoryManager = getCategoryManager();
               if (categoryManager != null && categoryManager.getManager() != null)
               {
                  TabManager manager = categoryManager.getManager();
                  if (category.isApplicable())
                  {
                     manager.show(category.getName());
                  }
                  else
                  {
                     manager.hide(category.getName());
                  }
               }
            }
         }
         else
         {
            remove(multipleCategoryPanels);
            add(singleCategoryPanel, BorderLayout.CENTER);

            final Component singleton = this.categoryManager.getSingleton();
            components = singleton == null ? new Component[]{} : new Component[]{singleton};

            if (singleton != null)
            {
               singleCategoryPanel.setPreferredSize(singleton.getPreferredSize());
               singleCategoryPanel.add(singleton,BorderLayout.CENTER);
            }
         }
         setCustomizer((PropertyEditorCustomizer)dataModel.getValue("hintEditorCustomizer"));
         // foreach walks tabComponents, so every visitor sees exactly the components built here:
         // the tabs, the singleton, or nothing.
         tabComponents.addAll(Arrays.asList(components));
      }
      else
      {
         // Clearing the categories still disposes the old tab manager and the category listeners.
         this.categoryManager.setCategories(new PropertyCategory[] {});
         /*
          * If the model is null, then any previous customizer must as well be received an empty
          * model.
          */
         setCustomizer(null);
      }

      multipleCategoryPanels.validate();
      singleCategoryPanel.validate();

      if (    this.categoryManager.isManaging()
              &&(selectedIndex >= 0)
              &&(multipleCategoryPanels.getTabCount() > 0)
              &&(multipleCategoryPanels.getTabCount() > selectedIndex))
      {
         multipleCategoryPanels.setSelectedIndex(selectedIndex);
      }


      /*
       *  Recompute the preferred width from the rebuilt components.
       */
      updatePreferredSize();

      /*
       * Now reapply the configurations picked earlier.
       */
      if (!configs.isEmpty())
      {
         foreach(new CategoryVisitor()
         {
            public void visit(PropertyCategoryPanel panel)
            {
               final PropertyCategory model = panel.getModel();
               if (model != null)
               {
                  final PropertyCategoryPanel.Configuration config = (PropertyCategoryPanel.Configuration)configs.get(model.getName());
                  if (config != null)
                  {
                     panel.setConfig(config);
                  }
               }
            }
         });
      }

      reloadCustomizer();
      adjustScrolling(this);
      this.validate();
      this.repaint();

   }

   /**
    * @param   c
    */
   protected void adjustScrolling(final Component c)
   {
      ComponentUtils.adjustScrolling(c,500,50);
   }

   /**
    * @param   category
    * @return   panel
    */
   protected PropertyCategoryPanel createPanel(final PropertyCategory category)
   {
      final PropertyCategoryPanel panel = new PropertyCategoryPanel(this);
      panel.setVisibilityChangeEnabled(false);
      panel.setModel(category);
      return panel;
   }

   /**
    * @param   evt
    */
   protected void doAdvancedImpl(final java.awt.event.ActionEvent evt)
   {
      // Reselecting from the same data model picks the basic or advanced model for the new
      // checkbox state. A model that is not equal to the current one causes a rebuild.
      setModel(this.dataModel);
      adjustScrolling(this);
      adjustLayout();
   }

   /** Must be called in SwingEvent thread. */
   protected void adjustLayout()
   {
      // Only the Dynamic layout resizes labels; with Equal, the panels keep their own label sizes.
      if (PropertyLayout.Dynamic.equals(getPropertyLayout()))
      {
         setLabelSize(getLayoutDimensions().getDimension());
         validate();
      }
   }

   protected LayoutDimensions getLayoutDimensions()
   {
      final LayoutHandler layoutHandler = new LayoutHandler();
      foreach(layoutHandler);
      return layoutHandler.getLayoutDimensions();
   }

   protected void setLabelSize(final Dimension request)
   {
      // A zero width, as when there are no category panels, changes nothing.
      if (request.width > 0)
      {
         foreach(new CategoryVisitor()
         {
            public void visit(PropertyCategoryPanel panel)
            {
               panel.setLayoutDimensions(request);
            }
         });
      }
   }

   protected void updatePreferredSize()
   {
      int maxWidth = 0;

      // The preferred width becomes that of the widest component shown, and the current preferred
      // height is kept. For tabs 300 and 420 pixels wide the width is 420; with no tabs it is 0.
      if (categoryManager.isManaging())
      {
         for (int i = 0; i < multipleCategoryPanels.getTabCount(); i++)
         {
            JComponent component = (JComponent)multipleCategoryPanels.getComponentAt(i);
            if (component.getPreferredSize().width > maxWidth)
            {
               maxWidth = component.getPreferredSize().width;
            }
         }
      }
      else
      {
         if (singleCategoryPanel.getPreferredSize().width > maxWidth)
         {
            maxWidth = singleCategoryPanel.getPreferredSize().width;
         }
      }
      Dimension preferredSize = getPreferredSize();
      preferredSize.width = maxWidth;
      setPreferredSize(preferredSize);
   }

   /**  This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents()
   {
      singleCategoryPanel = new javax.swing.JPanel();
      multipleCategoryPanels = new javax.swing.JTabbedPane();
      advancedCheckbox = new javax.swing.JCheckBox();

      singleCategoryPanel.setMinimumSize(new java.awt.Dimension(5, 5));
      singleCategoryPanel.setName("singleCategoryPanel"); // NOI18N
      singleCategoryPanel.setOpaque(false);
      singleCategoryPanel.setPreferredSize(new java.awt.Dimension(5, 5));
      singleCategoryPanel.setLayout(new java.awt.BorderLayout());

      multipleCategoryPanels.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
      multipleCategoryPanels.setDoubleBuffered(true);
      multipleCategoryPanels.setName("multipleCategoryPanels"); // NOI18N

      advancedCheckbox.setText("Advanced  "); // NOI18N
      advancedCheckbox.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      advancedCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));
      advancedCheckbox.setName("advancedCheckbox"); // NOI18N
      advancedCheckbox.setOpaque(false);
      advancedCheckbox.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(java.awt.event.ActionEvent evt) {
            doAdvanced(evt);
         }
      });

      // Goes through the overrides, which also push the value to tab components; there are none
      // yet at this point.
      setBackground(new java.awt.Color(204, 204, 204));
      setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
      setName("Form"); // NOI18N
      setOpaque(false);
      // Resolves to the empty setLayout override, so it changes nothing; the BorderLayout is
      // installed by the constructor.
      setLayout(new java.awt.BorderLayout());
   }

   /**
    * Event callback triggered by the user toggling the "Advanced" checkbox.
    *
    * @param evt triggers callback
    */
   private void doAdvanced(java.awt.event.ActionEvent evt)
   {
      doAdvancedImpl(evt);
   }

   /**
    * Iterates over each tab component.
    *
    * @param visitor the visitor which will be run over each tab Component.
    */
   void foreach(final Visitor visitor)
   {
      // Can be null when the look and feel sets colors and fonts from inside the superclass
      // constructor, before this class's field initializers have run.
      if (this.tabComponents != null)
      {
         for (final Iterator iterator = this.tabComponents.iterator();iterator.hasNext();)
         {
            visitor.visit((Component)iterator.next());
         }
      }
   }

   private final PropertyChangeListener ConfigurationModelListener = new PropertyChangeListener()
   {
      public void propertyChange(final PropertyChangeEvent event)
      {
         final String propertyName = event.getPropertyName();

         if(Property.isPropertyEvent(propertyName) || Property.isHintEvent(propertyName))
         {
            // Property and hint changes may alter label widths, so the layout is recomputed on the
            // Swing thread.
            ConfigurationUtilities.executeAsyncSwingEvent(() -> { adjustLayout(); });
         }
      }
   };

   private final PropertyChangeListener PropertyModelListener = new PropertyChangeListener()
   {
      public void propertyChange(final PropertyChangeEvent event)
      {
         final String propertyName = event.getPropertyName();

         if (    "modelStructure".equals(propertyName)
                 || "modelEmpty".equals(propertyName))
         {
            // A change in structure or emptiness needs a full rebuild rather than a reload.
            ConfigurationUtilities.executeAsyncSwingEvent(() -> { getLogger().log(Level.FINE,"{0}, rebuild PropertyView",propertyName);
            rebuild();
            adjustLayout(); });
         }
      }
   };

   private final CategoryManager categoryManager;

   private javax.swing.JCheckBox advancedCheckbox;
   private javax.swing.JTabbedPane multipleCategoryPanels;
   private javax.swing.JPanel singleCategoryPanel;
   private PropertyLayout layout = PropertyLayout.Equal;
   private boolean advancedSupported = false;
   private boolean basicSupported = true;
   private boolean autoAdvancedSupported = true;

   private PropertyEditorManager editorManager = new PropertyEditorManager.DefaultPropertyEditorManager();

   private ModelType dataModel = null;
   private boolean disposed = false;
   private PropertyModel propertyModel;

   private final List tabComponents = new ArrayList();

   /** Factory responsible for creating JComponents. */
   public interface ComponentFactory {JComponent create(PropertyCategory category);}

   class SelectionHandler extends CategoryVisitor
   {
      private boolean selected = false;
      private final String name;

      SelectionHandler(final String name)
      {
         this.name = name;
      }

      public void visit(PropertyCategoryPanel panel)
      {
         // Only the first matching panel selects its tab; later matches are ignored.
         if (!isSelected())
         {
            final PropertyCategory model = panel.getModel();
            if (    (model != null)
                    && (   model.getName().equals(this.name)
                    || model.getDisplayName().equals(this.name)))
            {
               // Looked up by category name even when the match was on the display name, so the
               // tab titles are taken to be the category names. The change is deferred to the
               // Swing event queue.
               final int selection = multipleCategoryPanels.indexOfTab(model.getName());
               SwingUtilities.invokeLater(new java.lang.Runnable()
               {
                  public void run()
                  {
                     multipleCategoryPanels.setSelectedIndex(selection);
                  }
               });
               this.selected = true;
            }
         }
      }

      public boolean isSelected()
      {
         return this.selected;
      }
   }

   // Collects the label dimension of the panel with the greatest width, and ties keep the first
   // one found. For label widths 120, 150 and 90, the 150-wide dimension is kept and later applied
   // to every panel. It starts at 0x0, so with no panels the width stays 0.
   class LayoutHandler extends CategoryVisitor
   {
      private boolean aligned = false;
      private Dimension max = new Dimension();

      public LayoutDimensions getLayoutDimensions()
      {
         return new LayoutDimensions(this.max, this.aligned);
      }

      public void visit(PropertyCategoryPanel panel)
      {
         final LayoutDimensions layoutDimensions = panel.getLayoutDimensions();
         if (this.max.width < layoutDimensions.Width)
         {
            this.max = layoutDimensions.getDimension();
         }
         if (this.aligned)
         {
            this.aligned = layoutDimensions.isAligned();
         }
      }
   }

   public static class LayoutDimensions
   {
      private final Dimension dimension;
      private final boolean aligned;
      public final int Width;

      public LayoutDimensions(final Dimension dimension, final boolean aligned)
      {
         this.dimension = dimension;
         this.aligned = aligned;
         this.Width = this.dimension.width;
      }

      public boolean isAligned()
      {
         return this.aligned;
      }

      public Dimension getDimension()
      {
         // Returns a copy so that callers cannot change the stored dimension.
         return new Dimension(this.dimension);
      }
   }

   /**
    * Visits a tab component.
    */
   static interface Visitor
   {
      void visit(final Component component);
   }

   /**
    * Manages the (1) JTabbedPane for each category. (2) JComponents.
    */
   public static class CategoryManager implements Mutable, Disposable
   {
      private TabManager manager = null;
      private final ArrayList categoryList = new ArrayList();
      private final JTabbedPane tabs;
      private final ComponentFactory factory;
      private final List listeners = new LinkedList();
      private boolean disposed = false;

      /* The first category component, or the only one when a single category exists. */
      private Component singleton = null;

      public CategoryManager(final PropertyView view, final ComponentFactory factory)
      {
         super();
         // Shares the view's tab pane, which must already exist, so the view creates this manager
         // only after initComponents.
         this.tabs = view.multipleCategoryPanels;
         this.factory = factory;
      }

      public void addChangeListener(final ChangeListener listener)
      {
         this.tabs.addChangeListener(listener);
      }

      public void removeChangeListener(final ChangeListener listener)
      {
         this.tabs.removeChangeListener(listener);
      }

      public void setSelectedComponent(Component component)
      {
         this.tabs.setSelectedComponent(component);
      }

      public Component getSelectedComponent()
      {
         return this.tabs.getSelectedComponent();
      }

      public int getSelectedIndex()
      {
         return this.tabs.getSelectedIndex();
      }

      public void setSelectedIndex(int index)
      {
         this.tabs.setSelectedIndex(index);
      }

      /** @return number of tabs being managed. */
      public int size()
      {
         return (this.tabs.getTabCount());
      }

      /**
       * Causes the category manager to dynamically reload itself based on the category models currently
       * underlying it's components.  This assumes an existing category structure, and if none is known
       * then <code>setCategories</code> causes a full reconstruction.
       *
       * @param categorys which will be reloaded.
       */
      public void reloadCategories(final PropertyCategory[] categorys)
      {
         /*
          * Dispose all the now invalid listeners.
          */
         for (final Iterator listenerIter = this.listeners.iterator();listenerIter.hasNext();)
         {
            ((Listener)listenerIter.next()).dispose();
            // Removed through the iterator so that the list can be emptied while it is being
            // walked.
            listenerIter.remove();
         }
         this.categoryList.clear();
         this.categoryList.addAll(Arrays.asList(categorys));
         // Listeners are only needed to show or hide tabs, which requires more than one category.
         if (categorys.length > 1)
         {
            for (final Iterator categoryIter = this.categoryList.iterator();categoryIter.hasNext();)
            {
               final Listener listener = new Listener((PropertyCategory)categoryIter.next());
               this.listeners.add(listener);
               listener.initialize();
            }
         }
      }

      /**
       * Setting / resetting the categories ensures that each category has a corresponding tab object.
       *
       * @param   categorys
       */
      public void setCategories(final PropertyCategory[] categorys)
      {
         // The previous TabManager is released before the categories are replaced.
         if (this.manager != null)
         {
            this.manager.dispose();
         }
         
         this.manager = null;
         this.singleton = null;

         /*
          * Dispose all the now invalid listeners.
          */
         for (final Iterator listenerIter = this.listeners.iterator();listenerIter.hasNext();)
         {
            ((Listener)listenerIter.next()).dispose();
            listenerIter.remove();
         }

         this.categoryList.clear();
         this.categoryList.addAll(Arrays.asList(categorys));

         // After disposal the category list is still updated, but no components or tab manager are
         // created.
         if (!isDisposed())
         {
            final JComponent[] components = createComponents();
            // Two or more categories get a TabManager over the shared tab pane, and the first
            // component is also kept as singleton. Exactly one category gets only the singleton,
            // and none leaves both null. isManaging() therefore means more than one category.
            if (components.length > 1)
            {
               this.manager = new TabManager(this.tabs,components);
               this.singleton = components[0];
            }
            else if(categorys.length == 1)
            {
               this.singleton = components[0];
            }
         }
      }

      /**
       * Returns the categories being managed.
       *
       * @return   category[]
       */
      public PropertyCategory[] getCategories()
      {
         // Returns a new array on each call; changing it does not change the list.
         return (PropertyCategory[])this.categoryList.toArray(new PropertyCategory[this.categoryList.size()]);
      }

      /**
       * Returns the components that are managed by this location.
       *
       * @return   jComponent[]
       */
      public JComponent[] getComponents()
      {
         // Valid only while isManaging() is true; otherwise manager is null.
         return this.manager.getComponents();
      }

      /**
       * The component of the only category, or of the first category when several exist.
       *
       * @return 'null' if there are no categories, else the JComponent.
       */
      public Component getSingleton()
      {
         return this.singleton;
      }

      /**
       * True if the tabs that are representing all the categories are actually being managed.
       *
       * @return   boolean
       */
      public boolean isManaging()
      {
         return this.manager != null;
      }

      /** @return If <code>isManaging()</code> is <code>true</code>, returns the manager; otherwise null. */
      public TabManager getManager()
      {
         return this.manager;
      }

      /** Constructs a JComponent for each category. */
      protected JComponent[] createComponents()
      {
         final List components = new ArrayList();
         final PropertyCategory[] categorys = getCategories();

         for (int i = 0; i < categorys.length; i++)
         {
            // Each category gets one component from the factory and one listener, in category
            // order.
            components.add(this.factory.create(categorys[i]));

            final Listener listener = new Listener(categorys[i]);
            this.listeners.add(listener);
            listener.initialize();
         }

         return (JComponent[])components.toArray(new JComponent[components.size()]);
      }

      /** @see com.sybero.util.Disposable#dispose() */
      public void dispose()
      {
         if (!isDisposed())
         {
            this.disposed = true;
            // disposed is set first so that setCategories only tears down the tab manager and
            // listeners and builds no new components.
            setCategories(new PropertyCategory[]{});
            if (this.manager != null)
            {
               this.manager.dispose();
            }
            this.manager = null;
         }
      }

      /** @see com.sybero.util.Disposable#isDisposed() */
      public boolean isDisposed()
      {
         return this.disposed;
      }

      class Listener implements PropertyChangeListener
      {
         private final PropertyCategory category;

         Listener(PropertyCategory category)
         {
            this.category = category;
         }

         public void initialize()
         {
            this.category.addPropertyChangeListener(this);
         }

         public void dispose()
         {
            this.category.removePropertyChangeListener(this);
         }

         public void propertyChange(PropertyChangeEvent event)
         {
            // Events are ignored when there is no tab manager, that is, with fewer than two
            // categories.
            if (CategoryManager.this.manager != null)
            {
               final String prop = event.getPropertyName();
               if ("modelApplicable".equals(prop))
               {
                  if (this.category.isApplicable())
                  {
                     CategoryManager.this.manager.show(this.category.getName());
                  }
                  else
                  {
                     CategoryManager.this.manager.hide(this.category.getName());
                  }
               }
            }
         }
      }
   }

   /**
    * Visitor implementation, only visits PropertyCategoryPanel's.
    *
    * @see PropertyView.Visitor
    */
   static abstract class CategoryVisitor implements Visitor
   {
      public final void visit(Component component)
      {
         if (component instanceof PropertyCategoryPanel)
         {
            visit((PropertyCategoryPanel)component);
         }
      }

      /**
       * Visit the particular PropertyCategoryPanel.
       *
       * @param panel of interest.
       */
      public abstract void visit(PropertyCategoryPanel panel);
   }

   /** Utility class to display a property view inside a JDialog. */
   public static class BasicPropertyViewDialog extends JDialog implements ConfigurationUtilities.Loggable
   {
      private final ConfigurationUtilities.Loggable loggable;
      private int result = JOptionPane.CANCEL_OPTION;

      public BasicPropertyViewDialog(
              final Component parent,
              final ConfigurationUtilities.Loggable loggable,
              final ConfigurationModel model)
      {
         // Blocks input to every other window of the application while it is shown.
         super(DialogUtils.getWindowForComponent(parent),Dialog.ModalityType.APPLICATION_MODAL);
         this.loggable = loggable;
         setTitle(model.getName());
         final Container contentPane = getContentPane();
         contentPane.setLayout(new BorderLayout(5,5));

         final JPanel buttonPanel = new ComponentUtils.OpaquePanel(new FlowLayout(FlowLayout.TRAILING));
         final JButton saveButton = new JButton("Save");
         final JButton cancelButton = new JButton("Cancel");

         buttonPanel.add(cancelButton);
         buttonPanel.add(saveButton);

         final PropertyView propertyView = new PropertyView();
         propertyView.setPropertyLayout(PropertyView.PropertyLayout.Dynamic);
         propertyView.setAdvancedSupported(false);
         propertyView.setModel(model);

         contentPane.add(propertyView, BorderLayout.CENTER);
         contentPane.add(buttonPanel, BorderLayout.SOUTH);
         cancelButton.addActionListener(e -> setVisible(false));
         saveButton.addActionListener(e ->{
            // Only Save reports OK_OPTION.
            result = JOptionPane.OK_OPTION;
            setVisible(false);
            });
      }

      public int showDialog()
      {
         // Reset on every showing. The dialog is application modal, so setVisible blocks until
         // Save or Cancel hides it. Closing the window leaves CANCEL_OPTION.
         result = JOptionPane.CANCEL_OPTION;
         setVisible(true);
         return result;
      }

      public Logger getLogger()
      {
         return this.loggable.getLogger();
      }

      public Logger getLogger(final String category)
      {
         return this.loggable.getLogger(category);
      }
   }
}
