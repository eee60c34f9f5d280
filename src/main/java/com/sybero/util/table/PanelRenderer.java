package com.sybero.util.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Useful for passing a panel into a the table.
 *
 */
public class PanelRenderer
    extends JPanel
    implements TableCellRenderer
{
    protected static final Border noFocusBorder =
        new EmptyBorder(1, 1, 1, 1);

    protected static final Border SAFE_NO_FOCUS_BORDER =
        new EmptyBorder(1, 1, 1, 1);

    /**
     * These hold the colors passed to setForeground/setBackground. When one is null, rendering
     * falls back to the table's color.
     */
    private Color unselectedForeground;
    private Color unselectedBackground;

    /**
     * If true, the renderer is aware of the AWT repaint / revalidation events.  Typically this means that this
     * renderer is inserted as a JComponent child into another component.
     */
    private boolean awtAware = false;

    public PanelRenderer() {
        super();
        // Unselected cells are painted white until setBackground is called.
        unselectedBackground = new Color(255,255,255);
        super.setBackground(unselectedBackground);
    }

    /**
     * Configures this panel's colors, font and border for the given cell.
     *
     * @param table  the <code>JTable</code>
     * @param value  the value to assign to the cell at
     *			<code>[row, column]</code>
     * @param isSelected true if cell is selected
     * @param hasFocus true if cell has focus
     * @param row  the row of the cell to render
     * @param column the column of the cell to render
     * @return this panel
     */
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column)
    {
        // The super setters are used so selection and focus colors are not recorded as the
        // unselected colors, which the overridden setters would do. A single panel serves every
        // cell, so each call must reset its colors and border.
        if (isSelected)
        {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
        }
        else
        {
            super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
            super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
        }
        setFont(table.getFont());

        if (hasFocus)
        {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            // An editable focused cell takes the focus colors, replacing the selection colors set
            // above.
            if (table.isCellEditable(row, column))
            {
                super.setForeground(UIManager.getColor("Table.focusCellForeground"));
                super.setBackground(UIManager.getColor("Table.focusCellBackground"));
            }
        }
        else
        {
            setBorder(noFocusBorder);
        }

        return this;
    }

    /**
     * Should the renderer be AWT aware?
     *
     * @return True if and only if the renderer is AWT aware.  Usually means that revalidation and
     *         repainting will be processed as normal by AWT.
     */
    public boolean isAwtAware()
    {
        return awtAware;
    }

    /**
     * Change the default AWT related rendering behavior of the renderer.  Typically this means
     * changing the behavior of the renderer from a JTable cell renderer type to that of a actual
     * JComponent child.
     *
     * @param awtAware True if and only if the renderer should be AWT aware.
     */
    public void setAwtAware(boolean awtAware)
    {
        this.awtAware = awtAware;
    }

    /**
     * If we are not AWT aware, we are only opaque when our background differs from that of
     * the opaque component two levels up (typically the table).
     *
     * @return The opacity of the renderer.
     */
    public boolean isOpaque()
    {
        // When the component two levels up (normally the table) is opaque and has the same
        // background, the panel reports itself non-opaque so that background is not filled twice.
        if (isAwtAware())
        {
            return super.isOpaque();
        }
        Color back = getBackground();
        Component p = getParent();

        if (p != null)
        {
            p = p.getParent();
        }
        boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
        return !colorMatch && super.isOpaque();
    }

    /**
     * As a cell stamp the panel is painted by the table, so its own repaint requests are dropped
     * unless it is AWT aware.
     */
    public void repaint(long tm, int x, int y,
                        int width, int height)
    {
        if (isAwtAware())
        {
            super.repaint(tm, x, y, width, height);
        }
    }

    public void repaint(Rectangle r)
    {
        if (isAwtAware())
        {
            super.repaint(r);
        }
    }

    protected void firePropertyChange(String propertyName,
                                      Object oldValue,
                                      Object newValue)
    {
        if (isAwtAware())
        {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
        else
        {
            // When not AWT aware, only "text" changes are passed on; case and surrounding spaces
            // are ignored.
            String tempPropertyName = propertyName.trim();
            if (tempPropertyName.equalsIgnoreCase("text"))
            {
                super.firePropertyChange(propertyName, oldValue, newValue);
            }
        }
    }

    /**
     * Only fires the change when the renderer is AWT aware.
     */
    public void firePropertyChange(String propertyName,
                                   boolean oldValue,
                                   boolean newValue)
    {
        if (isAwtAware())
        {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Returns {@code SAFE_NO_FOCUS_BORDER} when a security manager is
     * installed, otherwise {@code noFocusBorder}.
     */
    protected static Border getNoFocusBorder() {
        if (System.getSecurityManager() != null) {
            return SAFE_NO_FOCUS_BORDER;
        } else {
            return noFocusBorder;
        }
    }

    /**
     * Sets the foreground and remembers it as the unselected foreground.
     *
     * @param foreground The new foreground color.
     */
    public void setForeground(Color foreground)
    {
        // Calling this during rendering would make a selection color stick as the unselected
        // color.
        super.setForeground(foreground);
        this.unselectedForeground = foreground;
    }

    /**
     * Sets the background and remembers it as the unselected background.
     *
     * @param background The new background color.
     */
    public void setBackground(Color background)
    {
        super.setBackground(background);
        this.unselectedBackground = background;
    }

}
