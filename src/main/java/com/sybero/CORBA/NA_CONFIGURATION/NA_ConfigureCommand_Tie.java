package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 * Skeleton class for <tt>NA_ConfigureCommand</tt> interface.
 *
 * The "tie" class is used to define the Java mapping for
 * user-defined CORBA IDL interfaces.
 *
 * @see NA_ConfigureCommand
 *
 *****************************************************************************/
public class NA_ConfigureCommand_Tie extends com.sybero.CORBA.NA_CONFIGURATION._NA_ConfigureCommandImplBase
{
    /**
     * Only the one-argument constructor sets this; each operation below forwards straight to it
     * with no checks.
     */
    private NA_ConfigureCommandOperations _impl;

    public NA_ConfigureCommand_Tie()
    {
    }

    /**
     * Accepts any NA_ConfigureCommandOperations implementation.
     */
    public NA_ConfigureCommand_Tie(NA_ConfigureCommandOperations delegate)
    {
        this._impl = delegate;
    }

    /**
     * @param autoRun <tt>classNA_ConfigureCommandPackage::AutoRunEnum</tt> active module object.
     */
    public void SetAutoRun(com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // The AutoRunEnum value reaches the implementation unchanged, and any NA_Exception it
        // throws propagates to the caller.
        this._impl.SetAutoRun(autoRun);
    }

    /**
     * @return Active module selected for auto run.
     */
    public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.GetAutoRun();
    }

    public void Reload()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        this._impl.Reload();
    }
} // class NA_ConfigureCommand_Tie
