/*
 * Wraps a GLG record or object as a list of GlgObject elements; the factory methods turn an
 * IllegalArgumentException raised during construction into an empty list.
 */
package com.sybero.desktop.glg;

import com.genlogic.GlgObject;

public class GlgList extends AbstractGlgList<GlgObject> {
  
  public static GlgList of(GlgObject object) {
    try {
      return new GlgList(GlgRecord.of(object));
    } catch (IllegalArgumentException ex) {
      return GlgList.empty();
    }
  }

  public static GlgList of(GlgRecord record) {
    try {
      return new GlgList(record);
    } catch (IllegalArgumentException ex) {
      return GlgList.empty();
    }
  }
  
  public GlgList() {
  }
  
  public GlgList(GlgRecord record) {
    super(record);
  }
  
  public GlgList(GlgObject glgObject) {
   super(glgObject);
  }
  
  /**
   * Sizing the array with size() lets the typed toArray overload fill it with GlgObject elements.
   */
  @Override
  public GlgObject[] toArray() {
   return super.toArray(new GlgObject[size()]);
  }

  public static GlgList empty() {
    return new GlgList();
  }

}
