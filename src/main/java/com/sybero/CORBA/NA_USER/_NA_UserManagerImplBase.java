/*
 * Dispatches the seven NA_UserManager operations on the server side. _methods turns the operation
 * name into a case number, and each case reads its arguments from in, calls the abstract operation
 * a subclass implements, and creates the reply. No operation returns a value, so a normal reply
 * carries no body and only an NA_Exception writes anything back.
 */
package com.sybero.CORBA.NA_USER;

/**
 * Server skeleton for NA_UserManager.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_UserManagerImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_USER.NA_UserManager, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_UserManagerImplBase ()
  {
  }

  /**
   * Filled once in the static block with numbers 0 to 6 that must match the case labels below; a
   * new operation needs both a put and a case.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("NewUser", Integer.valueOf (0));
    _methods.put ("ChangePassword", Integer.valueOf (1));
    _methods.put ("ResetPassword", Integer.valueOf (2));
    _methods.put ("ChangePermissions", Integer.valueOf (3));
    _methods.put ("DeleteUser", Integer.valueOf (4));
    _methods.put ("AuthorizeUser", Integer.valueOf (5));
    _methods.put ("ForgetUser", Integer.valueOf (6));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    Integer __method = _methods.get ($method);
    // An unknown name is rejected before any argument is read, with COMPLETED_MAYBE as the
    // completion status.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_UserManager/NewUser
      {
        try {
          String sUserID = in.read_string ();
          String sPassword = in.read_string ();
          boolean bExpires = in.read_boolean ();
          // An IDL long is 32 bits and is read straight into a Java int. The reads go string,
          // string, boolean, long, exactly as the stub writes them; any other order would misparse
          // the stream.
          int nPermissions = in.read_long ();
          this.NewUser (sUserID, sPassword, bExpires, nPermissions);
          // Created only after the call, so an NA_Exception from NewUser finds no reply begun and
          // can use an exception reply instead.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_UserManager/ChangePassword
      {
        try {
          String sUserID = in.read_string ();
          String sPassword = in.read_string ();
          this.ChangePassword (sUserID, sPassword);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_UserManager/ResetPassword
      {
        try {
          String sUserID = in.read_string ();
          String sPassword = in.read_string ();
          // Same two strings as ChangePassword; only the method called differs.
          this.ResetPassword (sUserID, sPassword);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_UserManager/ChangePermissions
      {
        try {
          String sUserID = in.read_string ();
          int nPermissions = in.read_long ();
          this.ChangePermissions (sUserID, nPermissions);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_UserManager/DeleteUser
      {
        try {
          String sUserID = in.read_string ();
          this.DeleteUser (sUserID);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_UserManager/AuthorizeUser
      {
        try {
          String sUserID = in.read_string ();
          int nPermissions = in.read_long ();
          // Any outcome other than a normal return reaches the client only as an NA_Exception, or
          // as a system exception if something unchecked escapes _invoke.
          this.AuthorizeUser (sUserID, nPermissions);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_UserManager/ForgetUser
      {
        try {
          String sUserID = in.read_string ();
          this.ForgetUser (sUserID);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Reached only if _methods held a number with no matching case here.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_USER/NA_UserManager:1.0"};

  public String[] _ids ()
  {
    // Returns a copy, so the shared static array stays unchanged.
    return (String[])__ids.clone ();
  }
} // class _NA_UserManagerImplBase
