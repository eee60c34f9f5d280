package com.sybero.SybeRo;

import com.sybero.util.RTIException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 *  Subclass of SybeRoPipe for SybeRo data pipes. Implements
 *  method stubs for reading and writing to different data types using
 *  an imbedded circular buffer (for data coming off SybeRo)
 *  and the Socket's data streams.
 */

public class SybeRoDataPipe extends SybeRoPipe {

	private NaBuffer cb;
	private DataInputStream dis;
	private DataOutputStream dos;


	SybeRoDataPipe(String host, int port, int timeout, PipeEndpoint channel) {
		super(host, port, timeout, channel);
	}
		
	public SybeRoDataPipe(final String host, final int port, final int timeout,
		final String name, final int mode, final String description) {
			super(host, port, timeout, name, mode, description);
	}

	@Override
	protected void open(NaProtocol protocol) throws IOException, RTIException {
		int errCode[] = new int[1];
		// Incoming bytes are staged in this circular buffer. peekPipe never reads more than its
		// free space.
		cb = new NaBuffer(8192L);
		Socket sock;

		// This pipe opens its own socket to szIPAddress/iPortNumber and ignores the NaProtocol
		// argument, unlike the ioctl pipe.
		sock = new Socket(szIPAddress, iPortNumber);
		nap = new NaProtocol(sock);

		// set up the data streams on the Socket
		dos = nap.getDataOutputStream();
		dis = nap.getDataInputStream();

        if (nap.sendDataOpenReq(iOpenMode, iPriority, szUNCName, errCode) == -1)
            throw new RTIException("DataOpenReq error");

		// Two separate failures are checked: a -1 return from the request, then a negative error
		// code from the server. bConnectionEstablished is set only after both pass.
		if (errCode[0] < 0)
			throw new RTIException(
						RTIErrors.getRTIErrorMsg(errCode[0]), 
						errCode[0]);
		bConnectionEstablished = true;
	} // open


	// methods used for getting data from the circular buffer
	protected short getData(byte[] buff, final short size) {
		cb.read_circ_buf(buff, size);
		return size;
	}

	protected short getData(short data[]) {
		short result = 0;
		byte buff[] = new byte[2];
		
		cb.read_circ_buf(buff, (short)2);
		// Little-endian: bytes {0x34, 0x12} give 0x1234. The return is the fixed count 2, not a
		// count reported by the buffer.
		data[0] = (short)((((int)buff[1] & 0xFF) << 8) + ((int)buff[0] & 0xFF));
		result = 2;
		return result;
	}

	protected short getData(int data[]) {
		short result = 0;
		byte buff[] = new byte[4];

		cb.read_circ_buf(buff, (short)4);
		// Little-endian: bytes {0x78, 0x56, 0x34, 0x12} give 0x12345678.
		data[0] = (((int)buff[3] & 0xFF) << 24) +
			(((int)buff[2] & 0xFF) << 16) +
			(((int)buff[1] & 0xFF) << 8) +
			((int)buff[0] & 0xFF);
		result = 4;
		return result;
	}


	// methods used for sending data


	protected short sendData(final byte[] data, final short size)
        throws IOException
        {
		int bytes = dos.size();

		dos.write(data, 0, size);
		// The count is the growth of DataOutputStream.size(), so it reflects bytes actually
		// written through this stream, cast to short.
		return (short)(dos.size() - bytes);
	}

	protected short sendData(final short data) throws IOException {
		int bytes = dos.size();
		// write each byte as a masked int, low byte first
		dos.write(((int)data) & 0xff);
		// Bytes are written by hand because DataOutputStream.writeShort is big-endian. 0x1234 goes
		// out as 0x34, 0x12, the order getData(short[]) reads back.
		dos.write((((int)data) >>> 8) & 0xff);
		return (short)(dos.size() - bytes);
	}
    
	protected short sendData(final byte data) throws IOException {
		int bytes = dos.size();
		dos.writeByte(data);
		return (short)(dos.size() - bytes);
	}

	protected short sendData(final int data) throws IOException {
		int bytes = dos.size();
		dos.write(data & 0xff);
		dos.write((data >>> 8) & 0xff);
		dos.write((data >>> 16) & 0xff);
		dos.write((data >>> 24) & 0xff);
		return (short)(dos.size() - bytes);
	}

	// long is sent as eight bytes
	protected short sendData(final long data) throws IOException {
		int bytes = dos.size();

		dos.write((int)(data & 0xff));
		dos.write((int)((data >>> 8) & 0xff));
		dos.write((int)((data >>> 16) & 0xff));
		dos.write((int)((data >>> 24) & 0xff));
		dos.write((int)((data >>> 32) & 0xff));
		dos.write((int)((data >>> 40) & 0xff));
		dos.write((int)((data >>> 48) & 0xff));
		dos.write((int)((data >>> 56) & 0xff));

		return (short)(dos.size() - bytes);
	}

	// float is sent as an integer
	protected short sendData(final float data) throws IOException {
		// The raw IEEE bits are sent little-endian: 1.0f (0x3F800000) goes out as 00 00 80 3F.
		int i = Float.floatToIntBits(data);
		return sendData(i);
	}

	// double is sent as a long
	protected short sendData(final double data)
        throws IOException 
     {
		long l = Double.doubleToLongBits(data);
		return sendData(l);
	}

	protected int getUsed() {
		return cb.used_circ_buf();
	}
	protected int getFree() {
		return cb.free_circ_buf();
	}
	protected short peekPipe(final short siz) throws IOException {
		short rdSize=0;
		int bytes, e, freeSize;

		/* Check the number of bytes available for reading on the socket */
		bytes = dis.available();
		// With siz > 0 the read is capped at siz, not at available(), so it may block until data
		// arrives. Otherwise only the bytes already available are taken.
		if (siz>0) e=siz; else e=bytes;

		/* Check the free space available in the circular buffer */
		freeSize = getFree();
		if (freeSize > e)
			rdSize = (short)e;
		else
			rdSize = (short)freeSize;

		if (rdSize > 0) {
			byte[] bufr = new byte[rdSize];					
			int actSize = dis.read(bufr, 0, rdSize);
			if (actSize > 0) {
				cb.write_circ_buf(bufr, (short)actSize);
			} else if (actSize<0) {
				/* EOF - Disconnected socket, etc */
				throw new EOFException();
			}
		}
		// Returns the total number of bytes buffered, not the number read by this call.
		return (short)cb.used_circ_buf();
	}
}
