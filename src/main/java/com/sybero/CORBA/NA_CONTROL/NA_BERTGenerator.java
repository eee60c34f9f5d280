/*
 * Joins the BERT generator operations with CORBA object behaviour into one remote interface type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_BERTGenerator extends NA_BERTGeneratorOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
