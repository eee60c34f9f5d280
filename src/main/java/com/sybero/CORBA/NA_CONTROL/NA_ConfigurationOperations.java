/*
 * Declares the operations a configuration object supports, on top of the generic entity operations
 * it inherits. The methods fall into named snapshot save, load and describe calls, and
 * whole-configuration calls that move the config as a string, as an entry array or through a saved
 * file. Load calls take a dry-run flag and, where a holder appears, report a side effect such as a
 * logout or a post-load action through it. Each method can throw NA_Exception.
 */
package com.sybero.CORBA.NA_CONTROL;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

/**
 * Inherits the entity navigation calls, so every implementer must also supply name, path, index
 * and contained-entity lookups.
 */
public interface NA_ConfigurationOperations extends NA_GenericEntityOperations
{
    void SaveSnapshot(String snapshotName, String description)
        throws NA_Exception;
    void SaveSnapshotSubset(String snapshotName, String entityPath, String itemName, String description)
        throws NA_Exception;
    /**
     * Returns an NA_LoadCommandStatus, unlike the other snapshot calls, which return nothing.
     */
    NA_LoadCommandStatus LoadSnapshot(String snapshotName, NA_LoadStrategy strategy, boolean isDryRun)
        throws NA_Exception;
    NA_LoadCommandStatus LoadSnapshotSubset(String snapshotName, String entityPath, NA_LoadStrategy strategy, boolean isDryRun)
        throws NA_Exception;
    NA_SnapshotAttributes GetSnapshotAttributes(String snapshotName)
        throws NA_Exception;
    void SetSnapshotDescription(String snapshotName, String description)
        throws NA_Exception;

    /**
     * Whole-configuration calls: loads report through a BooleanHolder or NA_PostLoadActionHolder
     * that the implementer sets before returning.
     */
    java.lang.String GetCompleteConfigString() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    void LoadCompleteConfigString(java.lang.String configString, NA_LoadStrategy strategy, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    com.sybero.CORBA.NA_CONTROL.NA_Entry[] GetConfig() throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    void LoadConfig(com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    void LoadEntityConfig(com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray, boolean isDryRun, com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder disconnect) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    void SaveCompleteConfig(java.lang.String fileNameSuffix) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
    void LoadSavedConfig(java.lang.String fileNameSuffix, NA_LoadStrategy strategy, boolean isDryRun, org.omg.CORBA.BooleanHolder loggedOut) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
}
