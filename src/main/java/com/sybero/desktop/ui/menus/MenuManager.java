package com.sybero.desktop.ui.menus;

import com.sybero.desktop.Application;
import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerRelated;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.GlobalSettingsEditor;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.InternalLogPane;
import com.sybero.desktop.ui.SingletonFrame;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Manager for menu related operations and settings.
 */
public class MenuManager implements Disposable {

	/**
	 * Menu look-up options for navigating the menu hierarchy.
	 */
	public static class MenuSearchOptions {

		public static MenuSearchOptions create() {
			return new MenuSearchOptions();
		}

		private GenesisServer server = null;

		private MenuSearchOptions() {
		}

		public MenuSearchOptions server(GenesisServer server) {
			this.server = server;
			return this;
		}

		public GenesisServer server() {
			return server;
		}
	}


	/**
	 * Interface for sortable menus and/or aggregating components.
	 */
	public interface Sortable {

		/**
		 * @return True if the instance is resorted. False for identity.
		 */
		boolean sort();
	}


	/**
	 * Menu for listing opened server container windows.
	 */
	static class OpenServerMenu extends ServerMenuItemDecorator.ServerMenu {

		public OpenServerMenu(GenesisServer server) {
			super(server);
		}

		@Override
		public void remove(JMenuItem menu) {
			super.remove(menu);
			clean();
		}

		@Override
		public void remove(int position) {
			super.remove(position);
			clean();
		}

		@Override
		public void remove(Component component) {
			super.remove(component);
			clean();
		}

		@Override
		public void removeAll() {
			super.removeAll();
			clean();
		}

		/**
		 * Runs after every removal variant.
		 */
		protected void clean() {
			if (getMenuComponents().length < 1) {
				// An emptied server group detaches itself, so find() no longer sees it and
				// insertOpenWindow builds a fresh one.
				Optional.ofNullable(getParent()).ifPresent(parent -> parent.remove(this));
			}
		}
	}


	/**
	 * The hint Predicate for determining which list a Menu is for by the server name or address.
	 * <p>
	 * The Predicate is a cheap way of recursively tree walking to find the correct sub menu.
	 * It also acts as a filter for what gets put into that sub menu.
	 * </p>
	 */
	@HintType(type = Predicate.class)
	public static final String HINT_MENU_PREDICATE = "hintMenuPredicate";

	private static final String HINT_PIN = "hintPin";

	/**
	 * @return Default location for the menu configuration file.
	 */
	public static Path getDefaultPath() {

		return FileManager.getDefault().getConfigPath().resolve("menus.json");
	}


	private static MenuManager instance = null;


	/**
	 * Obtain the menu manager.
	 */
	public static synchronized MenuManager getDefault() {

		// Lazy creation under the class lock; the constructor and its access check run only on the
		// first call.
		if (instance == null) {
			instance = new MenuManager();
		}

		return instance;
	}


	/** Inserts a server menu item. */
	static interface ServerInserter {

		void insert(GenesisServer server, JMenuItem menu);
	}


	/**
	 * Convenience method that chooses the parent JMenu or the containing component from the JMenuItem pair.
	 * <p>
	 * JPopupMenu is an edge case in which popup menus are children instead of their invoker.
	 * </p>
	 *
	 * @param component A menu item.
	 * @return Parent container or the invoker for popups.
	 */
	public static Component correctParent(Component component) {

		Component parent = component;

		// For a JMenu's child, getParent() is the menu's JPopupMenu; its invoker is the JMenu
		// itself. null passes through unchanged.
		if (component instanceof JPopupMenu) {
			parent = ((JPopupMenu) component).getInvoker();
		}

		return parent;
	}


	private final List<WeakReference<OpenComponentController>> listeners = new LinkedList<WeakReference<OpenComponentController>>();

	private final SortableMenu windowsMenu;
	private final SortableMenu serversMenu;
	private final SortableMenu openWindowsMenu;
	private final JMenuItem closeAll;
	private JPopupMenu popup = null;
	private MenuMonitor restorer = null;
	private ServerInserter serverInserter;
	private final JsonObject menuConfig;

	private boolean pinned = false;
	private boolean disposed = false;


	/**
	 * Default accessible constructor.
	 */
	private MenuManager() {

		// The access check runs before any menu is created.
		restrictCallers();

		serversMenu = new SortableMenu();
		serversMenu.setComparator(components());
		serversMenu.setName("serversMenu");

		openWindowsMenu = new SortableMenu() {

			@SuppressWarnings("synthetic-access")
			@Override
			public boolean sort() {

				// The comparator puts every menu ahead of separators, so separators are recomputed
				// whenever a sort changes the order.
				boolean resorted = super.sort();

				if (resorted) {
					resolveSeparators();
					revalidate();
					repaint();
				}
				return resorted;
			}
		};
		openWindowsMenu.setName("openWindowsByFrameMenu");
		openWindowsMenu.setComparator(components());
		openWindowsMenu.setEnabled(false);

		closeAll = new JMenuItemEx();

		windowsMenu = new SortableMenu();

		// The path comes from the "Menu.File" setting. readJson returns null when the file is
		// absent or unreadable, and that selects flat insertion.
		menuConfig = readJson(Paths.get(GlobalSettings.getSetting("Menu.File")));

		if (menuConfig == null) {

			// Just put it in the Server list if we can't find the definition file.
			serverInserter = this::flatServerInsert;

		} else {

			serverInserter = this::predicateServerInsert;
		}
	}


	@Override
	public void dispose() {

		if (!isDisposed()) {

			// Controllers that have already been collected leave empty references and are skipped.
			// The disposed flag makes a second call a no-op.
			for (WeakReference<OpenComponentController> l : listeners) {

				Optional.ofNullable(l.get()).ifPresent(OpenComponentController::close);
			}

			listeners.clear();

			disposed = true;
		}
	}


	public boolean isDisposed() {

		return disposed;
	}


	/**
	 * Add a listener.
	 */
	public void add(OpenComponentController listener) {
		listeners.add(listener.reference());
	}


	/**
	 * Remove a listener.
	 */
	public void remove(OpenComponentController listener) {
		// WeakReference does not override equals. This removes an entry only when reference()
		// returns the same instance that add stored.
		listeners.remove(listener.reference());
	}


