package com.sybero.config;

import com.sybero.config2.properties.PropertyEditor;
import com.sybero.util.ComponentUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Optional;

/**
 * A class for editing numbers in the form of a JTextField.
 */
public class JDoublePropertyEditor extends AbstractCOPropertyTextField<DoubleProperty> {
  protected COEditor parent;
  protected Format formatter;
  private final JTextFieldMonitor monitor;

  /* ********************************************
   *
   * Ctor's 
   *
   **********************************************/
  /**
   * Constructor specifying default construction parameters.
   */
  public JDoublePropertyEditor(COEditor parent, COEditorContext editorContext) {
    // The default pattern groups thousands and keeps up to three fraction digits. In an English
    // locale, 1234567.891 shows as "1,234,567.891" and 0.12345 shows as "0.123".
    this(parent, editorContext, new DecimalFormat("###,###.###"));
  }

  /**
   * Constructor specifying the number format.
   */
  public JDoublePropertyEditor(COEditor parent, COEditorContext editorContext, Format formatter) {
    super(editorContext);
    this.parent = parent;
    this.formatter = formatter;

    // Both the start and the completion of an edit mark the parent modified, even when the parse
    // later fails.
    this.monitor = new JTextFieldMonitor(this) {
      @Override
      public void editStarted() {
        getEditorContext().setModified(JDoublePropertyEditor.this.parent);
      }

      @Override
      public void editCompleted(String original, String current) {
        getEditorContext().setModified(JDoublePropertyEditor.this.parent);
        Optional.ofNullable(getProperty()).ifPresent(p -> {
          try {
            // will throw exceptions if unable to parse...
            p.setValue(parseDouble(current));
          } catch (IllegalArgumentException e) {
            getEditorContext().showStatus(e.getMessage(), true);
            // The failure is rethrown after the status is shown, so the caller of editCompleted
            // still sees it.
            throw e;
          }
        });
      }
    };
    // add support for commiting the edits...
    this.putClientProperty("hintEditController", (PropertyEditor.EditController) monitor::commitEdit);
  }

  /**
   * Method to manualy trigger the update of the property based on the current content of the text field.
   */
  @Override
  public void stopEditing() {
    monitor.commitEdit();
  }

  /* ********************************************
   *
   * protected methods 
   *
   **********************************************/
  @Override
  protected String getValue(DoubleProperty p) {
    // A null property displays empty text.
    return p == null ? "" : formatter.format(p.getValue());
  }

  @Override
  protected void setModifed() {
    getEditorContext().setModified(parent);
  }

  protected double parseDouble(String text) {
    return ComponentUtils.NumberUtils.parseDouble(text);
  }

} // End com.sybero.config.JDoublePropertyEditor class definition
