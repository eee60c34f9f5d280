/*
 * Edits a string property in a single-line text field. It has the same monitor-driven flow as the
 * numeric editors: the parent is marked modified on the first change and again on commit. The
 * committed text goes through the Format into the property's setValue. A failure becomes an error
 * status and is rethrown so the monitor restores the old text.
 */
package com.sybero.config;

import com.sybero.config2.properties.PropertyEditor;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Optional;

public class JStringPropertyEditor extends AbstractCOPropertyTextField<StringProperty>
{
  protected StringProperty property;
  protected COEditor parent;
  protected Format formatter;

  private final JTextFieldMonitor monitor;


  public JStringPropertyEditor(COEditor parent, COEditorContext editorContext, Format formatter)
  {
    super( editorContext );

    this.parent = parent;
    this.formatter = formatter;

    // Kept in a field because stopEditing and the client property both commit through it.
    monitor = new JTextFieldMonitor(this)
    {
      @Override
      public void editStarted()
      {
        getEditorContext().setModified( JStringPropertyEditor.this.parent );
      }

      @Override
      public void editCompleted(final String previousValue, final String newValue)
      {
        getEditorContext().setModified( JStringPropertyEditor.this.parent );
        Optional.ofNullable( getProperty() )
                .ifPresent( prop -> {
                  try
                  {
                    // Not stored when the field has no bound property.
                    prop.setValue( parse( newValue ) );
                  }
                  catch (final IllegalArgumentException ex)
                  {
                    getEditorContext().showStatus( ex.getMessage(), true );
                    // Rethrown so the monitor catches it and resets the field to its previous
                    // text.
                    throw ex;
                  }
                } );
      }
    };

    // Unlike the integer and long editors, this field stays enabled at construction. The key
    // exposes the monitor's commit so other code can force a pending edit to be stored.
    putClientProperty( "hintEditController", (PropertyEditor.EditController)monitor::commitEdit );
  }

  public JStringPropertyEditor(COEditor parent, COEditorContext editorContext)
  {
    // Identity Format used when none is given.
    this (parent, editorContext, new Format()
      {
        public StringBuffer format(Object str_val, StringBuffer string_buffer, FieldPosition field_position)
        {
          return string_buffer.append( str_val.toString() );
        }

        @Override
        public Object parseObject(String s, ParsePosition parse_position) {
          // Takes the text after the current index and moves the index to the end: "abc" at index
          // 0 gives "abc" and index 3.
          int pi = parse_position.getIndex();
          parse_position.setIndex(s.length());
          return s.substring(pi);
        }

        @Override
        public Object parseObject(String s) throws ParseException {
          // Empty input is returned directly because Format.parseObject(String) would throw
          // ParseException with the index still at 0.
          if ( s.length() == 0 ) return s;
          else return super.parseObject( s );
        }
    });
  }

  public void stopEditing()
  {
    // Restores the previous text when the property is missing or not applicable. Otherwise it
    // commits only text modified since the last commit.
    monitor.commitEdit();
  }

  protected String getValue(StringProperty property)
  {
    // A null property shows an empty field.
    return property == null ? "" : formatter.format( property.getValue() );
  }

  protected void setModifed()
  {
    getEditorContext().setModified( parent );
  }

  protected String parse(String s)
  {
    try
    {
      // Any exception, including ParseException or a null result, is replaced by the generic
      // message below; the cause is dropped.
      return formatter.parseObject( s ).toString();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException( getProperty().getName() + ": value does not have the correct form" );
    }
  }
}
