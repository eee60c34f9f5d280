// Stand-in for the GLG graphics toolkit (com.genlogic): listener for Ready events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgReadyListener extends EventListener {
    void ReadyCallback(GlgObject viewport);
}
