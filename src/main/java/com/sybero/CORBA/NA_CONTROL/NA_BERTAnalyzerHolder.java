/*
 * Carries one NA_BERTAnalyzer reference as an out or inout argument, marshaled and typed through
 * NA_BERTAnalyzerHelper.
 */
package com.sybero.CORBA.NA_CONTROL;

final public class NA_BERTAnalyzerHolder
        implements org.omg.CORBA.portable.Streamable
{
    /**
     * Null until assigned; the helper writes it with write_Object, and _read overwrites it with
     * the decoded reference.
     */
    public NA_BERTAnalyzer value = null;

    public NA_BERTAnalyzerHolder() {}

    public NA_BERTAnalyzerHolder(NA_BERTAnalyzer initial) {
        value = initial;
    }

    @Override
    public void _read(org.omg.CORBA.portable.InputStream istream) {
        value = NA_BERTAnalyzerHelper.read(istream);
    }

    @Override
    public void _write(org.omg.CORBA.portable.OutputStream ostream) {
        NA_BERTAnalyzerHelper.write(ostream, value);
    }

    @Override
    public org.omg.CORBA.TypeCode _type() {
        return NA_BERTAnalyzerHelper.type();
    }

}
