/*
 * Stand-in for the NA server's /sybero/bin/iioptunnel, which the client runs over SSH to reach the
 * server's ORB in the SSH tunnel mode (StandIn --sshkey; the protocol in the client's
 * com.sybero.CORBA.util.EncryptedTunnel):
 *
 *   iioptunnel <server port>   prints the port of an IIOP relay on 127.0.0.1, reads the client's
 *                              local port of its SSH forward, and relays to 127.0.0.1:<server port>
 *                              until it reads Q or its input ends.
 *
 * The ORB's object references name 127.0.0.1:<server port>; the relay rewrites that port in the
 * IIOP profiles of the messages it passes to the client to the client's local port, so that the
 * client reaches every object through its SSH forward. It needs only the JDK, so the script
 * /sybero/bin/iioptunnel runs it as a source file (README, SSH to the server):
 *   exec java /sybero/bin/com/sybero/standin/StandInTunnel.java "$@"
 */
package com.sybero.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class StandInTunnel {

	/** The host an IIOP profile names, as a CDR string: its length, its characters and a NUL. */
	private static final byte[] HOST = "127.0.0.1\0".getBytes(StandardCharsets.US_ASCII);

	private StandInTunnel() {
	}

	public static void main(String[] args) throws IOException {
		int server = Integer.decode(args[0]);
		ServerSocket relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println(relay.getLocalPort());
		System.out.flush();
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = System.in.read()) >= 0 && c != '\n')
			line.append((char) c);
		int local = Integer.decode(line.toString().trim());
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Socket client = relay.accept();
					Socket orb = new Socket(InetAddress.getByName("127.0.0.1"), server);
					start(() -> client.getInputStream().transferTo(orb.getOutputStream()), client, orb);
					start(() -> replies(orb.getInputStream(), client.getOutputStream(), server, local), client, orb);
				}
			} catch (IOException e) {
				// the relay is closed
			}
		});
		accept.setDaemon(true);
		accept.start();
		while ((c = System.in.read()) >= 0 && c != 'Q')
			;
		relay.close();
		System.exit(0);
	}

	private interface Pump {
		void run() throws IOException;
	}

	/** Runs one direction of a connection; when it ends, both sockets are closed. */
	private static void start(Pump pump, Socket a, Socket b) {
		Thread thread = new Thread(() -> {
			try {
				pump.run();
			} catch (IOException e) {
				// the connection ended
			} finally {
				try {
					a.close();
					b.close();
				} catch (IOException e) {
					// closed anyway
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** Passes the ORB's GIOP messages (12-byte header, then the body) on, with the port rewritten. */
	private static void replies(InputStream orb, OutputStream client, int server, int local) throws IOException {
		DataInputStream in = new DataInputStream(orb);
		byte[] header = new byte[12];
		while (true) {
			in.readFully(header);
			ByteOrder order = (header[6] & 1) != 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
			byte[] body = new byte[ByteBuffer.wrap(header, 8, 4).order(order).getInt()];
			in.readFully(body);
			rewrite(body, server, local);
			client.write(header);
			client.write(body);
			client.flush();
		}
	}

	/**
	 * Sets the port of every IIOP address 127.0.0.1:server in the message to local: the host's
	 * length (a ulong, in the byte order of its encapsulation), the host, and the port (a ushort
	 * in that byte order) right after it.
	 */
	static void rewrite(byte[] body, int server, int local) {
		for (int i = 0; i + 4 + HOST.length + 2 <= body.length; i++) {
			if (!Arrays.equals(body, i + 4, i + 4 + HOST.length, HOST, 0, HOST.length))
				continue;
			ByteBuffer buffer = ByteBuffer.wrap(body).order(body[i] == HOST.length ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
			int port = i + 4 + HOST.length;
			if (buffer.getInt(i) == HOST.length && (buffer.getShort(port) & 0xFFFF) == server)
				buffer.putShort(port, (short) local);
		}
	}
}
