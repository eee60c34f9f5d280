/*
 * A Swing table that lists NaUNCs one per row, with columns derived from the data and a selected
 * row reported as a bound property change. DefaultModel rebuilds its column set on every setUncs:
 * Name and Channel appear only when some entry carries that data, and UNC always comes last. A
 * custom single-selection model turns a finished row selection, including re-selecting the same
 * row, into an "uncSelection" event whose new value is the row's NaUNC. Mouse motion tracks a
 * hover row, which prepareRenderer passes to the renderer as its highlight flag. A nested cell
 * editor wraps NaUNCSelector so other tables can edit UNC cells.
 */
package com.sybero.unc.beans;

import com.sybero.unc.NaUNC;
import com.sybero.util.table.AutoSizeableTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table class used to display lists of UNCs.
 */
public class NaUNCTable extends AutoSizeableTable {
  /**
   * Fired with the ListSelectionEvent as old value and the selected NaUNC as new value.
   */
  public static final String PROPERTY_SELECTION = "uncSelection";
  /**
   * Row under the mouse, or -1 when none. rowAtPoint also yields -1 below the last row.
   */
  private int hover = -1;
  /**
   * Compared with equals against boxed cell values, so an Integer -1 from the Channel column
   * matches.
   */
  private static final Integer NEGATIVE_ONE = Integer.valueOf(-1);
  
  public NaUNCTable() {
    // DefaultModel implements UNCTableModel, so it passes the type check in the overridden
    // setModel.
    super(new DefaultModel());
    // Because the table cannot take focus, isFocusOwner() in prepareRenderer is normally false, so
    // the hover flag drives most of the highlighting.
    setFocusable(false);
    setShowHorizontalLines(false);
    setSelectionModel(new ReactiveListSelectionModel()); // custom model that reports UNC selection as a property change
    addMouseMotionListener(new MouseMotionAdapter(){
      // Repaints only when the hovered row changes, not on every pixel of movement inside a row.
      public void mouseMoved(MouseEvent event) {
        Point point = event.getPoint();
        int rowIndex = rowAtPoint(point);
        if (rowIndex != hover) {
          hover = rowIndex;
          repaint();
        }
      }
    });
  } 
  
