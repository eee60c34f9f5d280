/*
 * Remembers the last size and location of internal frames under a string id and applies them when
 * a frame first joins a component hierarchy. register attaches an InheritedPositioningUpdater,
 * which writes the frame's bounds into a shared synchronized map on every move or resize, but only
 * while the "Layout.windowsInheritSize" setting and the enabled flag are both on. newInstance
 * attaches a one-shot Handler, which picks a size, looks up the cached entry, cascades it away
 * from other frames, clamps it and applies it. While the Handler applies it, the frame's
 * LISTENER_ACTIVE client property is set to false so the updater does not record that change.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.config.HintType;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.ui.TabbedInternalPane;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.ComponentUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Process-wide singleton obtained through getDefault; the constructor is private.
 */
public class CachedPositioningHandler {

    /**
     * hint content must be instance of Consumer&lt;PositioningInfo&gt;
     */
    public static final @HintType(type = Consumer.class) String HINT_HANDLER = "hint_$Size_Handler";

    /**
     * Client property key holding a Boolean on each frame; false stops the updater from recording,
     * and an absent value counts as true.
     */
    private static final String LISTENER_ACTIVE = "cachedSizeHandlerListenerActive";

    /**
     * Client property key under which the updater stores itself, so register can tell that a frame
     * already has one.
     */
    private static final String LISTENER = "cachedSizeHandlerListener";

    /**
     * Pixels added to both x and y on each cascade step.
     */
    private static final int CASCADE_OFFSET = 30;

