package com.sybero.config;

import com.sybero.config2.properties.PropertyLabel;
import com.sybero.util.text.HintingUtilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

/**
 * A class for editing a Enum in the form of a JComboBox.
 */
public class JEnumPropertyEditor extends HintingUtilities.HintingComboBox<EnumProperty.EnumValue> implements COProperty.COPropertyEditor<EnumProperty>, Observer {
  private boolean loading = false;
  private EnumProperty property;
  protected COEditorContext editorContext;
  protected COEditor parent;

  public final static String HINT_HIDDEN_ENUMS = "hintHiddenEnums";

  /* ********************************************
   *
   * Ctor's 
   *
  **********************************************/
        
  /**
   * Constructor specifying default construction parameters.
   */
  public JEnumPropertyEditor(COEditor parent, COEditorContext editorContext) {
    this.editorContext = editorContext;
    this.parent = parent;
    addActionListener((ActionEvent e) -> {
      Optional.ofNullable(getProperty()).ifPresent(p -> {
        if (!loading) {
          try {
            loading = true;
            if (getSelectedItem() != null) {
              // A null selection is ignored, including the transient null produced while the items
              // are being rebuilt.
              p.setValue((EnumProperty.EnumValue) getSelectedItem());
              getEditorContext().setModified(this.parent);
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
   * Util Classes 
   *
  **********************************************/
  private final DefaultListCellRenderer CustomEnumRenderer = new DefaultListCellRenderer() {
    // This renderer falls back to default rendering when no property is attached. It is installed only from setProperty with a
    // non-null property.
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      EnumProperty enumProp = getProperty();
      ImageIcon icon = null;
      // When the property is applicable and has values, a null cell gets the error icon. If the
      // current value is an error, its text is shown in that cell.
      if (enumProp != null && enumProp.isApplicable() && enumProp.size() >= 1) { // do some trickery
        icon = value == null ? PropertyLabel.ERROR_ICON : null;
        EnumProperty.EnumValue val = enumProp.getValue();
        if (value == null && EnumProperty.isError(val)) {
          // show the text of the error value
          value = val.toString();
        }
      }

      Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // the default renderer supplies the text, only the icon is overridden.
      setIcon(icon);

      return c;
    }
  };
  /**
   * This holds the renderer in place at construction and is restored when the custom-enum hint is
   * absent.
   */
  private final ListCellRenderer defRenderer = getRenderer();

  /* ********************************************
   *
   * public API 
   *
  **********************************************/

  @Override
  public void update(Observable o, Object arg) {
    if (COProperty.VALUE.equals(arg) || COProperty.DEFAULT.equals(arg)) {
      setModifed();
    } else if (COProperty.STRUCTURE.equals(arg)) {
      reloadEnumeration();
    }
    updateEditor();
  }

  @Override
  public void setProperty(EnumProperty property) {
    // Loading is held for the whole swap, so the reload's selection events do not write back.
    final boolean l = loading;
    loading = true;
    try {
      if (property != this.property) {
        if (this.property != null) {
          this.property.deleteObserver(this);
        }
        this.property = property;
        // A renderer is chosen only for a non-null property. Detaching keeps the previous
        // renderer.
        if (this.property != null) {
          // if the property has a hint to keep an edited custom error enum,
          // assign the custom renderer...
          Boolean hintHoldCustomEnum = (Boolean) property.getValue("hintUserErrorEnum");
          // If "hintUserErrorEnum" is missing or false, the default renderer is used.
          if (hintHoldCustomEnum != null ? hintHoldCustomEnum : false) {
            setRenderer(CustomEnumRenderer);
          } else {
            setRenderer(defRenderer);
          }
        }
        reloadEnumeration();
        updateEditor();
        if (this.property != null) {
          this.property.addObserver(this);
        }
      }
    } finally {
      loading = l;
    }
  }

  @Override
  public EnumProperty getProperty() {
    return property;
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
   * update the editor components based on property values.
   */
  protected void updateEditor() {
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(this::updateEditor);
      return;
    }
    final boolean l = loading;
    loading = true;
    try {
      final EnumProperty prop = getProperty();
      if (prop == null) {
        setEnabled(false);
        return;
      }
      setEnabled(prop.isApplicable() && prop.isWriteable() && prop.isEnabled());
      try {
        // A non-applicable property shows no selection unless "hintShowEnumeration" is true.
        boolean show = prop.isApplicable();
        if (!show) {
          // the property may have a hint to show its enumeration text...
          Boolean hintShowBool = (Boolean) prop.getValue("hintShowEnumeration");
          show = hintShowBool != null ? hintShowBool : false;
        }
        if (show) {
          // update value.
          EnumProperty.EnumValue val = prop.getValue();
          // Error values are never selected. The custom renderer instead displays them through the
          // null selection.
          setSelectedItem(EnumProperty.isError(val) ? null : val);
        } else {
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
   * update the list of enumerations displayed in the combo box.
   */
  protected void reloadEnumeration() {
    Optional.ofNullable(getProperty()).ifPresent(p -> {
      final boolean l = loading;
      loading = true;
      try {
        removeAllItems();
        // if a hidden list is supplied - remove those choices from list...
        Set<EnumProperty.EnumValue> hidden = (Set<EnumProperty.EnumValue>) getClientProperty(HINT_HIDDEN_ENUMS);
        for (EnumProperty.EnumValue v : p.getAllValues()) {
          if (hidden != null && hidden.contains(v)) {
            continue;
          }
          addItem(v);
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

 
} // End com.sybero.config.JEnumPropertyEditor class definition
