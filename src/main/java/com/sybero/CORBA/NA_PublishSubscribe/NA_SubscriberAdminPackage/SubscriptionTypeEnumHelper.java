/*
 * Marshals SubscriptionTypeEnum to and from CORBA streams and Any values as one long holding the
 * constant's code. It also builds the enum TypeCode, whose member names list the seven constants
 * in code order.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

abstract public class SubscriptionTypeEnumHelper
{
        private static String  _id = "IDL:sybero.com/NA_PublishSubscribe/NA_SubscriberAdmin/SubscriptionTypeEnum:1.0";

        /**
         * Writes the value to a scratch stream, then has the Any read it back under the enum
         * TypeCode, so the Any holds both the type and the data.
         */
        public static void insert (org.omg.CORBA.Any a, SubscriptionTypeEnum that)
        {
                org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
                a.type (type ());
                write (out, that);
                a.read_value (out.create_input_stream (), type ());
        }

        public static SubscriptionTypeEnum extract (org.omg.CORBA.Any a) { return read (a.create_input_stream ()); }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
                // Built once and cached; the method is synchronized so concurrent first callers
                // share one instance.
                if (__typeCode == null)
                {
                        __typeCode = org.omg.CORBA.ORB.init ().create_enum_tc (SubscriptionTypeEnumHelper.id (), "SubscriptionTypeEnum",
                        new String[] { "Int8", "Int16", "Int32", "Int64", "Float32", "Float64", "OctetSequence"} );
                }
                return __typeCode;
        }

        public static String id () { return _id; }

        /**
         * Decoding goes through from_int, so a code outside 0 to 6 raises BAD_PARAM.
         */
        public static SubscriptionTypeEnum read (org.omg.CORBA.portable.InputStream istream)
        { return SubscriptionTypeEnum.from_int (istream.read_long ()); }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, SubscriptionTypeEnum value)
        { ostream.write_long (value.value ()); }

} // class SubscriptionTypeEnumHelper
