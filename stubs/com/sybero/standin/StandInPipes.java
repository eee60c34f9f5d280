/*
 * Stand-in for the NA server's pipe service (its I/O port, 3000 by default): the PDU protocol
 * that com.sybero.SybeRo.NaProtocol speaks, with data pipes and ioctl pipes. A data pipe whose
 * name ends in "In" loops what is written to it back to the readers of the same name ending in
 * "Out" (//./DAP0/$BinIn to $BinOut, $SysIn to $SysOut); an ioctl read answers the last ioctl
 * written to that pipe name (or the request itself); publications are written to the readers of
 * their pipe by StandInPublisher. Lines written to a device's $SysIn are its commands, as the
 * server takes them: RESET forgets the command file, START runs it, STOP ends what it started, and
 * any other line is a line of the command file; of its commands, "SOURCE <pipe> <bytes> <ms>" makes
 * a data source that writes that many bytes of a running count to the device's pipe every <ms>.
 */
package com.sybero.standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandInPipes implements Closeable {

	// PDU ids and header version, as NaProtocol defines them
	static final int PDU_IOCTLOPENREQ = 1, PDU_IOCTLOPENRSP = 2, PDU_IOCTLREADREQ = 3, PDU_IOCTLREADRSP = 4,
		PDU_IOCTLWRITEREQ = 5, PDU_IOCTLWRITERSP = 6, PDU_DATAOPENREQ = 7, PDU_DATAOPENRSP = 8,
		PDU_IOCTLCLOSEREQ = 9, PDU_IOCTLCLOSERSP = 10, PDU_IOCTLSETSCANSZREQ = 11, PDU_IOCTLSETSCANSZRSP = 12,
		PDU_IOCTLGETLASTSCANREQ = 13, PDU_IOCTLGETLASTSCANRSP = 14, PDU_IOCTLGETHNDLSREQ = 15, PDU_IOCTLGETHNDLSRSP = 16;
	static final int SERVERID_REV = (512 << 16) | 2;
	static final int OPEN_WRITE = 0x40000000;
	/** RTIErrors: invalid handle */
	static final int INVALID_HANDLE = -2312;
	/** Largest PDU payload the client accepts. */
	static final int MAX_PAYLOAD = 4096;

	private static final Logger logger = StandInWeb.LOG;

	private final ServerSocket server;
	/** Readers of each pipe, by normalized pipe name. */
	private final Map<String, List<OutputStream>> readers = new ConcurrentHashMap<>();
	/** Last ioctl written to each pipe, by normalized pipe name. */
	private final Map<String, byte[]> ioctls = new ConcurrentHashMap<>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<>();
	/** Command file lines sent to each device's $SysIn since its RESET, by device ("dap0/"). */
	private final Map<String, List<String>> commandFiles = new ConcurrentHashMap<>();
	/** Data sources that each device's START began, by device. */
	private final Map<String, List<Thread>> sources = new ConcurrentHashMap<>();

	public StandInPipes(InetAddress bind, int port) throws IOException {
		server = new ServerSocket(port, 50, bind);
		Thread accept = new Thread(this::accept, "StandInPipes-accept");
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/**
	 * "//./DAP0/$BinIn", "//host:3000/DAP0/$BinIn" and "DAP0\$BinIn" all give "dap0/$binin".
	 */
	static String normalize(String name) {
		String path = name.replace('\\', '/');
		if (path.startsWith("//")) {
			int slash = path.indexOf('/', 2);
			path = (slash < 0) ? "" : path.substring(slash + 1);
		}
		while (path.startsWith("/"))
			path = path.substring(1);
		return path.toLowerCase();
	}

	/** The pipe that data written to <code>pipe</code> loops back to. */
	static String loopBack(String pipe) {
		return pipe.endsWith("in") ? pipe.substring(0, pipe.length() - 2) + "out" : pipe;
	}

	/** Writes the bytes to every reader of the pipe; a reader that fails is dropped. */
	public void send(String pipe, byte[] data) {
		List<OutputStream> list = readers.get(normalize(pipe));
		if (list == null)
			return;
		for (OutputStream out : list) {
			try {
				synchronized (out) {
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				list.remove(out);
			}
		}
	}

	/** @return whether a reader has the pipe open */
	public boolean isRead(String pipe) {
		List<OutputStream> list = readers.get(normalize(pipe));
		return list != null && !list.isEmpty();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				socket.setTcpNoDelay(true);
				sockets.add(socket);
				Thread t = new Thread(() -> serve(socket), "StandInPipes-" + socket.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed())
					logger.log(Level.WARNING, "accept failed", e);
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			Map<Integer, String> handles = new HashMap<>();
			int nextHandle = 1;
			while (true) {
				int id = in.readInt();
				in.readInt(); // version
				int size = in.readInt();
				if (size < 0 || size > MAX_PAYLOAD)
					return;
				switch (id) {
				case PDU_DATAOPENREQ: {
					int mode = in.readInt();
					in.readInt(); // priority
					String name = normalize(readName(in));
					if ((mode & OPEN_WRITE) != 0) {
						reply(out, PDU_DATAOPENRSP, 0);
						write(in, name);
					} else {
						read(in, out, name);
					}
					return;
				}
				case PDU_IOCTLOPENREQ: {
					in.readInt(); // mode
					in.readInt(); // priority
					String name = normalize(readName(in));
					int handle = nextHandle++;
					handles.put(handle, name);
					reply(out, PDU_IOCTLOPENRSP, 0, handle);
					break;
				}
				case PDU_IOCTLREADREQ: {
					int handle = in.readInt();
					byte[] request = readBytes(in);
					String name = handles.get(handle);
					if (name == null) {
						replyData(out, PDU_IOCTLREADRSP, INVALID_HANDLE, new byte[0]);
					} else {
						byte[] last = ioctls.getOrDefault(name, request);
						byte[] answer = java.util.Arrays.copyOf(last, Math.min(last.length, request.length));
						replyData(out, PDU_IOCTLREADRSP, 0, answer);
					}
					break;
				}
				case PDU_IOCTLWRITEREQ: {
					int handle = in.readInt();
					byte[] data = readBytes(in);
					String name = handles.get(handle);
					if (name != null) {
						ioctls.put(name, data);
						logger.log(Level.INFO, "ioctl written to {0}: {1} bytes", new Object[] {name, data.length});
					}
					reply(out, PDU_IOCTLWRITERSP, name == null ? INVALID_HANDLE : 0);
					break;
				}
				case PDU_IOCTLCLOSEREQ: {
					int handle = in.readInt();
					reply(out, PDU_IOCTLCLOSERSP, handles.remove(handle) == null ? INVALID_HANDLE : 0);
					break;
				}
				case PDU_IOCTLGETLASTSCANREQ: {
					int handle = in.readInt();
					reply(out, PDU_IOCTLGETLASTSCANRSP, handles.containsKey(handle) ? 0 : INVALID_HANDLE, 0, 0);
					break;
				}
				case PDU_IOCTLSETSCANSZREQ:
					in.skipBytes(size);
					reply(out, PDU_IOCTLSETSCANSZRSP);
					break;
				case PDU_IOCTLGETHNDLSREQ:
					in.skipBytes(size);
					// the client reads the pipe count, then two ints per pipe: no scan pipes here
					reply(out, PDU_IOCTLGETHNDLSRSP, 0);
					break;
				default:
					return;
				}
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			logger.log(Level.FINE, "pipe connection ended", e);
		} finally {
			sockets.remove(socket);
		}
	}

	/**
	 * Copies what the client writes into the pipe it loops back to, until the client closes; the
	 * lines written to a device's $SysIn are also run as its commands.
	 */
	private void write(DataInputStream in, String name) throws IOException {
		StringBuilder line = new StringBuilder();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) {
			if (n > 0)
				send(loopBack(name), java.util.Arrays.copyOf(buffer, n));
			for (int i = 0; i < n && name.endsWith("/$sysin"); i++) {
				if (buffer[i] != '\n') {
					line.append((char) buffer[i]);
					continue;
				}
				command(name.substring(0, name.length() - "$sysin".length()), line.toString().trim());
				line.setLength(0);
			}
		}
	}

	/** Runs one command line of the device (see the top of this file). */
	private void command(String device, String line) {
		String word = line.split("\\s+")[0].toUpperCase();
		if (word.equals("RESET") || word.equals("START") || word.equals("STOP")) {
			List<Thread> running = sources.remove(device);
			if (running != null)
				running.forEach(Thread::interrupt);
		}
		if (word.equals("RESET"))
			commandFiles.remove(device);
		else if (word.equals("START"))
			sources.put(device, commandFiles.getOrDefault(device, List.of()).stream().map(c -> c.split("\\s+"))
				.filter(c -> c[0].equalsIgnoreCase("SOURCE"))
				.map(c -> source(device + normalize(c[1]), Integer.parseInt(c[2]), Long.parseLong(c[3])))
				.toList());
		else if (!word.equals("STOP") && !word.isEmpty())
			commandFiles.computeIfAbsent(device, k -> new CopyOnWriteArrayList<>()).add(line);
	}

	/** A data source: writes <code>size</code> bytes of a running count to the pipe every <code>period</code> ms. */
	private Thread source(String pipe, int size, long period) {
		Thread thread = new Thread(() -> {
			byte[] frame = new byte[size];
			for (int count = 0;;) {
				for (int i = 0; i < size; i++)
					frame[i] = (byte) count++;
				send(pipe, frame);
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "StandInPipes-source-" + pipe);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Registers the client as a reader of the pipe, then confirms the open, so that nothing
	 * written after the open is missed; the client stays a reader until it closes the connection.
	 */
	private void read(DataInputStream in, DataOutputStream out, String name) throws IOException {
		List<OutputStream> list = readers.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
		list.add(out);
		try {
			synchronized (out) {
				reply(out, PDU_DATAOPENRSP, 0);
			}
			while (in.read() >= 0) {
				// a reader sends nothing; wait for it to close
			}
		} finally {
			list.remove(out);
		}
	}

	private static String readName(DataInputStream in) throws IOException {
		int n = in.readInt();
		byte[] name = new byte[Math.max(0, n)];
		in.readFully(name);
		return new String(name, StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0 || n > MAX_PAYLOAD)
			throw new IOException("bad data size " + n);
		byte[] data = new byte[n];
		in.readFully(data);
		return data;
	}

	private static void reply(DataOutputStream out, int id, int... fields) throws IOException {
		out.writeInt(id);
		out.writeInt(SERVERID_REV);
		out.writeInt(4 * fields.length);
		for (int field : fields)
			out.writeInt(field);
		out.flush();
	}

	private static void replyData(DataOutputStream out, int id, int rc, byte[] data) throws IOException {
		out.writeInt(id);
		out.writeInt(SERVERID_REV);
		out.writeInt(8 + data.length);
		out.writeInt(rc);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		server.close();
		sources.values().forEach(running -> running.forEach(Thread::interrupt));
		for (Socket socket : sockets)
			socket.close();
	}
}
