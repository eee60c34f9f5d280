/*
 * Plain struct of four public fields sent over CORBA; SubscriptionTypeHelper reads and writes them
 * in declaration order: lID, then eType, sUNC and sUnits.
 */
package com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdminPackage;

public final class SubscriptionType implements org.omg.CORBA.portable.IDLEntity
{
  public int lID = (int)0;
  public SubscriptionTypeEnum eType = null;
  public String sUNC = null;
  public String sUnits = null;

  public SubscriptionType () {
  } // ctor

  public SubscriptionType (int _lID, SubscriptionTypeEnum _eType, String _sUNC, String _sUnits) {
    lID = _lID;
    eType = _eType;
    sUNC = _sUNC;
    sUnits = _sUnits;
  } // ctor

} // class SubscriptionType
