/*
 * Keeps a list's preferred size in step with its content. The list listens to its own model, and
 * on each add, remove or change it measures every element through the cell renderer, takes the
 * widest width, bounds the height by the min/max fields and stores the result as the preferred
 * size. A real size change schedules a contents-changed event on the EDT. setModel moves the
 * listener from the old model to the new one.
 */
package com.sybero.desktop.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class AutoSizeJList<T> extends JList<T> implements ListDataListener {

    /**
     * Lower bound on the list's preferred height in pixels, applied in recalculatePreferredSize.
     */
    private int minHeight = 25;
    private int maxHeight = Integer.MAX_VALUE;

    public AutoSizeJList() {
    }

    public AutoSizeJList(ListModel dataModel) {
        super(dataModel);
    }

    public int getMinCellHeight() {
        return minHeight;
    }

    public void setCellHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public int getMaxCellHeight() {
        return maxHeight;
    }

    public void setMaxCellHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void recalculatePreferredSize() {
        Dimension d = getPreferredSize();
        // Example: a preferred height of 10 becomes 25 with the default minimum.
        int newHeight = Math.max(getMinCellHeight(), d.height);
        int maxHeight = getMaxCellHeight();
        if (maxHeight != Integer.MAX_VALUE) {
            newHeight = Math.min(maxHeight, d.height);
        }
        int widthMax = calculateWidth();
        // An empty model measures 0 wide, so the preferred size is left alone.
        if (widthMax > 0) {
            Dimension nSize = new Dimension(widthMax, newHeight);
            if (!d.equals(nSize)) {
                setPreferredSize(nSize);
                // The deferred event re-enters contentsChanged, and that pass stops because the
                // size now equals the stored one.
                SwingUtilities.invokeLater(() -> fireContentsChanged());
            }
        }
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        recalculatePreferredSize();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        recalculatePreferredSize();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        recalculatePreferredSize();
    }

    @Override
    public void setModel(ListModel newModel) {
        ListModel old = getModel();
        // Detach first so that events from the replaced model stop triggering resizes.
        if (old != null)
            old.removeListDataListener(this);
        super.setModel(newModel);
        if (newModel != null)
            newModel.addListDataListener(this);
        recalculatePreferredSize();
    }

    protected int calculateWidth() {
        int widthMax = 0;
        ListCellRenderer renderer = getCellRenderer();
        ListModel model = getModel();
        int count = model.getSize();
        for (int i = 0; i < count; i++) {
            // Each element is measured as a selected, focused cell.
            Component comp = renderer.getListCellRendererComponent(this, model.getElementAt(i), i, true, true);
            Dimension dim = comp.getPreferredSize();
            widthMax = widthMax < dim.width ? dim.width : widthMax;
        }
        return widthMax;
    }

    public void fireContentsChanged() {
        fireContentsChanged(0, getModel().getSize());
    }

    public void fireContentsChanged(int index0, int index1) {
        fireContentsChanged(this, index0, index1);
    }

    public static void fireContentsChanged(JList<?> list, int index0, int index1) {
        ListDataEvent e = null;
        ListModel<?> modelObj = list.getModel();
        // Only AbstractListModel exposes its listeners, so other models get no event; one event
        // object is built lazily and shared by all listeners.
        if (modelObj instanceof AbstractListModel) {
            for (ListDataListener ldl : ((AbstractListModel<?>) modelObj).getListDataListeners()) {
                if (e == null) {
                    e = new ListDataEvent(list, ListDataEvent.CONTENTS_CHANGED, index0, index1);
                }
                ldl.contentsChanged(e);
            }
        }
    }
}
