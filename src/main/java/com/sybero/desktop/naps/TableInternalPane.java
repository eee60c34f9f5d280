/*
 * Shows a server's subscribed publications in an internal frame that holds two table panels: an
 * instantaneous one and a historical one. A card layout shows one of them, or a placeholder card
 * when there are no publications. Almost every setting, subscription and server change is applied
 * to both panels so they stay alike, and menu items come in synchronized pairs (popup and
 * Configure menu, radio buttons and popup radio items). Subscriptions come from a dialog and are
 * pushed into both panels before they resubscribe. TableWindowInfo captures the frame's state as
 * JSON or Java serialization, and setSerializationData replays it, reconnecting to the saved host
 * asynchronously. A licensing observer closes the frame once the license lapses.
 */
package com.sybero.desktop.naps;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.GenesisServerManager;
import com.sybero.desktop.licensing.LicensingException;
import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.naps.logger.LoggerFormatType;
import com.sybero.desktop.naps.table.AbstractNapsTable;
import com.sybero.desktop.naps.table.AbstractNapsTablePanel;
import com.sybero.desktop.naps.table.ColumnProperties;
import com.sybero.desktop.naps.table.CurrentValueTablePanel;
import com.sybero.desktop.naps.table.SwingHistoryTablePanel;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.serialization.CachedPositioningHandler;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.PositioningInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowInfoFactory;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.serialization.WindowSerializationSupport;
import com.sybero.desktop.ui.FlipSwitch;
import com.sybero.desktop.ui.InternalFrameHost;
import com.sybero.desktop.ui.LicenseConstrainedMenuItem;
import com.sybero.desktop.ui.MarkedPanel;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.ServerContextInternalPane;
import com.sybero.desktop.ui.UIUtils;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.ui.menus.HamburgerMenu;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.GlobalSettings.TableDirection;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Marks the frame as persistable; getSerializationData hands out a TableWindowInfo, and
 * setSerializationData restores from one.
 */
@WindowSerialization(isSupported = true)
public class TableInternalPane extends ServerContextInternalPane implements Closeable, Observer, Consumer<DesktopUtils.ServerState>, MarkedPanel.MarkingSupport
{
   /**
    * Serves as the frame's native title, the licensing exception message, part of the licensing
    * warning, and the label of TableMenuItem.
    */
   public static final String TITLE = "Subscription Table";

   /**
    * Shows the "Loading..." message and the error icon over the frame, and is rebound to each new
    * server in setServer.
    */
   private final @SuppressWarnings("FieldCanBeLocal"//
   )
   WindowHelper helper//
         = new WindowHelper.InternalFrameHelper(this, this);

   /**
    * Both panels get the same popup menu, column properties, time settings and server, so either
    * can be shown at any moment without being reconfigured.
    */
   private final SwingHistoryTablePanel history;
   private final CurrentValueTablePanel instant;

