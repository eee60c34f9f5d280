/*
 * Defines a local server bound to the loopback address whose publication provider is always the
 * replay one. The constructor starts it on REPLAY, and the override turns any request for LIVE
 * back into REPLAY before passing it to the superclass, while any other provider passes through
 * unchanged.
 */
package com.sybero.desktop.naps.logger;

import com.sybero.desktop.LocalServer;
import com.sybero.desktop.naps.PublicationProvider;
import com.sybero.desktop.util.DesktopUtils;

import java.net.InetAddress;

/* ReplayServer - a local server whose publications are the ones a replayed log file holds.
*/
public final class ReplayServer extends LocalServer {

    public ReplayServer(String hostname) {
        super(hostname, InetAddress.getLoopbackAddress(), PublicationProvider.ProviderEnum.REPLAY);
        setHint("hintIcon", DesktopUtils.rserverIcon);
    }

    /**
     * This server has no live source: a switch back to LIVE keeps it on its replay source.
     */
    @Override
    public void makePublicationProvider(PublicationProvider.ProviderEnum provider) {
        super.makePublicationProvider(provider == PublicationProvider.ProviderEnum.LIVE ? PublicationProvider.ProviderEnum.REPLAY : provider);
    }
}
