/*
 * Keeps one shared security setting per endpoint, reachable under every name the endpoint is known
 * by, and decides whether a URL may use plain http. The forHost methods look names up in a static
 * map; a new instance is put in the map under its first name and is also queued. The queue is
 * drained on the next lookup miss: each queued instance's supplier is called, and the instance is
 * registered under every name it returns, such as a resolved address. The permitted predicate
 * reads that map, so a host's setting is changed through the instance forHost returns.
 */
package com.sybero.net;

import com.sybero.NAServer;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class EndpointSecurity {

    /**
     * Maps each known name to its instance, and several names can map to one instance. Both
     * collections must be declared before None, because building None adds it to QUEUED during
     * static initialization.
     */
    private static final Map<String, EndpointSecurity> TARGETS = Collections.synchronizedMap(new HashMap<>());
    private static final List<EndpointSecurity> QUEUED = Collections.synchronizedList(new LinkedList<>());
    private static boolean securityRequired = false;

    public static EndpointSecurity forHost(Supplier<String[]> hostnameSupplier) {

        Objects.requireNonNull(hostnameSupplier, "hostnameSupplier cannot be null");
        String[] hostnames = Objects.requireNonNull(hostnameSupplier.get(), "names array returned cannot be null");
        if (hostnames.length < 1) throw new IllegalArgumentException("names array must contain at least one name");

        String hostname = hostnames[0];
        EndpointSecurity security = null;
        // A name that is already registered wins, so a supplier returning a hostname and an
        // address finds the instance registered earlier under the address.
        for (int i = 0; i < hostnames.length && security == null; i++) {
            security = TARGETS.get(hostnames[i]);
        }
        if (security == null) {
            // The queue is drained first because a queued instance may be registered under
            // hostname only after its lookup runs. computeIfAbsent then keeps a concurrent caller
            // from adding a second instance.
            executeLookups();
            security = TARGETS.get(hostname);
            if (security == null) {
                security = TARGETS.computeIfAbsent(hostname, h -> new EndpointSecurity(hostnameSupplier));
            }
        }

        return security;
    }

    public static EndpointSecurity forHost(NAServer server) {

        String hostname = Objects.requireNonNull(server, "server cannot be null").getHostname();
        EndpointSecurity security = TARGETS.get(hostname);
        if (security == null) {
            executeLookups();
            // Only the server's hostname is checked before an instance is created; the new
            // instance's supplier resolves the address later, when the queue is drained.
            security = TARGETS.computeIfAbsent(hostname, h -> new EndpointSecurity(server));
        }

        return security;
    }

    public static EndpointSecurity forHost(String hostname) {

        EndpointSecurity security = TARGETS.get(Objects.requireNonNull(hostname, "host cannot be null"));
        if (security == null) {
            executeLookups();
            security = TARGETS.get(hostname);
            if (security == null) {
                security = TARGETS.computeIfAbsent(hostname, EndpointSecurity::new);
            }
        }

        return security;
    }

    private static void executeLookups() {

        EndpointSecurity[] snapshot;
        synchronized(QUEUED) {
            snapshot = QUEUED.toArray(new EndpointSecurity[0]);
            QUEUED.clear();
        }
        // Suppliers run outside the queue lock, so a slow name resolution does not block
        // constructors that add to the queue.
        for (EndpointSecurity security : snapshot) {
            security.lookup();
        }
    }

    /**
     * Its supplier returns no names, so it is never put in the map. The overridden lookup only
     * takes it off the queue, and isRequired always reports false.
     */
    public static final EndpointSecurity None = new EndpointSecurity(() -> { return new String[0]; }) {

        protected void lookup() {
            // Remove this target from the queue
            QUEUED.remove(this);
        }

        public boolean isRequired() {
            return false;
        }

        public String toString() {
            return "None";
        }
    };

    public static Predicate<URL> permitted() {
        return cx -> {
            if (cx != null && !TARGETS.isEmpty() && forHost(cx.getHost()).isRequired() && "http".equalsIgnoreCase(cx.getProtocol()))
               return false;

            return true;
        };
    }

    public static void setRequiredDefault(boolean required) {
        securityRequired = required;
    }

    private Supplier<String[]> hostnameSupplier = null;
    /**
     * Read only when an instance is constructed, so setRequiredDefault affects instances made
     * afterwards and leaves existing ones as they are.
     */
    private boolean required = securityRequired;

    private EndpointSecurity(Supplier<String[]> hostnameSupplier) {
        this.hostnameSupplier = hostnameSupplier;
        QUEUED.add(this);
    }

    private EndpointSecurity(NAServer server) {
        this(() -> {
            try {
                // Resolution happens when the supplier is called during a queue drain, not at
                // construction; if it fails, only the hostname is registered.
                InetAddress inetAddr = server.getInetAddress();
                return new String[] { server.getHostname(), inetAddr.getHostAddress() };
            } catch (UnknownHostException ex) {
                return new String[] { server.getHostname() };
            }
        });
    }

    private EndpointSecurity(String hostname) {
        this(() -> {
            try {
                InetAddress inetAddr = InetAddress.getByName(hostname);
                return new String[] { hostname, inetAddr.getHostAddress() };
            } catch (UnknownHostException ex) {
                return new String[] { hostname };
            }
        });
    }

    public synchronized boolean isRequired() {
        return required;
    }

    public synchronized void setRequired(boolean required) {
        this.required = required;
    }

    protected void lookup() {

        // The supplier is called once and cleared afterwards, so a second drain of the same
        // instance registers nothing. put replaces any instance already under a name, so when two
        // instances return the same name, the one looked up last keeps it.
        if (hostnameSupplier != null) {
            String[] hostnames = hostnameSupplier.get();
            // Holding the map's own lock makes all names of one instance appear together to other
            // code that also locks the map.
            synchronized(TARGETS) {
                for (String host : hostnames) {
                    TARGETS.put(host, this);
                }
            }
        }
        hostnameSupplier = null;
    }
}
