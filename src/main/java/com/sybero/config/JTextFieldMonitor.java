package com.sybero.config;

import com.sybero.config2.properties.ComponentLoggerSupport;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.util.AOPUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Watches a text component and reports when the user starts an edit and when the edit is committed.
 * Edits of a property that is not applicable are rejected.
 *
 * <p>Usage example:
 * <pre><code>
 * new JTextFieldMonitor(jTextField) {
 *   protected void editStarted() {
 *     ...
 *   }
 *   protected void editCompleted(String szOldValue, String szNewValue) {
 *     ...
 *   }
 * };
 * </code></pre>
 */
public abstract class JTextFieldMonitor implements PropertyEditor.EditController
{
  private final EventHandler h = new EventHandler();

  /**
   * The text component which is being observed
   */
  private final JTextComponent tf;

  /**
   * The original text content of the text component
   */
  private String szOldValue;

  /**
   * Flag indicating whether the document has been modified
   */
  private boolean bModified = false;

  public JTextFieldMonitor(JTextComponent tf)
  {
    this.tf = tf;
    tf.addFocusListener( h );
    tf.getDocument().addDocumentListener( h );

    // Only a JTextField fires action events on Enter. Other components commit on focus loss,
    // through commitEdit or after a drop.
    if (tf instanceof JTextField)
      ((JTextField)tf).addActionListener( h );
  }

  /**
   * @return the action listener to be used for observing the text field
   */
  public ActionListener getActionListener()
  {
    return h;
  }

  /**
   * @return the document listener to be used for observing the text field
   */
  public DocumentListener getDocumentListener()
  {
    return h;
  }

  /**
   * @return the focus listener to be used for observing the text field
   */
  public FocusListener getFocusListener()
  {
    return h;
  }

  /**
   * @return the original string value
   */
  public String getPreviousValue()
  {
    return szOldValue;
  }

  /**
   * @param s the original string value
   */
  public void setPreviousValue(String s)
  {
    szOldValue = s;
  }

  public boolean isModified()
  {
    return bModified;
  }

  public void setModified(boolean modified)
  {
    bModified = modified;
  }

  @Override
  public void commitEdit()
  {
    h.commitEdit();
  }

  /**
   * This method is called when the text component is modified. It is called once per formal modification,
   * i.e. the document is first modified, before the document is formally committed
   */
  protected abstract void editStarted();

  /**
   * This method is called when the text content of the text component is committed. It is called once per formal commit operation,
   * i.e. when the document is changed from modified to un-modified state,
   * which are instigated through the following events:
   * <ul>
   * <li>Hitting the &quot;Enter&quot; key</li>
   * <li>Focus lost</li>
   * <li>An explicit call to commitEdit()</li>
   * </ul>
   *
   * @param szOldValue original text content at the time the document changed to modified state.
   * @param szNewValue current text content
   * @throws IllegalArgumentException if the new value is not acceptable all together.
   *                                  Therefore, the text component's original value will be restored
   */
  protected abstract void editCompleted(String szOldValue, String szNewValue)
          throws IllegalArgumentException;

  /**
   * @return the observed text component
   */
  protected JTextComponent getTextComponent()
  {
    return tf;
  }

  /**
   * @return <code>true</code> unless the text component is a <b>COProperty.COPropertyEditor</b>
   * whose property is missing or not applicable
   */
  protected boolean isApplicable()
  {
    JTextComponent text               = getTextComponent();
    COProperty.COPropertyEditor _edit = text instanceof COProperty.COPropertyEditor ?
        (COProperty.COPropertyEditor) text :
        null;
    // Components that are not property editors always count as applicable. An editor without a
    // property does not.
    if (_edit != null)
    {
      COProperty _prop = _edit.getProperty();
      return _prop != null && _prop.isApplicable();
    }
    return true;
  }

  protected class EventHandler implements DocumentListener, ActionListener, FocusListener, PropertyEditor.EditController
  {
    @Override
    public void commitEdit()
    {
      // Clean up old data, if any

      if( isApplicable() )
      {
        if (isModified())
        {
          // The flag is cleared before calling out, so changes made during editCompleted or the
          // restore are classified afresh.
          setModified(false);
          String szNewValue = tf.getText();
          String szOldValue = getPreviousValue();
          try
          {
            // Invalidate bookkeeping data first
            setPreviousValue(null);
            editCompleted( szOldValue, szNewValue );
            // Set up again if needed
            if ( getPreviousValue() == null )
              setPreviousValue( szNewValue );
          }
          catch ( IllegalArgumentException ex )
          {
            // Restore text content
            if ( getPreviousValue() == null )
              // editCompleted() set no new previous value; fall back to the one before the edit
              setPreviousValue(szOldValue);
            tf.setText( getPreviousValue() );
          }
        }
      }
      else
      {
        ComponentLoggerSupport.getLogger( tf ).fine( "property not applicable, rejecting edit" );
        // A rejected edit reverts to the baseline without calling editCompleted. The modified flag
        // is left as it was.
        tf.setText( getPreviousValue() );
      }
    }

    // ActionListener
    @Override
    public void actionPerformed(ActionEvent e)
    {
      commitEdit();
    }

    // FocusListener
    @Override
    public void focusGained(FocusEvent e)
    {
      // Set up the missing data
      setPreviousValue(tf.getText());
      setModified(false);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
      if( isApplicable() )
      {
        // Clean up old data, if any
        if ( isModified() )
        {
          setModified( false );
          String szNewValue = tf.getText();
          try
          {
            editCompleted( getPreviousValue(), szNewValue );
            // The new text becomes the baseline even if editCompleted set another previous value.
            // Only commitEdit keeps that value.
            setPreviousValue( szNewValue );
          }
          catch ( IllegalArgumentException ex )
          {
            // Restore text content
            tf.setText( getPreviousValue() );
          }
        }
      }
      else
      {
        ComponentLoggerSupport.getLogger( tf ).fine( "property not applicable, rejecting edit" );
        tf.setText( getPreviousValue() );
      }
    }

    // DocumentListener

    @Override
    public void changedUpdate(DocumentEvent e)
    {
      changed();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
      changed();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
      changed();
    }

    // implementation
    private void changed()
    {
      // Only the first change of an edit is classified. Later changes are ignored until a commit
      // clears the flag.
      if ( !isModified() )
      {
        boolean bFocus = tf.hasFocus();
        boolean bSet   = AOPUtils.isCFlow( JTextField.class, "setText" );
        boolean bDrop  = AOPUtils.isCFlow( tf.getTransferHandler().getClass(), "importData" );

        if ( bFocus && !bSet )
        {
          // bFocus && !bSet:
          //   Data are being changed from the UI by typing.

          setModified( true );
          editStarted();
        }
        else if (bDrop)
        {
          // Data are being dropped into the text component
          setModified(true);
          editStarted();

          if ( !bFocus )
          {
            // Without focus no Enter or focus-lost event will follow, so commit the dropped text later

            SwingUtilities.invokeLater
            (
                new Runnable()
                {
                  @Override
                  public void run()
                  {
                    if (tf instanceof JTextField)
                    {
                      // Let the text field fire its action event, as if Enter was typed
                      ((JTextField)tf).postActionEvent();
                    }
                    else
                      // Other text components commit directly
                      actionPerformed( null );
                  }
                }
            );
          }
        }
        else
        {
          // !bDrop and (!bFocus or bSet):
          //   Data are being set programmatically

          setPreviousValue(tf.getText());
        }
      }
    }
  }
}
