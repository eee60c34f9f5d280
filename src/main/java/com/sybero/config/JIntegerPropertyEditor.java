/*
 * Shows an integer property in a single-line text field and writes committed edits back to it.
 * Display goes through a Format, by default grouped decimal digits, while committed text runs from
 * the monitor's editCompleted through parseInt into the property's setValue. A rejected value is
 * shown as an error status and rethrown so the monitor restores the field's previous text.
 */
package com.sybero.config;

import com.sybero.config2.properties.PropertyEditor;
import com.sybero.util.ComponentUtils;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Optional;

public class JIntegerPropertyEditor extends AbstractCOPropertyTextField<IntegerProperty>
{
  protected COEditor parent;
  protected Format formatter;

  private final JTextFieldMonitor monitor;


  /**
   * Default formatter that converts an integer into a string representation.
   * Values are shown as decimal numbers with digit grouping.
   */
  public static class DefaultIntegerFormatter extends Format
  {
    /**
     * Used only for display: 1234567 becomes "1,234,567" with a comma grouping symbol, and 0 stays
     * "0". Parsing does not go through it.
     */
    private final DecimalFormat delegate = new DecimalFormat( "###,##0" );

    public StringBuffer format(final Object o, final StringBuffer stringBuffer, final FieldPosition fieldPosition)
    {
      return delegate.format( o, stringBuffer, fieldPosition );
    }

    public Object parseObject(final String s, final ParsePosition parsePosition)
    {
      // The whole string goes to parseInteger. The index is then moved to the end so
      // Format.parseObject(String) sees the input as fully consumed. For "" the index stays at 0,
      // so that call throws ParseException.
      final int i = ComponentUtils.NumberUtils.parseInteger( s );
      parsePosition.setIndex( s.length() );
      return i;
    }
  }

  public JIntegerPropertyEditor(COEditor parent, COEditorContext editorContext, Format formatter)
  {
    super( editorContext );
    this.parent = parent;
    this.formatter = formatter;

    monitor = new JTextFieldMonitor(this)
    {
      @Override
      public void editStarted()
      {
        getEditorContext().setModified( JIntegerPropertyEditor.this.parent );
      }

      @Override
      public void editCompleted(final String previousValue, final String newValue)
      {
        getEditorContext().setModified( JIntegerPropertyEditor.this.parent );
        // With no property bound, the committed text is accepted but stored nowhere.
        Optional.ofNullable( getProperty() )
                .ifPresent( prop -> {
                  try
                  {
                    prop.setValue( parseInt( newValue ) );
                  }
                  catch (final IllegalArgumentException ex)
                  {
                    getEditorContext().showStatus( ex.getMessage(), true );
                    // Rethrown after the status message so the monitor's commit handling catches
                    // it and puts the previous text back.
                    throw ex;
                  }
                } );
      }
    };

    // Starts disabled, so the user cannot type until the field is enabled.
    setEnabled( false );
    // Publishes the monitor's commit under this client property key, so code holding the field can
    // push a pending edit through the same path as Enter or focus loss.
    putClientProperty( "hintEditController", (PropertyEditor.EditController)monitor::commitEdit );
  }

  public JIntegerPropertyEditor(COEditor parent, COEditorContext editorContext)
  {
    this( parent, editorContext, new DefaultIntegerFormatter() );
  }

  public void stopEditing()
  {
    // If the property is missing or not applicable, the previous text is restored. Otherwise text
    // that was not modified since the last commit is left alone.
    monitor.commitEdit();
  }

  protected String getValue(IntegerProperty property)
  {
    // A null property shows an empty field; the int is boxed, so the Format receives an Integer.
    return property == null ? "" : formatter.format( property.getValue() );
  }

  protected void setModifed()
  {
    getEditorContext().setModified( parent );
  }

  protected int parseInt(String s)
  {
    try
    {
      // Trimmed first, so " 42 " parses like "42". The formatter must return a Number; any other
      // result fails the cast.
      return ( (Number)formatter.parseObject( s.trim() ) ).intValue();
    }
    catch (final IllegalArgumentException e)
    {
      // Passed on unchanged so the parser's own message reaches the status line.
      throw e;
    }
    catch (final ParseException e)
    {
      // Only reached from editCompleted while a property is bound, so getProperty() is not null
      // here.
      throw new IllegalArgumentException( getProperty().getName() + ": value must be a number", e );
    }
  }
}
