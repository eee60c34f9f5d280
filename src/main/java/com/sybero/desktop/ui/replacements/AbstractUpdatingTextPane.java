/*
 * Base for an internal-frame text display tied to one server at a time. setServer moves a
 * property-change listener from the old server to the new one, redraws through the subclass's
 * updateText, retitles the frame and enables or disables the controls. Closing the frame detaches
 * the listener and blanks the text. Server events reach the pane through
 * SwingPropertyChangeDelegate, which here forwards them on the calling thread. A pause switch
 * stops automatic redraws and shows a Refresh button for manual ones. Restored window data finds
 * its server by hostname asynchronously.
 */
package com.sybero.desktop.ui.replacements;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.ui.AbstractTextDisplayPane;
import com.sybero.desktop.ui.FlipSwitch;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonValue;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.text.JTextComponent;

public abstract class AbstractUpdatingTextPane<T extends JTextComponent>
        extends AbstractTextDisplayPane<T>
        implements ServerContext
        , PropertyChangeListener
        , Consumer<DesktopUtils.ServerState> {

    protected final FlipSwitch pauseButton = new FlipSwitch();
    protected final JButton refreshButton = new JButton("Refresh");

    protected final WindowHelper helper;
    /**
     * This wrapper around the pane is what gets registered on servers, so setServer and close
     * remove the delegate rather than the pane.
     */
    private final SwingPropertyChangeDelegate delegate = new SwingPropertyChangeDelegate(this);

    private GenesisServer server = null;

    public AbstractUpdatingTextPane() {
        super();

        // setSerializationData clears this helper, setServer points it at the current server, and
        // close resets it to null.
        helper = new WindowHelper.InternalFrameHelper(this, this);

        // Starts unpaused; doDynamic reacts to each later toggle.
        pauseButton.setSelected(false);
        pauseButton.addActionListener(this::doDynamic);
        pauseButton.setMargin(new Insets(0, 0, 0, 0));
        pauseButton.setName("pauseButton");
        pauseButton.getDecorator().setText("Pause", "Pause", "Resume Display", "Pause Display");
        pauseButton.setHorizontalTextPosition(SwingConstants.LEFT);// places the text to the left of the indicator.
        pauseButton.setName("pauseButton");

        refreshButton.addActionListener(this::doRefresh);

        ComponentUtils.fixSize(clearButton.getPreferredSize(), new JComponent[]{refreshButton});

        setSize(600, 600);

        // updates are delivered directly on the calling thread
        delegate.setQueueing(false);

        // Closing the frame detaches the server listener and blanks the text, while the server
        // field itself stays set.
        this.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                close();
            }
        });
    }

    @Override
    public void accept(DesktopUtils.ServerState state) {
        // intentionally empty by default
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        // Only the serverDispose event is acted on; every other property name has no effect here.
        if ("serverDispose".equals(pce.getPropertyName())) {
            getServer().removePropertyChangeListener(this);
        }
    }

    @Override
    public void setSerializationData(final WindowInfo serialized) {
        helper.clear();

        super.setSerializationData(serialized);

        final String _hostname = serialized.getHostname();
        // The server is attached only when the asynchronous lookup completes, so setServer may run
        // later than this method returns.
        GenesisServerManager.getDefault().findAsync(GenesisServerManager.LookupOptions.byNameOrURL(_hostname))
                .thenAccept(gs -> setServer(gs));
    }

    @Override
    public Supplier<String> titleFormatter() {
        // The supplier reads the server each time it is called, so the title follows later
        // setServer calls. A base title T becomes "T (<no server>)", or T followed by the server's
        // short form in parentheses.
        return () -> {
            final GenesisServer _server = getServer();
            return super.titleFormatter().get() +
                    (_server == null ? " (<no server>)" : " (" + _server.toStringShort() + ")");
        };
    }

    @Override
    public GenesisServer getServer() {
        return server;
    }

    @Override
    public void setServer(GenesisServer server) {
        // The old server is captured first so its listener can be removed and it can be reported
        // as the old value of the change event.
        final GenesisServer _old = getServer();
        if (_old != null) {
            _old.removePropertyChangeListener(delegate);
        }

        this.server = server;

        helper.setServer(server);

        // A null server clears the text. Otherwise the pane subscribes and draws once immediately,
        // whatever the pause switch shows.
        if (server == null) {
            setText("");
        } else {
            server.addPropertyChangeListener(delegate);
            updateText();
        }

        updateTitle();

        clearButton.setEnabled(server != null);
        pauseButton.setEnabled(server != null);

        // notify listeners of the server change on the Swing thread
        DesktopUtils.scheduleSwing(() -> firePropertyChange("propertyContextualServerInstance", _old, server));
    }

    private JMenuItem openServerWindowMenuItem = null;

    @Override
    public synchronized Optional<JMenuItem> openServerWindowMenu() {
        if (openServerWindowMenuItem == null)
            openServerWindowMenuItem = createMenu();

        return Optional.of(openServerWindowMenuItem);
    }

    @Override
    public synchronized List<JMenuItem> menus() {
        // Returns a new list: the inherited items followed by the server-window item.
        final LinkedList<JMenuItem> _items = new LinkedList<>(super.menus());
        openServerWindowMenu().ifPresent(_items::add);
        return _items;
    }

    protected void close() {
        final GenesisServer _server = getServer();
        if (_server != null) {
            _server.removePropertyChangeListener(delegate);
        }
        helper.setServer(null);

        setText("");
    }

    protected abstract void updateText();

    // <editor-fold desc="DynamicUpdate Functionality">
    protected void doDynamic(ActionEvent ae) {
        // Selected means paused. The Refresh button is visible only while paused, and resuming
        // redraws at once.
        final boolean _paused = pauseButton.isSelected();

        refreshButton.setVisible(_paused);

        if (_paused == false)
            updateText();
    }

    protected void doRefresh(ActionEvent ae) {
        updateText();
    }
    // </editor-fold>

    // <editor-fold desc="WindowInfo Class">
    public static abstract class TextWindowInfo extends WindowInfo {

        private static final long serialVersionUID = 975519358742198801L;

        public TextWindowInfo(JsonValue inputSerialized) throws JsonSerializationException {
            super(inputSerialized);
        }

        public TextWindowInfo(AbstractUpdatingTextPane<?> tableInternalPane) {
            super(tableInternalPane);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Swing thread dispatch helper">
    static class SwingPropertyChangeDelegate implements PropertyChangeListener {

        /**
         * Queueing is on by default; AbstractUpdatingTextPane turns it off.
         */
        private boolean queueing = true;
        private final PropertyChangeListener delegate;

        public SwingPropertyChangeDelegate(PropertyChangeListener delegate) {
            this.delegate = delegate;
        }

        public boolean isQueueing() {
            return queueing;
        }

        public void setQueueing(boolean _queueing) {
            this.queueing = _queueing;
        }

        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            // Events are posted with invokeLater only when queueing is on and the caller is off
            // the event thread; otherwise the wrapped listener runs on the caller's thread.
            if (isQueueing() && !SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(() -> delegate.propertyChange(pce));
            } else {
                delegate.propertyChange(pce);
            }
        }
    }
    // </editor-fold>

}
