package com.sybero.desktop.naps.browser;

import com.sybero.NAServer;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.ui.MarkedPanel;
import com.sybero.desktop.ui.ServerContextInternalPane;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a chart view of subscribed data.
 * 
 */
@WindowSerialization(isSupported=true)
public class NAPSBrowserGraphPane
	extends ServerContextInternalPane
	implements Consumer<DesktopUtils.ServerState>, Printable, Closeable, MarkedPanel.MarkingSupport
{
	/** Creates new form NAPSBrowserGraphPane */
	public NAPSBrowserGraphPane()
	{
		initComponents();

		helper.setMessage(DesktopUtils.ServerState.Connecting, "Loading Graph...");
		helper.setErrorIcon(DesktopUtils.error32);

		periodEditor.addChangeListener(this::commitPeriod);
		menuBar.add(Box.createHorizontalStrut(20));
		menuBar.add(periodLabel);
		menuBar.add(Box.createHorizontalStrut(2));
		menuBar.add(periodEditor);
		menuBar.add(Box.createHorizontalStrut(12));
		menuBar.add(pauseButton);
		// Fixed sizes keep the button and spinner from stretching in the menu bar's box layout.
		ComponentUtils.fixSize(new Dimension(22,22), pauseButton);
		ComponentUtils.fixSize(new Dimension(55,22), periodEditor);

		// The glue pushes the hamburger button to the right edge. Everything added before it stays
		// on the left.
		menuBar.add(Box.createHorizontalGlue());
		JButton hamburgerButton = getHamburgerMenu().getHamburgerButton();
		menuBar.add(Box.createRigidArea(new Dimension(2,0)));
		menuBar.add(hamburgerButton);

		pauseButton.setToolTipText("Pause Display");
		pauseButton.addChangeListener
			(
			new ChangeListener()
				{
				private final ImageIcon pause  = new ImageIcon(getClass ().getResource ("/com/sybero/desktop/resources/control_pause_blue.png"));
				private final ImageIcon normal = new ImageIcon(getClass ().getResource ("/com/sybero/desktop/resources/control_pause.png"));
				@Override
				public void stateChanged(ChangeEvent event)
					{
					// Swaps the icon and tooltip to match the toggle state. doPause applies the
					// actual pause.
					pauseButton.setIcon(pauseButton.isSelected() ? pause : normal);
					pauseButton.setToolTipText(pauseButton.isSelected() ? "Resume Display" : "Pause Display");
					}
				}
			);
		setNativeTitle("Subscription Graph");
	}

	/**
	 * Set all the pubs that should display.
	 * @param names the names to display
	 */
	public void setNames(String... names)
		{ setNames(Arrays.asList(names)); }
	/**
	 * Set all the pubs that should display.
	 * @param collection the names to display
	 */
	public void setNames(Collection<String> collection)
		{
		// Throws IllegalStateException when subscribed, so callers must call close() first.
		subscribeCheck();
		subscriptionGraph.clear();
		String[] names = collection.toArray(new String[collection.size()]);
		// The names are sorted, so the graph and getNames() return them in sorted order, not in
		// the caller's order.
		Arrays.sort(names);
		subscriptionGraph.setPublicationNames(names);
		}
	/**
	 * Get all the pubs that are displayed.
	 * @return the names to display
	 */
	public Collection<String> getNames()
		{ return Arrays.asList(subscriptionGraph.getPublicationNames()); }

	/**
	 * Get the window width in seconds
	 * @return the window width in seconds
	 */
	public int getSeconds()
		 { return seconds; }
	/**
	 * Set the window width in seconds
	 * @param seconds the window width in seconds
	 */
	public void setSeconds(int seconds)
		{
    // The equality guard stops a loop: setting the spinner fires commitPeriod, which calls back
    // here with the same value and then does nothing.
    if (this.seconds != seconds)
      {
      this.seconds = seconds;
      subscriptionGraph.setVisibleSecs(seconds);
      // Only push the value into the spinner when it differs, so a change that came from the
      // spinner is not written back to it.
      if (!Objects.equals(periodEditor.getValue(), seconds))
      	periodEditor.setValue(seconds);
    	}
		}
	/**
	 * Set the display state of the legend
	 * @param showing <code>true</code> if the legend is visible
	 */
	public void setShowingLegend(boolean showing)
		{
		legendItem.setSelected(showing);
		subscriptionGraph.getChart().getLegend().setIsShowing(showing);
		}
	/**
	 * Get the display state of the legend
	 * @return <code>true</code> if the legend is visible
	 */
	public boolean isShowingLegend()
		{ return subscriptionGraph.getChart().getLegend().getIsShowing(); }

	/**
	 * Is this subscribed?
	 * @return <code>true</code> if it is subscribed
	 */
	public boolean isSubscribed()
		{ return subscribed; }
	/**
	 * Open all subscriptions to this ds
	 * @param server the data server
	 */
	public void open(final NAServer server)
		{
		if (!isSubscribed())
			{
			if (server != null)
				{
				// The flag is set before the scheduled subscribe runs, so a second open before
				// that work executes does not subscribe twice. It stays true even if the subscribe
				// then fails and is only logged.
				subscribed = true;
				DesktopUtils.scheduleSwing
					(
					() ->
						{
						try { subscriptionGraph.subscribe(server.getConnection()); }
						catch (RuntimeException x)
							{
							LoggingManager.getDefault().standard().log
								(Level.WARNING,x.getLocalizedMessage(),x);
							}
						catch (RTIException x)
							{
							LoggingManager.getDefault().standard().log
								(Level.SEVERE,x.getLocalizedMessage(),x);
							}
						}
					);
				}
			}
		}
	/** Close all subscriptions */
	@Override
	public void close()
		{
		if (isSubscribed())
			{
			// Cleared at once, while the unsubscribe itself runs later on the Swing queue. Its
			// errors are ignored.
			subscribed = false;
			DesktopUtils.scheduleSwing
				(
				() ->
					{ try { subscriptionGraph.unsubscribe(); } catch (Exception x) { /*ok*/ } }
				);
			}
		}
	/** Make sure all resources are released */
	@Override
	public void dispose()
		{
		// Releases the frame first, then any subscription.
		super.dispose();
		close();
		}
	/**
	 * Update the {@link GenesisServer} that this view is displaying
	 * @param server the genesis server
	 */
	@Override
	public void setServer(GenesisServer server)
		{
		if (getServer() != server)
			{
			// Drop the old subscription before the server changes. Nothing here reopens it. That
			// happens when accept receives Online.
			close();
			// Captured before super.setServer so the property change event carries the old value.
			GenesisServer previousServer = getServer();
			super.setServer(server);
			helper.setServer(server);
			updateDecorations();
			DesktopUtils.scheduleSwing
				(
				() -> firePropertyChange("propertyContextualServerInstance",previousServer,server)
				);
			}
		}

	/**
	 * Notification method for server state changes
	 * @param value the new state
	 */
	@Override
	public void accept(DesktopUtils.ServerState value)
		{
		boolean subscribed = isSubscribed();
		// Only Online opens a subscription. Every other state closes any open one.
		switch (value)
			{
			case Online:
				if (!subscribed)
					{ this.open(getServer()); }
				break;
			default:
				if (subscribed)
					{ close(); }
				break;
			}
		}

	/**
	 * Provide a full description of the window settings
	 * @return the window serialization data
	 */
	@Override
	public WindowInfo getSerializationData()
		{ return new NAPSGraphInfo(this); }

	/**
	 * Prepare the window from the supplied window data
	 * @param info the JSON serialization data
	 */
	@Override
	public void setSerializationData(WindowInfo info)
		{
		// Auto-updating is enabled and old state is cleared before the restored settings are
		// applied.
		helper.setAutoUpdatingGlasspane(true);
		helper.clear();

		super.setSerializationData(info);
		if (info instanceof NAPSGraphInfo)
			{
			NAPSGraphInfo napsInfo = (NAPSGraphInfo)info;
			final String server = napsInfo.getServer();
			// Must come before setNames, which throws IllegalStateException while the pane is
			// subscribed.
			close();
			setSeconds(napsInfo.getSeconds());
			setNames(napsInfo.getNames());

			// The server is resolved asynchronously, so setServer runs later, after the seconds,
			// names and legend below are already applied.
			GenesisServerManager.getDefault().findAsync(GenesisServerManager.LookupOptions.byNameOrURL(server))
				.thenAccept((foundServer) -> setServer(foundServer));
			setShowingLegend(napsInfo.isShowingLegend());
			}
		}

	// =================================================
	// Printable

	@Override
	public int print(Graphics graphics, PageFormat format, int pageIndex)
		throws PrinterException
		{
		// The graph always prints on a single page.
		if (pageIndex != 0)
			return Printable.NO_SUCH_PAGE;

		Graphics2D g2 = (Graphics2D) graphics;
		// Moves the origin to the printable corner, so the border and the label use page-relative
		// coordinates.
		g2.translate(format.getImageableX(), format.getImageableY());
		g2.setColor(Color.black);
		g2.drawRect(0, 0, (int)format.getImageableWidth(), (int)format.getImageableHeight());

		String label = getTitle();
		g2.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
		SimpleDateFormat fmt = new SimpleDateFormat(" HH:mm d MMMM yyyy");
		g2.drawString
			(label+fmt.format(new Date()), 5, (float)(format.getImageableHeight()-11));

		Dimension size = getSize();
		// Uniform scale that fits the whole pane into the imageable area and keeps its aspect
		// ratio. For example, a 468x648 area and a 450x330 pane give min(1.04, 1.96) = 1.04.
		double scale = Math.min
			(
			format.getImageableWidth() /size.width,
			format.getImageableHeight()/size.height
			);
		g2.scale(scale, scale);
		RepaintManager repaint = RepaintManager.currentManager(this);
		// Double buffering is turned off so paint draws straight onto the printer graphics. It is
		// turned back on right after.
		repaint.setDoubleBufferingEnabled(false);
		paint(g2);
		repaint.setDoubleBufferingEnabled(true);
		return Printable.PAGE_EXISTS;
		}

	// =================================================
	// ContextMenuFactory

	private JMenuItem openServerWindowMenuItem = null;

	@Override
	public synchronized Optional<JMenuItem> openServerWindowMenu()
		{
		// Created lazily, once. The method is synchronized so concurrent callers share a single
		// item.
		if (openServerWindowMenuItem == null)
			openServerWindowMenuItem = createMenu();
		return Optional.of(openServerWindowMenuItem);
		}

	@Override
	public synchronized List<JMenuItem> menus()
		{
		// Copies the inherited list so appending the server item leaves super's list unchanged.
		LinkedList<JMenuItem> list = new LinkedList<>(super.menus());
		openServerWindowMenu().ifPresent(list::add);
		return list;
		}


// =================================================
// Members

	private final WindowHelper helper = new WindowHelper.InternalFrameHelper(this,this);

// =================================================
// Local State

	/** The number of visible seconds */
	private int seconds = 20;
	/** Is this current subscribed? */
	private boolean subscribed = false;
	/**
	 * Reused across prints. It is set to the printer's default page on the first print only.
	 */
	private PageFormat pageFormat;

	private void subscribeCheck()
		{
		if (subscribed)
			throw new IllegalStateException("already subscribed, close first");
		}

// =================================================
// Generated Code

	/** Create the components and layout */
	private void initComponents()
		{
		pauseButton = new javax.swing.JToggleButton();
		periodLabel = new javax.swing.JLabel();
		periodEditor = new javax.swing.JSpinner();
		subscriptionGraph = new com.sybero.naps.SwingSubscriptionGraph();
		menuBar = new javax.swing.JMenuBar();
		cfgMenu = new javax.swing.JMenu();
		legendItem = new javax.swing.JCheckBoxMenuItem();
		fileMenu = new javax.swing.JMenu();
		printItem = new javax.swing.JMenuItem();

		pauseButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/sybero/desktop/resources/control_pause.png"))); // NOI18N
		pauseButton.setFocusPainted(false);
		pauseButton.setFocusable(false);
		pauseButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
		pauseButton.setName("pauseButton"); // NOI18N
		pauseButton.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{ doPause(evt); }
			});

		periodLabel.setText("Seconds:");
		periodLabel.setName("periodLabel"); // NOI18N

		// The spinner allows 1 to 3600 seconds and starts at 20, matching the seconds field
		// default.
		periodEditor.setModel(new javax.swing.SpinnerNumberModel(20, 1, 3600, 1));
		periodEditor.setName("periodEditor"); // NOI18N

		setMinimumSize(new java.awt.Dimension(125, 50));
		setPreferredSize(new java.awt.Dimension(450, 330));

		// Keeps 500 seconds of history, longer than the 20 seconds shown, so earlier data remains
		// available.
		subscriptionGraph.setHistorySecs(500);
		subscriptionGraph.setVisibleSecs(20);
		getContentPane().add(subscriptionGraph, java.awt.BorderLayout.CENTER);

		menuBar.setName("menuBar"); // NOI18N

		cfgMenu.setText("Configure");
		cfgMenu.setName("cfgMenu"); // NOI18N

		legendItem.setSelected(true);
		legendItem.setText("Show Legend");
		legendItem.setName("legendItem"); // NOI18N
		legendItem.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{ doLegend(evt); }
			});
		cfgMenu.add(legendItem);

		menuBar.add(cfgMenu);

		fileMenu.setText("File");
		fileMenu.setName("fileMenu"); // NOI18N

		printItem.setText("Print");
		printItem.setName("printItem"); // NOI18N
		printItem.addActionListener(new java.awt.event.ActionListener()
			{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
				{ printButtondoPrint(evt); }
			});
		fileMenu.add(printItem);

		menuBar.add(fileMenu);

		setJMenuBar(menuBar);

		pack();
		}

	/** Perform the printing actions */
	private void printButtondoPrint(java.awt.event.ActionEvent evt)
		{
		LogMessageBuilder logging = LogMessageBuilder.create(LevelInfo.PRINT).user().operation("print");
		try(LogMessageBuilder.ResultHelper helper = logging.open())
			{
			PrinterJob job = PrinterJob.getPrinterJob();
			if (pageFormat == null) pageFormat = job.defaultPage();
			job.setPrintable(NAPSBrowserGraphPane.this, pageFormat);
			String jobName = getTitle();
			job.setJobName(jobName);
			logging.add("job",jobName);
			// A cancelled dialog skips printing but is still recorded as succeeded.
			if (job.printDialog()) job.print();
			helper.succeeded();
			}
		catch (PrinterAbortException x)
			{ logging.error(x); }
		catch (PrinterException x)
			{
			VisualLogBuilder.create().container(this).
				error(x).message("Failed to print graph").
				log(Level.WARNING);
			logging.error(x);
			}
		finally
			{ logging.log(); }
		}

