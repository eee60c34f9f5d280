package com.sybero.config2.properties;

import java.util.Observable;
import java.util.logging.Logger;

/**
 * The {@code AbstractStringCompositeProperty} class represents a composite property
 * that can be represented as a common string format.
 *
 */
public abstract class AbstractStringCompositeProperty extends AbstractCompositeProperty
  implements StringPropertyInfo, GenericPropertyInfo<String> {

  /**
   * Creates a new property composed of the given subproperties.
   *
   * @param name The name to assign to the property.
   * @param logger The logger that is used for property errors.
   */
  public AbstractStringCompositeProperty(String name, Logger logger) {
    super(name, logger);
  }

  /**
   * Creates a new property composed of the given subproperties.
   *
   * @param name The name to assign to the property.
   * @param subProperties The set of properties used to derive this composite
   * property's value.
   * @param logger The logger that is used for property errors.
   */
  public AbstractStringCompositeProperty(String name, PropertyInfo[] subProperties, Logger logger) {
    super(name, subProperties, logger);
  }

  /**
   * {@inheritDoc}
   *
   * @return {@inheritDoc}
   * @throws PropertyIOException {@inheritDoc}
   */
  @Override
  public String get()
    throws PropertyIOException {
    // Same value as getValue, exposed through the generic interface.
    return getValue();
  }

  /**
   * {@inheritDoc}
   *
   * @param value {@inheritDoc}
   * @throws PropertyIOException {@inheritDoc}
   * @throws IllegalArgumentException {@inheritDoc}
   */
  @Override
  public void set(String value)
    throws PropertyIOException {
    // Null is rejected here before any subclass logic runs.
    if (value == null) throw new IllegalArgumentException("value cannot be null");
    setValue(value);
  }

  /**
   * {@inheritDoc}
   *
   * @return {@inheritDoc}
   */
  @Override
  public String toString() {
    try {
      // A read failure yields the exception's message instead of throwing, so toString never
      // throws PropertyIOException.
      return getValue();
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
  public String getValue()
    throws PropertyIOException {
    // String.valueOf turns a null property value into the text "null", not into null.
    return String.valueOf(getPropertyValue());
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
   * Computes this property's value based on the values of its children. Call
   * only through {@link #getValue()} to ensure caching occurs as designed.
   *
   * @return The computed property value.
   * @throws PropertyIOException If an I/O error is encountered while accessing
   * this property or one of its children.
   */
  abstract protected String computeValue()
    throws PropertyIOException;

  /**
   * Returns the string default single value for this composite to be the empty string.
   *
   * @return the string default single value for this composite to be the empty string.
   */
  @Override
  protected Object getDefaultPropertyValue() {
    // An empty string serves as the default for every string composite.
    return "";
  }
}