	/**
	 * Pin the menus so they won't sort or move.
	 * <p>
	 * <b>This is broken for Windows menu. The pin hint is ignored.</b>
	 * </p>
	 */
	public void pin() {

		if (!pinned) {

			// Reached only on the first call; later calls return without any effect.
			restrictCallers();

			pinned = true;

			Consumer<Component> setPin = component -> {

				if (component instanceof JComponent) {

					((JComponent) component).putClientProperty(HINT_PIN, true);
				}
			};

			// Only the children present now are pinned, and they sort ahead of everything. Menus
			// added later, including those built from the file, sort after them.
			Arrays.stream(windowsMenu.getMenuComponents()).forEach(setPin);
			Arrays.stream(serversMenu.getMenuComponents()).forEach(setPin);
			Arrays.stream(openWindowsMenu.getMenuComponents()).forEach(setPin);

			if (menuConfig != null) {

				// Build the menus from the configuration file.
				build(serversMenu, menuConfig, menu -> { });
			}
		}
	}


	/**
	 * Obtain the correlated JInternalFrame for any JMenuItems generated by a JInternalFrame.
	 *
	 * @param item The registered JMenuItem.
	 * @return The correlated JInternalFrame (if any).
	 */
	public Optional<JInternalFrame> getFrame(JMenuItem item) {

		// The frame is stored on the item under the class name of JInternalFrame.
		return (item == null) ?
				Optional.ofNullable(null) :
				Optional.ofNullable((JInternalFrame) item.getClientProperty(JInternalFrame.class.getName()));
	}


	/**
	 * @return Application Windows menu.
	 */
	public JMenu windows() {
		return windowsMenu;
	}


	/**
	 * Provides the Servers menu.
	 *
	 * @return The list of servers.
	 */
	public JMenu servers() {
		return serversMenu;
	}


	public JMenu openWindows() {

		return openWindowsMenu;
	}


	/**
	 * Configure and create a new Settings menu item.
	 *
	 * @return The menu item.
	 */
	public JMenuItem createSettings() {

		JMenuItem settingsMenu = new JMenuItemEx();

		settingsMenu.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/setting_tools.png")));
		settingsMenu.setText("Settings");
		settingsMenu.setToolTipText("Edit Global Settings");
		settingsMenu.addActionListener(event -> {

			JDialog globalSettings = new GlobalSettingsEditor(JOptionPane.getFrameForComponent(GenesisFrame.getContext().getRootContext()));
			globalSettings.setLocationRelativeTo(GenesisFrame.getContext().getDesktop());
			globalSettings.setVisible(true);
		});

		return settingsMenu;
	}


	/**
	 * Configure and create a new Messages menu item.
	 */
	public JMenuItem createMessages() {

		JMenuItem messages = new JMenuItemEx();
		messages.setIcon(DesktopUtils.docInfo);
		messages.setText("Messages");
		messages.setToolTipText("Open the application message window");
		messages.addActionListener(event -> {

			Collection<? extends JInternalFrame> logFrames = InternalFrameHost.search(InternalLogPane.class,
					InternalFrameHost.SearchParams.all(true));

			for (JInternalFrame log : logFrames) {
				DesktopUtils.restore(log);
			}
		});

		return messages;
	}


	/**
	 * Lazily create and aggregate the default pop-up menu.
	 *
	 * @return The default pop-up menu.
	 */
	public Optional<JPopupMenu> getPopup() {

		int index = -1;

		// openWindowsMenu must already have a parent. Its index among that parent's components is
		// what the monitor restores.
		Component[] components = openWindowsMenu.getParent().getComponents();

		// Build the popup
		if (popup == null) {

			popup = new JPopupMenu();

		} else {

			// The previous monitor is detached, so only one monitor moves the menu each time the
			// popup shows.
			Optional.ofNullable(restorer).ifPresent(menuMonitor -> popup.removePopupMenuListener(menuMonitor));
		}

		// Locate the Open Windows menu within its parent.
		for (int i = 0; i < components.length && index < 0; ++i) {
			if (components[i] == openWindowsMenu) {
				index = i;
			}
		}

		if (index >= 0) {

			final int finalIndex = index;

			// The owner is cast to JMenu, so openWindowsMenu must sit inside a JMenu's popup.
			JMenu parentMenu = (JMenu) MenuManager.correctParent(openWindowsMenu.getParent());

			restorer = new MenuMonitor(parentMenu, finalIndex);
			popup.addPopupMenuListener(restorer);
		}

		return Optional.ofNullable(popup);
	}


	/**
	 * @return Close all multi-document windows.
	 */
	public JMenuItem closeAll() {
		return closeAll;
	}


	/**
	 * Fetch the single-level JMenu that contains matching files BY THE TEXT IN MENU ITEM
	 *
	 * @param options The GenesisServer filter for the menu.
	 * @return The menu containing the matching menu items, or null if nothing matches.
	 */
	public synchronized JMenu getOpenWindowsMenu(MenuSearchOptions options) {

		JMenu menu = null;

		// If the server is null, they want a snapshot.
		if (options.server() == null) {

			menu = openWindowsMenu;

		} else {

			Predicate<JMenuItem> isHit = asOpenWindowsPredicate(options);

			List<JMenuItem> found = new ArrayList<>();
			getTreeMenuItems(0, openWindowsMenu, found, isHit);

			if (!found.isEmpty()) {
				// Returns the owning menu of the first matching item, converting its popup back to
				// the JMenu.
				menu = (JMenu) MenuManager.correctParent(found.get(0).getParent());
			}
		}

		return menu;
	}


	private Predicate<JMenuItem> asOpenWindowsPredicate(MenuSearchOptions options) {

		GenesisServer server = options.server();

		final Predicate<JMenuItem> isHit;

		if (server != null) {

			isHit = menuItem -> {

				if (!(menuItem instanceof JMenu)) {

					Component parent = MenuManager.correctParent(menuItem.getParent());

					// A hit is a leaf item whose direct owning menu is ServerRelated to this exact
					// server instance.
					return (parent instanceof ServerRelated) && server == ((ServerRelated) parent).getServer();
				}

				return false;
			};

		} else {

			isHit = menuItem -> true;
		}

		return isHit;
	}


