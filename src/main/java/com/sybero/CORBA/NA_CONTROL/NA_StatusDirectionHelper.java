/*
 * Encodes NA_StatusDirection as a 32-bit number equal to value(), decodes it back to the shared
 * instance via from_int, and builds the enum TypeCode whose member names are listed in wire order.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

//  Helper class for : NA_StatusDirection
//  
//  NA_StatusDirection = enum (InputDirection,
//                             OutputDirection,
//                             NoDirection);
//  
public abstract class NA_StatusDirectionHelper {

	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusDirection:1.0";

	public static void insert (Any a, NA_StatusDirection that) {
		OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	public static NA_StatusDirection extract (Any a) {
		return read (a.create_input_stream ());
	}

	private static TypeCode __typeCode = null;
	synchronized public static TypeCode type () {
		if (__typeCode == null) {
			// The name order must match the constants' numbers: index 0 is InputDirection, 1 is
			// OutputDirection and 2 is NoDirection.
			__typeCode = ORB.init ().create_enum_tc(NA_StatusDirectionHelper.id (),"NA_StatusDirection",new String[] { "InputDirection", "OutputDirection", "NoDirection" } );
		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static NA_StatusDirection read (InputStream istream) {
		// An out-of-range number such as 3 or -1 makes from_int throw BAD_PARAM.
		return NA_StatusDirection.from_int (istream.read_long ());
	}

	public static void write (OutputStream ostream, NA_StatusDirection value) {
		ostream.write_long (value.value ());
	}

}
