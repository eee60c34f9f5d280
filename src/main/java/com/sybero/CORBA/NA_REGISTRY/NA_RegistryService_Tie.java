/*
 * Server-side tie that lets any NA_RegistryServiceOperations object serve the registry interface
 * without extending the skeleton. It inherits from _NA_RegistryServiceImplBase and forwards each
 * method to the held _impl with the same arguments, returning the result unchanged. It keeps no
 * state besides _impl and does no checks or conversions, so argument rules and NA_Exception cases
 * are those of the delegate.
 */
package com.sybero.CORBA.NA_REGISTRY;

import com.sybero.CORBA.NA_CORBA.NA_Exception;

public class NA_RegistryService_Tie extends _NA_RegistryServiceImplBase
{

  // Constructors 
  public NA_RegistryService_Tie ()
  { 
  } 

  /**
   * The only place _impl is set; the delegate is stored by reference, so its state is shared with
   * anything else that holds it.
   */
  public NA_RegistryService_Tie (NA_RegistryServiceOperations delegate)
  { 
    this._impl = delegate;
  }

/**
 * Target of every forwarded call; no method reassigns it after construction.
 */
private NA_RegistryServiceOperations _impl;

  //       Gets
  public boolean DoesExist (String key) throws NA_Exception
    {
    // Read calls return the delegate's value as is, and any NA_Exception the delegate throws
    // passes straight through to the caller.
    return _impl.DoesExist (key);
    } // DoesExist

  public String GetString (String key, boolean dlnflag) throws NA_Exception
    {
    return _impl.GetString (key, dlnflag);
    } // GetString

  public int GetInt (String key, int selector) throws NA_Exception
    {
    return _impl.GetInt (key, selector);
    } // GetInt

  public long GetInt64 (String key, int selector) throws NA_Exception
    {
    return _impl.GetInt64 (key, selector);
    } // GetInt64

  public double GetDouble (String key) throws NA_Exception
    {
    return _impl.GetDouble (key);
    } // GetDouble


  //       Sets
  public void SetString (String key, String value) throws NA_Exception
    {
      // Setter calls return nothing and pass key and value unchanged; this class does not
      // interpret flagint or dlnflag on the integer variants.
      _impl.SetString (key, value);
    } // SetString

