/*
 * Maps the integer object type code reported by a GlgObject to a named constant, using a lookup
 * table built once from all constants.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An enumeration of the possible types of GlgObject as defined by the GLG API.
 */
public enum ObjectType {
  Indeterminate(-1),

  REFERENCE(1),
  DATA(2),
  ATTRIBUTE(3),
  MATRIX(4),
  FUNCTION(5),
  XFORM(6),
  VECTOR(7),
  POLYGON(8),
  ARRAY(9),
  LIST(10),
  SCREEN(11),
  DISPLAY(12),
  VIEWPORT(13),
  MARKER(14),
  TEXT(15),
  FONTTABLE(16),
  ALIAS(17),
  ARC(18),
  PARALLELOGRAM(19),
  SQUARE_SERIES(20),
  SERIES(21),
  COLORTABLE(22),
  HISTORY(23),
  POLYLINE(24),
  POLYSURFACE(25),
  FRAME(26),
  FONT(27),
  IMAGE(29),
  CONNECTOR(30),
  SPLINE(31),
  RENDERING(32),
  BOX_ATTR(33),
  LIGHT(34),
  GIS(35),
  TAG(36),
  ROUNDED(37),
  CHART(38),
  PLOT(39),
  LINE_ATTR(40),
  AXIS(41),
  LEVEL_LINE(42),
  LEGEND(43),
  CHART_AREA(44),
  ACTION(45),
  LIGHT_VIEWPORT(46),
  MAX_OBJECT_TYPE(48),
  ;

  /**
   * Filled in the static block after the constants exist; codes without a constant, such as 28 or
   * 47, are absent.
   */
  private static final Map<Integer, ObjectType> byConstant = new HashMap<>();

  static {
    for (ObjectType v : values()) {
      byConstant.put(v.getValue(), v);
    }
  }

  private final int value;

  private ObjectType(int v) {
    this.value = v;
  }

  public int getValue() {
    return value;
  }

  /**
   * Throws NullPointerException for null; an unlisted code returns Indeterminate rather than null.
   */
  public static ObjectType typeOf(final GlgObject o) {
    Objects.requireNonNull(o, "GlgObject cannot be null");

    final int v = o.GetObjectType();
    ObjectType rv = byConstant.get(v);
    return rv == null ? Indeterminate : rv;
  }
}
