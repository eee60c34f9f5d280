package com.sybero.util.ui;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.net.IPAddressUtil;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/** Utilities for the help pages. */
public class HelpUtils {
	
	/** Returns the manual URL for the given host and path.  Given a path of SNMP and a host of 10.5.1.1, the resulting URL would be: http://10.5.1.1/doc/SNMP.pdf.  A .pdf extension is appended unless the path already has one. */
	public static URL getManualPath (String host, String path) throws MalformedURLException {
		// e.g. http://10.5.1.1/doc/SNMP.pdf
		String file = "http://" + IPAddressUtil.escape (host) + "/doc/" + path;
		// replace spaces
		file = file.replace (" ", "%20");
		// extension wasn't provided
		if (!file.toLowerCase ().endsWith (".pdf")) file += ".pdf";
		// show the manual
		return new URL (file);

	}
	
	/** Extends ViewDialog with HelpPanel content and link browsing support. */
	public static class HelpDialog extends ViewDialog implements HelpWindow {

		private static final long serialVersionUID = 9064499288648070737L;

		/** Help panel content of the dialog. */
		private final HelpPanel panel;
		
		/**
		 * Null until setBrowsable is called; linkActionPerformed then skips showing the link.
		 */
		private ConfigurationUtilities.Browsable browseSupport = null;
		
		private URL link = null;

		/** Listener handles the panel's link button. */
		private final ActionListener listener = new ActionListener () {
			@Override
			public void actionPerformed (ActionEvent evt) {
				linkActionPerformed (evt);
			}
		};

		/** Creates a content-controlled dialog with the given owner and modality. */
		public HelpDialog (Window owner, Dialog.ModalityType modality) {

			// call default super constructor
			super (owner, new HelpPanel (), modality);

			// keep handle to content
			panel = (HelpPanel) getContent ();

			// take into account any help link buttons
			panel.addLinkActionListener (listener);

		}

		/** Creates a content-controlled dialog with the given owner and help text and modality. */
		public HelpDialog (Window owner, String text, Dialog.ModalityType modality) {

			// call default super constructor
			super (owner, new HelpPanel (text), modality);

			// keep handle to content
			panel = (HelpPanel) getContent ();

			// take into account any help link buttons
			panel.addLinkActionListener (listener);

		}

		/** Creates a content-controlled dialog with the given owner and help URL and modality. */
		public HelpDialog (Window owner, URL url, Dialog.ModalityType modality) throws IOException {

			// call default super constructor
			super (owner, new HelpPanel (url), modality);

			// keep handle to content
			panel = (HelpPanel) getContent ();

			// take into account any help link buttons
			panel.addLinkActionListener (listener);

		}

		@Override
		public void setFont (Font f) {
			// ViewDialog's constructor can call setFont before panel is assigned, hence the null
			// check below.
			super.setFont (f);
			// may be called during super construction, before the panel is set
			if (panel != null) panel.setFont (f);
		}

		@Override
		public HelpPanel getHelpPanel () {
			return panel;
		}

		/** Sets the help text. */
		public void setText (String text) {
			panel.setText (text);
		}
		/** Sets the help page. */
		public void setPage (URL page) throws IOException {
			panel.setPage (page);
		}
		/** Sets the help link text. */
		public void setLinkText (String linkText) {
			panel.setLinkText (linkText);
		}
		/** Sets the help link label. */
		public void setLinkLabel (String linkLabel) {
			panel.setLinkLabel (linkLabel);
		}
		/** Sets the help HTML. */
		public void setHtmlText (String html) {
			panel.setHtmlText (html);
		}
		/** Resets scrollbar and caret. */
		public void resetCaret () {
			panel.resetCaret ();
		}
		/** Gets the help text. */
		public String getText () {
			return panel.getText ();
		}
		/** Gets the help page. */
		public URL getPage () {
			return panel.getPage ();
		}
		/** Gets the help link text. */
		public String getLinkText () {
			return panel.getLinkText ();
		}
		/** Gets the help link label. */
		public String getLinkLabel () {
			return panel.getLinkLabel ();
		}
		@Override
		public URL getLink () {
			return link;
		}
		@Override
		public void setLink (URL link) {
			this.link = link;
		}
		@Override
		public ConfigurationUtilities.Browsable getBrowsable () {
			return browseSupport;
		}
		@Override
		public void setBrowsable (ConfigurationUtilities.Browsable browseSupport) {
			this.browseSupport = browseSupport;
		}

		/** Shows the linked document through the browsing service when both are set. */
		protected void linkActionPerformed (ActionEvent evt) {
			
			// show the linked URL
			URL link = getLink ();
			ConfigurationUtilities.Browsable browseSupport = getBrowsable ();
			// The button does nothing until both a link and a browsing service have been set. The
			// document is requested in target "_blank".
			if (link != null && browseSupport != null) browseSupport.showDocument (link, "_blank");

		}

	}
	
	/** Help support carrying a link and associate browsing. */
	public static interface HelpWindow {
		/** Returns the help panel. */
		public HelpPanel getHelpPanel ();
		/** Gets the window title. */
		public String getTitle ();
		/** Sets the window title. */
		public void setTitle (String title);
		/** Returns the help link. */
		public URL getLink ();
		/** Sets the help link. */
		public void setLink (URL link);
		/** Gets the help link browsing service. */
		public ConfigurationUtilities.Browsable getBrowsable ();
		/** Sets the help link browsing service. */
		public void setBrowsable (ConfigurationUtilities.Browsable browseSupport);
	}

	/** No instances. */
	private HelpUtils () {
		super ();
	}

}
