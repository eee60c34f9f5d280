/*
 * Internal desktop frame that hosts other internal frames as tabs of a TabbedPane, the counterpart
 * of TabbedFrame for the desktop. It follows the pane's property change events to move child menus
 * into its own host menu, swap the frame icon by tab count, refresh the title, tooltip and menu
 * visibility, and close itself once the last tab leaves. A vetoable "closed" listener lets the
 * ModifiedTabsHelper block closing while a child is modified. While tabs are restored from JSON, a
 * client property suppresses selection and raising of this frame, and the title-bar popup is given
 * edit-title and add-favorite items.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.JsonWindowInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.ui.menus.PopupMenuAdapter;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

@WindowSerialization(isSupported = true)
public class TabbedInternalPane extends BasicInternalFrame implements InternalFrameHost {
    
    private final TabbedPane tabs = new TabbedPane();
    
    public TabbedInternalPane() {
        
        super.setClosable(true);
        super.setMaximizable(true);
        super.setIconifiable(true);
        super.setResizable(true);
        super.setFrameIcon(ResourceUtils.tabIcon);
        
        // Created before the listeners because the vetoable close listener below captures it.
        ModifiedTabsHelper helper = new ModifiedTabsHelper(tabs, this);
        
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs);
        
        JMenuBar bar = TabbedPane.createMenuBar(tabs, true, false);
        
        setJMenuBar(bar);
        
        // JInternalFrame fires a vetoable "closed" change before closing; a PropertyVetoException
        // from helper.process escapes here, so the close is cancelled and the tabs are left open.
        addVetoableChangeListener(new VetoableChangeListener() {
      
            @Override
            public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
                
                if ("closed".equals(e.getPropertyName())) {
                    
                    if (isModified()) helper.process();
                    TabbedInternalPane.this.tabs.close();
                }
            }
        });
        
        tabs.addPropertyChangeListener("propertyFrameAdded", (e) -> {
        
            DesktopUtils.forType(e.getNewValue(), BasicInternalFrame.class, (t) -> {
                 
                JMenuItem menu = t.getMenu();
                
                MenuManager.remove(menu);
                
                getMenu().add(menu);
            });
            
            updateFrameIcon();
            updateToolTip();
            // Menu visibility is recomputed later, after the tab change has finished.
            SwingUtilities.invokeLater(() -> TabbedPane.updateVisibility(bar, tabs.getTabs()));
        });
        
        tabs.addPropertyChangeListener("propertyFrameRemoved", (e) -> {
        
            DesktopUtils.forType(e.getNewValue(), BasicInternalFrame.class, (t) -> {
                 
                getMenu().remove(t.getMenu());
            });
            
            updateFrameIcon();
            updateToolTip();
            SwingUtilities.invokeLater(() -> TabbedPane.updateVisibility(bar, tabs.getTabs()));
        });
        
        tabs.addPropertyChangeListener("title", (e) -> updateTitle());

        tabs.addPropertyChangeListener("menuEditTitle", (e) -> {
        
            DynamicTitleProvider.showEditTitleDialog(this, this, getTitle());
        });
        
        tabs.addPropertyChangeListener("menuAddFavorite", (e) -> {
        
            InternalFrameHost.first(FavoritesManagementFrame.class, InternalFrameHost.SearchParams.all(true)).ifPresent((t) -> t.addFavorite(this));
        });
        
        // Default-size changes from the tabs are fired again as this frame's own property.
        tabs.addPropertyChangeListener("propertyDefaultSize", this::passThrough);
        
        // Removing the last tab runs the frame's default close action, which goes through the
        // vetoable close listener above.
        tabs.addPropertyChangeListener("propertyHostedCount", (e) -> {
            
            if (tabs.isEmpty()) {
                tabs.close();
                doDefaultCloseAction();
            }
        });

        tabs.addPropertyChangeListener("serverState", (e) -> updateTitle());
        
        tabs.addTabSelectionListener(this::selectionOccurred);
        getMenu().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                TabbedInternalPane.this.toFront();
            }
        });
    }
    
    @Override
    protected JMenuItem createMenu() {
        return new HostMenu();
    }
    
    @Override
    public void add(JInternalFrame f) {

        if (f instanceof InternalFrameHost) {
        
            ((InternalFrameHost)f).getInternalFrames().forEach((child) -> move(child));
        }
        else {
            move(f);
        }
    }

    private void move(JInternalFrame f) {

        // Same move rules as TabbedFrame: no-op if already in these tabs, otherwise removed from
        // the old host before being added.
        InternalFrameHost host = DesktopUtils.findUpwards(f, InternalFrameHost.class);
        
        if (host == tabs) return;
        
        if (host != null) host.remove(f);
        
        tabs.add(f);
    }
    
    @Override
    public void remove(JInternalFrame f) {
        
        // Nested hosts are flattened recursively through this::remove, so grandchildren are
        // removed as well.
        if (f instanceof InternalFrameHost) {
        
            ((InternalFrameHost)f).getInternalFrames().forEach(this::remove);
        } else {
            tabs.remove(f);
        }
    }

    @Override
    public String getNativeTitle() {
        JInternalFrame frame = tabs == null ? null : tabs.getSelectedFrame();
        // Empty title while tabs is null during superclass construction or when no tab is
        // selected.
        return frame == null ? "" : frame.getTitle();
    }
    
    @Override
    public Collection<JInternalFrame> getInternalFrames() {
        return tabs == null ? Collections.emptyList() : tabs.getInternalFrames();
    }
    
    private void selectionOccurred(JInternalFrame selected) {

        // Hides the frame when no tabs remain; otherwise the title update is deferred to the Swing
        // thread.
        if (tabs.isEmpty()) setVisible(false);
        else if (selected != null) SwingUtilities.invokeLater(this::updateTitle);
    }
    
    @SuppressWarnings("exports")
    @Override
    public WindowInfo getSerializationData() {
        return WindowInfoFactory.factory(this);
    }
    
    @Override
    public void setSerializationData(WindowInfo wi) {
        
        if (wi instanceof JsonWindowInfo) {
            
            JsonObject obj = ((JsonWindowInfo) wi).getJsonValue();
            
            // While tabs and selection are restored, the FALSE flag makes setSelected and
            // moveToFront do nothing, so restoring does not activate or raise this frame; finally
            // resets it to TRUE even if restoring throws.
            putClientProperty("_permit_set_selected_", Boolean.FALSE);
            
            try {
                JsonUtils.asArray(obj, "tabs").ifPresent((a) -> tabs.setJsonValue(a));
                // Unlike TabbedFrame, the selected index is applied at once, inside the suppressed
                // window.
                JsonUtils.asNumber(obj, "selected").ifPresent((n) -> tabs.setSelectedIndex(n.intValue()));
            }
            finally {
                putClientProperty("_permit_set_selected_", Boolean.TRUE);
            }
        }
        
        setNativeTitle(wi.getNativeTitle());        
        setCustomTitle(wi.getCustomTitle());
        
        updateTitle();
    }
    
    @Override
    public void setSelected(boolean selected) throws PropertyVetoException {
        
        // A missing client property counts as permitted, so selection works normally outside
        // restoring.
        if (Optional.ofNullable((Boolean)getClientProperty("_permit_set_selected_")).orElse(true)) {
            super.setSelected(selected);
        }
    }
    
    @Override
    public void moveToFront() {
        
        if (Optional.ofNullable((Boolean)getClientProperty("_permit_set_selected_")).orElse(true)) super.moveToFront();
    }
  
    public void setSelectedFrame(JInternalFrame frame) {
        tabs.setSelectedFrame(frame);
    }
    
    public JInternalFrame getSelectedFrame() {
        return tabs.getSelectedFrame();
    }
    
    @Override
    public int getSelectedIndex() {
        return tabs == null ? -1 : tabs.getSelectedIndex();
    }
    
    @Override
    public void setSelectedIndex(int index) {
        if (tabs != null) tabs.setSelectedIndex(index);
    }
    
    public int getTabCount() {
        // Reports 0 while tabs is not yet initialized.
        return tabs == null ? 0 : tabs.getTabCount();
    }
    
    @Override
    public boolean isModified() {
        
        // Stops at the first modified child; children that are not Modifyable count as unmodified,
        // and no children gives false.
        boolean modified = false;
        Iterator<JInternalFrame> children = getInternalFrames().iterator();
        
        while (children.hasNext() && !modified) {
            
            JInternalFrame frame = children.next();

            if (frame instanceof Modifyable) modified = ((Modifyable)frame).isModified();
        }
        
        return modified;
    }
    
    @Override
    protected void addTitlePopup() {
        
        MenuManager.getTitleBarPopup(this).ifPresent((t) -> {
            
            // The edit-title item is added only if the popup has no item with that name, so
            // repeated calls do not duplicate it.
            if (ComponentUtils.find("editTitleMenuItem", JMenuItem.class, t) == null) {
                
                t.add(createEditTitleMenu(t));
            }

            // orElseGet builds and adds the favorite item only when none exists; the returned item
            // is not used further.
            Optional.ofNullable(ComponentUtils.find("addFavoritesMenuItem", JMenuItem.class, t)).orElseGet(() -> {
               
                JMenuItem item = new JMenuItem(new AbstractAction("Add Favorite", DesktopUtils.favorite) {
                    
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        
                        InternalFrameHost.first(FavoritesManagementFrame.class, InternalFrameHost.SearchParams.all(true)).ifPresent((host) -> host.addFavorite(TabbedInternalPane.this));
                    }
                });
                
                t.addPopupMenuListener(new PopupMenuAdapter() {
                
                    @Override
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    
                        // Each time the popup opens, FavoriteManager's create is called for this
                        // frame and the item's label is reset.
                        FavoriteManager.getDefault().create(TabbedInternalPane.this);
                        item.setText("Add Favorite");
                    }
                });
                
                // Replaces the icon given to the action, so the item shows ResourceUtils.favorite.
                item.setIcon(ResourceUtils.favorite);
                
                t.add(item);
                
                return item;
            });
        });
    }
    
    protected void passThrough(PropertyChangeEvent pce) {
        // Re-fires with the same name and values; Swing's change support skips the event when old
        // and new values are equal and non-null.
        firePropertyChange(pce.getPropertyName(), pce.getOldValue(), pce.getNewValue());
    }
    
    /**
     * Called after every tab add or remove, so the icon follows the current tab count.
     */
    private void updateFrameIcon() {
    
        // With fewer than two tabs the frame shows SYBERO_ICON, and with two or more it shows
        // the tab icon.
        if (getTabCount() < 2) super.setFrameIcon(ResourceUtils.SYBERO_ICON);
        else super.setFrameIcon(ResourceUtils.tabIcon);
    }
}
