/*
 * Marshals KeyValuePair structs, each a key string followed by a value string, to and from CORBA
 * streams and Any values, and builds the matching struct TypeCode once. insert round-trips through
 * a scratch stream so the Any holds both the TypeCode and the data, and extract decodes straight
 * from the Any's stream.
 */
package com.sybero.CORBA.NA_REGISTRY;

abstract public class KeyValuePairHelper
{
        private static String  _id = "IDL:sybero.com/NA_REGISTRY/KeyValuePair:1.0";

        public static void insert (org.omg.CORBA.Any a, KeyValuePair that)
        {
                org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
                a.type (type ());
                write (out, that);
                a.read_value (out.create_input_stream (), type ());
        }

        public static KeyValuePair extract (org.omg.CORBA.Any a) { return read (a.create_input_stream ()); }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        /**
         * Flags a TypeCode build in progress; a nested call during that build gets a recursive
         * TypeCode for _id rather than starting a second build.
         */
        private static boolean __active = false;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
                if (__typeCode == null)
                {
                        // Uses the same TypeCode.class lock as SubscriptionTypeHelper, and
                        // re-checks __typeCode inside it before building.
                        synchronized (org.omg.CORBA.TypeCode.class)
                        {
                                if (__typeCode == null)
                                {
                                        if (__active)
                                        {
                                                return org.omg.CORBA.ORB.init().create_recursive_tc ( _id );
                                        } // if
                                        __active = true;
                                        org.omg.CORBA.StructMember[] _members0 = new org.omg.CORBA.StructMember [2];
                                        org.omg.CORBA.TypeCode _tcOf_members0 = null;
                                        // Both members use bound 0, which makes each string
                                        // unbounded.
                                        _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                                        _members0[0] = new org.omg.CORBA.StructMember (
                                        "key",
                                        _tcOf_members0,
                                        null);
                                        _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
                                        _members0[1] = new org.omg.CORBA.StructMember (
                                        "value",
                                        _tcOf_members0,
                                        null);
                                        __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (KeyValuePairHelper.id (),"KeyValuePair",_members0);
                                        // Cleared after the build, so the flag marks only the
                                        // window in which the members are being assembled.
                                        __active = false;
                                } // if
                        } // synchronized
                } // if
                return __typeCode;
        }

        public static String id () { return _id; }

        public static KeyValuePair read (org.omg.CORBA.portable.InputStream istream)
        {
                KeyValuePair value = new KeyValuePair ();
                // The key is read before the value, matching write() and the member order in the
                // TypeCode; changing the order on one side only would swap keys and values on the
                // peer.
                value.key = istream.read_string ();
                value.value = istream.read_string ();
                return value;
        }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, KeyValuePair value)
        {
                ostream.write_string (value.key);
                ostream.write_string (value.value);
        }

} // class KeyValuePairHelper
