/*
 * Marshals NA_IndicatorColour as an IDL enum: each colour goes on the wire as its integer code and
 * is mapped back to its shared instance when read. type() lazily builds the enum TypeCode under
 * synchronization.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.TypeCode;

/**
 * Enumeration: NA_IndicatorColour
 * 
 */
public abstract class NA_IndicatorColourHelper
{
    private static String _id = "IDL:sybero.com/NA_CONTROL/NA_IndicatorColour:1.0";

    public static void insert (Any a, NA_IndicatorColour that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_IndicatorColour extract (Any a)
    {
        return read (a.create_input_stream ());
    }

    private static TypeCode __typeCode = null;
    synchronized public static TypeCode type ()
    {
        if (__typeCode == null)
        {
            // The member names must be listed in code order; for example, index 4 here is "Red",
            // matching _Red = 4.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (NA_IndicatorColourHelper.id (), "NA_IndicatorColour", new String[] { "Green", "Gray", "Blue", "Yellow", "Red", "Cyan", "Magenta", "Black", "White", "Orange" } );
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_IndicatorColour read (org.omg.CORBA.portable.InputStream istream)
    {
        // An unknown code from the stream makes from_int throw BAD_PARAM.
        return NA_IndicatorColour.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_IndicatorColour value)
    {
        // A null colour fails here with NullPointerException.
        ostream.write_long (value.value ());
    }

}
