/*
 * Dispatches incoming remote requests on this servant to the Java methods for serial-input,
 * input-stream, stream and general configuration operations. A static table turns each operation
 * name into an index. _invoke switches on that index to read the arguments from the request
 * stream, call the abstract method a concrete subclass supplies, and write the reply through the
 * ResponseHandler. The name table, the case labels and the order in which each case reads and
 * writes values form the wire contract with the client side, so all three must change together.
 * _ids reports the four repository IDs the servant answers to.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Server skeleton for NA_InputSerialConfigureCommand.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_InputSerialConfigureCommandImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommand, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Holds no instance state. Everything a request needs lives in the locals of _invoke, and the
   * only shared data are the static _methods table and the __ids array.
   */
  public _NA_InputSerialConfigureCommandImplBase ()
  {
  }

  /**
   * Maps each operation name that can arrive in a request to the case number that _invoke switches
   * on. Lookups are exact and case-sensitive, so a request for "setInputBaudrate" misses and is
   * rejected as BAD_OPERATION. The table is written only during class initialization and read on
   * every request afterwards.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  /**
   * Runs once, at class initialization, before any request can reach _invoke, and fills 70 entries
   * numbered 0 to 69 with no gaps. If a name were put twice, only the later index would be kept,
   * leaving the earlier case unreachable. A new operation needs both an entry here and a matching
   * case label.
   */
  static
  {
    // Indices 0 to 34 are the serial-input operations. Each setter comes just before its getter,
    // and every one of them takes a channel group number as its first argument.
    _methods.put ("SetInputBaudrate", Integer.valueOf (0));
    _methods.put ("GetInputBaudrate", Integer.valueOf (1));
    _methods.put ("SetInputBitsPerWord", Integer.valueOf (2));
    _methods.put ("GetInputBitsPerWord", Integer.valueOf (3));
    _methods.put ("SetInputSyncAsyncMode", Integer.valueOf (4));
    _methods.put ("GetInputSyncAsyncMode", Integer.valueOf (5));
    _methods.put ("SetInputBitEncoding", Integer.valueOf (6));
    _methods.put ("GetInputBitEncoding", Integer.valueOf (7));
    _methods.put ("SetInputClockMode", Integer.valueOf (8));
    _methods.put ("GetInputClockMode", Integer.valueOf (9));
    _methods.put ("SetInputClockPolarity", Integer.valueOf (10));
    _methods.put ("GetInputClockPolarity", Integer.valueOf (11));
    _methods.put ("SetInputDataPolarity", Integer.valueOf (12));
    _methods.put ("GetInputDataPolarity", Integer.valueOf (13));
    _methods.put ("SetInputBitOrder", Integer.valueOf (14));
    _methods.put ("GetInputBitOrder", Integer.valueOf (15));
    _methods.put ("SetInputIdlePattern", Integer.valueOf (16));
    _methods.put ("GetInputIdlePattern", Integer.valueOf (17));
    _methods.put ("SetInputSyncPattern", Integer.valueOf (18));
    _methods.put ("GetInputSyncPattern", Integer.valueOf (19));
    _methods.put ("SetInputParity", Integer.valueOf (20));
    _methods.put ("GetInputParity", Integer.valueOf (21));
    _methods.put ("SetInputStopBits", Integer.valueOf (22));
    _methods.put ("GetInputStopBits", Integer.valueOf (23));
    _methods.put ("SetInputSource", Integer.valueOf (24));
    _methods.put ("GetInputSource", Integer.valueOf (25));
    // Indices 26 to 28 are read-only and have no setter partner, so after them the pairs start at
    // an odd index (SetInputSyncPosition is 29).
    _methods.put ("GetInputInBitLock", Integer.valueOf (26));
    _methods.put ("GetInputFrameLockStatus", Integer.valueOf (27));
    _methods.put ("GetInputMaxFrameLength", Integer.valueOf (28));
    _methods.put ("SetInputSyncPosition", Integer.valueOf (29));
    _methods.put ("GetInputSyncPosition", Integer.valueOf (30));
    _methods.put ("SetInputSyncFlywheel", Integer.valueOf (31));
    _methods.put ("GetInputSyncFlywheel", Integer.valueOf (32));
    _methods.put ("SetInputSyncFramecheck", Integer.valueOf (33));
    _methods.put ("GetInputSyncFramecheck", Integer.valueOf (34));
    // From 35 to 46 the case comments name NA_InputStreamConfigureCommand, and each of these
    // operations takes an instrument number first.
    _methods.put ("SetInputStart", Integer.valueOf (35));
    _methods.put ("GetInputStarted", Integer.valueOf (36));
    _methods.put ("SetInputChannelCount", Integer.valueOf (37));
    _methods.put ("GetInputChannelCount", Integer.valueOf (38));
    _methods.put ("SetInputSampleTime", Integer.valueOf (39));
    _methods.put ("GetInputSampleTime", Integer.valueOf (40));
    _methods.put ("GetInputCount", Integer.valueOf (41));
    _methods.put ("GetInputErrorCount", Integer.valueOf (42));
    _methods.put ("ClearInputErrorCount", Integer.valueOf (43));
    _methods.put ("GetInputBufferMemoryInUse", Integer.valueOf (44));
    _methods.put ("SetInputStreamType", Integer.valueOf (45));
    _methods.put ("GetInputStreamType", Integer.valueOf (46));
    // From 47 to 66 the case comments name NA_StreamConfigureCommand. GetStreamNumber is the only
    // one here that takes a name instead of a number.
    _methods.put ("GetStreamNumber", Integer.valueOf (47));
    _methods.put ("SetStart", Integer.valueOf (48));
    _methods.put ("GetStarted", Integer.valueOf (49));
    _methods.put ("SetAutoStart", Integer.valueOf (50));
    _methods.put ("GetAutoStart", Integer.valueOf (51));
    _methods.put ("SetAutoStop", Integer.valueOf (52));
    _methods.put ("GetAutoStop", Integer.valueOf (53));
    _methods.put ("SetChannelCount", Integer.valueOf (54));
    _methods.put ("GetChannelCount", Integer.valueOf (55));
    _methods.put ("SetSampleTime", Integer.valueOf (56));
    _methods.put ("GetSampleTime", Integer.valueOf (57));
    _methods.put ("GetCount", Integer.valueOf (58));
    _methods.put ("GetErrorCount", Integer.valueOf (59));
    _methods.put ("ClearErrorCount", Integer.valueOf (60));
    _methods.put ("GetBufferMemoryInUse", Integer.valueOf (61));
    _methods.put ("SetStreamType", Integer.valueOf (62));
    _methods.put ("GetStreamType", Integer.valueOf (63));
    // Indices 64 to 66 deal with status records that carry a generation number. Only cases 65 and
    // 66 also catch NA_WrongGeneration.
    _methods.put ("GetStatusDescriptions", Integer.valueOf (64));
    _methods.put ("GetStatusValues", Integer.valueOf (65));
    _methods.put ("ResetStatusValues", Integer.valueOf (66));
    // The last three entries take no channel, instrument or stream number at all.
    _methods.put ("SetAutoRun", Integer.valueOf (67));
    _methods.put ("GetAutoRun", Integer.valueOf (68));
    _methods.put ("Reload", Integer.valueOf (69));
  }

  /**
   * Entry point for every request on this servant. $method is the operation name, in is positioned
   * at the first argument, and $rh creates the reply stream. Returns the stream that holds either
   * the normal reply or the exception reply.
   */
  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Stays null only until a case assigns it. Every case either assigns a reply stream or throws,
    // so the value returned at the end is never null.
    org.omg.CORBA.portable.OutputStream out = null;
    // Example: "GetInputParity" yields Integer 21, which selects case 21 below, which reads one
    // long and writes one ParityEnum.
    Integer __method = _methods.get ($method);
    // An unknown name is reported with minor code 0 and COMPLETED_MAYBE. This happens before any
    // argument is read, so the request stream is left untouched.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    // Each case reads its arguments in declaration order because the encoding is positional:
    // reading a double where the client wrote a long would shift every later field. The servant
    // method is always called before createReply, so a declared exception thrown by it can still
    // start an exception reply instead.
    switch (__method.intValue ())
    {
      case 0:  // NA_InputSerialConfigureCommand/SetInputBaudrate
      {
        // Only NA_Exception is caught here. Any unchecked exception from the servant propagates
        // out of _invoke and is not turned into a reply by this class.
        try {
          // IDL long maps to a 32-bit Java int. The channel group number is always read first in
          // the serial-input operations, so the client must send it first.
          int ChannelGroupNumber = in.read_long ();
          // Read as an IDL double, so a rate such as 9600.0 or a fractional value arrives
          // unchanged, without rounding to an integer.
          double Baudrate = in.read_double ();
          this.SetInputBaudrate (ChannelGroupNumber, Baudrate);
          // This is a void operation, so the normal reply has no body and only tells the client
          // that the call completed.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // On this path createReply was never called, so exactly one reply stream exists per
          // request: either the normal one or this exception one.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_InputSerialConfigureCommand/GetInputBaudrate
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // The getter runs before the reply is created, so if it throws, no partly written normal
          // reply is left behind.
          double $result = this.GetInputBaudrate (ChannelGroupNumber);
          out = $rh.createReply ();
          // The body of this reply is exactly one double, which the client reads back as the
          // result of GetInputBaudrate.
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_InputSerialConfigureCommand/SetInputBitsPerWord
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Bits per word travels as a plain 32-bit int. No range is checked at this point, so 0,
          // a negative number or any large value reaches SetInputBitsPerWord unchanged.
          int BitsPerWord = in.read_long ();
          this.SetInputBitsPerWord (ChannelGroupNumber, BitsPerWord);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_InputSerialConfigureCommand/GetInputBitsPerWord
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          int $result = this.GetInputBitsPerWord (ChannelGroupNumber);
          out = $rh.createReply ();
          // Written as an IDL long, mirroring how case 2 reads the same quantity.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_InputSerialConfigureCommand/SetInputSyncAsyncMode
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Enum arguments are decoded by the Helper for their own type. No further check is made
          // here before the value is handed to the servant.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnum Mode = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.read (in);
          this.SetInputSyncAsyncMode (ChannelGroupNumber, Mode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_InputSerialConfigureCommand/GetInputSyncAsyncMode
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnum $result = this.GetInputSyncAsyncMode (ChannelGroupNumber);
          out = $rh.createReply ();
          // The result is encoded by the same Helper that decodes the argument in case 4, so a
          // value set there comes back in the same encoding.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_InputSerialConfigureCommand/SetInputBitEncoding
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // The local is named Mode as in case 4, but its type is BitEncodingEnum. Only the
          // declared type decides which helper reads it.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnum Mode = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnumHelper.read (in);
          this.SetInputBitEncoding (ChannelGroupNumber, Mode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_InputSerialConfigureCommand/GetInputBitEncoding
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnum $result = this.GetInputBitEncoding (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitEncodingEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_InputSerialConfigureCommand/SetInputClockMode
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Reusing the local name Mode compiles because each case body is wrapped in its own
          // braces, which scope its locals to that case.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnum Mode = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnumHelper.read (in);
          this.SetInputClockMode (ChannelGroupNumber, Mode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_InputSerialConfigureCommand/GetInputClockMode
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnum $result = this.GetInputClockMode (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockModeEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_InputSerialConfigureCommand/SetInputClockPolarity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Cases 10 and 12 both use a local named polarity, but their types differ:
          // ClockPolarityEnum here and DataPolarityEnum in case 12, each with its own helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnum polarity = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnumHelper.read (in);
          this.SetInputClockPolarity (ChannelGroupNumber, polarity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_InputSerialConfigureCommand/GetInputClockPolarity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnum $result = this.GetInputClockPolarity (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ClockPolarityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_InputSerialConfigureCommand/SetInputDataPolarity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnum polarity = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnumHelper.read (in);
          this.SetInputDataPolarity (ChannelGroupNumber, polarity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_InputSerialConfigureCommand/GetInputDataPolarity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnum $result = this.GetInputDataPolarity (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.DataPolarityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_InputSerialConfigureCommand/SetInputBitOrder
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Order follows the same pattern as the other enum setters: group number, then one enum
          // value, then a void reply.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnum Order = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnumHelper.read (in);
          this.SetInputBitOrder (ChannelGroupNumber, Order);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 15:  // NA_InputSerialConfigureCommand/GetInputBitOrder
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnum $result = this.GetInputBitOrder (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.BitOrderEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_InputSerialConfigureCommand/SetInputIdlePattern
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // The idle pattern is a choice from IdlePatternEnum, unlike the sync pattern in case 18,
          // which is sent as raw bytes.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnum Pattern = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnumHelper.read (in);
          this.SetInputIdlePattern (ChannelGroupNumber, Pattern);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 17:  // NA_InputSerialConfigureCommand/GetInputIdlePattern
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnum $result = this.GetInputIdlePattern (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.IdlePatternEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_InputSerialConfigureCommand/SetInputSyncPattern
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // An octet sequence is encoded as a length followed by that many bytes. The size of
          // pattern is therefore fixed by the request, not by this code.
          byte[] pattern = com.sybero.CORBA.NA_CONFIGURATION.OctetSeqHelper.read (in);
          // bitCount is read after the byte sequence, matching the parameter order. Its relation
          // to pattern.length is not checked here; both values go to the servant as received.
          int bitCount = in.read_long ();
          this.SetInputSyncPattern (ChannelGroupNumber, pattern, bitCount);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 19:  // NA_InputSerialConfigureCommand/GetInputSyncPattern
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // The holder starts with value 0 and acts as the out parameter. If the servant never
          // sets bitCount.value, 0 is what the client receives.
          org.omg.CORBA.IntHolder bitCount = new org.omg.CORBA.IntHolder ();
          byte[] $result = this.GetInputSyncPattern (ChannelGroupNumber, bitCount);
          out = $rh.createReply ();
          // The reply order is fixed: the return value first, then out parameters in declaration
          // order. The byte sequence must therefore precede bitCount, or the client would misread
          // both.
          com.sybero.CORBA.NA_CONFIGURATION.OctetSeqHelper.write (out, $result);
          out.write_long (bitCount.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 20:  // NA_InputSerialConfigureCommand/SetInputParity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // ParityEnum is read by its helper right after the group number. The request body holds
          // nothing else.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnum Parity = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnumHelper.read (in);
          this.SetInputParity (ChannelGroupNumber, Parity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 21:  // NA_InputSerialConfigureCommand/GetInputParity
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnum $result = this.GetInputParity (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.ParityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 22:  // NA_InputSerialConfigureCommand/SetInputStopBits
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // The StopBitsEnum value is passed through unchanged. Any mapping to a concrete number
          // of stop bits belongs to the servant.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnum StopBits = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnumHelper.read (in);
          this.SetInputStopBits (ChannelGroupNumber, StopBits);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 23:  // NA_InputSerialConfigureCommand/GetInputStopBits
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnum $result = this.GetInputStopBits (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.StopBitsEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 24:  // NA_InputSerialConfigureCommand/SetInputSource
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // SourceEnum selects among values the enum defines. This case just decodes it and hands
          // it on.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum Source = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnumHelper.read (in);
          this.SetInputSource (ChannelGroupNumber, Source);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 25:  // NA_InputSerialConfigureCommand/GetInputSource
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnum $result = this.GetInputSource (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SourceEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 26:  // NA_InputSerialConfigureCommand/GetInputInBitLock
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // A boolean result is written as a single octet in the reply.
          boolean $result = this.GetInputInBitLock (ChannelGroupNumber);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 27:  // NA_InputSerialConfigureCommand/GetInputFrameLockStatus
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // FrameLockStatusEnum has no setter among these operations, so in this class only its
          // helper's write is used.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.FrameLockStatusEnum $result = this.GetInputFrameLockStatus (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.FrameLockStatusEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 28:  // NA_InputSerialConfigureCommand/GetInputMaxFrameLength
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // A read-only int result. No setter exists for the maximum frame length among these
          // operations.
          int $result = this.GetInputMaxFrameLength (ChannelGroupNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 29:  // NA_InputSerialConfigureCommand/SetInputSyncPosition
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // SyncPositionEnum is decoded here and encoded again by the same helper in case 30.
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum Position = com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnumHelper.read (in);
          this.SetInputSyncPosition (ChannelGroupNumber, Position);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 30:  // NA_InputSerialConfigureCommand/GetInputSyncPosition
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnum $result = this.GetInputSyncPosition (ChannelGroupNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_InputSerialConfigureCommandPackage.SyncPositionEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 31:  // NA_InputSerialConfigureCommand/SetInputSyncFlywheel
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // numwords is passed straight through. The flywheel and framecheck setters have the same
          // shape: group number, then one long.
          int numwords = in.read_long ();
          this.SetInputSyncFlywheel (ChannelGroupNumber, numwords);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 32:  // NA_InputSerialConfigureCommand/GetInputSyncFlywheel
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Returns the value that case 31 sets, encoded as a 32-bit long.
          int $result = this.GetInputSyncFlywheel (ChannelGroupNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 33:  // NA_InputSerialConfigureCommand/SetInputSyncFramecheck
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          int numwords = in.read_long ();
          this.SetInputSyncFramecheck (ChannelGroupNumber, numwords);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 34:  // NA_InputSerialConfigureCommand/GetInputSyncFramecheck
      {
        try {
          int ChannelGroupNumber = in.read_long ();
          // Returns the value that case 33 sets, in the same 32-bit form in which it was read.
          int $result = this.GetInputSyncFramecheck (ChannelGroupNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // The methods called from here on must be declared by NA_InputSerialConfigureCommand or a
      // type it extends, because this abstract class declares none of them itself.
      case 35:  // NA_InputStreamConfigureCommand/SetInputStart
      {
        try {
          // Here the first argument is an instrument number rather than a channel group number.
          // Both travel as a 32-bit long.
          int instrument_number = in.read_long ();
          // The start flag is read as a one-octet boolean, right after the instrument number.
          boolean start = in.read_boolean ();
          this.SetInputStart (instrument_number, start);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 36:  // NA_InputStreamConfigureCommand/GetInputStarted
      {
        try {
          int instrument_number = in.read_long ();
          // Reports the state that case 35 changes, as a single boolean.
          boolean $result = this.GetInputStarted (instrument_number);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 37:  // NA_InputStreamConfigureCommand/SetInputChannelCount
      {
        try {
          int instrument_number = in.read_long ();
          // The channel count is passed unchecked. A 0 or negative count reaches
          // SetInputChannelCount as sent.
          int count = in.read_long ();
          this.SetInputChannelCount (instrument_number, count);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 38:  // NA_InputStreamConfigureCommand/GetInputChannelCount
      {
        try {
          int instrument_number = in.read_long ();
          int $result = this.GetInputChannelCount (instrument_number);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 39:  // NA_InputStreamConfigureCommand/SetInputSampleTime
      {
        try {
          int instrument_number = in.read_long ();
          // The sample time is a double, so fractional values survive the round trip to
          // GetInputSampleTime in case 40.
          double sample_time = in.read_double ();
          this.SetInputSampleTime (instrument_number, sample_time);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 40:  // NA_InputStreamConfigureCommand/GetInputSampleTime
      {
        try {
          int instrument_number = in.read_long ();
          double $result = this.GetInputSampleTime (instrument_number);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 41:  // NA_InputStreamConfigureCommand/GetInputCount
      {
        try {
          int instrument_number = in.read_long ();
          // The count is sent as a 32-bit signed long, so the reply cannot carry a value above
          // 2147483647.
          int $result = this.GetInputCount (instrument_number);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 42:  // NA_InputStreamConfigureCommand/GetInputErrorCount
      {
        try {
          int instrument_number = in.read_long ();
          // The error count uses the same 32-bit encoding as GetInputCount. Case 43 is the
          // matching clear operation.
          int $result = this.GetInputErrorCount (instrument_number);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 43:  // NA_InputStreamConfigureCommand/ClearInputErrorCount
      {
        try {
          int instrument_number = in.read_long ();
          // Clearing has no result. The empty normal reply is the client's only acknowledgement.
          this.ClearInputErrorCount (instrument_number);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 44:  // NA_InputStreamConfigureCommand/GetInputBufferMemoryInUse
      {
        try {
          int instrument_number = in.read_long ();
          // Buffer memory is reported as a double rather than an integer count.
          double $result = this.GetInputBufferMemoryInUse (instrument_number);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 45:  // NA_InputStreamConfigureCommand/SetInputStreamType
      {
        try {
          int instrument_number = in.read_long ();
          // The stream type uses StreamEnum from the NA_StreamConfigureCommand package, the same
          // helper as SetStreamType in case 62, so both cases encode the value identically.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum stream_type = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetInputStreamType (instrument_number, stream_type);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 46:  // NA_InputStreamConfigureCommand/GetInputStreamType
      {
        try {
          int instrument_number = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetInputStreamType (instrument_number);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 47:  // NA_StreamConfigureCommand/GetStreamNumber
      {
        try {
          // The only operation whose argument is a string. An empty name still reaches
          // GetStreamNumber, and what comes back for it is decided by the servant.
          String StreamName = in.read_string ();
          int $result = this.GetStreamNumber (StreamName);
          out = $rh.createReply ();
          // The int result is sent as a long. The cases after this one take an argument of the
          // same type, named StreamNumber.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 48:  // NA_StreamConfigureCommand/SetStart
      {
        try {
          int StreamNumber = in.read_long ();
          boolean Start = in.read_boolean ();
          // Same wire shape as SetInputStart in case 35: one long, then one boolean, then a void
          // reply.
          this.SetStart (StreamNumber, Start);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 49:  // NA_StreamConfigureCommand/GetStarted
      {
        try {
          int StreamNumber = in.read_long ();
          // The boolean result for a stream, encoded as one octet, as in case 36.
          boolean $result = this.GetStarted (StreamNumber);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 50:  // NA_StreamConfigureCommand/SetAutoStart
      {
        try {
          int StreamNumber = in.read_long ();
          // AutoStartEnum comes from the NA_StreamConfigureCommand package, not from the
          // serial-input package.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.read (in);
          this.SetAutoStart (StreamNumber, AutoStart);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 51:  // NA_StreamConfigureCommand/GetAutoStart
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum $result = this.GetAutoStart (StreamNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 52:  // NA_StreamConfigureCommand/SetAutoStop
      {
        try {
          int StreamNumber = in.read_long ();
          // AutoStopEnum is read the same way as AutoStartEnum in case 50, with its own helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.read (in);
          this.SetAutoStop (StreamNumber, AutoStop);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 53:  // NA_StreamConfigureCommand/GetAutoStop
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum $result = this.GetAutoStop (StreamNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 54:  // NA_StreamConfigureCommand/SetChannelCount
      {
        try {
          int StreamNumber = in.read_long ();
          // The channel count for a stream, read as one 32-bit long after the stream number.
          int SpecChannelCount = in.read_long ();
          this.SetChannelCount (StreamNumber, SpecChannelCount);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 55:  // NA_StreamConfigureCommand/GetChannelCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Returns the channel count for the given stream as a 32-bit long.
          int $result = this.GetChannelCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 56:  // NA_StreamConfigureCommand/SetSampleTime
      {
        try {
          int StreamNumber = in.read_long ();
          // Read as a double and passed on unchanged. Case 57 returns the same type.
          double SampleTimeIn = in.read_double ();
          this.SetSampleTime (StreamNumber, SampleTimeIn);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 57:  // NA_StreamConfigureCommand/GetSampleTime
      {
        try {
          int StreamNumber = in.read_long ();
          double $result = this.GetSampleTime (StreamNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 58:  // NA_StreamConfigureCommand/GetCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Stream counter, limited to the signed 32-bit range like the other counts.
          int $result = this.GetCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 59:  // NA_StreamConfigureCommand/GetErrorCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Returns the error count that case 60 clears.
          int $result = this.GetErrorCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 60:  // NA_StreamConfigureCommand/ClearErrorCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Takes only the stream number. An empty reply confirms the clear.
          this.ClearErrorCount (StreamNumber);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 61:  // NA_StreamConfigureCommand/GetBufferMemoryInUse
      {
        try {
          int StreamNumber = in.read_long ();
          // Memory in use is a double, matching GetInputBufferMemoryInUse in case 44.
          double $result = this.GetBufferMemoryInUse (StreamNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 62:  // NA_StreamConfigureCommand/SetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          // Decoded by the same StreamEnumHelper used in case 45, so stream types share one
          // encoding across both operation groups.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetStreamType (StreamNumber, StreamType);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 63:  // NA_StreamConfigureCommand/GetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          // Returns the stream type through the helper that case 62 reads with.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetStreamType (StreamNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 64:  // NA_StreamConfigureCommand/GetStatusDescriptions
      {
        try {
          // Unlike its neighbours, this operation takes no stream number. Its only in argument is
          // a generation number.
          int Generation = in.read_long ();
          // ActiveGeneration is an out parameter that the servant fills. It starts at 0 and is
          // sent after the description array.
          org.omg.CORBA.IntHolder ActiveGeneration = new org.omg.CORBA.IntHolder ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] $result = this.GetStatusDescriptions (Generation, ActiveGeneration);
          out = $rh.createReply ();
          // The return value precedes the out value. Reversing these two writes would make the
          // client read the generation as part of the array.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.write (out, $result);
          out.write_long (ActiveGeneration.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 65:  // NA_StreamConfigureCommand/GetStatusValues
      {
        try {
          // Stream number is read before generation, so the client must send them in that order.
          int StreamNumber = in.read_long ();
          int Generation = in.read_long ();
          // The status values come back as an array written by NA_StatusValuesHelper. The
          // generation passed in is checked by the servant, not here.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValue[] $result = this.GetStatusValues (StreamNumber, Generation);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusValuesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        } catch (com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.write (out, $ex);
        }
        break;
      }

      case 66:  // NA_StreamConfigureCommand/ResetStatusValues
      {
        try {
          int StreamNumber = in.read_long ();
          int Generation = in.read_long ();
          // The list of IDs is read last, after the two longs, in the order the parameters are
          // declared.
          int[] RestIDs = com.sybero.CORBA.NA_CONFIGURATION.NA_StatusIndicesHelper.read (in);
          this.ResetStatusValues (StreamNumber, Generation, RestIDs);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        } catch (com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGeneration $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_WrongGenerationHelper.write (out, $ex);
        }
        break;
      }

      case 67:  // NA_ConfigureCommand/SetAutoRun
      {
        try {
          // There is no channel, instrument or stream number before the enum, so the request body
          // holds just the encoded AutoRunEnum.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read (in);
          this.SetAutoRun (autoRun);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 68:  // NA_ConfigureCommand/GetAutoRun
      {
        try {
          // No arguments are read, so in is left untouched for this operation.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = this.GetAutoRun ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 69:  // NA_ConfigureCommand/Reload
      {
        try {
          // Reload takes no arguments and returns nothing. The empty normal reply is created only
          // after it returns, so the reply is sent only once Reload has finished or thrown.
          this.Reload ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Reached only if _methods holds an index with no case here. With the current table every
      // index from 0 to 69 has a case, so this catches the two falling out of step.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // At this point out holds either a normal reply or an exception reply, chosen inside the case
    // block.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_InputSerialConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_InputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  /**
   * Lists the repository IDs this servant claims, most derived interface first. Returning a clone
   * keeps callers from replacing entries in the shared static array; the String elements
   * themselves are shared, and Strings cannot be changed.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_InputSerialConfigureCommandImplBase
