/*
 * An empty struct with no fields, so each instance carries no data and marshals to nothing.
 */
package com.sybero.CORBA.NA_CONTROL.NA_PlayerPackage;

/**
 * Status of a player, as NA_Player.GetState and Jump return it.
 */
public final class NA_PlayerStatus implements org.omg.CORBA.portable.IDLEntity
{
  public NA_PlayerStatus ()
  {
  } // ctor

} // class NA_PlayerStatus