	/**
	 * @return Snapshot collection of the open windows.
	 */
	public Collection<JMenuItem> getOpenWindows(MenuSearchOptions options) {

		Collection<JMenuItem> windows = new ArrayList<>();

		getTreeMenuItems(0, openWindowsMenu, windows, asOpenWindowsPredicate(options));

		return windows;
	}


	/**
	 * @return Snapshot collection of the open windows.
	 */
	public Collection<JMenuItem> getOpenWindows() {
		return getOpenWindows(MenuSearchOptions.create());
	}


	/**
	 * Fetch the recursive JMenu that contains matching files BY THE TEXT IN MENU ITEM
	 *
	 * @param options The GenesisServer filter for the menu.
	 * @return The menu containing the matching menu items, or null if nothing matches.
	 */
	public synchronized JMenu getServers(MenuSearchOptions options) {

		JMenu menu = null;

		GenesisServer server = options.server();

		// If the server is null, they want a snapshot.
		if (server == null) {

			menu = serversMenu;

		} else {

			List<JMenu> found = new ArrayList<>();

			// Pre-order walk that includes serversMenu itself; the first menu with the identical
			// server wins.
			getTreeMenus(serversMenu, found, subMenu -> {

				if (subMenu instanceof ServerRelated) {

					return (((ServerRelated) subMenu).getServer() == server);

				} else {

					return false;
				}
			});

			if (!found.isEmpty()) {
				menu = found.get(0);
			}
		}

		return menu;
	}


	/**
	 * Confirm the Server menu in the Open Windows Menu has a unique text label.
	 *
	 * @param server The top-level server menu to check.
	 */
	public void ensureUniqueServerMenuText(GenesisServer server) {

		JMenu serverMenu = MenuManager.getDefault().getServers(MenuSearchOptions.create().server(server));

		if (serverMenu instanceof ServerMenuItemDecorator.ServerMenu) {

			Predicate<JMenu> sameName = menu -> {

				if (serverMenu == menu || !(menu instanceof ServerMenuItemDecorator.ServerMenu)) {
					return false;

				} else {

					return Objects.equals(((ServerMenuItemDecorator.ServerMenu) menu).getText(), serverMenu.getText());
				}
			};

			// The server menu's owner is cast to JMenu, so it must sit inside a menu.
			JMenu server_parent = (JMenu) MenuManager.correctParent(serverMenu.getParent());

			List<JMenu> duplicates = MenuManager.getCollectionMenus(server_parent, sameName);

			// Only the other menus with the same text are renamed to their server's toString();
			// this server's own menu keeps its label.
			for (JMenu duplicate : duplicates) {

				ServerMenuItemDecorator.ServerMenu serverDuplicate = (ServerMenuItemDecorator.ServerMenu) duplicate;

				serverDuplicate.setText(serverDuplicate.getServer().toString());
			}
		}
	}


	/**
	* Insert a JMenu for a server.
	*
	* @param server A configured server.
	* @param menu A menu to insert.
	*/
   public void insertServerMenu(GenesisServer server, final JMenuItem menu) {

	   // Runs on the Swing thread. The inserter was fixed at construction, depending on whether
	   // the menu file was read.
	   DesktopUtils.scheduleSwing(() -> serverInserter.insert(server, menu));
   }


   private void predicateServerInsert(GenesisServer server, final JMenuItem menu) {

	   JMenu topMenu = getServers(MenuSearchOptions.create());

	   if (!predicateInsert(topMenu, server, menu)) {

		   // Nothing was found so we'll just put it in the top-level Servers menu.
		   topMenu.add(menu);
	   }
   }


   private void flatServerInsert(GenesisServer server, final JMenuItem menu) {

	   JMenu topMenu = getServers(MenuSearchOptions.create());

	   topMenu.add(menu);
   }


   private Collection<OpenServerMenu> getOpenServerMenus() {

	   List<OpenServerMenu> serverMenus = new ArrayList<>();

	   Arrays.asList(openWindows().getMenuComponents()).stream().forEach(component -> {

		   if (component instanceof OpenServerMenu) {

			   serverMenus.add((OpenServerMenu) component);
		   }
	   });

	   return serverMenus;
   }


   private OpenServerMenu find(MenuManager.ServerMenuProvider menuProvider) {

	   OpenServerMenu menu = null;

	   for (Iterator<OpenServerMenu> i = getOpenServerMenus().iterator(); i.hasNext() && menu == null;) {

		   OpenServerMenu test = i.next();

		   // Matching here uses equals on the server, whereas getServers and predicateInsert
		   // compare by identity.
		   if (Objects.equals(test.getServer(), menuProvider.Server)) {

			   menu = test;
		   }
	   }

	   return menu;
   }


	/**
	 * Remove an item from the open windows menu.
	 *
	 * @param menu Controller menu item (From the Window's menu).
	 */
	public void removeOpenWindow(final JMenuItem menu, Optional<ServerMenuProvider> menuProvider) {

		// Nothing is removed while the application is shutting down.
		if (!Application.isShuttingDown()) {

			DesktopUtils.scheduleSwing(() -> {

				menuProvider.ifPresent(providerImpl -> {

					OpenServerMenu serverMenu = find(providerImpl);

					// Removing the last item lets the OpenServerMenu drop itself from its parent
					// through clean().
					if (serverMenu != null) {
						serverMenu.remove(providerImpl.Menu);
					}
				});

				hideUnused(menu);

				resolveSeparators();
			});
		}
	}


