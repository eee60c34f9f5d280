/*
 * Hosts a real-time chart drawing in an internal frame and plots a server's publications on it.
 * open sizes a frame to half the desktop and gives it a DrawingWindowInfo carrying the requested
 * publication names and an auto scale hint. setSerializationData copies these into client
 * properties and registers a listener that, once "drawingLoaded" turns true, loads those
 * publications into the "RTChart" widget. The frame starts non-saveable: subscribing is required,
 * the save, open, zoom, reload and edit controls are hidden, and a fixed title is shown. A
 * successful save makes it saveable. Menu bar Pause and Clear buttons act on the chart, and the
 * Subscriptions item changes the charted publications through a dialog.
 */
package com.sybero.desktop.glg;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.config.EnumManager;
import com.sybero.desktop.glg.widgets.RealtimeChartComponent;
import com.sybero.desktop.glg.widgets.WidgetContainer;
import com.sybero.desktop.naps.PublicationSelectionPanel;
import com.sybero.desktop.naps.PublicationSelections;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.FlipSwitch;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.LicenseConstrainedMenuItem;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * <p>
 * Java wrapper for an Internal Frame containing an ichart.g drawing
 * </p>
 */
@WindowSerialization(isSupported=true)
public class SimpleGlgChartInternalFrame extends GlgDrawingInternalFrame {

    /**
     * Client property holding the chart's auto scale mode (an EnumManager.AutoScale value)
     */
    public static final String HINT_AUTO_SCALE   = "hintAutoScale";

    /**
     * Base title used while the chart is not saveable; titleFormatter decorates it with modified,
     * server and connect state.
     */
    public static final String TITLE = "Subscription Real-Time Chart";
    /**
     * Client property holding a collection of publication names to load once the drawing is ready;
     * null leaves load with nothing to do.
     */
    public static final String HINT_PUBLICATIONS = "hintPublicationNames";

    /**
     * Creates an internal frame around an ichart.g drawing
     * @param server Server config for this drawing
     * @param publication_names List of publications that should be charted
     * @return An internal frame containing a GlgViewer on ichart.g
     */
    public static GlgDrawingInternalFrame open(GenesisServer server, String... publication_names) {
        SimpleGlgChartInternalFrame frame = CachedPositioningHandler.getDefault().newInstance(new SimpleGlgChartInternalFrame());
        GenesisFrame application = (GenesisFrame) GenesisFrame.getContext();
        JDesktopPane desktop = (JDesktopPane)application.getDesktop();
        Dimension desktopSize = desktop.getSize();
        // Truncating casts, so a 1600x901 desktop gives an 800x450 frame.
        frame.setSize(new Dimension((int)(desktopSize.getWidth()*.5), (int)(desktopSize.getHeight()*.5)));

        // The hostname is null when no server is given; chartURL resolves the bundled ichart.g
        // resource.
        WindowInfo.DrawingWindowInfo info = new WindowInfo.DrawingWindowInfo(server == null ? null : server.getHostname(), chartURL());
        // Called with only a server, as ChartMenuItem does, the varargs array is empty, so an
        // empty request list is stored.
        info.setRequestedPublications(Arrays.asList(publication_names));
        info.setValue(HINT_AUTO_SCALE, EnumManager.AutoScale.ScaleVisible);
        if(server != null)
            frame.setServer(server);

        // Stores the hints as client properties and registers the load listener, so the chart
        // fills in after the drawing loads.
        frame.setSerializationData(info);

        return frame;
    }

    /**
     * Class.getResource returns null if the drawing is not on the classpath.
     */
    private static URL chartURL() { return SimpleGlgChartInternalFrame.class.getResource("/com/sybero/desktop/glg/drawings/ichart.g"); }

    /**
     * Stays false until a save completes; it switches title, serialization, save path and menu
     * visibility.
     */
    private boolean saveable = false;

    private final JMenu configMenu = new JMenu();

    private final JMenuItem subscriptionConfigureItem  = new MenuManager.JMenuItemEx();

    private final FlipSwitch pauseButton;
    private final JButton clearButton = new JButton();


