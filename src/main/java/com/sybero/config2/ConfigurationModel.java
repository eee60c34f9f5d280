package com.sybero.config2;

import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

/**
 * Base interface definition for configuration models. It presents model attributes like name
 * and property values and supports saving, reloading and restoring the defaults.
 */
public interface ConfigurationModel extends Comparable, Configurable, Disposable, ConfigurationUtilities.Hintable {

  //<editor-fold defaultstate="collapsed" desc="Event identifiers">
  /**
   * Token to describe a structural change for clients attached to this message
   */
  String MODEL_STRUCTURE_EVENT = "structure";
  /**
   * Token to describe a save request for clients attached to this message
   */
  String MODEL_SAVE_EVENT = "modelSave";
  /**
   * Token to describe a reload request for clients attached to this message
   */
  String MODEL_RELOAD_EVENT = "modelReload";
  /**
   * Token to describe a request to restore the defaults for clients attached to this message
   */
  String MODEL_DEFAULTS_EVENT = "modelDefaults";
  /**
   * Token to describe a creation request for clients attached to this message
   */
  String MODEL_CREATE_EVENT = "modelCreate";
  /**
   * Token to identify a destruction request for clients attached to this message
   */
  String MODEL_DELETE_EVENT = "modelDelete";
  //</editor-fold>

  /**
   * A single resource name to retrieve a resource bundle
   */
  String HINT_HELP_RESOURCE = "hintHelpResource";
  /**
   * A single class handle being the root of the package path to retrieve a resource bundle
   */
  String HINT_HELP_RESOURCE_ROOT_CLASS = "hintHelpResourceRootClass";
  /**
   * Hint for retrieving the basic properties of this model
   */
  String HINT_MODEL_PROPERTY_BASIC = "hintPropertyModelBasic";
  /**
   * Hint for retrieving the advanced properties of this model
   */
  String HINT_MODEL_PROPERTY_ADVANCED = "hintPropertyModelAdvanced";
  /**
   * Hint for retrieving the status properties of this model
   */
  String HINT_MODEL_STATUS = "hintStatusModel";
  /**
   * Hint for retrieving the chart properties of this model
   */
  String HINT_MODEL_GRAPHS = "hintChartModel";
  /**
   * Hint for the reconfiguration reasons
   */
  String HINT_RECONFIGURATION_REASONS = "hintReconfigurationReasons";
  /**
   * Hint for the state of the reconfiguration
   */
  String HINT_RECONFIGURATION_STATE = "hintReconfigurationState";
  /**
   * Polling support instance this object has
   */
  String HINT_POLLING_SUPPORT = "hintPollingSupport";
  /**
   * Status support instance this object has
   */
  String HINT_STATUS_SUPPORT = "hintStatusSupport";
  /**
   * Editor customizer instance this object has
   */
  String HINT_EDITOR_CUSTOMIZER = "hintEditorCustomizer";
  /**
   * Whether commanding is enabled
   */
  String HINT_COMMANDING_ENABLED = "hintCommandingEnabled";
  /**
   * Hint to control polling capability
   */
  String HINT_DYNAMIC = "hintDynamic";
  /**
   * Hint to control whether the instance is uniquely identified by key - see {@link #getId()}
   */
  String HINT_UID = "hintUID";
  /**
   * Hint to control whether the instance only presents state
   */
  String HINT_READONLY = "hintReadOnly";

  /**
   * Create this object in the registry if necessary
   *
   * @param save - true to request this object save itself after creation is complete
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void create( final boolean save ) throws RegistryException, RemotingException;

  /**
   * Remove this object and all sub registries (as applicable)
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void delete() throws RegistryException, RemotingException;

  /**
   * Returns the registry name.
   *
   * @return the name of the object held by the registry or NULL
   */
  String getName();

  /**
   * Returns the base path for this particular configuration
   *
   * @return the base path or NULL if not set
   */
  String getRegistryBase();

  /**
   * Returns the consistent unique id identifying this particular configuration.
   *
   * @return the id or NULL
   */
  String getId();

  /**
   * Indicates whether this object's creation is enabled or not
   *
   * @return true if creation is enabled
   */
  boolean isCreateEnabled();

  /**
   * Set whether this object is created or not
   *
   * @param set true to enable creation
   */
  void setCreateEnabled( final boolean set );

  /**
   * Returns all properties for this model
   *
   * @return a container
   */
  PropertyInfo[] getProperties();

