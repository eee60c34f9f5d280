// Stand-in for the GLG graphics toolkit (com.genlogic): the holder of a sample given to a data object.
package com.genlogic;

public class GlgDataSampleNode {
    private final GlgDataSample sample = new GlgDataSample();

    public GlgDataSample GetNodeDataSample() {
        return sample;
    }
}
