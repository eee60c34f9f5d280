/*
 * Wraps the static JOptionPane dialogs so that every overload ends in one of two methods:
 * showOptionDialog or the seven-argument showInputDialog. Defaults for title, option type, message
 * type and icon come from UIManager strings and JOptionPane constants. Both of those methods call
 * verifyWindowContext before handing the call to JOptionPane. getWindowForComponent finds the
 * owning Window by walking up the parent chain, and createEmptyDialog uses it to pick the JDialog
 * constructor that matches the owner's type. The class also re-exports JOptionPane's option and
 * message constants, so callers need only this class; it cannot be instantiated.
 */
package com.sybero.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
* DialogUtils
* Facade for JOptionPane dialogs shown relative to a Component parent.
*/
@SuppressWarnings("synthetic-access")
public class DialogUtils 
{
  /**
   * Returns the component itself if it is a Window, otherwise its nearest Window ancestor. For
   * example, a button inside a JDialog yields that JDialog, not the frame that owns it. When no
   * ancestor is a Window, including for a null argument, the result comes from
   * JOptionPane.getFrameForComponent, which gives the shared root frame when there is no Frame to
   * find.
   */
  public static Window getWindowForComponent(Component parentComponent)
  {
    Window window = parentComponent instanceof Window ? (Window) parentComponent : null;
    // The search starts at the parent, because the component itself was already tested on the line
    // above.
    Component parent = parentComponent == null ? null : parentComponent.getParent();
    
    // Stops at the first Window ancestor, or when the chain ends at a null parent.
    while (parent != null && window == null)
      if (parent instanceof Window)
        window = (Window) parent;
      else
        parent = parent.getParent();
    
    if (window == null)
      window = JOptionPane.getFrameForComponent(parentComponent);
    
    return window;
  }
  
  /**
   * Asks a yes/no/cancel question under the look-and-feel's default title. Returns the JOptionPane
   * index of the button pressed, or CLOSED_OPTION if the window is closed.
   */
  public static int showConfirmDialog(
    Component parentComponent,
    Object message) throws HeadlessException
  {
    return showConfirmDialog(parentComponent, message,
      UIManager.getString("OptionPane.titleText"),
      JOptionPane.YES_NO_CANCEL_OPTION);
  }
  
  public static int showConfirmDialog(
    Component parentComponent,
    Object message, String title, int optionType) throws HeadlessException
  {
    return showConfirmDialog(parentComponent, message, title,
      optionType, JOptionPane.QUESTION_MESSAGE);
  }
  
  public static int showConfirmDialog(
    Component parentComponent,
    Object message, String title,
    int optionType, int messageType) throws HeadlessException
  {
    return showConfirmDialog(parentComponent, message, title, optionType,
      messageType, null);
  }
  
  /**
   * Passing null options and initial value makes the look and feel supply the buttons for
   * optionType.
   */
  public static int showConfirmDialog(
    Component parentComponent,
    Object message, String title,
    int optionType, int messageType, Icon icon) throws HeadlessException
  {
    return showOptionDialog(parentComponent, message, title, optionType,
      messageType, icon, null, null);
  }
  
  /**
   * A null parent makes JOptionPane place the dialog relative to its default frame.
   */
  public static String showInputDialog(Object message) throws HeadlessException
  {
    return showInputDialog(null, message);
  }
  
  public static String showInputDialog(Object message,
    Object initialSelectionValue)
  {
    return showInputDialog(null, message, initialSelectionValue);
  }
  
  public static String showInputDialog(
    Component parentComponent,
    Object message) throws HeadlessException
  {
    return showInputDialog(parentComponent, message,
      UIManager.getString("OptionPane.inputDialogTitle"),
      JOptionPane.QUESTION_MESSAGE);
  }
  
  public static String showInputDialog(Component parentComponent,
    Object message,
    Object initialSelectionValue)
  {
    // With null selectionValues, JOptionPane shows a text field, so the result is the typed
    // String, or null on cancel; that is why the cast holds.
    return (String) showInputDialog(parentComponent, message,
      UIManager.getString("OptionPane.inputDialogTitle"),
      JOptionPane.QUESTION_MESSAGE, null, null, initialSelectionValue);
  }
  
  public static String showInputDialog(Component parentComponent,
    Object message, String title, int messageType) throws HeadlessException
  {
    return (String) showInputDialog(parentComponent, message, title,
      messageType, null, null, null);
  }
  
  /**
   * Returns the chosen element of selectionValues, or the typed text when selectionValues is null,
   * or null if the user cancels.
   */
  public static Object showInputDialog(Component parentComponent,
    Object message, String title,
    int messageType, Icon icon,
    Object[] selectionValues, Object initialSelectionValue)
  {
    verifyWindowContext(parentComponent);
    
    return JOptionPane.showInputDialog(parentComponent, message, title,
      messageType, icon, selectionValues, initialSelectionValue);
  }
  
