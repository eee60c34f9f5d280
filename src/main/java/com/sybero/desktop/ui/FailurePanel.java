/*
 * Shows an application failure message in a Swing panel and a modal dialog. FailurePanel puts an
 * icon on the left and a scrolling, read-only HTML editor in the center. The text-based setContent
 * variants build an HTML fragment and splice it into a page template at a placeholder comment,
 * falling back to a built-in template when the resource cannot be read. ApplicationFailureDialog
 * wraps one FailurePanel, forwards each setContent call to it and re-lays itself out, and a single
 * button closes it. Box is a double-precision size that can be scaled and turned into an integer
 * Dimension.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.util.DesktopUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.Dimension2D;
import java.io.IOException;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FailurePanel extends JPanel
{
	public enum Style
	{
		Info( "info" ),
		Warn( "warn" ),
		Error( "error" );

		private final String style;

		Style( String style )
		{
			this.style = style;
		}

		@Override
		public String toString()
		{
			// Yields a ready-made HTML attribute, e.g. Error gives class="error", so callers
			// splice it straight into an opening tag such as "<p " + style + ">".
			return "class=\"" + style + "\"";
		}
	}

	public FailurePanel()
	{
		setOpaque( false );
		setLayout( new BorderLayout() );
		iconLabel.setIcon( new ImageIcon( getClass().getResource( "/com/sybero/desktop/resources/logo2.png" ) ) );
		iconLabel.setVerticalAlignment( JLabel.TOP );
		add( iconLabel, BorderLayout.WEST );
		contentPanel.setOpaque( false );
		contentPanel.setLayout( new BorderLayout() );
		contentPane.setEditable( false );
		contentPane.setContentType( "text/html" );
		scroller.setViewportView( contentPane );
		contentPanel.add( scroller, BorderLayout.CENTER );
		add( contentPanel, BorderLayout.CENTER );
	}

	/**
	 * Replaces everything in the content panel, including the scroller, with the given component;
	 * later text-based setContent calls still update the editor, but it is no longer shown.
	 */
	public void setContent( JComponent component )
	{
		contentPanel.removeAll();
		contentPanel.add( component, BorderLayout.CENTER );
	}

	public void setContent( CharSequence content )
	{
		// The template is reread on every call, and every occurrence of the placeholder is
		// replaced by the fragment.
		String html = getHelp().replace( PLACEHOLDER, content );
		contentPane.setText( html );
		// Moving the caret to the start scrolls the view back to the top after the text is
		// replaced.
		contentPane.setCaretPosition( 0 );
	}

	public void setContent( String title, Throwable t )
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "<h2>" ).append( title ).append( "</h2>" );
		// A null throwable adds no error message; otherwise its localized message goes into an
		// error-styled div and paragraph.
		Optional.ofNullable( t ).ifPresent(
			e ->
			{
				builder.append( "<div " ).append( Style.Error.toString() ).append( ">" );
				builder.append( "<p " ).append( Style.Error.toString() ).append( ">" ).append( e.getLocalizedMessage() ).append( "</p>" );
			}
		);
		builder.append( "</div>" );
		setContent( builder );
	}

	public void setContent( String title, String message, Style style )
	{
		StringBuilder builder = new StringBuilder();
		builder.append( "<h2>" ).append( title ).append( "</h2>" );
		// Title and message are inserted as given, so any markup they contain is rendered by the
		// editor.
		builder.append( "<p " ).append( style.toString() ).append( ">" ).append( message ).append( "</p>" );
		setContent( builder );
	}

	private static String getHelp()
	{
		// On IOException the built-in DEFAULT is used; it holds the same placeholder, so
		// setContent still has a place for its fragment.
		String help = "No about text loaded";
		try {
			help = DesktopUtils.readResource( "/com/sybero/desktop/help/AppFailure.html" );
		}
		catch ( IOException ignore ) {
			help = DEFAULT;
		}
		return help;
	}

	public static class ApplicationFailureDialog extends JDialog
	{
		public ApplicationFailureDialog()
		{
			this( null );
		}

		public ApplicationFailureDialog( Window parent )
		{
			super( parent );
			// Application modality blocks input to the application's other windows until the
			// dialog is disposed, either by the Close button or by closing the window.
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			setTitle( "Application Failure" );
			close = new JButton( new AbstractAction( "Close" )
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					dispose();
				}
			} );
			close.setMargin( new Insets( 2, 2, 2, 2 ) );
			close.setPreferredSize( new Dimension( 90, 30 ) );
			buttons.add( close );

			Container container = getContentPane();
			container.setLayout( new BorderLayout( 5, 0 ) );
			container.add( failure, BorderLayout.CENTER );
			container.add( buttons, BorderLayout.SOUTH );
			// Guarded so that a failure to get the icon image keeps the default window icon
			// instead of stopping construction.
			try {
				setIconImage( DesktopUtils.exclamation.getImage() );
			}
			catch ( Exception ignore ) {
			}
			setSize( new Dimension( 800, 600 ) );
			// Passing null centers the dialog on the screen rather than over the parent.
			setLocationRelativeTo( null );
			setAlwaysOnTop( true );
		}

		public void setButtonText( String text )
		{
			close.setText( text );
		}

		public void setContent( JComponent component )
		{
			failure.setContent( component );
			// revalidate marks the hierarchy invalid and doLayout lays the dialog out at once, so
			// new content is sized without waiting for a later pass.
			revalidate();
			doLayout();
		}

		public void setContent( CharSequence content )
		{
			failure.setContent( content );
			revalidate();
			doLayout();
		}

		public void setContent( String title, Throwable t )
		{
			failure.setContent( title, t );
			revalidate();
			doLayout();
		}

		public void setContent( String title, String message, Style style )
		{
			failure.setContent( title, message, style );
			revalidate();
			doLayout();
		}

		private final JButton close;
		private final FailurePanel failure = new FailurePanel();
		private final JPanel buttons = new JPanel( new FlowLayout( FlowLayout.TRAILING ) );
	}

	static class Box extends Dimension2D
	{
		public static Box screen()
		{
			// Size comes from the default toolkit in pixels; on a 1920x1080 screen,
			// screen().scale(0.5).dimension() gives 960x540.
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			return new Box( size.getWidth(), size.getHeight() );
		}

		public Box()
		{
		}

		public Box( double width, double height )
		{
			this.width = width;
			this.height = height;
		}

		public Box scale( double x, double y )
		{
			// Returns a new Box and leaves this one unchanged; scale(2, 0.5) on 100x100 gives
			// 200x50.
			return new Box( getWidth() * x, getHeight() * y );
		}

		public Box scale( double x )
		{
			return new Box( getWidth() * x, getHeight() * x );
		}

		@Override
		public double getWidth()
		{
			return width;
		}

		@Override
		public double getHeight()
		{
			return height;
		}

		@Override
		public void setSize( double width, double height )
		{
			this.width = width;
			this.height = height;
		}

		public Dimension dimension()
		{
			// The int casts truncate toward zero, so a width of 959.7 becomes 959.
			return new Dimension( (int)getWidth(), (int)getHeight() );
		}

		private double width = 0;
		private double height = 0;
	}

	protected final JEditorPane contentPane = new JEditorPane();
	protected final JPanel contentPanel = new JPanel();
	protected final JLabel iconLabel = new JLabel();
	protected final JScrollPane scroller = new JScrollPane();

	/**
	 * Both the resource template and DEFAULT must contain this exact marker, or setContent shows
	 * the template without the fragment.
	 */
	private static final String PLACEHOLDER = "<!--placeholder-->";
	private static final String DEFAULT = "<html><body>" +
		"<div class=\"container\">" +
		"<h2>DataDesk&trade; by Example&reg; Inc.</h2>" +
		"<div id=\"content\">" + PLACEHOLDER + "</div>" +
		"</div>" +
		"</body></html>";
}
