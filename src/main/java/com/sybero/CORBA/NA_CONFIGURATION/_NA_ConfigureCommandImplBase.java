/*
 * Servant side of the general configure command with three operations. A static name table picks
 * the switch case, each case unmarshals what the stub wrote, calls the subclass's method and
 * builds the reply. Only NA_Exception is sent back as an exception reply; other exceptions
 * propagate to the ORB.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Server skeleton for NA_ConfigureCommand.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_ConfigureCommandImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommand, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_ConfigureCommandImplBase ()
  {
  }

  /**
   * Case-sensitive operation names mapped to switch cases; an unknown name fails with
   * BAD_OPERATION before anything is read.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("SetAutoRun", Integer.valueOf (0));
    _methods.put ("GetAutoRun", Integer.valueOf (1));
    _methods.put ("Reload", Integer.valueOf (2));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_ConfigureCommand/SetAutoRun
      {
        try {
          // The enum goes through its Helper, matching how the stub writes it.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read (in);
          this.SetAutoRun (autoRun);
          // SetAutoRun returns nothing, so the normal reply carries no body.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_ConfigureCommand/GetAutoRun
      {
        try {
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = this.GetAutoRun ();
          out = $rh.createReply ();
          // The enum is written after the reply is created, in the position the stub reads it.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_ConfigureCommand/Reload
      {
        try {
          // Reload takes no arguments, so nothing is read from in.
          this.Reload ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Reached only if an index in _methods has no matching case.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  public String[] _ids ()
  {
    // Returns a copy so that the shared array stays unchanged.
    return (String[])__ids.clone ();
  }
} // class _NA_ConfigureCommandImplBase
