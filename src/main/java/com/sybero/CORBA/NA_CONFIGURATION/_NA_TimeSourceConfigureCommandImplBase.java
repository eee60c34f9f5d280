/*
 * Serves a remote command that reports a status, reads and sets a time given as seconds plus a
 * millisecond part, reports a source id and name, and handles the auto-run setting and reload that
 * come from NA_ConfigureCommand. The ORB passes each request to _invoke with the operation name
 * and the argument stream. The shared static table turns the name into a switch case. That case
 * unmarshals the arguments, calls the abstract operation a concrete subclass supplies, and fills
 * the stream the ResponseHandler creates. The table is filled once at class load and only read
 * afterwards.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Server skeleton for NA_TimeSourceConfigureCommand.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_TimeSourceConfigureCommandImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONFIGURATION.NA_TimeSourceConfigureCommand, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_TimeSourceConfigureCommandImplBase ()
  {
  }

  /**
   * Keys must match exactly, case included, the names the client passes as the operation name, or
   * _invoke rejects the call with BAD_OPERATION; each value picks the case of the same number in
   * the switch below.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetStatus", Integer.valueOf (0));
    _methods.put ("GetTime", Integer.valueOf (1));
    _methods.put ("SetTime", Integer.valueOf (2));
    _methods.put ("GetTimeSourceID", Integer.valueOf (3));
    _methods.put ("GetTimeSourceName", Integer.valueOf (4));
    // Indices 5 to 7 reach operations inherited from NA_ConfigureCommand, so this servant answers
    // both interfaces through one table.
    _methods.put ("SetAutoRun", Integer.valueOf (5));
    _methods.put ("GetAutoRun", Integer.valueOf (6));
    _methods.put ("Reload", Integer.valueOf (7));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown name gives null here rather than an exception, which is why the next line checks
    // it before unboxing.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_TimeSourceConfigureCommand/GetStatus
      {
        try {
          // The operation runs before createReply, so if it throws NA_Exception no normal reply
          // has been started and the catch can create an exception reply in its place.
          int $result = this.GetStatus ();
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_TimeSourceConfigureCommand/GetTime
      {
        try {
          // Out arguments start as empty holders that the operation fills; Seconds is written
          // before MilliTime, the order in which the client reads them back.
          org.omg.CORBA.IntHolder Seconds = new org.omg.CORBA.IntHolder ();
          org.omg.CORBA.IntHolder MilliTime = new org.omg.CORBA.IntHolder ();
          this.GetTime (Seconds, MilliTime);
          out = $rh.createReply ();
          out.write_long (Seconds.value);
          out.write_long (MilliTime.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_TimeSourceConfigureCommand/SetTime
      {
        try {
          // Seconds must be read before MilliTime to match the order the client writes them; both
          // are plain longs, so swapping the reads would swap the values without any error.
          int Seconds = in.read_long ();
          int MilliTime = in.read_long ();
          this.SetTime (Seconds, MilliTime);
          // A void operation with no out arguments, so the reply carries no body.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_TimeSourceConfigureCommand/GetTimeSourceID
      {
        try {
          int $result = this.GetTimeSourceID ();
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_TimeSourceConfigureCommand/GetTimeSourceName
      {
        try {
          String $result = this.GetTimeSourceName ();
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_ConfigureCommand/SetAutoRun
      {
        try {
          // The enum is decoded by its helper in the same form the client stub writes it with that
          // helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read (in);
          this.SetAutoRun (autoRun);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_ConfigureCommand/GetAutoRun
      {
        try {
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = this.GetAutoRun ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_ConfigureCommand/Reload
      {
        try {
          this.Reload ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Every index in the table has a case, so this is reached only if an entry is added to the
      // table without a matching case.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Each branch that gets here has set out, either to a normal reply or to an exception reply
    // holding the NA_Exception.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_TimeSourceConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  public String[] _ids ()
  {
    // A copy is returned so a caller cannot change the shared static array of repository ids.
    return (String[])__ids.clone ();
  }
} // class _NA_TimeSourceConfigureCommandImplBase
