/*
 * An empty struct holding no fields, so every value carries no data and marshals to nothing.
 */
package com.sybero.CORBA.NA_CONTROL.NA_BERTGeneratorPackage;

/**
 * Status of a BER generator, as NA_BERTGenerator.GetState returns it.
 */
public final class NA_BERTGeneratorStatus implements org.omg.CORBA.portable.IDLEntity
{
  public NA_BERTGeneratorStatus ()
  {
  } // ctor

} // class NA_BERTGeneratorStatus
