package com.sybero.config2.status;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.Disposable;

import java.util.List;

/**
 * The foundation class for providing live status updates from the managed
 * device to the ui via a {@link StatusCache}
 * 
 * <p>
 * Valid hints to be used with {@link #getValue(String)} and
 * {@link #setValue(String, Object)} are defined in {@link ConfigurationUtilities.Hintable}.
 * </p>
 * 
 */
public abstract class AbstractStatusProvider extends Disposable.DisposableAdapter implements ConfigurationUtilities.Hintable {
  /**
   * used to request default status indicators on nodes.
   */
  public final static String HINT_DEFAULT_STATUS = "hintDefaultStatus"; //$NON-NLS-1$
  /**
   * used to request a node to be enabled or disabled by default.
   */
  public final static String HINT_DEFAULT_ENABLED = "hintDefaultEnabled"; //$NON-NLS-1$

  /**
   * A useful method for getting values for a Type
   * 
   * @param status
   *          Net Acquire status
   * 
   * @return Object corresponding to the type of status.
   */
  public static Object getValue(NA_StatusValue status) {
    // Both overloads hand the conversion to Type.getValue; they differ only in the CORBA status
    // type accepted.
    return Type.getValue(status);
  }

  /**
   * A useful method for getting values for a Type
   * 
   * @param status
   *          Net Professional status
   * 
   * @return Object corresponding to the type of status.
   */
  public static Object getValue(com.sybero.CORBA.NA_CONTROL.NA_StatusValue status) {
    return Type.getValue(status);
  }

  /**
   * Hints are held by a separate adapter because this class already extends DisposableAdapter.
   */
  private final ConfigurationUtilities.HintableAdatper hints = new ConfigurationUtilities.HintableAdatper();
  private final ConfigurationUtilities.CORBASupport info;

  /**
   * Instantiate an abstract status provider with the given communication
   * support.
   * 
   * @param info
   *          CORBASupport instance.
   */
  protected AbstractStatusProvider(ConfigurationUtilities.CORBASupport info) {
    super();
    this.info = info;
  }

  public ConfigurationUtilities.CORBASupport getInfo() {
    return info;
  }

  /**
   * Implement this to get a status provider to start loading various statuses
   * into the provider
   * 
   * @param stream
   *          number representing that stream id used to query for the status.
   * @return the list of status values provided from the query command.
   */
  public abstract List<StatusValue> getStatus(int stream) throws NA_Exception;

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.ConfigurationUtilities.Hintable#getValue(java.lang.String)
   */
  @Override
  public Object getValue(String hintID) {
    // Hint storage is entirely the adapter's.
    return hints.getValue(hintID);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.sybero.config2.ConfigurationUtilities.Hintable#setValue(java.lang.String,
   * java.lang.Object)
   */
  @Override
  public void setValue(String hintID, Object value) {
    hints.setValue(hintID, value);
  }
}
