/*
 * Boxes an NA_StatusDirection for use as an out or inout CORBA argument, passing all encoding,
 * decoding and TypeCode work to NA_StatusDirectionHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusDirection
//  
//  NA_StatusDirection = enum (InputDirection,
//                             OutputDirection,
//                             NoDirection);
//  
public final class NA_StatusDirectionHolder implements Streamable {

	/**
	 * Must be set before _write, which calls value() on it; _read replaces it with the shared
	 * instance for the number read.
	 */
	public NA_StatusDirection value = null;

	public NA_StatusDirectionHolder () {
	}

	public NA_StatusDirectionHolder (NA_StatusDirection initial) {
		value = initial;
	}

	public void _read (InputStream in) {
		value = NA_StatusDirectionHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusDirectionHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusDirectionHelper.type ();
	}
}
