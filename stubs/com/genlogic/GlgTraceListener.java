// Stand-in for the GLG graphics toolkit (com.genlogic): listener for Trace events of a drawing.
package com.genlogic;

import java.util.EventListener;

public interface GlgTraceListener extends EventListener {
    void TraceCallback(GlgObject viewport, GlgTraceData data);
}
