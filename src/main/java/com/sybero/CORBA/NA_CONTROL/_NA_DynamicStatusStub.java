/*
 * Client-side proxy for the status interface. GetStatusDescriptions sends a group and receives the
 * descriptions plus a generation through an IntHolder. The caller passes that generation to
 * GetStatusValues and ResetStatusValues. For those two, an exception reply is matched against two
 * helper ids in turn, NA_Exception first, and any other id becomes MARSHAL. Retries and stream
 * release follow the same pattern as the other stubs.
 */
package com.sybero.CORBA.NA_CONTROL;

/**
 * Client stub for NA_DynamicStatus.
 * Each operation writes its in and inout arguments in declaration order, then reads the
 * result and the out and inout values in that order. A user exception is told apart by its
 * repository id; any other one becomes MARSHAL.
 */
public class _NA_DynamicStatusStub extends org.omg.CORBA.portable.ObjectImpl implements com.sybero.CORBA.NA_CONTROL.NA_DynamicStatus
{

  public com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] GetStatusDescriptions (int group, org.omg.CORBA.IntHolder generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusDescriptions", true);
      // Only group is sent; generation is out-only, so the holder's current value never leaves the
      // client.
      $out.write_long (group);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_StatusDescription[] $result = com.sybero.CORBA.NA_CONTROL.NA_StatusDescriptionsHelper.read ($in);
      // Read after the descriptions, in the order the skeleton writes them. The holder must be
      // non-null because it is assigned here.
      generation.value = $in.read_long ();
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The retry reuses the same holder, and the successful attempt overwrites its value.
      return GetStatusDescriptions (group, generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusDescriptions

  public com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] GetStatusValues (int group, int generation) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("GetStatusValues", true);
      $out.write_long (group);
      // The generation sent back is the one the server checks before answering; a mismatch returns
      // NA_WrongGeneration instead of values.
      $out.write_long (generation);
      $in = _invoke ($out);
      com.sybero.CORBA.NA_CONTROL.NA_StatusValue[] $result = com.sybero.CORBA.NA_CONTROL.NA_StatusValuesHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else if (_id.equals (com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.id ()))
        throw com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // The same group and generation are sent again, so a retry cannot pick up a newer
      // generation.
      return GetStatusValues (group, generation);
    } finally {
      _releaseReply ($in);
    }
  } // GetStatusValues

  public void ResetStatusValues (int group, int generation, int[] indices) throws com.sybero.CORBA.NA_CORBA.NA_Exception, com.sybero.CORBA.NA_CONTROL.NA_WrongGeneration
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      org.omg.CORBA.portable.OutputStream $out = _request ("ResetStatusValues", true);
      $out.write_long (group);
      $out.write_long (generation);
      // Written after group and generation, in the order the skeleton reads them.
      com.sybero.CORBA.NA_CONTROL.NA_StatusIndicesHelper.write ($out, indices);
      $in = _invoke ($out);
      return;
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      $in = $ex.getInputStream ();
      String _id = $ex.getId ();
      if (_id.equals (com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.id ()))
        throw com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.read ($in);
      else if (_id.equals (com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.id ()))
        throw com.sybero.CORBA.NA_CONTROL.NA_WrongGenerationHelper.read ($in);
      else
        throw new org.omg.CORBA.MARSHAL (_id);
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // After a successful retry, control falls through to the finally block and returns normally.
      ResetStatusValues (group, generation, indices);
    } finally {
      _releaseReply ($in);
    }
  } // ResetStatusValues

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_CONTROL/NA_DynamicStatus:1.0"};

  /**
   * Copy of the single-entry id array.
   */
  public String[] _ids ()
  {
    return (String[])__ids.clone ();
  }
} // class _NA_DynamicStatusStub
