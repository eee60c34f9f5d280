/*
 * Draws each cell it renders as an HTML link with one fixed text, and handles mouse events for a
 * table's link columns. Columns count as link columns when the table reports LinkCell as their
 * column class. Events arrive only after this object is added to the table from getTable as a
 * mouse and mouse-motion listener. On a click in such a column it builds a
 * ButtonTableCell.CellEvent for the row and column and passes it to each registered ActionListener
 * in the order they were added.
 */
package com.sybero.util.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class LinkCell extends DefaultTableCellRenderer
        implements MouseMotionListener, MouseListener {

    private final List<ActionListener> listeners;
    private final String link;

    protected abstract JTable getTable();

    public LinkCell(String link) {
        super();

        listeners = new ArrayList<>();
        this.link = link;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        // Only the first matching entry is removed, so a listener added twice stays registered
        // once.
        listeners.remove(l);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The cell value is ignored, so every row shows the same link text. Clicks come through
        // the mouse listener, not through the anchor.
        return super.getTableCellRendererComponent(table,
                "<html><a href=\".\">" + link + "</a>", isSelected, hasFocus, row, column);
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        // NOP
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point   pt = e.getPoint();
        JTable  tbl = getTable();
        int     col = tbl.columnAtPoint(pt);
        Cursor  cur;

        // columnAtPoint gives -1 outside every column, and the cursor then stays as it was.
        if (col >= 0) {
            cur = tbl.getColumnClass(col) == LinkCell.class
                    ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                    : Cursor.getDefaultCursor();

            if (this.getCursor() != cur) {
                tbl.setCursor(cur);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // Fire an ActionEvent for each listener for the cell.
        // If clicked cell is not of LinkCell just return.
        Point  pt  = e.getPoint();
        JTable tbl = getTable();
        int    col = tbl.columnAtPoint(pt);
        int    row = tbl.rowAtPoint(pt);

        // A click outside any row or column, or on another column class, fires nothing. Row and
        // column are view indices.
        if (col >= 0 && row >= 0 && tbl.getColumnClass(col) == LinkCell.class) {
            ButtonTableCell.CellEvent evt = new ButtonTableCell.CellEvent(row, col, new ActionEvent(tbl, 0, "click"));

            for (ActionListener l : listeners) {
                l.actionPerformed(evt);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

        // NOP
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        // NOP
    }

    @Override
    public void mouseEntered(MouseEvent e) {

        // NOP
    }

    @Override
    public void mouseExited(MouseEvent e) {

        // NOP
    }
}
