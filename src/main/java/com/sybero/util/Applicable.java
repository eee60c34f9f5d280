package com.sybero.util;

/**
 * A class that wants to be applied or not
 */
public interface Applicable {
  /**
   * Hint key for supplying applicability.
   */
  public static final String HINT_APPLICABLE = "hintApplicable";

  /**
   * True when this object should be applied.
   */
  public boolean isApplicable();

  public void setApplicable(boolean applicable);
}
