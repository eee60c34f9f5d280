package com.sybero.desktop.ui;

import com.genlogic.GlgErrorHandler;
import com.genlogic.GlgObject;
import com.sybero.desktop.logging.Formatters;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.serialization.JsonSerializationException;
import com.sybero.desktop.serialization.PersistInfo;
import com.sybero.desktop.serialization.WindowInfo;
import com.sybero.desktop.serialization.WindowSerialization;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.TextComponentLogHandler;
import com.sybero.desktop.util.TextUtils;
import com.sybero.util.ComponentUtils;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.plaf.InternalFrameUI;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This window is a JInternalFrame that will contain error and log messages.
 * <p>
 * The window registers itself as the GlgErrorHandler and installs a CustomPaneHandler on the
 * standard logger so that messages logged during the application execution are displayed.
 *
 * @see InternalLogPane.CustomPaneHandler
 */
@SingletonFrame @WindowSerialization
final public class InternalLogPane extends AbstractTextDisplayPane< JTextPane > implements GlgErrorHandler
{
    /**
     * Level used for Glg type 2 and 3 reports that are not the listener-attachment notice.
     */
    private final static Level User = Level.WARNING;

    private final SpinnerNumberModel maxLinesModel;
    private final JSpinner maxLines;
    private final CustomPaneHandler handler;
    private final PropertyChangeListener fontListener;
    private final Logger standard;
    /**
     * True while serialized settings are being applied, so the spinner listener neither logs nor
     * pushes a value during restore.
     */
    private boolean loading = false;


