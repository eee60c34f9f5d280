package com.sybero.config2;

/**
 * Simple presentation of some model
 *
 * @param <ModelType> the presented model type
 *
 */
public interface ConfigurationView< ModelType extends ConfigurationModel > {

  /**
   * Associates this view with a configuration model
   *
   * @param model the model
   */
  void setModel( final ModelType model );

  /**
   * Returns the currently associated model
   *
   * @return the model
   */
  ModelType getModel();
}
