/*
 * Moves NA_ReceiverConfigureCommand references in and out of CORBA streams and Any values, and
 * converts plain CORBA objects to this interface. type() builds the interface TypeCode from the
 * repository id once and caches it. insert and the Holder class rely on that TypeCode. read passes
 * each decoded reference through narrow, which wraps a foreign reference's delegate in a new stub.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public abstract class NA_ReceiverConfigureCommandHelper
{
	private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_ReceiverConfigureCommand:1.0";

	public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		// The Any's type is set before the value is written and read back into it, so the Any ends
		// up carrying this interface's TypeCode.
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * Synchronized so that concurrent first calls create the TypeCode only once. Later calls
	 * return the cached object.
	 */
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init ().create_interface_tc(com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommandHelper.id(), "NA_ReceiverConfigureCommand");
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand read (org.omg.CORBA.portable.InputStream istream)
	{
		return narrow (istream.read_Object(_NA_ReceiverConfigureCommandStub.class));
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand narrow (org.omg.CORBA.Object obj)
	{
		// A null reference stays null, and a local object already implementing the interface is
		// returned as is. A reference failing the _is_a check raises BAD_PARAM. Otherwise its
		// delegate is shared with a new stub.
		if ( obj == null)
			return null;
		else if ( obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand)
			return (com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand)obj;
		else if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate del = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_NA_ReceiverConfigureCommandStub stub = new _NA_ReceiverConfigureCommandStub();
			stub._set_delegate(del);
			return stub;
		}
	}

	/**
	 * Same as narrow but without the _is_a check, so a reference of another type is still wrapped
	 * in a stub.
	 */
	public static com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if ( obj == null)
			return null;
		else if ( obj instanceof com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand)
			return (com.sybero.CORBA.NA_CONFIGURATION.NA_ReceiverConfigureCommand)obj;
		else
		{
			org.omg.CORBA.portable.Delegate del = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			_NA_ReceiverConfigureCommandStub stub = new _NA_ReceiverConfigureCommandStub();
			stub._set_delegate(del);
			return stub;
		}
	}

}
