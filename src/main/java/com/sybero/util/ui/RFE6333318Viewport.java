package com.sybero.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.RepaintManager;

/**
 * This viewport implements RFE that gives a developer a hook to turn off auto
 * scroll for the viewport.
 */
@SuppressWarnings("serial")
public class RFE6333318Viewport extends JViewport {

    private static final long serialVersionUID = -8398991429421434563L;

    public static final String PROPERTY_AUTO_SCROLL = "autoScroll";

    public RFE6333318Viewport() {
        super();
    }

    /**
     * An absent property or false means disabled, so auto scroll is off by default.
     */
    public boolean isAutoScrollEnabled() {
        Boolean b = (Boolean) getClientProperty(PROPERTY_AUTO_SCROLL);
        return ((b != null) && b.booleanValue());
    }

    public void setAutoScrollEnabled(boolean autoScroll) {
        // Stored as a client property, so putClientProperty with PROPERTY_AUTO_SCROLL has the same
        // effect.
        putClientProperty(PROPERTY_AUTO_SCROLL, autoScroll);
    }

    /**
     * Replica of original method from {@link JViewport}, used only when auto
     * scroll is enabled; otherwise no scrolling takes place.
     */
    @Override
    public void scrollRectToVisible(Rectangle rectangle) {

        /* Auto scroll is not enabled by default. */
        if (!isAutoScrollEnabled()) {
            return;
        }

        /* Scroll if there is a view, not just a scrollpane header / footer. */
        Component view = getView();

        if (view == null)
            return;

        /* Make sure view is validated before we scroll to any rects. */

        if (!view.isValid()) {
            // Sizes may be stale until the view is validated, and they are read below.
            validateView();
        }

        /* By default we scroll exactly as asked. */
        int dx1 = positionAdjustment(getWidth(), (int) getViewPosition().getX(), rectangle.width, rectangle.x);
        int dy1 = positionAdjustment(getHeight(), (int) getViewPosition().getY(), rectangle.height, rectangle.y);

        /* If the view is smaller than the viewport along an axis, the position
         * is clamped so that the view remains visible.
         */
        if ((dx1 != 0) || (dy1 != 0)) {

            // dx1 and dy1 are shifts of the content, so the view position moves the opposite way.
            // A value of 0 on both axes means the rectangle is already in view.
            Point p = getViewPosition();
            Dimension view_size = view.getSize();
            int x = p.x;
            int y = p.y;
            Dimension extent_size = getExtentSize();

            p.x -= dx1;
            p.y -= dy1;

            // Clamping relies on valid sizes and is skipped if validation did not take effect.
            if (view.isValid()) {

                if (getParent().getComponentOrientation().isLeftToRight()) {

                    // Keeps the extent within the view. For example, view 500, extent 200 and p.x
                    // 400 become 300.
                    if ((p.x + extent_size.width) > view_size.width) {
                        p.x = Math.max(0, view_size.width - extent_size.width);
                    } else if (p.x < 0) {
                        p.x = 0;
                    }

                } else {
                    // the normal origin is at the upper left so, when
                    // scrolling right-to-left, the scrollable's rect.x
                    // may need to be negative
                    if (extent_size.width > view_size.width) {
                        // A view narrower than the extent gets a negative x, e.g. 150 - 200 = -50,
                        // which aligns it to the right.
                        p.x = view_size.width - extent_size.width;
                    } else {
                        p.x = Math.max(0, Math.min(view_size.width
                                - extent_size.width, p.x));
                    }
                }

                if ((p.y + extent_size.height) > view_size.height) {
                    p.y = Math.max(0, view_size.height - extent_size.height);
                } else if (p.y < 0) {
                    p.y = 0;
                }

            }

            /* Set the new position (these subclass methods will fire
             * a single state change event).
             */
            if (p.x != x || p.y != y) {
                setViewPosition(p);
                scrollUnderway = false; // no further events would come to reset this flag
            }
            
        }
    }
    
    /**
     * Validate the view and remove any invalid components found.
     * <p>
     * Finds the nearest validate root ancestor and, if it lies inside a
     * window, validates it and removes it from the repaint manager's list
     * of invalid components.
     */
    private void validateView() {

        // Stops inside a CellRendererPane, and validates only when the validate root sits inside a
        // Window.
        Component view = null;
        for (Component c = this; c != null; c = c.getParent()) {

            if (c instanceof CellRendererPane) {
                return;
            }

            if (c instanceof JComponent && ((JComponent) c).isValidateRoot()) {
                view = c;
                break;
            }
        }

        if (view == null) {
            return;
        }

        Container root = null;
        for (Component c = view; c != null; c = c.getParent()) {
            if (c instanceof Window) {
                root = (Container) c;
                break;
            }
        }

        if (root == null) {
            return;
        }

        view.validate();
        RepaintManager rm = RepaintManager.currentManager(this);
        if (rm != null) {
            // The view is a JComponent here, because only such a component is chosen as the
            // validate root above.
            rm.removeInvalidComponent((JComponent) view);
        }
    }

    /*
     * Determines the position of for the scroll methods above.
     */
    private int positionAdjustment(int extent, int viewPosition, int vSize,
            int rectPosition) {

        // Returns how far the content must shift to show the rectangle. For example, with extent
        // 100, view position 0, rect x 150 and width 20, this gives -150 + (100 - 20) = -70. The
        // view position becomes 70 and the rectangle ends at the right edge.
        if (rectPosition >= 0 && vSize + rectPosition <= extent) {
            return 0;
        } else if (rectPosition + vSize < 0) {
            // The rectangle lies wholly before the visible area.
            return -rectPosition;
        } else {
            if (rectPosition <= 0 && vSize + rectPosition >= extent) {
                return 0;
            } else if (rectPosition > 0 && vSize <= extent) {
                return -rectPosition + (extent - vSize);
            } else if (rectPosition >= 0 && vSize >= extent) {
                return -rectPosition;
            } else if (rectPosition <= 0 && vSize <= extent) {
                return -rectPosition;
            } else if (rectPosition < 0 && vSize >= extent) {
                return -rectPosition + (extent - vSize);
            } else {
                return 0;
            }
        }
    }

    /**
     * JScrollPane calls createViewport while it is being constructed, so the pane uses this
     * viewport from the start.
     */
    public static JScrollPane createPane() {
        return new JScrollPane() {

            private static final long serialVersionUID = 1L;

            @Override
            protected JViewport createViewport() {
                
                return new RFE6333318Viewport();
            }

        };
    }

    public static JScrollPane createPane(final Component view) {
        return new JScrollPane(view) {

            private static final long serialVersionUID = 1L;

            @Override
            protected JViewport createViewport() {
               
                return new RFE6333318Viewport();
            }

        };
    }
    
}