   /**
    * Throws before building anything when unlicensed. initComponents must run first because it
    * creates the menu bar, header switch, clear button and popup items used below. The popup menu
    * must exist before the two panels, which receive it in their constructors.
    */
   public TableInternalPane() throws LicensingException
   {
      if (!LicensingManager.getDefault().getLicensingState().isLicensed())
         throw new LicensingException(TITLE);

      initComponents();
      tableMenu = new JPopupMenu();
      history = new SwingHistoryTablePanel(tableMenu);
      instant = new CurrentValueTablePanel(tableMenu);

      // initComponents installs the card layout. Each panel is added under its component name, and
      // resolveCards looks cards up by those same names, so a name and its card key must stay
      // equal.
      cards = (CardLayout) getContentPane().getLayout();
      history.setName(ACTION_HISTORY);
      getContentPane().add(history, history.getName());
      instant.setName(ACTION_INSTANT);
      getContentPane().add(instant, instant.getName());

      helper.setMessage(DesktopUtils.ServerState.Connecting, "Loading...");
      helper.setErrorIcon(DesktopUtils.error32);
      // The glue is added after the Server and Configure menus from initComponents, so everything
      // added to the bar later sits at its right edge.
      menuBar.add(Box.createHorizontalGlue());

      setSize(600, 600);

      // Iconifying stops updates in both panels and deiconifying resumes them, so a minimized
      // frame does no table work. Closing releases both panels through close().
      addInternalFrameListener(new InternalFrameAdapter()
      {
         @Override
         public void internalFrameDeiconified(InternalFrameEvent e)
         {
            setUpdating(true);
         }

         @Override
         public void internalFrameIconified(InternalFrameEvent e)
         {
            setUpdating(false);
         }

         @Override
         public void internalFrameClosed(InternalFrameEvent e)
         {
            close();
         }
      });
      // Registers for licensing notifications that update() reacts to; dispose removes the
      // registration.
      LicensingManager.getDefault().addObserver(this);

      // The timestamp column item is always visible. ButtonSynchronizer keeps its check state
      // equal to the Configure menu's timestamp item, so toggling either one updates the other.
      Function<EventObject, Boolean> visible = e -> true;
      timestampTable = new ConditionalMenuItem(action("Timestamps", this::doTimestamps), visible, true);
      timestampConfigure = new JCheckBoxMenuItem(action("Timestamps", this::doTimestamps));
      UIUtils.ButtonSynchronizer.synchronize(timestampConfigure, timestampTable);
      timestampTable.setSelected(true);

      // Runs when the table popup opens. The item is visible only when the popup's invoker belongs
      // to the instant panel. The cast holds because these handlers are registered only on
      // tableMenu.
      Function<EventObject, Boolean> instantAble = e ->
      {
         final JPopupMenu menu = (JPopupMenu) e.getSource();
         return DesktopUtils.find(menu.getInvoker(), AbstractNapsTablePanel.class) == instant;
      };
      // Used by the Configure menu copies, which are registered as menu listeners on configMenu.
      // They show only while the vertical (instant) direction is selected.
      Function<EventObject, Boolean> visibility = e -> getTableDirection() == TableDirection.Vertical;

      // Each column toggle exists twice: a popup item that keeps the popup open on click
      // (native_ui true) and a plain Configure menu item. The two stay synchronized.
      hexTable = new ConditionalMenuItem(action("Hexadecimal", this::doHexadecimal), instantAble, true);
      hexConfigure = new ConditionalMenuItem(action("Hexadecimal", this::doHexadecimal), visibility, false);
      UIUtils.ButtonSynchronizer.synchronize(hexTable, hexConfigure);

      binaryTable = new ConditionalMenuItem(action("Binary", this::doBinary), instantAble, true);
      binaryConfigure = new ConditionalMenuItem(action("Binary", this::doBinary), visibility, false);
      UIUtils.ButtonSynchronizer.synchronize(binaryTable, binaryConfigure);

      // Its checked state is then driven by the history panel's "paused" property listener, which
      // is registered further down.
      pauseTable = new JCheckBoxMenuItem(action("Pause", this::doPause));
      pauseTable.setSelected(false);
      pauseTable.setEnabled(true);

      // The pause switch starts disabled. resolveCards enables it only once the history panel
      // reports at least one publication.
      JToggleButton toggle = liveFlipSwitchHeader;
      toggle.setEnabled(false);
      ((FlipSwitch) toggle).getDecorator().setText("Pause", "Pause", "Resume Display", "Pause Display");
      toggle.setHorizontalTextPosition(SwingConstants.LEFT);

      // Popup copies of the menu bar direction radios. Every direction change in this class
      // selects both groups together, so the bar and the popup always agree.
      instantTableMenuItem = new JRadioButtonMenuItem(action("Instant", this::doDirection));
      historyTableMenuItem = new JRadioButtonMenuItem(action("Historical", this::doDirection));
      popupDirectionGroup.add(instantTableMenuItem);
      popupDirectionGroup.add(historyTableMenuItem);
      instantTableMenuItem.setSelected(true);

      // The action command is what doFormat switches on and what the popup listener matches
      // against the selection's format. "Decimal/ASCII" maps to ValueFormat.Decimal through
      // doFormat's shared case with default.
      decimalASCIIFormatMenuItem = new JRadioButtonMenuItem(action("Decimal/ASCII", this::doFormat));
      decimalASCIIFormatMenuItem.setActionCommand("Decimal/ASCII");

      binaryFormatMenuItem = new JRadioButtonMenuItem(action("Binary", this::doFormat));
      binaryFormatMenuItem.setActionCommand(ValueFormat.Binary.name());

      octalFormatMenuItem = new JRadioButtonMenuItem(action("Octal", this::doFormat));
      octalFormatMenuItem.setActionCommand(ValueFormat.Octal.name());

      hexFormatMenuItem = new JRadioButtonMenuItem(action("Hexadecimal", this::doFormat));
      hexFormatMenuItem.setActionCommand(ValueFormat.Hexadecimal.name());

      popupFormatGroup.add(decimalASCIIFormatMenuItem);
      popupFormatGroup.add(binaryFormatMenuItem);
      popupFormatGroup.add(octalFormatMenuItem);
      popupFormatGroup.add(hexFormatMenuItem);
      decimalASCIIFormatMenuItem.setSelected(true);

      // Copy and "Copy value(s)" share doCopy, which tells them apart by comparing the event's
      // command with copyMenu's command (the item text here).
      copyMenu = new JMenuItem(action("Copy", this::doCopy));
      copyMenu.setIcon(new ImageIcon(getClass().getResource(TABLE_EXPORT_ICON)));

      copyValuesMenu = new JMenuItem(action("Copy value(s)", this::doCopy));
      copyValuesMenu.setIcon(new ImageIcon(getClass().getResource(TABLE_VALUES_EXPORT_ICON)));

      // Enables both copy items only when the panel picked by the direction radios has selected
      // publications. This is decided each time the popup opens.
      tableMenu.addPopupMenuListener(new MenuHandler()
      {
         @Override
         public void handle(EventObject e)
         {
            boolean empty = getActivePanel().getTable().getSelectedPublications().isEmpty();
            copyMenu.setEnabled(!empty);
            copyValuesMenu.setEnabled(!empty);
         }
      });

      unsubscribeMenu = new JMenuItem(action("Unsubscribe", this::doUnsubscribe));
      unsubscribeMenu.setIcon(ResourceUtils.dataSourceUnlink);

      // The instant radio's selected state is the single source of truth for getActivePanel,
      // getNonActivePanel, getTableDirection and the saved direction.
      instantTable = new JRadioButton(action("Instant", this::doDirection));
      historyTable = new JRadioButton(action("Historical", this::doDirection));
      directionGroup.add(instantTable);
      directionGroup.add(historyTable);
      instantTable.setSelected(true);
      instantTable.setOpaque(false);
      instantTable.setFont(UIManager.getFont("MenuBar.font"));
      historyTable.setOpaque(false);
      historyTable.setFont(UIManager.getFont("MenuBar.font"));

      // doDirection reads these commands. ACTION_HISTORY selects the historical table, and any
      // other command selects the instant one.
      instantTable.setActionCommand(ACTION_INSTANT);
      instantTableMenuItem.setActionCommand(ACTION_INSTANT);
      historyTable.setActionCommand(ACTION_HISTORY);
      historyTableMenuItem.setActionCommand(ACTION_HISTORY);

      clearTable = new MenuManager.JMenuItemEx();
      clearTable.setIcon(DesktopUtils.scale(ResourceUtils.sweep, new Dimension(22, 22)));
      // Both sweep icons are scaled to 22x22 pixels so they fit the menu bar height.
      clearButtonHeader.setIcon(DesktopUtils.scale(ResourceUtils.sweep, new Dimension(22, 22)));

      // The chart item enables itself from three sources: the popup opening, row selection in both
      // tables, and column selection in the history table. Publications appear as columns in the
      // historical table and as rows in the instant one.
      ChartMenuItem chartTable = new ChartMenuItem();
      tableMenu.addPopupMenuListener(chartTable);
      tableMenu.addPopupMenuListener(hexTable.getMenuHandler());
      tableMenu.addPopupMenuListener(binaryTable.getMenuHandler());
      instant.getTable().getSelectionModel().addListSelectionListener(chartTable);
      history.getTable().getSelectionModel().addListSelectionListener(chartTable);
      history.getTable().getColumnModel().getSelectionModel().addListSelectionListener(chartTable);
      tableMenu.add(chartTable);
      tableMenu.add(pauseTable);

      // The label changes per invoker in the popup listener below: "Default Format" over the
      // instant panel, "Format" over the history panel.
      formatMenu = new JMenu("Default Format");
      formatMenu.add(decimalASCIIFormatMenuItem);
      formatMenu.add(binaryFormatMenuItem);
      formatMenu.add(octalFormatMenuItem);
      formatMenu.add(hexFormatMenuItem);
      tableMenu.add(formatMenu);

      JMenu columns = new JMenu("Columns");
      columns.add(timestampTable);
      columns.add(hexTable);
      columns.add(binaryTable);
      tableMenu.add(columns);

      tableMenu.addSeparator();
      tableMenu.add(instantTableMenuItem);
      tableMenu.add(historyTableMenuItem);
      tableMenu.addSeparator();
      tableMenu.add(unsubscribeMenu);
      tableMenu.add(subscriptionConfigurePopupItem);
      tableMenu.add(settingsPopupItem);
      tableMenu.addSeparator();
      tableMenu.add(copyMenu);
      tableMenu.add(copyValuesMenu);
      // Configures the popup for the panel that invoked it. It enables Unsubscribe when that panel
      // has selected publications, relabels the format menu, selects the radio matching the
      // selection's common format, and shows the hex and binary column items only over the instant
      // panel. If no panel is found for the invoker, nothing is changed.
      tableMenu.addPopupMenuListener(new PopupMenuListener()
      {
         @Override
         public void popupMenuWillBecomeVisible(PopupMenuEvent e)
         {
            JPopupMenu menu = (JPopupMenu) e.getSource();
            Optional.ofNullable(DesktopUtils.find(menu.getInvoker(), AbstractNapsTablePanel.class)).ifPresent(active ->
            {
               unsubscribeMenu.setEnabled(!active.getSelectedPublications().isEmpty());
               formatMenu.setText(active == instant ? "Default Format" : "Format");

               //-- A selection with mixed formats throws IllegalArgumentException; then no
               //   format menu item is selected.
               Collection<String> names = active.getSelectedPublications();
               try
               {
                  ValueFormat format = active.getTable().getValueFormat(names);

                  // Select the format menu item whose command matches the selection's format.
                  Enumeration<AbstractButton> elements = popupFormatGroup.getElements();
                  while (elements.hasMoreElements())
                  {
                     AbstractButton button = elements.nextElement();
                     String cmd = button.getActionCommand();
                     // The match uses contains, so a command that embeds the format's text, such
                     // as "Decimal/ASCII", can match as well as an exact name.
                     if (cmd.contains(format.toString()))
                     {
                        button.setSelected(true);
                     }
                  }

               }
               catch (IllegalArgumentException noupdate)
               {
                  // Leaves every format radio unselected, so a mixed selection shows no format as
                  // current.
                  popupFormatGroup.clearSelection();
               }
               hexTable.setVisible(active == instant);
               binaryTable.setVisible(active == instant);

            });
         }

         @Override
         @SuppressWarnings(
         {"PointlessBooleanExpression", "ConstantConditions"//
         })
         public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
         {
         }

         @Override
         @SuppressWarnings(
         {"PointlessBooleanExpression", "ConstantConditions"//
         })
         public void popupMenuCanceled(PopupMenuEvent e)
         {
         }
      });

      // Only the hamburger button is placed on the bar. The menu itself comes from the superclass.
      HamburgerMenu hamburgerMenu = getHamburgerMenu();

      // Bar order from left to right: direction radios, a 5x20 separator, the pause switch,
      // another separator, the clear button, then the hamburger button.
      menuBar.add(instantTable);
      menuBar.add(historyTable);
      menuBar.add(Box.createHorizontalStrut(5));
      menuBar.add(ComponentUtils.fixSize(new JSeparator(JSeparator.VERTICAL), new Dimension(5, 20)));
      menuBar.add(Box.createHorizontalStrut(1));
      menuBar.add(liveFlipSwitchHeader);
      menuBar.add(Box.createHorizontalStrut(6));
      menuBar.add(ComponentUtils.fixSize(new JSeparator(JSeparator.VERTICAL), new Dimension(5, 20)));
      menuBar.add(Box.createHorizontalStrut(10));
      menuBar.add(clearButtonHeader);
      menuBar.add(Box.createHorizontalStrut(15));
      menuBar.add(hamburgerMenu.getHamburgerButton());

      // The column toggles are appended below the Subscriptions and Settings items that
      // initComponents put in the Configure menu.
      configMenu.addSeparator();
      configMenu.add(timestampConfigure);
      configMenu.add(hexConfigure);
      configMenu.add(binaryConfigure);
      configMenu.addMenuListener(hexConfigure.getMenuHandler());
      configMenu.addMenuListener(binaryConfigure.getMenuHandler());

      // Clears both panels, not only the one shown, so switching direction afterwards shows no
      // stale values.
      clearButtonHeader.addActionListener((ActionEvent e) ->
      {
         history.clear();
         instant.clear();
      });

      menuBar.add(Box.createRigidArea(new Dimension(5, 0)));
      // The history panel is the reference for pause state. Any change to its "paused" property is
      // copied to the header switch and the popup item, including the change made by doPause.
      history.addPropertyChangeListener("paused", (final PropertyChangeEvent evt) ->
      {
         final boolean newState = history.isPaused();
         liveFlipSwitchHeader.setSelected(newState);
         pauseTable.setSelected(newState);
      });
      menuBar.revalidate();
      menuBar.repaint();

      // The stored layout name goes through TableDirection.valueOf inside safelyGet, with Vertical
      // as the fallback value. setTableDirection then selects the radios and the card.
      final String setting = GlobalSettings.getSetting("Table.layout");
      setTableDirection(DesktopUtils.safelyGet(() -> TableDirection.valueOf(setting), TableDirection.Vertical));

      // Refreshes the description label for the chosen format. The timezone checkbox and combo are
      // shown only for the Ascii format. A null selection blanks the label.
      timeformatEditor.addActionListener(e -> {
         final TimeFormat format = (TimeFormat) timeformatEditor.getSelectedItem();
         timeformatDescrLabel.setText(format == null ? "" : timeFormatDescriptions.get(format));
         timeZoneIncludeCheckbox.setVisible(format == TimeFormat.Ascii);
         timeZoneComboBox.setVisible(format == TimeFormat.Ascii);
      });

      // Starts both panels with the global logger time format and zone, with the timezone shown.
      doTimestampFormat(
         TimeFormat.lookup(GlobalSettings.getSetting("Logger.timeFormat")),
         true,
         GlobalSettings.getSetting("Logger.timeZone")
      );
      setNativeTitle(TITLE);
      updateTitle();
   }

   /**
    * Picked by the menu bar radios, not by the popup invoker. The two agree in practice because
    * only the selected panel's card is displayed.
    */
   private AbstractNapsTablePanel getActivePanel()
   {
      return instantTable.isSelected() ? instant : history;
   }

