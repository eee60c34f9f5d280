/*
 * Declares the serial-line settings of a numbered output as paired setter and getter operations;
 * each one takes the output number first and each can throw NA_Exception. The interface adds these
 * pairs to the output stream operations it extends, so an implementation handed to the Tie class
 * has to supply both sets. Non-numeric settings are typed by enumerations from
 * NA_OutputSerialConfigureCommandPackage, while the rate is a double and the word size an int.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_OutputSerialConfigureCommandOperations  extends NA_OutputStreamConfigureCommandOperations
{
  /**
   * The rate is carried as a double, so fractional values can be passed; the interface itself sets
   * no range.
   */
  void SetOutputBaudrate (int OutputNumber, double Baudrate) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  /**
   * Checking OutputNumber is left to the implementation; NA_Exception is the only checked
   * exception declared for it.
   */
  double GetOutputBaudrate (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  /**
   * Word size is a plain int with no declared bounds.
   */
  void SetOutputBitsPerWord (int OutputNumber, int BitsPerWord) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  int GetOutputBitsPerWord (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  /**
   * From here on each setting is an enumeration value, and the Set and Get of one setting use the
   * same enum type, so a value read back can be passed straight to the setter.
   */
  void SetOutputSyncAsyncMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum SyncAsyncMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum GetOutputSyncAsyncMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputBitEncoding (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum BitEncoding) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum GetOutputBitEncoding (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputClockMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum GetOutputClockMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputClockPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum GetOutputClockPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputDataPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum GetOutputDataPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputBitOrder (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrder) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum GetOutputBitOrder (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputIdlePattern (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum IdlePattern) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum GetOutputIdlePattern (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputParity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum Parity) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum GetOutputParity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  void SetOutputStopBits (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum StopBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
  com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum GetOutputStopBits (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_OutputSerialConfigureCommandOperations
