/*
 * Abstract Swing panel that edits a TransportTypeProperty through label and editor rows that
 * subclasses lay out with add(). setProperty makes the panel an Observer of the property, so
 * update() re-applies the property on DEFAULT or RELOAD and recomputes the enabled state on
 * APPLICABILITY. Text edits go through Monitor instances registered with addMonitor, which turn
 * the start and end of an edit into "hintValue" and "propertyValue" property change events. Those
 * events, like fireChangeEvent, are suppressed while no property is set, while the subclass
 * reports isLoading(), or after dispose(). reloadNetwork fills a combo box from a
 * NetworkInstanceSupplier, such as the CORBA-backed ServiceNetworkInstanceSupplier, which caches
 * its list.
 */
package com.sybero.util.net;

import com.sybero.CORBA.NA_CONTROL.NA_EntityRecord;
import com.sybero.CORBA.NA_CONTROL.NA_GenericEntity;
import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.CORBA.recovery.CORBARecovery;
import com.sybero.CORBA.recovery.CommandExecutor;
import com.sybero.CORBA.recovery.GenericEntityStub;
import com.sybero.CORBA.recovery.Stub;
import com.sybero.RemotingException;
import com.sybero.config.COProperty;
import com.sybero.config.TransportTypeProperty;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.LoggingSupportPanel;
import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.EnumProperty;
import com.sybero.config2.properties.FieldValidationException;
import com.sybero.config2.properties.Property;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.SystemEntity;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ComponentListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.omg.CORBA.SystemException;

public abstract class NetworkUNCEditorPanel extends LoggingSupportPanel implements Observer, Disposable, COProperty.COPropertyEditor<TransportTypeProperty>
{
	/**
	 * Monitors registered through addMonitor; stopEditing() forwards to each of them, and
	 * dispose() detaches each one from its text component.
	 */
	private final List< Monitor > monitors = new LinkedList< Monitor >();
	private TransportTypeProperty property = null;
	private boolean disposed = false;

	public NetworkUNCEditorPanel()
	{
		setFont( UIManager.getFont( "Label.font" ) );
		setOpaque( false );
	}
	
	/**
	 * Puts the label in column 0 and the editor in column 1. gridy stays RELATIVE, so each call
	 * places its label under the previous label and its editor under the previous editor, which
	 * keeps the rows aligned.
	 */
	public ComponentListener add( JLabel label, JComponent dc )
	{
		final Insets editorInsets = getInsets( false );
		final Insets labelInsets = getInsets( true );
		
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;

		gridBagConstraints.insets = labelInsets;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		add( label, gridBagConstraints );

		++gridBagConstraints.gridx;
		gridBagConstraints.insets = editorInsets;
		gridBagConstraints.fill = getEditorFill( dc );

		// With resizeable editors, every editor gets the same preferred, minimum and maximum size
		// (135 by 25 by default), so all rows have one width. Otherwise the component keeps its
		// own sizes.
		if( isEditorsResizeable() )
		{
			final Dimension d = getDefaultEditorSize();
			dc.setPreferredSize( d );
			dc.setMinimumSize( d );
			dc.setMaximumSize( d );
		}

		add( dc, gridBagConstraints );

		// The marker makes clear() leave this editor's text alone when the editor is itself a text
		// component. The returned listener comes from
		// ComponentUtils.LabelForVisibilityListener.link for this label and editor pair.
		dc.putClientProperty( "externallyOwnedComponent", true );
		return ComponentUtils.LabelForVisibilityListener.link( label, dc );
	}
	
	public boolean isDisposed(){ return disposed; }
	
	public void dispose()
	{
		// setProperty(null) detaches the observer, blanks the owned fields and disables the panel
		// before the flag is set. Once the flag is set, fireChangeEvent and Monitor emit no
		// further events.
		setProperty( null );
		for( final Monitor monitor : monitors )
			monitor.setTextComponent( null );
		
		disposed = true;
	}
	
	public void stopEditing()
	{
		for( final Monitor monitor : monitors )
			monitor.stopEditing();
	}
	
