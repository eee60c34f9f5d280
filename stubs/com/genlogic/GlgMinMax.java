// Stand-in for the GLG graphics toolkit (com.genlogic): a range of values.
package com.genlogic;

public class GlgMinMax {
    public double min;
    public double max;
}
