/*
 * Wraps an NA_Ch10Recorder reference for out and inout parameters; _read, _write and _type pass
 * the work to NA_Ch10RecorderHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 *	Generated from IDL interface "NA_Ch10Recorder"
 */

public final class NA_Ch10RecorderHolder
	implements org.omg.CORBA.portable.Streamable
{
	/**
	 * Null by default, and replaced when _read fills it from a stream.
	 */
	public com.sybero.CORBA.NA_CONTROL.NA_Ch10Recorder value = null;

	public NA_Ch10RecorderHolder()
	{
	}

	public NA_Ch10RecorderHolder(com.sybero.CORBA.NA_CONTROL.NA_Ch10Recorder initial)
	{
		value = initial;
	}

	public void _read(org.omg.CORBA.portable.InputStream i)
	{
		value = com.sybero.CORBA.NA_CONTROL.NA_Ch10RecorderHelper.read(i);
	}

	public void _write(org.omg.CORBA.portable.OutputStream o)
	{
		com.sybero.CORBA.NA_CONTROL.NA_Ch10RecorderHelper.write(o,value);
	}

	public org.omg.CORBA.TypeCode _type()
	{
		return com.sybero.CORBA.NA_CONTROL.NA_Ch10RecorderHelper.type();
	}

}
