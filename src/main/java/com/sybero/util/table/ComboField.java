package com.sybero.util.table;

import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * An editable JComboBox beside a "..." button that opens a dialog when clicked.
 * This is basically a JComboBox that is allowed to edit its current contents.
 * The caller can also associate an opaque value with the Combo Field.
 */
public class ComboField extends JComponent
{
  /**
   * Name of the property update notification
   */
  public static final String PROPERTY_UPDATE = "comboFieldUpdate";
  /**
   * Removed and re-added around programmatic model and selection changes in setItems and setText,
   * so those changes do not fire PROPERTY_UPDATE. Only edits made through the combo box reach
   * listeners.
   */
  private final ActionListener editorHandler;
  private Class<? extends ComboFieldDialogBase> dclass;

  /**
   * The base class for dialogs managed by a Combo Field
   */
  public static abstract class ComboFieldDialogBase extends JDialog
  {
    /**
     * Standard constructor that takes the parent window and the modality
     * @param parent
     * @param modal
     */
    public ComboFieldDialogBase(Window parent, ModalityType modal)
    {
      super(parent, modal);
    }
    /**
     * Get the DialogResult
     * @return result
     */
    public abstract ComponentUtils.DialogResult<?> getResult();

    /**
     * Set text for information.
     * @param text Text to show
     */

    public abstract void setText(String text);
    /**
     * Get text information
     * @return text
     */
    public abstract String getText();
  }
  /**
   * The value for a combo field is the combination of the selected string and the supplied object
   */
  public static class ComboFieldValue
  {
    private final String nominalVal;
    private final Object opaqueVal;

    public ComboFieldValue(String nominalVal, Object opaqueVal)
    {
      this.nominalVal = nominalVal;
      this.opaqueVal = opaqueVal;
    }

    public String getValue()
    {
      return nominalVal;
    }
    public Object getOpaqueValue()
    {
      return opaqueVal;
    }
  }
  
  
  
  // properties
  private Dialog.ModalityType modality = JDialog.DEFAULT_MODALITY_TYPE; 
  private Collection items = null;
  private String title = null;
  private Object opaqueValue = null;
  private boolean notifying = false;
  private boolean sorted = false;
  private JButton advanced;
  private JComboBox comboEditor;

