/*
 * Shows one status model as a titled table drawn by StatusRenderer, either at a fixed width or
 * stretched to fill its parent. setModel rewires listeners, rebuilds the columns at a fixed width
 * each and derives the preferred width. correctSize compares that width with the parent's and
 * swaps grid-bag weights between the scroll pane and a filler label. Listeners added in addNotify
 * rerun that sizing when the parent resizes or fires a size change, and the model's applicability
 * hint drives visibility. Double-clicking a cell resets resettable values, but only when write
 * access is reported as supported.
 */
package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.RemotingException;
import com.sybero.shim.FrameworkSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * StatusPanel class contains the model that provides the statuses for the panel
 * and is responsible for determining if the status panel is applicable for the
 * model.
 * 
 */
public class StatusPanel extends LoggingSupportPanel implements TableModelListener, ComponentListener, UnitsLookup {

	private static final long serialVersionUID = 1L;

	/**
	 * Width given to every column; setModel multiplies it by the column count, so three columns
	 * give a preferred width of 390.
	 */
	private static final int STATUS_TABLE_COLUMN_WIDTH = 130;

	/**
	 * Assigned only after initComponents, so a non-null value also tells setLayout that
	 * construction is finished.
	 */
	private final StatusTableResetListener listener;

	private StatusModel model;

	/**
	 * Column count times STATUS_TABLE_COLUMN_WIDTH, recomputed on every setModel; at zero, any
	 * parent width counts as wide enough.
	 */
	private int preferredWidth = 0;
	/**
	 * True while the scroll pane has no fixed size and stretches with the parent; correctSize
	 * flips it only when the parent width crosses preferredWidth.
	 */
	private boolean floatingSize = false;
	private boolean commandingSupported = true;
	
