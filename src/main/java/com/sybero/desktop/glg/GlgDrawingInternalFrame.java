/*
 * Hosts one drawing inside a desktop internal frame, with a GlgViewer as its content, and binds
 * that drawing to a server. setTarget builds a loader operation and runs it on or through the EDT.
 * The viewer reports progress as property events to ViewerListener, which finishes the load and
 * re-fires the event on the frame. There a one-shot LoadListener picks the server and can resize
 * the frame. Edits raise a modified flag, which is counted only once the content has loaded.
 * Closing is vetoed through handleChangedState when the user cancels the save prompt or the save
 * fails, and hidden key bindings open text reports in reusable BasicFrame windows.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.glg.editors.WidgetEditorDialog;
import com.sybero.desktop.licensing.LicensingException;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.naps.PublicationConnectionEvent;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.TableInternalPane;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.BlinkDecorator;
import com.sybero.desktop.ui.FlipSwitch;
import com.sybero.desktop.ui.IndicatorButton;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.OpenDrawingMenuItem;
import com.sybero.desktop.ui.ShutdownHandler;
import com.sybero.desktop.ui.SubscribingInternalFrame;
import com.sybero.desktop.ui.TimerManager;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.util.CSVWriter;
import com.sybero.util.ComponentUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Instant;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Serializable desktop window that also observes licensing changes through update, takes
 * server-state notices through accept, quiets itself before shutdown and reports unsaved edits
 * through the Modifyable contract.
 */
@WindowSerialization(isSupported=true)
public class GlgDrawingInternalFrame extends SubscribingInternalFrame<GlgViewer> implements Observer, Consumer<DesktopUtils.ServerState>, ShutdownHandler, Modifyable {
    /**
     * The order of the constants matters: getSaveOptions hands values() to showOptionDialog, and
     * the returned button index is mapped back into that same array, so index 0 (Save) is also the
     * preselected default button.
     */
    public enum SaveOptions {
        Save("Save"), SaveAs("Save As..."), Discard("Discard");

        private final String name;

