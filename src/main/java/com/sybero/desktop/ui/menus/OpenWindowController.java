/*
 * Ties a top-level JFrame to the window menu. The frame's title and its icon image, converted by
 * BasicFrame, label the entry. The entry is shown on open and removed on closing or close.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class OpenWindowController extends OpenComponentController<JFrame> implements WindowListener {

    /**
     * Constructor.
     *
     * @param frame A frame
     */
    public OpenWindowController(final JFrame frame) {
        super(frame);
        // Frames that are already visible get their entry now, since their opened event may
        // already have passed.
        if (frame.isVisible()) setMenuVisible(true);
        frame.addWindowListener(this);
    }

    @Override
    public void updateView() {
        DesktopUtils.scheduleSwing(() -> {
            final var frame = getFrame();
            menus().forEach(m -> {
                m.setText(frame.getTitle());
                m.setIcon(BasicFrame.convert(frame.getIconImage()));
            });
        });
    }

    @Override
    public void close() {
        setMenuVisible(false);

        // Only non-singleton frames detach this window listener; singletons keep it.
        if (!isSingleton()) {
            getFrame().removeWindowListener(this);
        }

        super.close();
    }

    @Override
    public void windowActivated(WindowEvent evt) {
        getFrame().validate();
    }

    @Override
    public void windowClosed(final WindowEvent evt) {
        setMenuVisible(false);
        close();
    }

    @Override
    public void windowClosing(final WindowEvent evt) {
        // Closing only hides the entry; controller teardown waits for windowClosed.
        setMenuVisible(false);
    }

    @Override
    public void windowDeactivated(final WindowEvent evt) {
    }

    @Override
    public void windowDeiconified(final WindowEvent evt) {
    }

    @Override
    public void windowIconified(final WindowEvent evt) {
    }

    @Override
    public void windowOpened(WindowEvent evt) {
        setMenuVisible(true);
        getFrame().validate();
    }
}
