/*
 * Marshals KeyValuePairs, an array of KeyValuePair, as a long element count followed by each pair
 * in index order. Its TypeCode is an alias that wraps an unbounded sequence of the pair struct.
 */
package com.sybero.CORBA.NA_REGISTRY;

abstract public class KeyValuePairsHelper
{
        private static String  _id = "IDL:sybero.com/NA_REGISTRY/KeyValuePairs:1.0";

        public static void insert (org.omg.CORBA.Any a, KeyValuePair[] that)
        {
                org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
                a.type (type ());
                write (out, that);
                a.read_value (out.create_input_stream (), type ());
        }

        public static KeyValuePair[] extract (org.omg.CORBA.Any a) { return read (a.create_input_stream ()); }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
                if (__typeCode == null)
                {
                        // Built in three steps: the pair struct TypeCode, an unbounded sequence of
                        // it (bound 0), then an alias named KeyValuePairs. The synchronized method
                        // keeps the in-between values from reaching other callers.
                        __typeCode = com.sybero.CORBA.NA_REGISTRY.KeyValuePairHelper.type ();
                        __typeCode = org.omg.CORBA.ORB.init ().create_sequence_tc (0, __typeCode);
                        __typeCode = org.omg.CORBA.ORB.init ().create_alias_tc (com.sybero.CORBA.NA_REGISTRY.KeyValuePairsHelper.id (), "KeyValuePairs", __typeCode);
                }
                return __typeCode;
        }

        public static String id () { return _id; }

        public static KeyValuePair[] read (org.omg.CORBA.portable.InputStream istream)
        {
                KeyValuePair value[] = null;
                // The count comes straight from the stream; a count of 0 gives an empty array, and
                // a negative count makes the array allocation throw.
                int _len0 = istream.read_long ();
                value = new KeyValuePair[_len0];
                for (int _o1 = 0; _o1 < value.length; ++_o1)
                        value[_o1] = com.sybero.CORBA.NA_REGISTRY.KeyValuePairHelper.read (istream);
                return value;
        }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, KeyValuePair[] value)
        {
                // The count goes first so that read() knows how many pairs follow.
                ostream.write_long (value.length);
                for (int _i0 = 0; _i0 < value.length; ++_i0)
                        com.sybero.CORBA.NA_REGISTRY.KeyValuePairHelper.write (ostream, value[_i0]);
        }

} // class KeyValuePairsHelper
