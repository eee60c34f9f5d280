/*
 * Converts NA_StatusIndicator structs to and from CORBA streams and Any values, and builds their
 * TypeCode. read and write handle Description, then Colour, leaving the colour encoding to
 * NA_IndicatorColourHelper. That order must match the member order given to create_struct_tc.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

//  Helper class for : NA_StatusIndicator
//  
//  NA_StatusIndicator = struct { Description:  string;
//                                Colour:  NA_IndicatorColour  };
//  
public abstract class NA_StatusIndicatorHelper {

	private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusIndicator:1.0";

	public static void insert (Any a, NA_StatusIndicator that) {
		OutputStream out = a.create_output_stream ();
		a.type (type ());
		write (out, that);
		a.read_value (out.create_input_stream (), type ());
	}

	/**
	 * Reads the Any's bytes as this struct, whatever TypeCode the Any carries.
	 */
	public static NA_StatusIndicator extract (Any a) {
		return read (a.create_input_stream ());
	}

	private static TypeCode __typeCode = null;
	/**
	 * Guards against re-entry while the TypeCode is being built; a nested call in that window gets
	 * a recursive TypeCode for _id.
	 */
	private static boolean __active = false;
	/**
	 * Builds the two-member struct TypeCode on the first call; later calls return the cached
	 * object.
	 */
	synchronized public static TypeCode type () {
		if (__typeCode == null) {
			synchronized (TypeCode.class) {
				if (__typeCode == null) {
					if (__active) {
						return ORB.init().create_recursive_tc ( _id );
					}
					__active = true;
					StructMember[] _members0 = new StructMember [2];
					TypeCode _tcOf_members0 = null;
					_tcOf_members0 = ORB.init ().create_string_tc (0);
					_members0 [0] = new StructMember (
						"Description",
						_tcOf_members0,
						null);
					_tcOf_members0 = NA_IndicatorColourHelper.type ();
					_members0 [1] = new StructMember (
						"Colour",
						_tcOf_members0,
						null);
					__typeCode = ORB.init ().create_struct_tc (NA_StatusIndicatorHelper.id (), "NA_StatusIndicator", _members0);
					__active = false;
				}
			}
		}
		return __typeCode;
	}

	public static String id () {
		return _id;
	}

	public static NA_StatusIndicator read (InputStream istream) {
		NA_StatusIndicator value = new NA_StatusIndicator ();
		value.Description = istream.read_string ();
		value.Colour = NA_IndicatorColourHelper.read (istream);
		return value;
	}

	public static void write (OutputStream ostream, NA_StatusIndicator value) {
		ostream.write_string (value.Description);
		NA_IndicatorColourHelper.write (ostream, value.Colour);
	}

}