  public void SetInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.SetInt (key, value, flagint, dlnflag);
    } // SetInt

  public void SetInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.SetInt64 (key, value, flagint, dlnflag);
    } // SetInt64

  public void SetDouble (String key, double value) throws NA_Exception
    {
      _impl.SetDouble (key, value);
    } // SetDouble


  //       Creates
  public void CreateString (String key, String value) throws NA_Exception
    {
      // Create calls forward the same way as the setters, and any difference between the two lives
      // entirely in the delegate.
      _impl.CreateString (key, value);
    } // CreateString

  public void CreateInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.CreateInt (key, value, flagint, dlnflag);
    } // CreateInt

  public void CreateInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.CreateInt64 (key, value, flagint, dlnflag);
    } // CreateInt64

  public void CreateDouble (String key, double value) throws NA_Exception
    {
      _impl.CreateDouble (key, value);
    } // CreateDouble


  //       Sets
  public void SetOrCreateString (String key, String value) throws NA_Exception
    {
      // Set-or-create calls likewise forward with identical arguments.
      _impl.SetOrCreateString (key, value);
    } // SetOrCreateString

  public void SetOrCreateInt (String key, int value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.SetOrCreateInt (key, value, flagint, dlnflag);
    } // SetOrCreateInt

  public void SetOrCreateInt64 (String key, long value, int flagint, boolean dlnflag) throws NA_Exception
    {
      _impl.SetOrCreateInt64 (key, value, flagint, dlnflag);
    } // SetOrCreateInt64

  public void SetOrCreateDouble (String key, double value) throws NA_Exception
    {
      _impl.SetOrCreateDouble (key, value);
    } // SetOrCreateDouble

  public void Remove (String key) throws NA_Exception
    {
      // Remove and the sync, flush and reset calls that follow forward with no extra work, so the
      // delegate sees them in the order callers make them.
      _impl.Remove (key);
    } // Remove

    
  public void Sync (String key) throws NA_Exception
    {
      _impl.Sync (key);
    } // Sync

  public void SyncAll () throws NA_Exception
    {
      _impl.SyncAll ();
    } // SyncAll

  public void Flush (String key) throws NA_Exception
    {
      _impl.Flush (key);
    } // Flush

  public void FlushAll () throws NA_Exception
    {
      _impl.FlushAll ();
    } // FlushAll

  public void Reset () throws NA_Exception
    {
      _impl.Reset ();
    } // Reset


  //       Mode
  public int GetMode (String key) throws NA_Exception
    {
    // Mode and store queries return the delegate's int unchanged, and this class attaches no
    // meaning to the values.
    return _impl.GetMode (key);
    } // GetMode

  public void SetMode (String key, int newmode) throws NA_Exception
    {
      _impl.SetMode (key, newmode);
    } // SetMode


  //       Store
  public int GetStore (String key) throws NA_Exception
    {
    return _impl.GetStore (key);
    } // GetStore

  public void SetModeAndStore (String key, int newmode, int newstore, String arg3, String arg4) throws NA_Exception
    {
      // All five arguments, including arg3 and arg4, reach the delegate untouched.
      _impl.SetModeAndStore (key, newmode, newstore, arg3, arg4);
    } // SetModeAndStore


  //       Sequences
  public String[] getStringSequence (String key, String delimiter) throws NA_Exception
    {
    // Sequence getters return the delegate's array reference directly, and this class neither
    // copies it nor checks its length.
    return _impl.getStringSequence (key, delimiter);
    } // getStringSequence

  public int[] getIntSequence (String key, String delimiter) throws NA_Exception
    {
    return _impl.getIntSequence (key, delimiter);
    } // getIntSequence

  public long[] getInt64Sequence (String key, String delimiter) throws NA_Exception
    {
    return _impl.getInt64Sequence (key, delimiter);
    } // getInt64Sequence

  public double[] getDoubleSequence (String key, String delimiter) throws NA_Exception
    {
    return _impl.getDoubleSequence (key, delimiter);
    } // getDoubleSequence


  //       Sequences
  public void SetStringSequence (String key, String[] value, String delimiter) throws NA_Exception
    {
      // The array received here is handed on as the same reference, and this class makes no copy.
      _impl.SetStringSequence (key, value, delimiter);
    } // SetStringSequence

  public void SetIntSequence (String key, int[] value, String delimiter) throws NA_Exception
    {
      _impl.SetIntSequence (key, value, delimiter);
    } // SetIntSequence

  public void SetInt64Sequence (String key, long[] value, String delimiter) throws NA_Exception
    {
      _impl.SetInt64Sequence (key, value, delimiter);
    } // SetInt64Sequence

  public void SetDoubleSequence (String key, double[] value, String delimiter) throws NA_Exception
    {
      _impl.SetDoubleSequence (key, value, delimiter);
    } // SetDoubleSequence


  //       Creates
  public void CreateStringSequence (String key, String[] value, String delimiter) throws NA_Exception
    {
      // Sequence creation forwards in the same way as the sequence setters.
      _impl.CreateStringSequence (key, value, delimiter);
    } // CreateStringSequence

  public void CreateIntSequence (String key, int[] value, String delimiter) throws NA_Exception
    {
      _impl.CreateIntSequence (key, value, delimiter);
    } // CreateIntSequence

  public void CreateInt64Sequence (String key, long[] value, String delimiter) throws NA_Exception
    {
      _impl.CreateInt64Sequence (key, value, delimiter);
    } // CreateInt64Sequence

  public void CreateDoubleSequence (String key, double[] value, String delimiter) throws NA_Exception
    {
      _impl.CreateDoubleSequence (key, value, delimiter);
    } // CreateDoubleSequence

  public String[] GetList (String key) throws NA_Exception
    {
    // Returns the delegate's array as is.
    return _impl.GetList (key);
    } // GetList

  // Read and writes a sequence of keys
  public KeyValuePair[] ReadKeys (String[] keys, boolean makeCopyFlag, boolean relative, boolean localflag) throws NA_Exception
    {
    // The three flags reach the delegate in their declared order, so a call site that swaps
    // relative and localflag would not be caught here.
    return _impl.ReadKeys (keys, makeCopyFlag, relative, localflag);
    } // ReadKeys

  public void WriteKeys (KeyValuePair[] klist, boolean relative, boolean localflag, boolean allatonceflag) throws NA_Exception
    {
      // Forwards the pair array and the three flags unchanged.
      _impl.WriteKeys (klist, relative, localflag, allatonceflag);
    } // WriteKeys

} // class NA_RegistryService_Tie
