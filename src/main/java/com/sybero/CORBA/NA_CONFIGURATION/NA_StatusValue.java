/*
 * Holds a tagged value whose active kind is recorded by an NA_StatusType discriminator. Each kind
 * has a getter, a setter that picks its own discriminator, and a setter that takes the
 * discriminator explicitly but only accepts the matching constant. Getters and discriminator()
 * throw BAD_OPERATION until a setter has run. A getter also throws when it does not match the
 * current kind. NA_StatusValueHelper reads the discriminator to decide which field to marshal.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public final class NA_StatusValue implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * Storage for each branch; only the field matching __discriminator is meaningful, and switching
   * branches leaves the old field's contents in place but unreachable.
   */
  private int ___Unsigned32Value;
  private int ___Integer32Value;
  private long ___Integer64Value;
  private double ___DoubleValue;
  private String ___StringValue;
  private com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator ___IndicatorValue;
  /**
   * Compared by identity with the NA_StatusType singletons, which from_int also returns.
   */
  private com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType __discriminator;
  /**
   * Stays true until any setter runs; a freshly constructed instance has no valid discriminator.
   */
  private boolean __uninitialized = true;

  /**
   * Throws BAD_OPERATION on an instance no setter has touched.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    return __discriminator;
  }

  /**
   * Fails with BAD_OPERATION when the value is unset or currently holds another branch, for
   * example after DoubleValue(1.5).
   */
  public int Unsigned32Value ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyUnsigned32Value (__discriminator);
    return ___Unsigned32Value;
  }

  /**
   * Switches this instance to the Unsigned32 branch, whatever branch it held before.
   */
  public void Unsigned32Value (int value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Unsigned32Type;
    ___Unsigned32Value = value;
    __uninitialized = false;
  }

  /**
   * Each branch has exactly one label, so only Unsigned32Type passes the check; any other
   * discriminator throws BAD_OPERATION before any field is changed.
   */
  public void Unsigned32Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, int value)
  {
    verifyUnsigned32Value (discriminator);
    __discriminator = discriminator;
    ___Unsigned32Value = value;
    __uninitialized = false;
  }

  private void verifyUnsigned32Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Unsigned32Type) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }

  public int Integer32Value ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyInteger32Value (__discriminator);
    return ___Integer32Value;
  }

  /**
   * Stores a signed 32-bit value and marks the Integer32 branch active.
   */
  public void Integer32Value (int value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer32Type;
    ___Integer32Value = value;
    __uninitialized = false;
  }

  public void Integer32Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, int value)
  {
    verifyInteger32Value (discriminator);
    __discriminator = discriminator;
    ___Integer32Value = value;
    __uninitialized = false;
  }

  private void verifyInteger32Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer32Type) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }

  /**
   * Returns the 64-bit branch, with the same unset and wrong-branch checks as the other getters.
   */
  public long Integer64Value ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyInteger64Value (__discriminator);
    return ___Integer64Value;
  }

  public void Integer64Value (long value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer64Type;
    ___Integer64Value = value;
    __uninitialized = false;
  }

  public void Integer64Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, long value)
  {
    verifyInteger64Value (discriminator);
    __discriminator = discriminator;
    ___Integer64Value = value;
    __uninitialized = false;
  }

  private void verifyInteger64Value (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.Integer64Type) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }

  /**
   * Readable only while DoubleType is the active discriminator.
   */
  public double DoubleValue ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyDoubleValue (__discriminator);
    return ___DoubleValue;
  }

  public void DoubleValue (double value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.DoubleType;
    ___DoubleValue = value;
    __uninitialized = false;
  }

  public void DoubleValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, double value)
  {
    verifyDoubleValue (discriminator);
    __discriminator = discriminator;
    ___DoubleValue = value;
    __uninitialized = false;
  }

  private void verifyDoubleValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.DoubleType) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }

  /**
   * May return null if a null string was stored.
   */
  public String StringValue ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyStringValue (__discriminator);
    return ___StringValue;
  }

  public void StringValue (String value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.StringType;
    ___StringValue = value;
    __uninitialized = false;
  }

  public void StringValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, String value)
  {
    verifyStringValue (discriminator);
    __discriminator = discriminator;
    ___StringValue = value;
    __uninitialized = false;
  }

  private void verifyStringValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.StringType) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }

  /**
   * Returns the stored struct reference itself; changes to it through the caller are visible here.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator IndicatorValue ()
  {
    if (__uninitialized)
      throw new org.omg.CORBA.BAD_OPERATION ();
    verifyIndicatorValue (__discriminator);
    return ___IndicatorValue;
  }

  /**
   * Accepts null without complaint; the helper reads its fields only when the union is marshalled.
   */
  public void IndicatorValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator value)
  {
    __discriminator = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.IndicatorType;
    ___IndicatorValue = value;
    __uninitialized = false;
  }

  public void IndicatorValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator, com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicator value)
  {
    verifyIndicatorValue (discriminator);
    __discriminator = discriminator;
    ___IndicatorValue = value;
    __uninitialized = false;
  }

  private void verifyIndicatorValue (com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType discriminator)
  {
    if (discriminator != com.sybero.CORBA.NA_CONFIGURATION.NA_StatusType.IndicatorType) 
      throw new org.omg.CORBA.BAD_OPERATION ();
  }
}
