// Stand-in for the GLG graphics toolkit (com.genlogic): one sample of a chart plot.
package com.genlogic;

public class GlgDataSample {
    public double value;
    public double time;
    public boolean valid = true;
    public Object extended_data;
    public int marker_vis;
}
