/*
 * Shows the saved favorites in an internal frame, keeps that list in step with the shared
 * FavoriteManager, and offers add, edit, remove and open actions. The constructor fills a sorted
 * model from the manager and subscribes to its favoriteAdd and favoriteRemove events, so additions
 * and removals reach the list through that listener rather than by editing the model here.
 * Selection changes drive updateButtons, which fills the description pane and enables the buttons.
 * Add and edit both open an EditFavoriteDialog whose name check goes through checkDuplicateName,
 * which compares names as rendered by FavoriteFormat, the same text the list cells show.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.text.TooltipFormat;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.SortedModel;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

@SingletonFrame
@WindowSerialization
public class FavoritesManagementFrame extends InternalLoggingSupportPane {

    public static final String ACTION_ADD = "actionAdd";
    public static final String ACTION_EDIT = "actionEdit";

    /**
     * Creates new form FavoritesManagementFrame
     */
    public FavoritesManagementFrame() {
        super("Favorites Management");
        initComponents();
        final FavoriteManager fm = FavoriteManager.getDefault();
        // The manager may fire from any thread, so each event is replayed on the Swing event
        // thread before the model is touched.
        fm.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            SwingUtilities.invokeLater(() -> {
                // A null property name is mapped to an empty string because switching on a null
                // String throws NullPointerException; unknown names fall through and are ignored.
                switch (Optional.ofNullable(evt.getPropertyName()).orElse("")) {
                    case "favoriteAdd": {
                        final FavoriteItem item = (FavoriteItem) evt.getNewValue();
                        // The model is sorted, so the item lands in its sorted position rather
                        // than at the end; updateButtons refreshes the description in case the
                        // selection shifted.
                        favoritesModel.addElement(item);
                        updateButtons();
                    }
                    break;
                    case "favoriteRemove": {
                        final FavoriteItem item = (FavoriteItem) evt.getNewValue();
                        favoritesModel.removeElement(item);
                        updateButtons();
                    }
                    break;
                }
            });

        });
        // Seeds the model with favorites that existed before the listener was attached; later ones
        // arrive through the listener.
        fm.getFavorites().stream().forEach((item) -> {
            favoritesModel.addElement(item);
        });
        favoritesList.setModel(favoritesModel);
        favoritesList.addListSelectionListener((ListSelectionEvent e) -> {
            // Skips the intermediate events fired while a mouse drag is still changing the
            // selection, so the description is rebuilt once per final selection.
            if (!e.getValueIsAdjusting()) {
                updateButtons();
            }
        });
        favoritesList.setCellRenderer(new CustomRenderer());
        // Cell text resolves server names each time it is painted, so the list is repainted on
        // every tick to pick up changes.
        timer = new TimerManager.MissionViewSwingTimer(5000);
        timer.addActionListener((ActionEvent evt) -> {
            // Repaints only while the frame is on screen, not iconified and not closed, so a
            // hidden frame does no rendering work.
            if (FavoritesManagementFrame.this.isShowing() && !FavoritesManagementFrame.this.isIcon() && !FavoritesManagementFrame.this.isClosed()) {
                favoritesList.repaint();
            }
        });

        // Runs after pack in initComponents, so the frame opens at 700x350 rather than the 600x400
        // preferred size set there.
        setSize(700, 350);
    }

    @Override
    public void setTitle(final String title) {
        super.setTitle(title);
        setToolTipText(title); // Give it a tooltip too.
        // The title bar (north pane) gets the tooltip too when the look and feel is a
        // BasicInternalFrameUI; the north pane can be null, hence the Optional.
        final InternalFrameUI ui = getUI();
        if (ui instanceof BasicInternalFrameUI) {
            Optional.ofNullable(((BasicInternalFrameUI) ui).getNorthPane()).ifPresent((pane) -> {
                pane.setToolTipText(title);
            });
        }
    }

    /**
     * Returns the short server text when the context is a ServerContext with a server, otherwise
     * an empty string, which callers treat as no host.
     */
    private String getHost(final Object context) {
        String host = "";
        if (context instanceof ServerContext) {
            final GenesisServer server = ((ServerContext) context).getServer();
            if (null != server) {
                host = server.toStringShort();
            }
        }
        return host;
    }

    public void addFavorite(final DynamicTitleProvider context) {
        // Throws IllegalArgumentException before any dialog opens unless context is a BasicFrame
        // or BasicInternalFrame. This item is used only for the duplicate check and the default
        // title option.
        final FavoriteItem item = create(context);
        // context must also be a Component, or this cast throws ClassCastException.
        final Component owner = (Component) context;
        final String host = getHost(context);
        final String title = context.getNativeTitle();
        // The dialog starts with the custom title when one is set, otherwise the native title.
        String name = Optional.ofNullable(context.getCustomTitle()).orElseGet(() -> context.getNativeTitle());
        String meta;
        if (context instanceof InternalFrameHost) {
            final Collection<JInternalFrame> internalFrames = ((InternalFrameHost) context).getInternalFrames();
            //If the yielded favorite custom name is the same as the title, use the default one
            name = title.equals(name) ? "" : name;
            // Without a host the metadata is an HTML list of the hosted frames' titles, one per
            // line, e.g. two tabs give "Tabs:" followed by both titles; with a host the host text
            // is shown instead.
            if (host.isEmpty()) {
                final StringBuilder sb = new StringBuilder("<html><u>Tabs:</u><br>");
                //TODO iterate the internal frames to get native titles
                internalFrames.forEach((f) -> {
                    sb.append(f.getTitle() + "<br>");
                });
                meta = sb.append("</html>").toString();
            } else {
                meta = host;
            }
        } else {
            name = Optional.ofNullable(context.getCustomTitle()).orElseGet(() -> context.getNativeTitle());
            meta = host;
        }

        final EditFavoriteDialog dialog = new EditFavoriteDialog(owner);
        dialog.setLocationRelativeTo(owner);
        dialog.setFavoriteName(name);
        dialog.setMetadata(meta);
        dialog.setTitleChecked(item.isTitleEnabled());
        dialog.setTitle("Add Favorite");
        // The lambda validates each name the user submits; it returns true only when
        // checkDuplicateName yields OK, and any RuntimeException is shown as a warning on the
        // dialog and rejects the name so the dialog stays open.
        if (JOptionPane.OK_OPTION == dialog.open(title, (newName) -> {
            boolean allowed;
            try {
                // Check for duplicates
                allowed = (JOptionPane.OK_OPTION == checkDuplicateName(newName, item, owner));
            } catch (RuntimeException ex) {
                VisualLogBuilder.create().container(dialog).dialog(true).message(ex.getLocalizedMessage()).log(Level.WARNING);
                allowed = false;
            }
            return allowed;
        })) {
            final FavoriteManager fm = FavoriteManager.getDefault();
            String favName = dialog.getFavoriteName();
            if (favName.isEmpty()) {
                favName = title;
            }
            // The favorite that is stored is built from the final name and the live context, not
            // from the earlier item, which served only for the duplicate check and the default
            // checkbox state.
            final FavoriteItem result = fm.create(favName, context);
            result.setTitleEnabled(dialog.isTitleChecked());
            // Adding through the manager fires favoriteAdd, which is what puts the new item into
            // this frame's list.
            fm.addFavorite(result);
            // If the Favorite has the "apply" option checked, perform it immediately!
            if (result.isTitleEnabled()) {
                result.apply(context);
            }
        }
        favoritesList.repaint();

    }

    /**
     * Sets the description and button states from the selection size: none clears and disables
     * both, exactly one shows its tooltip text and enables both, several show a placeholder and
     * allow only Remove since Edit works on one item.
     */
    private void updateButtons() {
        final List<FavoriteItem> values = favoritesList.getSelectedValuesList();
        switch (values.size()) {
            case 0:
                descriptionField.setText("");
                removeButton.setEnabled(false);
                removeButton.setToolTipText(null);
                editButton.setEnabled(false);
                editButton.setToolTipText(null);
                break;
            case 1:
                descriptionField.setText(tooltipFormat.format(values.get(0)));
                removeButton.setEnabled(true);
                removeButton.setToolTipText("Remove the selected favorite from the list");
                editButton.setEnabled(true);
                editButton.setToolTipText("Edit the selected favorite in the list");
                break;
            default:
                descriptionField.setText("<html><h2><i>Multiple Selections</i></h2>");
                removeButton.setEnabled(true);
                removeButton.setToolTipText("Remove the selected favorites from the list");
                editButton.setEnabled(false);
                editButton.setToolTipText(null);
        }
    }

    /**
     * Chooses the manager factory by the context's concrete frame type and rejects every other
     * kind of title provider with IllegalArgumentException.
     */
    private FavoriteItem create(final DynamicTitleProvider context) {
        final FavoriteItem item;
        if (context instanceof BasicFrame) {
            item = FavoriteManager.getDefault().create((BasicFrame) context);
        } else if (context instanceof BasicInternalFrame) {
            item = FavoriteManager.getDefault().create((BasicInternalFrame) context);
        } else {
            throw new IllegalArgumentException("cannot create favorite for " + context.getClass());
        }
        return item;
    }

    /**
     * Renders each favorite as its FavoriteFormat text with a tooltip and an icon that reflects
     * the saved window layout.
     */
    static class CustomRenderer extends DefaultListCellRenderer {

        private final FavoriteFormat flatFormat = new FavoriteFormat();
        private final TooltipFormat tipFormat = new TooltipFormat();

        @Override
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            //Map favorite to text
            final String text = flatFormat.format(value);
            final String s = tipFormat.format(value);
            // A blank tooltip becomes null so Swing shows no empty tooltip box for that cell.
            setToolTipText(ComponentUtils.isBlank(s) ? null : s);
            // Passing the formatted text rather than the item makes the label show that text
            // instead of the item's toString.
            final Component result = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            //Detect icon-less favorites and populate with default
            final FavoriteItem item = (FavoriteItem) value;
            // Icons follow the saved layout: an external tabbed frame gets the window icon;
            // anything else gets the tab icon when it has at least one tab, or the default
            // application icon when it has none.
            boolean tab = true;
            final Optional<WindowInfo> layout = item.window();
            if (layout.isPresent()) {
                final String type = layout.get().getType();
                if ("tabbedexternalframe".equals(type)) {
                    tab = false;
                }
            }
            // The icon is set after the super call because DefaultListCellRenderer clears the icon
            // for any value that is not itself an Icon.
            if (tab) {
                if (item.getTabs().size() < 1) {
                    setIcon(ResourceUtils.SYBERO_ICON);
                } else {
                    setIcon(ResourceUtils.tabIcon);
                }
            } else {
                setIcon(ResourceUtils.windowIcon);
            }
            return result;
        }

    }

    /**
     * Returns OK_OPTION when no stored favorite renders to the same text as the item renamed to
     * newName; otherwise returns the user's answer to a Yes/No prompt, and since YES_OPTION and
     * OK_OPTION are both 0 in JOptionPane, Yes counts as allowed.
     */
    private int checkDuplicateName(final String newName, final FavoriteItem item, final Component parent) {
        int result = JOptionPane.OK_OPTION;
        final FavoriteItem other = item.withName(newName);
        final FavoriteFormat format = new FavoriteFormat();
        // Matching is on the full rendered text, so title, tab count and host all take part: "Ops
        // (2 tabs) (h1)" collides only with another favorite rendering exactly that, not with "Ops
        // (3 tabs) (h1)".
        final String text = format.format(other);
        // Do the favorites already contain the new name ?
        if (FavoriteManager.getDefault().contains((e) -> format.format(e).equals(text))) {
            final List<String> lines = new ArrayList<>();
            lines.add("Favorite already in use:");
            lines.add(text);
            // The server line is added only when the parent component is a ServerContext with a
            // server.
            if (parent instanceof ServerContext) {
                Optional.ofNullable(((ServerContext) parent).getServer()).ifPresent((server) -> {
                    lines.add("Server: " + server.toStringShort());
                });
            }
            lines.add(" ");
            lines.add("Continue?");
            // Passing an array as the message makes JOptionPane show each element on its own line.
            result = JOptionPane.showConfirmDialog(parent, lines.toArray(), "Check Name", JOptionPane.YES_NO_OPTION);
        }
        return result;
    }

    /**
     * Does nothing for a null item, which is what doEdit passes when nothing is selected;
     * otherwise it selects and scrolls to the item, then opens the edit dialog positioned over the
     * requestor or this frame.
     */
    private void editExistingFavorite(final FavoriteItem item, final Optional<Component> requestor) {
        if (null != item) {
            favoritesList.setSelectedValue(item, true);
            // Extract server to use
            final DesktopUtils.Wrapper<String> server = DesktopUtils.Wrapper.create();
            item.window().ifPresent((info) -> {
                server.accept(info.getHostname());
                Optional.ofNullable(info.getHostname()).ifPresent((host) -> {
                    final GenesisServer gs = GenesisServerManager.getDefault().find(GenesisServerManager.LookupOptions.byNameOrURL(host).dns(false).probe(false));
                    if (null != gs) {
                        server.accept(gs.toStringShort());
                    }
                });
            });
            final String userTitle = item.getCustomTitle();
            final String appTitle = item.getNativeTitle();
            // The dialog opens with the custom title when it is not blank, otherwise the native
            // title.
            final String title = ComponentUtils.isBlank(userTitle) ? appTitle : userTitle;
            final EditFavoriteDialog dialog = new EditFavoriteDialog(this);
            dialog.setLocationRelativeTo(requestor.orElse(this));
            dialog.setTitle("Edit Favorite");
            dialog.setFavoriteName(title);
            dialog.setMetadata(server.optionally().orElse(""));
            dialog.setTitleChecked(item.isTitleEnabled());
            if (JOptionPane.OK_OPTION == dialog.open(item.getNativeTitle(), (newName) -> {
                boolean allowed;
                try {
                    // Check for empty name
                    if (newName.isEmpty()) {
                        throw new NoSuchElementException("Favorite name can't be empty");
                    }
                    //Does the name change?
                    if (!Objects.equals(item.getCustomTitle(), newName)) {
                        //Check for duplicates
                        allowed = (JOptionPane.OK_OPTION == checkDuplicateName(newName, item, requestor.orElse(this)));
                    } else {
                        allowed = true;
                    }
                } catch (RuntimeException ex) {
                    VisualLogBuilder.create().container(dialog).dialog(true).message(ex.getLocalizedMessage()).log(Level.WARNING);
                    allowed = false;
                }
                return allowed;
            })) {
                // The edit builds a new item from the old one with the new name and asks the
                // manager to swap them; a failure is logged as a warning and the old item remains.
                final FavoriteItem other = new FavoriteItem(item, dialog.getFavoriteName());
                other.setTitleEnabled(dialog.isTitleChecked());
                //Complete the edit
                try {
                    FavoriteManager.getDefault().replaceFavorite(item, other);
                } catch (RuntimeException ex) {
                    VisualLogBuilder.create().component(dialog).dialog(true).error(ex).message("Unable to rename favorite").log(Level.WARNING);
                }
            }
            favoritesList.repaint();
        }
    }

    /**
     * Text form of a favorite used for list cells and duplicate checks; formatting only, since
     * parsing is not supported.
     */
    static class FavoriteFormat extends Format {

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // The starting length shows whether anything was appended; when nothing was, for a
            // non-favorite or a favorite that renders empty, the object's toString or "<null>" is
            // appended instead.
            final int length = toAppendTo.length();
            if (obj instanceof FavoriteItem) {
                format((FavoriteItem) obj, toAppendTo);
            }
            if (toAppendTo.length() == length) {
                toAppendTo.append(null == obj ? "<null>" : obj.toString());
            }
            // The field position is set to span from the start of the buffer to its new end.
            pos.setBeginIndex(0);
            pos.setEndIndex(toAppendTo.length());
            return toAppendTo;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // Returning null without moving the position means Format.parseObject(String) throws
            // ParseException for any input.
            return null;
        }

        /**
         * Builds "title (N tabs) (server)": the custom title or else the native title, a tab count
         * for tabbed layouts, then the server short name or raw hostname. E.g. custom title "Ops",
         * a tabbed internal frame with 3 tab objects and unresolved host "h1" give "Ops (3 tabs)
         * (h1)".
         */
        private void format(final FavoriteItem item, final StringBuffer buffer) {
            final String userTitle = item.getCustomTitle();
            final String appTitle = item.getNativeTitle();
            if (ComponentUtils.isBlank(userTitle)) {
                buffer.append(Optional.ofNullable(appTitle).orElse(""));
            } else {
                buffer.append(userTitle);
            }
            item.window().ifPresent((info) -> {
                final String type = info.getType();
                final List<JsonObject> tabs = new ArrayList<>();
                switch (type) {
                    case "tabbedinternalframe":
                    case "tabbedexternalframe": {
                        // Only JSON objects in the "tabs" array are counted; other values are
                        // skipped, and a missing array or a count of 0 adds no tab suffix.
                        Optional.ofNullable(info.getJsonValue().getJsonArray("tabs")).ifPresent((array) -> {
                            array.forEach((value) -> {
                                JsonUtils.asObject(value).ifPresent((obj) -> {
                                    tabs.add(obj);
                                });
                            });
                        });
                        if (!tabs.isEmpty()) {
                            buffer.append(" (").append(tabs.size()).append(" tabs)");
                        }
                    }
                    break;
                    default:
                        break;
                }
                // An empty hostname adds nothing; a hostname the server manager cannot find is
                // shown as stored.
                Optional.ofNullable(info.getHostname()).ifPresent((hostname) -> {
                    if (!hostname.isEmpty()) {
                        final GenesisServerManager.LookupOptions options = GenesisServerManager.LookupOptions.byNameOrURL(hostname).dns(false).probe(false);
                        final GenesisServer server = GenesisServerManager.getDefault().find(options);
                        if (null == server) {
                            buffer.append(" (").append(info.getHostname()).append(')');
                        } else {
                            buffer.append(" (").append(server.toStringShort()).append(')');
                        }
                    }
                });
            });
        }

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        favButtonPanel = new javax.swing.JPanel();
        removeButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        doneButton = new javax.swing.JButton();
        contentSplitter = new javax.swing.JSplitPane();
        favoritesListScrollpane = new javax.swing.JScrollPane();
        favoritesList = new javax.swing.JList<FavoriteItem>();
        descriptionPanel = new javax.swing.JPanel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionScrollpane = new javax.swing.JScrollPane();
        descriptionField = new javax.swing.JEditorPane();

        // Closing only hides the frame, so Done and the close button keep this instance, its list
        // and its manager listener for the next showing.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/list.png"))); // NOI18N
        setPreferredSize(new java.awt.Dimension(600, 400));

        favButtonPanel.setOpaque(false);

        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/delete.png"))); // NOI18N
        removeButton.setText("Remove");
        // Remove and Edit start disabled and are only enabled by updateButtons once something is
        // selected.
        removeButton.setEnabled(false);
        removeButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doRemove(evt);
            }
        });

        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/document-rename.png"))); // NOI18N
        editButton.setText("Edit");
        editButton.setEnabled(false);
        editButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doEdit(evt);
            }
        });

        doneButton.setText("Done");
        doneButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        doneButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doDone(evt);
            }
        });

        javax.swing.GroupLayout favButtonPanelLayout = new javax.swing.GroupLayout(favButtonPanel);
        favButtonPanel.setLayout(favButtonPanelLayout);
        favButtonPanelLayout.setHorizontalGroup(
            favButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(favButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(favButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(removeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(editButton, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(doneButton, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        favButtonPanelLayout.setVerticalGroup(
            favButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(favButtonPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(removeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 206, Short.MAX_VALUE)
                .addComponent(doneButton, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        getContentPane().add(favButtonPanel, java.awt.BorderLayout.EAST);

        contentSplitter.setDividerSize(10);
        contentSplitter.setOneTouchExpandable(true);

        favoritesListScrollpane.setPreferredSize(new java.awt.Dimension(250, 0));

        favoritesList.setModel(favoritesModel);
        favoritesList.setToolTipText("Double-click to open");
        favoritesList.setSelectionBackground(new java.awt.Color(203, 228, 255));
        favoritesList.setSelectionForeground(new java.awt.Color(0, 0, 0));
        favoritesList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                favoritesListMouseClicked(evt);
            }
        });
        favoritesListScrollpane.setViewportView(favoritesList);

        contentSplitter.setLeftComponent(favoritesListScrollpane);

        descriptionPanel.setOpaque(false);
        descriptionPanel.setLayout(new java.awt.BorderLayout());

        descriptionLabel.setText("Description");
        descriptionPanel.add(descriptionLabel, java.awt.BorderLayout.PAGE_START);

        descriptionField.setEditable(false);
        // The description pane renders HTML because updateButtons and the tooltip format put HTML
        // into it; it is read-only.
        descriptionField.setContentType("text/html");
        descriptionScrollpane.setViewportView(descriptionField);

        descriptionPanel.add(descriptionScrollpane, java.awt.BorderLayout.CENTER);

        contentSplitter.setRightComponent(descriptionPanel);

        getContentPane().add(contentSplitter, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void doDone(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doDone
        // With HIDE_ON_CLOSE this hides the frame rather than disposing it.
        doDefaultCloseAction();
    }//GEN-LAST:event_doDone

    private void doRemove(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doRemove
        // The selection is copied before it is cleared, so clearing it does not change the list
        // being removed.
        final List<FavoriteItem> values = favoritesList.getSelectedValuesList();
        if (!values.isEmpty()) {
            //Confirm remove for multiple entries
            if (values.size() > 1) {
                final int action = JOptionPane.showConfirmDialog(FavoritesManagementFrame.this, "Do you want to remove all of the selected favorites?",
                        "Remove Favorites?", JOptionPane.YES_NO_OPTION);
                if (action != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            favoritesList.clearSelection();
            for (final ListIterator<FavoriteItem> li = values.listIterator(); li.hasNext();) {
                final FavoriteItem item = li.next();
                // Each removal fires favoriteRemove, and that listener, not this loop, takes the
                // item out of the list.
                FavoriteManager.getDefault().removeFavorite(item);
            }
        }
    }//GEN-LAST:event_doRemove

    private void doEdit(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doEdit
        // Null when nothing is selected, which editExistingFavorite ignores; Edit is enabled only
        // for exactly one selection.
        final FavoriteItem fav = favoritesList.getSelectedValue();
        editExistingFavorite(fav, Optional.empty());
    }//GEN-LAST:event_doEdit

    private void favoritesListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_favoritesListMouseClicked
        // Reacts only to a click count of exactly 2; single and triple clicks do nothing.
        switch (evt.getClickCount()) {
            case 2: {
                // Double-click
                final int index = favoritesList.locationToIndex(evt.getPoint());
                // locationToIndex gives -1 on an empty list; a click below the last row maps to
                // the nearest row, so that favorite opens.
                if (index >= 0) {
                    final FavoriteItem item = favoritesModel.getElementAt(index);
                    // Opens the favorite's saved window layout on the desktop.
                    item.build(WindowInfo.BuildContext.Desktop);
                }
                break;
            }
        }
    }//GEN-LAST:event_favoritesListMouseClicked

    /**
     * Used by updateButtons for the single-selection description.
     */
    private final TooltipFormat tooltipFormat = new TooltipFormat();
    private final Timer timer;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private final SortedModel<FavoriteItem> favoritesModel = new SortedModel<>();
    private javax.swing.JSplitPane contentSplitter;
    private javax.swing.JEditorPane descriptionField;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JPanel descriptionPanel;
    private javax.swing.JScrollPane descriptionScrollpane;
    private javax.swing.JButton doneButton;
    private javax.swing.JButton editButton;
    private javax.swing.JPanel favButtonPanel;
    private javax.swing.JList<FavoriteItem> favoritesList;
    private javax.swing.JScrollPane favoritesListScrollpane;
    private javax.swing.JButton removeButton;
    // End of variables declaration//GEN-END:variables
}
