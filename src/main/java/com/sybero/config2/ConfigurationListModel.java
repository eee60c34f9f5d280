package com.sybero.config2;

import java.util.Iterator;

/**
 * Selection model for a list of configuration models
 *
 */
public interface ConfigurationListModel {

  /**
   * Returns an iterator over the contained models
   *
   * @return the iterator
   */
  Iterator elements();

  ConfigurationModel getSelectedModel();

  /**
   * A model that is not in the list may be replaced by another entry or by no selection.
   */
  void setSelectedModel( final ConfigurationModel model );

  /**
   * Returns the selection mode of this model
   *
   * @return a mode
   */
  int getSelectionMode();

  int size();

  /**
   * Negative indices clear or reset the selection; indices at or past size() are out of range.
   */
  void setSelectedIndex( final int index );

  /**
   * A negative value means nothing is selected.
   */
  int getSelectedIndex();

  /**
   * Remove this channel
   *
   * @param channel the channel to remove
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void remove( final ConfigurationModel channel ) throws RegistryException, RemotingException;

  /**
   * Add this channel
   *
   * @param channel the channel to add
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void add( final ConfigurationModel channel ) throws RegistryException, RemotingException;

  /**
   * Add the channels
   *
   * @param channels the channels to add
   *
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  void add( final ConfigurationModel[] channels ) throws RegistryException, RemotingException;

  /**
   * Register a listener to this model
   *
   * @param listener a listener
   */
  void addSelectionListener( final ConfigurationListListener listener );

  /**
   * Unregister a listener from this model
   *
   * @param listener a listener
   */
  void removeSelectionListener( final ConfigurationListListener listener );
}
