// Stand-in for the GLG graphics toolkit (com.genlogic): a numeric data object.
package com.genlogic;

public class GlgDDataValue extends GlgObject {
    public GlgDDataValue() {
        super(DATA, NUMERIC);
    }
}
