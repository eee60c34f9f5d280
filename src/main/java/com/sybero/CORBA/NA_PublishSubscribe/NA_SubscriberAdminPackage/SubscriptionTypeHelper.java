/*
 * Marshals SubscriptionType structs to and from CORBA streams and Any values, and builds the
 * struct TypeCode that describes them. read and write walk the four fields in one fixed order: lID
 * as a long, eType as its enum code, then sUNC and sUnits as strings. That order must match the
 * member order in the TypeCode and on the peer. insert goes through a scratch stream so the Any
 * carries both the TypeCode and the marshalled data.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

abstract public class SubscriptionTypeHelper
{
        private static String  _id = "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdmin/SubscriptionType:1.0";

        public static void insert (org.omg.CORBA.Any a, SubscriptionType that)
        {
                org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
                a.type (type ());
                write (out, that);
                a.read_value (out.create_input_stream (), type ());
        }

        public static SubscriptionType extract (org.omg.CORBA.Any a) { return read (a.create_input_stream ()); }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        /**
         * Marks a TypeCode build in progress, so a re-entrant call during that build gets a
         * recursive TypeCode instead of recursing forever.
         */
        private static boolean __active = false;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
                if (__typeCode == null)
                {
                        // Takes a second lock on TypeCode.class, which the other struct helpers
                        // here also use, and re-checks the cache inside it before building.
                        synchronized (org.omg.CORBA.TypeCode.class)
                        {
                                if (__typeCode == null)
                                {
                                        // Reached only on re-entry while this struct's members are
                                        // being assembled; the call returns a recursive TypeCode
                                        // that points back at _id.
                                        if (__active)
                                        {
                                                return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                                        } // if
                                        __active = true;
                                        org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [4];
                                        org.omg.CORBA.TypeCode _tcOf_members0 = null;
                                        _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
                                        _members0[0] = new org.omg.CORBA.StructMember (
                                        "lID",
                                        _tcOf_members0,
                                        null);
                                        // The member TypeCode for eType comes from the enum
                                        // helper, which caches its own copy.
                                        _tcOf_members0 = SubscriptionTypeEnumHelper.type ();
                                        _members0[1] = new org.omg.CORBA.StructMember (
                                        "eType",
                                        _tcOf_members0,
                                        null);
                                        // A bound of 0 makes the string unbounded; sUnits below
                                        // uses the same bound.
                                        _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                                        _members0[2] = new org.omg.CORBA.StructMember (
                                        "sUNC",
                                        _tcOf_members0,
                                        null);
                                        _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                                        _members0[3] = new org.omg.CORBA.StructMember (
                                        "sUnits",
                                        _tcOf_members0,
                                        null);
                                        __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (SubscriptionTypeHelper.id (),"SubscriptionType",_members0);
                                        __active = false;
                                } // if
                        } // synchronized
                } // if
                return __typeCode;
        }

        public static String id () { return _id; }

        public static SubscriptionType read (org.omg.CORBA.portable.InputStream istream)
        {
                SubscriptionType value = new SubscriptionType ();
                value.lID = istream.read_long ();
                value.eType = SubscriptionTypeEnumHelper.read (istream);
                value.sUNC = istream.read_string ();
                value.sUnits = istream.read_string ();
                return value;
        }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, SubscriptionType value)
        {
                // Fields go out in the same order read() takes them in; eType must be non-null,
                // because the enum helper calls value() on it.
                ostream.write_long (value.lID);
                SubscriptionTypeEnumHelper.write (ostream, value.eType);
                ostream.write_string (value.sUNC);
                ostream.write_string (value.sUnits);
        }

} // class SubscriptionTypeHelper
