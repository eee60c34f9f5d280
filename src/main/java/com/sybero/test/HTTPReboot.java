/*
 * Command-line tool that asks SybeRo.NAReboot to reboot a host. One argument reboots without
 * credentials, and three arguments add a username and password. The constructors do the work.
 */
package com.sybero.test;

import com.sybero.SybeRo.SybeRo;
import com.sybero.SybeRo.UsernamePasswordCredentials;
import com.sybero.util.RTIException;

import java.io.IOException;

public class HTTPReboot {
    
    public HTTPReboot(String host) throws IOException, RTIException {
        SybeRo.NAReboot(host);
    }

    public HTTPReboot(String host, String username, String password) throws IOException, RTIException {
        SybeRo.NAReboot(host, new UsernamePasswordCredentials(username, password), true);
    }
    
    public static void main(String[] args) {
        try {
            // Any other argument count, including zero or two, prints usage and does nothing;
            // exceptions from either reboot are printed, not rethrown.
            if (args.length == 1) {
                new HTTPReboot(args[0]);
            } else if (args.length == 3) {
                new HTTPReboot(args[0], args[1], args[2]);
            } else {
                System.err.println("HTTPReboot usage [hostname] <username password>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
