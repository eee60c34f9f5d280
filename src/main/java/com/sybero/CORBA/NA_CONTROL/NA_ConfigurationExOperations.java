package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Interface definition : NA_ConfigurationEx
 *
 */
//----------------------------------------------------------------------
public interface NA_ConfigurationExOperations  extends com.sybero.CORBA.NA_CONTROL.NA_ConfigurationOperations {

  //----------------------------------------------------------------------
  NA_EntryEx[] GetEntityConfigEx ()
    throws NA_Exception;


  //----------------------------------------------------------------------
  void LoadEntityConfigEx (NA_EntryEx[] config, boolean privilegedLoad, com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder action)
    throws NA_Exception;

}


// ***** EOF *****
