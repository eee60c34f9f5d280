/*
 * Declares the three calls of the dynamic status interface, which the Tie forwards to an
 * implementation. GetStatusDescriptions takes generation in an IntHolder so the callee can set it,
 * while GetStatusValues and ResetStatusValues take a plain int generation and may throw
 * NA_WrongGeneration.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_DynamicStatusOperations
{
  com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] GetStatusDescriptions (int group, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] GetStatusValues (int group, int generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
  void ResetStatusValues (int group, int generation, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration;
} // interface NA_DynamicStatusOperations
