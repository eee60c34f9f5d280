/*
 * Combines the BER analyzer operations with CORBA object behaviour into one remote interface type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_BERTAnalyzer extends NA_BERTAnalyzerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
