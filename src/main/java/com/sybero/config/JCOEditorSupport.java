/*
 * Provides the shared groundwork for editor panels of CO objects rather than an editor of its own.
 * Editor values are kept as Swing client properties, and polling is gated by isPollingPermitted,
 * which combines a flag driven by an optional recovery handler with the enabler, the remote-call
 * helper and the edit target's hintDeleting value. Subclasses opt into recovery by overriding
 * isPollingListenerSupported, and handleRecoveryState cancels polling when the consumer goes
 * offline. Static and protected helpers build styled labels, borders, image buttons and icons,
 * show controller errors, pass a COProperty to a component's setProperty method by reflection, and
 * scale numbers in a DecimalFormat subclass.
 */
package com.sybero.config;

import com.sybero.CORBA.recovery.RecoveryListener;
import com.sybero.CORBA.util.ExceptionFactory;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.RegistryException;
import com.sybero.util.ComponentUtils;
import com.sybero.util.DualExecutor;
import com.sybero.util.PooledPollingSupport;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

public abstract class JCOEditorSupport<Type extends CO> 
    extends LoggingSupportPanel
    implements COEditor<Type>
{
    public static final String HINT_REMOTE_EXISTS = "hintRemoteExists";
    public static final String HINT_EXECUTOR_SERVICE = "hintExecutor";
    public static final Color EDITOR_BACKGROUND = Color.lightGray;
    public static final Color LABEL_FOREGROUND = Color.white;
    public static final Color LABEL_BACKGROUND = Color.blue;
    public static final int LABEL_FONT_STYLE = Font.PLAIN;
    public static final int LABEL_FONT_SIZE = 12;
    public static final String HINT_POLL_ON_RELOAD = "hintPollOnReload";

    protected static final String sResourcePackageName = "/com/sybero/config/resource/";
    protected COEditorContext context;
    protected final PooledPollingSupport.PollHelper pollHelper = new PooledPollingSupport.PollHelper();
    protected final ComponentUtils.Enabler editorHelper = new ComponentUtils.Enabler();
    protected final DualExecutor.RemoteCallHelper callHelper;
    protected final ComponentUtils.Constraint ownedConstraint = OwnershipConstraint.linkOwnership( this);
    /**
     * Cleared by the recovery handler while offline; isPollingPermitted checks it first.
     */
    private boolean pollPermitted = true;
    private JComponentUtils.JComponentRecoveryHandler recoveryHandler = null;

    public JCOEditorSupport( COEditorContext context) {
        super( true);
        this.context = context;
        setOpaque(false);
        // Calls the overridable isPollingListenerSupported during construction, before a
        // subclass's own fields are initialized, so overrides must not depend on those fields.
        ComponentUtils.forType( context, DynamicEditorContext.class,
                 dec -> pollingListener().ifPresent(dec::addRecoveryListener));
        callHelper = new DualExecutor.RemoteCallHelper( this, this::getEditTarget);
    }

    @Override
    public Object getValue( String key) {
        // Values live as Swing client properties, so putting null under a key removes that key.
        return getClientProperty( key);
    }

    @Override
    public void setValue( String key,
                          Object value) {
        putClientProperty( key, value);
    }

    /**
     * Request a current polling snapshot. Editors that require polling should
     * override.
     * @return runnable or empty when polling not indicated.
     */
    public Optional<Runnable> poll()
    {
        return Optional.empty();
    }

    /**
     * Callback to determine if polling should be invoked.
     * @return {@code true} when enabled, polling returned runnable should be run.
     */
    public boolean isPollingPermitted()
    {
        // Polling needs all three conditions plus a non-null edit target whose hintDeleting value
        // is not true; a missing hintDeleting is treated as false, so polling is allowed.
        boolean ok = pollPermitted 
        			&& editorHelper.isEnabled() 
        			&& callHelper.isRemotePresent();
        if (ok) {
            final var edit = getEditTarget();
        	if (edit == null)
        		ok = false;
        	else
        		ok = !Optional.ofNullable( (Boolean)edit.getValue( "hintDeleting")).orElse( false);
        }
        return ok;
    }

    /**
     * Sub-classes that wish to engage recovery should override.
     * @return {@code true} to recovery polling.
     */
    protected boolean isPollingListenerSupported()
    {
        return false;
    }

    protected synchronized Optional<RecoveryListener> pollingListener()
    {
        // Lazily creates one handler under the lock; a subclass that does not support recovery
        // always gets empty.
        if (isPollingListenerSupported()) {
            if (recoveryHandler == null) {
                recoveryHandler = new JComponentUtils.JComponentRecoveryHandler( this) {
                    @Override
                    protected void handleOnlineChange(boolean value) {
                        // Going offline clears the flag before the superclass and
                        // handleRecoveryState run, so no poll starts during the change; coming
                        // online sets it only after both have run.
                        if (!value)
                            pollPermitted = false;
                        super.handleOnlineChange(value);
                        handleRecoveryState(value);
                        pollPermitted = value;
                    }
                };
            }
        }
        return Optional.ofNullable( recoveryHandler);
    }

    /**
     * Override to handle polling on recovery. Be default, polling is
     * cancelled when not consumer online,
     * @param online value is {@code true} when consumer is online.
     */
    protected void handleRecoveryState(boolean online)
    {
        // By default only the offline case acts, cancelling pending polls; coming online does
        // nothing here.
        if (!online)
            pollHelper.cancel();
    }

    protected JLabel createLabel( String text) {
        return getConfigLabel( text, true);
    }

    public static JLabel getConfigLabel( String text, boolean isPlain) {
        final var label = new NALabel( text, isPlain);
        label.setForeground( LABEL_FOREGROUND);
        label.setBackground( LABEL_BACKGROUND);
        label.setHorizontalAlignment( JLabel.LEFT);
        label.setBorder( BorderFactory.createLineBorder( LABEL_BACKGROUND, 2));
        // Opaque is required for the blue background to be painted.
        label.setOpaque( true);

        return label;
    }

    static class NALabel extends JLabel
    {
        private static final long serialVersionUID = 1L;
        private final boolean isPlain;

        NALabel(String text, boolean isPlain) {
            super( text, JLabel.LEFT);
            this.isPlain = isPlain;
        }

        public void addNotify()
        {
            super.addNotify();
            if (isPlain) {
                // The font is replaced once the label joins a displayable hierarchy, keeping the
                // family of its current font but forcing plain style at size 12.
                setFont( new Font( getFont().getName(), LABEL_FONT_STYLE, LABEL_FONT_SIZE));
            }
        }
    }

    protected void displayControllerError( Exception exception) {
        // A null exception is ignored. Otherwise the generated exception's message is logged as a
        // warning and then shown through the visual log at SEVERE.
        Optional.ofNullable( exception)
                .ifPresent( iggy -> {
            final var generated = ExceptionFactory.getSingleton().generateException( iggy);
            getLogger().log( Level.WARNING, generated.getLocalizedMessage());
            LoggingSupport.VisualLogOptions.build( this)
                            .title( "Command Error")
                            .message( "Error:")
                            .error(generated)
                            .log( Level.SEVERE);
        });
    }

    protected void displayControllerError( String message) {
        Optional.ofNullable( message)
                .ifPresent(
                        text -> LoggingSupport.VisualLogOptions.build( this)
                                                .title( "Command Error")
                                                .message( "Error:", text)
                                                .log( Level.SEVERE));
    }

    protected Border createBorder() {
        return BorderFactory.createCompoundBorder( 
            BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder( 3, 3, 3, 3));
    }

    protected Border createTitledBorder( String title) {
        final var border
            = BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 3, 3, 3));
        // Same etched-plus-padding border as createBorder, with the title drawn on it.
        return BorderFactory.createTitledBorder( border, title);
    }

    /**
     * iconNames needs at least three entries, all relative to the resource package: 0 is the
     * normal icon, 1 the pressed and disabled icon, 2 the rollover icon.
     */
    protected JButton createVCRButton( String[] iconNames)
    {
        // create main button
        final var button
            = new JButton(
            createImageIcon( sResourcePackageName+iconNames[0], null));

        // handle disabled & pressed
        final var dpress = createImageIcon( sResourcePackageName+iconNames[1], null);
        button.setPressedIcon( dpress);
        button.setDisabledIcon( dpress);

        // handle mouseover
        final var ron = createImageIcon( sResourcePackageName+iconNames[2], null);
        button.setRolloverIcon( ron);
        button.setMargin( new Insets( 0, 0, 0, 0));
        // With no border, fill or focus painting, only the icons are visible.
        button.setBorderPainted( false);
        button.setOpaque( false);
        button.setContentAreaFilled( false);
        button.setFocusPainted( false);

        // return
        return button;
    }

    protected ImageIcon createImageIcon( String pathname, String description)
    {
        // read the image out of the jar file
        final var iconSize = 4096;
        int count = 0;
        final var bis= new BufferedInputStream(
            JCOEditorSupport.class.getResourceAsStream( pathname));
        if (bis != null) {
            final byte imData[] = new byte[iconSize];
            try {
                // A single read into a 4096-byte buffer; the image is built from that array.
                count = bis.read( imData);
            } catch( IOException ex) {
                System.err.println( "Couldn't read stream from file: " + pathname);
            }
            try {
                bis.close();
            } catch( IOException ex) {
                System.err.println( "Can't close file " + pathname);
            }
            // check if anything was read
            if (count > 0)
                return new ImageIcon(
                    Toolkit.getDefaultToolkit().createImage( imData), description);
            else {
                System.err.println( "Empty file: " + pathname);
                return ( null);
            }
        } else {
            System.err.println( "Couldn't find file: " + pathname);
            return ( null);
        }
    }

    public COEditorContext getEditorContext()
	{
        return context;
    }

    protected void modified()
	{
        // Reports this editor as modified to the owning context.
        context.setModified( this);
    }

    /**
     * Empty hook for subclasses to apply registry restrictions.
     */
    protected void handleRestrictions()
    throws RegistryException
	{    
    }


    public static void setProperty( JComponent dest,
                                    COProperty property,
                                    Class<? extends COProperty> propertyClazz)
        throws IllegalArgumentException,
               NoSuchMethodException
    {
        if (dest != null)
        {
            try
            {
                Method setProperty;
                // A null property uses the first public setProperty found by name; otherwise the
                // setter is matched on the property's class and its ancestors.
                if (property == null) {
                    setProperty = getGenericPropertySetter( dest);
                } else {
                    setProperty = getPropertySetter( dest, propertyClazz);
                }
                if (setProperty == null) {
                    // This NoSuchMethodException is caught by the catch (Exception) below, so
                    // callers receive it wrapped in an IllegalArgumentException.
                    throw new NoSuchMethodException( 
                        dest.getClass()+".setProperty("
                            // Can be Null, generic setter approached.
                            +property.getClass()+"), propertyName: " 
                            // If generic setter, name never found.
                            +property.getName());
                }
                setProperty.invoke( dest, property);
            }
            catch( InvocationTargetException iggy)
            {
                // Typically, previous called property method will throw on exception.
                final Throwable cause = iggy.getCause();
                // Exceptions thrown by the setter itself are unwrapped, so the
                // IllegalArgumentException carries the setter's own message and cause.
                if (cause == null)
                {
                    throw new IllegalArgumentException( iggy);
                }
                else
                {
                    throw new IllegalArgumentException( 
                        cause.getLocalizedMessage(), cause);
                }
            }
            catch( Exception ex)
            {
                throw new IllegalArgumentException(ex);
            }
        }
    }

    public static void setProperty( JComponent dest,
                                    COProperty property)
        throws IllegalArgumentException,
               NoSuchMethodException
    {
        // A null property is a no-op here, so the generic setter path is only reached through the
        // three-argument form.
        if (property != null)
        {
            setProperty( dest, property, property.getClass());
        }
    }

    static Method getPropertySetter( JComponent dest,
                                     Class propClazz)
    {
        try
        {
            // getMethod finds only public methods with exactly this parameter type. For a property
            // class B extending IntegerProperty, a dest that declares only
            // setProperty(IntegerProperty) fails on B, succeeds on IntegerProperty after one
            // recursive step, and returns that method.
            return dest.getClass().getMethod( "setProperty",
                                              new Class[] {propClazz}); // Exact match first.
        }
        catch( NoSuchMethodException ex)
        {
            // Check the parent.
            final Class parentClazz= propClazz.getSuperclass();
            // Recursion stops at the first ancestor that is not a COProperty subtype, which yields
            // null.
            if (COProperty.class.isAssignableFrom( parentClazz))
            {
                // Bottoms out at COProperty.
                return getPropertySetter( dest, parentClazz);
            }
        }
        // Not found.
        return null;
    }

    static Method getGenericPropertySetter( JComponent dest)
    {
        // getMethods includes inherited public methods in no set order, so when setProperty is
        // overloaded, which overload is returned is not defined.
        final var methods = dest.getClass().getMethods();
        for( final Method method : methods) {
            if ("setProperty".equals( method.getName())) {
                return method;
            }
        }
        // Not found.
        return null;
    }

    public static class ValueMultiplierFormat extends java.text.DecimalFormat
    {
        /**
         * The scaling factor; with the default of 1, formatting and parsing leave values
         * unchanged.
         */
        private int iFactor = 1;
        
        public ValueMultiplierFormat()
        {
            super();
        }

        public ValueMultiplierFormat( String pattern)
        {
            super( pattern);
        }

        public ValueMultiplierFormat( String pattern, 
                                      int multiplerFactor)
        {
            this( pattern);
            this.iFactor = multiplerFactor;
        }

        public StringBuffer format( long number, 
                                    StringBuffer toAppendTo, 
                                    FieldPosition pos)
        {
            // The pattern and FieldPosition are not used; output is plain integer division. With
            // factor 1000, 5000 gives 5 and 1500 gives 1.
            return toAppendTo.append( Long.toString( number / iFactor));
        }

        public StringBuffer format( double number, 
                                    StringBuffer toAppendTo, 
                                    FieldPosition pos)
        {
            // The double is cut to int before dividing, so 2.9 with factor 1 gives 2.
            return toAppendTo.append( Integer.toString( ((int)number) / iFactor));
        }

        public Number parse( String source, 
                             ParsePosition ppos)
        {
            try
            {
                final Number num = super.parse( source, ppos);
                if (num == null)
                {
                    return null;
                }
                // Parsing reverses formatting: with factor 1000, the text 5 yields 5000.
                return new Integer( num.intValue() * iFactor);
            }
            catch( NullPointerException npe)
            {
                // A NullPointerException during parsing is reported as a failed parse at the
                // current index, with null returned.
                ppos.setErrorIndex( ppos.getIndex());
                return null;
            }
        }
    }


}
