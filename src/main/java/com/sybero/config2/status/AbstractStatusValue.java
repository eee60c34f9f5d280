package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;

import java.awt.Color;

/**
 * Provides basic components, such as a map of indicators, and a generic parent
 * type for status converters.
 * 
 * @param <T>
 *          - the plain java type used to represent the information from
 *          Net-Professional
 */
public abstract class AbstractStatusValue<T> implements StatusValue<T> {
  /** The names name */
  private final String name;
  /** The status value */
  private final T value;
  /** The status type. */
  private final Type type;
  /** status direction */
  private final Direction direction;
  /** status reset supported flag */
  private final boolean supportsReset;

  /**
   * Creates the abstract status value with the given parameters.
   * 
   * @param name
   *          the name of the status value.
   * @param value
   *          the status value.
   * @param type
   *          the {@link Type} of the status value.
   * @param direction
   *          the {@link Direction} of the status value.
   * @param supportsReset
   *          {@code true} if the status value supports reset, {@code false}
   *          otherwise.
   */
  public AbstractStatusValue(String name, T value, Type type, Direction direction, boolean supportsReset) {
    // All fields are final, so the value, type, direction and reset flag never change after
    // construction.
    super();
    this.name = name;
    this.value = value;
    this.type = type;
    this.direction = direction;
    this.supportsReset = supportsReset;
  }

  /**
   * Compares this status value to the given object. This will return
   * {@code true} if the given object is an instance of {@link StatusValue} and
   * has the same value has this status value. This does not check any other
   * property of the given status value.
   * 
   * @param o
   *          the other object to compare this status value against.
   * @return {@code true} if the other object is equivalent to this status
   *         value, {@code false} otherwise.
   */
  @Override
  public boolean equals(Object o) {
    // Only the values are compared, so statuses with different ids but equal values are equal.
    // This status's value must be non-null.
    if (o instanceof StatusValue) {
      @SuppressWarnings("rawtypes")
      StatusValue that = (StatusValue) o;
      return getValue().equals(that.getValue());
    } else {
      return false;
    }
  }

