/*
 * Carries a StreamEnum for out and inout arguments, and reads, writes and types it through
 * StreamEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The StreamEnum values:
 * StreamEnum.Raw
 * StreamEnum.Virtual
 */
final public class StreamEnumHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null by default; a _write before assignment fails when the helper calls value().
     */
    public StreamEnum value = null;

    public StreamEnumHolder() {}

    public StreamEnumHolder(StreamEnum initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = StreamEnumHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        StreamEnumHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return StreamEnumHelper.type();
    }

}