	/**
	 * Resolve separator locations between the groups of the Open Windows menu.
	 */
	private void resolveSeparators() {

		JMenu openWindows = openWindows();

		// Existing separators are removed first, so each pass starts from plain items.
		for (Component c : openWindows.getMenuComponents()) {

			if (c instanceof JSeparator) {
				openWindows.remove(c);
			}
		}

		int i = 0;

		int nonMenuStart = 0;

		int max = openWindows.getMenuComponentCount();

		boolean postLastServer = true;

		// Walk forward to find the first menu that follows a non-menu item.
		for (; i < max && postLastServer; ++i) {

			Component child = openWindows.getMenuComponent(i);

			boolean isService = child instanceof JMenu;

			// Becomes set once a non-menu item has been seen.
			nonMenuStart = (nonMenuStart == 0 && isService) ? 0 : 1;

			// A menu following a non-menu item starts a new group.
			if (nonMenuStart != 0 && isService) {

				postLastServer = false;

				if (i < max && i > 0) {

					insertSeparator(openWindows, i);
				}
			}
		}

		// When no menu follows a non-menu item, i ends one past the last index and is stepped
		// back.
		if (postLastServer) {

			--i;

		} else {

			// Separate the open server menus from what follows them.
			int lastServer = -1;

			for (int j = 0; j < max; ++j) {

				if (openWindows.getMenuComponent(j) instanceof OpenServerMenu) {
					lastServer = j;
				}
			}

			// The separator goes right after the last OpenServerMenu.
			if (lastServer >= 0) {

				insertSeparator(openWindows, lastServer + 1);
			}
		}

		postLastServer = true;
		max = openWindows.getMenuComponentCount();

		// Walk from the last position to find non-menus.
		for (; i >= 0 && i < max && postLastServer; ++i) {

			Component child = openWindows.getMenuComponent(i);

			if (!(child instanceof JMenu)) {

				postLastServer = false;

				insertSeparator(openWindows, i);
			}
		}

	}


	private void insertSeparator(JMenu openWindows, int serverLocated) {

		try {

			// No insertion happens where a separator already stands.
			if (!(openWindows.getMenuComponent(serverLocated) instanceof JSeparator)) {

				openWindows.insertSeparator(serverLocated);
			}

		} catch (RuntimeException ignore) {

			// Index past the end of the menu; nothing to separate there.
		}
	}


	/**
	 * Pairs a server with its menu item.
	 */
	public static class ServerMenuProvider {

		public final JMenuItem Menu;
		public final GenesisServer Server;

		public ServerMenuProvider(GenesisServer server, JMenuItem menu) {
			Server = server;
			Menu = menu;
		}
	}


	/**
	 * Insert an entry into the open windows menu.
	 * <p>
	 * The setup starts with any untracked menu providers, then the container insertion / correlation is last.
	 * </p>
	 *
	 * @param parent The container into which the menu will be inserted.
	 * @param menu Controller menu item (From the Window's menu).
	 */
	public void insertOpenWindow(final Container parent, final JMenuItem menu, Optional<ServerMenuProvider> serverMenuProvider) {

		DesktopUtils.scheduleSwing(() -> {

			serverMenuProvider.ifPresent(menuProvider -> {

				// Only insert the provider menu if it is not parented yet.

				Component providerParent = menuProvider.Menu.getParent();

				// An already parented provider menu is left where it is, so repeated calls do not
				// duplicate it.
				if (providerParent == null) {

					OpenServerMenu serverMenu = find(menuProvider);

					if (serverMenu == null) {

						serverMenu = new OpenServerMenu(menuProvider.Server);

						// Insert the new menu into the server list.
						openWindows().add(serverMenu);
					}

					serverMenu.add(menuProvider.Menu);
				}
			});

			// The same guard applies to the window item. show and the enabled-state update run
			// only on a first insertion.
			if (menu.getParent() == null) {

				InternalFrameHost optionalHost = InternalFrameHost.findHostContext(parent);
				// The item goes in the top-level list when the parent is itself a host or its host
				// context is the desktop.
				boolean isDesktop = (parent instanceof InternalFrameHost) || optionalHost == GenesisFrame.getContext().getDesktop();

				// Frames hosted directly by the desktop go into the main list.
				if (isDesktop) {

					openWindows().add(menu);

				} else {

					// Here optionalHost is dereferenced, so a non-desktop parent must lie within
					// some InternalFrameHost. If that host has no menu, the item is not inserted.
					optionalHost.menu().ifPresent(hostMenu -> hostMenu.add(menu));
				}

				show(menu);

				updateOpenWindowsItem();
			}
		});
	}


	/**
	 * Make the menu and its parent menus visible up to the Open Windows menu.
	 *
	 * @param menu The menu that may need to show up if it's part of the open windows.
	 */
	private void show(JMenuItem menu) {

		// Undoes the hiding done by hideUnused along the path. The walk stops at openWindowsMenu
		// or at the first ancestor that is not a menu item.
		Component child = menu;

		// Do not traverse up past the open windows menu into Windows.
		while (child != null && child != openWindowsMenu) {

			child.setVisible(true);

			Component parent = MenuManager.correctParent(child.getParent());

			if (parent instanceof JMenuItem) {

				child = parent;

			} else {

				child = null;
			}
		}
	}


	/**
	 * Remove menu from the container if present. This may or may not be the Open Windows menu.
	 *
	 * @return True if removed.
	 */
	private boolean hideUnused(JMenuItem menu) {

		boolean removed = false;

		// correctParent maps the item's popup to its owning menu, so parent is the JMenu, not its
		// JPopupMenu.
		Component parent = (menu == null) ? null : MenuManager.correctParent(menu.getParent());

		if (parent instanceof JMenu) {

			((JMenu) parent).remove(menu);
			removed = true;

			dispose(menu);

			// The Open Windows menu itself is never emptied or hidden here; only submenus beneath
			// it are.
			if (parent != openWindowsMenu) {

				List<JMenuItem> found = new LinkedList<>();
				getTreeMenuItems((JMenu) parent, found);

				// Hide menu if there are no menu items beneath them
				if (found.isEmpty()) {

					if (parent instanceof ServerMenuItemDecorator.ServerMenu) {

						// Remove the menu and all items so we force rebuild.
						((JMenu) parent).removeAll();

					} else {

						parent.setVisible(false);
					}

					Component grandParent = MenuManager.correctParent(parent.getParent());

					while (grandParent != null) {

						// We've reached the top and everything is still empty.
						if (grandParent == openWindowsMenu) {

							// Stop;
							grandParent = null;

						} else if (grandParent instanceof JMenuItem) {

							// Hide the grandparent only if none of its sub menus contain items.
							Collection<JMenu> collection = getCollectionMenus((JMenuItem) grandParent);
							boolean allEmpty = true;

							// Each submenu of the grandparent is scanned in turn, stopping at the
							// first that holds any leaf item. A grandparent with no submenus
							// counts as empty.
							for (Iterator<JMenu> j = collection.iterator(); j.hasNext() && allEmpty; allEmpty = found.isEmpty()) {

								JMenu gp_child = j.next();

								found.clear();
								getTreeMenuItems(gp_child, found);
							}

							if (allEmpty) {

								// Hide it and update the next.
								grandParent.setVisible(false);
								grandParent = MenuManager.correctParent(grandParent.getParent());

							} else {

								// Stop;
								grandParent = null;
							}

						} else {

							grandParent = null;
						}
					}

					// Disposed only after the upward walk has read its parent.
					if (parent instanceof ServerMenuItemDecorator.ServerMenu) {

						dispose(parent);
					}
				}
			}

			// Runs whenever an item was removed, refreshing the enabled state and the separators.
			updateOpenWindowsItem();
		}

		return removed;
	}


