/*
 * Displays a server's log text in a read-only text area with find, pause, refresh and clear
 * controls. The server fires "logContents" events, which reach updateImpl unless the pane is
 * paused. updateImpl redraws the text only when CachedLog reports a change, turns a few HTML
 * entities into characters, and shows when the log was retrieved. While live, the pane holds a
 * reservation on the server's log handler; while paused it drops it. Refresh and clear run
 * asynchronously, then re-enable buttons on the Swing event thread through restoreButtons.
 */
package com.sybero.desktop.ui.replacements;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.MarkedPanel;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.menus.ServerMenuManager;
import com.sybero.desktop.ui.search.FindPanel;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.PageHandler;
import com.sybero.desktop.util.TimeUtils;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@WindowSerialization(isSupported = true)
public class ServerLogPane extends AbstractUpdatingTextPane<JTextArea> implements MarkedPanel.MarkingSupport{
    private final JTextArea text = new JTextArea();
    /**
     * Captured before any pause colouring, so unpausing can put the original background back.
     */
    private final Color textAreaColor = text.getBackground();
    private final JLabel ageLabel = new JLabel();
    private final PropertyChangeListener fontListener;
    /**
     * Rebuilt for each server in setServer and disposed on server change or pane disposal.
     */
    private ServerMenuManager serverMenuMgr = null;
    private final CachedLog logCache = new CachedLog();
    private static final String NO_LOG_RETRIEVED = "<No Log Retrieved>";
    /**
     * Runs during field initialisation, before the constructor body, which then fills this bar.
     */
    private final JMenuBar menuBar = installMenuBar();

