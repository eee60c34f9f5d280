/*
 * Holds one AutoStopEnum for out and inout arguments. Reading replaces value with a decoded
 * instance and writing sends its ordinal, both through AutoStopEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The AutoStopEnum member conveys when a stream should be stopped
 * automatically.
 * AutoStopEnum.NeverStop
 * AutoStopEnum.OnStreamClose
 */
final public class AutoStopEnumHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until set by a constructor, by direct assignment or by _read; calling _write while it
     * is null throws NullPointerException.
     */
    public AutoStopEnum value = null;

    public AutoStopEnumHolder() {}

    public AutoStopEnumHolder(AutoStopEnum initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = AutoStopEnumHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        AutoStopEnumHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return AutoStopEnumHelper.type();
    }

}
