/*
 * Declares a source that produces a list of EnumProperty enum values.
 */
package com.sybero.desktop.resources.enums;

import com.sybero.config2.properties.EnumProperty;

import java.util.List;

public interface Loader
{
    public List<EnumProperty.EnumValue> load();
}
