// Stand-in for the GLG graphics toolkit (com.genlogic): a bounding box given by two corners.
package com.genlogic;

public class GlgCube {
    public GlgPoint p1 = new GlgPoint();
    public GlgPoint p2 = new GlgPoint();
}
