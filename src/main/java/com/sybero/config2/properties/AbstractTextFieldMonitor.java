package com.sybero.config2.properties;

import com.sybero.config2.properties.Property.PropertyValidationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Observes and manages user-initiated edit operations of the text associated with a
 * {@link JTextField}.
 *
 */
public abstract class AbstractTextFieldMonitor
  extends AbstractTextComponentMonitor
  implements ActionListener {

  @Override
  public void stopEditing() {
    JTextComponent component = getTextComponent();
    // Posting an action event runs actionPerformed, which commits without moving focus.
    if (component instanceof JTextField)
      ((JTextField) component).postActionEvent();
  }

  /**
   * Installs this monitor on the specified text component.
   *
   * @param aComponent The component on which to install this edit monitor.
   */
  @Override
  public void setTextComponent(JTextComponent aComponent) {
    // Null is allowed and detaches the monitor from the current field.
    if (aComponent != null && !(aComponent instanceof JTextField)) {
      throw new IllegalArgumentException("Component parameter must be a JTextField for this monitor type");
    }

    JTextComponent component = getTextComponent();
    // The action listener is removed here; the superclass removes the focus and document
    // listeners.
    if (component != null) {
      ((JTextField) component).removeActionListener(this);
    }

    super.setTextComponent(aComponent);

    JTextField textField = (JTextField) aComponent;
    if (textField != null) {
      textField.addActionListener(this);
    }

  }

  /**
   * Implements ActionListener to process actionPerformed events for the current TextField To edit
   * the data in this TextField.
   */
  public void actionPerformed(ActionEvent e) {
    synchronized (monitorLock) {
      JTextComponent component = getTextComponent();

      if (isApplicable()) {
        if (isModified()) {
          setModified(false);

          String newValue = component.getText();
          String prevValue = getPreviousValue();

          try {
            // Null marks that nothing set a new baseline during editCompleted; if anything sets
            // one there, that value is kept.
            setPreviousValue(null);
            editCompleted(prevValue, newValue);
            // If the edit is successful and the actual property isn't modified, commit the value
            // here.
            if (getPreviousValue() == null) setPreviousValue(newValue);
          } catch (PropertyValidationException e2) {
            // On failure the old baseline comes back only if none was set meanwhile, and the field
            // shows whichever baseline is current.
            if (getPreviousValue() == null) setPreviousValue(prevValue);
            ComponentLoggerSupport.getLogger(component).warning(e2.getLocalizedMessage());
            component.setText(getPreviousValue());
          } catch (IllegalArgumentException e2) {
            if (getPreviousValue() == null) setPreviousValue(prevValue);
            component.setText(getPreviousValue());
            ComponentLoggerSupport.getLogger(component).warning(e2.getLocalizedMessage());
          }
        }
      } else {
        ComponentLoggerSupport.getLogger(component).fine("property not applicable, rejecting edit");
        component.setText(getPreviousValue());
      }
    }
  }

  /**
   * A deferred import commits through actionPerformed instead of through commitEdit.
   */
  @Override
  protected void processChange() {
    ((JTextField) getTextComponent()).postActionEvent();
  }
}
