package com.sybero.util.ui;

import com.sybero.config2.properties.PropertyLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Blue label with white text, tied through setLabelFor to one entry component whose state drives
 * the error, warning and mandatory markers.
 */
@SuppressWarnings( "serial" )
public class ConfigLabel extends JLabel
	{

	public static final int ICON_SIZE = 14;

	/**
	 * Client property intended to be set on a {@link JComponent} via
	 * {@link JComponent#putClientProperty(Object, Object)} to indicate that the
	 * specified JComponent (including {@link JTextComponent}, {@link JList},
	 * etc) must be filled.
	 */
	public static final String MANDATORY = "hintMandatoryEntry";

	protected static final String REQUIRED = " (required)";

	// Asterisk Fields
	protected static final JLabel asterisk = new JLabel( "*" );
	protected static final CellRendererPane renderer = new CellRendererPane();

	// General Fields
	private final EnumMap<LabelType, Boolean> types = new EnumMap<LabelType, Boolean>(
		LabelType.class );

	private boolean warningEnabled = false;
	private boolean errorEnabled = false;
	private boolean changedEnabled = false;
	private boolean mandatoryEnabled = false;
	private boolean customEnabled = false;

	private DocumentListener docListener = null;
	private ActionListener actionListener = null;
	private ListSelectionListener listListener = null;
	private ChangeListener changeListener = null;

	// //////
	// ENUM
	// //////

	/**
	 * Special enum that keeps track of what label type our label is tied to.
	 * Handy for knowing when to remove the listeners attached to the data
	 * component and readding them with a possibly new data component.
	 */
	protected enum LabelType
		{
			JComponent, JTextComponent, JList, JComboBox,
		}

	// ////////////////
	// STATIC CLASS
	// ////////////////

	static
		{
		asterisk.setForeground( Color.white );
		asterisk.setFont( asterisk.getFont().deriveFont( 22.0f ) );
		}

	// //////////////////
	// CONSTRUCTORS
	// //////////////////

	/**
	 * Creates a label displaying the specified text, tied to the given entry
	 * component.
	 *
	 * @param label
	 *            The name to display in the label.
	 * @param forComp
	 *            The entry component that the label is used with.
	 */
	public ConfigLabel( String label, JComponent forComp )
		{
		// Text is set before setLabelFor so that the update() it triggers works on a fully built
		// label.
		this( label );
		setLabelFor( forComp );
		}

	public ConfigLabel( String label )
		{
		this();

		setText( label );
		}

	public ConfigLabel()
		{
		super();

		setHorizontalAlignment( LEFT );
		setBackground( Color.blue );
		setForeground( Color.white );
		// The inner line takes the background colour read here, blue, so it acts as padding; a
		// later setBackground call does not recolour it.
		setBorder( BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder( Color.black ),
			BorderFactory.createLineBorder( getBackground() ) ) );
		// Without this, JLabel does not fill its background, so the blue would not show.
		setOpaque( true );
		}

	// ////////////
	// OVERRIDES
	// ////////////

	@Override
	public void paint( Graphics g )
		{
		Graphics2D g2 = (Graphics2D)g;
		// Set before super.paint so the label text and the marker are both antialiased.
		g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON );

		super.paint( g2 );

		final boolean errored = isErrorEnabled();
		final boolean warned = isWarningEnabled();
		final boolean mandatory = isMandatoryEnabled();

		if ( errored || warned )
			{
			// An error takes precedence over a warning; only one of these two icons is ever drawn.
			ImageIcon marker = errored ? getErrorIcon() : getWarningIcon();

			// The marker sits 1 pixel from the right edge, or ICON_SIZE pixels when mandatory.
			// Example: width 100, icon 14 gives x = 85, or 72 when mandatory.
			int x = getWidth() - marker.getIconWidth() - ( mandatory ? ICON_SIZE : 1 );
			// Vertically centred, so height 20 with a 14 pixel icon gives y = 3.
			int y = ( getHeight() - marker.getIconHeight() ) / 2;

			g2.drawImage( marker.getImage(), x, y, this );
			}

		if ( mandatory )
			renderer.paintComponent( g2, asterisk, this, getWidth() - ICON_SIZE, 0, ICON_SIZE,
				getHeight() );
		}

	@Override
	public final void setLabelFor( Component c )
		{
		Component old = getLabelFor();
		if ( old != null )
			{
			// The old listeners must be removed while types still describes the old component, so
			// this comes before super.setLabelFor and types.clear().
			if ( isLabeled( LabelType.JTextComponent ) )
				( (JTextComponent)old ).getDocument().removeDocumentListener(
					getDocumentListener() );
			else if ( isLabeled( LabelType.JComboBox ) )
				( (JComboBox)old ).removeActionListener( getActionListener() );
			else if ( isLabeled( LabelType.JList ) )
				( (JList)old ).removeListSelectionListener( getListSelectionListener() );
			}
		super.setLabelFor( c );
		types.clear();
		// Reads the label target back rather than trusting c, so the checks below match what the
		// label actually holds. With null, no type matches and no listener is added.
		c = getLabelFor();

		refreshTypes();

		if ( isLabeled( LabelType.JTextComponent ) )
			( (JTextComponent)c ).getDocument().addDocumentListener(
				getDocumentListener() );
		else if ( isLabeled( LabelType.JComboBox ) )
			( (JComboBox)c ).addActionListener( getActionListener() );
		else if ( isLabeled( LabelType.JList ) )
			( (JList)c ).addListSelectionListener( getListSelectionListener() );
		else if ( c instanceof JComponent )
			setToolTipText( ( (JComponent)c ).getToolTipText() );

		update();
		}

	// ///////
	// LOGIC
	// ///////

	public void update()
		{
		// Only a text component can turn the mandatory marker on. Lists, combo boxes and other
		// components always clear it.
		Boolean mandatory = false;

		if ( isLabeled( LabelType.JComponent ) )
			{
			// The property is null when never set, and the cast fails if a non-Boolean value was
			// stored under MANDATORY.
			mandatory = (Boolean)( (JComponent)getLabelFor() ).getClientProperty( MANDATORY );
			}

		if ( isLabeled( LabelType.JTextComponent ) )
			{
			JTextComponent text = (JTextComponent)getLabelFor();
			// Mandatory is shown only while the flag is true and the text is empty.
			if ( mandatory != null && mandatory && text.getText().length() < 1 )
				setMandatoryEnabled( true );
			else
				setMandatoryEnabled( false );
			}
		else
			setMandatoryEnabled( false );

		repaint();
		}

	/**
	 * Tells whether the label is flagged to show that the entry it describes
	 * has been changed.
	 */
	public boolean isChangedEnabled()
		{
		return changedEnabled;
		}

	/**
	 * None of these flag setters repaints, so a change shows only on the next paint.
	 */
	public void setChangedEnabled( boolean changed )
		{
		this.changedEnabled = changed;
		}

	public boolean isErrorEnabled()
		{
		return errorEnabled;
		}

	public void setErrorEnabled( boolean error )
		{
		this.errorEnabled = error;
		}

	public boolean isMandatoryEnabled()
		{
		return mandatoryEnabled;
		}

	public void setMandatoryEnabled( boolean mandatory )
		{
		this.mandatoryEnabled = mandatory;
		}

	public boolean isWarningEnabled()
		{
		return warningEnabled;
		}

	public void setWarningEnabled( boolean warning )
		{
		this.warningEnabled = warning;
		}

	public boolean isCustomEnabled()
		{
		return customEnabled;
		}

	public void setCustomEnabled( boolean custom )
		{
		this.customEnabled = custom;
		}

	protected ImageIcon getErrorIcon()
		{
		return PropertyLabel.ERROR_ICON;
		}

	protected ImageIcon getWarningIcon()
		{
		return PropertyLabel.WARNING_ICON;
		}

	// //////////////////////////
	// COMPONENT LISTENERS/MISC
	// //////////////////////////

	protected synchronized DocumentListener getDocumentListener()
		{
		if ( docListener == null )
			{
			docListener = new DocumentListener()
				{
				@Override
				public void insertUpdate( DocumentEvent e )
					{
					update();
					}

				@Override
				public void removeUpdate( DocumentEvent e )
					{
					update();
					}

				@Override
				public void changedUpdate( DocumentEvent e )
					{
					update();
					}
				};
			}

		return docListener;
		}

	protected synchronized ActionListener getActionListener()
		{
		if ( actionListener == null )
			{
			actionListener = new ActionListener()
				{
				@Override
				public void actionPerformed( ActionEvent e )
					{
					update();
					}
				};
			}

		return actionListener;
		}

	protected synchronized ListSelectionListener getListSelectionListener()
		{
		if ( listListener == null )
			{
			listListener = new ListSelectionListener()
				{
				@Override
				public void valueChanged( ListSelectionEvent e )
					{
					// Skips intermediate events during a drag, so update runs once per finished
					// selection.
					if ( !e.getValueIsAdjusting() )
						update();
					}
				};
			}

		return listListener;
		}

	protected synchronized ChangeListener getChangeListener()
		{
		if ( changeListener == null )
			{
			changeListener = new ChangeListener()
				{
				@Override
				public void stateChanged( ChangeEvent e )
					{
					update();
					}
				};
			}

		return changeListener;
		}

	protected boolean isLabeled( LabelType type )
		{
		return types.containsKey( type );
		}

	private void refreshTypes()
		{
		types.clear();
		Component c = getLabelFor();

		if ( c instanceof JComponent )
			types.put( LabelType.JComponent, true );
		if ( c instanceof JTextComponent )
			types.put( LabelType.JTextComponent, true );
		if ( c instanceof JList )
			types.put( LabelType.JList, true );
		if ( c instanceof JComboBox )
			types.put( LabelType.JComboBox, true );
		}

	/**
	 * Tells if a {@link JComponent} must be supplied with information by the
	 * user.
	 *
	 * @param mandatory
	 *            must the JComponent have information supplied or not?
	 * @param comp
	 *            The JComponent itself, including {@link JTextComponent},
	 *            {@link JList}, etc.
	 * @see {@link #MANDATORY}
	 */
	public static void setEntryMandatory( boolean mandatory, JComponent comp )
		{
		comp.putClientProperty( MANDATORY, mandatory );
		}

	/**
	 * Tells whether the supplied {@link JComponent} must have some information
	 * supplied by the user.
	 *
	 * @param comp
	 *            The JComponent.
	 * @return {@code true} if the component is mandatory, {@code false} if not.
	 * @see {@link #MANDATORY}
	 */
	public static boolean isEntryMandatory( JComponent comp )
		{
		Boolean mandatory = (Boolean)comp.getClientProperty( MANDATORY );
		// A component whose property was never set counts as not mandatory.
		return mandatory != null && mandatory == true;
		}

	}
