/*
 * Marshals NA_StatusValue unions and builds their union TypeCode. On the wire the NA_StatusType
 * ordinal comes first, followed by the payload for that branch only. For example, an Integer32
 * value of 7 is written as the long 1 and then the long 7. read decodes the discriminator and
 * dispatches to the matching single-argument setter. write asks the value for its discriminator
 * and then calls the matching getter, so an uninitialized union fails there with BAD_OPERATION.
 * The TypeCode pairs each branch with an Any label holding its enum constant, and it is cached
 * after the first build.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

abstract public class NA_StatusValueHelper
{
  private static String  _id = "IDL:sybero.com/NA_CONFIGURATION/NA_StatusValue:1.0";

  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    // Setting the type resets the Any before the marshalled union is read back into it.
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  /**
   * Cached union TypeCode, built on first request and shared by all callers.
   */
  private static org.omg.CORBA.TypeCode __typeCode = null;
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The union is discriminated by the NA_StatusType enum, so each member label must be one of
      // its constants.
      org.omg.CORBA.TypeCode _disTc = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.type ();
      org.omg.CORBA.UnionMember[] _members0 = new org.omg.CORBA.UnionMember [6];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      // Each member label is an Any holding the enum constant that selects that member. A fresh
      // Any is created per member so that labels do not share state.
      org.omg.CORBA.Any _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Unsigned32Type);
      // tk_ulong describes the unsigned branch on the wire, even though Java stores it in an int.
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
      _members0[0] = new org.omg.CORBA.UnionMember (
        "Unsigned32Value",
        _anyOf_members0,
        _tcOf_members0,
        null);
      _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer32Type);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
      _members0[1] = new org.omg.CORBA.UnionMember (
        "Integer32Value",
        _anyOf_members0,
        _tcOf_members0,
        null);
      _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer64Type);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
      _members0[2] = new org.omg.CORBA.UnionMember (
        "Integer64Value",
        _anyOf_members0,
        _tcOf_members0,
        null);
      _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.DoubleType);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
      _members0[3] = new org.omg.CORBA.UnionMember (
        "DoubleValue",
        _anyOf_members0,
        _tcOf_members0,
        null);
      _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.StringType);
      // A bound of 0 means the string length is unbounded.
      _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
      _members0[4] = new org.omg.CORBA.UnionMember (
        "StringValue",
        _anyOf_members0,
        _tcOf_members0,
        null);
      _anyOf_members0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.insert (_anyOf_members0, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.IndicatorType);
      // The indicator branch embeds the struct TypeCode from NA_StatusIndicatorHelper, which is
      // itself cached there.
      _tcOf_members0 = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.type ();
      _members0[5] = new org.omg.CORBA.UnionMember (
        "IndicatorValue",
        _anyOf_members0,
        _tcOf_members0,
        null);
      // Members appear in ordinal order 0 to 5, the same order used by the switch statements
      // below.
      __typeCode = org.omg.CORBA.ORB.init ().create_union_tc (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValueHelper.id (), "NA_StatusValue", _disTc, _members0);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue value = new com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue ();
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType disc = null;
    // Reading the discriminator first fixes which payload follows; an ordinal outside 0 to 5
    // throws BAD_PARAM here before anything else is read.
    disc = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.read (istream);
    // All six ordinals have a case, so every successfully read union leaves with a discriminator
    // and its payload set.
    switch (disc.value ())
    {
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Unsigned32Type:
        int _hunsigned32value;
        // read_ulong returns the raw 32 bits as an int, so large unsigned values arrive negative,
        // for example 0xFFFFFFFF becomes -1.
        _hunsigned32value = istream.read_ulong ();
        value.Unsigned32Value (_hunsigned32value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Integer32Type:
        int _hinteger32value;
        _hinteger32value = istream.read_long ();
        value.Integer32Value (_hinteger32value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Integer64Type:
        long _hinteger64value;
        _hinteger64value = istream.read_longlong ();
        value.Integer64Value (_hinteger64value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._DoubleType:
        double _hdoublevalue;
        _hdoublevalue = istream.read_double ();
        value.DoubleValue (_hdoublevalue);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._StringType:
        String _hstringvalue;
        _hstringvalue = istream.read_string ();
        value.StringValue (_hstringvalue);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._IndicatorType:
        com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator _hindicatorvalue;
        // The nested struct is decoded field by field by its own helper.
        _hindicatorvalue = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.read (istream);
        value.IndicatorValue (_hindicatorvalue);
        break;
    }
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue value)
  {
    // discriminator() throws BAD_OPERATION on an unset union, so nothing is written for it.
    com.sybero.CORBA.NA_CONFIGURATION.NA_StatusTypeHelper.write (ostream, value.discriminator ());
    switch (value.discriminator ().value ())
    {
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Unsigned32Type:
        int _hunsigned32value = 0;
        // The getter re-checks the branch; with the discriminator just read it always matches.
        _hunsigned32value = value.Unsigned32Value ();
        ostream.write_ulong (_hunsigned32value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Integer32Type:
        int _hinteger32value = 0;
        _hinteger32value = value.Integer32Value ();
        ostream.write_long (_hinteger32value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._Integer64Type:
        long _hinteger64value = 0;
        _hinteger64value = value.Integer64Value ();
        // Writes the full 64-bit value, paired with the tk_longlong member type.
        ostream.write_longlong (_hinteger64value);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._DoubleType:
        double _hdoublevalue = (double)0;
        _hdoublevalue = value.DoubleValue ();
        ostream.write_double (_hdoublevalue);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._StringType:
        String _hstringvalue = null;
        _hstringvalue = value.StringValue ();
        // Writes the stored string; it must be non-null for marshalling to succeed.
        ostream.write_string (_hstringvalue);
        break;
      case com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType._IndicatorType:
        com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator _hindicatorvalue = null;
        _hindicatorvalue = value.IndicatorValue ();
        // The stored struct must be non-null, because its helper reads both of its fields.
        com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicatorHelper.write (ostream, _hindicatorvalue);
        break;
    }
  }

}
