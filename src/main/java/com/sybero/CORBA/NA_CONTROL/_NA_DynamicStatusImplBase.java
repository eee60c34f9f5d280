/*
 * Serves the status interface on the server side, with three operations numbered 0 to 2. A
 * generation number links them: GetStatusDescriptions returns one as an out value alongside the
 * descriptions. GetStatusValues and ResetStatusValues take a generation back and may throw
 * NA_WrongGeneration, which is written as a second declared user exception next to NA_Exception.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Server skeleton for NA_DynamicStatus.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_DynamicStatusImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_DynamicStatusImplBase ()
  {
  }

  /**
   * Read-only after the static block; names missing here are answered with BAD_OPERATION.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetStatusDescriptions", Integer.valueOf (0));
    _methods.put ("GetStatusValues", Integer.valueOf (1));
    _methods.put ("ResetStatusValues", Integer.valueOf (2));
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
      case 0:  // NA_DynamicStatus/GetStatusDescriptions
      {
        try {
          int group = in.read_long ();
          // generation is out-only, so nothing is read for it. The holder starts at the IntHolder
          // default of 0 until the servant sets it.
          org.omg.CORBA.IntHolder generation = new org.omg.CORBA.IntHolder ();
          com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] $result = this.GetStatusDescriptions (group, generation);
          out = $rh.createReply ();
          // The descriptions are written before the generation; the stub reads them in this order.
          com.sybero.CORBA.NA_CONTROL.NA_StatusDescriptionsHelper.write (out, $result);
          out.write_long (generation.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_DynamicStatus/GetStatusValues
      {
        try {
          // The group is read first and the generation second, matching the stub's writes.
          int group = in.read_long ();
          int generation = in.read_long ();
          com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] $result = this.GetStatusValues (group, generation);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        } catch (com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_DynamicStatus/ResetStatusValues
      {
        try {
          int group = in.read_long ();
          int generation = in.read_long ();
          // The indices come after group and generation, in declaration order.
          int[] indices = com.sybero.CORBA.NA_CONTROL.NA_StatusIndicesHelper.read (in);
          this.ResetStatusValues (group, generation, indices);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        } catch (com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.write (out, $ex);
        }
        break;
      }

      // Reachable only if the table gains a number without a matching case.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_DynamicStatus:1.0"};

  /**
   * A single id: this interface lists no base interface.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_DynamicStatusImplBase
