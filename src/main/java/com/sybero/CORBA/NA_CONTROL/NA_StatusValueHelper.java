/*
 * Marshals a six-way tagged union of status values to and from CORBA streams and Any values, and
 * builds its TypeCode. The union is written as an NA_StatusType discriminator followed by only the
 * member that discriminator selects. insert and extract go through write and read, and insert also
 * stamps the Any with type(). type() builds the union TypeCode once, from the discriminator
 * TypeCode and six member descriptions, and caches it.
 */
package com.sybero.CORBA.NA_CONTROL;

public abstract class NA_StatusValueHelper
{
  /**
   * Repository id; type() uses it as the union TypeCode's id.
   */
  private static String  _id = "IDL:sybero.com/NA_CONTROL/NA_StatusValue:1.0";

  /**
   * Marshals that into a fresh output stream from the Any, then loads those bytes back into the
   * Any under this union's TypeCode.
   */
  public static void insert (org.omg.CORBA.Any a, com.sybero.CORBA.NA_CONTROL.NA_StatusValue that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    a.type (type ());
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  /**
   * Reads straight from the Any's stream without checking the Any's TypeCode, so the Any must hold
   * this union.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_StatusValue extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  /**
   * Synchronized so concurrent first callers cannot build two TypeCodes; after the first call the
   * cached one is returned.
   */
  synchronized public static org.omg.CORBA.TypeCode type ()
  {
    if (__typeCode == null)
    {
      // The discriminator TypeCode comes from the enum helper, so the union's tag matches what
      // read and write put on the wire.
      org.omg.CORBA.TypeCode _disTypeCode0 = com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.type ();
      // Each member pairs a label, an Any holding the enum constant that selects it, with the
      // TypeCode of its payload.
      org.omg.CORBA.UnionMember[] _members0 = new org.omg.CORBA.UnionMember [6];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      org.omg.CORBA.Any _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.Unsigned32Type);
      // Unsigned 32-bit on the wire, though read and write carry it in a Java int.
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_ulong);
      _members0[0] = new org.omg.CORBA.UnionMember (
        "Unsigned32Value",
        _a0,
        _tcOf_members0,
        null);
      _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.Integer32Type);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_long);
      _members0[1] = new org.omg.CORBA.UnionMember (
        "Integer32Value",
        _a0,
        _tcOf_members0,
        null);
      _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.Integer64Type);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_longlong);
      _members0[2] = new org.omg.CORBA.UnionMember (
        "Integer64Value",
        _a0,
        _tcOf_members0,
        null);
      _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.DoubleType);
      _tcOf_members0 = org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.tk_double);
      _members0[3] = new org.omg.CORBA.UnionMember (
        "DoubleValue",
        _a0,
        _tcOf_members0,
        null);
      _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.StringType);
      // A bound of 0 makes the string TypeCode unbounded.
      _tcOf_members0 = org.omg.CORBA.ORB.init ().create_string_tc (0);
      _members0[4] = new org.omg.CORBA.UnionMember (
        "StringValue",
        _a0,
        _tcOf_members0,
        null);
      _a0 = org.omg.CORBA.ORB.init ().create_any ();
      com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.insert (_a0, com.sybero.CORBA.NA_CONTROL.NA_StatusType.IndicatorType);
      // The indicator member uses the TypeCode that NA_StatusIndicatorHelper builds.
      _tcOf_members0 = com.sybero.CORBA.NA_CONTROL.NA_StatusIndicatorHelper.type ();
      _members0[5] = new org.omg.CORBA.UnionMember (
        "IndicatorValue",
        _a0,
        _tcOf_members0,
        null);
      // Member order in _members0 sets the member order recorded in the TypeCode.
      __typeCode = org.omg.CORBA.ORB.init ().create_union_tc (com.sybero.CORBA.NA_CONTROL.NA_StatusValueHelper.id (), "NA_StatusValue", _disTypeCode0, _members0);
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  /**
   * Reads the discriminator first, then exactly one payload whose kind the switch picks from the
   * discriminator's integer value.
   */
  public static com.sybero.CORBA.NA_CONTROL.NA_StatusValue read (org.omg.CORBA.portable.InputStream istream)
  {
    com.sybero.CORBA.NA_CONTROL.NA_StatusValue value = new com.sybero.CORBA.NA_CONTROL.NA_StatusValue ();
    com.sybero.CORBA.NA_CONTROL.NA_StatusType _dis0 = null;
    _dis0 = com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.read (istream);
    switch (_dis0.value ())
    {
    case 0:
      {
        int __Unsigned32Value;
        // An unsigned value above 2147483647 lands in the int as a negative number, e.g.
        // 4294967295 reads as -1.
        __Unsigned32Value = istream.read_ulong ();
        value.Unsigned32Value (__Unsigned32Value);
        break;
      }
    case 1:
      {
        int __Integer32Value;
        __Integer32Value = istream.read_long ();
        value.Integer32Value (__Integer32Value);
        break;
      }
    case 2:
      {
        long __Integer64Value;
        __Integer64Value = istream.read_longlong ();
        value.Integer64Value (__Integer64Value);
        break;
      }
    case 3:
      {
        double __DoubleValue;
        __DoubleValue = istream.read_double ();
        value.DoubleValue (__DoubleValue);
        break;
      }
    case 4:
      {
        String __StringValue;
        __StringValue = istream.read_string ();
        value.StringValue (__StringValue);
        break;
      }
    case 5:
      {
        com.sybero.CORBA.NA_CONTROL.NA_StatusIndicator __IndicatorValue;
        __IndicatorValue = com.sybero.CORBA.NA_CONTROL.NA_StatusIndicatorHelper.read (istream);
        value.IndicatorValue (__IndicatorValue);
        break;
      }
    // Any other discriminator value reads no payload and returns the new union without setting a
    // member.
    default:
      break;
    }
    return value;
  }

  /**
   * Must mirror read case for case, or the bytes after a union will be misread.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.sybero.CORBA.NA_CONTROL.NA_StatusValue value)
  {
    // The discriminator goes first because read needs it to know which payload follows.
    com.sybero.CORBA.NA_CONTROL.NA_StatusTypeHelper.write (ostream, value.discriminator ());
    switch (value.discriminator ().value ())
    {
    case 0:
      {
        int __Unsigned32Value = value.Unsigned32Value ();
        ostream.write_ulong (__Unsigned32Value);
        break;
      }
    case 1:
      {
        int __Integer32Value = value.Integer32Value ();
        ostream.write_long (__Integer32Value);
        break;
      }
    case 2:
      {
        long __Integer64Value = value.Integer64Value ();
        ostream.write_longlong (__Integer64Value);
        break;
      }
    case 3:
      {
        double __DoubleValue = value.DoubleValue ();
        ostream.write_double (__DoubleValue);
        break;
      }
    case 4:
      {
        String __StringValue = value.StringValue ();
        ostream.write_string (__StringValue);
        break;
      }
    case 5:
      {
        com.sybero.CORBA.NA_CONTROL.NA_StatusIndicator __IndicatorValue = value.IndicatorValue ();
        com.sybero.CORBA.NA_CONTROL.NA_StatusIndicatorHelper.write (ostream, __IndicatorValue);
        break;
      }
    // Other discriminator values write only the tag, no payload.
    default:
      break;
    }
  }

}
