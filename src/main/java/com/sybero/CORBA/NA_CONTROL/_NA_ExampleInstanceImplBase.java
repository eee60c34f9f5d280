/*
 * Serves NA_ExampleInstance on the server side. The interface joins its own operations with those
 * of NA_Commanding and NA_GenericEntity. As in the other skeletons, a static name table picks a
 * case, and each case reads the in arguments, calls the abstract method and writes one reply
 * stream. Commanding operations take command or query strings, plus an index list where they act
 * on contained entities. Generic entity operations read and write exactly the same fields as in
 * the container skeleton. NA_Exception is the only user exception, so every case has a single
 * catch.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Server skeleton for NA_ExampleInstance.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_ExampleInstanceImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_CONTROL.NA_ExampleInstance, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_ExampleInstanceImplBase ()
  {
  }

  /**
   * Shared and read-only after class loading; it feeds the switch in _invoke.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    // Numbers 0 and 1 are the instance's own operations, 2 to 10 come from NA_Commanding, and 11
    // to 19 from NA_GenericEntity. Only the name crosses the wire, so these numbers are local to
    // this class. GetEntityName is 11 here but 3 in the container skeleton.
    _methods.put ("GetState", Integer.valueOf (0));
    _methods.put ("GetChannel", Integer.valueOf (1));
    _methods.put ("GetSupportedCommands", Integer.valueOf (2));
    _methods.put ("CommandEntity", Integer.valueOf (3));
    _methods.put ("GetSupportedQueries", Integer.valueOf (4));
    _methods.put ("QueryEntity", Integer.valueOf (5));
    _methods.put ("GetEntityState", Integer.valueOf (6));
    _methods.put ("GetEntityReport", Integer.valueOf (7));
    _methods.put ("CommandContainedEntities", Integer.valueOf (8));
    _methods.put ("QueryContainedEntities", Integer.valueOf (9));
    _methods.put ("GetContainedEntityState", Integer.valueOf (10));
    _methods.put ("GetEntityName", Integer.valueOf (11));
    _methods.put ("GetEntityPath", Integer.valueOf (12));
    _methods.put ("GetEntityIndex", Integer.valueOf (13));
    _methods.put ("GetSupportedInterfaces", Integer.valueOf (14));
    _methods.put ("GetInterface", Integer.valueOf (15));
    _methods.put ("IsContainer", Integer.valueOf (16));
    _methods.put ("GetContainedEntities", Integer.valueOf (17));
    _methods.put ("GetEntityByName", Integer.valueOf (18));
    _methods.put ("GetEntityByPath", Integer.valueOf (19));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    Integer __method = _methods.get ($method);
    // An unknown operation name gets BAD_OPERATION with minor code 0.
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_ExampleInstance/GetState
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatus $result = this.GetState ();
          out = $rh.createReply ();
          // The status value is marshalled by its own helper.
          com.sybero.CORBA.NA_CONTROL.NA_ExampleInstancePackage.NA_InstanceStatusHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 1:  // NA_ExampleInstance/GetChannel
      {
        try {
          // The channel index is the only in argument.
          int index = in.read_long ();
          com.sybero.CORBA.NA_CONTROL.NA_ExampleSubInstance $result = this.GetChannel (index);
          out = $rh.createReply ();
          // Returns a reference to the sub-instance object, not a copy of its state.
          com.sybero.CORBA.NA_CONTROL.NA_ExampleSubInstanceHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 2:  // NA_Commanding/GetSupportedCommands
      {
        try {
          String[] $result = this.GetSupportedCommands ();
          out = $rh.createReply ();
          // The command names go out as a string sequence.
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_Commanding/CommandEntity
      {
        try {
          // The command text is passed through unchanged; this class does no parsing or checking.
          String command = in.read_string ();
          this.CommandEntity (command);
          // No return value, so an empty reply means the command call returned without an
          // exception.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_Commanding/GetSupportedQueries
      {
        try {
          String[] $result = this.GetSupportedQueries ();
          out = $rh.createReply ();
          // Marshalled like GetSupportedCommands.
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_Commanding/QueryEntity
      {
        try {
          // The query text is read before the call, and one string comes back.
          String v_entityQuery = in.read_string ();
          String $result = this.QueryEntity (v_entityQuery);
          out = $rh.createReply ();
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_Commanding/GetEntityState
      {
        try {
          String $result = this.GetEntityState ();
          out = $rh.createReply ();
          // The state is returned as plain text.
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_Commanding/GetEntityReport
      {
        try {
          String $result = this.GetEntityReport ();
          out = $rh.createReply ();
          // Marshalled like GetEntityState.
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_Commanding/CommandContainedEntities
      {
        try {
          // The command string is read first and the index sequence second, the order the client
          // writes them.
          String command = in.read_string ();
          int[] indices = com.sybero.CORBA.NA_CONTROL.LongsHelper.read (in);
          this.CommandContainedEntities (command, indices);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_Commanding/QueryContainedEntities
      {
        try {
          // Reads the query string and then the indices; the result goes back as a string
          // sequence.
          String v_entityQuery = in.read_string ();
          int[] indices = com.sybero.CORBA.NA_CONTROL.LongsHelper.read (in);
          String[] $result = this.QueryContainedEntities (v_entityQuery, indices);
          out = $rh.createReply ();
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_Commanding/GetContainedEntityState
      {
        try {
          // The indices are the only argument; the states return as a string sequence.
          int[] indices = com.sybero.CORBA.NA_CONTROL.LongsHelper.read (in);
          String[] $result = this.GetContainedEntityState (indices);
          out = $rh.createReply ();
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_GenericEntity/GetEntityName
      {
        try {
          String $result = this.GetEntityName ();
          out = $rh.createReply ();
          // Marshalled as in the container skeleton.
          out.write_string ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_GenericEntity/GetEntityPath
      {
        try {
          String[] $result = this.GetEntityPath ();
          out = $rh.createReply ();
          // The path goes out as a string sequence.
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_GenericEntity/GetEntityIndex
      {
        try {
          int $result = this.GetEntityIndex ();
          out = $rh.createReply ();
          // The index goes out as a 32-bit IDL long.
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 14:  // NA_GenericEntity/GetSupportedInterfaces
      {
        try {
          String[] $result = this.GetSupportedInterfaces ();
          out = $rh.createReply ();
          // Marshalled like GetEntityPath.
          org.omg.CORBA.StringSeqHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 15:  // NA_GenericEntity/GetInterface
      {
        try {
          // The requested interface name is read before the call.
          String interface_type = in.read_string ();
          org.omg.CORBA.Object $result = this.GetInterface (interface_type);
          out = $rh.createReply ();
          // Writes an object reference that the caller narrows itself.
          org.omg.CORBA.ObjectHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 16:  // NA_GenericEntity/IsContainer
      {
        try {
          // An out-only holder, so nothing is read from the request for it; the servant fills
          // dch.value.
          com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder dch = new com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHolder ();
          boolean $result = this.IsContainer (dch);
          out = $rh.createReply ();
          // The boolean comes first and the container second, the order the stub reads them.
          out.write_boolean ($result);
          com.sybero.CORBA.NA_CONTROL.NA_DynamicContainerHelper.write (out, dch.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 17:  // NA_GenericEntity/GetContainedEntities
      {
        try {
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecord[] $result = this.GetContainedEntities ();
          out = $rh.createReply ();
          // The entity records go out as one sequence.
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecordsHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 18:  // NA_GenericEntity/GetEntityByName
      {
        try {
          // The name is the only in argument.
          String entity_name = in.read_string ();
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecord $result = this.GetEntityByName (entity_name);
          out = $rh.createReply ();
          com.sybero.CORBA.NA_CONTROL.NA_EntityRecordHelper.write (out, $result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 19:  // NA_GenericEntity/GetEntityByPath
      {
        try {
          // The path is read as a string sequence.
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

      default:
        // Guards against a table number that has no case.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    // Every case assigns out, and the default throws, so this is never null.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_ExampleInstance:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_Commanding:1.0",
    "IDL:sybero.com/NA_CONTROL/NA_GenericEntity:1.0"};

  /**
   * Copies the three ids: this interface first, then the two it extends.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_ExampleInstanceImplBase