  /**
   * Highlight is computed from the anchor indices, not JTable's usual selection test. Note the
   * argument order further down: the hover flag is passed in the renderer's isSelected slot and
   * the focus-based selection in its hasFocus slot.
   */
  public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int columnIndex) {
    Object value = getValueAt(rowIndex, columnIndex);
    boolean isHovered = (rowIndex == hover);
    boolean isRowSelected = selectionModel.getAnchorSelectionIndex() == rowIndex;
    boolean isColumnSelected = this.columnModel.getSelectionModel().getAnchorSelectionIndex() == columnIndex;
    boolean isSelected = isRowSelected && isColumnSelected && isFocusOwner();
    // Don't show channel number = -1 in table
    try {
      // getColumn throws IllegalArgumentException when no column has this identifier, for example
      // when no entry has a channel number of zero or more and the Channel column was left out.
      // Comparing the model index with a view index works because the Header disallows reordering.
      TableColumn channelColumn = getColumn(DefaultModel.CHANNELNUMBER.Name);
      // Example: a channel number of -1 becomes "" and renders as a blank cell.
      if (channelColumn!=null && channelColumn.getModelIndex()==columnIndex && NEGATIVE_ONE.equals(value)) value = "";
    } catch (IllegalArgumentException e) {
      // OK
    }
    Component component = renderer.getTableCellRendererComponent(this, value, isHovered, isSelected, rowIndex, columnIndex);
    if (component instanceof JLabel) {
      TableColumn uncColumn = null;
      // The UNC column may also be absent from the column model, hence the same catch.
      try {  uncColumn = getColumn(DefaultModel.UNC.Name); } catch (IllegalArgumentException e) { /* ok*/ }
      if (uncColumn!=null && uncColumn.getModelIndex() == columnIndex)
        ((JLabel) component).setHorizontalAlignment(SwingConstants.LEFT);
      else // Center all other content but UNC
        ((JLabel) component).setHorizontalAlignment(SwingConstants.CENTER);
    }
    return component; 
  }

  protected JTableHeader createDefaultTableHeader() {
      return new Header(getColumnModel());
  }

  @Override
  public Dimension resize() {
    // Clears the hover row before resizing so a stale highlight is not painted at the old size.
    hover = -1;
    repaint();
    return super.resize();
  }

  
  /**
   * The cast cannot fail because setModel accepts only UNCTableModel instances.
   */
  public void setUncs(NaUNC[] uncs) {
    ((UNCTableModel) getModel()).setUncs(uncs);
  }
  
  public NaUNC[] getUncs() {
    return ((UNCTableModel) getModel()).getUncs();
  }
  
  public NaUNC getUnc(int index) {
    return ((UNCTableModel) getModel()).getUnc(index);
  }
  
  /**
   * Keeping the model an UNCTableModel is what makes the casts in setUncs, getUncs, getUnc and the
   * selection model valid.
   */
  public void setModel(TableModel model) throws IllegalArgumentException {
    if (model instanceof UNCTableModel) {
      super.setModel(model);
    } else 
      throw new IllegalArgumentException("Argument must be of type "+UNCTableModel.class);
  }

  /**
   * An inner class, so it can reach the enclosing table's getSelectedRow, getModel and
   * firePropertyChange.
   */
  private class ReactiveListSelectionModel extends DefaultListSelectionModel {
    public ReactiveListSelectionModel() {
      this.setSelectionMode(SINGLE_SELECTION); // single row mode
      this.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent event) {
          // Waits until the selection stops adjusting; getSelectedRow is -1 when nothing is
          // selected, so clearing the selection fires nothing.
          if (!event.getValueIsAdjusting() && getSelectedRow() >= 0) {
            int uncRow = getSelectedRow();
            // The selected row index is used directly as the model row index.
            NaUNC unc = ((UNCTableModel) getModel()).getUnc(uncRow);
            firePropertyChange(NaUNCTable.PROPERTY_SELECTION, event, unc);
          }
        }
      });
    }
    
    public void setSelectionInterval(int index0, int index1) {
      // Read before super runs, because super moves the lead to index1.
      int leadIndex = this.getLeadSelectionIndex();
      super.setSelectionInterval(index0, index1);
      // Example: row 3 is selected and the user clicks row 3 again; the lead was 3 and index1 is
      // 3, so the NaUNC of row 3 is reported here.
      if (leadIndex == index1) { // if lead selection is the same, the call to super may not trigger event, so we must explicitly
        NaUNC unc = ((UNCTableModel) getModel()).getUnc(leadIndex);
        // A non-adjusting event built with the table as its source, matching what listeners would
        // otherwise receive.
        ListSelectionEvent event = new ListSelectionEvent(NaUNCTable.this, index0, index1, false);
        firePropertyChange(NaUNCTable.PROPERTY_SELECTION, event, unc);
      }
    }
    
  }
  /**
   * Edits a cell with a NaUNCSelector loaded from the given provider and filter. Each "uncValue"
   * change on the selector ends editing through ValueListener.
   */
  public static class UNCTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final NaUNCSelector editor;
    /**
     * True while getTableCellEditorComponent loads the selector, so value changes it causes do not
     * end the edit early.
     */
    private boolean ignore = false;
    
    public UNCTableCellEditor(NaUNC.Filter filter, NaUNC.Provider provider) {
      editor = new NaUNCSelector();
      editor.setSupportingDynamicRefresh(false); // refresh manually in getTableCellEditorComponent()
      editor.setProvider(provider);
      editor.setFilter(filter);
      // Registered once here; the same selector and listener serve every cell edited.
      editor.addPropertyChangeListener("uncValue", new ValueListener());
    }

    /**
     * Refreshes the list, then selects the cell's value with stopCellEditing suppressed. The
     * finally block clears the flag even if loading throws.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      try {
        ignore = true;
        getEditor().refresh();
        // A NaUNC is used as is. Null maps to the none entry, and any other value is parsed from
        // its toString through the NaUNC(String) constructor.
        NaUNC unc = (value instanceof NaUNC)? (NaUNC) value : 
          (value==null)? getNoneEntry() : new NaUNC(value.toString());
        getEditor().setSelectedUNC(unc);
      } finally {
        ignore = false;
      }
      // Enable the editor only if the table allows editing this cell
      getEditor().setEnabled(table.isCellEditable(row, column));
      return getEditor();
    }

    public boolean stopCellEditing() {
      // Returning false keeps the edit open while the selector is being loaded.
      if (ignore) return false;
      try {
        // Commits typed text first; a ParseException keeps the edit open by returning false
        // instead of storing a bad value.
        commitEdit();
        return super.stopCellEditing();
      } catch (ParseException e) {
        return false;
      }
    }

    public void cancelCellEditing() {
      // Reverts the selector's text before super notifies the table's editor listeners.
      cancelEdit();
      super.cancelCellEditing();
    }

    public Object getCellEditorValue() {
      // The table stores whatever the selector holds after commitEdit.
      return getEditor().getSelectedUNC();
    }
    
    public void setFormat(Format format) {
      editor.setFormat(format);
    }
    
    public void setFormatterFactory(JFormattedTextField.AbstractFormatterFactory factory) {
      editor.setFormatterFactory(factory);
    }
    
    public JFormattedTextField.AbstractFormatterFactory getFormatterFactory() {
      return editor.getFormatterFactory();
    }
    
    public void commitEdit() throws ParseException {
      editor.commitEdit();
    }
    
    public void cancelEdit() {
      editor.cancelEdit();
    }

    public boolean isNoneEntryEnabled() {
      return editor.isNoneEntryEnabled();
    }

    public void setNoneEntryEnabled(boolean noneEntryEnabled) {
      editor.setNoneEntryEnabled(noneEntryEnabled);
    }

    public NaUNC getNoneEntry() {
      NaUNC noneEntry = editor.getNoneEntry();
      // Falls back to NaUNC.NONE when the selector has no none entry, so null cell values still
      // map to a NaUNC.
      return (noneEntry==null)? NaUNC.NONE : noneEntry;
    }

    public void setNoneEntry(NaUNC noneEntry) {
      editor.setNoneEntry(noneEntry);
    }

    public NaUNC.Filter getFilter() {
      return editor.getFilter();
    }

    public void setFilter(NaUNC.Filter filter) {
      editor.setFilter(filter);
    }

    public NaUNC.Provider getProvider() {
      return editor.getProvider();
    }

    public void setProvider(NaUNC.Provider provider) {
      editor.setProvider(provider);
    }

    public NaUNCSelector getEditor() {
      return editor;
    }


    private class ValueListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent event) {
        // Any selection change in the selector finishes the edit at once, so there is no separate
        // confirm step.
        stopCellEditing();
      }
    }
    
  }
  
  /**
   * Table header with bold font, a centered default renderer and
   * column reordering disabled.
   *
   * @see javax.swing.table.JTableHeader
   */
  private static class Header extends JTableHeader {
 
    public Header(TableColumnModel cm) {
      super(cm);
      // Keeps the current font size and only swaps in a bold face.
      setFont(new Font("Arial", Font.BOLD, getFont().getSize()));
    }
 
    /*
     * Modify the reordering allowed state of the header.
     * 
     * @see javax.swing.table.JTableHeader#getReorderingAllowed()
     */
    @Override
    public boolean getReorderingAllowed () {
      // With reordering off, view column indices equal model indices, which prepareRenderer relies
      // on.
      return false;
    }
    
    /*
     * Set the horizontal text alignment of the default renderer.
     * 
     * @see javax.swing.table.JTableHeader#createDefaultRenderer()
     */
    protected TableCellRenderer createDefaultRenderer() {
      // The UIResource marker lets look-and-feel updates treat this as the default header
      // renderer.
      DefaultTableCellRenderer label = new UIResourceTableCellRenderer();
      label.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
      return label;
    }
 
    /**
     * This private class representing a table renderer
     * which implements the UIResource interface meaning that it
     * is the default table renderer.
     * <p>
     * This class implements the look of the table header if not
     * overridden by a specific cell renderer, in which case the
     * getTableCellRendererComponent method may be overridden.
     * 
     * @see javax.swing.table.DefaultTableCellRenderer
     */
    private static class UIResourceTableCellRenderer extends DefaultTableCellRenderer implements UIResource {

      public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
        //
        // Use fixed colors and the header's font if there is a header
        //
        if (table != null) {
          // The fixed colours and font apply only when the table has a header; otherwise the
          // renderer keeps its previous settings.
          JTableHeader header = table.getTableHeader();
          if (header != null) {
            setBackground(Color.blue);
            setForeground(Color.white);
            setFont(header.getFont());
          }
        }
 
        // A null header value renders as empty text.
        setText((obj == null) ? "" : obj.toString());

        // A 1-pixel black line outside a 2-pixel blue line, drawn on every header cell.
        setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.black, 1), new LineBorder(Color.blue, 2)));
        
        return this;
      }
    }

  }

  
  /**
   * Holds the NaUNC rows and the current column list. Each Column maps a NaUNC to a cell value
   * through its handler.
   */
  public static class DefaultModel extends AbstractTableModel implements UNCTableModel { 
    protected final static Column UNC = new Column(String.class, "UNC", new ColumnValueHandlerAdapter() {
      public Object get(NaUNC unc) {
        return unc.toString();
      }
    });
    protected final static Column NAME = new Column(String.class, "Name", new ColumnValueHandlerAdapter() {
      public Object get(NaUNC unc) {
        return unc.getChannel().getName();
      }
    });
    protected final static Column DEVICE = new Column(String.class, "Device", new ColumnValueHandlerAdapter() {
      public Object get(NaUNC unc) {
        return unc.getDevice().toString();
      }
    });
    /**
     * Declared as Object so the default Object renderer is used, which lets prepareRenderer
     * substitute "" for -1.
     */
    protected final static Column CHANNELNUMBER = new Column(Object.class, "Channel", new ColumnValueHandlerAdapter() {
      public Object get(NaUNC unc) {
        return unc.getChannel().getNumber();
      }
    });

    
    /**
     * Replaced wholesale on each setUncs, together with data.
     */
    private final List<Column> columns = new ArrayList<>();
    private final List<NaUNC> data = new ArrayList<>();
    
    private boolean hasName = false;
    private boolean hasChannelNumber = false;
    
    /**
     * Data must be filled before columns, because createColumns reads the entries through getUncs.
     * fireTableStructureChanged makes the table rebuild its columns. A null array throws
     * NullPointerException from Arrays.asList after data has already been cleared.
     */
    public void setUncs(NaUNC[] uncs) {
      data.clear();
      data.addAll(Arrays.asList(uncs));
      columns.clear();
      columns.addAll(Arrays.asList(createColumns()));
      fireTableStructureChanged();
    }

    public NaUNC[] getUncs() {
      // Returns a new array, so changing it does not change the rows.
      return data.toArray(new NaUNC[data.size()]);
    }

    public NaUNC getUnc(int index) {
      // Throws IndexOutOfBoundsException for a row outside the list.
      return data.get(index);
    }

    public Class getColumnClass(int columnIndex) {
      return columns.get(columnIndex).Type;
    }

    public String getColumnName(int columnIndex) {
      return columns.get(columnIndex).Name;
    }

    /**
     * Cells are never editable through this model.
     * 
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }
    
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
      // The four built-in columns use read-only handlers, so the value is dropped unless a custom
      // handler stores it. The row update is fired regardless.
      columns.get(columnIndex).Handler.set(value, getUnc(rowIndex));
      fireTableRowsUpdated(rowIndex, rowIndex);
    }
    
    public int getColumnCount() {
      return columns.size();
    }

    public int getRowCount() {
      return data.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      // Each cell is computed on demand from the row's NaUNC; nothing is cached.
      return columns.get(columnIndex).Handler.get(getUnc(rowIndex));
    }
    
    /**
     * Name is added when any entry has a non-empty channel name, and Channel when any entry has a
     * number of zero or more. UNC is always last. Example: named entries whose numbers are all -1
     * give the columns Name and UNC.
     */
    public Column[] createColumns() {
      List<Column> cols = new LinkedList<Column>();
      for (NaUNC uncEntry : getUncs()) {
          if (!uncEntry.getChannel().getName().isEmpty())
            hasName = true;
          if (uncEntry.getChannel().getNumber() >= 0)
            hasChannelNumber = true;
      }
      cols.clear();
      if(hasName)
        cols.add(NAME);
      if(hasChannelNumber)
        cols.add(CHANNELNUMBER);
      cols.add(UNC);
      return cols.toArray(new Column[cols.size()]);
    }
    
    public Column[] getColumns() {
      return columns.toArray(new Column[columns.size()]);
    }

    public static class Column {
      /**
       * Type feeds getColumnClass; Name is both the header text and the identifier that getColumn
       * searches by.
       */
      public final Class Type;
      public final String Name;
      public final ColumnValueHandler Handler;
      public Column(Class type, String name, ColumnValueHandler handler) {
        Type = type;
        Name = name;
        Handler = handler;
      }
    }
    
    /**
     * Get computes a cell value from a NaUNC; set writes an edited value back onto it.
     */
    public interface ColumnValueHandler {
      void set(Object value, NaUNC unc);
      Object get(NaUNC unc);
    }

    public abstract static class ColumnValueHandlerAdapter implements ColumnValueHandler {
      /**
       * Subclasses only implement get; edits written through set are ignored.
       */
      public void set(Object value, NaUNC unc) { /* only read enabled by default */ }
    }

  }

  /**
   * The contract the table's setModel enforces and the selection model casts to.
   */
  public interface UNCTableModel extends TableModel {
    public void setUncs(NaUNC[] unc);
    public NaUNC getUnc(int index);
    public NaUNC[] getUncs();
  }
  


}
