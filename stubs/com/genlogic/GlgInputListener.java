// Stand-in for the GLG graphics toolkit (com.genlogic): listener for Input events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgInputListener extends EventListener {
    void InputCallback(GlgObject viewport, GlgObject message);
}
