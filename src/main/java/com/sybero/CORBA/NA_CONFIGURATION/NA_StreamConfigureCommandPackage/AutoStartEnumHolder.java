/*
 * Wraps one AutoStartEnum so it can be passed as an out or inout argument, and hands marshaling
 * and the type code to AutoStartEnumHelper.
 */
package com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage;

/**
 * The AutoStartEnum member conveys when a stream should be started
 * automatically.
 * AutoStartEnum.NeverStart
 * AutoStartEnum.OnInitialize
 * AutoStartEnum.OnStreamOpen
 */
final public class AutoStartEnumHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Starts null, and writing before a value is set fails, because the helper calls value() on
     * it.
     */
    public AutoStartEnum value = null;

    public AutoStartEnumHolder() {}

    public AutoStartEnumHolder(AutoStartEnum initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = AutoStartEnumHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        AutoStartEnumHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return AutoStartEnumHelper.type();
    }

}
