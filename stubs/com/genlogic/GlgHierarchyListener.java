// Stand-in for the GLG graphics toolkit (com.genlogic): listener for Hierarchy events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgHierarchyListener extends EventListener {
    void HierarchyCallback(GlgObject viewport, GlgHierarchyData data);
}