  /**
   * Returns the hash code of this status value base on the hash code of the
   * value.
   * 
   * @return the hash code of this status value.
   */
  @Override
  public int hashCode() {
    // The hash comes from the value, matching equals().
    return getValue().hashCode();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.Status#getName()
   */
  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDisplayName() {
    return getName();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.Status#getValue()
   */
  @Override
  public T getValue() {
    return value;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.Status#getType()
   */
  @Override
  public Type getType() {
    return type;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.Status#getDirection()
   */
  @Override
  public Direction getDirection() {
    return direction;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.StatusValue#isResetSupported()
   */
  @Override
  public boolean isResetSupported() {
    return supportsReset;
  }

  /**
   * Default indicator 'unavailable' implementation
   */
  public static final Indicator UNAVAILABLE = new Indicator(Color.red, "Unavailable"); //$NON-NLS-1$

  /**
   * Used by converters when the value is inconsistent or not well-defined; also
   * for safeToString representations
   * 
   * @param forType
   *          - the status type you want in need of a failsafe value for
   * @return UNAVAILABLE for Indicators; a Double 0.0 for Whole; a Float 0.0
   *         for Float; the UNAVAILABLE description otherwise
   */
  public static Object getDefaultValue(Type forType) {
    // forType must be non-null, since a switch on a null enum throws NullPointerException.
    // Example: Whole gives Double 0.0, Float gives Float 0.0f, Indicator gives UNAVAILABLE, and
    // any other type gives the text "Unavailable".
    Object value;
    switch (forType) {
    case Indicator:
      value = AbstractStatusValue.UNAVAILABLE;
      break;
    case Whole:
      value = new Double(0.0);
      break;
    case Float:
      value = new Float(0.0f);
      break;
    default:
      value = AbstractStatusValue.UNAVAILABLE.getDescription();
    }
    return value;
  }

  /**
   * Simple non-changeable status resolver
   * 
   * @param <T>
   *          - the java object implementation
   */
  public static class StaticStatus<T> extends AbstractStatusValue<T> {

    /**
     * Static statuses always have Direction.None and no reset support.
     */
    public StaticStatus(String name, T value, Type type) {
      super(name, value, type, Direction.None, false);
   }

    /**
     * Returns the current system time.
     * 
     * @return the current system time.
     */
    @Override
    public long getTime() {
      // The time is "now" on every call, so a static status always appears fresh.
      return System.currentTimeMillis();
    }

    /**
     * Indicates that this status value does not support reset.
     * 
     * @return {@code false}
     */
    @Override
    public boolean isResetSupported() {
      return false;
    }

    /**
     * This status does not support reset. So this method does nothing.
     */
    @Override
    public void reset() {
      // does nothing
    }

    /**
     * Returns a dynamically generated status id.
     */
    @Override
    public String getId() {
      // The id is computed on each call, not stored.
      return ConfigurationUtilities.getDynamicStatusId(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      // Requires a non-null value.
      return getValue().toString();
    }

  }

  static public class DisabledStatus extends StaticStatus<Indicator> {
    public final static String PROPERTY_NAME = "Disabled"; //$NON-NLS-1$
    /**
     * One shared gray indicator instance is used by every DisabledStatus.
     */
    public static final Indicator DISABLED = new Indicator(Color.gray, "Disabled"); //$NON-NLS-1$
    public DisabledStatus(String name) {
      super(name, DISABLED, Type.Indicator);
    }
    public DisabledStatus() {
      super(PROPERTY_NAME, DISABLED, Type.Indicator);
    }
  }

  /**
   * This class provides a {@link StatusValue} which delegates everything but
   * the {@link #getValue()} method.
   *
   */
  public static class DelegateStatusValue<T> implements StatusValue<T> {
    /**
     * Everything except the value is read from parent on each call, so changes in parent show
     * through.
     */
    private final StatusValue<T> parent;
    private final T valueReplacement;


    /**
     * Creates a delegate status with the given parent (to delegate methods to)
     * and value replacement.
     *
     * @param parent
     *          the status value for the delegate to derive its methods from.
     * @param valueReplacement
     *          the value used to replace {@link #getValue()}
     */
    public DelegateStatusValue(StatusValue parent, T valueReplacement) {
      super();
      this.parent = parent;
      this.valueReplacement = valueReplacement;
    }

    @Override
    public String getName() {
      return parent.getName();
    }

    @Override
    public String getDisplayName() {
      return getName();
    }

    @Override
    public Direction getDirection() {
      return parent.getDirection();
    }

    @Override
    public void reset() throws RemotingException {
      parent.reset();
    }

    @Override
    public boolean isResetSupported() {
      return parent.isResetSupported();
    }

    @Override
    public Type getType() {
      return parent.getType();
    }

    @Override
    public T getValue() {
      return valueReplacement;
    }

    @Override
    public long getTime() {
      return parent.getTime();
    }

    /**
     * Returns a dynamically generated status id.
     */
    @Override
    public String getId() {
      // The id is derived from this wrapper, not taken from parent.getId().
      return ConfigurationUtilities.getDynamicStatusId(this);
    }

  }

  /**
   * Creates a status value representing the default value for the delegate {@link StatusValue#getType()}.
   */
  public static class DefaultDelegateStatus extends DelegateStatusValue {

    /**
     * Creates a delegate where {@link #getValue()} will always return the default value for the given value's {@link StatusValue#getType()}.
     *
     * @param toDelegate
     *          the value to delegate methods to.
     * @see AbstractStatusValue#getDefaultValue(Type)
     */
    public DefaultDelegateStatus(StatusValue toDelegate) {
      // toDelegate and its type must be non-null; the default value is fixed when the wrapper is
      // constructed.
      super(toDelegate, getDefaultValue(toDelegate.getType()));
    }
  }
}
