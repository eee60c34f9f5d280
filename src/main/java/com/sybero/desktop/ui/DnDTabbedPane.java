/*
 * A tabbed pane whose tabs the user can drag to reorder them, to move them into another pane of
 * the same type, or to drop them outside any pane. A drag gesture on a tab captures an image of it
 * onto a glass pane and starts a drag carrying a TabTransferable. The inner listener then works on
 * both ends of the drag. As drop target it draws an insertion marker, moves the ghost image and
 * moves the tab. As drag source it clears the shared marker and ghost state and handles drops that
 * failed. The fields m_lineRect, m_isDrawRect and dragActive are written by the listener and read
 * by painting and by the other pane's listener.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.resources.ResourceUtils;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class DnDTabbedPane extends JTabbedPane {
    /**
     * Name of the property change fired when tabs move. The pane that loses a tab fires
     * (component, null) and the pane that gains it fires (null, component).
     */
    public static final String PROPERTY_TAB_CHANGE = "propertyTabChange";
    /**
     * Thickness in pixels of the insertion marker, drawn across the tab strip.
     */
    private static final int LINEWIDTH = 3;

    private final DropTarget drop;
    private final DragSource source;
    private final TabDropTargetListener listener;
    /**
     * A single glass pane per tabbed pane, installed into the root pane again at each drag start.
     */
    private final GhostGlassPane s_glassPane = new GhostGlassPane();

    /**
     * The marker bounds, set by the initTarget methods during dragOver and read by paintComponent,
     * which paints them only while m_isDrawRect is true.
     */
    private final Rectangle2D m_lineRect = new Rectangle2D.Double();
    private final Color m_lineColor = new Color(0, 100, 255);
    private boolean m_isDrawRect = false;
    /**
     * When false no tab image is captured, so the glass pane has nothing to paint, and dragOver
     * stops moving it.
     */
    private boolean m_hasGhost = true;
    /**
     * Set just before a drag starts and cleared on both panes by the listener's drop; dragDropEnd
     * removes content only while it is still set.
     */
    private boolean dragActive = false;

    /**
     * The last successful drop event handled, so that a repeated dragDropEnd for the same event is
     * ignored.
     */
    private DragSourceDropEvent last = null;

    public DnDTabbedPane() {
        // The listener is created inline because the final field is also needed as the DropTarget
        // argument; the drop target is registered even in kiosk mode.
        this.drop = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, listener = new TabDropTargetListener(), true);
        setDropTarget(drop);
        this.source = new DragSource();

        // In kiosk mode no gesture recognizer or source listener is installed, so tabs cannot be
        // dragged out of this pane, though it still accepts drops.
        if (!DesktopUtils.isKiosk()) {
            source.addDragSourceListener(listener);
            source.createDefaultDragGestureRecognizer(this,
                    DnDConstants.ACTION_COPY_OR_MOVE,
                    this::dragGestureRecognized);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The marker is painted after the tabs so it lies on top of them.
        if (m_isDrawRect) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(m_lineColor);
            g2.fill(m_lineRect);
        }
    }

    @Override
    public String toString() {
        return getName();
    }


    /**
     * Forwards a drop event to this pane's DropTarget, and from there to the listener.
     */
    public void drop(DropTargetDropEvent event) {
        this.drop.drop(event);
    }

    public void setGhostPainted(boolean hasGhost) {
        this.m_hasGhost = hasGhost;
    }

    public boolean isGhostPainted() {
        return m_hasGhost;
    }

    /**
     * Returns the insertion index for a point, from 0 to the tab count, or -1. Each tab's hit box
     * is shifted back by half its size, so the leading half of tab i yields i and the trailing
     * half yields the next index. Example with top tabs at x=0 and x=100, each 100 wide: the boxes
     * cover -50..50 and 50..150, so x=120 gives 1. The point x=170 falls in the trailing region
     * from 150 to the pane width and gives 2. An empty pane always gives 0.
     */
    public int getTargetTabIndex(Point point) {
        boolean isTB = getTabPlacement() == TOP || getTabPlacement() == BOTTOM;
        int tabNumber = -1;
        if (getTabCount() == 0) {
            tabNumber = 0;
        } else {
            for (int i = 0; i < getTabCount() && tabNumber < 0; i++) {
                Rectangle r = getBoundsAt(i);
                if (isTB) {
                    r.setRect(r.x - r.width / 2, r.y, r.width, r.height);
                } else {
                    r.setRect(r.x, r.y - r.height / 2, r.width, r.height);
                }
                if (r.contains(point)) {
                    tabNumber = i;
                }
            }
            if (tabNumber < 0) {
                Rectangle r = getBoundsAt(getTabCount() - 1);
                if (isTB) {
                    int x1 = r.x + r.width / 2;
                    r.setRect(x1, r.y, getWidth() - x1, r.height);
                } else {
                    int y1 = r.y + r.height / 2;
                    r.setRect(r.x, y1, r.width, getHeight() - y1);
                }
                // The trailing region keeps the row's y-range (or x-range for side tabs), so a
                // point outside it yields -1.
                tabNumber = r.contains(point) ? getTabCount() : -1;
            }
        }
        return tabNumber;
    }

    /**
     * Paints the whole gesture component into an ARGB buffer and crops the dragged tab's bounds
     * out of it. This relies on c being this pane, so that the tab bounds fit its coordinates. The
     * ghost is placed before the pane is shown.
     */
    private void initGlassPane(Component c, Point tabPt, int sourceTabIndex) {
        getRootPane().setGlassPane(s_glassPane);
        if (isGhostPainted()) {
            Rectangle rect = getBoundsAt(sourceTabIndex);
            BufferedImage mozaik = new BufferedImage(c.getWidth(),
                    c.getHeight(), BufferedImage.TYPE_INT_ARGB);
            c.paint(mozaik.getGraphics());
            BufferedImage tabPicture = mozaik.getSubimage(rect.x, rect.y,
                    rect.width, rect.height);
            s_glassPane.setImage(tabPicture);
        }
        s_glassPane.setPoint(buildGhostLocation(tabPt));
        s_glassPane.setVisible(true);
    }

    /**
     * Pins the ghost to the tab strip's outer edge and centres it on the pointer along the strip,
     * then converts the point to glass-pane coordinates. Example for TOP: pointer x=200 and ghost
     * width 80 give x=160 and y=1. With no image both sizes are 0, so the pointer position is used
     * as is.
     */
    private Point buildGhostLocation(Point location) {
        Point pt = new Point(location);
        switch (getTabPlacement()) {
            case TOP:
                pt.y = 1;
                pt.x -= s_glassPane.getGhostWidth() / 2;
                break;
            case BOTTOM:
                pt.x -= s_glassPane.getGhostWidth() / 2;
                pt.y = getHeight() - 1 - s_glassPane.getGhostHeight();
                break;
            case LEFT:
                pt.y -= s_glassPane.getGhostHeight() / 2;
                pt.x = 1;
                break;
            case RIGHT:
                pt.x = getWidth() - 1 - s_glassPane.getGhostWidth();
                pt.y -= s_glassPane.getGhostHeight() / 2;
                break;
            default:
                break;
        }
        return SwingUtilities.convertPoint(this, pt, s_glassPane);
    }

    private void dragGestureRecognized(DragGestureEvent e) {
        Point tabPt = e.getDragOrigin();
        // indexAtLocation returns -1 when the press is not on a tab; no drag starts then.
        int dragTabIndex = indexAtLocation(tabPt.x, tabPt.y);
        if (dragTabIndex < 0) {
            return;
        }
        try {
            initGlassPane(e.getComponent(), e.getDragOrigin(), dragTabIndex);
            Component tabComponent = getComponentAt(dragTabIndex);
            TabTransferable t = new TabTransferable(this, tabComponent, dragTabIndex);
            setDragActive(true);
            Image img = ResourceUtils.tabIcon32.getImage();
            // Offset of the drag cursor image relative to the pointer.
            Point offset = new Point(10, -15);
            e.startDrag(DragSource.DefaultMoveDrop, img, offset, t, listener);
        } catch (RuntimeException ex) {
            // no-op
        }
    }

    boolean isDragActive() {
        return dragActive;
    }

    void setDragActive(boolean dragActive) {
        this.dragActive = dragActive;
    }

    /**
     * One instance serves as both the drop-target listener and the drag-source listener of its
     * pane. The drag-source callbacks therefore only run for drags started from this pane.
     */
    class TabDropTargetListener implements DropTargetListener, DragSourceListener {
        @Override
        public void dragEnter(DropTargetDragEvent event) {
            if (isDragAcceptable(event)) {
                // Accepts with whatever action the user chose (copy or move).
                event.acceptDrag(event.getDropAction());
            } else {
                event.rejectDrag();
            }
        }

        @Override
        public void dragExit(DropTargetEvent event) {
            // Only the flag is cleared; the stale rectangle stays but is no longer painted.
            m_isDrawRect = false;
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
            TabTransferable.getTabTransferData(event)
                    .ifPresent(data -> {
                        // Horizontal tab rows get a vertical marker between tabs, and vertical tab
                        // columns get a horizontal one.
                        if (DnDTabbedPane.this.getTabPlacement() == TOP || DnDTabbedPane.this.getTabPlacement() == BOTTOM) {
                            initTargetLeftRightLine(getTargetTabIndex(event.getLocation()), data);
                        } else {
                            initTargetTopBottomLine(getTargetTabIndex(event.getLocation()), data);
                        }
                    });
            // Repaints even when the transferable is not a tab, so a stale marker is erased.
            repaint();
            if (isGhostPainted()) {
                s_glassPane.setPoint(buildGhostLocation(event.getLocation()));
                s_glassPane.repaint();
            }
        }

        @Override
        public void drop(DropTargetDropEvent event) {
            if (isDropAcceptable(event)) {
                TabTransferable.getTabTransferData(event)
                        .ifPresent(data -> drop(data, DnDTabbedPane.this.getTargetTabIndex(event.getLocation())));
                // The drop is reported complete even if the transfer data could not be read, as
                // long as the drop was acceptable.
                event.dropComplete(true);
            } else {
                event.dropComplete(false);
            }
            m_isDrawRect = false;
            repaint();
        }

        public boolean isDragAcceptable(DropTargetDragEvent e) {
            return TabTransferable.isDragAcceptable(e, data -> {
                // A drag within the same pane needs a valid source index; a tab from another pane
                // is always acceptable here.
                if (DnDTabbedPane.this == data.getTabbedPane()) {
                    return data.getTabIndex() >= 0;
                }
                return true;
            });
        }

        public boolean isDropAcceptable(DropTargetDropEvent e) {
            return TabTransferable.isDropAcceptable(e, data -> {
                if (DnDTabbedPane.this == data.getTabbedPane()) {
                    return data.getTabIndex() >= 0;
                }
                return true;
            });
        }

        /**
         * Sets a vertical marker for insertion index next, or hides it. Within the same pane no
         * marker is shown when next equals the source index or the one after it, since a drop
         * there would not move the tab: dragging tab 2 shows nothing at 2 or 3. Otherwise the line
         * sits on the right edge of tab next-1, or at x=-1 for index 0.
         */
        private void initTargetLeftRightLine(int next, TabTransferable.TabTransferData data) {
            if (next < 0) {
                m_lineRect.setRect(0, 0, 0, 0);
                m_isDrawRect = false;
            } else if (data.getTabbedPane() == DnDTabbedPane.this &&
                    (data.getTabIndex() == next || next - data.getTabIndex() == 1)) {
                m_lineRect.setRect(0, 0, 0, 0);
                m_isDrawRect = false;
            } else if (DnDTabbedPane.this.getTabCount() == 0) {
                DnDTabbedPane.this.m_lineRect.setRect(0, 0, 0, 0);
                DnDTabbedPane.this.m_isDrawRect = false;
            } else if (next == 0) {
                Rectangle r1 = DnDTabbedPane.this.getBoundsAt(0);
                DnDTabbedPane.this.m_lineRect.setRect(-1, r1.y, LINEWIDTH, r1.height);
                DnDTabbedPane.this.m_isDrawRect = true;
            } else if (next == DnDTabbedPane.this.getTabCount()) {
                Rectangle r1 = DnDTabbedPane.this.getBoundsAt(DnDTabbedPane.this.getTabCount() - 1);
                DnDTabbedPane.this.m_lineRect.setRect(r1.x + r1.width - 1, r1.y, LINEWIDTH, r1.height);
                DnDTabbedPane.this.m_isDrawRect = true;
            } else {
                Rectangle r1 = DnDTabbedPane.this.getBoundsAt(next - 1);
                DnDTabbedPane.this.m_lineRect.setRect(r1.x + r1.width - 1, r1.y, LINEWIDTH, r1.height);
                DnDTabbedPane.this.m_isDrawRect = true;
            }
        }

        /**
         * Same rules as initTargetLeftRightLine, with a horizontal line under tab next-1, or at
         * y=-1 above tab 0.
         */
        private void initTargetTopBottomLine(int next, TabTransferable.TabTransferData data) {
            if (next < 0) {
                m_lineRect.setRect(0, 0, 0, 0);
                m_isDrawRect = false;
            } else if (data.getTabbedPane() == DnDTabbedPane.this &&
                    (data.getTabIndex() == next || next - data.getTabIndex() == 1)) {
                m_lineRect.setRect(0, 0, 0, 0);
                m_isDrawRect = false;
            } else if (getTabCount() == 0) {
                m_lineRect.setRect(0, 0, 0, 0);
                m_isDrawRect = false;
            } else if (next == getTabCount()) {
                Rectangle r1 = getBoundsAt(getTabCount() - 1);
                m_lineRect.setRect(r1.x, r1.y + r1.height - 1, r1.width, LINEWIDTH);
                m_isDrawRect = true;
            } else if (next == 0) {
                Rectangle r1 = getBoundsAt(0);
                m_lineRect.setRect(r1.x, -1, r1.width, LINEWIDTH);
                m_isDrawRect = true;
            } else {
                Rectangle r1 = getBoundsAt(next - 1);
                m_lineRect.setRect(r1.x, r1.y + r1.height - 1, r1.width, LINEWIDTH);
                m_isDrawRect = true;
            }
        }

        @Override
        public void dragEnter(DragSourceDragEvent event) {
        }

        @Override
        public void dragExit(DragSourceEvent event) {
            m_lineRect.setRect(0, 0, 0, 0);
            m_isDrawRect = false;
            // The ghost is moved off-screen instead of hidden, so the next dragOver can place it
            // again without showing the pane.
            s_glassPane.setPoint(new Point(-1000, -1000));
            s_glassPane.repaint();
        }

        @Override
        public void dragOver(DragSourceDragEvent event) {
        }

        /**
         * Holds, per thread, the last failed drop event handled, so a repeated callback for it is
         * skipped.
         */
        private final ThreadLocal<DragSourceDropEvent> failedProcessed = new ThreadLocal<>();

        @Override
        public void dragDropEnd(DragSourceDropEvent event) {
            if (event.getDropSuccess()) {
                // A drop handled by drop(data, index) clears dragActive on both panes, so this
                // branch acts only on successful drops completed by some other target. If the
                // tab's content is then no longer a child of this pane, the tab is removed and a
                // change is fired.
                if (last != event && isDragActive()) {
                    last = event;
                    TabTransferable.getTabTransferData(event)
                            .ifPresent(data -> {
                                if (data.getTabbedPane() == DnDTabbedPane.this) {
                                    setDragActive(false);
                                    Component content = data.getContent();
                                    Component[] components = getComponents();

                                    boolean found = false;
                                    for (int i = 0; i < components.length && !found; i++) {
                                        found = content == components[i];
                                    }

                                    if (!found) {
                                        remove(content);
                                        firePropertyChange(PROPERTY_TAB_CHANGE, content, null);
                                    }
                                }
                            });
                }
            } else {
                // A failed drop: the transferable is read straight from the drag context, since
                // there is no drop target to supply it.
                Point location = event.getLocation();
                TabTransferable.TabTransferData transferData =
                        ((TabTransferable) event.getDragSourceContext().getTransferable()).getTransferData(TabTransferable.FLAVOR);
                DnDTabbedPane tabbedPane = transferData.getTabbedPane();
                if (!Objects.equals(failedProcessed.get(), event)) {
                    failedProcessed.set(event);
                    // Inside the root context's bounds, an internal frame is handed to the
                    // InternalFrameHost of the topmost frame under the pointer, unless that is
                    // already its host. The bounds check uses screen coordinates before location
                    // is converted in place to desktop coordinates.
                    if (GenesisFrame.getContext().getRootContext().getBounds().contains(location)) {
                        DesktopUtils.forType(transferData.getContent(), JInternalFrame.class, frame -> {
                            NaDesktopPane desktop = GenesisFrame.getContext().getDesktop();
                            SwingUtilities.convertPointFromScreen(location, desktop);
                            desktop.getTopmostFrame(location)
                                    .ifPresent(frame2 -> Optional.ofNullable(DesktopUtils.findUpwards(frame2, InternalFrameHost.class))
                                            .ifPresent(host -> {
                                                if (host != DesktopUtils.findUpwards(frame, InternalFrameHost.class)) {
                                                    host.add(frame);
                                                }
                                            }));
                        });
                    } else {
                        // Outside the root bounds, a tab whose header holds a BasicInternalFrame
                        // has that frame turned into a window at the drop point.
                        DesktopUtils.forType(tabbedPane.getTabComponentAt(transferData.getTabIndex()),
                                TabHeader.class, header -> DesktopUtils.forType(header.getFrame(),
                                        BasicInternalFrame.class, frame -> InternalFrameConverter.get(frame).sendToWindow(location)));
                    }
                }
            }
            // Runs after every drag from this pane, successful or not, so the marker and ghost
            // never outlive the drag.
            m_isDrawRect = false;
            m_lineRect.setRect(0, 0, 0, 0);
            if (isGhostPainted()) {
                s_glassPane.setVisible(false);
                s_glassPane.setImage(null);
            }
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent event) {
        }

        /**
         * Moves the tab described by data to insertion index tabIndex of this pane. The component,
         * title and header are read before removal, because removing the tab takes them out of the
         * source. dragActive is cleared on both panes, which stops dragDropEnd from acting on this
         * drop again.
         */
        void drop(TabTransferable.TabTransferData data, int tabIndex) {
            DnDTabbedPane source = data.getTabbedPane();
            setDragActive(false);
            source.setDragActive(false);

            int sourceIndex = data.getTabIndex();
            boolean isExternal = source != DnDTabbedPane.this;
            if (sourceIndex >= 0) {
                Component component = source.getComponentAt(sourceIndex);
                String title = source.getTitleAt(sourceIndex);
                Component labelComponent = source.getTabComponentAt(sourceIndex);

                boolean processed = false;
                if (isExternal) {
                    source.remove(sourceIndex);
                    processed = true;
                    // A tab from another pane is appended when the index equals the tab count;
                    // otherwise it is inserted there, with -1 treated as 0.
                    if (tabIndex == DnDTabbedPane.this.getTabCount()) {
                        DnDTabbedPane.this.addTab(title, component);
                        DnDTabbedPane.this.setTabComponentAt(DnDTabbedPane.this.getTabCount() - 1, labelComponent);
                    } else {
                        if (tabIndex < 0) {
                            tabIndex = 0;
                        }
                        DnDTabbedPane.this.insertTab(title, null, component, null, tabIndex);
                        DnDTabbedPane.this.setTabComponentAt(tabIndex, labelComponent);
                    }
                    DnDTabbedPane.this.setSelectedComponent(component);
                } else if (tabIndex >= 0 && sourceIndex != tabIndex) {
                    source.remove(sourceIndex);
                    int newIndex;
                    processed = true;
                    // After the removal the count is one lower, so count+1 is the original count,
                    // meaning the end of the row. Dragging A to 4 gives B C D A.
                    if (tabIndex == DnDTabbedPane.this.getTabCount() + 1) {
                        DnDTabbedPane.this.addTab(title, component);
                        newIndex = DnDTabbedPane.this.getTabCount() - 1;
                    } else if (sourceIndex > tabIndex) {
                        newIndex = tabIndex;
                        DnDTabbedPane.this.insertTab(title, null, component, null, newIndex);
                    } else {
                        newIndex = tabIndex - 1;
                        DnDTabbedPane.this.insertTab(title, null, component, null, newIndex);
                    }
                    DnDTabbedPane.this.setSelectedIndex(newIndex);
                    DnDTabbedPane.this.setTabComponentAt(newIndex, labelComponent);
                }
                // Both events fire only when a tab moved; for a move within one pane both fire on
                // this pane.
                if (processed) {
                    source.firePropertyChange(PROPERTY_TAB_CHANGE, component, null);
                    DnDTabbedPane.this.firePropertyChange(PROPERTY_TAB_CHANGE, null, component);
                }
            }
        }


    }

    /**
     * A transparent glass pane that paints the captured tab image at 70% opacity at the stored
     * position.
     */
    private class GhostGlassPane extends JPanel {
        private final AlphaComposite m_composite;
        private final Point m_location = new Point(0, 0);
        private Image m_draggingGhost = null;

        public GhostGlassPane() {
            setOpaque(false);
            m_composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
        }

        public void setImage(Image draggingGhost) {
            this.m_draggingGhost = draggingGhost;
        }

        /**
         * Copies the coordinates into the pane's own point, so the caller's Point is not kept.
         */
        public void setPoint(Point location) {
            m_location.x = location.x;
            m_location.y = location.y;
        }

        public int getGhostWidth() {
            return (m_draggingGhost == null) ? 0 : m_draggingGhost.getWidth(this);
        }

        public int getGhostHeight() {
            return (m_draggingGhost == null) ? 0 : m_draggingGhost.getHeight(this);
        }

        @Override
        public void paintComponent(Graphics g) {
            // Nothing is painted until an image is set, which setImage(null) restores at drag end.
            Optional.ofNullable(m_draggingGhost)
                    .ifPresent(ghost -> {
                        Graphics2D g2 = (Graphics2D) g;
                        g2.setComposite(m_composite);
                        g2.drawImage(ghost, (int) m_location.getX(), (int) m_location.getY(), null);
                    });
        }
    }
}
