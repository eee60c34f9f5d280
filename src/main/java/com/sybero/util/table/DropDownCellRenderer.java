/*
 * A table cell renderer drawn as one reused panel holding a text label and, on its east side, a
 * label that paints a down arrow. Each getTableCellRendererComponent call resets the arrow's
 * visibility, the colours, font, border and text for that cell and returns the panel itself.
 * Colours set through the public setters are remembered as the unselected colours, while rendering
 * uses the superclass setters so those remembered values survive. The nested
 * UncDropDownCellRenderer formats NaUNC values and can flag values not found through its provider
 * with a tooltip and a painted warning icon.
 */
package com.sybero.util.table;

import com.sybero.config2.properties.PropertyLabel;
import com.sybero.unc.NaUNC;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.unc.beans.NaUNCSelector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.text.Format;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

public class DropDownCellRenderer extends JPanel implements TableCellRenderer {
    protected final JLabel label = new JLabel();
    protected final JLabel iconLabel = new DropDownArrow();
    public static final Border SAFE_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    public static final Border DEFAULT_NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    /**
     * Shared by all instances and set to DEFAULT_NO_FOCUS_BORDER in the static block below.
     */
    protected static Border noFocusBorder;
    /**
     * Colours given through setForeground and setBackground; null means the table's own colours
     * are used for unselected cells.
     */
    private Color unselectedForeground;
    private Color unselectedBackground;
    private boolean showingDropIcon;
    private boolean showingNonEditableDropIcon;
    private Format format;
    
    public DropDownCellRenderer() {
    	this.showingDropIcon = true;
    	this.showingNonEditableDropIcon = true;
        this.format = null;
        this.setLayout(new BorderLayout());
        this.setOpaque(true);
        this.setBorder(this.getNoFocusBorder());
        this.setName("Table.cellRenderer");
        this.add(this.label, "Center");
        this.add(this.iconLabel, "East");
    }
    
    
    public Format getFormat() {
        return this.format;
    }
    
    public void setFormat(final Format format) {
        this.format = format;
    }
    
    public int getHorizontalAlignment() {
        return this.label.getHorizontalAlignment();
    }
    
    public void setHorizontalAlignment(final int alignment) {
        this.label.setHorizontalAlignment(alignment);
    }
    
    /**
     * With a security manager present, the look-and-feel border is used if defined, else
     * SAFE_NO_FOCUS_BORDER. Without one, the look-and-feel border wins while noFocusBorder is null
     * or still the default. Otherwise noFocusBorder is returned.
     */
    private Border getNoFocusBorder() {
        final Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (System.getSecurityManager() != null) {
            if (border != null) {
                return border;
            }
            return DropDownCellRenderer.SAFE_NO_FOCUS_BORDER;
        }
        else if (border != null && (DropDownCellRenderer.noFocusBorder == null || DropDownCellRenderer.noFocusBorder == DropDownCellRenderer.DEFAULT_NO_FOCUS_BORDER)) {
            return border;
        }
        return DropDownCellRenderer.noFocusBorder;
    }
    
    @Override
    public void setForeground(final Color c) {
        super.setForeground(c);
        this.unselectedForeground = c;
    }
    
