/*
 * Hosts internal frames as the tabs of a scroll-layout tab pane and keeps a synchronized frame
 * list in step with the tab order. Each frame's tab header reports close, title and tooltip
 * changes back to this panel through propertyChange. Adding a frame inserts it after the current
 * selection, selects it, notifies the tab selection consumers and fires hosted-count and
 * frame-added events. Removing a frame reverses these steps. Static helpers build a header menu
 * bar with a tab list popup and a hamburger menu, whose edit, favorite and return actions fire
 * property events carrying the selected frame.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class TabbedPane extends ComponentUtils.OpaquePanel implements InternalFrameHost, Closeable, PropertyChangeListener {

	/**
	 * PROPERTY_HOSTED_COUNT is fired with the old and new frame counts on add, remove and clear;
	 * the other three are fired by createMenuBar's items, with the selected frame as the new
	 * value.
	 */
	public static final String PROPERTY_HOSTED_COUNT       = "propertyHostedCount";
	public static final String PROPERTY_EDIT_TITLE         = "menuEditTitle";
	public static final String PROPERTY_ADD_FAVORITE       = "menuAddFavorite";
	public static final String PROPERTY_RETURN_TO_DESKTOP  = "menuReturnToDesktop";

	/**
	 * Mirrors the selected frame's title; it changes when a frame is added, or when the selected
	 * frame's header reports a title change.
	 */
	private String title = "";
	private final DnDTabbedPane tabs = new DnDTabbedPane();
	/**
	 * Tab selection consumers, called in registration order when the selection changes and after
	 * an add or a remove.
	 */
	private final List<Consumer<JInternalFrame>> listeners = new ArrayList<>();
	/**
	 * Can fall out of tab order after tabs are moved; getInternalFrames re-syncs it through sort
	 * before returning a copy.
	 */
	private final Frames frames = new Frames();
	/**
	 * Hooked onto every menu item of each added BasicInternalFrame; when one fires, it finds the
	 * owning frame by item identity, raises the host found upward from this panel and selects that
	 * frame's tab.
	 */
	private final ActionListener menuHandler = event -> DesktopUtils.forType(event.getSource(), JMenuItem.class, item -> frames.forEach(frame -> DesktopUtils.forType(frame, BasicInternalFrame.class, window -> window.menus().stream().filter(candidate -> candidate == item).findAny().ifPresent(found -> {
		Optional.ofNullable(DesktopUtils.findUpwards(this, InternalFrameHost.class)).ifPresent(InternalFrameHost::toFront);
		tabs.setSelectedComponent(window);
	}))));

	public TabbedPane() {
		super(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		// Skipped when no tabs remain, so consumers are never handed a missing selection.
		tabs.addChangeListener(event -> {
			if(tabs.getTabCount()>0) {
				DesktopUtils.forType(tabs.getSelectedComponent(), JInternalFrame.class, frame -> notifyListeners(frame));
			}
		});
		// Tab changes from the tab pane go through this panel's own remove and add, so the frame
		// list, header wiring and events stay consistent.
		tabs.addPropertyChangeListener("propertyTabChange", event -> {
			DesktopUtils.forType(event.getOldValue(), JInternalFrame.class, this::remove);
			DesktopUtils.forType(event.getNewValue(), JInternalFrame.class, this::add);
		});
	}

	@Override
	public void toFront() {
		// The search starts at the parent because this panel is itself an InternalFrameHost and
		// would otherwise be found first.
		Optional.ofNullable(DesktopUtils.findUpwards(getParent(), InternalFrameHost.class)).ifPresent(host->host.toFront());
	}

	@Override
	public void toBack() {
		Optional.ofNullable(DesktopUtils.findUpwards(getParent(), InternalFrameHost.class)).ifPresent(host->host.toBack());
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	public JInternalFrame getSelectedFrame(){
		// Returns null when nothing is selected; the cast fails if the selected tab is not a
		// JInternalFrame.
		return (JInternalFrame) tabs.getSelectedComponent();
	}

	public void setSelectedFrame(JInternalFrame frame) {
		tabs.setSelectedComponent(frame);
	}

	@Override
	public int getSelectedIndex() {
		return tabs.getSelectedIndex();
	}

	@Override
	public void setSelectedIndex(int index) {
		// Out-of-range indices, including -1, are ignored instead of letting JTabbedPane throw.
		if(index>=0 && index<tabs.getTabCount()) {
			tabs.setSelectedIndex(index);
		}
	}

	@Override
	public void close() {
		// Iterates over a copy, and each header is disconnected first, so a frame's closed event
		// no longer reaches propertyChange.
		for(var frame : getInternalFrames()) {
			disconnect(frame);
			frame.doDefaultCloseAction();
		}
	}

	public void addTabSelectionListener(Consumer<JInternalFrame> consumer) {
		listeners.add(consumer);
	}

	public void removeTabSelectionListener(Consumer<JInternalFrame> consumer) {
		listeners.remove(consumer);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		var property = event.getPropertyName();
		if(property!=null) {
			var frame = ((TabHeader) event.getSource()).getFrame();
			switch(property) {
			case JInternalFrame.IS_CLOSED_PROPERTY:
				if((boolean) event.getNewValue()) {
					remove(frame);  // the InternalFrame closed, remove its tab
				}
				break;
			// The tooltip and the title are mirrored only for the selected frame, so background
			// tabs never overwrite the panel's values.
			case "ToolTipText":
				if(frame==getSelectedFrame()) {
					setToolTipText(frame.getToolTipText());
				}
				break;
			case JInternalFrame.TITLE_PROPERTY:
				if(frame==getSelectedFrame()) {
					setTitle(frame.getTitle());
				}
				break;
			case "serverState":
				firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
				break;
			}
		}
	}

	protected void notifyListeners(JInternalFrame frame) {
		for(var consumer : listeners) {
			consumer.accept(frame);
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		var oldTitle = getTitle();
		this.title = title;
		// Component.firePropertyChange suppresses the event when the old and new titles are equal
		// and non-null.
		firePropertyChange("title", oldTitle, getTitle());
	}

	@Override
	public Component add(Component component) {
		// Routes frames passed through the generic Container add to the tab-creating path.
		if(component instanceof JInternalFrame) {
			add((JInternalFrame) component);
			return component;
		} else {
			return super.add(component);
		}
	}

	@Override
	public void add(JInternalFrame frame) {
		// A frame that hosts frames is unpacked: each child is detached from its current parent
		// and given its own tab, then the emptied host is disposed.
		if(frame instanceof InternalFrameHost) {
			((InternalFrameHost) frame).getInternalFrames().forEach(child->{
				Optional.ofNullable(child.getParent()).ifPresent(container->container.remove(child));
				add(child);
			});
			frame.dispose();
		} else {
			var oldValue = frames.size();
			var selected = getSelectedIndex();
			// Inserts after the selection, or uses -1 (append) when nothing is selected. Example:
			// with 3 tabs and index 1 selected, the index is 2 and insertTab is used; with index 2
			// selected, the index is 3, which equals size, so addTab appends.
			var index = selected<0 ? selected : selected+1;
			var size = frames.size();
			frames.add(frame, index);
			if(index >= 0 && index < size) {
				tabs.insertTab(title(frame), frame.getFrameIcon(), frame, frame.getToolTipText(), index);
			} else {
				tabs.addTab(title(frame), frame.getFrameIcon(), frame, frame.getToolTipText());
			}
			// The header can be attached only after the tab exists, because indexOfComponent must
			// find the frame.
			tabs.setTabComponentAt(tabs.indexOfComponent(frame), connect(frame));
			tabs.setSelectedComponent(frame);
			revalidate();
			repaint();
			notifyListeners(frame);
			setToolTipText(frame.getToolTipText());
			setTitle(frame.getTitle());
			DesktopUtils.forType(frame, BasicInternalFrame.class, window->window.menus().forEach(action->action.addActionListener(menuHandler)));
			firePropertyChange(PROPERTY_HOSTED_COUNT, oldValue, frames.size()); 			
			firePropertyChange("propertyFrameAdded", null, frame);
		}
	}

	@Override
	public void remove(Component component) {
		if(component instanceof JInternalFrame) {
			remove((JInternalFrame) component);
		} else {
			super.remove(component);
		}
	}

	@Override
	public void remove(JInternalFrame frame) {
		// The header is disconnected first so no more events arrive for this frame. The tab is
		// removed only if the frame was in the list, while the count and removed events are fired
		// regardless.
		var oldValue = frames.size();
		disconnect(frame);
		if(frames.remove(frame)) {
			DesktopUtils.safely(() -> tabs.remove(frame));
			// After removal, consumers are told which frame the tab pane selected in its place.
			DesktopUtils.forType(tabs.getSelectedComponent(), JInternalFrame.class, this::notifyListeners);
		}
		revalidate();
		repaint();
		DesktopUtils.forType(frame, BasicInternalFrame.class, window->window.menus().forEach(action->action.removeActionListener(menuHandler)));
		firePropertyChange(PROPERTY_HOSTED_COUNT, oldValue, frames.size()); 			
		firePropertyChange("propertyFrameRemoved", null, frame);
	}

	@Override
	public void revalidate() {
		// Guards against this override running from the superclass constructor before field
		// initializers have set tabs.
		Optional.ofNullable(tabs).ifPresent(JComponent::revalidate);
		super.revalidate();
	}

	@Override
	public void repaint() {
		Optional.ofNullable(tabs).ifPresent(JComponent::repaint);
		super.repaint();
	}

	public int getTabCount() {
		// Counts the frame list, not the tab pane, so tabs that do not hold a frame are not
		// counted.
		return frames.size();
	}

	public boolean isEmpty() {
		return getTabCount() < 1;
	}

	@Override
	public Collection<JInternalFrame> getInternalFrames() {
		frames.sort();
		return frames.shallow();
	}

	public static String title(JInternalFrame frame) {
		// A null title becomes "", and titles longer than 35 characters are cut. Example: a
		// 40-character title keeps its first 35.
		var result = Optional.ofNullable(frame.getTitle()).orElse("");
		return result.length()>35 ? result.substring(0, 35) : result;
	}

	/**
	 * A null array leaves the pane untouched. Otherwise the existing tabs are cleared and each
	 * entry is rebuilt and added; entries the factory rejects are skipped. Each RuntimeException
	 * is recorded with its message and JSON, and all failures are logged once as a warning.
	 */
	public void setJsonValue(JsonArray childrenJson) {
		Optional.ofNullable(childrenJson).ifPresent(array->{
			clear();
			JsonArrayBuilder builder = Json.createArrayBuilder();
			for(JsonValue json : array) {
				WindowInfoFactory.factory(json).ifPresent(info->{ 
					try {
						new WindowInfo.Deserializer().build(info, WindowInfo.BuildContext.None).ifPresent(this::add);
					} catch (RuntimeException e) {
						builder.add(JsonUtils.createObjectBuilder().add("failure", e.getLocalizedMessage()).add("json", json).build());
					}
				});
			}
			var errors = builder.build();
			if(!errors.isEmpty()) {
				LogMessageBuilder.create(Level.WARNING).operation("deserialize").add("errors", errors).log();
			}
		});
	}

	@Override
	public String toString() {
		return Arrays.toString(frames.shallow().toArray());
	}

	/**
	 * Closes the frames without firing per-frame removed events; only the hosted-count change is
	 * fired, and nothing happens when the pane is already empty.
	 */
	private void clear() {
		var oldValue = frames.size();
		if(oldValue>0) {
			tabs.removeAll();
			frames.execute(list->{
				// Works on a copy so close callbacks that remove a frame from the list do not
				// disturb this iteration; the Frames lock is reentrant for the same thread.
				new ArrayList<>(list).forEach(frame->frame.doDefaultCloseAction());
				list.clear();
			});
			revalidate();
			repaint();
			firePropertyChange(PROPERTY_HOSTED_COUNT, oldValue, 0); 			
		}
	}

	private void disconnect(JInternalFrame frame) {
		// Does nothing when the frame has no header yet.
		var header = TabHeader.findHeader(frame);
		header.ifPresent(tab->tab.removePropertyChangeListener(this));
	}

	/**
	 * Reuses an existing header, and adds this panel as a listener only if an identity scan does
	 * not already find it, so re-adding a frame never registers twice.
	 */
	private TabHeader connect(JInternalFrame frame) {
		var header = TabHeader.findHeader(frame).orElseGet(()->new TabHeader(frame));
		var found = false;
		var array = header.getPropertyChangeListeners();
		for(var i=0; i<array.length && !found; i++) {
			if(array[i]==this) {
				found = true;
			}
		}
		if(!found) {
			header.addPropertyChangeListener(this);
		}
		return header;
	}

	/**
	 * Every method except forEach synchronizes on this Frames instance.
	 */
	private class Frames {

		private final ArrayList<JInternalFrame> frames = new ArrayList<>();

		synchronized List<JInternalFrame> shallow() {
			return new ArrayList<>(frames);
		}

		synchronized int size() {
			return frames.size();
		}

		synchronized void sort() {
			// Rebuilds the list from the frames in tab order, and replaces it only when the length
			// or the identity order differs. If there are no tabs, or no tab holds a frame, the
			// list is left as it is.
			var size = tabs.getTabCount();
			if(size>0) {
				var list = new ArrayList<JInternalFrame>();
				for(var index=0; index<size; index++) {
					DesktopUtils.forType(tabs.getComponentAt(index), JInternalFrame.class, list::add);
				}
				if(!list.isEmpty()) {
					var differ = false;
					if(frames.size()!=list.size()) {
						differ = true;
					} else {
						for(var index=0; index<frames.size() && !differ; index++) {
							if(frames.get(index)!=list.get(index)) {
								differ = true;
							}
						}
					}
					if(differ) {
						frames.clear();
						frames.addAll(list);
					}
				}
			}
		}

		synchronized void add(JInternalFrame frame, int index) {
			// A negative or past-the-end index appends; any other index inserts. Example: index 1
			// in a list of 3 inserts at position 1.
			if(index<0) {
				frames.add(frame);
			} else if(isEmpty() || index>=size()) {
				frames.add(frame);
			} else {
				frames.add(index, frame);
			}
		}

		synchronized boolean remove(JInternalFrame frame) {
			return frames.remove(frame);
		}

		public void forEach(Consumer<? super JInternalFrame> consumer) {
			frames.forEach(consumer);
		}

		/**
		 * Gives the consumer the live list while the lock is held, so all its changes happen
		 * atomically with respect to the other synchronized methods.
		 */
		synchronized Consumer<List<JInternalFrame>> execute(Consumer<List<JInternalFrame>> consumer) {
			consumer.accept(frames);
			return consumer;
		}

	}

	/**
	 * Builds a header bar in which glue pushes the chevron and hamburger buttons to the right. The
	 * right-click popup works only when addReturnToDesktop is set, and in the hamburger menu that
	 * flag decides whether the return item is visible. With floatRight, the bar starts hidden and
	 * is shown only while the tab strip overflows, rechecked on resize and hierarchy changes.
	 */
	protected static JMenuBar createMenuBar(TabbedPane desktop, boolean floatRight, boolean addReturnToDesktop) {
		var tabs = desktop.getTabs();
		var tabHeaders = new JMenuBar();
		tabHeaders.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
		tabHeaders.setBackground(UIManager.getColor("Panel.background"));
		tabHeaders.add(Box.createHorizontalStrut(6));
		tabHeaders.add(Box.createHorizontalGlue()); // pushes following buttons to the far right
		var chevronBtn = new JButton(ResourceUtils.chevronIcon);
		chevronBtn.setFocusable(false);
		chevronBtn.setContentAreaFilled(false);
		chevronBtn.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		chevronBtn.setToolTipText("List open tabs");
		chevronBtn.addActionListener(listener->showTabsPopup(chevronBtn, desktop));
		var tabMenu = new JPopupMenu();
		var popEdit = new JMenuItem("Edit Title", ResourceUtils.text);
		var popFav  = new JMenuItem("Add Favorite", ResourceUtils.favorite);
		var popRet  = new JMenuItem("Return to MissionView Display Desktop", ResourceUtils.tabIcon);
		popEdit.addActionListener(listener->desktop.firePropertyChange(PROPERTY_EDIT_TITLE, null, desktop.getSelectedFrame()));
		popFav.addActionListener( listener->desktop.firePropertyChange(PROPERTY_ADD_FAVORITE, null, desktop.getSelectedFrame()));
		popRet.addActionListener( listener->desktop.firePropertyChange(PROPERTY_RETURN_TO_DESKTOP, null, desktop.getSelectedFrame()));
		tabMenu.add(popRet);
		tabMenu.add(popEdit);
		tabMenu.add(popFav);
		// The same actions are also offered through the hamburger menu
		var hamburgerMenu = new HamburgerMenu();
		// These are separate items because a Swing component can belong to only one parent menu.
		var hamEdit = new JMenuItem(popEdit.getText(), popEdit.getIcon());
		var hamFav  = new JMenuItem(popFav.getText(), popFav.getIcon());
		var hamRet  = new JMenuItem(popRet.getText(), popRet.getIcon());
		hamEdit.addActionListener(listener->desktop.firePropertyChange(PROPERTY_EDIT_TITLE, null, desktop.getSelectedFrame()));
		hamFav.addActionListener( listener->desktop.firePropertyChange(PROPERTY_ADD_FAVORITE, null, desktop.getSelectedFrame()));
		hamRet.addActionListener( listener->desktop.firePropertyChange(PROPERTY_RETURN_TO_DESKTOP, null, desktop.getSelectedFrame()));
		hamRet.setVisible(addReturnToDesktop);
		hamburgerMenu.add(hamRet);
		hamburgerMenu.add(hamEdit);
		hamburgerMenu.add(hamFav);
		var ham = hamburgerMenu.getHamburgerButton();
		tabHeaders.add(chevronBtn);
		tabHeaders.add(ham);
		tabHeaders.addMouseListener(new MouseAdapter() {
			private void maybeShowPopup(MouseEvent event) {
				// The check runs on both press and release because the platform decides which one
				// is the popup trigger; clicks inside the two buttons are left to them.
				if (addReturnToDesktop && event.isPopupTrigger()) {
					var point = event.getPoint();
					if (!chevronBtn.getBounds().contains(point) && !ham.getBounds().contains(point)) {
						tabMenu.show(tabHeaders, event.getX(), event.getY());
					}
				}
			}
			@Override
			public void mousePressed(MouseEvent event) {
				maybeShowPopup(event);
			}
			@Override
			public void mouseReleased(MouseEvent event) {
				maybeShowPopup(event);
			}
		});
		tabHeaders.setVisible(!floatRight);
		if(floatRight) {
			desktop.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent event) {
					updateVisibility(tabHeaders, tabs);
				}
			});
			desktop.addHierarchyListener(listener->updateVisibility(tabHeaders, tabs));
			tabHeaders.addHierarchyListener(listener->updateVisibility(tabHeaders, tabs));
		}
		return tabHeaders;
	}

	protected static void showTabsPopup(Component invoker, TabbedPane desktop) {
		var popup = new JPopupMenu();
		// Uses getInternalFrames, which is re-synced with the tab order, so item i selects tab
		// index i.
		var f = desktop.getInternalFrames();
		var frames = new ArrayList<JInternalFrame>(f);
		// Build menu items
		var tabs = desktop.getTabs();
		for (var i=0; i<frames.size(); i++) {
			var index = i;
			var frame = frames.get(i);
			var item = new JMenuItem(frame.getTitle(), frame.getFrameIcon());
			item.addActionListener(listener -> {
				desktop.setSelectedIndex(index);
				// Schedule auto-scroll to ensure the current tab is visible
				SwingUtilities.invokeLater(() -> scrollToTabHeader(tabs, index));
			});
			popup.add(item);
		}
		popup.show(invoker, 0, invoker.getHeight());
	}

	protected static void scrollToTabHeader(JTabbedPane tabs, int index) {
		// Stops when the tab pane gives no bounds for the index.
		var tabBounds = tabs.getBoundsAt(index);
		if (tabBounds == null) {
			return;
		}
		// Failures while scrolling the viewport are ignored, and the tab pane itself is then asked
		// to scroll the bounds into view.
		Optional.ofNullable(findViewport(tabs)).ifPresent(viewport -> {
			try {
				// If a viewport is found, scroll the tab within it
				var viewRect = SwingUtilities.convertRectangle(tabs, tabBounds, viewport);
				viewport.scrollRectToVisible(viewRect);
			} catch (Exception ignore) {}
		});
		tabs.scrollRectToVisible(tabBounds);
	}

	protected static void updateVisibility(JMenuBar tabHeaders, JTabbedPane tabs) {
		var visible = checkScrollbarVisibility(tabs);
		// Changes the visibility, and relays out the bar, only when the computed state differs
		// from the current one.
		if(visible!=tabHeaders.isVisible()) {
			tabHeaders.setVisible(visible);
			tabHeaders.revalidate();
			tabHeaders.repaint();
		}
	}

	/**
	 * Returns true only under scroll layout, once the viewport has a non-zero size and the view
	 * exceeds it. Example: an extent of 400x30 with a view of 650x30 returns true.
	 */
	private static boolean checkScrollbarVisibility(JTabbedPane tabs) {
		var visible = false;
		if (tabs.getTabLayoutPolicy() == JTabbedPane.SCROLL_TAB_LAYOUT) {
			var viewport = findViewport(tabs);
			// Check if the viewport has been laid out (non-zero size)
			if (viewport != null) {
				var extent = viewport.getExtentSize();
				if(extent.width!=0 && extent.height!=0) {
					// Check if the view size exceeds the viewport extent size
					var viewSize = viewport.getViewSize();
					visible = viewSize.width > extent.width || viewSize.height > extent.height;
				}
			}
		}
		return visible;
	}

	private static JViewport findViewport(Component component) {
		// Returns the first JViewport found below the component, or null.
		return DesktopUtils.findFirstDownwards(component, JViewport.class);
	}

}
