/*
 * Declares the serial input settings of a channel group. Each method takes ChannelGroupNumber
 * first and declares NA_Exception. Most settings come as a setter and getter pair, and many use
 * enums from NA_InputSerialConfigureCommandPackage. Because this interface extends
 * NA_InputStreamConfigureCommandOperations, an implementer must also provide every inherited
 * input-stream operation.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

public interface NA_InputSerialConfigureCommandOperations extends com.sybero.CORBA.NA_CONFIGURATION.NA_InputStreamConfigureCommandOperations
{
	/**
	 * Baudrate is a double, so rates that are not whole numbers can be expressed.
	 */
	void SetInputBaudrate(int ChannelGroupNumber, double Baudrate) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	double GetInputBaudrate(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	void SetInputBitsPerWord(int ChannelGroupNumber, int BitsPerWord) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	int GetInputBitsPerWord(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	/**
	 * Each enum-valued setting from here on is a pair in which the getter returns the same enum
	 * type the setter accepts.
	 */
	void SetInputSyncAsyncMode(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnum Mode) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		SyncAsyncModeEnum GetInputSyncAsyncMode(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputBitEncoding(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnum Mode) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		BitEncodingEnum GetInputBitEncoding(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputClockMode(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnum Mode) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		ClockModeEnum GetInputClockMode(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputClockPolarity(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnum polarity) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		ClockPolarityEnum GetInputClockPolarity(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputDataPolarity(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnum polarity) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		DataPolarityEnum GetInputDataPolarity(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputBitOrder(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnum Order) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		BitOrderEnum GetInputBitOrder(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputIdlePattern(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnum Pattern)
		throws com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		IdlePatternEnum GetInputIdlePattern(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	/**
	 * The pattern bytes and bitCount travel separately. The getter returns the bytes and reports
	 * the count through the IntHolder, so callers must pass in a holder and read it after the
	 * call.
	 */
	void SetInputSyncPattern(int ChannelGroupNumber, byte[] pattern, int bitCount) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	byte[] GetInputSyncPattern(int ChannelGroupNumber, org.omg.CORBA.IntHolder bitCount) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputParity(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnum Parity) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		ParityEnum GetInputParity(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputStopBits(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnum StopBits) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.
		StopBitsEnum GetInputStopBits(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputSource(int ChannelGroupNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum Source) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum GetInputSource(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	/**
	 * GetInputInBitLock, GetInputFrameLockStatus and GetInputMaxFrameLength have no setters. They
	 * only report the channel group's current state.
	 */
	boolean GetInputInBitLock(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.FrameLockStatusEnum GetInputFrameLockStatus(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	int GetInputMaxFrameLength(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;

	void SetInputSyncPosition(int ChannelGroupNumber, com.sybero.CORBA.
		NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum Position) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum GetInputSyncPosition(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	/**
	 * Flywheel and frame-check settings are plain int word counts, not enums. Any range limits are
	 * left to the implementer.
	 */
	void SetInputSyncFlywheel(int ChannelGroupNumber, int numwords) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	int GetInputSyncFlywheel(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	void SetInputSyncFramecheck(int ChannelGroupNumber, int numwords) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
	int GetInputSyncFramecheck(int ChannelGroupNumber) throws
		com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_InputSerialConfigureCommandOperations
