/*
 * Serializable name/value pair that mirrors DesktopApplet.Param; the copy constructor and
 * convert() map field for field between the two types.
 */
package com.sybero.desktop.util;

import com.sybero.desktop.DesktopApplet;

import java.io.Serializable;

public class Param implements Serializable {

  private static final long serialVersionUID = 1L;

  public final String Name;
  public final String Value;

  public Param(String name, String value) {
    Name = name;
    Value = value;
  }

  public Param(DesktopApplet.Param param) {
    this(param.Name, param.Value);
  }

  public DesktopApplet.Param convert() {
    return new DesktopApplet.Param(Name, Value);
  }
}
