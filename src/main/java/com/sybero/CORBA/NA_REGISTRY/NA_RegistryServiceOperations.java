/*
 * Declares the registry operations, keyed by a string: reads, updates, creations and
 * update-or-create calls for string, int, long and double values, plus array variants that take a
 * delimiter. It also declares key removal, sync, flush, reset, mode and store calls, key listing,
 * and batch reads and writes of KeyValuePair arrays. Each method can throw NA_Exception.
 * NA_RegistryService_Tie forwards every call to an object of this type, so an implementation plugs
 * in there.
 */
package com.sybero.CORBA.NA_REGISTRY;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public interface NA_RegistryServiceOperations 
{
  //       Gets
  boolean DoesExist (String key) throws NA_Exception;
  String GetString (String key, boolean dlnflag) throws NA_Exception;
  int GetInt (String key, int selector) throws NA_Exception;
  /**
   * The 64-bit counterparts take and return Java long, and their other parameters match the int
   * versions one for one.
   */
  long GetInt64 (String key, int selector) throws NA_Exception;
  double GetDouble (String key) throws NA_Exception;

  //       Sets
  void SetString (String key, String value) throws NA_Exception;
  void SetInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception;
  void SetInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception;
  void SetDouble (String key, double value) throws NA_Exception;

  //       Creates
  void CreateString (String key, String value) throws NA_Exception;
  void CreateInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception;
  void CreateInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception;
  void CreateDouble (String key, double value) throws NA_Exception;

  //       Sets
  void SetOrCreateString (String key, String value) throws NA_Exception;
  /**
   * The set-or-create group has the same parameters as the matching Set and Create calls.
   */
  void SetOrCreateInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception;
  void SetOrCreateInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception;
  void SetOrCreateDouble (String key, double value) throws NA_Exception;

  void Remove (String key) throws NA_Exception;

  void Sync (String key) throws NA_Exception;
  void SyncAll () throws NA_Exception;
  void Flush (String key) throws NA_Exception;
  void FlushAll () throws NA_Exception;
  void Reset () throws NA_Exception;

  //       Mode
  int GetMode (String key) throws NA_Exception;
  void SetMode (String key, int newmode) throws NA_Exception;

  //       Store
  int GetStore (String key) throws NA_Exception;
  void SetModeAndStore (String key, int newmode, int newstore, String arg3, String arg4) throws NA_Exception;

  //       Sequences
  String[] getStringSequence (String key, String delimiter) throws NA_Exception;
  int[] getIntSequence (String key, String delimiter) throws NA_Exception;
  long[] getInt64Sequence (String key, String delimiter) throws NA_Exception;
  double[] getDoubleSequence (String key, String delimiter) throws NA_Exception;

  //       Sequences
  void SetStringSequence (String key, String[] value, String delimiter) throws NA_Exception;
  void SetIntSequence (String key, int[] value, String delimiter) throws NA_Exception;
  void SetInt64Sequence (String key, long[] value, String delimiter) throws NA_Exception;
  void SetDoubleSequence (String key, double[] value, String delimiter) throws NA_Exception;

  //       Creates
  void CreateStringSequence (String key, String[] value, String delimiter) throws NA_Exception;
  void CreateIntSequence (String key, int[] value, String delimiter) throws NA_Exception;
  void CreateInt64Sequence (String key, long[] value, String delimiter) throws NA_Exception;
  void CreateDoubleSequence (String key, double[] value, String delimiter) throws NA_Exception;

  String[] GetList (String key) throws NA_Exception;

  // Read and writes a sequence of keys
  KeyValuePair[] ReadKeys (String[] keys, boolean makeCopyFlag, boolean relative, boolean localflag) throws NA_Exception;
  void WriteKeys (KeyValuePair[] klist, boolean relative, boolean localflag, boolean allatonceflag) throws NA_Exception;
} // interface NA_RegistryServiceOperations
