package com.sybero.util.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.text.html.StyleSheet;

/** JPanel with a scrollable display area for help.  Plain text is shown in a JTextArea; HTML text or a page read from a URL is shown in a JEditorPane.  Optional link controls can show a link to an online manual. */
public class HelpPanel extends JPanel {

	private static final long serialVersionUID = 8826277564425962029L;
		
	/** Supported help display styles. */
	public enum HelpStyle {
		
		/** Default help display style. */
		DEFAULT,
		
		/** RHEL help display style. */
		RHEL,
		
		/** NDL help display style. */
		NDL
		
	}

	/** Message link listener. */
	private final HyperlinkListener linkListener = new HyperlinkListener() {
		@Override
		public void hyperlinkUpdate(HyperlinkEvent evt){
			handleHyperlinkEvent(evt);
		}
	};

	private boolean inited = false;

	/** Help Style. */
	private HelpStyle helpStyle = HelpStyle.DEFAULT;

	/** Whether the custom editor kit has been installed. */
	private boolean customKitInstalled = false;

	/** Scrolling text area for help or messages. */
	protected final JTextArea helpEditorArea = new JTextArea();

	/** Scrolling text pane for help or messages. */
	protected final JEditorPane helpEditorPane = new JEditorPane();

	/** Container for the help scroll pane. */
	protected final JPanel helpEditorPanel = new JPanel();

	/** Scroller for the help and message display area. */
	protected final JScrollPane helpScrollPane = new JScrollPane();

	/** Help URL button. */
	protected final JButton linkButton = new JButton();
	
	/** Container for the link controls. */
	protected final JPanel linkControlPanel = new JPanel();
	
	/** Label for the help link. */
	protected final JLabel linkLabel = new JLabel();

	/** Creates an empty help panel. */
	public HelpPanel () {

		// initialize
		initComponents();
		// Set only after initComponents, because initComponents installs the BorderLayout through
		// setLayout, and any later setLayout call is then ignored.
		this.inited = true;
		setLinkControlsVisible (false);

		// listen for hyperlinks
		helpEditorPane.addHyperlinkListener (linkListener);

	}
	
	/**
	 * JPanel's constructor also calls setLayout before this field is initialised; inited is false
	 * then, so the call goes through.
	 */
	@Override
	public void setLayout (LayoutManager mgr) {
		// layout is fixed once the components are initialized
		if (!inited) super.setLayout (mgr);
	}
	/** Constructor with help text. */
	public HelpPanel (String helpText) {
		
		// call default constructor
		this ();

		// check if text looks like HTML
		String text = helpText.trim ();
		boolean isHtml = false;
		// Only trimmed text longer than 5 characters can count as HTML, matched
		// case-insensitively, e.g. "<HTML><body>x" is HTML while a bare "<html" is shown as plain
		// text. A null helpText throws at trim.
		if (text.length () > 5) isHtml = text.substring (0, 5).toLowerCase ().startsWith ("<html");

		// show HTML
		if (isHtml) setHtmlText (text);
		// show plain Text
		else setText (text);

	}

	/** Constructor with help URL. */
	public HelpPanel (URL url) throws IOException {
		
		// setup basic panel
		this ();

		// show help HTML page
		setPage (url);

	}


	@Override
	public void setFont (Font f) {
		// The JPanel constructor can call setFont before the fields exist, which is why the null
		// check below is needed.
		super.setFont (f);
		// may be called during super construction, before the fields are set
		if (helpEditorPane != null) {
			// apply the font
			this.helpEditorPane.setFont (f);
			this.helpEditorArea.setFont (f);
		}
	}

	/** Shows HTML text. */
	public void setHtmlText (String html) {

		// enable HTML document rendering
		helpEditorPane.setContentType ("text/html");

		// set the text
		helpEditorPane.setText (html);
		helpScrollPane.setViewportView (helpEditorPane);

		// reset scrollbar and cursor
		resetCaret ();

	}

	/** Shows plain text. */
	public void setText (String text) {

		// set help (document) text
		helpEditorArea.setText (text);
		helpScrollPane.setViewportView (helpEditorArea);

		// reset scrollbar and cursor
		resetCaret ();

	}
	/** Returns the current text. */
	public String getText () {
		// Returns only the plain text area's content; text shown with setHtmlText or setPage is
		// not returned here.
		return helpEditorArea.getText ();
	}

