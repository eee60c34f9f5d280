/*
 * Dispatches incoming remote requests on a serial-output configuration object. Each request names
 * its operation as a string, a static table turns that name into a small integer, and a switch
 * sends it to the abstract method of the same name, which a concrete subclass supplies. Each
 * branch reads the arguments from the request stream in their declared order, calls the method,
 * and then writes either a normal reply, with any return and out values, or an exception reply
 * carrying a declared user exception. The name table and the repository ID list are static and are
 * built once when the class loads. As the case labels show, the operations come from four
 * interfaces, and both the table and the ID list follow them from most derived to most basic.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Server skeleton for NA_OutputSerialConfigureCommand.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_OutputSerialConfigureCommandImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommand, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * The constructor does no work. All the state this class declares is static, so a new instance
   * needs no setup of its own before requests are dispatched to it.
   */
  public _NA_OutputSerialConfigureCommandImplBase ()
  {
  }

  /**
   * Maps each operation name, exactly as it arrives in a request, to the case number in the switch
   * inside _invoke. The lookup is exact and case-sensitive, so a name spelled with different
   * capitals finds nothing. The field is private and is written only in the static block below, so
   * concurrent requests only ever read it. Hashtable methods are synchronized in any case. Names
   * must be unique: a second put with the same key replaces the earlier index and leaves one case
   * unreachable.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  /**
   * Fills the table once, when the class is initialized, before any call to _invoke can run. The
   * numbers must match the case labels one for one. For example, "GetOutputParity" maps to 19, and
   * case 19 is the branch that reads one long and writes a ParityEnum back. Adding an operation
   * means adding both an entry here and a case with the same number.
   */
  static
  {
    // Indices 0 to 21 are the serial-specific operations, in Set/Get pairs: each even number is a
    // setter and the odd number after it is the matching getter.
    _methods.put ("SetOutputBaudrate", Integer.valueOf (0));
    _methods.put ("GetOutputBaudrate", Integer.valueOf (1));
    _methods.put ("SetOutputBitsPerWord", Integer.valueOf (2));
    _methods.put ("GetOutputBitsPerWord", Integer.valueOf (3));
    _methods.put ("SetOutputSyncAsyncMode", Integer.valueOf (4));
    _methods.put ("GetOutputSyncAsyncMode", Integer.valueOf (5));
    _methods.put ("SetOutputBitEncoding", Integer.valueOf (6));
    _methods.put ("GetOutputBitEncoding", Integer.valueOf (7));
    _methods.put ("SetOutputClockMode", Integer.valueOf (8));
    _methods.put ("GetOutputClockMode", Integer.valueOf (9));
    _methods.put ("SetOutputClockPolarity", Integer.valueOf (10));
    _methods.put ("GetOutputClockPolarity", Integer.valueOf (11));
    _methods.put ("SetOutputDataPolarity", Integer.valueOf (12));
    _methods.put ("GetOutputDataPolarity", Integer.valueOf (13));
    _methods.put ("SetOutputBitOrder", Integer.valueOf (14));
    _methods.put ("GetOutputBitOrder", Integer.valueOf (15));
    _methods.put ("SetOutputIdlePattern", Integer.valueOf (16));
    _methods.put ("GetOutputIdlePattern", Integer.valueOf (17));
    _methods.put ("SetOutputParity", Integer.valueOf (18));
    _methods.put ("GetOutputParity", Integer.valueOf (19));
    _methods.put ("SetOutputStopBits", Integer.valueOf (20));
    _methods.put ("GetOutputStopBits", Integer.valueOf (21));
    // Indices 22 to 33 are the per-output stream operations. Here 28, 29 and 31 are getters with
    // no setter, 30 clears a counter, and 22 and 23 pair SetOutputStart with GetOutputStarted.
    _methods.put ("SetOutputStart", Integer.valueOf (22));
    _methods.put ("GetOutputStarted", Integer.valueOf (23));
    _methods.put ("SetOutputChannelCount", Integer.valueOf (24));
    _methods.put ("GetOutputChannelCount", Integer.valueOf (25));
    _methods.put ("SetOutputSampleTime", Integer.valueOf (26));
    _methods.put ("GetOutputSampleTime", Integer.valueOf (27));
    _methods.put ("GetOutputCount", Integer.valueOf (28));
    _methods.put ("GetOutputErrorCount", Integer.valueOf (29));
    _methods.put ("ClearOutputErrorCount", Integer.valueOf (30));
    _methods.put ("GetOutputBufferMemoryInUse", Integer.valueOf (31));
    _methods.put ("SetOutputStreamType", Integer.valueOf (32));
    _methods.put ("GetOutputStreamType", Integer.valueOf (33));
    // Indices 34 to 53 are addressed by stream number rather than output number. Index 34 is the
    // only one that takes a name and returns such a number.
    _methods.put ("GetStreamNumber", Integer.valueOf (34));
    _methods.put ("SetStart", Integer.valueOf (35));
    _methods.put ("GetStarted", Integer.valueOf (36));
    _methods.put ("SetAutoStart", Integer.valueOf (37));
    _methods.put ("GetAutoStart", Integer.valueOf (38));
    _methods.put ("SetAutoStop", Integer.valueOf (39));
    _methods.put ("GetAutoStop", Integer.valueOf (40));
    _methods.put ("SetChannelCount", Integer.valueOf (41));
    _methods.put ("GetChannelCount", Integer.valueOf (42));
    _methods.put ("SetSampleTime", Integer.valueOf (43));
    _methods.put ("GetSampleTime", Integer.valueOf (44));
    _methods.put ("GetCount", Integer.valueOf (45));
    _methods.put ("GetErrorCount", Integer.valueOf (46));
    _methods.put ("ClearErrorCount", Integer.valueOf (47));
    _methods.put ("GetBufferMemoryInUse", Integer.valueOf (48));
    _methods.put ("SetStreamType", Integer.valueOf (49));
    _methods.put ("GetStreamType", Integer.valueOf (50));
    _methods.put ("GetStatusDescriptions", Integer.valueOf (51));
    _methods.put ("GetStatusValues", Integer.valueOf (52));
    _methods.put ("ResetStatusValues", Integer.valueOf (53));
    // Indices 54 to 56 take no stream number and no output number at all.
    _methods.put ("SetAutoRun", Integer.valueOf (54));
    _methods.put ("GetAutoRun", Integer.valueOf (55));
    _methods.put ("Reload", Integer.valueOf (56));
  }

  /**
   * The ORB calls this method for every request on this object. $method is the operation name from
   * the request, in holds the marshalled arguments, and $rh creates the reply stream. The method
   * returns that stream, holding either a normal reply or an exception reply. Only NA_Exception
   * and, for two operations, NA_WrongGeneration are turned into replies here. Any other exception,
   * whether thrown by a method or by unmarshalling, is not caught and propagates out of _invoke.
   */
  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Every case that completes assigns out on both its success path and its exception path, so
    // this null is never what gets returned.
    org.omg.CORBA.portable.OutputStream out = null;
    // An unknown name yields null from the table. It is reported as BAD_OPERATION with minor code
    // 0 before any argument has been read from the stream.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    // Every case follows the same order: read each in argument, call the method, then create the
    // reply and write the results. Because the reply is created only after the call returns, an
    // NA_Exception thrown by the method finds no normal reply begun, and the catch can start an
    // exception reply instead.
    switch (__method.intValue ())
    {
      // Reads the output number as a CORBA long (a 32-bit Java int) and then the baudrate as a
      // double. The sender must have written them in this same order and with these types, or the
      // values are misread. A successful set sends an empty normal reply.
      case 0:  // NA_OutputSerialConfigureCommand/SetOutputBaudrate
      {
        try {
          // The output number is always the first value read in cases 0 to 33.
          int OutputNumber = in.read_long ();
          double Baudrate = in.read_double ();
          this.SetOutputBaudrate (OutputNumber, Baudrate);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // The user exception goes into a separate exception reply through its helper, so the
          // reply body holds the exception's marshalled form rather than a return value. Every
          // case below repeats this catch-and-write pattern.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_OutputSerialConfigureCommand/GetOutputBaudrate
      {
        try {
          int OutputNumber = in.read_long ();
          // The return value is held in a local until createReply has produced the stream. It is
          // written only afterwards, because no reply stream exists before then.
          double $result = this.GetOutputBaudrate (OutputNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_OutputSerialConfigureCommand/SetOutputBitsPerWord
      {
        try {
          int OutputNumber = in.read_long ();
          // Bits per word arrives as a plain long, not an enum, so this layer passes any 32-bit
          // value through unchecked. Any range check has to happen in the method itself.
          int BitsPerWord = in.read_long ();
          this.SetOutputBitsPerWord (OutputNumber, BitsPerWord);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_OutputSerialConfigureCommand/GetOutputBitsPerWord
      {
        try {
          int OutputNumber = in.read_long ();
          // The getter's int result goes back as a long, the same wire type the setter in case 2
          // reads.
          int $result = this.GetOutputBitsPerWord (OutputNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_OutputSerialConfigureCommand/SetOutputSyncAsyncMode
      {
        try {
          int OutputNumber = in.read_long ();
          // Enum arguments are read through their own helper classes rather than with read_long.
          // Each case must use the helper that matches the declared parameter type, or the value
          // is decoded as the wrong type.
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum SyncAsyncMode = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.read (in);
          this.SetOutputSyncAsyncMode (OutputNumber, SyncAsyncMode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_OutputSerialConfigureCommand/GetOutputSyncAsyncMode
      {
        try {
          int OutputNumber = in.read_long ();
          // If the getter throws, nothing has been written yet, so the catch can still open a
          // clean exception reply.
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnum $result = this.GetOutputSyncAsyncMode (OutputNumber);
          out = $rh.createReply ();
          // Enum results go back through the same helper that decodes them on the set path, so a
          // getter and its setter share one wire form.
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.SyncAsyncModeEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_OutputSerialConfigureCommand/SetOutputBitEncoding
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum BitEncoding = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.read (in);
          this.SetOutputBitEncoding (OutputNumber, BitEncoding);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_OutputSerialConfigureCommand/GetOutputBitEncoding
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnum $result = this.GetOutputBitEncoding (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitEncodingEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_OutputSerialConfigureCommand/SetOutputClockMode
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum ClockMode = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.read (in);
          this.SetOutputClockMode (OutputNumber, ClockMode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_OutputSerialConfigureCommand/GetOutputClockMode
      {
        try {
          int OutputNumber = in.read_long ();
          // Clock mode and clock polarity (cases 8 to 11) each have a distinct enum type and
          // helper, even though their cases look alike.
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnum $result = this.GetOutputClockMode (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockModeEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_OutputSerialConfigureCommand/SetOutputClockPolarity
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum ClockPolarity = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.read (in);
          this.SetOutputClockPolarity (OutputNumber, ClockPolarity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_OutputSerialConfigureCommand/GetOutputClockPolarity
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnum $result = this.GetOutputClockPolarity (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ClockPolarityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_OutputSerialConfigureCommand/SetOutputDataPolarity
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum DataPolarity = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnumHelper.read (in);
          this.SetOutputDataPolarity (OutputNumber, DataPolarity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_OutputSerialConfigureCommand/GetOutputDataPolarity
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnum $result = this.GetOutputDataPolarity (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.DataPolarityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_OutputSerialConfigureCommand/SetOutputBitOrder
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum BitOrder = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnumHelper.read (in);
          this.SetOutputBitOrder (OutputNumber, BitOrder);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 15:  // NA_OutputSerialConfigureCommand/GetOutputBitOrder
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnum $result = this.GetOutputBitOrder (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.BitOrderEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_OutputSerialConfigureCommand/SetOutputIdlePattern
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum IdlePattern = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnumHelper.read (in);
          this.SetOutputIdlePattern (OutputNumber, IdlePattern);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 17:  // NA_OutputSerialConfigureCommand/GetOutputIdlePattern
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnum $result = this.GetOutputIdlePattern (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.IdlePatternEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_OutputSerialConfigureCommand/SetOutputParity
      {
        try {
          int OutputNumber = in.read_long ();
          // Parity and stop bits (cases 18 to 21) follow the same pattern as every other enum
          // pair: the setter reads a number and then a helper-decoded enum, and the getter writes
          // the enum back with the same helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum Parity = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnumHelper.read (in);
          this.SetOutputParity (OutputNumber, Parity);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 19:  // NA_OutputSerialConfigureCommand/GetOutputParity
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnum $result = this.GetOutputParity (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.ParityEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 20:  // NA_OutputSerialConfigureCommand/SetOutputStopBits
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum StopBits = com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnumHelper.read (in);
          this.SetOutputStopBits (OutputNumber, StopBits);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 21:  // NA_OutputSerialConfigureCommand/GetOutputStopBits
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnum $result = this.GetOutputStopBits (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_OutputSerialConfigureCommandPackage.StopBitsEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Cases 22 to 33 are labelled with a different interface, but they still read an output
      // number first, exactly like the serial cases above.
      case 22:  // NA_OutputStreamConfigureCommand/SetOutputStart
      {
        try {
          int OutputNumber = in.read_long ();
          // The start flag is read as a CORBA boolean, which is a single octet on the wire.
          boolean Start = in.read_boolean ();
          this.SetOutputStart (OutputNumber, Start);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 23:  // NA_OutputStreamConfigureCommand/GetOutputStarted
      {
        try {
          int OutputNumber = in.read_long ();
          boolean $result = this.GetOutputStarted (OutputNumber);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 24:  // NA_OutputStreamConfigureCommand/SetOutputChannelCount
      {
        try {
          int OutputNumber = in.read_long ();
          int ChannelCount = in.read_long ();
          this.SetOutputChannelCount (OutputNumber, ChannelCount);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 25:  // NA_OutputStreamConfigureCommand/GetOutputChannelCount
      {
        try {
          int OutputNumber = in.read_long ();
          int $result = this.GetOutputChannelCount (OutputNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 26:  // NA_OutputStreamConfigureCommand/SetOutputSampleTime
      {
        try {
          int OutputNumber = in.read_long ();
          // The sample time is a double, the same wire type as the baudrate in case 0.
          double SampleTime = in.read_double ();
          this.SetOutputSampleTime (OutputNumber, SampleTime);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 27:  // NA_OutputStreamConfigureCommand/GetOutputSampleTime
      {
        try {
          int OutputNumber = in.read_long ();
          double $result = this.GetOutputSampleTime (OutputNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 28:  // NA_OutputStreamConfigureCommand/GetOutputCount
      {
        try {
          int OutputNumber = in.read_long ();
          int $result = this.GetOutputCount (OutputNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 29:  // NA_OutputStreamConfigureCommand/GetOutputErrorCount
      {
        try {
          int OutputNumber = in.read_long ();
          int $result = this.GetOutputErrorCount (OutputNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 30:  // NA_OutputStreamConfigureCommand/ClearOutputErrorCount
      {
        try {
          int OutputNumber = in.read_long ();
          // Clearing takes only the output number and sends an empty reply on success. The
          // matching getter is case 29.
          this.ClearOutputErrorCount (OutputNumber);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 31:  // NA_OutputStreamConfigureCommand/GetOutputBufferMemoryInUse
      {
        try {
          int OutputNumber = in.read_long ();
          // Buffer memory comes back as a double, unlike the counts in cases 28 and 29, which are
          // longs.
          double $result = this.GetOutputBufferMemoryInUse (OutputNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 32:  // NA_OutputStreamConfigureCommand/SetOutputStreamType
      {
        try {
          int OutputNumber = in.read_long ();
          // The stream type uses the enum from the stream interface's package, the same type that
          // cases 49 and 50 use. Per-output and per-stream stream types therefore share one set of
          // values and one helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetOutputStreamType (OutputNumber, StreamType);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 33:  // NA_OutputStreamConfigureCommand/GetOutputStreamType
      {
        try {
          int OutputNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetOutputStreamType (OutputNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Cases 34 to 53 come from the stream interface.
      case 34:  // NA_StreamConfigureCommand/GetStreamNumber
      {
        try {
          // This is the only operation in this class that reads a string. The int it returns is
          // written back as a long, and cases 35 to 50, 52 and 53 each read an int named
          // StreamNumber as their first argument.
          String StreamName = in.read_string ();
          int $result = this.GetStreamNumber (StreamName);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 35:  // NA_StreamConfigureCommand/SetStart
      {
        try {
          int StreamNumber = in.read_long ();
          boolean Start = in.read_boolean ();
          // This has the same wire layout as SetOutputStart in case 22, a long and then a boolean,
          // but the first value is a stream number instead of an output number.
          this.SetStart (StreamNumber, Start);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 36:  // NA_StreamConfigureCommand/GetStarted
      {
        try {
          int StreamNumber = in.read_long ();
          boolean $result = this.GetStarted (StreamNumber);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 37:  // NA_StreamConfigureCommand/SetAutoStart
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.read (in);
          this.SetAutoStart (StreamNumber, AutoStart);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 38:  // NA_StreamConfigureCommand/GetAutoStart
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

      case 39:  // NA_StreamConfigureCommand/SetAutoStop
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.read (in);
          this.SetAutoStop (StreamNumber, AutoStop);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 40:  // NA_StreamConfigureCommand/GetAutoStop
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

      case 41:  // NA_StreamConfigureCommand/SetChannelCount
      {
        try {
          int StreamNumber = in.read_long ();
          // SpecChannelCount is read exactly like ChannelCount in case 24: a second long after the
          // leading number.
          int SpecChannelCount = in.read_long ();
          this.SetChannelCount (StreamNumber, SpecChannelCount);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 42:  // NA_StreamConfigureCommand/GetChannelCount
      {
        try {
          int StreamNumber = in.read_long ();
          int $result = this.GetChannelCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 43:  // NA_StreamConfigureCommand/SetSampleTime
      {
        try {
          int StreamNumber = in.read_long ();
          // SampleTimeIn is read as a double after the stream number, the same wire layout as case
          // 26.
          double SampleTimeIn = in.read_double ();
          this.SetSampleTime (StreamNumber, SampleTimeIn);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 44:  // NA_StreamConfigureCommand/GetSampleTime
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

      case 45:  // NA_StreamConfigureCommand/GetCount
      {
        try {
          int StreamNumber = in.read_long ();
          int $result = this.GetCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 46:  // NA_StreamConfigureCommand/GetErrorCount
      {
        try {
          int StreamNumber = in.read_long ();
          int $result = this.GetErrorCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 47:  // NA_StreamConfigureCommand/ClearErrorCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Takes only the stream number and sends an empty reply on success.
          this.ClearErrorCount (StreamNumber);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 48:  // NA_StreamConfigureCommand/GetBufferMemoryInUse
      {
        try {
          int StreamNumber = in.read_long ();
          double $result = this.GetBufferMemoryInUse (StreamNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 49:  // NA_StreamConfigureCommand/SetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetStreamType (StreamNumber, StreamType);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 50:  // NA_StreamConfigureCommand/GetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetStreamType (StreamNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 51:  // NA_StreamConfigureCommand/GetStatusDescriptions
      {
        try {
          // Unlike the cases around it, this one reads no stream number. Its only in argument is a
          // generation value.
          int Generation = in.read_long ();
          // ActiveGeneration is an out parameter. The holder starts with value 0, and the method
          // sets its value field. The sender supplies nothing for it, which is why nothing is read
          // from the stream here.
          org.omg.CORBA.IntHolder ActiveGeneration = new org.omg.CORBA.IntHolder ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] $result = this.GetStatusDescriptions (Generation, ActiveGeneration);
          out = $rh.createReply ();
          // The return value is written first and the out parameter second. The reply therefore
          // holds everything the helper writes for $result, followed by one long. If the method
          // sets ActiveGeneration.value to 5, that trailing long is 5.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.write (out, $result);
          out.write_long (ActiveGeneration.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 52:  // NA_StreamConfigureCommand/GetStatusValues
      {
        try {
          // Both arguments are longs, read in declared order: the stream number first, then the
          // generation.
          int StreamNumber = in.read_long ();
          int Generation = in.read_long ();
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

      case 53:  // NA_StreamConfigureCommand/ResetStatusValues
      {
        try {
          int StreamNumber = in.read_long ();
          int Generation = in.read_long ();
          // The IDs come third, as a sequence that its helper reads into an int array. They follow
          // both longs because that is the declared parameter order.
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

      case 54:  // NA_ConfigureCommand/SetAutoRun
      {
        try {
          // The single enum argument is read directly, with no output or stream number before it.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read (in);
          this.SetAutoRun (autoRun);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 55:  // NA_ConfigureCommand/GetAutoRun
      {
        try {
          // There is nothing to read. The call comes first, and the reply holds only the enum
          // result.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = this.GetAutoRun ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 56:  // NA_ConfigureCommand/Reload
      {
        try {
          // Reload reads nothing and writes nothing on success. An empty normal reply means it
          // returned, and an NA_Exception becomes an exception reply as in every other case.
          this.Reload ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // Reached only if the table holds an index that has no case here. As the table is built,
      // every index from 0 to 56 has a case, so this branch guards against the table and the
      // switch getting out of step.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Returns the reply stream filled by the chosen case, whether it is a normal reply or an
    // exception reply.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_OutputSerialConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_OutputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  /**
   * Returns the repository IDs this object answers to, most derived first, matching the four
   * interfaces the switch serves. It returns a clone, so a caller that writes to the array cannot
   * change the shared static list that later calls return.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_OutputSerialConfigureCommandImplBase