    /**
     * Constructs a new log window prepared to receive all messages.
     */
    public InternalLogPane()
    {
        super( "Messages" ); //$NON-NLS-1$

        // Hiding instead of disposing keeps the handler attached, so messages are still collected
        // while the window is closed.
        setDefaultCloseOperation( HIDE_ON_CLOSE );

        GlgObject.SetErrorHandler( this );

        this.standard = LoggingManager.getDefault().standard();
        this.handler = new CustomPaneHandler( this );
        // Drops null records and records at level OFF. getLevel() must be non-null for every other
        // record.
        this.handler.setFilter( record -> !( (record == null) || (record.getLevel().intValue() == Level.OFF.intValue()) ) );

        this.standard.addHandler( this.handler );

        // Starts at 2000 lines, with a minimum of 1 and a step of 25 per spinner click.
        maxLinesModel = new SpinnerNumberModel( CustomPaneHandler.Default_MaxLines, 1, Integer.MAX_VALUE, 25 );
        maxLines = new JSpinner( maxLinesModel );
        maxLines.addChangeListener( e -> {
            if ( !loading )
            {
                this.handler.setMaxLines( (Integer) maxLines.getValue() );
                getLogger().log( Level.INFO, "{0} max lines set to {1}", new Object[]{ getTitle(), maxLines.getValue() } );
            }
        } );

        // minor tweaks to component properties

        setFrameIcon( DesktopUtils.docInfo );
        setSize( 500, 600 );
        getTextComponent().setFont( GlobalSettings.getFont( "General.Messages..font" ) ); //$NON-NLS-1$
        // The listener is kept in a field so it stays reachable by this frame and reapplies the
        // font whenever the setting changes.
        GlobalSettings.addPropertyChangeListener( "General.Messages..font", fontListener = e -> getTextComponent().setFont( GlobalSettings.getFont( "General.Messages..font" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }


    @Override
    protected void accept( Font font )
    {
        super.accept( font );

        GlobalSettings.commitFont( "General.Messages..font", font ); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overridden here to ensure the title of this frame is set as the tooltip
     * text of the frame and of its title pane.
     * @param title the title to display in the UI
     */
    @Override
    public void setTitle( String title )
    {
        super.setTitle( title );

        setToolTipText( title );

        final InternalFrameUI ui = getUI();

        // Only basic UIs expose the title pane, and that pane may be absent, so both checks are
        // required.
        if ( ui instanceof BasicInternalFrameUI )
            Optional.ofNullable(((BasicInternalFrameUI)ui).getNorthPane() ).ifPresent( pane -> pane.setToolTipText( title ) );
    }

    /**
     * This method is invoked from within Glg to report certain errors. This method implements the
     * GlgErrorHandler to intercept Glg exceptions and ensure that they are displayed or logged.
     * Messages of type 1 mentioning a lock are sent to the debug log instead of the standard logger.
     *
     * @param message the message that was reported
     * @param type    the type of message
     * @param e       an exception associated with the report. This parameter may be null.
     *
     * @see      GlgErrorHandler
     */
    @Override
    public void Error( String message, int type, Exception e )
    {
        Logger logger = standard;
        Level level;

        switch( type )
        {
          case 1:
              // Type 1 reports mentioning a lock in any letter case go to the debug log, not the
              // standard logger. message must be non-null here.
              if ( message.toLowerCase().matches( ".*lock.*" ) ) //$NON-NLS-1$
                  logger = null;
              level = Level.INFO;
              break;
          case 2:
          case 3:
              // A report containing "isteners must be attached" is demoted to CONFIG. The pattern
              // omits the first letter, so both upper and lower case match.
              level = message != null && message.matches( ".*isteners must be attached.*" ) //$NON-NLS-1$
                  ? Level.CONFIG
                  : User;
              break;
          case 4:
              level = Level.WARNING;
              break;
          case 5:
              level = Level.INFO;
              break;
          // Any unrecognised type, including 0 and negatives, is logged as SEVERE.
          default:
              level = Level.SEVERE;
              break;
        }

        if ( logger == null )
        {
            LogMessageBuilder.create( level )
                .error( e )
                .add( "type", type ) //$NON-NLS-1$
                .message( message )
                .debug()
                .log();
        }
        else
        {
            final LogRecord record = new LogRecord( level, message );
            record.setThrown( e );

            logger.log( record );
        }
    }


    /**
     * @return the CustomPaneHandler attached to the standard Logger
     */
    public Handler getHandler( )
    {
        return this.handler;
    }

    /**
     * Returns the text component displayed by this window.
     * @see CustomPaneHandler
     */
    @Override
    protected JTextPane getTextComponent()
    {
        return this.handler.getPane( this );
    }

    /**
     * Composes the default window appearance. This method adds the search sub-pane,
     * the max lines spinner and the clear button to the bottom panel.
     */
    @Override
    protected void initChildComponents()
    {
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets( 2, 2, 2, 0 );

        // The constraints object is shared and mutated between adds, and gridx stays RELATIVE, so
        // components line up left to right in the order added.
        bottomPanel.add( searchPanel, gbc );

        gbc.weightx = 1;
        // The only weighted cell, so all extra width lands here and pushes the label, spinner and
        // button to the right edge.
        bottomPanel.add( ComponentUtils.fill(), gbc );     // inserts some slack space so the next elements are on the right

        gbc.weightx = 0;
        gbc.insets.right = 3;
        bottomPanel.add( new JLabel( "Max Lines" ), gbc );
        gbc.weightx = 0;
        gbc.insets.right = 15;
        ComponentUtils.fixMinSize( new Dimension( 100, 30 ), new JComponent[]{ maxLines } );
        bottomPanel.add( maxLines, gbc );
        gbc.weightx = 0;
        gbc.insets.right = 2;
        bottomPanel.add( clearButton, gbc );
    }


    /**
     * This method override replaces the Glg error handler and ensures that the log handler
     * is removed. All other dispose logic is deferred to the parent class.
     */
    @Override
    public void dispose()
    {
        // The guard keeps a repeated dispose from touching the Glg handler or the logger again.
        if ( !isDisposed() )
        {
            // Replaced with a no-op so Glg never reports into a disposed frame.
            GlgObject.SetErrorHandler( ( message, type, e ) -> { } );

            standard.removeHandler( this.handler );

            super.dispose();
        }
    }


    /**
     * @inheritDoc
     */
    @Override
    public void setSerializationData( WindowInfo info )
    {
        loading = true;
        try
        {
            super.setSerializationData( info );

            if ( info instanceof MessageWindowInfo )
            {
                MessageWindowInfo mwi = (MessageWindowInfo) info;
                maxLinesModel.setValue( mwi.getMaxLines() );
                // Set explicitly because loading suppresses the spinner listener that would
                // otherwise forward the value.
                handler.setMaxLines( mwi.getMaxLines() );
            }
        }
        finally
        {
            loading = false;
        }
    }

    @Override
    public WindowInfo getSerializationData( )
    {
        return new MessageWindowInfo( this );
    }


    @PersistInfo(type="messages")
    static public class MessageWindowInfo extends WindowInfo
    {
        private static final long serialVersionUID = -416649867427462L;
        @Deprecated
        private final boolean timestamping = false;
        private Integer maxLines = CustomPaneHandler.Default_MaxLines;


        public MessageWindowInfo( InternalLogPane window )
        {
            super( window );
            this.maxLines = window.maxLinesModel.getNumber().intValue();
        }

        public MessageWindowInfo( JsonValue value ) throws JsonSerializationException
        {
            super( value );
            JsonUtils.asObject( value )
                    .ifPresent( jo -> {
                        // A missing "maxlines" key falls back to 2000.
                        this.maxLines = JsonUtils.asNumber( jo, "maxlines" ) //$NON-NLS-1$
                                .orElse( Json.createValue( CustomPaneHandler.Default_MaxLines ) )
                                .intValue();
                    } );
        }

        public boolean isTimestamping( )
        {
            return true;
        }

        @Override
        public int hashCode( )
        {
            // Uses only maxLines, which equals() also compares, so equal objects hash alike. For
            // example, maxLines 2000 gives 79 * 7 + 2000 = 2553.
            int hash = 7;
            hash = 79 * hash + Objects.hashCode( this.getMaxLines() );
            return hash;
        }

        @Override
        public boolean equals( Object object )
        {
            if ( this == object )
                return true;

            if ( object == null )
                return false;

            if ( getClass() != object.getClass() )
                return false;

            final MessageWindowInfo other = (MessageWindowInfo) object;
            if ( !Objects.equals( this.getMaxLines(), other.getMaxLines() ) )
                return false;

            return super.equals( object );
        }

        @Override
        public JsonObject getJsonValue()
        {
            JsonUtils.SafeJsonObjectBuilder builder = JsonUtils.createObjectBuilder( super.getJsonValue() );
            builder.add( "maxlines", getMaxLines() );    //$NON-NLS-1$
            return builder.build();
        }

        public int getMaxLines( )
        {
            // A null value reads as the 2000-line default.
            return this.maxLines == null ? CustomPaneHandler.Default_MaxLines : maxLines;
        }
    }


    /**
     * This handler routes all log messages to a text pane to be displayed in the window.
     */
    static class CustomPaneHandler extends TextComponentLogHandler
    {
        public static final int Default_MaxLines = 2000;

        private final TextUtils.LineLimitListener listener;
        private final JTextPane pane;
        private final Formatters.TimestampingTemplateFormatter formatter;

        /**
         * Creates a new CustomPaneHandler based on the window prepared to display messages.
         */
        public CustomPaneHandler( Component window )
        {
            listener = new TextUtils.LineLimitListener( Default_MaxLines );
            // Each record ends with CRLF, so every message starts on its own line in the pane.
            setFormatter( formatter = new Formatters.TimestampingTemplateFormatter()
            {
                @Override
                public String format( LogRecord record )
                {
                    return super.format( record ) + "\r\n";
                }
            } );
            pane = super.getPane( window );
            // The limit listener watches the pane's document, so a new maximum applies to later
            // inserts without replacing the pane.
            pane.getDocument().addDocumentListener( listener );
        }


        public int getMaxLines()
        {
            return listener.getMaxLines();
        }


        public void setMaxLines( int num )
        {
            listener.setMaxLines( num );
        }
    }

}/* END CLASS, FILE AND CODE */
