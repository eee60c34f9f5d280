/*
 * Shows a busy or status overlay (a BusyPanel) on a Swing window and keeps it in step with a
 * GenesisServer's state. The helper registers itself as the server's property-change listener. On
 * each "serverState" event it first passes the state to an optional, weakly held consumer, then
 * records it and, while auto-updating is on, runs an Updater on the event dispatch thread. The
 * Updater sets the overlay text, icon and mouse forwarding and the window icon, then starts or
 * stops the busy indicator. Nested subclasses fit this to a JDialog, a JInternalFrame or a whole
 * root pane container.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.DesktopUtils.ServerState;
import com.sybero.desktop.util.WeakUtils.WeakOptional;
import com.sybero.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import static com.sybero.desktop.util.DesktopUtils.dataSourceUnlink;
import static com.sybero.desktop.util.DesktopUtils.executeSwing;
import static com.sybero.desktop.util.DesktopUtils.scheduleSwing;
import static com.sybero.desktop.util.WeakUtils.WeakOptional.of;
import static java.util.Optional.ofNullable;

public abstract class WindowHelper implements PropertyChangeListener {
    protected final ComponentHelper helper = new ComponentHelper();
    protected final BusyPanel busyPanel;
    /**
     * Owner key for registerWork and deregisterWork, so that worker and quitter start and stop the
     * same entry on the busy panel.
     */
    private final Object SyncLock = new Object();

    private GenesisServer server = null;
    private final WeakOptional<Consumer<ServerState>> handler;
    /**
     * Per-state overlay text. A state with no entry falls back to a title-based text for
     * Connecting and to the state's own name otherwise.
     */
    private final Map<ServerState, String> messages =new HashMap<>();
    private final Map<ServerState, Icon> icons = new HashMap<>();
    /**
     * Per-state mouse forwarding switch. A missing entry counts as enabled.
     */
    private final Map<ServerState, Boolean> mouseEnabled = new HashMap<>();
    private Icon errorIcon;
    /**
     * Latest state handed to handleSystemState, kept even while auto-updating is off so it can be
     * replayed later.
     */
    private ServerState current = ServerState.Connecting;
    private boolean autoUpdating = true;

    protected WindowHelper(Consumer<ServerState> consumer){
        // The panel comes from the overridable create(), so a subclass can supply a panel with
        // different show and hide behaviour.
        this.busyPanel = create();
        handler=of(consumer);
        // Connecting gets no default text, so it shows "Loading <title>...". Online maps to an
        // empty string, so it clears the text rather than showing the state's name.
        messages.put(ServerState.Locked, "Login Required");
        messages.put(ServerState.Offline, "System Offline");
        messages.put(ServerState.Unknown, "Unresolvable Hostname");
        messages.put(ServerState.Online, "");
        icons.put(ServerState.Unknown, DesktopUtils.exclamation32);
        icons.put(ServerState.Connecting, DesktopUtils.ajaxLoader);
        icons.put(ServerState.Locked, DesktopUtils.lock32Icon);
        icons.put(ServerState.Offline, DesktopUtils.offline32);
        this.errorIcon = DesktopUtils.offline32;

    }

    public abstract Icon getOriginalIcon();

    public abstract void setIcon(Icon icon);

    public abstract String getTitle();

    public Icon getErrorIcon(){
        return errorIcon;
    }

    public void setErrorIcon(Icon errorIcon){
        if(errorIcon!=null){
            this.errorIcon=errorIcon;
        }
    }

    public synchronized boolean isAutoUpdatingGlasspane() {
        return autoUpdating;
    }

    public synchronized void setAutoUpdatingGlasspane(boolean autoUpdating) {
        // Turning auto-update back on replays the stored state, so the overlay catches up with
        // changes that arrived while it was off.
        if(this.autoUpdating!=autoUpdating){
            this.autoUpdating = autoUpdating;
            if(autoUpdating){
                handleSystemState(current);
            }
        }
    }

    public GenesisServer getServer() {
        return server;
    }

    public void setServer(GenesisServer server) {
        // Before switching servers, the old overlay is cleared on the Swing thread and this helper
        // stops listening to the old server. Otherwise the old server's events would keep driving
        // this window.
        if(this.server!=null){
            scheduleSwing(quitter);
            this.server.removePropertyChangeListener(this);
        }
        this.server = server;
        helper.setServer(server);

        if(server == null) {
            // With no server, the window icon shows the unlinked data source icon instead of a
            // state icon.
            setIcon(dataSourceUnlink);
        }else{
            this.server.addPropertyChangeListener(this);
        }
    }

    public void setState(ServerState state){
        handleSystemState(state);
    }

    public void clear(){
        // Stops the busy indicator and restores the window's own icon, both on the Swing thread.
        scheduleSwing(()->{
            quitter.run();
            setIcon(getOriginalIcon());
        });
    }

    public void error(Exception ex){
        error(ex.toString());
    }

    public void error(String message){
        // Text and icon are set directly on the calling thread; only starting the busy indicator
        // is scheduled onto the Swing thread.
        busyPanel.setText(message);
        busyPanel.setIcon(getErrorIcon());
        scheduleSwing(worker);

    }

    public void error(){
        error("Error Encountered");
    }

    public boolean isMouseEnabled() {
        return busyPanel.isMouseForwarded();
    }

    public final void setMouseEnabled(boolean mouseEnabled) {
        busyPanel.setMouseForwarded(mouseEnabled);
    }

    /**
     * Stored per state and consulted by Updater. This does not change the panel's current
     * forwarding.
     */
    public final void setMouseEnabled(ServerState state, boolean mouseEnabled) {
        this.mouseEnabled.put(state,mouseEnabled);
    }

    public void setMessage (String message){
        busyPanel.setText(message);
    }

    public String getMessage(){
        return busyPanel.getText();
    }

    public Icon getIcon(){
        return busyPanel.getIcon();
    }

    public boolean isWorking(){
        return busyPanel.isWorking();
    }

    public void setMessage(ServerState state, String message){
        // A null state or a null message is ignored, so the existing entry stays.
        if(message!=null && state!=null){
            messages.put(state, message);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if (null != prop) switch (prop) {
            case "serverState":
                final ServerState state = (ServerState) evt.getNewValue();
                // The consumer sees the new state before the overlay changes, and only if it has
                // not been garbage collected.
                handler.ifAlive(c->c.accept(state));
                handleSystemState(state);
                break;
            case "serverFriendlyName":
                SwingUtilities.invokeLater(()->handleFriendlyNameUpdate(evt));
                break;
            case "serverDispose":
                // On server disposal the helper stops listening and restores the window icon, but
                // the server field keeps its value.
                ofNullable(getServer()).ifPresent(s->s.removePropertyChangeListener(this));
                SwingUtilities.invokeLater(()->{
                    setIcon(getOriginalIcon());
                });
                break;
        }
    }

    protected final Object getSyncLock(){
        return SyncLock;
    }

    protected void handleSystemState(ServerState state){
        current = state;
        // Runs inline when already on the event dispatch thread, so overlay updates happen in
        // order there. Calls from other threads are queued with invokeLater.
        if(isAutoUpdatingGlasspane()) {
            Updater runnable = new Updater(state);
            if(SwingUtilities.isEventDispatchThread()){
                runnable.run();
            }else{
                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    /**
     * Does nothing by default; InternalFrameHelper overrides it to refresh the frame title.
     */
    protected void handleFriendlyNameUpdate(PropertyChangeEvent evt){

    }

    protected BusyPanel create() {
        return new BusyPanel("Loading...");
    }

    private String getMessage(ServerState state) {
        String message;
        // For example, Connecting with no custom text on a window titled "Orders" yields "Loading
        // Orders...".
        switch (state) {
            case Connecting:
                String mesg = messages.get(state);
                if(mesg==null){
                    mesg = "Loading "+getTitle()+"...";
                }
                message=mesg;
                break;
            default:
                message=messages.get(state);
        }
        return message;
    }

    /**
     * Applies one state to the overlay on the Swing thread, using the state captured when it was
     * created.
     */
    class Updater implements Runnable {
        private final ServerState state;
        public Updater(ServerState state) {
            this.state = state;
        }
        @Override
        public void run() {
            String message = getMessage(state);
            if (message == null) {
                message = state.toString();
            }
            busyPanel.setText(message);
            busyPanel.setIcon(icons.get(state));
            // Reads the setting for current, the latest handled state, which may be newer than
            // this Updater's own state.
            Boolean b = mouseEnabled.get(current);
            boolean enabled = b == null || b;
            boolean forwardMouse = busyPanel.isMouseForwarded();
            // Forwarding is only ever switched off here. If it is already off, it stays off even
            // when the setting says enabled.
            if (forwardMouse && forwardMouse != enabled) {
                busyPanel.setMouseForwarded(enabled);
            }
            switch (state) {
                case Online:
                    setIcon(getOriginalIcon());
                    break;
                default:
                    // Apart from Online, the window icon changes only while a server is set, and
                    // then it becomes that server's "hintIcon" hint.
                    ofNullable(getServer()).ifPresent(s -> {
                        Icon icon = s == null ? state.getIcon() : (Icon) s.getHint("hintIcon");
                        setIcon(icon);
                    });
            }
            // Online and Unknown stop the busy indicator; every other state starts it. For
            // example, Locked keeps the panel working with "Login Required", while Unknown shows
            // "Unresolvable Hostname" with no busy indicator.
            final Runnable r = current != ServerState.Online && current != ServerState.Unknown ? worker : quitter;
            r.run();
        }
    }

    private final Runnable worker = () -> {
        BusyPanel busyPanel = getBusyPanel();
        // Registers only once per busy period, so repeated states do not stack entries for the
        // same lock.
        if (!busyPanel.isWorking()){
            busyPanel.registerWork(getSyncLock(), busyPanel.getText());
        }
        repaint();
    };

    private final Runnable quitter = () -> {
        getBusyPanel().deregisterWork(getSyncLock());
        repaint();
    };

    protected BusyPanel getBusyPanel() {
        return busyPanel;
    }

    private void repaint(){
        executeSwing(()->{
            // Repaints both the direct parent and the enclosing internal frame, if there is one,
            // so the translucent overlay is redrawn over the frame's content.
            Container parent = busyPanel.getParent();
            if(parent!=null){
                parent.repaint();
            }
            JInternalFrame jif = find(busyPanel, JInternalFrame.class);
            if(jif!=null){
                jif.repaint();
            }
        });
    }

    /**
     * Walks up the parent chain until a component is an instance of the type. For a glass pane
     * this is usually root pane, then frame. It returns null once it passes the top container.
     */
    static <T extends Component> T find(final Component component, Class<T> type){
        if(component==null){
            return null;
        }
        final Class<? extends Component> target = component.getClass();
        if(type.isAssignableFrom(target)){
            return (T)component;
        }
        Container parent = component.getParent();
        return parent instanceof Component?find((Component)parent, type):null;
    }


    public static class DialogHelper extends WindowHelper {
        private WeakOptional<JDialog> ref;
        public DialogHelper(JDialog dialog){
            this(dialog, null);
        }

        public DialogHelper(JDialog dialog, Consumer<ServerState> c) {
            super(c);
            this.ref=of(dialog);
            helper.add(dialog);
            dialog.setGlassPane(busyPanel);
            dialog.addWindowListener(new WindowAdapter(){
                @Override
                public void windowClosed(WindowEvent e) {
                    // On close the dialog gets an empty glass pane and is dropped from the
                    // component helper. The weak reference is then cleared, so later calls see no
                    // dialog.
                    ref.ifAlive(d->{
                        d.removeWindowListener(this);
                        d.setGlassPane(new JComponent() {});
                        helper.remove(d);
                    });
                    ref.clear();
                }
            });
        }

        /**
         * Dialogs have no frame icon, so state icons are not shown.
         */
        public void setIcon(Icon icon) {

        }



        @Override
        public Icon getOriginalIcon(){
            return null;
        }
        @Override
        public String getTitle() {
            JDialog dialog = ref.get();
            return dialog==null?"":dialog.getTitle();
        }
    } // end of inner class

    public static class InternalFrameHelper extends WindowHelper {
        private WeakOptional<JInternalFrame> ref;
        private final Icon originalIcon;

        public InternalFrameHelper(JInternalFrame window){
            this(window, null);
        }

        public InternalFrameHelper(JInternalFrame window, Consumer<ServerState> c) {
            super(c);
            ref = of(window);
            // Captured once, when the helper is built, and restored on Online, clear() and server
            // disposal.
            originalIcon = window.getFrameIcon();
            helper.add(window);
            window.setGlassPane(busyPanel);
            // A grey overlay at 0.2 opacity dims the frame, and mouse forwarding starts off, so
            // clicks are not passed through while busy.
            busyPanel.setBackground(Color.gray);
            busyPanel.setOpacity(0.2f);
            setMouseEnabled(false);
            window.addInternalFrameListener(new InternalFrameAdapter(){
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    ref.ifAlive(w->{
                        w.removeInternalFrameListener(this);
                        w.setGlassPane(new JComponent() {});
                        // Removes the frame icon and detaches the component helper from the server
                        // after the frame closes.
                        w.setFrameIcon(null);
                        helper.remove(w);
                    });
                    helper.setServer(null);
                    ref.clear();
                }
            });
        }

        public void setIcon(Icon icon) {
            ref.ifAlive(i->i.setFrameIcon(icon));
        }

        @Override
        public Icon getOriginalIcon() {
            return originalIcon;
        }

        @Override
        public String getTitle() {
            JInternalFrame source = ref.get();
            return source==null?"":source.getTitle();
        }

        @Override
        protected void handleFriendlyNameUpdate(PropertyChangeEvent evt) {
            ref.ifAlive(f->{
                if(f instanceof BasicInternalFrame){
                    ((BasicInternalFrame)f).updateTitle();
                }
            });
        }

    } // end of inner class

    public static class DesktopHelper extends WindowHelper implements Disposable{
        private final JComponent glass = new JComponent() {};
        private boolean disposed=false;
        public DesktopHelper(RootPaneContainer container) {
            // Passes a consumer that ignores every state, so only the overlay reacts.
            super((ServerState w)->{});
            Objects.nonNull(container);
            helper.add(container.getRootPane());
            // The panel starts hidden inside a separate glass component that fills the root pane
            // through the BorderLayout centre.
            busyPanel.setVisible(false);
            glass.setLayout(new BorderLayout());
            glass.add(busyPanel, BorderLayout.CENTER);
            container.setGlassPane(glass);
        }

        @Override
        public void dispose() {
            // Clears the overlay only on the first call; later calls only set the flag again.
            if(!disposed){
                clear();
            }
            disposed=true;
        }

        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void setIcon(Icon icon) {

        }

        @Override
        public Icon getOriginalIcon() {
            return null;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        protected BusyPanel create() {
            return new BusyPanel("Loading...") {
                @Override
                protected void setPaneVisible(boolean b) {
                    glass.setVisible(b);
                    if (b) {
                        if (DesktopHelper.this.busyPanel.getParent() == null) {
                            glass.add(DesktopHelper.this.busyPanel, BorderLayout.CENTER);
                        }
                    } else {
                        glass.remove(DesktopHelper.this.busyPanel);
                    }
                    glass.revalidate();
                    glass.repaint();
                    super.setPaneVisible(b);
                }
            };
        }
    } // end of inner class
}
