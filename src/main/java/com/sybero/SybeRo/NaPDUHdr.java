/*
 * Holds the three header fields of a protocol PDU and moves them to and from a stream, leaving the
 * payload to subclasses. A subclass's send sets the fields, calls sendPDUHdr and then writes its
 * payload. Its receive calls receivePDUHdr first, so getID and getSize describe the payload still
 * to be read. The fields keep the values last set or read, so one object can serve successive
 * PDUs.
 */
package com.sybero.SybeRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header of a PDU on the pipe protocol (the server's I/O port). Every PDU, request or response,
 * on the data and on the ioctl connection starts with this 12-byte header:
 * <pre>
 * offset size  field
 *   0     4    PDU id       (NaProtocol.PDU_*)
 *   4     4    version      (PROTOCOL_VERSION &lt;&lt; 16 | CLIENT_ID from the client, | SERVER_ID from the server)
 *   8     4    payload size (bytes following the header)
 * </pre>
 * All fields are 32-bit signed integers in network byte order (big-endian, as
 * {@link DataOutputStream#writeInt(int)} writes them). The payload that follows is laid out per
 * PDU id as {@link NaProtocol#send} writes and {@link NaProtocol#receive} reads it: ints in the
 * same byte order, names and data as raw bytes preceded by their length.
 */
public abstract class NaPDUHdr {
	private int iPDUID;
	private int iVersion;
	private int iSize;

	public int getID() {
		return iPDUID;
	}

	public void setID(int iPDUID) {
		this.iPDUID = iPDUID;
	}

	public void setVersion(int iVersion) {
		this.iVersion = iVersion;
	}

	public int getSize() {
		return iSize;
	}

	public void setSize(int iSize) {
		this.iSize = iSize;
	}

	/**
	 * Writes the header fields; the payload is written after it by {@link #send}.
	 */
	public boolean sendPDUHdr(DataOutputStream out) throws IOException {
		// The order of the three writes fixes the offsets 0, 4 and 8 of the layout, and
		// receivePDUHdr must read them in the same order.
		out.writeInt(iPDUID);
		out.writeInt(iVersion);
		out.writeInt(iSize);
		return true;
	}

	/**
	 * Reads the header fields; the payload is read after it by {@link #receive}.
	 */
	public boolean receivePDUHdr(DataInputStream in) throws IOException {
		// Each readInt throws EOFException when the stream ends before four bytes arrive, so a
		// cut-off header fails with an exception rather than returning false; fields read before
		// the failure keep their new values.
		iPDUID = in.readInt();
		iVersion = in.readInt();
		iSize = in.readInt();
		return true;
	}

	/**
	 * Sends a whole PDU: header, then payload.
	 * @return false if the PDU could not be sent
	 */
	public abstract boolean send(DataOutputStream out, int iPDUID, int iRevision, int iPDUSize) throws IOException;

	/**
	 * Receives a whole PDU: header, then payload.
	 * @param receivedPDUID receives the id of the PDU read
	 * @return false if the PDU could not be received
	 */
	public abstract boolean receive(DataInputStream in, int[] receivedPDUID) throws IOException;
}
