/*
 * Serves the board I/O operations by having each inherited operation forward its arguments
 * unchanged to the held implementation, returning that implementation's result or letting its
 * NA_Exception propagate to the caller. Holder arguments are passed through, so whatever the
 * implementation stores in them becomes the call's output.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

/**
 * Delegates all NA_PCI_Board_IO operations to a wrapped implementation.
 */
public class NA_PCI_Board_IO_Tie extends _NA_PCI_Board_IOImplBase
{
   /**
    * The target of every forwarded call; the overrides use it with no null check, and only the
    * one-argument constructor assigns it.
    */
   private NA_PCI_Board_IOOperations _impl;

   /**
    * Leaves _impl null, so an instance built this way has no target for the forwarded calls.
    */
   public NA_PCI_Board_IO_Tie()
   {
   }

   public NA_PCI_Board_IO_Tie(NA_PCI_Board_IOOperations impl)
   {
      _impl = impl;
   }

   @Override
   public int GetNumCarriers()
   {
      return _impl.GetNumCarriers();
   }

   @Override
   public void GetBaseAddresses(int CarrierNum, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder BAddrs, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder Sizes)
   {
      // Whatever arrays the implementation places in the value fields of the two holders are what
      // the caller receives.
      _impl.GetBaseAddresses(CarrierNum, BAddrs, Sizes);
   }

   @Override
   public byte ReadCfgByte(int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      // Configuration accessors return their value directly, whereas ReadByte, ReadWord and
      // ReadDWord below return it through a holder argument.
      return _impl.ReadCfgByte(CarrierNum, Offset);
   }

   @Override
   public short ReadCfgWord(int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      return _impl.ReadCfgWord(CarrierNum, Offset);
   }

   @Override
   public int ReadCfgDWord(int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      return _impl.ReadCfgDWord(CarrierNum, Offset);
   }

   @Override
   public void WriteCfgByte(int CarrierNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.WriteCfgByte(CarrierNum, Offset, Value);
   }

   @Override
   public void WriteCfgWord(int CarrierNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.WriteCfgWord(CarrierNum, Offset, Value);
   }

   @Override
   public void WriteCfgDWord(int CarrierNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.WriteCfgDWord(CarrierNum, Offset, Value);
   }

   @Override
   public void ReadByte(int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ByteHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      // The value the implementation stores in Value.value is the read result; the holder object
      // itself belongs to the caller.
      _impl.ReadByte(CarrierNum, TBarNum, Offset, Value);
   }

   @Override
   public void ReadWord(int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ShortHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.ReadWord(CarrierNum, TBarNum, Offset,Value);
   }

   @Override
   public void ReadDWord(int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.IntHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.ReadDWord(CarrierNum, TBarNum, Offset, Value);
   }

   @Override
   public void WriteByte(int CarrierNum, int TBarNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      // Write calls pass the value straight through and involve no holder.
      _impl.WriteByte(CarrierNum, TBarNum, Offset, Value);
   }

   @Override
   public void WriteWord(int CarrierNum, int TBarNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.WriteWord(CarrierNum, TBarNum, Offset, Value);
   }

   @Override
   public void WriteDWord(int CarrierNum, int TBarNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception
   {
      _impl.WriteDWord(CarrierNum, TBarNum, Offset, Value);
   }
} // class NA_PCI_Board_IO_Tie