	public void update( Observable o, Object arg )
	{
		final COProperty property = getProperty();
		// The local variable shadows the field and is read only in the applicability case.
		if( COProperty.DEFAULT.equals( arg ) || COProperty.RELOAD.equals( arg ) )
		{
			reload();
		}
		else if( COProperty.APPLICABILITY.equals( arg ) )
			setEnabled( property != null && property.isApplicable() );
	}
	
	public void reload()
	{
		// Re-applies the current property: setProperty removes and re-adds this observer, blanks
		// the owned fields and recomputes the enabled state.
		setProperty( getProperty() );
	}
	
	protected void resolveDisabled()
	{
		// Blanks the fields only when a property is set and is not applicable; a null property
		// leaves them untouched.
		Optional.ofNullable( getProperty() ).ifPresent( property ->
		{
			if( ! property.isApplicable() )
				clear();
		});
	}
	
	protected void clear()
	{
		// Blanks every text component found in this panel except those carrying the
		// "externallyOwnedComponent" marker that add() sets.
		for( final JTextComponent c : ComponentUtils.getComponents( this, JTextComponent.class ) )
			if( null == c.getClientProperty( "externallyOwnedComponent" ) )
				c.setText( "" );
	}
	
	public TransportTypeProperty getProperty(){ return property; }
	
	public void setProperty( TransportTypeProperty property )
	{
		// The observer moves from the old property to the new one, so updates from a replaced
		// property stop reaching this panel.
		if( null != this.property )
			this.property.deleteObserver( this );
		
		this.property = property;
		
		if( null != this.property )
			this.property.addObserver( this );
		
		// Fields are blanked on every call, including a null property. The panel stays disabled
		// unless the property is non-null and applicable.
		clear();
		
		setEnabled( null != property && property.isApplicable() );
	}
	
	public abstract NaUNC getUnc() throws FieldValidationException;
	public abstract SocketEndpoint.Mode getMode();
	
	protected abstract boolean isLoading();
	protected abstract NetworkInstanceSupplier getNetworkInstanceSupplier();

	protected void reloadNetwork( final JComboBox netCombo )
	{
		try
		{
			// Each instance number becomes a NetEnum entry labelled "net/" plus the number, so
			// instances {0, 2} show as "net/0" and "net/2", in supplier order.
			final int[] instances = getNetworkInstanceSupplier().getInstances();
			
			NetEnum[] nes = new NetEnum[ instances.length ];
			
			for( int i = 0; i < nes.length; ++i )
				nes[ i ] = new NetEnum( instances[ i ] );
			
			netCombo.setModel( new DefaultComboBoxModel< NetEnum >( nes ) );
		}
		catch( RemotingException re )
		{
			// On a remote failure the error is logged as SEVERE, and the combo box gets an empty
			// model instead of keeping its old entries.
			ConfigurationUtilities.findLoggable( this ).getLogger().log( Level.SEVERE, re.getLocalizedMessage(), re );
			netCombo.setModel( new DefaultComboBoxModel< NetEnum >() );
		}
	}
	
	protected void addMonitor( final Monitor monitor )
	{
		monitors.add( monitor );
	}
	
	protected void fireChangeEvent()
	{
		if( null != getProperty() && ! isLoading() && ! isDisposed() ){
			// The old and new values always differ, so every call that passes the guard delivers a
			// "propertyValue" event.
			firePropertyChange( "propertyValue", false, true );
		}
	}
	
	protected boolean isEditorsResizeable(){ return true; }
	protected double getEditorWeightX(){ return isEditorsResizeable() ? 1.0 : 0.0; } //horizontal weight
	protected int getEditorFill(){ return isEditorsResizeable() ? GridBagConstraints.BOTH : GridBagConstraints.NONE; } // editor fill
	protected int getEditorFill( JComponent jc ){ return isEditorsResizeable() ? GridBagConstraints.BOTH : GridBagConstraints.NONE; } // editor fill
	protected Dimension getDefaultEditorSize(){ return new Dimension( 135, 25 ); }
	/**
	 * Both insets have a top gap of 5. Resizeable editors give the label (5,12,0,0) and the editor
	 * (5,5,0,12); fixed editors give (5,0,0,0) and (5,5,0,0).
	 */
	protected Insets getInsets( boolean toLabel )
	{
		int topBottom = 5;
		int leftRight = isEditorsResizeable() ? 12 : 0;
		Insets labelInsets = new Insets( topBottom, leftRight, 0, 0 ); //For the label
		Insets editorInsets = new Insets( topBottom, topBottom, 0, leftRight ); //For the editor
		return toLabel ? labelInsets : editorInsets;
	}
	