	private void updateOpenWindowsItem() {

		boolean noFrames = false;

		// Counts leaf items anywhere beneath openWindowsMenu; when there are none, the menu is
		// disabled.
		noFrames = getOpenWindows().isEmpty();

		openWindowsMenu.setToolTipText(!noFrames ? "List of currently open windows" : "No currently open windows");
		openWindowsMenu.setEnabled(!noFrames);

		resolveSeparators();
	}


	private void getTreeMenuItems(JMenuItem menuItem, Collection<JMenuItem> collection) {

		getTreeMenuItems(0, menuItem, collection, item -> true);
	}


	private void restrictCallers() {

		MVSecurityManager.checkAccess(new DeadlockUtils.Explicit(GenesisFrame.class, "<init>"));
	}



	/**
	 * Attempt to get the title bar pop up menu for the upcoming menu item.
	 *
	 * @return The title bar menu pop up. Will be empty if not found.
	 */
	public static Optional<JPopupMenu> getTitleBarPopup(JInternalFrame frame) {

		// The popup is cached on the frame, so later calls return the same one. A new one is
		// created only for a BasicInternalFrameUI with a north pane; otherwise the result is
		// empty.
		JPopupMenu menu = (JPopupMenu) frame.getClientProperty("titleBarPopupMenu");

		if (menu == null) {

			InternalFrameUI ui = frame.getUI();

			if (ui instanceof BasicInternalFrameUI) {

				JComponent titleBar = ((BasicInternalFrameUI) ui).getNorthPane();

				if (titleBar != null) {

					menu = new JPopupMenu();

					frame.putClientProperty("titleBarPopupMenu", menu);

					final JPopupMenu titleMenu = menu;

					titleBar.setComponentPopupMenu(menu);
					// Some platforms raise the popup trigger on press and others on release, so
					// both events are checked.
					titleBar.addMouseListener(new MouseAdapter() {

						@Override
						public void mousePressed(MouseEvent e) {
							maybeShowPopup(e);
						}

						@Override
						public void mouseReleased(MouseEvent e) {
							maybeShowPopup(e);
						}

						private void maybeShowPopup(MouseEvent e) {

							if (e.isPopupTrigger()) {
								titleMenu.show(e.getComponent(), e.getX(), e.getY());
							}
						}
					});
				}
			}
		}

		return Optional.ofNullable(menu);
	}


	/**
	 * Remove from parents.
	 *
	 * @param components Components to remove from any parents.
	 */
	public static void remove(Collection<JComponent> components) {

		remove(components.toArray(new JComponent[components.size()]));
	}


	/**
	 * Remove from parents.
	 *
	 * @param components Components to remove from any parents.
	 */
	public static void remove(JComponent... components) {

		for (JComponent component : components) {

			// The static type is JComponent, so this call resolves to remove(Component), not
			// remove(JMenuItem).
			remove(component);
		}
	}


	/**
	 * Remove from parents.
	 *
	 * @param menuItem Removes from the parent and disposes of all subcomponents.
	 */
	public static void remove(JMenuItem menuItem) {

		if (menuItem != null) {

			Container parent = menuItem.getParent();

			if (parent != null) {

				parent.remove(menuItem);
			}

			// The cast selects remove(Component), so children are removed recursively instead of
			// calling this method again.
			MenuManager.remove((Component) menuItem);
		}
	}


	/**
	 * Remove from parents.
	 *
	 * @param component Components to remove from any parents.
	 */
	public static void remove(Component component) {

		Component[] removal = null;

		if (component instanceof JMenu) {

			// A JMenu keeps its items in its popup, so getMenuComponents is used instead of
			// getComponents. Children are removed before the component itself.
			removal = ((JMenu) component).getMenuComponents();

		} else if (component instanceof Container) {

			removal = ((Container) component).getComponents();
		}

		if (removal != null) {

			for (Component child : removal) {

				remove(child);
			}
		}

		// component must be non-null by this point.
		Container parent = component.getParent();

		if (parent != null) {

			parent.remove(component);
		}
	}


	/**
	 * Append components in order.
	 *
	 * @param parent The parent container.
	 * @param children Components to append.
	 */
	public static void append(JComponent parent, Collection<JComponent> children) {

		children.stream().forEach(child -> parent.add(child));
	}


	private static JsonObject readJson(Path menus) {

		JsonObject menuConfig = null;

		File file = menus.toAbsolutePath().toFile();

		// A missing file yields null with no log entry. A read or parse failure is logged and also
		// yields null.
		if (file.exists()) {

			LogMessageBuilder logEntry = LogMessageBuilder.create(LevelInfo.FILE).user().add(file).operation("read").add(file);

			try (LogMessageBuilder.ResultHelper helper = logEntry.open()) {

				try (FileInputStream stream = new FileInputStream(menus.toFile())) {

					menuConfig = Json.createReader(stream).readObject();
				}

				helper.succeeded();

			} catch (IOException | RuntimeException e) {

				logEntry.error(e);

			} finally {

				logEntry.log(LevelInfo.FILE);
			}
		}

		return menuConfig;
	}


