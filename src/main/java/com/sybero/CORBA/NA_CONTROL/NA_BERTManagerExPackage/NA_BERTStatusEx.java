/*
 * Plain data record carrying a state string, an elapsed-time count and the generator and analyzer
 * status records. All fields are public and start as null or zero, and the helper marshals them in
 * declaration order.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTManagerExPackage;

/**
 * 
 * Extended status, which adds the elapsed time to the Generator and Analyzer statuses.
 */
public final class NA_BERTStatusEx implements org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String sState = null;
  /**
   * Sent over the wire as an unsigned 64-bit value but held in a signed long, so wire values of
   * 2^63 or more read back as negative numbers.
   */
  public long u64ElapsedTime = (long)0;
  public com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus oGeneratorStatus = null;
  public com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus oAnalyzerStatus = null;

  public NA_BERTStatusEx ()
  {
  } // ctor

  public NA_BERTStatusEx (java.lang.String _sState, long _u64ElapsedTime, com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage.NA_BERTGeneratorStatus _oGeneratorStatus, com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus _oAnalyzerStatus)
  {
    sState = _sState;
    u64ElapsedTime = _u64ElapsedTime;
    oGeneratorStatus = _oGeneratorStatus;
    oAnalyzerStatus = _oAnalyzerStatus;
  } // ctor

} // class NA_BERTStatusEx
