/*
 * Server-side dispatcher for NA_SubscriberAdmin: the ORB calls _invoke with an operation name and
 * an argument stream, and _methods turns the name into a case number. The case then decodes the
 * arguments, calls the abstract operation a subclass implements and encodes the result or an
 * NA_Exception into the reply.
 */
package com.sybero.CORBA.NA_PublishSubscribe;

/**
 * Server skeleton for NA_SubscriberAdmin.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_SubscriberAdminImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_SubscriberAdminImplBase ()
  {
  }

  /**
   * Operation names map to case numbers 0 to 2, which must match the switch in _invoke; the table
   * is filled once at class load.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("Subscribe", Integer.valueOf (0));
    _methods.put ("UnSubscribe", Integer.valueOf (1));
    _methods.put ("GetNames", Integer.valueOf (2));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown operation name gives BAD_OPERATION with COMPLETED_MAYBE before any argument is
    // read.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_SubscriberAdmin/Subscribe
      {
        try {
          String objectName = in.read_string ();
          com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionType $result = this.Subscribe (objectName);
          // The normal reply is made only after Subscribe returns, so a thrown NA_Exception leads
          // straight to the exception reply.
          out = $rh.createReply ();
          com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage.SubscriptionTypeHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // The exception reply carries NA_Exception so the client stub can match it by repository
          // id and rethrow it.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_SubscriberAdmin/UnSubscribe
      {
        try {
          String objectName = in.read_string ();
          this.UnSubscribe (objectName);
          // UnSubscribe has no result, so an empty normal reply signals success.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_SubscriberAdmin/GetNames
      {
        try {
          String[] $result = this.GetNames ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_PublishSubscribe.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Reached only if _methods holds a number with no case here.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdmin:1.0"};

  /**
   * Hands out a copy so callers cannot change the static id array.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_SubscriberAdminImplBase
