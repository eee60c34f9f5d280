/*
 * Lets a table column show a clickable button in each cell and report which cell was clicked.
 * Painting uses renderButton, restyled for each cell by decorate; a click goes to editButton,
 * whose action is the delegate built in the constructor. getTableCellEditorComponent records the
 * cell's row and column. On a click, the delegate notifies plain ActionListeners with the raw
 * event, then CellActionListeners with a CellEvent carrying that row and column, and finally stops
 * editing. The appearance setters write to both buttons, while the getters read the edit button
 * only.
 */
package com.sybero.util.table;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ButtonTableCell extends AbstractCellEditor implements
		TableCellRenderer, TableCellEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Listener for clicks that also need the cell position; registered through
	 * addCellActionListener.
	 */
	public static interface CellActionListener extends EventListener {
		public void actionPerformed(CellEvent e);
	}

	/**
	 * ActionEvent copy that adds the row and column of the clicked cell.
	 */
	public static class CellEvent extends ActionEvent {
		private final int row;
		private final int column;

		/**
		 * Only the forwarded event's source, id and action command are copied; its modifiers and
		 * timestamp are not passed on.
		 */
		public CellEvent(int row, int column, ActionEvent forward) {
			super(forward.getSource(), forward.getID(), forward
					.getActionCommand());
			this.row = row;
			this.column = column;
		}

		public int getColumn() {
			return column;
		}

		public int getRow() {
			return row;
		}

	}

	protected final JButton renderButton;
	protected final JButton editButton;
	/**
	 * Returned instead of the button for cells whose value is Boolean false.
	 */
	private final JLabel blank = new JLabel();
	/**
	 * Raw lists: listeners holds ActionListener and cellListeners holds CellActionListener, cast
	 * on use. Duplicates are kept, so a listener added twice is called twice, in add order.
	 */
	private final List listeners = new ArrayList();
	private final List cellListeners = new ArrayList();
	private final Action delegate;
	/**
	 * Row and column of the cell last handed to the editor; both stay -1 until
	 * getTableCellEditorComponent has run.
	 */
	private int editRow = -1;
	private int editColumn = -1;
	/**
	 * Editor value; empty for null or Boolean cells.
	 */
	private String text;

	public ButtonTableCell() {
		super();
		// Runs on an edit-button click: plain listeners first, then cell listeners, then editing
		// stops. The row and column come from the last getTableCellEditorComponent call, so that
		// call must come before the click.
		this.delegate = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				for (Iterator iter = ButtonTableCell.this.listeners.iterator(); iter
						.hasNext();) {
					ActionListener element = (ActionListener) iter.next();
					element.actionPerformed(evt);
				}
				
				CellEvent ev = new CellEvent(ButtonTableCell.this.editRow,
						ButtonTableCell.this.editColumn, evt);

				
				for (Iterator iter = ButtonTableCell.this.cellListeners
						.iterator(); iter.hasNext();) {
					CellActionListener element = (CellActionListener) iter
							.next();
					element.actionPerformed(ev);
				}
				// Ends editing only after all listeners have run; the table then takes
				// getCellEditorValue and removes the editor button.
				fireEditingStopped();
			}
		};
		this.renderButton = new JButton();
		// Only the edit button carries the action; renderButton is only painted and never receives
		// clicks.
		this.editButton = new JButton(this.delegate);
		this.editButton.setFocusPainted(false);
		this.editButton.setOpaque(false);
		this.renderButton.setOpaque(false);
		// A single zero Insets object is shared by both buttons so the text can use the whole
		// cell.
		final Insets noInset = new Insets(0, 0, 0, 0);
		this.editButton.setMargin(noInset);
		this.renderButton.setMargin(noInset);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		decorate(this.renderButton, table, isSelected, hasFocus, row, column);

		// A Boolean value decides whether the button is shown or a blank label
		boolean sel = true;
		String txt;
		// Only the exact class Boolean counts. For example, "Run" gives a visible button labelled
		// Run, null gives an unlabelled button, Boolean.TRUE gives an unlabelled button and
		// Boolean.FALSE gives the blank label.
		if ((value == null) || (value.getClass() != Boolean.class)) {
			txt = (value == null) ? "" : value.toString();
		} else {
			sel = ((Boolean) value).booleanValue();
			txt = "";
		}
		this.renderButton.setText(txt);
		// blank is returned only in the Boolean false case, where the text is always empty; blank
		// is not passed through decorate.
		this.blank.setText(this.renderButton.getText());

		return sel ? this.renderButton : this.blank;
	}

	protected Component decorate(Component c, JTable table, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Focus takes precedence over selection: a focused, selected cell keeps the table's normal
		// foreground and the button background rather than the selection colours.
		if (hasFocus) {
			c.setForeground(table.getForeground());
			c.setBackground(UIManager
					.getColor("Button.background"));
		} else if (isSelected) {
			c.setForeground(table.getSelectionForeground());
			c.setBackground(table.getSelectionBackground());
		} else {
			c.setForeground(table.getForeground());
			c.setBackground(UIManager
					.getColor("Button.background"));
		}
		return c;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// Boolean and null cells are edited with an empty label, so getCellEditorValue returns the
		// empty string for them, not the Boolean.
		this.text = (value == null) || (value.getClass() == Boolean.class) ? ""
				: value.toString();
		// Saved for the CellEvent that the delegate builds on a click.
		this.editRow = row;
		this.editColumn = column;
		this.editButton.setText(this.text);
		return this.editButton;
	}

	/**
	 * JTable passes this text to setValueAt when editing stops, so the value written back is the
	 * string shown on the button.
	 */
	public Object getCellEditorValue() {
		return this.text;
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return this.renderButton.isVisible();
	}

	public void addActionListener(ActionListener l) {
		this.listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		this.listeners.remove(l);
	}

	public void addCellActionListener(CellActionListener l) {
		this.cellListeners.add(l);
	}

	public void removeCellActionListener(CellActionListener l) {
		this.cellListeners.remove(l);
	}

	/**
	 * Each appearance setter applies to both buttons so that the painted button and the clicked
	 * button look alike.
	 */
	public void setSelectedIcon(Icon b) {
		this.editButton.setSelectedIcon(b);
		this.renderButton.setSelectedIcon(b);
	}

	public void setRolloverSelectedIcon(Icon b) {
		this.editButton.setRolloverSelectedIcon(b);
		this.renderButton.setRolloverSelectedIcon(b);
	}

	public void setRolloverIcon(Icon b) {
		this.editButton.setRolloverIcon(b);
		this.renderButton.setRolloverIcon(b);
	}

	public void setPressedIcon(Icon b) {
		this.editButton.setPressedIcon(b);
		this.renderButton.setPressedIcon(b);
	}

	public void setIconTextGap(int iconTextGap) {
		this.editButton.setIconTextGap(iconTextGap);
		this.renderButton.setIconTextGap(iconTextGap);
	}

	public void setIcon(Icon b) {
		this.editButton.setIcon(b);
		this.renderButton.setIcon(b);
	}

	public void setDisabledSelectedIcon(Icon b) {
		this.editButton.setDisabledSelectedIcon(b);
		this.renderButton.setDisabledSelectedIcon(b);
	}

	public void setDisabledIcon(Icon b) {
		this.editButton.setDisabledIcon(b);
		this.renderButton.setDisabledIcon(b);
	}

	public void setContentAreaFilled(boolean b) {
		this.editButton.setContentAreaFilled(b);
		this.renderButton.setContentAreaFilled(b);
	}

	public void setBorderPainted(boolean b) {
		this.editButton.setBorderPainted(b);
		this.renderButton.setBorderPainted(b);
	}

	public void setFocusPainted(boolean b) {
		this.editButton.setFocusPainted(b);
		this.renderButton.setFocusPainted(b);
	}

	public void setOpaque(boolean isOpaque) {
		this.editButton.setOpaque(isOpaque);
		this.renderButton.setOpaque(isOpaque);
	}

	/**
	 * The getters read only editButton; it matches renderButton as long as every change goes
	 * through the paired setters.
	 */
	public boolean isOpaque() {
		return this.editButton.isOpaque();
	}

	public boolean isFocusPainted() {
		return this.editButton.isFocusPainted();
	}

	public boolean isContentAreaFilled() {
		return this.editButton.isContentAreaFilled();
	}

	public boolean isBorderPainted() {
		return this.editButton.isBorderPainted();
	}

	/**
	 * Returns the text of the cell last edited, not of the cell last painted.
	 */
	public String getText() {
		return this.editButton.getText();
	}

	public Icon getSelectedIcon() {
		return this.editButton.getSelectedIcon();
	}

	public Icon getRolloverSelectedIcon() {
		return this.editButton.getRolloverSelectedIcon();
	}

	public Icon getRolloverIcon() {
		return this.editButton.getRolloverIcon();
	}

	public Icon getPressedIcon() {
		return this.editButton.getPressedIcon();
	}

	public Insets getMargin() {
		return this.editButton.getMargin();
	}

	public int getIconTextGap() {
		return this.editButton.getIconTextGap();
	}

	public Icon getIcon() {
		return this.editButton.getIcon();
	}

	public Icon getDisabledSelectedIcon() {
		return this.editButton.getDisabledSelectedIcon();
	}

	public Icon getDisabledIcon() {
		return this.editButton.getDisabledIcon();
	}
}
