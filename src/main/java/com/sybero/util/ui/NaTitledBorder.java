/*
 * Draws a title over a wrapped border, and can give the title an opaque framed background. The
 * border is painted in up to three clipped strips around the title text, so its line does not run
 * through the text. The title is drawn by a single reused JLabel through a CellRendererPane.
 * getBorderInsets and getBaseline use the same spacing and font-metric arithmetic as paintBorder,
 * so layout and baseline match what is painted. The border, font and colour come from the fields
 * when they are set and otherwise from the look and feel's TitledBorder entries. textLoc and label
 * are shared between calls and are rewritten on every paint.
 */
package com.sybero.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * Custom rendered Border class for containers allows rendering of HTML fonts and colors.
 */
public class NaTitledBorder extends javax.swing.border.AbstractBorder {
   private String title;
   
   /**
    * Wrapped border. When null, getBorder falls back to the look and feel's TitledBorder.border.
    */
   private Border border;
   
   private Font titleFont;
   
   private Color foreground;
   
   /**
    * When null the title label is painted transparent and unframed. Otherwise it is opaque, filled
    * with this colour and framed by lb.
    */
   private Color background = null;
   
   /**
    * Frame placed around the title label when a background is set. Its empty title keeps it from
    * adding text of its own.
    */
   private final Border lb = BorderFactory.createTitledBorder("");
   
   /**
    * Reused on each paint. y holds the title baseline and x the left edge of the text.
    */
   private final Point textLoc = new Point();
   
   /**
    * Stamp component. Its text, font, colours and border are reset on each paint, then it is drawn
    * through renderer.
    */
   private final JLabel label = new JLabel();
   
   private final CellRendererPane renderer = new CellRendererPane();
   
   /** Constants **/

   /**
    * Default position
    */
   public static final int DEFAULT_POSITION = 0;

   /**
    * Default justification
    */
   public static final int DEFAULT_JUSTIFICATION = 0;

   
   /** Default space between edge and border **/
   protected static final int EDGE_SPACING = 2;

   /** Default vertical space between text and border **/
   protected static final int TEXT_SPACING = 2;

   /** Default horizontal inset of text that is indented **/
   protected static final int TEXT_INSET_H = 5;

   public NaTitledBorder(String title) {
      this(null, title, null, null);
   }

   /**
    * Any argument may be null. The getters then substitute UIManager values when they are read.
    */
   public NaTitledBorder(Border border, String title, Font titleFont, Color foreground) {
      this.title = title;
      this.border = border;
      this.titleFont = titleFont;
      this.foreground = foreground;
   }

   @Override
   public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
      // Empty-title path: the whole border is painted over the full bounds, without EDGE_SPACING.
      final Border border = getBorder();

      // Don't bother rendering an empty border label
      if ((this.getTitle() == null) || (this.getTitle().isEmpty())) {
         
         if (border != null) {
            border.paintBorder(c, g, x, y, width, height);
         }
         
         return; // nothing to do!
      }

      // The border rectangle sits EDGE_SPACING inside the bounds on every side, so a width of 100
      // becomes 96 starting at x+2.
      Rectangle rect = new Rectangle(x + EDGE_SPACING, y + EDGE_SPACING, width - (EDGE_SPACING * 2), height
            - (EDGE_SPACING * 2));

      Font font = g.getFont();
      Color color = g.getColor();

      g.setFont(getFont(c));

      final JComponent jc = (c instanceof JComponent) ? (JComponent) c : null;
      final FontMetrics fm = g.getFontMetrics();
      final int fontHeight = fm.getHeight();
      final int descent = fm.getDescent();
      final int ascent = fm.getAscent();
      final int strngWidth = fm.stringWidth(this.getTitle());
      Insets borderInsets;
      if (border != null) {
         borderInsets = border.getBorderInsets(c);
      } else {
         borderInsets = new Insets(0, 0, 0, 0);
      }

      // Pushes the border's top edge down by half the ascent. For ascent 12: 12/2 + 2 - 2 = 6.
      final int adjust = Math.max(0, ascent / 2 + EDGE_SPACING - TEXT_SPACING);

      rect.y += adjust;
      rect.height -= adjust;

      // Centres the baseline in the band formed by the border's top inset plus the text height.
      // With y=0, top inset 2, ascent 12 and descent 3: rect.y = 8, so 8 - 3 + 17/2 = 13.
      textLoc.y = rect.y - descent + (borderInsets.top + ascent + descent) / 2;
      textLoc.x = rect.x + TEXT_INSET_H + borderInsets.left;

