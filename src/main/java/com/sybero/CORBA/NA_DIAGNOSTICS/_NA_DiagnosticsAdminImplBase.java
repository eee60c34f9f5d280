/*
 * Turns incoming requests for the three diagnostics operations into calls on abstract methods that
 * a subclass supplies, and writes their outcome through the ResponseHandler. A static table maps
 * each operation name to a case number in the switch inside _invoke, so the table and the switch
 * must be changed together when an operation is added. A reply stream is created only after the
 * target method has returned, so a thrown NA_Exception can switch to an exception reply without
 * leaving a half-written normal reply.
 */
package com.sybero.CORBA.NA_DIAGNOSTICS;

/**
 * Server skeleton for NA_DiagnosticsAdmin.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_DiagnosticsAdminImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_DiagnosticsAdminImplBase ()
  {
  }

  /**
   * Filled once by the static initializer and only read afterwards; all instances share it.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetStatus", Integer.valueOf (0));
    _methods.put ("InitiateTest", Integer.valueOf (1));
    _methods.put ("GetSelfTestResults", Integer.valueOf (2));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown operation name yields null and is rejected with BAD_OPERATION, using minor code 0
    // and COMPLETED_MAYBE.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_DiagnosticsAdmin/GetStatus
      {
        try {
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_Status $result = this.GetStatus ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_DiagnosticsAdmin/InitiateTest
      {
        try {
          // Arguments are read in the order the stub writes them: the test mode first, then the
          // interrupt flag.
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.read (in);
          boolean bInterruptTest = in.read_boolean ();
          boolean $result = this.InitiateTest (eTestMode, bInterruptTest);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_DiagnosticsAdmin/GetSelfTestResults
      {
        try {
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestMode eTestMode = com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_TestModeHelper.read (in);
          // status is an out parameter, so nothing for it is read from the request. A fresh empty
          // holder is created for the target method to fill.
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder status = new com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHolder ();
          boolean $result = this.GetSelfTestResults (eTestMode, status);
          out = $rh.createReply ();
          // The boolean result is written before status, which is the order the stub reads them
          // in.
          out.write_boolean ($result);
          com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdminPackage.NA_StatusHelper.write (out, status.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Reached only if the table holds a number that has no case here.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_DIAGNOSTICS/NA_DiagnosticsAdmin:1.0"};

  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_DiagnosticsAdminImplBase
