/*
 * Forwards each input, stream, output and general configuration call made through
 * NA_InputOutputStreamConfigureCommand to a remote object over CORBA, so callers use plain Java
 * methods. Each method gets a request stream named after the remote operation from the inherited
 * ObjectImpl, encodes its arguments, sends it with _invoke and decodes the reply, all inside one
 * try block whose finally block hands the reply back with _releaseReply. The methods share no
 * state beyond the object reference held by ObjectImpl and the static list of repository ids. Each
 * call is a separate round trip, so the stub itself imposes no call order.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Client stub for NA_InputOutputStreamConfigureCommand.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_InputOutputStreamConfigureCommandStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONFIGURATION.NA_InputOutputStreamConfigureCommand
{

  public void SetInputStart (int instrument_number, boolean start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Declared outside the try so the finally block can release whichever reply stream was
    // obtained, whether from a normal reply or from an exception; it stays null when no reply
    // stream was ever received.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The string is the operation name carried on the wire and must match the server's operation
      // exactly; renaming the Java method alone changes nothing remotely. The true flag asks for a
      // reply, which is how NA_Exception can reach the caller.
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInputStart", true);
      $out.write_long (instrument_number);
      $out.write_boolean (start);
      // _invoke blocks until the reply arrives. A user exception raised by the server comes back
      // as ApplicationException, and a request the ORB wants sent again comes back as
      // RemarshalException; both are handled below.
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception's stream holds the marshalled exception body; storing it in $in means the
      // finally block releases this stream as well.
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // Repository ids are compared as exact strings. A reply carrying any id this operation does
      // not declare cannot be decoded here, so it is raised as MARSHAL with that id as the
      // message.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // RemarshalException means the ORB wants the request sent again; the method calls itself
      // with the same arguments, which builds and sends a fresh request. The outer finally block
      // still runs afterwards, with $in still null for this level.
      SetInputStart (instrument_number, start);
    } finally {
      // Runs on every path: success, user exception, MARSHAL and retry. When _invoke threw before
      // a reply existed, $in is null, a case the portable stub API allows here.
      _releaseReply ($in);
    }
  } // SetInputStart

  /**
   * Returns the started flag the server reports for the given instrument. The flag is decoded
   * before the finally block runs, so the reply stream is still open while it is read.
   */
  public boolean GetInputStarted (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputStarted", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
      // The reply carries only the return value, so exactly one boolean is read; reading a
      // different type here would misdecode the reply.
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry's result is returned directly, so the caller sees the value from the resent
      // request.
      return GetInputStarted (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputStarted

  /**
   * Both the instrument number and the count are sent as 32-bit CORBA longs, which match Java int
   * one for one. Zero or negative counts are sent unchanged; any rejection is left to the server,
   * through NA_Exception.
   */
  public void SetInputChannelCount (int instrument_number, int count) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInputChannelCount", true);
      $out.write_long (instrument_number);
      $out.write_long (count);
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
      SetInputChannelCount (instrument_number, count);
    } finally {
      _releaseReply ($in);
    }
  } // SetInputChannelCount

  /**
   * The count is decoded as one CORBA long and returned as is, with no range check on this side.
   */
  public int GetInputChannelCount (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputChannelCount", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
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
      return GetInputChannelCount (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputChannelCount

  /**
   * The sample time follows the instrument number as an IDL double; nothing here checks the value,
   * so NaN or an infinite value is encoded as given.
   */
  public void SetInputSampleTime (int instrument_number, double sample_time) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInputSampleTime", true);
      $out.write_long (instrument_number);
      $out.write_double (sample_time);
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
      SetInputSampleTime (instrument_number, sample_time);
    } finally {
      _releaseReply ($in);
    }
  } // SetInputSampleTime

  /**
   * Decodes the reply as a single IDL double; the unit and meaning of the value are whatever the
   * server puts in it.
   */
  public double GetInputSampleTime (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputSampleTime", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetInputSampleTime (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputSampleTime

  /**
   * Same exchange as GetInputChannelCount: one long out, one long back. Only the operation name
   * tells the server which value to return.
   */
  public int GetInputCount (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputCount", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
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
      return GetInputCount (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputCount

  /**
   * Returns the server's error count for the instrument as read from the reply; nothing is cached,
   * so each call costs a round trip.
   */
  public int GetInputErrorCount (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputErrorCount", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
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
      return GetInputErrorCount (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputErrorCount

  /**
   * Sends only the instrument number and reads nothing back. Whatever GetInputErrorCount returns
   * afterwards is up to the server, since this stub keeps no count of its own.
   */
  public void ClearInputErrorCount (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ClearInputErrorCount", true);
      $out.write_long (instrument_number);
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
      ClearInputErrorCount (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // ClearInputErrorCount

  /**
   * The memory figure comes back as a double rather than an integer, so it is decoded with
   * read_double; a read_long here would misdecode the reply.
   */
  public double GetInputBufferMemoryInUse (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputBufferMemoryInUse", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetInputBufferMemoryInUse (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputBufferMemoryInUse

  /**
   * The stream type is encoded by StreamEnumHelper after the instrument number. GetInputStreamType
   * decodes with the same helper, so the two stay consistent only while both use it.
   */
  public void SetInputStreamType (int instrument_number, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum stream_type) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetInputStreamType", true);
      $out.write_long (instrument_number);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write ($out, stream_type);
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
      // The retry sends the same enum value again in a fresh request.
      SetInputStreamType (instrument_number, stream_type);
    } finally {
      _releaseReply ($in);
    }
  } // SetInputStreamType

  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetInputStreamType (int instrument_number) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetInputStreamType", true);
      $out.write_long (instrument_number);
      $in = _invoke ($out);
      // StreamEnumHelper.read rebuilds the StreamEnum from the reply, mirroring the write in
      // SetInputStreamType.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetInputStreamType (instrument_number);
    } finally {
      _releaseReply ($in);
    }
  } // GetInputStreamType

  /**
   * The only operation here whose argument is text. The name goes out with write_string, and the
   * int read back is returned unchanged; the other stream operations take an int StreamNumber as
   * their first argument.
   */
  public int GetStreamNumber (String StreamName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStreamNumber", true);
      $out.write_string (StreamName);
      $in = _invoke ($out);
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
      // The retry encodes the same name again in the new request.
      return GetStreamNumber (StreamName);
    } finally {
      _releaseReply ($in);
    }
  } // GetStreamNumber

  /**
   * Counterpart of SetInputStart addressed by StreamNumber. The server tells the two apart only by
   * operation name, since both send a long followed by a boolean.
   */
  public void SetStart (int StreamNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetStart", true);
      $out.write_long (StreamNumber);
      $out.write_boolean (Start);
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
      SetStart (StreamNumber, Start);
    } finally {
      _releaseReply ($in);
    }
  } // SetStart

  /**
   * Reads one boolean started flag for the stream; the encoding matches GetInputStarted, and only
   * the operation name differs.
   */
  public boolean GetStarted (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStarted", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetStarted (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetStarted

  /**
   * The AutoStartEnum value is encoded by its helper after the stream number; GetAutoStart reads
   * it back through the same helper, keeping the pair in step.
   */
  public void SetAutoStart (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoStart", true);
      $out.write_long (StreamNumber);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.write ($out, AutoStart);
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
      SetAutoStart (StreamNumber, AutoStart);
    } finally {
      _releaseReply ($in);
    }
  } // SetAutoStart

  /**
   * Decodes the whole reply as one AutoStartEnum through AutoStartEnumHelper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum GetAutoStart (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAutoStart", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetAutoStart (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetAutoStart

  /**
   * Same shape as SetAutoStart but with AutoStopEnum and its own helper; mixing up the two helpers
   * would encode a value of the wrong type.
   */
  public void SetAutoStop (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoStop", true);
      $out.write_long (StreamNumber);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.write ($out, AutoStop);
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
      SetAutoStop (StreamNumber, AutoStop);
    } finally {
      _releaseReply ($in);
    }
  } // SetAutoStop

  /**
   * Reply is a single AutoStopEnum, decoded by AutoStopEnumHelper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum GetAutoStop (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAutoStop", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetAutoStop (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetAutoStop

  /**
   * SpecChannelCount is sent as a second long after the stream number, unchecked on this side.
   */
  public void SetChannelCount (int StreamNumber, int SpecChannelCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetChannelCount", true);
      $out.write_long (StreamNumber);
      $out.write_long (SpecChannelCount);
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
      SetChannelCount (StreamNumber, SpecChannelCount);
    } finally {
      _releaseReply ($in);
    }
  } // SetChannelCount

  /**
   * Returns the long the server reports for the stream.
   */
  public int GetChannelCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetChannelCount", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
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
      return GetChannelCount (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetChannelCount

  /**
   * SampleTimeIn goes out as an IDL double after the stream number; the value is not validated
   * here.
   */
  public void SetSampleTime (int StreamNumber, double SampleTimeIn) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetSampleTime", true);
      $out.write_long (StreamNumber);
      $out.write_double (SampleTimeIn);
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
      SetSampleTime (StreamNumber, SampleTimeIn);
    } finally {
      _releaseReply ($in);
    }
  } // SetSampleTime

  /**
   * Decodes one double from the reply for the given stream.
   */
  public double GetSampleTime (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetSampleTime", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetSampleTime (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetSampleTime

  /**
   * One long out and one long back; the result is not adjusted or cached.
   */
  public int GetCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetCount", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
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
      return GetCount (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetCount

  /**
   * Reads the stream's error count as a single long.
   */
  public int GetErrorCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetErrorCount", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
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
      return GetErrorCount (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetErrorCount

  /**
   * Reply carries no value; a normal return only shows the server raised no exception.
   */
  public void ClearErrorCount (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ClearErrorCount", true);
      $out.write_long (StreamNumber);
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
      ClearErrorCount (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // ClearErrorCount

  /**
   * As with the input variant, the result is a double and must be read with read_double.
   */
  public double GetBufferMemoryInUse (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetBufferMemoryInUse", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetBufferMemoryInUse (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetBufferMemoryInUse

  /**
   * Uses the same StreamEnum type and helper as the input and output variants, so one enum value
   * means the same on all three operations.
   */
  public void SetStreamType (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetStreamType", true);
      $out.write_long (StreamNumber);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write ($out, StreamType);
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
      SetStreamType (StreamNumber, StreamType);
    } finally {
      _releaseReply ($in);
    }
  } // SetStreamType

  /**
   * StreamEnumHelper decodes the reply exactly as it does in GetInputStreamType.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetStreamType (int StreamNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStreamType", true);
      $out.write_long (StreamNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetStreamType (StreamNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetStreamType

  /**
   * Sends a generation number and returns the description array. ActiveGeneration is an IntHolder
   * because an IDL out parameter cannot be a second Java return value; it must be non-null, since
   * its value is assigned after the array is decoded.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] GetStatusDescriptions (int Generation, org.omg.CORBA.IntHolder ActiveGeneration) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusDescriptions", true);
      $out.write_long (Generation);
      $in = _invoke ($out);
      // The return value comes first in the reply, ahead of out parameters, so the array has to be
      // decoded before the generation.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.read ($in);
      // Read strictly after the array in reply order; swapping the two reads would decode array
      // bytes as the generation. The holder is written only on success, so after any exception it
      // keeps whatever the caller left in it.
      ActiveGeneration.value = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry passes the same holder, so the nested call is the one that fills it.
      return GetStatusDescriptions (Generation, ActiveGeneration);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusDescriptions

  /**
   * Sends StreamNumber and Generation. The operation declares NA_WrongGeneration as a second user
   * exception, so the id check below tests two repository ids before falling back to MARSHAL.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] GetStatusValues (int StreamNumber, int Generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusValues", true);
      $out.write_long (StreamNumber);
      $out.write_long (Generation);
      $in = _invoke ($out);
      // NA_StatusValuesHelper decodes the entire array; no out value follows it in the reply.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // Each declared exception has its own id test and helper; the ids differ, so test order does
      // not matter. A newly declared exception needs its own branch, otherwise it surfaces as
      // MARSHAL.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else if (_id.equals (com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.id ()))
        throw com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry resends both numbers unchanged in a fresh request.
      return GetStatusValues (StreamNumber, Generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusValues

  /**
   * Writes the stream number, then the generation, then the RestIDs array, in that order, which
   * the server relies on to decode. It can raise the same two user exceptions as GetStatusValues.
   */
  public void ResetStatusValues (int StreamNumber, int Generation, int[] RestIDs) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetStatusValues", true);
      $out.write_long (StreamNumber);
      $out.write_long (Generation);
      // NA_StatusIndicesHelper marshals the whole int array, so the encoding of RestIDs is defined
      // by that helper rather than here.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicesHelper.write ($out, RestIDs);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else if (_id.equals (com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.id ()))
        throw com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The earlier stream is discarded, so the retry encodes all three arguments, RestIDs
      // included, again from the start.
      ResetStatusValues (StreamNumber, Generation, RestIDs);
    } finally {
      _releaseReply ($in);
    }
  } // ResetStatusValues

  /**
   * The request carries only the enum, with no number selecting an instrument, stream or output.
   * AutoRunEnum comes from the NA_ConfigureCommandPackage helpers, not the stream package.
   */
  public void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoRun", true);
      com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write ($out, autoRun);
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
      SetAutoRun (autoRun);
    } finally {
      _releaseReply ($in);
    }
  } // SetAutoRun

  /**
   * The request body is empty, since _request alone yields a complete call; the whole reply is one
   * AutoRunEnum.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAutoRun", true);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetAutoRun ();
    } finally {
      _releaseReply ($in);
    }
  } // GetAutoRun

  /**
   * Sends no arguments and reads no values. The reply is still awaited because it is the only way
   * NA_Exception can come back to the caller.
   */
  public void Reload () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("Reload", true);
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
      Reload ();
    } finally {
      _releaseReply ($in);
    }
  } // Reload

  /**
   * Output counterpart of SetStart, addressed by OutputNumber; it is encoded as a long followed by
   * a boolean.
   */
  public void SetOutputStart (int OutputNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputStart", true);
      $out.write_long (OutputNumber);
      $out.write_boolean (Start);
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
      SetOutputStart (OutputNumber, Start);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputStart

  /**
   * Reads a single boolean for the output, as GetStarted does for streams.
   */
  public boolean GetOutputStarted (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputStarted", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      boolean $result = $in.read_boolean ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputStarted (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputStarted

  /**
   * OutputNumber and ChannelCount go out as two longs, unchecked here.
   */
  public void SetOutputChannelCount (int OutputNumber, int ChannelCount) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputChannelCount", true);
      $out.write_long (OutputNumber);
      $out.write_long (ChannelCount);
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
      SetOutputChannelCount (OutputNumber, ChannelCount);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputChannelCount

  /**
   * Returns the output's channel count read as one long.
   */
  public int GetOutputChannelCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputChannelCount", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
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
      return GetOutputChannelCount (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputChannelCount

  /**
   * SampleTime is sent as an IDL double after OutputNumber.
   */
  public void SetOutputSampleTime (int OutputNumber, double SampleTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputSampleTime", true);
      $out.write_long (OutputNumber);
      $out.write_double (SampleTime);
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
      SetOutputSampleTime (OutputNumber, SampleTime);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputSampleTime

  /**
   * Decodes one double for the given output.
   */
  public double GetOutputSampleTime (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputSampleTime", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputSampleTime (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputSampleTime

  /**
   * One long out, one long back, returned unchanged.
   */
  public int GetOutputCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputCount", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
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
      return GetOutputCount (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputCount

  /**
   * Reads the output's error count as a single long.
   */
  public int GetOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputErrorCount", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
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
      return GetOutputErrorCount (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputErrorCount

  /**
   * Sends only OutputNumber; nothing is read back on success.
   */
  public void ClearOutputErrorCount (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ClearOutputErrorCount", true);
      $out.write_long (OutputNumber);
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
      ClearOutputErrorCount (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // ClearOutputErrorCount

  /**
   * The result is a double, so it is decoded with read_double like the other buffer-memory calls.
   */
  public double GetOutputBufferMemoryInUse (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputBufferMemoryInUse", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      double $result = $in.read_double ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputBufferMemoryInUse (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputBufferMemoryInUse

  /**
   * Encodes the same StreamEnum type through StreamEnumHelper after OutputNumber.
   */
  public void SetOutputStreamType (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputStreamType", true);
      $out.write_long (OutputNumber);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write ($out, StreamType);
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
      SetOutputStreamType (OutputNumber, StreamType);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputStreamType

  /**
   * StreamEnumHelper decodes the reply, matching SetOutputStreamType.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum GetOutputStreamType (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputStreamType", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputStreamType (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputStreamType

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_InputOutputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_InputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_OutputStreamConfigureCommand:1.0"};

  /**
   * Returns a clone because __ids is one static array shared by every stub instance; a caller that
   * edits the returned copy cannot change the ids reported by any stub.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_InputOutputStreamConfigureCommandStub
