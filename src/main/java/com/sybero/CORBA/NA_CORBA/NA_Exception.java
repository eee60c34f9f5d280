/*
 * A CORBA user exception that carries an integer error code and a message. Its repository ID comes
 * from NA_ExceptionHelper, which also marshals its fields.
 */
package com.sybero.CORBA.NA_CORBA;

public final class NA_Exception extends org.omg.CORBA.UserException
{
  public int lErrorCode = (int)0;
  public String sMsg = null;

  public NA_Exception ()
  {
    super(NA_ExceptionHelper.id());
  } // ctor

  public NA_Exception (int _lErrorCode, String _sMsg)
  {
    super(NA_ExceptionHelper.id());
    lErrorCode = _lErrorCode;
    sMsg = _sMsg;
  } // ctor


  public NA_Exception (String $reason, int _lErrorCode, String _sMsg)
  {
    // The reason is appended to the repository ID after two spaces to form the exception message.
    super(NA_ExceptionHelper.id() + "  " + $reason);
    lErrorCode = _lErrorCode;
    sMsg = _sMsg;
  } // ctor

} // class NA_Exception
