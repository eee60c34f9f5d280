/*
 * Serves remote configuration requests by turning each named operation into a call on an abstract
 * method that a subclass must supply. A static table maps operation names to case numbers, and
 * _invoke switches on that number. Each case reads the arguments from the request stream in the
 * same order the caller wrote them, calls the matching method on this object, then writes the
 * reply through the ResponseHandler. The table is filled once when the class loads and is only
 * read after that, so calls share no changing state. Declared user exceptions become exception
 * replies; anything else thrown, including read failures on the request stream, leaves _invoke
 * uncaught.
 */
package com.sybero.CORBA.NA_CONFIGURATION;

/**
 * Server skeleton for NA_InputStreamConfigureCommand.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_InputStreamConfigureCommandImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONFIGURATION.NA_InputStreamConfigureCommand, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Nothing to initialise: the dispatch table is static and shared by every instance.
   */
  public _NA_InputStreamConfigureCommandImplBase ()
  {
  }

  /**
   * Keys are the operation names exactly as they arrive on the wire, and lookups are
   * case-sensitive. Each value must equal the case label in _invoke that handles that name; if the
   * two disagree, a request silently runs the wrong method with misread arguments.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  /**
   * Runs once when the class loads, before any _invoke call can use the table.
   */
  static
  {
    // Entries 0 to 11 are the input-stream operations, which take an instrument number first; the
    // case comments in _invoke tie 12 to 31 to NA_StreamConfigureCommand and 32 to 34 to
    // NA_ConfigureCommand.
    _methods.put ("SetInputStart", Integer.valueOf (0));
    _methods.put ("GetInputStarted", Integer.valueOf (1));
    _methods.put ("SetInputChannelCount", Integer.valueOf (2));
    _methods.put ("GetInputChannelCount", Integer.valueOf (3));
    _methods.put ("SetInputSampleTime", Integer.valueOf (4));
    _methods.put ("GetInputSampleTime", Integer.valueOf (5));
    _methods.put ("GetInputCount", Integer.valueOf (6));
    _methods.put ("GetInputErrorCount", Integer.valueOf (7));
    _methods.put ("ClearInputErrorCount", Integer.valueOf (8));
    _methods.put ("GetInputBufferMemoryInUse", Integer.valueOf (9));
    _methods.put ("SetInputStreamType", Integer.valueOf (10));
    _methods.put ("GetInputStreamType", Integer.valueOf (11));
    _methods.put ("GetStreamNumber", Integer.valueOf (12));
    _methods.put ("SetStart", Integer.valueOf (13));
    _methods.put ("GetStarted", Integer.valueOf (14));
    _methods.put ("SetAutoStart", Integer.valueOf (15));
    _methods.put ("GetAutoStart", Integer.valueOf (16));
    _methods.put ("SetAutoStop", Integer.valueOf (17));
    _methods.put ("GetAutoStop", Integer.valueOf (18));
    _methods.put ("SetChannelCount", Integer.valueOf (19));
    _methods.put ("GetChannelCount", Integer.valueOf (20));
    _methods.put ("SetSampleTime", Integer.valueOf (21));
    _methods.put ("GetSampleTime", Integer.valueOf (22));
    _methods.put ("GetCount", Integer.valueOf (23));
    _methods.put ("GetErrorCount", Integer.valueOf (24));
    _methods.put ("ClearErrorCount", Integer.valueOf (25));
    _methods.put ("GetBufferMemoryInUse", Integer.valueOf (26));
    _methods.put ("SetStreamType", Integer.valueOf (27));
    _methods.put ("GetStreamType", Integer.valueOf (28));
    _methods.put ("GetStatusDescriptions", Integer.valueOf (29));
    _methods.put ("GetStatusValues", Integer.valueOf (30));
    _methods.put ("ResetStatusValues", Integer.valueOf (31));
    _methods.put ("SetAutoRun", Integer.valueOf (32));
    _methods.put ("GetAutoRun", Integer.valueOf (33));
    _methods.put ("Reload", Integer.valueOf (34));
  }

  /**
   * $method is the operation name, in holds the marshaled in and inout arguments, and $rh creates
   * the reply stream. The method returns that stream holding either the normal reply or a declared
   * exception.
   */
  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Every case assigns this on both its normal path and its exception path before break, so a
    // known operation never returns the initial null.
    org.omg.CORBA.portable.OutputStream out = null;
    // A single hash lookup replaces a chain of string comparisons across all 35 operation names.
    Integer __method = _methods.get ($method);
    // An unknown name is rejected before any argument is read, with minor code 0 and
    // COMPLETED_MAYBE.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      // Every case below follows one pattern: read the arguments, call the method, then create the
      // reply. Arguments must be read in declaration order because the stream carries no field
      // names, only values in sequence.
      case 0:  // NA_InputStreamConfigureCommand/SetInputStart
      {
        try {
          // For example, SetInputStart(3, true) arrives as a long 3 followed by a boolean true,
          // and it must be read in exactly that order.
          int instrument_number = in.read_long ();
          boolean start = in.read_boolean ();
          this.SetInputStart (instrument_number, start);
          // The reply is created only after the call returns, so if the call throws, no normal
          // reply has been started and the exception reply takes its place.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // A declared NA_Exception goes back to the client as a user exception rather than a
          // system exception, so the client can catch it by type.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_InputStreamConfigureCommand/GetInputStarted
      {
        try {
          int instrument_number = in.read_long ();
          // The call runs before createReply, so a failing getter leaves nothing partial in a
          // normal reply.
          boolean $result = this.GetInputStarted (instrument_number);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_InputStreamConfigureCommand/SetInputChannelCount
      {
        try {
          int instrument_number = in.read_long ();
          // Both values are IDL longs, read as 32-bit Java ints: instrument 2 with count 8 arrives
          // as the pair 2, 8.
          int count = in.read_long ();
          this.SetInputChannelCount (instrument_number, count);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_InputStreamConfigureCommand/GetInputChannelCount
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

      case 4:  // NA_InputStreamConfigureCommand/SetInputSampleTime
      {
        try {
          int instrument_number = in.read_long ();
          // The sample time travels as an IDL double and is passed on without any unit conversion
          // or range check here.
          double sample_time = in.read_double ();
          this.SetInputSampleTime (instrument_number, sample_time);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_InputStreamConfigureCommand/GetInputSampleTime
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

      case 6:  // NA_InputStreamConfigureCommand/GetInputCount
      {
        try {
          int instrument_number = in.read_long ();
          // Only one argument is read; the count comes back in the reply as a single long.
          int $result = this.GetInputCount (instrument_number);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_InputStreamConfigureCommand/GetInputErrorCount
      {
        try {
          int instrument_number = in.read_long ();
          int $result = this.GetInputErrorCount (instrument_number);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_InputStreamConfigureCommand/ClearInputErrorCount
      {
        try {
          int instrument_number = in.read_long ();
          // There is no result, so the reply carries no body, only the completion of the call.
          this.ClearInputErrorCount (instrument_number);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_InputStreamConfigureCommand/GetInputBufferMemoryInUse
      {
        try {
          int instrument_number = in.read_long ();
          // The memory figure is returned as a double, not a long, and is written to the reply
          // unchanged.
          double $result = this.GetInputBufferMemoryInUse (instrument_number);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_InputStreamConfigureCommand/SetInputStreamType
      {
        try {
          int instrument_number = in.read_long ();
          // The enum value is read through its helper, which decodes it from the stream; the raw
          // wire value is never handled here.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum stream_type = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetInputStreamType (instrument_number, stream_type);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_InputStreamConfigureCommand/GetInputStreamType
      {
        try {
          int instrument_number = in.read_long ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetInputStreamType (instrument_number);
          out = $rh.createReply ();
          // Results of enum type go out through the same helper that reads them, so reads and
          // writes stay symmetrical.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_StreamConfigureCommand/GetStreamNumber
      {
        try {
          // This operation is the only one that takes a string key and not a number; it returns
          // the number the other stream operations expect as StreamNumber.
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

      case 13:  // NA_StreamConfigureCommand/SetStart
      {
        try {
          // From here through case 31, StreamNumber takes the role that instrument_number plays in
          // the input-stream cases.
          int StreamNumber = in.read_long ();
          boolean Start = in.read_boolean ();
          this.SetStart (StreamNumber, Start);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_StreamConfigureCommand/GetStarted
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

      case 15:  // NA_StreamConfigureCommand/SetAutoStart
      {
        try {
          int StreamNumber = in.read_long ();
          // The AutoStart value is read with its own helper, separate from the one used for
          // StreamEnum.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnum AutoStart = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStartEnumHelper.read (in);
          this.SetAutoStart (StreamNumber, AutoStart);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_StreamConfigureCommand/GetAutoStart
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

      case 17:  // NA_StreamConfigureCommand/SetAutoStop
      {
        try {
          int StreamNumber = in.read_long ();
          // The AutoStop value is read the same way as AutoStart, through its own helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnum AutoStop = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.AutoStopEnumHelper.read (in);
          this.SetAutoStop (StreamNumber, AutoStop);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_StreamConfigureCommand/GetAutoStop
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

      case 19:  // NA_StreamConfigureCommand/SetChannelCount
      {
        try {
          int StreamNumber = in.read_long ();
          // For example, stream 1 with channel count 4 is read as a long 1 followed by a long 4.
          int SpecChannelCount = in.read_long ();
          this.SetChannelCount (StreamNumber, SpecChannelCount);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 20:  // NA_StreamConfigureCommand/GetChannelCount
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

      case 21:  // NA_StreamConfigureCommand/SetSampleTime
      {
        try {
          int StreamNumber = in.read_long ();
          // Unlike the input-stream setter, the sample time here is keyed by a stream number, not
          // an instrument number.
          double SampleTimeIn = in.read_double ();
          this.SetSampleTime (StreamNumber, SampleTimeIn);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 22:  // NA_StreamConfigureCommand/GetSampleTime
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

      case 23:  // NA_StreamConfigureCommand/GetCount
      {
        try {
          int StreamNumber = in.read_long ();
          // The count comes back as a long; because the value is a 32-bit int, larger totals
          // cannot be carried.
          int $result = this.GetCount (StreamNumber);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 24:  // NA_StreamConfigureCommand/GetErrorCount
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

      case 25:  // NA_StreamConfigureCommand/ClearErrorCount
      {
        try {
          int StreamNumber = in.read_long ();
          // Like ClearInputErrorCount, this returns no body, but it is keyed by stream number.
          this.ClearErrorCount (StreamNumber);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 26:  // NA_StreamConfigureCommand/GetBufferMemoryInUse
      {
        try {
          int StreamNumber = in.read_long ();
          // The value is written straight to the reply, after the call has succeeded.
          double $result = this.GetBufferMemoryInUse (StreamNumber);
          out = $rh.createReply ();
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 27:  // NA_StreamConfigureCommand/SetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          // StreamType uses the same StreamEnum helper as the input-stream case 10.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum StreamType = com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.read (in);
          this.SetStreamType (StreamNumber, StreamType);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 28:  // NA_StreamConfigureCommand/GetStreamType
      {
        try {
          int StreamNumber = in.read_long ();
          // Returns the type for a stream number, written with the StreamEnum helper.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnum $result = this.GetStreamType (StreamNumber);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StreamConfigureCommandPackage.StreamEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 29:  // NA_StreamConfigureCommand/GetStatusDescriptions
      {
        try {
          int Generation = in.read_long ();
          // ActiveGeneration is an out parameter: a fresh holder is passed in for the method to
          // fill. If the method never sets it, its default value of 0 is sent.
          org.omg.CORBA.IntHolder ActiveGeneration = new org.omg.CORBA.IntHolder ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescription[] $result = this.GetStatusDescriptions (Generation, ActiveGeneration);
          out = $rh.createReply ();
          // The return value must be written before the out value, matching the order in which the
          // client reads them.
          com.sybero.CORBA.NA_CONFIGURATION.NA_StatusDescriptionsHelper.write (out, $result);
          out.write_long (ActiveGeneration.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 30:  // NA_StreamConfigureCommand/GetStatusValues
      {
        try {
          // The stream number comes first, then the generation, and this order must match the
          // client's.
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

      case 31:  // NA_StreamConfigureCommand/ResetStatusValues
      {
        try {
          int StreamNumber = in.read_long ();
          int Generation = in.read_long ();
          // The indices arrive as a length-prefixed sequence read by its helper, so an empty array
          // is possible and is passed to the method unchanged.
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

      case 32:  // NA_ConfigureCommand/SetAutoRun
      {
        try {
          // The NA_ConfigureCommand operations take no instrument or stream number; this one reads
          // a single enum.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum autoRun = com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.read (in);
          this.SetAutoRun (autoRun);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 33:  // NA_ConfigureCommand/GetAutoRun
      {
        try {
          // Nothing is read from in, because GetAutoRun has no arguments.
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnum $result = this.GetAutoRun ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONFIGURATION.NA_ConfigureCommandPackage.AutoRunEnumHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 34:  // NA_ConfigureCommand/Reload
      {
        try {
          // With no arguments and no result, a successful Reload sends back an empty reply.
          this.Reload ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // This branch is reached only if _methods holds a number that has no case here; every number
      // in the table has a case, so a known name never gets here.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // The caller sends this stream back to the client as either the reply or the exception reply.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONFIGURATION/NA_InputStreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_StreamConfigureCommand:1.0",
    "IDL:sybero.com/NA_CONFIGURATION/NA_ConfigureCommand:1.0"};

  /**
   * Lists the repository ids of the three interfaces whose operations _invoke handles, with the
   * most specific one first. It returns a copy, so a caller cannot change the static array that
   * every instance shares.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_InputStreamConfigureCommandImplBase
