package com.sybero.util.ui;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.ComponentUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;

/**
 * Represents a link label, which shows its URL when clicked.  The underlying target may be any URL such as a file, http: or mailto: URI.
 * The default target is _blank, however you may set any target. In order to show the link, the ConfigurationUtilities.Browsable service must be found.
 */
public class LinkLabel extends JLabel {
	/** Action command posted for browser. */
	public static final String COMMAND_BROWSE = "browse";

	/** Listeners notified on browser click. */
	private List<ActionListener> listeners = null;

	/** Link URL of the label. */
	private String link = "";
	/** Target frame to launch link. Default is _blank. */
	private String target = "_blank";

	/** Creates an empty link label. */
	public LinkLabel() {
		this ("", "");
	}

	/** Provide the text to display with an empty link. */
	public LinkLabel(String text) {
		this ("", text);
	}

	/** Provide a link and text to display. */
	public LinkLabel(String link, String text) {

		// call super and prepare component
		super();
		// The link is stored before setText below, because setText builds the anchor from getLink.
		this.link = link;
		// setText below calls update, which enables the label again when the link is not empty.
		setEnabled (false);
		setCursor (new Cursor (Cursor.HAND_CURSOR));
		// mark for a static look and feel
		putClientProperty ("staticLAF", true);

		// process the mouse click events
		addMouseListener (new MouseAdapter () {
			@Override
			public void mouseClicked (MouseEvent evt) {
				LinkLabel.this.mouseClicked (evt);
			}
		});

		// add the text with to tags
		setText (text);

	}

	/** The frame within which to open link (defaults to _blank). */
	public String getTarget() {
		return target;
	}
	/** Sets the target frame to target. */
	public void setTarget(String target) {
		this.target = target;
	}

	/** Gets the link. */
	public String getLink() {
		return link;
	}
	/** Sets the link. */
	public void setLink(String link) {
		// Null is stored as an empty link, which disables the label.
		this.link = link == null ? "" : link;
		update();
	}
	/** Sets label text and link. */
	public void setLink(String text, String link) {
		// The link is set first because setText reads it when building the anchor.
		this.link = link == null ? "" : link;
		setText (text);
	}

	@Override
	public void setText(String text) {
		// JLabel's constructor also calls this, before link is initialised, so getLink can be null
		// here; update tolerates that. getText returns the wrapped HTML, not the plain text.
		super.setText (toText (getLink(), text == null ? "" : text));
		update();
	}

	/** Click notifies listeners and shows the link through the browsing service. */
	public void mouseClicked(MouseEvent evt) {

		// get copy thread-safe listeners
		ActionListener[] listeners;
		// The listeners are copied under the lock, so a listener may add or remove listeners while
		// being notified.
		synchronized (this) { listeners = this.listeners == null ? new ActionListener[0] : this.listeners.toArray (new ActionListener[0]); }

		// notify listeners
		ActionEvent event = new ActionEvent (this, ActionEvent.ACTION_PERFORMED, COMMAND_BROWSE);
		for (ActionListener listener : listeners) listener.actionPerformed (event);

		// open a browser to target the given link
		String link = getLink ();
		ComponentUtils.safely (() -> {
			// get URL
			URL url = new URL (link);
			// get the browsable component to start browser
			Optional.ofNullable (ConfigurationUtilities.find (this, ConfigurationUtilities.Browsable.class)).ifPresent (
					service -> service.showDocument (url, getTarget ()));
		});

	}

	/** Adds an action listener. */
	public void addActionListener(ActionListener listener) {
		synchronized (this) {
			// create listener list
			if (this.listeners == null) this.listeners = new LinkedList<ActionListener>();
			// add new listener
			this.listeners.add (listener);
		}
	}
	/** Removes an action listener. */
	public void removeActionListener(ActionListener listener) {
		synchronized (this) {
			// delegate removal
			Optional.ofNullable (this.listeners).ifPresent (x -> x.remove (listener));
		}
	}

	/** Converts to hyperlink text. */
	private static String toText(String link, String text) {
		// The anchor markup gives the label its link styling.
		return "<html><a href=\"" + link + "\">" + text + "</a></html>";
	}

	/** Adjusts tooltip, enabled status and update. */
	private void update() {
		// Enabled only when the link is non-empty; a null link counts as empty.
		setEnabled (!Optional.ofNullable(getLink()).orElse("").isEmpty());
		setToolTipText (getLink());
		// update the label
		revalidate ();
		repaint ();
	}

}
