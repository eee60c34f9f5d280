// Stand-in for the GLG graphics toolkit (com.genlogic): a raw input event passed to trace listeners.
package com.genlogic;

import java.awt.AWTEvent;

public class GlgTraceData {
    public AWTEvent event;
    public GlgObject viewport;

    public GlgTraceData(AWTEvent event, GlgObject viewport) {
        this.event = event;
        this.viewport = viewport;
    }
}