      if (border != null) {
         // Strips are needed only when the text top lies above the border's top edge. In the
         // example 0 < 8, so the line is cut. Otherwise the border is painted whole.
         if ((rect.y > (textLoc.y - ascent))) {

            Rectangle saveClip = new Rectangle();

            Rectangle clipRect = g.getClipBounds();
            // Later clips narrow clipRect in place, so the original clip is kept here to restore
            // each strip's clip and the final clip.
            saveClip.setBounds(clipRect);

            // paint strip left of text
            clipRect.setBounds(saveClip);
            // One-pixel gap kept clear on each side of the title.
            int appleTextSeparationWidth = 1;
            if (computeIntersection(clipRect, x, y, textLoc.x - appleTextSeparationWidth - x, height)) {
               g.setClip(clipRect);
               border.paintBorder(c, g, rect.x, rect.y, rect.width, rect.height);
            }

            // paint strip right of text
            clipRect.setBounds(saveClip);
            if (computeIntersection(clipRect, textLoc.x + strngWidth + appleTextSeparationWidth, y,
                  x + width - (textLoc.x + strngWidth + appleTextSeparationWidth), height)) {
               g.setClip(clipRect);
               border.paintBorder(c, g, rect.x, rect.y, rect.width, rect.height);
            }

            // paint strip below text
            clipRect.setBounds(saveClip);
            // Below-text strip: the border can still show under the text while the line itself
            // stays hidden behind the text.
            if (computeIntersection(clipRect, textLoc.x - appleTextSeparationWidth, textLoc.y + descent, strngWidth
                  + 2 * appleTextSeparationWidth, y + height - textLoc.y - descent)) {
               g.setClip(clipRect);
               border.paintBorder(c, g, rect.x, rect.y, rect.width, rect.height);
            }

            // restore clipping region
            g.setClip(saveClip);
         } else { // just paint the border
            border.paintBorder(c, g, rect.x, rect.y, rect.width, rect.height);
         }
      }

      g.setColor(getForeground());

      label.setText(getTitle());
      label.setFont(getTitleFont());
      label.setForeground(getForeground());

      // This background is the field value only. It has no look-and-feel fallback.
      final Color bg = getBackground();

      // With a background the label is opaque and framed. Without one it is transparent and
      // unframed.
      if (bg != null) {
         label.setOpaque(true);
         label.setBackground(bg);
         label.setBorder(lb);
      } else {
         label.setForeground(getForeground());
         label.setBorder(null);
         label.setOpaque(false);
      }

      Dimension size = label.getPreferredSize();
      // Height is replaced by font height plus 6, whatever the label's own border asks for.
      size.height = fontHeight + 6;
      renderer.paintComponent(g, label, jc, textLoc.x, textLoc.y - 12, size.width, size.height);

