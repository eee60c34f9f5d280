package com.sybero.CORBA.NA_CONFIGURATION;

/******************************************************************************
 *
 * Skeleton class for <tt>NA_DemodulatorConfigureCommand</tt> interface.
 *
 * The "tie" class is used to define the Java mapping for
 * user-defined CORBA IDL interfaces.
 *
 * @see NA_DemodulatorConfigureCommand
 *
 *****************************************************************************/
public class NA_DemodulatorConfigureCommand_Tie extends com.sybero.CORBA.NA_CONFIGURATION._NA_DemodulatorConfigureCommandImplBase
{
    /**
     * Set only by the one-argument constructor. Every operation forwards to it, including those
     * inherited from NA_ConfigureCommandOperations.
     */
    private NA_DemodulatorConfigureCommandOperations _impl;

    public NA_DemodulatorConfigureCommand_Tie()
    {
    }

    /**
     * The delegate must implement the full NA_DemodulatorConfigureCommandOperations interface,
     * since SetAutoRun, GetAutoRun and Reload forward here too.
     */
    public NA_DemodulatorConfigureCommand_Tie(NA_DemodulatorConfigureCommandOperations delegate)
    {
        this._impl = delegate;
    }

    /**
     * @return Demodulator lock status.
     */
    public boolean GetInLock()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.GetInLock();
    }

    /**
     * @return Demodulator signal presence.
     */
    public boolean GetSignalPresent()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.GetSignalPresent();
    }

    /**
     * @return Demodulator signal strength.
     */
    public double GetSignalStrength()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // Doubles pass through as returned; no range or unit is applied here.
        return this._impl.GetSignalStrength();
    }

    /**
     * @return Demodulator loop stress.
     */
    public double GetLoopStress()
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        return this._impl.GetLoopStress();
    }

    /**
     * @param autoRun <tt>classNA_ConfigureCommandPackage::AutoRunEnum</tt> active module object.
     */
    public void SetAutoRun(com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun)
    throws com.sybero.CORBA.NA_CORBA.NA_Exception
    {
        // Inherited operations forward to the same _impl as the demodulator ones, so one object
        // serves both interfaces.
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
} // class NA_DemodulatorConfigureCommand_Tie