   /**
    * Returns the panel opposite to getActivePanel; doFormat uses it to mirror a format change.
    */
   private AbstractNapsTablePanel getNonActivePanel()
   {
      return instantTable.isSelected() ? history : instant;
   }

   /**
    * Selects the matching radio in both groups, then refreshes the visible card. Because default
    * falls into the Vertical case, any direction other than Horizontal shows the instant table. A
    * null direction throws NullPointerException at the switch.
    */
   public final void setTableDirection(final TableDirection direction)
   {
      switch (direction)
      {
         case Horizontal:
            directionGroup.setSelected(historyTable.getModel(), true);
            popupDirectionGroup.setSelected(historyTableMenuItem.getModel(), true);
            break;
         default:
         case Vertical:
            directionGroup.setSelected(instantTable.getModel(), true);
            popupDirectionGroup.setSelected(instantTableMenuItem.getModel(), true);
            break;
      }
      resolveCards();
   }

   /**
    * Derived from the instant radio alone: selected means Vertical, otherwise Horizontal.
    */
   public TableDirection getTableDirection()
   {
      return instantTable.isSelected() ? TableDirection.Vertical : TableDirection.Horizontal;
   }

   /**
    * Only the "licensing" argument matters. When the license is no longer valid, it logs a warning
    * with the frame's title and closes the frame. If a listener vetoes the close, the frame stays
    * open and the veto is dropped.
    */
   @Override
   public void update(Observable o, Object arg)
   {
      if ("licensing".equals(arg))
      {
         if (!LicensingManager.getDefault().getLicensingState().isLicensed())
         {
            LoggingManager.getDefault().standard().log(Level.WARNING, "Licensing: '{0}' {1} window closing", new Object[]
            {
               getTitle(), TITLE
            });
            try
            {
               setClosed(true);
            }
            catch (PropertyVetoException e)
            {
            }
         }
      }
   }

   /**
    * Unregisters from licensing first so no further notifications arrive, then disposes the frame
    * and releases both panels.
    */
   @Override
   public void dispose()
   {
      LicensingManager.getDefault().deleteObserver(this);
      super.dispose();
      close();
   }

   /**
    * Does nothing when the same server instance is passed again. The panels are closed before the
    * new server is stored and handed to them. Menu items are then enabled for connected or
    * disconnected use, and the property change is posted later on the Swing queue with the old and
    * new servers.
    */
   @Override
   public void setServer(final GenesisServer server)
   {
      final GenesisServer old = getServer();
      if (old != server)
      {
         history.close();
         instant.close();
         super.setServer(server);
         jumpStartButton.setEnabled(server != null);
         if (server == null)
         {
            // These are disabled on disconnect. They are turned back on only by accept() when an
            // Online state arrives, not here.
            subscriptionConfigureItem.setEnabled(false);
            subscriptionConfigurePopupItem.setEnabled(false);
         }
         history.setServer(server);
         instant.setServer(server);
         helper.setServer(server);
         disconnectItem.setEnabled(server != null);
         connectItem.setEnabled(server == null);
         updateDecorations();
         DesktopUtils.scheduleSwing(() -> firePropertyChange("propertyContextualServerInstance", old, server));
      }
   }

   /**
    * Applies to both panels at once; the iconify listener, setSerializationData and doConnect all
    * call it.
    */
   public void setUpdating(final boolean enabled)
   {
      history.setUpdating(enabled);
      instant.setUpdating(enabled);
   }

   /**
    * Closes both panels. It is reached from frame closing and from dispose, and setServer closes
    * the panels directly before rebinding.
    */
   @Override
   public void close()
   {
      history.close();
      instant.close();
   }

   /**
    * Builds a fresh snapshot of the current panel state each time it is called.
    */
   @Override
   public WindowInfo getSerializationData()
   {
      return new TableWindowInfo(this);
   }

   /**
    * Replays saved state in a fixed order: title, then column properties (empty when none were
    * saved), widths, history options, timestamp and time settings, hex and binary columns, then
    * direction. The visible card and updating are refreshed only after all of that is set. The
    * server is looked up last and asynchronously by saved hostname.
    */
   @Override
   public void setSerializationData(WindowInfo info)
   {
      super.setSerializationData(info);
      if (info instanceof TableWindowInfo)
      {
         final TableWindowInfo window = (TableWindowInfo) info;
         updateTitle();

         ColumnProperties properties = window.getProperties();
         if (properties == null)
            properties = new ColumnProperties();
         LogMessageBuilder.create(LevelInfo.DATA).id(this).operation("setConfiguration").add("config", properties.getJsonValue()).log();
         history.setColumnProperties(properties);
         instant.setColumnProperties(properties);

         if (window.getColumnWidths() != null)
            history.setColumnWidths(window.getColumnWidths());

         // A size of zero or less, such as TableWindowInfo's default of -1, leaves the spinner and
         // the panel's current history size unchanged.
         int historySize = window.getHistory();
         if (historySize > 0)
         {
            historySpinner.setValue(historySize);
            history.setHistorySize(historySize);
         }
         boolean addToTop = window.isAddAtTop();
         // Index 0 is NewRow.Top and index 1 is NewRow.Bottom, matching the combo's model order,
         // so true selects Top.
         addNewRowsComboBox.setSelectedIndex(addToTop ? 0 : 1);
         history.setAddAtTop(addToTop);

         boolean showTimestamp = window.isShowTimestamp();
         timestampCheckbox.setSelected(showTimestamp);
         timestampTable.setSelected(showTimestamp);
         history.setShowTimestamp(showTimestamp);
         instant.setShowTimestamp(showTimestamp);

         TimeFormat timeFormat = window.getTimeFormat();
         timeformatEditor.setSelectedItem(timeFormat);
         history.setTimeFormat(timeFormat);
         instant.setTimeFormat(timeFormat);

         boolean timezone = window.isShowTimezone();
         timeZoneIncludeCheckbox.setSelected(timezone);
         history.setShowTimezone(timezone);
         instant.setShowTimezone(timezone);

         String zone = window.getTimeZone();
         timeZoneComboBox.setSelectedItem(zone);
         history.setTimeZone(zone);
         instant.setTimeZone(zone);

         instant.setBinary(window.isBinary());
         instant.setHexadecimal(window.isHexadecimal());
         hexTable.setSelected(window.isHexadecimal());
         hexConfigure.setSelected(window.isHexadecimal());
         binaryTable.setSelected(window.isBinary());
         binaryConfigure.setSelected(window.isBinary());

         boolean fillHoles = window.isFillHoles();
         fillHolesCheckbox.setSelected(fillHoles);
         history.setFillingHoles(fillHoles);

         // Sets the radios directly instead of calling setTableDirection; resolveCards is called
         // once after all settings are applied.
         switch (window.getTableDirection())
         {
            case Horizontal:
               historyTable.setSelected(true);
               historyTableMenuItem.setSelected(true);
               break;
            case Vertical:
               instantTable.setSelected(true);
               instantTableMenuItem.setSelected(true);
               break;
            default:
               break;
         }

         resolveCards();
         setUpdating(true);

         // Effectively final copy of the properties so the asynchronous callback can read them.
         final ColumnProperties finalProps = properties;
         String hostname = window.getHostname();
         if (hostname != null)
         {
            // Once the lookup completes, the frame binds to the found server. It resubscribes both
            // panels only when the restored properties name at least one publication.
            GenesisServerManager.getDefault().findAsync(GenesisServerManager.LookupOptions.byNameOrURL(hostname)).thenAccept(server ->
            {
               setServer(server);
               if (!finalProps.isEmpty())
               {
                  history.subscribe();
                  instant.subscribe();
               }
            });
         }
      }
   }

   /**
    * Receives server state updates. The two Subscriptions items are enabled only while the state
    * is Online. Any exception is printed to standard error rather than propagated to the caller.
    */
   @Override
   public void accept(DesktopUtils.ServerState serverState)
   {
      try
      {
         final boolean enable = (serverState == DesktopUtils.ServerState.Online);
         subscriptionConfigureItem.setEnabled(enable);
         subscriptionConfigurePopupItem.setEnabled(enable);
      }
      catch (Exception ignored)
      {
         System.err.println(ignored);
      }
   }

   /**
    * HTML text for the time format description label, keyed by format. A format with no entry gets
    * null from get.
    */
   private static final Map<TimeFormat, String> timeFormatDescriptions;

   static
   {
      Map<TimeFormat, String> map = new EnumMap<>(TimeFormat.class);
      map.put(
         TimeFormat.Ascii,
         "<html>\n<strong>ASCII Time (ISO 8601 Date and Time)</strong><br>" +
            "Output time as follows (optionally including timezone), <i>E.g.</i>:<br>\"2018-04-30 01:48:57.7670000 [&lt;timezone&gt;]\"</html>"
      );
      map.put(
         TimeFormat.FileTime,
         "<html>\n<strong>Windows File Time</strong><br>" +
            "A 64-bit integer value representing the number of 100-nanosecond intervals since January 1, 1601 (UTC).<br></html>"
      );
      map.put(
         TimeFormat.SerialTime,
         "<html>\n<strong>Serial Time</strong><br>" +
            "Commonly used by Microsoft Excel, represents the number of fractional days that have elapsed since 1900-01-01 0:00:00.<br></html>"
      );
      // Wrapped as unmodifiable once the static block finishes, so later code can only read it.
      timeFormatDescriptions = Collections.unmodifiableMap(map);
   }

   /**
    * Used as both the card names of the two panels and the action commands of the direction
    * controls.
    */
   private static final String ACTION_INSTANT = "instant";
   private static final String ACTION_HISTORY = "history";
   private static final String TABLE_EXPORT_ICON = "/com/sybero/desktop/resources/table_export.png";
   private static final String TABLE_VALUES_EXPORT_ICON = "/com/sybero/desktop/resources/table_val_export.png";

