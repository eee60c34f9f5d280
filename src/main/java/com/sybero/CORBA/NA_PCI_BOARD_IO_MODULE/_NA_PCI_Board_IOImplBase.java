/*
 * Dispatches incoming requests for the PCI board I/O interface to abstract operations that a
 * subclass implements. A static name table turns the operation name into a case number. Each case
 * decodes its arguments from in in exactly the order the stub writes them, and fills the stream
 * $rh hands back. The Cfg operations address a carrier and an offset, while the others also take a
 * TBarNum. Reads return a value or fill an out holder, and writes reply with an empty body.
 */
package com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE;

/**
 * Server skeleton for NA_PCI_Board_IO.
 * _invoke finds the operation by name, reads the in and inout arguments in declaration order,
 * calls the method of this object (a _Tie passes it on), and writes the result and the out
 * and inout values, or a declared user exception.
 */
public abstract class _NA_PCI_Board_IOImplBase extends org.omg.CORBA.portable.ObjectImpl
  implements com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.NA_PCI_Board_IO, org.omg.CORBA.portable.InvokeHandler
{
  public _NA_PCI_Board_IOImplBase ()
  {
  }

  /**
   * Shared by all instances and filled once at class load. The numbers only need to match the case
   * labels in _invoke, so a new operation needs both an entry here and a matching case.
   */
  private static java.util.Hashtable<String,Integer> _methods = new java.util.Hashtable<String,Integer> ();
  static
  {
    _methods.put ("GetNumCarriers", Integer.valueOf (0));
    _methods.put ("GetBaseAddresses", Integer.valueOf (1));
    _methods.put ("ReadCfgByte", Integer.valueOf (2));
    _methods.put ("ReadCfgWord", Integer.valueOf (3));
    _methods.put ("ReadCfgDWord", Integer.valueOf (4));
    _methods.put ("WriteCfgByte", Integer.valueOf (5));
    _methods.put ("WriteCfgWord", Integer.valueOf (6));
    _methods.put ("WriteCfgDWord", Integer.valueOf (7));
    _methods.put ("ReadByte", Integer.valueOf (8));
    _methods.put ("ReadWord", Integer.valueOf (9));
    _methods.put ("ReadDWord", Integer.valueOf (10));
    _methods.put ("WriteByte", Integer.valueOf (11));
    _methods.put ("WriteWord", Integer.valueOf (12));
    _methods.put ("WriteDWord", Integer.valueOf (13));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh)
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // Hashtable.get throws NullPointerException for a null name, so only non-null names reach the
    // BAD_OPERATION check below.
    Integer __method = _methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);

    switch (__method.intValue ())
    {
      case 0:  // NA_PCI_Board_IO/GetNumCarriers
      {
        // No NA_Exception is declared for this operation, so there is no try. A runtime exception
        // from the implementation propagates to the ORB rather than becoming a user exception
        // reply.
        int $result = this.GetNumCarriers ();
        out = $rh.createReply ();
        out.write_long ($result);
        break;
      }

      case 1:  // NA_PCI_Board_IO/GetBaseAddresses
      {
        int CarrierNum = in.read_long ();
        // Both holders are out parameters that the implementation must fill. ULongsHelper.write
        // reads value.length, so a value left null makes the reply fail with NullPointerException.
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar1 = new com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder ();
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder TBar2Bar4 = new com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHolder ();
        this.GetBaseAddresses (CarrierNum, TBar1, TBar2Bar4);
        out = $rh.createReply ();
        // TBar1 is written before TBar2Bar4, the order in which the stub reads them back.
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.write (out, TBar1.value);
        com.sybero.CORBA.NA_PCI_BOARD_IO_MODULE.ULongsHelper.write (out, TBar2Bar4.value);
        break;
      }

      case 2:  // NA_PCI_Board_IO/ReadCfgByte
      {
        // Argument decoding sits inside the try, but only NA_Exception is caught. A failure while
        // reading in still escapes as a system exception.
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          byte $result = this.ReadCfgByte (CarrierNum, Offset);
          // The normal reply is created only after the call returns. A thrown NA_Exception
          // therefore never leaves a half-written reply, and the catch starts an exception reply
          // instead.
          out = $rh.createReply ();
          out.write_octet ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          // The stub learns which exception this is from the id at the front of this body, so the
          // helper's encoding must match what NA_ExceptionHelper.read expects on the client.
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 3:  // NA_PCI_Board_IO/ReadCfgWord
      {
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          short $result = this.ReadCfgWord (CarrierNum, Offset);
          out = $rh.createReply ();
          // A word travels as a CORBA short. A register value of 0xFFFF is sent as the short -1
          // with the same bits.
          out.write_short ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 4:  // NA_PCI_Board_IO/ReadCfgDWord
      {
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          int $result = this.ReadCfgDWord (CarrierNum, Offset);
          out = $rh.createReply ();
          out.write_long ($result);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 5:  // NA_PCI_Board_IO/WriteCfgByte
      {
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          // Value is read last, after CarrierNum and Offset, matching the stub's write order.
          // Reading out of order would misread the bytes.
          byte Value = in.read_octet ();
          this.WriteCfgByte (CarrierNum, Offset, Value);
          // Write operations return nothing, so a successful reply has an empty body.
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 6:  // NA_PCI_Board_IO/WriteCfgWord
      {
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          short Value = in.read_short ();
          this.WriteCfgWord (CarrierNum, Offset, Value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 7:  // NA_PCI_Board_IO/WriteCfgDWord
      {
        try {
          int CarrierNum = in.read_long ();
          int Offset = in.read_long ();
          int Value = in.read_long ();
          this.WriteCfgDWord (CarrierNum, Offset, Value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 8:  // NA_PCI_Board_IO/ReadByte
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          // Every non-Cfg operation reads three longs first: CarrierNum, TBarNum, then Offset.
          int Offset = in.read_long ();
          // An out parameter: the skeleton supplies a fresh holder, and whatever the
          // implementation stores is sent back. An untouched ByteHolder sends 0.
          org.omg.CORBA.ByteHolder Value = new org.omg.CORBA.ByteHolder ();
          this.ReadByte (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
          out.write_octet (Value.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 9:  // NA_PCI_Board_IO/ReadWord
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          int Offset = in.read_long ();
          org.omg.CORBA.ShortHolder Value = new org.omg.CORBA.ShortHolder ();
          this.ReadWord (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
          out.write_short (Value.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 10:  // NA_PCI_Board_IO/ReadDWord
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          int Offset = in.read_long ();
          org.omg.CORBA.IntHolder Value = new org.omg.CORBA.IntHolder ();
          this.ReadDWord (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
          // The holder's int is sent as a signed long, so no value range is lost.
          out.write_long (Value.value);
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 11:  // NA_PCI_Board_IO/WriteByte
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          int Offset = in.read_long ();
          byte Value = in.read_octet ();
          this.WriteByte (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 12:  // NA_PCI_Board_IO/WriteWord
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          int Offset = in.read_long ();
          // The short value comes after the three addressing longs, as the stub writes it.
          short Value = in.read_short ();
          this.WriteWord (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      case 13:  // NA_PCI_Board_IO/WriteDWord
      {
        try {
          int CarrierNum = in.read_long ();
          int TBarNum = in.read_long ();
          int Offset = in.read_long ();
          int Value = in.read_long ();
          // Same flow as the other writes, but the value is a full 32-bit long.
          this.WriteDWord (CarrierNum, TBarNum, Offset, Value);
          out = $rh.createReply ();
        } catch (com.sybero.CORBA.NA_CORBA.NA_Exception $ex) {
          out = $rh.createExceptionReply ();
          com.sybero.CORBA.NA_CORBA.NA_ExceptionHelper.write (out, $ex);
        }
        break;
      }

      default:
        // Unreachable while every table entry has a case. It is hit only if a number is added to
        // the table without a matching case.
        throw new org.omg.CORBA.BAD_OPERATION (0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private static String[] __ids = {
    "IDL:sybero.com/NA_PCI_BOARD_IO_MODULE/NA_PCI_Board_IO:1.0"};

  public String[] _ids ()
  {
    // Returns a copy, so callers cannot alter the shared static id array.
    return (String[])__ids.clone ();
  }
} // class _NA_PCI_Board_IOImplBase
