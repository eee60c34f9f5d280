/*
 * Turns local calls on the PCI board I/O interface into remote requests through the delegate
 * inherited from ObjectImpl. Every method follows one pattern: open a request that expects a
 * reply, write the arguments in the skeleton's read order, send, and decode the reply. The reply
 * stream is released in finally, whether the call succeeded, failed or was reissued. Out values
 * come back through holders the caller supplies, so those holders must be non-null. Argument order
 * here and in the skeleton must change together.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

/**
 * Client stub for NA_PCI_Board_IO.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_PCI_Board_IOStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.NA_PCI_Board_IO
{

  public int GetNumCarriers ()
  {
    // Declared outside the try so the finally can reach it. It stays null when no reply stream was
    // obtained.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true argument asks for a response, so _invoke waits for a reply or an exception.
      org.omg.CORBA.portable.OutputStream $out = _request ("GetNumCarriers", true);
      $in = _invoke ($out);
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception's stream is kept in $in so the finally releases it as well.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // This operation declares no user exception, so any application exception id is reported as
      // MARSHAL carrying that id.
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A RemarshalException means the request must be sent again. The recursive call builds a
      // brand-new request, and its result is returned directly.
      return GetNumCarriers ();
    } finally {
      _releaseReply ($in);
    }
  } // GetNumCarriers

  public void GetBaseAddresses (int CarrierNum, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar1, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar2Bar4)
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetBaseAddresses", true);
      // CarrierNum is the only argument. Both sequences come back as out values.
      $out.write_long (CarrierNum);
      $in = _invoke ($out);
      // The two sequences are read in the order the skeleton wrote them. Each read replaces the
      // holder's array instead of filling the old one.
      TBar1.value = com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.read ($in);
      TBar2Bar4.value = com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.read ($in);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // After the reissued call fills the holders, control leaves the catch, runs the finally with
      // this call's still-null $in, and returns.
      GetBaseAddresses (CarrierNum, TBar1, TBar2Bar4);
    } finally {
      _releaseReply ($in);
    }
  } // GetBaseAddresses

  public byte ReadCfgByte (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadCfgByte", true);
      $out.write_long (CarrierNum);
      // CarrierNum then Offset, the exact order the skeleton reads them.
      $out.write_long (Offset);
      $in = _invoke ($out);
      byte $result = $in.read_octet ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is the only declared user exception, so only its id is rebuilt into a typed
      // exception; any other id becomes MARSHAL. The finally still releases the exception stream
      // after either throw.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return ReadCfgByte (CarrierNum, Offset);
    } finally {
      _releaseReply ($in);
    }
  } // ReadCfgByte

  public short ReadCfgWord (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadCfgWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (Offset);
      $in = _invoke ($out);
      // Config words arrive as signed shorts, so 0xFFFF comes back as -1.
      short $result = $in.read_short ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return ReadCfgWord (CarrierNum, Offset);
    } finally {
      _releaseReply ($in);
    }
  } // ReadCfgWord

  public int ReadCfgDWord (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadCfgDWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (Offset);
      $in = _invoke ($out);
      // A dword comes back as a signed 32-bit int, so values above 0x7FFFFFFF appear negative.
      int $result = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return ReadCfgDWord (CarrierNum, Offset);
    } finally {
      _releaseReply ($in);
    }
  } // ReadCfgDWord

  public void WriteCfgByte (int CarrierNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteCfgByte", true);
      $out.write_long (CarrierNum);
      $out.write_long (Offset);
      // The value is written after the addressing arguments, as the skeleton expects.
      $out.write_octet (Value);
      // A write's reply body is empty, so nothing is read. The call still waits, which lets an
      // NA_Exception reach the caller.
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Retries with the same arguments. A void operation needs nothing from the retry, and any
      // NA_Exception it throws passes straight through.
      WriteCfgByte (CarrierNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteCfgByte

  public void WriteCfgWord (int CarrierNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteCfgWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (Offset);
      // The short goes out last, after CarrierNum and Offset.
      $out.write_short (Value);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      WriteCfgWord (CarrierNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteCfgWord

  public void WriteCfgDWord (int CarrierNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteCfgDWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (Offset);
      // The 32-bit value goes out last, after CarrierNum and Offset.
      $out.write_long (Value);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      WriteCfgDWord (CarrierNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteCfgDWord

  public void ReadByte (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ByteHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadByte", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      // Non-Cfg operations send three addressing longs in the order CarrierNum, TBarNum, Offset.
      $out.write_long (Offset);
      $in = _invoke ($out);
      // The result goes into the caller's holder. A null holder throws NullPointerException here,
      // after the remote read has already happened.
      Value.value = $in.read_octet ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      ReadByte (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // ReadByte

  public void ReadWord (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ShortHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      $out.write_long (Offset);
      $in = _invoke ($out);
      // Same flow as ReadByte, with a short on the wire in place of an octet.
      Value.value = $in.read_short ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // A retry writes into the same holder, so the caller sees only the value from the request
      // that succeeded.
      ReadWord (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // ReadWord

  public void ReadDWord (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.IntHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ReadDWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      $out.write_long (Offset);
      $in = _invoke ($out);
      // Same flow as ReadByte, with a 32-bit long on the wire.
      Value.value = $in.read_long ();
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Reissued with the caller's own holder, which the retry fills.
      ReadDWord (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // ReadDWord

  public void WriteByte (int CarrierNum, int TBarNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteByte", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      $out.write_long (Offset);
      // Four arguments in the order CarrierNum, TBarNum, Offset, Value. Reordering them here
      // without changing the skeleton would address the wrong location.
      $out.write_octet (Value);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The whole request, value included, is rebuilt and sent again.
      WriteByte (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteByte

  public void WriteWord (int CarrierNum, int TBarNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      $out.write_long (Offset);
      // The word value follows the three addressing longs.
      $out.write_short (Value);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      WriteWord (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteWord

  public void WriteDWord (int CarrierNum, int TBarNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("WriteDWord", true);
      $out.write_long (CarrierNum);
      $out.write_long (TBarNum);
      $out.write_long (Offset);
      // The dword value follows the three addressing longs.
      $out.write_long (Value);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Retries with identical arguments. If the first attempt already reached the server, the
      // write can run twice.
      WriteDWord (CarrierNum, TBarNum, Offset, Value);
    } finally {
      _releaseReply ($in);
    }
  } // WriteDWord

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_PCI_BOARD_IO_MODULE/NA_PCI_Board_IO:1.0"};

  public String[] _ids ()
  {
    // Returns a copy, so callers cannot alter the shared static id array.
    return (String[])__ids.clone ();
  }
} // class _NA_PCI_Board_IOStub
