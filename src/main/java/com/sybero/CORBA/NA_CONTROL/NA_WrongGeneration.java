/*
 * A user exception whose message begins with the repository id from its helper.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_WrongGeneration extends org.omg.CORBA.UserException
{

  public NA_WrongGeneration ()
  {
    super(NA_WrongGenerationHelper.id());
  } // ctor

  public NA_WrongGeneration (String $reason)
  {
    // The reason follows the id after two spaces.
    super(NA_WrongGenerationHelper.id() + "  " + $reason);
  } // ctor

} // class NA_WrongGeneration
