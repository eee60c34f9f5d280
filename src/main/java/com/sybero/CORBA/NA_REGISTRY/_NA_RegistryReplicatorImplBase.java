/*
 * Routes incoming replicator requests to abstract operations that a subclass supplies. A static
 * table turns each operation name into a case number, and _invoke switches on that number. Only
 * NA_Exception is turned into an exception reply; any other exception leaves _invoke unhandled.
 * The order in which arguments are read here must match the order in which the stub writes them.
 */
package com.sybero.CORBA.NA_REGISTRY;

/**
 * Server skeleton for NA_RegistryReplicator.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_RegistryReplicatorImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_REGISTRY.NA_RegistryReplicator, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_RegistryReplicatorImplBase ()
  {
  }

  /**
   * Names are matched exactly and case-sensitively, and each number must equal the case label
   * below. Adding an operation needs both a new entry here and a matching case, or the request
   * falls into BAD_OPERATION.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("SetString", Integer.valueOf (0));
    _methods.put ("CreateString", Integer.valueOf (1));
    _methods.put ("Remove", Integer.valueOf (2));
    _methods.put ("SetStringLocal", Integer.valueOf (3));
    _methods.put ("CreateStringLocal", Integer.valueOf (4));
    _methods.put ("RemoveLocal", Integer.valueOf (5));
    _methods.put ("ReloadLocal", Integer.valueOf (6));
    _methods.put ("GetRegistryService", Integer.valueOf (7));
    _methods.put ("GetGenericEntityRoot", Integer.valueOf (8));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown operation name gives null here and is rejected as BAD_OPERATION with
    // COMPLETED_MAYBE before any argument is read.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_RegistryReplicator/SetString
      {
        try {
          String sKey = in.read_string ();
          String sValue = in.read_string ();
          this.SetString (sKey, sValue);
          // The reply stream is created only after the call returns, so a thrown NA_Exception
          // never leaves a half-built normal reply; a void operation writes nothing into it.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // The exception reply carries only the NA_Exception as marshalled by its helper; the
          // caller's stub recognises it by its repository id.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_RegistryReplicator/CreateString
      {
        try {
          String sKey = in.read_string ();
          String sValue = in.read_string ();
          this.CreateString (sKey, sValue);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_RegistryReplicator/Remove
      {
        try {
          // Remove, RemoveLocal and ReloadLocal take just one string, so only the key is read from
          // the request.
          String sKey = in.read_string ();
          this.Remove (sKey);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_RegistryReplicator/SetStringLocal
      {
        try {
          String sKey = in.read_string ();
          String sValue = in.read_string ();
          this.SetStringLocal (sKey, sValue);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_RegistryReplicator/CreateStringLocal
      {
        try {
          String sKey = in.read_string ();
          String sValue = in.read_string ();
          this.CreateStringLocal (sKey, sValue);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_RegistryReplicator/RemoveLocal
      {
        try {
          String sKey = in.read_string ();
          this.RemoveLocal (sKey);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_RegistryReplicator/ReloadLocal
      {
        try {
          String sKey = in.read_string ();
          this.ReloadLocal (sKey);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_RegistryReplicator/GetRegistryService
      {
        try {
          // The result is computed before createReply and written after it, so the reply holds
          // only the reference and nothing else.
          com.sybero.CORBA.NA_REGISTRY.NA_RegistryService $result = this.GetRegistryService ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_REGISTRY.NA_RegistryServiceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_RegistryReplicator/GetGenericEntityRoot
      {
        try {
          org.omg.CORBA.Object $result = this.GetGenericEntityRoot ();
          out = $rh.createReply ();
          // The reference is written through ObjectHelper, so the client receives a plain
          // org.omg.CORBA.Object.
          org.omg.CORBA.ObjectHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Reached only if the table held a number without a case here.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Every case that finishes normally has assigned out, either a reply or an exception reply.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_REGISTRY/NA_RegistryReplicator:1.0"};

  public String[] _ids ()
  {
    // A copy is returned so a caller cannot change the shared static id list.
    return (String[])__ids.clone ();
  }
} // class _NA_RegistryReplicatorImplBase
