/*
 * Holds one NA_StatusDirection for out and inout arguments, delegating stream reads, writes and
 * the TypeCode to NA_StatusDirectionHelper. value is null until set or read.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusDirectionHolder
	implements org.omg.CORBA.portable.Streamable
{

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection value;

	public NA_StatusDirectionHolder ()
	{
		value = null;
	}

	public NA_StatusDirectionHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection the_value)
	{
		value = the_value;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.write (o, value);
	}

	public org.omg.CORBA.TypeCode _type ()
	{
		return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.type ();
	}

}
