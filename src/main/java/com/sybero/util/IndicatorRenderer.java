package com.sybero.util;

import com.sybero.util.table.PanelRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.Serializable;

import javax.swing.JLabel;

/**
 * IndicatorRenderer draws an indicator icon label followed by a text label.
 */
public class IndicatorRenderer extends PanelRenderer implements Serializable {

   /**
    * label containing the indicator icon
    */
   protected final JLabel iconLabel;
   /**
    * optional label containing a text
    */
   protected final JLabel textLabel;
   /**
    * the current size of the indicator, used as width and height of the icon
    * label.
    */
   private int indicatorSize;

   /**
    * Creates a new IndicatorRenderer using the default indicator size of 16 *
    * 16.
    */
   public IndicatorRenderer() {
      // Default indicator is 16 by 16.
      this(null, null, 16);
   }

   /**
    * Creates a new IndicatorRenderer using the specified indicator size.
    *
    * @param indicatorSize a size > 0
    */
   public IndicatorRenderer(int indicatorSize) {
      this(null, null, indicatorSize);
   }

   /**
    * Creates a new IndicatorRenderer using the specified indicator size and a
    * tooltip value for the text and icon label.
    *
    * @param indicatorSize a size > 0
    * @param toolTip the tooltip text for icon and text label
    */
   public IndicatorRenderer(int indicatorSize, String toolTip) {
      this(null, toolTip, indicatorSize);
   }

   /**
    * Creates a new IndicatorRenderer using the specified indicator size and the
    * given font as default font for the coresponding indicator label.
    *
    * @param font the default font for the labels.
    * @param indicatorSize the current size for the indicator icon.
    */
   public IndicatorRenderer(Font font, int indicatorSize) {
      this(font, null, indicatorSize);
   }

   /**
    * Creates a new IndicatorRenderer using the specified indicator size and the
    * given font as default font for the coresponding indicator label.
    *
    * @param font the default font for the labels.
    * @param indicatorSize the current size for the indicator icon.
    * @param toolTip the tooltip string
    */
   public IndicatorRenderer(Font font, String toolTip, int indicatorSize) {
      if (font != null) {
         // Calls the superclass directly because the labels do not exist yet.
         super.setFont(font);
      }
      this.indicatorSize = indicatorSize;
      setLayout(new GridBagLayout());
      int size = getIndicatorSize();
      Dimension iconDim = new Dimension(size, size);
      // Called from the constructor. An override runs before the subclass's own fields are
      // initialized.
      iconLabel = createLabel();
      iconLabel.setBackground(new Color(255, 255, 255));
      iconLabel.setFont(getFont());
      // Equal minimum, maximum and preferred sizes hold the icon label at an exact square.
      iconLabel.setMaximumSize(iconDim);
      iconLabel.setMinimumSize(iconDim);
      iconLabel.setPreferredSize(iconDim);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weighty = 1.0D;
      // The icon cell has no horizontal weight, so any extra width goes to the text label.
      add(iconLabel, gridBagConstraints);

      textLabel = new JLabel();
      textLabel.setFont(getFont());
      textLabel.setText("Text");
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0D;
      gridBagConstraints.weighty = 1.0D;
      gridBagConstraints.insets = new Insets(0, 5, 0, 0);
      add(textLabel, gridBagConstraints);
      setBorder(getNoFocusBorder());
      textLabel.setToolTipText(toolTip);
      iconLabel.setToolTipText(toolTip);
   }

   @Override
   public void setFont(Font font) {
      super.setFont(font);
      // setFont may run during superclass construction, before the final labels are assigned.
      if (iconLabel != null) {
         iconLabel.setFont(font);
         textLabel.setFont(font);
      }
   }

   protected JLabel createLabel() {
      return new JLabel();
   }

   /**
    * Returns the size of the indicator used to create and show the icon
    * indicator.
    *
    * @return a size > 0
    */
   public int getIndicatorSize() {
      return indicatorSize;
   }

   /**
    * Sets the new indicator size and resizes the icon label accordingly.
    *
    * @param indicatorSize a size > 0
    */
   public void setIndiciatorSize(int indicatorSize) {
      this.indicatorSize = indicatorSize;
      Dimension size = new Dimension(indicatorSize, indicatorSize);
      iconLabel.setMaximumSize(size);
      iconLabel.setMinimumSize(size);
      iconLabel.setPreferredSize(size);
      validate();
      doLayout();
   }
}