	/** Sets the help style. */
	public void setHelpStyle (HelpStyle style) {
		// Affects only later setPage calls, and only until the custom kit is installed once.
		// Changing the style after that leaves the installed rules as they were.
		this.helpStyle = style;
	}

	/** Shows the HTML page at the given URL. */
	public void setPage (URL url) throws IOException {

		// HTML content in UTF-8
		helpEditorPane.setContentType ("text/html;charset=UTF-8");

		// install a custom style for non-default help styles
		if (helpStyle != HelpStyle.DEFAULT && !this.customKitInstalled) {

			// keep track of this work
			this.customKitInstalled = true;

			// install a kit with its own style sheet
			HTMLEditorKit kit = new HTMLEditorKit ();
			// A fresh StyleSheet loaded from the kit's own default.css keeps the base HTML
			// styling. The rules added below then stay in this pane instead of going to the kit's
			// shared default sheet.
			StyleSheet styles = new StyleSheet ();
			styles.importStyleSheet (HTMLEditorKit.class.getResource ("default.css"));
			kit.setStyleSheet (styles);
			helpEditorPane.setEditorKit (kit);

			// style rules for showing and hiding style specific content
			final String LI_SPAN_P = "{ text-indent:20px; font-weight:bold; }";
			final String LI_SPAN_DIV = "{ margin-left:0; margin-right:0; padding-left:0; padding-right:0; text-indent:0; }";
			// Several properties are set together because the Swing HTML renderer supports only a
			// subset of CSS, so each one that it honours helps to collapse the element.
			final String ALT_NONE = "{ font-size:0px; color:transparent; height:0px; width:0px; list-style-type:none; margin:0; padding:0; text-indent:0; border:none; line-height:0; max-height:0; max-width:0; opacity:0; visibility:hidden; display:none; }";
			// RHEL hides elements marked rhel-hide and shows rhel-show; every other non-default
			// style, such as NDL, does the reverse.
			if (helpStyle == HelpStyle.RHEL) styles.addRule (" li.rhel-hide " + ALT_NONE + " span.rhel-hide " + ALT_NONE + " p.rhel-hide " + ALT_NONE + " div.rhel-hide " + ALT_NONE + " li.rhel-show " + LI_SPAN_DIV + " span.rhel-show " + LI_SPAN_DIV
					+ " p.rhel-show " + LI_SPAN_DIV + " div.rhel-show " + LI_SPAN_P);
			else styles.addRule (" li.rhel-hide " + LI_SPAN_DIV + " span.rhel-hide " + LI_SPAN_DIV + " p.rhel-hide " + LI_SPAN_DIV + " div.rhel-hide " + LI_SPAN_P
					+ " li.rhel-show " + ALT_NONE + " span.rhel-show " + ALT_NONE + " p.rhel-show " + ALT_NONE + " div.rhel-show " + ALT_NONE);

		}

		// show help HTML page
		helpEditorPane.setPage (url);
		// Both setHtmlText and setPage show the editor pane, while setText swaps in the text area,
		// so the viewport always shows whichever content was set last.
		helpScrollPane.setViewportView (helpEditorPane);

		// reset cursor and scrollbar
		resetCaret ();

	}
	/** Returns the current page. */
	public URL getPage () {
		return helpEditorPane.getPage ();
	}

	/** Sets button text for the help URL. */
	public void setLinkText (String text) {
		linkButton.setText (text);
	}

	/** Gets button text for the help URL. */
	public String getLinkText () {
		return linkButton.getText ();
	}
	
	/** Gets label for the help URL. */
	public String getLinkLabel () {
		return linkLabel.getText ();
	}
	
	/** Sets label for the help URL. */
	public void setLinkLabel (String text) {
		linkLabel.setText (text);
	}

	/** Removes an action listener of the link button. */
	public void removeLinkActionListener (ActionListener l) {
		// Link listeners share JComponent's listenerList, which stores them as class and listener
		// pairs.
		listenerList.remove (ActionListener.class, l);
	}
	/** Adds an action listener to handle the link button. */
	public void addLinkActionListener (ActionListener l) {
		listenerList.add (ActionListener.class, l);
	}
	
	/** Hides or shows the link controls. */
	public void setLinkControlsVisible (boolean visible) {
		linkControlPanel.setVisible (visible);
	}
	/** Returns whether the link controls are visible. */
	public boolean isLinkControlsVisible () {
		return linkControlPanel.isVisible ();
	}

