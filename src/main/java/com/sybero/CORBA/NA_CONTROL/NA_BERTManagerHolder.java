/*
 * Carries an NA_BERTManager reference for out and inout parameters, passing marshalling and the
 * TypeCode lookup to NA_BERTManagerHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 *	Generated from IDL interface "NA_BERTManager"
 */

public final class NA_BERTManagerHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Starts null; _read replaces it with the reference read from the stream.
	 */
	public com.sybero.CORBA.NA_CONTROL.NA_BERTManager value = null;

	public NA_BERTManagerHolder()
	{
	}

	public NA_BERTManagerHolder(com.sybero.CORBA.NA_CONTROL.NA_BERTManager initial)
	{
		value = initial;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper.write(o,value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return com.sybero.CORBA.NA_CONTROL.NA_BERTManagerHelper.type();
	}

}
