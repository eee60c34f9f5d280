/*
 * Marshals NA_IndicatorColour as a CORBA long holding its ordinal and supplies its enum TypeCode;
 * insert and extract move Any values through write and read, and the TypeCode is built once and
 * cached.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 *  The "helper" class is used to define the Java mapping for
 *  user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
abstract public class NA_IndicatorColourHelper
{
    private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_IndicatorColour:1.0";

    public static void insert (org.omg.CORBA.Any a, NA_IndicatorColour that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static NA_IndicatorColour extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // The member names must stay in the same order as the ordinals in NA_IndicatorColour,
            // because an enum TypeCode identifies members by position: Green is 0 and Orange is 9.
            __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (NA_IndicatorColourHelper.id (),"NA_IndicatorColour",
                new String[] {
                    "Green",
                    "Gray",
                    "Blue",
                    "Yellow",
                    "Red",
                    "Cyan",
                    "Magenta",
                    "Black",
                    "White",
                    "Orange"
            });
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static NA_IndicatorColour read (org.omg.CORBA.portable.InputStream istream)
    {
        // An ordinal outside 0 to 9 read from the stream surfaces as BAD_PARAM from from_int.
        return NA_IndicatorColour.from_int (istream.read_long ());
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_IndicatorColour value)
    {
        // value must be non-null; only its ordinal goes on the wire, so Red is sent as 4.
        ostream.write_long (value.value ());
    }

}
