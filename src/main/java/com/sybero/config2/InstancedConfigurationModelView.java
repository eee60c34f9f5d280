package com.sybero.config2;

import com.sybero.config2.properties.PropertyLabel;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is a visual control component that maps the ConfigurationModel
 * chain of command to a visual chain of command. Each configuration model
 * within the parent configuration model set ( i.e. model's child model set )
 * contains a visual representation within the same position index of a
 * multi-tabbed pane. <br>
 * <br>
 * Subclass responsibilities include the following:
 * <ul>
 * <li>Instantiating this class via <code>super()</code>.
 * <li>Implementing {@link #createChildView(ConfigurationModel)} to map each
 * child model into a child visual representation.
 * </ul>
 * Child views are cached per model class and reused when the tabs are
 * rebuilt.
 */
public abstract class InstancedConfigurationModelView<ModelType extends ConfigurationModel> extends LoggingSupportPanel implements ConfigurationView<ModelType>, Disposable, PropertyChangeListener {

    /**
     * Multi-tabbed view of the child models.
     */
    private final JTabbedPane childModelTabs = new JTabbedPane();

    /**
     * The list of child models mapped to tabs.
     */
    private final List childModels = new ArrayList();

    /**
     * Set true when the UI is first initialized.
     */
    private boolean uiInitialized = false;

    /**
     * The model represented by this view.
     */
    private ModelType device = null;

    /**
     * Set <code>true</code> once this object is disposed. Permanently.
     */
    private boolean disposed = false;

    /**
     * Cache of model class [key] mapping to a list of weak references to
     * previously created child views.
     */
    private final Map cache = new HashMap();

    /**
     * Listener for the 'tab selected' events.
     */
    private final ChangeListener tabListener = new ChangeListener() {

        @Override
        public void stateChanged( ChangeEvent e ) {
            // getSelectedIndex returns -1 when no tab is selected.
            tabSelectionChanged(getTabs().getSelectedIndex());
        }

    };

    /**
     * Class constructor. Sets the tab layout to scrolling mode.
     */
    public InstancedConfigurationModelView() {
        childModelTabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        setOpaque(false);
        childModelTabs.addChangeListener(tabListener);
        setName("InstancedConfigurationModelView (empty)");
    }

    /**
     * This method is called from the model to signal property changes and or
     * validation state changes.
     * 
     * @param event The property change event fired by the model.
     */
    @Override
    public void propertyChange( PropertyChangeEvent event ) {
        String change = event.getPropertyName();
        JTabbedPane tabs = getTabs();
        ConfigurationModel model = getModel();
        int currentTab = tabs.getSelectedIndex();
        // The title of the focused tab is captured before setModel rebuilds the tabs, so focus can
        // be restored by title. If titles repeat, focus goes to the first tab with that title.
        String focused = currentTab >= 0 ? tabs.getTitleAt(currentTab) : null;
        if( "propertyValue".equals(change) || "modelDefaults".equals(change) || "modelSave".equals(change) ) {
            updateTabUI();
        } else if( "modelReload".equals(change) ) {
            setModel((ModelType) model);
            int i = tabs.indexOfTab(focused);
            if( i >= 0 )
                tabs.setSelectedIndex(i);
            updateTabUI();
        } else if( "structure".equals(change) ) {
            // A "structure" event must carry Collections as both its old and new values. Anything
            // else makes this cast throw.
            Collection currentDevs = (Collection) event.getOldValue();
            Collection pendingDevs = (Collection) event.getNewValue();
            setModel((ModelType) model);
            // When children are removed or unchanged, the previously focused tab is kept. When
            // children are added, the first new entry is selected, on the assumption that tab
            // order follows the order of pendingDevs.
            if( currentDevs.size() >= pendingDevs.size() ) {
                int i = tabs.indexOfTab(focused);
                if( i >= 0 )
                    tabs.setSelectedIndex(i);
            } else if( currentDevs.size() < pendingDevs.size() ) {
                // find the mismatched device and focus on that one.
                boolean found = false;
                int i = 0;
                for( Iterator criteria = pendingDevs.iterator(); !found && criteria.hasNext(); ) {
                    if( !currentDevs.contains(criteria.next()) ) {
                        found = true;
                        try {
                            tabs.setSelectedIndex(i);
                        } catch (Exception error) {
                        }
                    }
                    i++;
                }
            }
            updateTabUI();
        }
    }

    /**
     * Sets the model to represent both for data (values) and the visual layout.
     * 
     * @param model The model to set. This value may be <code>null</code> to
     * detach from both data and visuals.
     */
    @Override
    public void setModel( ModelType model ) {
        // The listener is removed from the old model before the switch. Failures are logged rather
        // than thrown, and the new model stays assigned even if building the tabs fails.
        if( device != null )
            device.removePropertyChangeListener(this);
        try {
            this.device = model;
            setName("InstancedConfigurationModelView (" + ( device == null ? "empty" : device.getName() ) + ")");
            if( device != null )
                device.addPropertyChangeListener(this);
            reloadTabView(this, device);
        } catch (Exception error) {
            getLogger().log(Level.SEVERE, error.getLocalizedMessage(), error);
        }
    }

    /**
     * Retrieves the model assigned to this component.
     * 
     * @return The assigned model or <code>null</code> if the model has not
     * been set.
     */
    @Override
    public final ModelType getModel() {
        return device;
    }

    /**
     * Disposes of this model and all of its children.
     */
    @Override
    public void dispose() {
        // disposed is set first. setModel(null) then empties the tabs, and clearing the cache
        // stops any later reuse of views.
        disposed = true;
        childModelTabs.removeChangeListener(tabListener);
        if( device != null )
            device.removePropertyChangeListener(this);
        ConfigurationUtilities.dispose(this);
        setModel(null);
        tearDown();
        cache.clear();
        getLogger().log(Level.FINE, "{0} disposed", getName());
    }

    /**
     * Returns <code>true</code> if this object had already been disposed.
     * 
     * @return <code>false</code> if this object has not been disposed.
     * @see #dispose()
     */
    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Returns the number of tabs.
     * 
     * @return The number of configured child models.
     */
    public int getTabCount() {
        return getTabs().getTabCount();
    }

    /**
     * Retrieves the child model at the specified index.
     * 
     * @return The requested child model.
     * @throws ArrayIndexOutOfBoundsException Thrown if an attempt is made
     *  to reference a child model index that is out of bounds.
     */
    public ConfigurationModel getChildModel( int index ) throws ArrayIndexOutOfBoundsException {
        // The explicit bounds check gives a clearer message than the list's own exception would.
        if( index < 0 || index >= childModels.size() )
            throw new ArrayIndexOutOfBoundsException("Index (" + index + ") is not within the current model set.");
        return (ConfigurationModel) childModels.get(index);
    }

    /**
     * This method is called directly from the state change of the tab
     * listener. The selected index is passed to this method (being queried
     * anyway to) save additional awkward calls.
     * 
     * @param index The index of the selected tab.
     */
    protected void tabSelectionChanged( int index ) {
    }

    /**
     * This method will reset the value of the labels and icons. This does not
     * include the entire view, but only the name and icon of each tab.
     */
    protected void updateTabUI() {
        try {
            if( device != null ) {
                ConfigurationModel[] components = device.getChildren();
                if( components.length > 0 ) {
                    JTabbedPane tabs = getTabs();
                    // This relies on tab i showing child i. Exceptions are swallowed, so a
                    // mismatch leaves the later tabs without their icon and title updates.
                    int count = getTabCount();
                    for( int i = 0; i < count; i++ ) {
                        ImageIcon icon = null;
                        // An invalid state takes priority over a modified one. A null icon clears
                        // any previous marker.
                        if( !components[i].isValid() ) {
                            if( getLogger().isLoggable(Level.FINEST) ) {
                                // The error report is printed to standard output only when FINEST
                                // logging is enabled.
                                for( Iterator msgs = PropertyValidator.ValidationUtils.createErrorReport(device).iterator(); msgs.hasNext(); )
                                    System.out.println(msgs.next());
                            }
                            icon = PropertyLabel.ERROR_ICON;
                        } else if( components[i].isModified() )
                            icon = PropertyLabel.CHANGED_ICON;
                        tabs.setIconAt(i, icon);
                        tabs.setTitleAt(i, components[i].getName());
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates an instance of a component associated with the specified
     * ConfigurationModel.
     * 
     * @param configModel The configuration model upon which creation is
     * executed.
     * @return The child component created to represent <code>configModel</code>.
     */
    abstract protected JComponent createChildView( ConfigurationModel configModel );

    /**
     * Re-initializes all of the tabs' visual content. A shallow view has tabs
     * instrumented while a full view has its components configured.
     * 
     * @param model Configuration model upon which to perform the reload.
     */
    protected void reloadTabView( Component deviceUI, ConfigurationModel model ) {
        boolean dereference = false;
        try {
            JTabbedPane tabs = getTabs();
            // The tab pane is added to this panel only once: when the panel is empty, a model is
            // present, and the UI has not yet been initialized.
            if( getComponentCount() < 1 && model != null && !uiInitialized ) {
                tearDown();
                setLayout(new BorderLayout());
                add(tabs);
                dereference = true;
            }
            // A null model is treated as having no children, which empties the view.
            ConfigurationModel[] objs = model == null ? new ConfigurationModel[0] : model.getChildren();
            if( objs.length > 0 ) {
                // Tabs are rebuilt only when the tab count differs from the child count. Otherwise
                // each existing tab view is resynced in place with the child at the same index.
                if( isViewReloadRequired(model) ) {
                    tearDown();
                    for( int i = 0; i < objs.length; i++ ) {
                        ConfigurationModel child = objs[i];
                        JComponent view = null;
                        List elements = (List) cache.get(child.getClass());
                        if( elements == null ) {
                            elements = new LinkedList();
                            cache.put(child.getClass(), elements);
                        }
                        // reuse a cached view that is neither disposed nor attached elsewhere
                        for( Iterator elms = elements.iterator(); view == null && elms.hasNext(); ) {
                            WeakReference ref = (WeakReference) elms.next();
                            view = (JComponent) ref.get();
                            if( view instanceof Disposable ) {
                                if( ( (Disposable) view ).isDisposed() ) {
                                    // Disposed views are removed from the cache here, so they are
                                    // never offered again.
                                    ref.clear();
                                    elms.remove();
                                    view = null;
                                    continue;
                                }
                            }
                            // A view that still has a parent is skipped for now but stays cached
                            // for later rebuilds.
                            if( view != null ) {
                                if( view.getParent() != null )
                                    view = null;
                            }
                        }
                        if( view == null ) {
                            view = createChildView(child);
                            // A new view is cached weakly. While the tab holds it, it stays
                            // reachable.
                            elements.add(new WeakReference(view));
                        }
                        // sync the model to the view. Here we assume that the model ( child ) has just been loaded from the registry.
                        ConfigurationUtilities.reloadViews(view, child);
                        childModels.add(child);
                        tabs.addTab(child.getName(), view);
                    }
                    dereference = true;
                } else {
                    for( int i = 0; i < objs.length; i++ ) {
                        // sync the model to the view. Here we assume that the model ( child ) has just been loaded from the registry.
                        ConfigurationUtilities.reloadViews(tabs.getComponentAt(i), objs[i]);
                    }
                }
            } else {
                tearDown();
                dereference = true;
            }
        } catch (Exception error) {
            String msg = error.getLocalizedMessage();
            getLogger().log(Level.SEVERE, msg == null ? error.toString() : msg, error);
        } finally {
            // This is set once a model is present, even when the reload fails, so the layout step
            // at the top never runs twice.
            if( model != null )
                uiInitialized = true;
        }
        updateTabUI();
        // A collection is requested after tabs are dropped, so weak references to the discarded
        // views can clear.
        if( dereference )
            System.gc();
    }

    /**
     * Returns <code>true</code> if the view must be rebuilt.
     * 
     * @param model The model resource being under testing.
     * @return True if the UI must be rebuilt.
     */
    protected boolean isViewReloadRequired( ConfigurationModel model ) throws RegistryException, RemotingException {
        ConfigurationModel[] objs = model.getChildren();
        // Zero children never counts as requiring a rebuild here. reloadTabView handles that case
        // by tearing down the view.
        return objs.length > 0 && getTabCount() != objs.length;
    }

    /**
     * Spins down the tabbed view. Must be called before a new set of tabs are
     * applied.
     */
    protected void tearDown() {
        JTabbedPane tabs = getTabs();
        // Each tab view is unbound from its model before the tabs are removed. childModels is
        // cleared as well, keeping it aligned with the now-empty tab pane.
        for( int i = 0; i < getTabCount(); i++ )
            ConfigurationUtilities.reloadViews(tabs.getComponentAt(i), null);
        tabs.removeAll();
        childModels.clear();
    }

    /**
     * Returns the tabbed pane that houses the tabs. Each tab houses a
     * correlated ConfigurationModel [ tab index ].
     * 
     * @return The tab housing.
     */
    public JTabbedPane getTabs() {
        return childModelTabs;
    }

}
