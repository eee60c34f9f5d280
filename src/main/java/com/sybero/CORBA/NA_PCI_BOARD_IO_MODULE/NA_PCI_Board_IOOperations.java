package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

/**
 * Operations of the board I/O service, without CORBA object plumbing, so that a plain class can
 * implement them and be wrapped by NA_PCI_Board_IO_Tie. Results of ReadByte, ReadWord and
 * ReadDWord come back through holders. Java byte and short are signed, so a register byte of 0xFF
 * reads as -1; mask it with 0xFF to get 255. GetNumCarriers and GetBaseAddresses declare no
 * NA_Exception.
 */
public interface NA_PCI_Board_IOOperations
{

    /**
     * This method returns number of Carriers
     */
     int GetNumCarriers ();

    /**
     * This method returns base addresses of the carrier memory address space.
     */
     void GetBaseAddresses (int CarrierNum, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar1, com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar2Bar4);

    /**
     * This method reads configuration byte.
     */
     byte ReadCfgByte (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method reads configuration word.
     */
     short ReadCfgWord (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method reads configuration double word.
     */
     int ReadCfgDWord (int CarrierNum, int Offset) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes configuration byte.
     */
     void WriteCfgByte (int CarrierNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes configuration word.
     */
     void WriteCfgWord (int CarrierNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes configuration double word.
     */
     void WriteCfgDWord (int CarrierNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method reads byte.
     */
     void ReadByte (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ByteHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method reads word.
     */
     void ReadWord (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.ShortHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method reads double word.
     */
     void ReadDWord (int CarrierNum, int TBarNum, int Offset, org.omg.CORBA.IntHolder Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes byte.
     */
     void WriteByte (int CarrierNum, int TBarNum, int Offset, byte Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes word.
     */
     void WriteWord (int CarrierNum, int TBarNum, int Offset, short Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

    /**
     * This method writes double word.
     */
     void WriteDWord (int CarrierNum, int TBarNum, int Offset, int Value) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_PCI_Board_IOOperations
