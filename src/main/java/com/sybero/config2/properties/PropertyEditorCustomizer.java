/*
 * Declares a single callback that reloads state from a given ConfigurationModel.
 */
package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationModel;

public interface PropertyEditorCustomizer {
    void reload(ConfigurationModel model);
}
