/*
 * Converts arrays of NA_StatusDescription to and from CORBA streams and Any values, and builds the
 * matching TypeCode. On the wire the array is a 32-bit count followed by each element in
 * NA_StatusDescriptionHelper's layout. type() wraps the element TypeCode in an unbounded sequence,
 * then in an alias carrying this type's repository id.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

//  Helper class for : NA_StatusDescriptions
//  
//  NA_StatusDescriptions = sequence <NA_StatusDescription> ;
//  
public abstract class NA_StatusDescriptionsHelper {

	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusDescriptions:1.0";

	public static void insert (Any a, NA_StatusDescription[] that) {
		OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static NA_StatusDescription[] extract (Any a) {
		return read (a.create_input_stream ());
	}

	private static TypeCode __typeCode = null;
	synchronized public static TypeCode type () {
		if (__typeCode == null) {
			__typeCode = NA_StatusDescriptionHelper.type ();
			// Bound 0 means the sequence has no length limit.
			__typeCode = ORB.init ().create_sequence_tc (0, __typeCode);
			__typeCode = ORB.init ().create_alias_tc (NA_StatusDescriptionsHelper.id (), "NA_StatusDescriptions", __typeCode);
		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static NA_StatusDescription[] read (InputStream istream) {
		NA_StatusDescription value[] = null;
		// The count read here sizes the array: 0 yields an empty array, and a negative count makes
		// the allocation throw NegativeArraySizeException.
		int _len0 = istream.read_long ();
		value = new NA_StatusDescription[_len0];
		for (int _o1 = 0;_o1 < value.length; ++_o1)
			value[_o1] = NA_StatusDescriptionHelper.read (istream);
		return value;
	}

	public static void write (OutputStream ostream, NA_StatusDescription[] value) {
		// An empty array writes only the count 0; a null array throws NullPointerException at
		// value.length.
		ostream.write_long (value.length);
		for (int _i0 = 0;_i0 < value.length; ++_i0)
			NA_StatusDescriptionHelper.write (ostream, value[_i0]);
	}

}
