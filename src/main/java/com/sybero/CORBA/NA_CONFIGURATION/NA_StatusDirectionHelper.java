/*
 * Converts NA_StatusDirection to and from CORBA streams and Any values. Each value travels as its
 * integer code, and reading maps the code back to the shared constant through from_int.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public abstract class NA_StatusDirectionHelper
{
	private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusDirection:1.0";

	public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			// Names are listed in code order, so position 0 is InputDirection, matching the
			// integer that write sends.
			__typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.id (), "NA_StatusDirection", new String[] { "InputDirection", "OutputDirection", "NoDirection" });
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection read (org.omg.CORBA.portable.InputStream istream)
	{
		// A code outside 0 to 2 makes from_int throw BAD_PARAM, so reading never creates a new
		// direction object.
		return com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection.from_int (istream.read_long ());
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirection value)
	{
		ostream.write_long (value.value ());
	}

}
