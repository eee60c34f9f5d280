/*
 * Stand-in for the NA telemetry server, so that the program and its tools have a server to talk to
 * on this machine. One command starts it:
 *
 *   java -cp <classpath> com.sybero.standin.StandIn [--bind 127.0.0.1] [--http 80] [--https 443]
 *        [--io 3000] [--orb 0] [--password admin] [--period 1000] [--mdns false] [--sshkey <file>]
 *        [--encrypt false] [--clientca <file>]
 *
 * (or the system properties standin.bind, standin.http, ...; --https -1 serves no HTTPS). It
 * serves HTTP and HTTPS (StandInWeb), CORBA (a name service with "ObjectFactory" and the services
 * behind it, StandInSecurity checking the credentials each request carries) and the pipe protocol
 * (StandInPipes), and listens on the given address only. --mdns true also announces it over mDNS
 * (StandInMdns, multicast: only inside a network namespace made for it). --sshkey puts it in the
 * SSH tunnel mode: the ORB and the pipes listen on 127.0.0.1 only, /nsior.txt names the ORB by its
 * corbaloc there, /sshkey.txt serves the private key in the file given, with which the client logs
 * in over SSH and runs /sybero/bin/iioptunnel (StandInTunnel). --encrypt true is the server's
 * Encrypt API option: its HTTP pages move to HTTPS (StandInWeb). --clientca <issuer certificate
 * file> is StandInWeb's client-certificate mode.
 */
package com.sybero.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

import com.sybero.CORBA.NA_DIAGNOSTICS.NA_DiagnosticsAdmin_Tie;
import com.sybero.CORBA.NA_PublishSubscribe.NA_EnhancedSubscriberAdmin_Tie;
import com.sybero.CORBA.NA_REGISTRY.NA_RegistryService_Tie;
import com.sybero.CORBA.NA_USER.NA_Factory_Tie;
import com.sybero.CORBA.NA_USER.NA_UserManager_Tie;

public class StandIn implements Closeable {

	private static final Logger logger = StandInWeb.LOG;

	private final StandInRegistry registry = new StandInRegistry();
	private final StandInPipes pipes;
	private final StandInPublisher publisher;
	private final ORB orb;
	private final String orbId;
	private final String nameServiceIOR;
	private final StandInWeb web;