   /**
    * directionGroup holds the menu bar radios and popupDirectionGroup holds the popup radio items.
    * Both are always set together.
    */
   private final ButtonGroup directionGroup = new ButtonGroup();
   private final JRadioButton historyTable;
   private final JRadioButton instantTable;
   private final JRadioButtonMenuItem historyTableMenuItem;
   private final JRadioButtonMenuItem instantTableMenuItem;
   private final ButtonGroup popupDirectionGroup = new ButtonGroup();

   private final JRadioButtonMenuItem decimalASCIIFormatMenuItem;
   private final JRadioButtonMenuItem binaryFormatMenuItem;
   private final JRadioButtonMenuItem octalFormatMenuItem;
   private final JRadioButtonMenuItem hexFormatMenuItem;
   /**
    * Holds the four popup format radios, so at most one is selected; the popup listener may also
    * clear it entirely.
    */
   private final ButtonGroup popupFormatGroup = new ButtonGroup();

   /**
    * The timestamp items are paired through ButtonSynchronizer; the hex and binary items are
    * ConditionalMenuItem pairs.
    */
   private final JCheckBoxMenuItem timestampTable;
   private final JCheckBoxMenuItem timestampConfigure;
   private final JCheckBoxMenuItem pauseTable;
   private final ConditionalMenuItem hexTable;
   private final ConditionalMenuItem hexConfigure;
   private final ConditionalMenuItem binaryTable;
   private final ConditionalMenuItem binaryConfigure;

   /**
    * Menu items built in the constructor; copy and unsubscribe are enabled per popup opening.
    */
   private final JMenuItem clearTable;
   private final JMenuItem copyMenu;
   private final JMenuItem copyValuesMenu;
   private final JMenuItem unsubscribeMenu;
   private final JPopupMenu tableMenu;
   private final CardLayout cards;
   private final JMenu formatMenu;

   /**
    * Created and laid out in initComponents; the settings dialog and setSerializationData read and
    * write them.
    */
   private JComboBox<NewRow> addNewRowsComboBox;
   private JLabel addNewRowsLabel;
   private JCheckBox binaryColumnCheckbox;
   private JButton clearButtonHeader;
   private JMenu configMenu;
   private JMenuItem connectItem;
   private JMenuItem disconnectItem;
   private JCheckBox fillHolesCheckbox;
   private JLabel fillHolesLabel;
   private Box.Filler filler1;
   private JCheckBox hexColumnCheckbox;
   private JPanel historySettingsPanel;
   private JLabel historySizeLabel;
   private JSpinner historySpinner;
   private JPanel instantaneousSettingsPanel;
   private JButton jumpStartButton;
   private JToggleButton liveFlipSwitchHeader;
   private JMenuBar menuBar;
   private JLabel noPubsLabel;
   private JPanel noPubsPanel;
   private JMenu serverMenu;
   private JMenuItem settingsItem;
   private JMenuItem settingsPopupItem;
   private JMenuItem subscriptionConfigureItem;
   private JMenuItem subscriptionConfigurePopupItem;
   private JPanel tableSettingsPanel;
   private JPanel timeSettingsPanel;
   private JComboBox<String> timeZoneComboBox;
   private JCheckBox timeZoneIncludeCheckbox;
   private JLabel timeformatDescrLabel;
   private JComboBox<TimeFormat> timeformatEditor;
   private JLabel timeformatLabel;
   private JCheckBox timestampCheckbox;

