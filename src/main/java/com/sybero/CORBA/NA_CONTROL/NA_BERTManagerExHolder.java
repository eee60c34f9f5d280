/*
 * Holds an NA_BERTManagerEx reference for out and inout parameters. _read, _write and _type pass
 * the work to NA_BERTManagerExHelper, which does the marshalling and supplies the TypeCode.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 *	Generated from IDL interface "NA_BERTManagerEx"
 */

public final class NA_BERTManagerExHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null until the caller sets it or _read fills it from a stream.
	 */
	public com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx value = null;

	public NA_BERTManagerExHolder()
	{
	}

	public NA_BERTManagerExHolder(com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx initial)
	{
		value = initial;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExHelper.write(o,value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExHelper.type();
	}

}
