package com.sybero.config2.properties;

import com.sybero.util.AOPUtils;
import com.sybero.util.Applicable;
import com.sybero.config2.properties.Property.PropertyValidationException;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Observes and manages user-initiated edit operations of the text associated with a
 * {@link JTextComponent}.
 *
 */
public abstract class AbstractTextComponentMonitor
  implements DocumentListener, FocusListener, PropertyEditor.EditController {

  /**
   * Shared with subclasses. It guards the modified flag and makes commits and focus handling
   * mutually exclusive.
   */
  protected final Object monitorLock = new Object();
  private JTextComponent component = null;
  private String previousValue = null;
  private boolean modified = false;

  /**
   * Provides the default behavior for {@link DocumentListener} for documents that use
   * {@link SimpleAttributeSet attributes} to intialize a component (see
   * {@link JTextComponent#setDocument(javax.swing.text.Document)}).
   *
   * @param e The event that initiated the change.
   */
  @Override
  public void changedUpdate(DocumentEvent e) {
    changed();
  }

  /**
   * The {@code focusGained} method will capture the associated text field's current value and
   * reset the modified status as part of its default behavior.
   *
   * @param e The event that initiated the change.
   */
  @Override
  public void focusGained(FocusEvent e) {
    synchronized (monitorLock) {
      // This snapshot is the baseline that a failed or rejected edit restores.
      setPreviousValue(getTextComponent().getText());
      setModified(false);
    }
  }

  /**
   * The {@code focusLost} method will attempt to commit data from the associated text field by
   * using the common editor {@link #commitEdit() commit} method of an {@link PropertyEditor.EditController
   * editor} as part of its default behavior.
   *
   * @param e The event that initiated the change.
   */
  @Override
  public void focusLost(FocusEvent e) {
    commitEdit();
  }

  @Override
  public void insertUpdate(DocumentEvent e) {
    changed();
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    changed();
  }

  public void stopEditing() {
    JTextComponent component = getTextComponent();
    // Moving focus away triggers focusLost, which commits the edit.
    if (component != null)
      KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(component);
  }

  /**
   * As part of its default behavior, will revert (reset) the field's value to the most
   * recent value that has been successfully applied to the associated property.
   */
  @Override
  public void commitEdit() {
    synchronized (monitorLock) {
      JTextComponent component = getTextComponent();

      if (isApplicable()) {
        if (isModified()) {
          // Cleared before editCompleted, so an edit that fails is not committed again on the next
          // focus loss.
          setModified(false);

          String newValue = component.getText();

          try {
            editCompleted(getPreviousValue(), newValue);
            setPreviousValue(newValue);
          } catch (PropertyValidationException e) {
            ComponentLoggerSupport.getLogger(component).warning(e.getLocalizedMessage());
            // Any validation or argument failure puts the last accepted text back in the field.
            component.setText(getPreviousValue());
          } catch (IllegalArgumentException e) {
            ComponentLoggerSupport.getLogger(component).warning(e.getLocalizedMessage());
            component.setText(getPreviousValue());
          }
        }
      } else {
        ComponentLoggerSupport.getLogger(component).fine("property not applicable, rejecting edit");
        // When the property is not applicable, the field is reset even if it was not edited.
        component.setText(getPreviousValue());
      }
    }
  }

  /**
   * Installs this monitor on the specified text component.
   *
   * @param aComponent The component on which to install this edit monitor.
   */
  public void setTextComponent(JTextComponent aComponent) {
    // The listeners come off the old component before the new one is attached, so no component is
    // observed twice. The document listener stays on the document current at this call.
    if (component != null) {
      component.removeFocusListener(this);
      component.getDocument().removeDocumentListener(this);
    }

    component = aComponent;

    if (component != null) {
      component.addFocusListener(this);
      component.getDocument().addDocumentListener(this);
    }
  }

  /**
   * Returns the component associated with this monitor.
   *
   * @return The component associated with this monitor.
   */
  public JTextComponent getTextComponent() {
    return component;
  }

  protected boolean isApplicable() {
    JTextComponent component = getTextComponent();
    boolean applicable = true;

    // The Applicable interface takes precedence. A PropertyEditor without a property counts as not
    // applicable, and any other component always counts as applicable.
    if (component instanceof Applicable) {
      applicable = ((Applicable) component).isApplicable();
    } else if (component instanceof PropertyEditor) {
      PropertyInfo property = ((PropertyEditor) component).getProperty();
      applicable = (property != null && property.isApplicable());
    }

    return applicable;
  }

  /**
   * Returns whether the data in the associated text field has been modified (by the user).
   *
   * @return true if the data in the text field has been modified (by the user).
   */
  protected final boolean isModified() {
    synchronized (monitorLock) {
      return modified;
    }
  }

  /**
   * Set whether the data in the associated text field has been modified (by the user).
   *
   * @param set true to indicate that the data in the associated text field has been modified
   * (by the user).
   */
  protected final void setModified(boolean set) {
    synchronized (monitorLock) {
      modified = set;
    }
  }

  /**
   * Returns the previous value of the text field that was initialized by the upstream control.
   *
   * @return The previous value of the text field that was initialized by the upstream control.
   */
  protected final String getPreviousValue() {
    return previousValue;
  }

  /**
   * Set the previous value of the text field so that edit operations can be compared with it.
   *
   * @param prev The previous value of the text field.
   */
  protected final void setPreviousValue(String prev) {
    previousValue = prev;
  }

  /**
   * Notification method that can be invoked by sub-classes that implement any document listener (
   * {@link DocumentListener#changedUpdate}, {@link DocumentListener#insertUpdate},
   * {@link DocumentListener#removeUpdate}) interface method to enable the field to
   * track whether intentional user changes have been performed against the associated text
   * field. Note that change notifications will be ignored during programmatic operations that
   * initialize it to the current property value (e.g., when the text field has no focus). It will
   * also observe the {@code importData} operation so that fields that have no focus can be
   * updated appropriately (always set/reset the previous value).
   */
  protected final void changed() {
    // Only the first change after a reset is examined; later changes are ignored until the flag is
    // cleared again.
    if (!isModified()) {
      JTextComponent component = getTextComponent();
      boolean focused = component.hasFocus();
      boolean invoking = AOPUtils.isCFlow(JTextField.class, "setText");
      boolean importing = AOPUtils.isCFlow(component.getTransferHandler().getClass(), "importData");
      // Changes made while unfocused or inside setText normally just refresh the baseline instead
      // of marking an edit.
      if (!focused || invoking) {
        // deal with import data (e.g., pasting using menu) when the
        // field does NOT have focus
        if (importing) {
          setModified(true);
          editStarted();
          // Defer the change-processing logic until all associated importData
          // logic has executed to ensure the target text field has been updated.
          if (!focused) {
            // Deferred so the commit sees the text as it stands after importData has finished.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                processChange();
              }
            });
          }
        } else {
          setPreviousValue(component.getText());
        }
      } else {
        // A focused change marks an edit, which is committed on focus loss or, in subclasses, on
        // an action event.
        setModified(true);
        editStarted();
        // CTRL-V operations are invoked directly
        // when the field is focused (processChange will not be called).
      }
    }
  }

  protected void processChange() {
    commitEdit();
  }

  /**
   * Invoked by the monitor during operations that suggest an edit has been initiated by the user.
   * Use this method to perform any specific initialization logic in support of the user's edit
   * operations.
   */
  abstract protected void editStarted();

  /**
   * Invoked by the monitor during operations that suggest an edit has been completed by the user.
   * Use this method to perform any specific completion logic in support of the user's edit
   * operations.
   *
   * @param previousValue The previous value of the text field.
   * @param currentValue The new (edited) of the text field.
   * @throws PropertyValidationException If the specified edit information is invalid. The
   * originating text field will be immediately returned to its previous value.
   */
  abstract protected void editCompleted(String previousValue, String currentValue)
    throws PropertyValidationException;
}