	/** Scrolls to top-left of document. */
	public void resetCaret () {
		// Both components are reset because either one may currently be in the viewport.
		helpEditorArea.setCaretPosition (0);
		helpEditorPane.setCaretPosition (0);
		helpScrollPane.getViewport ().setViewPosition (new Point (0, 0));
	}
	
	/** Notifies the link action listeners. */
	protected void handleLinkActionEvent (ActionEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList ();
		// Process the listeners last to first, notify
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Entries come in class and listener pairs, hence the step of 2. Walking from the end
			// notifies the most recently added listener first.
			if (listeners[i] == ActionListener.class) {
				((ActionListener) listeners[i + 1]).actionPerformed (e);
			}
		}
	}

	/** Message link click. */
	protected void handleHyperlinkEvent (HyperlinkEvent e) {
		// navigate to the link
		if (e.getEventType ().equals (HyperlinkEvent.EventType.ACTIVATED)) {
			
			// The listener is registered only on helpEditorPane, and hyperlink events arise only
			// from HTML content, so these casts hold for this panel.
			JEditorPane pane = (JEditorPane) e.getSource ();
			HTMLDocument doc = (HTMLDocument) pane.getDocument ();
			if (e instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
				doc.processHTMLFrameHyperlinkEvent (evt);
			}
			// scroll to referenced location
			else {
				// The description is the raw href text of the link; a link without one gives null
				// and does nothing.
				String anchor = e.getDescription ();
				if (anchor != null) pane.scrollToReference (anchor);
			}

		}
	}

	private void initComponents () {

		helpEditorPane.setEditable (false);
		helpEditorPane.setFont (new Font ("Arial", Font.PLAIN, 12));
		helpEditorPane.setName ("helpEditorPane");

		helpEditorArea.setColumns (20);
		helpEditorArea.setEditable (false);
		helpEditorArea.setLineWrap (true);
		helpEditorArea.setRows (5);
		helpEditorArea.setWrapStyleWord (true);
		helpEditorArea.setName ("helpEditorArea");

		setOpaque (false);
		// This setLayout still takes effect because inited is false during initComponents.
		setLayout (new BorderLayout ());

		// layout help url controls
		linkControlPanel.setName ("linkControlPanel");
		linkControlPanel.setOpaque (false);
		linkControlPanel.setPreferredSize (new Dimension (100, 35));
		linkControlPanel.setLayout (new GridBagLayout ());
		
		linkLabel.setFont (new Font ("Arial", Font.BOLD, 14));
		linkLabel.setText ("Online Manual:");
		linkLabel.setName ("linkLabel");
		GridBagConstraints gridBagConstraints = new GridBagConstraints ();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets (0, 0, 0, 10);
		linkControlPanel.add (linkLabel, gridBagConstraints);

		linkButton.setFont (new Font ("Arial", Font.BOLD, 12));
		linkButton.setForeground (new Color (0, 0, 255));
		linkButton.setText ("<manual link button>");
		linkButton.setBorderPainted (false);
		linkButton.setContentAreaFilled (false);
		linkButton.setHorizontalAlignment (SwingConstants.LEADING);
		linkButton.setMargin (new Insets (0, 0, 0, 0));
		linkButton.setName ("linkButton");
		linkButton.addActionListener (new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent evt) {
				// notify link listeners
				linkButtonActionPerformed (evt);
			}
		});
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints ();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		// The button takes all extra width, and the label keeps its preferred width plus a 10
		// pixel gap on its right.
		gridBagConstraints1.weightx = 1.0;
		linkControlPanel.add (linkButton, gridBagConstraints1);

		add (linkControlPanel, BorderLayout.NORTH);

		// layout help display area
		helpEditorPanel.setName ("helpEditorPanel");
		helpEditorPanel.setOpaque (false);
		helpEditorPanel.setLayout (new BorderLayout ());

		// With no horizontal scrollbar, plain text relies on the text area's word wrapping to stay
		// visible.
		helpScrollPane.setHorizontalScrollBarPolicy (ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		helpScrollPane.setName ("helpScrollPane");
		helpScrollPane.setOpaque (false);
		helpEditorPanel.add (helpScrollPane, BorderLayout.CENTER);

		add (helpEditorPanel, BorderLayout.CENTER);

	}
	
	private void linkButtonActionPerformed (ActionEvent evt)
	{
		handleLinkActionEvent (evt);
	}

}
