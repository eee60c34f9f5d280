/*
 * Shows a double-valued property as a combo box of labels and writes the chosen label's number
 * back to the property. Two maps, built from the property's label and value arrays, translate in
 * each direction. The editor observes its property: value changes reselect a label and structure
 * changes rebuild the list. A loading flag stops these programmatic changes from being written
 * back as user edits.
 */
package com.sybero.config;

import com.sybero.util.text.HintingUtilities;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;

import javax.swing.SwingUtilities;

/**
 * A class for editing enumerated doubles via a combo box.  Substantially similar to JEnumPropertyEditor.
 */
public class JDoubleEnumPropertyEditor extends HintingUtilities.HintingComboBox<String> implements COProperty.COPropertyEditor<DoubleProperty>, Observer {

  private DoubleProperty property;
  protected COEditorContext editorContext;
  protected COEditor parent;
  private boolean loading = false;
  /**
   * Both maps stay null until the first property with both arrays is loaded. After that they are
   * cleared and refilled, never set back to null.
   */
  private Map<String, Double> sToD = null;
  private Map<Double, String> dToS = null;

  protected static final String HINT_D_2_S = "hintD2S";
  protected static final String HINT_S_2_D = "hintS2D";

  /* ********************************************
   *
   * Ctor's 
   *
  **********************************************/
        
  /**
   * Constructor specifying default construction parameters.
   */
  public JDoubleEnumPropertyEditor(COEditor parent, COEditorContext editorContext) {
    this.editorContext = editorContext;
    this.parent = parent;
    addActionListener((ActionEvent e) -> {
      // Programmatic changes made by setProperty, updateEditor and reloadEnumeration set loading,
      // so here only user choices reach the property.
      Optional.ofNullable(getProperty()).ifPresent(p -> {
        if (!loading) {
          loading = true;
          try {
            String val = String.valueOf(getSelectedItem());
            if (val != null&&sToD!=null) {
              Double d = sToD.get(val);
              // A label that is not in the map changes nothing. The property is written first,
              // then the parent is marked modified.
              if (d != null) {
                p.setValue(d);
                // set the modified flag
                getEditorContext().setModified(this.parent);
              }
            }
          } finally {
            loading = false;
          }
        }
      });
    });
    setEnabled(false);
  }

  /* ********************************************
   *
   * public API 
   *
  **********************************************/

  @Override
  public void setProperty(final DoubleProperty property) {
    // Setting the same instance again returns before anything runs, so it neither reloads nor
    // registers a second observer.
    if (property == this.property) {
      return; // no op
    }
    // The flag's earlier value is saved and put back rather than cleared, so a nested call leaves
    // an outer load still marked as loading.
    final boolean l = loading;
    loading = true;
    try {
      if (this.property != null) {
        this.property.deleteObserver(this);
      }
      this.property = property;
      reloadEnumeration();
      updateEditor();
      if (this.property != null) {
        // The observer is added last, so the reload and refresh above cause no notification back
        // into this editor.
        this.property.addObserver(this);
      }
    } finally {
      loading = l;
    }
  }

  @Override
  public DoubleProperty getProperty() {
    return this.property;
  }

  @Override
  public void update(Observable o, Object arg) {
    // Value and default changes mark the parent modified, and structure changes rebuild the list
    // before the refresh.
    if (COProperty.VALUE.equals(arg) || COProperty.DEFAULT.equals(arg)) {
      setModifed();
    } else if (COProperty.STRUCTURE.equals(arg)) {
      reloadEnumeration();
    }
    updateEditor();
  }

  /* ********************************************
   *
   * protected methods 
   *
  **********************************************/
  protected COEditorContext getEditorContext() {
    return editorContext;
  }

  protected void updateEditor() {
    // Calls from other threads are posted to the event thread and return at once, so the refresh
    // happens later.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::updateEditor);
      return;
    }
    final boolean l = loading;
    loading = true;
    try {
      final DoubleProperty prop = getProperty();
      if (prop == null) {
        setEnabled(false);
        return;
      }
      setEnabled(prop.isApplicable() && prop.isWriteable() && prop.isEnabled());
      try {
        boolean updateVal = prop.isApplicable()&&(dToS != null&&!dToS.isEmpty());
        if (updateVal) { // set combo box value
          double val = prop.getValue();
          // The lookup needs an exact match after boxing. With values {0.5, 1.0} and labels
          // {"Half", "Full"}, a value of 1.0 selects "Full", while 0.75 finds nothing and passes
          // null, which clears the selection.
          setSelectedItem(dToS.get(val));
        } else { // disable
          setSelectedItem(null);
        }
      } catch (RuntimeException e) {
        getEditorContext().showStatus(e.getMessage(), true);
      }
    } finally {
      loading = l;
    }
  }

  protected void setModifed() {
    getEditorContext().setModified(parent);
  }

  /**
   * update the list of enumerations displayed in the combo box. Generally only performed once when a property it
   * selected.
   */
  protected void reloadEnumeration() {
    Optional.ofNullable(getProperty()).ifPresent(p -> {
      final boolean l = loading;
      loading = true;
      try {
        // Clearing happens before the null check below, so a property without arrays leaves an
        // empty list and empty maps.
        if (sToD != null) {
          sToD.clear();          
          dToS.clear();
        }
        removeAllItems();
        String[] enumStrings = p.getEnumStrings();
        double[] enumValues = p.getEnumValues();
        // Returning here still runs the finally block, so the loading flag is restored.
        if (enumStrings == null || enumValues == null) {
          return;
        }

        if (sToD == null) {
          sToD = new HashMap<>();
          dToS = new HashMap<>();
        }
        // The loop indexes labels by the length of the value array, so there must be at least as
        // many labels as values. With a repeated value or label, the later pair wins in each map,
        // and a repeated label is also listed twice.
        for (int i = 0; i < enumValues.length; i++) {
          double val = enumValues[i];
          String res = enumStrings[i];
          sToD.put(res, val);
          dToS.put(val, res);
          addItem(res);
        }
      } finally {
        loading = l;
      }
    });
  } // reloadEnumeration

  /**
   * @deprecated Use {@link #updateEditor() } instead.
   */
  @Deprecated
  protected void setEditorActive(boolean flag) {
    updateEditor();
  }

} // End com.sybero.config.JDoubleEnumPropertyEditor class definition
