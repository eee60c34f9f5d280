package com.sybero.desktop.ui;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.text.TooltipFormat;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.menus.OpenWindowController;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.Disposable;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Frame that keeps a short history of its normal-state bounds, builds its title from a custom or
 * native title, holds property hints, and registers an open-window menu entry once it is opened.
 */
public abstract class BasicFrame extends JFrame implements WindowSerializationSupport, DynamicTitleProvider, ConfigurationUtilities.Hintable, Disposable {

    /**
     * Newest bounds last, at most 5 entries. Changes are made while synchronized on this list.
     */
    private final LinkedList<Rectangle> boundsLIFO = new LinkedList<>();
    private final Map<String, Object> hints = new HashMap<>();
    private OpenWindowController handler = null;
    private JMenuItem openWindowMenuItem = null;
    private boolean disposed = false;
    private Optional<String> windowName = Optional.empty();
    private String nativeTitle = "";
    private boolean boundsSupended = false;
    protected final TooltipFormat tipFormat = new TooltipFormat();

    public BasicFrame() {
        init();
    }

    public BasicFrame(GraphicsConfiguration gc) {
        super(gc);
        init();
    }

    private void init() {
        // Seeded so the history is never empty before the first move or resize. The seed takes the
        // current size at the origin, which is usually zero wide during construction.
        boundsLIFO.addLast(new Rectangle(new Dimension(getSize())));
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateNormalBounds();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                updateNormalBounds();
            }
        });
        // Shared by both listeners: menu setup runs once, and state changes before the first open
        // are ignored.
        AtomicBoolean opened = new AtomicBoolean(false);
        WindowListener wl = new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // compareAndSet plus removing the listener means initMenuing is scheduled at most
                // once.
                if (opened.compareAndSet(false, true)) {
                    removeWindowListener(this);
                    SwingUtilities.invokeLater(() -> initMenuing());
                }
            }
        };
        addWindowListener(wl);

        addWindowStateListener(new WindowAdapter() {
            @Override
            public void windowStateChanged(WindowEvent e) {
                if (opened.get()) {
                    // If the window has been returned to normal window state from a maximized state restore the last
                    // normal-state geometry
                    int newState = e.getNewState();
                    int oldState = e.getOldState();
                    if (newState == Frame.NORMAL && abnormal.test(oldState)) {
                        Rectangle last;
                        synchronized (boundsLIFO) {
                            // Drops the newest entry and restores the one before it, but never the
                            // only entry, so getLast always has something to return.
                            if (boundsLIFO.size() > 1) {
                                boundsLIFO.removeLast();
                            }
                            last = boundsLIFO.getLast();
                        }
                        Dimension size = last.getSize();
                        // Zero width means only the construction seed is left, so nothing is
                        // restored; a matching size also needs no change.
                        if (size.getWidth() != 0 && !size.equals(getSize())) {
                            SwingUtilities.invokeLater(() -> BasicFrame.this.setBounds(last));
                        }
                    }
                }
            }
        });
    }

    private final Predicate<Integer> abnormal = state-> (state&Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH
            || (state&Frame.MAXIMIZED_HORIZ) == Frame.MAXIMIZED_HORIZ
            || (state&Frame.MAXIMIZED_VERT) == Frame.MAXIMIZED_VERT
            || (state&Frame.ICONIFIED) == Frame.MAXIMIZED_VERT;

    /**
     * update the normal bounds when the window is resized or just moved.
     */
    private void updateNormalBounds() {
        // Only geometry taken in NORMAL state while tracking is not suspended enters the history.
        if(!boundsSupended && getExtendedState() == Frame.NORMAL){
            setNormalBounds(getBounds());
        }
    }

    /**
     * Invoked on the EDT after this window has first been opened and prepares the frame for menuing
     */
    protected void initMenuing() {
        updateTitle();
        // The context frame gets no open-window menu entry.
        if (this != GenesisFrame.getContext()) {
            getMenu();
            handler = new OpenWindowController(this);
            MenuManager.getDefault().add(handler);
            // setValue fires a property change named by its key, so hints keyed serverState or
            // hintIcon also refresh the menu entry.
            PropertyChangeListener pcl = (evt) -> handler.updateView();
            addPropertyChangeListener("title", pcl);
            addPropertyChangeListener("iconImage", pcl);
            addPropertyChangeListener("serverState", pcl);
            addPropertyChangeListener("hintIcon", pcl);
            handler.updateView();
        }
    }

    /**
     * convenience method to convert an null or not Image to an Icon for use on the JMenuItem
     *
     * @param img the Image, or null
     * @return Icon the null or built from an Image
     */
    public static ImageIcon convert(Image img) {
        return img == null ? null : new ImageIcon(img);
    }

    /**
     * @return the value from {@link #getMenu()}
     */
    public Optional<JMenuItem> menu(){
        // Never empty, because getMenu creates the item on demand.
        return Optional.of(getMenu());
    }

    /**
     * getter method returning the JMenuItem for this class which is created when sub-classes may have
     * added or changed the implicit state of the window (title, icon, etc).
     *
     * @return the JMenuItem associated with this class
     */
    public synchronized JMenuItem getMenu() {
        if (openWindowMenuItem == null) {
            openWindowMenuItem = createMenu();
        }
        return openWindowMenuItem;
    }

    /**
     * Create the open window JMenuItem.
     * @return a {@link MenuManager.JMenuItemEx} with title and icon from this frame
     */
    protected JMenuItem createMenu() {
        return new MenuManager.JMenuItemEx(getTitle(), convert(getIconImage()));
    }

    /**
     * get the controller responsible for menu handling
     * @return the controller, empty until menuing has been initialized
     */
    protected Optional<OpenWindowController> openController() {
        return Optional.ofNullable(handler);
    }

    @Override
    public void dispose() {
        // Runs once. A RuntimeException from the superclass is logged, and the frame is still
        // marked disposed.
        if (!isDisposed()) {
            try {
                super.dispose();
            } catch (RuntimeException re) {
                LogMessageBuilder.create()
                        .context(getClass().getSimpleName() + "-dispose")
                        .debug().error(re).log();
            }
            disposed = true;
        }
    }

    @Override
    public void setValue(String key, Object value) {
        Object old = hints.get(key);
        hints.put(key, value);
        firePropertyChange(key, old, value);
    }

    @Override
    public Object getValue(String key) {
        return hints.get(key);
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void setTitle(String title) {
        // Compared with the title at call time. The actual set, the tooltip refresh and the menu
        // bar naming all run later on the EDT.
        if (!Objects.equals(title, getTitle())) {
            // ensure the update happens on the EDT
            SwingUtilities.invokeLater(()-> {
                super.setTitle(title);
                updateToolTip();
                Optional.ofNullable(getJMenuBar()).ifPresent(menuBar->{
                    // For example, title "Plot" gives the menu bar the name {"menuBarFor":"Plot"}.
                    menuBar.setName(JsonUtils.createObjectBuilder().add("menuBarFor", title).build().toString());
                });
            });
        }
    }

    @Override
    public void updateTitle() {
        setTitle(titleFormatter().get());
    }

    public void updateToolTip() {
        DesktopUtils.scheduleSwing(()-> {
            String text = tipFormat.format(BasicFrame.this);
            Optional.ofNullable(getLayeredPane()).ifPresent((pane)->{
                // Empty text becomes null, which removes the tooltip.
                pane.setToolTipText(text.isEmpty() ? null : text);
            });
        });
    }

    @Override
    public String getNativeTitle() {
        return nativeTitle;
    }

    @Override
    public void setNativeTitle(String title) {
        nativeTitle = title;
        updateTitle();
    }

    @Override
    public void setCustomTitle(String title) {
        windowName = Optional.ofNullable(title);
        updateTitle();
    }

    @Override
    public String getCustomTitle() {
        return customTitle().orElse(null);
    }

    /**
     * A non-null custom title wins; otherwise the native title is used. For example, custom null
     * and native "X" give "X".
     */
    public Supplier<String> titleFormatter(){
        return()-> {
            String cusTitle =  getCustomTitle();
            String natTitle =  getNativeTitle();
            return Optional.ofNullable(cusTitle).orElse(natTitle);
        };
    }

    public Optional<String> customTitle(){
        return windowName;
    }

    /**
     * Return the Normal bounds of this component.
     *
     * @return the bounds represented by this window when not maximized or iconified.
     */
    public Rectangle getNormalBounds(){
        return boundsLIFO.isEmpty() ? getBounds() : boundsLIFO.getLast();
    }

    /**
     * Set the last normal bounds for this window.
     *
     * @param normalBounds the bounds to maintain for restoring this window
     */
    public void setNormalBounds(Rectangle normalBounds){
        synchronized (boundsLIFO) {
            boundsLIFO.addLast(normalBounds);
            // Keeps the five newest entries by dropping the oldest.
            if (boundsLIFO.size() > 5) {
                boundsLIFO.removeFirst();
            }
        }
    }

    @Override
    public void setSerializationData(WindowInfo info) {
        if (info != null) {
            setNativeTitle(info.getNativeTitle());
            setCustomTitle(info.getCustomTitle());
            PositioningInfo pi = info.getPositioning();
            if (pi != null) {
                Point location = pi.getLocation();
                Dimension size = pi.getSize();
                Rectangle normalBounds = pi.getNormalBounds();
                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice[] screenDevices = ge.getScreenDevices();
                String gdi = info.getGraphicsDeviceId();
                GraphicsDevice targetGD = null;
                // Stops at the first device whose ID matches. A null saved ID leaves targetGD
                // null, so the maximized or kiosk path is not taken.
                for(int s0 = 0; s0 < screenDevices.length && gdi != null && targetGD == null; s0++){
                    if(screenDevices[s0].getIDstring().equals(gdi)){
                        targetGD = screenDevices[s0];
                    }
                }
                // if kiosk mode or maximized and the screen is available, expand to full screen keeping the normal bounds
                if((info.isMaximized() || DesktopUtils.isKiosk()) && targetGD != null) {
                    setNormalBounds(normalBounds);
                    try {
                        // suspend normal bounds tracking while setting the bounds
                        boundsSupended = true;
                        setBounds(targetGD.getDefaultConfiguration().getBounds());
                    } finally {
                        boundsSupended = false;
                    }
                    // and set the maximized state
                    setExtendedState(getExtendedState()|Frame.MAXIMIZED_BOTH);
                } else {
                    //ensure on visible area, but we also have to cope with multiple monitors in different configurations
                    Rectangle bounds = new Rectangle(size);
                    bounds.setLocation(location);
                    // Union of every configuration's bounds. For example, two 1920x1080 screens
                    // side by side give 0,0 3840x1080; gaps between screens of unequal height
                    // count as inside.
                    Rectangle allMonitors = new Rectangle();
                    for(GraphicsDevice gd : screenDevices){
                        for(GraphicsConfiguration gc : gd.getConfigurations()){
                            allMonitors = allMonitors.union(gc.getBounds());
                        }
                    }
                    // A window not wholly inside moves to the origin at its saved size. If that
                    // still does not fit, it takes the union's size: saved 2000x1200 against a
                    // 1920x1080 union gives 0,0 1920x1080.
                    if(!allMonitors.contains(bounds)){
                        Rectangle defaultSize = new Rectangle(new Point(0,0), size);
                        if(!allMonitors.contains(defaultSize)){
                            defaultSize.setSize(allMonitors.getSize());
                        }
                        bounds.setBounds(defaultSize);
                    }
                    setBounds(bounds);
                    setNormalBounds(bounds);
                }
                // restore the iconified state
                if (info.isIconified()){
                    setExtendedState(getExtendedState()|Frame.ICONIFIED);
                }
            }
            updateTitle();
            // Shown last, after geometry and titles have been restored.
            setVisible(true);
        }
    }

}
