/*
 * Renders table header cells with a fixed light-blue background, gray border, centered bold text
 * and the cell value as the label.
 */
package com.sybero.config2.status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusHeaderRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1l;


    public StatusHeaderRenderer() {
        initComponents();
    }

    /**
     * Selection, focus and position are ignored, and one shared component is returned for every
     * header cell, with a null value shown as empty text.
     */
    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus, 
                                                   final int row,
                                                   final int column) {
        setText(value == null ? "" : value.toString());

        return this;
    }

    /**
     * "Label" is only the initial text; each render call replaces it.
     */
    private void initComponents() {
        setBackground(new Color(153, 204, 255));
        setBorder(BorderFactory.createLineBorder(Color.gray));
        setHorizontalAlignment(SwingConstants.CENTER);
        setText("Label");
        setFont(new Font("Arial", Font.BOLD, 12));
        setName("Form");
    }

}
