/*
 * Lets a component bound to a GenesisServer be given its server, and labels titles with that
 * server's short name.
 */
package com.sybero.desktop;

import com.sybero.util.ComponentUtils;

import java.util.Optional;

public interface ServerContext extends ServerRelated {

    public final static String PROPERTY_SERVER = "propertyContextualServerInstance";

    public void setServer(GenesisServer server);

    public default String appendServerInfo(String title, String sti){
        return appendServerInfo(title, sti, getServer());
    }

    public static String appendServerInfo(String title, String sti, GenesisServer server){
        String base = Optional.ofNullable(title).orElse("");
        // A non-null server replaces sti with its short name in parentheses. The suffix is skipped
        // when blank or already at the end, e.g. "Logs" with short name "alpha" gives "Logs
        // (alpha)", and a second call leaves it unchanged; a null title counts as "".
        sti = server == null ? sti : "(" + server.toStringShort() + ")";
        if (!base.endsWith(sti) && !ComponentUtils.isBlank(sti)) {
            base += " " + sti;
        }
        return base;
    }
}
