/*
 * Presents a font-type property and a font-size property as one GlgFont value, read from and
 * written to both underlying records. The constructor derives a resource path from the type
 * property's path, sets the custom editor hints, and tags both underlying properties with this
 * object under the Font key. On a "disposed" notification it clears those tags and disposes itself
 * on a background executor, and dispose stops observing both.
 */
package com.sybero.desktop.config;

import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.desktop.glg.GlgFontUtils;
import com.sybero.desktop.glg.GlgFontUtils.GlgFont;
import com.sybero.desktop.glg.GlgFontUtils.Style;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.ui.FontPropertyCustomEditor;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.NaPathUtils;

import java.awt.Font;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

/**
 * Combines font type and size into a single property.
 */
public class GlgFontProperty extends AbstractGlgRecordProperty<GlgFont> implements Observer
{
    public static final String HINT_ID = "Font";

    private final GlgPropertyInfo fontType;
    private final GlgPropertyInfo fontSize;
    private final String pseudoPath;

    public GlgFontProperty( GlgPropertyInfo type, GlgPropertyInfo size, String name, String displayName )
    {
        // Has no record of its own; reads and writes go through the records of the two underlying
        // properties.
        super( name, null );
        fontType = type;
        fontSize = size;

        String rpath = HINT_ID;
        // Replaces the last element of the type's resource path with Font, so elements A, B,
        // FontType give A, B, Font; a single-element path gives just Font.
        String[] elems = NaPathUtils.split( type.getResourcePath() );

        if ( elems.length > 1 ) {
            String[] path = Arrays.copyOf( elems, elems.length - 1 );
            String[] nodes = Arrays.copyOf( path, path.length + 1 );

            nodes[nodes.length - 1] = HINT_ID;
            rpath = NaPathUtils.build( nodes );
        }

        pseudoPath = rpath;

        //
        // Build the editors
        //
        PropertyEditor.DefaultEditorBuilder builder = new PropertyEditor.DefaultEditorBuilder( PropertySupport.CustomPropertyEditorLauncherEx.class );
        this.setValue( "hintCustomEditor", new FontPropertyCustomEditor() );
        this.setValue( "hintPropertyEditorBuilder", builder );

        // Mark the derived properties to ignore
        type.setValue( HINT_ID, this );
        size.setValue( HINT_ID, this );

        // Configure our own property
        this.setType( GlgFont.class );
        this.setValue( "hintDisplayName", displayName );
    }

    @Override
    public void update( Observable o, Object arg )
    {
        if ( "disposed".equals( arg ) ) {
            // Clearing the tags and disposing happen later on the default executor, not inside the
            // notification call.
            ExecutorServices.getDefault().getService().submit( () -> {
                fontType.setValue( HINT_ID, null );
                fontSize.setValue( HINT_ID, null );
                dispose();
            } );
        }
    }

    @Override
    public synchronized void dispose()
    {
        super.dispose();
        fontType.deleteObserver( this );
        fontSize.deleteObserver( this );
    }

    @Override
    public String getResourcePath()
    {
        return pseudoPath;
    }

    @Override
    public String getValuePath()
    {
        // There is no single value path, because the value comes from two records.
        return null;
    }

    @Override
    public boolean isPublicProperty()
    {
        // Public status, resource status and modification state all follow the type property
        // alone; the size property is not consulted.
        return fontType.isPublicProperty();
    }

    @Override
    public boolean isResource()
    {
        return fontType.isResource();
    }

    @Override
    protected GlgFont readRecordValue()
    {
        // Record values are cast to int, so any fractional part is dropped.
        int type = (int)fontType.getRecord().intValue();
        int size = (int)fontSize.getRecord().intValue();

        return new GlgFont( type, size );
    }

    @Override
    protected void setRecordValue( GlgFont value )
    {
        fontType.getRecord().setValue( (double)value.Type );
        fontSize.getRecord().setValue( (double)value.Size );
    }

    @Override
    public void set( GlgFont value )
        throws Property.PropertyIOException
    {
        setPropertyValue( value );
    }

    @Override
    public Object getValue( String id )
    {
        if ( "hintCustomEditorValue".equals( id ) ) {
            // For the custom editor, the derived AWT font is given as its name, style and point
            // size joined by hyphens; every other id goes to the superclass.
            Font font = GlgFontUtils.derive( get() );
            Style style = Style.valueOf( font );

            return font.getName() + '-' + style + '-' + font.getSize();
        }

        return super.getValue( id );
    }

    @Override
    public boolean isModified()
    {
        return fontType.isModified();
    }

    @Override
    public void setDataTagInfo( Tag.TagInfo info )
    {
    }
}
