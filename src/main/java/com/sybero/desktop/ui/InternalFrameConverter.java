/*
 * Moves a BasicInternalFrame between the main NaDesktopPane and its own TabbedFrame window. It
 * offers the move through menu items placed in the frame's hamburger menu and title-bar popup.
 * Before leaving the main desktop, sendToWindow records the frame's size, bounds and location.
 * toDesktop restores them, falling back to cached positioning info. Closing the window returns the
 * frame to the desktop, or closes it, depending on the frame type. One converter exists per frame,
 * stored as a client property.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonObject;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JDesktopPane;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalFrameConverter
{
	/**
	 * Looks up the converter under the class name as a client-property key and creates it on first
	 * use, so repeated calls for a frame share one instance and one set of menu items.
	 */
	public static InternalFrameConverter get(BasicInternalFrame frame)
	{
		String name = InternalFrameConverter.class.getName();
		InternalFrameConverter frc = (InternalFrameConverter) frame.getClientProperty(name);
		if (frc == null)
		{
			frc = new InternalFrameConverter(frame);
			frame.putClientProperty(name, frc);
		}
		return frc;
	}

	public static enum RestoreAction
	{
		Close, Restore
	}

	/**
	 * An optional per-thread window configuration. When present, it chooses the screen device,
	 * size, location and extended state of new windows, and lets a detached frame still record its
	 * placement.
	 */
	private static final ThreadLocal<JsonObject> windowConfig = new ThreadLocal<>();

	/**
	 * The plain items go into the hamburger menu; the header items go into the title-bar popup.
	 */
	private final JMenuItem toWindowMenuItem;
	private final JMenuItem toDesktopMenuItem;

	private final JMenuItem toWindowHeaderMenuItem;
	private final JMenuItem toDesktopHeaderMenuItem;

	private final BasicInternalFrame frame;

	/**
	 * These start null and are filled only when the frame leaves the main desktop. Each null value
	 * makes the matching getter fall back to cached positioning info.
	 */
	private Dimension size = null;
	private Rectangle normalBounds = null;
	private Point location = null;
	private Point screenLocation = null;
	/**
	 * The fallback size for positioning lookups, 500 by 600 from the one-argument constructor.
	 */
	private final Dimension defaultSize;

	private InternalFrameConverter(BasicInternalFrame frame)
	{
		this(frame, new Dimension(500, 600));
	}

	private InternalFrameConverter(BasicInternalFrame frame, Dimension ds)
	{
		this.frame = frame;
		defaultSize = ds;
		toWindowMenuItem = new FlipFlop(true);
		toWindowMenuItem.setName("toWindowMenuItem");

		toWindowHeaderMenuItem = new FlipFlop(true);
		toWindowHeaderMenuItem.setName("toWindowHeaderMenuItem");

		toDesktopMenuItem = new FlipFlop(false);
		toDesktopMenuItem.setVisible(false);
		toDesktopMenuItem.setName("toDesktopMenuItem");

		toDesktopHeaderMenuItem = new FlipFlop(false);
		toDesktopHeaderMenuItem.setVisible(false);
		toDesktopHeaderMenuItem.setName("toDesktopHeaderMenuItem");

		// Frames annotated with SingletonFrame skip menu wiring and listeners entirely, so their
		// items are never added or toggled.
		if (frame.getClass().isAnnotationPresent(SingletonFrame.class))
		{
			return;
		}
		// The title-bar popup can only be reached once the frame has a parent. If there is none
		// yet, connect is delayed until the first ancestor change.
		if (null == frame.getParent())
		{
			frame.addPropertyChangeListener("ancestor", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent pce)
				{
					// The listener removes itself so that connect runs only once for that change.
					frame.removePropertyChangeListener("ancestor", this);
					connect();
				}
			});
		}
		else
		{
			connect();
		}

		// The plain items are inserted at index 0 when the frame opens. The desktop item ends up
		// above the window item because it is inserted second.
		frame.addInternalFrameListener(new InternalFrameAdapter()
		{
			@Override
			public void internalFrameOpened(InternalFrameEvent e)
			{
				JMenuBar menuBar = frame.getJMenuBar();
				if (null != menuBar)
				{
					HamburgerMenu.HamburgerButton button = ComponentUtils.find("hamburgerMenuButton",
						HamburgerMenu.HamburgerButton.class, menuBar);
					if (null != button)
					{
						HamburgerMenu hMenu = button.getHamburgerMenu();
						hMenu.add(toWindowMenuItem, 0);
						hMenu.add(toDesktopMenuItem, 0);
					}
				}
			}
		});

		// Show only the menu items that apply to where the frame currently lives
		frame.addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				DesktopUtils.scheduleSwing(this::resolve);
			}

			private void resolve()
			{
				// Being inside any NaDesktopPane shows the "to window" items and hides the "to
				// desktop" ones, and the reverse otherwise. This runs later through scheduleSwing,
				// after the hierarchy change has settled.
				boolean visible = ComponentUtils.find(frame, NaDesktopPane.class) != null;
				toWindowMenuItem.setVisible(visible);
				toWindowHeaderMenuItem.setVisible(visible);
				toDesktopMenuItem.setVisible(!visible);
				toDesktopHeaderMenuItem.setVisible(!visible);
			}
		});
	}

	/**
	 * Looking items up by name first keeps repeated calls from adding the same item twice.
	 */
	private void connect()
	{
		// Connect to the context menu
		MenuManager.getTitleBarPopup(frame).ifPresent(menu ->
		{
			if (ComponentUtils.find(toWindowHeaderMenuItem.getName(), JMenuItem.class, menu) == null)
			{
				// With more than one existing element, the window item goes on top; otherwise it
				// is appended.
				if (menu.getSubElements().length > 1)
				{
					menu.add(toWindowHeaderMenuItem, 0);
				}
				else
				{
					menu.add(toWindowHeaderMenuItem);
				}
			}
			if (ComponentUtils.find(toDesktopHeaderMenuItem.getName(), JMenuItem.class, menu) == null)
			{
				menu.add(toDesktopHeaderMenuItem);
			}
		});
	}

	/**
	 * Moves the frame into its own {@link TabbedFrame} window
	 */
	public void sendToWindow()
	{
		sendToWindow(Optional.empty());
	}

	/**
	 * Moves the frame into its own {@link TabbedFrame} window at the given location
	 * 
	 * @param screenLocation the location of the new window
	 */
	public void sendToWindow(Point screenLocation)
	{
		sendToWindow(Optional.of(screenLocation));
	}
	private void sendToWindow(Optional<Point> screenLocation)
	{
		// Placement is recorded only while the frame is on the main desktop, or detached with a
		// window configuration present. This keeps a second move from overwriting the desktop
		// placement with window coordinates.
		if (isStrippingNeeded())
		{
			try
			{
				// getLocationOnScreen throws when the frame is not showing.
				this.screenLocation = frame.getLocationOnScreen();
			}
			catch (RuntimeException re)
			{
				// The screen location is not available, keep the previous one
			}

			// Remember the desktop placement so it can be restored later
			size = frame.getSize();
			normalBounds = frame.getNormalBounds();
			location = frame.getLocation();
		}

		TabbedFrame w = create();
		// The selected tab is read before the frame is added to the window and set again
		// afterwards, so the window opens on the same tab.
		int tabIndex = 0;
		if (frame instanceof TabbedInternalPane)
		{
			tabIndex = ((TabbedInternalPane) frame).getSelectedIndex();
		}
		w.add(frame);
		w.setSelectedIndex(tabIndex);
		refreshDesktopUI();
		// An explicit location given by the caller wins over any location set in create.
		if (screenLocation.isPresent())
		{
			w.setLocation(screenLocation.get());
		}
		w.setVisible(true);
		w.toFront();
	}

	/**
	 * Moves the frame back to the {@link JDesktopPane}
	 */
	public void sendToDesktop(RestoreAction action)
	{
		// Closing a singleton frame moves it back to the desktop; other frames run their default
		// close action instead.
		if (action == RestoreAction.Close)
		{
			if (frame.getClass().isAnnotationPresent(SingletonFrame.class))
			{
				toDesktop();
			}
			else
			{
				frame.doDefaultCloseAction();
			}
		}
		else
		{
			toDesktop();
		}
		refreshDesktopUI();
	}

	private Dimension getSize()
	{
		// A frame that never left the main desktop uses the cached positioning info sized by
		// defaultSize.
		if (null == size)
		{
			return CachedPositioningHandler.getDefault().getPositioningInfo(frame, defaultSize).getSize();
		}
		return size;
	}

	private Rectangle getNormalBounds()
	{
		if (null == normalBounds)
		{
			// The fallback bounds are built from a size only, so they sit at 0,0.
			Dimension defaultBounds = CachedPositioningHandler.getDefault().getPositioningInfo(frame, defaultSize).getSize();
			return new Rectangle(defaultBounds);
		}
		return normalBounds;
	}

	private Point getLocation()
	{
		if (null == location)
		{
			return CachedPositioningHandler.getDefault().getPositioningInfo(frame, defaultSize).getLocation();
		}
		return location;
	}

	private TabbedFrame create()
	{
		// Without a configuration, or with an unknown device ID, the window opens on the default
		// screen device.
		JsonObject config = windowConfig.get();
		GraphicsDevice gd = config == null ? null : find(config.getString("graphicsDeviceId", null));

		final TabbedFrame w = gd == null ? new TabbedFrame() : new TabbedFrame(gd.getDefaultConfiguration());
		// Lets other code find the window that hosts this frame; it is cleared again when the
		// window closes.
		frame.putClientProperty("window", w);
		w.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		w.setNativeTitle(frame.getNativeTitle());
		w.setCustomTitle(frame.getCustomTitle());
		w.updateTitle();

		// The frame's normal bounds set the starting window size, and the location recorded in
		// sendToWindow sets its position.
		final Rectangle nb = frame.getNormalBounds();
		w.setSize(nb.getSize());
		Optional.ofNullable(screenLocation).ifPresent(w::setLocation);

		if (config != null)
		{
			// A configured size overrides the one from the normal bounds, which stays as the
			// fallback.
			w.setSize(PositioningInfo.toDimension(config.getJsonObject("size"), nb.getSize()));
			JsonObject location = config.getJsonObject("location");
			if (location == null)
			{
				Optional.ofNullable(screenLocation).ifPresent(w::setLocation);
			}
			else
			{
				// When the stored location cannot be turned into a point and no screen location is
				// recorded, the window goes to 0,0.
				w.setLocation(Optional.ofNullable(PositioningInfo.toPoint(location, screenLocation)).orElseGet(Point::new));
			}
			// A missing extended state means a normal, not maximised, window.
			w.setExtendedState(config.getInt("extendedstate", Frame.NORMAL));
		}

		w.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				frame.putClientProperty("window", null);
				// Removing the listener is deferred to a later event rather than done inside its
				// own callback.
				SwingUtilities.invokeLater(() ->
				{
					w.removeWindowListener(this);
				});
				// If the frame was already moved elsewhere before the window closed, it is left
				// where it is.
				if (!DesktopUtils.findUpwards(frame, w))
				{
					// The frame no longer lives in this window
					return;
				}
				sendToDesktop(RestoreAction.Close);
			}
		});
		return w;
	}

	private boolean isStrippingNeeded()
	{
		GenesisAppContext context = GenesisFrame.getContext();
		NaDesktopPane desktop = context.getDesktop();
		JDesktopPane current = frame.getDesktopPane();
		// Because && binds tighter than ||, this reads: on the main desktop, or on no desktop with
		// a window configuration present.
		return current == desktop || current == null && windowConfig.get() != null;
	}

	private void refreshDesktopUI()
	{
		GenesisAppContext context = GenesisFrame.getContext();
		context.getDesktop().revalidate();
		context.getDesktop().repaint();
		context.getRootContext().revalidate();
		context.getRootContext().repaint();
	}

	private void toDesktop()
	{
		// A frame already on the main desktop is left untouched.
		JDesktopPane current = GenesisFrame.getContext().getDesktop();
		if (frame.getDesktopPane() == current)
		{
			return;
		}

		// If no InternalFrameHost encloses the frame, nothing is moved.
		InternalFrameHost host = DesktopUtils.findUpwards(frame, InternalFrameHost.class);

		if (null != host)
		{
			host.remove(frame);
			current.add(frame);
			frame.setNormalBounds(getNormalBounds());
			frame.setSize(getSize());
			frame.setLocation(getLocation());

			// Need to force all component update
			frame.doLayout();
			frame.getRootPane().validate();
			frame.getRootPane().repaint();
			frame.revalidate();// force the components to recalculate sizes and repaint
			frame.repaint();

			frame.setVisible(true);
			frame.toFront();
		}
	}

	/**
	 * Returns the first screen device whose ID string equals the given one, or null when the ID is
	 * null or no device matches.
	 */
	private static GraphicsDevice find(String deviceID)
	{
		GraphicsDevice rv = null;
		if (deviceID != null)
		{
			GraphicsDevice[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
			for (int i = 0; i < all.length && rv == null; ++i)
			{
				if (Objects.equals(deviceID, all[i].getIDstring()))
				{
					rv = all[i];
				}
			}
		}
		return rv;
	}

	/**
	 * A non-static inner class, so its action acts on the enclosing converter's frame. The flag
	 * fixes its label, its icon and which move it performs.
	 */
	class FlipFlop extends MenuManager.JMenuItemEx
	{
		public FlipFlop(boolean toWindow)
		{
			super(toWindow ? "Open in Window" : "Return to MissionView Display Desktop");
			setIcon(toWindow ? ResourceUtils.windowIcon : ResourceUtils.tabIcon);
			addActionListener(e ->
			{
				if (toWindow)
				{
					sendToWindow();
				}
				else
				{
					sendToDesktop(RestoreAction.Restore);
				}
			});
		}
	}
}