  public ComboField(Class<? extends ComboFieldDialogBase> dclass, String title)
  {
    this.dclass = dclass;
    this.title = title;
    initComponents();
    
    // Forwards every property whose name starts with "hint" to the inner combo box, so hint
    // settings made on this component reach the hinting combo.
    addPropertyChangeListener(new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        String name = evt.getPropertyName();
        if (name != null && name.startsWith("hint"))
          comboEditor.putClientProperty(name, evt.getNewValue());
      }
    });
    
    comboEditor.addActionListener(editorHandler = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          notifying = true;
          // With a null old value the change always fires. The flag is cleared in finally even if
          // a listener throws.
          firePropertyChange(PROPERTY_UPDATE, null, new ComboFieldValue(getText(), getOpaqueValue()));
        }
        finally
        {
          notifying = false;
        }
      }
    });
  }
  
  public Dialog.ModalityType getModality()
  {
  	return modality;
  }
  
  public void setModality(Dialog.ModalityType aModality)
  {
  	modality = aModality;
  }

  public Collection getItems()
  {
    return items;
  }

  /**
   * The selection in place before the model is replaced is selected again afterwards. Null items
   * disable both the button and the combo box.
   */
  public void setItems(Collection aItems)
  {
    comboEditor.removeActionListener(editorHandler);
    items = aItems;
    advanced.setEnabled(items != null);
    comboEditor.setEnabled(items != null);
    // The selected item must be a String or null.
    String item = (String)comboEditor.getSelectedItem();
    reloadEditor(items == null ? Collections.emptyList() : items);
    comboEditor.setSelectedItem(item);
    comboEditor.addActionListener(editorHandler);
  }
  
  /**
   * Modifies which controls are active.
   * When not editable, the advanced dialog button is disabled.
   * @param aValue True is enabled, false is disabled
   */
  @Override
  public void setEnabled(boolean aValue)
  {
    super.setEnabled(aValue);
    
    // there is a kink in initialization where the editor is not yet created.
    if (comboEditor != null)
    {
      comboEditor.setEnabled(aValue);
      advanced.setEnabled(aValue);
    }
  }

  /**
   * Modifies which controls are active.
   * When not editable, the advanced dialog button is disabled.
   * @param aValue True is enabled, false is disabled
   */
  public void setEditable(boolean aValue)
  {
    setEnabled(aValue);
  }

  /**
   * Sets whether this editor can be traversed to by tabbing, etc.
   * @param focusable
   */
  @Override
  public void setFocusable(boolean focusable)
  {
    super.setFocusable(focusable);
    
    // there is a kink in initialization where the editor is not yet created.
    if (comboEditor != null)
    {
      comboEditor.setFocusable(focusable);
      advanced.setFocusable(focusable);
    }
  }


  /**
   * @return true if this control is considered editable, false otherwise.
   */
  public boolean isEditable()
  {
    return isEnabled();
  }
  
  /**
   * Set sorting of the list (If true).
   * @param aSorted True to sort the list, false to show as-is
   */
  public void setListSorted(boolean aSorted)
  {
    // Goes through setItems so the new order shows at once and the current selection is kept.
    sorted = aSorted;
    
    // reload the editor
    setItems(getItems());
  }

  /**
   * @return true if the list is sorted. false if preserving initial order
   */
  public boolean isListSorted()
  {
    return sorted;
  }

  public String getText()
  {
    Object selectedItem = comboEditor.getSelectedItem();
    // A null selection reads as ""; otherwise surrounding whitespace is trimmed.
    return selectedItem == null ? "" : selectedItem.toString().trim();
  }

  public void setText(String aText)
  {
    comboEditor.removeActionListener(editorHandler);
    Set itemList = getCurrentItemList();
    if (aText != null && aText.trim().length() >= 1 && !itemList.contains(aText))
    {
      // Adds to the collection given to setItems, which must be non-null and support add. Blank or
      // null text is only selected, never added. The membership test uses the untrimmed text.
      items.add(aText);
      reloadEditor(new ArrayList(items));
    }
    comboEditor.setSelectedItem(aText);
    comboEditor.addActionListener(editorHandler);
  }
  
  @Override
  public void setToolTipText(String text)
  {
    super.setToolTipText(text);
    
    if (comboEditor != null)
    {
      comboEditor.setToolTipText(text);
      advanced.setToolTipText(text);
    }
  }
  
  @Override
  public void setFont(Font font)
  {
    super.setFont(font);
    if (comboEditor != null)
      comboEditor.setFont(font);
  }
  
  public String getTitle()
  {
    return title;
  }

  /**
   * Sets the opaque value.
   * @param aObject The object to set.  Can be null.
   */
  public void setOpaqueValue(final Object aObject)
  {
    opaqueValue = aObject;
  }

  
  /**
   * Allows for manipulation of an Object Payload associated with what the user is doing.
   * @return payload.
   */
  public Object getOpaqueValue()
  {
    return opaqueValue;
  }
    
  
  protected void reloadEditor(Collection aItems)
  {
    // Sorting a copy leaves the caller's collection in its own order. Sorted mode needs mutually
    // Comparable items.
    ArrayList itemList = new ArrayList(aItems);
    
    if (sorted)
      Collections.sort(itemList);
    DefaultComboBoxModel comboModel = new DefaultComboBoxModel(itemList.toArray());
    comboEditor.setModel(comboModel);
    AutoCompleteDecorator.decorate(comboEditor);
  }
  
  // return the list of items in the current combo editor field.
  protected Set<String> getCurrentItemList()
  {
    DefaultComboBoxModel comboModel = (DefaultComboBoxModel)comboEditor.getModel();
    // LinkedHashSet keeps the model order and drops duplicates. The model must be a
    // DefaultComboBoxModel holding Strings.
    Set<String> itemList = new LinkedHashSet<String>();
    for (int ix = 0, sx = comboModel.getSize(); ix < sx; ix++)
      itemList.add((String)comboModel.getElementAt(ix));
    
    return itemList;
  }
  
  void enableRenderer()
  {
    Component editor = comboEditor.getEditor().getEditorComponent();
    if (editor instanceof JComponent)
      ((JComponent)editor).setBorder(BorderFactory.createEmptyBorder());
  }
  
  private void initComponents()
  {
    advanced = new JButton();
    comboEditor = new HintingUtilities.HintingComboBox<>();

    setOpaque(false);
    setLayout(new BorderLayout());

    advanced.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N
    advanced.setText("...");
    // Stays disabled until setItems receives a non-null collection.
    advanced.setEnabled(false);
    advanced.setMargin(new Insets(2, 2, 2, 2));
    advanced.setMaximumSize(new Dimension(30, 25));
    advanced.setMinimumSize(new Dimension(30, 25));
    advanced.setName("advanced"); // NOI18N
    advanced.setPreferredSize(new Dimension(30, 25));
    advanced.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        advancedActionPerformed(evt);
      }
    });
    add(advanced, BorderLayout.LINE_END);

    // Placeholder entries, replaced by the first setItems call.
    comboEditor.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "" }));
    comboEditor.setToolTipText("Select Parameter");
    comboEditor.setName("comboEditor"); // NOI18N
    add(comboEditor, BorderLayout.CENTER);
  }
  
  // manage the kicking of the advanced dialog
  private void advancedActionPerformed(java.awt.event.ActionEvent evt)
  {
    Window w = ComponentUtils.getWindowForComponent(this);
    
    ComboFieldDialogBase typeSelectDlg = null;
    try
    {
      // The dialog class must have a public constructor taking (Window, ModalityType). Any
      // reflection failure leaves the dialog null, and the click then does nothing and shows no
      // message.
      typeSelectDlg = (ComboFieldDialogBase)dclass.getConstructor(Window.class,Dialog.ModalityType.class).newInstance(w,getModality());
    }
    catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
        | IllegalArgumentException | InvocationTargetException e)
    {
    } 
    if (typeSelectDlg==null)
      return;
    String title = getTitle();
    if (title != null)
      typeSelectDlg.setTitle(title);
      
    typeSelectDlg.setLocationRelativeTo(w);
    
    boolean enabled = advanced.isEnabled();
    try
    {
      // The button stays disabled while the dialog is up, so a second click cannot open another
      // dialog. Its earlier enabled state is restored in the finally block even if the dialog
      // throws.
      advanced.setEnabled(false);

      final ComboFieldValue oldval = new ComboFieldValue(getText(), getOpaqueValue());

      typeSelectDlg.setText(oldval.getValue());
      // With the default modality this blocks until the dialog closes. A modeless type would
      // return at once, and the result would be read before the user acts.
      typeSelectDlg.setVisible(true);
      ComponentUtils.DialogResult<?> result = typeSelectDlg.getResult();
      // Only the opaque value comes from the dialog; the text in the combo box is not changed
      // here.
      setOpaqueValue(result.getResultObject());

      // ComboFieldValue does not override equals, so old and new values never compare equal and
      // the event always fires, even when nothing changed.
      firePropertyChange(PROPERTY_UPDATE, oldval, new ComboFieldValue(getText(), getOpaqueValue()));
    }
    finally
    {
      advanced.setEnabled(enabled);
    }
  }
  
  public void selectAll()
  {
    Component editor = comboEditor.getEditor().getEditorComponent();
    if (editor instanceof JTextComponent)
      ((JTextComponent)editor).selectAll();
  }

  public static class ComboCellEditor<P extends Collection> extends AbstractCellEditor implements TableCellEditor
  {
    private final ComboField field;
    private JTable table = null;
    private int lastrow = -1;
    private int lastcolumn = -1;
    
    public ComboCellEditor(Class<? extends ComboFieldDialogBase> dclass,String title)  
    {
      field = new ComboField(dclass,title);

      // Each update, whether from the combo box or the dialog, is written as a ComboFieldValue
      // into the cell recorded by the latest getTableCellEditorComponent call.
      field.addPropertyChangeListener(ComboField.PROPERTY_UPDATE,new PropertyChangeListener()
      {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
          // change was made in the combo box
          table.setValueAt(evt.getNewValue(), lastrow, lastcolumn);
        }
      });
    }

    public ComboCellEditor(Class<? extends ComboFieldDialogBase> dclass)
    {
      this(dclass,null);
    }

    public void setModel(P data)
    {
      field.setItems(data);
    }
    
    
    @Override
    public Object getCellEditorValue()
    {
      return new ComboFieldValue(field.getText(),field.getOpaqueValue());
    }
    
    public ComboField getField()
    {
      return field;
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.table = table;
      lastrow = row;
      lastcolumn = column;
      // A null cell value becomes the text "null", which setText then adds to the item list.
      field.setText(String.valueOf(value));
      return field;
    }

  }  
  
  /**
   * The CellRenderer for the ComboCell.
   */
  public static class ComboCellRenderer extends DropDownCellRenderer
  {
    public ComboCellRenderer()
    {      
      JButton b = new JButton("...");
      b.setFont(new Font("Arial", Font.BOLD, 14)); // NOI18N

      ComponentUtils.fixSize(b, new Dimension(30,25));
      removeAll();
      // Replaces the inherited BorderLayout row with a GridBag row. The label takes all extra
      // width (weightx 1), while the arrow and the "..." button keep fixed sizes.
      setLayout(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill=GridBagConstraints.BOTH;
      gbc.gridy=0;
      gbc.weightx = 1;
      add(label,gbc);
      gbc.weightx = 0;
      // Pins the arrow at its preferred size so the grid does not shrink it.
      ComponentUtils.fixSize(iconLabel, iconLabel.getPreferredSize());
      add(iconLabel,gbc);
      add(b,gbc);
    }
    
  }
  
}
