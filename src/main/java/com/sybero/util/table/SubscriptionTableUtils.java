/*
 * Lets a single-column table of publication names be edited through a SubscriptionComboBox, with
 * placeholder rows flagged by a warning icon. SubscriptionNameModel keeps the names in the list it
 * shares with MutableTable.MutableTableModel, and SubscriptionNameTable installs
 * SubscriptionCellEditor and SubscriptionRenderer as the defaults for String columns, which is the
 * class the model reports. addName appends the model's insertion value as a placeholder and
 * selects it. The renderer marks any cell still equal to that value, until the user picks an item
 * in the combo box, which commits the edit. The loading flag keeps programmatic combo box changes
 * from committing an edit.
 */
package com.sybero.util.table;

import com.sybero.CORBA.NA_PublishSubscribe.NA_SubscriberAdmin;
import com.sybero.RemotingException;
import com.sybero.config2.properties.PropertyLabel;
import com.sybero.util.ui.SubscriptionComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Utilities for displaying and dealing with the subscriptions.
 *
 */
public class SubscriptionTableUtils
{
    public static class SubscriptionCellEditor
        extends AbstractCellEditor
        implements TableCellEditor, ActionListener, FocusListener
    {
        /**
         * One combo box serves every cell this editor edits; its action events are what commit an
         * edit.
         */
        private final SubscriptionComboBox editor = new SubscriptionComboBox();
        /**
         * True only while this class itself changes the combo box, so that actionPerformed ignores
         * the action events those changes trigger instead of stopping the edit.
         */
        private boolean loading = false;

        public SubscriptionCellEditor()
        {
            editor.addActionListener(this);
            // The empty item is left out unless setEmptyIncluded(true) is called later.
            editor.setEmptyIncluded(false);
        }

        public boolean isEmptyIncluded()
        {
            return editor.isEmptyIncluded();
        }

        public void setEmptyIncluded(boolean flag)
        {
            editor.setEmptyIncluded(flag);
        }

        public void reload() throws RemotingException
        {
            // The finally block clears loading even when reload throws RemotingException;
            // otherwise every later user selection would be ignored.
            try
            {
                loading = true;
                editor.reload();
            }
            finally
            {
                loading = false;
            }
        }

        public NA_SubscriberAdmin getStub()
        {
            return editor.getStub();
        }

        public void setStub(NA_SubscriberAdmin adminStub)
        {
            editor.setStub(adminStub);
        }

        public Object getCellEditorValue()
        {
            // Whatever the combo box currently holds, which may be null; the table passes this to
            // the model's setValueAt.
            return editor.getSelectedItem();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            // Selecting the cell's current value happens under loading, so opening the editor on a
            // cell does not immediately commit and close it.
            try
            {
                loading = true;
                editor.setSelectedItem(value);
            }
            finally
            {
                loading = false;
            }
            return editor;
        }

        public void actionPerformed(ActionEvent event)
        {
            // Only user-driven selections commit, and only a non-null item whose text is
            // non-empty; choosing an empty entry leaves the edit open.
            if (!loading)
            {
                Object obj = editor.getSelectedItem();
                if ((obj != null) && (!obj.toString().isEmpty()))
                {
                    stopCellEditing();
                }
            }
        }

        public boolean stopCellEditing()
        {
            // The combo box handles a synthetic action with an empty command first;
            // AbstractCellEditor then notifies the table's editor listeners and returns true.
            editor.actionPerformed(new ActionEvent(this, 0, ""));
            return super.stopCellEditing();  
        }

        /**
         * Tell the editor to cancel editing and not accept any
         * partially edited value. 
         */
        public void cancelCellEditing() 
        { 
            // Dispatch a tab key event to the combo box before cancelling
            editor.processKeyEvent(new KeyEvent( 
                editor, 
                1, 
                System.currentTimeMillis(), 
                0, 
                KeyEvent.VK_TAB, 
                '\t')); 
            // Listeners receive editingCanceled, so the table removes the editor without calling
            // setValueAt.
            super.cancelCellEditing(); 
        } 

        public void focusGained(FocusEvent focusEvent) {}

        /**
         * Losing focus commits the current selection instead of discarding it.
         */
        public void focusLost(FocusEvent focusEvent)
        {
            stopCellEditing();
        }
    }

    public static class SubscriptionRenderer
        extends DefaultTableCellRenderer
    {
        public SubscriptionRenderer()
        {
            // Text sits on the leading side of the icon, so the warning icon follows the name.
            setHorizontalTextPosition(SwingConstants.LEADING);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component retVal = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The cast means this renderer only works on a SubscriptionNameTable. A cell whose
            // value equals the insertion value, such as a row just added by addName, gets the
            // warning icon. The else branch matters because one renderer instance paints every
            // cell, so an icon set for one row would otherwise remain on the rows painted after
            // it.
            if ((value != null) && ((SubscriptionNameTable) table).getInsertionValue().equals(value))
            {
                setIcon(PropertyLabel.WARNING_ICON);
            }
            else
            {
                setIcon(null);
            }
            return retVal;
        }
    }

