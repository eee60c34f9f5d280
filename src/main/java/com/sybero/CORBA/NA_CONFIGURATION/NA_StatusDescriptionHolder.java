/*
 * Holds one NA_StatusDescription as a mutable value for out and inout arguments. _read replaces
 * value with a new object decoded by NA_StatusDescriptionHelper, _write sends the current value,
 * and _type returns that helper's struct TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusDescriptionHolder
	implements org.omg.CORBA.portable.Streamable
{

	public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription value;

	public NA_StatusDescriptionHolder ()
	{
		value = null;
	}

	public NA_StatusDescriptionHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription the_value)
	{
		value = the_value;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.write (o, value);
	}

	public org.omg.CORBA.TypeCode _type ()
	{
		return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.type ();
	}

}
