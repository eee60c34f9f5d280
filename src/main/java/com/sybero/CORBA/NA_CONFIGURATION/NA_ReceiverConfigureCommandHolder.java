/*
 * Wraps one receiver reference in a mutable value so it can travel as an out or inout argument.
 * _read and _write defer to NA_ReceiverConfigureCommandHelper, and _type reports that helper's
 * TypeCode.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_ReceiverConfigureCommandHolder
	implements org.omg.CORBA.portable.Streamable
{

	public com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand value;

	/**
	 * Starts empty; value stays null until assigned or filled by _read.
	 */
	public NA_ReceiverConfigureCommandHolder ()
	{
		value = null;
	}

	public NA_ReceiverConfigureCommandHolder (com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand the_value)
	{
		value = the_value;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommandHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommandHelper.write (o, value);
	}

	public org.omg.CORBA.TypeCode _type ()
	{
		return com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommandHelper.type ();
	}

}
