/*
 * Binds an open JInternalFrame to the window menu. The entry's text and icon follow the frame's
 * title and frame icon. The entry is shown when the frame opens and hidden when it is closing or
 * closed. When the controller closes, non-singleton frames are also taken off the application
 * desktop.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.ui.NaDesktopPane;
import com.sybero.desktop.util.DesktopUtils;

import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class OpenInternalFrameController extends OpenComponentController<JInternalFrame>
        implements InternalFrameListener {

    /**
     * Constructor.
     *
     * @param frame A frame
     */
    public OpenInternalFrameController(final JInternalFrame frame) {
        super(frame);
        // A frame that is already showing and not closed gets its entry at once, because its
        // opened event may already have fired.
        if (frame.isVisible() && !frame.isClosed()) {
            setMenuVisible(true);
        }
        frame.addInternalFrameListener(this);
    }

    @Override
    public void updateView() {
        DesktopUtils.scheduleSwing(() -> {
            final var frame = getFrame();
            menus().forEach(m -> {
                m.setText(frame.getTitle());
                m.setIcon(frame.getFrameIcon());
            });
        });
    }

    /**
     * Closes the subject deeply.
     */
    @Override
    public void close() {
        if (!isSingleton()) {
            final JInternalFrame frame = getFrame();
            // Removal from the desktop, revalidation and repaint are scheduled on the Swing
            // thread; the frame listener is detached right after scheduling.
            DesktopUtils.scheduleSwing(() -> {
                final NaDesktopPane desktop = GenesisFrame.getContext().getDesktop();
                desktop.remove(frame);
                desktop.revalidate();
                desktop.repaint();
            });
            frame.removeInternalFrameListener(this);
        }
        // The base close hides the entry and, for non-singletons, drops the property listeners and
        // the MenuManager reference.
        super.close();
    }

    @Override
    public void internalFrameDeiconified(final InternalFrameEvent evt) {
        WindowInfo.bound(getFrame());
    }

    @Override
    public void internalFrameOpened(final InternalFrameEvent evt) {
        setMenuVisible(true);
        WindowInfo.bound(getFrame());
        evt.getInternalFrame().validate();
    }

    @Override
    public void internalFrameClosed(final InternalFrameEvent e) {
        setMenuVisible(false);
        // Tears down the controller once the frame reports that it is closed.
        close();
    }

    @Override
    public void internalFrameIconified(
            final InternalFrameEvent evt) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent evt) {
        evt.getInternalFrame().validate();
    }

    @Override
    public void internalFrameDeactivated(
            final InternalFrameEvent evt) {
    }

    @Override
    public void internalFrameClosing(final InternalFrameEvent evt) {
        setMenuVisible(false);
        // Only singleton frames whose close operation leaves them alive, by hiding or doing
        // nothing, are closed here; every other frame waits for internalFrameClosed.
        if (isSingleton()) {
            final var operation = getFrame().getDefaultCloseOperation();
            if ((operation == WindowConstants.DO_NOTHING_ON_CLOSE) || (operation == WindowConstants.HIDE_ON_CLOSE)) {
                setMenuVisible(false);
                close();
            }
        }
    }


}
