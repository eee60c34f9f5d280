/*
 * Keeps one open frame's entry in the shared window menu in step with that frame. The constructor
 * picks the per-frame menu item by frame type and subscribes to the frame's title, icon and
 * server-instance property changes. It then calls the subclass's updateView so text and icon match
 * from the start. setMenuVisible inserts or removes that item, plus any server menu the frame
 * supplies, through MenuManager on the Swing thread. close runs once; unless the frame class is
 * marked SingletonFrame, it also detaches the listeners, clears item tags and removes the weak
 * reference from MenuManager.
 */
package com.sybero.desktop.ui.menus;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.BasicInternalFrame;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.Disposable;

import java.awt.Container;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Optional;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import java.awt.Component;

/**
 * The base class for handling events for a {@link Container} frame referenced in a {@link MenuManager}.
 */
public abstract class OpenComponentController<FrameType extends Container>
        implements PropertyChangeListener, DesktopUtils.SafeCloseable {
    private static final String ICON_IMAGE = "iconImage";
    private final FrameType frame;
    private final JMenuItem perFrame;
    /**
     * Created lazily by reference() and reused, so MenuManager always sees the same reference
     * object for this controller; close clears it and sets it back to null.
     */
    private WeakReference<OpenComponentController<FrameType>> ref = null;
    /**
     * Frames whose class carries SingletonFrame keep their property listeners and MenuManager
     * registration when the controller closes.
     */
    private final boolean singleton;
    /**
     * Set once by close and never reset; from then on every setMenuVisible call only removes.
     */
    private boolean closed = false;

    /**
     * Constructor.
     *
     * @param frame The frame
     */
    public OpenComponentController(final FrameType frame) {
        this.frame = frame;
        this.singleton = frame.getClass().isAnnotationPresent(SingletonFrame.class);
        // The order of checks decides which menu is used: InternalFrameHost is tested first, and a
        // host returning an empty menu is rejected instead of falling through to the other types.
        if (frame instanceof InternalFrameHost) {
            perFrame = ((InternalFrameHost) frame).menu().orElseThrow(() ->
                    new IllegalArgumentException("No menu provided by " + frame.getClass()));
        } else if (frame instanceof BasicInternalFrame) {
            perFrame = ((BasicInternalFrame) frame).getMenu();
        } else if (frame instanceof BasicFrame) {
            perFrame = ((BasicFrame) frame).getMenu();
        } else {
            throw new IllegalArgumentException("Not a supported frame type");
        }
        frame.addPropertyChangeListener(ICON_IMAGE, this);
        frame.addPropertyChangeListener("title", this);
        frame.addPropertyChangeListener("frameIcon", this);
        frame.addPropertyChangeListener("propertyContextualServerInstance", this);
        // updateView is abstract and runs here, before any subclass constructor body, so
        // implementations may rely only on the frame and not on subclass fields.
        updateView();
    }

    public boolean isSingleton() {
        return singleton;
    }

    /**
     * Gets the frame.
     *
     * @return The frame
     */
    public FrameType getFrame() {
        return frame;
    }

    /**
     * Gets all menus for the frame.
     *
     * @return The menus
     */
    public Collection<JMenuItem> menus() {
        final var result = new LinkedList<JMenuItem>();
        // The per-frame item always comes first; a server menu is appended only when the frame
        // offers one through ServerRelated.
        result.add(perFrame());
        perServer().ifPresent(result::add);
        // Tags each item with its frame under the JInternalFrame class name key, so menu code can
        // map an item back to its window; close resets the tag to null.
        result.forEach(m -> m.putClientProperty(JInternalFrame.class.getName(), getFrame()));

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        final var key = evt.getPropertyName();
        if (key != null) {

            switch (key) {
                case "title":
                case ICON_IMAGE:
                case "frameIcon":
                    updateView();
                    break;
                case "propertyContextualServerInstance":
                    // The new value is cast directly, so it must be a GenesisServer or null.
                    final var nextServer = (GenesisServer) evt.getNewValue();
                    DesktopUtils.scheduleSwing(() -> {
                        if (nextServer != null) {
                            // A non-null server re-inserts the entry together with its server
                            // menu; null instead detaches only the server menu item from its
                            // parent and leaves the per-frame item in place.
                            setMenuVisible(true);
                        } else {
                            DesktopUtils.forType(getFrame(), ServerRelated.class,
                                    p -> p.openServerWindowMenu().ifPresent(i -> {
                                        final var parent = i.getParent();
                                        if (parent != null) parent.remove(i);
                                    }));
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Gets a weak reference to the controller.
     *
     * @return The weak reference
     */
    public synchronized WeakReference<OpenComponentController<FrameType>> reference() {
        // synchronized so that concurrent first calls still share a single WeakReference instance.
        if (ref == null) ref = new WeakReference<>(this);
        return ref;
    }

    /**
     * Updates the window menu.
     */
    public abstract void updateView();

    private JMenuItem perFrame() {
        return perFrame;
    }

    private Optional<JMenuItem> perServer() {
        // Collects the server menu offered through ServerRelated, if there is one, into an
        // Optional.
        final var wrapper = DesktopUtils.Wrapper.<JMenuItem>create();
        getFrame();
        DesktopUtils.forType(getFrame(), ServerRelated.class, p ->
                p.openServerWindowMenu().ifPresent(wrapper::accept));
        return wrapper.optionally();
    }

    /**
     * Finds the details required to link a {@link GenesisServer} instance to this Swing {@link Container} instance.
     *
     * @return The server menu provider, that provides the server instance and server menu item
     */
    protected Optional<MenuManager.ServerMenuProvider> findServerMenuProvider() {
        final var frame = getFrame();
        final var wrapper = DesktopUtils.Wrapper.<MenuManager.ServerMenuProvider>create();

        // A provider exists only when the frame is ServerRelated, has a non-null server and offers
        // a server menu; otherwise MenuManager gets no server part.
        if (frame instanceof ServerRelated) {
            final var relatedFrame = (ServerRelated) frame;
            final var server = relatedFrame.getServer();
            if (server != null) {
                relatedFrame.openServerWindowMenu().ifPresent(serverMenu ->
                        wrapper.accept(new MenuManager.ServerMenuProvider(server, serverMenu))
                );
            }
        }
        return wrapper.optionally();
    }

    /**
     * Sets the menu's visibility.
     *
     * @param visible True if the menu should be visible
     */
    protected void setMenuVisible(final boolean visible) {
        // Once closed, any request becomes a removal, so setMenuVisible(true) after close still
        // calls removeOpenWindow.
        final var effectiveVisibility = isClosed() ? false : visible;
        // The provider is looked up on the calling thread, before the deferred MenuManager update
        // runs.
        final var provider = findServerMenuProvider();
        // Menu insertion and removal are deferred to the Swing event thread, so callers on other
        // threads never touch the menus directly.
        SwingUtilities.invokeLater(() -> {
            final var frame = getFrame();
            final var perFrame = perFrame();
            if (effectiveVisibility) {
                MenuManager.getDefault().insertOpenWindow(frame, perFrame, provider);
            } else {
                MenuManager.getDefault().removeOpenWindow(perFrame, provider);
            }
        });
    }

    /**
     * Disposes a window if possible.
     */
    public static void dispose(final Component instance) {
        // Components that do not implement Disposable are left untouched.
        if (instance instanceof Disposable) {
            final var disposable = (Disposable) instance;
            disposable.dispose();
        }
    }

    /**
     * Determines whether the controller is closed.
     *
     * @return True if closed
     */
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // This guard makes close idempotent; a second call, such as one from a closed event after
        // an explicit close, does nothing.
        if (!isClosed()) {
            setMenuVisible(false);
            closed = true;
            // Singleton frames stop here and keep their listeners and MenuManager registration.
            if (!singleton) {
                frame.removePropertyChangeListener(ICON_IMAGE, this);
                frame.removePropertyChangeListener("title", this);
                frame.removePropertyChangeListener("frameIcon", this);
                frame.removePropertyChangeListener("propertyContextualServerInstance", this);
                // menus() queries the server menu again, so a server menu that is still offered
                // also has its frame tag cleared.
                menus().forEach(i -> i.putClientProperty(JInternalFrame.class.getName(), null));

                if (ref != null) {
                    // The referent may already have been collected, in which case there is nothing
                    // to remove from MenuManager.
                    Optional.ofNullable(ref.get()).ifPresent(reference ->
                            MenuManager.getDefault().remove(reference));
                    ref.clear();
                    ref = null;
                }
                // On the Swing thread, strips every focus and component listener on the frame,
                // including ones this class did not add.
                SwingUtilities.invokeLater(() -> {
                    for (final FocusListener focus : frame.getFocusListeners()) {
                        frame.removeFocusListener(focus);
                    }
                    for (final ComponentListener component : frame.getComponentListeners()) {
                        frame.removeComponentListener(component);
                    }
                });
            }
        }
    }
}
