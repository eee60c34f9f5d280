/*
 * A table cell editor built around a DropMenuBox, where every TableCellEditor call is passed on to
 * an inner EditorDelegate. The constructor installs a delegate that reads and writes the menu
 * box's selected item and ends the box's own edit before telling table listeners that editing
 * stopped. The same delegate is registered as the box's action listener, so an action from the box
 * commits the edit. Each getTableCellEditorComponent call loads the cell value into the delegate
 * and returns the one shared component.
 */
package com.sybero.util.table;

import com.sybero.util.ui.DropMenuBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DefaultCellEditor extends AbstractCellEditor implements TableCellEditor
{
    protected JComponent editorComponent;
    protected EditorDelegate delegate;
    /**
     * Number of mouse clicks needed before a mouse event may start editing; events that are not
     * mouse events ignore it.
     */
    protected int clickCountToStart = 1;

    public DefaultCellEditor(final DropMenuBox menuBox)
    {
        this.editorComponent = menuBox;
        // The value lives in the menu box's selection, not in the delegate's own value field, so
        // getCellEditorValue reports whatever the user last picked.
        this.delegate = new EditorDelegate()
        {
            @Override
            public void setValue(final Object value)
            {
                menuBox.setSelectedItem(value);
            }
            
            @Override
            public Object getCellEditorValue()
            {
                return menuBox.getSelectedItem();
            }
            
            @Override
            public boolean stopCellEditing()
            {
                // The box's edit is closed first so its selection is final before editingStopped
                // makes the table read getCellEditorValue.
                menuBox.stopEditing();
                return super.stopCellEditing();
            }
            
            @Override
            public boolean startCellEditing(final EventObject anEvent)
            {
                menuBox.dropMenu();
                return super.startCellEditing(anEvent);
            }
        };
        // Any ActionEvent from the box goes through DefaultCellEditor.stopCellEditing to the
        // overridden delegate method above, committing the current selection.
        menuBox.addActionListener(this.delegate);
    }
    
    public Component getComponent()
    {
        return this.editorComponent;
    }
    
    public void setClickCountToStart(final int count)
    {
        this.clickCountToStart = count;
    }
    
    public int getClickCountToStart()
    {
        return this.clickCountToStart;
    }
    
    @Override
    public Object getCellEditorValue()
    {
        return this.delegate.getCellEditorValue();
    }
    
    @Override
    public boolean isCellEditable(final EventObject anEvent)
    {
        return this.delegate.isCellEditable(anEvent);
    }
    
    @Override
    public boolean shouldSelectCell(final EventObject anEvent)
    {
        return this.delegate.shouldSelectCell(anEvent);
    }
    
    @Override
    public boolean stopCellEditing()
    {
        return this.delegate.stopCellEditing();
    }
    
    @Override
    public void cancelCellEditing()
    {
        this.delegate.cancelCellEditing();
    }
    
    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column)
    {
        this.delegate.setValue(value);
        // A check box editor copies the background and border of the renderer drawn with focus, so
        // the editing cell looks like the rendered one; a null renderer component leaves the
        // editor transparent.
        if (this.editorComponent instanceof JCheckBox)
        {
            final TableCellRenderer r = table.getCellRenderer(row, column);
            final Component c = r.getTableCellRendererComponent(table, value, isSelected, true, row, column);
            if (c != null)
            {
                this.editorComponent.setOpaque(true);
                this.editorComponent.setBackground(c.getBackground());
                if (c instanceof JComponent)
                {
                    this.editorComponent.setBorder(((JComponent)c).getBorder());
                }
            }
            else
            {
                this.editorComponent.setOpaque(false);
            }
        }
        return this.editorComponent;
    }
    
    
    /**
     * Base delegate that keeps the value itself; stop and cancel fire the outer editor's events,
     * and both listener callbacks end editing.
     */
    protected class EditorDelegate implements ActionListener, ItemListener, Serializable
    {
        protected Object value;
        
        public Object getCellEditorValue()
        {
            return this.value;
        }
        
        public void setValue(final Object aValue)
        {
            this.value = aValue;
        }
        
        public boolean isCellEditable(final EventObject anEvent)
        {
            if (anEvent instanceof MouseEvent)
            {
                // With clickCountToStart at 2, a single click returns false and a double click
                // returns true.
                return ((MouseEvent)anEvent).getClickCount() >= DefaultCellEditor.this.clickCountToStart;
            }
            return true;
        }
        
        public boolean shouldSelectCell(final EventObject anEvent)
        {
            return true;
        }
        
        public boolean startCellEditing(final EventObject anEvent)
        {
            return true;
        }
        
        public boolean stopCellEditing()
        {
            DefaultCellEditor.this.fireEditingStopped();
            return true;
        }
        
        public void cancelCellEditing()
        {
            DefaultCellEditor.this.fireEditingCanceled();
        }
        
        @Override
        public void actionPerformed(final ActionEvent anEvent)
        {
            DefaultCellEditor.this.stopCellEditing();
        }
        
        @Override
        public void itemStateChanged(final ItemEvent anEvent)
        {
            DefaultCellEditor.this.stopCellEditing();
        }
    }
}
