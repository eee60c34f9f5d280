/*
 * Checks that a frame opened on a server whose hints have no styles entry still gets the top
 * banner text. MarkedFrame uses a MarkedPanel as its content pane and reports the server it was
 * built with. The server's banner helper hint is then asked to update the frame. All Swing work
 * runs in one invokeAndWait block, and the window is disposed even when the assertion fails.
 */
package com.sybero.desktop.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.HeadlessApplication;
import com.sybero.desktop.demo.DemoServer;

import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MarkedPanelTest
{
    /** A frame bound to a server that shows the server's banners. */
    static class MarkedFrame extends JInternalFrame implements MarkedPanel.MarkingSupport
    {
        /**
         * Handed out by getMarkedPanel, and read by the test for its top text.
         */
        final MarkedPanel panel = new MarkedPanel();
        final GenesisServer server;

        MarkedFrame(GenesisServer server)
        {
            this.server = server;
            setContentPane(panel);
        }

        @Override
        public Optional<MarkedPanel> getMarkedPanel() { return Optional.of(panel); }

        @Override
        public GenesisServer getServer() { return server; }

        /**
         * Setting the server and updating decorations do nothing, so the server stays the one
         * given at construction.
         */
        @Override
        public void setServer(GenesisServer server) { }

        @Override
        public void updateDecorations() { }
    }

    @Test
    void frameOpenedWithoutAStylesHintShowsTheBanner() throws Exception
    {
        HeadlessApplication.prepare();
        DemoServer server = new DemoServer();
        server.setHint("hintBannerEnabled", true);
        server.setHint("hintBannerTop", "UNCLASSIFIED");
        SwingUtilities.invokeAndWait(() -> {
            JFrame window = new JFrame();
            MarkedFrame frame = new MarkedFrame(server);
            window.add(frame);
            window.pack();
            try {
                ((MarkedPanel.Helper) server.getHint(GenesisServer.HINT_BANNER_HELPER)).update(frame);
                assertTrue(frame.panel.getTopText().contains("UNCLASSIFIED"), frame.panel.getTopText());
            } finally {
                window.dispose();
            }
        });
    }
}
