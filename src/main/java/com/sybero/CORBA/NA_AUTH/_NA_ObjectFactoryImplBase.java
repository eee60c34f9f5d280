/*
 * Servant side of the object-factory interface. A static table turns each operation name into a
 * switch case, so dispatch is one hash lookup. Argument reading and result writing must mirror the
 * stub exactly, since both sides share only the stream order. Only NA_Exception becomes an
 * exception reply; any other exception thrown by the subclass's method propagates to the ORB.
 */
package com.sybero.CORBA.NA_AUTH;

/**
 * Server skeleton for NA_ObjectFactory.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_ObjectFactoryImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_AUTH.NA_ObjectFactory, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_ObjectFactoryImplBase ()
  {
  }

  /**
   * Operation names are case-sensitive keys; a name missing from the table yields BAD_OPERATION
   * with COMPLETED_MAYBE before any argument is read.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetObject", Integer.valueOf (0));
    _methods.put ("GetObjectNames", Integer.valueOf (1));
    _methods.put ("VerifyPassword", Integer.valueOf (2));
    _methods.put ("ChangePassword", Integer.valueOf (3));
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
      case 0:  // NA_ObjectFactory/GetObject
      {
        try {
          // The order name, then password, must match the order in which the stub writes them.
          String name = in.read_string ();
          String password = in.read_string ();
          org.omg.CORBA.Object $result = this.GetObject (name, password);
          // The reply is created only after the method returns, so an NA_Exception thrown by it
          // leaves no normal reply half written.
          out = $rh.createReply ();
          org.omg.CORBA.ObjectHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_ObjectFactory/GetObjectNames
      {
        try {
          String path = in.read_string ();
          String[] $result = this.GetObjectNames (path);
          out = $rh.createReply ();
          // The array goes through NamesHelper, the counterpart of the read in the stub.
          com.sybero.CORBA.NA_AUTH.NamesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_ObjectFactory/VerifyPassword
      {
        try {
          String password = in.read_string ();
          boolean $result = this.VerifyPassword (password);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_ObjectFactory/ChangePassword
      {
        try {
          String userName = in.read_string ();
          String oldPassword = in.read_string ();
          String newPassword = in.read_string ();
          this.ChangePassword (userName, oldPassword, newPassword);
          // ChangePassword has no result, so an empty normal reply reports success.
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
    "IDL:sybero.com/NA_AUTH/NA_ObjectFactory:1.0"};

  public String[] _ids ()
  {
    // A copy is returned so that callers cannot alter the shared id array.
    return (String[])__ids.clone ();
  }
} // class _NA_ObjectFactoryImplBase
