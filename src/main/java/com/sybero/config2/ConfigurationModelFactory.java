package com.sybero.config2;

/**
 * Factory creating and loading instances of a {@link ConfigurationModel}
 *
 * @param <ModelType> the generic type extending from {@link ConfigurationModel}
 *
 */
public interface ConfigurationModelFactory< ModelType extends ConfigurationModel > {

  /**
   * Key based instance creation
   *
   * @param key the key used to seek out the instance class
   *
   * @return the created object
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  ModelType createInstance( final String key ) throws RegistryException, RemotingException;

  /**
   * Key based instance loading from registry
   *
   * @param key the key used to seek out the instance class
   *
   * @return the loaded object
   * @throws RegistryException see RegistryException
   * @throws RemotingException see RemotingException
   */
  ModelType loadInstance( final String key ) throws RegistryException, RemotingException;
}
