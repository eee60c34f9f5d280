/*
 * A header cell renderer that stacks the column name above a tri-state checkbox. For each header
 * cell the table calls getTableCellRendererComponent, which copies the header's colors and the
 * table's font, then sets the label from the column name and the checkbox from the TriState header
 * value. The checkbox is shown only for Boolean columns. One panel instance serves every column,
 * so all of its state is overwritten on each call.
 */
package com.sybero.desktop.ui.table;

import com.sybero.util.ComponentUtils;
import com.sybero.util.tree.check.TristateCheckBox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class TristatePanelHeaderCellRenderer extends JPanel implements TableCellRenderer {

	private final JLabel text;
	private final Box.Filler fill;
	private final TristateCheckBox checkbox;
	/**
	 * -1 until the first render; after that, the index of the most recently rendered header
	 * column.
	 */
	private int lastColumn = -1;

	public TristatePanelHeaderCellRenderer() {
		this.text = new JLabel();
		this.checkbox = new TristateCheckBox();

		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		/** place the label */
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy = 0;
		constraints.gridx = 0;
		this.add(text, constraints);

		/** place the checkbox */
		constraints.gridy++;
		this.add(checkbox, constraints);

		/** place a fill-component sized like the checkbox in the same cell */
		fill = new ComponentUtils.Fill(checkbox.getPreferredSize());
		// The fill shares the checkbox's grid cell at the checkbox's preferred size. When the
		// checkbox is hidden for a non-Boolean column, the fill keeps the second row's height, so
		// all header cells stay the same height.
		this.add(fill, constraints);

		/** set tip text */
		setToolTipText("Click to select/deslect all");
		checkbox.setOpaque(false);

		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// The text null check is needed because JPanel's constructor can call setForeground and
		// setFont before these fields are assigned.
		if (text != null) {
			text.setForeground(fg);
			checkbox.setForeground(fg);
		}
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		if (text != null) {
			text.setFont(f);
			checkbox.setFont(f);
		}
	}

	public int getLastColumn() {
		return lastColumn;
	}

	// implements javax.swing.table.TableCellRenderer
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader th = table.getTableHeader();
		setForeground(th.getForeground());
		setBackground(th.getBackground());
		setFont(table.getFont());

		String columnValue = table.getColumnName(column);

		text.setText(columnValue);

		TriState state = ((TriState) value);
		// value must be a TriState. Partial passes null to the checkbox, while True and False pass
		// their Boolean.
		checkbox.setState(state.get());

		Class columnClass = table.getColumnClass(column);
		// Boolean is final, so only columns whose class is exactly Boolean show the checkbox.
		checkbox.setVisible(Boolean.class.isAssignableFrom(columnClass));

		lastColumn = column;
		return this;
	}

}
