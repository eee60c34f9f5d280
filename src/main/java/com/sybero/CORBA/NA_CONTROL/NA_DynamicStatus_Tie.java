/*
 * Serves NA_DynamicStatus requests by forwarding each of the three calls, with its arguments
 * unchanged, to an NA_DynamicStatusOperations delegate, so the implementing class only has to
 * implement the operations interface. Results and exceptions from the delegate pass straight back
 * to the caller.
 */
package com.sybero.CORBA.NA_CONTROL;

public class NA_DynamicStatus_Tie extends _NA_DynamicStatusImplBase
{

  // Constructors
  public NA_DynamicStatus_Tie ()
  {
  }

  public NA_DynamicStatus_Tie (NA_DynamicStatusOperations delegate)
  {
    this._impl = delegate;
  }

  /**
   * Set only by the delegate constructor; the no-argument constructor leaves it null, and every
   * forwarding method dereferences it without a check.
   */
  private NA_DynamicStatusOperations _impl = null;


  public com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] GetStatusDescriptions (int group, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // The caller's holder object is passed on as is, so whatever the delegate stores in generation
    // reaches the caller.
    return this._impl.GetStatusDescriptions(group, generation);
  } // GetStatusDescriptions

  public com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] GetStatusValues (int group, int generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration
  {
    return this._impl.GetStatusValues(group, generation);
  } // GetStatusValues

  public void ResetStatusValues (int group, int generation, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration
  {
    this._impl.ResetStatusValues(group, generation, indices);
  } // ResetStatusValues

}
