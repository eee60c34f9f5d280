/*
 * A CORBA user exception with no fields; its message is the repository ID, optionally followed by
 * two spaces and a reason.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_WrongGeneration extends org.omg.CORBA.UserException
{

  public NA_WrongGeneration()
  {
    super(NA_WrongGenerationHelper.id());
  } // ctor

  public NA_WrongGeneration(String $reason)
  {
    super(NA_WrongGenerationHelper.id() + "  " + $reason);
  } // ctor

} // class NA_WrongGeneration
