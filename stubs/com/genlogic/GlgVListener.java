// Stand-in for the GLG graphics toolkit (com.genlogic): listener for V events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgVListener extends EventListener {
    void VCallback(GlgObject viewport);
}
