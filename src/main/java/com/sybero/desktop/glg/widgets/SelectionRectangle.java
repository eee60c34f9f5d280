/*
 * Draws a four-vertex outline around a target GLG object inside a viewport and lets the user
 * resize that target by dragging its edges or corners. updateBounds converts the target's box from
 * screen to world coordinates and places the outline's corners a padding away from it. It then has
 * BoundTracker rebuild screen-space hit strips along each side. getAnchor maps a pointer position
 * to an Anchor using those strips. scaleTarget turns a drag offset for that Anchor into scale
 * factors applied about a fixed point from getResizeAnchor, then notifies listeners with a
 * propertyValue event carrying the target.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.genlogic.GlgPoint;
import com.genlogic.GlgPolygon;
import com.sybero.config2.status.Updatable;
import com.sybero.desktop.glg.GeoPoint;
import com.sybero.desktop.glg.GlgUtils;
import com.sybero.util.PropertySupport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class SelectionRectangle extends GlgPolygon implements PropertyChangeListener, PropertySupport {
    /**
     * Backs the PropertySupport methods; scaleTarget holds the only firePropertyChange call in
     * this class.
     */
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Scratch outputs for ScreenToWorld in updateBounds, reused on every call; they hold the world
     * positions of the target box's p1 and p2.
     */
    private final GlgPoint topLeftRect = new GlgPoint();
    private final GlgPoint btmRightRect = new GlgPoint();
    /**
     * Hit strips used by getAnchor; only updateBounds refreshes them, so they keep their old
     * positions until it runs.
     */
    private final BoundTracker tracker = new BoundTracker();

    /**
     * Queried on each visibility check and bounds update rather than cached; isVisible and
     * setVisible treat an IllegalStateException from it as having no viewport.
     */
    private final Supplier<GlgObject> viewportSupplier;

    /**
     * Object being outlined and resized; setting it to null hides the outline.
     */
    private GlgObject target;

    /**
     * Defaults to a red edge three units wide.
     */
    public SelectionRectangle(Supplier<GlgObject> viewport) {
        this(viewport, Color.red, 3);
    }

    /**
     * Creates the polygon with four vertices; their positions are set later by updateBounds.
     */
    public SelectionRectangle(Supplier<GlgObject> viewportSupplier, Color color, int width) {
        super(4, null);
        this.viewportSupplier = viewportSupplier;

        SetDResource("FillType", 1.0);
        SetDResource("OpenType", 0.0);

        SetGResource("EdgeColor", GeoPoint.ColorPoint.toGlgPoint(color));
        SetDResource("LineWidth", width);
        // Gives the outline the resource name HighlightRectangle.
        SetSResource("Name", "HighlightRectangle");
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only objectBounds changes reposition the outline; every other property name is ignored.
        switch (evt.getPropertyName()) {
            case "objectBounds" -> updateBounds();
            default -> { /* Do nothing */ }
        }
    }

    public GlgObject getTarget() {
        return target;
    }

    /**
     * A non-null target reshapes the outline only while it is shown; when hidden, setVisible(true)
     * recomputes the bounds before adding it.
     */
    public void setTarget(GlgObject newTarget) {
        target = newTarget;
        if (target == null) {
            setVisible(false);
        } else if (isVisible()) {
            updateBounds();
        }
    }

    public double getLineWidth() {
        return GetDResource("LineWidth");
    }

    /**
     * The outline is then repositioned through updateBounds, which does nothing without a viewport
     * and target.
     */
    public void setLineWidth(double width) {
        SetDResource("LineWidth", width);
        updateBounds();
    }

    /**
     * Shown means the current viewport exists and contains this polygon; a supplier throwing
     * IllegalStateException counts as not shown.
     */
    public boolean isVisible() {
        GlgObject viewport = null;
        try { viewport = viewportSupplier.get(); } catch (IllegalStateException ignored) { }
        return viewport != null && viewport.ContainsObject(this);
    }

    public void setVisible(boolean visible) {
        // The XOR skips calls that would not change state, so the polygon is never added twice or
        // deleted while absent. Bounds are updated before adding so the outline appears at the
        // target's current position.
        if (isVisible() ^ visible) {
            try {
                var viewport = viewportSupplier.get();
                if (viewport != null) {
                    if (visible) {
                        updateBounds();
                        viewport.AddObjectToBottom(this);
                    } else {
                        viewport.DeleteObject(this);
                    }
                }
            } catch (IllegalStateException ignored) { }
        }
    }

    /**
     * Fixed point for a resize, built from the target box's p1 and p2. For a box from (10,20) to
     * (110,220), Top gives (110-50, 220) = (60,220) and TopLeft gives p2 = (110,220). Returns null
     * without a viewport or target, which makes scaleTarget do nothing.
     */
    public GlgPoint getResizeAnchor(Anchor anchor) {
        GlgUtils.GlgCursor q = null;

        var viewport = viewportSupplier.get();
        var target = getTarget();
        if (viewport != null && target != null) {
            var box = target.GetBox();
            var p1 = box.p1;
            var p2 = box.p2;
            switch (anchor) {
                case Top -> q = new GlgUtils.GlgCursor((p2.x - ((p2.x - p1.x)/2)), p2.y);
                case Bottom -> q = new GlgUtils.GlgCursor((p2.x - ((p2.x - p1.x)/2)), p1.y);
                case Left -> q = new GlgUtils.GlgCursor(p2.x, (p2.y - ((p2.y - p1.y)/2)));
                case Right -> q = new GlgUtils.GlgCursor(p1.x, (p2.y - ((p2.y - p1.y)/2)));
                case BottomLeft -> q = new GlgUtils.GlgCursor(p2.x, p1.y);
                case BottomRight -> q =  new GlgUtils.GlgCursor(p1);
                case TopLeft -> q = new GlgUtils.GlgCursor(p2);
                case TopRight -> q = new GlgUtils.GlgCursor(p1.x, p2.y);
            }
        }

        return q;
    }

    /**
     * Uses the event's pixel position, compared directly with the screen-space strips.
     */
    public Anchor getAnchor(MouseEvent event) {
        return getAnchor(event.getX(), event.getY());
    }

    public Anchor getAnchor(GlgPoint p) {
        return getAnchor(p.x, p.y);
    }

    /**
     * The result reflects the strips built by the last updateBounds.
     */
    public Anchor getAnchor(double x, double y) {
        return tracker.getAnchor(x, y);
    }

    /**
     * Corner anchors combine a vertical and a horizontal Scalar, each applied as a separate
     * ScaleObject call about the same resize point, computed once beforehand. Scalars of 1 on both
     * axes are skipped, and if none remain nothing is updated or fired. Otherwise updatable is
     * told first, then the outline follows the new size, then listeners get propertyValue with a
     * null old value, so the event is always delivered.
     */
    public void scaleTarget(Anchor anchor, GlgPoint dragOffset, Updatable updatable) {
        if (anchor != null) {
            var isUpdated = false;
            var resizeAnchor = getResizeAnchor(anchor);
            if (resizeAnchor != null) {
                var target = getTarget();
                // Width and height feed the ratio of drag to size in the direction helpers.
                var r2d = GlgUtils.getBounds(target);
                var width = r2d.getWidth();
                var height = r2d.getHeight();
                var scalars = new LinkedList<Scalar>();
                switch (anchor) {
                    case Top -> scalars.add(top(r2d, anchor, dragOffset, height));
                    case Bottom -> scalars.add(bottom(r2d, anchor, dragOffset, height));
                    case Left -> scalars.add(left(r2d, anchor, dragOffset, width));
                    case Right -> scalars.add(right(r2d, anchor, dragOffset, width));
                    case BottomLeft -> scalars.addAll(List.of(bottom(r2d, anchor, dragOffset, height), left(r2d, anchor, dragOffset, width)));
                    case BottomRight -> scalars.addAll(List.of(bottom(r2d, anchor, dragOffset, height), right(r2d, anchor, dragOffset, width)));
                    case TopLeft -> scalars.addAll(List.of(top(r2d, anchor, dragOffset, height), left(r2d, anchor, dragOffset, width)));
                    case TopRight -> scalars.addAll(List.of(top(r2d, anchor, dragOffset, height), right(r2d, anchor, dragOffset, width)));
                }

                for (var s : scalars) {
                    if (s.isEnabled()) {
                        isUpdated = true;
                        target.ScaleObject(0, resizeAnchor, s.xScale, s.yScale, 1.0);
                    }
                }
                if (isUpdated) {
                    updatable.update();
                    updateBounds();
                    support.firePropertyChange("propertyValue", null, target);
                }
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        support.addPropertyChangeListener(property, listener);
    }

    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        support.removePropertyChangeListener(property, listener);
    }

    /**
     * Treats the target box as screen coordinates and converts both corners to world coordinates
     * for the vertices, each shifted by getPadding(). Without a viewport or target, vertices and
     * strips stay unchanged.
     */
    protected void updateBounds() {
        var viewport = viewportSupplier.get();
        var target = getTarget();

        if (viewport != null && target != null) {
            var objBounds = target.GetBox();

            viewport.ScreenToWorld(true, objBounds.p1, topLeftRect);
            viewport.ScreenToWorld(true, objBounds.p2, btmRightRect);

            ((GlgObject) GetElement(0)).SetGResource(null, (topLeftRect.x - getPadding()), (topLeftRect.y + getPadding()), 0);
            ((GlgObject) GetElement(1)).SetGResource(null, (topLeftRect.x - getPadding()), (btmRightRect.y - getPadding()), 0);
            ((GlgObject) GetElement(2)).SetGResource(null, (btmRightRect.x + getPadding()), (btmRightRect.y - getPadding()), 0);
            ((GlgObject) GetElement(3)).SetGResource(null, (btmRightRect.x + getPadding()), (topLeftRect.y + getPadding()), 0);

            // The tracker reads the vertices just written, so it must run after them.
            tracker.update(this::worldToScreen, this);
        }
    }

    /**
     * One value serves two roles: the offset of each vertex from the target box in updateBounds
     * and the depth of each hit strip in BoundTracker. Subclasses can override it.
     */
    protected double getPadding() {
        return 4;
    }

    /**
     * A negative y drag grows the height by the drag's share of it. A positive one shrinks it,
     * floored at 1% and left unchanged when the result would be under one unit. With height 200, a
     * drag of -50 gives yScale 1.25 and +50 gives 0.75. A zero drag, missing target or null resize
     * point returns Scalar.None.
     */
    Scalar top(Rectangle2D.Double r2d, Anchor anchor, GlgPoint dragOffset, double height) {
        Scalar scalar = null;
        if (getTarget() != null && getResizeAnchor(anchor) != null && dragOffset.y != 0) {
            var hDelta = dragOffset.y/height;
            double yScale;
            if (dragOffset.y < 0) {
                yScale = 1 + Math.abs(hDelta);
            } else {
                yScale = Math.max(1-Math.abs(hDelta), 0.01);
                if ((yScale * r2d.height) < 1) {
                    yScale = 1;
                }
            }
            scalar = new Scalar(1, yScale);
        } else {
            scalar = Scalar.None;
        }

        return scalar;
    }

    /**
     * Mirror of top: positive y drags grow the height, and negative ones shrink it with the same
     * floor and one-unit guard.
     */
    Scalar bottom(Rectangle2D.Double r2d, Anchor anchor, GlgPoint dragOffset, double height) {
        var scalar = Scalar.None;
        if (getTarget() != null && getResizeAnchor(anchor) != null && dragOffset.y != 0) {
            var hDelta = dragOffset.y/height;
            double yScale;
            if (dragOffset.y < 0) {
                yScale = Math.max(1-Math.abs(hDelta), 0.01);
                if ((yScale * r2d.height) < 1) {
                    yScale = 1;
                }
            } else {
                yScale = 1 + Math.abs(hDelta);
            }
            scalar = new Scalar(1, yScale);
        }

        return scalar;
    }

    /**
     * Horizontal counterpart of top: with width 80, a drag of -20 gives xScale 1.25 and +20 gives
     * 0.75.
     */
    Scalar left(Rectangle2D.Double r2d, Anchor anchor, GlgPoint dragOffset, double width) {
        var scalar = Scalar.None;
        if (getTarget() != null && getResizeAnchor(anchor) != null && dragOffset.x != 0) {
            var wDelta = dragOffset.x/width;
            double xScale;
            if (dragOffset.x < 0) {
                xScale = 1 + Math.abs(wDelta);
            } else {
                xScale = Math.max(1-Math.abs(wDelta), 0.01);
                if ((xScale * r2d.width) < 1) {
                    xScale = 1;
                }

            }
            scalar = new Scalar(xScale, 1);
        }

        return scalar;
    }

    /**
     * Mirror of left: positive x drags grow the width, and negative ones shrink it.
     */
    Scalar right(Rectangle2D.Double r2d, Anchor anchor, GlgPoint dragOffset, double width) {
        var scalar = Scalar.None;
        if (getTarget() != null && getResizeAnchor(anchor) != null && dragOffset.x != 0) {
            var wDelta = dragOffset.x/width;
            double xScale;
            if (dragOffset.x < 0) {
                xScale = Math.max(1-Math.abs(wDelta), 0.01);
                if ((xScale * r2d.width) < 1) {
                    xScale = 1;
                }
            } else {
                xScale = 1 + Math.abs(wDelta);
            }
            scalar = new Scalar(xScale, 1);
        }

        return scalar;
    }

    /**
     * Passed to BoundTracker.update to turn vertex coordinates into screen coordinates.
     */
    void worldToScreen(GlgPoint p1, GlgPoint p2) {
        var viewport = viewportSupplier.get();
        viewport.WorldToScreen(true, p1, p2);
    }

    void screenToWorld(GlgPoint p1, GlgPoint p2) {
        var viewport = viewportSupplier.get();
        viewport.ScreenToWorld(true, p1, p2);
    }

    /**
     * Reads the point of the element at index; used to fetch this polygon's vertices in the order
     * updateBounds wrote them: top-left, bottom-left, bottom-right, top-right.
     */
    static GlgPoint get(GlgObject target, int index) {
        return ((GlgObject) target.GetElement(index)).GetGResource(null);
    }

    /**
     * Edge or corner a pointer is over, each carrying the matching AWT resize cursor; None maps to
     * the default cursor.
     */
    public enum Anchor {
        None(Cursor.getDefaultCursor()), Left(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR)),
        Right(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)), Top(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)), TopLeft(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR)),
        TopRight(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR)), Bottom(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR)),
        BottomLeft(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)), BottomRight(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));


        private final Cursor cursor;

        Anchor(Cursor cursor) {
            this.cursor = cursor;
        }

        public Cursor getCursor() {
            return cursor;
        }
    }

    static class Scalar {
        final double xScale;
        final double yScale;

        Scalar(double xScale, double yScale) {
            this.xScale = xScale;
            this.yScale = yScale;
        }

        /**
         * False only for the identity 1,1, which scaleTarget uses to skip no-op scalings.
         */
        boolean isEnabled() {
            return xScale != 1 || yScale != 1;
        }

        static final Scalar None = new Scalar(1, 1);
    }

    /**
     * Keeps one screen-space strip per side of the outline, extended 3 pixels past both ends. Each
     * strip reaches from 3 pixels on one side of the line to getPadding() on the other; with
     * padding 4, the top strip spans tl.y-3 to tl.y+4.
     */
    class BoundTracker {
        private final Rectangle2D.Double top = new GlgUtils.Rect();
        private final Rectangle2D.Double bottom = new GlgUtils.Rect();
        private final Rectangle2D.Double left = new GlgUtils.Rect();
        private final Rectangle2D.Double right = new GlgUtils.Rect();

        /**
         * orientation writes the screen point of its first argument into its second; target here
         * is the outline polygon, not the selected object.
         */
        public void update(BiConsumer<GlgPoint, GlgPoint> orientation, GlgObject target) {
            // Get Handle world coordinates
            var tl = SelectionRectangle.get(target, 0);
            var bl = SelectionRectangle.get(target, 1);
            var br = SelectionRectangle.get(target, 2);
            var tr = SelectionRectangle.get(target, 3);

            // Get Handle Screen coordinates
            var tl_screen = new GlgPoint();
            var bl_screen = new GlgPoint();
            var br_screen = new GlgPoint();
            var tr_screen = new GlgPoint();
            orientation.accept(tl, tl_screen);
            orientation.accept(bl, bl_screen);
            orientation.accept(br, br_screen);
            orientation.accept(tr, tr_screen);

            top.setRect(tl_screen.x - 3, tl_screen.y - 3, tr_screen.x - tl_screen.x + 6, getPadding() + 3);
            bottom.setRect(bl_screen.x - 3, bl_screen.y - getPadding() - 3, br_screen.x - bl_screen.x + 6, getPadding() + 3);
            left.setRect(tl_screen.x - 3, tl_screen.y - 3, getPadding() + 6, bl_screen.y - tl_screen.y + 6);
            right.setRect(tr_screen.x - getPadding() - 3, tr_screen.y, getPadding() + 6, br_screen.y - tr_screen.y + 6);
        }

        /**
         * The top and bottom strips are checked before left and right, so a point in the top and
         * right strips yields TopRight. A point lying in both the top and bottom strips resolves
         * as top.
         */
        public Anchor getAnchor(double x, double y) {
            var anchor = Anchor.None;

            Point2D.Double p = new Point2D.Double(x, y);

            var isTop = top.contains(p);
            var isBottom = bottom.contains(p);
            var isLeft = left.contains(p);
            var isRight = right.contains(p);

            if (isTop) {
                anchor = isRight ? Anchor.TopRight : isLeft ? Anchor.TopLeft : Anchor.Top;
            } else if (isBottom) {
                anchor = isRight ? Anchor.BottomRight : isLeft ? Anchor.BottomLeft : Anchor.Bottom;
            } else {
                anchor = isLeft ? Anchor.Left : isRight? Anchor.Right : Anchor.None;
            }

            return anchor;
        }
    }
}