	/**
	 * Puts an entry in the menu into a pattern predicate based sub-menu.
	 * <p>
	 * This algorithm short-circuits as soon as the first match is found.
	 * </p>
	 *
	 * @param parent The menu to recursively search/navigate.
	 * @param server The server with the name or fqdn for matching.
	 * @param menuItem The menu item for insertion.
	 *
	 * @return True if the menu item was inserted.
	 */
	private static boolean predicateInsert(JMenu parent, GenesisServer server, JMenuItem menuItem) {

		boolean found = false;

		boolean matched = false;

		Predicate<String> predicate = (Predicate<String>) parent.getClientProperty(HINT_MENU_PREDICATE);

		if (predicate != null) {

			Set<String> names = server.getNames();

			// InetAddress.toString() is the host name, a slash, then the literal address, with an
			// empty host part when unresolved. Patterns therefore see both parts. Names are tried
			// only until one matches.
			matched = predicate.test(server.getInetAddress().toString());

			for (Iterator<String> i = names.iterator(); i.hasNext() && !matched;) {

				matched = predicate.test(i.next());
			}
		}

		if (matched) {

			// A server's own menu is added directly. Any other item is grouped under that server's
			// ServerMenu, which is created on first use and matched by identity.
			if (menuItem instanceof ServerMenuItemDecorator.ServerMenu) {

				parent.add(menuItem);

			} else {

				List<JMenu> serverMenus = getCollectionMenus(parent, menu -> {

					if (menu instanceof ServerMenuItemDecorator.ServerMenu) {
						return ((ServerMenuItemDecorator.ServerMenu) menu).getServer() == server;
					} else {
						return false;
					}
				});

				if (serverMenus.isEmpty()) {

					ServerMenuItemDecorator.ServerMenu topLevel = new ServerMenuItemDecorator.ServerMenu(server);
					parent.add(topLevel);

					topLevel.add(menuItem);

				} else {

					serverMenus.get(0).add(menuItem);
				}
			}

			found = true;

		} else {

			// On no match, child menus are searched depth-first, so the first matching menu in
			// pre-order wins.
			Component[] children = parent.getMenuComponents();

			for (int i = 0; i < children.length && !found; ++i) {

				Component comp = children[i];

				if (comp instanceof JMenu) {

					found = predicateInsert((JMenu) comp, server, menuItem);
				}
			}
		}

		return found;
	}


	private static boolean isPinned(Component component) {

		if (component instanceof JComponent) {

			Boolean bPinned = (Boolean) ((JComponent) component).getClientProperty(HINT_PIN);

			// A missing property counts as unpinned.
			return (bPinned != null) && bPinned;
		}

		return false;
	}


	/**
	 * Provides a mechanism that puts single components before aggregate components.
	 *
	 * @return Component comparator.
	 */
	private static Comparator<Component> components() {

		// Order: pinned items first, then items of singleton frames, then OpenServerMenus ordered
		// by menus(), then other menus ordered by menus(). Everything else compares equal, and
		// Arrays.sort on objects is stable, so those keep insertion order. Example: [item,
		// OpenServerMenu "b", menu "a", OpenServerMenu "a"] sorts to [OpenServerMenu "a",
		// OpenServerMenu "b", menu "a", item].
		Comparator<Component> comparator = (component1, component2) -> {

			boolean pin1 = isPinned(component1);
			boolean pin2 = isPinned(component2);

			if (pin1 || pin2) {

				// Two pinned components compare equal, so pinned items keep their own relative
				// order.
				return pin1 && pin2 ? 0 : pin1 ? -1 : 1;
			}

			boolean comp1 = (component1 instanceof JComponent);
			boolean comp2 = (component2 instanceof JComponent);

			Object frame1 = comp1 ? ((JComponent) component1).getClientProperty(JInternalFrame.class.getName()) : null;
			Object frame2 = comp2 ? ((JComponent) component2).getClientProperty(JInternalFrame.class.getName()) : null;

			boolean single1 = (frame1 == null) ? false : frame1.getClass().isAnnotationPresent(SingletonFrame.class);
			boolean single2 = (frame2 == null) ? false : frame2.getClass().isAnnotationPresent(SingletonFrame.class);

			if (single1 || single2) {

				return single1 && single2 ? 0 : single1 ? -1 : 1;
			}

			boolean openServer1 = component1 instanceof OpenServerMenu;
			boolean openServer2 = component2 instanceof OpenServerMenu;

			if (openServer1 || openServer2) {

				return openServer1 && openServer2 ? menus().compare((OpenServerMenu) component1, (OpenServerMenu) component2) : openServer1 ? -1 : 1;
			}

			boolean menu1 = component1 instanceof JMenu;
			boolean menu2 = component2 instanceof JMenu;

			if (menu1 || menu2) {

				return menu1 && menu2 ? menus().compare((JMenu) component1, (JMenu) component2) : menu1 ? -1 : 1;
			}

			return 0;
		};

		return comparator;
	}


	/**
	 * Provides a menu comparator that uses numerical values with fallback and then the plain text.
	 *
	 * @return Menu comparator.
	 */
	private static Comparator<JMenu> menus() {

		Comparator<JMenu> comparator = (jMenu1, jMenu2) -> {

			String text1 = jMenu1.getText().trim();
			String text2 = jMenu2.getText().trim();

			// Numbers are compared only when both texts parse; otherwise the comparison is
			// case-insensitive text. "9" sorts before "10", but "10" sorts before "abc" by text.
			try {

				double n1 = ComponentUtils.NumberUtils.parseDouble(text1);
				double n2 = ComponentUtils.NumberUtils.parseDouble(text2);

				return Double.valueOf(n1).compareTo(n2);

			} catch (NumberFormatException notNumeric) {

				return text1.compareToIgnoreCase(text2);
			}
		};

		return comparator;
	}


	/**
	 * Predicate that filters menu items.
	 *
	 * @return Item predicate.
	 */
	public static Predicate<Component> getItemPredicate() {

		return (Component comp) -> (comp instanceof JMenuItem) && !(comp instanceof JMenu);
	}


	/**
	 * Predicate that filters menus.
	 *
	 * @return Menu predicate.
	 */
	public static Predicate<Component> getMenuPredicate() {

		return (Component comp) -> (comp instanceof JMenu);
	}


