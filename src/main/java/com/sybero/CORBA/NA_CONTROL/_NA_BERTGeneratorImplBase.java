/*
 * Server-side dispatcher for NA_BERTGenerator. The ORB passes _invoke an operation name and the
 * request stream. _invoke maps the name to a case index, decodes the arguments, calls the abstract
 * operation a subclass supplies, and returns the reply stream it built. The name-to-index table is
 * static, filled once when the class loads and shared by every instance; after that it is only
 * read.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Server skeleton for NA_BERTGenerator.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_BERTGeneratorImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONTROL.NA_BERTGenerator, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_BERTGeneratorImplBase ()
  {
  }

  /**
   * Keys must match the operation names the stubs send, and every value needs a matching case in
   * the switch below. Adding an operation means changing both places.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetState", Integer.valueOf (0));
    _methods.put ("InsertBitError", Integer.valueOf (1));
    _methods.put ("SetRandomBitErrorRate", Integer.valueOf (2));
    _methods.put ("InsertBitSlip", Integer.valueOf (3));
    _methods.put ("SetOutputBitRate", Integer.valueOf (4));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    Integer __method = _methods.get ($method);
    // An operation name missing from the table, for example a misspelled one, fails with
    // BAD_OPERATION, minor code 0 and COMPLETED_MAYBE, before any argument is read.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_BERTGenerator/GetState
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus $result = this.GetState ();
          // The reply is created only after the operation returns, so an NA_Exception thrown by it
          // gets an exception reply instead of a half-written normal one. Only NA_Exception is
          // caught; any other exception leaves _invoke and goes to the ORB.
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatusHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_BERTGenerator/InsertBitError
      {
        try {
          this.InsertBitError ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_BERTGenerator/SetRandomBitErrorRate
      {
        try {
          // Arguments are read before the call, in the order the stub writes them. Example:
          // "SetRandomBitErrorRate" maps to 2, one double is read, SetRandomBitErrorRate(rate)
          // runs, and the reply body stays empty.
          double rate = in.read_double ();
          this.SetRandomBitErrorRate (rate);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_BERTGenerator/InsertBitSlip
      {
        try {
          // read_long decodes a 32-bit IDL long into a Java int, matching the write_long the stub
          // uses.
          int numBits = in.read_long ();
          this.InsertBitSlip (numBits);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_BERTGenerator/SetOutputBitRate
      {
        try {
          double rate = in.read_double ();
          this.SetOutputBitRate (rate);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Reached only if the table holds an index that has no case here.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // On every path that gets here, out holds either a normal reply or an exception reply.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_BERTGenerator:1.0"};

  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_BERTGeneratorImplBase
