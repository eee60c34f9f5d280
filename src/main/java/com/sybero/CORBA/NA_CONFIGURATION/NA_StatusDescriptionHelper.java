/*
 * Converts NA_StatusDescription to and from CORBA streams and Any values, and describes it with a
 * struct TypeCode. read and write handle the four fields in one fixed order: Name, Type,
 * Direction, SupportsReset. The two enum fields go through their own helpers. This order must be
 * the same on both sides and must match the member order built in type(), which builds the
 * TypeCode once and caches it.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public abstract class NA_StatusDescriptionHelper
{
	private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusDescription:1.0";

	public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	/**
	 * True only while type() is building the TypeCode. A re-entrant call on the same thread during
	 * construction then gets a recursive TypeCode for this id instead of starting another build.
	 */
	private static boolean __active = false;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			// A second lock on TypeCode.class is held while building. The null check is repeated
			// inside it before any work starts.
			synchronized (org.omg.CORBA.TypeCode.class)
			{
				if (__typeCode == null)
				{
					if (__active)
					{
						return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
					}
					__active = true;
					org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
					org.omg.CORBA.TypeCode _tcOf_members0 = null;
					// A bound of 0 makes Name an unbounded string.
					_tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
					_members0[0] = new org.omg.CORBA.StructMember (
						"Name",
						_tcOf_members0,
						null);
					_tcOf_members0 = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.type ();
					_members0[1] = new org.omg.CORBA.StructMember (
						"Type",
						_tcOf_members0,
						null);
					_tcOf_members0 = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.type ();
					_members0[2] = new org.omg.CORBA.StructMember (
						"Direction",
						_tcOf_members0,
						null);
					_tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_boolean);
					_members0[3] = new org.omg.CORBA.StructMember (
						"SupportsReset",
						_tcOf_members0,
						null);
					__typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.id (),"NA_StatusDescription",_members0);
					// Cleared only after __typeCode is set, so later calls take the cached path.
					__active = false;
				}
			}
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription read (org.omg.CORBA.portable.InputStream istream)
	{
		// A fresh object is filled field by field in wire order. An out-of-range direction code
		// makes NA_StatusDirectionHelper.read raise BAD_PARAM, which fails the whole read.
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription value = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription ();
		value.Name = istream.read_string ();
		value.Type = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.read (istream);
		value.Direction = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.read (istream);
		value.SupportsReset = istream.read_boolean ();
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription value)
	{
		ostream.write_string (value.Name);
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.write (ostream , value.Type );
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDirectionHelper.write (ostream , value.Direction );
		ostream.write_boolean (value.SupportsReset);
	}

}