      // Restores the caller's font and colour so later painting on the same Graphics is
      // unaffected.
      g.setFont(font);
      g.setColor(color);
   }

   @Override
   public Insets getBorderInsets(Component c) {
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
   }

   @Override
   public Insets getBorderInsets(Component c, Insets insets) {
      final Border border = getBorder();

      /* Install starting insets necessary given border. */
      if (border != null) {
         // An AbstractBorder fills the given Insets in place. Any other border returns a new
         // Insets, which is copied field by field.
         if  (border instanceof AbstractBorder) {
            ((AbstractBorder) border).getBorderInsets(c, insets);
         } else {
            Insets ins = border.getBorderInsets(c);
            insets.top = ins.top;
            insets.right = ins.right;
            insets.bottom = ins.bottom;
            insets.left = ins.left;
         }
      } else {
         // Only reached when no border was set and the look and feel has no TitledBorder.border.
         insets.bottom = 0;
         insets.right = 0;
         insets.top = 0;
         insets.left = 0;
      }

      /* Compensate for the edge and padding to format nice */
      insets.left += EDGE_SPACING + TEXT_SPACING;
      insets.right += EDGE_SPACING + TEXT_SPACING;
      insets.top += EDGE_SPACING + TEXT_SPACING;
      insets.bottom += EDGE_SPACING + TEXT_SPACING;

      /* Add insets required for the actual text portion. */
      if ((c != null) && (getTitle() != null) && (!getTitle().isEmpty())) {
         int descent = 0;
         int ascent = 16;
         int fontHeight = 16;
         if (c != null) {
            FontMetrics fm = c.getFontMetrics(getFont(c));
            if (fm != null) {
               descent = fm.getDescent();
               ascent = fm.getAscent();
               fontHeight = fm.getHeight();
            }
         }

         insets.top += ascent + descent;
      }

      return insets;
   }

   @Override
   public boolean isBorderOpaque() {
      // False because the strip around the title is left unpainted.
      return false;
   }
   
   public String getTitle() {
      return title;
   }
   
   /**
    * The fallback is looked up on every call and never stored, so the field stays null and
    * look-and-feel changes are picked up. getTitleFont and getForeground work the same way.
    */
   public Border getBorder() {
      Border border = this.border;
      
      if (border == null) {
         border = this.border;
         if (border == null) {
            border = UIManager.getBorder("TitledBorder.border");
         }
      }
      
      return border;
   }
   
   public Font getTitleFont() {
      Font titleFont = this.titleFont;
      
      if (titleFont == null) {
         titleFont = this.titleFont;
         if (titleFont == null) {
            titleFont = UIManager.getFont("TitledBorder.font");
         }
      }
      
      return titleFont;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setBorder(Border border) {
      this.border = border;
   }

   public void setTitleFont(Font titleFont) {
      this.titleFont = titleFont;
   }

   public Color getForeground() {
      Color foreground = this.foreground;
      
      if (foreground == null) {
         foreground = this.foreground;
         if (foreground == null) {
            foreground = UIManager.getColor("TitledBorder.titleColor");
         }
      }
      
      return foreground;
   }

   public void setForeground(Color foreground) {
      this.foreground = foreground;
   }

   public Color getBackground() {
      return background;
   }

   public void setBackground(Color background) {
      this.background = background;
   }

   /**
    * Computes the minimum size of the border: its insets plus the width of the title text.
    * 
    * @return    minimum size required to render the text.
    */
   public Dimension getMinimumSize(Component c) {
      // c must be non-null, because its font metrics are read. The height is just the top plus
      // bottom insets.
      final Insets insets = getBorderInsets(c);
      final Dimension minSize = new Dimension(insets.right + insets.left, insets.top + insets.bottom);
      final String title = this.getTitle();
      final FontMetrics fm = c.getFontMetrics(getFont(c));
      final JComponent jc = (c instanceof JComponent) ? (JComponent) c : null;
      
      minSize.width += fm.stringWidth(title);
      
      return minSize;
   }

   @Override
   public int getBaseline(Component c, int width, int height) {
      if (c == null) {
         throw new NullPointerException("Must supply non-null component");
      }
      if (width < 0) {
         throw new IllegalArgumentException("Width must be >= 0");
      }
      if (height < 0) {
         throw new IllegalArgumentException("Height must be >= 0");
      }

      String string = getTitle();
      
      if (string == null || "".equals(string)) {
         return -1;
      }
      
      /* temp is area remaining when insets are subtracted */
      int temp = height - EDGE_SPACING * 2;

      final Font font = getFont(c);
      final Border border = getBorder();
      Insets insets;
      
      if (border != null) {
         insets = border.getBorderInsets(c);
      } else {
         insets = new Insets(0, 0, 0, 0);
      }

      final FontMetrics fm = c.getFontMetrics(font);
      final int fontHeight = fm.getHeight();
      final int descent = fm.getDescent();
      final int ascent = fm.getAscent();
      final int baseline;
      
      baseline = EDGE_SPACING + Math.max(0, ascent / 2 + EDGE_SPACING - TEXT_SPACING);
      
      return baseline - descent + (insets.top + ascent + descent) / 2;
   }

   @Override
   public Component.BaselineResizeBehavior getBaselineResizeBehavior(Component c) {
      super.getBaselineResizeBehavior(c);

      // getBaseline never uses height, so the baseline stays a fixed distance from the top as the
      // component grows.
      return Component.BaselineResizeBehavior.CONSTANT_ASCENT;
   }

   /**
    * Order of choice: the title font (set or from the look and feel), then the component's font,
    * then plain Dialog at 12 points.
    */
   protected Font getFont(Component c) {
      Font font;

      if ((font = getTitleFont()) != null) {

         return font;

      } else if ((c != null) && ((font = c.getFont()) != null)) {

         return font;

      } else {

         return new Font("Dialog", Font.PLAIN, 12);

      }
   }

   /**
    * Narrows dest in place to its overlap with the given rectangle and reports whether any area is
    * left. For example, dest (0,0,100,50) and rect (10,-5,20,20) give (10,0,20,15) and true.
    */
   private static boolean computeIntersection( Rectangle dest, int rx, int ry, int rw, int rh ){
      
      int x1 = rx;
      int x2 = x1 + rw;
      int y1 = ry;
      int y2 = y1 + rh;
      x1 = Math.max( x1, dest.x );
      x2 = Math.min( x2, dest.x + dest.width );
      y1 = Math.max( y1, dest.y );
      y2 = Math.min( y2, dest.y + dest.height );
      dest.x = x1;
      dest.y = y1;
      dest.width = x2 - x1;
      dest.height = y2 - y1;

      if( (dest.width > 0) && (dest.height > 0) )
         return true;
      
      return false;
   }
}
