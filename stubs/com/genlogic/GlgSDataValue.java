// Stand-in for the GLG graphics toolkit (com.genlogic): a text data object.
package com.genlogic;

public class GlgSDataValue extends GlgObject {
    public GlgSDataValue() {
        super(DATA, TEXT);
    }
}
