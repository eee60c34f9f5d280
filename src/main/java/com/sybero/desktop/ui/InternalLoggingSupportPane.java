/*
 * Base internal frame that routes all content through a MarkedPanel so security banners can
 * surround it, and adds a lazily built hamburger menu with login or logout, title editing and
 * favorites. The constructor installs the marked panel as the real content pane. After that,
 * getContentPane hands out the panel's inner area and setContentPane does nothing. When added to a
 * parent, the frame decorates itself only if that parent is the application desktop.
 * updateDecorations pulls banner hints from the frame's server through its banner helper, then
 * refreshes the title.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.FavoriteItem;
import com.sybero.desktop.FavoriteManager;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.security.AuthenticationType;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.ui.menus.PopupMenuAdapter;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;

abstract public class InternalLoggingSupportPane extends BasicInternalFrame
	implements WindowSerializationSupport,
			   DecoratorSupport {

	private JMenuItem addFavoriteMenuItem = null;
	private JMenuItem loginLogoutMenuItem = null;
	private JMenuItem	editTitleMenuItem;
	protected final	Object		SyncLock	= new Object();



	public InternalLoggingSupportPane() {
		this(null);
	}

	public InternalLoggingSupportPane(final String title) {
		super(title);
		// Calls the superclass setter directly because this class's own setContentPane ignores
		// every call; the client property set next is what switches getContentPane over to the
		// panel's inner area.
		super.setContentPane(markedPane);
		putClientProperty(MarkedPanel.class.getName(), markedPane);
	}

	/**
	 * Acts as if the user chose Add Favorite; the item exists only after getHamburgerMenu has
	 * built the menu, so the menu must be built first.
	 */
	public void editFavorite() {
		addFavoriteMenuItem.doClick();
	}


	/**
	 * The superclass constructor runs while markedPane is still null and the client property is
	 * unset, so such early calls get the root pane's content pane. Once construction ends, callers
	 * get the marked panel's inner area, which places their components between the banners.
	 */
	@Override
	final public Container getContentPane() {
		// COMMENT: By default JRootPanes are constructed with a layered
		//			pane, glass pane, and a content pane.
		return	null == getClientProperty(MarkedPanel.class.getName())
				? super.getContentPane()
				: markedPane.getContentPane();
	}

	@Override
	final public void setContentPane(Container container) {
		// COMMENT: Prevent replacing content pane
	}

	@Override
	public void setTitle(String title) {
		// COMMENT: prevent setting title as null
		if (null == title) {
			// The previous title is kept, and a warning with the stack trace of this call is
			// logged instead of throwing.
			final IllegalArgumentException	e = new IllegalArgumentException("Null title is illegal. Check calling arguments.");
			LogMessageBuilder.create(Level.WARNING).error(e.fillInStackTrace()).log();
		}
		else
			super.setTitle(title);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// A frame sitting directly on the desktop gets decorations; the same frame in any other
		// parent, such as a tab container, is undecorated.
		InternalFrameDecorationController	ctl = InternalFrameDecorationController.get(this);
		if (GenesisFrame.getContext().getDesktop() != getParent())
			ctl.undecorate();
		else
			ctl.decorate();
	}

	public Optional<MarkedPanel> getMarkedPanel() {
		return Optional.ofNullable(markedPane);
	}

	@Override
	public void updateDecorations() {
		// Only frames with marking support and a server get banner updates; the helper comes from
		// the server's hintBannerHelper hint and applies every banner hint to this frame.
		if (this instanceof MarkedPanel.MarkingSupport)
			Optional.ofNullable(((MarkedPanel.MarkingSupport) this).getServer())
				.ifPresent(server -> ((MarkedPanel.Helper)server.getHint("hintBannerHelper")).update(this));

		/* Step 2: update also title */
		updateTitle();
	}



	private final JMenu favoritesMenu = new JMenu("Favorites");
	private		  HamburgerMenu hamburgerMenu;

	/**
	 * Builds the menu once and caches it, synchronized so two callers cannot build it twice. Item
	 * order is Log In/Log Out (server-context frames only), edit title, Add Favorite, the
	 * Favorites submenu, then a separator.
	 */
	public synchronized HamburgerMenu getHamburgerMenu() {
		if (null == hamburgerMenu) {
			hamburgerMenu = fryHamburger();
			addFavoriteMenuItem = new JMenuItem(new AbstractAction("Add Favorite", DesktopUtils.addIcon) {
				@Override
				public void actionPerformed(final ActionEvent event) {
					// Adds this frame to the first favorites management frame found; if none is
					// open, nothing happens.
					InternalFrameHost.first(FavoritesManagementFrame.class, InternalFrameHost.SearchParams.all(true))
						.ifPresent(frame -> frame.addFavorite(InternalLoggingSupportPane.this));
				}
			});

			if (this instanceof ServerContext) {
				final ServerContext svrCtx = (ServerContext) this;
				loginLogoutMenuItem = new JMenuItem(new AbstractAction("Log In", ResourceUtils.unlockIcon) {
					@Override
					public void actionPerformed(final ActionEvent event) {
						GenesisServer	server = svrCtx.getServer();
						if (null != server)
						{
							// Login takes precedence when both tests match. Logout runs on the
							// server's thread pool, clearing stored credentials for the user and
							// host before logging the server out.
							if (loginPredicate.test(server))
								Optional.ofNullable((ServerConnector) server.getValue(ServerConnector.CONNECTOR))
									.ifPresent(ServerConnector::login);
							else
								if (logoutPredicate.test(server))
									server.getThreadPoolExecutor().submit(() -> {
										CredentialsStore.getDefault().logoutUser(server.getAuthentication().getUserName(), server.getHostname(), false);
										server.doLogout();
									});
						}
					}
				});
				hamburgerMenu.add(loginLogoutMenuItem);
			}

			// The menu is refreshed each time it opens, and the Favorites submenu is emptied when
			// it closes, so repeated openings do not pile up duplicate entries.
			hamburgerMenu.addPopupMenuListener(new PopupMenuAdapter() {
				@Override
				public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
					final FavoriteItem	currentItem = FavoriteManager.getDefault().create(InternalLoggingSupportPane.this);
					addFavoriteMenuItem.setText("Add Favorite");
					if (InternalLoggingSupportPane.this instanceof ServerContext) {
						GenesisServer	server = ((ServerContext) InternalLoggingSupportPane.this).getServer();
						// The item is hidden when there is no server or neither predicate holds;
						// its label follows the same login-first precedence as the action.
						Optional.ofNullable(loginLogoutMenuItem).ifPresent(loginItem -> {
							if (null == server)
								loginItem.setVisible(false);
							else
							if (loginPredicate.test(server)) {
								loginItem.setText("Log In");
								loginItem.setVisible(true);
							}
							else
							if (logoutPredicate.test(server)) {
								loginItem.setText("Log Out");
								loginItem.setVisible(true);
							}
							else
								loginItem.setVisible(false);
						});
					}

					for (final FavoriteItem favorite : FavoriteManager.getDefault().getFavorites()) {
						final FavoriteItem	favoriteCopy = new FavoriteItem(favorite);
						// Inside a tab container, a chosen favorite's built internal frame is
						// added there as a tab, using the None build context, instead of the
						// default item behaviour.
						TabbedPane tabs	= DesktopUtils.findUpwards(InternalLoggingSupportPane.this, TabbedPane.class);
						FavoriteManager.FavoriteMenuItem menuItem;
						if (null == tabs)
							menuItem	= new FavoriteManager.FavoriteMenuItem(favoriteCopy);
						else {
							menuItem	= new FavoriteManager.FavoriteMenuItem(favoriteCopy) {
								@Override
								public void actionPerformed(ActionEvent actionEvent) {
									getFavorite().build(getContext())
										.ifPresent(component -> DesktopUtils.forType(component, JInternalFrame.class, tabs::add));
								}
							};
							menuItem.setContext(WindowInfo.BuildContext.None);
						}

						favoritesMenu.add(menuItem);
					}
				}

				@Override
				public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
					favoritesMenu.removeAll();
				}
			});

			addFavoriteMenuItem.setIcon(ResourceUtils.favorite);

			editTitleMenuItem = createEditTitleMenu(hamburgerMenu);

			hamburgerMenu.add(editTitleMenuItem);
			hamburgerMenu.add(addFavoriteMenuItem);
			hamburgerMenu.add(favoritesMenu);

			hamburgerMenu.addSeparator();
		}
		return hamburgerMenu;
	}


	/**
	 * Factory called once from getHamburgerMenu; subclasses can override it to supply a different
	 * menu instance.
	 */
	protected	HamburgerMenu	fryHamburger() {
		return new HamburgerMenu();
	}



	/**
	 * Login is offered only for password-authenticated servers in the Locked state.
	 */
	private final Predicate<GenesisServer>	loginPredicate =
		server ->
			((server.getAuthenticationType()==AuthenticationType.Password)? true : false) &&
			(DesktopUtils.ServerState.Locked.equals(server.getState()));

	/**
	 * Logout is offered for online servers whose authentication requirement reports maybe().
	 */
	private final Predicate<GenesisServer>	logoutPredicate =
		server -> server.isOnline() && server.getAuthRequirement().maybe();


	/**************************		Members			*******************************/

	protected final MarkedPanel markedPane = new MarkedPanel();
}
