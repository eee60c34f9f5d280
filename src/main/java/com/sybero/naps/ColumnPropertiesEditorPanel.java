/*
 * Edits a ColumnProperties as a Swing table in which each row is one entry, with a read-only label
 * plus a name, numeric base and decimal format drawn from three parallel arrays. setValue stores a
 * clone in target, and the inner table model reads and writes target directly while the Add and
 * Remove buttons grow or shrink all three arrays together. After each change the owning
 * PropertyEditorSupport, when present, fires a property change so its listeners see the new value.
 * main shows the panel alone in a frame.
 */
package com.sybero.naps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditorSupport;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ColumnPropertiesEditorPanel extends JPanel {
  private JButton AddColumnButton;
  private JTable ColumnPropertiesTable;
  private JButton RemoveColumnButton;
  private JScrollPane jScrollPane1;

  /**
   * Working value being edited; setValue replaces it and getValue returns this same object, so
   * table edits and button actions change what getValue hands back.
   */
  ColumnProperties target;
  /**
   * Owning property editor to notify after each change; it is null when the panel is built with
   * the no-argument constructor, as main does, hence the null checks.
   */
  PropertyEditorSupport propEditor;
  AbstractTableModel columnPropertiesModel;

  public ColumnPropertiesEditorPanel() {
    initComponents();
    // initTable must run after initComponents, because it needs the table already placed in the
    // scroll pane and swaps out the placeholder model set there.
    initTable();
  }

  public ColumnPropertiesEditorPanel(PropertyEditorSupport pe) {
    this();
    propEditor = pe;
  }

  public void setValue(Object val) {
    if (val == null)
      target = new ColumnProperties();
    else
      target = (ColumnProperties)(((ColumnProperties)val).clone());
    // Tells the table the whole row set may have changed, since the new value can have a different
    // number of entries.
    columnPropertiesModel.fireTableDataChanged();
    if (propEditor != null)
      propEditor.firePropertyChange();
  }

  public ColumnProperties getValue() {
    return target;
  }

  /** This method is called from within the constructor to
   * init the form.
   */
  private void initComponents() {
    jScrollPane1 = new JScrollPane();
    ColumnPropertiesTable = new JTable();
    AddColumnButton = new JButton();
    RemoveColumnButton = new JButton();

    setLayout(new GridBagLayout());

    // Placeholder model with the same headers; initTable replaces it with ColumnPropertiesModel.
    ColumnPropertiesTable.setModel(new DefaultTableModel(
      new Object [][] { },
      new String [] {
        "", "Publication Name", "Numeric Base", "Decimal Format"
      }
    ));
    ColumnPropertiesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    jScrollPane1.setViewportView(ColumnPropertiesTable);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    // The table spans both button cells and takes all spare space in both directions.
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
    add(jScrollPane1, gridBagConstraints1);

    AddColumnButton.setText("Add Column");
    AddColumnButton.setActionCommand("Add");
    AddColumnButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        AddColumnButtonActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.gridy = 1;
    // Add sits in the left cell pushed right and Remove in the next cell pushed left, so the two
    // buttons meet at the centre.
    gridBagConstraints2.anchor = GridBagConstraints.EAST;
    gridBagConstraints2.weightx = 1.0;
    gridBagConstraints2.insets = new Insets(5, 0, 5, 5);
    add(AddColumnButton, gridBagConstraints2);

    RemoveColumnButton.setText("Remove Column");
    RemoveColumnButton.setActionCommand("Remove");
    RemoveColumnButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        RemoveColumnButtonActionPerformed(evt);
      }
    });
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridy = 1;
    gridBagConstraints3.anchor = GridBagConstraints.WEST;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.insets = new Insets(5, 5, 5, 0);
    add(RemoveColumnButton, gridBagConstraints3);

  }

  private void AddColumnButtonActionPerformed(ActionEvent evt) {
    // The new row goes at index getLength(), the current row count; with 2 rows ins is 2, each of
    // the three arrays gains one slot there and the table shows a third row labelled Column 3.
    int ins = target.getLength();
    target.setPublicationName(
      (String[])NaUtils.addElements(target.getPublicationName(),
      ins, 1));
    target.setNumberBase(
      (int[])NaUtils.addElements(target.getNumberBase(),
      ins, 1));
    target.setNumberFormat(
      (String[])NaUtils.addElements(target.getNumberFormat(),
      ins, 1));
    // Defaults for the new row are an empty name, base 10 and a decimal pattern, and base 10 keeps
    // its format cell editable.
    target.setPublicationName(ins, "");
    target.setNumberBase(ins, 10);
    target.setNumberFormat(ins, "#######0.0##");
    columnPropertiesModel.fireTableDataChanged();
    if (propEditor != null)
      propEditor.firePropertyChange();
  }

  private void RemoveColumnButtonActionPerformed(ActionEvent evt) {
    int[] selrows = ColumnPropertiesTable.getSelectedRows();
    // Delete in reverse row order, so their indices won't change
    for (int i = selrows.length - 1; i >= 0; i--) {
      // Each selected index is cut from all three arrays so they stay the same length and aligned
      // row by row.
      target.setPublicationName((String[])NaUtils.removeElements(target.getPublicationName(),
        selrows[i], 1));
      target.setNumberBase((int[])NaUtils.removeElements(target.getNumberBase(),
        selrows[i], 1));
      target.setNumberFormat((String[])NaUtils.removeElements(target.getNumberFormat(),
        selrows[i], 1));
    }
    columnPropertiesModel.fireTableDataChanged();
    if (propEditor != null)
      propEditor.firePropertyChange();
  }

  public void initTable() {
    // The table's parent is the scroll pane's viewport, so this whitens the area below the last
    // row.
    ColumnPropertiesTable.getParent().setBackground(Color.WHITE);

    columnPropertiesModel = new ColumnPropertiesModel();
    ColumnPropertiesTable.setModel(columnPropertiesModel);
    ColumnPropertiesTable.getTableHeader().setReorderingAllowed(false);
    TableCellRenderer headerRenderer = new HeaderRenderer();
    TableCellRenderer cellRenderer = new DefaultCellRenderer();
    TableColumnModel tcm = ColumnPropertiesTable.getColumnModel();

    TableColumn tc = null;
    // Headers and cells of every column first get the custom renderers; the switch then tunes
    // single columns by position.
    for (int i = 0; i < ColumnPropertiesTable.getColumnCount(); i++) {
      tc = tcm.getColumn(i);
      tc.setHeaderRenderer(headerRenderer);
      tc.setCellRenderer(cellRenderer);
      switch (i) {
        case 0:
          tc.setPreferredWidth(85);
          tc.setMaxWidth(100);
          // The row-label column is drawn with the header renderer so it looks like a row header.
          tc.setCellRenderer(headerRenderer);
          break;

        case 1:
          break;

        case 2:
          tc.setPreferredWidth(100);
          tc.setMaxWidth(120);
          // Base choices are offered as strings, which setValueAt parses back with
          // Integer.valueOf.
          JComboBox cb = new JComboBox(new String[] { "10", "2", "8", "16" });
          tc.setCellEditor(new DefaultCellEditor(cb));
          break;

        case 3:
          break;
      }
    }
  }

  /**
   * Draws white text on blue with a grey border, ignoring selection and focus.
   */
  class HeaderRenderer extends DefaultTableCellRenderer {
    public HeaderRenderer() {
      setForeground(Color.white);
      setBackground(Color.blue);
      setHorizontalAlignment(SwingConstants.CENTER);
      setBorder(BorderFactory.createLineBorder(Color.lightGray));
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(table.getFont());
        setText((value == null) ? "" : value.toString());
        return this;
    }
  }

  class DefaultCellRenderer extends DefaultTableCellRenderer {
    Color oddRowColor = new Color(240, 240, 240);
    public DefaultCellRenderer() {
      setFont((Font)UIManager.get("Table.Font"));
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row,
      int column) {
        if (isSelected) {
          setBackground(UIManager.getColor("Table.selectionBackground"));
          setForeground(UIManager.getColor("Table.selectionForeground"));
        } else {
          // Stripes rows so that even rows are white and odd rows light grey: row 0 is white and
          // row 1 is grey.
          setBackground((row % 2) == 0 ? Color.white : oddRowColor);
          setForeground(Color.black);
        }

        setText((value == null) ? "" : value.toString());
        return this;
    }
  }

  /**
   * Reads and writes target directly, with one row per entry and four fixed columns for label,
   * name, base and format.
   */
  class ColumnPropertiesModel extends AbstractTableModel {

    public String getColumnName(int column) {
      switch (column) {
        case 0:
          return "";

        case 1:
          return "Publication Name";

        case 2:
          return "Numeric Base";

        case 3:
          return "Decimal Format";

        default:
          return "<Unknown>";
      }
    }

    public int getRowCount() {
      return target == null ? 0 : target.getLength();
    }

    public int getColumnCount() {
      return 4;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      if (target == null)
        return null;
      switch (columnIndex) {
        case 0:
          // Labels are 1-based, so row 0 shows Column 1.
          return "Column " + Integer.toString(rowIndex + 1);
        case 1:
          return target.getPublicationName(rowIndex);
        case 2:
          // Only the four bases offered by the combo box are shown; any other stored base gives an
          // empty cell.
          if (target.getNumberBase(rowIndex) == 10 ||
              target.getNumberBase(rowIndex) == 2 ||
              target.getNumberBase(rowIndex) == 8 ||
              target.getNumberBase(rowIndex) == 16)
            return Integer.toString(target.getNumberBase(rowIndex));
          else
            return null;
        case 3:
          return target.getNumberFormat(rowIndex);
        default:
          return null;
      }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Row labels are read-only, and the format applies only in base 10, so a row in base 16
      // cannot have its format edited.
      if (columnIndex == 0)
        return false;
      if (columnIndex == 3 && !(getValueAt(rowIndex, 2).equals("10")))
        return false;
      return true;
    }

    public void setValueAt(Object val, int rowIndex, int columnIndex) {
      if (target == null)
        return;
      boolean isValid = true;
      switch (columnIndex) {
        case 1:
          target.setPublicationName(rowIndex, val.toString());
          break;
        case 2:
          // isValid ends true only for base 10; for 2, 8 or 16 the base is stored and the format
          // cleared, and for any other number the base is left unchanged but the format is still
          // cleared.
          isValid = false;
          int base = Integer.valueOf((String)val).intValue();
          switch (base) {
            case 10:
              isValid = true;
              // Intentional fall-through!
            case 2:
            case 8:
            case 16:
              target.setNumberBase(rowIndex, base);
              break;

            default:
              break;
          }
          if (!isValid)
            target.setNumberFormat(rowIndex, "");
          break;
        case 3:
          target.setNumberFormat(rowIndex, val.toString());
          break;
        default:
          return;
      }
      // Reached only for columns 1 to 3; any other column returns before notifying.
      if (propEditor != null) 
        propEditor.firePropertyChange();
    }
  }

  private static void createAndShowGUI() {
    JFrame f = new JFrame("SwingColumnPropertiesEditor");
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    ColumnPropertiesEditorPanel newContentPane = new ColumnPropertiesEditorPanel();
    // A null value gives a fresh empty ColumnProperties, so the table has a target before any
    // button is used.
    newContentPane.setValue(null);
    newContentPane.setOpaque(true);
    f.setContentPane(newContentPane);
    f.pack();
    f.setVisible(true);
  }

  public static void main(String[] args) {
    // The frame is built on the Swing event thread, as Swing components must be.
    javax.swing.SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        createAndShowGUI();
      }
    });
  }

}
