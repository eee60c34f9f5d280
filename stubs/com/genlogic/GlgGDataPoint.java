// Stand-in for the GLG graphics toolkit (com.genlogic): a geometric data object used as a shape's point.
package com.genlogic;

public class GlgGDataPoint extends GlgObject {
    public GlgGDataPoint() {
        super(DATA, GEOMETRIC);
        value = new GlgPoint();
    }
}
