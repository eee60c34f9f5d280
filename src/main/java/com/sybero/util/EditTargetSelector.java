/*
 * Combines an editable combo box with an "Edit..." button in one panel and relays their events to
 * listeners registered on the panel. Two handlers set the button's enabled state, one on item
 * events and one on edits of the combo's text document, so whichever fired last decides. Pressing
 * the button, and most getters and setters, first call combo.commit(), which pushes typed text
 * into the model's selection before anything reads or changes it. Programmatic changes set
 * simulatedAction so the "selection" property changes they cause do not reach change listeners.
 */
package com.sybero.util;

import com.sybero.config2.properties.ComponentLoggerSupport;
import com.sybero.util.ui.ComboBoxListCellRenderer;
import com.sybero.util.ui.DecoratorComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class EditTargetSelector<T> extends JPanel {

   /**
    * Property name watched on the combo box; each change under this name becomes a ChangeEvent on
    * this panel.
    */
   public final static String SELECTION = "selection";
   private final DefaultComboBoxModel model = new DefaultComboBoxModel();
   private final ItemHandler item;
   private final DocumentHandler doc;
   private final List<ActionListener> actionListeners = new LinkedList<ActionListener>();
   private final List<ChangeListener> changeListeners = new LinkedList<ChangeListener>();
   /**
    * While true, fireChangeEvent drops events; it is set around model updates made by code rather
    * than by the user.
    */
   private boolean simulatedAction = false;

   public EditTargetSelector() {
      initComponents();
      combo = (Box)box;
      // Assumes the editor component is a text component; the cast throws ClassCastException
      // otherwise.
      JTextComponent comp = (JTextComponent)box.getEditor().getEditorComponent();
      final Document document = comp.getDocument();
      doc = new DocumentHandler(document);
      document.addDocumentListener(doc);
      item = new ItemHandler();
      box.addItemListener(item);
      box.setModel(model);
      edit.setAction(new AbstractAction("Edit...") {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Commits first so the action listeners see the text the user typed as the selected
            // item.
            combo.commit();
            for(ActionListener a:actionListeners) {
               a.actionPerformed(e);
            }
         }
      });
      
      edit.setEnabled(false);
      box.setRenderer(new ComboBoxListCellRenderer(box.getPrototypeDisplayValue().toString()));

      box.addPropertyChangeListener(SELECTION, new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            fireChangeEvent();
         }
      });
      // Properties set on this panel whose names start with "hint" are copied onto the combo box
      // as client properties under the same name.
      addPropertyChangeListener(new PropertyChangeListener() {

         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            if(evt.getPropertyName().startsWith("hint")) {
               box.putClientProperty(evt.getPropertyName(), evt.getNewValue());
            }
         }
      });
   }

   @Override
   public void setLayout(LayoutManager mgr) {
      // doc is null only until the constructor assigns it, so the GridBagLayout from
      // initComponents is kept and later calls are ignored.
      if(doc == null) {
         super.setLayout(mgr);
      }
   }

   public void removeChangeListener(ChangeListener listener) {
      changeListeners.remove(listener);
   }

   public void addChangeListener(ChangeListener listener) {
      changeListeners.add(listener);
   }

   public void removeActionListener(ActionListener listener) {
      actionListeners.remove(listener);
   }

   public void addActionListener(ActionListener listener) {
      actionListeners.add(listener);
   }

   /**
    * Item listeners go straight to the combo box, so they also get events from programmatic
    * changes, which simulatedAction does not filter.
    */
   public void removeItemListener(ItemListener listener) {
      box.removeItemListener(listener);
   }

   public void addItemListener(ItemListener listener) {
      box.addItemListener(listener);
   }

   public void setActionText(String string) {
      edit.setText(string);
   }

   public String getActionText() {
      return edit.getText();
   }

   /**
    * Empties the model and the editor text without notifying change listeners.
    */
   public void clear() {
      simulatedAction = true;
      model.removeAllElements();
      Component editor = box.getEditor().getEditorComponent();
      if(editor instanceof JTextComponent) {
         ((JTextComponent)editor).setText("");
      }
      simulatedAction = false;
   }

   /**
    * Commits typed text first, so the result can be text that is not among the items.
    */
   public Object getSelectedItem() {
      combo.commit();
      return box.getSelectedItem();
   }

   public int getSelectedIndex() {
      combo.commit();
      return box.getSelectedIndex();
   }

   public void setSelectedItem(Object anObject) {
      combo.commit();
      simulatedAction = true;
      box.setSelectedItem(anObject);
      simulatedAction = false;
   }

   public void setSelectedIndex(int anIndex) throws IllegalArgumentException {
      combo.commit();
      simulatedAction = true;
      box.setSelectedIndex(anIndex);
      simulatedAction = false;
   }

   public void setEditable(boolean editable) {
      combo.commit();
      box.setEditable(editable);
   }

   public boolean isEditable() {
      return box.isEditable();
   }

   /**
    * Disabling always disables the button. Enabling rebuilds the button state by replaying a
    * SELECTED event for the current item and then checking the document. The document check runs
    * last and wins: with editor text "abc" and no selected item, the button ends up enabled.
    */
   @Override
   public void setEnabled(boolean bln) {
      super.setEnabled(bln);
      combo.commit();
      box.setEnabled(bln);
      if(!bln) {
         edit.setEnabled(bln);
      } else {
         item.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getSelectedItem(), ItemEvent.SELECTED));
         doc.updateDocument();
      }
   }

   /**
    * Called with no arguments, this empties the model and the selection.
    */
   public void setItems(T... items) {
      setItems(Arrays.asList(items));
   }

   public void setItems(Collection<T> items) {
      combo.commit();
      simulatedAction = true;
      model.removeAllElements();
      Iterator<T> iter = items.iterator();
      while(iter.hasNext()) {
         model.addElement(iter.next());
      }
      // DefaultComboBoxModel selects the first element added to an empty model, so this clears
      // that selection again after loading.
      setSelectedItem(null);
      simulatedAction = false;
   }

   /**
    * Returns a new list copied in model order; changing it does not change the combo box.
    */
   public Collection getItems() {
      List items = new ArrayList(model.getSize());
      for(int i = 0; i < model.getSize(); i++) {
         items.add(model.getElementAt(i));
      }
      return items;
   }

   public int getItemCount() {
      return box.getModel().getSize();
   }

   /**
    * A new ChangeEvent with this panel as source goes to each listener in registration order.
    */
   protected void fireChangeEvent() {
      if(!simulatedAction) {
         for(ChangeListener listener:changeListeners) {
            listener.stateChanged(new ChangeEvent(this));
         }
      }
   }

   
   private void initComponents() {
      setLayout(new GridBagLayout());

      box.setEditable(true);
      box.setPrototypeDisplayValue("123456789 123456789 123456789 123456789 1234");
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1.0;
      gridBagConstraints.weighty = 1.0;
      add(box, gridBagConstraints);

      edit.setText("Edit...");
      edit.setEnabled(false);
      gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.insets = new Insets(0, 5, 0, 0);
      add(edit, gridBagConstraints);

   }
   /**
    * Field initializers run in textual order before the constructor body, so model above is
    * already set when this Box is built. Declaring model below this line would pass null.
    */
   protected final JComboBox box = new Box(model);
   protected final JButton edit = new JButton();
   /**
    * Same object as box, typed as Box so commit() can be called on it; assigned in the
    * constructor.
    */
   protected final Box combo;

   private class ItemHandler implements ItemListener {

      /**
       * Enables the button only for a non-null item whose text is not blank; an item "  " disables
       * it.
       */
      public void itemStateChanged(ItemEvent event) {
         Object item = event.getItem();
         edit.setEnabled(item != null && String.valueOf(item).trim().length() > 0);
      }
   }

   private class DocumentHandler implements DocumentListener {

      private final Document document;

      DocumentHandler(Document document) {
         this.document = document;
      }

      public void insertUpdate(DocumentEvent event) {
         updateDocument();
      }

      public void removeUpdate(DocumentEvent event) {
         updateDocument();
      }

      public void changedUpdate(DocumentEvent event) {
         updateDocument();
      }

      public void updateDocument() {
         // Counts every character, so whitespace-only text enables the button, unlike ItemHandler.
         edit.setEnabled(document.getLength() > 0);
      }
   }

   protected class Box extends DecoratorComboBox {

      private final JFormattedTextField field = new JFormattedTextField();

      Box(DefaultComboBoxModel aModel) {
         super(aModel);
         setEditor(editor);
      }

      public DefaultComboBoxModel getTypedModel() {
         return (DefaultComboBoxModel)getModel();
      }

      /**
       * A ParseException from the formatted field is logged at SEVERE and the commit continues.
       */
      public void commit() {
         try {
            field.commitEdit();
         } catch(ParseException ex) {
            ComponentLoggerSupport.getLogger(this).log(Level.SEVERE, null, ex);
         }
         // Restores the caller's flag in finally, so a commit made while the flag is already set,
         // as in setItems, leaves it set.
         boolean oldState = simulatedAction;
         try {
            simulatedAction = true;
            // Only an editable combo has typed text to take over as the selection; fireActionEvent
            // runs in both cases.
            if(isEditable()) {
               getModel().setSelectedItem(getEditor().getItem());
            }
            fireActionEvent();
         } finally {
            simulatedAction = oldState;
         }
      }
   }
  
}
