/*
 * Plain data record pairing a name and an int index with an NA_GenericEntity and an
 * NA_DynamicContainer. Fields start as null or 0, and the full constructor stores its arguments as
 * given.
 */
package com.sybero.CORBA.NA_CONTROL;

public final class NA_EntityRecord implements org.omg.CORBA.portable.IDLEntity
{
  public String name = null;
  public int index = (int)0;
  public com.sybero.CORBA.NA_CONTROL.NA_GenericEntity entity = null;
  public com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer dynamic_container = null;

  public NA_EntityRecord ()
  {
  } // ctor

  public NA_EntityRecord (String _name, int _index, com.sybero.CORBA.NA_CONTROL.NA_GenericEntity _entity, com.sybero.CORBA.NA_CONTROL.NA_DynamicContainer _dynamic_container)
  {
    name = _name;
    index = _index;
    entity = _entity;
    dynamic_container = _dynamic_container;
  } // ctor

} // class NA_EntityRecord
