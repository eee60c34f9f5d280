/*
 * Reports a finished choice as a SELECTION property change, whether the user picks an item or
 * finishes typing in the editor. A monitor on the editor's text field sets the editing flag when
 * typing starts and clears it when the edit completes. The action listener checks that flag, so
 * action events fired during an edit are not reported as a selection.
 */
package com.sybero.util.ui;

import com.sybero.config2.properties.AbstractTextFieldMonitor;
import com.sybero.config2.properties.Property;
import com.sybero.util.ComponentUtils;
import com.sybero.util.text.HintingUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTextField;

@SuppressWarnings( "serial" )
public class DecoratorComboBox extends HintingUtilities.HintingComboBox
	{

	/**
	 * Fired when a new item is selected or an edit is completed.
	 */
	public static final String SELECTION = "selection";

	private boolean editing = false;
	private final JTextField jtc;
	private final AbstractTextFieldMonitor monitor;

	// //////////////////
	// CONSTRUCTORS
	// //////////////////

	public DecoratorComboBox( ComboBoxModel model )
		{
		super( model );
		// The editor component must be a JTextField, or this cast throws a ClassCastException.
		this.jtc = (JTextField)getEditor().getEditorComponent();

		ComponentUtils.configureEnterRemovesFocus( jtc );

		monitor = new AbstractTextFieldMonitor()
			{
				@Override
				protected void editCompleted( String oldValue, String newValue ) throws Property.PropertyValidationException
					{
					// The flag is cleared before the event fires, so listeners see the box as no
					// longer editing.
					DecoratorComboBox.this.setEditing( false );
					DecoratorComboBox.this.firePropertyChange( SELECTION, false, true );
					}

				@Override
				protected void editStarted()
					{
					DecoratorComboBox.this.setEditing( true );
					}
			};

		monitor.setTextComponent( jtc );

		addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent ae )
					{
					if ( !isEditing() )
						firePropertyChange( SELECTION, false, true );
					}
			} );
		}

	public DecoratorComboBox()
		{
		this( new DefaultComboBoxModel() );
		}

	synchronized boolean isEditing()
		{
		return editing;
		}

	synchronized void setEditing( boolean editing )
		{
		this.editing = editing;
		}

	}
