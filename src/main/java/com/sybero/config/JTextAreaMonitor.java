package com.sybero.config;

import com.sybero.util.AOPUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Usage example:
 * <pre><code>
 * new JTextAreaMonitor(jTextArea) {
 *   protected void editStarted() {
 *     ...
 *   }
 *   protected void editCompleted(String szOldValue, String szNewValue) {
 *     ...
 *   }
 * };
 * </code></pre>
 */
public abstract class JTextAreaMonitor
{
  /**
   * One handler serves every listener role, so all the getters return the same instance.
   */
  private final EventHandler h = new EventHandler();

  /**
   * The text area which is being observed
   */
  protected JTextArea textArea;

  /**
   * The original text content of the text area
   */
  protected String szOldValue;

  /**
   * Flag indicating whether the document has been modified
   */
  protected boolean bModified = false;


  /**
   * Only focus and document listeners are added. Commits come from focus loss or from the delayed
   * commit after a drop.
   */
  public JTextAreaMonitor(JTextArea x)
  {
    textArea = x;
    textArea.addFocusListener( h );
    textArea.getDocument().addDocumentListener( h );
  }

  /**
   * @return the document listener to be used for observing the text area
   */
  public DocumentListener getDocumentListener()
  {
    return h;
  }

  /**
   * @return the focus listener to be used for observing the text area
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

  /**
   * This method is called when the text content of the text area is modified. It is called once per formal modifications,
   * i.e. the document is changed from un-modified to modified state
   */
  protected abstract void editStarted();

  /**
   * This method is called when the text content of the text area is committed. It is called once per formal commit operation,
   * i.e. when the document is changed from modified to un-modified state,
   * which are instigated through the following events:
   * <ul>
   * <li>Focus lost</li>
   * <li>Text dropped into the text area while it has no focus</li>
   * </ul>
   *
   * @param szOldValue original text content at the time the document changed to modified state.
   * @param szNewValue current text content
   * @throws IllegalArgumentException if the new value is not acceptable all together.
   *                                  Therefore, the text area's original value will be restored
   */
  protected abstract void editCompleted(String szOldValue, String szNewValue)
          throws IllegalArgumentException;

  private class EventHandler implements DocumentListener, ActionListener, FocusListener
  {
    // ActionListener
    public void actionPerformed(ActionEvent e)
    {
      // Clean up old data, if any
      if ( isModified() )
      {
        // The flag is cleared before calling out, so changes made during editCompleted or the
        // restore are classified afresh.
        setModified( false );
        String szNewValue = textArea.getText();
        String szOldValue = getPreviousValue();
        try
        {
          // Invalidate bookkeeping data first
          setPreviousValue( null );
          editCompleted( szOldValue, szNewValue );
          // Set up again if needed
          if ( getPreviousValue() == null )
            setPreviousValue( szNewValue );
        }
        catch (IllegalArgumentException ex)
        {
          // Restore text content
          if ( getPreviousValue() == null )
            // editCompleted() set no new previous value; fall back to the one before the edit
            setPreviousValue( szOldValue );
          textArea.setText( getPreviousValue() );
        }
      }
    }

    // FocusListener
    public void focusGained(FocusEvent e)
    {
      // Set up the missing data
      setPreviousValue( textArea.getText() );
      // Gaining focus takes the current text as the baseline and drops any pending modified state.
      setModified( false );
    }

    /**
     * Unlike actionPerformed, the previous value is not cleared first. A value set by
     * editCompleted is overwritten with the new text on success.
     */
    public void focusLost(FocusEvent e)
    {
      // Clean up old data, if any
      if ( isModified() )
      {
        setModified( false );
        String szNewValue = textArea.getText();
        try
        {
          editCompleted( getPreviousValue(), szNewValue );
          setPreviousValue( szNewValue );
        }
        catch (IllegalArgumentException ex)
        {
          // Restore text content
          textArea.setText( getPreviousValue() );
        }
      }
    }

    // DocumentListener

    public void changedUpdate(DocumentEvent e)
    {
      changed();
    }

    public void insertUpdate(DocumentEvent e)
    {
      changed();
    }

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
        boolean bFocus = textArea.hasFocus();
        boolean bSet   = AOPUtils.isCFlow( JTextField.class, "setText" );
        // A drop shows up as the transfer handler's importData in the current call flow.
        boolean bDrop  = AOPUtils.isCFlow( textArea.getTransferHandler().getClass(), "importData" );
        if ( bFocus && !bSet )
        {
          // bFocus && !bSet:
          //   Data are being changed from the UI by typing.
          setModified( true );
          editStarted();
        }
        else if ( bDrop )
        {
          // Data are being dropped into the text area
          setModified( true );
          editStarted();
          if ( !bFocus )
            // Without focus no focus-lost event will follow, so commit the dropped text later
            SwingUtilities.invokeLater
              (
                new Runnable()
                {
                  public void run()
                  {
                    // The event is never read, so null is passed.
                    EventHandler.this.actionPerformed( null );
                  }
                }
              );
        }
        else
          // !bDrop and (!bFocus or bSet):
          //   Data are being set programmatically
          setPreviousValue( textArea.getText() );
      }
    }
  }
}
