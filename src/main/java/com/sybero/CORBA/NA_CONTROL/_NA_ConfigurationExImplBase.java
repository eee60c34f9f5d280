/*
 * Serves remote requests for a configuration object that also exposes snapshot and generic-entity
 * operations. It looks up the operation name in a static table and switches on the resulting
 * index. Each case decodes its arguments from the request stream and calls the matching abstract
 * interface method, which a concrete subclass must supply, then encodes the reply. Only
 * NA_Exception is turned into an exception reply; any other throwable leaves _invoke and is
 * handled by the ORB. _ids reports this interface's repository ID and those of its two base
 * interfaces.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Server skeleton for NA_ConfigurationEx.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_ConfigurationExImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONTROL.NA_ConfigurationEx, org.omg.CORBA.portable.InvokeHandler
{
  /**
   * Sets up no per-instance state, because all dispatch data lives in the static table and the
   * switch.
   */
  public _NA_ConfigurationExImplBase ()
  {
  }

  /**
   * Maps each IDL operation name, matched exactly and case-sensitively, to the case label that
   * handles it in _invoke. It is filled once during class initialisation and only read afterwards,
   * so concurrent requests share one table without writing to it.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  /**
   * Runs once at class load, before any request can reach _invoke. Indices 0 and 1 are this
   * interface's own operations, 2 to 14 come from NA_Configuration and 15 to 23 from
   * NA_GenericEntity. Adding an operation needs both a new entry here and a case with the same
   * number.
   */
  static
  {
    _methods.put ("GetEntityConfigEx", Integer.valueOf (0));
    _methods.put ("LoadEntityConfigEx", Integer.valueOf (1));
    _methods.put ("SaveSnapshot", Integer.valueOf (2));
    _methods.put ("SaveSnapshotSubset", Integer.valueOf (3));
    _methods.put ("LoadSnapshot", Integer.valueOf (4));
    _methods.put ("LoadSnapshotSubset", Integer.valueOf (5));
    _methods.put ("GetSnapshotAttributes", Integer.valueOf (6));
    _methods.put ("SetSnapshotDescription", Integer.valueOf (7));
    _methods.put ("GetCompleteConfigString", Integer.valueOf (8));
    _methods.put ("LoadCompleteConfigString", Integer.valueOf (9));
    _methods.put ("GetConfig", Integer.valueOf (10));
    _methods.put ("LoadConfig", Integer.valueOf (11));
    _methods.put ("LoadEntityConfig", Integer.valueOf (12));
    _methods.put ("SaveCompleteConfig", Integer.valueOf (13));
    _methods.put ("LoadSavedConfig", Integer.valueOf (14));
    _methods.put ("GetEntityName", Integer.valueOf (15));
    _methods.put ("GetEntityPath", Integer.valueOf (16));
    _methods.put ("GetEntityIndex", Integer.valueOf (17));
    _methods.put ("GetSupportedInterfaces", Integer.valueOf (18));
    _methods.put ("GetInterface", Integer.valueOf (19));
    _methods.put ("IsContainer", Integer.valueOf (20));
    _methods.put ("GetContainedEntities", Integer.valueOf (21));
    _methods.put ("GetEntityByName", Integer.valueOf (22));
    _methods.put ("GetEntityByPath", Integer.valueOf (23));
  }

  /**
   * $method is the operation name from the request, in is positioned at the first marshalled
   * argument, and $rh supplies the reply stream. The returned stream holds either a normal reply
   * or an exception reply.
   */
  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    // Every case assigns this through createReply or createExceptionReply before its break, so a
    // normal return never yields null.
    org.omg.CORBA.portable.OutputStream out = null;
    // An unregistered name gives null here, for example a misspelt "getConfig" instead of
    // "GetConfig".
    Integer __method = _methods.get ($method);
    // The minor code is 0, and COMPLETED_MAYBE tells the client that nothing can be assumed about
    // whether the call took effect.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    // Each case number must match the index stored for its name in the static table, or a request
    // would run the wrong operation.
    switch (__method.intValue ())
    {
      case 0:  // NA_ConfigurationEx/GetEntityConfigEx
      {
        // The implementation is called before createReply, so an NA_Exception it throws arrives
        // before any normal reply has been started, and the catch can open an exception reply
        // instead.
        try {
          com.sybero.CORBA.NA_CONTROL.NA_EntryEx[] $result = this.GetEntityConfigEx ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_EntriesExHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_ConfigurationEx/LoadEntityConfigEx
      {
        try {
          // Arguments must be read in the exact order the client stub wrote them, here the
          // sequence and then the boolean. Swapping the reads would misinterpret the bytes.
          com.sybero.CORBA.NA_CONTROL.NA_EntryEx[] config = com.sybero.CORBA.NA_CONTROL.NA_EntriesExHelper.read (in);
          boolean privilegedLoad = in.read_boolean ();
          // An out parameter starts as an empty holder that the implementation fills. Because the
          // operation returns void, its value is the whole reply body.
          com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder action = new com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder ();
          this.LoadEntityConfigEx (config, privilegedLoad, action);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHelper.write (out, action.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // For a void operation with only in arguments, the reply carries no body, but createReply is
      // still needed so the client sees success.
      case 2:  // NA_Configuration/SaveSnapshot
      {
        try {
          String snapshotName = in.read_string ();
          String description = in.read_string ();
          this.SaveSnapshot (snapshotName, description);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_Configuration/SaveSnapshotSubset
      {
        try {
          // The four strings are read strictly in declaration order: snapshot name, entity path,
          // item name, description.
          String snapshotName = in.read_string ();
          String entityPath = in.read_string ();
          String itemName = in.read_string ();
          String description = in.read_string ();
          this.SaveSnapshotSubset (snapshotName, entityPath, itemName, description);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_Configuration/LoadSnapshot
      {
        try {
          String snapshotName = in.read_string ();
          // The load strategy is decoded by its helper between the string and the boolean, which
          // matches the operation's parameter order.
          com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy = com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus $result = this.LoadSnapshot (snapshotName, strategy, isDryRun);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatusHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_Configuration/LoadSnapshotSubset
      {
        try {
          String snapshotName = in.read_string ();
          String entityPath = in.read_string ();
          com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy = com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          // The extra entityPath argument comes right after snapshotName, so the strategy and
          // dry-run flag shift one position later than in LoadSnapshot.
          com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatus $result = this.LoadSnapshotSubset (snapshotName, entityPath, strategy, isDryRun);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_LoadCommandStatusHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_Configuration/GetSnapshotAttributes
      {
        try {
          String snapshotName = in.read_string ();
          // The attributes structure is returned to the client whole, encoded by its own helper.
          com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributes $result = this.GetSnapshotAttributes (snapshotName);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_SnapshotAttributesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_Configuration/SetSnapshotDescription
      {
        try {
          String snapshotName = in.read_string ();
          String description = in.read_string ();
          this.SetSnapshotDescription (snapshotName, description);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_Configuration/GetCompleteConfigString
      {
        try {
          // The call comes before createReply for the same reason as above: an exception must not
          // follow a started normal reply.
          String $result = this.GetCompleteConfigString ();
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_Configuration/LoadCompleteConfigString
      {
        try {
          String configString = in.read_string ();
          com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy = com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          // A BooleanHolder starts out false. If the implementation never sets loggedOut.value,
          // the client therefore receives false.
          org.omg.CORBA.BooleanHolder loggedOut = new org.omg.CORBA.BooleanHolder ();
          this.LoadCompleteConfigString (configString, strategy, isDryRun, loggedOut);
          out = $rh.createReply ();
          out.write_boolean (loggedOut.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_Configuration/GetConfig
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_Entry[] $result = this.GetConfig ();
          out = $rh.createReply ();
          // This uses the plain NA_EntriesHelper rather than NA_EntriesExHelper from case 0,
          // because GetConfig returns NA_Entry elements, not NA_EntryEx.
          com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_Configuration/LoadConfig
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray = com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          org.omg.CORBA.BooleanHolder loggedOut = new org.omg.CORBA.BooleanHolder ();
          this.LoadConfig (entryArray, isDryRun, loggedOut);
          out = $rh.createReply ();
          out.write_boolean (loggedOut.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_Configuration/LoadEntityConfig
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_Entry[] entryArray = com.sybero.CORBA.NA_CONTROL.NA_EntriesHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          // The holder is named disconnect here but has the same type as action in case 1. Its
          // filled value is written as the sole reply body.
          com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder disconnect = new com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHolder ();
          this.LoadEntityConfig (entryArray, isDryRun, disconnect);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_PostLoadActionHelper.write (out, disconnect.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_Configuration/SaveCompleteConfig
      {
        try {
          String fileNameSuffix = in.read_string ();
          // The file-name suffix is the only argument, and a successful reply carries no body.
          this.SaveCompleteConfig (fileNameSuffix);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_Configuration/LoadSavedConfig
      {
        try {
          String fileNameSuffix = in.read_string ();
          // This follows the same read order as LoadCompleteConfigString: a string, then the
          // strategy, then the dry-run flag, with loggedOut returned.
          com.sybero.CORBA.NA_CONTROL.NA_LoadStrategy strategy = com.sybero.CORBA.NA_CONTROL.NA_LoadStrategyHelper.read (in);
          boolean isDryRun = in.read_boolean ();
          org.omg.CORBA.BooleanHolder loggedOut = new org.omg.CORBA.BooleanHolder ();
          this.LoadSavedConfig (fileNameSuffix, strategy, isDryRun, loggedOut);
          out = $rh.createReply ();
          out.write_boolean (loggedOut.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 15:  // NA_GenericEntity/GetEntityName
      {
        try {
          String $result = this.GetEntityName ();
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_GenericEntity/GetEntityPath
      {
        try {
          String[] $result = this.GetEntityPath ();
          out = $rh.createReply ();
          // The string array is written as a length-prefixed sequence, the form the client reads
          // back with StringSeqHelper.
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 17:  // NA_GenericEntity/GetEntityIndex
      {
        try {
          int $result = this.GetEntityIndex ();
          out = $rh.createReply ();
          // IDL long is a 32-bit value, so the Java int is written with write_long and not
          // write_longlong.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_GenericEntity/GetSupportedInterfaces
      {
        try {
          String[] $result = this.GetSupportedInterfaces ();
          out = $rh.createReply ();
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 19:  // NA_GenericEntity/GetInterface
      {
        try {
          String interface_type = in.read_string ();
          // The implementation picks the object to return from interface_type. ObjectHelper then
          // writes it as an object reference, not by value.
          org.omg.CORBA.Object $result = this.GetInterface (interface_type);
          out = $rh.createReply ();
          org.omg.CORBA.ObjectHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 20:  // NA_GenericEntity/IsContainer
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dch = new com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder ();
          // The return value is marshalled before the out parameter, which matches IDL reply
          // order: result first, then out values in declaration order. The client stub reads them
          // in that same order.
          boolean $result = this.IsContainer (dch);
          out = $rh.createReply ();
          out.write_boolean ($result);
          com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.write (out, dch.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 21:  // NA_GenericEntity/GetContainedEntities
      {
        try {
          // The records array is written by its sequence helper, so its length travels with it.
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] $result = this.GetContainedEntities ();
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecordsHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 22:  // NA_GenericEntity/GetEntityByName
      {
        try {
          String entity_name = in.read_string ();
          // The single record is written through NA_EntityRecordHelper, unlike the array form in
          // case 21.
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecord $result = this.GetEntityByName (entity_name);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 23:  // NA_GenericEntity/GetEntityByPath
      {
        try {
          // The path arrives as a string sequence, not a single string, unlike entity_name in case
          // 22.
          String[] entity_path = org.omg.CORBA.StringSeqHelper.read (in);
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecord $result = this.GetEntityByPath (entity_path);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      // The table holds only indices 0 to 23 and each has a case, so this branch runs only if a
      // table entry is added without a matching case.
      default:
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Control reaches here only through a break, after out has been set by one of the reply calls.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_ConfigurationEx:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_Configuration:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0"};

  /**
   * Lists the most-derived interface first, followed by its bases; the ORB uses this list for type
   * checks such as narrowing.
   */
  public String[] _ids ()
  {
    // Returns a copy, so a caller that changes the array cannot alter the shared static list.
    return (String[])__ids.clone ();
  }
} // class _NA_ConfigurationExImplBase
