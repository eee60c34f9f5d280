/*
 * Top-level window that hosts internal frames as tabs of a TabbedPane and reacts to the pane's
 * property change events. Those events move child menus into the host menu, refresh the title and
 * tooltip, dispose the window once the last tab is gone, and rebuild the tabs as a
 * TabbedInternalPane on the desktop. Frames that arrive through add are flattened: children of
 * hosted frame hosts are moved one by one out of their old host. Closing consults a
 * ModifiedTabsHelper, which can veto the close, and window state round-trips through JSON with the
 * "tabs" and "selected" keys.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.JsonWindowInfo;
import com.sybero.desktop.serialization.LayoutSupport;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;

import jakarta.json.JsonObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

@WindowSerialization(isSupported = true)
public class TabbedFrame extends BasicFrame implements LayoutSupport, InternalFrameHost {
    
    private final TabbedPane tabs = new TabbedPane();
    private final boolean menuIsDynamic = false;
    /**
     * Field initializers run in declaration order, so tabs exists by the time it is passed to
     * createMenuBar here.
     */
    private final JMenuBar menuBar = TabbedPane.createMenuBar(tabs, menuIsDynamic, true);
     
    public TabbedFrame() {
        init();
    }

    public TabbedFrame(GraphicsConfiguration gc) {
        super(gc);
        init();
    }

    @Override
    protected JMenuItem createMenu() {
        return new HostMenu();
    }
    
    private void init() {
        
        // DISPOSE_ON_CLOSE is only the starting value; windowClosing switches it on each close
        // attempt.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        super.setIconImage(ResourceUtils.windowIcon.getImage());
        
        Container c = getContentPane();
        
        c.setLayout(new BorderLayout());
        c.add(tabs);
        
        setJMenuBar(menuBar);
        
        // A joining frame's menu is taken out of MenuManager and nested under this window's host
        // menu.
        tabs.addPropertyChangeListener("propertyFrameAdded", (e) -> {
        
            DesktopUtils.forType(e.getNewValue(), BasicInternalFrame.class, (t) -> {
                 
                JMenuItem menu = t.getMenu();
                
                MenuManager.remove(menu);
                
                getMenu().add(menu);
            });
            
            updateToolTip();
        });
  
        tabs.addPropertyChangeListener("propertyFrameRemoved", (e) -> {
            
            DesktopUtils.forType(e.getNewValue(), BasicInternalFrame.class, (t) -> {
                 
                getMenu().remove(t.getMenu());
            });

            updateToolTip();
        });

        tabs.addPropertyChangeListener("serverState", (e) -> updateTitle());
        
        // When the hosted count drops to zero, the tabs are closed and the whole window is
        // disposed.
        tabs.addPropertyChangeListener("propertyHostedCount", (e) -> {
                
            if (tabs.isEmpty()) {
                tabs.close();
                dispose();
            }
        });

        tabs.addPropertyChangeListener("title", (e) -> updateTitle());
        
        tabs.addPropertyChangeListener("menuReturnToDesktop", (e) -> {
            
            // Iterates over a copy, because adding each frame to the new pane moves it out of
            // these tabs while the loop runs.
            List<JInternalFrame> children = new ArrayList<>(tabs.getInternalFrames());
            
            if (children.isEmpty()) return;
            // Captured before the move so the selection can be restored on the new pane once the
            // tabs have changed.
            JInternalFrame selected = tabs.getSelectedFrame();
            
            TabbedInternalPane pane = new TabbedInternalPane();
            pane.setNativeTitle(getNativeTitle());
            pane.setCustomTitle(getCustomTitle());
            
            for (JInternalFrame f : children) {
                try {
                    // A frame that fails to move is skipped so the remaining frames still
                    // transfer.
                    pane.add(f);
                }
                catch (RuntimeException ignore) { }
            }
            
            if (selected != null) pane.setSelectedFrame(selected);
            
            ((JDesktopPane) GenesisFrame.getContext().getDesktop()).add(pane);
            // The new internal pane takes this window's normal bounds and current size, so it
            // appears at the same dimensions before this window is disposed.
            pane.setNormalBounds(getNormalBounds());
            pane.setSize(getSize());
            pane.doLayout();
            pane.getRootPane().validate();
            pane.getRootPane().repaint();
            pane.revalidate();
            pane.repaint();
            pane.setVisible(true);
            pane.toFront();
            dispose();
        });
        tabs.addPropertyChangeListener("menuEditTitle", (e) -> {
        
            DynamicTitleProvider.showEditTitleDialog(this, this, getTitle());
        });
        tabs.addPropertyChangeListener("menuAddFavorite", (e) -> {
        
            InternalFrameHost.first(FavoritesManagementFrame.class, InternalFrameHost.SearchParams.all(true)).ifPresent((t) -> t.addFavorite(this));
        });
        
        tabs.addTabSelectionListener(this::selectionOccurred);
        getMenu().addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                TabbedFrame.this.toFront();
            }
        });
        
        ModifiedTabsHelper helper = new ModifiedTabsHelper(tabs, this);
        
        
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                
                // JFrame applies the default close operation after listeners run, so switching it
                // here decides this close: a veto from helper.process keeps the window open, and
                // otherwise it is disposed.
                try {
                
                    helper.process();
                    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
                }
                catch (PropertyVetoException pve) {
                    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                }
            }
            
            @Override
            public void windowOpened(WindowEvent e) {
                
                // Deferred until after the window is shown. Switching to wrap layout and back to
                // scroll layout forces the tab headers to lay out again, then the saved selection
                // is restored and its header scrolled into view.
                SwingUtilities.invokeLater(() -> {
                
                    int selected = TabbedFrame.this.tabs.getSelectedIndex();
                    JTabbedPane tabs = TabbedFrame.this.tabs.getTabs();
                    tabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
                    tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
                    TabbedFrame.this.tabs.setSelectedIndex(selected);
                    TabbedPane.scrollToTabHeader(tabs, selected);
                });
            }
    
           
            @Override
            public void windowClosed(WindowEvent e) {
                TabbedFrame.this.tabs.close();
            }
        });
    }
    
    @Override
    public void updateToolTip() {

        super.updateToolTip();

        // The tooltip is computed later on the Swing thread; empty text becomes null so the menu
        // bar shows no tooltip at all.
        DesktopUtils.scheduleSwing(() -> {

            String text = tipFormat.format(this);
            
            menuBar.setToolTipText(text.isEmpty() ? null : text);
        });
    }
    
    @Override
    public String getNativeTitle() {
        // tabs is still null while the BasicFrame constructor runs, because field initializers
        // come after it; overridden methods called from there get an empty title.
        JInternalFrame frame = tabs == null ? null : tabs.getSelectedFrame();
        return frame == null ? "" : frame.getTitle();
    }

    @Override
    public void toFront() {

        // ICONIFIED is tested as a bit because the frame state can combine it with maximized bits;
        // the window is restored before being raised.
        if ((getState() & ICONIFIED) != 0) setState(NORMAL);
        super.toFront();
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

        // The nearest enclosing host is found first: a frame already in these tabs is left alone,
        // and a frame in another host is removed there before it is added here.
        InternalFrameHost host = DesktopUtils.findUpwards(f, InternalFrameHost.class);
        
        if (host == tabs) return;
        
        if (host != null) host.remove(f);
        
        tabs.add(f);
    }
    
    @Override
    public void remove(JInternalFrame f) {
        
        // For a frame host only its children are removed from these tabs, one level deep.
        if (f instanceof InternalFrameHost) {
        
            ((InternalFrameHost)f).getInternalFrames().forEach((child) -> tabs.remove(child));
        }
        else {
            tabs.remove(f);
        }
    }
    
    public void addTabSelectionListener(Consumer<JInternalFrame> listener) {
        tabs.addTabSelectionListener(listener);
    }
    
    public void removeTabSelectionListener(Consumer<JInternalFrame> listener) {
        tabs.removeTabSelectionListener(listener);
    }
        
    private void selectionOccurred(JInternalFrame selected) {

        // An empty tab set hides the window; otherwise the title update waits until the selection
        // change has settled.
        if (tabs.isEmpty()) setVisible(false);
        else if (selected != null) SwingUtilities.invokeLater(this::updateTitle);
    }
    
    @SuppressWarnings("exports")
    @Override
    public WindowInfo getSerializationData() {
        return WindowInfoFactory.factory(this);
    }

    @Override
    public int getSelectedIndex() {
        // -1 stands for "no tabs" while the field is not yet initialized.
        return tabs == null ? -1 : tabs.getSelectedIndex();
    }
    
    @Override
    public void setSelectedIndex(int index) {
        if (tabs != null) tabs.setSelectedIndex(index);
    }
    
    @Override
    public void setSerializationData(WindowInfo wi) {
        
        // Only JSON window info carries tabs; selection is applied later on the Swing thread so
        // the restored tabs exist first. Titles are applied for any WindowInfo.
        if (wi instanceof JsonWindowInfo) {
            
            JsonObject obj = ((JsonWindowInfo) wi).getJsonValue();

            JsonUtils.asArray(obj, "tabs").ifPresent((a) -> tabs.setJsonValue(a));
            
            JsonUtils.asNumber(obj, "selected").ifPresent((n) -> {
                
                SwingUtilities.invokeLater(() -> tabs.setSelectedIndex(n.intValue()));
            });
               
        }
        
        setNativeTitle(wi.getNativeTitle());
        setCustomTitle(wi.getCustomTitle());
        
        updateTitle();
    }
    
    @Override
    public void doLayout(WindowInfo wi) {
        // Calls BasicFrame's serialization setter directly, so only the base window data is
        // applied and this class's tab restoring is skipped.
        super.setSerializationData(wi);
    }

    @Override
    public Collection<JInternalFrame> getInternalFrames() {
        return tabs == null ? Collections.emptyList() : tabs.getInternalFrames();
    }
    
    private void refreshMenuVisibility() {
        // Recomputes which menu bar items are visible for the current tabs.
        TabbedPane.updateVisibility(menuBar, tabs.getTabs());
    }
    
    private void refreshMenuVisibilityOnUpdate() {
        TabbedPane.updateVisibility(menuBar, tabs.getTabs());
    }
}
