/*
 * Converts NA_InputSerialConfigureCommand references to and from CORBA streams and Any values, and
 * narrows generic object references to this interface. The TypeCode is built once on first use and
 * reused afterwards. read and narrow produce _NA_InputSerialConfigureCommandStub instances
 * whenever the incoming object is not already a local implementation.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public abstract class NA_InputSerialConfigureCommandHelper
{
	private static String _id = "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand:1.0";

	/**
	 * Marshals the reference into a fresh stream, then loads that stream into the Any with this
	 * type's TypeCode, replacing the Any's previous content.
	 */
	public static void insert(org.omg.CORBA.Any a, NA_InputSerialConfigureCommand that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream();
		a.type(type());
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	public static NA_InputSerialConfigureCommand extract(org.omg.CORBA.Any a)
	{
		return read(a.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;

	/**
	 * Synchronized, so concurrent first calls create only one TypeCode. ORB.init() with no
	 * arguments returns the singleton ORB, which is used only as a TypeCode factory.
	 */
	synchronized public static org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			__typeCode = org.omg.CORBA.ORB.init().create_interface_tc(
				NA_InputSerialConfigureCommandHelper.id(), "NA_InputSerialConfigureCommand");
		}
		return __typeCode;
	}

	public static String id()
	{
		return _id;
	}

	/**
	 * Passing the stub class lets the ORB build a stub of that class. narrow then returns it
	 * directly, because it already implements the interface.
	 */
	public static NA_InputSerialConfigureCommand read(org.omg.CORBA.portable.InputStream istream)
	{
		return narrow(istream.read_Object(_NA_InputSerialConfigureCommandStub.class));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, NA_InputSerialConfigureCommand value)
	{
		ostream.write_Object((org.omg.CORBA.Object) value);
	}

	/**
	 * Checks in order: null returns null, a local instance is cast, a failed _is_a check throws
	 * BAD_PARAM, and anything else gets a new stub sharing the original delegate. The _is_a call
	 * on a remote reference may contact the remote object.
	 */
	public static NA_InputSerialConfigureCommand narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof NA_InputSerialConfigureCommand)
			return (NA_InputSerialConfigureCommand) obj;
		else if (!obj._is_a(id()))
			throw new org.omg.CORBA.BAD_PARAM();
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
			_NA_InputSerialConfigureCommandStub stub = new _NA_InputSerialConfigureCommandStub();
			stub._set_delegate(delegate);
			return stub;
		}
	}

	/**
	 * Skips the _is_a check, so a reference of the wrong type is wrapped without complaint and
	 * fails only on later calls. The cast to ObjectImpl throws ClassCastException for objects that
	 * are not ObjectImpl.
	 */
	public static NA_InputSerialConfigureCommand unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		else if (obj instanceof NA_InputSerialConfigureCommand)
			return (NA_InputSerialConfigureCommand) obj;
		else
		{
			org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate();
			_NA_InputSerialConfigureCommandStub stub = new _NA_InputSerialConfigureCommandStub();
			stub._set_delegate(delegate);
			return stub;
		}
	}
}
