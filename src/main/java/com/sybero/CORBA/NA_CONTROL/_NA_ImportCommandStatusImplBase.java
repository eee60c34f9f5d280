/*
 * Server-side dispatcher for NA_ImportCommandStatus. The ORB calls _invoke with an operation name;
 * the static _methods table turns the name into a case number, and the matching case calls the
 * subclass implementation and writes its result into a reply from the ResponseHandler.
 * CommandIsComplete and SupportsAdvancedStatus belong to the NA_CommandStatus base, which is why
 * _ids carries both repository ids. A thrown NA_Exception becomes an exception reply; any other
 * exception leaves _invoke uncaught.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Server skeleton for NA_ImportCommandStatus.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_ImportCommandStatusImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONTROL.NA_ImportCommandStatus, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_ImportCommandStatusImplBase ()
  {
  }

  /**
   * Shared by all instances and filled once in the static block. Each value must equal a case
   * label in _invoke, so adding an operation means adding both an entry and a case with the same
   * number.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetReport", Integer.valueOf (0));
    _methods.put ("CommandIsComplete", Integer.valueOf (1));
    _methods.put ("SupportsAdvancedStatus", Integer.valueOf (2));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    Integer __method = _methods.get ($method);
    // An operation name missing from the table fails with BAD_OPERATION, minor code 0 and
    // completion status maybe.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_ImportCommandStatus/GetReport
      {
        try {
          String $result = this.GetReport ();
          // The reply is created only after the implementation returns, so a thrown NA_Exception
          // never leaves a half-written normal reply behind.
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_CommandStatus/CommandIsComplete
      {
        try {
          // The out value starts in a fresh holder, and whatever the implementation stores there
          // is written after the boolean, the order in which the stub reads them.
          org.omg.CORBA.StringHolder result = new org.omg.CORBA.StringHolder ();
          boolean $result = this.CommandIsComplete (result);
          out = $rh.createReply ();
          out.write_boolean ($result);
          out.write_string (result.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_CommandStatus/SupportsAdvancedStatus
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder iface = new com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHolder ();
          boolean $result = this.SupportsAdvancedStatus (iface);
          out = $rh.createReply ();
          out.write_boolean ($result);
          com.sybero.CORBA.NA_CONTROL.NA_AdvancedCommandStatusHelper.write (out, iface.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Reached only if _methods holds a number that has no case here; entries 0 to 2 each have
      // one.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_ImportCommandStatus:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_CommandStatus:1.0"};

  /**
   * Returns a copy, so callers cannot change the shared id list.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_ImportCommandStatusImplBase
