/*
 * Marshals NA_ConflictResolution values for CORBA: write sends the enum's int code as a long and
 * read maps a received long back to the shared instance through from_int. insert and extract apply
 * these to Any values, and type lazily builds one enum TypeCode under a lock.
 */
package com.sybero.CORBA.NA_CONTROL;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class NA_ConflictResolutionHelper
{
    /**
     * Repository id placed in the TypeCode built by type().
     */
    private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_ConflictResolution:1.0";

    /**
     * Type is set on the Any first, then the value is written out and read back so the Any holds
     * it with the enum TypeCode.
     */
    public static void insert(Any a, NA_ConflictResolution that)
    {
        OutputStream out = a.create_output_stream();
        a.type(type());
        write(out, that);
        a.read_value(out.create_input_stream(), type());
    }

    public static NA_ConflictResolution extract(Any a)
    {
        return read(a.create_input_stream());
    }

    private static TypeCode __typeCode = null;
    synchronized public static TypeCode type()
    {
        if (__typeCode == null)
        {
          // Member names are listed in code order, so position 0, 1 and 2 match the int constants
          // of NA_ConflictResolution.
          __typeCode = ORB.init().create_enum_tc(NA_ConflictResolutionHelper.id(),"NA_ConflictResolution",new String[]{ "choose_next_unused_index", "return_existing_entity", "raise_an_exception"});
        }
        return __typeCode;
    }

    public static String id()
    {
        return _id;
    }

    public static NA_ConflictResolution read(InputStream istream)
    {
        // A received code outside 0 to 2 makes from_int throw BAD_PARAM.
        return NA_ConflictResolution.from_int(istream.read_long());
    }

    public static void write(OutputStream ostream, NA_ConflictResolution value)
    {
        // Sends only the int code, e.g. raise_an_exception goes out as 2.
        ostream.write_long(value.value());
    }

}