	/**
	 * Each object value becomes a SortableMenu named by its key and is built recursively. Array
	 * elements that are not strings, and values of any other type, are ignored. The sortable
	 * callback receives every menu created here.
	 */
	private static void build(JMenu menu, JsonObject menuConfig, Consumer<JMenuItem> sortable) {

		for (Map.Entry<String, JsonValue> entry : menuConfig.entrySet()) {

			String key = entry.getKey();
			JsonValue.ValueType valueType = entry.getValue().getValueType();
			JMenu m = menu;

			switch (valueType) {
				case OBJECT:

					JsonObject subMenuData = menuConfig.getJsonObject(key);

					m = new SortableMenu(key);
					menu.add(m);

					sortable.accept(m);

					// Drill down to menu settings.
					build(m, subMenuData, sortable);
					break;

				case ARRAY:

					JsonArray array = menuConfig.getJsonArray(key);

					Predicate<String> predicate = null;

					for (Iterator<JsonValue> i = array.iterator(); i.hasNext();) {

						JsonValue next = i.next();

						if (next.getValueType() == JsonValue.ValueType.STRING) {

							switch (key) {
								case "regex":

									try {

										// A JsonString's toString() is its JSON text, quotes and
										// escapes included, so doubled backslashes are collapsed
										// to recover the pattern. For the JSON value "a\\.b" the
										// text is "a\\.b" in quotes; it becomes a\.b, which
										// matches a literal dot.
										String text = next.toString().replace("\\\\", "\\");

										String stripped = stripJSONQuotes(text);

										// asPredicate uses find(), so an unanchored pattern
										// matches anywhere in the string, ignoring case. Entries
										// of one array are OR'd together.
										Predicate<String> matches = Pattern.compile(stripped, Pattern.CASE_INSENSITIVE).asPredicate();

										predicate = predicate != null ? predicate.or(matches) : matches;

									} catch (Exception e) {

										// An invalid pattern is logged and skipped; the other
										// entries of the array still apply.
										LogMessageBuilder.create(Level.WARNING).debug().error(e).log();
									}
									break;

								default: // Exact match

									// Lazy creation of the sub menu.
									if (m == menu) {

										m = new SortableMenu(key);
										menu.add(m);

										sortable.accept(m);
									}

									try {

										String text = next.toString();

										String stripped = stripJSONQuotes(text);

										// Exact entries compare the whole string ignoring case.
										// They can hit a server name, but not the host/address
										// form that predicateInsert also tests.
										Predicate<String> equals = (String item) -> item.equalsIgnoreCase(stripped);

										predicate = predicate != null ? predicate.or(equals) : equals;

									} catch (Exception e) {

										LogMessageBuilder.create(Level.WARNING).debug().error(e).log();
									}
									break;
							}
						}
					}

					if (predicate != null) {

						// For "regex" the predicate goes on the menu whose object holds the array;
						// for any other key it goes on the submenu named by that key.
						// predicateInsert reads it from there.
						m.putClientProperty(HINT_MENU_PREDICATE, predicate);
					}
					break;
				default:
					break;
			}
		}
	}


	private static String stripJSONQuotes(String jsonQuotedText) {

		String stripped = jsonQuotedText;

		// One leading and one trailing quote are removed independently, so "\"abc\"" gives abc.
		if (stripped.startsWith("\"")) {
			stripped = stripped.substring(1);
		}

		if (stripped.endsWith("\"")) {
			stripped = stripped.substring(0,stripped.length() - 1);
		}

		return stripped;
	}


	/**
	 * Utility method for dispatching based on type.
	 *
	 * @param startingLevel 0 for top level. Increments for each level.
	 * @param start The menu to recursively search.
	 * @param menuItemCollection The collection that will be populated with the matching menu items.
	 * @param menuItemPredicate The predicate used for filtering the values.
	 */
	public static void getTreeMenuItems(int startingLevel, JMenuItem start, Collection<JMenuItem> menuItemCollection, Predicate<JMenuItem> menuItemPredicate) {

		// Only leaves are tested and collected. Menus are always descended into and never added,
		// and children that are not items, such as separators, are skipped.
		if (start instanceof JMenu) {

			JMenu menu = (JMenu) start;

			for (Component comp : menu.getMenuComponents()) {

				if (comp instanceof JMenuItem) {
					getTreeMenuItems(1 + startingLevel, (JMenuItem) comp, menuItemCollection, menuItemPredicate);
				}
			}

		} else if (menuItemPredicate.test(start)) {

			menuItemCollection.add(start);
		}
	}


	/**
	 * Fetch all the menus in the recursive tree that conform to the predicate.
	 *
	 * @param start The menu to recursively search.
	 * @param menuItemCollection The collection that will be populated with the matching menu items.
	 * @param menuItemPredicate The predicate used for filtering the values.
	 */
	public static void getTreeMenus(JMenuItem start, Collection<JMenu> menuItemCollection, Predicate<JMenu> menuItemPredicate) {

		if (start instanceof JMenu) {

			JMenu menu = (JMenu) start;

			// Pre-order, and start itself is included.
			if (menuItemPredicate.test(menu)) {
				menuItemCollection.add(menu);
			}

			for (Component comp : menu.getMenuComponents()) {

				if (comp instanceof JMenu) {
					getTreeMenus((JMenu) comp, menuItemCollection, menuItemPredicate);
				}
			}
		}
	}


	/**
	 * Fetch the JMenu's that are no more than 1 level deep.
	 *
	 * @param start The menu to search.
	 * @return The collection with the menu items.
	 */
	public static Collection<JMenu> getCollectionMenus(JMenuItem start) {

		return getCollectionMenus(start, menu -> true);
	}


	/**
	 * Fetch the JMenu's that are no more than 1 level deep and pass the filter.
	 *
	 * @param start The menu to search.
	 * @param menuItemPredicate The predicate used for filtering the values.
	 *
	 * @return The collection with the menu items.
	 */
	public static List<JMenu> getCollectionMenus(JMenuItem start, Predicate<JMenu> menuItemPredicate) {

		// The result is an immutable empty list when start is not a JMenu, so callers must not add
		// to it.
		List<JMenu> collection = Collections.emptyList();

		if (start instanceof JMenu) {

			collection = new LinkedList<>();

			JMenu menu = (JMenu) start;

			for (Component comp : menu.getMenuComponents()) {

				if (comp instanceof JMenu && menuItemPredicate.test((JMenu) comp)) {

					collection.add((JMenu) comp);
				}
			}
		}

		return collection;
	}


