/*
 * Shows one property subcategory as a panel: a header with an expand/collapse button and a name
 * label, above a grid-bag body with one label/editor row per property. setModel registers the
 * panel as the model's property-change listener and then either rebuilds the rows or reloads them.
 * It rebuilds when the comparator says the old and new models differ; a rebuild creates editors
 * from scratch. Otherwise it reloads, rebinding the existing editors to the new model's properties
 * by name. Each row is held by a PropertyBridge, stored by property name. The bridge observes its
 * property and shows or hides the row when applicability changes. updateApplicability hides the
 * whole panel when no row or the subcategory itself is applicable.
 */
package com.sybero.config2.properties;

import com.sybero.config2.LoggingSupportPanel;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class PropertySubcategoryPanel extends LoggingSupportPanel 
	implements PropertyChangeListener, Disposable
{
    /**
     * Shown on the button while the body is collapsed; COLLAPSE is shown while it is expanded, so
     * the icon names the next action.
     */
    private static final Icon EXPAND = new ImageIcon(
            PropertySubcategoryPanel.class.getResource(
                    "/com/sybero/config2/resource/Zoom_in.png"
            )
    );
    private static final Icon COLLAPSE = new ImageIcon(
            PropertySubcategoryPanel.class.getResource(
                    "/com/sybero/config2/resource/Zoom_out.png"
            )
    );
    private static final long serialVersionUID = 1L;
        
        /**
         * False while the constructor runs initComponents, so setLayout accepts the BorderLayout
         * set there and refuses every later call.
         */
        private boolean initialized=false;	
        
    /** Creates new form PropertySubcategoryPanel */
    public PropertySubcategoryPanel() {
        // Must run first: the font, color and tooltip overrides and setText reach the header
        // components that initComponents creates. The body panel starts visible, so isExpanded()
        // is true here and the tooltip reads "Collapse".
        initComponents();

        expandButton.setToolTipText(isExpanded() ? "Collapse" : "Expand");

        // From here on setLayout is a no-op.
        initialized=true;
    }
    
    public PropertySubcategoryPanel(PropertyEditorManager m) {
        
        this(); // initialize comps.
        // The default manager is a different instance, so this always rebuilds; with no model yet
        // that only clears the body and revalidates.
        setPropertyEditorManager(m);
    }

    /**
     * Used by PropertyCategoryPanel.  It will copy attributes from the
     * category, so the subcategory matches up with the category look.
     */
    protected PropertySubcategoryPanel(PropertyCategoryPanel category) {
        this();  // initialize
        // Each of these two setters may rebuild; since no model is set yet, that only empties the
        // body.
        setPropertyEditorManager(category.getPropertyEditorManager());
        setPropertyLayout(category.getPropertyLayout());
        
        if(category.isUIPropagated()) {
            // These go through the overrides below, so the header label and header panel pick up
            // the category's font and colors too.
            setFont(category.getFont());
            setBackground(category.getBackground());
            setForeground(category.getForeground());
        }
    }
    
    /**
     * Only the layout set during initialization is accepted; later calls
     * are ignored.
     */
    @Override
    public final void setLayout(LayoutManager layout) {

        if( !initialized ) // we want to prevent you from re-setting once
        	super.setLayout(layout);
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispose() {
        
        if(!isDisposed()) {
            
            // Repeated calls do nothing because the whole block is guarded by the disposed flag.
            getLogger().log(Level.FINE, "PropertySubcategoryPanel {0} disposing", getName());
            
            // The listener will be removed as a result of this.
            setModel(null);
            
            // The disposed flag is set only at the end, so the setModel(null) above still runs its
            // full path: it sets an empty label and rebuilds, because a null model always counts
            // as different. This call and removeAll then also drop the header and body from the
            // panel.
            tearDown();
            removeAll();
            
            disposed = true;
        }
    }
    
    /** {@inheritDoc} */
    public boolean isDisposed() {
        return disposed;
    }
    
    /** {@inheritDoc} */
    @Override public void propertyChange(PropertyChangeEvent evt) {
        
        String prop = evt.getPropertyName();
        
        // Any other property name from the model is ignored.
        if ("modelApplicable".equals(prop)) {
            updateApplicability();
        } else if ("modelName".equals(prop)) {
            // The listener is added only to a non-null model, so getModel() is the sender here.
            setText(getModel().getDisplayName());
        } else if ("modelEmpty".equals(prop)) {
            rebuild();
        }
    }
    
    /**
     * Describes this panel by its name and display name.
     */
    @Override 
    public String toString() {

        PropertySubcategory model = getModel();
        
        if(model == null) {
            return "PropertySubcategoryPanel, empty";
        }
        
        return "PropertySubcategoryPanel" 
                + ", name(" + super.getName() + ")"                 
                + ", displayName(" + model.getDisplayName() + ")";
    }

    /**
     * Also applies the font to the name label.
     *
     * {@inheritDoc}
     */
    @Override public void setFont(Font font) {
        
        super.setFont(font);
        
        if( categoryLabel != null ) { //  initComponents has been invoked 
            categoryLabel.setFont(font);
        }
    }

    /**
     * Also applies the background to the header panel.
     *
     * {@inheritDoc}
     */
    @Override public void setBackground(Color bg) {

        super.setBackground(bg);

        if( headerPanel != null ) //  initComponents has been invoked
            headerPanel.setBackground(bg);
    }

    /**
     * Also applies the foreground to the header panel.
     *
     * {@inheritDoc}
     */
    @Override public void setForeground(Color bg) {
        
        super.setForeground(bg);
        
        if( headerPanel != null ) //  initComponents has been invoked
            headerPanel.setForeground(bg);
    }    
    
    /**
     * Puts the tip on the name label as well as on the whole panel.
     *
     * {@inheritDoc}
     */
    @Override public void setToolTipText(String text) {
        
        super.setToolTipText(text);
        
        if( categoryLabel != null ) //  initComponents has been invoked
            categoryLabel.setToolTipText(text);
    }
    
    /**
     * Sets the text of the name label.
     *
     * @param text
     */
    public void setText(String text) { 
        categoryLabel.setText(text); 
    }

    /**
     * Label used for the subcategory name; it turns on antialiasing on the Graphics2D before the
     * normal paint.
     */
    private static class ClearLabel extends JLabel {
        private static final long serialVersionUID = 1L;

        @Override
        public void paint(Graphics g) {

            // Anti-alias the label text.
            if (g instanceof Graphics2D) {
                ((Graphics2D) g).setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON
                );
            }

            // And then we can do the paint.
            super.paint(g);
        }
    };

    /**
     * Returns the text of the name label.
     */
    public String getText() { 
        return categoryLabel.getText(); 
    }
    
    /**
     * Returns the widest preferred label size of the applicable properties,
     * and whether the applicable labels differ in width.
     *
     * @return not null
     */
    public PropertyView.LayoutDimensions getLayoutDimensions() {

        // Only applicable rows are sampled. The first sample only sets the maximum, and each later
        // width is compared with the current maximum. Example: widths 80 then 120 give same=false
        // and a maximum of 120, returning (120-wide size, true). With no applicable rows the
        // result is (0x0, false). The order of the HashMap values does not matter for either
        // result.
        boolean same = true;
        Dimension maxDimen = new Dimension();

        for (Iterator i = bridges.iterator(); i.hasNext();) {

            PropertyBridge b = (PropertyBridge) i.next();
            
            if( b.isApplicable() ) {
                Dimension d = b.getLabel().getPreferredSize();

                if ( ! (maxDimen.width == 0) ) { //we've sampled once.
                    same = (maxDimen.width == d.width ? same : false);
                }

                // Keeps the whole Dimension of the widest label, so the height reported is that
                // label's height.
                maxDimen = maxDimen.width < d.width ? d : maxDimen;
            }
         }

        return new PropertyView.LayoutDimensions(maxDimen, !same);
    }

    /**
     * Allows the caller to define how wide you want the label width to be.
     *
     * @param newWidth 
     */
    public void setLayoutDimensions(Dimension newWidth) {
        
        // Compares against the widest applicable label; if it already equals the requested width,
        // no label sizes are touched.
        PropertyView.LayoutDimensions m = getLayoutDimensions();

        // Only change the label dimensions if the width actually differs.
        if( newWidth.width != m.Width ) {
    
            Dimension d = new Dimension();
            
            // This pass includes rows that are not applicable, and picks the widest label. Its
            // height is the one every label gets below.
            for (Iterator i = bridges.iterator(); i.hasNext();) {
    
                PropertyBridge b = (PropertyBridge) i.next();
            
                Dimension d0 = b.getLabel().getPreferredSize();
                d = d.width < d0.width ? d0 : d;
            }
     
            // Example: newWidth 150 with the widest label at 120x22 fixes every label at 150x22.
            // Setting min, max and preferred to the same size keeps the grid-bag from stretching
            // or shrinking the labels.
            Dimension labelDimens = new Dimension(newWidth.width, d.height);
            
            for (Iterator i = bridges.iterator(); i.hasNext();) {
    
                PropertyBridge b = (PropertyBridge) i.next();
     
                JComponent label = b.getLabel();
                label.setMinimumSize(labelDimens);
                label.setMaximumSize(labelDimens);
                label.setPreferredSize(labelDimens);
            }
     
            // Re-layout so the labels take the new dimensions.
            subcategoriesPanel.doLayout();
            subcategoriesPanel.validate();
        }
    }

    public PropertyEditorManager getPropertyEditorManager() { 
        return manager; 
    }

    public void setPropertyEditorManager(PropertyEditorManager m) {
        
        // Compared by identity; a new manager means new editors, so the rows are rebuilt.
        if(manager != m) {
            manager = m;
            rebuild();
        }
    }

    public PropertyView.PropertyLayout getPropertyLayout() { 
        return columnLayout; 
    }

    /**
     * IllegalArgumentException if this is null.
     *
     * @param l 
     */
    public void setPropertyLayout(PropertyView.PropertyLayout l) {

        if (l == null) {
            throw new IllegalArgumentException("Layout cannot be null");
        }
        
        // Row weights and label sizes depend on the layout, so a change requires a rebuild.
        if (!columnLayout.equals(l)) {
            columnLayout = l;
            rebuild();
        }
    }

    /**
     * Compares one subcategory to another to decide whether the panel
     * has to be rebuilt.
     */
    public static interface SubcategoryComparison {
        
        /**
         * Returns if the subcategories are the same (hence no rebuild), or not.
         * 
         * @param m1
         * @param m2
         * @return true if no rebuild is needed
         */
        boolean equals(PropertySubcategory m1, PropertySubcategory m2);
    }
    
    /**
     * A null model on either side counts as different, so attaching a first model or clearing the
     * model always rebuilds.
     */
    private static class DefaultSubcategoryComparison 
            implements SubcategoryComparison {

        @Override
        public boolean equals(PropertySubcategory m1, PropertySubcategory m2) {

            return m1 != null && m2 != null && m1.equals(m2);
        }
    }

    public SubcategoryComparison getComparator() {
        return comparator;
    }

    public void setComparator(SubcategoryComparison c) {
        comparator = c;
    }

    public PropertySubcategory getModel() {
        return subcategory;
    }

    public void setModel(PropertySubcategory model) {

        if (subcategory != null) {
            // Stops listening to the outgoing model before it is replaced.
            subcategory.removePropertyChangeListener(this);
        }

        // Must be computed before the field is overwritten, since it compares the old model with
        // the new one.
        boolean different = !getComparator().equals(subcategory, model);

        subcategory = model;

        String name = subcategory == null ? null : subcategory.getName();
        // A null name leaves the component's previous name in place.
        if (name != null) {
            setName(name);
        }

        if (subcategory != null && (name == null || name.trim().length() < 1)) {
            getLogger().log(Level.WARNING,
                    "{0} has a missing or blank name, possibly causing property view display issues.",
                    subcategory
            );
        }

        if (subcategory != null) {
            subcategory.addPropertyChangeListener(this);
        }

        // The placeholder is emptied on every call. When the new model is null, the placeholder
        // stays wherever it is in the header.
        headerPlaceholder.removeAll();
        
        if( subcategory != null ) {
            // The hint must be a Collection whose elements are all Components, otherwise a
            // ClassCastException is thrown. The placeholder is put at the header's EAST side only
            // when the hint is present.
            Collection c = (Collection) subcategory.getValue("hintHeaderComponents");
            if( c != null ) {
                GridBagConstraints bag = new GridBagConstraints();
                bag.fill = GridBagConstraints.BOTH;

                Iterator i = c.iterator();
                while( i.hasNext() ) {
                    headerPlaceholder.add((Component)i.next());
                }
                headerPanel.add(headerPlaceholder, BorderLayout.EAST);
            } else {
                headerPanel.remove(headerPlaceholder);
            }
        }
        
        String displayName = subcategory == null
                ? "" : subcategory.getDisplayName();

        // Once disposed, only the listener, name and header steps run; the label text and rows are
        // left alone.
        if (!isDisposed()) {

            setText(displayName);

            if (different) {
                rebuild();
            } else {
                // Same model per the comparator: existing editors are rebound by property name
                // instead of recreated.
                reload();
            }
        }
    }

    public void merge(PropertyCategoryPanel.Configuration cfg) {

        // Hands the panel to the configuration, which reads whatever state it records from it;
        // apply reads the expanded flag back by model.
        cfg.setExpanded(this);
    }

    public void apply(PropertyCategoryPanel.Configuration cfg) {

        setExpanded(cfg.isExpanded(getModel()));
    }

    public boolean isExpanded() {

        // Expanded means the body panel is visible.
        return subcategoriesPanel.isVisible(); 
    }

    public void setExpanded(boolean expand) {

        // Asking for the current state does nothing, and nothing is logged.
        if (isExpanded() != expand) {

            invalidate();
            // Since the state is known to differ from the request, toggling the body's visibility
            // sets it to expand. The button's tooltip is updated only by the button handler, not
            // here.
            subcategoriesPanel.setVisible(!subcategoriesPanel.isVisible());
            expandButton.setIcon(isExpanded() ? COLLAPSE : EXPAND);
            validate();

            getLogger().log(
                    PropertyView.PropertyViewConstruction,
                    "PropertySubcategoryPanel({0}).setExpanded({1})",
                    new Object[]{getName(), expand ? Boolean.TRUE : Boolean.FALSE}
            );
        }
    }
 
    /**
     * Re-attaches the model's properties to the existing editors.
     */
    protected void reload() {

        getLogger().log(PropertyView.PropertyViewConstruction,
                "PropertySubcategoryPanel({0}).reload",
                getName()
        );

        // Needs a non-null model whenever there are bridges. getProperty is looked up by each
        // bridge's key, and setProperty moves that bridge's observer to the new property.
        final PropertySubcategory m = getModel();

        for (Iterator i = bridges.iterator(); i.hasNext();) {
            PropertyBridge b = (PropertyBridge) i.next();
            b.setProperty(m.getProperty(b.getKey()));
        }

		updateApplicability();
        validate();
    }

    /**
     * Removes all editors and creates new ones for the model's properties.
     */
    protected void rebuild() {

        getLogger().log(PropertyView.PropertyViewConstruction,
                "PropertySubcategoryPanel({0}).rebuild",
                getName()
        );

        // Unobserves the old properties and clears the body before new rows are added.
        tearDown();

        PropertySubcategory m = getModel();

        if (m != null) {

            // The header here takes the model's toString(), while setModel and the modelName event
            // use getDisplayName().
            setText(m.toString());

            PropertyInfo[] pp = m.getProperties();
            
            // Grid row index: one row per property, then one filler row at index pp.length.
            int y = 0;
            GridBagConstraints cons = new GridBagConstraints();
            PropertyEditorManager pm = getPropertyEditorManager();

            for (int i = 0; i < pp.length; ++i, ++y) {

                PropertyInfo p = pp[i];
                PropertyEditor editor = null;
                PropertyEditor.EditorBuilder builder = null;

                // Editor selection order: the builder hint, then a custom-editor launcher when
                // "hintCustomEditor" is set, then the manager, then MissingEditor. A builder that
                // returns null falls through to the next source.
                try {
                    builder = (PropertyEditor.EditorBuilder) p.getValue("hintPropertyEditorBuilder");
                } catch (ClassCastException ex) {
                    System.err.println(
                            "Illegal type: " + p.getValue("hintPropertyEditorBuilder").getClass()
                    );

                    // Rethrowing aborts the rebuild part way, leaving only the rows added so far.
                    throw ex;
                }

                if (builder != null) {
                    editor = builder.newInstance();
                }

                if (editor == null && p.getValue("hintCustomEditor") != null) {
                    CustomPropertyEditorLauncher launcher =
                            new CustomPropertyEditorLauncher();
                    
                    launcher.setProperty(p);
                    editor = launcher;
                }

                if (editor == null) {
                    // Requires a non-null manager; the field starts with a default one.
                    editor = pm.getEditor(p);
                }

                if (editor == null) {

                    getLogger().log(Level.SEVERE,
                            "{0} No PropertyEditor found for: {1}, Property Type({2})",
                            new Object[]{getName(), p.getDisplayName(), p.getClass()}
                    );

                    editor = new MissingEditor();
                }

                JComponent ui = editor.getPropertyEditor();
                cons.gridy = y;
                cons.fill = GridBagConstraints.BOTH;

                // A duplicate is logged but still added. The map then holds only the later bridge
                // under that name.
                if (bridges.contains(p.getName())) {
                    getLogger().log(Level.SEVERE, "Property duplication in subcategory panel: {0}", p.getName());
                }
				
				/**
				 * Does this editor need to span the entire width?
				 */
                Boolean hintRawComponent = (Boolean) ui.getClientProperty("hintRawComponent");
                // A raw component spans both columns with all the extra width. Its bridge uses the
                // editor component itself as the label, so sync shows or hides that single
                // component.
                if( hintRawComponent != null && hintRawComponent == true ) {
                    
					cons.weightx = 1.0;
                    cons.gridwidth = 2;
                    subcategoriesPanel.add(ui, cons);
					PropertyBridge b = new PropertyBridge(editor,ui,p.getName());
                    b.setProperty(p);
					bridges.put(b.getKey(), b) ;
				}
				else {
					JComponent label = editor.getPropertyLabel();

					if (label == null) {
						label = new PropertyLabel();
					}

					PropertyBridge b = new PropertyBridge(editor, label, p.getName());
					b.setProperty(p);
					bridges.put(b.getKey(), b);

					// Non-raw rows get a 10x25 editor unless "hintCustomSize" is TRUE. In the
					// Equal layout the label gets the same size and both columns get weight 0.5,
					// so extra width is split evenly. Otherwise the label gets weight 0 and the
					// editor takes all extra width.
					Dimension size = new Dimension(10, 25);

					Boolean hintCustomSize = (Boolean) ui.getClientProperty("hintCustomSize");
					if (hintCustomSize == null || hintCustomSize == false) {
						ui.setMinimumSize(size);
						ui.setPreferredSize(size);
					}

					boolean equal = PropertyView.PropertyLayout.Equal.equals(columnLayout);
					if (equal) {

						label.setMinimumSize(size);
						label.setPreferredSize(size);
					}

					cons.gridwidth = 1;
					cons.weightx = equal ? 0.5 : 0.0;
					subcategoriesPanel.add(label, cons);

					cons.weightx = equal ? 0.5 : 1.0;
					subcategoriesPanel.add(ui, cons);
				}
            }

            // The empty filler label spans both columns with weighty 1 and takes the leftover
            // height, so the rows stay packed at the top.
            cons.weightx = 0.0;
            cons.gridwidth = 2;
            cons.weighty = 1.0;
            cons.gridy = y;
            subcategoriesPanel.add(new JLabel(), cons);
            // Run after all bridges exist so the panel's visibility reflects every row.
            updateApplicability();
        }

        validate();
    }

    /**
     * Detaches and removes all property editors.
     */
    protected void tearDown() {
        
        // Unobserves each property and removes each label and editor from its parent. removeAll
        // then also drops the filler label.
        bridges.dispose();
        subcategoriesPanel.removeAll();
    }

    interface Visitor {
        void visit(PropertyBridge b);
    }
    
    /**
     * If the properties involved are "applicable" then make the UI element 
     * visible, if not, hide it.
     */
    private void updateApplicability() {
        
        // A bridge without a property counts as applicable. With no bridges at all, or with a null
        // or non-applicable model, the panel is hidden.
        boolean subApplicable = false;

        for (Iterator i = bridges.iterator(); i.hasNext();)
        {
            PropertyBridge b = (PropertyBridge) i.next();
            if( b.isApplicable() ) // label/prop are visible/invisible, as they go
                subApplicable = true;
		}
        
        PropertySubcategory subcategory = getModel();
        boolean sbcatApplicable = subcategory==null?false:subcategory.isApplicable();
        boolean hide = subApplicable == false || sbcatApplicable == false;
        
        // Calls setVisible only when the state actually changes.
        if( hide != !isVisible() ) 
            setVisible(!hide);
        
        // Pins the minimum size to a copy of the current preferred size, so the parent layout
        // cannot shrink the panel below it.
        setMinimumSize(new Dimension(getPreferredSize()));
    }

    /**
     * Walks up the parent chain, starting at c itself, and returns the nearest JTabbedPane, or
     * null when there is none.
     */
    public static JTabbedPane find(Component c){
        if( c==null )
            return null;
        if( c instanceof JTabbedPane )
            return (JTabbedPane) c;
        return find(c.getParent());
    }
    
    /**
     * Ties one editor and its label to a property name, and observes the current PropertyInfo so
     * the row's visibility follows its applicability.
     */
    private static class PropertyBridge implements Observer {

        PropertyBridge(PropertyEditor e, JComponent l, String n) {

            editor = e;
            label = l; // includes border etc of label
            name = n;

            // No property is set yet, so isApplicable() is true and a hidden label and editor are
            // made visible.
            sync();
        }

        public PropertyEditor getEditor() { 
            return editor; 
        }

        public JComponent getPropertyEditor() { 
            return getEditor().getPropertyEditor(); 
        }

        public JComponent getLabel() { 
            return label; 
        }

        public void setProperty(PropertyInfo p) {

            // The old property stops notifying this bridge before it is replaced.
            if (property != null) {
                property.deleteObserver(this);
            }

            property = p;
            // The editor is given null too, but with null there is no observer and no sync.
            getEditor().setProperty(property);

            if (property != null) {
                property.addObserver(this);
                sync();
            }
        }

        public PropertyInfo getProperty() { 
            return property; 
        }

        public String getKey() { 
            return name; 
        }

        public boolean isApplicable() {
            PropertyInfo prop = getProperty();
            return prop == null ? true : prop.isApplicable();
        }
        
        @Override public void update(Observable o, Object arg) {
            // Only the "hintApplicable" notification triggers a sync; others are ignored.
            if ( "hintApplicable".equals(arg) ) {
                sync();
            }
        }
        
        /**
         * Mark the label AND the prop editor as visible or not depending
         * on what the prop says about it's state.
         */
        private void sync() {

            final boolean isApplicable = isApplicable();
            JComponent editor = getPropertyEditor();
            JComponent label = getLabel();
            
            // The label's visibility is used as the current state for both label and editor.
            if( label.isVisible() != isApplicable ) {

                // The tabbed pane is looked up before the label is hidden.
                final JTabbedPane tabs = PropertySubcategoryPanel.find(this.label);
            
                editor.setVisible(isApplicable);
                editor.validate();

                label.setVisible(isApplicable);
                label.validate();
                
                // if the panel is inside a tabbed pane, have the tabbed
                // pane lay out and repaint again
                if( tabs != null ) {                
                    // The tabbed pane's revalidate and repaint are queued on the event thread
                    // instead of run inline.
                    javax.swing.SwingUtilities.invokeLater(new Runnable(){
                        @Override public void run() {
                            tabs.revalidate();
                            tabs.repaint();
                        }
                    });
                }
            }            
        }
        

        private final PropertyEditor editor;
        private final JComponent label;
        private final String name;
        private PropertyInfo property;

    }

    /**
     * Bridges stored by property name in a HashMap, so iteration order is unspecified and a
     * repeated name replaces the earlier entry.
     */
    private static class BridgeCollection {

        public Iterator iterator()
        {
            return cache.values().iterator();
        }

        public boolean contains(String name)
        {
            return cache.containsKey(name);
        }

        public void put(String name, PropertyBridge b)
        {
            cache.put(name, b);
        }

        /**
         * Detaches every bridge from its property, removes its components
         * from the UI and empties the collection.
         */
        public void dispose()
        {
            // The map is not changed while iterating; it is cleared only after every bridge is
            // detached.
            for(Iterator i = iterator(); i.hasNext();)
            {
                PropertyBridge b = (PropertyBridge)i.next();

                b.setProperty(null);
                removeFromUI(b.getLabel());
                removeFromUI(b.getPropertyEditor());
            }

            cache.clear();
        }

        private void removeFromUI(JComponent comp) {

            // A component with no parent, such as one already removed, is skipped.
            Container c = comp.getParent();

            if (c != null) {
                c.remove(comp);
            }
        }

        private final Map<String, PropertyBridge> cache =
                new HashMap<String, PropertyBridge>();
    }

    /**
     * Fallback editor: it shows an underlined "No Editor Found" in HTML, with a label flagged as
     * an error.
     */
    private static class MissingEditor implements PropertyEditor {

        public void update(Observable o, Object arg) {}

        public void stopEditing() {}

        public void setProperty(PropertyInfo p) {

            property = p;

            // The text shows "null" when the property is cleared, for example during teardown.
            editor.setText(property == null ? "null" : "<html><u>No Editor Found</u>");
            label.setProperty(property);
            label.setError(true);
        }

        public PropertyInfo getProperty() {
            return property;
        }

        public JComponent getPropertyEditor() { 
            return editor; 
        }

        public JComponent getPropertyLabel() {
            return label;
        }

        private PropertyInfo property;
        private final JLabel editor = new JLabel();
        private final PropertyLabel label = new PropertyLabel();
    }

    /**
     * By default, equal non-null models keep the existing editors, and models compare with
     * equals().
     */
    private SubcategoryComparison comparator = new DefaultSubcategoryComparison();
    /**
     * Equal splits each row's width between label and editor.
     */
    private PropertyView.PropertyLayout columnLayout = PropertyView.PropertyLayout.Equal;
    private PropertySubcategory subcategory;
	private PropertyEditorManager manager = new PropertyEditorManager.DefaultPropertyEditorManager();
    private final BridgeCollection bridges = new BridgeCollection();
    /**
     * Set once by dispose and never reset.
     */
    private boolean disposed = false;

    // Variables declaration - do not modify
    private javax.swing.JLabel categoryLabel;
    private javax.swing.JButton expandButton;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel headerPlaceholder;
    private javax.swing.JPanel subcategoriesPanel;
    // End of variables declaration

    private void initComponents() {//GEN-BEGIN:initComponents
        // All components are created before setBackground and setFont below, so those overrides
        // also reach headerPanel and categoryLabel.
        headerPlaceholder = new javax.swing.JPanel();
        subcategoriesPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        expandButton = new javax.swing.JButton();
        categoryLabel = new ClearLabel();

        headerPlaceholder.setName("headerPlaceholder");
        headerPlaceholder.setOpaque(false);
        
        setBackground(new java.awt.Color(204, 204, 204));
        setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
        setName("");
        setOpaque(false);
        // Accepted because initialized is still false; any later setLayout call is ignored.
        setLayout(new java.awt.BorderLayout());

        subcategoriesPanel.setName("subcategoriesPanel");
        subcategoriesPanel.setOpaque(false);
        subcategoriesPanel.setLayout(new java.awt.GridBagLayout());

        add(subcategoriesPanel, java.awt.BorderLayout.CENTER);

        headerPanel.setBackground(getBackground());
        headerPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(102, 102, 102)));
        headerPanel.setName("headerPanel");
        headerPanel.setLayout(new java.awt.BorderLayout());

        // Same image as COLLAPSE, matching the body's initially visible state.
        expandButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/config2/resource/Zoom_out.png")));
        expandButton.setBorderPainted(false);
        expandButton.setContentAreaFilled(false);
        expandButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        expandButton.setName("expandButton");
        expandButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                expandButtonActionPerformed(evt);
            }
        });

        headerPanel.add(expandButton, java.awt.BorderLayout.WEST);

        categoryLabel.setFont(getFont());
        categoryLabel.setText("Subcategory");
        categoryLabel.setToolTipText(getToolTipText());
        categoryLabel.setName("categoryLabel");
        headerPanel.add(categoryLabel, java.awt.BorderLayout.CENTER);

        add(headerPanel, java.awt.BorderLayout.PAGE_START);

    }//GEN-END:initComponents

    private void expandButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_expandButtonActionPerformed

        // The tooltip is updated after the toggle, so it names the next click's action.
        setExpanded(!isExpanded());
        expandButton.setToolTipText(isExpanded() ? "Collapse" : "Expand");
    }//GEN-LAST:event_expandButtonActionPerformed
}
