package com.sybero.desktop.quasonix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.naps.Publication;
import com.sybero.standin.LocalStandIn;
import com.sybero.standin.QuasonixReceiver;
import com.sybero.standin.QuasonixStatusSender;

/**
 * A receiver added by address and polled directly: the program's own polling reads the
 * stand-in receiver's identity and turns its status into publications.
 */
class QServerStandInTest {

	@BeforeAll
	static void application() throws Exception {
		HeadlessApplication.prepare();
	}

	@Test
	void statusBecomesPublications() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		QuasonixStatusSender identity = new QuasonixStatusSender(loopback, InetAddress.getByName("224.168.200.2"), "RDMS-test");
		// Port 0 lets the system choose a free port, which getPort reads back; try-with-resources
		// closes the receiver after the server is disposed.
		try (QuasonixReceiver receiver = new QuasonixReceiver(loopback, 0, identity)) {
			// the program asks http://<address>/ (port 80): send that to the stand-in's free port
			LocalStandIn.route("127.0.0.2", receiver.getPort());
			QServer server = new QServer("127.0.0.2", InetAddress.getByName("127.0.0.2"));
			try {
				server.start();
				// Waits at most 30 seconds, in 100 ms steps; on timeout, the assertions below
				// report what is missing.
				long end = System.currentTimeMillis() + 30000;
				while (server.getPublication("channel_a/frequency") == null && System.currentTimeMillis() < end)
					Thread.sleep(100);
				assertTrue(server.isOnline());
				assertEquals(ServerVersion.of(16, 2, 1), server.getVersion());
				assertEquals("RDMS-test", server.getFriendlyName());
				// The casts expect local numeric and string publications.
				assertEquals(2200.5, ((Publication.LocalNumericPublication) server.getPublication("channel_a/frequency")).getValue());
				assertEquals("PCM/FM", ((Publication.LocalStringPublication) server.getPublication("channel_a/mode")).getValue());
			} finally {
				server.dispose();
			}
		}
	}
}
