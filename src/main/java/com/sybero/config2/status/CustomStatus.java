package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.RemotingException;

import java.awt.Color;

/**
 * Custom status providers have an Indicator type, the well-defined color and
 * their own description provided by the contructor
 */
public class CustomStatus extends AbstractStatusValue<Indicator> {

  /**
   * Instantiate a custom status with the given color and description. The status
   * name will be "Status" since getName and getDisplayName is irrelevant in a
   * graphical representation.
   * 
   * @param color
   *          a Color more descriptive than success/failed
   * @param description
   *          a description of the current status
   */
  public CustomStatus(Color color, String description) {
    // Name, direction and reset behaviour come from the indicator constructor.
    this(new Indicator(color, description));
  }

  /**
   * Instantiate a custom status with the given indicator. The status name will
   * be "Status" since getName and getDisplayName is irrelevant in a graphical
   * representation.
   * 
   * @param indicator
   *          the indicator the status will represent.
   */
  public CustomStatus(Indicator indicator) {
    // Fixed name "Status", Direction.None and no reset support.
    super("Status", indicator, Type.Indicator, Direction.None, false); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.status.StatusValue#getTime()
   */
  @Override
  public long getTime() {
    // The time is "now" on every call.
    return System.currentTimeMillis();
  }

  /**
   * Does nothing, as the custom status does not support reset.
   * 
   * @throws RemotingException
   */
  @Override
  public void reset() throws RemotingException {
    // do nothing.
  }

  /**
   * Returns the dynamically generated ID for this custom status.
   */
  @Override
  public String getId() {
    return ConfigurationUtilities.getDynamicStatusId(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Requires a non-null indicator.
    return getValue().getDescription();
  }

}
