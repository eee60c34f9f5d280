/*
 * A console test driver that checks a NAPS connection and subscription client against a host named
 * on the command line. `main` builds one `ConnectionTest`, whose `Execute` runs a fixed sequence
 * of steps on the same connection variable and publication list. The steps cover opening, listing,
 * closing, reopening, subscribing, cancelling, expected failures, type checks and timing with two
 * delivery agents, then server reboot, shutdown and network-loss checks that wait for <enter>.
 * Each step is framed by one shared `TestInfo`. A failed step throws a `RuntimeException` that
 * ends the run and reaches `main`.
 */
package com.sybero.test;

import com.sybero.SybeRo.NullCredentials;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.naps.CommunicationException;
import com.sybero.naps.ConnectException;
import com.sybero.naps.Connection;
import com.sybero.naps.ConnectionClosedException;
import com.sybero.naps.DeliveryAgent;
import com.sybero.naps.PublicationType;
import com.sybero.naps.Subscription;
import com.sybero.naps.SubscriptionEvent;
import com.sybero.naps.SubscriptionFailedException;
import com.sybero.naps.SubscriptionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class NapsTest {

	/**
	 * Prints the start, result and separator lines for each step; one instance is reused by
	 * changing its description. Both `Fail` overloads throw `RuntimeException`, so any failure
	 * ends the whole run, while `Success` only prints.
	 */
	static class TestInfo {
		private String description;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public TestInfo(String description) {
			super();

			this.description = description;
		}

		public void Test() {
			System.out.println("Test: " + description);
		}

		public void Fail() {
			System.out.println("-- Fail --");
			throw new RuntimeException("Test Failed");
		}

		/**
		 * Wraps the cause so its stack trace survives up to `main`.
		 */
		public void Fail(Exception e) {
			System.out.println("-- Fail: " + e);
			throw new RuntimeException(e);
		}

		public void Success() {
			System.out.println("++ Success ++");
		}

		/**
		 * Used by steps that pass only when an exception is thrown; the exception is printed as
		 * the evidence.
		 */
		public void Success(Exception e) {
			System.out.println("Expected an exception. Received: " + e);
			System.out.println("++ Success ++");
		}

		public void Next() {
			System.out.println("--------------------");
		}
	}

	/**
	 * Runs the step sequence and is also the listener passed to its own subscriptions, so its
	 * three callbacks print whatever events those subscriptions deliver.
	 */
	public static class ConnectionTest implements SubscriptionListener {

		private static final long serialVersionUID = 1L;
		private final String host;
		/**
		 * Filled by the list step and reused by every later subscribe step; if listing fails,
		 * `Fail` has already ended the run.
		 */
		private String[] pubs;

		public ConnectionTest(String host) {
			super();
			this.host = host;
		}

		public String getName() {
			return "Connection Test";
		}

		public String getDescription() {
			return "Tests validity of Connection class";
		}

		/**
		 * Checked NAPS exceptions thrown outside a step's own try, such as from the constructors
		 * for `conn3`, `conn4` and `conn5`, land in the four handlers at the end and stop the run
		 * quietly. `RuntimeException`s from `Fail` are not caught there and go on to `main`.
		 */
		public void Execute() {
			try {
				// The shared null-credentials instance, used later for the "good credentials"
				// connection.
				NullCredentials nullcred = NullCredentials.Singleton;
				// Deliberately invalid credentials, used by the two steps that expect
				// authentication to fail.
				UsernamePasswordCredentials cred = new UsernamePasswordCredentials(
						"_bad_", "_credentials_");

				Connection conn = null;
				boolean threw;

				// OPEN CONNECTION
				// --------------------
				TestInfo tf = new TestInfo("Open Connection");
				try {
					tf.Test();
					conn = new Connection(host);
					if (conn == null)
						throw new Exception("Failed to create Connection");

					System.out.println("Connection created");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// LIST PUBLICATIONS
				// --------------------
				tf.setDescription("List Publications");
				try {
					tf.Test();
					pubs = conn.getAvailablePublications();
					tf.Success();

					for (int i = 0; i < pubs.length; i++) {
						String name = pubs[i];
						System.out.println(name);
					}
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// close
				tf.setDescription("Close Connection");
				try {
					tf.Test();
					conn.close();
					System.out.println("Closed connection...");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// reopen
				tf.setDescription("Open Connection");
				try {
					tf.Test();
					conn = new Connection(host);
					if (conn == null)
						throw new Exception("Failed to create Connection");

					System.out.println("Connection created");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// TEST SUBSCRIPTION
				// --------------------
				ArrayList subs = new ArrayList();
				tf.setDescription("Subscribe to Publications w/ Listener");
				try {
					tf.Test();

					// Create Subscriptions
					for (int i = 0; i < pubs.length; i++) {
						String name = pubs[i];
						// Passing `this` registers the test as listener, so events for every
						// publication print through `subscriptionReceived`.
						Subscription sub = new Subscription(conn, name, this);
						subs.add(sub);
					}
					tf.Success();
					// Leaves five seconds for events to arrive and print before the connection is
					// closed.
					Thread.sleep(5000);
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// close
				tf.setDescription("Close Connection");
				try {
					tf.Test();
					conn.close();
					System.out.println("Closed connection...");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// reopen
				tf.setDescription("Open Connection");
				try {
					tf.Test();
					conn = new Connection(host);
					if (conn == null)
						throw new Exception("Failed to create Connection");
					System.out.println("Connection created");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// RECREATE & TEST SUBSCRIPTIONS
				// --------------------
				subs = new ArrayList();
				tf.setDescription("Subscribe to Publications w/ Listener");
				try {
					tf.Test();

					// Create Subscriptions
					for (int i = 0; i < pubs.length; i++) {
						String name = pubs[i];
						Subscription sub = new Subscription(conn, name, this);
						subs.add(sub);
					}
					tf.Success();
					Thread.sleep(5000);
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				// Destroy Subscriptions
				tf.setDescription("Cancel Subscriptions");
				try {
					tf.Test();
					// For each subscription the listener is detached first, then the subscription
					// is cancelled; the sleep afterwards leaves time for anything still in flight
					// before the list is cleared.
					for (Iterator it = subs.iterator(); it.hasNext();) {
						Subscription sub = (Subscription) it.next();
						sub.removeSubscriptionListener(this);
						sub.cancelSubscription();
					}
					Thread.sleep(5000);
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				subs.clear();
				tf.Next();

				// test connection to invalid host
				tf.setDescription("Open Connection to localhost (failure case)");
				// Pattern for expected-failure steps: `threw` stays false unless the constructor
				// throws. `Fail()` is then called outside the try, so the `RuntimeException`
				// leaves `Execute`.
				threw = false;
				try {
					tf.Test();
					new Connection("localhost");
				}
				catch (Exception e) {
					threw = true;
					tf.Success(e);
				}
				if (!threw)
					tf.Fail();
				tf.Next();

				// test with blank credentials
				tf.setDescription("Open Connection with empty credentials");
				threw = false;
				try {
					tf.Test();
					UsernamePasswordCredentials emptyCred = new UsernamePasswordCredentials("", "");
					new Connection(host, emptyCred);
				}
				catch (Exception e) {
					threw = true;
					tf.Success(e);
				}
				if (!threw)
					tf.Fail();
				tf.Next();

				// test with bad authentication credentials
				tf.setDescription("Open Connection with bad credentials");
				threw = false;
				try {
					tf.Test();
					new Connection(host, cred);
				}
				catch (Exception e) {
					threw = true;
					tf.Success(e);
				}
				if (!threw)
					tf.Fail();
				tf.Next();

				// test subscription with fake publication name
				tf.setDescription("Subscribe to non-existant publication name");
				threw = false;
				try {
					tf.Test();
					// Uses the connection reopened before the second subscribe step.
					new Subscription(conn, "_unlikely_to_exist_");
				}
				catch (Exception e) {
					threw = true;
					tf.Success(e);
				}
				if (!threw)
					tf.Fail();

				tf.Next();

				// Needs at least two publication names, since index 1 is read. It is created
				// outside the step's try, so a failure here goes to the outer handlers.
				Subscription sub = new Subscription(conn, pubs[1]);
				tf.setDescription("Attempt to access illegal type");
				try {
					tf.Test();

					System.out
							.println("wait until the subscription is valid");
					// Polls every 100 ms with no timeout, so the step waits for as long as the
					// value stays invalid.
					while (!sub.hasValidValue())
						Thread.sleep(100);
					System.out.println("now valid, move on");

					// Reads the accessor that matches the reported type and expects it to work,
					// then calls the mismatched one and expects it to throw. A `Fail` raised in
					// the inner catch is itself caught by the outer catch and wrapped again by
					// `Fail(e)`.
					if (sub.getPublicationType().equals(
							PublicationType.OCTET_SEQUENCE)) {
						try {
							sub.asOctetSequence();
						}
						catch (Exception e) {
							tf.Fail(e);
						}

						threw = false;
						try {
							sub.asInt64(); // WE SHOULD HAVE THROWN AN EXCEPTION
						}
						catch (Exception e) {
							threw = true;
						}
						if (!threw)
							tf.Fail();

						tf.Success();
					}
					else {
						try {
							sub.asInt64();
						}
						catch (Exception e1) {
							tf.Fail(e1);
						}

						threw = false;
						try {
							sub.asOctetSequence(); // WE SHOULD HAVE THROWN AN
							// EXCEPTION
						}
						catch (Exception e) {
							threw = true;
						}
						if (!threw)
							tf.Fail();

						tf.Success();
					}
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				tf.setDescription("Attempt accessing illegal propeties");
				tf.Test();
				// Passes or fails on the boolean result. `TestProperties` prints its own indented
				// result line as well.
				if (TestProperties(tf, sub))
					tf.Success();
				else
					tf.Fail();
				tf.Next();

				// Server Death Tests----------------------------------------

				Connection conn2 = null;

				tf.setDescription("Open Connection 1 with good credentials");
				try {
					tf.Test();
					// A second, independent connection opened with null credentials.
					conn2 = new Connection(host, nullcred);
					if (conn2 == null)
						throw new Exception("Connection is null!");
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				tf.setDescription("Open Connection 2 with bad credentials");
				threw = false;
				try {
					tf.Test();
					new Connection(host, cred);
				}
				catch (Exception e) {
					threw = true;
					tf.Success(e);
				}
				if (!threw)
					tf.Fail();
				tf.Next();

				tf.setDescription("Display pubnames for Connection 1");
				try {
					tf.Test();
					// Just trying to get NAPS internals to create the connection
					// make sure we can list publications etc.
					String[] list = conn2.getAvailablePublications();
					tf.Success();

					for (int i = 0; i < list.length; i++) {
						String name = list[i];
						System.out.println(name);
					}
					tf.Success();
				}
				catch (Exception e) {
					tf.Fail(e);
				}
				tf.Next();

				tf
						.setDescription("Dispatch threading w/ 1 fast & 1 slow thread (10 second test)\n" +
								"This test listens to 1 publication using 2 dispatchers\n" +
								"One dispatch thread responds immediately while the other\n" +
								"Places a 3 second sleep in between events.\n" +
								"The result should be one thread responding fast and the\n" +
								"Other dleaying responses (having stale timstamps as well)");

				try {
					tf.Test();

					System.out.println("Hit <enter> to continue");
					// Blocks until a byte arrives on standard input, so pressing <enter> starts
					// the timing test.
					System.in.read();

					// Prints each event's timestamp at once.
					SubscriptionListener fastListener = new SubscriptionListener() {
						public void subscriptionReceived(SubscriptionEvent event) {
							System.out.println("STANDARD: "
									+ event.getTimestamp().getValue());
						}

						public void listenerRemoved(Subscription sub) {
						}

						public void connectionLost(Subscription sub) {
						}
					};

					// Sleeps 3 s per event, so with its own agent its timestamps fall further
					// behind the fast listener's over the 10 s window.
					SubscriptionListener delayedListener = new SubscriptionListener() {
						public void subscriptionReceived(SubscriptionEvent event) {
							try {
								System.out.println("\tDELAYED: "
										+ event.getTimestamp().getValue());
								Thread.sleep(3000);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						public void listenerRemoved(Subscription sub) {
						}

						public void connectionLost(Subscription sub) {
						}
					};

					// Both subscriptions use the same publication on `conn`, so any difference in
					// output comes only from the listeners.
					Subscription subFast = new Subscription(conn, pubs[1]);
					// This routes this subscription to another thread
					subFast.useAgent(new DeliveryAgent());

					subFast.addSubscriptionListener(fastListener);

					Subscription subDelayed = new Subscription(conn, pubs[1]);
					subDelayed.useAgent(new DeliveryAgent());

					subDelayed.addSubscriptionListener(delayedListener);

					// The 10 s observation window; both subscriptions are cancelled afterwards.
					Thread.sleep(10000);

					subFast.cancelSubscription();
					subDelayed.cancelSubscription();
				}
				catch (Exception e) {
					tf.Fail(e);
				}

				tf.Next();

				// Reboot test--------------------------------------------------------
				Connection conn3 = new Connection(host);

				tf
						.setDescription("Simple subscribe to single publication. Start test, then reboot server.\n"
								+ "Hit <enter> to start and then hit <enter> at any time to move to next test.\n"
								+ "Successful result will display a connection lost event\n"
								+ "Make sure the server is online before continuing.");

				try {
					tf.Test();
					// Subscribing with `this` makes a lost connection show up as a
					// `connectionLost` line.
					Subscription subRebootTest = new Subscription(conn3,
							pubs[1], this);
					System.out.println("Waiting for <enter>...");
					System.in.read();

					// Any exception from detaching the listener is ignored, so the step ends
					// normally whether or not the connection survived.
					try {
						subRebootTest.removeSubscriptionListener(this);
					}
					catch (Exception e) {
						;
					}

				}
				catch (Exception e) {
					tf.Fail(e);
				}

				// Hard shutdown test--------------------------------------------------
				Connection conn4 = new Connection(host);

				tf
						.setDescription("Simple subscribe to single publication. Start test, then hard shutdown server.\n"
								+ "Hit <enter> to start and then hit <enter> at any time to move to next test.\n"
								+ "Successful result will display a connection lost event\n"
								+ "Make sure the server is online before continuing.");

				try {
					tf.Test();
					Subscription subRebootTest = new Subscription(conn4,
							pubs[1], this);
					System.out.println("Waiting for <enter>...");
					System.in.read();

					try {
						subRebootTest.removeSubscriptionListener(this);
					}
					catch (Exception e) {
						;
					}
				}
				catch (Exception e) {
					tf.Fail(e);
				}

				// NetworkFailure-------------------------------------------------------------
				tf
						.setDescription("Simple subscribe to single publication. Start test, then yank ethernet cable.\n"
								+ "Leave the cable unplugged for about 2 minutes, then reconnect.\n"
								+ "Hit <enter> to start and then hit <enter> at any time to move to next test."
								+ "A lost connection event will likely not occur until cable is plugged back in.");

				Connection conn5 = new Connection(host);

				try {
					tf.Test();
					Subscription subRebootTest = new Subscription(conn5,
							pubs[1], this);
					System.out.println("Waiting for <enter>...");
					System.in.read();

					try {
						subRebootTest.removeSubscriptionListener(this);
					}
					catch (Exception e) {
						;
					}
				}
				catch (Exception e) {
					tf.Fail(e);
				}
			}

			catch (ConnectException e) {
				e.printStackTrace();
			}
			catch (ConnectionClosedException e) {
				e.printStackTrace();
			}
			catch (CommunicationException e) {
				e.printStackTrace();
			}
			catch (SubscriptionFailedException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Returns false at the first accessor that fails to throw. For an octet-sequence
		 * publication, every numeric accessor (8, 16, 32 and 64-bit integers, 32 and 64-bit reals)
		 * must throw. For any other type, only `asOctetSequence` is checked.
		 */
		boolean TestProperties(TestInfo tf, Subscription sub) {
			try {
				boolean threw;
				if (sub.getPublicationType().equals(
						PublicationType.OCTET_SEQUENCE)) {
					threw = false;
					try {
						sub.asInt8(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eInt8) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed AsInt8");

					threw = false;
					try {
						sub.asInt16(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eInt16) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed AsInt16");

					threw = false;
					try {
						sub.asInt32(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eInt32) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed AsInt32");

					threw = false;
					try {
						sub.asInt64(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eInt64) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed .asInt64()");

					threw = false;
					try {
						sub.asReal32(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eReal32) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed .asReal32()");

					threw = false;
					try {
						sub.asReal64(); // WE SHOULD HAVE THROWN AN EXCEPTION
					}
					catch (Exception eReal64) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed asReal64()");
				}
				else {
					threw = false;
					try {
						// WE SHOULD HAVE THROWN AN EXCEPTION
						sub.asOctetSequence();
					}
					catch (Exception e1) {
						threw = true;
					}
					if (!threw)
						throw new Exception("Failed AsOctetSequence");
				}
			}
			catch (Exception e) {
				System.out.println("  -- Fail: " + e);
				return false;
			}

			System.out.println("  ++ Success ++");

			return true;
		}

		public void subscriptionReceived(SubscriptionEvent event) {
			System.out.println("subscriptionReceived: " + event.toString());
		}

		public void listenerRemoved(Subscription subscription) {
			System.out.println("listenerRemoved: "
					+ subscription.getPublicationName());
		}

		public void connectionLost(Subscription subscription) {
			System.out.println("connectionLost: "
					+ subscription.getPublicationName());
		}
	}

	/**
	 * Static print helpers for events, cancellation and connection loss; each prints a fixed line
	 * or the event itself and ignores `sub`.
	 */
	static void s_SubscriptionReceived(SubscriptionEvent event, Subscription sub) {
		System.out.println(event);
	}

	static void s_SubscriptionCancelled(Subscription sub) {
		System.out.println("Subscription Cancelled...");
	}

	static void s_ConnectionLost(Subscription sub) {
		System.out.println("Lost Connection...");
	}

	public static void main(String[] args) {
		try {
			// With no argument it only prints usage and returns; otherwise the first argument is
			// the host.
			if (args.length < 1) {
				System.out.println("Usage: NapsTest <hostname>");
				System.out
						.println("Test expects a guest account with user:guest password:<password>");
			}

			else {
				(new ConnectionTest(args[0])).Execute();
			}
		}


		catch (Exception e) {
			e.printStackTrace();

			System.out.println("Hit any key");
			try {
				System.in.read();
			}
			catch (IOException e1) {
			}
		}
	}

}
