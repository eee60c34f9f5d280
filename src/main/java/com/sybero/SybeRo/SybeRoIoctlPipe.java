package com.sybero.SybeRo;

import com.sybero.util.RTIException;

import java.io.IOException;

/**
 *  Subclass of SybeRoPipe for SybeRo ioctl pipes. Implements
 *  methods to send Ioctl messages.
 */

public class SybeRoIoctlPipe extends SybeRoPipe {

	private int iCookie = 0;
	protected boolean bImplicitOpen;

	SybeRoIoctlPipe(String host, int port, int timeout,
								PipeEndpoint channel) {
		super(host, port, timeout, channel);
	}

	public SybeRoIoctlPipe(final String host, final int port,
		final int timeout, final String name, final int mode,
		final String description) {
		super(host, port, timeout, name, mode, description);
	}

	@Override
	protected void open(NaProtocol protocol) throws IOException, RTIException {
		int[] aiCookie = new int[1];
		int[] aiErrCode = new int[1];
		// Ioctl pipes share the caller's NaProtocol connection instead of opening a socket.
		nap = protocol; // assign the NAP instance


        if (nap.sendIoctlOpenReq(iOpenMode, iPriority, 
				szUNCName, aiCookie, aiErrCode) == -1)
            throw new RTIException(new String ("IoctlOpenReq error"));

		if (aiErrCode[0] < 0)
			throw new RTIException(RTIErrors.getRTIErrorMsg(aiErrCode[0]), aiErrCode[0]);

		// The server-issued cookie identifies this pipe on every later read, write and close
		// request.
		iCookie = aiCookie[0];
		bConnectionEstablished = true;
		bImplicitOpen = false;
	} // open

	// close the pipe connection
	protected void close() {
		try {
			int[] aiErrCode = new int[1];
			// Close failures are ignored, and the returned error code is not examined.
			nap.sendIoctlCloseReq(iCookie, aiErrCode);
		} catch (IOException e) {
			// ignore
		}
	}

	// we don't really need to release any resources, so this method
	// does nothing.
	@Override
	protected void delete() {}

	protected int readIoctl(short siz, byte[] bufr) throws IOException {
		int[] status = new int[1];
		int[] size = new int[1];
		size[0] = siz;
		// Returns the server's negative status as an error code, or else the size the server
		// reported. It returns -1 when the request itself fails.
		if (nap.sendIoctlReadReq(iCookie, size, bufr, status) == 0) {
			// a negative status is returned as the error code,
			// otherwise the size read
			if (status[0] < 0)
				return status[0];
			else
				return size[0];
		} else {
			return -1; // an error occurred
		}
	}
	protected int writeIoctl(short siz, byte[] bufr) throws IOException {
		int[] status = new int[1];
		int[] size = new int[1];
		size[0] = siz;
		if (nap.sendIoctlWriteReq(iCookie, size, bufr, status) == 0) {
			// On success this returns the server's status rather than a byte count.
			return status[0];
		} else {
			return -1; // an error occurred
		}
	}
}