    /**
     * The superclass gets a fresh ArrayList of strings, so all name storage starts empty.
     */
    public static class SubscriptionNameModel
        extends MutableTable.MutableTableModel
    {
        private final String insertionValue;
        /**
         * The field initializer runs after the superclass constructor, so names is the same list
         * object as container, and the inherited add, remove and move methods change the same rows
         * as this class.
         */
        private final List<String> names = container;

        public SubscriptionNameModel(String insertionValue)
        {
            super(new ArrayList<String>());
            this.insertionValue = insertionValue;
        }

        public String getInsertionValue()
        {
            return insertionValue;
        }

        public int getRowCount()
        {
            return names.size();
        }

        public int getColumnCount()
        {
            // One String column, so the table looks up its String default editor and renderer for
            // every cell.
            return 1;
        }

        public String getColumnName(int column)
        {
            return "Publication Name";
        }

        public Class<?> getColumnClass(int columnIndex)
        {
            return String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return true;
        }

        /**
         * The value must be a String. An equal value changes nothing and fires no event; a
         * different one replaces that row and repaints only that cell.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            String nValue = (String) value;
            if (!nValue.equals(names.get(rowIndex)))
            {
                names.set(rowIndex, nValue);
                fireTableCellUpdated(rowIndex, columnIndex);
            }
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            return names.get(rowIndex);
        }

        public String[] getPublicationNames()
        {
            // A new array, so changing it leaves the model untouched.
            return names.toArray(new String[names.size()]);
        }

        public void setPublicationNames(String[] pubNames)
        {
            String[] current = names.toArray(new String[names.size()]);
            // An identical array, compared element by element, fires no event; otherwise the list
            // is replaced wholesale and one data-changed event is fired.
            if (!Arrays.equals(current, pubNames))
            {
                names.clear();
                names.addAll(Arrays.asList(pubNames));
                fireTableDataChanged();
            }
        }

        /**
         * The placeholder goes at the end and only that row is reported as inserted; with three
         * names present, index 3 is inserted.
         */
        public void add()
        {
            names.add(getInsertionValue());
            int index = names.size() - 1;
            fireTableRowsInserted(index, index);
        }

        /**
         * Removes by position, unlike the inherited remove, which removes by value. An
         * out-of-range index throws IndexOutOfBoundsException from the list before any event is
         * fired.
         */
        public void remove(int index)
        {
            names.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    /**
     * The model must be a SubscriptionNameModel, since getSubscriptionNameModel casts to it.
     */
    public static class SubscriptionNameTable extends MutableTable
    {
        /**
         * reload, getStub and setStub reach the same editor instance that edits the cells.
         */
        private final SubscriptionCellEditor editor = new SubscriptionCellEditor();

        public SubscriptionNameTable(SubscriptionNameModel model) throws IllegalArgumentException
        {
            super(model);
            setShowGrid(false);
            setDefaultEditor(String.class, editor);
            setDefaultRenderer(String.class, new SubscriptionRenderer());
            setRowHeight(22);
            setFillsViewportHeight(true);
            // Single selection replaces the single-interval mode that MutableTable's constructor
            // sets.
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        public void reload() throws RemotingException
        {
            editor.reload();
        }

        public NA_SubscriberAdmin getStub()
        {
            return editor.getStub();
        }

        public void setStub(NA_SubscriberAdmin adminStub)
        {
            editor.setStub(adminStub);
        }

        public String[] getPublicationNames()
        {
            SubscriptionNameModel model = getSubscriptionNameModel();
            return model.getPublicationNames();
        }

        public void setPublicationNames(String[] pubNames)
        {
            SubscriptionNameModel model = getSubscriptionNameModel();
            model.setPublicationNames(pubNames);
        }

        public void addName()
        {
            SubscriptionNameModel model = getSubscriptionNameModel();
            model.add();
            // The new placeholder is the last row, so with two rows present row 2 becomes
            // selected.
            int index = model.getRowCount() - 1;
            getSelectionModel().setSelectionInterval(index, index);
        }

        public void removeName(int index)
        {
            // An active edit is cancelled, not committed, before removal, so a half-edited value
            // is not written into a row index that the removal shifts.
            TableCellEditor ed = getCellEditor();
            if (ed != null)
            {
                ed.cancelCellEditing();
            }
            SubscriptionNameModel model = getSubscriptionNameModel();
            model.remove(index);
        }

        public String getInsertionValue()
        {
            return getSubscriptionNameModel().getInsertionValue();
        }

        public SubscriptionNameModel getSubscriptionNameModel()
        {
            return (SubscriptionNameModel) getModel();
        }
    }

    /**
     * Never instantiated; the class only holds the nested types.
     */
    private SubscriptionTableUtils()
    {
    }
}
