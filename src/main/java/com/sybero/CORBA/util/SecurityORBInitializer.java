/*
 * Installs the security client interceptor on each ORB it initializes, once the ORB's own setup is
 * done.
 */
package com.sybero.CORBA.util;

import java.util.logging.Level;

import org.omg.CORBA.LocalObject;
import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitializer;

public class SecurityORBInitializer extends LocalObject implements ORBInitializer {
    @Override
    public void pre_init(ORBInitInfo info) {
        /* NA */
    }

    @Override
    public void post_init(ORBInitInfo info) {
        try {
            // Any failure is logged rather than thrown, so ORB start-up continues without the
            // interceptor.
            info.add_client_request_interceptor(new SecurityClientInterceptor());
        } catch(Throwable t) {
            CORBAUtils.logger.log(Level.SEVERE, "Error attempting to install security interceptor: {0}", new Object[] { t.getLocalizedMessage(),t });
        }
    }
}