    /**
     * Creates new form SimpleGlgChartInternalFrame
     */
    public SimpleGlgChartInternalFrame() {
        // Required only while the chart is not saveable; setSaveable(true) clears it.
        this.setSubscribingRequired(true);
        // *** starts out as a non-saveable chart
        setSaveable(false);

        configMenu.setText("Configure");
        configMenu.setName("configMenu");

        subscriptionConfigureItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png"))); // NOI18N
        subscriptionConfigureItem.setText("Subscriptions");
        subscriptionConfigureItem.setName("subscriptionConfigureItem");
        subscriptionConfigureItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSubscriptions(evt);
            }
        });
        configMenu.add(subscriptionConfigureItem);

        pauseButton = new FlipSwitch();
        pauseButton.setSelected(false);
        pauseButton.setMargin(new Insets(0,0,0,0));
        pauseButton.setName("pauseButton"); // NOI18N
        pauseButton.getDecorator().setText("Pause", "Pause", "Resume Display", "Pause Display");
        pauseButton.setHorizontalTextPosition(SwingConstants.LEFT);
        pauseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doPause(evt);
            }
        });

        clearButton.setToolTipText("Clear chart plots");
        clearButton.setBorderPainted(false);
        clearButton.setContentAreaFilled(false);
        clearButton.setFocusPainted(false);
        clearButton.setFocusable(false);
        clearButton.setHorizontalTextPosition(SwingConstants.LEADING);
        clearButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        clearButton.setName("clearButton");
        clearButton.setIcon(DesktopUtils.scale(ResourceUtils.sweep, new Dimension(22,22)));

        // Keeps Clear disabled while the pause switch is selected.
        pauseButton.addActionListener((e)->{
            clearButton.setEnabled(!pauseButton.isSelected());
        });
        // Does nothing when the chart widget cannot be found yet.
        clearButton.addActionListener((e)->{chart().ifPresent(RealtimeChartComponent::clear);});
    }

    @Override
    public WindowInfo getSerializationData() {

        WindowInfo info;
        // A saved chart serializes with its class set to GlgDrawingInternalFrame. An unsaved one
        // serializes a DrawingWindowInfo built from this frame, which setSerializationData here
        // reads back.
        if(saveable) {
            info = super.getSerializationData();
            info.setClass(GlgDrawingInternalFrame.class);
        }
        else
            info = new WindowInfo.DrawingWindowInfo(this);

        return info;
    }

    public void setSerializationData(WindowInfo windowInfo) {
        // The value may be null; load then skips setting auto scale.
        putClientProperty(HINT_AUTO_SCALE, windowInfo.getValue(HINT_AUTO_SCALE));

        if(windowInfo instanceof WindowInfo.DrawingWindowInfo) {
            putClientProperty(HINT_PUBLICATIONS, ((WindowInfo.DrawingWindowInfo)windowInfo).getRequestedPublications());
            // The listener removes itself after the first true "drawingLoaded" event, so
            // publications load once per registration.
            addPropertyChangeListener("drawingLoaded", new LoadListener(this));
        }
        else {
            // Any other WindowInfo type clears the publication hint, so publications() is empty
            // and load does nothing.
            putClientProperty(HINT_PUBLICATIONS, null);
        }

        super.setSerializationData(windowInfo);
    }

    @Override
    protected Path getSaveAsPath() {
        // Unsaved charts point Save As at the user data folder.
        return saveable ? super.getSaveAsPath() : FileManager.getDefault().getUserDataPath();
    }

    @Override
    protected void installStandardMenus() {
        // Does not call super, so Configure is the only menu this method adds.
        menuBar.add(configMenu);
    }

    @Override
    protected void installDynamicMenubarItems() {
        menuBar.add(pauseButton);
        menuBar.add(spacer(15));
        menuBar.add(clearButton);
    }

    @Override
    public void setTarget(Path target) {
        // Runs on the Swing thread: switching the target un-pauses both the switch and the chart
        // before super.setTarget.
        DesktopUtils.executeSwing(()->{
            pauseButton.setSelected(false);
            chart().ifPresent((c)-> c.setPaused(false));
        });

        super.setTarget(target);
    }

    @Override
    public Supplier<String> titleFormatter() {
        // Evaluated on every call, so the title follows the saveable flag; with no server the text
        // "(<no server>)" is used.
        return ()-> saveable ? super.titleFormatter().get() : appendConnectState(appendServerInfo(appendModifiedState(TITLE), "(<no server>)"));
    }

    @Override
    protected Optional<CompletableFuture<Void>> saveDrawing(Path target, Executor executor, Consumer<Path> posteffect, Consumer<Drawing> effect) {

        Optional<CompletableFuture<Void>> saved = super.saveDrawing(target, executor, posteffect, effect);

        // Acts only when super started a save. The paused look is dropped during the save, then
        // restored on the Swing thread after it completes, together with becoming saveable and
        // updating the title.
        if(saved.isPresent()) {
            chart().ifPresent((c)->{
                if(c.isPaused())
                    SwingUtilities.invokeLater(()->c.setPausedLAF(false));
            });

            saved = Optional.of(saved.get().thenRunAsync(()->{
                setSaveable(true);
                updateTitle();
                chart().ifPresent((c)->{
                    if(c.isPaused())
                        c.setPausedLAF(true);
                });
            }, SwingUtilities::invokeLater));
        }

        return saved;
    }

    /**
     * Passing false does not turn subscribing back on; the constructor calls this while
     * subscribing is already required.
     */
    private void setSaveable(boolean saveable) {
        this.saveable = saveable;

        if(saveable)
            setSubscribingRequired(false);

        saveAction.setEnabled(saveable);
        saveItem.setVisible(saveable);
        zoomItem.setVisible(saveable);
        openItem.setVisible(saveable);
        reloadItem.setVisible(saveable);
        editModeLabel.setVisible(saveable);
        editModeCheckbox.setVisible(saveable);
    }

    @Override
    protected void doSubscriptions(ActionEvent evt) {

        GenesisServer server = getServer();

        // Without a server the dialog is not shown.
        if(server != null) {

            PublicationSelectionPanel p = new PublicationSelectionPanel(true,false);
            p.setServers(server);

            PublicationSelections currently_chartingPSes = new PublicationSelections(server);
            // Names the frame reports now; used to fill the panel and later to detect whether the
            // user changed anything.
            List<String> currently_chartingPs = new ArrayList<>(getPublicationNames().orElse(Collections.emptySet()));
            currently_chartingPSes.addNames(currently_chartingPs);

            final PublicationSelections all_charable = new PublicationSelections(server);
            final LinkedList<String> correctly_chartingPs = new LinkedList<>();
            // Names reported by the drawing content, given to the panel as its selections.
            getContent().getPublicationNames().ifPresent(correctly_chartingPs::addAll);

            all_charable.addNames(correctly_chartingPs);

            p.reload(currently_chartingPSes);
            p.setSelections(all_charable);

            OkCancelDialog ok_cancel = new OkCancelDialog<>(this, p);
            ok_cancel.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            ok_cancel.setSize(600, 600);
            ok_cancel.setTitle("Configure Subscriptions");
            ok_cancel.setLocationRelativeTo(this);

            // Only a dialog result of OK_OPTION applies the new selection.
            if(JOptionPane.OK_OPTION == ok_cancel.showDialog()) {
                List<String> chart_these = p.getSelections(getServer()).getNames();

                // Compares as sets, ignoring order and duplicates: [A,B] against [B,A] matches, so
                // the plots are not reloaded.
                if(!(chart_these.containsAll(currently_chartingPs) && currently_chartingPs.containsAll(chart_these))) {
                    chart().ifPresent((c)->{
                        PublicationPlotLoader loader = new PublicationPlotLoader(c);
                        // Passes the loader a callback that suspends the viewer listener's
                        // "propertyValue" handling.
                        loader.suspend(()->getViewerListener().suspend("propertyValue"));
                        loader.load(chart_these);
                        refresh();
                    });
                }

                // Runs on every OK, even if the selection did not change.
                update();
            }
        }
    }

    @Override
    protected int getPublicationCount() {

        // A wrapper holds the count because the lambdas below cannot assign a local variable.
        DesktopUtils.Wrapper<Integer> i = new DesktopUtils.Wrapper<>();
        i.accept(0);

        chart().ifPresent((c)->{
            c.getPlots().forEach(((p)->{
                        // Counts plots whose ValueEntryPoint resource exists and has a publication
                        // configured; three plots with two configured give 2.
                        Optional.ofNullable(p.getResourceProperty("ValueEntryPoint")).ifPresent((ep)->{
                            if(ep.isPublicationConfigured())
                                i.accept(i.get() + 1);
                        });
                    })
            );
        });

        return i.get();
    }

    @Override
    protected void update() {
        super.update();
        boolean has = getPublicationCount() > 0;

        // With no publications left, the helper is cleared.
        if(!has)
            getHelper().clear();

        // pauseButton is null if update runs before this constructor assigns it, hence the
        // Optional; Pause is enabled only while a publication is charted.
        Optional.ofNullable(pauseButton).ifPresent((b)->b.setEnabled(has));
    }

    @Override
    protected SaveOptions[] getSaveOptions() {
        // Only Save As and Discard are offered; an unsaved chart has no file to save to in place.
        return new  SaveOptions[] {SaveOptions.SaveAs, SaveOptions.Discard};
    }

    private void load() {
        publications().ifPresent((pubs)->{
            // Deferred to the Swing thread. Auto scale from the hint is applied to the loader
            // before the plots are loaded.
            DesktopUtils.scheduleSwing(()->{
                chart().ifPresent((c)->{
                    PublicationPlotLoader loader = new PublicationPlotLoader(c);
                    Optional.ofNullable(getClientProperty(HINT_AUTO_SCALE)).ifPresent((v)->{
                        loader.autoscale((EnumManager.AutoScale)v);
                    });
                    loader.suspend(()->getViewerListener().suspend("propertyValue"));
                    loader.load(pubs);
                });
            });
        });
    }

    private void doPause(final ActionEvent evt) {
        // Toggles the chart's own paused state rather than reading the switch, so the two can
        // differ if the chart is paused elsewhere.
        chart().ifPresent((c)->c.setPaused(!c.isPaused()));
    }


    private Optional<String[]> publications() {
        // Unchecked cast of the client property; the collection is copied into an array for
        // PublicationPlotLoader.load.
        Collection<String> p = (Collection<String>)getClientProperty(HINT_PUBLICATIONS);
        return Optional.ofNullable(p == null ? null : p.toArray(new String[0]));
    }

    private Optional<RealtimeChartComponent> chart() {
        Optional<RealtimeChartComponent> o = Optional.empty();

        WidgetContainer container = getContent().getContainer();

        // The container is null before the drawing exists, and findWidget may return null, so both
        // give an empty result.
        if(container != null)
            o = Optional.ofNullable((RealtimeChartComponent) container.findWidget("RTChart"));

        return o;
    }

    private class LoadListener implements PropertyChangeListener {

        private final SimpleGlgChartInternalFrame frame;

        public LoadListener(SimpleGlgChartInternalFrame frame) {
            super();
            this.frame = frame;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // A false value is ignored and the listener stays registered.
            if((Boolean)evt.getNewValue()) {
                frame.load();
                // Removed after loading so later reloads of the drawing do not load the
                // publications again.
                frame.removePropertyChangeListener("drawingLoaded", this);
                frame.update();
            }
        }
    }

    public static class ChartMenuItem extends LicenseConstrainedMenuItem
    {
        /**
         * May stay null; open then builds a chart with no server.
         */
        private GenesisServer server = null;

        public ChartMenuItem() {
            super("Subscription Real-Time Chart", new ImageIcon(ChartMenuItem.class.getResource("/com/sybero/desktop/resources/table.png")));
            this.addActionListener((evt)->doSubscriptionTable(evt));
        }

        public ChartMenuItem(GenesisServer server) {
            this();
            setServer(server);
        }

        public GenesisServer getServer() {
            return server;
        }

        public void setServer(GenesisServer server) {
            this.server = server;
        }

        private void doSubscriptionTable(final java.awt.event.ActionEvent evt) {

            // Opens with no requested publications; the user picks them later through Configure >
            // Subscriptions.
            GlgDrawingInternalFrame frame = SimpleGlgChartInternalFrame.open(getServer());
            frame.setVisible(true);
            InternalFrameHost.findHostContext(this).add(frame);

            // A vetoed selection is ignored; the frame stays added and visible.
            try {
                frame.setSelected(true);
                frame.moveToFront();
            }
            catch (PropertyVetoException e) {}
        }
    }
}