// =================================================
// Handlers

	/** The pause/resume toggle is called */
	private void doPause(ActionEvent evt)
		{ subscriptionGraph.setPaused(pauseButton.isSelected()); }

	/** The legend show/hide toggle is called */
	private void doLegend(ActionEvent evt)
		{ setShowingLegend(legendItem.isSelected()); }

	/** Commit the new visible period */
	private void commitPeriod(ChangeEvent evt)
		{ setSeconds(((Number)periodEditor.getValue()).intValue()); }


	/**
	 * Unique NAPS Subscription Graph serialization entry
	 */
	@PersistInfo(type="graph")
	static public class NAPSGraphInfo
		extends WindowInfo implements WindowInfoFactory.ComponentBuilder
		{
		/** For the Serializable interface */
		static private final long serialVersionUID = 7L;

		/** The server */
		private final String server;
		/** The pubs names to display */
		private final List<String> names;
		/** The number of seconds to be visible */
		private final int seconds;
		/** Should the legend be visible */
		private boolean showLegend = true;

		/**
		 * Create a new instance from the data on the supplied
		 * window
		 * @param pane the window from which to get data
		 */
		public NAPSGraphInfo(NAPSBrowserGraphPane pane)
			{
			super(pane);
			GenesisServer server = pane.getServer();
			if (server == null)
				{
				// The hint property is cast to JsonObject, so any other type stored there throws
				// ClassCastException.
				JsonObject found = (JsonObject)pane.getClientProperty("hintSerializedMetaData");
				// With no live server, the hostname comes from the window's serialized metadata
				// hint, or "" if there is none.
				this.server = (found == null ? "" : found.getString("hostname",""));
				}
			else
				this.server = server.getHostname();

			// Copied, so later changes to the pane do not alter this snapshot.
			names = new LinkedList<>(pane.getNames());
			seconds = pane.getSeconds();
			showLegend = pane.isShowingLegend();
			}

		/**
		 * Create a new instance from the supplied serialized entry
		 * @param value the serialized data
		 * @throws JsonSerializationException on encoding errors
		 */
		public NAPSGraphInfo(final JsonValue value)
			throws JsonSerializationException
			{
			super(value);
			JsonObject obj = JsonUtils.requireObject(value);
			server = JsonUtils.requireString(obj,"server").getString();

			names = new ArrayList<>();
			JsonUtils.forEach(obj,"names", (item) -> JsonUtils.asString(item).ifPresent((str) -> names.add(str.getString())));

			// Defaults to 20 seconds when "seconds" is absent, matching the pane's initial width.
			seconds = JsonUtils.asNumber(obj,"seconds").orElseGet(() -> Json.createValue(20)).intValue();
			// The legend defaults to shown when the key is absent.
			showLegend = obj.getBoolean("legend",true);
			}

		/** Serialize this entry */
		@Override
		public JsonObject getJsonValue()
			{
			return JsonUtils.createObjectBuilder(super.getJsonValue()).add
				("server",server).add
				("names",JsonUtils.toArray(names)).add
				("seconds",seconds).add
				("legend",showLegend).
				build();
			}

		/**
		 * Get the JSON content of this entry
		 * @return the entry content
		 */
		@Override
		public JsonObject getContent()
			{
			// Same as getJsonValue but without the server entry.
			return JsonUtils.createObjectBuilder(super.getJsonValue()).add
				("names",JsonUtils.toArray(names)).add
				("seconds",seconds).add
				("legend",showLegend).
				build();
			}

		/** Should the legend be visible? */
		public boolean isShowingLegend()
			{ return showLegend; }
		/** Get the hostname of this */
		public String getServer()
			{ return Optional.ofNullable(server).orElseGet(() -> super.getHostname()); }

		/**
		 * The reverse order of getServer: the base hostname wins, and server is used only when it
		 * is null.
		 */
		@Override
		public String getHostname()
			{ return Optional.ofNullable(super.getHostname()).orElse(server); }

		/** Get the names to graph */
		public List<String> getNames()
			{ return Collections.unmodifiableList(names); }
		/** Get the number of seconds visible */
		public int getSeconds()
			{ return seconds; }

		/**
		 * Equality and hashing come only from WindowInfo. Names, seconds and legend are not
		 * compared.
		 */
		@Override
		public int hashCode()
			{ return super.hashCode(); }
		@Override
		public boolean equals(Object o)
			{ return super.equals(o); }

		/** Support serialization within an existing desktop */
		@Override
		public Supplier<Component> builder()
			{ return NAPSBrowserGraphPane::new; }
		}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JMenu cfgMenu;
	private javax.swing.JMenu fileMenu;
	private javax.swing.JCheckBoxMenuItem legendItem;
	private javax.swing.JMenuBar menuBar;
	private javax.swing.JToggleButton pauseButton;
	private javax.swing.JSpinner periodEditor;
	private javax.swing.JLabel periodLabel;
	private javax.swing.JMenuItem printItem;
	private com.sybero.naps.SwingSubscriptionGraph subscriptionGraph;
	// End of variables declaration//GEN-END:variables
}
