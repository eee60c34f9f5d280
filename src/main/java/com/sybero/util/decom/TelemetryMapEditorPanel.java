/*
 * Shows a Swing editor where the user picks a telemetry map by name, edits its measurand rows in a
 * table, and creates, saves, copies, reloads or deletes maps through an AbstractTelemetryMapCache.
 * Picking an entry in the combo box runs doSelectMap, then loadSelection, then load, then setMap.
 * setMap swaps the table view, moves the property listener to the new map and refreshes button
 * state. Three Constraint objects (editor mutable, a map loaded, cache modified) decide which
 * ConstrainedButtonModels are enabled, so updateConstraints must run after any of those states
 * change. A mapLoading flag stops selection changes made by code from starting a second load, and
 * load records the chosen map name as a cookie when a CookieManager has been set.
 */
package com.sybero.util.decom;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.RegistryException;
import com.sybero.config2.TextComponentLogHandler;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.ComponentUtils.CompositeConstraint;
import com.sybero.util.ComponentUtils.ConstrainedButtonModel;
import com.sybero.util.ComponentUtils.Constraint;
import com.sybero.util.Disposable;
import com.sybero.util.cookies.Cookie;
import com.sybero.util.cookies.CookieManager;
import com.sybero.util.cookies.CookieManager.CookieException;
import com.sybero.util.logging.LoggingSupport;
import com.sybero.util.logging.LoggingSupport.VisualLogOptions;
import com.sybero.util.text.HintingUtilities;
import com.sybero.util.ui.AbstractSupportApplet;
import com.sybero.util.ui.ComboBoxListCellRenderer;
import com.sybero.util.ui.HelpPanel;
import com.sybero.util.ui.HelpUtils;
import com.sybero.util.ui.RFE6333318Viewport;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableCellEditor;

