// Stand-in for the GLG graphics toolkit (com.genlogic): listener for Select events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgSelectListener extends EventListener {
    void SelectCallback(GlgObject viewport, Object[] names, int button);
}
