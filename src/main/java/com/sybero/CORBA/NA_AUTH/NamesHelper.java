/*
 * Marshals Names, an alias for an unbounded sequence of strings that maps to String[] in Java. On
 * the wire it is a long count followed by each string in order; read and write mirror each other,
 * and insert and extract move an Any through them. type builds the alias TypeCode once and caches
 * it.
 */
package com.sybero.CORBA.NA_AUTH;

/******************************************************************************
 *
 *  The "helper" class is used to define the Java mapping for
 *  user-defined CORBA IDL interfaces.
 *
 *****************************************************************************/
abstract public class NamesHelper
{
    private static String  _id = "IDL:sybero.com/NA_AUTH/Names:1.0";

    public static void insert (org.omg.CORBA.Any a, String[] that)
    {
        org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
        a.type (type ());
        write (out, that);
        a.read_value (out.create_input_stream (), type ());
    }

    public static String[] extract (org.omg.CORBA.Any a)
    {
        return read (a.create_input_stream ());
    }

    private static org.omg.CORBA.TypeCode __typeCode = null;
    synchronized public static org.omg.CORBA.TypeCode type ()
    {
        if (__typeCode == null)
        {
            // Built from the inside out: an unbounded string (bound 0), then an unbounded sequence
            // of it, then the alias under the Names repository id.
            __typeCode = org.omg.CORBA.ORB.init ().create_string_tc (0);
            __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
            __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (NamesHelper.id (), "Names", __typeCode);
        }
        return __typeCode;
    }

    public static String id ()
    {
        return _id;
    }

    public static String[] read (org.omg.CORBA.portable.InputStream istream)
    {
        String value[] = null;
        // The count read first sizes the array, so a count of 3 reads exactly three strings; a
        // count of 0 gives an empty array, not null.
        int _len0 = istream.read_long ();
        value = new String[_len0];
        for (int _o1 = 0;_o1 < value.length; ++_o1)
            value[_o1] = istream.read_string ();
        return value;
    }

    public static void write (org.omg.CORBA.portable.OutputStream ostream, String[] value)
    {
        // value must be non-null because its length is read here; an empty array writes only the
        // count 0.
        ostream.write_long (value.length);
        for (int _i0 = 0;_i0 < value.length; ++_i0)
            ostream.write_string (value[_i0]);
    }

} // class NamesHelper
