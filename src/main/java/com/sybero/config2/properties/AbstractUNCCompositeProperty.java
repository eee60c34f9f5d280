package com.sybero.config2.properties;

import com.sybero.unc.NaUNC;

import java.util.Observable;
import java.util.logging.Logger;

/**
 * The {@code AbstractUNCCompositeProperty} class represents a composite property
 * that can be represented as a UNC.
 *
 */
public abstract class AbstractUNCCompositeProperty
  extends AbstractCompositeProperty
  implements UNCPropertyInfo, GenericPropertyInfo<NaUNC> {
  
  /**
   * Creates a new property composed of the given subproperties.
   *
   * @param name The name to assign to the property.
   * @param logger The logger that is used for property errors.
   */
  public AbstractUNCCompositeProperty(String name, Logger logger) {
    super(name, logger);
  }

  /**
   * Creates a new property composed of the given subproperties.
   *
   * @param aPropertyName The name to assign to the property.
   * @param subProperties The set of properties used to derive this composite
   * property's value.
   * @param logger The logger that is used for property errors.
   */
  public AbstractUNCCompositeProperty(String aPropertyName,
    PropertyInfo[] subProperties, Logger logger) {
    super(aPropertyName, subProperties, logger);
  }

  /**
   * {@inheritDoc}
   *
   * @return {@inheritDoc}
   * @throws PropertyIOException {@inheritDoc}
   */
  @Override
  public NaUNC get()
    throws PropertyIOException {
    return getUNC();
  }

  /**
   * {@inheritDoc}
   *
   * @param value {@inheritDoc}
   * @throws PropertyIOException {@inheritDoc}
   * @throws IllegalArgumentException {@inheritDoc}
   */
  @Override
  public void set(NaUNC value)
    throws PropertyIOException {
    // Null is rejected here before any subclass logic runs.
    if (value == null) throw new IllegalArgumentException("value cannot be null");
    setUNC(value);
  }

  /**
   * {@inheritDoc}
   *
   * @return {@inheritDoc}
   */
  @Override
  public String toString() {
    try {
      // A read failure yields the exception's message instead of throwing.
      return getUNC().toString();
    } catch (PropertyIOException e) {
      return e.getLocalizedMessage();
    }
  }

  /**
   * {@inheritDoc}
   *
   * @return {@inheritDoc}
   * @throws PropertyIOException {@inheritDoc}
   */
  @Override
  public NaUNC getUNC()
    throws PropertyIOException {
    return (NaUNC)getPropertyValue();
  }

  /**
   * Implemented to call {@code computeValue}.
   *
   * @param property {@inheritDoc}
   * @param obj {@inheritDoc}
   * @return The result of {@code computeValue}
   * @throws PropertyIOException {@inheritDoc}
   */
  @Override
  final protected Object recompute(Observable property, Object obj)
    throws PropertyIOException {
    // Both arguments are ignored: any child change triggers a full recomputation from all
    // children.
    return computeValue();
  }

  /**
   * Computes this property's value based on the values of its children. Call only through
   * {@link #getUNC()}  to ensure caching occurs as designed.
   *
   * @return The computed property value.
   * @throws PropertyIOException If an I/O error is encountered while accessing this property or one
   * of its children.
   */
  abstract protected NaUNC computeValue()
    throws PropertyIOException;

  /**
   * Returns the string default single value for this composite to be the empty string.
   *
   * @return the string default single value for this composite to be the empty string.
   */
  @Override
  protected Object getDefaultPropertyValue() {
    return "";
  }
}
