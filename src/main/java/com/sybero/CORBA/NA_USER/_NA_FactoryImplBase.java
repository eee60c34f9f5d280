/*
 * Serves NA_Factory requests on the server side. The ORB hands _invoke an operation name, the
 * static _methods table turns it into a case number, and that case reads the arguments from in,
 * calls the abstract operation a subclass supplies, and fills a reply stream taken from $rh. The
 * table is filled once when the class loads and is only read after that.
 */
package com.sybero.CORBA.NA_USER;

/**
 * Server skeleton for NA_Factory.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_FactoryImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_USER.NA_Factory, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_FactoryImplBase ()
  {
  }

  /**
   * Maps each exact, case-sensitive operation name to its switch case: "GetObjectNames" gives 1,
   * but "getObjectNames" is absent and ends in BAD_OPERATION.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetObject", Integer.valueOf (0));
    _methods.put ("GetObjectNames", Integer.valueOf (1));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown name is rejected here, before any argument has been read from in.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_Factory/GetObject
      {
        try {
          String sUserID = in.read_string ();
          org.omg.CORBA.Object $result = this.GetObject (sUserID);
          // The reply is created only after GetObject returns, so an NA_Exception switches to the
          // exception reply instead. An unchecked exception is not caught and leaves _invoke to
          // the ORB.
          out = $rh.createReply ();
          org.omg.CORBA.ObjectHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_Factory/GetObjectNames
      {
        try {
          String[] $result = this.GetObjectNames ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_USER.NamesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_USER/NA_Factory:1.0"};

  public String[] _ids ()
  {
    // Hands out a copy, so a caller that changes the array cannot alter the shared static ids.
    return (String[])__ids.clone ();
  }
} // class _NA_FactoryImplBase
