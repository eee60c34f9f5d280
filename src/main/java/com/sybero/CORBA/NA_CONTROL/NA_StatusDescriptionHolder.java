/*
 * Boxes an NA_StatusDescription so it can be passed as an out or inout CORBA argument; _read,
 * _write and _type all delegate to NA_StatusDescriptionHelper, which keeps the wire format in one
 * place.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

//  Holder class for : NA_StatusDescription
//  
//  NA_StatusDescription = struct { Name:  string;
//                                  Type:  NA_StatusType;
//                                  Direction:  NA_StatusDirection;
//                                  SupportsReset:  boolean  };
//  
public final class NA_StatusDescriptionHolder implements Streamable {

	/**
	 * Stays null until it is assigned or read; _write needs it non-null because the helper reads
	 * its fields.
	 */
	public NA_StatusDescription value = null;

	public NA_StatusDescriptionHolder () {
	}

	public NA_StatusDescriptionHolder (NA_StatusDescription initial) {
		value = initial;
	}

	public void _read (InputStream in) {
		value = NA_StatusDescriptionHelper.read (in);
	}

	public void _write (OutputStream out) {
		NA_StatusDescriptionHelper.write (out,value);
	}

	public TypeCode _type () {
		return NA_StatusDescriptionHelper.type ();
	}
}
