package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_BERTAnalyzer_Tie extends _NA_BERTAnalyzerImplBase
{
    /**
     * Null after the no-argument constructor, and every method here then throws
     * NullPointerException.
     */
    private NA_BERTAnalyzerOperations _impl;

    public NA_BERTAnalyzer_Tie() {}

    public NA_BERTAnalyzer_Tie(NA_BERTAnalyzerOperations impl) {
        _impl = impl;
    }

    /**
     * Each method only forwards to _impl, so any NA_Exception it raises passes straight to the
     * caller.
     */
    @Override
    public NA_BERTAnalyzerStatus GetState()
    throws NA_Exception
    {
        return _impl.GetState();
    } // GetState


    /* The ResetAllCounts sets all counts to zero, including the
       bit error and sync loss counts. */
    @Override
    public void ResetAllCounts()
    throws NA_Exception
    {
        _impl.ResetAllCounts();
    } // ResetAllCounts


    /* The ResetBitCounts sets the bit error count to zero. */
    @Override
    public void ResetBitCounts()
    throws NA_Exception
    {
        _impl.ResetBitCounts();
    } // ResetBitCounts


    /* The ResetSyncLostCount sets the sync lost count to zero. */
    @Override
    public void ResetSyncLostCount()
    throws NA_Exception
    {
        _impl.ResetSyncLostCount();
    } // ResetSyncLostCount


    /* The ReSynchronize method forces the BER Analyzer
       to resynchronize. */
    @Override
    public void ReSynchronize()
    throws NA_Exception
    {
        _impl.ReSynchronize();
    } // ReSynchronize


}
