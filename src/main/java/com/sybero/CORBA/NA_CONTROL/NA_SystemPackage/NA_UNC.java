/*
 * Plain data record naming one channel: a name, channel and device names, a channel number, a
 * direction, a stream type and an internal flag, all public and mutable.
 */
package com.sybero.CORBA.NA_CONTROL.NA_SystemPackage;

/**
 * Universal name of a channel. The field order matches the marshalling order in NA_UNCHelper.
 */
public final class NA_UNC implements org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String name = null;
  public java.lang.String channel_name = null;
  public java.lang.String device_name = null;
  public int channel_number = (int)0;
  public com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection direction = null;
  public com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType stream_type = null;
  public boolean internal = false;

  /**
   * Leaves all three strings, direction and stream_type null, channel_number at 0 and internal
   * false.
   */
  public NA_UNC ()
  {
  } // ctor

  /**
   * Stores each argument as given, without checks or copies.
   */
  public NA_UNC (java.lang.String _name, java.lang.String _channel_name, java.lang.String _device_name, int _channel_number, com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCDirection _direction, com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNCStreamType _stream_type, boolean _internal)
  {
    name = _name;
    channel_name = _channel_name;
    device_name = _device_name;
    channel_number = _channel_number;
    direction = _direction;
    stream_type = _stream_type;
    internal = _internal;
  } // ctor

} // class NA_UNC