	/**
	 * Starts the stand-in; a port of 0 takes any free port, an HTTPS port below 0 serves no HTTPS.
	 *
	 * @param password password of the user "admin"
	 * @param period milliseconds between updates of the publications
	 */
	public StandIn(InetAddress bind, int httpPort, int httpsPort, int ioPort, int orbPort, String password, long period) throws Exception {
		seed(password);
		boolean tunnel = !System.getProperty("standin.sshkey", "").isEmpty();
		InetAddress local = tunnel ? InetAddress.getByName("127.0.0.1") : bind;
		pipes = new StandInPipes(local, ioPort);
		publisher = new StandInPublisher(pipes, registry, period);

		// gmbal, which the ORB uses for its MBeans, otherwise refuses JDK generics with several bounds
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		Properties properties = new Properties();
		orbId = "standin-" + System.identityHashCode(this);
		properties.setProperty("com.sun.corba.ee.ORBid", orbId);
		properties.setProperty("org.omg.PortableInterceptor.ORBInitializerClass." + StandInSecurity.class.getName(), "");
		properties.setProperty("com.sun.corba.ee.ORBServerHost", local.getHostAddress());
		properties.setProperty("com.sun.corba.ee.ORBServerPort", Integer.toString(orbPort));
		orb = ORB.init(new String[0], properties);
		new com.sun.corba.ee.impl.naming.cosnaming.TransientNameService((com.sun.corba.ee.spi.orb.ORB) orb);
		NamingContext root = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));

		StandInEntity control = StandInEntity.createControlService(orb, registry, pipes);
		StandInUsers users = new StandInUsers(registry);
		StandInFactory factory = new StandInFactory();
		factory.put("REGISTRY/RegistryService", connect(new NA_RegistryService_Tie(registry)));
		factory.put("PUBLISH/SubscriberAdmin", connect(new NA_EnhancedSubscriberAdmin_Tie(publisher)));
		factory.put("USER/UserManager", connect(new NA_UserManager_Tie(users)));
		factory.put("DIAGNOSTICS/DiagnosticsAdmin", connect(new NA_DiagnosticsAdmin_Tie(new StandInDiagnostics(registry, pipes))));
		factory.put("CONTROL/ControlService", control.tie());
		root.rebind(new NameComponent[] {new NameComponent("ObjectFactory", "")}, connect(new NA_Factory_Tie(factory)));
		nameServiceIOR = !tunnel ? orb.object_to_string(root) : "corbaloc::1.2@127.0.0.1:"
			+ ((com.sun.corba.ee.spi.orb.ORB) orb).getCorbaTransportManager().getAcceptors().iterator().next().getPort() + "/NameService";

		web = new StandInWeb(new InetSocketAddress(bind, httpPort), httpsPort < 0 ? null : new InetSocketAddress(bind, httpsPort),
			registry, users, control, nameServiceIOR);
		StandInSecurity.register(orbId, web::accepts);
		logger.log(Level.INFO, "stand-in serving on {0}: http {1}, https {2}, pipes {3}", new Object[] {bind.getHostAddress(),
			Integer.toString(web.getPort()), Integer.toString(web.getSecurePort()), Integer.toString(pipes.getPort())});
	}

	private org.omg.CORBA.Object connect(org.omg.CORBA.portable.ObjectImpl servant) {
		orb.connect(servant);
		return servant;
	}

	/** The keys the client reads when it connects, and the home page links. */
	private void seed(String password) {
		String s = "/netacq/server/";
		registry.put(s + "build/full_version", "9.4.0");
		registry.put(s + "build/bom", "standin-9.4.0");
		registry.put(s + "build/rhelver", "8");
		registry.put(s + "systemid", "standin");
		registry.put("/rtos/SNMP/SystemName", "standin");
		registry.put(s + "dispatch/p_time/tzfull", "UTC");
		registry.put(s + "network/0/ip", "127.0.0.1");
		registry.put(s + "security_access_mode", "0");
		registry.put(s + "security/banner/enable", "false");
		registry.put(s + "security/banner/text_top", "");
		registry.put(s + "security/banner/text_bottom", "");
		registry.put(s + "security/users/0/name", "admin");
		registry.put(s + "security/users/0/password", password);
		registry.put(s + "security/users/0/permission", "3");
		registry.put(s + "security/users/0/expires", "false");
		registry.put(s + "example/0/name", "first example");
		registry.put(s + "example/0/rate", "500");
		registry.put(s + "example/0/inactive", "0");
		registry.put(s + "maps/flight", "Description,10,Version,Variant,Word Size,Lowest Word,Lowest Bit,Use Length,Display Periodic,SFID,"
			+ "Minor Frames,Lowest SFID,Supercom,Frame Bit Order,EU Conv,Publisher,Commutator\n"
			+ ",11,7,Standard,8,0,0,true,false,sfid,4,0,false,MSB First,false,false,false\n"
			+ "Parameter Name,10,First Word,Start Bit,Length,Frame Interval,First Frame,Comment\n"
			+ "sfid,7,1,0,8,1,0,\nalt,7,3,0,16,1,0,\n\n");
		String home = StandInWeb.HOMEPAGE;
		registry.put(home + "/groups/status/name", "Status");
		registry.put(home + "/groups/status/column", "1");
		registry.put(home + "/groups/setup/name", "Setup");
		registry.put(home + "/groups/setup/column", "2");
		String[][] links = {
			{"status", "System Status", "/nastatus.html"},
			{"status", "System Log", "/nalog.html"},
			{"setup", "Registry Editor", "/config/naregedt.htm"},
			{"setup", "Example Configuration", "/config/example.htm"},
			{"setup", "Telemetry Maps", "/config/maps.htm"},
		};
		StringBuilder menu = new StringBuilder("<ul>");
		for (int i = 0; i < links.length; i++) {
			registry.put(home + "/links/" + i + "/group", links[i][0]);
			registry.put(home + "/links/" + i + "/name", links[i][1]);
			registry.put(home + "/links/" + i + "/link", links[i][2]);
			registry.put(home + "/links/" + i + "/vertical", Integer.toString(i));
			menu.append("<li><a href=\"").append(links[i][2]).append("\">").append(links[i][1]).append("</a></li>");
		}
		registry.put(home + "/adv_menu_html", menu.append("</ul>").toString());
	}

	public StandInRegistry getRegistry() {
		return registry;
	}

	public int getHttpPort() {
		return web.getPort();
	}

	public int getIoPort() {
		return pipes.getPort();
	}

	public String getNameServiceIOR() {
		return nameServiceIOR;
	}

	@Override
	public void close() throws IOException {
		StandInSecurity.unregister(orbId);
		web.close();
		publisher.close();
		pipes.close();
		orb.shutdown(false);
		orb.destroy();
	}

	static String option(String[] args, String name, String fallback) {
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("--" + name))
				return args[i + 1];
		return System.getProperty("standin." + name, fallback);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("standin.clientca", option(args, "clientca", ""));
		System.setProperty("standin.sshkey", option(args, "sshkey", ""));
		System.setProperty("standin.encrypt", option(args, "encrypt", "false"));
		StandIn standIn = new StandIn(
			InetAddress.getByName(option(args, "bind", "127.0.0.1")),
			Integer.parseInt(option(args, "http", "80")),
			Integer.parseInt(option(args, "https", "443")),
			Integer.parseInt(option(args, "io", "3000")),
			Integer.parseInt(option(args, "orb", "0")),
			option(args, "password", "admin"),
			Long.parseLong(option(args, "period", "1000")));
		System.out.println("NA server stand-in running: http port " + standIn.getHttpPort() + ", https port " + standIn.web.getSecurePort()
			+ ", pipe port " + standIn.getIoPort()
			+ "; press Ctrl-C to stop");
		// announces itself over mDNS (multicast) only when asked: inside a network namespace made for it
		StandInMdns mdns = Boolean.parseBoolean(option(args, "mdns", "false"))
			? new StandInMdns(InetAddress.getByName(option(args, "bind", "127.0.0.1")), standIn.registry.get("/netacq/server/systemid"), standIn.getIoPort())
			: null;
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				if (mdns != null)
					mdns.close();
				standIn.close();
			} catch (IOException e) {
				// stopping anyway
			}
		}));
		Thread.currentThread().join();
	}
}
