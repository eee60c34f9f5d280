/*
 * Stand-in for a Quasonix receiver's status announcements: the multicast status packets that
 * com.sybero.desktop.quasonix.discovery.QDiscovery reads. It sends, every period, one packet to
 * the group and port given, built from the receiver state it holds:
 *
 *   "RDMS3" "NTD3" cable IPv4 (4) group IPv4 (4) payload length (2, big-endian) payload
 *
 * where the payload is tag (2, big-endian), length (1), value entries. The signal strength and
 * quality of each channel move with every packet, so a listener sees the values change.
 *
 * It sends multicast: run it only inside a network namespace made for it (see the README), giving
 * the address of that namespace's interface:
 *
 *   java -cp <classpath> com.sybero.standin.QuasonixStatusSender <interface address>
 *        [group [port [period ms [alias]]]]
 */
package com.sybero.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

public class QuasonixStatusSender {

	/** Tags of channels A, B and C, in that order. */
	static final int[] MODE = {0xf010, 0xf020, 0xf030}, STRENGTH = {0xf011, 0xf021, 0xf031},
		QUALITY = {0xf012, 0xf022, 0xf032}, LOCK = {0xf013, 0xf023, 0xf033},
		BITRATE = {0xf015, 0xf025, 0xf035}, FREQUENCY = {0x0097, 0x1020, 0x1021},
		MPEG_CHANNEL = {0x1015, 0x1016, 0x1017};
	static final int DEV_AVAILABLE = 0xf000, USER_RENAME = 0xf005, CONFIG_NAME = 0x1018, CONFIG_GROUP = 0x1019;

	private final InetAddress cable;
	private final InetAddress group;
	final String alias;
	private int count = 0;

	public QuasonixStatusSender(InetAddress cable, InetAddress group, String alias) {
		this.cable = cable;
		this.group = group;
		this.alias = alias;
	}

	/** The next status packet; each call counts one more packet sent. */
	public byte[] next() {
		count++;
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		tag(payload, DEV_AVAILABLE, new byte[] {1});
		tag(payload, USER_RENAME, alias);
		tag(payload, CONFIG_NAME, configName());
		tag(payload, CONFIG_GROUP, groupName());
		for (int ch = 0; ch < 3; ch++) {
			tag(payload, MODE[ch], new byte[] {(byte) (ch + 1)});
			tag(payload, LOCK[ch], new byte[] {(byte) (locked(ch) ? 1 : 0)});
			tag(payload, MPEG_CHANNEL[ch], new byte[] {(byte) ch});
			tag(payload, BITRATE[ch], String.format("%.3f Mbps", bitRate(ch)));
			tag(payload, FREQUENCY[ch], String.format("%.1f MHz", frequency(ch)));
			tag(payload, STRENGTH[ch], String.format("%d dBm", strength(ch, count)));
			tag(payload, QUALITY[ch], quality(ch, count) + "%");
		}
		byte[] body = payload.toByteArray();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.writeBytes("RDMS3NTD3".getBytes(StandardCharsets.US_ASCII));
		packet.writeBytes(cable.getAddress());
		packet.writeBytes(group.getAddress());
		packet.write(body.length >> 8);
		packet.write(body.length);
		packet.writeBytes(body);
		return packet.toByteArray();
	}

	String configName() {
		return "config-" + alias;
	}

	String groupName() {
		return "group-" + group.getHostAddress();
	}

	/** The receiver state of channel ch (0 to 2) as the count'th packet tells it. */
	static boolean locked(int ch) {
		return ch != 2;
	}

	static double bitRate(int ch) {
		return 5.0 * (ch + 1);
	}

	static double frequency(int ch) {
		return 2200.5 + 10 * ch;
	}

	static int strength(int ch, long count) {
		return -60 - ch * 5 - (int) (count % 10);
	}

	static int quality(int ch, long count) {
		return locked(ch) ? 80 + (int) (count % 20) : 0;
	}

	private static void tag(ByteArrayOutputStream out, int tag, String value) {
		tag(out, tag, value.getBytes(StandardCharsets.US_ASCII));
	}

	private static void tag(ByteArrayOutputStream out, int tag, byte[] value) {
		out.write(tag >> 8);
		out.write(tag);
		out.write(value.length);
		out.writeBytes(value);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 1) {
			System.err.println("Usage: QuasonixStatusSender <interface address> [group [port [period ms [alias]]]]");
			System.exit(1);
		}
		InetAddress cable = InetAddress.getByName(args[0]);
		InetAddress group = InetAddress.getByName(args.length > 1 ? args[1] : "224.168.200.2");
		int port = (args.length > 2) ? Integer.parseInt(args[2]) : 65001;
		long period = (args.length > 3) ? Long.parseLong(args[3]) : 1000;
		String alias = (args.length > 4) ? args[4] : "RDMS-standin";
		NetworkInterface nif = NetworkInterface.getByInetAddress(cable);
		if (!(cable instanceof Inet4Address) || (nif == null) || !group.isMulticastAddress()) {
			System.err.println("Need an IPv4 address of an interface here and a multicast group");
			System.exit(1);
		}
		new QuasonixStatusSender(cable, group, alias).send(port, period);
	}

	/** Sends a packet to the group and port every period, until interrupted. */
	void send(int port, long period) throws IOException, InterruptedException {
		NetworkInterface nif = NetworkInterface.getByInetAddress(cable);
		try (MulticastSocket socket = new MulticastSocket()) {
			socket.setNetworkInterface(nif);
			socket.setTimeToLive(1);
			System.out.println("Sending status of " + alias + " to " + group.getHostAddress() + ":" + port + " on " + nif.getName());
			while (true) {
				byte[] data = next();
				socket.send(new DatagramPacket(data, data.length, group, port));
				Thread.sleep(period);
			}
		}
	}
}