	/**
	 * Registered on the parent in addNotify for StatusView.PROPERTY_SIZE_CHANGE and removed in
	 * removeNotify.
	 */
	private final PropertyChangeListener sizeListerner = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			correctSize();
		}
	};

	private final PropertyChangeListener applicabilityListerner = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			final StatusModel model = getModel();
			if (model != null) {
				// Visibility is changed only when it disagrees with the model's applicability.
				if (model.isApplicable() != isVisible()) {
					setVisible(model.isApplicable());
				}
			}
		}
	};

	/**
	 * Show the default view
	 */
	public StatusPanel() {
		this(null);
	}

	/**
	 * Create the panel and its reset listener; the model is assigned through
	 * {@link #setModel(StatusModel)}.
	 * 
	 * @param model
	 */
	public StatusPanel(StatusModel model) {
		// Runs while listener is still null, so its setLayout call is accepted; the component
		// fields already exist because field initializers run before this body.
		this.initComponents();
		// The table field is declared as JTable but always holds a StatusTable, so this cast
		// succeeds.
		this.listener = new StatusTableResetListener((StatusTable) statusTable);
	}

	/**
	 * Pushes Font through to all the UI component in the panel
	 */
	public void setFont(Font font) {				// override
		super.setFont(font);
		// Swing can call setFont from the inherited constructor before the component fields exist,
		// hence the null check.
		if (this.titleLabel != null) {
			this.titleLabel.setFont(font);
			statusTable.setFont(font);
		}
	}

	public void setScrollpaneBorder(Border border) {
		statusTableScrollPane.setBorder(border);
	}

	/**
	 * Prevent the layout from being changed
	 * @param mgr is the layout manager
	 */	
	public void setLayout(LayoutManager mgr) {		// override
		// Only layout calls made before construction finishes take effect, so the BorderLayout set
		// in initComponents stays in place.
		if (this.listener == null) {
			super.setLayout(mgr);
		}
	}

	/**
	 * @return True if the title label is visible
	 */
	public boolean isTitleVisible() {
		return this.titleLabel.isVisible();
	}

	/**
	 * Set the visibility of the title label
	 * @param visible - True if the title label should be visible
	 */
	public void setTitleVisible(boolean visible) {
		this.titleLabel.setVisible(visible);
	}

	/**
	 * Assign the Model containing the value intems in the panel
	 * @param model is the source of the values
	 */
	public void setModel(StatusModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
			this.model.removePropertyChangeListener("hintApplicable", applicabilityListerner);
		}
		
		this.model = model;

		if (this.model == null) {
			// An empty DefaultTableModel has zero columns, so preferredWidth below becomes 0 and
			// the table is hidden.
			this.statusTable.setModel(new DefaultTableModel());
			this.titleLabel.setText("- - -");
		} else {
			this.model.addTableModelListener(this);
			this.model.addPropertyChangeListener("hintApplicable", applicabilityListerner);
			this.setVisible(this.model != null && this.model.isApplicable());
			// Setting the model makes the table rebuild its columns through
			// StatusTable.createDefaultColumnsFromModel, so the column count read below belongs to
			// the new model.
			this.statusTable.setModel(this.model);
			this.titleLabel.setText(this.model.getName());
		}

		this.statusTable.setVisible(this.model != null);

		this.preferredWidth = this.statusTable.getColumnModel().getColumnCount() * STATUS_TABLE_COLUMN_WIDTH;

		// Start in fixed-width mode at the table's preferred height; the synthetic resize event
		// then runs correctSize against the parent's width when there is a parent.
		this.fixSize(new Dimension(this.preferredWidth, this.statusTable.getPreferredSize().height));

		this.componentResized(new ComponentEvent(this, ComponentEvent.COMPONENT_RESIZED));

	}

	/**
	 * Handler for Table changes; refreshes the title when the whole table changed.
	 * 
	 * @param evt is the event
	 */
	public void tableChanged(TableModelEvent evt) {
		// A first row of -1 is TableModelEvent.HEADER_ROW, which marks a structure change, so the
		// title is refreshed then and not on plain data updates.
		if ( -1 == evt.getFirstRow()) {
			titleLabel.setText(this.model.getName());
		}
	}

	public void addNotify() {
		super.addNotify();

		if (this.getParent() != null) {
			this.getParent().addComponentListener(this);
			this.getParent().addPropertyChangeListener(StatusView.PROPERTY_SIZE_CHANGE, sizeListerner);

			this.correctSize();
			
			// Reset by double-click is offered only when a CorbaAccess is found for this component
			// and reports write support; otherwise no mouse listener is added.
			Optional.ofNullable(
							ConfigurationUtilities.find(
									this, 
									FrameworkSupport.CorbaAccess.class)).ifPresent(
											access -> {
													commandingSupported = access.isSupported(FrameworkSupport.CorbaIO.Write);
													if (commandingSupported) {
														this.statusTable.addMouseListener(listener);
													}
											});
		}
	}

	public void removeNotify() {
		super.removeNotify();

		if (this.getParent() != null) {
			this.getParent().removeComponentListener(this);
			this.getParent().removePropertyChangeListener(StatusView.PROPERTY_SIZE_CHANGE, sizeListerner);
		}
	}

	public void componentResized(ComponentEvent evt) {
		// correctSize reads the parent's width, so it is skipped while the panel is detached.
		if (evt.getID() == ComponentEvent.COMPONENT_RESIZED && this.getParent() != null) {
			this.correctSize();
		}
	}

	public void componentHidden(ComponentEvent evt) {
		// Do nothing
	}

	public void componentMoved(ComponentEvent evt) {
		// Do nothing
	}

	public void componentShown(ComponentEvent evt) {
		// Do nothing
	}

	@Override
	public String getUnits(StatusItem item) {
		// Cell renderers ask this panel for units, so with no model there are no units to append.
		return this.model == null ? null : model.getUnits(item);
	}

	public StatusModel getModel() {
		return this.model;
	}

	/**
	 * Handles mouse clicks
	 * 
	 */
	private class StatusTableResetListener extends MouseAdapter {
		private final StatusTable table;

		StatusTableResetListener(StatusTable table) {
			this.table = table;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() != 2) {
				return;
			}
			
			Point p = e.getPoint();
			int row = this.table.rowAtPoint(p);
			int col = this.table.columnAtPoint(p);

			// rowAtPoint and columnAtPoint return -1 outside the cells, which is why negative
			// values are rejected.
			if (row < 0 || col < 0) {
				return;
			}
			
			StatusValue value = (StatusValue) this.table.getValueAt(row, col);
			try {
				if (value != null && value.isResetSupported()) {
					value.reset();
				}
			} catch (RemotingException excp) {
				// A failed remote reset is logged and not rethrown, so the click handler ends
				// normally.
				getLogger().log(Level.SEVERE, "An error occurred resetting: " + value.getName(), excp);
			}
		}
	}

	public int getRowHeight() {
		return this.statusTable.getRowHeight();
	}
	public void setRowHeight(int height) {
		this.statusTable.setRowHeight(height);
	}

	/**
	 * Switches the table between a fixed width and a floating width, depending on
	 * whether the parent is wide enough, and re-lays out the enclosing pane.
	 */
	private void correctSize() {
		// Example with preferredWidth 390: a parent 300 wide switches to floating, and a return to
		// 400 restores the fixed size; widths that stay on one side change nothing.
		final int width = this.getParent().getSize().width;

		boolean go = false;

		if (width < this.preferredWidth && !this.floatingSize) {
			// A zero preferred and minimum size lets the grid bag shrink the scroll pane to
			// whatever the parent gives.
			this.fixSize(new Dimension(0, 0));
			go = true;
			this.floatingSize = true;
		} else if (width >= this.preferredWidth && this.floatingSize) {
			this.fixSize(new Dimension(this.preferredWidth, this.statusTable.getPreferredSize().height));
			go = true;
			this.floatingSize = false;
		}

		if (go) {
			this.enclosingPane.removeAll();

			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weighty = 1;
			// Floating mode gives the extra width to the scroll pane; fixed mode gives it to the
			// filler, which keeps the table at preferredWidth.
			if (this.floatingSize)
				gridBagConstraints.weightx = 1;
			this.enclosingPane.add(this.statusTableScrollPane, gridBagConstraints);

			// The reused constraints keep the anchor and weighty of the scroll pane; only weightx
			// is set afresh for the filler.
			gridBagConstraints.weightx = 0;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			if (!this.floatingSize)
				gridBagConstraints.weightx = 1;
			this.enclosingPane.add(this.filler, gridBagConstraints);

			this.enclosingPane.validate();
			this.enclosingPane.doLayout();
		}
	}

	/**
	 * Set the panel size
	 * @param size is the desired size
	 */
	private void fixSize(Dimension size) {
		// Setting the minimum as well stops the grid bag from shrinking the scroll pane below the
		// fixed width.
		this.statusTableScrollPane.setPreferredSize(size);
		this.statusTableScrollPane.setMinimumSize(size);
	}

	/**
	 * This class defines the actual table that will hold the status items.
	 * 
	 */
	private class StatusTable extends JTable {
		private static final long serialVersionUID = 1L;

		private final StatusRenderer stat;
		private final StatusHeaderRenderer hdr = new StatusHeaderRenderer();

		StatusTable() {
			super();

			// This panel serves as the units lookup; the indicator size of 25 matches
			// setRowHeight(40) below, since 40 - 15 = 25.
			this.setDefaultRenderer(StatusValue.class, this.stat = new StatusRenderer(StatusPanel.this, 25));
			this.setSurrendersFocusOnKeystroke(true);
			this.setRowHeight(40);
		}

		public void setFont(Font font) {
			super.setFont(font);
			// JTable's constructor calls setFont and setRowHeight before stat is assigned, so both
			// overrides must tolerate null.
			if (this.stat != null) {
				this.stat.setFont(font);
				this.hdr.setFont(font);
			}
		}

		public void setRowHeight(int rowHeight) {
			super.setRowHeight(rowHeight);
			if (this.stat != null) {
				// Leaves 15 pixels of the row free, clamped at zero: a 20 pixel row gives 5, and a
				// 10 pixel row gives 0.
				int indicatorSize = rowHeight - 15;
				this.stat.setIndiciatorSize(indicatorSize > 0 ? indicatorSize : 0);
			}
		}

		public void createDefaultColumnsFromModel() {
			TableModel m = getModel();
			if (m != null) {
				TableColumnModel cm = getColumnModel();

				// Old columns are removed one at a time, with the shared header renderer detached
				// from each.
				while (cm.getColumnCount() > 0) {
					TableColumn column = cm.getColumn(0);
					column.setHeaderRenderer(null);
					cm.removeColumn(column);
				}

				for (int columnIndex = 0; columnIndex < m.getColumnCount(); columnIndex++) {
					TableColumn column = new TableColumn(columnIndex);
					column.setHeaderRenderer(this.hdr);
					column.setPreferredWidth(STATUS_TABLE_COLUMN_WIDTH);
					addColumn(column);
				}
			}
		}
	}

	private void initComponents() {
		this.setMinimumSize(new java.awt.Dimension(10, 85));
		this.setName("Form"); // NOI18N
		this.setOpaque(false);
		this.setPreferredSize(new java.awt.Dimension(10, 85));
		this.setLayout(new BorderLayout());

		this.titleLabel.setBackground(new Color(153, 204, 255));
		this.titleLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 16)); // NOI18N
		this.titleLabel.setText("Title");
		this.titleLabel.setBorder(BorderFactory.createEtchedBorder());
		this.titleLabel.setName("titleLabel"); // NOI18N
		this.titleLabel.setOpaque(true);
		add(this.titleLabel, BorderLayout.PAGE_START);

		this.enclosingPane.setName("enclosingPane"); // NOI18N
		this.enclosingPane.setOpaque(false);
		this.enclosingPane.setLayout(new GridBagLayout());

		this.statusTableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.statusTableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		this.statusTableScrollPane.setName("statusTableScrollPane"); // NOI18N

		this.statusTable.setName("statusTable"); // NOI18N
		this.statusTableScrollPane.setViewportView(this.statusTable);

		// These constraints match the fixed-width mode that floatingSize starts in: scroll pane
		// weightx 0, filler weightx 1.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 1;
		this.enclosingPane.add(this.statusTableScrollPane, gridBagConstraints);

		this.filler.setName("filler"); // NOI18N
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1;
		this.enclosingPane.add(this.filler, gridBagConstraints);

		add(this.enclosingPane, BorderLayout.CENTER);

	}

	/**
	 * These initializers run before any constructor body, but after the inherited constructor,
	 * which still sees them as null.
	 */
	protected final JPanel enclosingPane = new JPanel();
	protected final JLabel filler = new JLabel();
	protected final JTable statusTable = new StatusTable();
	protected final JScrollPane statusTableScrollPane = new JScrollPane();
	
	protected final JLabel titleLabel = new JLabel();

}
