/*
 * Looks up the GlgPropertyInfo entries related to a GLG object or record. Empty answers both
 * lookups with an empty collection.
 */
package com.sybero.desktop.glg.widgets;

import com.genlogic.GlgObject;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.glg.GlgRecord;

import java.util.Collection;
import java.util.Collections;

public interface SiblingLookup {

    /**
     * Hint key whose value is declared, by the annotation, to be a SiblingLookup.
     */
    @HintType(type=SiblingLookup.class)
    String HINT_LOOKUP = "siblingLookup";

    SiblingLookup Empty = new SiblingLookup() {

        @Override public Collection<GlgPropertyInfo> findAll(GlgObject target) {
            return Collections.emptyList();
        }

        @Override public Collection<GlgPropertyInfo> findAll(GlgRecord record) {
            return Collections.emptyList();
        }
    };

    Collection<GlgPropertyInfo> findAll(GlgObject target);
    Collection<GlgPropertyInfo> findAll(GlgRecord record);
}
