/*
 * Wraps an NA_InputSerialConfigureCommand reference as a mutable CORBA parameter, with its stream
 * and TypeCode handling delegated to NA_InputSerialConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_InputSerialConfigureCommandHolder implements org.omg.CORBA.portable.Streamable
{

	/**
	 * Null until assigned directly or filled by _read.
	 */
	public NA_InputSerialConfigureCommand value = null;

	public NA_InputSerialConfigureCommandHolder()
	{
	}

	public NA_InputSerialConfigureCommandHolder(NA_InputSerialConfigureCommand initial)
	{
		value = initial;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = NA_InputSerialConfigureCommandHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		NA_InputSerialConfigureCommandHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return NA_InputSerialConfigureCommandHelper.type();
	}
}
