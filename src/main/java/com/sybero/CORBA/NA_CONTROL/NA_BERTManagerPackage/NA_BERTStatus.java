/*
 * Plain data record with a state string plus the generator and analyzer status records. Fields are
 * public, start null, and are marshalled by the helper in declaration order. Its fields match the
 * extended record without the elapsed time.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerPackage;

/**
 * 
 * Full status which contains both Generator and Analyzer statuses
 */
public final class NA_BERTStatus implements org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String sState = null;
  public com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus oGeneratorStatus = null;
  public com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus oAnalyzerStatus = null;

  public NA_BERTStatus ()
  {
  } // ctor

  public NA_BERTStatus (java.lang.String _sState, com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus _oGeneratorStatus, com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus _oAnalyzerStatus)
  {
    sState = _sState;
    oGeneratorStatus = _oGeneratorStatus;
    oAnalyzerStatus = _oAnalyzerStatus;
  } // ctor

} // class NA_BERTStatus
