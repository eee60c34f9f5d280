/*
 * An abstract internal frame base that ties a desktop window into menus, key mappings, tooltips
 * and saved layouts. The constructor registers several listeners. One installs key mappings on the
 * first open. Another asks the window-list controller to update its view when the title, icon,
 * server state or hint icon changes. A third registers the controller with the menu manager once a
 * parent is set. The shown title is the custom title if one is set, else the native title, and
 * only a frame built without a title applies it. Restored layouts go through doLayout, and dispose
 * releases the key mappings and the controller.
 */
package com.sybero.desktop.ui;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.LayoutSupport;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.text.TooltipFormat;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.menus.OpenInternalFrameController;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * The frame is created resizable, closable, maximizable and iconifiable, though isIconifiable
 * reports false on Mac.
 */
public abstract class BasicInternalFrame extends JInternalFrame
         implements Disposable, ConfigurationUtilities.Hintable, ConfigurationUtilities.Loggable, CachedPositioningHandler.IdSupplier, DynamicTitleProvider, LayoutSupport, WindowSerializationSupport, Modifyable {

    public static final String HINT_SERIALIZED_METADATA = "hintSerializedMetaData";
    public static final String HINT_DYNAMIC_TITLE = "hintDynamicTitle";

    /**
     * Holds the key bindings on this frame's root pane; installed on first open and closed in
     * dispose.
     */
    private final KeyMappingHandler mappingHandler;

    /**
     * Assigned once in the constructor and closed in dispose.
     */
    private OpenInternalFrameController handler = null;

    /**
     * Created lazily by installMenuBar and reused on later calls.
     */
    private JMenuBar menuBar = null;
    /**
     * Created lazily by getMenu and reused on later calls.
     */
    private JMenuItem openWindowMenuItem = null;

    /**
     * Empty means no custom title, so titleFormatter falls back to nativeTitle.
     */
    private Optional<String> customTitle = Optional.empty();
    private String nativeTitle = "";
    /**
     * True only when the constructor got a null title; setTitle ignores changes otherwise.
     */
    private final boolean dynamicTitle;
    private final TooltipFormat tipFormat = new TooltipFormat();
    private boolean disposed= false;

    public BasicInternalFrame(String title) {
        // A null title shows "No Title" and marks the frame as dynamic.
        super(title == null ? "No Title" : title, true, true, true, true);
        dynamicTitle= title == null;
        // The tooltip starts as the given title; with a null title it stays unset until a title
        // update runs.
        Optional.ofNullable(title).ifPresent(BasicInternalFrame.this::setToolTipTextImpl);
        addTitlePopup();
        mappingHandler= new KeyMappingHandler(getRootPane());
        setFrameIcon(DesktopUtils.SYBERO_ICON);
        setFocusTraversalPolicy(new DesktopUtils.WorkAroundLayoutFocusTraversalPolicy());
        // The listener removes itself on the first open event, so key mappings are installed once
        // and only after the frame is shown.
        addInternalFrameListener(new InternalFrameAdapter() {

            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                removeInternalFrameListener(this);
                getMappingHandler().install();
            }
        });

        this.handler = new OpenInternalFrameController(this);

        // Shared listener that asks the controller to refresh its view when any of the four
        // properties below changes.
        PropertyChangeListener l= e -> {
            openController().ifPresent(OpenInternalFrameController::updateView);
        };
        addPropertyChangeListener("title", l);
        addPropertyChangeListener("frameIcon", l);
        addPropertyChangeListener("serverState", l);
        addPropertyChangeListener("hintIcon", l);
        // Reacts only to the first parent change. Menu registration is deferred to the Swing
        // queue, and bounding applies only when the new parent is a desktop pane.
        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if ( (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0 ) {
                    removeHierarchyListener(this);
                    DesktopUtils.scheduleSwing(() -> {
                        MenuManager.getDefault().add(handler);
                        if ( getParent() instanceof JDesktopPane ) {
                            // In case we are done with serialization data:
                            WindowInfo.bound(BasicInternalFrame.this);
                        }
                    });
                }
            }
        });
        InternalFrameConverter.get(this);
    }

    public BasicInternalFrame() {
        this(null);
    }

    @Override
    public void setModified(boolean modified) {
    }

    @Override
    public boolean isModified() {
        return false;
    }

    @Override
    public void setTitle(String title) {
        // Only frames built without a title change title here, and only when the value differs.
        // The update runs later on the event thread, so getTitle still returns the old value right
        // after this call.
        if ( isDynamicTitle() && !Objects.equals( title, getTitle()) ) {
            SwingUtilities.invokeLater(() -> {
                super.setTitle(title);
                updateToolTip();
                Optional.ofNullable(getJMenuBar()).ifPresent(bar -> {
                    // The menu bar name becomes a JSON object such as {"menuBarFor":"Report"},
                    // tying the bar to the new title.
                    bar.setName(JsonUtils.createObjectBuilder().add( "menuBarFor", title).build().toString());
                });
            });
        }
    }

    /**
     * A custom title wins over the native one. For example, custom "Sales" with native "Report"
     * gives "Sales", while a cleared custom title gives "Report".
     */
    public Supplier<String> titleFormatter() {
        return () -> {
            String customTitle= getCustomTitle();
            String nativeTitle= getNativeTitle();
            return Optional.ofNullable(customTitle).orElse(nativeTitle);
        };
    }

    @Override
    public String getNativeTitle() {
        return nativeTitle;
    }

    @Override
    public void setNativeTitle(String title) {
        nativeTitle= title;
        updateTitle();
    }

    @Override
    public void setCustomTitle(String customTitle) {
        // Null clears the custom title so the native title shows again.
        this.customTitle= Optional.ofNullable(customTitle);
        updateTitle();
    }

    @Override
    public String getCustomTitle() {
        return customTitle().orElse(null);
    }

    public final Optional<String> customTitle() {
        return customTitle;
    }

    @Override
    public void updateTitle() {
        // Goes through setTitle, so it has no effect on frames constructed with a title.
        setTitle(titleFormatter().get());
    }

    public void updateToolTip()
    {
        // Empty formatted text becomes null so no blank tooltip is set.
        DesktopUtils.scheduleSwing(() -> {
            String text= tipFormat.format(this);
            setToolTipTextImpl( text.isEmpty() ? null : text);
        });
    }

    protected final boolean isDynamicTitle() {
        return dynamicTitle;
    }

    /**
     * Puts the same tooltip on the frame, on its title pane when the basic UI supplies one, and on
     * its desktop icon, so it appears whether the frame is open or iconified.
     */
    protected void setToolTipTextImpl(String text) {
        setToolTipText(text);
        InternalFrameUI ui = getUI();
        if (ui instanceof BasicInternalFrameUI)
            Optional.ofNullable(((BasicInternalFrameUI)ui).getNorthPane()).ifPresent(b -> b.setToolTipText(text));
        getDesktopIcon().setToolTipText(text);
    }

    @Override
    public WindowInfo getSerializationData() {
        return new WindowInfo(this);
    }

    @Override
    public void setSerializationData(WindowInfo info) {
        // Each setter calls updateTitle, and the last call applies the combined result once more.
        setNativeTitle(info.getNativeTitle());
        setCustomTitle(info.getCustomTitle());
        updateTitle();
    }

    protected Optional<OpenInternalFrameController> openController() {
        return Optional.ofNullable(handler);
    }

    public Optional<JMenuItem> menu() {
        // Never empty, because getMenu creates the item on demand.
        return Optional.of(getMenu());
    }

    /**
     * Synchronized so concurrent callers share one lazily created item.
     */
    public synchronized JMenuItem getMenu() {
        if ( openWindowMenuItem == null )
            openWindowMenuItem= createMenu();
        return openWindowMenuItem;
    }

    public synchronized List<JMenuItem> menus() {
        return Arrays.asList(getMenu());
    }

    protected JMenuItem createMenu() {
        MenuManager.JMenuItemEx menuItem= new MenuManager.JMenuItemEx(this.getTitle(), getFrameIcon());
        // Only classes annotated with SingletonFrame get a click action, which restores this
        // frame.
        Optional.ofNullable(((Object)this).getClass().getAnnotation(SingletonFrame.class)).ifPresent(f -> {
            menuItem.addActionListener((e) -> DesktopUtils.restore(BasicInternalFrame.this));
        });
        return menuItem;
    }

    @Override
    public JDesktopPane getDesktopPane() {
        // Returns null when the frame sits inside a TabbedPane, so callers treat a tabbed frame as
        // not being on a desktop.
        return ( DesktopUtils.findUpwards(this, TabbedPane.class) == null ) ? super.getDesktopPane() : null;
    }

    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }

    public Logger getLogger(String name) {
        return getLogger();
    }

    @Override
    public boolean isIconifiable() {
        // On Mac, iconifying is turned off whatever the constructor flag was.
        return !DesktopUtils.isMac();
    }

    @Override
    public void dispose() {
        // Swing disposal runs first; then the frame is flagged and the key mappings and list
        // controller are released.
        super.dispose();
        disposed= true;
        getMappingHandler().close();
        Optional.ofNullable(handler).ifPresent(OpenInternalFrameController::close);
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void setValue(String key, Object value) {
        putClientProperty(key, value);
    }

    @Override
    public Object getValue(String key) {
        return getClientProperty(key);
    }

    public <T> T getValue(String key, T defaultVal) {
        Object val= getClientProperty(key);
        return val == null ? defaultVal : (T)val;
    }

    public final KeyMappingHandler getMappingHandler() {
        return mappingHandler;
    }

    protected synchronized javax.swing.JMenuBar installMenuBar() {
        // The bar is built and installed once; later calls return the same instance.
        if (menuBar == null) {
            menuBar = new JMenuBarEx();
            setJMenuBar(menuBar);
        }
        return menuBar;
    }

    @Override
    public Supplier<String> getIdSupplier() {
        // The id is the runtime class name, so two frames of the same subclass produce the same
        // id.
        return ((Object)this).getClass()::getName;
    }

    @Override
    public void doLayout(WindowInfo info) {
        // Only a parentless frame whose saved build context is the desktop is added here. A frame
        // already placed by a subclass keeps its parent.
        if ( getParent() == null && info.getBuildContext() == WindowInfo.BuildContext.Desktop ) {
            // We may already have been added by our derived class.
            GenesisFrame.getContext().getDesktop().add(this);
        }

        // Bounding is suspended while the frame becomes visible and resumes when the try block
        // closes.
        try ( ComponentUtils.VoidClose ignore = WindowInfo.suspendBounding(this) ) { // Suspend bounding while becoming visible.
            this.setVisible(true);
        }

        Container parent= getParent();
        // A frame directly on the desktop lays out itself. A nested frame lays out its nearest
        // enclosing internal frame instead, and the doLayoutComplete client property limits that
        // to once per host, even with several children.
        if ( parent instanceof JDesktopPane ) {
            doLayout(this, info);
        }
        else {
            Optional.ofNullable(DesktopUtils.findUpwards(parent, javax.swing.JInternalFrame.class)).ifPresent( f -> {
                if ( !(boolean)Optional.ofNullable((Boolean)f.getClientProperty("doLayoutComplete")).orElse(Boolean.FALSE)) {
                    f.putClientProperty("doLayoutComplete", true);
                    doLayout(f, info);
                }
            });
        }
    }

    @Override
    public void setSelected(boolean selected) throws PropertyVetoException {
        // Selecting a nested frame also selects its enclosing internal frame. If that host is a
        // TabbedInternalPane, it switches to this frame's tab. Deselection is not passed upward.
        super.setSelected(selected);
        if ( selected ) {
            JInternalFrame parent= DesktopUtils.findUpwards(this.getParent(), JInternalFrame.class);
            if ( parent != null )
                parent.setSelected(selected);

            // Let's see if what we ended up at is a TabbedInternalPane:
            if ( parent instanceof TabbedInternalPane ) {
                try {
                    ((TabbedInternalPane)parent).setSelectedFrame(this);
                }
                catch ( IllegalArgumentException ignored ) {
                    // Couldn't find the frame in the tab child list.
                }
            }
        }
    }

    @Override
    public void moveToFront() {
        // Hidden frames are not moved, and an iconified frame is deiconified first.
        if ( isVisible() ) {
            if ( this.isIcon() )
                DesktopUtils.safely(() -> setIcon(false));
            Container desktop= this.getParent();
            // On a desktop the normal Swing stacking applies. When nested, the enclosing internal
            // frame is brought to front and this frame is selected.
            if ( desktop instanceof JDesktopPane )
                super.moveToFront();
            else {
                Optional.ofNullable(DesktopUtils.findUpwards(desktop, JInternalFrame.class)).ifPresent(f -> {
                    DesktopUtils.safely(() -> { f.toFront(); setSelected(true); });
                });
            }
        }
    }

    @Override
    public void moveToBack() {
        Container desktop= this.getParent();
        // A nested frame sends its InternalFrameHost to the back instead of moving itself.
        if ( desktop instanceof JDesktopPane )
            super.moveToBack();
        else {
            Optional.ofNullable(DesktopUtils.findUpwards(desktop, InternalFrameHost.class)).ifPresent((host) -> {
                host.toBack();
            });
        }
    }

    /**
     * Empty hook called from the constructor before the key mapping handler and the controller
     * exist, so overrides must not use them.
     */
    protected void addTitlePopup() {
    }

    protected OpenInternalFrameController getOpenWindowHandler()
    {
        return handler;
    }

    protected JMenuItem createEditTitleMenu(JComponent parentMenu)
    {
        JMenuItem editTitleMenuItem = new JMenuItem(new AbstractAction("Edit Title", ResourceUtils.text) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the parent popup before the title dialog opens.
                parentMenu.setVisible(false);
                DynamicTitleProvider.showEditTitleDialog( BasicInternalFrame.this, BasicInternalFrame.this, getTitle());
            }
        });
        editTitleMenuItem.setName("editTitleMenuItem");
        return editTitleMenuItem;
    }

    /**
     * Static so it can lay out an enclosing host as well as this frame. The positioning is stored
     * as a client property keyed by its class name. Normal bounds are applied only when
     * substantial, and location and size pass through WindowInfo.bound before use.
     */
    public static void doLayout(JInternalFrame child, WindowInfo info) {
        PositioningInfo positioning = info.getPositioning();
        child.putClientProperty(positioning.getClass().getName(), positioning);
        Rectangle nb= positioning.getNormalBounds();
        if ( WindowInfo.isSubstantial(nb) )
            child.setNormalBounds(nb);

        Rectangle r = WindowInfo.bound(child, positioning.getLocation(), positioning.getSize());
        if ( WindowInfo.isSubstantial(r) ) {
            // Position caching is suspended while the restored bounds are applied and resumes when
            // the block closes.
            try ( DesktopUtils.SafeCloseable ignored = CachedPositioningHandler.getDefault().suspend(child) ) {
                child.setNormalBounds(r.getBounds());
                child.setBounds(r);
            }
        }

        // Maximized takes precedence over iconified; only a frame in neither state gets its
        // location set again.
        if ( info.isMaximized()) {
            DesktopUtils.safely(() -> {
                child.setMaximum(true);
            });
        }
        else if ( info.isIconified() ) {
            DesktopUtils.safely(() -> {
                child.setIcon(true);
            });
        }
        else {
            try ( DesktopUtils.SafeCloseable ignored = CachedPositioningHandler.getDefault().suspend(child) ) {
                child.setLocation(r.getLocation());
            }
        }
    }

    /**
     * Menu bar that gives each added child the bar's own font, so menus match the bar.
     */
    private static class JMenuBarEx extends JMenuBar {
        public JMenuBarEx() {
            super();
        }

        @Override
        protected void addImpl(Component comp, java.lang.Object constraints, int index) {
            super.addImpl(comp, constraints, index);
            Optional.ofNullable(comp).ifPresent(c -> {
                Font childFont= c.getFont();
                Font barFont= getFont();
                // A child with no font also fails this check and gets the bar's font.
                if ( !barFont.equals(childFont) )
                    c.setFont(barFont);
            });
        }

        @Override
        protected String paramString() {
            // Prepends the name so debug output shows which frame's bar this is.
            return "name="+getName()+","+super.paramString();
        }
    }
}
