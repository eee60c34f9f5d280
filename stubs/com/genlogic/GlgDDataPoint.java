// Stand-in for the GLG graphics toolkit (com.genlogic): a numeric data object.
package com.genlogic;

public class GlgDDataPoint extends GlgObject {
    public GlgDDataPoint() {
        super(DATA, NUMERIC);
    }
}
