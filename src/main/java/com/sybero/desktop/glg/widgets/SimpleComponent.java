/*
 * A sub-widget with a fixed widget path and display name that keeps the GlgRecord whose target it
 * wraps. The GlgObject constructor first wraps the object in a new record.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.desktop.glg.GlgRecord;

public class SimpleComponent extends SubWidgetComponent {
    private final String path;
    private final String componentName;
    private final GlgRecord record;

    public SimpleComponent(String path, String name, AbstractWidgetComponent parent, GlgRecord record) {
        super(parent, record.getTarget(), name);
        this.path = path;
        this.componentName = name;
        this.record = record;
    }

    public SimpleComponent(String path, String name, AbstractWidgetComponent parent, GlgObject obj) {
        this(path, name, parent, new GlgRecord(obj));
    }

    public GlgRecord getRecord() {
        return record;
    }

    @Override
    public void init() {
        // reset runs only after the parent initialisation has finished.
        super.init();
        reset();
    }

    @Override
    public String getWidgetpath() {
        return path;
    }

    /**
     * Returns the name given at construction.
     */
    @Override public String toString() {
        return componentName;
    }
}
