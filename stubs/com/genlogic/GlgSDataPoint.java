// Stand-in for the GLG graphics toolkit (com.genlogic): a text data object.
package com.genlogic;

public class GlgSDataPoint extends GlgObject {
    public GlgSDataPoint() {
        super(DATA, TEXT);
    }
}
