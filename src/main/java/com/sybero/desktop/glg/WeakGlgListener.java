package com.sybero.desktop.glg;

import com.genlogic.GlgHierarchyData;
import com.genlogic.GlgObject;
import com.genlogic.GlgTraceData;
import com.sybero.desktop.glg.widgets.AbstractWidgetComponent;
import com.sybero.desktop.util.WeakUtils;

/**
 * <code>WeakGlgListener</code> is a GlgListener implementation that
 * holds its widget component only weakly and forwards input and trace
 * callbacks to it; once the component has been collected the callbacks
 * do nothing.
 */
public class WeakGlgListener extends WeakUtils.WeakListener<AbstractWidgetComponent> implements GlgListener {

    /**
     * Held weakly so a listener registered with GLG does not keep the widget component alive.
     */
    public WeakGlgListener(final AbstractWidgetComponent referent) {
        super(referent);
    }

    @Override
    public void InputCallback(GlgObject widget, GlgObject message_orig) {
        // get returns null once the component has been collected, and the callback is then
        // dropped.
        final AbstractWidgetComponent awc = get();
        if (awc != null) {
            awc.inputCallback(widget, message_orig);
        }
    }

    @Override
    public void HCallback(GlgObject chart_obj) {
        // Only input and trace callbacks are forwarded; this one and the other empty ones do
        // nothing, whether or not the component is still alive.
        return;
    }

    @Override
    public void ReadyCallback(GlgObject drawing) {
        return;
    }

    @Override
    public void SelectCallback(GlgObject object, Object[] params, int type) {
        return;
    }

    @Override
    public void VCallback(GlgObject chart_obj) {
        return;
    }

    @Override
    public void HierarchyCallback(GlgObject object, GlgHierarchyData hierarchyData) {
        return;
    }

    @Override
    public void TraceCallback(GlgObject object, GlgTraceData traceData) {
        final AbstractWidgetComponent awc = get();
        if (awc != null) {
            awc.traceCallback(object, traceData);
        }
    }
}