  public static void showMessageDialog(Component parentComponent,
    Object message) throws HeadlessException
  {
    showMessageDialog(parentComponent, message,
      UIManager.getString("OptionPane.messageDialogTitle"),
      JOptionPane.INFORMATION_MESSAGE);
  }
  
  public static void showMessageDialog(Component parentComponent,
    Object message, String title,
    int messageType) throws HeadlessException
  {
    showMessageDialog(parentComponent, message, title, messageType, null);
  }
  
  public static void showMessageDialog(
    Component parentComponent, Object message,
    String title, int messageType, Icon icon) throws HeadlessException
  {
    // DEFAULT_OPTION gives a single OK button, and the returned index is ignored.
    showOptionDialog(parentComponent, message, title, JOptionPane.DEFAULT_OPTION,
      messageType, icon, null, null);
  }
 
  /**
   * Returns the index of the chosen entry in options, the look-and-feel button index when options
   * is null, or CLOSED_OPTION if the window is closed.
   */
  public static int showOptionDialog(Component parentComponent,
    Object message, String title,
    int optionType, int messageType, Icon icon,
    Object[] options, Object initialValue)
  {
    verifyWindowContext(parentComponent);
    
    return JOptionPane.showOptionDialog(parentComponent, message, title,
      optionType, messageType, icon, options, initialValue);
  }
  
  /**
  * Returns false when there is no parent component, or when the parent is
  * the shared JOptionPane root frame.
  */
  public static boolean verifyWindowContext(Component parentComponent)
  {
    if (parentComponent == null)
      return false;
    
    // This is an identity comparison, so only the exact shared root-frame instance counts; windows
    // that it owns do not.
    Window window = JOptionPane.getRootFrame();
    
    if (window == parentComponent)
      return false;
    
    return true;
  }
  
  /**
  * Creates an empty JDialog, modal if requested, owned by the window of the argument
  * component. The dialog is disposed when closed.
  */
  public static JDialog createEmptyDialog(Component parentComponent,
    boolean modal)
  {
    JDialog dialog;
    // The owner may be JOptionPane's shared root frame when the component has no window.
    Window root = getWindowForComponent(parentComponent);
    
    // Dialog owners use the (Dialog, boolean) constructor. Every other window, including a Frame,
    // uses the Window/ModalityType constructor, where a modal request maps to
    // DEFAULT_MODALITY_TYPE.
    if (root instanceof Dialog)
    {        
      dialog = new JDialog((Dialog) root, modal);
    }
    else
    {
      dialog = new JDialog(root, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }
    
    // Closing the dialog disposes it rather than merely hiding it, which releases its native
    // resources.
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    return dialog;
  }

  /**
   * Listens to both window and component events. Every handler shown has an empty body, and the
   * other WindowAdapter callbacks keep their inherited no-op defaults.
   */
  public static class ModalityAdjuster extends WindowAdapter implements ComponentListener
  {
    public void windowActivated(WindowEvent e)
    {
      
    }
    
    public void componentShown(ComponentEvent e)
    {
      
    }
    
    public void componentHidden(ComponentEvent e)
    {
      
    }
    
    public void componentMoved(ComponentEvent e)
    {
      
    }

    public void componentResized(ComponentEvent e)
    {
      
    }
  }
  
  /** Return type from showing a confirm dialog, indicating the user
  * answered 'no'.
  */
  public static final int NO_OPTION = JOptionPane.NO_OPTION;
  /** Return type from showing a confirm dialog, indicating the user
  * answered 'yes'.
  */
  public static final int YES_OPTION = JOptionPane.YES_OPTION;
  /** Return type from showing a confirm dialog, indicating the user cancelled.
  */
  public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;
  /** Return type from showing a confirm dialog, indicating the user picked
  * a option defined in the {@code OK_CANCEL_OPTION} set.
  */
  public static final int OK_OPTION = JOptionPane.OK_OPTION;
  /** Type used for {@code showConfirmDialog}. */
  public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;
  /** Type used for {@code showConfirmDialog}. */
  public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;
  /** Type used for {@code showConfirmDialog}. */
  public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;
  /** Type meaning Look and Feel should not supply any options -- only
  * use the options from the JOptionPane.
  */
  public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;
  /** Message type used for error messages.. */
  public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE; 
  /** Message type used for information messages.. */
  public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
  /** Message type used for warning messages.. */
  public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
  /** Message type used for questions.. */
  public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;
  /** No icon is used.. */
  public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
  /** Used for error return values. */
  public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;
  /** Indicates the return value of the dialog is currently undefined. */
  public static final Object UNINITIALIZED_VALUE = JOptionPane.UNINITIALIZED_VALUE;
  
  /**
   * The constructor is private because every member is static.
   */
  private DialogUtils() { }
}
