package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CONTROL.NA_BERTAnalyzerPackage.NA_BERTAnalyzerStatus;
import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Implement this to serve the analyzer through NA_BERTAnalyzer_Tie.
 */
public interface NA_BERTAnalyzerOperations 
{
            /**
             * Every operation throws NA_Exception, which callers must handle in addition to the
             * unchecked CORBA system exceptions.
             */
            NA_BERTAnalyzerStatus GetState ( ) throws NA_Exception;

            /* The ReSynchronize method forces the BER Analyzer
              to resynchronize. */
            void ReSynchronize ( ) throws NA_Exception;

            /* The ResetAllCounts sets all counts to zero, including the
               bit error and sync loss counts. */
            void ResetAllCounts ( ) throws NA_Exception;

            /* The ResetBitCounts sets the bit error count to zero. */
            void ResetBitCounts ( ) throws NA_Exception;

            /* The ResetSyncLostCount sets the sync lost count to zero. */
            void ResetSyncLostCount ( ) throws NA_Exception;

} // interface NA_BERTAnalyzerOperations
