package com.sybero.config2;

import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.AbstractPollingSupport;
import com.sybero.util.Disposable;
import com.sybero.util.PreferenceSupport;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;

/**
 * Manager of a set of configuration models of the same type.
 *
 * @param <ModelType> the target type of the generics
 *
 */
public interface ConfigurationManager< ModelType extends ConfigurationModel > extends PreferenceSupport, ConfigurationUtilities.Hintable, Configurable, Disposable {

  //<editor-fold defaultstate="collapsed" desc="Event identifiers">
  /**
   * Token to identify manager structure changed for clients attached to this message
   */
  String MANAGER_STRUCTURE = "managerStructure";
  /**
   * Event names for addPropertyChangeListener(String, PropertyChangeListener). Listeners filter by
   * name alone, so these values must stay distinct from each other and from the model event tokens
   * in ConfigurationModel.
   */
  String MANAGER_DEFAULT = "managerDefault";
  String MANAGER_RELOAD = "managerReload";
  String MANAGER_COMMIT = "managerCommit";
  //</editor-fold>

  /**
   * Returns whether this manager is active, I.e. discovery is enabled
   *
   * @return {@code true} if is enabled
   * @throws RegistryException when the calls through the registry fail
   */
  boolean isActive() throws RegistryException;

  /**
   * Enables/disables discovery of all child configurations.
   *
   * @param active whether discovery should be active
   *
   * @throws RegistryException when the calls through the registry fail
   */
  void setActive( boolean active ) throws RegistryException;

  /**
   * Returns whether the managed models can be altered
   *
   * @return {@code true} if the models can be altered
   */
  boolean isMutable();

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
   * Returns the simple list of ModelType instances registered by this manager
   *
   * @return all present models
   */
  List< ModelType > getModelList();

  /**
   * Returns the models registered by this manager
   *
   * @return all present models
   */
  ConfigurationModel[] getModels();

  /**
   * Returns the polling support that manages retrieval of data from this object
   *
   * @return the polling support
   */
  AbstractPollingSupport getPollingSupport();

  /**
   * Returns the discovery of the objects to be managed by this manager
   *
   * @return the discovery provider
   */
  InstanceDiscovery getDiscovery();

  /**
   * Create and add a configuration object
   *
   * @param id the id of the object to create
   *
   * @return the created object
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  ModelType create( final String id ) throws RegistryException, RemotingException;

  /**
   * Delete this configuration object
   *
   * @param instance the instance to delete
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void delete( final ModelType instance ) throws RegistryException, RemotingException;

  /**
   * Gives an id to be used next
   *
   * @return the id
   * @throws RegistryException in the case of trouble
   */
  String getNextId() throws RegistryException;

  //<editor-fold defaultstate="collapsed" desc="Property Change - Support">
  /**
   * Register a listener for all events of this manager
   *
   * @param listener the listener
   */
  void addPropertyChangeListener( final PropertyChangeListener listener );

  /**
   * Unregister a listener for all events of this manager
   *
   * @param listener the listener
   */
  void removePropertyChangeListener( final PropertyChangeListener listener );

  /**
   * Register a listener that must process the specific event
   *
   * @param event    the event in which to listen
   * @param listener the listener
   */
  void addPropertyChangeListener( final String event, final PropertyChangeListener listener );

  /**
   * Unregister a listener that must process the specific event
   *
   * @param event    the event in which to listen
   * @param listener the listener
   */
  void removePropertyChangeListener( final String event, final PropertyChangeListener listener );
  //</editor-fold>

  /**
   * Convenience method to have a central place to determine if this manager supports the
   * default button.
   *
   * @return {@code true} if the default button is supported
   */
  default boolean isDefaultSupported() {
    // Passes this manager as the requestor, so the per-package property is looked up under the
    // implementing class's package, not this interface's package. Example: an implementation in
    // package a.b reads "a.b.na.defaultButtonSupported", combined by OR with the global
    // "na.defaultButtonSupported".
    return Configurable.isDefaultSupported( this );
  }
}
