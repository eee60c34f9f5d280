/*
 * Acts as a JavaBeans property editor for ColumnProperties by handing the value to a lazily built
 * ColumnPropertiesEditorPanel, which holds the value that getValue and setValue read and write.
 * Builders get the table panel as a custom editor, a fixed prompt as text, and a constructor
 * expression built from the value's three arrays for generated code.
 */
package com.sybero.naps;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/**
 * JavaBeans PropertyEditor for ColumnProperties properties.  If a ColumnProperties-valued property uses this editor,
 * it will provide an interface for editing the ColumnProperties.
 */
public class ColumnPropertiesEditor extends PropertyEditorSupport {

  private ColumnPropertiesEditorPanel editor;

  public boolean supportsCustomEditor() {
    return true;
  }

  public java.awt.Component getCustomEditor() {
    if (editor == null)
      editor = new ColumnPropertiesEditorPanel(this);
    return editor;
  }

  public String getJavaInitializationString() {
    if (getValue() == null)
      return "new com.sybero.naps.ColumnProperties()";
    ColumnProperties v = (ColumnProperties)getValue();
    StringBuffer buf = new StringBuffer();
    buf.append("new com.sybero.naps.ColumnProperties(");
    buf.append(toJavaInitString(v.getPublicationName()));
    buf.append(",");
    buf.append(toJavaInitString(v.getNumberBase()));
    buf.append(",");
    buf.append(toJavaInitString(v.getNumberFormat()));
    buf.append(")");
    return buf.toString();
  }

  public void setValue(Object v) {
    // Creates the panel on first use, since editor is still null until getCustomEditor has run.
    getCustomEditor();
    editor.setValue(v);
  }

  public Object getValue() {
    getCustomEditor();
    return editor.getValue();
  }

  public String getAsText() {
    return "<Click to edit>";
  }

  private String toJavaInitString(int[] v) {
    if (v == null || v.length == 0)
      return "new int[] { }";
    StringBuffer buf = new StringBuffer("new int[] { ");
    for (int i = 0; i < v.length; i++)
      buf.append(v[i]).append(", ");
    // Cuts the trailing ", " left by the loop, so {3, 7} becomes new int[] { 3, 7 }.
    buf.setLength(buf.length()-2);
    buf.append(" }");
    return buf.toString();
  }
  
  private String toJavaInitString(String[] v) {
    if (v == null || v.length == 0)
      return "new String[] { }";
    StringBuffer buf = new StringBuffer("new String[] { ");
    for (int i = 0; i < v.length; i++) {
      buf.append("\"");
      // Each string is wrapped in double quotes as it stands, so {"A"} yields new String[] { "A"
      // }.
      buf.append(v[i]);
      buf.append("\", ");
    }
    buf.setLength(buf.length()-2);
    buf.append(" }");
    return buf.toString();
  }
}
