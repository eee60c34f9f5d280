/*
 * Builds the table column model for a telemetry map editor: one column per field of a measurand,
 * each with its own header, renderer, editor and preferred width. The constructor creates every
 * column once, sorts them by model index and adds them. Afterwards update(map) hides or shows
 * columns and swaps the Type editor according to the map's type and enabled features. The
 * renderers are nested classes that read the row's Measurand to tint broken rows pink, shade
 * fields that will be ignored, and mark invalid values with a red corner triangle and a tooltip.
 * The editors check input against limits that depend on the map or measurand they capture when
 * editing starts.
 */
package com.sybero.util.decom;

import com.sybero.util.ComponentUtils;
import com.sybero.util.decom.MapTableUtils.HeaderRenderer;
import com.sybero.util.decom.Measurand.EngineeringUnitType;
import com.sybero.util.decom.Measurand.MeasurandType;
import com.sybero.util.decom.ValidatingStringCellEditor.CharacterValidator;
import com.sybero.util.serial.FrameSyncUtils;
import com.sybero.util.table.DefaultCellEditor;
import com.sybero.util.table.GenericEditor;
import com.sybero.util.table.PanelRenderer;
import com.sybero.util.table.XTableColumnModel;
import com.sybero.util.ui.DropMenuBox;
import com.sybero.util.ui.DropMenuBox.DropMenuModel;
import com.sybero.util.ui.DropMenuBox.MenuItemDescription;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Holds the full set of columns from construction on; update only changes which ones are visible
 * and which editor the Type column uses.
 */
@SuppressWarnings("serial")
public class MapColumnModel extends XTableColumnModel
{
  // Colors

  private static final Color LightSteelBlue = new Color( 0xBCD2EE );

  // Delegate editors

  private DefaultCellEditor stdTypeEditor;
  /**
   * Editor for the Type column of publisher-only maps; it offers fewer encodings than
   * stdTypeEditor.
   */
  private DefaultCellEditor pubTypeEditor;

  /**
   * Records which of the two Type editors is installed, so update replaces the editor only when
   * the map type crosses the publisher-only boundary.
   */
  private boolean usingPubTypeEditor = false;

  // Special fields

  private Column typeColumn = new Column( TelemetryMapTableModel.COLUMN_TYPE );