    @Override
    public void setBackground(final Color c) {
        super.setBackground(c);
        this.unselectedBackground = c;
    }
    
    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // The panel's constructor can set a font before field initializers run, when label is
        // still null.
        if (this.label != null) {
            this.label.setFont(font);
        }
    }
    
    public boolean isShowingNonEditableDropIcon() {
        return this.showingNonEditableDropIcon;
    }
    
    public void setShowingNonEditableDropIcon(final boolean showingNonEditableDropIcon) {
        this.showingNonEditableDropIcon = showingNonEditableDropIcon;
    }
    
    public boolean isShowingDropIcon() {
        return this.showingDropIcon;
    }
    
    public void setShowingDropIcon(final boolean showingDropIcon) {
        // Stores the flag and shows or hides the arrow at once; each render recomputes visibility
        // from this flag anyway.
        this.iconLabel.setVisible(this.showingDropIcon = showingDropIcon);
    }
    
    @Override
    public void updateUI() {
        super.updateUI();
        // Clears the remembered colours after a look-and-feel change, so table colours apply until
        // new ones are set.
        this.setForeground(null);
        this.setBackground(null);
    }
    
    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, boolean isSelected, final boolean hasFocus, final int row, final int column) {
        final boolean isEditable = table.isCellEditable(row, column);
        boolean isShowing = this.isShowingDropIcon();
        // Example: with showingDropIcon true, a non-editable cell and showingNonEditableDropIcon
        // false, the arrow is hidden; an editable cell always shows it when showingDropIcon is
        // true.
        isShowing &= (isEditable || (!isEditable && this.isShowingNonEditableDropIcon()));
        this.iconLabel.setVisible(isShowing);
        Color fg = null;
        Color bg = null;
        final JTable.DropLocation dropLocation = table.getDropLocation();
        // Only a drop onto this exact cell, not an insert between rows or columns, is highlighted,
        // and it is drawn as selected.
        if (dropLocation != null && !dropLocation.isInsertRow() && !dropLocation.isInsertColumn() && dropLocation.getRow() == row && dropLocation.getColumn() == column) {
            fg = UIManager.getColor("Table.dropCellForeground");
            bg = UIManager.getColor("Table.dropCellBackground");
            isSelected = true;
        }
        if (isSelected) {
            // Superclass setters are used so unselectedForeground and unselectedBackground keep
            // the caller's colours.
            super.setForeground((fg == null) ? table.getSelectionForeground() : fg);
            super.setBackground((bg == null) ? table.getSelectionBackground() : bg);
        }
        else {
            Color background = (this.unselectedBackground != null) ? this.unselectedBackground : table.getBackground();
            // The alternate row colour applies only when no explicit colour is set or the colour
            // comes from the look and feel, and only on even rows 0, 2, 4 and so on.
            if (background == null || background instanceof UIResource) {
                final Color alternateColor = UIManager.getColor("Table.alternateRowColor");
                if (alternateColor != null && row % 2 == 0) {
                    background = alternateColor;
                }
            }
            super.setForeground((this.unselectedForeground != null) ? this.unselectedForeground : table.getForeground());
            super.setBackground(background);
        }
        this.setFont(table.getFont());
        if (hasFocus) {
            Border border = null;
            if (isSelected) {
                border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
            }
            if (border == null) {
                border = UIManager.getBorder("Table.focusCellHighlightBorder");
            }
            this.setBorder(border);
            // A focused cell that is editable but not selected may take the look and feel's focus
            // colours over the ones chosen above.
            if (!isSelected && table.isCellEditable(row, column)) {
                Color col;
                if ((col = UIManager.getColor("Table.focusCellForeground")) != null) {
                    super.setForeground(col);
                }
                if ((col = UIManager.getColor("Table.focusCellBackground")) != null) {
                    super.setBackground(col);
                }
            }
        }
        else {
            this.setBorder(this.getNoFocusBorder());
        }
        this.setValue(value);
        return this;
    }
    
    protected void setValue(final Object value) {
        final Format f = this.getFormat();
        // Without a Format, null shows as an empty string and anything else as its toString; with
        // one, the Format decides the text.
        final String text = (f == null) ? ((value == null) ? "" : value.toString()) : f.format(value);
        this.label.setText(text);
    }
    
    static {
        DropDownCellRenderer.noFocusBorder = DropDownCellRenderer.DEFAULT_NO_FOCUS_BORDER;
    }
    
    public static class DropDownArrow extends JLabel {
        public static final int DEFAULT_POPUP_BUTTON_WIDTH = 22;
        
        public DropDownArrow() {
            // Fixes the width at 22 pixels; the height of 0 lets the layout stretch it to the row
            // height.
            this.setPreferredSize(new Dimension(DEFAULT_POPUP_BUTTON_WIDTH, 0));
        }
        
        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            final Graphics2D g2d = (Graphics2D)g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Polygon p = new Polygon();
            final int buttonWidth = DEFAULT_POPUP_BUTTON_WIDTH;
            final int w = this.getWidth();
            final int h = this.getHeight();
            final int iconWidth = this.getIconWidth();
            final int iconHeight = this.getIconHeight();
            // The arrow is centred in the rightmost 22 pixels: for a 22 by 20 label, x1 is 0 + (22
            // - 10) / 2 = 6 and y1 is 10 - 5 / 2 = 8, giving the triangle (6,8), (16,8), (11,13).
            final int x1 = w - buttonWidth + (buttonWidth - iconWidth) / 2;
            final int y1 = h / 2 - iconHeight / 2;
            p.addPoint(x1, y1);
            p.addPoint(x1 + iconWidth, y1);
            p.addPoint(x1 + iconWidth / 2, y1 + iconHeight);
            p.addPoint(x1, y1);
            final Color previous = g.getColor();
            g.setColor(Color.black);
            g.fillPolygon(p);
            g.setColor(previous);
        }
        
        public int getIconHeight() {
            return 5;
        }
        
        public int getIconWidth() {
            return 10;
        }
    }
    
    public static class UncDropDownCellRenderer extends DropDownCellRenderer {
        private static final ImageIcon WARNING_ICON = PropertyLabel.WARNING_ICON;
        private boolean warningEnabled;
        private boolean found;
        private NaUNCSelector.FormatterAdapter adapter;
        private final NaUNC.Provider provider;
        private NaUNC none;
        
        public UncDropDownCellRenderer(final NaUNC.Provider provider) {
            this.warningEnabled = false;
            // Starts true so no warning icon is painted before the first render with warnings
            // enabled.
            this.found = true;
            this.adapter = null;
            this.none = NaUNC.NONE;
            this.provider = provider;
            this.setFormat(new NaUNC.NaUNCFriendlyFormat(this.provider));
        }
        
        public boolean isWarningEnabled() {
            return this.warningEnabled;
        }
        
        public void setWarningEnabled(final boolean warningEnabled) {
            this.warningEnabled = warningEnabled;
        }
        
        @Override
        public void setFormat(final Format format) {
            super.setFormat(format);
            // The lookup adapter is rebuilt from every new Format so matching uses the same format
            // as display.
            this.adapter = new NaUNCSelector.FormatterAdapter(format);
        }
       
        public NaUNC getNone() {
            return this.none;
        }
        
        public void setNone(final NaUNC none) {
            this.none = none;
        }
        
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Values in this column must be NaUNC or null; any other type fails this cast.
            final NaUNC u = (NaUNC)value;
            if (this.adapter == null) {
                this.adapter = new NaUNCSelector.FormatterAdapter(this.getFormat());
            }
            if (u == null) {
                this.setToolTipText(null);
            }
            else if (this.isWarningEnabled()) {
                // The none value and templated values count as present without searching; other
                // values are looked up in the provider's current list through the adapter.
                this.found = (u.equals(this.getNone()) || NaUNCManager.isTemplated(u, this.provider));
                if (!this.found) {
                    final List<NaUNC> uncs = this.provider.getUNCList();
                    this.found = (NaUNCManager.find(u, this.adapter, uncs) != null);
                }
                this.setToolTipText(this.found ? null : (value.toString() + " not currently present in current UNC listings."));
            }
            else {
                this.setToolTipText(null);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        
        @Override
        protected void paintComponent(final Graphics g) {
            super.paintComponent(g);
            if (!this.found && this.isWarningEnabled()) {
                final Graphics2D g2d = (Graphics2D)g;
                final int pw = this.getWidth();
                // The icon sits 20 pixels in from the right edge when the arrow is visible, so it
                // stays left of the arrow, and 2 pixels in otherwise; it is always drawn 2 pixels
                // from the top.
                int iconGap = this.iconLabel.isVisible() ? 20 : 2;
                g2d.drawImage(UncDropDownCellRenderer.WARNING_ICON.getImage(), pw - UncDropDownCellRenderer.WARNING_ICON.getIconWidth() - iconGap, 2, this);
            }
        }
    }
}
