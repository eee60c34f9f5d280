/*
 * Keeps one process-wide list of favorites together with a sorted Favorites menu. Each add and
 * each remove outside shutdown fires a property change, and FavoriteMenuHandler, registered in the
 * constructor, adds or removes the matching FavoriteMenuItem, so the menu follows the list.
 * Choosing a menu item rebuilds its favorite's window. The create overloads turn open frames into
 * favorites from their serialization data. List access is synchronized on the manager.
 */
package com.sybero.desktop;

import com.sybero.desktop.glg.GlgDrawingInternalFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.text.DynamicTitleProvider;
import com.sybero.desktop.text.TooltipFormat;
import com.sybero.desktop.ui.BasicFrame;
import com.sybero.desktop.ui.BasicInternalFrame;
import com.sybero.desktop.ui.menus.MenuManager;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Holds the favorites and keeps the Favorites menu in step with them.
 */
public class FavoriteManager extends PropertyChangeSupport {

	/**
	 * Created lazily by getDefault under the class lock.
	 */
	private static FavoriteManager singleton = null;

	private final List<FavoriteItem> favorites = new LinkedList<>();

	private final MenuManager.SortableMenu favoritesMenu = new MenuManager.SortableMenu("Favorites");

	private final PropertyChangeListener handler = new FavoriteMenuHandler(favoritesMenu);

	/**
	 * clear turns this off so that individual removals are not logged, then restores it in a
	 * finally block.
	 */
	private boolean logging = true;
	
	public static final String PROPERTY_FAVORITE_ADD = "favoriteAdd";

	public static final String PROPERTY_FAVORITE_REMOVE = "favoriteRemove";
	
	public static synchronized FavoriteManager getDefault()
	{
		if(singleton == null) {
			singleton = new FavoriteManager();
		}
		return singleton;
	}

	private FavoriteManager()
	{
		super(FavoriteManager.class);
		
		// Only pairs of favorite menu items are compared, by text without regard to case; any
		// other pair is reported as equal.
		favoritesMenu.setComparator( (c1, c2) -> {
			Predicate<Component> filter = MenuManager.getItemPredicate()
				.and(c -> { return c instanceof FavoriteMenuItem; });
			
			if(filter.test(c1) && filter.test(c2)) {
				JMenuItem m1 = (JMenuItem)c1;
				JMenuItem m2 = (JMenuItem)c2;
				return m1.getText().compareToIgnoreCase(m2.getText());
			}
			else {
				return 0;
			}
		});

		// The handler listens only for these two property names.
		addPropertyChangeListener(PROPERTY_FAVORITE_ADD, handler);
		addPropertyChangeListener(PROPERTY_FAVORITE_REMOVE, handler);
	}
	
	public boolean isLogging()
	{
		return logging;
	}
	
	public void setLogging(boolean doLogging)
	{
		logging = doLogging;
	}

	public JMenu favorites()
	{
		return favoritesMenu;
	}

	public synchronized Collection<FavoriteItem> getFavorites()
	{
		// Returns a copy, so callers can iterate without holding the lock and will not see later
		// changes.
		return new LinkedList<>(favorites);
	}

	
	public static class FavoriteMenuItem extends MenuManager.JMenuItemEx implements ActionListener {
		
		private final FavoriteItem favorite;

		/**
		 * Passed to build when the item is chosen; Desktop unless set otherwise.
		 */
		private WindowInfo.BuildContext context = WindowInfo.BuildContext.Desktop;

		public FavoriteMenuItem(FavoriteItem f)
		{
			super(f.getCustomTitle());
			favorite = f;
			
			setToolTipText(new TooltipFormat().format(favorite));
			
			// Keeps the menu text in step with the custom title whenever the favorite notifies its
			// observers.
			favorite.addObserver( (o, arg) -> {
				setText(favorite.getCustomTitle());
			});
			
			addActionListener(this);
			
			// With no tabs the item gets the application icon; with tabs the icon follows the
			// window type, and other types set none here.
			if(f.getTabs().isEmpty()) {
				setIcon(ResourceUtils.SYBERO_ICON);
			}
			else {
				f.window().ifPresent((w) -> {
					switch(w.getType()) {
						case "tabbedinternalframe": {
							setIcon(ResourceUtils.tabIcon);
							break;
						}
						
						case "tabbedexternalframe": {
				            setIcon(ResourceUtils.windowIcon);
				            break;
						}
						
						default:
							break;
					}
				});
			}
		}

		public WindowInfo.BuildContext getContext()
		{
			return context;
		}
		public void setContext(WindowInfo.BuildContext c)
		{
			context = c;
		}

		public FavoriteItem getFavorite()
		{
			return favorite;
		}

		@Override
		public void actionPerformed(ActionEvent ae)
		{
			// The returned component is discarded; build itself applies the title and raises the
			// window.
			getFavorite().build(getContext());
		}

	} // FavoriteMenuItem

	public synchronized boolean contains(Predicate<FavoriteItem> predicate)
	{
	    return favorites.stream().filter(predicate).count() > 0;
	}
	
	public synchronized Optional<FavoriteItem> lookup(Predicate<FavoriteItem> predicate)
	{
		// Returns the earliest added match, since the list keeps insertion order.
		return favorites.stream().filter(predicate).findFirst();
	}
	
	public FavoriteItem create(BasicInternalFrame tc)
	{
		// Prefers the custom title and falls back to the native title only when it is null.
		String title = Optional.ofNullable(tc.getCustomTitle()).orElseGet( tc::getNativeTitle );
		return create(title, tc);
	}
	
