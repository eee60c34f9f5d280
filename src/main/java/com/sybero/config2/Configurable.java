package com.sybero.config2;

import com.sybero.CORBA.NA_CONTROL.NA_PostLoadAction;

import java.util.Collection;
import java.util.Objects;

/**
 * Common interface to do some actual configuration
 *
 */
public interface Configurable {

  /**
   * Suffix of the system property names. It is used alone as the global switch and, prefixed with
   * a package name, as a per-package switch.
   */
  String DEFAULT_BUTTON_SUPPORTED = "na.defaultButtonSupported";

  /**
   * Determine whether there are any changes to commit
   *
   * @return {@code true} if there are changes
   */
  boolean isModified();

  /**
   * Reload the values
   *
   * @throws RegistryException when reset and realtime attribute retrieval fails
   * @throws RemotingException when a remote call fails
   */
  void reload() throws RegistryException, RemotingException;

  /**
   * Revert the modified properties to default values if any
   *
   * @throws RegistryException when reset and realtime attribute retrieval fails
   */
  void restoreDefaults() throws RegistryException;

  /**
   * Commit the changes
   *
   * @throws RegistryException when realtime attribute retrieval fails
   * @throws RemotingException when a remote call fails
   */
  void save() throws RegistryException, RemotingException;

  /**
   * Gets the reconfiguration action as specified by the property definitions
   *
   * @return the action
   */
  ReconfigurationAction getReconfigurationAction();

  /**
   * Gets the list of messages specifying the reason for reconfiguration
   *
   * @return the messages
   */
  Collection< String > getReconfigurationMessages();

  /**
   * Convenience method to create a generic key for the given requestor
   *
   * @param requestor an object who wants to know
   * @return the key
   * @throws NullPointerException if requestor is {@code null}
   */
  static String getDefaultSupportedKey( final Object requestor ) {
    // Example: a requestor in package com.sybero.config2 gives
    // "com.sybero.config2.na.defaultButtonSupported".
    return Objects.requireNonNull( requestor, "requestor cannot be null" ).getClass().getPackage().getName() + "." + DEFAULT_BUTTON_SUPPORTED;
  }

  /**
   * Convenience method to have a central place to determine whether the given requestor supports
   * the default button.
   * <p>
   * The algorithm first determines the system default of the requested capability and uses this
   * as the default for the given requestor.
   *
   * @param requestor some class
   * @return true if the default button is supported for the given requestor
   */
  static boolean isDefaultSupported( final Object requestor ) {
    // The global property reads as false when it is unset.
    boolean result = Boolean.parseBoolean( System.getProperty( DEFAULT_BUTTON_SUPPORTED, Boolean.FALSE.toString() ) );
    if ( requestor != null ) {
      final String value = System.getProperty( requestor.getClass().getPackage().getName() + "." + DEFAULT_BUTTON_SUPPORTED );
      if ( value != null ) {
        // Combined with OR, so a package property can enable the button but never disable it when
        // it is enabled globally. Values other than "true" (any case) read as false.
        result |= Boolean.parseBoolean( value );
      }
    }
    return result;
  }

  /**
   * The actions required after a reconfiguration, ordered by increasing precedence.
   */
  enum ReconfigurationAction {

    /**
     * Declaration order follows precedence: None, then Restart, then Reboot.
     */
    None( "<none>" ),
    Restart( "Restart" ),
    Reboot( "Reboot" );

    private final String command;

    private ReconfigurationAction( final String command ) {
      this.command = command;
    }

    @Override
    public String toString() {
      return command;
    }

    /**
     * Tests whether this action is the same as another one
     *
     * @param action the action to test
     *
     * @return {@code true} if this action is the same
     */
    public boolean equals( final ReconfigurationAction action ) {
      // This overloads Object.equals rather than overriding it. Enum constants are singletons, so
      // identity comparison is enough.
      return this == action;
    }

    /**
     * Method to convert a remote post load action to an action
     *
     * @param action the remote option
     *
     * @return the action
     */
    public static ReconfigurationAction convert( final NA_PostLoadAction action ) {
      ReconfigurationAction result = None;
      // Remote value 1 maps to Restart and 2 to Reboot; every other value gives None.
      switch ( action.value() ) {
        case 1:
          result = Restart;
          break;
        case 2:
          result = Reboot;
          break;
      }
      return result;
    }

    /**
     * Determine whether the other option takes precedence over this one
     *
     * @param option another action to test
     *
     * @return {@code true} if the given option is above this one
     */
    public boolean isSubordinateTo( final ReconfigurationAction option ) {
      boolean result = false;
      // Reboot has no case, so nothing outranks it. An action is never subordinate to itself or to
      // null.
      switch ( this ) {
        case None:
          // Any actual action takes precedence over none
          result = ( option == ReconfigurationAction.Reboot ) || ( option == ReconfigurationAction.Restart );
          break;
        case Restart:
          // Reboot takes precedence over restart
          result = ( option == ReconfigurationAction.Reboot );
          break;
      }
      return result;
    }

    /**
     * Determine whether this result is an actionable result
     *
     * @param action the results to check
     *
     * @return {@code true} if there is an action to take
     */
    public static boolean isActionable( final ReconfigurationAction action ) {
      // A null argument counts as actionable, because only None itself compares equal.
      return !None.equals( action );
    }

    /**
     * Little helper method to determine the primary action of all the given ones
     *
     * @param actions to use
     *
     * @return the primary action or no action if the given array was empty or all were none
     */
    public static ReconfigurationAction getPrimary( final ReconfigurationAction... actions ) {
      // Starting at None makes an empty argument list yield None, and null entries are skipped.
      // Example: getPrimary(Restart, None, Reboot) returns Reboot.
      ReconfigurationAction action = None;
      for ( final ReconfigurationAction current : actions ) {
        if ( action.isSubordinateTo( current ) ) {
          action = current;
        }
      }
      return action;
    }
  }
}
