// Stand-in for the GLG graphics toolkit (com.genlogic): a polygon whose elements are its points.
package com.genlogic;

public class GlgPolygon extends GlgObject {
    /**
     * A null template gives points at (0, 0, 0).
     */
    public GlgPolygon(int points, GlgPoint template) {
        super(POLYGON, 0);
        for (int i = 0; i < points; i++) {
            GlgGDataPoint p = new GlgGDataPoint();
            if (template != null) {
                p.value = new GlgPoint(template.x, template.y, template.z);
            }
            adopt(p);
            elements.add(p);
        }
    }
}