	public FavoriteItem create(BasicFrame f)
	{
		String title = Optional.ofNullable(f.getCustomTitle()).orElseGet( f::getNativeTitle );
		return create(title, f);
	}
	
	public FavoriteItem create(String name, DynamicTitleProvider frame)
	{
		// BasicFrame is tested first; any other type is rejected with IllegalArgumentException.
		if(frame instanceof BasicFrame) {
			return create(name, (BasicFrame)frame);
		}
		else if(frame instanceof BasicInternalFrame) {
			return create(name, (BasicInternalFrame) frame);
		}
		else {
			throw new IllegalArgumentException("cannot create favorite for " + frame.getClass());
		}
	}
	
	public FavoriteItem create(String name, BasicInternalFrame frame)
	{
		final WindowInfo w = frame.getSerializationData();
		// For layout windows, the drawing frame's target is written into the serialization data
		// before the favorite captures it.
		if(w instanceof WindowInfo.LayoutWindowInfo) {
			((WindowInfo.LayoutWindowInfo)w).setTarget(((GlgDrawingInternalFrame)frame).getTarget());
		}
		
		return new FavoriteItem(name, frame.getNativeTitle(), w);
	}

	public FavoriteItem create(String name, BasicFrame frame)
	{		
		final WindowInfo w = frame.getSerializationData();
		return new FavoriteItem(name, frame.getNativeTitle(), w);
	}

	public synchronized void addFavorite(FavoriteItem f)
	{
		// Duplicates are accepted; every call appends one item and adds one menu entry.
		favorites.add(f);
		// With null as the old value, PropertyChangeSupport always delivers the event.
		firePropertyChange(PROPERTY_FAVORITE_ADD, null, f);
	}

	public synchronized void removeFavorite(FavoriteItem toRemove)
	{
		if(toRemove != null) {
			// List removal uses equals, which ignores title case, while the menu handler removes
			// entries by identity.
			favorites.remove(toRemove);
			
			/*
			 * Windows that close during shutdown remove their favorites; skip logging
			 * and menu updates then.
			 */
			if( ! Application.isShuttingDown()) {
				if(isLogging()) {
					LogMessageBuilder.create(LevelInfo.DATA)
						.add("remove", "favorite")
						.add("favorite", toRemove)
						.log();
				}
				
				firePropertyChange(PROPERTY_FAVORITE_REMOVE, null, toRemove);
			}
				
		}
	}

	public void replaceFavorite(FavoriteItem orig, FavoriteItem newFavorite)
	{
		// The new favorite is round-tripped through JSON, so the list holds a fresh instance
		// rather than the caller's object.
		removeFavorite(orig);
		JsonObject o = newFavorite.getJsonValue();
		addFavorite(new FavoriteItem(o));
		
		if(isLogging()) {
			LogMessageBuilder.create(LevelInfo.DATA)
				.add("rename", "favorite")
				.add("old", orig)
				.add("new", newFavorite)
				.log();
		}

		// Sorting is deferred to the Swing event thread, after the add event has inserted the new
		// menu entry.
		SwingUtilities.invokeLater(favoritesMenu::sort);
	}

	public synchronized void clear()
	{
		setLogging(false);
		
		try {
			if( ! favorites.isEmpty()) {
				// All favorites are gathered into one JSON array so the whole clear is logged as a
				// single record.
				JsonArrayBuilder builder = Json.createArrayBuilder();
				List<FavoriteItem> list = new LinkedList<>();
				for(FavoriteItem f : favorites) {
					builder.add( f.getJsonValue() );
					list.add(f);
				}
				
				/*
				 * Remove the favorites outside the loop. If in the loop, we will modify
				 * the favorites collection while we are iterating over it.
				 */
				list.forEach(this::removeFavorite);
				
				LogMessageBuilder.create(LevelInfo.DATA)
					.operation("removeFavorites")
					.add("favorites", builder)
					.log();
			}
		}
		finally {
			setLogging(true);
		}
	}

	private static class FavoriteMenuHandler implements PropertyChangeListener 
	{
		
		private final MenuManager.SortableMenu favoritesMenu;

		public FavoriteMenuHandler(MenuManager.SortableMenu favoritesMenu)
		{
			this.favoritesMenu = favoritesMenu;
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
		    // Taken as an array snapshot before any removal, so removing entries below does not
		    // disturb the iteration.
		    Collection<Component> c = Arrays.asList( favoritesMenu.getMenuComponents() );
            switch(evt.getPropertyName()) {
                case PROPERTY_FAVORITE_ADD: {
                    FavoriteItem f = (FavoriteItem) evt.getNewValue();
                    FavoriteMenuItem fm = new FavoriteMenuItem(f);
                    favoritesMenu.add(fm);
                    break;
                }	
                
                case PROPERTY_FAVORITE_REMOVE: {
                    FavoriteItem f = (FavoriteItem) evt.getNewValue();
                    c.stream().forEach( (m) -> {
                        if(m instanceof FavoriteMenuItem) {
                            FavoriteMenuItem fm = (FavoriteMenuItem) m;
                            // Identity match: only the entry built for this exact FavoriteItem
                            // instance is removed.
                            if(fm.getFavorite() == f) {
                                favoritesMenu.remove(m);
                            }
                        }
                    });
                }
            }
		}
		
	} // FavoriteMenuHandler

}