   // Wraps a listener in an action carrying the given text.
   private static Action action(final String text, final ActionListener listener)
   {
      // Each call returns a new action, so items built from separate calls share only the
      // listener, not the action's enabled state or other properties.
      return new AbstractAction(text)
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            listener.actionPerformed(e);
         }
      };
   }

   /**
    * Casts the source to AbstractButton, which holds for the timestamp toggle items that use this
    * action.
    */
   private void doTimestamps(ActionEvent e)
   {
      doTimestamps((AbstractButton) e.getSource());
   }

   /**
    * Applies the source's check state to both panels and restores their selections afterwards. The
    * selections are captured before the column set changes so they can be put back.
    */
   private void doTimestamps(AbstractButton source)
   {
      boolean selected = source.isSelected();
      AbstractNapsTable table = history.getTable();
      int[] selections = table.getSelectedColumns();
      boolean showing = table.isShowTimestamp();
      // Selected columns shift by one when the timestamp column appears or disappears.
      boolean timestampToggled = showing ^ selected;
      history.setShowTimestamp(selected);
      for (int column : selections)
         table.addColumnSelectionInterval(timestampToggled ? (selected ? column + 1 : column - 1) : column, timestampToggled ? (selected ? column + 1 : column - 1) : column);
      table = instant.getTable();
      selections = table.getSelectedRows();
      instant.setShowTimestamp(selected);
      // In the instant table publications are rows, so adding or removing the timestamp column
      // leaves row indices unchanged.
      for (int row : selections)
         table.addRowSelectionInterval(row, row);
      // Updating this item also updates its synchronized Configure copy, which covers calls that
      // start from the settings dialog checkbox.
      timestampTable.setSelected(selected);
   }

   /**
    * Pushes the same format, timezone flag and zone to both panels so their timestamps read alike.
    */
   private void doTimestampFormat(final TimeFormat format, final boolean includeTimeZone, final String timeZone)
   {
      history.setTimeFormat(format);
      history.setShowTimezone(includeTimeZone);
      history.setTimeZone(timeZone);
      instant.setTimeFormat(format);
      instant.setShowTimezone(includeTimeZone);
      instant.setTimeZone(timeZone);
   }

   private void doHexadecimal(ActionEvent e)
   {
      doHexadecimal((AbstractButton) e.getSource());
   }

   /**
    * Only the instant panel has a hex column. Its selected rows are restored after the column
    * change, and the popup item is updated so its synchronized Configure copy follows as well.
    */
   private void doHexadecimal(AbstractButton source)
   {
      boolean selected = source.isSelected();
      AbstractNapsTable table = instant.getTable();
      int[] selections = table.getSelectedRows();
      instant.setHexadecimal(selected);
      for (int row : selections)
         table.addRowSelectionInterval(row, row);
      hexTable.setSelected(selected);
   }

   private void doBinary(ActionEvent e)
   {
      doBinary((AbstractButton) e.getSource());
   }

   /**
    * Same flow as doHexadecimal, applied to the binary column of the instant panel.
    */
   private void doBinary(AbstractButton source)
   {
      boolean selected = source.isSelected();
      AbstractNapsTable table = instant.getTable();
      int[] selections = table.getSelectedRows();
      instant.setBinary(selected);
      for (int row : selections)
         table.addRowSelectionInterval(row, row);
      binaryTable.setSelected(selected);
   }

   /**
    * Maps the source's command to a format. "Octal" becomes Octal, and "Decimal/ASCII" or any
    * unknown command becomes Decimal. The format is set for the selected publications in the shown
    * table, which is repainted, and then for the same names in the hidden table so both render
    * alike.
    */
   private void doFormat(ActionEvent e)
   {
      AbstractNapsTable table = getActivePanel().getTable();
      ValueFormat format;
      AbstractButton source = (AbstractButton) e.getSource();
      switch (source.getActionCommand())
      {
         case "Binary":
            format = ValueFormat.Binary;
            break;
         case "Octal":
            format = ValueFormat.Octal;
            break;
         case "Hexadecimal":
            format = ValueFormat.Hexadecimal;
            break;
         case "Decimal/ASCII":
         default:
            format = ValueFormat.Decimal;
            break;
      }
      Collection<String> names = table.getSelectedPublications();
      table.setValueFormat(names, format);
      table.repaint();
      table = getNonActivePanel().getTable();
      table.setValueFormat(names, format);
   }

   /**
    * Builds the remaining subscription set by removing the shown table's selected names from all
    * configured names. For example, {A, B, C} with B selected leaves {A, C}. Names without info
    * are dropped, and the order follows the HashSet. Both panels receive the new properties and
    * resubscribe.
    */
   private void doUnsubscribe(ActionEvent e)
   {
      AbstractNapsTable table = getActivePanel().getTable();
      ColumnProperties properties = table.getColumnProperties();
      Set<String> keySet = new HashSet<>(properties.getPublicationNames());
      keySet.removeAll(table.getSelectedPublications());
      List<ColumnProperties.Info> infos = new ArrayList<>();
      keySet.forEach(key -> Optional.ofNullable(properties.getInfo(key)).ifPresent(infos::add));
      ColumnProperties remaining = new ColumnProperties(infos.toArray(new ColumnProperties.Info[0]));
      history.setColumnProperties(remaining);
      instant.setColumnProperties(remaining);

      history.subscribe();
      instant.subscribe();
   }

   /**
    * Works on the table chosen by the direction radios. It sets copy-values mode from the menu
    * item used and exports the selection to the system clipboard. If the table has no transfer
    * handler, nothing is copied.
    */
   private void doCopy(ActionEvent e)
   {
      AbstractNapsTable table = getActivePanel().getTable();

      String action = e.getActionCommand();
      if (copyMenu.getActionCommand().equals(action))
      {
         table.setCopyValues(false);
      }
      else
      {
         table.setCopyValues(true);
      }

      Optional.ofNullable(table.getTransferHandler()).ifPresent(handler -> handler.exportToClipboard(table, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY));
   }

   /**
    * Opens a chart for the invoking table's selection. It is enabled only while that table has
    * selected publications.
    */
   private class ChartMenuItem extends MenuManager.JMenuItemEx implements ListSelectionListener, PopupMenuListener
   {
      public ChartMenuItem()
      {
         setText("Chart");
         setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/chart_stock.png")));
         setName("graphPopupItem");
         // The chart is drawn from the panel that invoked the popup, not the one picked by the
         // radios.
         addActionListener(e -> Optional.ofNullable(DesktopUtils.find(tableMenu.getInvoker(), AbstractNapsTablePanel.class)).ifPresent(active -> active.getTable().chart()));
      }

      @Override
      public void valueChanged(ListSelectionEvent e)
      {
         // Any source other than the instant row selection model means the history panel; that
         // covers both its row and its column selection models. The check is deferred with
         // invokeLater, so the selection is read after the current event finishes.
         final AbstractNapsTablePanel active = e.getSource() == instant.getTable().getSelectionModel() ? instant : history;
         SwingUtilities.invokeLater(() -> setEnabled(!active.getSelectedPublications().isEmpty()));
      }

      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
         JPopupMenu menu = (JPopupMenu) e.getSource();
         // Re-evaluated each time the popup opens, so the enabled state matches the invoker's
         // current selection.
         Optional.ofNullable(DesktopUtils.find(menu.getInvoker(), AbstractNapsTablePanel.class)).ifPresent(active -> SwingUtilities.invokeLater(() -> setEnabled(!active.getSelectedPublications().isEmpty())));
      }

      @SuppressWarnings(
      {"PointlessBooleanExpression", "ConstantConditions"//
      })
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      @SuppressWarnings(
      {"PointlessBooleanExpression", "ConstantConditions"//
      })
      @Override
      public void popupMenuCanceled(PopupMenuEvent e)
      {
      }
   }

   /**
    * A check item whose visibility is decided by a condition each time its menu opens. With
    * native_ui true, clicking it toggles the item without closing the popup.
    */
   private class ConditionalMenuItem extends JCheckBoxMenuItem
   {
      private final MenuHandler handler;

      public ConditionalMenuItem(Action action, Function<EventObject, Boolean> conditional, boolean native_ui)
      {
         super(action);
         // MenuHandler's only abstract method is handle, so a lambda can implement it for both
         // popup and menu events.
         handler = e -> setVisible(conditional.apply(e));
         // Keeps the menu open when the item is clicked.
         if (native_ui)
            setUI(new BasicCheckBoxMenuItemUI()
            {
               @Override
               protected void doClick(MenuSelectionManager msm)
               {
                  // Clicks the item without clearing the menu selection path, so the popup stays
                  // open after a toggle.
                  menuItem.doClick(0);
               }

               // Inside the item's bounds, any event other than a release keeps this item on the
               // selected path, and a release is ignored. Outside the bounds, while the item is
               // armed, the last path element is dropped. For example, a path of three elements
               // becomes two, which disarms this item but keeps its parent menus open.
               @Override
               public void processMouseEvent(JMenuItem item, MouseEvent e, MenuElement[] path, MenuSelectionManager manager)
               {
                  Point p = e.getPoint();
                  if (p.x >= 0 && p.x < item.getWidth() && p.y >= 0 && p.y < item.getHeight())
                  {
                     if (e.getID() != MouseEvent.MOUSE_RELEASED)
                     {
                        manager.setSelectedPath(path);
                     }
                  }
                  else if (item.getModel().isArmed())
                  {
                     MenuElement[] newPath = new MenuElement[path.length - 1];
                     int i = 0;
                     int c = path.length - 1;
                     while (i < c)
                     {
                        newPath[i] = path[i];
                        i++;
                     }
                     manager.setSelectedPath(newPath);
                  }
               }
            });
      }

      public MenuHandler getMenuHandler()
      {
         return handler;
      }
   }

   /**
    * Routes both a popup opening and a menu selection to one handle call, so a single handler can
    * serve either a popup or a JMenu.
    */
   public interface MenuHandler extends PopupMenuListener, MenuListener
   {
      @Override
      default void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
         handle(e);
      }

      @Override
      default void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      @Override
      default void popupMenuCanceled(PopupMenuEvent e)
      {
      }

      @Override
      default void menuSelected(MenuEvent e)
      {
         handle(e);
      }

      @Override
      default void menuDeselected(MenuEvent e)
      {
      }

      @Override
      default void menuCanceled(MenuEvent e)
      {
      }

      void handle(EventObject event);
   }

   /**
    * Builds the settings panel (timestamp, historical and instantaneous groups), the header switch
    * and clear button, the popup Subscriptions and Settings items, the placeholder card, and the
    * Server and Configure menus. It wires their actions to the do* methods.
    */
   private void initComponents()
   {

      tableSettingsPanel = new JPanel();
      timeSettingsPanel = new JPanel();
      timestampCheckbox = new ComponentUtils.OpaqueCheckBox();
      timeformatLabel = new JLabel();
      timeformatEditor = new JComboBox<>(TimeFormat.values());
      timeformatDescrLabel = new JLabel();
      timeZoneIncludeCheckbox = new ComponentUtils.OpaqueCheckBox();
      timeZoneComboBox = new JComboBox<>();
      historySettingsPanel = new JPanel();
      historySizeLabel = new JLabel();
      historySpinner = new JSpinner();
      addNewRowsLabel = new JLabel();
      addNewRowsComboBox = new JComboBox<>();
      fillHolesCheckbox = new ComponentUtils.OpaqueCheckBox();
      fillHolesLabel = new JLabel();
      instantaneousSettingsPanel = new JPanel();
      hexColumnCheckbox = new ComponentUtils.OpaqueCheckBox();
      binaryColumnCheckbox = new ComponentUtils.OpaqueCheckBox();
      // Sits in the last grid row with vertical weight, taking spare height so the three groups
      // stay packed at the top.
      filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 0));
      liveFlipSwitchHeader = new FlipSwitch();
      clearButtonHeader = new JButton();
      subscriptionConfigurePopupItem = new JMenuItem();
      settingsPopupItem = new JMenuItem();
      noPubsPanel = new JPanel();
      noPubsLabel = new JLabel();
      jumpStartButton = new JButton();
      // The menu bar comes from the superclass; this frame only fills it.
      menuBar = installMenuBar();
      serverMenu = new JMenu();
      connectItem = new JMenuItem();
      disconnectItem = new JMenuItem();
      configMenu = new JMenu();
      subscriptionConfigureItem = new JMenuItem();
      settingsItem = new JMenuItem();

      tableSettingsPanel.setBackground(new Color(255, 255, 255));
      tableSettingsPanel.setName("tableSettingsPanel");
      tableSettingsPanel.setLayout(new GridBagLayout());

      timeSettingsPanel.setBorder(BorderFactory.createTitledBorder("Timestamps"));
      timeSettingsPanel.setName("timeSettingsPanel");
      timeSettingsPanel.setOpaque(false);

      timestampCheckbox.setSelected(true);
      timestampCheckbox.setText("Show Timestamp Column");
      timestampCheckbox.setMargin(new Insets(2, 0, 2, 2));
      timestampCheckbox.setName("timestampCheckbox");

      timeformatLabel.setText("Time Format:");
      timeformatLabel.setMaximumSize(new Dimension(85, 25));
      timeformatLabel.setMinimumSize(new Dimension(85, 25));
      timeformatLabel.setName("timeformatLabel");
      timeformatLabel.setPreferredSize(new Dimension(85, 25));

      timeformatEditor.setName("timeformatEditor");
      timeformatEditor.setPreferredSize(new Dimension(175, 25));

      // Starts with the Ascii description. The editor's action listener replaces it on every later
      // selection.
      timeformatDescrLabel.setText(timeFormatDescriptions.get(TimeFormat.Ascii));
      timeformatDescrLabel.setVerticalAlignment(SwingConstants.TOP);
      timeformatDescrLabel.setName("timeformatDescrLabel");

      timeZoneIncludeCheckbox.setText("Include Timezone");
      timeZoneIncludeCheckbox.setName("timeZoneIncludeCheckbox");

      // These strings are also what the panels receive as the time zone.
      timeZoneComboBox.setModel(new DefaultComboBoxModel<>(new String[]
      {
         "UTC", "Local"
      }));
      timeZoneComboBox.setToolTipText("Time zone for logged \"ASCII time\" timestamps");
      timeZoneComboBox.setName("timeZoneComboBox");
      timeZoneComboBox.setPreferredSize(new Dimension(60, 25));

      GroupLayout timeSettingsPanelLayout = new GroupLayout(timeSettingsPanel);
      timeSettingsPanel.setLayout(timeSettingsPanelLayout);
      timeSettingsPanelLayout.setHorizontalGroup(
         timeSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(timeSettingsPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(timeSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
                  .addComponent(timeformatLabel, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                  .addComponent(timeformatEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(timestampCheckbox))
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(timeSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
                  .addGroup(timeSettingsPanelLayout.createSequentialGroup()
                     .addComponent(timeZoneIncludeCheckbox)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(timeZoneComboBox, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                     .addGap(0, 0, Short.MAX_VALUE))
                  .addComponent(timeformatDescrLabel, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE))
               .addContainerGap())
      );
      timeSettingsPanelLayout.setVerticalGroup(
         timeSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, timeSettingsPanelLayout.createSequentialGroup()
               .addGap(0, 0, 0)
               .addGroup(timeSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
                  .addGroup(timeSettingsPanelLayout.createSequentialGroup()
                     .addComponent(timeformatLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addGap(0, 0, 0)
                     .addComponent(timeformatEditor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addGroup(timeSettingsPanelLayout.createSequentialGroup()
                     .addComponent(timeformatDescrLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     .addPreferredGap(ComponentPlacement.RELATED)))
               .addGroup(timeSettingsPanelLayout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(timestampCheckbox)
                  .addComponent(timeZoneIncludeCheckbox)
                  .addComponent(timeZoneComboBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addContainerGap())
      );

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 10, 0, 5);
      tableSettingsPanel.add(timeSettingsPanel, gridBagConstraints);

      historySettingsPanel.setBorder(BorderFactory.createTitledBorder("Historical Table"));
      historySettingsPanel.setName("historySettingsPanel");
      historySettingsPanel.setOpaque(false);

      historySizeLabel.setText("History Size:");
      historySizeLabel.setName("historySizeLabel");

      // History size starts at 100 and ranges from 1 to 10000 in steps of 1.
      historySpinner.setModel(new SpinnerNumberModel(100, 1, 10000, 1));
      historySpinner.setMinimumSize(new Dimension(70, 25));
      historySpinner.setName("historySpinner");
      historySpinner.setPreferredSize(new Dimension(70, 25));

      addNewRowsLabel.setText("Add New Rows at:");
      addNewRowsLabel.setName("addNewRowsLabel");

      // The model order Top, Bottom is what setSerializationData relies on when it selects by
      // index.
      addNewRowsComboBox.setModel(new DefaultComboBoxModel<>(NewRow.values()));
      addNewRowsComboBox.setMinimumSize(new Dimension(70, 25));
      addNewRowsComboBox.setName("addNewRowsComboBox");
      addNewRowsComboBox.setPreferredSize(new Dimension(70, 25));

      fillHolesCheckbox.setSelected(true);
      fillHolesCheckbox.setText("Fill Holes");
      fillHolesCheckbox.setMargin(new Insets(2, 0, 2, 2));
      fillHolesCheckbox.setName("fillHolesCheckbox");

      fillHolesLabel.setText("Fill hole values with previous subscription value (if available).");
      fillHolesLabel.setName("fillHolesLabel");

      GroupLayout historySettingsPanelLayout = new GroupLayout(historySettingsPanel);
      historySettingsPanel.setLayout(historySettingsPanelLayout);
      historySettingsPanelLayout.setHorizontalGroup(
         historySettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(historySettingsPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(historySettingsPanelLayout.createParallelGroup(Alignment.LEADING)
                  .addGroup(historySettingsPanelLayout.createSequentialGroup()
                     .addComponent(historySizeLabel)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(historySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addGroup(historySettingsPanelLayout.createSequentialGroup()
                     .addComponent(addNewRowsLabel)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(addNewRowsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                  .addGroup(historySettingsPanelLayout.createSequentialGroup()
                     .addComponent(fillHolesCheckbox)
                     .addPreferredGap(ComponentPlacement.RELATED)
                     .addComponent(fillHolesLabel)))
               .addContainerGap(173, Short.MAX_VALUE))
      );

      // Gives the three left-hand components one width so the spinner, combo and description line
      // up.
      historySettingsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[]
      {
         addNewRowsLabel, fillHolesCheckbox, historySizeLabel
      });

      historySettingsPanelLayout.setVerticalGroup(
         historySettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(historySettingsPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(historySettingsPanelLayout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(historySizeLabel)
                  .addComponent(historySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(historySettingsPanelLayout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(addNewRowsLabel)
                  .addComponent(addNewRowsComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(ComponentPlacement.RELATED)
               .addGroup(historySettingsPanelLayout.createParallelGroup(Alignment.BASELINE)
                  .addComponent(fillHolesCheckbox)
                  .addComponent(fillHolesLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 10, 0, 5);
      tableSettingsPanel.add(historySettingsPanel, gridBagConstraints);

      instantaneousSettingsPanel.setBorder(BorderFactory.createTitledBorder("Instantaneous Table"));
      instantaneousSettingsPanel.setName("instantaneousSettingsPanel");
      instantaneousSettingsPanel.setOpaque(false);

      hexColumnCheckbox.setText("Hexadecimal display");
      hexColumnCheckbox.setName("hexColumnCheckbox");

      binaryColumnCheckbox.setText("Binary display");
      binaryColumnCheckbox.setName("binaryColumnCheckbox");

      GroupLayout instantaneousSettingsPanelLayout = new GroupLayout(instantaneousSettingsPanel);
      instantaneousSettingsPanel.setLayout(instantaneousSettingsPanelLayout);
      instantaneousSettingsPanelLayout.setHorizontalGroup(
         instantaneousSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(instantaneousSettingsPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addGroup(instantaneousSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
                  .addComponent(hexColumnCheckbox)
                  .addComponent(binaryColumnCheckbox))
               .addContainerGap(463, Short.MAX_VALUE))
      );
      instantaneousSettingsPanelLayout.setVerticalGroup(
         instantaneousSettingsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(instantaneousSettingsPanelLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(hexColumnCheckbox)
               .addPreferredGap(ComponentPlacement.RELATED)
               .addComponent(binaryColumnCheckbox)
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(10, 10, 5, 5);
      tableSettingsPanel.add(instantaneousSettingsPanel, gridBagConstraints);

      filler1.setName("filler1");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.weighty = 1.0;
      tableSettingsPanel.add(filler1, gridBagConstraints);

      liveFlipSwitchHeader.setMargin(new Insets(0, 0, 0, 0));
      liveFlipSwitchHeader.setName("liveFlipSwitchHeader");
      // The flip switch toggles pause for both panels through doPause.
      liveFlipSwitchHeader.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doPause(evt);
         }
      });

      clearButtonHeader.setToolTipText("Clear table values");
      clearButtonHeader.setBorderPainted(false);
      clearButtonHeader.setContentAreaFilled(false);
      clearButtonHeader.setFocusPainted(false);
      clearButtonHeader.setFocusable(false);
      clearButtonHeader.setHorizontalTextPosition(SwingConstants.LEADING);
      clearButtonHeader.setMargin(new Insets(0, 0, 0, 0));
      clearButtonHeader.setName("clearButtonHeader");

      subscriptionConfigurePopupItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png")));
      subscriptionConfigurePopupItem.setText("Subscriptions...");
      // Starts disabled; accept() enables it when the server reports Online.
      subscriptionConfigurePopupItem.setEnabled(false);
      subscriptionConfigurePopupItem.setName("subscriptionConfigurePopupItem");
      subscriptionConfigurePopupItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doSubscriptions(evt);
         }
      });

      settingsPopupItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/gear--pencil.png")));
      settingsPopupItem.setText("Settings...");
      settingsPopupItem.setName("settingsPopupItem");
      settingsPopupItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doSettings(evt);
         }
      });

      setFrameIcon(DesktopUtils.chartPlotterIcon);
      // The placeholder card is added here; the two table cards are added by the constructor.
      getContentPane().setLayout(new CardLayout());

      noPubsPanel.setName("noPubsPanel");
      noPubsPanel.setLayout(new GridBagLayout());

      noPubsLabel.setHorizontalAlignment(SwingConstants.CENTER);
      noPubsLabel.setText("<html><h2><i>No Subscriptions</i></h2>");
      noPubsLabel.setName("noPubsLabel");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.insets = new Insets(0, 0, 20, 0);
      noPubsPanel.add(noPubsLabel, gridBagConstraints);

      jumpStartButton.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png")));
      jumpStartButton.setText("Configure Subscriptions...");
      jumpStartButton.setMargin(new Insets(2, 2, 2, 2));
      jumpStartButton.setMaximumSize(new Dimension(175, 30));
      jumpStartButton.setMinimumSize(new Dimension(175, 30));
      jumpStartButton.setName("jumpStartButton");
      jumpStartButton.setPreferredSize(new Dimension(175, 30));
      jumpStartButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doSubscriptions(evt);
         }
      });
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = 1;
      noPubsPanel.add(jumpStartButton, gridBagConstraints);

      // The card key equals the name set on the panel above, which resolveCards uses to show it.
      getContentPane().add(noPubsPanel, "noPubsPanel");

      menuBar.setName("menuBar");

      serverMenu.setText("Server");
      serverMenu.setName("serverMenu");

      connectItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-connect.png")));
      connectItem.setText("Connect...");
      connectItem.setName("connectItem");
      connectItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doConnect(evt);
         }
      });
      serverMenu.add(connectItem);

      disconnectItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/plug-disconnect-prohibition.png")));
      disconnectItem.setText("Disconnect");
      // Stays disabled until setServer binds a server.
      disconnectItem.setEnabled(false);
      disconnectItem.setName("disconnectItem");
      disconnectItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doDisconnect(evt);
         }
      });
      serverMenu.add(disconnectItem);

      menuBar.add(serverMenu);

      configMenu.setText("Configure");
      configMenu.setName("configMenu");

      subscriptionConfigureItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/link.png")));
      subscriptionConfigureItem.setText("Subscriptions...");
      subscriptionConfigureItem.setName("subscriptionConfigureItem");
      subscriptionConfigureItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doSubscriptions(evt);
         }
      });
      configMenu.add(subscriptionConfigureItem);

      settingsItem.setIcon(new ImageIcon(getClass().getResource("/com/sybero/desktop/resources/gear--pencil.png")));
      settingsItem.setText("Settings...");
      settingsItem.setName("settingsItem");
      settingsItem.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            TableInternalPane.this.doSettings(evt);
         }
      });
      configMenu.add(settingsItem);

      menuBar.add(configMenu);

      setJMenuBar(menuBar);
      // The constructor overrides the packed size with 600x600 afterwards.
      pack();
   }

   /**
    * Without a server, asks the user to pick one from the known servers; cancelling leaves it
    * null. With a server bound, both panels resubscribe and resume updating. Calling this while
    * already connected resubscribes on the same server, because setServer skips the same instance.
    */
   private void doConnect(ActionEvent evt)
   {
      GenesisServer server = getServer();
      if (server == null)
      {
         Collection<GenesisServer> servers = GenesisServerManager.getDefault().getServers();
         Object selected = JOptionPane.showInputDialog(this, "Hostname", "Select a Server", JOptionPane.QUESTION_MESSAGE, getFrameIcon(), servers.toArray(), null);
         if (selected != null)
            server = (GenesisServer) selected;
      }
      setServer(server);
      if (getServer() != null)
      {
         history.subscribe();
         instant.subscribe();
         setUpdating(true);
      }
   }

   private void doDisconnect(ActionEvent evt)
   {
      setServer(null);
   }

   private void doSubscriptions(ActionEvent evt)
   {
      doSubscriptions();
   }

   /**
    * Requires a bound server. It edits the history panel's column properties, which both panels
    * share. On result 0 with non-null selections, both panels receive the new properties and
    * resubscribe. Result 1 reopens the dialog by calling this method again. Every path then
    * refreshes the cards.
    */
   private void doSubscriptions()
   {
      GenesisServer server = getServer();
      if (server != null)
      {
         ColumnProperties properties = history.getColumnProperties();
         Collection<String> nameCollection = properties.getPublicationNames();
         // try-with-resources closes the selection panel when the dialog finishes; in the reopen
         // case the outer panel closes only after the nested call returns.
         try (PublicationSelectionFormatPanel format = new PublicationSelectionFormatPanel(server, properties, LoggerFormatType.Custom, false, nameCollection))
         {
            format.setBaseEditableInNative(false);
            OkCancelDialog dialog = new OkCancelDialog(this, format);
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.setSize(600, 600);
            dialog.setTitle("Configure Subscriptions");

            WindowHelper helper = new WindowHelper.DialogHelper(dialog);
            helper.setErrorIcon(DesktopUtils.error32);
            helper.setMouseEnabled(false);
            format.setHelper(helper);

            dialog.setLocationRelativeTo(subscriptionConfigureItem);
            int result = dialog.showDialog();
            if (0 == result)
            {
               if (format.getSelections(getServer()) != null)
               {
                  properties = format.getProperties();
                  history.setColumnProperties(properties);
                  instant.setColumnProperties(properties);

                  history.subscribe();
                  instant.subscribe();
               }
            }
            else if (1 == result)
            {
               doSubscriptions();
            }
            resolveCards();
         }
      }
   }

   private void doSettings(ActionEvent evt)
   {
      doSettings();
   }

   /**
    * Loads the dialog controls from current state: history for shared settings, instant for hex
    * and binary. On OK it applies each control in turn and logs both panels. On any other result
    * nothing is applied; the controls are reloaded next time.
    */
   private void doSettings()
   {
      historySpinner.setValue(history.getHistorySize());
      addNewRowsComboBox.setSelectedItem(history.isAddAtTop() ? NewRow.Top : NewRow.Bottom);
      timestampCheckbox.setSelected(history.isShowTimestamp());
      fillHolesCheckbox.setSelected(history.isFillingHoles());
      binaryColumnCheckbox.setSelected(instant.isBinary());
      hexColumnCheckbox.setSelected(instant.isHexadecimal());

      timeformatEditor.setSelectedItem(history.getTimeFormat());
      timeZoneIncludeCheckbox.setSelected(history.isShowTimezone());
      timeZoneComboBox.setSelectedItem(history.getTimeZone());

      OkCancelDialog dialog = new OkCancelDialog(this, tableSettingsPanel);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setSize(650, 600);
      dialog.setTitle("Subscription Table Settings");
      dialog.setLocationRelativeTo(settingsItem);
      if (JOptionPane.OK_OPTION == dialog.showDialog())
      {
         // The spinner model holds numbers; the null check skips the size change if no value is
         // present.
         Number historySize = (Number) historySpinner.getValue();
         if (historySize != null)
            history.setHistorySize(historySize.intValue());
         history.setAddAtTop(addNewRowsComboBox.getSelectedItem() == NewRow.Top);
         history.setFillingHoles(fillHolesCheckbox.isSelected());

         // Goes through doTimestamps so column selections shift correctly and the timestamp menu
         // items follow the checkbox.
         doTimestamps(timestampCheckbox);

         doTimestampFormat(
            (TimeFormat) timeformatEditor.getSelectedItem(),
            timeZoneIncludeCheckbox.isSelected(),
            timeZoneComboBox.getSelectedItem().toString()
         );
         doHexadecimal(hexColumnCheckbox);
         doBinary(binaryColumnCheckbox);

         history.log();
         instant.log();
      }
   }

   /**
    * Toggles from the history panel's state and sets the same value on both, so they pause and
    * resume in lockstep. The "paused" listener then updates the switch and popup item.
    */
   private void doPause(ActionEvent evt)
   {
      boolean paused = history.isPaused();
      history.setPaused(!paused);
      instant.setPaused(!paused);
   }

   /**
    * Compares the command ignoring case; a null command becomes "" and selects the instant table.
    * Both direction groups are updated before the card is refreshed.
    */
   private void doDirection(ActionEvent evt)
   {
      final String cmd = Optional.ofNullable(evt.getActionCommand()).orElse("");
      if (ACTION_HISTORY.equalsIgnoreCase(cmd))
      {
         historyTable.setSelected(true);
         historyTableMenuItem.setSelected(true);
      }
      else
      {
         instantTable.setSelected(true);
         instantTableMenuItem.setSelected(true);
      }
      resolveCards();
   }

   /**
    * Uses the history panel's publication count for both tables, since both always receive the
    * same column properties. With 0 publications the placeholder card is shown and pause is
    * disabled; otherwise the card for the current direction is shown.
    */
   private void resolveCards()
   {
      boolean hasPublications = history.publications() > 0;
      pauseTable.setEnabled(hasPublications);
      liveFlipSwitchHeader.setEnabled(hasPublications);
      final Container parent = getContentPane();
      if (hasPublications)
      {
         // This local shadows the instant field, hence this.instant on the next line.
         final boolean instant = getTableDirection() == TableDirection.Vertical;
         cards.show(parent, instant ? this.instant.getName() : history.getName());
         revalidate();
         repaint();
      }
      else
      {
         cards.show(parent, noPubsPanel.getName());
         revalidate();
         repaint();
      }
   }

   /**
    * Row insertion position for the historical table; the order of the constants matters to
    * setSerializationData.
    */
   enum NewRow
   {
      Top,
      Bottom
   }

   /**
    * License-limited menu entry that opens a new subscription table frame, optionally pre-bound to
    * the server it holds.
    */
   public static class TableMenuItem extends LicenseConstrainedMenuItem
   {
      private GenesisServer server = null;

      public TableMenuItem()
      {
         super(TITLE, new ImageIcon(TableMenuItem.class.getResource("/com/sybero/desktop/resources/table.png")));
         addActionListener(this::doSubscriptionTable);
      }

      public TableMenuItem(GenesisServer server)
      {
         this();
         setServer(server);
      }

      public GenesisServer getServer()
      {
         return server;
      }

      public void setServer(GenesisServer server)
      {
         this.server = server;
      }

      private void doSubscriptionTable(ActionEvent evt)
      {
         // Creates the frame with cached positioning (default 600x500), shows it, and adds it to
         // the host found from this menu item. The server is bound only after that, then the frame
         // is selected and brought to front. A vetoed selection is ignored.
         TableInternalPane internal = CachedPositioningHandler.getDefault().newInstance(new TableInternalPane(), new Dimension(600, 500));
         GenesisServer server = getServer();
         internal.setVisible(true);
         InternalFrameHost.findHostContext(this).add(internal);
         internal.setServer(server);
         try
         {
            internal.setSelected(true);
            internal.moveToFront();
         }
         catch (PropertyVetoException e)
         {
         }
      }
   }

   /**
    * Saved state of one frame, stored under type "table". A history value of -1 means unset, and
    * setSerializationData leaves the current size unchanged for it. timeFormat, showTimezone and
    * timezone are transient, so Java serialization skips them while JSON keeps them.
    */
   @PersistInfo(type = "table")
   public static class TableWindowInfo extends WindowSerializationSupport.ReplacementInfo implements WindowInfoFactory.ComponentBuilder
   {
      private static final long serialVersionUID = 1L;
      private ColumnProperties properties;
      private int[] columnWidths;
      private Collection<String> publications;
      private int history = -1;
      private boolean addAtTop = false;
      private boolean fillHoles = false;
      private boolean showTimestamp = true;
      private transient TimeFormat timeFormat = TimeFormat.Ascii;
      private transient boolean showTimezone = true;
      private transient String timezone = "UTC";
      private TableDirection direction = TableDirection.Vertical;
      private boolean binary = false;
      private boolean hexadecimal = false;

      /**
       * Converts a saved log table window. Only properties (copied), widths, publications and
       * history options are carried over; time, direction, binary and hex settings keep their
       * defaults.
       */
      public TableWindowInfo(LogTableInternalPane.LogTableWindowInfo window)
      {
         super(window, TableInternalPane.class, new PositioningInfo(new Dimension(600, 600)));
         final ColumnProperties properties = window.getProperties();
         this.properties = new ColumnProperties(properties);
         columnWidths = window.getColumnWidths();
         publications = new java.util.ArrayList<>(properties.getPublicationNames());
         history = window.getHistory();
         addAtTop = window.isAddAtTop();
         fillHoles = window.isFillHoles();
         showTimestamp = window.isShowTimestamp();
      }

      /**
       * Snapshots a live frame. Both panels' properties are sorted and merged into the history
       * set, which is what gets stored. Other settings are read from the history panel, hex and
       * binary from the instant one, and the direction from the instant radio.
       */
      public TableWindowInfo(TableInternalPane window)
      {
         super(window);
         ColumnProperties historyProperties = window.history.sort();
         ColumnProperties instantProperties = window.instant.sort();
         DesktopUtils.merge(instantProperties, instantProperties.getHints(), historyProperties);
         properties = historyProperties;
         columnWidths = window.history.getColumnWidths();
         publications = new java.util.ArrayList<>(properties.getPublicationNames());
         this.history = window.history.getHistorySize();
         addAtTop = window.history.isAddAtTop();
         fillHoles = window.history.isFillingHoles();
         showTimestamp = window.history.isShowTimestamp();
         timeFormat = window.history.getTimeFormat();
         showTimezone = window.history.isShowTimezone();
         timezone = window.history.getTimeZone();
         direction = window.instantTable.isSelected() ? TableDirection.Vertical : TableDirection.Horizontal;

         binary = window.instant.isBinary();
         hexadecimal = window.instant.isHexadecimal();
      }

      /**
       * Each key is optional; a missing key keeps the field's default. An unknown direction or
       * timeFormat name throws IllegalArgumentException from valueOf. Without "properties" the set
       * is empty, and without "widths" the column widths stay null.
       */
      public TableWindowInfo(JsonValue json) throws JsonSerializationException
      {
         super(json);

         final JsonObject object = json.asJsonObject();

         JsonUtils.asString(object, "direction").ifPresent(value -> direction = TableDirection.valueOf(value.getString()));
         binary = object.getBoolean("binary", binary);
         hexadecimal = object.getBoolean("hexadecimal", hexadecimal);

         JsonUtils.asNumber(object, "history").ifPresent(value -> history = value.intValue());
         addAtTop = object.getBoolean("addtop", addAtTop);
         fillHoles = object.getBoolean("fill", fillHoles);
         showTimestamp = object.getBoolean("timestamp", showTimestamp);

         JsonUtils.asString(object, "timeFormat").ifPresent(value -> timeFormat = TimeFormat.valueOf(value.getString()));
         showTimezone = object.getBoolean("showtimezone", showTimezone);
         JsonUtils.asString(object, "timezone").ifPresent(value -> timezone = value.getString());

         properties = new ColumnProperties();
         JsonUtils.asObject(object, "properties").ifPresent(config -> properties = new ColumnProperties(config));
         publications = new java.util.ArrayList<>();
         JsonUtils.forEach(object, "publications", element -> JsonUtils.asString(element).ifPresent(string -> publications.add(string.getString())));
         columnWidths = null;
         JsonUtils.asArray(object, "widths").ifPresent(list ->
         {
            columnWidths = new int[list.size()];
            for (int index = 0; index < columnWidths.length; ++index)
            {
               JsonValue element = list.get(index);
               // A null element becomes width 1. Otherwise the element is cast to a JSON number
               // and truncated to int.
               int width = (element == null) ? 1 : ((JsonNumber) element).intValue();
               columnWidths[index] = width;
            }
         });
      }

      @Override
      public JsonObject getJsonValue()
      {
         // getJsonValue and getContent add the same keys through populate on top of what the
         // superclass writes.
         return populate(JsonUtils.createObjectBuilder(super.getJsonValue())).build();
      }

      @Override
      public JsonObject getContent()
      {
         return populate(JsonUtils.createObjectBuilder(super.getContent())).build();
      }

      /**
       * Key names here must match those read by the JSON constructor, including the short forms
       * "addtop", "fill", "timestamp" and "showtimezone".
       */
      private JsonUtils.SafeJsonObjectBuilder populate(JsonUtils.SafeJsonObjectBuilder builder)
      {
         builder.add("direction", direction);
         builder.add("binary", binary);
         builder.add("hexadecimal", hexadecimal);
         builder.add("history", history);
         builder.add("addtop", addAtTop);
         builder.add("fill", fillHoles);
         builder.add("timestamp", showTimestamp);
         builder.add("timeFormat", getTimeFormat());
         builder.add("showtimezone", showTimezone);
         builder.add("timezone", getTimeZone());
         builder.add("properties", getProperties().getJsonValue());
         builder.add("publications", JsonUtils.toArray(getPublications()));
         builder.add("widths", JsonUtils.toArray(getColumnWidths()));
         return builder;
      }

      /**
       * Fills fields from global settings before defaultReadObject. Non-transient fields are then
       * overwritten by stream values, so only the transient time settings keep these values.
       */
      private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
      {
         history = GlobalSettings.getInteger("Table.historySize");
         showTimestamp = GlobalSettings.getBoolean("Table.historySize");
         fillHoles = GlobalSettings.getBoolean("Table.fillHoles");
         timeFormat = TimeFormat.lookup(GlobalSettings.getSetting("Logger.timeFormat"));
         timezone = GlobalSettings.getSetting("Logger.timeZone");
         showTimezone = true;
         stream.defaultReadObject();
      }

      public ColumnProperties getProperties()
      {
         return properties;
      }

      public void setProperties(ColumnProperties properties)
      {
         this.properties = properties;
      }

      public Collection<String> getPublications()
      {
         // Returns an empty list when unset, otherwise a read-only view that follows the stored
         // list.
         return publications == null ? Collections.emptyList() : Collections.unmodifiableCollection(publications);
      }

      public void setPublications(final Collection<String> publications)
      {
         // Rejects null and stores its own copy, so later changes to the caller's collection do
         // not reach this object.
         this.publications = new ArrayList<>(Objects.requireNonNull(publications, "publications cannot be null"));
      }

      public TableDirection getTableDirection()
      {
         return direction;
      }

      public void setTableDirection(TableDirection orientation)
      {
         direction = orientation;
      }

      public int getHistory()
      {
         return history;
      }

      public void setHistory(int history)
      {
         this.history = history;
      }

      public int[] getColumnWidths()
      {
         // Widths are copied on the way in and out, so callers cannot change the stored array;
         // null stays null.
         return columnWidths == null ? null : Arrays.copyOf(columnWidths, columnWidths.length);
      }

      public void setColumnWidths(int[] columnWidths)
      {
         this.columnWidths = (columnWidths == null ? null : Arrays.copyOf(columnWidths, columnWidths.length));
      }

      public boolean isAddAtTop()
      {
         return addAtTop;
      }

      public void setAddAtTop(boolean top)
      {
         addAtTop = top;
      }

      public boolean isFillHoles()
      {
         return fillHoles;
      }

      public void setFillHoles(boolean fill)
      {
         fillHoles = fill;
      }

      public boolean isShowTimestamp()
      {
         return showTimestamp;
      }

      public void setShowTimestamp(boolean show)
      {
         showTimestamp = show;
      }

      public TimeFormat getTimeFormat()
      {
         return timeFormat;
      }

      public void setTimeFormat(TimeFormat format)
      {
         this.timeFormat = format;
      }

      public boolean isShowTimezone()
      {
         return showTimezone;
      }

      public void setShowTimezone(boolean show)
      {
         this.showTimezone = show;
      }

      public String getTimeZone()
      {
         return timezone;
      }

      public void setTimeZone(String timezone)
      {
         this.timezone = timezone;
      }

      public boolean isBinary()
      {
         return binary;
      }

      public void setBinary(boolean binary)
      {
         this.binary = binary;
      }

      public boolean isHexadecimal()
      {
         return hexadecimal;
      }

      public void setHexadecimal(boolean hexadecimal)
      {
         this.hexadecimal = hexadecimal;
      }

      /**
       * Combines the same fields that equals compares with multiplier 47, so equal objects hash
       * alike. Direction, binary, hexadecimal and publications take part in neither method.
       */
      @Override
      public int hashCode()
      {
         int hash = 7;
         hash = 47 * hash + Objects.hashCode(this.properties);
         hash = 47 * hash + Objects.hashCode(this.history);
         hash = 47 * hash + Arrays.hashCode(this.columnWidths);
         hash = 47 * hash + Objects.hashCode(this.addAtTop);
         hash = 47 * hash + Objects.hashCode(this.fillHoles);
         hash = 47 * hash + Objects.hashCode(this.showTimestamp);
         hash = 47 * hash + Objects.hashCode(this.timeFormat);
         hash = 47 * hash + Objects.hashCode(this.showTimezone);
         hash = 47 * hash + Objects.hashCode(this.timezone);
         return hash;
      }

      /**
       * Requires the exact class and superclass equality, then compares properties, history,
       * widths, flags and time settings. Widths are compared by content.
       */
      @Override
      public boolean equals(Object obj)
      {
         if (this == obj)
            return true;

         if (obj == null)
            return false;

         if (getClass() != obj.getClass())
            return false;

         if (!super.equals(obj))
            return false;

         final TableWindowInfo other = (TableWindowInfo) obj;
         if (!Objects.equals(this.properties, other.properties))
            return false;

         if (!Objects.equals(this.history, other.history))
            return false;

         if (!Arrays.equals(this.columnWidths, other.columnWidths))
            return false;

         if (!Objects.equals(this.addAtTop, other.addAtTop))
            return false;

         if (!Objects.equals(this.fillHoles, other.fillHoles))
            return false;

         if (!Objects.equals(this.showTimestamp, other.showTimestamp))
            return false;

         if (!Objects.equals(this.timeFormat, other.getTimeFormat()))
            return false;

         if (!Objects.equals(this.showTimezone, other.showTimezone))
            return false;

         return Objects.equals(this.timezone, other.timezone);
      }

      @Override
      public Supplier<Component> builder()
      {
         // Factory used when restoring a window; it builds an empty frame, and
         // setSerializationData then fills it.
         return TableInternalPane::new;
      }
   }
}
