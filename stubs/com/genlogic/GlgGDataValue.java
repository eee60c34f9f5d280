// Stand-in for the GLG graphics toolkit (com.genlogic): a geometric (x, y, z) data object.
package com.genlogic;

public class GlgGDataValue extends GlgObject {
    public GlgGDataValue() {
        this(0, 0, 0);
    }

    public GlgGDataValue(double x, double y, double z) {
        super(DATA, GEOMETRIC);
        value = new GlgPoint(x, y, z);
    }
}
