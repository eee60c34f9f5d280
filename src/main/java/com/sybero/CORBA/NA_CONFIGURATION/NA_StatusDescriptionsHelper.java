/*
 * Handles NA_StatusDescription arrays as the named sequence type NA_StatusDescriptions, reusing
 * NA_StatusDescriptionHelper for each element. On the wire an array is a count followed by that
 * many structs. type() wraps the element struct TypeCode in an unbounded sequence and names it
 * with this repository id as an alias.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public abstract class NA_StatusDescriptionsHelper
{
	private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusDescriptions:1.0";

	public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] that)
	{
		org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] extract (org.omg.CORBA.Any a)
	{
		return read (a.create_input_stream ());
	}

	private static org.omg.CORBA.TypeCode __typeCode = null;
	synchronized public static org.omg.CORBA.TypeCode type ()
	{
		if (__typeCode == null)
		{
			__typeCode = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.type ();
			// The three assignments reuse __typeCode for each stage: first the element struct,
			// then the sequence with bound 0 meaning unbounded, then the alias that stays cached.
			__typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
			__typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.id (), "NA_StatusDescriptions", __typeCode);
		}
		return __typeCode;
	}

	public static String id ()
	{
		return _id;
	}

	public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] read (org.omg.CORBA.portable.InputStream istream)
	{
		com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription value[] = null;
		// The count comes first. A count of 0 yields an empty array rather than null. A count of 2
		// reads two complete structs, each in field order.
		int _len0 = istream.read_long ();
		value = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[_len0];
		for (int _o1 = 0;_o1 < value.length; ++_o1)
			value[_o1] = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.read (istream);
		return value;
	}

	public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] value)
	{
		ostream.write_long (value.length);
		for (int _i0 = 0;_i0 < value.length; ++_i0)
			com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionHelper.write (ostream, value[_i0]);
	}

}
