/*
 * Listens on one multicast group for binary status datagrams, parses each into a StatusData with
 * three channels, and publishes it to property change listeners. start() opens and joins the
 * socket and runs a receive loop on a single daemon thread. close() sets the closing flag, cancels
 * the loop, leaves the group and closes the socket, which ends a blocked receive. Parsing checks a
 * five byte mode prefix, then a four byte legacy header or a 20 byte address block, then reads
 * addresses, a two byte payload length and a tag, length and value payload that statusPayloadParse
 * maps onto channel and device fields.
 */
package com.sybero.desktop.quasonix.discovery;

import com.sybero.desktop.config.PropertyChangeType;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.util.concurrent.DaemonThreadFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The size of an UDP datagram is limited to 65,535 bytes (2^16 –1) including both the header and data. The size limit
 * for the data payload alone is therefore 65,535 bytes minus 8 bytes for the UDP header, and minus the size of the IP
 * header. The IP header is usually 20 bytes; a larger value up to 60 bytes is allowed. Thus, 65,507 bytes is the
 * absolute maximum size of the data payload of a UDP datagram.
 */


public class QDiscovery extends PropertyChangeSupport implements Closeable {

	/**
	 * The new value is the parsed StatusData; the old value is always null.
	 */
	@PropertyChangeType(newValue = StatusData.class)
	public static final String UPDATE_RECEIVED = "updateReceived";
	@PropertyChangeType(newValue = Exception.class)
	public static final String SOCKET_EXCEPTION = "socketException";
	/**
	 * Compared with packet bytes 5 to 8 to recognise the layout with the short header.
	 */
	private final byte[] legacy = new byte[]{0x4E, 0x54, 0x44, 0x33};
	private final InetAddress addr;						// multicast address
	private final int port;										// multicast port
	/**
	 * service, readFuture and socket are created together by start and torn down by close; isOpen
	 * depends only on socket.
	 */
	private ExecutorService service = null;
	private CompletableFuture<Void> readFuture = null;
	private MulticastSocket socket = null;
	/**
	 * Set by close before teardown so the errors that closing the socket causes inside the receive
	 * loop are not reported as SOCKET_EXCEPTION.
	 */
	private boolean closing = false;

	public QDiscovery(final InetAddress multicast, final int port) {
		// Events fired by this object carry the QServer class object as their source.
		super(QServer.class);
		this.addr = multicast;
		this.port = port;
	}

	/**
	 * Demo runner: two listeners share one printing listener and run until a byte arrives on
	 * standard input, then try-with-resources closes both.
	 */
	public static void main(final String[] args) {
		try (QDiscovery discovery_65001 = new QDiscovery(NetworkUtils.getByName("224.168.200.1"), 65001)) {
			try (QDiscovery discovery_65002 = new QDiscovery(NetworkUtils.getByName("224.168.200.2"), 65001)) {
				final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
				final PropertyChangeListener pcl = (event) -> {
					final StatusData status = (StatusData) event.getNewValue();
					System.out.println(sdf.format(new Date()) + ": " + status.toString(false));
				};
				discovery_65001.addPropertyChangeListener(pcl);
				discovery_65002.addPropertyChangeListener(pcl);
				discovery_65001.start();
				discovery_65002.start();
				System.in.read();
			}
		} catch (final Exception x) {
			x.printStackTrace(System.err);
		}
	}

