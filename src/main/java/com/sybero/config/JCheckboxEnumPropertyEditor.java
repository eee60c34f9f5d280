package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ComponentUtils;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * A class for editing a Enum in the form of a JCheckbox.
 */
public class JCheckboxEnumPropertyEditor extends ComponentUtils.OpaqueCheckBox implements COProperty.COPropertyEditor<EnumProperty>, Observer {
  /**
   * falseValue is the state shown unchecked and trueValue the state shown checked. Both are null
   * only while no property is attached.
   */
  private COEditor parent;
  private boolean loading = false;
  private EnumProperty.EnumValue trueValue = null, falseValue = null;
  private final boolean invertValue;
  private boolean autoCaption = true;
  private final COEditorContext editorContext;
  private EnumProperty property = null;

  /* ********************************************
   *
   * Ctor's 
   *
  **********************************************/
        
  /**
   * Constructor specifying default construction parameters.
   */
  public JCheckboxEnumPropertyEditor(COEditor parent, final COEditorContext editorContext, boolean invertValue) {
    this.editorContext = editorContext;
    this.parent = parent;
    this.invertValue = invertValue;
    // User clicks write the mapped value back. The write is skipped while loading is set, so a
    // refresh from updateEditor never writes back to the property. The parent is marked modified
    // before the value is written.
    addActionListener((ActionEvent e) -> {
      Optional.ofNullable(getProperty()).ifPresent(p -> {
        if (!loading) {
          loading = true;
          try {
            getEditorContext().setModified(this.parent);
            p.setValue(isSelected() ? trueValue : falseValue);
          } finally {
            loading = false;
          }
        }
      });
    });
    // The box stays disabled until a property is attached and updateEditor runs.
    setEnabled(false);
  }

  /* ********************************************
   *
   * public API 
   *
  **********************************************/

  @Override
  public void update(Observable o, Object arg) {
    // Value and default changes mark the parent modified. Every notification refreshes the box.
    if (COProperty.VALUE.equals(arg) || COProperty.DEFAULT.equals(arg)) {
      setModifed();
    }
    updateEditor();
  }

  @Override
  public EnumProperty getProperty() {
    return property;
  }

  @Override
  public void setProperty(final EnumProperty property) {
    // Re-setting the same instance returns early, so the editor is never registered as an observer
    // twice.
    if (property == this.property) {
      return; // no op
    }
    if (this.property != null) {
      this.property.deleteObserver(this);
    }
    this.property = property;
    falseValue = null;
    trueValue = null;
    Optional.ofNullable(property).ifPresent(p -> {
      // The first FALSE entry becomes falseValue and the first entry of any other kind becomes
      // trueValue. The scan stops once both are found. For example, values [A, FALSE, B] give
      // true=A and false=FALSE.
      for (EnumProperty.EnumValue e : p.getAllValues()) {
        if (falseValue != null && trueValue != null) {
          break;
        }
        if (EnumProperty.EnumValue.FALSE.equals(e)) {
          if (falseValue == null) {
            falseValue = e;
          }
        } else {
          if (trueValue == null) {
            trueValue = e;
          }
        }
      }
      // If either side is missing, the problem is logged and the constants fill the gap. This
      // keeps getValue from dereferencing a null falseValue.
      if (trueValue == null || falseValue == null) {
        ConfigurationUtilities.findLoggable(this).
          getLogger().
          log(Level.SEVERE, "{0}: boolean property does not have true and false values", this.property.getName());
        trueValue = trueValue == null ? EnumProperty.EnumValue.TRUE : trueValue;
        falseValue = falseValue == null ? EnumProperty.EnumValue.FALSE : falseValue;
      }
      // When inverted, the two values swap, so the checked state writes the property's false
      // value.
      if (invertValue) {
        EnumProperty.EnumValue b = falseValue;
        this.falseValue = trueValue;
        this.trueValue = b;
      }
      // The box is refreshed before observing begins.
      updateEditor();
      p.addObserver(this);
    });
  }

  /**
   * if specified the editor will automatically display the name of the property in it's text once it is set. no
   * automatic manipulation is performed it the setText is invoked.
   */
  public void setAutoCaption(boolean flag) {
    this.autoCaption = flag;
  }

  /**
   * @return true if the editor is assigned to automatically display the property's name.
   */
  public boolean isAutoCaption() {
    return autoCaption;
  }

  @Deprecated
  public boolean getAutoCaption() {
    return isAutoCaption();
  }

  /**
   * overide the setting of the text. Once the text is set then the editor changes to not change it's text again.
   */
  @Override
  public void setText(String text) {
    super.setText(text);
    setAutoCaption(false);
  }

  /* ********************************************
   *
   * protected methods 
   *
  **********************************************/
  protected COEditorContext getEditorContext() {
    return editorContext;
  }

  /**
   * Any value other than falseValue shows as checked. This requires an attached property, because
   * falseValue is null otherwise.
   */
  protected boolean getValue(EnumProperty p) {
    return !falseValue.equals(p.getValue());
  }

  protected void setModifed() {
    getEditorContext().setModified(parent);
  }

  /**
   * update the editor components based on property values.
   */
  protected void updateEditor() {
    // Swing state is only touched on the event dispatch thread. Calls from other threads are
    // re-posted there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::updateEditor);
      return;
    }
    // The previous loading flag is saved and restored, so a nested call does not clear an outer
    // caller's guard.
    final boolean l = loading;
    loading = true;
    try {
      final EnumProperty prop = getProperty();
      if (prop == null) {
        setEnabled(false);
        return;
      }
      setEnabled(prop.isApplicable() && prop.isWriteable() && prop.isEnabled());
      if (isAutoCaption()) {
        super.setText(prop.getName());
      }
      try {
        boolean v = getValue(prop);
        setSelected(v);
      } catch (RuntimeException e) {
        getEditorContext().showStatus(e.getMessage(), true);
      }
    } finally {
      loading = l;
    }
  }

  /**
   * @deprecated Use {@link #updateEditor() } instead.
   */
  @Deprecated
  protected void setEditorActive(boolean flag) {
    updateEditor();
  }
    
} // End com.sybero.config.JCheckboxEnumPropertyEditor class definition
