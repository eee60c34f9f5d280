/*
 * An empty struct with no fields, so every instance carries no data and marshals to nothing.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage;

/**
 * Status of a BER analyzer, as NA_BERTAnalyzer.GetState returns it.
 */
public final class NA_BERTAnalyzerStatus implements org.omg.CORBA.portable.IDLEntity
{
  public NA_BERTAnalyzerStatus ()
  {
  } // ctor

} // class NA_BERTAnalyzerStatus