        /**
         * Keeps the display label, which toString returns so the option dialog's buttons read
         * "Save", "Save As..." and "Discard" rather than the constant names.
         */
        private SaveOptions(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    /**
     * File-chooser filter that accepts files with the "g" extension; both Save As paths pass it to
     * FileManager.save.
     */
    static final FileFilter DRAWING_FILTER = new FileNameExtensionFilter("Drawings", "g");

    /**
     * Construction fails with a LicensingException before any setup when no license is active.
     * Otherwise it configures fonts and URL timeout on the content, installs the close veto, wires
     * menus and key bindings, and creates the blinking indicators.
     */
    public GlgDrawingInternalFrame() throws LicensingException {
        if (!LicensingManager.getDefault().getLicensingState().isLicensed()) {
            throw new LicensingException("drawing");
        }

        // The helper shows this message in the Connecting state until completeLoad clears it once
        // the viewer reports success or failure.
        this.helper.setMessage(DesktopUtils.ServerState.Connecting, "Loading Drawing...");
        this.helper.setErrorIcon(DesktopUtils.error32);

        // The font table is chosen in this order: the file named by GLG_DEFAULT_FONT_TABLE_FILE,
        // and only if that variable is unset, data/naj_font_table.g in the folder next to the
        // executable's parent.
        String defaultFontTable = System.getenv("GLG_DEFAULT_FONT_TABLE_FILE");

        if (defaultFontTable == null) {
            Path dataFolder = FileManager.getDefault().getExecutablePath().getParent().resolve("data");
            Path fontTablePath = dataFolder.resolve("naj_font_table.g");

            if (Files.exists(fontTablePath)) {
                defaultFontTable = fontTablePath.toAbsolutePath().toString();
            } else {
                LoggingManager.getDefault().standard().log(Level.WARNING, "Missing default font table. File from environment variable does not exist: {0}", fontTablePath);
            }
        }

        // Both sources are checked for existence again here, so only a file that exists is handed
        // to the viewer as $config/GlgDefaultFontTableFile; otherwise a warning is logged and the
        // resource is left at the viewer's own setting.
        if (defaultFontTable != null) {
            final Path fontTablePath = Paths.get(defaultFontTable);

            if (Files.exists(fontTablePath)) {
                getContent().SetSResource("$config/GlgDefaultFontTableFile", fontTablePath.toString());
            } else {
                LoggingManager.getDefault().standard().log(Level.WARNING, "Missing default font table. File does not exist: {0}", fontTablePath);
            }
        }

        // non-positive timeouts are passed on as -1
        try {
            // The glg.urltimeout system property defaults to 5; for example 0 or -3 becomes -1,
            // while 10 is passed through unchanged. Any exception while reading or setting the
            // value leaves the resource untouched.
            final Integer urlTimeout = DesktopUtils.getSystemProperty("glg.urltimeout", 5, ComponentUtils.NumberUtils::parseInteger);
            final Integer actualTimeout = urlTimeout <= 0 ? -1 : urlTimeout;
            getContent().SetDResource("$config/GlgURLTimeout", actualTimeout);
        } catch (Exception ex) {
        }

        
        getContent().setVisible(true);
        // Swing fires a vetoable "closed" change from setClosed(true); handleChangedState returns
        // true when the user cancelled or the save could not proceed, and throwing the veto keeps
        // the frame open with its edits.
        this.addVetoableChangeListener((ev) -> {
            if ("closed".equals(ev.getPropertyName()) && handleChangedState()) {
                throw new PropertyVetoException("cancel or error/cancel during save", ev);
            }
        });
        // Routes the viewer's events (propertyValue, drawingLoaded, drawingFailed, editMode,
        // performance and publication notices) into the frame's shared ViewerListener.
        getContent().addPropertyChangeListener(viewListener);

        // Builds the Server and Drawing menus and installs the menubar; the rest of the menubar is
        // filled later in addNotify.
        this.initComponents();
        
        ((FlipSwitch)this.editModeCheckbox).setMargin(new Insets(0, 0, 0, 0));

        // Marks Open... so that a failed load, which disables every other Drawing menu item, still
        // leaves the user a way to pick another drawing.
        openItem.putClientProperty(HINT_ENABLE_IGNORE, true);
                
        // A fixed 22x22 label keeps the menubar from shifting when the pencil icon appears or
        // disappears.
        ComponentUtils.fixSize(new Dimension(22, 22), this.editModeLabel);
        // Shows the pencil icon beside the switch whenever edit mode is selected, whether the user
        // toggled it or the viewer's editMode event set it.
        this.editModeCheckbox.addItemListener((ev) -> {
            this.editModeLabel.setIcon(this.editModeCheckbox.isSelected() ? DesktopUtils.pencil : null);
        });
        
        // Shared save action for the Ctrl+S key binding; it takes the same path as the Save menu
        // item.
        this.saveAction = new AbstractAction("Save") {

            @Override
            public void actionPerformed(ActionEvent e) {
                GlgDrawingInternalFrame.this.doSave(e);
            }

        };

        DesktopUtils.key(this, "saveFunction", this.saveAction, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        // The accelerator makes the menu item display Ctrl+S next to its label.
        this.saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        
        
        // Alt+D, Alt+J, Alt+X and Alt+P are frame key bindings for the resource dump, JSON view,
        // publication statistics and performance popup; none of them has a menu entry.
        DesktopUtils.key(this, "dumpFunction", new AbstractAction("Dump") {

            @Override
            public void actionPerformed(ActionEvent e) {
                GlgDrawingInternalFrame.this.dump();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK));
        
        DesktopUtils.key(this, "jsonFunction", new AbstractAction("JSON") {

            @Override
            public void actionPerformed(ActionEvent e) {
                GlgDrawingInternalFrame.this.json();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_MASK));

        DesktopUtils.key(this, "statsFunction", new AbstractAction("Stats") {

            @Override
            public void actionPerformed(ActionEvent e) {
                GlgDrawingInternalFrame.this.stats();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));

        DesktopUtils.key(this, "perfFunction", new AbstractAction("Performance") {

            @Override
            public void actionPerformed(ActionEvent e) {
                GlgDrawingInternalFrame.this.displayPerformance();
            }

        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));
        
        // The decorators make the two indicator buttons blink when triggered by ViewerListener;
        // clicking them opens the statistics report or the performance popup.
        this.publicationIndicator = new BlinkDecorator(this.warningLogButton, ev -> this.stats());
        this.performanceIndicator = new BlinkDecorator(this.performanceButton, ev -> this.displayPerformance());

        // Registered so update can close the frame when the license is lost; dispose removes the
        // registration again.
        LicensingManager.getDefault().addObserver(this);
        
        setSize(500, 350);

        this.editModeCheckbox.setOpaque(false);
        updateTitle();
        
        // With the mv.perfmon property true, a PerformanceWriter logs each bufferFlushCount event
        // to CSV; it is kept as a client property so dispose can find and close it.
        boolean perf = DesktopUtils.getSystemProperty("mv.perfmon", false, Boolean::parseBoolean);

        if (perf) {
            PerformanceWriter pw = new PerformanceWriter();
            putClientProperty(PerformanceWriter.class.getName(), pw);
            getContent().addPropertyChangeListener("bufferFlushCount", pw);
        }

        // Shown until a drawing target sets the native title and updateTitle reformats it.
        this.setTitle("No Server Configured");
    }
    
    /**
     * Hook for installing the standard menus; empty by default.
     */
    protected void installStandardMenus() {
        
    }
    
    /**
     * Hook for installing instance-specific menubar items; empty by default.
     */
    protected void installDynamicMenubarItems() {
        
    }
    
    /**
     * Fills the menubar the first time the frame is displayed.
     */
    @Override
    public void addNotify() {
        // The menubar is laid out left to right: standard menus, a gap, pencil label, edit switch,
        // then horizontal glue that pushes the indicators, dynamic items and the hamburger button
        // to the right edge.
        super.addNotify();
        
        // ensure the menubar is loaded only once
        if (!Optional.ofNullable((Boolean)getClientProperty("menubarloaded")).orElse(false)) {
            putClientProperty("menubarloaded", true); // once on initial display only

            installStandardMenus();
            
            this.menuBar.add(spacer(25));
            this.menuBar.add(this.editModeLabel);
            this.menuBar.add(spacer(2));
            this.menuBar.add(this.editModeCheckbox);
            this.menuBar.add(spacer(5));
            this.menuBar.add(Box.createHorizontalGlue());
            this.menuBar.add(this.performanceButton);
            this.performanceButton.setToolTipText("Click to see performance status");
            this.menuBar.add(spacer(5));
            this.menuBar.add(this.warningLogButton);
            this.menuBar.add(spacer(5));

            installDynamicMenubarItems();

            // Swing removes a component from its current place before adding it again, so these
            // calls move the two indicator buttons to follow any dynamic items.
            this.menuBar.add(this.performanceButton);
            this.menuBar.add(spacer(5));
            this.menuBar.add(this.warningLogButton);
            this.menuBar.add(spacer(5));
                    
            this.menuBar.add(getHamburgerMenu().getHamburgerButton());    
            this.menuBar.add(spacer(5));
            
            // The menubar changed after the frame became displayable, so layout and painting are
            // redone at once.
            this.revalidate();
            this.repaint();
            
        }

    }
    
    /**
     * A fixed horizontal gap of the given width with zero height, used between menubar items.
     */
    protected static Component spacer(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }
    
    /**
     * Indicates that the drawing is read-only.
     * 
     * @return true when the viewer reports read-only content
     */
    public boolean isReadonly() {
        // Reports false while the content is still null.
        return getContent() == null ? false : getContent().isReadonly();
    }

    /**
     * Reacts only to a "licensing" notice that arrives after the license has been lost. It first
     * offers to save, then closes; if the close is vetoed, clearing the modified flag lets the
     * veto listener's second handleChangedState call find nothing to save, and a veto on that
     * second attempt is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if ("licensing".equals(arg) && !LicensingManager.getDefault().getLicensingState().isLicensed()) {
            LoggingManager.getDefault().standard().log(Level.WARNING, "Licensing: \'{0}\' drawing window closing", getTarget());
            handleChangedState();
            try {
                setClosed(true);
            } catch (PropertyVetoException ex) {
                setModified(false);
                try {
                    setClosed(true);
                } catch (PropertyVetoException ex2) {
                }
            }
        }
    }
            
    @Override
    public void dispose() {
        // Tears down in this order: the performance CSV file, the scheduled perf task if any, the
        // viewer, both report frames, the helper's server binding and the licensing observer, then
        // the frame itself.
        Optional.ofNullable(getClientProperty(PerformanceWriter.class.getName())).ifPresent(pw -> ((PerformanceWriter)pw).close());
        
        this.perf.ifPresent(p -> p.cancel(true));
        getContent().dispose();
        
        if (dumpFrame != null) {
            dumpFrame.dispose();
        }
        
        if (jsonFrame != null) {
            jsonFrame.dispose();        
        }
        
        this.getHelper().setServer(null);
        LicensingManager.getDefault().deleteObserver(this);
        
        super.dispose();
    }

    @Override
    public WindowInfo getSerializationData() {
        // Captures the frame's layout, server and drawing location so a saved desktop can rebuild
        // it through setSerializationData.
        return new WindowInfo.LayoutWindowInfo(this);
    }

    @Override
    public void setSerializationData(WindowInfo data) {
        // Restores a saved window: the helper is reset to a clean, auto-updating glasspane before
        // the base class applies the layout.
        this.getHelper().setAutoUpdatingGlasspane(true);
        this.getHelper().clear();
        super.setSerializationData(data);
        // Only layout records carry a drawing. The record is kept until LoadListener clears it on
        // drawingLoaded.
        if (data instanceof WindowInfo.LayoutWindowInfo) {
            this.serializationData = (WindowInfo.LayoutWindowInfo) data;
            final String host = serializationData.getServer();

            // disabled until the drawing has loaded
            this.editModeCheckbox.setEnabled(false);

            // The listener is added before any target is set so the load's completion cannot
            // outrun it; the saved server name is resolved only after the drawing loads, and the
            // frame keeps its restored size.
            addPropertyChangeListener(new LoadListener(host, false));

            // A resolved local path is preferred; otherwise the stored URL is used, and when
            // neither exists no load is started.
            final Optional<Path> dependency = serializationData.resolve();

            if (dependency.isPresent()) {
                this.setTarget(dependency.get());
            } else {
                serializationData.url().ifPresent(this::setTarget);
            }
        }
    }   

    @Override
    public void accept(DesktopUtils.ServerState t) {
    if (t == DesktopUtils.ServerState.Online && !loaded) {
        getContent().setServer(getServer());
    }
    }
    
    public URL getTarget() {
        return this.target;
    }

    /**
     * Turns a filesystem path into a file: URL and loads it; a path that cannot be expressed as a
     * URL is logged and reported on this frame, and nothing is loaded.
     */
    public void setTarget(Path target) {
        try {
            setTarget(target.toFile().toURI().toURL());
        } catch (MalformedURLException ex) {
            LogMessageBuilder.create(Level.WARNING).context("DRAWING").error(ex).log();
            VisualLogBuilder.create().component(this).error(ex).message("Unable to interpret drawing path").log(Level.WARNING);
        }
    }
        
    /**
     * Starts loading a drawing. The Connecting state is skipped while the frame is iconified, and
     * the viewer's loader is sized to the desktop, falling back to 800x600 when no desktop is
     * available.
     */
    public void setTarget(URL target) {
        if (!this.isIcon()) {
            getHelper().setState(DesktopUtils.ServerState.Connecting);
        }

        this.getHelper().setAutoUpdatingGlasspane(true);
        this.target = target;

        final Drawing.Operation load = getContent().getLoader(target, Optional.ofNullable(GenesisFrame.getContext().getDesktop()).map(JDesktopPane::getSize).orElse(new Dimension(800, 600)));
        // On a load failure the frame finishes its loading state on the EDT and fires
        // drawingFailed, which any waiting LoadListener handles.
        load.exceptionally((e) -> {
            DesktopUtils.scheduleSwing(() -> {
                completeLoad();
                firePropertyChange("drawingFailed", null, e);
            });

            return null;
        });
        
        // When called on the EDT the load runs through the immediate service; from any other
        // thread, execute is queued onto the EDT with invokeLater.
        Executor executor = SwingUtilities.isEventDispatchThread() ? ExecutorServices.getDefault().getImmediateService() : SwingUtilities::invokeLater;

        CompletableFuture.runAsync(() -> load.execute(), executor);

        // UI
        final String title;

        // The title is the URL path, made native on Windows; for example "/C:/drawings/pump.g"
        // becomes "C:\drawings\pump.g", while a single "/" is left as it is.
        if (this.target == null) {
            title = "<no drawing>";
        } else {
            String path = this.target.getPath();

            if (DesktopUtils.isWindows() && path.length() > 1) {
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }

                path = path.replace('/', File.separatorChar);
            }

            title = path;
        }

        // The native title is stored first because titleFormatter builds the visible title from
        // it.
        this.setNativeTitle(title);
        this.updateTitle();
    }

    // sets the target from a filesystem path without reloading the drawing
    private void setSuperTarget(Path target) {
        try {
            this.target = target.toUri().toURL();
        } catch (MalformedURLException ex) {
        }
    }
    
    @Override
    public void setServer(GenesisServer server) {
        this.loaded = false;
        if (server == null) {
            getContent().setServer(server);
        }
        if (server != null && server.isOnline()) {
            this.loaded = true; 
            getContent().setServer(server);
        }
        this.getHelper().setServer(server);
        // Menu state follows the binding: Disconnect and Subscription Table need a server, while
        // Connect is offered only when none is set.
        this.disconnectItem.setEnabled(server != null);
        ((TableInternalPane.TableMenuItem) this.openTableMenuItem).setServer(server);
        this.openTableMenuItem.setEnabled(server != null);
        this.connectItem.setEnabled(server == null);
        super.setServer(server);
    }

    @Override
    public Supplier<String> titleFormatter() {
        // Builds the visible title in three steps: "*" for unsaved edits, server information with
        // "(<no server>)" as its fallback text, and then the connection suffix.
        return () -> appendConnectState(appendServerInfo(appendModifiedState(this.getNativeTitle()), "(<no server>)"));
    }

    protected String appendModifiedState(String title) {
        return this.isModified() ? title + "*" : title;
    }

    /**
     * Appends " <disconnected>" only when a server is set and online while the Connect item is
     * enabled; otherwise the title is returned unchanged.
     */
    protected String appendConnectState(String title) {
        String result = title;

        final GenesisServer server = this.getServer();

        if (server != null && server.isOnline()) {
            result = result + (connectItem.isEnabled() ? " <disconnected>" : "");
        }

        return result;
    }

    /**
     * Clears the loading state and enables the editing controls unless the drawing is read-only.
     */
    public void completeLoad() {
        getHelper().clear();
        
        // Save, Save As and the edit switch follow the read-only state each time a load finishes,
        // including after a failure.
        boolean readOnly = isReadonly();
        this.saveItem.setEnabled(!readOnly);
        this.saveAsItem.setEnabled(!readOnly);
        this.editModeCheckbox.setEnabled(!readOnly);
        
        update();
    }

    /**
     * Saves in place only for file: targets; a drawing loaded from any other protocol is not
     * written. The write runs through the immediate service and moves the target to the written
     * file.
     */
    public void saveDrawing() {
        final URL target = getTarget();
        
        if (target != null && target.getProtocol().equals("file")) {
            DesktopUtils.safely(() -> {
                saveDrawing(Paths.get(target.toURI()), ExecutorServices.getDefault().getImmediateService(), this::setSuperTarget, (Drawing ignored) -> {});
            });
        }
    }

    /**
     * 
     * @param target drawing path to save to
     * @param execution executor that runs the write
     * @param posteffect receives the drawing file being written
     * @param effect runs on the EDT after a successful write
     * @return the running save, or empty when nothing was saved
     */
    protected Optional<CompletableFuture<Void>> saveDrawing(Path target, Executor execution, Consumer<Path> posteffect, Consumer<Drawing> effect) {
        // Returns empty when target is null or the writer cannot be created. FileManager maps the
        // target to its drawing file, and edit mode is switched off and the viewer quieted before
        // writing begins.
        if (target != null) {
            final Path g = FileManager.getDefault().getDrawingFile(target);

            getContent().setEditMode(false);
            getContent().quiet();

            try {
                Drawing.Operation writer = getContent().getWriter(g);
                
                // Failures inside the write are reported on the EDT after quieting the viewer,
                // both to the log and visually on this frame.
                writer.exceptionally((failure) -> {
                    DesktopUtils.scheduleSwing(() -> {
                        quiet();
                        LoggingManager.getDefault().standard().log(Level.SEVERE, failure.getLocalizedMessage(), failure);
                        VisualLogBuilder.create().component(GlgDrawingInternalFrame.this).error(failure).message("Save Failure").log(Level.SEVERE);
                    });

                    return null;
                });
                
                // The viewer stays suspended for the whole write; the closeable is released only
                // after the modified flag is cleared and the effect has run on the EDT.
                final DesktopUtils.SafeCloseable sc = getContent().suspend();
                final Drawing.Operation only = writer;
                only.thenApply((drawing) -> {
                    setModified(false);
                    return drawing;
                }).thenAcceptAsync(effect, SwingUtilities::invokeLater).thenRun(() -> {
                    sc.close();
                });

                // follow-on
                posteffect.accept(g);

                // The caller chooses where execute runs; the returned future tracks only that
                // call, not the chained EDT effect.
                return Optional.of(CompletableFuture.runAsync(only::execute, execution));
            } catch (IllegalStateException | MalformedURLException ex) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                VisualLogBuilder.create().component(this).error(ex).message("Save Failure").log(Level.SEVERE);
            }
        }

        return Optional.empty();
    }
    
    @Override
    public final void setModified(boolean modified) {
        // Ignore until load completes (and ignore for read-only)
        if (getContent().isLoaded() && !isReadonly()) {
            this.changed = modified;

            SwingUtilities.invokeLater(this::updateTitle);
        }
    }

    @Override
    public boolean isModified() {
        // A read-only drawing never reports edits, whatever the backing flag holds.
        return isReadonly() ? false : this.changed;
    }

    /**
     * Subclasses can narrow the choices; handleChangedState indexes this array with the dialog's
     * answer, so the button order must match it.
     */
    protected SaveOptions[] getSaveOptions() {
        return SaveOptions.values();
    }

    @Override
    public boolean handleChangedState() {
        boolean result = false;

        if (isModified()) {
            URL target = getTarget();

            quiet();

            int answer = -1;
            final SaveOptions[] values = getSaveOptions();
            final boolean option = GlobalSettings.getBoolean("Drawing.promptToSaveOnClose");
            SaveOptions state = SaveOptions.Discard;
            
            if (option) {
                answer = JOptionPane.showOptionDialog(this, "The drawing has been modified. Save?", "Drawing \"" + target + "\" Has Changed", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, values, values[0]);

                // A dismissed dialog returns -1, which cancels the close; Discard matches no case
                // below and lets the close go ahead with the edits dropped.
                if (answer < 0) {
                    result = true;
                } else {
                    state = values[answer];
                }
            } else {
                state = SaveOptions.Save;
            }

            if (!result) {
                try {
                    // Save writes to getSaveAsPath, so a drawing loaded from a non-file URL is
                    // saved as tmp.g in the user data folder.
                    Path source = getSaveAsPath();

                    switch (state) {
                        case Save:
                            this.saveDrawing(source, ExecutorServices.getDefault().getImmediateService(), this::setSuperTarget, (Drawing ignored) -> {});
                            break;

                        case SaveAs:
                            // Cancelling the file chooser cancels the close.
                            File g = FileManager.getDefault().save(this, GlgDrawingInternalFrame.DRAWING_FILTER, source);

                            if (g != null) {
                                this.saveDrawing(FileManager.getDefault().getDrawingFile(g.toPath()), ExecutorServices.getDefault().getImmediateService(), this::setSuperTarget, (Drawing ignored) -> {});
                            } else {
                                result = true;
                            }

                            break;
                    }
                    
                } catch (Exception exc) {
                    // Any failure while choosing or starting the save is shown to the user and
                    // keeps the frame open.
                    LoggingManager.getDefault().standard().log(Level.SEVERE, exc.getLocalizedMessage(), exc);
                    JOptionPane.showMessageDialog(this, exc.getLocalizedMessage(),
                        "Save As Failure", JOptionPane.ERROR_MESSAGE);

                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public void preShutdown() {
        // Quiets the viewer before application shutdown.
        this.quiet();
    }

    /**
     * Quiets the drawing content.
     */
    public void quiet() {
        getContent().quiet();
    }
    
    public void refresh() {
        getContent().refresh();
    }
    
    public Optional<Set<String>> getPublicationNames() {
        return getContent().getPublicationNames();
    }

    /**
     * Gives subclasses access to the viewer listener, for example to mute an event through
     * suspend.
     */
    protected ViewerListener getViewerListener() {
        return viewListener;
    }

    @Override
    protected void doSubscriptions(ActionEvent ev) {
    }

    /**
     * Creates the viewer that hosts the drawing.
     *
     * @return the drawing viewer
     */
    @Override
    protected GlgViewer createContent() {
        return new GlgViewer(this);
    }

    /**
     * Always returns zero.
     */
    @Override
    protected int getPublicationCount() {
        return 0;
    }

    /**
     * The listener is registered before setTarget so the load's events cannot be missed. The
     * changed flag takes effect only if the viewer already reports a loaded drawing, because
     * setModified ignores calls before that.
     */
    public void loadDrawing(String serverName, URL url, boolean resize, boolean changed) {
        addPropertyChangeListener(new LoadListener(serverName, resize));
        setTarget(url);
        setModified(changed);
    }

    protected WindowHelper getHelper() {
        return this.helper;
    }

    /**
     * One-shot load handler: it removes itself on the first drawingLoaded or drawingFailed event.
     * host names the server to bind (blank means none), and resize packs the frame to the loaded
     * drawing.
     */
    private final class LoadListener implements PropertyChangeListener {
        private final String host;
        private final boolean resize;

        public LoadListener(String host, boolean resize) {
            this.host = host;
            this.resize = resize;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final String name = evt.getPropertyName();

            if (name != null) {
                // Captured up front; only the failure branch walks these Drawing menu items.
                final Component[] items = drawingMenu.getMenuComponents();
                
                switch (name) {
                    case "drawingLoaded":
                        GlgDrawingInternalFrame.this.removePropertyChangeListener(this);
                        serverMenu.setEnabled(true);
                        GlgDrawingInternalFrame.this.serializationData = null;

                        // Without a host the frame just finishes loading; otherwise the server is
                        // looked up by name or URL and bound through setServer.
                        if (ComponentUtils.isBlank(host)) {
                            completeLoad();
                        } else {
                            GlgDrawingInternalFrame.this.setServer(GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(host)));
                        }

                        if (resize) {
                            GlgDrawingInternalFrame.this.pack();
                        }
                        break;

                    // Even on failure a known server is bound, so connection state is kept for a
                    // later Reload or Open.
                    case "drawingFailed":
                        GlgDrawingInternalFrame.this.removePropertyChangeListener(this);
                        serverMenu.setEnabled(false);

                        if (!ComponentUtils.isBlank(host)) {
                            GlgDrawingInternalFrame.this.setServer(GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(host)));
                        }

                        // The edit switch is disabled after completeLoad because completeLoad
                        // turns it on for writable drawings. Turning off the auto-updating
                        // glasspane keeps the error message visible.
                        GlgDrawingInternalFrame.this.completeLoad();
                        GlgDrawingInternalFrame.this.editModeCheckbox.setEnabled(false);
                        GlgDrawingInternalFrame.this.getHelper().setAutoUpdatingGlasspane(false);
                        
                        // Every Drawing menu item without HINT_ENABLE_IGNORE is disabled, which
                        // leaves only Open... usable.
                        for (Component item : items) {
                            if (((JComponent)item).getClientProperty(HINT_ENABLE_IGNORE) == null) {
                                item.setEnabled(false);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Client-property key that exempts a Drawing menu item from being disabled after a failed
     * load.
     */
    static final String HINT_ENABLE_IGNORE = "hintEnableIgnore";

    @WindowSerialization(isSupported=false)
    static class BasicFrame extends DesktopUtils.TransientInternalFrame {
        private final JTextArea jta = new JTextArea();

        public BasicFrame(String title) {
            super(title);
            this.setSize(600, 700);

            final Container pane = getContentPane();

            this.jta.setEditable(false);
            this.jta.setFont(new Font("monospaced", Font.PLAIN, 12));
            pane.add(new JScrollPane(this.jta));
        }

        public void setText(String text) {
            this.jta.setText(text);
        }
    }

    /**
     * JSON drawing resources.
     */
    void json() {
        final GlgUtils.WidgetFormatter wf = new GlgUtils.WidgetFormatter(getContent().getContainer());

        if (jsonFrame == null) {
            this.jsonFrame = new BasicFrame(getTitle() + " JSON");
            
            this.jsonFrame.setLocation(this.getLocation());
            this.jsonFrame.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    GlgDrawingInternalFrame.this.jsonFrame = null;
                }
            });

            InternalFrameHost.findHostContext(this).add(jsonFrame);
        } else if (jsonFrame.isClosed()) {
            InternalFrameHost.findHostContext(this).add(jsonFrame);
        } else {
            jsonFrame.toFront();
        }

        this.jsonFrame.setText(JsonUtils.prettyPrint(wf.getJsonValue()));
    }

    /**
     * Complete resource dump.
     */
    void dump() {
        // The resource dump and the statistics report share the one dump window, whose title is
        // reset to the report shown.
        GlgUtils.WidgetFormatter wf = new GlgUtils.WidgetFormatter(getContent().getContainer());
        displayReport(wf.getResourceDump(), "(Resource Dump)");
    }
    
    /**
     * Publication statistics report.
     */
    void stats() {
        GlgUtils.WidgetFormatter wf = new GlgUtils.WidgetFormatter(getContent().getContainer());
        displayReport(wf.getStatsDump(), "(Publication Statistics)");
    }
    
    /**
     * Shows a report as CSV text in the dump frame.
     */
    void displayReport(GlgUtils.PropertyReport report, String name) {
        DesktopUtils.scheduleSwing(() -> {
            final StringWriter sw = new StringWriter();
            final CSVWriter csv = new CSVWriter(sw, ',', '\0');

            try {
                if (!report.isEmpty()) {
                    csv.writeNext(report.getFormatter().getHeader());
                    csv.writeAll(report.getReport());
                }
            } finally {
                try {
                    csv.close();
                } catch (IOException ex) {
                }
            }

            final String tabbed = sw.toString();
            
            // The dump window is reused on the same terms as the JSON window: created once,
            // re-added after closing while still referenced, otherwise brought to front.
            if (dumpFrame == null) {
                this.dumpFrame = new BasicFrame(getTitle() + " " + name);
                
                this.dumpFrame.setLocation(this.getLocation());
                this.dumpFrame.addInternalFrameListener(new InternalFrameAdapter() {
                    @Override
                    public void internalFrameClosed(InternalFrameEvent e) {
                        GlgDrawingInternalFrame.this.dumpFrame = null;
                    }
                });

                InternalFrameHost.findHostContext(this).add(dumpFrame);
            } else if (dumpFrame.isClosed()) {
                InternalFrameHost.findHostContext(this).add(dumpFrame);
            } else {
                dumpFrame.toFront();
            }

            dumpFrame.setTitle(getTitle() + " " + name);
            this.dumpFrame.setText(tabbed);
        });
    }

    /**
     * Formats milliseconds to one decimal place; for example 12.345 becomes "12.3".
     */
    final static DecimalFormat milliFormat = new DecimalFormat("0.0");
    
    /**
     * Severity maps to a level: SEVERE (1000) or above is "High", WARNING (900) or above is
     * "Moderate", anything lower, such as INFO (800), is "Low". The degradation line appears only
     * while the monitor is latched, and debug builds add the timer refresh interval.
     */
    void displayPerformance() {
        final GlgViewer.DurationMonitor dm = getContent().getMonitor();
        final int value = dm.getSeverity().intValue();
        final String header = dm.isLatched() ? "Performance Warning" : "Performance Info";
        final String level = value >= Level.SEVERE.intValue() ? "High" : value >= Level.WARNING.intValue() ? "Moderate" : "Low";
        final String prefix = dm.isLatched() ? level + "-level degradation detected\r\n" : "";
        final VisualLogBuilder vlb = VisualLogBuilder.create().frame(this);

        if (DesktopUtils.isDebug()) {
            vlb.message(getTitle(),
                    header,
                    prefix,
                    "Update avg " + milliFormat.format(dm.getAverage()) + "ms",
                    "Timer refresh " + TimerManager.getDefault().getMillis() + "ms");
        } else {
            vlb.message(getTitle(),
                    header + ":",
                    prefix,
                    "Updates averaging " + milliFormat.format(dm.getAverage()) + " milliseconds.");
        }

        vlb.log(Level.WARNING);
    }
    
    /**
     * Handles viewer events by name; each name can be muted through suspend. Names that were never
     * suspended count as enabled.
     */
    protected class ViewerListener implements PropertyChangeListener {
        private Map<String, Boolean> enabledState = Collections.synchronizedMap(new HashMap<String, Boolean>());
        
        /**
         * Mutes one event name until the returned closeable is closed, which enables it again.
         */
        public DesktopUtils.SafeCloseable suspend(final String event) {
            enabledState.put(event, false);
            
            return () -> enabledState.put(event, true);
        }
        
        /**
         * Limits the automatic performance popup to one per listener, so a drawing that stays slow
         * does not reopen it on every update.
         */
        private boolean performanceNotified = false;
        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            final String propertyName = evt.getPropertyName();

            if (null != propertyName && enabledState.getOrDefault(propertyName, true)) {
                switch (propertyName) {
                    // Any changed property value counts as an edit; setModified still ignores it
                    // until the drawing has loaded.
                    case "propertyValue":
                        GlgDrawingInternalFrame.this.setModified(true);
                        break;
                        
                    // Completes loading first, then re-fires on the frame so a pending
                    // LoadListener can bind the server and resize.
                    case "drawingLoaded":
                        GlgDrawingInternalFrame.this.completeLoad();
                        GlgDrawingInternalFrame.this.firePropertyChange("drawingLoaded", false, true);
                        break;
                        
                    // Runs on the EDT: it re-fires drawingLoaded as a change from true to false,
                    // then shows the failure on the glasspane. A CompletionException is unwrapped
                    // to its cause, so a wrapped FileNotFoundException logs "Could not find
                    // drawing".
                    case "drawingFailed":
                        DesktopUtils.scheduleSwing(() -> {
                            GlgDrawingInternalFrame.this.firePropertyChange("drawingLoaded", true, false);

                            final Throwable e0 = (Throwable) evt.getNewValue();
                            final URL target = getTarget();
                            Throwable e1 = e0;
                            
                            if (e0 instanceof CompletionException) {
                                Throwable t = e0.getCause();
                                
                                if (t != null) {
                                    e1 = t;
                                }
                            }
                            
                            if (e1 instanceof FileNotFoundException) {
                                LoggingManager.getDefault().standard().log(Level.WARNING, "Could not find drawing: {0}", target);
                                String message = "<html>Failed to load:&nbsp;&nbsp;" + target + "<br><br>" + e1.getLocalizedMessage();
                                GlgDrawingInternalFrame.this.getHelper().error(message);
                            } else {
                                LoggingManager.getDefault().standard().log(Level.WARNING, "Load failure for drawing: {0}", target);
                                String message = "<html>Failed to load:&nbsp;&nbsp;" + target + "<br><br>" + e1.getLocalizedMessage();
                                GlgDrawingInternalFrame.this.getHelper().error(message);
                            }
                        });
                        
                        break;

                    // Keeps the switch in step when the viewer changes edit mode itself, for
                    // example when a save turns it off.
                    case "editMode":
                        GlgDrawingInternalFrame.this.editModeCheckbox.setSelected(getContent().isEditMode());
                        break;

                    case "dataErrorOccurred":
                        DesktopUtils.scheduleSwing(() -> {
                            GlgDrawingInternalFrame.this.publicationIndicator.trigger();
                        });

                        break;

                    // Only a latched monitor acts: the performance indicator blinks when its
                    // button is not visible, and severity at SEVERE or above opens the popup once.
                    case "performanceUpdate":
                        final GlgViewer.DurationMonitor dm = (GlgViewer.DurationMonitor)evt.getNewValue();

                        if (dm.isLatched()) {
                            if (!GlgDrawingInternalFrame.this.performanceButton.isVisible()) {
                                DesktopUtils.scheduleSwing(() -> {
                                    GlgDrawingInternalFrame.this.performanceIndicator.trigger();
                                });
                            }

                            if (dm.getSeverity().intValue() >= Level.SEVERE.intValue()) {
                                if (!performanceNotified) {
                                    performanceNotified = true;

                                    displayPerformance();
                                }
                            }
                        }

                        break;

                    // Only a Disconnected publication state raises the publication indicator.
                    case "hintPublicationStateUpdate":
                        PublicationState state = ((PublicationConnectionEvent)evt.getNewValue()).getCurrent();
                        
                        if (state == PublicationState.Disconnected) {
                            triggerIndicator(state, true);
                        }
                        
                        break;
                }
            }
        }
        
        /**
         * Does nothing once the indicator is already blinking. With interruptions true, as the
         * only caller passes, it triggers unconditionally; with false it needs a server, an active
         * subscription and a Disconnected state.
         */
        void triggerIndicator(PublicationState state, boolean interruptions) {
            if (!GlgDrawingInternalFrame.this.publicationIndicator.isTriggered()) {
                GenesisServer server = GlgDrawingInternalFrame.this.getServer();
                
                // Two forms of interruption can exist with or without an active subscriber
                if ((interruptions || (server != null && getContent().isSubscribed())) && !GlgDrawingInternalFrame.this.publicationIndicator.isTriggered()) {
                    if (interruptions || state == PublicationState.Disconnected) {
                        DesktopUtils.scheduleSwing(() -> {
                            GlgDrawingInternalFrame.this.publicationIndicator.trigger();
                        });
                    }                    
                }
            }
        }
    }
    
    /**
     * Open... item tied to this frame and its server; it confirms before discarding edits.
     */
    private class ReOpenDrawingMenuItem extends OpenDrawingMenuItem {
        @Override
        public GlgDrawingInternalFrame getFrame() {
            return GlgDrawingInternalFrame.this;
        }

        @Override
        public GenesisServer getServer() {
            return GlgDrawingInternalFrame.this.getServer();
        }

        @Override
        protected void doDrawing(ActionEvent ev) {
            int answer = 0;
            
            if (GlgDrawingInternalFrame.this.isModified()) {
                WidgetEditorDialog nativeEditor = GlgDrawingInternalFrame.this.getContent().getOpenEditor();
                
                // The confirmation is parented on an open widget editor when there is one so it
                // appears above it; answer 0 is OK, and an unmodified drawing skips the prompt
                // with 0.
                answer = JOptionPane.showConfirmDialog(nativeEditor == null ? this : nativeEditor, "This drawing has been modified. Ok to discard changes?", "Drawing Changed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            }

            if (0 == answer) {
                doDrawingImpl(ev);        
                GlgDrawingInternalFrame.this.setModified(false);
            }
        }
        
        @Override
        protected void configureListeners(GlgDrawingInternalFrame dif, Path drawing) {
            final GenesisServer server = getServer();
            final String name = server == null ? null : server.getHostname();
            final boolean sameTarget = drawing.equals(GlgDrawingInternalFrame.this.getTarget());
            dif.addPropertyChangeListener(new LoadListener(name, !sameTarget));
        }
    }

    /**
     * Appends one CSV row per buffer-flush event while a drawing is present and its buffer count
     * is positive. The file is created lazily in the mv.perfmon.path directory; an empty or
     * missing directory, or an I/O error, disables the writer for good.
     */
    private class PerformanceWriter implements PropertyChangeListener, DesktopUtils.SafeCloseable {
        private long total = 0;
        private long iterations = 0;
        private CSVWriter writer = null;
        private boolean enabled = true;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (enabled) {
                final Drawing drawing = getContent().getDrawing();

                if (drawing != null) {
                    final GlgViewer.DurationMonitor dm = getContent().getMonitor();
                    final long n = getContent().getBufferCount();

                    if (n > 0) {
                        if (this.writer == null) {
                            final String base = DesktopUtils.getSystemProperty("mv.perfmon.path", "", str -> str);
                            final Path performance = Paths.get(base);

                            if (!base.isEmpty() && Files.exists(performance)) {
                                try {
                                    // The file name joins the drawing name,
                                    // "_performance_results_", the current epoch seconds and
                                    // ".csv", so each run gets its own file.
                                    writer = new CSVWriter(new FileWriter(performance.resolve(drawing.getDrawingName() + "_performance_results_" + Instant.now().getEpochSecond() + ".csv").toFile()));
                                    writer.writeNext(new String[] {
                                        "time",
                                        "iterations",
                                        "flush",
                                        "total_flushed",
                                        "duration_ms"
                                    });
                                } catch (IOException ex) {
                                    enabled = false;
                                    LogMessageBuilder.create(Level.WARNING).add(performance).operation("write").context("glgperformance").error(ex).log();
                                }
                            } else {
                                enabled = false;
                            }
                        }
                        
                        // iterations counts rows and total sums flushes; for example counts of 3
                        // then 5 give rows (1, 3, 3) and (2, 5, 8) in iterations, flush and
                        // total_flushed.
                        if (enabled) {
                            ++iterations;
                            total += n;
                            
                            writer.writeNext(new String[] {
                                Instant.now().toString(),
                                String.valueOf(iterations),
                                String.valueOf(n),
                                String.valueOf(total),
                                String.valueOf(milliFormat.format(dm.getLatest()))
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void close() {
            if (writer != null) {
                DesktopUtils.safely(writer::flush);
                DesktopUtils.safely(writer::close);
            }
        }        
    }
    
    /**
     * URL of the current drawing, null until setTarget; saves in place and Reload read it.
     */
    private URL target = null;

    private Optional<ScheduledFuture<?>> perf = Optional.empty();
    private GlgDrawingInternalFrame.BasicFrame dumpFrame = null;
    private GlgDrawingInternalFrame.BasicFrame jsonFrame = null;
    /**
     * True only when setServer bound an online server to the viewer; accept uses it to finish a
     * deferred binding.
     */
    private boolean loaded = false;
    /**
     * Backing flag for isModified; written only by setModified once the drawing has loaded.
     */
    private boolean changed = false;
    
    /**
     * Saved window record held from setSerializationData until the drawing finishes loading.
     */
    private WindowInfo.LayoutWindowInfo serializationData = null;
    /**
     * Drives the glasspane messages (loading, errors) and tracks the server shown for this frame.
     */
    private final WindowHelper helper = new WindowHelper.InternalFrameHelper(this, this);  
    private final ViewerListener viewListener = new ViewerListener();
    
    /**
     * Publication indicator button; it blinks on data errors and disconnections and opens the
     * statistics report when clicked.
     */
    private final javax.swing.JButton warningLogButton = new IndicatorButton();
    private final javax.swing.JButton performanceButton = new IndicatorButton(new javax.swing.ImageIcon(IndicatorButton.class.getResource("/com/sybero/desktop/resources/clock--exclamation.png")));

    private final BlinkDecorator publicationIndicator;
    private final BlinkDecorator performanceIndicator;
    
    // Menubar 
    private final List<Component> menuBarComponents = new LinkedList<>();
    
    protected final Action saveAction;
    
    protected final JMenuItem connectItem = new javax.swing.JMenuItem();
    protected final JMenuItem disconnectItem = new javax.swing.JMenuItem();
    protected final JMenu drawingMenu = new javax.swing.JMenu();
    protected final JCheckBox editModeCheckbox = new FlipSwitch();
    protected final JLabel editModeLabel = new javax.swing.JLabel();
    protected final JMenuBar menuBar = installMenuBar();
    protected final JMenuItem openItem = new ReOpenDrawingMenuItem();
    protected final JMenuItem openTableMenuItem = new TableInternalPane.TableMenuItem();
    protected final JMenuItem reloadItem = new javax.swing.JMenuItem();
    protected final JMenuItem saveAsItem = new javax.swing.JMenuItem();
    protected final JMenuItem saveItem = new javax.swing.JMenuItem();
    protected final JMenu serverMenu = new javax.swing.JMenu();
    protected final JMenuItem zoomItem = new javax.swing.JMenuItem();

    /**
     * Builds the Server menu (Connect, Disconnect, Subscription Table) and the Drawing menu (1:1
     * Zoom, Save, Save As, Reload, Open); Disconnect and the table start disabled until a server
     * is set.
     */
    private void initComponents() {
        this.editModeCheckbox.setText("Edit Mode");
        this.editModeCheckbox.setToolTipText("Enable/disable editing");
        this.editModeCheckbox.setFocusPainted(false);
        this.editModeCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        this.editModeCheckbox.setName("editModeCheckbox"); // NOI18N
        this.editModeCheckbox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doEdit(evt);
            }
        });

        this.editModeLabel.setName("editModeLabel"); // NOI18N

        this.menuBar.setName("menuBar"); // NOI18N

        this.serverMenu.setText("Server");
        this.serverMenu.setName("serverMenu"); // NOI18N

        this.connectItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-connect.png"))); // NOI18N
        this.connectItem.setText("Connect...");
        this.connectItem.setName("connectItem"); // NOI18N
        this.connectItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doConnect(evt);
            }
        });
        this.serverMenu.add(this.connectItem);

        this.disconnectItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-disconnect-prohibition.png"))); // NOI18N
        this.disconnectItem.setText("Disconnect");
        this.disconnectItem.setEnabled(false);
        this.disconnectItem.setName("disconnectItem"); // NOI18N
        this.disconnectItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDisconnect(evt);
            }
        });
        this.serverMenu.add(this.disconnectItem);

        this.openTableMenuItem.setText("Subscription Table...");
        this.openTableMenuItem.setToolTipText("Open Subscription Table");
        this.openTableMenuItem.setEnabled(false);
        this.openTableMenuItem.setName("openTableMenuItem"); // NOI18N
        this.serverMenu.add(this.openTableMenuItem);

        this.menuBar.add(this.serverMenu);

        this.drawingMenu.setText("Drawing");
        this.drawingMenu.setName("drawingMenu"); // NOI18N

        this.zoomItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/zoom_extend.png"))); // NOI18N
        this.zoomItem.setText("1:1 Zoom");
        this.zoomItem.setName("zoomItem"); // NOI18N
        this.zoomItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doResetZoom(evt);
            }
        });
        this.drawingMenu.add(this.zoomItem);

        this.saveItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk.png"))); // NOI18N
        this.saveItem.setText("Save");
        this.saveItem.setName("saveItem"); // NOI18N
        this.saveItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSave(evt);
            }
        });
        this.drawingMenu.add(this.saveItem);

        this.saveAsItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/disk-rename.png"))); // NOI18N
        this.saveAsItem.setText("Save As...");
        this.saveAsItem.setName("saveAsItem"); // NOI18N
        this.saveAsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSaveAs(evt);
            }
        });
        this.drawingMenu.add(this.saveAsItem);

        this.reloadItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/arrow-circle-double.png"))); // NOI18N
        this.reloadItem.setText("Reload");
        this.reloadItem.setName("reloadItem"); // NOI18N
        this.reloadItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doReload(evt);
            }
        });
        this.drawingMenu.add(this.reloadItem);

        this.openItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/layout.png"))); // NOI18N
        this.openItem.setText("Open...");
        this.openItem.setName("openItem"); // NOI18N
        this.drawingMenu.add(this.openItem);

        this.menuBar.add(this.drawingMenu);

        this.setJMenuBar(this.menuBar);
    }

    /**
     * With a server already set, it is simply re-applied; otherwise the user picks from the known
     * servers, and cancelling leaves the frame without a server.
     */
    private void doConnect(ActionEvent evt) {
        GenesisServer server = getServer();

        if (server == null) {
            Collection<GenesisServer> connections = GenesisServerManager.getDefault().getServers();
            
            WidgetEditorDialog nativeEditor = getContent().getOpenEditor();
            Object selected = JOptionPane.showInputDialog(nativeEditor == null ? this : nativeEditor, "Hostname", "Select a Server", JOptionPane.QUESTION_MESSAGE, this.getFrameIcon(), connections.toArray(), null);
            
            if (selected != null) {
                server = (GenesisServer)selected;
            }
        }

        setServer(server);
    }

    private void doDisconnect(ActionEvent evt) {
        // Stops viewer updates before unbinding the server.
        this.getContent().setUpdating(false);
        this.setServer(null);
    }

    private void doSave(ActionEvent evt) {
        this.saveDrawing();
    }

    /**
     * An existing file is overwritten only after OK. The write runs on the general service, and
     * its EDT effect reloads the written file in this frame with a fresh LoadListener for the
     * current host.
     */
    private void doSaveAs(ActionEvent evt) {
        WidgetEditorDialog nativeEditor = getContent().getOpenEditor();
        File g = FileManager.getDefault().save(nativeEditor == null ? this : nativeEditor, GlgDrawingInternalFrame.DRAWING_FILTER, getSaveAsPath());

        if (g != null) {
            if (g.exists()) {
                int answer = JOptionPane.showConfirmDialog(this, "File already exists, do you want to overwrite?", "File Exists", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                if (0 != answer) {
                    g = null;
                }
            }

            if (g != null) {
                this.saveDrawing(g.toPath(), ExecutorServices.getDefault().getService(), (drawing) -> {}, (drawing) -> {
                    // runs on the UI thread
                    quiet();
                    
                    final GenesisServer server = getServer();
                    final String host = server == null ? null : server.getHostname();

                    // disabled until the drawing has loaded
                    editModeCheckbox.setEnabled(false);

                    addPropertyChangeListener(new LoadListener(host, false));
                    setTarget(drawing.getPath());
                });
            }
        }
    }

    /**
     * Falls back to tmp.g in the user data folder unless the target is a file: URL; for example an
     * http drawing is offered as that tmp.g.
     */
    protected Path getSaveAsPath() {
        final URL target = getTarget();
        Path source = FileManager.getDefault().getUserDataPath().resolve("tmp.g");

        if (target != null && target.getProtocol().equals("file")) {
            try {
                source = Paths.get(target.toURI());
            } catch (URISyntaxException ex) {
            }
        }

        return source;
    }

    private void doResetZoom(ActionEvent evt) {
        // Counts as an edit so the reset viewport is offered for saving.
        getContent().getViewport().SetZoom(null, 'n', 0.0);
        this.setModified(true);
    }

    /**
     * After confirmation, reloads the same URL with a LoadListener for the current host, and
     * clears the edit flag.
     */
    private void doReload(ActionEvent evt) {
        int answer = 0;

        if (isModified()) {
            WidgetEditorDialog nativeEditor = getContent().getOpenEditor();
            
            answer = JOptionPane.showConfirmDialog(nativeEditor == null ? this : nativeEditor, "This drawing has been modified. Ok to discard changes?", "Drawing Changed", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        }

        if (0 == answer) {
            // disabled until the drawing has loaded
            this.editModeCheckbox.setEnabled(false);
            final GenesisServer server = getServer();
            final String host = server == null ? null : server.getHostname();

            addPropertyChangeListener(new LoadListener(host, false));
            setTarget(getTarget());
            this.setModified(false);   
        }
    }

    private void doEdit(ActionEvent evt) {
        // Pushes the switch state into the viewer, whose editMode event then confirms it through
        // ViewerListener.
        final boolean selected = this.editModeCheckbox.isSelected();
        getContent().setEditMode(selected);
    }
}