  /**
   * Returns the property specified by key or NULL if not found
   *
   * @param key the property key
   *
   * @return the property
   */
  PropertyInfo getProperty( final String key );

  /**
   * Returns the value of the property specified by the key if present
   *
   * @param key the property key
   *
   * @return the value
   */
  @Override
  Object getValue( final String key );

  /**
   * Sets the property value in the model specified by the key if present
   *
   * @param property the property key
   * @param val the new value
   */
  @Override
  void setValue( final String property, final Object val );

  /**
   * Register this further instance to the set of the object held by the registry
   *
   * @param instance the instance to add
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void add( final ConfigurationModel instance ) throws RegistryException, RemotingException;

  /**
   * Returns the parent handling this object
   *
   * @return the parent configurator of this object instance
   */
  ConfigurationModel getParent();

  /**
   * The children of this object
   *
   * @return the children
   */
  ConfigurationModel[] getChildren();

  /**
   * Determines whether this configuration instance has been loaded from a source.
   *
   * @return {@code true} if loaded
   */
  boolean isLoaded();

  /**
   * Informs whether there are outstanding changes to load into the registry
   *
   * @return {@code true} if modified
   */
  @Override
  boolean isModified();

  /**
   * Returns the collection of validation results reflecting on the properties
   * <em>that declare a specialized validator</em>
   *
   * @return the collection of validation results
   */
  Collection< PropertyValidator.ValidationResult > validate();

  /**
   * Convenience method to identify whether validation succeeded for all sub models and properties
   *
   * @return {@code true} when valid
   */
  boolean isValid();

  /**
   * Remove this instance from the set of object held by the registry
   *
   * @param instance the instance to remove
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void remove( final ConfigurationModel instance ) throws RegistryException, RemotingException;

  /*
   * Returns the number of children below this node
   *
   * @return the number of children
   */
  int size();

  //<editor-fold defaultstate="collapsed" desc="Property Change - Support">
  /**
   * Register the listener that will process all events from this node
   *
   * @param listener the listener
   */
  void addPropertyChangeListener( final PropertyChangeListener listener );

  /**
   * Register the listener that will process the given event from this node
   *
   * @param event the event to listen to
   * @param listener the listener
   */
  void addPropertyChangeListener( final String event, final PropertyChangeListener listener );

  /**
   * Unregister the listener that will process all events from this node
   *
   * @param listener the listener
   */
  void removePropertyChangeListener( final PropertyChangeListener listener );

  /**
   * Unregister the listener that will process the given event from this node
   *
   * @param event the event to listen to
   * @param listener the listener
   */
  void removePropertyChangeListener( final String event, final PropertyChangeListener listener );
  //</editor-fold>

  class PropertyDelegateListener implements PropertyChangeListener, Observer {

    /**
     * Bridges two notification styles into one PropertyChangeSupport: bean events arrive through
     * propertyChange and Observable notifications through update. Listeners of this support
     * receive both.
     */
    private final PropertyChangeSupport ChangeSupport;
    private final Object source;

    /**
     * Every forwarded event goes to support. source is used as the event source only for changes
     * reported through update.
     */
    public PropertyDelegateListener( final PropertyChangeSupport support, final Object source ) {
      ChangeSupport = support;
      this.source = source;
    }

    @Override
    public void propertyChange( final PropertyChangeEvent pce ) {
      // The event is forwarded unchanged, so listeners see its original source rather than
      // getSource(). PropertyChangeSupport drops it when the old and new values are equal and
      // non-null.
      ChangeSupport.firePropertyChange( pce );
    }

    /**
     * Forwards a change of the observed property as property change event
     *
     * @param o the observed property
     * @param arg the name of the change
     */
    @Override
    public void update( final Observable o, final Object arg ) {
      // Every observed Observable must be a PropertyInfo; observing anything else makes this cast
      // throw ClassCastException on the first notification. The local variable shadows the field,
      // which is why getSource() supplies the event source.
      final PropertyInfo source = ( PropertyInfo ) o;
      // The notification argument becomes the property name through String.valueOf, so a null
      // argument gives the name "null". The old value is null, so the event is never suppressed as
      // unchanged. The new value is the PropertyInfo itself, not its current value.
      ChangeSupport.firePropertyChange( new PropertyChangeEvent( getSource(), String.valueOf( arg ), null, source ) );
    }

    /**
     * Fixed at construction and used only as the source of events built in update.
     */
    public Object getSource() {
      return source;
    }
  }
}
