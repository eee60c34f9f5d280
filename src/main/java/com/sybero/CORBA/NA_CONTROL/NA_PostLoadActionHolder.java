package com.sybero.CORBA.NA_CONTROL;

/**
* After a load, some objects may require a system restart or reload before full effect.
*/
public final class NA_PostLoadActionHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Carries an NA_PostLoadAction through out and inout parameters. It stays null until set or
   * read, and _write needs it set because the helper calls value() on it.
   */
  public NA_PostLoadAction value = null;

  public NA_PostLoadActionHolder ()
  {
  }

  public NA_PostLoadActionHolder (NA_PostLoadAction initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = NA_PostLoadActionHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    NA_PostLoadActionHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NA_PostLoadActionHelper.type ();
  }

}
