// Stand-in for the GLG graphics toolkit (com.genlogic): an action (e.g. a command) attached to an object.
package com.genlogic;

public class GlgAction extends GlgObject {
    public GlgAction() {
        super(ACTION, 0);
    }
}