  /**
   * Each column gets its Column identifier from the model index it is built with, and that
   * identifier is what update and setColumnVisible use later to find it.
   */
  public MapColumnModel()
  {
    super();

    // The cell editors

    class BitEditor extends GenericEditor.NumberEditor implements GenericEditor.Validator
    {
      /**
       * Set on each edit start from the table being edited, so subclasses can compute limits from
       * the current map; it stays null until the first edit.
       */
      protected TelemetryMap map = null;

      BitEditor()
      {
        super();
        setValidator( this );
      }


      /**
       * Captures the map before delegating, so getMin and getMax overrides see it during
       * validation of this edit.
       */
      @Override
      public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
      {
        map = ((TelemetryMapTable)table).getMap();
        return super.getTableCellEditorComponent( table, value, isSelected, row, column );
      }


      /**
       * Returns null when the value is accepted and a message otherwise; for example, with getMin
       * returning 1, the value 0 gives "0 minimum value: 1". The upper bound is checked only for
       * values other than Integer.MAX_VALUE.
       */
      @Override
      public String validate( Object obj )
      {
        if ( obj instanceof Integer )
        {
          int val = ((Integer)obj).intValue();
          if ( val < getMin() )
          {
            return val+" minimum value: "+getMin();
          }
          else if ( val != Integer.MAX_VALUE )
          {
            if ( val > getMax() )
            {
              return val+" maximum value: "+getMin();
            }
          }

          return null;// valid
        }
        else
        {
          return "Target value is not an Integer value.";
        }
      }

      /**
       * Default bounds are 0 to Integer.MAX_VALUE; the column-specific anonymous subclasses below
       * override getMin.
       */
      public int getMin()
      {
        return 0;
      }


      public int getMax()
      {
        return Integer.MAX_VALUE;
      }
    }; // BitEditor


    // Define the standard columns

    ArrayList<Column> list = new ArrayList<Column>( 40 );
    Column col;

    // Row number column

    col = new Column( TelemetryMapTableModel.COLUMN_INDEX );
    // Uses RowNumberRenderer and sets no editor of its own.
    col.setHeaderValue( "#" );
    col.setCellRenderer( new RowNumberRenderer() );
    col.setPreferredWidth( 30 );
    list.add( col );


    // "Name" column

    col = new Column( TelemetryMapTableModel.COLUMN_NAME );
    col.setHeaderValue( "Name" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    col.setCellEditor( new ValidatingStringCellEditor( new NameValidator() ) );
    col.setPreferredWidth( 115 );
    list.add( col );
 
    // "Type" column

    col = typeColumn; // special
    col.setHeaderValue( "Type" );
    // Each MenuItemDescription wraps one MeasurandType, and the same instances are placed either
    // at the top level or in the submenu below.
    MenuItemDescription SIGNED = new MenuItemDescription( Measurand.MeasurandType.Signed );
    MenuItemDescription UNSIGNED = new MenuItemDescription( Measurand.MeasurandType.Unsigned );
    MenuItemDescription FLOATING = new MenuItemDescription( Measurand.MeasurandType.Floating );
    MenuItemDescription ARRAY = new MenuItemDescription( Measurand.MeasurandType.Array );
    MenuItemDescription BCD8421 = new MenuItemDescription( Measurand.MeasurandType.BCD_8421 );
    MenuItemDescription MILSTD1750 = new MenuItemDescription( Measurand.MeasurandType.MilStd1750A );
    MenuItemDescription DEC = new MenuItemDescription( Measurand.MeasurandType.DEC );
    MenuItemDescription DECG = new MenuItemDescription( Measurand.MeasurandType.DECG );
    MenuItemDescription DECME = new MenuItemDescription( Measurand.MeasurandType.DEC_ME );
    MenuItemDescription DECGME = new MenuItemDescription( Measurand.MeasurandType.DECG_ME );


    // The less common encodings are grouped in a submenu
    MenuItemDescription[] stdOptions = new MenuItemDescription[] {
      SIGNED, UNSIGNED, FLOATING, ARRAY,
      new MenuItemDescription( "other encodings", new MenuItemDescription[] { BCD8421, MILSTD1750, DECME, DECGME, DEC, DECG } )
    };
    // Standard maps get all ten encodings through a drop menu wrapped in a cell editor.
    DropMenuModel stdTypeModel = new DropMenuModel( stdOptions );
    DropMenuBox stdTypeBox = new DropMenuBox( stdTypeModel );
    stdTypeEditor = new DefaultCellEditor( stdTypeBox );

    // Publisher types
    MenuItemDescription[] pubOptions = new MenuItemDescription[] {
      new MenuItemDescription( Measurand.MeasurandType.Signed ),
      new MenuItemDescription( Measurand.MeasurandType.Floating ),
      new MenuItemDescription( Measurand.MeasurandType.Array )
    };
    // Publisher-only maps may choose only Signed, Floating or Array.
    DropMenuModel pubTypeModel = new DropMenuModel( pubOptions );
    DropMenuBox pubTypeBox = new DropMenuBox( pubTypeModel );
    pubTypeEditor = new DefaultCellEditor( pubTypeBox );

    // The standard editor is installed first, which matches the initial false value of
    // usingPubTypeEditor.
    col.setCellEditor( stdTypeEditor );
    col.setPreferredWidth( 170 );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    list.add( col );


    // "First Word" column

    col = new Column( TelemetryMapTableModel.COLUMN_WORD_OFFSET );
    col.setHeaderValue( "First Word" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // The minimum for this column is the ordinal of the map's first word offset enum, read when
    // editing starts; with no map it falls back to 0.
    col.setCellEditor( ( EnumMinNumberEditor )
      new EnumMinNumberEditor()
      {
        @Override
        public Enum<?> getValue()
        {
          TelemetryMap map = getMap();
          return map == null ? null : map.getFirstWordOffset();
        }
      }
    );
    col.setPreferredWidth( 65 );
    list.add( col );


    // "Label" column

    col = new Column( TelemetryMapTableModel.COLUMN_LABEL_OCT );
    // The HTML header splits the title over two lines.
    col.setHeaderValue( "<html>Label<br>(Octal)" );
    // The two label columns differ only in the base passed to renderer and validator; update shows
    // at most one of them, chosen by the map's label base.
    col.setCellRenderer( new LabelRenderer( 8 ) );
    col.setCellEditor( new ValidatingStringCellEditor( new LabelValidator( 8 ) ) );
    list.add( col );

    col = new Column( TelemetryMapTableModel.COLUMN_LABEL_DEC );
    col.setHeaderValue( "<html>Label<br>(Decimal)" );
    col.setCellRenderer( new LabelRenderer( 10 ) );
    col.setCellEditor( new ValidatingStringCellEditor( new LabelValidator( 10 ) ) );
    list.add( col );

    // "Start Bit" column
    col = new Column( TelemetryMapTableModel.COLUMN_START_BIT );
    col.setHeaderValue( "Start Bit" );
    col.setCellRenderer( new BitRenderer() );
    // Start Bit accepts values from the ordinal of the map's first bit offset upward.
    col.setCellEditor( ( BitEditor )new BitEditor()
      {
        @Override
        public int getMin()
        {
          return ( map == null ?
            super.getMin() :
            map.getFirstBitOffset().ordinal()
          );
        }
      }
    );
    col.setPreferredWidth( 50 );
    list.add( col );

    // "End Bit" column
    col = new Column( TelemetryMapTableModel.COLUMN_END_BIT );
    col.setHeaderValue( "End Bit" );
    col.setCellRenderer( new BitRenderer() );
    // End Bit uses the same lower bound as Start Bit; whether End precedes Start is flagged by
    // BitRenderer, not rejected here.
    col.setCellEditor( ( BitEditor )new BitEditor()
      {
        @Override
        public int getMin()
        {
          return ( map == null ?
            super.getMin() :
            map.getFirstBitOffset().ordinal()
          );
        }
      }
    );
    col.setPreferredWidth( 50 );
    list.add( col );

    // "Length" column
    col = new Column( TelemetryMapTableModel.COLUMN_LENGTH );
    col.setHeaderValue( "Length" );
    col.setCellRenderer( new LengthRenderer() );
    // Length must be at least 1 bit; the upper bound stays at Integer.MAX_VALUE.
    col.setCellEditor( ( BitEditor )new BitEditor() {
      @Override
      public int getMin()
      {
        return 1;
      }
    });
    col.setPreferredWidth( 50 );
    list.add( col );

    // "Bit Order" column
    col = new Column( TelemetryMapTableModel.COLUMN_BIT_ORDER );
    col.setHeaderValue( "<html>Bit/Byte<br>Order" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // Installs a combo box editor listing every BitOrder constant.
    col.setEnumeration( FrameSyncUtils.BitOrder.values() );
    col.setPreferredWidth( 90 );
    list.add( col );

    // "EU Type" column
    col = new Column( TelemetryMapTableModel.COLUMN_EU_TYPE );
    col.setHeaderValue( "Type" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    col.setEnumeration( Measurand.EngineeringUnitType.values() );
    col.setPreferredWidth( 75 );
    list.add( col );

    // "EU Multiplier" column
    col = new Column( TelemetryMapTableModel.COLUMN_EU_MULT );
    col.setHeaderValue( "<html>Multiplier<br>Formula" );
    col.setCellRenderer( new EUMultiplierRenderer() );
    // Chooses at edit time between a formula text editor and a plain double editor, based on the
    // row's engineering units type.
    col.setCellEditor( new DelegateEditor() );
    col.setPreferredWidth( 75 );
    list.add( col );

    // "EU Offset" column
    col = new Column( TelemetryMapTableModel.COLUMN_EU_OFFSET );
    col.setHeaderValue( "Offset" );
    col.setCellRenderer( new EUOffsetRenderer() );
    // Any finite or infinite double is accepted as an offset.
    col.setCellEditor( new GenericEditor.DoubleEditor( Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY ) );
    col.setPreferredWidth( 70 );
    list.add( col );

    // "Units" column
    col = new Column( TelemetryMapTableModel.COLUMN_UNITS );
    col.setHeaderValue( "Units" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    col.setCellEditor( new ValidatingStringCellEditor( new StandardValidator() ) );
    col.setPreferredWidth( 65 );
    list.add( col );

    // "Threshold" column
    col = new Column( TelemetryMapTableModel.COLUMN_THRESHOLD );
    col.setHeaderValue( "Threshold" );
    // GenericRenderer only right-aligns; the broken-row tint comes from
    // DefaultMeasurandCellRenderer.
    col.setCellRenderer( new GenericRenderer() );
    col.setCellEditor( new ThresholdEditor() );
    col.setPreferredWidth( 62 );
    list.add( col );

    // "Periodic" column
    col = new Column( TelemetryMapTableModel.COLUMN_PERIODIC );
    col.setHeaderValue( "Periodic" );
    // Draws a check box per row; no editor is set on this column here.
    col.setCellRenderer( new BooleanRenderer() );
    col.setPreferredWidth( 62 );
    list.add( col );

    // "Frame Interval" column
    col = new Column( TelemetryMapTableModel.COLUMN_SF_DIV );
    col.setHeaderValue( "<html>Frame<br>Interval" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // Frame interval accepts 0 and up.
    col.setCellEditor( new GenericEditor.IntegerEditor( 0, Integer.MAX_VALUE ) );
    col.setPreferredWidth( 62 );
    list.add( col );

    // "SubFrame" column
    col = new Column( TelemetryMapTableModel.COLUMN_SF_OFFSET );
    col.setHeaderValue( "<html>First<br>Frame" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // Same scheme as First Word, but the minimum comes from the map's subframe offset enum.
    col.setCellEditor( ( EnumMinNumberEditor )
      new EnumMinNumberEditor()
      {
        @Override
        public Enum<?> getValue()
        {
          TelemetryMap map = getMap();
          return map == null ? null : map.getSubframeOffset();
        }
      }
    );
    col.setPreferredWidth( 70 );
    list.add( col );

    // "Super-Com Count" column
    col = new Column( TelemetryMapTableModel.COLUMN_SUPERCOM_COUNT );
    col.setHeaderValue( "Count" );
    col.setCellRenderer( new SuperComRenderer() );
    // Count must be at least 1, while Word Interval below may be 0; SuperComRenderer flags the
    // combination of Count above 1 with Interval below 1.
    col.setCellEditor( new GenericEditor.IntegerEditor( 1, Integer.MAX_VALUE ) );
    col.setPreferredWidth( 60 );
    list.add( col );

    // "Super-Com Interval" column
    col = new Column( TelemetryMapTableModel.COLUMN_SUPERCOM_WORD_INTERVAL );
    col.setHeaderValue( "<html>Word<br>Interval" );
    col.setCellRenderer( new SuperComRenderer() );
    // The header text of this column is replaced in update depending on whether the map uses a
    // common word size.
    col.setCellEditor( new GenericEditor.IntegerEditor( 0, Integer.MAX_VALUE ) );
    col.setPreferredWidth( 60 );
    list.add( col );

    // "Simulation" column
    col = new Column( TelemetryMapTableModel.COLUMN_SIM_TYPE );
    col.setHeaderValue( "Sim Type" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    col.setEnumeration( Measurand.Simulation.values() );
    col.setPreferredWidth( 70 );
    list.add( col );

    // "Simulation Value" column
    col = new Column( TelemetryMapTableModel.COLUMN_SIM_VALUE );
    col.setHeaderValue( "Sim Value" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // SimValueEditor validates against the row's measurand type when editing starts.
    col.setCellEditor( new SimValueEditor() );
    col.setPreferredWidth( 70 );
    list.add( col );

    // "Description" column
    col = new Column( TelemetryMapTableModel.COLUMN_COMMENT );
    col.setHeaderValue( "Comments" );
    col.setCellRenderer( new DefaultMeasurandCellRenderer() );
    // Comments use the same free-text validator as Units.
    col.setCellEditor( new ValidatingStringCellEditor( new StandardValidator() ) );
    col.setPreferredWidth( 150 );
    list.add( col );


    // Add the columns in model index order
    Collections.sort( list,
      new Comparator<Column>()
      {
        @Override
        public int compare( Column l, Column r )
        {
          // Boxing lets compareTo order the model indices; equal indices compare as 0.
          Integer left = l.getModelIndex();
          Integer right = r.getModelIndex();
          return left.compareTo( right );
        }
      }
    );
    // Adding in sorted order makes view order match model index order from the start.
    list.forEach( this::addColumn );
  }


  /** Sets the visibility of the columns according to the
   * {@link TelemetryMap#getMapType() map type} and the enabled features of the map
   */
  public void update( TelemetryMap map )
  {
    // With a null map nothing changes, so the previous visibility and Type editor stay in place.
    if ( map != null )
    {
      TelemetryMap.MapType mapType = map.getMapType();
      // At most one of these three flags is true; a map type other than these three leaves all
      // false, which hides every column that requires one of them.
      boolean isStdMap = TelemetryMap.MapType.Standard.equals( mapType );
      boolean isArinc429Map = TelemetryMap.MapType.ARINC429.equals( mapType );
      boolean isPubOnlyMap = TelemetryMap.MapType.PublisherOnly.equals( mapType );


      // Set the appropriate type editor
      if ( isPubOnlyMap && !usingPubTypeEditor )
      {
        // Swapping only on a state change avoids resetting the editor on every update call for the
        // same map type.
        typeColumn.setCellEditor( pubTypeEditor );
        usingPubTypeEditor = true;
      }
      else if ( !isPubOnlyMap && usingPubTypeEditor )
      {
        typeColumn.setCellEditor( stdTypeEditor );
        usingPubTypeEditor = false;
      }

      // First Word shows only for Standard maps whose word size exceeds 1; for example, word size
      // 2 shows it and word size 1 hides it.
      setColumnVisible( TelemetryMapTableModel.COLUMN_WORD_OFFSET, ( isStdMap && map.getWordsize() > 1 ) );
      // An ARINC429 map with label base 8 shows the octal label column and hides the decimal one;
      // with base 10 it is the reverse, and any other base hides both.
      setColumnVisible( TelemetryMapTableModel.COLUMN_LABEL_OCT, ( isArinc429Map && map.getLabelBase() == 8 ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_LABEL_DEC, ( isArinc429Map && map.getLabelBase() == 10 ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_START_BIT, !isPubOnlyMap );
      // The map's length-display setting chooses exactly one of End Bit and Length for
      // non-publisher maps; publisher-only maps hide both, and Start Bit too.
      boolean lengthDisplay = map.isLengthDisplay();
      setColumnVisible( TelemetryMapTableModel.COLUMN_END_BIT, ( !isPubOnlyMap && !lengthDisplay ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_LENGTH, ( !isPubOnlyMap && lengthDisplay ) );
      // Units and Threshold depend only on the Publisher feature, so they can show even for
      // publisher-only maps.
      setColumnVisible( TelemetryMapTableModel.COLUMN_UNITS, map.isEnabled( TelemetryMap.Feature.Publisher ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_THRESHOLD, map.isEnabled( TelemetryMap.Feature.Publisher ) );
      // Bit Order shows per row only when the map's bit/byte order is Mixed.
      setColumnVisible( TelemetryMapTableModel.COLUMN_BIT_ORDER, ( !isPubOnlyMap && map.getBitByteOrder() == TelemetryMap.BitByteOrder.Mixed ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_EU_TYPE, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.EngineeringUnitsConversion ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_EU_MULT, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.EngineeringUnitsConversion ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_EU_OFFSET, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.EngineeringUnitsConversion ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SF_DIV, ( isStdMap && map.isEnabled( TelemetryMap.Feature.Subcommutation ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SF_OFFSET, ( isStdMap && map.isEnabled( TelemetryMap.Feature.Subcommutation ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SIM_TYPE, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.Commutator ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SIM_VALUE, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.Commutator ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SUPERCOM_COUNT, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.Supercommutation ) ) );
      setColumnVisible( TelemetryMapTableModel.COLUMN_SUPERCOM_WORD_INTERVAL, ( !isPubOnlyMap && map.isEnabled( TelemetryMap.Feature.Supercommutation ) ) );
      // The interval header changes with the map's word-size setting, and the change applies
      // whether or not the column is currently visible.
      TableColumn col = getMasterColumn( TelemetryMapTableModel.COLUMN_SUPERCOM_WORD_INTERVAL );
      col.setHeaderValue( map.isCommonWordSize() ? "<html>Word<br>Interval" : "Bit Interval" );
      
      // IADS periodic enabled
      boolean periodicEnabled = map.isIadsPeriodicEnabled();
      // The Periodic column follows the map's IADS periodic setting and is hidden for
      // publisher-only maps.
      setColumnVisible( TelemetryMapTableModel.COLUMN_PERIODIC, ( !isPubOnlyMap && periodicEnabled ) );
    }
  }


  /** Shows or hides the column with the specified identifier
   */
  public void setColumnVisible( int identifier, boolean visible )
  {
    // The identifier is boxed so it matches the Integer identifier each Column stores through
    // setIdentifier.
    setColumnVisible( getMasterColumn( Integer.valueOf( identifier ) ), visible );
  }
  // + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
  // Helper classes
  // + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +


  /** A column with a tool tip
   */
  static class Column extends TableColumn
  {
    /**
     * A single header renderer instance is shared by every Column.
     */
    static final HeaderRenderer hdrRenderer = new HeaderRenderer( 25 );

    private String tooltip = null;

    /**
     * The identifier is set to the model index, which lets lookups by identifier and by model
     * index use the same number.
     */
    Column( int columnIndex )
    {
      super( columnIndex );
      setIdentifier( columnIndex );
      setHeaderRenderer( hdrRenderer );
    }

    @Override
    public String toString()
    {
      // Returns the header text, so an HTML header shows its markup here.
      return String.valueOf( this.getHeaderValue() );
    }
    public String getTooltip()
    {
      return tooltip;
    }
    public void setTooltip( String tooltip )
    {
      this.tooltip = tooltip;
    }

    /** Sets an editor for an enumeration
     */
    public void setEnumeration( Enum[] enums )
    {
      // Uses the Swing DefaultCellEditor rather than the package's own, with up to 15 entries
      // visible before the list scrolls.
      JComboBox<Enum<?>> combo = new JComboBox<Enum<?>>( enums );
      combo.setMaximumRowCount( 15 );
      setCellEditor( new javax.swing.DefaultCellEditor( combo ) );
    }
  };


  /** Helper class to set tooltips on the table header
   */
  static class ColumnHeaderToolTips extends MouseMotionAdapter
  {
    /**
     * The column whose tooltip is currently set, kept so the header is touched only when the mouse
     * moves onto a different column.
     */
    private TableColumn curCol = null;
    @Override
    public void mouseMoved( MouseEvent evt )
    {
      TableColumn col = null;
      JTableHeader header = (JTableHeader) evt.getSource();
      TableColumnModel colModel = header.getTable().getColumnModel();
      // getColumnIndexAtX returns -1 when the mouse is past the last column, which leaves col
      // null.
      int index = colModel.getColumnIndexAtX( evt.getX() );
      if ( index >= 0 )
      {
        col = colModel.getColumn( index );
      }
      // When col is null nothing changes, so the last tooltip remains and curCol keeps its old
      // value.
      if ( col != curCol )
      {
        // The cast assumes every column in the model is a Column, which holds for columns built by
        // this model.
        Column column = (Column)col;
        if ( column != null )
        {
          header.setToolTipText( column.getTooltip() );
          header.repaint();
          curCol = col;
        }
      }
    }
  }


  public static class RowNumberRenderer extends HeaderRenderer
  {
    /**
     * Stays null if the resource cannot be loaded, since the exception is swallowed; subframe-id
     * rows then show no icon.
     */
    private ImageIcon sfidIcon = null;

    public RowNumberRenderer()
    {
      super( 23 );
      setHorizontalAlignment( SwingConstants.CENTER );
      try
      {
        // The icon path is resolved on the classpath relative to the root.
        sfidIcon = new ImageIcon( getClass().getResource( "/com/sybero/config2/resource/view_process_tree_icon.png" ) );
      }
      catch ( Exception ignored ) { }
    }

    @Override
    public Component getTableCellRendererComponent(
      JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column
    )
    {
      // Looks up the measurand with the view row index.
      TelemetryMap map = ((TelemetryMapTable)table).getMap();
      Measurand m = map.getMeasurand( row );
      TelemetryMap.MapType mapType = map.getMapType();
      // Only Standard maps can mark a row as a subframe id.
      boolean isSubFrameId = TelemetryMap.MapType.Standard.equals( mapType ) && map.isSubframeId( m );
      // Passing null as the value hides the row number on subframe-id rows so only the icon shows.
      super.getTableCellRendererComponent( table, (isSubFrameId ? null : value), isSelected, hasFocus, row, column);
      setIcon( isSubFrameId ? sfidIcon : null );
      if ( isSubFrameId )
      {
        // The tint is set after the superclass call because that call sets the background for the
        // row's selection state.
        setBackground( LightSteelBlue );
      }
      return this;
    }
  } // RowNumberRenderer


  public static class StandardValidator implements CharacterValidator
  {
    @Override
    public boolean isValid( String value )
    {
      try
      {
        // The validator reports any exception from validateAnyField as rejection.
        MapTableUtils.validateAnyField( value );
        return true;
      }
      catch ( Exception ex )
      {
        return false;
      }
    }
  }


  public static class NameValidator implements CharacterValidator
  {
    @Override
    public boolean isValid( String value )
    {
      try
      {
        // Rejection is also printed to standard error with the exception text.
        MapTableUtils.validateMeasurandName( value );
        return true;
      }
      catch ( Exception ex )
      {
        System.err.println( ex );
        return false;
      }
    }
  }


  // 429 label column
  public static class LabelValidator implements CharacterValidator
  {
    private final int base;

    /**
     * base is the radix used to parse label text, 8 or 10 as constructed in this class.
     */
    LabelValidator( int base )
    {
      super();
      this.base = base;
    }

    @Override
    public boolean isValid( String value )
    {
      try
      {
        // Trimming means leading and trailing blanks are allowed; a null value throws and is
        // rejected by the catch.
        value = value.trim();
        // Blank text is accepted; non-blank text must parse in the base, so in base 8 "377" passes
        // and "8" fails.
        if ( !value.isEmpty() )
        {
          Integer.parseInt( value, base );
          return true;
        }
        else
        {
          return true;
        }
      }
      catch ( Exception ex )
      {
        return false;
      }
    }
  }

  // Renderer that validates if the offset and divisor are compatible
  public static final class LabelRenderer extends ErrorRenderer
  {
    private final int base;

    public LabelRenderer( int base )
    {
      super();
      this.base = base;
    }


    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

      // Validate
      Measurand measurand = ((TelemetryMapTable)table).getMeasurand( row );
      // The error flag here is decided by the measurand's subframe offset and divisor, not by the
      // label value.
      int offs = measurand.getSubframeOffset();
      int div = measurand.getSubframeDivisor();

      // Valid when offset lies in 0 to div - 1; for example, offset 2 with divisor 4 passes, and
      // offset 4 with divisor 4 sets the error.
      if ( offs >= 0 && offs < div )
      {
        setError( false );
        setToolTipText( "Empty means any label" );
      }
      else
      {
        setError( true );
        setToolTipText( base == 8 ? "Must be between 0 and 377 or empty" : "Must be between 0 and 255 or empty");
      }

      return comp;
    }
  }


  public static class DefaultMeasurandCellRenderer extends DefaultTableCellRenderer
  {
    /**
     * Set on every render call for the current row and read back in paintComponent, which runs
     * right after for the same cell.
     */
    private boolean broken = false;


    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Measurand measurand = ((TelemetryMapTable)table).getMeasurand( row );
      // A null measurand counts as not broken.
      broken = ( measurand != null && measurand.isBroken() );
      return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
    }


    @Override
    protected void paintComponent( Graphics g )
    {
      // The pink fill goes down before the superclass paints, so text and anything the superclass
      // draws lie over it.
      if ( broken )
      {
        Color oldColor = g.getColor();
        Rectangle r = g.getClipBounds();
        g.setColor( Color.pink );
        g.fillRect( r.x, r.y, (int)r.getWidth(), (int)r.getHeight() );
        g.setColor( oldColor );
      }
      super.paintComponent( g );
    }
  } // DefaultMeasurandCellRenderer



  // a red triangle in the lower right corner of a component
  public static class ErrorRenderer extends DefaultMeasurandCellRenderer
  {
    /**
     * Subclasses set this during getTableCellRendererComponent; since one renderer instance paints
     * many cells, each render call must set it again.
     */
    private boolean error = false;

    public boolean isError()
    {
      return error;
    }

    public void setError( boolean error )
    {
      this.error = error;
    }


    @Override
    protected void paintComponent( Graphics g )
    {
      super.paintComponent( g ); // honor broken

      if ( isError() )
      {
        Color oldColor = g.getColor();
        g.setColor( Color.red );
        Polygon p = new Polygon();
        Dimension d = getSize();
        // The triangle has a 7-pixel leg along the bottom and right edges; for a 75 by 16 cell its
        // corners are (75,16), (68,16) and (75,9).
        p.addPoint( d.width, d.height );
        p.addPoint( d.width - 7, d.height );
        p.addPoint( d.width, d.height - 7);
        p.addPoint( d.width, d.height );
        g.fillPolygon( p );
        g.setColor( oldColor );
      }
    } // paintComponent
  } // ErrorRenderer


  public static class EUMultiplierRenderer extends PanelRenderer
  {
    /**
     * broken and error play the same roles as in DefaultMeasurandCellRenderer and ErrorRenderer,
     * which this class cannot extend because it is a panel.
     */
    private boolean broken = false;
    private boolean error = false;

    /**
     * The label shows the value right-aligned; the ellipsis button is drawn only as a marker,
     * since a renderer does not receive clicks.
     */
    private final JLabel field = new JLabel();
    private final JButton elipses = new JButton( "..." );

    public EUMultiplierRenderer()
    {
      setLayout( new GridBagLayout() );

      field.setHorizontalAlignment( JLabel.RIGHT );
      elipses.setMargin( new Insets( 0, 0, 0, 0 ) );
      elipses.setContentAreaFilled( false );

      // The label takes all spare width (weightx 1) and the button keeps its preferred width with
      // a 3-pixel gap on its left.
      add( field, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      add( elipses, new GridBagConstraints( 1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 3, 0, 0 ), 0, 0) );

      // Hidden by default; each render call shows it only for Formula rows.
      elipses.setVisible( false );
    }


    public boolean isError()
    {
      return error;
    }
    public void setError( boolean error )
    {
      this.error = error;
    }



    @Override
    public void setForeground( Color c )
    {
      super.setForeground( c );
      // field is null only while the superclass constructor runs, so this check covers colour
      // calls made then.
      if ( field != null )
      {
        field.setForeground( c );
        elipses.setForeground( c );
      }
    }
    @Override
    public void setBackground( Color c )
    {
      super.setBackground( c );
      if ( field != null )
      {
        field.setBackground( c );
        elipses.setBackground( c );
      }
    }


    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      // The broken flag uses the view row, while the EU type for the button comes from the model
      // row converted below.
      Measurand m = ((TelemetryMapTable)table).getMeasurand( row );
      broken = ( m != null && m.isBroken() );

      // Converting matters once the table is sorted or filtered, where view row and model row can
      // differ.
      int modelRow = table.convertRowIndexToModel( row );
      TelemetryMapTableModel tmm = (TelemetryMapTableModel)table.getModel();
      Measurand measurand = tmm.getMeasurand( modelRow );
      EngineeringUnitType euType = measurand.getEngineeringUnitsType();

      Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

      field.setText( value == null ? "" : value.toString() );

      Font parentFont = table.getFont();
      field.setFont( parentFont );
      elipses.setFont( parentFont );
      // The ellipsis marks cells whose multiplier is a formula.
      elipses.setVisible( euType == EngineeringUnitType.Formula );


      // Display shaded when E.U. Multiplier can not be applied
      TelemetryMap map = ((TelemetryMapTable)table).getMap();
      Measurand measurand2 = map.getMeasurand( row );
      EngineeringUnitType euType2 = measurand2.getEngineeringUnitsType();
      // Shading is decided from the measurand the map returns for the view row.
      switch( euType2 )
      {
        case None:
          // With EU type None the multiplier is ignored; the error triangle shows only if it was
          // changed from ENGINEERING_UNITS_MULTIPLIER.
          setError( Measurand.ENGINEERING_UNITS_MULTIPLIER != measurand2.getEngineeringUnitsMultiplier() );
          setToolTipText( isError() ? "E.U. Multiplier will be ignored because E.U. Type is set to " + euType2 : null );
          // Shaded background and grey text apply even when the row is selected.
          comp.setBackground( shaded );
          comp.setForeground( Color.gray );
          break;

        // Any other type restores table colours, keeping the selection background on selected
        // rows.
        default:
          setError( false );
          if ( !isSelected )
          {
            comp.setBackground( table.getBackground() );
          }
          comp.setForeground( table.getForeground() );
          break;
      }
      return comp;
    } // getTableCellRendererComponent


    @Override
    protected void paintComponent( Graphics g )
    {
      if ( broken )
      {
        Color oldColor = g.getColor();
        final Rectangle bounds = g.getClipBounds();
        g.setColor( Color.pink );
        g.fillRect( bounds.x, bounds.y, (int)bounds.getWidth(), (int)bounds.getHeight() );
        g.setColor( oldColor );
      }
      super.paintComponent( g );

      // error
      if ( isError() )
      {
        Color oldColor = g.getColor();
        g.setColor( Color.red );
        Polygon p = new Polygon();
        Dimension d = getSize();
        p.addPoint( d.width, d.height );
        p.addPoint( d.width - 7, d.height );
        p.addPoint( d.width, d.height - 7);
        p.addPoint( d.width, d.height );
        g.fillPolygon( p );
        g.setColor( oldColor );
      }
    }
  } // EUMultiplierRenderer

  /**
   * Background used by the EU renderers for values that will not be applied.
   */
  private static final Color shaded = new Color( 0xDEDEDE );


  /**
   * Right-aligned like the other numeric columns.
   */
  public static class EUOffsetRenderer extends ErrorRenderer
  {
    public EUOffsetRenderer()
    {
      setHorizontalAlignment( SwingConstants.RIGHT );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

      // Display shaded when E.U. Offset can not be applied
      TelemetryMap map = ((TelemetryMapTable)table).getMap();
      Measurand measurand = map.getMeasurand( row );
      EngineeringUnitType euType = measurand.getEngineeringUnitsType();
      switch( euType )
      {
        // The offset is ignored for both None and Formula types, while the multiplier renderer
        // shades only None.
        case None:
        case Formula:
          setError( Measurand.ENGINEERING_UNITS_OFFSET_DEFAULT != measurand.getEngineeringUnitsOffset() );
          setToolTipText( isError() ? "Non-zero E.U. Offset will be ignored because E.U. Type is set to " + euType : null );
          comp.setBackground( shaded );
          comp.setForeground( Color.gray );
          break;

        default:
          setError( false );
          if ( !isSelected )
          {
            comp.setBackground( table.getBackground() );
          }
          comp.setForeground( table.getForeground() );
          break;
      }
      return comp;
    }
  } // EUOffsetRenderer


  /**
   * Checks ordering first and runs the type validation only when the ordering passes, so at most
   * one message becomes the tooltip.
   */
  public static class BitRenderer extends ErrorRenderer
  {
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
      TelemetryMap map = ((TelemetryMapTable)table).getMap();
      Measurand measurand = map.getMeasurand( row );

      // For example, start 5 and end 3 set the error with the ordering message.
      setError( measurand.getEndBit() < measurand.getStartBit() );
      setToolTipText( isError() ? "Start Bit must precede End Bit" : null );

      // MeasurandType.validate reports problems as IllegalArgumentException, whose message becomes
      // the tooltip.
      if (!isError())
        try
        {
          MeasurandType.validate(map, measurand);
          setToolTipText(null);
          setError(false);
        }
        catch (IllegalArgumentException e)
        {
          setToolTipText(e.getLocalizedMessage());
          setError(true);
        }
      return comp;
    }
  }



  /**
   * Unlike BitRenderer it skips the ordering test and relies on MeasurandType.validate alone.
   */
  public static class LengthRenderer extends ErrorRenderer
  {
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      TelemetryMap map = ((TelemetryMapTable)table).getMap();
      Measurand measurand = map.getMeasurand( row );

      // Any other exception type propagates out of the renderer.
      try
      {
        MeasurandType.validate(map, measurand);
        setToolTipText(null);
        setError(false);
      }
      catch (IllegalArgumentException e)
      {
        setToolTipText(e.getLocalizedMessage());
        setError(true);
      }
      return comp;
    }
  }


  /**
   * Shared by both super-commutation columns, so both cells show the same error for a row.
   */
  public static class SuperComRenderer extends ErrorRenderer
  {
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
    {
      Component comp = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
      Measurand m = ((TelemetryMapTable)table).getMap().getMeasurand( row );
      int superComCount = m.getSuperComCount();
      int superComWordInterval = m.getSuperComWordInterval();
      // For example, count 4 with interval 0 is an error; count 1 with interval 0 is not.
      setError( superComCount > 1 && superComWordInterval < 1 );
      setToolTipText( isError() ? "<html>Word Interval must be greater zero<br>when Count is greater than one" : null );
      return comp;
    }
  }



  // right aligned
  public static class GenericRenderer extends DefaultMeasurandCellRenderer
  {
    /**
     * Only the alignment differs from DefaultMeasurandCellRenderer.
     */
    public GenericRenderer()
    {
      setHorizontalAlignment( SwingConstants.RIGHT );
    }
  }



  // a number editor whose minimum value is the ordinal of an {@link Enum}
  public static abstract class EnumMinNumberEditor extends GenericEditor.NumberEditor
  {
    /**
     * Set when editing starts; before that the validator uses its own minimum.
     */
    private TelemetryMap map = null;

    public EnumMinNumberEditor()
    {
      super();
      // The inner validator calls back into this editor for its minimum, so the limit is computed
      // at validation time from the enum getValue returns.
      setValidator( new GenericEditor.IntegerValidator( 0, Integer.MAX_VALUE )
        {
          @Override
          public Integer getMin()
          {
            // The outer-instance reference is needed because the validator is an anonymous class
            // with its own members.
            if ( EnumMinNumberEditor.this.map != null )
            {
              Enum<?> value = EnumMinNumberEditor.this.getValue();
              // A null enum gives minimum 0; otherwise an enum constant with ordinal 1 makes 1 the
              // smallest accepted value.
              return ( value == null ? 0 : value.ordinal() );
            }
            else
            {
              return super.getMin();
            }
          }
        }
      );
    }


    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      // Capturing the map before delegating makes it available for validation during this edit.
      map = ((TelemetryMapTable)table).getMap();
      return super.getTableCellEditorComponent( table, value, isSelected, row, column );
    }


    public TelemetryMap getMap()
    {
      return map;
    }


    /**
     * Subclasses choose which enum of the map supplies the minimum; it may return null.
     */
    public abstract Enum<?> getValue();
  }




  public static class BooleanRenderer
    extends JCheckBox
    implements TableCellRenderer, javax.swing.plaf.UIResource
  {
    /**
     * Same one-pixel inset as the focus border, so the check box does not shift when focus moves.
     */
    private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    private boolean broken = false;

    public BooleanRenderer()
    {
      super();
      setHorizontalAlignment(SwingConstants.CENTER);
      setBorderPainted(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Looked up each call because one renderer instance paints every row.
      Measurand m = ((TelemetryMapTable)table).getMeasurand( row );
      broken = ( m != null && m.isBroken() );

      // Colours follow the table's selection colours so the check box cell matches neighbouring
      // cells.
      if (isSelected)
      {
        setForeground(table.getSelectionForeground());
        super.setBackground(table.getSelectionBackground());
      }
      else
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      // Null shows as unchecked; a value that is not a Boolean would throw on the cast.
      setSelected((value != null && ((Boolean) value).booleanValue()));

      // The focused cell gets the look-and-feel's highlight border.
      if (hasFocus)
        setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
      else
        setBorder( noFocusBorder );

      return this;
    } // getTableCellRendererComponent

    @Override
    protected void paintComponent( Graphics g )
    {
      if ( broken )
      {
        Color oldColor = g.getColor();
        final Rectangle bounds = g.getClipBounds();
        g.setColor( Color.pink );
        g.fillRect( bounds.x, bounds.y, (int)bounds.getWidth(), (int)bounds.getHeight() );
        g.setColor( oldColor );
      }
      super.paintComponent( g );
    }
  } // BooleanRenderer





  // when the EU Type is formula, this editor enables a formula dialog


  static class DelegateEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener
  {
    /**
     * Both delegates are created once and reused; only the reference in delegate changes per edit.
     */
    private final GenericEditor generic = new EUMF();
    private final GenericEditor infinityToInfinity = new GenericEditor.DoubleEditor( Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY );
    /**
     * Starts as generic, so isCellEditable and shouldSelectCell before the first edit consult the
     * formula editor.
     */
    private GenericEditor delegate = generic;


    public DelegateEditor()
    {
      try
      {
        // The constructors tell each GenericEditor how to turn edited text into a value: a String
        // for formulas, a Double otherwise.
        generic.setCtor( String.class.getConstructor( String.class ) );
        infinityToInfinity.setCtor( Double.class.getConstructor( String.class ) );
      }
      catch ( Exception ex )
      {
        // Neither constructor lookup fails for these JDK classes, so this exception is not
        // reached.
        throw new IllegalStateException( "Illegal constructors for editors" );
      }

      // respond to edits
      generic.addCellEditorListener( this );
      // Listening to both delegates lets this editor re-fire their stop and cancel events, which
      // the table sees as coming from the column's own editor.
      infinityToInfinity.addCellEditorListener( this );
      generic.setClickCountToStart(1);
      infinityToInfinity.setClickCountToStart(1);
    }


    /**
     * Forwarding keeps the table's editing state in step with the active delegate.
     */
    @Override
    public void editingStopped( ChangeEvent evt )
    {
      fireEditingStopped();
    }
    @Override
    public void editingCanceled( ChangeEvent evt )
    {
      fireEditingCanceled();
    }

    /**
     * Reads from whichever delegate the last edit chose.
     */
    @Override
    public Object getCellEditorValue()
    {
      return delegate.getCellEditorValue();
    }


    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      TelemetryMapTableModel tmm = (TelemetryMapTableModel)table.getModel();
      Measurand measurand = tmm.getMeasurand( table.convertRowIndexToModel( row ) );
      EngineeringUnitType euType = measurand.getEngineeringUnitsType();

      // Formula rows get the text editor with the ellipsis button; every other EU type gets a
      // double editor with no bounds.
      delegate = ( euType == EngineeringUnitType.Formula ? generic : infinityToInfinity );
      return delegate.getTableCellEditorComponent( table, value, isSelected, row, column );
    }

    /**
     * The active delegate decides; both were set to start on a single click.
     */
    @Override
    public boolean isCellEditable( EventObject evt )
    {
      return delegate.isCellEditable( evt );
    }
    @Override
    public boolean shouldSelectCell( EventObject evt )
    {
      return delegate.shouldSelectCell( evt );
    }

    /**
     * The delegate's result is not checked; the delegate fires its own stop event on success,
     * which reaches the table through editingStopped.
     */
    @Override
    public boolean stopCellEditing()
    {
      delegate.stopCellEditing();
      return true; // always ok
    }

    @Override
    public void cancelCellEditing()
    {
      delegate.cancelCellEditing();
    }


  } // DelegateEditor


  /**
   * A text editor that returns a panel holding the text field and an ellipsis button opening a
   * larger formula dialog; run grabs focus for the text field.
   */
  static class EUMF extends GenericEditor implements Runnable
  {
    private static final Border emptyBorder = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

    private final ImageIcon icon;
    private final JComponent container = new JComponent() {};
    private final JButton elipses;

    /**
     * Cell coordinates and table captured when editing starts, read by the button action to know
     * where the dialog's result goes.
     */
    private int row = -1;
    private int column = -1;
    private JTable table = null;


    public EUMF()
    {
      super();
      container.setLayout( new GridBagLayout() );

      // The action uses the fields captured by the most recent getTableCellEditorComponent call.
      elipses = new JButton( new AbstractAction( "..." )
        {
          @Override
          public void actionPerformed( ActionEvent e )
          {
            doPopupEditor( table, row, column );
          }
        }
      );
      elipses.setMargin( new Insets( 0, 0, 0, 0 ) );
      elipses.setFocusPainted( false );
      elipses.setFocusable( false );
      // A non-focusable button does not take focus from the text field when clicked.
      elipses.setContentAreaFilled( false );

      // The text field takes all spare width; the button keeps its preferred width with small
      // insets.
      container.add( editorComponent, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
      container.add( elipses, new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 1, 3, 1, 1 ), 0, 0) );

      icon = ComponentUtils.createImageIcon( "/com/sybero/config/dfd/computation/resources/function-big.png" );
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      this.table = table;
      this.row = row;
      this.column = column;

      // The superclass call prepares editorComponent with the value; this method then returns the
      // panel holding it instead.
      super.getTableCellEditorComponent( table, value, isSelected, row, column );

      // match the table font
      elipses.setFont( table.getFont() );
      // editorComponent is cast to JTextField below, so the superclass must supply a text field.
      editorComponent.setFont( table.getFont() );
      editorComponent.setBorder( emptyBorder );

      // select for delete
      ((JTextField)editorComponent).selectAll();

      // call to grab focus outside the table callback stack
      SwingUtilities.invokeLater( this );

      // The panel is what the table places in the cell, so both the text field and the button
      // appear while editing.
      return container;
    }

    /**
     * Runs on the event thread after the current table callbacks finish.
     */
    @Override
    public void run()
    {
      // Grab focus
      ((JTextField)editorComponent).grabFocus();
    }

    /**
     * Ends the inline edit first so the table model holds the current text, then reads it back as
     * the dialog's starting value.
     */
    private void doPopupEditor( JTable table, int row, int column )
    {
      // The inline editor is stopped before the dialog opens.
      stopCellEditing();
      Object value = table.getValueAt( row, column );
      JOptionPane pane = new JOptionPane( "Formula", JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, icon, null, null );
      pane.setWantsInput( true );
      pane.setInitialSelectionValue( value );
      pane.setInitialValue( value );
      pane.setInputValue( value );
      // The dialog is modal, so setVisible blocks until the user closes it, after which it is
      // disposed.
      JDialog dialog = pane.createDialog( table, "Enter Formula" );
      dialog.setResizable( true );
      dialog.setSize( 600, 180 );
      pane.selectInitialValue();
      dialog.setLocationRelativeTo( table );
      dialog.setVisible( true );
      dialog.dispose();

      // Only a non-null result that is not UNINITIALIZED_VALUE is written back through the table
      // at the captured row and column.
      Object result = pane.getInputValue();
      if ( !JOptionPane.UNINITIALIZED_VALUE.equals( result ) && result != null )
      {
        // update table model, else cancel
        table.setValueAt( result, row, column );
      }
    }
  } // EUMF


  /** A threshold information editor
   */
  static class ThresholdEditor extends GenericEditor.NumberEditor implements GenericEditor.Validator
  {
    private static final long serialVersionUID = 1L;

    /**
     * Captured per edit so validate can check against the row's measurand type.
     */
    private Measurand measurand = null;

    /** Constructor
     */
    public ThresholdEditor()
    {
      super();
      setValidator( this );
    }

    /** Returns the editor
     */
    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      // The model row is converted from the view row, so sorting does not pick the wrong
      // measurand.
      Component comp = super.getTableCellEditorComponent( table, value, isSelected, row, column );
      measurand = ((TelemetryMapTableModel)table.getModel()).getMeasurand( table.convertRowIndexToModel( row ) );
      return comp;
    }
    /**
     * Returns null when accepted; a null object is rejected with the parse message.
     */
    @Override
    public String validate( Object obj )
    {
      // Without a measurand the value is treated as non-Array and only needs to parse as a double.
      MeasurandType type = MeasurandType.Int32; // default: no checking
      if ( obj != null )
      {
        // Blank text clears the threshold and is accepted.
        if ( obj.toString().trim().length() < 1 )
        {
          return null;
        }

        if ( measurand != null )
        {
          type = measurand.getType();
        }

        try
        {
          // For Array measurands only values testForDoubleZero accepts pass.
          if ( MeasurandType.Array.equals( type ) )
          {
            if ( testForDoubleZero( obj.toString() ) )
            {
              return null;
            }
            else
            {
              return "Threshold must be equal to zero or blank when Parameter is a byte array";
            }
          }
          else
          {
            // Any text that Double.parseDouble accepts passes, for example "12.5" or "-3e2".
            Double.parseDouble( obj.toString() );
            return null;
          }
        }
        catch ( NumberFormatException ex )
        {
          return "Target value is not a valid double floating point value.";
        }
      }
      // Reached only for a null object.
      return "Target value is not a valid double floating point value.";
    }
  } // ThresholdEditor


  static class SimValueEditor extends GenericEditor.NumberEditor implements GenericEditor.Validator
  {
    private static final long serialVersionUID = 1L;

    /**
     * Captured per edit from the model row so validate can check the value against the measurand
     * type.
     */
    private Measurand measurand = null;

    /** Constructor
     */
    public SimValueEditor()
    {
      super();
      setValidator( this );
    }

    /** Returns the editor
     */
    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      Component comp = super.getTableCellEditorComponent( table, value, isSelected, row, column );
      measurand = ((TelemetryMapTableModel)table.getModel()).getMeasurand( table.convertRowIndexToModel( row ) );
      return comp;
    }


    @Override
    public String validate( Object obj )
    {
      // Blank text is accepted before the measurand is consulted.
      if ( obj != null )
      {
        if ( obj.toString().trim().length() < 1 )
        {
          return null;
        }

        // With no captured measurand, non-blank text falls through to the generic rejection
        // message.
        if ( measurand != null )
        {
          try
          {
            // The type-specific check throws FieldValidationException, whose message becomes the
            // editor's error text.
            MeasurandValidator.validateSimValue( measurand.getType(), obj.toString() );
            return null;
          }
          catch ( MeasurandValidator.FieldValidationException ex )
          {
            return ex.getLocalizedMessage();
          }
        }
      }
      // Returned for a null object or when no measurand was captured.
      return "Target value is not a valid double floating point value or hex string.";
    }
  } // SimValueEditor


} // MapColumnModel
