// Stand-in for the GLG graphics toolkit (com.genlogic): a transformation attached to an object.
package com.genlogic;

public class GlgXform extends GlgObject {
    public GlgXform() {
        super(XFORM, 0);
    }
}
