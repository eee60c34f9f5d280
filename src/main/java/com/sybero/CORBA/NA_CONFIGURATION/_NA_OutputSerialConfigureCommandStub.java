/*
 * Turns local Java calls into remote CORBA requests on one object reference, using the ORB
 * delegate that ObjectImpl holds. Each method names its operation with _request, marshals its
 * arguments into the request stream, sends it with _invoke and unmarshals the reply. One local
 * stream variable is shared by the normal path and the exception path, so the finally block hands
 * back whichever reply stream was actually received. Output-level operations are addressed by an
 * output number, stream-level ones by a stream number, and a few whole-configuration operations
 * take no address at all. The stub keeps no state of its own beyond the inherited delegate and the
 * static repository id list returned by _ids, so its methods can be called in any order.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Client stub for NA_OutputSerialConfigureCommand.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_OutputSerialConfigureCommandStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand
{

  /**
   * Sends SetOutputBaudrate as a two-way request and returns only once the server's reply arrives,
   * so the caller learns whether the server accepted or refused the setting before going on. For
   * SetOutputBaudrate(1, 9600.0) the body is a 4-byte IDL long 1 followed by an 8-byte IDL double
   * 9600.0. No range check is made on either value here, so an unsuitable rate is refused only if
   * the server raises NA_Exception.
   */
  public void SetOutputBaudrate (int OutputNumber, double Baudrate) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    // Starts as null and is later set either to the normal reply or to the exception's reply
    // stream, so the finally block releases exactly the stream that was received; if _request or
    // _invoke fails before any reply exists, it stays null.
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The true flag asks for a response, which makes this a synchronous two-way call; without it
      // no reply and no user exception would ever come back to this method.
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputBaudrate", true);
      // The write order must match the operation's IDL parameter order, because the server reads
      // the body by position and no field names are sent; swapping these two writes would make the
      // server misread the bytes.
      $out.write_long (OutputNumber);
      $out.write_double (Baudrate);
      // Blocks until the reply arrives. A declared exception from the server surfaces as
      // ApplicationException and a demand to resend as RemarshalException, and both are handled
      // below; CORBA system exceptions are not caught and reach the caller unchanged.
      $in = _invoke ($out);
      // Nothing is read from the reply, because the operation returns void and has no out or inout
      // parameters.
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      // The exception's own stream replaces $in, so that the helper reads the exception body from
      // it and the finally block releases this stream rather than a null one.
      $in = $ex.getInputStream ();
      // The repository id is read before any body data and is the only thing that tells which
      // declared exception the server raised.
      String _id = $ex.getId ();
      // NA_Exception is the only exception this operation declares, so it is the only id compared;
      // for any other id the body is left unread and the id string becomes the message of the
      // MARSHAL system exception.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The ORB demands that the request be marshalled again and resent, so the whole call is
      // rebuilt from the original arguments by calling the method itself; when that call returns
      // normally this one falls through to finally and returns too.
      SetOutputBaudrate (OutputNumber, Baudrate);
    } finally {
      // Runs on every exit path, including both rethrow branches and after a retry, so the reply
      // buffer is handed back to the ORB; it is reached even when $in is still null because
      // nothing was received.
      _releaseReply ($in);
    }
  } // SetOutputBaudrate

  /**
   * Asks the server for the rate of one output and returns the double read from the reply body,
   * which holds nothing else because the operation has no out parameters. With output number 3 the
   * request body is a single 4-byte long 3 and the reply body a single 8-byte double.
   */
  public double GetOutputBaudrate (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputBaudrate", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // The result is read only after _invoke has returned a normal reply; reading a type here
      // other than the one the server writes would misread the reply bytes.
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
      // The retried call's value is returned directly, so a successful resend gives the caller the
      // same kind of result as a first attempt would.
      return GetOutputBaudrate (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputBaudrate

  /**
   * Sends the word width for one output as two consecutive IDL longs, the output number first;
   * SetOutputBitsPerWord(0, 8) produces the longs 0 and 8. Any int, including zero or a negative
   * number, is sent unchanged, and only the server decides whether it is acceptable.
   */
  public void SetOutputBitsPerWord (int OutputNumber, int BitsPerWord) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputBitsPerWord", true);
      $out.write_long (OutputNumber);
      $out.write_long (BitsPerWord);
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
      // Resends with the same two ints; a void operation has nothing to hand back after the retry
      // completes.
      SetOutputBitsPerWord (OutputNumber, BitsPerWord);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputBitsPerWord

  /**
   * Returns the word width reported for one output, decoded from a 32-bit IDL long straight into a
   * Java int, so the whole int range can come back and no bounds are applied on this side.
   */
  public int GetOutputBitsPerWord (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputBitsPerWord", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // Java int and IDL long are both 32 bits, so the value is taken over without widening or
      // truncation.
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
      return GetOutputBitsPerWord (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputBitsPerWord

  /**
   * Sends a mode choice for one output after its number. The enum is encoded by
   * SyncAsyncModeEnumHelper, so its wire form is fixed by that helper and has to agree with what
   * the server decodes for this operation.
   */
  public void SetOutputSyncAsyncMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum SyncAsyncMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputSyncAsyncMode", true);
      $out.write_long (OutputNumber);
      // The helper writes the enum in second place because that is its position in the operation
      // signature; moving this line before the output number would change the meaning of both
      // values on the server.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.write ($out, SyncAsyncMode);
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
      // The same enum instance is passed to the retry, so the resent request carries exactly the
      // mode the caller chose.
      SetOutputSyncAsyncMode (OutputNumber, SyncAsyncMode);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputSyncAsyncMode

  /**
   * Reads the mode of one output back through the same helper that SetOutputSyncAsyncMode writes
   * with, so a value set through this stub and then read back passes through matching encode and
   * decode code.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum GetOutputSyncAsyncMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputSyncAsyncMode", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // The helper turns the reply's encoding into a SyncAsyncModeEnum instance; how it treats a
      // value it does not know is decided inside the helper, not in this method.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputSyncAsyncMode (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputSyncAsyncMode

  /**
   * Sends the bit encoding for one output as the output number followed by a BitEncodingEnum
   * written by its helper; the request carries nothing else, and the method returns once the
   * server's empty reply arrives.
   */
  public void SetOutputBitEncoding (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum BitEncoding) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputBitEncoding", true);
      $out.write_long (OutputNumber);
      // Encoding the enum is delegated to BitEncodingEnumHelper so that this stub and the matching
      // getter share one definition of its wire form.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.write ($out, BitEncoding);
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
      SetOutputBitEncoding (OutputNumber, BitEncoding);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputBitEncoding

  /**
   * Returns the bit encoding the server reports for one output, decoded by BitEncodingEnumHelper
   * from a reply whose body carries just that one value.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum GetOutputBitEncoding (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputBitEncoding", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // Only one value is read because the operation's reply has no out parameters after the
      // result.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputBitEncoding (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputBitEncoding

  /**
   * Sends the clock mode for one output; the body is the output number as an IDL long, then a
   * ClockModeEnum in whatever form ClockModeEnumHelper writes.
   */
  public void SetOutputClockMode (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockMode) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputClockMode", true);
      $out.write_long (OutputNumber);
      // The helper call must stay after the output number write, because the server reads both
      // arguments purely by position.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.write ($out, ClockMode);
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
      SetOutputClockMode (OutputNumber, ClockMode);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputClockMode

  /**
   * Returns the clock mode of one output as decoded by ClockModeEnumHelper; a NA_Exception raised
   * by the server, for example for an output number it does not accept, is rethrown as that type
   * instead of a value being returned.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum GetOutputClockMode (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputClockMode", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // The decoded enum comes from the reply stream obtained from _invoke, which the finally
      // block releases after the return value is built.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputClockMode (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputClockMode

  /**
   * Sends the clock polarity for one output, written as the output number and then a
   * ClockPolarityEnum through its helper; the call returns nothing and ends when the reply
   * arrives.
   */
  public void SetOutputClockPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputClockPolarity", true);
      $out.write_long (OutputNumber);
      // ClockPolarityEnumHelper alone fixes how the polarity is laid out on the wire; this method
      // adds no checks of its own.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.write ($out, ClockPolarity);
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
      SetOutputClockPolarity (OutputNumber, ClockPolarity);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputClockPolarity

  /**
   * Returns the clock polarity the server reports for one output, built by ClockPolarityEnumHelper
   * from the reply.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum GetOutputClockPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputClockPolarity", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // Retries with the same output number and passes back the enum the retried call returns.
      return GetOutputClockPolarity (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputClockPolarity

  /**
   * Sends the data polarity for one output; the request body is the output number followed by the
   * DataPolarityEnum written by its helper.
   */
  public void SetOutputDataPolarity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputDataPolarity", true);
      $out.write_long (OutputNumber);
      // The enum must follow the output number to match the parameter order of the
      // SetOutputDataPolarity operation.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnumHelper.write ($out, DataPolarity);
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
      SetOutputDataPolarity (OutputNumber, DataPolarity);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputDataPolarity

  /**
   * Returns the data polarity the server reports for one output, as decoded by
   * DataPolarityEnumHelper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum GetOutputDataPolarity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputDataPolarity", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // Read from the normal reply only; when the server answers with an exception this line is
      // skipped and the exception branch reads the exception's stream instead.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputDataPolarity (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputDataPolarity

  /**
   * Sends the bit order for one output, written as the output number and then a BitOrderEnum
   * through its helper, and returns once the server acknowledges.
   */
  public void SetOutputBitOrder (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrder) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputBitOrder", true);
      $out.write_long (OutputNumber);
      // The helper writes the enum after the long, matching the order in which the server
      // unmarshals the two parameters.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnumHelper.write ($out, BitOrder);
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
      SetOutputBitOrder (OutputNumber, BitOrder);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputBitOrder

  /**
   * Returns the bit order of one output, decoded by BitOrderEnumHelper from a reply that carries
   * only this value.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum GetOutputBitOrder (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputBitOrder", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputBitOrder (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputBitOrder

  /**
   * Sends the idle pattern choice for one output; the body is the output number followed by an
   * IdlePatternEnum written by its helper.
   */
  public void SetOutputIdlePattern (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum IdlePattern) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputIdlePattern", true);
      $out.write_long (OutputNumber);
      // As with every enum argument in this stub, the encoding is left to the type's helper so
      // that the getter and setter use the same format.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnumHelper.write ($out, IdlePattern);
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
      SetOutputIdlePattern (OutputNumber, IdlePattern);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputIdlePattern

  /**
   * Returns the idle pattern choice the server reports for one output, built by
   * IdlePatternEnumHelper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum GetOutputIdlePattern (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputIdlePattern", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputIdlePattern (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputIdlePattern

  /**
   * Sends the parity setting for one output as the output number followed by a ParityEnum through
   * its helper; nothing comes back except success or an exception.
   */
  public void SetOutputParity (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum Parity) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputParity", true);
      $out.write_long (OutputNumber);
      // The helper writes the parity value second, the position the server expects for this
      // operation.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnumHelper.write ($out, Parity);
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
      SetOutputParity (OutputNumber, Parity);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputParity

  /**
   * Returns the parity setting of one output, decoded by ParityEnumHelper from the reply body.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum GetOutputParity (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputParity", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputParity (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputParity

  /**
   * Sends the stop bit setting for one output; the setting is a StopBitsEnum rather than a number,
   * so only the values that type offers can be sent.
   */
  public void SetOutputStopBits (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum StopBits) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputStopBits", true);
      $out.write_long (OutputNumber);
      // StopBitsEnumHelper writes the value after the output number, matching the operation's
      // parameter order.
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnumHelper.write ($out, StopBits);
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
      SetOutputStopBits (OutputNumber, StopBits);
    } finally {
      _releaseReply ($in);
    }
  } // SetOutputStopBits

  /**
   * Returns the stop bit setting of one output as a StopBitsEnum decoded by its helper.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum GetOutputStopBits (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputStopBits", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum $result = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnumHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetOutputStopBits (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // GetOutputStopBits

  /**
   * Sends the start flag for one output: the output number as an IDL long, then the flag as a
   * single-octet IDL boolean. Each call is its own request, so a state read later through
   * GetOutputStarted reflects whatever the server holds at that later moment.
   */
  public void SetOutputStart (int OutputNumber, boolean Start) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // The operation name must match the server's name exactly; the setter is SetOutputStart
      // while its getter is GetOutputStarted, and a mismatch would be rejected at the server.
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputStart", true);
      $out.write_long (OutputNumber);
      // The flag is sent as given, so SetOutputStart(2, false) writes the long 2 and then a false
      // octet.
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
   * Returns the started state of one output as the single IDL boolean in the reply body.
   */
  public boolean GetOutputStarted (int OutputNumber) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetOutputStarted", true);
      $out.write_long (OutputNumber);
      $in = _invoke ($out);
      // The boolean is the only reply value; this operation has no out parameters after the
      // result.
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
   * Sends the channel count for one output as two IDL longs, output number first;
   * SetOutputChannelCount(1, 4) writes 1 then 4, and zero or negative counts are passed on
   * unchanged.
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
   * Returns the channel count the server reports for one output, read as an IDL long into a Java
   * int.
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
   * Sends the sample time for one output as an IDL long followed by an IDL double; the double is
   * sent unchanged, so rounding, zero or negative values are dealt with only by the server.
   */
  public void SetOutputSampleTime (int OutputNumber, double SampleTime) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputSampleTime", true);
      $out.write_long (OutputNumber);
      // The double follows the output number in the body, matching the SetOutputSampleTime
      // parameter order.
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
   * Returns the sample time of one output as the 8-byte IDL double found in the reply.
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
   * Sends an output number and returns the single IDL long the server puts in the reply body for
   * GetOutputCount.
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
   * Returns the error count the server holds for one output, read as an IDL long; it stays
   * unchanged until ClearOutputErrorCount is sent for the same output.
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
   * Sends the output number alone and reads nothing back; success means only that the server
   * raised no exception.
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
      // Resending repeats the clear on the server, which is harmless for a reset to a fixed state
      // but worth keeping in mind if the operation ever gains side effects.
      ClearOutputErrorCount (OutputNumber);
    } finally {
      _releaseReply ($in);
    }
  } // ClearOutputErrorCount

  /**
   * Returns the buffer memory figure for one output as an IDL double; the unit of the value is set
   * by the server and is not visible here.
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
   * Sends the stream type for one output using StreamEnum from NA_StreamConfigureCommandPackage,
   * the same type the stream-level SetStreamType takes, so both operations share one encoding
   * through StreamEnumHelper.
   */
  public void SetOutputStreamType (int OutputNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetOutputStreamType", true);
      $out.write_long (OutputNumber);
      // StreamEnumHelper writes the value after the output number, as the parameter order
      // requires.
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
   * Returns the stream type of one output, decoded with the same StreamEnumHelper that
   * GetStreamType uses for stream numbers.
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

  /**
   * Sends a name and returns the IDL long the server replies with. In CDR a string is a 4-byte
   * length that counts the trailing NUL, followed by the characters and that NUL, so the name "S1"
   * is sent as length 3, then S, 1 and a zero byte.
   */
  public int GetStreamNumber (String StreamName) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStreamNumber", true);
      // The name is the only argument and is passed to the stream as given; the stub does not trim
      // it or check it against anything.
      $out.write_string (StreamName);
      $in = _invoke ($out);
      // The result is an IDL long read straight into a Java int, of the same type as the
      // StreamNumber parameters of the stream-level operations below.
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
      return GetStreamNumber (StreamName);
    } finally {
      _releaseReply ($in);
    }
  } // GetStreamNumber

  /**
   * Sends the start flag for one stream as an IDL long and a one-octet IDL boolean; it works like
   * SetOutputStart but is addressed by stream number and uses the operation name SetStart.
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
   * Returns the started state of one stream as the IDL boolean in the reply body.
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
   * Sends the automatic start setting for one stream; the body is the stream number followed by an
   * AutoStartEnum written by its helper from NA_StreamConfigureCommandPackage.
   */
  public void SetAutoStart (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoStart", true);
      $out.write_long (StreamNumber);
      // The helper writes the enum after the stream number, the position the server reads it from.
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
   * Returns the automatic start setting of one stream, decoded by AutoStartEnumHelper.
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
   * Sends the automatic stop setting for one stream as the stream number followed by an
   * AutoStopEnum through its helper.
   */
  public void SetAutoStop (int StreamNumber, com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoStop", true);
      $out.write_long (StreamNumber);
      // AutoStopEnumHelper fixes the wire form; this method only puts it in second place.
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
   * Returns the automatic stop setting of one stream, as an AutoStopEnum built by its helper.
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
   * Sends a channel count for one stream as two IDL longs, stream number first; SetChannelCount(5,
   * 16) writes 5 then 16, and the count is not checked here.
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
   * Returns the channel count of one stream as an IDL long read into a Java int.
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
   * Sends the sample time for one stream as an IDL long followed by an 8-byte IDL double, sent
   * exactly as the caller passed it.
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
   * Returns the sample time of one stream as the IDL double in the reply.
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
   * Sends a stream number and returns the single IDL long the server puts in the reply for
   * GetCount.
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
   * Returns the error count held for one stream, read as an IDL long; it is reset only through
   * ClearErrorCount for the same stream number.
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
   * Sends just the stream number and reads nothing back; the call completes when the server's
   * empty reply arrives.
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
   * Returns the buffer memory figure for one stream as an IDL double read from the reply.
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
   * Sends the stream type for one stream; the body is the stream number and then a StreamEnum
   * written by StreamEnumHelper, the same helper SetOutputStreamType uses.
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
   * Returns the stream type of one stream, built from the reply by StreamEnumHelper.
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
   * The only operation here with an out parameter: it sends the generation number, then reads the
   * description array and afterwards the active generation into the caller's IntHolder.
   * ActiveGeneration must not be null, because its value is assigned after the reply is read; on
   * any exception the holder is left as it was.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] GetStatusDescriptions (int Generation, org.omg.CORBA.IntHolder ActiveGeneration) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusDescriptions", true);
      // Only Generation is written; the holder is an out parameter, so its current value is never
      // sent to the server.
      $out.write_long (Generation);
      $in = _invoke ($out);
      // The array is read first because the operation result always comes before out parameters in
      // the reply body; reading the long first would misread both values.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.read ($in);
      // Filled only after the result array was decoded, so if decoding the array fails the holder
      // keeps its old value.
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
      // The same holder object goes to the retry, so the out value still lands in the caller's
      // IntHolder after a resend.
      return GetStatusDescriptions (Generation, ActiveGeneration);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusDescriptions

  /**
   * Sends a stream number and a generation number as two IDL longs and returns the status value
   * array decoded by NA_StatusValuesHelper. Unlike most operations here it declares a second
   * exception, NA_WrongGeneration, which the server can raise in place of a result.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] GetStatusValues (int StreamNumber, int Generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusValues", true);
      $out.write_long (StreamNumber);
      $out.write_long (Generation);
      $in = _invoke ($out);
      // The array is the whole reply body; its length is whatever the helper decodes, and nothing
      // here checks it against the description array from GetStatusDescriptions.
      com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] $result = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      // NA_Exception is compared first and NA_WrongGeneration second; each is read from the
      // exception stream by its own helper and rethrown as its declared type, and only an id
      // matching neither becomes MARSHAL.
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else if (_id.equals (com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.id ()))
        throw com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      return GetStatusValues (StreamNumber, Generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusValues

  /**
   * Sends a stream number, a generation number and an int array of indices, in that order, and
   * reads no result. Like GetStatusValues it can be refused with NA_WrongGeneration, which is
   * rethrown to the caller as that type.
   */
  public void ResetStatusValues (int StreamNumber, int Generation, int[] RestIDs) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetStatusValues", true);
      $out.write_long (StreamNumber);
      $out.write_long (Generation);
      // The array goes last and is written by NA_StatusIndicesHelper, which decides its wire form;
      // the array itself is passed as given without checks here.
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
      // The same array reference is passed to the retry, so changes the caller makes to it before
      // the resend would go out in the second request.
      ResetStatusValues (StreamNumber, Generation, RestIDs);
    } finally {
      _releaseReply ($in);
    }
  } // ResetStatusValues

  /**
   * Sends one whole-configuration setting with no output or stream number; the body holds only the
   * AutoRunEnum written by its helper from NA_ConfigureCommandPackage.
   */
  public void SetAutoRun (com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("SetAutoRun", true);
      // Because there is no address argument, the enum is the first and only value in the body.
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
   * Sends a request with an empty body and returns the AutoRunEnum decoded from the reply.
   */
  public com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum GetAutoRun () throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetAutoRun", true);
      // No arguments are written, so the stream from _request goes to _invoke unchanged.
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
   * Sends a request with no arguments and reads no result; the caller learns only whether it
   * succeeded, through the absence of NA_Exception.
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
      // A resend issues the reload request again from scratch, since there are no arguments to
      // rebuild.
      Reload ();
    } finally {
      _releaseReply ($in);
    }
  } // Reload

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_OutputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  /**
   * Returns a new copy of the four repository ids each time, with this stub's own interface first,
   * so a caller that changes the returned array cannot alter the static list seen by later calls.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_OutputSerialConfigureCommandStub