    /**
     * Sentinel size: a default size equal to this is replaced by 75% of the proportional size in
     * resizeAndReposition. A new instance is returned on each call, so compare it with equals.
     */
    public static Dimension max() {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private static CachedPositioningHandler singleton = null;

    /**
     * Created lazily under the class lock; the constructor reads the setting and subscribes to its
     * changes.
     */
    public static synchronized CachedPositioningHandler getDefault() {
        if (singleton == null) {
            singleton = new CachedPositioningHandler();
        }
        return singleton;
    }

    /**
     * Re-reads the setting on each change event instead of using the event's new value.
     */
    private final PropertyChangeListener listener = (PropertyChangeEvent theEvent) -> setInherit(GlobalSettings.getBoolean("Layout.windowsInheritSize"));

    /**
     * When false, setPositionInfo discards updates and setRepository ignores its input.
     */
    private boolean inherit = false;

    /**
     * Keyed by the id from getIdSupplier; single calls are atomic, and bulk reads or replacements
     * lock the map itself.
     */
    private final Map<String, PositioningInfo> lastLocationsAndSizes = Collections.synchronizedMap(new HashMap<>());

    /**
     * A second gate on recording only; lookups, clear and setRepository ignore it.
     */
    private boolean enabled = true;

    private CachedPositioningHandler() {
        inherit = GlobalSettings.getBoolean("Layout.windowsInheritSize");
        GlobalSettings.addPropertyChangeListener("Layout.windowsInheritSize", listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isInherit() {
        return inherit;
    }

    private void setInherit(boolean bool) {
        inherit = bool;
    }

    /**
     * Copies under the map's own monitor, which iterating a synchronized map requires; the copy is
     * shallow, so the PositioningInfo values are shared.
     */
    public HashMap<String, PositioningInfo> getRepository() {
        synchronized (lastLocationsAndSizes) {
            return new HashMap<>(lastLocationsAndSizes);
        }
    }

    /**
     * Replaces the whole content, but only when inherit is on; otherwise the call does nothing.
     * Clear and putAll run under one lock so no reader sees a half-loaded map.
     */
    public void setRepository(Map<String, PositioningInfo> map) {
        if (isInherit()) {
            synchronized (lastLocationsAndSizes) {
                lastLocationsAndSizes.clear();
                lastLocationsAndSizes.putAll(map);
            }
        }
    }

    /**
     * Frames implementing IdSupplier choose their own key; all other frames of one class share a
     * single entry keyed by the class name.
     */
    public static Supplier<String> getIdSupplier(JInternalFrame frame) {
        if (frame instanceof IdSupplier) {
            return ((IdSupplier) frame).getIdSupplier();
        } else {
            return frame.getClass()::getName;
        }
    }

    /**
     * Skips null frames, classes annotated SingletonFrame, and frames that already carry an
     * updater; the updater's constructor attaches itself.
     */
    public void register(JInternalFrame frame) {
        if (frame != null && !frame.getClass().isAnnotationPresent(SingletonFrame.class) && (ComponentListener) frame.getClientProperty(LISTENER) == null) {
            new InheritedPositioningUpdater(frame);
        }
    }

    /**
     * The Handler removes itself on the first ancestorAdded, so positioning runs once per call;
     * the frame is returned for chaining.
     */
    public <FrameType extends JInternalFrame> FrameType newInstance(FrameType frame) {
        var h = new Handler(frame);
        registerResizeRequestor(frame, h);
        frame.addAncestorListener(h);
        return frame;
    }

    /**
     * defaultSize is used only when the frame does not implement DefaultSizeSupport.
     */
    public <FrameType extends JInternalFrame> FrameType newInstance(FrameType frame, Dimension defaultSize) {
        var h = new Handler(frame, defaultSize);
        registerResizeRequestor(frame, h);
        frame.addAncestorListener(h);
        return frame;
    }

    private static void registerResizeRequestor(JInternalFrame frame, Handler h) {
        if (frame instanceof DefaultSizeSupport) {
            var listener = new ResizeRequestListener(frame, h);
            frame.addPropertyChangeListener(DefaultSizeSupport.PROPERTY_DEFAULT_SIZE, listener);
            frame.addInternalFrameListener(listener);
        }
    }

    /**
     * Re-runs positioning each time the default size property gets a non-null value; a null value
     * or closing the frame detaches both listeners.
     */
    private static class ResizeRequestListener extends InternalFrameAdapter implements PropertyChangeListener {

        private final JInternalFrame frame;
        private final Handler h;

        public ResizeRequestListener(JInternalFrame frame, Handler h) {
            this.frame = frame;
            this.h = h;
        }

        @Override
        public void propertyChange(PropertyChangeEvent anEvent) {
            switch (anEvent.getPropertyName()) {
                case DefaultSizeSupport.PROPERTY_DEFAULT_SIZE -> {
                    if (anEvent.getNewValue() == null) {
                        close();
                    } else {
                        h.resizeAndReposition();
                    }
                }
                default -> {
                }
            }
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent anEvent) {
            close();
        }

        private void close() {
            frame.removePropertyChangeListener(DefaultSizeSupport.PROPERTY_DEFAULT_SIZE, this);
            frame.removeInternalFrameListener(this);
        }
    }

    /**
     * Both the one-shot ancestor listener and the consumer that applies a PositioningInfo.
     */
    private class Handler implements AncestorListener, Consumer<PositioningInfo> {

        private final JInternalFrame frame;
        private final Dimension defaultSize;

        Handler(JInternalFrame frame) {
            this(frame, null);
        }

        private Handler(JInternalFrame frame, Dimension defaultSize) {
            this.frame = frame;
            this.defaultSize = defaultSize;
        }

        @Override
        public void ancestorAdded(AncestorEvent theEvent) {
            // Removed before positioning, so a later reparenting does not reposition the frame
            // again.
            frame.removeAncestorListener(this);
            resizeAndReposition();
        }

        @Override
        public void ancestorRemoved(AncestorEvent theEvent) {
            //NOP
        }

        @Override
        public void ancestorMoved(AncestorEvent theEvent) {
            //NOP
        }

        /**
         * If the frame sits in a TabbedInternalPane that holds only one tab, the pane is sized and
         * moved instead; with two or more tabs the frame itself is.
         */
        private JInternalFrame target() {
            JInternalFrame rval = frame;
            TabbedInternalPane pane = DesktopUtils.findUpwards(frame, TabbedInternalPane.class);
            if (pane != null && pane.getTabCount() == 1) {
                rval = pane;
            }
            return rval;
        }

        /**
         * Size comes from getDefaultSize for DefaultSizeSupport frames, otherwise from the
         * constructor (null for the one-argument form). A cached entry for the id wins over either
         * size, and the size only shapes the entry created when nothing is cached.
         */
        private void resizeAndReposition() {
            Dimension size = frame instanceof DefaultSizeSupport ? ((DefaultSizeSupport) frame).getDefaultSize() : defaultSize;
            if (max().equals(size)) {
                size = DesktopUtils.getProportionalSize(0.75, 0.75);
            }
            var positioningInfo = (size == null ? getPositioningInfo(frame) : getPositioningInfo(frame, size));
            var location = cascade(frame, positioningInfo.getLocation());
            if (!location.equals(positioningInfo.getLocation())) {
                positioningInfo.setLocation(location);
            }
            var newLocation = positioningInfo.getLocation();
            // Clamping runs after cascading, so it sees the cascaded location.
            location = WindowInfo.calculateClampBounds(newLocation, positioningInfo.getSize());
            if (!location.equals(newLocation)) {
                positioningInfo.setLocation(location);
            }
            // Suspends recording for this frame while accept changes its bounds; closing schedules
            // resume.
            try (var s = suspend(frame)) {
                accept(positioningInfo);
            }
        }

        @Override
        public void accept(PositioningInfo theInfo) {
            var aFrame = target();
            aFrame.setSize(theInfo.getSize());
            aFrame.setLocation(theInfo.getLocation());
        }
    }

    /**
     * Meant for try-with-resources. resume is deferred with invokeLater, so it runs after events
     * already queued on the event dispatch thread.
     */
    public DesktopUtils.SafeCloseable suspend(JInternalFrame frame) {
        frame.putClientProperty(LISTENER_ACTIVE, false);
        return () -> SwingUtilities.invokeLater(() -> resume(frame));
    }

    public void resume(JInternalFrame frame) {
        frame.putClientProperty(LISTENER_ACTIVE, true);
    }

    /**
     * Clears regardless of the inherit and enabled flags.
     */
    public void clear() {
        lastLocationsAndSizes.clear();
    }

    /**
     * The size is used only when no entry is cached for the frame's id.
     */
    public PositioningInfo getPositioningInfo(JInternalFrame frame, Dimension size) {
        return getPositioningInfo(getIdSupplier(frame).get(), size);
    }

    /**
     * The fallback of 75% by 75% is built on each miss and never stored.
     */
    public PositioningInfo getPositioningInfo(JInternalFrame frame) {
        PositioningInfo rval;
        String id = getIdSupplier(frame).get();
        rval = lastLocationsAndSizes.get(id);
        if (rval == null) {
            Dimension size = DesktopUtils.getProportionalSize(0.75, 0.75);
            rval = new PositioningInfo(size);
        }
        return rval;
    }

    /**
     * getOrDefault evaluates its argument, so a new PositioningInfo is built even when an entry
     * exists.
     */
    private PositioningInfo getPositioningInfo(String id, Dimension size) {
        return lastLocationsAndSizes.getOrDefault(id, new PositioningInfo(size));
    }

    /**
     * Called only from the updater's sync; an entry is stored only when inherit and enabled are
     * both true.
     */
    private void setPositionInfo(String id, PositioningInfo info) {
        if (isInherit() && isEnabled()) {
            lastLocationsAndSizes.put(id, info);
        }
    }

    /**
     * Lets a frame choose its cache key instead of its class name.
     */
    public interface IdSupplier {

        Supplier<String> getIdSupplier();
    }

    /**
     * A frame's getDefaultSize overrides the size given to newInstance; firing
     * PROPERTY_DEFAULT_SIZE with a non-null value repositions the frame, and null detaches the
     * listener.
     */
    public static interface DefaultSizeSupport {

        /**
         * property whose value is a Dimension holding the default size.
         */
        public static final @HintType(type = Dimension.class) String PROPERTY_DEFAULT_SIZE = "propertyDefaultSize";

        Dimension getDefaultSize();
    }

    /**
     * Shifts the location by 30,30 as long as it exactly equals the location of another visible,
     * open, non-maximized, non-iconified frame. Example: (0,0) with frames at (0,0) and (30,30)
     * gives (60,60). A frame at (1,1) does not count. The point is copied before each shift, so
     * the caller's point is never changed; it is returned as is when nothing matches.
     */
    public static Point cascade(JInternalFrame toBeShown, Point location) {
        Point rval = location;
        Set<Point> snapshot = new HashSet<>();

        InternalFrameHost.search(InternalFrameHost.SearchParams.desktopSearch(false)).stream()
                .
                filter(e -> e != toBeShown && e.isVisible() && !e.isClosed() && !e.isMaximum() && !e.isIcon()).
                forEach(c -> snapshot.add(c.getLocation()));

        while (snapshot.contains(rval)) {
            rval = rval.getLocation();
            rval.x += CASCADE_OFFSET;
            rval.y += CASCADE_OFFSET;
        }
        return rval;
    }

    /**
     * Records the frame's current bounds on each resize or move.
     */
    private class InheritedPositioningUpdater extends ComponentAdapter {

        private final JInternalFrame frame;
        /**
         * Separate from the outer handler's enabled flag. For tabbed panes it is recomputed before
         * each sync as "exactly one tab"; for other frames it stays true.
         */
        private DesktopUtils.Wrapper<Boolean> enabled = DesktopUtils.Wrapper.of(true);
        private final Optional<Runnable> enabledUpdater;

        InheritedPositioningUpdater(JInternalFrame frame) {
            this.frame = frame;
            if (frame instanceof TabbedInternalPane) {
                enabledUpdater = Optional.of(() -> enabled.accept(((TabbedInternalPane) frame).getTabCount() == 1));
            } else {
                enabledUpdater = Optional.empty();
            }
            frame.addComponentListener(this);
            frame.putClientProperty(LISTENER, this);
            frame.putClientProperty(LISTENER_ACTIVE, true);
        }

        @Override
        public void componentResized(ComponentEvent theEvent) {
            sync();
        }

        @Override
        public void componentMoved(ComponentEvent theEvent) {
            sync();
        }

        /**
         * A pane with fewer than two tabs stores under its selected frame's key, which matches
         * target applying cached bounds to the pane. Only the one-tab case gets here, because sync
         * first checks isActive, which needs a tab count of one for panes.
         */
        private Supplier<String> getBaseSupplier() {
            Supplier<String> rval = getIdSupplier(frame);
            if (frame instanceof TabbedInternalPane) {
                var aPane = (TabbedInternalPane) frame;
                if (aPane.getTabCount() < 2) {
                    rval = getIdSupplier(aPane.getSelectedFrame());
                }
            }
            return rval;
        }

        /**
         * The enabled flag is refreshed before the check; blank ids are skipped, and each call
         * stores a new PositioningInfo built from the frame.
         */
        private void sync() {
            enabledUpdater.ifPresent(Runnable::run);
            if (isActive()) {
                String id = getBaseSupplier().get();
                if (!ComponentUtils.isBlank(id)) {
                    CachedPositioningHandler.getDefault().setPositionInfo(id, new PositioningInfo(frame));
                }
            }
        }

        private boolean isActive() {
            // A missing LISTENER_ACTIVE property counts as active.
            return enabled.get() && Optional.ofNullable((Boolean) frame.getClientProperty(LISTENER_ACTIVE)).orElse(true) && frame.isVisible() && !frame.isIcon() && !frame.isClosed();
        }
    }
}
