/*
 * Hosts the desktop's internal frames and sends every added component through a custom addImpl.
 * Plain internal frames are wrapped in a new TabbedInternalPane, while tabbed panes and
 * SingletonFrame-annotated frames are added as they are. The actual parenting is handed to
 * DesktopUtils.scheduleSwing as an AddImpl task, which then applies positioning registration,
 * kiosk styling, singleton tracking and close-operation checks. Most DesktopSupport operations
 * forward to DesktopSupportImpl.getDefault(). Tabs dropped on the pane are re-added as frames at
 * the drop point. On Mac a HeavyweightWorkaround listener re-shows applet content whenever frame
 * activation changes.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.net.NetworkUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.DesktopSupport;
import com.sybero.desktop.util.DesktopSupportImpl;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultDesktopManager;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class NaDesktopPane extends JDesktopPane implements Disposable, PropertyChangeListener, 
        DesktopSupport, InternalFrameHost {
   
    
    @HintType(type=Boolean.class)
    public static final String HINT_SCROLLING_DESKTOP = "scrollingDesktop";
    
    private final DropTarget drop;
    private final GenesisAppContext context;
    
    public NaDesktopPane(GenesisAppContext context) {
        this.context = context;
        // After a drag ends, the dragged component is passed to WindowInfo::clampLocation through
        // DesktopUtils.forType with the JInternalFrame type, so the frame's final location gets
        // clamped.
        setDesktopManager(new DefaultDesktopManager() {
            @Override
            public void endDraggingFrame(JComponent f) {
                super.endDraggingFrame(f);
                DesktopUtils.forType(f, JInternalFrame.class, WindowInfo::clampLocation);
            }
        });
        // Applies the current "Desktop.background" colour right away; propertyChange ignores its
        // event, so passing null is fine here.
        propertyChange(null);
        GlobalSettings.addPropertyChangeListener(
                "Desktop.background",
                this);
        // Set only on Mac and null elsewhere; AddImpl checks for null before attaching it to a
        // frame.
        workaround = DesktopUtils.isMac() ? new HeavyweightWorkaround(this) : null;
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // && binds tighter than ||, so the menu shows on any popup trigger, or on a single
                // right-button click.
                if (e.isPopupTrigger() || 
                        SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
                    MenuManager
                            .getDefault()
                            .getPopup()
                            .ifPresent(pm -> pm.show(NaDesktopPane.this, e.getX(), e.getY()));
                }
            }
            
        });
        // Active drop target for copy or move; DesktopDropTargetListener decides what is accepted.
        drop = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DesktopDropTargetListener(), true);
        this.setDropTarget(drop);
    }
    
    @Override
    public Logger getLogger() {
        return LoggingManager.getDefault().standard();
    }
    
    /**
     * Container.setComponentZOrder would pull a component out of another parent and add it here,
     * so requests for anything that is not a direct child, such as frames inside a
     * TabbedInternalPane, are ignored.
     */
    @Override
    public void setComponentZOrder(Component com, int index) {
        if(com.getParent() == this)
            super.setComponentZOrder(com, index);
    }

    @Override
    public void add(JInternalFrame comp) {
        super.add(comp);
    }
    
    @Override
    public void remove(JInternalFrame comp) {
        this.remove((Component)comp);
    }
    
    /**
     * An internal frame is removed only when this pane is its direct parent; frames nested in
     * tabbed panes are left where they are. Other components are removed normally.
     */
    @Override
    public void remove(Component comp) {
        if(comp instanceof JInternalFrame) {
            JInternalFrame f = (JInternalFrame)comp;
            if(f.getParent() == this) super.remove(f);
        }
        else 
            super.remove(comp); 
    }

    /**
     * Guards dispose so the menu manager and frames are torn down at most once.
     */
    private boolean disposed = false;
    @Override
    public void dispose() {
        if(!isDisposed()) {
            this.disposed = true;
            MenuManager.getDefault().dispose();
            // Searches all internal frame hosts and runs each result through
            // DesktopUtils.DestroyerOfWorlds.
            InternalFrameHost.search(InternalFrameHost.SearchParams.all(true)).forEach(new DesktopUtils.DestroyerOfWorlds());
        }
    }
    
    public boolean isDisposed() {
        return this.disposed;
    }
    
    /**
     * getComponentAt returns this pane's child at the point, the pane itself, or null outside its
     * bounds. The loop returns the first visible internal frame from that component upward and
     * stops at the pane, so a point on bare desktop gives empty.
     */
    public Optional<JInternalFrame> getTopmostFrame(Point p) {
        Component c = getComponentAt(p.x, p.y);
        while(c != null && c != this) {
            if(c instanceof JInternalFrame && c.isVisible())
                return Optional.of((JInternalFrame) c);
            c = c.getParent();
        }
        return Optional.empty();
    }
    
    
    /**
     * The desktop-support methods from here on forward to DesktopSupportImpl.getDefault(); the
     * install and system overloads are aliases that call the matching interface method.
     */
    @Override
    public synchronized void pbaBoot(String hostname) {
        DesktopSupportImpl.getDefault().pbaBoot(hostname);
    }
    
    public void system(String hostname, String command) {
        issueSystemCommand(hostname, command);
    }
    
    @Override
    public void issueSystemCommand(String hostname, String command) {
        DesktopSupportImpl.getDefault().issueSystemCommand(hostname, command);
    }
    
    public JInternalFrame install(URL url) {
        return open(url);
    }
    
    @Override
    public JInternalFrame open(URL url) {
        return DesktopSupportImpl.getDefault().open(url);
    }
    
    public JInternalFrame install(String address, Collection<String> snmpCollection) {
        return openChart(address, snmpCollection);
    }
    
    @Override
    public JInternalFrame openChart(String address, Collection<String> snmpCollection) {
        return DesktopSupportImpl.getDefault().openChart(address, snmpCollection);
    }
    
    public JInternalFrame install(String name, JApplet applet) {
        return add(name, applet);
    }
    
    @Override
    public JInternalFrame add(String name, JApplet applet) {
        return DesktopSupportImpl.getDefault().add(name, applet);
    }
    
    public JInternalFrame install(String name, Container applet) {
        return add(name, applet);
    }
    
    @Override
    public JInternalFrame add(String name, Container applet) {
        return DesktopSupportImpl.getDefault().add(name, applet);
    }
    
    @Override
    public JInternalFrame[] getAllFrames() {
        return super.getAllFrames();
    }
    
    /**
     * Arrays.asList gives a fixed-size list over the array from getAllFrames, so add or remove on
     * it throws UnsupportedOperationException.
     */
    @Override
    public Collection<JInternalFrame> getInternalFrames() {
        return Arrays.asList(getAllFrames());
    }
    
    @Override
    public void collectNetworking(Map<InetAddress, Collection<String>> collection) {
        NetworkUtils.collect(collection);
    }
    
    @Override
    public void addUncListener(String address, Consumer<String> consumer) {
        DesktopSupportImpl.getDefault().addUncListener(address, consumer);
    }
    
    @Override
    public void removeUncListener(String address, Consumer<String> consumer) {
        DesktopSupportImpl.getDefault().removeUncListener(address, consumer);
    }
    
    @Override
    public void addServerLogListener(String address, Consumer<String> consumer) {
        DesktopSupportImpl.getDefault().addServerLogListener(address, consumer);
    }
    
    @Override
    public void removeServerLogListener(String address, Consumer<String> consumer) {
        DesktopSupportImpl.getDefault().removeServerLogListener(address, consumer);
    }
    
    @Override
    public String query(String request) {
        return DesktopSupportImpl.getDefault().query(request);
    }
    
    /**
     * Per-thread callback that addImpl calls with the TabbedInternalPane it creates. Because it is
     * thread-local, additions made on other threads never see it.
     */
    private final ThreadLocal<Consumer<JInternalFrame>> additionHandler = new ThreadLocal<>();
    
    /**
     * Meant for try-with-resources. Closing clears the handler for this thread even when an
     * earlier handler was overwritten, so nested calls do not restore the outer one.
     */
    public DesktopUtils.SafeCloseable setAdditionHandler(Consumer<JInternalFrame> handler) {
        additionHandler.set(handler);
        return () -> additionHandler.remove();
    }
    
    /**
     * Routing: a TabbedInternalPane, a SingletonFrame-annotated frame, or any non-frame component
     * goes straight to addImplEx. Every other internal frame is placed in a new 800x800
     * TabbedInternalPane, and that pane is what gets added and what the addition handler receives.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        if(comp instanceof TabbedInternalPane) addImplEx(comp, constraints, index);
        else if(comp instanceof JInternalFrame) {
            if(comp.getClass().isAnnotationPresent(SingletonFrame.class))
                addImplEx(comp, constraints, index);
            else {
                TabbedInternalPane pane = new TabbedInternalPane();
                pane.add((JInternalFrame)comp);
                pane.setSize(new Dimension(800, 800));
                pane.setPreferredSize(new Dimension(800, 800));
                pane.setVisible(true);
                // The frame's "initialLocation" client property, which the drop handler sets,
                // positions the wrapper pane. When it is absent the pane keeps its default
                // location.
                Optional.ofNullable((Point)((JInternalFrame)comp).getClientProperty("initialLocation")).ifPresent(p -> {
                    pane.setLocation(p);
                });
                addImplEx(pane, constraints, index);
                Optional.ofNullable(additionHandler.get()).ifPresent(h -> h.accept(pane));
            }
        } else addImplEx(comp, constraints, index);
    }
    
    /**
     * Deferred body of an addition: it parents the component through JDesktopPane's addImpl, then
     * configures it if it is an internal frame.
     */
    private class AddImpl implements Runnable {
        
        private final Component comp;
        private final Object constraints;
        private final int index;
        
        public AddImpl(Component comp, Object constraints, int index) {
            this.comp = comp;
            this.constraints = constraints;
            this.index = index;
        }
        @Override
        public void run() {
            // Captured before the super call, because addImpl reparents the component and the old
            // parent would then be lost; the singleton check needs it.
            Container oldParent = (this.comp == null) ? null : this.comp.getParent();
            NaDesktopPane.super.addImpl(this.comp, this.constraints, this.index);
            if(comp instanceof JInternalFrame) {
                JInternalFrame frame = (JInternalFrame) comp;
                
                // Each internal frame added is registered with CachedPositioningHandler.
                CachedPositioningHandler.getDefault().register(frame);
                
                Class<?> cls = comp.getClass();
                
                // In kiosk mode non-singleton frames lose their menu bar, border and maximize,
                // iconify and close controls. Undecorated kiosk mode also strips all four edge
                // panes from a Basic UI, including the title bar.
                if(DesktopUtils.isKiosk() && !cls.isAnnotationPresent(SingletonFrame.class)) {
                    frame.setJMenuBar(null);
                    frame.setMaximizable(false);
                    frame.setIconifiable(false);
                    frame.setClosable(false);
                    frame.setBorder(BorderFactory.createEmptyBorder());
                    InternalFrameUI ui = frame.getUI();
                    if(DesktopUtils.isKioskUndecorated() && 
                            ui instanceof BasicInternalFrameUI) {
                        BasicInternalFrameUI basic = (BasicInternalFrameUI) ui;
                        basic.setNorthPane(null);
                        basic.setSouthPane(null);
                        basic.setEastPane(null);
                        basic.setWestPane(null);
                    }
                }
                boolean singleton = cls.isAnnotationPresent(SingletonFrame.class);
                // Built at SEVERE; it is logged only on the error paths below.
                LogMessageBuilder b = LogMessageBuilder.create(Level.SEVERE).add("singleton", singleton);
                if(singleton) {
                    // Only newly parented singletons are tracked
                    if(oldParent == null) {
                        String name = cls.getName();
                        Object o = NaDesktopPane.this.getClientProperty(name);
                        // A second, different instance of the same singleton class is logged as an
                        // error but still replaces the stored one, so the client property always
                        // holds the most recently parented instance.
                        if(o != null && comp != o) {
                            b.add("class", name).add("error", true)
                                    .add("message", "more than one instance added to " + getClass());
                            b.log(Level.SEVERE);
                        }
                        NaDesktopPane.this.putClientProperty(name, frame);
                    }
                } else {
                    // EXIT_ON_CLOSE is logged and replaced with DISPOSE_ON_CLOSE. HIDE_ON_CLOSE is
                    // only logged. DISPOSE_ON_CLOSE and DO_NOTHING_ON_CLOSE pass without a
                    // message.
                    switch(((JInternalFrame)comp).getDefaultCloseOperation()) {
                        case WindowConstants.EXIT_ON_CLOSE:
                            b.add("class", cls).add("error", true)
                                    .add("defaultCloseOperation", "EXIT_ON_CLOSE")
                                    .add("message", "EXIT_ON_CLOSE not valid, changed to DISPOSE_ON_CLOSE");
                            b.log(Level.SEVERE);
                            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                        break;
                        case WindowConstants.HIDE_ON_CLOSE:
                            b.add("class", cls).add("error", true)
                                    .add("defaultCloseOperation", "HIDE_ON_CLOSE")
                                    .add("message", "may create issues with menus due to internal frame event limitations");
                            b.log(Level.SEVERE);
                        break;
                    }
                }
                // On Mac each added frame gets the workaround listener and is brought to front.
                // update is queued with invokeLater so it runs on the event thread after the
                // current event.
                if(workaround != null) {
                    frame.addInternalFrameListener(workaround);
                    frame.toFront();
                    SwingUtilities.invokeLater(() -> workaround.update());
                }
            }
        }
        
    }
    
    /**
     * Only scheduling happens here, through DesktopUtils.scheduleSwing; the AddImpl task does the
     * actual parenting.
     */
    protected void addImplEx(Component comp, Object constraints, int index) {
        DesktopUtils.scheduleSwing(new AddImpl(comp, constraints, index));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        setBackground(GlobalSettings.getColor("Desktop.background"));
    }
    
    public static enum OrganizationType {
        Server
    }
    
    /**
     * Server organization looks only at top-level TabbedInternalPane children. ServerRelated
     * frames with a non-null server are grouped per server, and each group is moved into one new
     * titled pane. For example, A and B on server S1 in pane P1 and C on S2 in P2 give two new
     * panes, S1 holding A and B and S2 holding C; frames that are not server-related stay put.
     */
    public void organize(OrganizationType type) {
        switch(type) {
            case Server:
                Map<GenesisServer, List<JInternalFrame>> servers = new HashMap<>();
                for(JInternalFrame frame : getAllFrames()) {
                    DesktopUtils.forType(frame, TabbedInternalPane.class, pane -> {
                        pane.getInternalFrames().forEach(fr -> {
                            if(fr instanceof ServerRelated) {
                                Optional.ofNullable(((ServerRelated)fr).getServer()).ifPresent(
                                        s -> servers.computeIfAbsent(s, ss -> new LinkedList<>()).add(fr));
                            }
                        });
                    });
                }
                
                // HashMap iteration order is unspecified, so the order in which the new panes are
                // created and brought to front is unspecified.
                for(GenesisServer server : servers.keySet()) {

                    List<JInternalFrame> frames = servers.get(server);
                    TabbedInternalPane pane = CachedPositioningHandler.getDefault().newInstance(new TabbedInternalPane());
                    pane.setCustomTitle(server.toStringShort());
                    for(JInternalFrame frame : frames) {
                        // Each frame is detached from the tabbed pane that holds it, if any,
                        // before it is added to the new pane.
                        Optional.ofNullable(DesktopUtils.findUpwards(frame, TabbedInternalPane.class)).ifPresent(p -> {
                            p.remove(frame);
                        });
                        pane.add(frame);
                    }
                    pane.setVisible(true);
                    GenesisFrame.getContext().getDesktop().add(pane);
                    pane.toFront();
                }
            break;
        }
    }
    
    protected GenesisAppContext getContext() {
        return context;
    }
    
    private final HeavyweightWorkaround workaround;
    
    
    
    /**
     * dragEnter accepts the proposed action when TabTransferable says the drag is acceptable and
     * rejects it otherwise; dragExit, dropActionChanged and dragOver do nothing.
     */
    private class DesktopDropTargetListener implements DropTargetListener {
        
        @Override 
        public void dragEnter(DropTargetDragEvent evt) {
            if(isDragAcceptable(evt))
                evt.acceptDrag(evt.getDropAction());
            else 
                evt.rejectDrag();
        }

        @Override
        public void dragExit(DropTargetEvent dte) {

        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {

        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {

        }

        @Override 
        public void drop(DropTargetDropEvent evt) {                
            if(isDropAcceptable(evt)) {
                TabTransferable.getTabTransferData(evt).ifPresent(data -> {
                    DesktopUtils.forType(data.getContent(), JInternalFrame.class, frame -> {
                        // Centres the frame horizontally on the drop point with its top edge at
                        // the cursor. For example, a 400-wide frame dropped at x=500 gets x=300
                        // and keeps the drop y.
                        Dimension d = frame.getSize();
                        Point p = new Point(evt.getLocation());
                        p.x -= d.width / 2;
                        frame.putClientProperty("initialLocation", p);
                        // The handler receives the wrapper pane and selects it later on the event
                        // thread; DesktopUtils.safely wraps setSelected, which can throw
                        // PropertyVetoException.
                        try(DesktopUtils.SafeCloseable c0 = NaDesktopPane.this.setAdditionHandler(f -> SwingUtilities.invokeLater(() -> {
                            DesktopUtils.safely(() -> {
                                f.setSelected(true);
                            });
                        }))) {
                            // Bounding by WindowInfo is suspended while the frame is added, so the
                            // chosen location is not adjusted during the add.
                            try(ComponentUtils.VoidClose c1 = WindowInfo.suspendBounding(frame)) {
                                NaDesktopPane.this.add(frame);
                            }
                            
                        } finally {
                            // Clears the handler even if the add throws; closing c0 has already
                            // removed it on the normal path.
                            NaDesktopPane.this.additionHandler.remove();
                        }
                        // Cleared after the add so later additions of the same frame are not
                        // placed at the drop point.
                        frame.putClientProperty("initialLocation", null);
                        frame.setVisible(true);
                    });
                });
                // Reported as complete whenever the drop was acceptable, even when no tab data was
                // present.
                evt.dropComplete(true);
            }
            else {
                evt.dropComplete(false);
            }
            NaDesktopPane.this.repaint();
        }
        
        public boolean isDragAcceptable(DropTargetDragEvent evt) {
            return TabTransferable.isDragAcceptable(evt, t -> true);
        }
        
        public boolean isDropAcceptable(DropTargetDropEvent evt) {
            return TabTransferable.isDropAcceptable(evt, t -> true);
        }
    }
    
    /**
     * Listens for frame activation changes and responds by re-showing the Applet content of
     * InternalAppletFrames found through a desktop search.
     */
    static class HeavyweightWorkaround extends InternalFrameAdapter {
        
        private final AtomicBoolean working = new AtomicBoolean(false); 
        private final NaDesktopPane desktop;
        
        public HeavyweightWorkaround(NaDesktopPane desktop) {
            this.desktop = desktop;
        }
        
        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
            update();
        }
        
        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            update();
        }
        
        public void update() {
            // The flag lets only one update run at a time; any call made while another is running,
            // nested or from another thread, returns without doing anything.
            if(working.compareAndSet(false, true)) {
                try {
                    toggle(InternalFrameHost.search(InternalAppletFrame.class, InternalFrameHost.SearchParams.desktopSearch(true)));
                } finally {
                    working.set(false);
                }
            }
        }
        
        static void toggle(Collection<InternalAppletFrame> frames) {
            for(InternalAppletFrame frame : frames) {
                toggle(frame);
            }
        }
        
        /**
         * Only content that is an Applet, in a frame that is showing and not iconified, is hidden,
         * validated, shown again, revalidated and repainted.
         */
        static void toggle(InternalAppletFrame frame) {
            Container co = frame.getContent();
            if(!(co instanceof Applet)) return;
            if(!frame.isIcon() && frame.isShowing()) {
                co.setVisible(false);
                frame.validate();
                co.setVisible(true);
                frame.revalidate();
                frame.repaint();
            }
        }
        
        static void toggle(InternalAppletFrame... frames) {
            toggle(Arrays.asList(frames));
        }
    }
}