@SuppressWarnings("serial")
public class TelemetryMapEditorPanel extends LoggingSupportPanel
		implements Disposable, CookieManager.Persistence {
	/**
	 * Cookie key that load writes the requested map name under after every load attempt; the
	 * cookie is marked for deletion when no map ends up loaded.
	 */
	public static final String COOKIE_SELECTED_MAP_NAME = "map.sel";

	/**
	 * Editing permission; while false, ReadWriteConstraint blocks every button except Reload, and
	 * delete() does nothing.
	 */
	private boolean readWrite = false;
	/**
	 * When false, save, create and delete warn that changes will be lost on restart; the flag does
	 * not stop the cache from saving.
	 */
	private boolean persistent = false;
	/**
	 * Guard for stopEditing, so a call that arrives while a stop or cancel is already under way
	 * returns at once instead of running again.
	 */
	private boolean editStopInProgress = false;
	private final TelemetryMapTable measurandTable = new TelemetryMapTable();
	/**
	 * Single source for the map name list, map loading, saving, deleting and the modified flag;
	 * isModified and isMapModified both just ask it.
	 */
	private final AbstractTelemetryMapCache cache;
	private CookieManager cookieMgr = null;
	private HelpUtils.HelpDialog help;
	private final TelemetryMapPropertiesPanel mapPropertiesPanel = new TelemetryMapPropertiesPanel();

	private final ReadWriteConstraint readWriteConstraint = new ReadWriteConstraint();
	private final MapLoadedConstraint mapLoadedConstraint = new MapLoadedConstraint();
	private final UnchangedConstraint mapChangedConstraint = new UnchangedConstraint();
	/**
	 * Registered only on the current map, and setMap moves it on every swap; any property change
	 * on that map re-evaluates the constraints, which is how Save becomes enabled after an edit.
	 */
	private final PropertyChangeListener listener = new MapListener();

	/**
	 * Keeps the handlers that addNotify attaches to the logger, so dispose can detach them again.
	 */
	private final LoggingSupport.LogHandlerHelper helper = new LoggingSupport.LogHandlerHelper();

	/**
	 * True while a map is being loaded or the list reloaded; loadSelection and reload do nothing
	 * while it is set.
	 */
	private boolean mapLoading = false;
	private TelemetryMap map = null;
	/**
	 * addNotify runs each time the panel is added to a displayed hierarchy, so this flag keeps the
	 * log handlers from being attached more than once.
	 */
	private boolean loggerConfigured = false;

	// Constructors
	public TelemetryMapEditorPanel(final AbstractTelemetryMapCache cache) {
		// Construction order matters: initComponents creates the combo box prototype, buttons and
		// actions that the steps below read or replace.
		super();

		this.cache = cache;

		this.initComponents();

		this.mapComboBox.setMaximumRowCount(20);
		// The renderer is sized from the prototype string set in initComponents, so this line
		// fails if it runs before that method.
		this.mapComboBox.setRenderer(
				new ComboBoxListCellRenderer(this.mapComboBox.getPrototypeDisplayValue().toString()));

		// Auto-scroll is left off here; AddFieldAction turns it on only while it scrolls a newly
		// appended row into view.
		this.tableScrollPane.getViewport().putClientProperty(
				"autoScroll",
				false);

		this.propertiesPanel.add(this.mapPropertiesPanel);
		// Hint text the combo box shows while nothing is selected.
		this.mapComboBox.putClientProperty("hintTextEnabled",
				"<choose map>");

		// Modify buttons
		this.deleteFieldButton.setModel(new ConstrainedButtonModel());
		this.addFieldButton.setModel(new ConstrainedButtonModel());
		this.newMapButton.setModel(new ConstrainedButtonModel());
		this.saveButton.setModel(new ConstrainedButtonModel());
		this.saveAsButton.setModel(new ConstrainedButtonModel());
		this.deleteButton.setModel(new ConstrainedButtonModel());
		// Edit actions need both a mutable editor and a loaded map; for example, a mutable editor
		// with no map keeps Add, Remove, Delete and Save As disabled.
		CompositeConstraint mapEditConstraint = new CompositeConstraint();
		mapEditConstraint.addConstraint(this.readWriteConstraint);
		mapEditConstraint.addConstraint(this.mapLoadedConstraint);
		((ConstrainedButtonModel)this.deleteFieldButton.getModel())
				.setConstraint(mapEditConstraint);
		((ConstrainedButtonModel)this.addFieldButton.getModel())
				.setConstraint(mapEditConstraint);
		((ConstrainedButtonModel)this.deleteButton.getModel())
				.setConstraint(mapEditConstraint);
		((ConstrainedButtonModel)this.saveAsButton.getModel())
				.setConstraint(mapEditConstraint);

		((ConstrainedButtonModel)this.newMapButton.getModel())
				.setConstraint(this.readWriteConstraint);

		// Save also needs unsaved changes in the cache: mutable, map loaded and cache unmodified
		// still leaves Save disabled.
		CompositeConstraint saveConstraint = new CompositeConstraint();
		saveConstraint.addConstraint(mapEditConstraint);
		saveConstraint.addConstraint(this.mapChangedConstraint);
		ButtonModel mdlSave = this.saveButton.getModel();
		((ConstrainedButtonModel)mdlSave)
				.setConstraint(saveConstraint);

		// Right-clicks on a table row open the subframe, insert and remove popup menu.
		this.measurandTable.addMouseListener(new SfidPopupListener());

		this.configureKeymap();

		// Preserve hint values
		mdlSave.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				TelemetryMapEditorPanel.this.firePropertyChange("hintValue", null, this);

			}
		});

		// Shows the placeholder label until setMap is given a map.
		this.tableScrollPane.setViewportView(new ChooseMap());
	}

	/**
	 * Sets the shared {@code Browsable} instance for this component.
	 * @param browsable the {@code Browsable} instance
	 */
	public void setBrowsable(final ConfigurationUtilities.Browsable browsable) {
		this.putClientProperty("Browsable", browsable);

		if (this.help != null)
			this.help.setBrowsable(browsable);
	}

	@Override
	public void addNotify() {
		super.addNotify();

		if (!this.loggerConfigured) {
			final Logger logger = this.getLogger();

			final TextComponentLogHandler txthandler = new TextComponentLogHandler();
			// Records below INFO, such as the CONFIG "Loading map" message, are left out of the
			// on-screen log; the formatter adds a CRLF after each record.
			txthandler.setLevel(Level.INFO);
			txthandler.setFormatter(new AbstractSupportApplet.NaPlainFormatter() {
				@Override
				public String format(final LogRecord record) {
					return super.format(record) + "\r\n";
				}
			});
			this.logPanel.add(new JScrollPane(txthandler.getPane()));
			final Handler handler = txthandler;
			// Handlers go through helper.add so dispose can remove them with helper.clear.
			logger.addHandler(this.helper.add(handler));

			// Attach a logger that will un-collapse the log panel when
			// a message of SEVERE or higher type is logged.
			logger.addHandler(this.helper.add(new Handler() {
				@Override
				public void publish(final LogRecord record) {
					if (record != null) {
						final Level level = record.getLevel();
						if (level != null && logger.isLoggable(level)
								&& level.intValue() >= Level.SEVERE.intValue()) {
							// A divider less than 5 pixels from the left edge means the properties
							// and log pane is collapsed, so a severe message would not be seen;
							// resetting the split pane brings it back.
							if (TelemetryMapEditorPanel.this.editorSplitPane.getDividerLocation() < 5) {
								TelemetryMapEditorPanel.this.editorSplitPane.resetToPreferredSizes();
							}
						}
					}
				}

				@Override public void flush() {}

				@Override public void close() throws SecurityException {}
			}));
		}

		this.loggerConfigured = true;
	}

	@Override
	public CookieManager getCookieManager() {
		return this.cookieMgr;
	}

	public void setCookieManager(final CookieManager mgr) {
		this.cookieMgr = mgr;
	}

	@Override
	public void dispose() {
		this.helper.clear();
	}

	@Override
	public boolean isDisposed() {
		return false;
	}

	/**
	 * Reflects the cache as a whole, not just the map shown at the moment.
	 */
	public boolean isModified() {
		return this.cache.isModified();
	}

	public boolean isMutable() {
		return this.readWrite;
	}

	/**
	 * The constraints are re-evaluated at once, so the buttons follow the new permission.
	 */
	public void setMutable(final boolean readWrite) {
		this.readWrite = readWrite;
		this.updateConstraints();
	}

	public boolean isPersistent() {
		return this.persistent;
	}

	public void setPersistent(final boolean flag) {
		this.persistent = flag;
	}

	public TelemetryMapTable getTable() {
		return this.measurandTable;
	}

	/**
	 * Swaps the displayed map while mapLoading is set, so combo selection changes made here do not
	 * start a nested load through doSelectMap.
	 */
	public void setMap(final TelemetryMap newMap) {
		try {
			this.setMapLoading(true);

			// The listener is removed from the old map first, so edits that reach the old map no
			// longer change button state.
			if (this.map != null)
				this.map.removePropertyChangeListener(this.listener);

			this.map = newMap;

			if (this.map != null)
				this.getLogger().log(Level.CONFIG,
						"Loading map {0}", this.map.getName());

			this.mapPropertiesPanel.setMap(this.map);

			// A null map shows the placeholder label, empties the table and clears the combo
			// selection; the list model sends no event on a selection change, so the combo box is
			// repainted here.
			if (this.map == null) {
				this.tableScrollPane.setViewportView(new ChooseMap());
				this.measurandTable.setMap(null);

				this.mapComboBox.setSelectedItem(null);
				this.mapComboBox.repaint();
			} else {
				this.tableScrollPane.setViewportView(this.measurandTable);
				this.map.addPropertyChangeListener(this.listener);
				this.measurandTable.setMap(this.map);

				this.mapComboBox.setSelectedItem(this.map.getName());
			}

			this.tableScrollPane.revalidate();
			this.tableScrollPane.repaint();
		} finally {
			this.setMapLoading(false);
			this.updateConstraints();
		}
	}

	@SuppressWarnings("serial")
	static class ChooseMap extends JLabel {
		public ChooseMap() {
			super("<choose map>");
			this.setHorizontalAlignment(SwingConstants.CENTER);
			Font font = this.getFont();
			this.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() + 6f));
			this.setForeground(Color.lightGray);
		}
	}

	public TelemetryMap getMap() {
		return this.map;
	}

	/**
	 * Getter for the {@link HelpUtils.HelpDialog} instance for this component.
	 *
	 * @return
	 *            the {@code HelpDialog} instance
	 */
	public HelpUtils.HelpDialog getHelp() {
		if (this.help == null) {
			try {
				URL url = this.getClass().getResource("/com/sybero/tools/decom/TelemetryMapHelp.html");
				this.help = new HelpUtils.HelpDialog(
						ComponentUtils.getWindowForComponent(this),
						url,
						Dialog.ModalityType.MODELESS);
			} catch (IOException e) {
				this.getLogger().log(Level.SEVERE, e.getLocalizedMessage(),e);
				this.help = new HelpUtils.HelpDialog(
						ComponentUtils.getWindowForComponent(this),
						Dialog.ModalityType.MODELESS);
			}
			this.help.setSize(600, 800);
			// Closing only hides the dialog, so the same instance is shown again the next time.
			this.help.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			final HelpPanel panel = this.help.getHelpPanel();
			panel.setLinkText("<html><u>NA-MAN-001 Server Users</u>");
			panel.setLinkControlsVisible(true);

			// Passes on any Browsable stored earlier by setBrowsable.
			Optional.ofNullable((ConfigurationUtilities.Browsable) this.getClientProperty("Browsable"))
					.ifPresent(this.help::setBrowsable);
		}
		return this.help;
	}

	/**
	 * Commits any active cell edit before an action reads or changes the map; if the editor
	 * rejects the value, the edit is cancelled instead.
	 */
	public void stopEditing() {
		if (!this.editStopInProgress) {
			try {
				this.editStopInProgress = true;
				final TableCellEditor editor = this.measurandTable.getCellEditor();
				if (editor != null) {
					try {
						// Row and column are read before stopCellEditing, because once editing
						// ends JTable reports -1 for both.
						final int row = this.measurandTable.getEditingRow();
						final int colNdx = this.measurandTable.getEditingColumn();
						final Measurand msrd = this.measurandTable.getMeasurand(row);
						// A rejected value on a row with a measurand is cancelled and logged
						// SEVERE with the field name and column title; a rejected value on a row
						// without one is only left as it is.
						if (!editor.stopCellEditing()) {
							if (msrd != null) {
								editor.cancelCellEditing();
								this.getLogger().log(
									Level.SEVERE,
									"Invalid value for parameter \"{0}\", column ({1})",
									new Object[] {
											msrd.getName(),
											this.measurandTable.getColumnName(colNdx) });
							}
						}
					} catch (@SuppressWarnings("unused") Exception e) {
						// Any exception while committing ends in a cancel, so the table never
						// stays in editing mode.
						editor.cancelCellEditing();
					}
				}
			} finally {
				this.editStopInProgress = false;
			}
		}
	}

	/**
	 * Lays out the panel: a button strip at the bottom with row operations, map operations and
	 * help, and in the center a split pane with properties over log on the left and the measurand
	 * table on the right.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		this.setBorder(BorderFactory.createLineBorder(new Color(0, 52, 128)));
		this.setMinimumSize(new Dimension(825, 525));
		this.setName("Form"); // NOI18N
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(825, 525));
		this.setLayout(new java.awt.BorderLayout());

		this.buttonPanel.setBackground(Color.white);
		this.buttonPanel.setMaximumSize(new Dimension(0, 65));
		this.buttonPanel.setMinimumSize(new Dimension(0, 65));
		this.buttonPanel.setName("buttonPanel"); // NOI18N
		this.buttonPanel.setOpaque(false);
		this.buttonPanel.setPreferredSize(new Dimension(0, 65));
		this.buttonPanel.setLayout(new java.awt.GridBagLayout());

		this.filler1.setMaximumSize(new Dimension(0, 32767));
		this.filler1.setName("filler1"); // NOI18N
		// The filler is the only cell in the button strip with horizontal weight, so it takes all
		// spare width and pushes the groups to the right.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.5;
		this.buttonPanel.add(this.filler1, gridBagConstraints);

		this.fieldControlPanel.setBackground(new Color(255, 255, 255));
		this.fieldControlPanel.setBorder(BorderFactory.createTitledBorder("Row Operations"));
		this.fieldControlPanel.setName("fieldControlPanel"); // NOI18N
		this.fieldControlPanel.setOpaque(false);
		this.fieldControlPanel.setLayout(new java.awt.GridBagLayout());

		this.addFieldButton.setAction(new AddFieldAction());
		this.addFieldButton.setText("Add");
		this.addFieldButton.setToolTipText("Add a new field to the current telemetry map");
		this.addFieldButton.setDefaultCapable(false);
		// Disables only the original model; the constructor later replaces it with a
		// ConstrainedButtonModel.
		this.addFieldButton.setEnabled(false);
		this.addFieldButton.setMargin(new Insets(0, 0, 0, 0));
		this.addFieldButton.setMaximumSize(new Dimension(65, 27));
		this.addFieldButton.setMinimumSize(new Dimension(65, 27));
		this.addFieldButton.setName("addFieldButton"); // NOI18N
		this.addFieldButton.setPreferredSize(new Dimension(65, 27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 0);
		this.fieldControlPanel.add(this.addFieldButton, gridBagConstraints);

		this.deleteFieldButton.setAction(new RemoveFieldAction());
		this.deleteFieldButton.setText("Remove");
		this.deleteFieldButton.setToolTipText("Remove the selected field(s) from the telemetry map");
		this.deleteFieldButton.setDefaultCapable(false);
		this.deleteFieldButton.setEnabled(false);
		this.deleteFieldButton.setMargin(new Insets(0, 0, 0, 0));
		this.deleteFieldButton.setMaximumSize(new Dimension(65, 27));
		this.deleteFieldButton.setMinimumSize(new Dimension(65, 27));
		this.deleteFieldButton.setName("deleteFieldButton"); // NOI18N
		this.deleteFieldButton.setPreferredSize(new Dimension(65, 27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		this.fieldControlPanel.add(this.deleteFieldButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		this.buttonPanel.add(this.fieldControlPanel, gridBagConstraints);

		this.mapOperationsPanel.setBackground(new Color(255, 255, 255));
		this.mapOperationsPanel.setBorder(BorderFactory.createTitledBorder("Map Operations"));
		this.mapOperationsPanel.setName("mapOperationsPanel"); // NOI18N
		this.mapOperationsPanel.setOpaque(false);
		this.mapOperationsPanel.setLayout(new java.awt.GridBagLayout());

		this.mapLabel.setText("Available Maps");
		this.mapLabel.setToolTipText("Lists the telemetry maps available on the server");
		this.mapLabel.setName("mapLabel"); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 5, 2, 0);
		this.mapOperationsPanel.add(this.mapLabel, gridBagConstraints);

		this.mapComboBox.setModel(new TelemetryMapListModel());
		this.mapComboBox.setToolTipText("Lists the telemetry maps available on the server");
		this.mapComboBox.setName("mapComboBox"); // NOI18N
		this.mapComboBox.setPrototypeDisplayValue("123456789 123456789 123456789 123456789 1234");
		// JComboBox fires this listener for selections made by code as well as by the user, which
		// is why loadSelection checks mapLoading.
		this.mapComboBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				TelemetryMapEditorPanel.this.doSelectMap(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 5, 2, 0);
		this.mapOperationsPanel.add(this.mapComboBox, gridBagConstraints);

		this.reloadButton.setAction(new ReloadMapAction());
		this.reloadButton.setText("Reload");
		this.reloadButton.setToolTipText("Reload the selected telemetry map");
		this.reloadButton.setMargin(new Insets(0, 0, 0, 0));
		this.reloadButton.setMaximumSize(new Dimension(65, 27));
		this.reloadButton.setMinimumSize(new Dimension(65, 27));
		this.reloadButton.setName("reloadButton"); // NOI18N
		this.reloadButton.setPreferredSize(new Dimension(70, 27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(2, 5, 2, 0);
		this.mapOperationsPanel.add(this.reloadButton, gridBagConstraints);

		this.saveButton.setAction(new SaveAction());
		this.saveButton.setText("Save");
		this.saveButton.setToolTipText("Save the selected telemetry map");
		this.saveButton.setEnabled(false);
		this.saveButton.setMargin(new Insets(0, 0, 0, 0));
		this.saveButton.setMaximumSize(new Dimension(65, 27));
		this.saveButton.setMinimumSize(new Dimension(65, 27));
		this.saveButton.setName("saveButton"); // NOI18N
		this.saveButton.setPreferredSize(new Dimension(70, 27));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 10, 2, 0);
		this.mapOperationsPanel.add(this.saveButton, gridBagConstraints);

		this.saveAsButton.setAction(new SaveAsAction());
		this.saveAsButton.setText("Save As...");
		this.saveAsButton.setToolTipText("Save the selected telemetry map with a new name");
		this.saveAsButton.setEnabled(false);
		this.saveAsButton.setMargin(new Insets(0, 0, 0, 0));
		this.saveAsButton.setMaximumSize(new Dimension(65, 27));
		this.saveAsButton.setMinimumSize(new Dimension(65, 27));
		this.saveAsButton.setName("saveAsButton"); // NOI18N
		this.saveAsButton.setPreferredSize(new Dimension(70, 27));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 5, 2, 0);
		this.mapOperationsPanel.add(this.saveAsButton, gridBagConstraints);

		this.deleteButton.setAction(new DeleteAction());
		this.deleteButton.setText("Delete");
		this.deleteButton.setToolTipText("Delete the selected telemetry map");
		this.deleteButton.setEnabled(false);
		this.deleteButton.setMargin(new Insets(0, 0, 0, 0));
		this.deleteButton.setMaximumSize(new Dimension(65, 27));
		this.deleteButton.setMinimumSize(new Dimension(65, 27));
		this.deleteButton.setName("deleteButton"); // NOI18N
		this.deleteButton.setPreferredSize(new Dimension(70, 27));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 10, 2, 0);
		this.mapOperationsPanel.add(this.deleteButton, gridBagConstraints);

		this.newMapButton.setAction(new NewMapAction());
		this.newMapButton.setText("New...");
		this.newMapButton.setToolTipText("Create a new telemetry map");
		this.newMapButton.setDefaultCapable(false);
		this.newMapButton.setMargin(new Insets(0, 0, 0, 0));
		this.newMapButton.setMaximumSize(new Dimension(65, 27));
		this.newMapButton.setMinimumSize(new Dimension(65, 27));
		this.newMapButton.setName("newMapButton"); // NOI18N
		this.newMapButton.setPreferredSize(new Dimension(70, 27));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		this.mapOperationsPanel.add(this.newMapButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		this.buttonPanel.add(this.mapOperationsPanel, gridBagConstraints);

		this.helpButton.setIcon(new javax.swing.ImageIcon(
				this.getClass().getResource("/com/sybero/config2/resource/help-browser-icon.png"))); // NOI18N
		this.helpButton.setToolTipText("View help for the Telemetry Map Editor Tool");
		this.helpButton.setBorderPainted(false);
		this.helpButton.setContentAreaFilled(false);
		this.helpButton.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		this.helpButton.setFocusPainted(false);
		this.helpButton.setFocusable(false);
		this.helpButton.setHorizontalTextPosition(SwingConstants.LEADING);
		this.helpButton.setMargin(new Insets(2, 2, 2, 2));
		this.helpButton.setName("helpButton"); // NOI18N
		this.helpButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				TelemetryMapEditorPanel.this.helpButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		this.buttonPanel.add(this.helpButton, gridBagConstraints);

		this.add(this.buttonPanel,java.awt.BorderLayout.SOUTH);

		this.editorSplitPane.setDividerSize(10);
		this.editorSplitPane.setDoubleBuffered(true);
		this.editorSplitPane.setName("editorSplitPane"); // NOI18N
		this.editorSplitPane.setOneTouchExpandable(true);
		this.editorSplitPane.setOpaque(false);

		this.mapPanel.setMinimumSize(new Dimension(435, 50));
		this.mapPanel.setName("mapPanel"); // NOI18N
		this.mapPanel.setOpaque(false);
		this.mapPanel.setPreferredSize(new Dimension(435, 50));
		this.mapPanel.setLayout(new java.awt.BorderLayout());

		this.logSplitPane.setDividerSize(10);
		this.logSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// Extra height goes 95% to the properties pane; for example, 100 extra pixels add 95 to
		// the properties and 5 to the log.
		this.logSplitPane.setResizeWeight(0.95);
		this.logSplitPane.setName("logSplitPane"); // NOI18N
		this.logSplitPane.setOneTouchExpandable(true);
		this.logSplitPane.setOpaque(false);

		this.propertiesPanel.setName("propertiesPanel"); // NOI18N
		this.propertiesPanel.setLayout(new java.awt.BorderLayout());
		this.logSplitPane.setTopComponent(this.propertiesPanel);

		this.logPanel.setMinimumSize(new Dimension(0, 75));
		this.logPanel.setName("logPanel"); // NOI18N
		this.logPanel.setPreferredSize(new Dimension(0, 100));
		this.logPanel.setLayout(new java.awt.BorderLayout());
		this.logSplitPane.setBottomComponent(this.logPanel);

		this.mapPanel.add(this.logSplitPane,java.awt.BorderLayout.CENTER);

		this.editorSplitPane.setLeftComponent(this.mapPanel);

		this.measurandPanel.setName("measurandPanel"); // NOI18N
		this.measurandPanel.setOpaque(false);
		this.measurandPanel.setLayout(new java.awt.BorderLayout());

		this.tableScrollPane.setBackground(new Color(255, 255, 255));
		this.tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		this.tableScrollPane.setAutoscrolls(true);
		this.tableScrollPane.setName("tableScrollPane"); // NOI18N
		this.measurandPanel.add(this.tableScrollPane, java.awt.BorderLayout.CENTER);

		this.editorSplitPane.setRightComponent(this.measurandPanel);

		this.add(this.editorSplitPane,java.awt.BorderLayout.CENTER);

	}

	private void helpButtonActionPerformed(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_helpButtonActionPerformed
		HelpUtils.HelpDialog help = this.getHelp();
		help.setLocationRelativeTo(this);
		help.setVisible(true);
	}//GEN-LAST:event_helpButtonActionPerformed

	/**
	 * The list model holds map names, so the selection is cast to String; a null selection clears
	 * the map in loadSelection.
	 */
	private void doSelectMap(final java.awt.event.ActionEvent evt) {//GEN-FIRST:event_doSelectMap
		this.loadSelection((String) this.mapComboBox.getSelectedItem());
	}//GEN-LAST:event_doSelectMap

	// Variables declaration - do not modify//GEN-BEGIN:variables
	protected final javax.swing.JButton addFieldButton = new javax.swing.JButton();
	private final javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
	protected final javax.swing.JButton deleteButton = new javax.swing.JButton();
	protected final javax.swing.JButton deleteFieldButton = new javax.swing.JButton();
	private final javax.swing.JSplitPane editorSplitPane = new javax.swing.JSplitPane();
	private final javax.swing.JPanel fieldControlPanel = new javax.swing.JPanel();
	private final javax.swing.Box.Filler filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(0, 32767));
	private final javax.swing.JButton helpButton = new javax.swing.JButton();
	private final javax.swing.JPanel logPanel = new javax.swing.JPanel();
	private final javax.swing.JSplitPane logSplitPane = new javax.swing.JSplitPane();
	protected final javax.swing.JComboBox mapComboBox = new HintingUtilities.HintingComboBox<>();
	protected final javax.swing.JLabel mapLabel = new javax.swing.JLabel();
	private final javax.swing.JPanel mapOperationsPanel = new javax.swing.JPanel();
	private final javax.swing.JPanel mapPanel = new javax.swing.JPanel();
	private final javax.swing.JPanel measurandPanel = new javax.swing.JPanel();
	protected final javax.swing.JButton newMapButton = new javax.swing.JButton();
	private final javax.swing.JPanel propertiesPanel = new javax.swing.JPanel();
	protected final javax.swing.JButton reloadButton = new javax.swing.JButton();
	protected final javax.swing.JButton saveAsButton = new javax.swing.JButton();
	protected final javax.swing.JButton saveButton = new javax.swing.JButton();
	private final javax.swing.JScrollPane tableScrollPane = RFE6333318Viewport.createPane();
	// End of variables declaration//GEN-END:variables

	// Update fields
	public final void load(final String mapName) {
		try {
			if (mapName != null && mapName.trim().length() >= 1) {
				TelemetryMap newMap = null;
				// Each failure is reported visually and leaves newMap null, so the setMap call
				// below clears the editor instead of keeping the previous map.
				try {
					newMap = this.cache.get(mapName);
				} catch (TelemetryMap.FormatException e) {
					VisualLogOptions.build(this)
							.message(TelemetryMap.FormatException.format(e))
							.log(Level.SEVERE);
				} catch (FileNotFoundException e) {
					VisualLogOptions.build(this)
							.message("Map '" + mapName + "' no longer present")
							.log(Level.SEVERE);
				} catch (Exception e) {
					VisualLogOptions.build(this)
							.error(e)
							.message("Failed to load map " + mapName)
							.log(Level.SEVERE);
				}
				this.setMap(newMap);

				// A map that fails its rules is still shown; the user gets the error list, a
				// WARNING log entry and a beep, but nothing is rejected.
				if (newMap != null) {
					RulesManager.Report report = TelemetryMapEditorPanel.validateRules(newMap);
					if (!report.Valid) {
						VisualLogOptions.build(this)
								.title("Map Errors Present")
								.message(report.ErrorMessages)
								.log(Level.SEVERE);
						this.getLogger().log(Level.WARNING, "Map Errors Present");
						Toolkit.getDefaultToolkit().beep();
					}
				}
			} else {
				this.getLogger().log(Level.INFO, "No map selected.");
			}
		} finally {
			// Runs even after a failed load, so the cookie always records the last request; for
			// example, a blank name while a map is shown writes the blank name without the delete
			// mark, because a map is still loaded.
			if (this.getCookieManager() != null) {
				final Cookie cookie = new Cookie(COOKIE_SELECTED_MAP_NAME, mapName);
				if (this.getMap() == null)
					cookie.setDelete(true);
				try {
					// Cookie write or flush failures are ignored, so a cookie problem never
					// interrupts loading.
					this.cookieMgr.write(cookie);
					this.cookieMgr.flush();
				} catch (@SuppressWarnings("unused") CookieException e) {} // NOPMD
			}
		}
	}

	/**
	 * Deletes the current map after confirmation, but only for a mutable editor with a loaded map
	 * whose name is not empty; other cases just refresh the constraints.
	 */
	protected void delete() throws RegistryException {
		this.stopEditing();

		TelemetryMap map = this.getMap();
		if (this.isMutable() && map != null && map.getName().length() > 0) {
			// Closing the dialog returns CLOSED_OPTION, which also leaves the map
			// in place.
			if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete" + " \""
					+ map.getName() + "\"?", "Confirm Deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

				// After the cache delete, the list is refreshed with no selection and the editor
				// is cleared, in that order.
				this.cache.delete(map);
				this.reloadList(null);
				this.setMap(null);

				if (!this.isPersistent())
					this.getLogger().log(Level.WARNING, "Read-only flash enabled, changes will be lost on restart.");
			}
		}
		this.updateConstraints();
	}

	/**
	 * Asks whether to save only when the cache has changes; it returns true only for Yes and never
	 * saves anything itself.
	 */
	public boolean saveRequested() {
		this.stopEditing();
		if (this.cache.isModified()) {
			final int result = JOptionPane.showConfirmDialog(this, "Do you want to save changes?",
					"Save changes", JOptionPane.YES_NO_OPTION);
			return result == JOptionPane.YES_OPTION;
		}
		return false;
	}

	/**
	 * Validates and saves the current map, returning false when validation fails or the save
	 * throws; with no map loaded it does nothing and returns true.
	 */
	public boolean save() {
		boolean retValue = true;
		TelemetryMap map = this.getMap();
		if (map != null) {
			try {
				this.stopEditing();

				RulesManager.Report report = TelemetryMapEditorPanel.validateRules(map);
				if (!report.Valid) {
					VisualLogOptions.build(this)
							.title("Map Errors Detected")
							.message(report.ErrorMessages)
							.log(Level.SEVERE);
					// Returns before the constraint update at the end of the method, so button
					// state is not refreshed on a validation failure.
					return false;
				} else {
					// The read-only warning is shown before the save is tried, and only once
					// validation has passed.
					if (!this.isPersistent())
						this.notifyReadonly();

					this.cache.save(map);
				}
			} catch (Exception e) {
				VisualLogOptions.build(this)
						.title("Telemetry map save failed")
						.message("Telemetry map save failed:", e.getLocalizedMessage())
						.log(Level.SEVERE);
				this.getLogger().log(Level.SEVERE, "Telemetry map save failed: " + e.getLocalizedMessage());
				retValue = false;
			}
		}
		this.updateConstraints();

		return retValue;
	}

	private void notifyReadonly() {
		VisualLogOptions.build(this)
				.title("Read-only flash enabled")
				.message("Configuration changes will be lost on restart")
				.log(Level.WARNING);
	}

	/**
	 * Saves a copy of the current map under a new name; a null or empty name, such as a cancelled
	 * input dialog, changes nothing.
	 */
	protected void saveAs(final String newName) throws RegistryException {
		this.stopEditing();

		if (newName != null && newName.length() > 0) {
			final PropertyValidator.ValidationResult result =
					CharacterValidator.validateFileName(newName);
			if (result.Valid) {
				// See if the map is already in the list.
				boolean doSave = true;
				// The lookup uses the lower-cased name, so "Pump" matches a listed "pump" but not
				// a listed "Pump".
				final String name = newName.toLowerCase();
				final Collection<String> names = this.cache.list(AbstractTelemetryMapCache.Location.Remote);
				if (names.contains(name)) {
					doSave = JOptionPane.showConfirmDialog(this,
							"Map Name \"" + newName + "\" already exists. Do you want to overwrite it?",
							"Duplication Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
				}

				// Save the new name.
				if (doSave) {
					final TelemetryMap oldMap = this.getMap();
					// The copy is taken before cache.reload, so the new map keeps the current
					// contents whatever the reload discards.
					final TelemetryMap newMap = new TelemetryMap(oldMap);
					newMap.setName(newName);

					this.cache.reload();

					this.cache.add(newMap);

					this.setMap(newMap);
					// The list is refreshed and the new name selected only when the save
					// succeeded.
					if (this.save())
						this.reloadList(newMap.getName());
				}
			} else {
				this.popupInvalidFilename(newName, result);
			}
		}
		this.updateConstraints();
	}

	/**
	 * Reloads the selected map from the cache; it does nothing while a load is in progress or when
	 * no map is shown.
	 */
	protected void reload() {
		this.stopEditing();

		if (!this.isMapLoading()) {
			if (this.getMap() != null) {
				this.setMapLoading(true);
				try {
					final String selectedName = (String) this.mapComboBox.getSelectedItem();

					// With no combo selection, the cache is reset and the editor cleared, without
					// a question.
					if (selectedName == null) {
						// Reset the deletions or new maps this session
						this.cache.reload();
						this.setMap(null);
					} else if (this.cache.isModified()) {
						final int result = JOptionPane.showConfirmDialog(this,
										new Object[] { "Do you want to abandon existing changes and reload?" },
										"Confirm Reload", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						// Any other answer keeps the current edits and skips the
						// reload.
						if (JOptionPane.YES_OPTION == result) {
							this.cache.reload();
							this.load(selectedName);
						}
					} else { // Just reload
						this.cache.reload();
						this.load(selectedName);
					}

				} finally {
					this.setMapLoading(false);
				}
			}
		}
		this.updateConstraints();
	}

	/**
	 * Creates a map through the cache, shows it and saves it right away; the save result is not
	 * checked, so a map that fails validation still gets selected.
	 */
	protected TelemetryMap create(final String name)
			throws IOException, TelemetryMap.FormatException, RegistryException {
		// Create map
		final TelemetryMap newMap = this.cache.create(name);

		this.setMap(newMap);

		// Persist a new map
		this.save();

		// Ensure that fields panel is visible
		if (this.editorSplitPane.getDividerLocation() < 5)
			this.editorSplitPane.resetToPreferredSizes();

		if (!this.isPersistent())
			this.notifyReadonly();

		this.updateConstraints();

		// Add it to the list of maps and select it.
		this.reloadList(newMap.getName());

		return newMap;
	}

	/**
	 * Each constraint is re-evaluated against the current mutability, loaded map and cache state;
	 * call this after changing any of the three.
	 */
	protected void updateConstraints() {
		this.readWriteConstraint.update();
		this.mapLoadedConstraint.update();
		this.mapChangedConstraint.update();
	}

	/**
	 * Switches to the selected map, first offering to save pending changes; when the user
	 * declines, the current map is handed to cache.reload before the new map is loaded.
	 */
	protected void loadSelection(final String selectedName) {
		if (!this.isMapLoading()) {
			this.setMapLoading(true);
			try {
				// A null selection clears the editor without asking about unsaved changes.
				if (selectedName == null) {
					this.setMap(null);
				} else {
					if (this.saveRequested())
						this.save();
					else
						this.cache.reload(this.getMap());

					this.load(selectedName);
				}
			} finally {
				this.setMapLoading(false);
			}
		}
	}

	/**
	 * Picks the rule set by map type and runs it on the map; for a null map, the Standard rules
	 * run and null is passed to getReport.
	 */
	public static RulesManager.Report validateRules(final TelemetryMap map) {
		TelemetryMap.MapType type = map == null ? TelemetryMap.MapType.Standard : map.getMapType();
		return RulesManager.getRulesManager(type).getReport(map);
	}

	/**
	 * Refills the combo list from the cache's remote names and selects nameToSelect; a null name
	 * leaves nothing selected.
	 */
	public void reloadList(final Object nameToSelect) throws RegistryException {
		final Collection<String> names = this.cache.list(AbstractTelemetryMapCache.Location.Remote);
		final TelemetryMapListModel mdl = (TelemetryMapListModel)this.mapComboBox.getModel();
		// The caller's flag is restored afterwards, so a call made during a load keeps the guard,
		// and a call from delete, where it is false, leaves it false again.
		final boolean isNested = this.isMapLoading();
		// Reloading the model changes the selection; keep that from
		// triggering a map load.
		this.setMapLoading(true);
		try {
			mdl.reload(names);
			this.mapComboBox.setSelectedItem(nameToSelect);
		} finally {
			this.setMapLoading(isNested);
		}
	}

	/**
	 * Same answer as isModified: the cache-wide modified flag.
	 */
	public boolean isMapModified() {
		return this.cache.isModified();
	}

	public void popupInvalidFilename(final String name,
			final PropertyValidator.ValidationResult result) {
		VisualLogOptions.build(this)
				.title("Invalid Map Filename")
				.message("\'" + name + "\' is not a valid map name.", result.Message)
				.log(Level.SEVERE);
	}

	/**
	 * Binds Ctrl+S, Ctrl+A and Insert on the table in all three input-map conditions, so each key
	 * works when the table has focus, when a child such as a cell editor has focus, and anywhere
	 * in the window.
	 */
	private void configureKeymap() {
		// Save
		final SaveAction saveAction = new SaveAction();
		final KeyStroke saveKey = KeyStroke.getKeyStroke(
				KeyEvent.VK_S, InputEvent.CTRL_MASK);
		// The panel's action map also gets "saveMap", but no key is bound to it in the panel's own
		// input maps; the table's bindings are the ones that trigger it.
		this.getActionMap().put("saveMap", saveAction);
		this.measurandTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(saveKey, "saveMap");
		this.measurandTable.getInputMap(JComponent.WHEN_FOCUSED).put(saveKey, "saveMap");
		this.measurandTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(saveKey, "saveMap");
		this.measurandTable.getActionMap().put("saveMap", saveAction);

		// Select all
		@SuppressWarnings("serial")
		final AbstractAction selectAllAction = new AbstractAction("Select All") {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// Any open cell edit is committed first, so its value is kept when all rows become
				// selected.
				TelemetryMapEditorPanel.this.stopEditing();
				TelemetryMapEditorPanel.this.measurandTable.selectAll();
			}
		};
		final KeyStroke selectAllKey = KeyStroke.getKeyStroke(
				KeyEvent.VK_A, InputEvent.CTRL_MASK);
		this.measurandTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(selectAllKey, "selectAllRows");
		this.measurandTable.getInputMap(JComponent.WHEN_FOCUSED).put(selectAllKey, "selectAllRows");
		this.measurandTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(selectAllKey, "selectAllRows");
		this.measurandTable.getActionMap().put("selectAllRows", selectAllAction);

		// Insert
		final AddFieldAction addAction = new AddFieldAction();
		final KeyStroke addRowKey = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);
		this.measurandTable.getActionMap().put("addRow", addAction);
		this.measurandTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(addRowKey,"addRow");
		this.measurandTable.getInputMap(JComponent.WHEN_FOCUSED).put(addRowKey,"addRow");
		this.measurandTable.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(addRowKey,"addRow");
	}

	protected boolean isMapLoading() {
		return this.mapLoading;
	}

	protected void setMapLoading(final boolean isMapLoading) {
		this.mapLoading = isMapLoading;
	}

	/**
	 * Combo model holding map names; the selection is stored apart from the list, is not checked
	 * against it and survives a reload.
	 */
	public class TelemetryMapListModel implements ComboBoxModel {
		private Object selectedItem = null;
		private final List<String> list = new ArrayList<>();
		private final List<ListDataListener> listenerList = new ArrayList<>();

		public void clear() {
			this.list.clear();
		}

		/**
		 * Replaces the whole list and then tells listeners that every entry changed.
		 */
		public void reload(final Collection<String> newEntries) {
			synchronized (this.list) {
				this.list.clear();
				this.list.addAll(newEntries);
			}
			this.fireChangedEvent();
		}

		public void fireChangedEvent() {
			// The event covers 0 to size - 1, which becomes 0 to -1 for an empty list.
			for (ListDataListener listener : this.listenerList)
				listener.contentsChanged(
						new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,
								0, this.list.size() - 1));
		}

		@Override
		public void addListDataListener(final ListDataListener listener) {
			this.listenerList.add(listener);
		}

		@Override
		public Object getElementAt(final int ndx) {
			// An index out of range returns null instead of throwing.
			if (ndx >= 0 && ndx < this.list.size())
				return this.list.get(ndx);
			return null;
		}

		@Override
		public Object getSelectedItem() {
			return this.selectedItem;
		}

		@Override
		public int getSize() {
			return this.list.size();
		}

		@Override
		public void removeListDataListener(final ListDataListener listener) {
			this.listenerList.remove(listener);
		}

		@Override
		public void setSelectedItem(final Object selected) {
			this.selectedItem = selected;
		}
	}

	@SuppressWarnings("serial")
	protected class NewMapAction extends AbstractAction {
		protected NewMapAction() {
			super("New");
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			if (TelemetryMapEditorPanel.this.saveRequested())
				TelemetryMapEditorPanel.this.save();
			else
				TelemetryMapEditorPanel.this.cache.reload(TelemetryMapEditorPanel.this.getMap());

			// The editor is cleared before the name prompt, so a cancelled prompt leaves no map
			// loaded.
			TelemetryMapEditorPanel.this.setMap(null); // Stop any changing events

			final String newName = JOptionPane.showInputDialog(TelemetryMapEditorPanel.this,
					"Enter a new name for the Map.", "New Map", JOptionPane.QUESTION_MESSAGE);

			if (newName != null && newName.length() > 0) {
				final PropertyValidator.ValidationResult result =
					CharacterValidator.validateFileName(newName);
				if (result.Valid) {
					try {
						// See if the map is already in the list.
						boolean doNew = true;
						final String lowerCaseName = newName.toLowerCase();
						final Collection<String> names = TelemetryMapEditorPanel.this.cache.list(AbstractTelemetryMapCache.Location.Remote);
						// Names are compared in lower case, as in saveAs, and an existing name is
						// overwritten only after OK.
						if (names.contains(lowerCaseName)) {
							doNew = JOptionPane.showConfirmDialog(TelemetryMapEditorPanel.this,
									"Map Name \"" + newName + "\" already exists. Do you want to overwrite it?",
									"Duplication Warning", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
						}

						if (doNew) {
							// Create map
							TelemetryMapEditorPanel.this.create(newName);
							// Select map for editing
							TelemetryMapEditorPanel.this.mapComboBox.setSelectedItem(lowerCaseName);
						}
					} catch (Exception e) {
						// Any failure from create is logged SEVERE with its message only.
						TelemetryMapEditorPanel.this.getLogger().log(Level.SEVERE, e.getLocalizedMessage());
					}
				} else {
					TelemetryMapEditorPanel.this.popupInvalidFilename(newName, result);
				}
			}

			TelemetryMapEditorPanel.this.updateConstraints();
		}
	}

	@SuppressWarnings("serial")
	protected class AddFieldAction extends AbstractAction {
		/**
		 * -1 means "insert after the last selected row"; a value of 0 or more is a fixed insert
		 * position from the popup menu.
		 */
		private int currentRow = -1;

		protected AddFieldAction() {
			super("Add");
		}

		/**
		 * Label and position come from the clicked row: row 3 named "PRESS" gives "Add Row before
		 * \"PRESS\"" at 3, or "after" at 4; a blank name gives "above" or "below".
		 */
		protected AddFieldAction(final int selectedRow, final boolean isFirst,
				final Measurand currentMsrd) {
			super("Add Row "
					+ (isFirst ? (currentMsrd.getName().trim().length() < 1 ? "above"
							: "before \"" + currentMsrd.getName() + "\"")
					: (currentMsrd.getName().trim().length() < 1 ? "below"
							: "after \"" + currentMsrd.getName() + "\"")));
			this.currentRow = isFirst ? selectedRow : selectedRow + 1;
			// A negative result, such as row -1 with isFirst, is clamped to 0, so popup-built
			// actions always use a fixed position.
			this.currentRow = this.currentRow < 0 ? 0 : this.currentRow;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			TelemetryMapEditorPanel.this.stopEditing();

			TelemetryMap map = TelemetryMapEditorPanel.this.getMap();
			// With a fixed position, the new row is inserted there and selected.
			if (this.currentRow >= 0) {
				map.add(this.currentRow);
				TelemetryMapEditorPanel.this.measurandTable.changeSelection(this.currentRow, 0, false, false);
			}
			else {
				final int[] sels = TelemetryMapEditorPanel.this.measurandTable.getSelectedRows();
				// Without one, the highest selected row decides: selections {2, 5, 4} give 5, the
				// new row goes in at 6, and the selection moves to row 5; with no selection, add
				// receives -1.
				Arrays.sort(sels);
				final int selected = sels.length > 0 ? sels[sels.length - 1] : -1;
				map.add(selected >= 0 ? selected + 1 : selected);

				TelemetryMapEditorPanel.this.measurandTable.changeSelection(selected, 0, false, false);

				// With no selection, the view scrolls to the last row, using the full table width;
				// auto-scroll is turned on only for that scroll and off again right after.
				if (selected < 0) {
					final Rectangle rect = TelemetryMapEditorPanel.this.measurandTable.getCellRect(map.size() - 1, 0, false);
					rect.width = TelemetryMapEditorPanel.this.measurandTable.getWidth();

					final JViewport vp = TelemetryMapEditorPanel.this.tableScrollPane.getViewport();
					vp.putClientProperty("autoScroll",
							true);
					vp.scrollRectToVisible(rect);
					vp.putClientProperty("autoScroll",
							false);
				}
			}

			TelemetryMapEditorPanel.this.updateConstraints();
		}
	}

	@SuppressWarnings("serial")
	protected class RemoveFieldAction extends AbstractAction {
		/**
		 * null means "use the table selection at the time the action runs"; otherwise these rows
		 * were fixed when the popup was built.
		 */
		private int[] removalRows = null;

		protected RemoveFieldAction() {
			super("Remove");
		}

		protected RemoveFieldAction(final String name, final int[] rows) {
			super(name);
			this.removalRows = new int[rows.length];
			// The rows are copied, so later changes to the caller's array do not change what is
			// removed.
			System.arraycopy(rows, 0, this.removalRows, 0, rows.length);
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			// Remove selected telemetry field.
			TelemetryMapEditorPanel.this.stopEditing();
			final int[] rows = this.removalRows == null
					? TelemetryMapEditorPanel.this.measurandTable.getSelectedRows()
							: this.removalRows;
			// An empty selection removes nothing and leaves the constraints unchanged.
			if (rows != null && rows.length > 0) {
				TelemetryMapEditorPanel.this.getMap().remove(rows);
				TelemetryMapEditorPanel.this.updateConstraints();
			}
		}
	}

	@SuppressWarnings("serial")
	protected class SetSfidAction extends AbstractAction {
		private final Measurand msrd;

		protected SetSfidAction(final Measurand msrd) {
			super("Set Subframe Counter");
			this.msrd = msrd;
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			TelemetryMapEditorPanel.this.stopEditing();
			TelemetryMapEditorPanel.this.getMap()
					.setSubframeCounter(this.msrd);
		}
	}

	@SuppressWarnings("serial")
	protected class ClearSfidAction extends AbstractAction {
		protected ClearSfidAction() {
			super("Clear Subframe Counter");
		}

		@Override
		public void actionPerformed(final ActionEvent event) {
			TelemetryMapEditorPanel.this.stopEditing();
			TelemetryMapEditorPanel.this.getMap().clearSubframeId();
			TelemetryMapEditorPanel.this.updateConstraints();
		}
	}

	@SuppressWarnings("serial")
	protected class SaveAction extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent event) {
			// Update actual map and save
			TelemetryMapEditorPanel.this.stopEditing();
			TelemetryMapEditorPanel.this.save();
		}
	}

	@SuppressWarnings("serial")
	protected class SaveAsAction extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent event) {
			// Update actual map, make a copy with new name, save, and reload
			// Prompt user for name with a popup
			TelemetryMapEditorPanel.this.stopEditing();
			final String newName = JOptionPane.showInputDialog(TelemetryMapEditorPanel.this,
					"Enter a name for the new Map.", "Save As", JOptionPane.QUESTION_MESSAGE);
			try {
				TelemetryMapEditorPanel.this.saveAs(newName);
			} catch (RegistryException e) {
				TelemetryMapEditorPanel.this.getLogger()
						.log(Level.SEVERE, e.getLocalizedMessage());
			}
		}
	}

	@SuppressWarnings("serial")
	protected class ReloadMapAction extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent event) {
			TelemetryMapEditorPanel.this.reload();
		}
	}

	@SuppressWarnings("serial")
	protected class DeleteAction extends AbstractAction {
		@Override
		public void actionPerformed(final ActionEvent event) {
			// perform deletion.
			try {
				TelemetryMapEditorPanel.this.delete();
			} catch (RegistryException e) {
				TelemetryMapEditorPanel.this.getLogger()
						.log(Level.SEVERE, e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Builds a context menu for the right-clicked row with subframe, insert and remove entries; it
	 * does nothing when no map is loaded or the click is outside any row.
	 */
	protected class SfidPopupListener extends MouseAdapter {
		@Override
		public void mouseClicked(final MouseEvent event) {
			final TelemetryMap map = TelemetryMapEditorPanel.this.getMap();
			if (map == null)
				return;

			if (SwingUtilities.isRightMouseButton(event)) {
				final int row = TelemetryMapEditorPanel.this.measurandTable.rowAtPoint(event.getPoint());

				if (row >= 0) {
					TelemetryMapEditorPanel.this.stopEditing();

					// The measurand is read from the table's own map, which setMap keeps in step
					// with the editor's map.
					Measurand msrd = TelemetryMapEditorPanel.this.measurandTable.getMap().getMeasurand(row);
					JPopupMenu menu = new JPopupMenu();
					// A row that is already the subframe counter can only be cleared, and a row
					// with a blank name cannot be made one.
					if (map.isSubframeId(msrd)) { // Can clear only
						menu.add(new JMenuItem(new ClearSfidAction()));
					} else if (!ComponentUtils.isBlank(msrd.getName())) { // Blank names cannot be SFID's
						menu.add(new JMenuItem(new SetSfidAction(msrd)));
					}
					// A row without a measurand offers a plain add after the selection; an
					// existing field offers inserts before and after it.
					if (msrd == null) {
						menu.add(new JMenuItem(new AddFieldAction()));
					} else {
						// Insert relative to an existing field
						menu.add(new JMenuItem(new AddFieldAction(row, true, msrd)));
						menu.add(new JMenuItem(new AddFieldAction(row, false, msrd)));
					}

					// The remove entry acts on the whole selection only when the clicked row is
					// part of it: with {2, 3, 4} selected, a click on 3 offers "Remove Rows" for
					// all three, and a click on 7 offers "Remove Row" for row 7 only.
					boolean isMultiRow = false;
					final int[] rows = TelemetryMapEditorPanel.this.measurandTable.getSelectedRows();
					for (int cur = 0; cur < rows.length && !isMultiRow; cur++)
						isMultiRow = row == rows[cur];

					final String removeRows = "Remove Row"
							+ (TelemetryMapEditorPanel.this.measurandTable.getSelectedRowCount() > 1
							&& isMultiRow ? "s" : "");
					menu.add(new JMenuItem(isMultiRow
							? new RemoveFieldAction(removeRows, rows)
							: new RemoveFieldAction(removeRows, new int[] { row })));

					menu.show(TelemetryMapEditorPanel.this.measurandTable, event.getX(), event.getY());
				}
			}
		}
	}

	/**
	 * Re-evaluates the constraints on every property change of the current map, so Save follows
	 * the cache's modified state while editing.
	 */
	class MapListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			TelemetryMapEditorPanel.this.updateConstraints();
		}
	}

	/**
	 * Blocks its buttons while the editor is not mutable.
	 */
	private class ReadWriteConstraint extends Constraint {
		public ReadWriteConstraint() {}

		@Override
		public boolean isConstrained() {
			return !TelemetryMapEditorPanel.this.isMutable();
		}
	}

	/**
	 * Blocks its buttons while no map is loaded.
	 */
	private class MapLoadedConstraint extends Constraint {
		public MapLoadedConstraint() {}

		@Override
		public boolean isConstrained() {
			return TelemetryMapEditorPanel.this.getMap() == null;
		}
	}

	/**
	 * Blocks Save while the cache reports no changes.
	 */
	private class UnchangedConstraint extends Constraint {
		@Override
		public boolean isConstrained() {
			return !TelemetryMapEditorPanel.this.isMapModified();
		}
	}
}
