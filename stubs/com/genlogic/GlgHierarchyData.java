// Stand-in for the GLG graphics toolkit (com.genlogic): data of a hierarchy event (never sent by the stand-in).
package com.genlogic;

public class GlgHierarchyData {
}
