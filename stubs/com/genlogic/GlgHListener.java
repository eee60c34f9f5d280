// Stand-in for the GLG graphics toolkit (com.genlogic): listener for H events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgHListener extends EventListener {
    void HCallback(GlgObject viewport);
}