	/**
	 * Turns text field edits into the panel's property change events, using the same guard as
	 * fireChangeEvent: a property is set, nothing is loading and the panel is not disposed.
	 */
	protected class Monitor extends AbstractTextFieldMonitor
	{
		@Override
		protected void editStarted()
		{
			// "hintValue" goes from false to true when an edit starts and back to false when it
			// completes, so listeners can track an edit in progress.
			if( null != NetworkUNCEditorPanel.this.getProperty() && ! NetworkUNCEditorPanel.this.isLoading() && ! NetworkUNCEditorPanel.this.isDisposed() )
				NetworkUNCEditorPanel.this.firePropertyChange( "hintValue", false, true );
		}
		
		@Override
		protected void editCompleted( final String oldValue, final String newValue ) throws Property.PropertyValidationException
		{
			if( null != NetworkUNCEditorPanel.this.getProperty() && ! NetworkUNCEditorPanel.this.isLoading() && ! NetworkUNCEditorPanel.this.isDisposed() )
			{
				NetworkUNCEditorPanel.this.firePropertyChange( "hintValue", true, false );
				// "propertyValue" fires only when the text actually changed; null and "" count as
				// different.
				if( ! equals( oldValue, newValue ) )
					NetworkUNCEditorPanel.this.firePropertyChange( "propertyValue", false, true );
			}
		}
		
		boolean equals( final Object a, final Object b )
		{
			return ( a == b || ( null != a && a.equals( b ) ) );
		}
	}
	
	protected static class NetEnum extends EnumProperty.EnumValue
	{
		public NetEnum( int i )
		{
			// The instance number is the enum value and "net/" plus that number is its label, so 3
			// gives "net/3".
			super( i, "net/" + i );
		}
	}
	
	public static interface NetworkInstanceSupplier
	{
		int[] getInstances() throws RemotingException;
	}

	/**
	 * Supplies network instance numbers from the entities contained in "/device/net" over CORBA.
	 * It also serves as the CORBASupport for its own SystemEntity.
	 */
	public static class ServiceNetworkInstanceSupplier implements NetworkInstanceSupplier, ConfigurationUtilities.CORBASupport
	{
		private final CORBARecovery recovery;
		private final CommandExecutor executor;
		private final SystemEntity system;
		private final NA_GenericEntity geObj;
		private int[] instances = null;
		
		public ServiceNetworkInstanceSupplier( CORBARecovery recovery, CommandExecutor executor )
		{
			this.recovery = recovery;
			this.executor = executor;
			this.system = new SystemEntity( this );
			geObj = new GenericEntityStub( recovery, executor, "/device/net" );
		}
		
		@Override
		public synchronized int[] getInstances() throws RemotingException
		{
			// In safe mode it returns an empty array without reading or filling the cache, so a
			// later call outside safe mode still performs the lookup.
			if( system.getState().isSafeMode() )
				return new int[ 0 ];
			
			// Instances are looked up once and cached
			if( null == instances )
			{
				// Each record name is parsed as a decimal integer. CORBA system errors and
				// NA_Exception are wrapped in RemotingException; a failed remote call leaves the
				// cache null, so the next call tries again.
				try{
					NA_EntityRecord[] records = geObj.GetContainedEntities();
					instances = new int[ records.length ];
					for( int i = 0; i < records.length; ++i )
						instances[ i ] = Integer.valueOf( records[ i ].name );
				}
				catch( SystemException | NA_Exception e ){ throw new RemotingException( e ); }
			}
			
			// Callers get a copy, so changing the returned array cannot alter the cache. Because
			// the method is synchronized, concurrent first calls perform only one lookup.
			return Arrays.copyOf( instances, instances.length );
		}

		@Override public CommandExecutor getExecutor(){ return executor; }
		@Override public String getHost() { return getRecovery().getHostName(); }
		@Override public CORBARecovery getRecovery() { return recovery; }
		
		@Override
		public void registerStub( Object provider, Stub stub ){}
	}
}
