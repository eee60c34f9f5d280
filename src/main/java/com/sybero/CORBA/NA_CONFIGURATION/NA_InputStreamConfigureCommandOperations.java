package com.sybero.CORBA.NA_CONFIGURATION;

import com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum;

/**
         * The client stores a NA_InputStreamConfigureCommand CORBA
         * reference for each instrument installed on the NA_Server.
         * 
         */
public interface NA_InputStreamConfigureCommandOperations extends NA_StreamConfigureCommandOperations
{

  /**
   * Start can be specified as true or false<br>
   * <b>true</b> - Start streaming<br>
   * <b>false</b> - Stop streaming<br>
   * Start = <b>true</b> will also start the streaming
   * command if it isn't already running. The parameters of
   * the streaming command will be the ones set at the time
   * the streaming command was started<br>
   * 
   * Start = <b>false</b> will stop the streaming command.
   * If streaming is already stopped, then this command will
   * do nothing<br>
   * 
   * <b>SIDE EFFECTS</b><br>
   * The streaming data will be placed in the
   * SB_StreamInputBuffer structure.<br>
   * <br>
   */
  void SetInputStart(int instrument_number, boolean start) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * If this method returns <b>true</b>, the streaming
   * command is currently running<br>
   */
  boolean GetInputStarted(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Sets the count of the streaming channels to acquire.<br>
   */
  void SetInputChannelCount(int instrument_number, int count) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the count of the streaming channels to be
   * acquired<br>
   */
  int GetInputChannelCount(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Streaming will collect data samples every sample_time.<br>
   */
  void SetInputSampleTime(int instrument_number, double sample_time) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the time of the streamed samples. ie.
   * sample_time = 0.001 = 1ms = 1000Hz<br>
   * <br>
   * The streamer will sample all channels
   * simultaneously<br>
   */
  double GetInputSampleTime(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the number of streaming_datablock's that have
   * been collected by the streamer and placed into the
   * SB_StreamInputBuffer<br>
   * <br>
   * <b>Note:</b> The streamer will overwrite old data if the
   * SB_StreamInputBuffer is not emptied<br>
   * <br>
   * The streamer will log errors to the error handling<br>
   */
  int GetInputCount(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the number of streaming errors that have occurred
   * since either the streaming command was started or since
   * ClearInputErrorCount() has been called.<br>
   * <br>
   * <b>Note:</b> The streamer will log errors to the error
   * handling<br>
   */
  int GetInputErrorCount(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Clear the error count which is displayed by
   * GetInputErrorCount()<br>
   */
  void ClearInputErrorCount(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the percentage of the acquisition buffer which has
   * been utilized since the acquisition was started or the
   * last SB_StreamInputBuffer was emptied<br>
   * 
   * For instance, 50.00 means that 50% of the buffer has been
   * placed in the SB_StreamInputBuffer<br>
   */
  double GetInputBufferMemoryInUse(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Set the type of streaming to ai (Analog Input) or di
   * (Digital Input).<br>
   * 
   * <b>Note:</b>The instrument channel count only applies to
   * channels of this type<br>
   */
  void SetInputStreamType(int instrument_number, StreamEnum stream_type) throws com.sybero.CORBA.NA_CORBA.NA_Exception;

  /**
   * Returns the type of streaming to ai (Analog Input) or di
   * (Digital Input)<br>
   */
  StreamEnum GetInputStreamType(int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception;
} // interface NA_InputStreamConfigureCommandOperations
