/*
 * Boxes an NA_StatusType for use as an out or inout CORBA argument, passing encoding, decoding and
 * its TypeCode to NA_StatusTypeHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusType
//  
//  NA_StatusType = enum (Unsigned32Type,
//                        Integer32Type,
//                        Integer64Type,
//                        DoubleType,
//                        StringType,
//                        IndicatorType);
//  
public final class NA_StatusTypeHolder implements Streamable {

	/**
	 * Must be set before _write, which calls value() on it; _read replaces it with the shared
	 * instance for the number read.
	 */
	public NA_StatusType value = null;

	public NA_StatusTypeHolder () {
	}

	public NA_StatusTypeHolder (NA_StatusType initial) {
		value = initial;
	}

	public void _read (InputStream in) {
		value = NA_StatusTypeHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusTypeHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusTypeHelper.type ();
	}
}