	/**
	 * Simplified attempt at providing properties for debugging.
	 * <p>
	 * This method displays the visibility, the parent/leaf relationship and the text label.
	 * </p>
	 *
	 * @param menu The menu to stringify.
	 *
	 * @return A formatted string with the properties.
	 */
	public static String stringify(JMenuItem menu) {

		LogMessageBuilder logEntry = LogMessageBuilder.create().add("visible", menu.isVisible());

		// Show the parent.
		Container parent = menu.getParent();

		if (parent != null) {

			Component menuParent = MenuManager.correctParent(parent);

			if (menuParent != null) {

				if (menuParent instanceof JMenuItem) {

					logEntry.add("parent", ((JMenuItem) menuParent).getText());

				} else {

					logEntry.add("parent", menuParent.getClass());
				}

			}

		} else {

			logEntry.add("parent", "<null>");
		}

		if (menu instanceof JMenu) {

			logEntry.add("leaf", ((JMenu) menu).getMenuComponentCount() > 0);

		} else {

			logEntry.add("leaf", true);
		}

		return menu.getText() + ", " + logEntry.toString();
	}


	private static void dispose(Component parent) {

		if (parent instanceof Disposable) {

			((Disposable) parent).dispose();
		}
	}


	/**
	 * Moves the Open Windows menu into the pop-up while it is visible and puts it back afterwards.
	 */
	private class MenuMonitor implements PopupMenuListener {

		private final JMenu parentMenu;
		private final JMenu favoritesMenu = new JMenu("Favorites");
		private final int index;

		public MenuMonitor(JMenu parentMenu, int index) {
			this.parentMenu = parentMenu;
			this.index = index;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

			// A component has only one parent, so the menu is taken from its owner before it joins
			// the popup.
			Optional.ofNullable(parentMenu).ifPresent(parent -> parent.remove(openWindowsMenu));

			popup.add(openWindowsMenu);
			popup.add(favoritesMenu);
			// Settings and Messages items are created fresh each time the popup shows; removeAll
			// on hide discards them.
			popup.add(createSettings());
			popup.add(createMessages());

			favoritesMenu.removeAll();

			for (FavoriteItem favorite : FavoriteManager.getDefault().getFavorites()) {

				FavoriteManager.FavoriteMenuItem favoriteItem = new FavoriteManager.FavoriteMenuItem(favorite);
				favoritesMenu.add(favoriteItem);
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

			// Clearing the popup first frees openWindowsMenu to return to the saved index.
			popup.removeAll();

			// Restore the Open Windows menu to its original position.
			Optional.ofNullable(parentMenu).ifPresent(parent -> parentMenu.add(openWindowsMenu, index));
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {
		}
	}


	private static class ArmedListener implements ChangeListener {

		private final ButtonModel model;
		private final Consumer<Boolean> consumer;

		private boolean armed = false;

		public ArmedListener(ButtonModel model, Consumer<Boolean> consumer) {
			this.model = model;
			this.consumer = consumer;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		public void stateChanged(ChangeEvent e) {

			// Reports only transitions of the armed state, not every model change.
			if (model.isArmed() ^ armed) {
				armed = model.isArmed();
				consumer.accept(Boolean.valueOf(armed));
			}
		}
	}


	public static class JMenuItemEx extends JMenuItem {

		/**
		 * Creates a <code>JMenuItem</code> with no set text or icon.
		 */
		public JMenuItemEx() {
			super();
		}


		/**
		 * Creates a <code>JMenuItem</code> with text.
		 *
		 * @param text
		 *            the text of the <code>JMenuItem</code>
		 */
		public JMenuItemEx(String text) {
			super(text);
		}


		/**
		 * Creates a <code>JMenuItem</code> with the specified text and icon.
		 *
		 * @param text
		 *            the text of the <code>JMenuItem</code>
		 * @param icon
		 *            the icon of the <code>JMenuItem</code>
		 */
		public JMenuItemEx(String text, Icon icon) {
			super(text, icon);
		}


		@Override
		public String toString() {
			return stringify(this);
		}
	}


	/**
	 * Menu item that is safe to modify sort order.
	 */
	public static class SortableMenu extends JMenuEx implements Sortable {

		Comparator<Component> sorter;


		/**
		 * Creates a <code>JMenu</code> with no text.
		 */
		public SortableMenu() {

			sorter = (comp1, comp2) -> 0;
		}


		/**
		 * Creates a <code>JMenu</code> with the specified string as its text.
		 *
		 * @param menuText
		 *            the text for the menu label
		 */
		public SortableMenu(String menuText) {

			super(menuText);

			sorter = (comp1, comp2) -> 0;
		}


		/**
		 * @return The defined sort comparator.
		 */
		public Comparator<Component> getComparator() {
			return sorter;
		}


		/**
		 * @param comparator The comparator used for sorting the menu components.
		 *
		 * @see SortableMenu#sort()
		 */
		public void setComparator(Comparator<Component> comparator) {

			this.sorter = Objects.requireNonNull(comparator);
		}


		@Override
		public JMenuItem add(JMenuItem menu) {

			// Every add re-sorts. The default comparator returns 0, so without setComparator
			// insertion order is kept.
			JMenuItem supper = super.add(menu);

			sort();

			return supper;
		}


		@Override
		public Component add(Component component) {

			Component supper = super.add(component);

			sort();

			return supper;
		}


		/**
		 * Sort the menu's children given the assigned menu item comparator.
		 */
		@Override
		public boolean sort() {

			Component[] components = getMenuComponents();

			if (components.length > 0) {

				// A copy is sorted and compared by identity, so children are removed and re-added
				// only when the order really changed. The return value reports exactly that.
				Arrays.sort(components, getComparator());

				if (!Arrays.equals(components, getMenuComponents())) {

					// These super calls bypass the overridden add, which would sort again on every
					// re-insert.
					super.removeAll();

					for (Component component : components) {

						super.add(component);
					}

					revalidate();
					repaint();

					return true;
				}
			}

			return false;
		}
	}
}
