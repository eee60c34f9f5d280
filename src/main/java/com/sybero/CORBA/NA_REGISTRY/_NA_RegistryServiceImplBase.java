/*
 * Routes each registry service request to an abstract method that a subclass provides: a boolean
 * query per key, typed getters and setters for string, 32-bit, 64-bit and double values, calls
 * taking only a key or nothing, mode and store settings, sequence values sent with a delimiter
 * string, and batched reads and writes of key and value pairs. A static name table picks the case
 * in _invoke. That case reads the arguments in a fixed wire order, calls the method and writes any
 * result into a new reply. The read order is a contract with the calling stub.
 */
package com.sybero.CORBA.NA_REGISTRY;

/**
 * Server skeleton for NA_RegistryService.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_RegistryServiceImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_REGISTRY.NA_RegistryService, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_RegistryServiceImplBase ()
  {
  }

  /**
   * Lookups are exact and case-sensitive, and the sequence getters are registered in lower case
   * (getIntSequence) while their setters start in upper case (SetIntSequence), so a client must
   * use these spellings or get BAD_OPERATION. Each number must equal the case label that handles
   * the operation; for example, Reset maps to 22 and lands in case 22.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("DoesExist", Integer.valueOf (0));
    _methods.put ("GetString", Integer.valueOf (1));
    _methods.put ("GetInt", Integer.valueOf (2));
    _methods.put ("GetInt64", Integer.valueOf (3));
    _methods.put ("GetDouble", Integer.valueOf (4));
    _methods.put ("SetString", Integer.valueOf (5));
    _methods.put ("SetInt", Integer.valueOf (6));
    _methods.put ("SetInt64", Integer.valueOf (7));
    _methods.put ("SetDouble", Integer.valueOf (8));
    _methods.put ("CreateString", Integer.valueOf (9));
    _methods.put ("CreateInt", Integer.valueOf (10));
    _methods.put ("CreateInt64", Integer.valueOf (11));
    _methods.put ("CreateDouble", Integer.valueOf (12));
    _methods.put ("SetOrCreateString", Integer.valueOf (13));
    _methods.put ("SetOrCreateInt", Integer.valueOf (14));
    _methods.put ("SetOrCreateInt64", Integer.valueOf (15));
    _methods.put ("SetOrCreateDouble", Integer.valueOf (16));
    _methods.put ("Remove", Integer.valueOf (17));
    _methods.put ("Sync", Integer.valueOf (18));
    _methods.put ("SyncAll", Integer.valueOf (19));
    _methods.put ("Flush", Integer.valueOf (20));
    _methods.put ("FlushAll", Integer.valueOf (21));
    _methods.put ("Reset", Integer.valueOf (22));
    _methods.put ("GetMode", Integer.valueOf (23));
    _methods.put ("SetMode", Integer.valueOf (24));
    _methods.put ("GetStore", Integer.valueOf (25));
    _methods.put ("SetModeAndStore", Integer.valueOf (26));
    _methods.put ("getStringSequence", Integer.valueOf (27));
    _methods.put ("getIntSequence", Integer.valueOf (28));
    _methods.put ("getInt64Sequence", Integer.valueOf (29));
    _methods.put ("getDoubleSequence", Integer.valueOf (30));
    _methods.put ("SetStringSequence", Integer.valueOf (31));
    _methods.put ("SetIntSequence", Integer.valueOf (32));
    _methods.put ("SetInt64Sequence", Integer.valueOf (33));
    _methods.put ("SetDoubleSequence", Integer.valueOf (34));
    _methods.put ("CreateStringSequence", Integer.valueOf (35));
    _methods.put ("CreateIntSequence", Integer.valueOf (36));
    _methods.put ("CreateInt64Sequence", Integer.valueOf (37));
    _methods.put ("CreateDoubleSequence", Integer.valueOf (38));
    _methods.put ("GetList", Integer.valueOf (39));
    _methods.put ("ReadKeys", Integer.valueOf (40));
    _methods.put ("WriteKeys", Integer.valueOf (41));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // Hashtable.get is synchronized, so concurrent requests can share this static table; a name
    // not in it gives null and is rejected before any argument is read.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_RegistryService/DoesExist
      {
        try {
          String key = in.read_string ();
          // The boolean result is written only after createReply, so a thrown NA_Exception jumps
          // to the catch block before any normal reply is started.
          boolean $result = this.DoesExist (key);
          out = $rh.createReply ();
          out.write_boolean ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // Only NA_Exception is caught; any other exception from DoesExist or from reading the
          // key leaves _invoke, and the ORB, not this class, decides what the client sees.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_RegistryService/GetString
      {
        try {
          String key = in.read_string ();
          // The flag follows the key on the wire, so the stub must write the string first and the
          // boolean second; the skeleton reads strictly in this order.
          boolean dlnflag = in.read_boolean ();
          String $result = this.GetString (key, dlnflag);
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          // createExceptionReply starts a fresh reply, and NA_ExceptionHelper.write marshals the
          // exception so the stub can match it by its repository id.
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_RegistryService/GetInt
      {
        try {
          String key = in.read_string ();
          // The selector is a 32-bit IDL long, which read_long returns as a Java int; it is passed
          // on as read.
          int selector = in.read_long ();
          int $result = this.GetInt (key, selector);
          out = $rh.createReply ();
          // write_long sends the Java int as a 32-bit IDL long.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_RegistryService/GetInt64
      {
        try {
          String key = in.read_string ();
          int selector = in.read_long ();
          // GetInt64 reads the same key and selector pair as GetInt; only the width of the result
          // differs.
          long $result = this.GetInt64 (key, selector);
          out = $rh.createReply ();
          // write_longlong sends the full 64-bit value, so the stub must read it with
          // read_longlong.
          out.write_longlong ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_RegistryService/GetDouble
      {
        try {
          String key = in.read_string ();
          double $result = this.GetDouble (key);
          out = $rh.createReply ();
          // GetDouble takes no selector: only the key precedes the call, and the result is one IDL
          // double.
          out.write_double ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_RegistryService/SetString
      {
        try {
          String key = in.read_string ();
          String value = in.read_string ();
          // The string and double setters take just a key and a value; the 32-bit and 64-bit
          // setters below add flagint and dlnflag.
          this.SetString (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_RegistryService/SetInt
      {
        try {
          String key = in.read_string ();
          // The wire order is key, value, flagint, dlnflag; a request carrying the key, 5, 0 and
          // true calls SetInt(key, 5, 0, true). Because value and flagint are both 32-bit,
          // swapping them on either side would go unnoticed at this layer.
          int value = in.read_long ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          this.SetInt (key, value, flagint, dlnflag);
          // A successful setter writes nothing into the reply; the reply's arrival alone tells the
          // caller that no NA_Exception was thrown.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_RegistryService/SetInt64
      {
        try {
          String key = in.read_string ();
          // Same layout as SetInt, except the value is read with read_longlong; reading it as
          // 32-bit would shift flagint and dlnflag onto the wrong bytes.
          long value = in.read_longlong ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          this.SetInt64 (key, value, flagint, dlnflag);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_RegistryService/SetDouble
      {
        try {
          String key = in.read_string ();
          // No flags follow the double value.
          double value = in.read_double ();
          this.SetDouble (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_RegistryService/CreateString
      {
        try {
          String key = in.read_string ();
          String value = in.read_string ();
          // The Create variants read exactly the arguments of the matching Set variant; only the
          // method called differs.
          this.CreateString (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_RegistryService/CreateInt
      {
        try {
          String key = in.read_string ();
          int value = in.read_long ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          // Reads the same four fields in the same order as SetInt.
          this.CreateInt (key, value, flagint, dlnflag);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_RegistryService/CreateInt64
      {
        try {
          String key = in.read_string ();
          // As in SetInt64, the value must be read as a long long before the 32-bit flagint.
          long value = in.read_longlong ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          this.CreateInt64 (key, value, flagint, dlnflag);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_RegistryService/CreateDouble
      {
        try {
          String key = in.read_string ();
          double value = in.read_double ();
          this.CreateDouble (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_RegistryService/SetOrCreateString
      {
        try {
          String key = in.read_string ();
          String value = in.read_string ();
          // The SetOrCreate variants share the same layouts again, so a client can move among Set,
          // Create and SetOrCreate by changing only the operation name.
          this.SetOrCreateString (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_RegistryService/SetOrCreateInt
      {
        try {
          String key = in.read_string ();
          int value = in.read_long ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          // Same four-field layout as SetInt: key, 32-bit value, flagint, dlnflag.
          this.SetOrCreateInt (key, value, flagint, dlnflag);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 15:  // NA_RegistryService/SetOrCreateInt64
      {
        try {
          String key = in.read_string ();
          long value = in.read_longlong ();
          int flagint = in.read_long ();
          boolean dlnflag = in.read_boolean ();
          // Same as SetInt64: the 64-bit value is read before the 32-bit flagint.
          this.SetOrCreateInt64 (key, value, flagint, dlnflag);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_RegistryService/SetOrCreateDouble
      {
        try {
          String key = in.read_string ();
          double value = in.read_double ();
          // Like SetDouble, this reads only a key and a value.
          this.SetOrCreateDouble (key, value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 17:  // NA_RegistryService/Remove
      {
        try {
          String key = in.read_string ();
          // Remove, Sync, Flush, GetMode and GetStore each read one key string and nothing else.
          this.Remove (key);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_RegistryService/Sync
      {
        try {
          String key = in.read_string ();
          // Sync applies to one key, while SyncAll below takes no argument.
          this.Sync (key);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 19:  // NA_RegistryService/SyncAll
      {
        try {
          // SyncAll, FlushAll and Reset read no arguments, so the request body is empty and a
          // normal reply carries no data.
          this.SyncAll ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 20:  // NA_RegistryService/Flush
      {
        try {
          String key = in.read_string ();
          // Flush reads one key, matching Sync, while FlushAll takes no argument.
          this.Flush (key);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 21:  // NA_RegistryService/FlushAll
      {
        try {
          this.FlushAll ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 22:  // NA_RegistryService/Reset
      {
        try {
          this.Reset ();
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 23:  // NA_RegistryService/GetMode
      {
        try {
          String key = in.read_string ();
          int $result = this.GetMode (key);
          out = $rh.createReply ();
          // The mode is sent back as a 32-bit value; GetStore and SetMode use the same width.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 24:  // NA_RegistryService/SetMode
      {
        try {
          String key = in.read_string ();
          // newmode is handed on as read; no range is enforced here.
          int newmode = in.read_long ();
          this.SetMode (key, newmode);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 25:  // NA_RegistryService/GetStore
      {
        try {
          String key = in.read_string ();
          // GetStore mirrors GetMode: one key in and one 32-bit value out.
          int $result = this.GetStore (key);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 26:  // NA_RegistryService/SetModeAndStore
      {
        try {
          String key = in.read_string ();
          int newmode = in.read_long ();
          int newstore = in.read_long ();
          // Two more strings, named only arg3 and arg4, follow the key, mode and store; they are
          // read in that order and passed on unchanged.
          String arg3 = in.read_string ();
          String arg4 = in.read_string ();
          // All five values are passed in read order, so the method's parameter order matches the
          // wire order.
          this.SetModeAndStore (key, newmode, newstore, arg3, arg4);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 27:  // NA_RegistryService/getStringSequence
      {
        try {
          String key = in.read_string ();
          String delimiter = in.read_string ();
          // Each sequence getter reads the key and then the delimiter, both strings, and returns
          // an array that its helper writes into the reply.
          String[] $result = this.getStringSequence (key, delimiter);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 28:  // NA_RegistryService/getIntSequence
      {
        try {
          String key = in.read_string ();
          String delimiter = in.read_string ();
          // The key and delimiter are passed on as read, and the returned int array goes to
          // IntSequenceHelper.
          int[] $result = this.getIntSequence (key, delimiter);
          out = $rh.createReply ();
          // IntSequenceHelper.write sends the count and then the elements, so a result of {5, 7}
          // goes out as 2, 5, 7, and an empty array goes out as just 0.
          com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 29:  // NA_RegistryService/getInt64Sequence
      {
        try {
          String key = in.read_string ();
          String delimiter = in.read_string ();
          long[] $result = this.getInt64Sequence (key, delimiter);
          out = $rh.createReply ();
          // Int64SequenceHelper.write sends a 32-bit count followed by the 64-bit elements.
          com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 30:  // NA_RegistryService/getDoubleSequence
      {
        try {
          String key = in.read_string ();
          String delimiter = in.read_string ();
          // The double array result goes out through DoubleSequenceHelper.write.
          double[] $result = this.getDoubleSequence (key, delimiter);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 31:  // NA_RegistryService/SetStringSequence
      {
        try {
          String key = in.read_string ();
          // The sequence lies between the key and the delimiter, so its helper must consume
          // exactly the count and the elements before the delimiter string can be read.
          String[] value = com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.read (in);
          String delimiter = in.read_string ();
          this.SetStringSequence (key, value, delimiter);
          // The reply is created only after SetStringSequence returns, so a failure while reading
          // the sequence or the delimiter never produces a normal reply.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 32:  // NA_RegistryService/SetIntSequence
      {
        try {
          String key = in.read_string ();
          // IntSequenceHelper.read reads a count and allocates an array of that size; a count of 0
          // gives an empty array, and the delimiter is read right after the last element.
          int[] value = com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.read (in);
          String delimiter = in.read_string ();
          this.SetIntSequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 33:  // NA_RegistryService/SetInt64Sequence
      {
        try {
          String key = in.read_string ();
          // The 64-bit elements are read with read_longlong_array after a 32-bit count.
          long[] value = com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.read (in);
          String delimiter = in.read_string ();
          this.SetInt64Sequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 34:  // NA_RegistryService/SetDoubleSequence
      {
        try {
          String key = in.read_string ();
          // The double sequence is decoded by DoubleSequenceHelper.read before the delimiter
          // string.
          double[] value = com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.read (in);
          String delimiter = in.read_string ();
          this.SetDoubleSequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 35:  // NA_RegistryService/CreateStringSequence
      {
        try {
          String key = in.read_string ();
          String[] value = com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.read (in);
          String delimiter = in.read_string ();
          // The Create sequence operations mirror their Set counterparts argument for argument.
          this.CreateStringSequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 36:  // NA_RegistryService/CreateIntSequence
      {
        try {
          String key = in.read_string ();
          int[] value = com.sybero.CORBA.NA_REGISTRY.IntSequenceHelper.read (in);
          String delimiter = in.read_string ();
          // CreateIntSequence receives the decoded array, which is empty when the count was 0.
          this.CreateIntSequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 37:  // NA_RegistryService/CreateInt64Sequence
      {
        try {
          String key = in.read_string ();
          long[] value = com.sybero.CORBA.NA_REGISTRY.Int64SequenceHelper.read (in);
          String delimiter = in.read_string ();
          // CreateInt64Sequence gets the long array decoded by Int64SequenceHelper.read.
          this.CreateInt64Sequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 38:  // NA_RegistryService/CreateDoubleSequence
      {
        try {
          String key = in.read_string ();
          double[] value = com.sybero.CORBA.NA_REGISTRY.DoubleSequenceHelper.read (in);
          String delimiter = in.read_string ();
          this.CreateDoubleSequence (key, value, delimiter);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 39:  // NA_RegistryService/GetList
      {
        try {
          String key = in.read_string ();
          // GetList takes only a key and, unlike the sequence getters, no delimiter; its result is
          // written as a string sequence.
          String[] $result = this.GetList (key);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 40:  // NA_RegistryService/ReadKeys
      {
        try {
          String[] keys = com.sybero.CORBA.NA_REGISTRY.StringSequenceHelper.read (in);
          // Three booleans follow the key list, and on the wire only their position tells them
          // apart, so the order makeCopyFlag, relative, localflag must match the stub.
          boolean makeCopyFlag = in.read_boolean ();
          boolean relative = in.read_boolean ();
          boolean localflag = in.read_boolean ();
          // The keys array and the three flags go to ReadKeys exactly as decoded; an empty keys
          // array reaches it as an empty array.
          com.sybero.CORBA.NA_REGISTRY.KeyValuePair[] $result = this.ReadKeys (keys, makeCopyFlag, relative, localflag);
          out = $rh.createReply ();
          // The result goes back as a sequence of KeyValuePair records written by
          // KeyValuePairsHelper.
          com.sybero.CORBA.NA_REGISTRY.KeyValuePairsHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 41:  // NA_RegistryService/WriteKeys
      {
        try {
          com.sybero.CORBA.NA_REGISTRY.KeyValuePair[] klist = com.sybero.CORBA.NA_REGISTRY.KeyValuePairsHelper.read (in);
          // WriteKeys reads the pair list first and then relative, localflag, allatonceflag.
          // Relative comes right after the list here, whereas in ReadKeys it follows makeCopyFlag.
          boolean relative = in.read_boolean ();
          boolean localflag = in.read_boolean ();
          boolean allatonceflag = in.read_boolean ();
          // The decoded pair array and the three flags are passed on as read.
          this.WriteKeys (klist, relative, localflag, allatonceflag);
          // Nothing is returned, so a normal reply stays empty.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Reached only if the table gains a number with no case here.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Every case sets out before its break, to either a normal reply or an exception reply.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_REGISTRY/NA_RegistryService:1.0"};

  public String[] _ids ()
  {
    // A fresh copy on each call keeps callers from changing the shared static id array.
    return (String[])__ids.clone ();
  }
} // class _NA_RegistryServiceImplBase
