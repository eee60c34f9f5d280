/*
 * Plain data record with a state string, an index, a subinstance capacity and an
 * active-subinstance count. The helper marshals it as a string followed by three signed 32-bit
 * integers, and nothing here ties the active count to the maximum.
 */
package com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage;

/**
 *
 * Example instance status structure
 */
public final class NA_InstanceStatus implements org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String state = null;
  public int index = (int)0;
  public int max_number_of_subinstances = (int)0;
  public int number_of_active_subinstances = (int)0;

  public NA_InstanceStatus ()
  {
  } // ctor

  public NA_InstanceStatus (java.lang.String _state, int _index, int _max_number_of_subinstances, int _number_of_active_subinstances)
  {
    state = _state;
    index = _index;
    max_number_of_subinstances = _max_number_of_subinstances;
    number_of_active_subinstances = _number_of_active_subinstances;
  } // ctor

} // class NA_InstanceStatus
