// Stand-in for the GLG graphics toolkit (com.genlogic): a point of three coordinates.
package com.genlogic;

public class GlgPoint {
    public double x;
    public double y;
    public double z;

    public GlgPoint() {
    }

    public GlgPoint(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
