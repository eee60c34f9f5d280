/*
 * Joins the player operations and NA_Commanding into one IDL object type.
 */
package com.sybero.CORBA.NA_CONTROL;

public interface NA_Player extends NA_PlayerOperations, NA_Commanding, org.omg.CORBA.portable.IDLEntity 
{
} // interface NA_Player
