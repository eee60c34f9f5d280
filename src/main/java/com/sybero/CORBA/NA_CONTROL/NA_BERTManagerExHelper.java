/*
 * Converts NA_BERTManagerEx references to and from CORBA streams and Any values, and narrows
 * generic CORBA references to this interface. insert writes the reference and then loads the Any
 * from those bytes; extract and read both finish in narrow. A reference of a different type is
 * checked remotely against the repository id and then wrapped in a _NA_BERTManagerExStub that
 * shares its delegate. The TypeCode is created once, on demand.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 *	Generated from IDL interface "NA_BERTManagerEx"
 */

public abstract class NA_BERTManagerExHelper
{
	/**
	 * type() embeds this repository id in the TypeCode, and narrow requires the target to report
	 * it.
	 */
	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_BERTManagerEx:1.0";

	public static void insert(org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		// The Any's TypeCode must be set before read_value loads the marshalled reference.
		a.type(type());
		write(out,that);
		a.read_value(out.create_input_stream(),type());
	}

	public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx extract(org.omg.CORBA.Any a)
	{
		// The Any's TypeCode is not compared with type() before the reference is read.
		return read(a.create_input_stream());
	}

	/**
	 * Lazily created cache; the synchronized type() keeps concurrent first calls from building it
	 * twice.
	 */
	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc(com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExHelper.id(),"NA_BERTManagerEx");
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx read(org.omg.CORBA.portable.InputStream istream)
	{
		return narrow(istream.read_Object(com.sybero.CORBA.NA_CONTROL._NA_BERTManagerExStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx narrow(org.omg.CORBA.Object obj)
	{
		// A null reference maps to null, and an object that already implements NA_BERTManagerEx is
		// returned with no remote call.
		if (obj == null)
			return null;
		else
		if (obj instanceof com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx)
			return (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx)obj;
		else
		if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			com.sybero.CORBA.NA_CONTROL._NA_BERTManagerExStub stub = new com.sybero.CORBA.NA_CONTROL._NA_BERTManagerExStub();
			stub._set_delegate(delegate);
			return stub;
		}
	}

	/**
	 * Skips the _is_a round trip, so a mismatched type only fails later, on the first call made
	 * through the stub.
	 */
	public static com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else
		if (obj instanceof com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx)
			return (com.sybero.CORBA.NA_CONTROL.NA_BERTManagerEx)obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate();
			com.sybero.CORBA.NA_CONTROL._NA_BERTManagerExStub stub = new com.sybero.CORBA.NA_CONTROL._NA_BERTManagerExStub();
			stub._set_delegate(delegate);
			return stub;
		}
	}
}
