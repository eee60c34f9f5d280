package com.sybero.desktop.text;

/**
 * Defines a static title provider, enabling getting a custom and a native title.
 *
 */
public interface TitleProvider {

    //------------------------------------------------------------------------------------------------------------------
    // Properties
    //------------------------------------------------------------------------------------------------------------------

    String getCustomTitle();
    /**
     * This is a read-only counterpart of DynamicTitleProvider's getters, with no setters and no
     * updateTitle.
     */
    String getNativeTitle();

}
