// Stand-in for the GLG graphics toolkit (com.genlogic): a polygon whose elements are its points.
package com.genlogic;

public class GlgPolygon extends GlgObject {
    /**
     * A null template gives points at (0, 0, 0). The polygon starts as a black one-pixel outline:
     * FillType 1 (edge only), OpenType 0 (closed).
     */
    public GlgPolygon(int points, GlgPoint template) {
        super(POLYGON, 0);
        put("FillType", GlgFile.data(NUMERIC, 1.0));
        put("OpenType", GlgFile.data(NUMERIC, 0.0));
        put("LineWidth", GlgFile.data(NUMERIC, 1.0));
        put("EdgeColor", GlgFile.data(GEOMETRIC, new GlgPoint()));
        put("FillColor", GlgFile.data(GEOMETRIC, new GlgPoint(1, 1, 1)));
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