    public ServerLogPane() {
        text.setEditable(false);
        setNativeTitle("Log Display");
        updateTitle();
        setJMenuBar(menuBar);
        
        // The cast relies on the inherited searchPanel being a FindPanel.
        FindPanel findPanel = (FindPanel)searchPanel;
        ComponentUtils.fixSize(new Dimension(350, 22), new JComponent[]{findPanel});
        findPanel.setCaseVisible(true);
        findPanel.setCloseable(false);
        findPanel.setCaseSensitive(false);
        menuBar.add(findPanel);
        menuBar.add(Box.createHorizontalGlue());
        
        // Stays disabled until restoreButtons finds an online server.
        pauseButton.setEnabled(false);
        menuBar.add(pauseButton);
        HamburgerMenu hamburgerMenu = getHamburgerMenu();
        hamburgerMenu.add(createFind());
        hamburgerMenu.addSeparator();

        JButton hamburgerButton = hamburgerMenu.getHamburgerButton();
        menuBar.add(hamburgerButton);
        menuBar.add(Box.createRigidArea(new Dimension(2, 0)));
        
        AbstractAction escapeAction = new AbstractAction("escapeClears") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Collapses any selection to the caret position and empties the find field, so
                // Escape undoes a search highlight without moving the caret.
                int dot = text.getCaret().getDot();
                text.setSelectionStart(dot);
                text.setSelectionEnd(dot);
                findPanel.clear();
                
                requestFocus();
            }
        };
        DesktopUtils.key(text, "escapeClears", escapeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
          
        // Applies the saved font now, and again through the listener whenever that setting
        // changes.
        getTextComponent().setFont(GlobalSettings.getFont("General.ServerLog..font"));
        GlobalSettings.addPropertyChangeListener("General.ServerLog..font", fontListener = event -> {
            getTextComponent().setFont(GlobalSettings.getFont("General.ServerLog..font"));
        });
        
        pauseButton.addActionListener(event -> {
            // A paused pane gets the look-and-feel's paused background, so a stale, frozen log is
            // visible at a glance.
            Color color = pauseButton.isSelected() ? UIManager.getColor("Generic.pausedBackground") : textAreaColor;
            getTextComponent().setBackground(color);
        });
    }

    @Override
    protected void accept(Font font) {
        super.accept(font);
        // Persists the chosen font under the same key the constructor reads and listens on.
        GlobalSettings.commitFont("General.ServerLog..font", font);
    }

    @Override
    public void dispose() {
        if(serverMenuMgr != null){
            serverMenuMgr.dispose();
        }
        // Drops this pane's reservation on the log handler, so the handler no longer counts a
        // closed pane.
        Optional.ofNullable(getServer()).ifPresent(s -> s.getLogPageHandler().removeReservation(this));
        super.dispose();
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu popupMenu = super.getPopupMenu();
        // Inserted at index 0 with a separator at 1, so Find heads the inherited popup menu.
        popupMenu.add(createFind(), 0);
        popupMenu.add(new JPopupMenu.Separator(), 1);
        return popupMenu;
    }

    private JMenuItem createFind() {
        MenuManager.JMenuItemEx item = new MenuManager.JMenuItemEx();
        item.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/page_find.png")));
        item.setText("Find...");
        item.setToolTipText("Find text");
        item.setName("findItem");
        item.addActionListener(event -> {
            FindPanel searchPanel = (FindPanel)this.searchPanel;
            searchPanel.open();
            searchPanel.focusTextField();
        });
        return item;
    }

    @Override
    protected void initChildComponents() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 5, 2, 0);
        // The age label takes all spare width, while the buttons get weight 0. GridBagLayout
        // copies the constraints on add, so the later edits to weightx and insets.right do not
        // affect components already added.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        bottomPanel.add(ageLabel, constraints);
        constraints.weightx = 0;
        bottomPanel.add(refreshButton, constraints);
        constraints.insets.right = 2;
        bottomPanel.add(clearButton, constraints);
    }
    
    @Override
    public void accept(DesktopUtils.ServerState serverState) {
        if(getServer() != null){
            // Online reloads the text and re-enables the buttons. Locked has no break: it wipes
            // the display, the cache and the age label, then falls into default, which disables
            // all three buttons. Every other state only disables them.
            switch(serverState){
                case Online:
                    updateText();
                    restoreButtons();
                    break;
                case Locked:
                    super.clearImpl();
                    logCache.clear();
                    ageLabel.setText("");
                default:
                    pauseButton.setEnabled(false);
                    refreshButton.setEnabled(false);
                    clearButton.setEnabled(false);
                    break;
            }
        }
    }

    protected void restoreButtons(){
        GenesisServer server = getServer();
        if(server != null){
            boolean online = server.getState().is(DesktopUtils.ServerState.Online);
            Authenticator.Permission permissions = server.getPermissions();
            // A hint of -1 (the default) means no restriction hint is set. Example: with no hint,
            // READ_WRITE allows Clear. With hint 0, only READ_WRITE_MANAGE allows it. With hint 1,
            // Clear stays off for every permission.
            int restrictedHint = server.getHint("hintRestricted", -1).intValue();
            boolean clearEnabled;
            if(restrictedHint < 0){
                clearEnabled = permissions == Authenticator.Permission.READ_WRITE || permissions == Authenticator.Permission.READ_WRITE_MANAGE;
            } else {
                clearEnabled = restrictedHint == 0 && permissions == Authenticator.Permission.READ_WRITE_MANAGE;
            }
            clearButton.setEnabled(clearEnabled && online);
            pauseButton.setEnabled(online);
            // Refresh is only offered while paused, since a live pane is fed by logContents
            // events.
            refreshButton.setEnabled(online && pauseButton.isSelected());
        } else {
            pauseButton.setEnabled(false);
            refreshButton.setEnabled(false);
        }
    }
    
    @Override
    public void setServer(GenesisServer server) {
        GenesisServer currentServer = getServer();
        // Listeners and the reservation belong to the old server, so they are detached before the
        // base class switches servers.
        if (currentServer != null){
            currentServer.getLogPageHandler().removeReservation(this);
            currentServer.removePropertyChangeListener("logContents", this);
            currentServer.removePropertyChangeListener("serverState", this);
        }
        
        if(serverMenuMgr != null){
            serverMenuMgr.dispose();
        }
        // Clearing the cache makes the first log of the new server always draw, even if its text
        // matches the old one.
        logCache.clear();        
        super.setServer(server);

        if (server != null) {
            server.addPropertyChangeListener("logContents", this);
            server.getLogPageHandler().expire();
            serverMenuMgr = new ServerMenuManager(server, getHamburgerMenu(), false);
            server.addPropertyChangeListener("serverState", this);
        }
        // Runs after super.setServer, so the reservation lands on the new server's handler, or
        // nowhere when the server is null.
        resolveReservations();
        restoreButtons();
        updateDecorations();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        switch(evt.getPropertyName()){
            case "logContents":
                // The event's new value is the log handler itself. It goes through update, which
                // ignores it while paused.
                update((PageHandler.LogHandler)evt.getNewValue());
                break;
            case "serverState":
                Optional.ofNullable(serverMenuMgr).ifPresent(m -> m.update(evt));
                break;
        }
    }

    @Override
    public void setSerializationData(WindowInfo wInfo) {
        super.setSerializationData(wInfo);
        if(wInfo instanceof LogWindowInfo){
            LogWindowInfo lwInfo = (LogWindowInfo)wInfo;
            // isLive returns true for every LogWindowInfo, so a restored pane starts unpaused with
            // its refresh button hidden.
            pauseButton.setSelected(!lwInfo.isLive());
            refreshButton.setVisible(pauseButton.isSelected());
        }
    }
    
    @Override
    public WindowInfo getSerializationData() {
        return new LogWindowInfo(this);
    }
    
    @Override
    protected void doRefresh(ActionEvent event) {
        if(getServer() != null){
            // Both buttons stay disabled until the fetch settles; restoreButtons then decides
            // their state again.
            clearButton.setEnabled(false);
            refreshButton.setEnabled(false);
            PageHandler.LogHandler logPageHandler = getServer().getLogPageHandler();
            CompletableFuture<?> future = logPageHandler.schedule();
            // Calls updateImpl directly rather than update, so a manual refresh redraws even while
            // paused. It does not run if the fetch fails.
            future.thenRunAsync(() -> updateImpl(logPageHandler), SwingUtilities::invokeLater);
            // Logs a failed fetch and turns it into a normal completion, so restoreButtons runs on
            // the event thread in either case.
            future.exceptionally(e -> {
                LogMessageBuilder.create(Level.SEVERE).error(e).debug().log();
                return null;
            }).thenRunAsync(this::restoreButtons, SwingUtilities::invokeLater);
        }
    }
    
    @Override
    protected void doDynamic(ActionEvent event) {
        // Syncs the reservation with the new pause state before the base class reacts, then
        // re-derives which buttons are enabled.
        resolveReservations();
        super.doDynamic(event);
        restoreButtons();
    }

    protected void resolveReservations() {
        Optional.ofNullable(getServer()).ifPresent(s -> {
            PageHandler.LogHandler logPageHandler = s.getLogPageHandler();
            if(!pauseButton.isSelected()){
                logPageHandler.addReservation(this);
            } else {
                logPageHandler.removeReservation(this);
            }
        });
    }

    @Override
    protected void updateText(){
        // Assumes a server is set. accept only calls this after checking getServer.
        update(getServer().getLogPageHandler());
    }
    
    private void update(PageHandler.LogHandler logHandler){
        if(!pauseButton.isSelected()){
            updateImpl(logHandler);
        }
    }

    private void updateImpl(PageHandler.LogHandler logHandler){
        // An unfetched handler triggers doRefresh, whose completion calls updateImpl again with
        // fetched contents.
        if(logHandler.isFectched()){
            String contents = logHandler.getContents();
            // Only changed contents replace the text, so repeated identical events do not reset
            // the text area.
            if(logCache.cache(contents)){
                setText(format(contents));
            }
            Instant age = logHandler.getAge();
            // Instant.MIN is treated as "never retrieved" and shown as the placeholder text.
            ageLabel.setText(age == Instant.MIN ? NO_LOG_RETRIEVED : "Retrieved: " + timeFormat.format(Date.from(age)));
        } else {
            doRefresh(null);
        }
    }

    private static class CachedLog{
        private String cached = null;

        public synchronized boolean cache(String data) {
            // A null or empty previous value always counts as modified. For example, cached "" and
            // data "" returns true, so an empty log is redrawn on every update.
            boolean modified = cached == null || cached.isEmpty() || !Objects.equals(data, cached);
            cached = data;
            return modified;
        }

        public synchronized void clear() {
            // Setting the value to null forces the next cache call to report a change.
            cached = null;
        }
    }

    @PersistInfo(type = "systemlog")
    public static class LogWindowInfo extends AbstractUpdatingTextPane.TextWindowInfo implements WindowInfoFactory.ComponentBuilder {
        private static final long serialVersionUID = 1L;

        @Deprecated
        private final boolean live = true;

        public LogWindowInfo(JsonValue json) throws JsonSerializationException{
            super(json);
        }
        
        public LogWindowInfo(ServerLogPane windowInfoTarget) {
            super(windowInfoTarget);
        }
        
        public boolean isLive() { return true; }
        
        @Override
        public boolean equals(final Object object) {
            boolean result = super.equals(object);
            if(result && object instanceof LogWindowInfo){
                final LogWindowInfo logSoul = (LogWindowInfo)object;
                // Compares the live flag after the base check passes. hashCode can still just
                // delegate, because isLive is constant.
                result = logSoul.isLive() == isLive();
            }
            return result;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public Supplier<Component> builder() {
            // Builds a fresh, serverless pane for a restored window description.
            return ServerLogPane::new;
        }
    }

    static String unicode(char ch) {
        // Wraps one character as a String for the replacement table.
        return new String(new char[]{ch});
    }
    
    private static final Map<String, String> replacements;

    static{
        Map<String, String> temp = new HashMap<>();
        // Maps the HTML entities that can appear in log text to plain characters. Other entities
        // are left as they are.
        temp.put("&deg;",  unicode('\u00B0'));
        temp.put("&reg;",  unicode('\u00AE'));
        temp.put("&copy;", unicode('\u00A9'));
        temp.put("&gt;",   ">");
        temp.put("&lt;",   "<");
        temp.put("&nbsp;", " ");
        replacements = Collections.unmodifiableMap(temp);
    }
    
    private static String format(String input) {
        String formated = input;
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // replaceAll treats each key as a regex, but the keys hold only letters, '&' and ';',
            // and no value holds '$' or '\', so each match is replaced literally. Example:
            // "5&deg;C &gt; 3" becomes "5°C > 3". HashMap order does not matter, since no
            // replacement produces another key.
            formated = formated.replaceAll(entry.getKey(), entry.getValue());
        }
        return formated;
    }

    /**
     * Formats retrieval times for the age label in the default time zone.
     */
    private final SimpleDateFormat timeFormat = TimeUtils.getISO8601Format(Locale.US, TimeZone.getDefault());

    @Override
    protected JTextArea getTextComponent() { return text; }

    @Override
    protected void clearImpl() {
        GenesisServer server;
        if((server = getServer()) != null){
            clearButton.setEnabled(false);
            refreshButton.setEnabled(false);
            // The pause state is read now, on the event thread, and the background task uses that
            // snapshot.
            boolean paused = pauseButton.isSelected();
            // Clears the cache and the server-side log on the server's thread pool. The visible
            // text is wiped only if the pane was live, so a paused pane keeps showing its frozen
            // log.
            CompletableFuture.runAsync(() -> {
                PageHandler.LogHandler logPageHandler = getServer().getLogPageHandler();
                logCache.clear();
                logPageHandler.clear();
                if(!paused){
                    SwingUtilities.invokeLater(super::clearImpl);
                }
            }, server.getThreadPoolExecutor()).exceptionally(e -> {
                LogMessageBuilder.create(Level.SEVERE).error(e).debug().log();
                return null;
            }).thenRunAsync(() -> restoreButtons(), SwingUtilities::invokeLater);
        }
    }
}
