/*
 * Wraps one tab drag (owning DnDTabbedPane, tab content component and tab index) as a Transferable
 * under a single JVM-local flavor, so the data travels by reference inside the running VM. The
 * static helpers are for drag and drop listeners. They take the TabTransferData back out of source
 * or target events as an Optional, and they decide whether a drag or drop is acceptable by
 * checking flavors first and then running a caller-supplied predicate on the extracted data.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.util.DesktopUtils;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

public class TabTransferable implements Transferable {

    public static final String NAME = "TabTransferData";

    /**
     * The JVM-local MIME type makes the data the same TabTransferData object, not a copy; NAME
     * becomes the human-presentable name that isDataFlavorSupported compares.
     */
    public static final DataFlavor FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, NAME);
    
    private final TabTransferData data;

    public TabTransferable(DnDTabbedPane tabbedPane, Component content, int index) {
        this.data = new TabTransferData(tabbedPane, content, index);
    }

    @Override
    public TabTransferData getTransferData(DataFlavor flavor) {
        return data;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{
            FLAVOR
        };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the human-presentable name is compared, so any flavor named NAME matches whatever
        // its MIME type.
        return flavor.getHumanPresentableName().equals(NAME);
    }
    
    /**
     * The checks run in order and stop at the first failure: transferable present, FLAVOR offered,
     * first current flavor supported, data extractable, then the predicate. The drag is accepted
     * only if every check passes.
     */
    public static boolean isDragAcceptable(DropTargetDragEvent event, Predicate<TabTransferData> test) {
 
        Transferable t = event.getTransferable();
        
        if (t == null) return false;
        
        boolean contains = contains(FLAVOR, t.getTransferDataFlavors());
        
        if (!contains) return false;
        
        boolean supported = t.isDataFlavorSupported(event.getCurrentDataFlavors()[0]);
       
        if (!supported) return false;
        
        TabTransferData data = getTabTransferData(event).orElse(null);
        
        if (data != null) return test.test(data);
        
        return false;
    }
 
    /**
     * Same chain as isDragAcceptable, but without the check that FLAVOR is among the offered
     * flavors.
     */
    public static boolean isDropAcceptable(DropTargetDropEvent event, Predicate<TabTransferData> test) {
 
        Transferable t = event.getTransferable();
        
        if (t == null) return false;
        
        boolean supported = t.isDataFlavorSupported(event.getCurrentDataFlavors()[0]);
       
        if (!supported) return false;
        
        TabTransferData data = getTabTransferData(event).orElse(null);
        
        if (data != null) return test.test(data);
        
        return false;
    }
    
    /**
     * Linear scan that stops at the first flavor equal to checkFlavor; an empty array gives false.
     */
    public static boolean contains(final DataFlavor checkFlavor, final DataFlavor[] flavors) {
    
        boolean match = false;
        
        for (int i = 0; i < flavors.length && !match; i++) {
            match = Objects.equals(checkFlavor, flavors[i]);
        }
        
        return match;
    }
    
    public static Optional<TabTransferData> getTabTransferData(DropTargetDropEvent event) {
        return getTabTransferData(event.getTransferable());
    }
    
    @SuppressWarnings("exports")
    public static Optional<TabTransferData> getTabTransferData(Transferable transferable) {
        // The lookup and cast are run through DesktopUtils.safelyGet, whose Optional result
        // callers unwrap with orElse(null).
        return DesktopUtils.safelyGet(() -> {
            return (TabTransferData)transferable.getTransferData(FLAVOR);
        });
    }
    
    @SuppressWarnings("exports")
    public static Optional<TabTransferData> getTabTransferData(DropTargetDragEvent event) {
        return DesktopUtils.safelyGet(() -> {
            return (TabTransferData)event.getTransferable().getTransferData(FLAVOR);
        });
    }
 
    @SuppressWarnings("exports")
    public static Optional<TabTransferData> getTabTransferData(DragSourceDragEvent event) {
        return DesktopUtils.safelyGet(() -> {
            return (TabTransferData)event.getDragSourceContext().getTransferable().getTransferData(FLAVOR);
        });
    }
 
    @SuppressWarnings("exports")
    public static Optional<TabTransferData> getTabTransferData(DragSourceDropEvent event) {
        return DesktopUtils.safelyGet(() -> {
            return (TabTransferData)event.getDragSourceContext().getTransferable().getTransferData(FLAVOR);
        });
    }
    
    /**
     * Snapshot of the dragged tab, taken when the TabTransferable is built; the index is not
     * updated if the pane changes afterwards.
     */
    public static class TabTransferData {
        private final DnDTabbedPane tabbePane;
        private final int index;
        private final Component content;
        
        public TabTransferData(DnDTabbedPane tabbedPane, Component content, int index) {
            this.tabbePane = tabbedPane;
            this.index = index;
            this.content = content;
        }
        
        public DnDTabbedPane getTabbedPane() { return tabbePane; }
        public int getTabIndex() { return index; }
        public Component getContent() { return content; }
    }
}
