/*
 * Wraps a CORBA COMM_FAILURE as a tunnel communication failure, optionally recording the names
 * along the tunnel path.
 */
package com.sybero.CORBA.util;

import java.util.Arrays;

import org.omg.CORBA.COMM_FAILURE;

public class SSHTunnelIOException extends ExceptionFactory.CommunicationsFailure {

    String[] names = {};

    public SSHTunnelIOException(COMM_FAILURE exc) {
        super("SSH tunnel communication exception. Tunnel associated with remote object closed.", exc);
    }

    public SSHTunnelIOException(COMM_FAILURE exc, String... names) {
        // Example: names "a" and "b" give "SSH tunnel communication exception [a, b]. Tunnel
        // associated with remote object closed."; with no names the bracket part is left out.
        super("SSH tunnel communication exception" + ((names.length > 0) ? (" " + Arrays.toString(names)) : "") + ". Tunnel associated with remote object closed.", exc);
        // Copied so later changes to the caller's array do not show here; getNames likewise hands
        // out a copy.
        this.names = Arrays.copyOf(names, names.length);
    }

    public void setNames(String... names) {
        this.names = Arrays.copyOf(names, names.length);
    }

    public String[] getNames() {
        return Arrays.copyOf(names, names.length);
    }

    @Override
    public String toString() {
        // An empty names array, as the one-argument constructor leaves it, prints path [?].
        return super.toString() + ", path " + ((names.length < 1) ? "[?]" : Arrays.toString(names));
    }
}
