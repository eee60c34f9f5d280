/*
 * Holds a single NA_InputOutputStreamConfigureCommand reference as a mutable out or inout
 * parameter for CORBA calls, reading and writing it through
 * NA_InputOutputStreamConfigureCommandHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_InputOutputStreamConfigureCommandHolder
	implements org.omg.CORBA.portable.Streamable
{

	/**
	 * Starts as null until a caller assigns it or _read fills it from a stream.
	 */
	public NA_InputOutputStreamConfigureCommand value = null;

	public NA_InputOutputStreamConfigureCommandHolder()
	{
	}

	public NA_InputOutputStreamConfigureCommandHolder(NA_InputOutputStreamConfigureCommand initial)
	{
		value = initial;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = NA_InputOutputStreamConfigureCommandHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		NA_InputOutputStreamConfigureCommandHelper.write(o, value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return NA_InputOutputStreamConfigureCommandHelper.type();
	}
}