	public InetAddress getAddress() {
		return this.addr;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * A socket exists from a successful start until close clears it.
	 */
	public boolean isOpen() {
		return this.socket != null;
	}

	/**
	 * Does nothing when already open; with a null address it stays closed without error. A failed
	 * join closes the socket and rethrows, so isOpen stays false.
	 */
	public synchronized void start() throws IOException {
		if (!this.isOpen()) {
			this.closing = false;
			final InetAddress addr = this.getAddress();
			if (addr != null) {
				this.socket = new MulticastSocket(this.getPort());
				try {
					this.socket.joinGroup(addr);
				} catch (final IOException | RuntimeException x) {
					this.socket.close();
					this.socket = null;
					throw x;
				}
				this.service = Executors.newSingleThreadExecutor(new DaemonThreadFactory(addr.toString()));
				// One buffer and packet are reused for every datagram; parse finishes before the
				// next receive overwrites them, and getData returns the whole 65,535 byte backing
				// array rather than only the received bytes.
				final byte[] buf = new byte[65535];
				final DatagramPacket packet = new DatagramPacket(buf, buf.length);
				this.readFuture = CompletableFuture.runAsync(() -> {
					// Runs until close clears the socket; an exception on one packet is reported
					// and the loop carries on with the next receive.
					while (this.isOpen()) {
						try {
							this.socket.receive(packet);
							final StatusData data = parse(packet.getData());
							if (!this.closing && (data != null)) {
								this.firePropertyChange(UPDATE_RECEIVED, null, data);
							}
						} catch (final Exception x) {
							if (!this.closing) {
								this.firePropertyChange(SOCKET_EXCEPTION, null, x);
							}
						}
					}
				}, this.service);
			}
		}
	}

	@Override
	public synchronized void close() {
		if (this.isOpen()) {
			this.closing = true;
			// CompletableFuture.cancel does not interrupt a running task, so the socket close and
			// shutdownNow below are what end a blocked receive.
			this.readFuture.cancel(true);
			try {
				this.socket.leaveGroup(this.addr);
			} catch (final IOException x) {
				// Fired directly, so a failure to leave the group is reported even though closing
				// is already set.
				this.firePropertyChange(SOCKET_EXCEPTION, null, x);
			}
			this.socket.close();
			this.service.shutdownNow();
			this.socket = null;
		}
	}

	private StatusData parse(final byte[] buffer) throws UnsupportedEncodingException, UnknownHostException {
		StatusData rc = null;
		// Returns null for an empty buffer, a zero first byte, a prefix other than the mode
		// string, or a rejected address.
		if ((buffer != null) && (buffer.length != 0)) {
			int status_hdr_section_len = 0;
			boolean rdms_mode = false;
			boolean recognized_mode = false;
			int pos = 0;
			/* Do some basic validity checking */
			final byte[] ipaddr = new byte[20];
			Arrays.fill(ipaddr, (byte) 0);
			if (buffer[0] == 0) {
				System.err.println("MulticastStatusRecvThread.DoWork(): Malformed Packet!!!");
			} else {
				// buffer_str covers the whole buffer; term is the index of the first zero byte, or
				// -1 if there is none.
				final String buffer_str = QDiscovery.decode(buffer, "ASCII");
				int term = -1;
				for (int i = 0; (i < buffer.length) && (term < 0); i++) {
					if (buffer[i] == 0) {
						term = i;
					}
				}
				final String buffer_sub_str = (term >= 0) ? buffer_str.substring(0, term).trim() : buffer_str;
				// The first four characters of the text before the first zero byte, trimmed, or
				// empty if that text has three characters or fewer; e.g. a packet starting
				// "ABCDE\0" gives "ABCD".
				final String buffer_short_str = (buffer_sub_str.length() > 3) ? buffer_sub_str.substring(0, 4).trim() : "";
				// The prefix is compared ignoring case, so lower case letters also select this
				// mode.
				if (buffer.length > "RDMS3".length()) {
					final byte[] buf = new byte[5];
					buf[0] = buffer[0];
					buf[1] = buffer[1];
					buf[2] = buffer[2];
					buf[3] = buffer[3];
					buf[4] = buffer[4];
					rdms_mode = QDiscovery.decode(buf, "UTF8").equalsIgnoreCase("RDMS3");
				}
				if (rdms_mode) {
					pos += 5;  // skip mode
					// The short header is accepted when bytes 5 to 8 equal legacy or the leading
					// text equals the four character string; the header section then counts 4
					// bytes.
					if ((buffer.length > ("RDMS3".length() + "NTD3".length())) && ((Arrays.equals(new byte[]{buffer[5], buffer[6], buffer[7], buffer[8]}, this.legacy) || (buffer_short_str.equals("NTD3"))))) {
						recognized_mode = true;
						pos += 4;  // skip legacy header
						status_hdr_section_len = "NTD3".length();
					}
					if (!recognized_mode) {
						/* At least RDMS3 mode - try reading address */
						for (int i = 0; i < 20; i++) {
							// Without the short header the next 20 bytes are taken as an address
							// block and the header section counts 20.
							ipaddr[i] = buffer[pos++];
						}
						recognized_mode = true;
						status_hdr_section_len = 20;
					}
					if (recognized_mode) {
						/* Have at least RDMS3 mode - try to read status */
						final InetAddress remote = InetAddress.getByAddress(new byte[]{buffer[pos++], buffer[pos++], buffer[pos++], buffer[pos++]}); // ip
						// These four bytes sit at offset 5 plus the header length, the same offset
						// parseStatus starts from, so this address is the one it later stores as
						// remote.
						if (remote.getHostAddress().matches(".*0.0.0.0.*")) {
							System.err.println("MulticastStatusRecvThread.DoWork(): IP Error for address: " + remote);
						} else {
							rc = this.parseStatus(status_hdr_section_len, buffer);
						}
					}
				}
			}
		}
		return rc;
	}

	private StatusData parseStatus(final int status_hdr_section_len, final byte[] buffer) {
		StatusData rc = null;
		try {
			int pos = "RDMS3".length() + status_hdr_section_len;
			// Offsets restart at 5 plus the header length: four bytes of cable address, four of
			// group address, then the payload length.
			final byte[] cableIP = new byte[]{buffer[pos++], buffer[pos++], buffer[pos++], buffer[pos++]}; // ip
			final byte[] groupIP = new byte[]{buffer[pos++], buffer[pos++], buffer[pos++], buffer[pos++]}; // ip
			// Get length of data
			final int payLoadLen = ((buffer[pos++] << 0x08) & 0xFF00) + (buffer[pos++] & 0xFF);
			// The length is big endian and masked so a sign-extended byte stays positive; e.g.
			// bytes 0x01 0x2C give 0x0100 + 0x2C = 300, and a high byte of 0x80 gives 0x8000. A
			// length of zero yields null and nothing is published.
			if (payLoadLen != 0x00) {
				final byte[] payload = new byte[65535];
				Arrays.fill(payload, (byte) 0);
				int i = 0;
				// Reading past the end of buffer or payload throws and is caught below, so that
				// packet yields null.
				while (i <= payLoadLen) {
					payload[i] = buffer[pos++];
					++i;
				}
				/* No checksum or any means of data integrity check */
				rc = this.statusPayloadParse(true, payload, payLoadLen);
				// The cable address becomes the remote address of the result.
				rc.setRemote(InetAddress.getByAddress(cableIP));
			}
		} catch (final Exception e) {
			// Any failure is only printed; the null result makes the receive loop skip publishing.
			System.err.println("EtherStatus.ParseStatDataRxPacket() " + e);
		}
		return rc;
	}

	/**
	 * Channels 0, 1 and 2 receive the tags whose comments end in A, B and C. Each setter also
	 * marks its target initialized, and repeated occurrences of one tag are applied in arrival
	 * order, so the last one wins.
	 */
	private StatusData statusPayloadParse(final boolean newFormat, final byte[] payload, final int payload_len) throws UnsupportedEncodingException {
		final StatusData rc = new StatusData(this.getAddress(), 3);
		final Map<Integer, List<Tag>> datas = QDiscovery.parseVarLengthData(newFormat, payload, payload_len);
		Channel chan;
		Channel chan_a;
		Channel chan_b;
		for (final Map.Entry<Integer, List<Tag>> entry : datas.entrySet()) {
			final int key = entry.getKey();
			for (final Tag tag : entry.getValue()) {
				// Cases that read only val[0] throw on an empty value; parseStatus catches that
				// and the whole packet yields null.
				final byte[] val = tag.variable;
				chan_a = rc.get(0);
				chan_b = rc.get(1);
				chan = rc.get(2);
				switch (key) {
					case 0xf015:
						chan_a.setBitrate(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_BITRATE_A
						break;
					case 0xf025:
						chan_b.setBitrate(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_BITRATE_B
						break;
					case 0xf035:
						chan.setBitrate(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_BITRATE_C
						break;
					case 0xf012:
						chan_a.setSignalQuality(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_QUALITY_A
						break;
					case 0xf022:
						chan_b.setSignalQuality(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_QUALITY_B
						break;
					case 0xf032:
						chan.setSignalQuality(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_QUALITY_C
						break;
					case 0xf011:
						chan_a.setSignalStrength(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_STRENGTH_A
						break;
					case 0xf021:
						chan_b.setSignalStrength(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_STRENGTH_B
						break;
					case 0xf031:
						chan.setSignalStrength(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_SIGNAL_STRENGTH_C
						break;
					case 0x0097:
						chan_a.setFrequency(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_FREQ_A
						break;
					case 0x1020:
						chan_b.setFrequency(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_FREQ_B
						break;
					case 0x1021:
						chan.setFrequency(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_FREQ_C
						break;
					case 0x1015:
						// Only the first byte of the value is kept.
						chan_a.setChannel(val[0]); // TAG_STATUS_ACTIVE_MPEG_CHAN_A
						break;
					case 0x1016:
						chan_b.setChannel(val[0]); // TAG_STATUS_ACTIVE_MPEG_CHAN_B
						break;
					case 0x1017:
						chan.setChannel(val[0]); // TAG_STATUS_ACTIVE_MPEG_CHAN_C
						break;
					case 0xf010:
						chan_a.setMode(val[0]); // TAG_STATUS_ACTIVE_MODE_A
						break;
					case 0xf020:
						chan_b.setMode(val[0]); // TAG_STATUS_ACTIVE_MODE_B
						break;
					case 0xf030:
						chan.setMode(val[0]); // TAG_STATUS_ACTIVE_MODE_C
						break;
					case 0xf013:
						// val[0] is a signed byte, so 0x01 gives locked while 0x00 and 0xFF (-1)
						// give unlocked.
						chan_a.setLocked(val[0] >= 0x01); // TAG_STATUS_ACTIVE_SIGNAL_LOCK_A
						break;
					case 0xf023:
						chan_b.setLocked(val[0] >= 0x01); // TAG_STATUS_ACTIVE_SIGNAL_LOCK_B
						break;
					case 0xf033:
						chan.setLocked(val[0] >= 0x01); // TAG_STATUS_ACTIVE_SIGNAL_LOCK_C
						break;
					case 0x1018:
						rc.setConfigName(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_COMP_NET_CONFIG_NAME
						break;
					case 0x1019:
						rc.setGroupName(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_COMP_NET_CONFIG_GROUP
						break;
					case 0xf005:
						rc.setAlias(QDiscovery.decode(val, "ASCII")); // TAG_STATUS_ACTIVE_USER_RENAME
						break;
					case 0xf000:
						rc.setDeviceAvailable(val[0]); // TAG_STATUS_ACTIVE_DEV_AVAILABLE
						break;
					case 0x0006:
						System.err.println("MulticastStatusRecvThread.StatusPayloadParse: INVALID_TAG_DATA tag received");
						break;
					// Unknown tags are printed and skipped; parsing continues with the remaining
					// tags.
					default:
						System.err.println("MulticastStatusRecvThread.StatusPayloadParse: INVALID_TAG_DATA: 0x" + Integer.toHexString(key));
						break;
				}
			}
		}
		return rc;
	}

	/**
	 * Each entry is a two byte big-endian tag, a one byte length from 0 to 255, and that many
	 * value bytes, grouped by tag in arrival order. On an exception the entries parsed so far are
	 * returned.
	 */
	private static Map<Integer, List<Tag>> parseVarLengthData(final boolean newFormat, final byte[] payLoadBuff, final int payLoadLen) {
		final Map<Integer, List<Tag>> rc = new HashMap<>();
		try {
			int i = 0;
			while (i < payLoadLen) {
				// e.g. bytes 0xF0 0x15 0x03 followed by three value bytes give tag 0xf015 with a
				// three byte value, and i moves on by 6.
				final int tag = ((payLoadBuff[i++] << 0x08) & 0xFF00) + (payLoadBuff[i++] & 0xFF);  //tag
				final int len = payLoadBuff[i++] & 0xFF;
				// copyOfRange pads with zero bytes when the range runs past the array's end, so a
				// length that overruns the payload still yields len bytes.
				final byte[] var = Arrays.copyOfRange(payLoadBuff, i, i + len);
				i += var.length;
				final Tag t = new Tag(tag, var);
				List<Tag> tags = rc.get(tag);
				if (tags == null) {
					tags = new LinkedList<>();
					rc.put(tag, tags);
				}
				tags.add(t);
			}
		} catch (final Exception e) {
			System.err.println("MulticastStatusRecvThread.ParseVarLengthData() " + e);
		}
		return rc;
	}

	/**
	 * new String throws UnsupportedEncodingException only for an unknown charset name; both names
	 * passed in this class are standard Java charset names.
	 */
	private static String decode(final byte[] data, final String charset) throws UnsupportedEncodingException {
		return new String(data, charset);
	}

	/**
	 * id equals the map key the tag is filed under, and length equals the value's byte count.
	 */
	private static class Tag {
		final int id;
		final int length;
		final byte[] variable;

		public Tag(final int id, final byte[] data) {
			this.id = id;
			this.length = data.length;
			this.variable = data;
		}

		@Override
		public String toString() {
			return "Tag{id=" + Integer.toHexString(id) + ", length=" + length + '}';
		}
	}

	/**
	 * group is the address this listener joined, not one read from the packet; remote is filled
	 * from the packet after parsing.
	 */
	public static class StatusData {

		private final List<Channel> channels;
		private final InetAddress group;  // ip
		private InetAddress remote = null;
		private boolean initialized = false;
		private byte deviceAvailable = 0x00;
		private String configName = "";
		private String groupName = "";
		private String alias = "";

		public StatusData(final InetAddress group, final int count) {
			this.group = group;
			final List<Channel> buffer = new LinkedList<>();
			for (int i = 0; i < count; ++i) {
				buffer.add(new Channel());
			}
			// The list is unmodifiable, but the Channel objects in it are mutable and are filled
			// in by the parser.
			this.channels = Collections.unmodifiableList(buffer);
		}

		public InetAddress getRemote() {
			return this.remote;
		}

		public void setRemote(final InetAddress remote) {
			this.remote = remote;
		}

		public int size() {
			return this.channels.size();
		}

		public Channel[] toArray() {
			// Returns a new array on each call holding the same Channel objects.
			return this.channels.toArray(new Channel[this.channels.size()]);
		}

		public Channel get(final int ix) {
			return this.channels.get(ix);
		}

		public Iterator<Channel> iterator() {
			return this.channels.iterator();
		}

		/**
		 * True only if this record's own flag and every channel's flag are set; e.g. a config name
		 * received while channel B got no tag gives false.
		 */
		public boolean isInitialized() {
			boolean rc = this.initialized;
			for (final Channel c : this.channels) {
				if (rc) {
					rc = c.isInitialized();
				} else {
					break;
				}
			}
			return rc;
		}

		public void setInitialized(final boolean initialized) {
			this.initialized = initialized;
		}

		public byte getDeviceAvailable() {
			return this.deviceAvailable;
		}

		/**
		 * Protected setters give package access for the parser, and each one also marks the record
		 * initialized.
		 */
		protected void setDeviceAvailable(final byte deviceAvailable) {
			this.setInitialized(true);
			this.deviceAvailable = deviceAvailable;
		}

		public String getConfigName() {
			return this.configName;
		}

		protected void setConfigName(final String configName) {
			this.setInitialized(true);
			this.configName = configName;
		}

		public String getGroupName() {
			return this.groupName;
		}

		protected void setGroupName(final String groupName) {
			this.setInitialized(true);
			this.groupName = groupName;
		}

		public String getAlias() {
			return this.alias;
		}

		protected void setAlias(final String alias) {
			this.setInitialized(true);
			this.alias = alias;
		}

		/**
		 * With recurse false the channels are left out, as in the demo runner's one-line output.
		 */
		public String toString(final boolean recurse) {
			final StringBuilder s = new StringBuilder("ActiveStatusComData{");
			s.append("initialized=").append(this.initialized);
			s.append(", multiCastAddress=").append(this.group);
			s.append(", remoteAddress=").append((this.remote == null) ? "" : this.remote.toString());
			s.append(", deviceAvailable=").append(this.deviceAvailable);
			s.append(", configName=").append((this.configName == null) ? "" : this.configName.trim());
			s.append(", groupName=").append((this.groupName == null) ? "" : this.groupName.trim());
			s.append(", alias=").append((this.alias == null) ? "" : this.alias.trim());
			if (recurse) {
				s.append(", channels=");
				s.append("\n{\n");
				for (final Channel c : this.channels) {
					s.append("   ").append(c);
					s.append('\n');
				}
			}
			s.append("}");
			return s.toString();
		}

		@Override
		public String toString() {
			return this.toString(true);
		}
	}

	/**
	 * A channel counts as initialized once any setter other than setInitialized has run on it.
	 */
	public static class Channel {

		private boolean initialized = false;
		private boolean locked = false;
		private byte channel = 0x00;               // active mpeg channel byte
		private byte mode = 0x00;
		private String bitrate = "";
		private String frequency = "";       // active receive frequency
		private String signalQuality = "";  // Active Signal Quality
		private String signalStrength = "";  // Active Signal Strength

		public Channel() {
			super();
		}

		public boolean isInitialized() {
			return this.initialized;
		}

		public void setInitialized(final boolean initialized) {
			this.initialized = initialized;
		}

		public boolean isLocked() {
			return this.locked;
		}

		public void setLocked(final boolean locked) {
			this.setInitialized(true);
			this.locked = locked;
		}

		public byte getChannel() {
			return this.channel;
		}

		public void setChannel(final byte channel) {
			this.setInitialized(true);
			this.channel = channel;
		}

		public byte getMode() {
			return this.mode;
		}

		public void setMode(final byte mode) {
			this.setInitialized(true);
			this.mode = mode;
		}

		public String getBitrate() {
			return this.bitrate;
		}

		public void setBitrate(final String bitrate) {
			this.setInitialized(true);
			this.bitrate = bitrate;
		}

		public String getFrequency() {
			return this.frequency;
		}

		public void setFrequency(final String frequency) {
			this.setInitialized(true);
			this.frequency = frequency;
		}

		public String getSignalQuality() {
			return this.signalQuality;
		}

		public void setSignalQuality(final String quality) {
			this.setInitialized(true);
			this.signalQuality = quality;
		}

		public String getSignalStrength() {
			return this.signalStrength;
		}

		public void setSignalStrength(final String strength) {
			this.setInitialized(true);
			this.signalStrength = strength;
		}

		@Override
		public String toString() {
			return "Channel{" + "initialized=" + this.initialized + ", locked=" + this.locked + ", channel=" + this.channel + ", mode=" + this.mode + ", bitrate=" + this.bitrate + ", frequency=" + this.frequency + ", signalQuality=" + this.signalQuality + ", signalStrength=" + this.signalStrength + '}';
		}
	}
}
