/*
 * Converts NA_RegistryReplicator object references to and from CORBA streams and Any values, and
 * narrows generic CORBA objects to this interface. read takes an object reference off the stream
 * and narrows it, wrapping it in a new _NA_RegistryReplicatorStub when it is not already of this
 * type. write just marshals the reference. The interface TypeCode is built once and cached.
 */
package com.sybero.CORBA.NA_REGISTRY;

abstract public class NA_RegistryReplicatorHelper
{
        private static String  _id = "IDL:sybero.com/NA_REGISTRY/NA_RegistryReplicator:1.0";

        public static void insert (org.omg.CORBA.Any a, NA_RegistryReplicator that)
        {
                org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
                a.type (type ());
                write (out, that);
                a.read_value (out.create_input_stream (), type ());
        }

        public static NA_RegistryReplicator extract (org.omg.CORBA.Any a) { return read (a.create_input_stream ()); }

        private static org.omg.CORBA.TypeCode __typeCode = null;
        synchronized public static org.omg.CORBA.TypeCode type ()
        {
                if (__typeCode == null)
                {
                        __typeCode = org.omg.CORBA.ORB.init ().create_interface_tc (NA_RegistryReplicatorHelper.id (), "NA_RegistryReplicator");
                }
                return __typeCode;
        }

        public static String id () { return _id; }

        public static NA_RegistryReplicator read (org.omg.CORBA.portable.InputStream istream)
        { return narrow (istream.read_Object (_NA_RegistryReplicatorStub.class)); }

        public static void write (org.omg.CORBA.portable.OutputStream ostream, NA_RegistryReplicator value)
        { ostream.write_Object ((org.omg.CORBA.Object) value); }

        /**
         * Returns null for null and the object itself if it already implements the interface.
         * Otherwise it checks _is_a against this repository id and wraps the object's delegate in
         * a new stub; a reference of another type raises BAD_PARAM.
         */
        public static NA_RegistryReplicator narrow (org.omg.CORBA.Object obj)
        {
                if (obj == null)
                        return null;
                else if (obj instanceof NA_RegistryReplicator)
                        return (NA_RegistryReplicator)obj;
                else if (!obj._is_a (id ()))
                        throw new org.omg.CORBA.BAD_PARAM ();
                else
                {
                        // The cast expects obj to be an ObjectImpl; the new stub shares its
                        // delegate, so calls through the stub reach the same target.
                        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                        _NA_RegistryReplicatorStub stub = new _NA_RegistryReplicatorStub ();
                        stub._set_delegate(delegate);
                        return stub;
                }
        }

        /**
         * Does the same as narrow but skips the _is_a check, so it wraps any non-null reference
         * that does not already implement the interface, without verifying it.
         */
        public static NA_RegistryReplicator unchecked_narrow (org.omg.CORBA.Object obj)
        {
                if (obj == null)
                        return null;
                else if (obj instanceof NA_RegistryReplicator)
                        return (NA_RegistryReplicator)obj;
                else
                {
                        org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
                        _NA_RegistryReplicatorStub stub = new _NA_RegistryReplicatorStub ();
                        stub._set_delegate(delegate);
                        return stub;
                }
        }

} // class NA_RegistryReplicatorHelper
