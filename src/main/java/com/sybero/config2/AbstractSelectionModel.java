/*
 * Keeps registered configuration models in a synchronized sorted map keyed by each model's hash
 * code, and leaves the toolkit-specific registration to the subclass hooks addInstance,
 * addInstances and removeInstance. Selection listeners are told of changes through
 * fireConfigurationListEvent. The bulk add sets the adjusting flag while it works, selects the
 * first entry if nothing was selected before, and fires one event at the end. Subclasses read the
 * same flag to tell their own selection changes from outside ones.
 */
package com.sybero.config2;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Abstract base implementation of the {@link ConfigurationListModel} interface.
 * The registered models are kept in a {@link java.util.TreeMap} keyed by their hash code.
 *
 */
public abstract class AbstractSelectionModel implements ConfigurationListModel {

  private static final long serialVersionUID = 1L;

  /**
   * Map containing the registered models keyed by their hash code
   */
  protected final Map< Integer, ConfigurationModel > objectMap;
  /**
   * The registered selection listeners
   */
  protected final List< ConfigurationListListener > listenerList;
  /**
   * Guards access to the selection adjusting flag
   */
  private final Object selectionLock;
  /**
   * Set while this model is changing the selection itself
   */
  private boolean selectionAdjusting;

  /**
   * Default constructor
   */
  public AbstractSelectionModel() {
    // The TreeMap keeps keys in ascending hash-code order, which models() passes on; the
    // synchronized wrapper guards single calls, not sequences of calls.
    objectMap = Collections.synchronizedMap( new TreeMap< Integer, ConfigurationModel >() );
    listenerList = new LinkedList< ConfigurationListListener >();
    selectionAdjusting = false;
    selectionLock = new Object();
  }

  @Override
  public void addSelectionListener( final ConfigurationListListener listener ) {
    listenerList.add( listener );
  }

  @Override
  public void removeSelectionListener( final ConfigurationListListener listener ) {
    listenerList.remove( listener );
  }

  @Override
  public void add( final ConfigurationModel model ) throws RegistryException, RemotingException {
    // A model whose hash code equals an existing key replaces that entry before the subclass hook
    // runs.
    objectMap.put( new Integer( model.hashCode() ), model );
    addInstance( model );
  }

  @Override
  public void add( final ConfigurationModel[] models ) throws RegistryException, RemotingException {
    setSelectionAdjusting( true );
    try {
      for ( int i = 0; i < models.length; i++ ) {
        objectMap.put( new Integer( models[i].hashCode() ), models[i] );
      }
      // Read before addInstances so the check below knows whether a selection existed; e.g.
      // OldIndex -1 and size 3 afterwards selects index 0.
      final int OldIndex = getSelectedIndex();
      addInstances( models );
      if ( size() > 0 && OldIndex < 0 ) {
        setSelectedIndex( 0 );
      }
    } finally {
      // Cleared before firing so listeners see a settled model, and the event reports adjusting as
      // false.
      setSelectionAdjusting( false );
      // Be sure to only fire at the end
      fireConfigurationListEvent( new DefaultConfigurationListEvent( getSelectedModel(), false ) );
    }
  }

  @Override
  public void remove( final ConfigurationModel model ) throws RegistryException, RemotingException {
    // The key comes from the given model's hash code, so the hook gets the stored model under that
    // key, or null when none is stored.
    removeInstance( objectMap.remove( new Integer( model.hashCode() ) ) );
  }

  public ConfigurationModel get( final int index ) {
    // The argument is used as a hash-code key, not as a position in the list.
    return objectMap.get( new Integer( index ) );
  }

  public Set< ConfigurationModel > entries() {
    // Copies the values so later map changes do not show through the returned set.
    return Collections.unmodifiableSet( new HashSet< ConfigurationModel >( objectMap.values() ) );
  }

  public Map< Integer, ConfigurationModel > models() {
    // Snapshot in ascending key order, unaffected by later registrations.
    return Collections.unmodifiableMap( new TreeMap< Integer, ConfigurationModel >( objectMap ) );
  }

  @Override
  public int size() {
    return objectMap.size();
  }

  public Set< Integer > keys() {
    return Collections.unmodifiableSet( new HashSet< Integer >( objectMap.keySet() ) );
  }

  public void clear() {
    // Only the map is emptied; no subclass hook is called.
    objectMap.clear();
  }

  protected void fireConfigurationListEvent( final ConfigurationListEvent event ) {
    // Iterating a copy lets a listener add or remove listeners during its callback without
    // disturbing this loop.
    for ( final ConfigurationListListener listener : listenerList.toArray( new ConfigurationListListener[listenerList.size()] ) ) {
      listener.valueChanged( event );
    }
  }

  protected boolean isSelectionAdjusting() {
    // Reads and writes share one lock so each thread sees the latest flag value.
    synchronized ( selectionLock ) {
      return selectionAdjusting;
    }
  }

  protected void setSelectionAdjusting( final boolean value ) {
    synchronized ( selectionLock ) {
      selectionAdjusting = value;
    }
  }

  protected abstract void addInstance( final ConfigurationModel instance ) throws RegistryException, RemotingException;

  /**
   * Runs after every model is already in the map.
   */
  protected abstract void addInstances( final ConfigurationModel[] instances ) throws RegistryException, RemotingException;

  protected abstract void removeInstance( final ConfigurationModel instance ) throws RegistryException, RemotingException;

  /**
   * Simple immutable implementation of {@link ConfigurationListEvent}
   */
  public static class DefaultConfigurationListEvent implements ConfigurationListEvent {

    private final ConfigurationModel model;
    private final boolean            adjusting;

    /**
     * The model may be null, as in the events sent while a selection is still adjusting.
     */
    public DefaultConfigurationListEvent( final ConfigurationModel model, final boolean adjusting ) {
      this.model = model;
      this.adjusting = adjusting;
    }

    @Override
    public ConfigurationModel getLeadSelection() {
      return model;
    }

    @Override
    public boolean getValueIsAdjusting() {
      return adjusting;
    }

    @Override
    public String toString() {
      return "ConfigurationListEvent::" + model;
    }
  }
}
