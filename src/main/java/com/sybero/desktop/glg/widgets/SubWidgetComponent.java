/*
 * Base for components nested in a parent widget component. The drawing and public properties come
 * from the parent, while resource properties are looked up locally first and then in the parent
 * under this component's widget path. getRecord resolves a GlgRecord from candidate resource paths
 * through that parent lookup or, failing it, the parent's sibling search.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.glg.Drawing;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.util.NaPathUtils;

import java.util.Collection;
import java.util.Optional;

public abstract class SubWidgetComponent extends AbstractWidgetComponent {

    private final AbstractWidgetComponent parent;

    public SubWidgetComponent(AbstractWidgetComponent parent, GlgObject target, String name) {
        super(target, name);
        this.parent = parent;
    }

    @Override
    public Drawing getDrawing() {
        return getParent().getDrawing();
    }

    @Override
    public abstract String getWidgetpath();

    @Override
    public AbstractWidgetComponent getParent() {
        return parent;
    }

    @Override
    public GlgPropertyInfo getPublicProperty(String name) {
        return parent.getPublicProperty(name);
    }

    @Override
    public Collection<GlgPropertyInfo> getPublicProperties() {
        return parent.getPublicProperties();
    }

    @Override
    public GlgPropertyInfo getResourceProperty(String resource) {
        // A null from the local lookup falls through to the parent.
        return Optional.ofNullable(super.getResourceProperty(resource)).orElseGet(() -> getParentResourceProperty(resource));
    }

    protected GlgPropertyInfo getParentResourceProperty(String resource) {
        // The resource name is joined to this component's widget path, and the parent is asked
        // under that prefixed name.
        var prefixedResource = NaPathUtils.build(getWidgetpath(), resource);
        return parent.getResourceProperty(prefixedResource);
    }

    protected Optional<GlgRecord> getRecord(GlgObject target, String...paths) {
        GlgRecord record = null;

        // Paths are tried in order, and the loop stops at the first that yields a non-null record;
        // a property or sibling whose record is null lets the search continue.
        for (int i = 0; i < paths.length && record == null; i++) {
            var path = paths[i];
            var resourceProperty = getParentResourceProperty(path);

            if (resourceProperty == null) {
                // With no parent property, the resource object under the path is fetched from
                // target, and the first sibling the parent reports supplies the record.
                var targetObject = target.GetResourceObject(path);
                var siblings = parent.findAll(targetObject);

                if (!siblings.isEmpty()) {
                    var item = siblings.toArray()[0];
                    record = ((GlgPropertyInfo) item).getRecord();
                }
            } else {
                record = resourceProperty.getRecord();
            }
        }

        return Optional.ofNullable(record);
    }

}
