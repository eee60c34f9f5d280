/*
 * Wraps a frame's content area in a panel that can show HTML banners above and below it for
 * security marking. Banners appear only when the panel sits inside a MarkingSupport frame and is
 * enabled, and nothing renders until styles are set. Text, style and enable changes all funnel
 * into update, which renders on the event dispatch thread. The nested Helper listens to one
 * server's banner hints and state and pushes each change to every open frame of that server.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerContext;
import com.sybero.desktop.util.DesktopUtils;
import java.util.Objects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jsoup.nodes.TextNode;

public class MarkedPanel
	extends JPanel {


	public MarkedPanel() {
		super(new BorderLayout());
		setOpaque(false);
		add(contentPane, BorderLayout.CENTER);
	}

	/**
	 * An empty style string, the initial value, makes update do nothing, so text and enable
	 * changes made before setStyles are stored but not shown until styles arrive.
	 */
	public void update() {
		if (getStyles().length() > 0) {
			if (SwingUtilities.isEventDispatchThread())
				updateImpl();
			else
				SwingUtilities.invokeLater(this::updateImpl);
		}
	}

	private void updateImpl() {

		// Editors are created only once a banner first needs showing; until then top and bottom
		// stay null and the steps below skip them.
		final boolean visible	= isMarkable() && isEnabled();
		boolean	updated = false;

		if (visible)
			ensureUI();

		//	apply new text
		final String	topText = null == topRawText
									? "<empty>"
									: getHtml(topRawText, true);

		if (null != top && ! Objects.equals(topText, top.getText())) {
			top.setText(topText);
			updated	= true;
		}
		final String	bottomText = null == bottomRawText
									? "<empty>"
									: getHtml(bottomRawText, false);

		if (null != bottom && ! Objects.equals(bottomText, bottom.getText())) {
			bottom.setText(bottomText);
			updated	= true;
		}

		// apply visibility
		if (null != top && (top.isVisible() ^ visible)) {
			top.setVisible(visible);
			updated	= true;
		}
		if (null != bottom && (bottom.isVisible() ^ visible)) {
			bottom.setVisible(visible);
			updated	= true;
		}


		// revalidate and repaint
		if (updated) {
			revalidate();
			repaint();
		}
	}

	private void ensureUI() {
		if (null == top) {
			top		= new JEditorPane();
			bottom	= new JEditorPane();

			top.setVisible(false);
			bottom.setVisible(false);

			top.setContentType("text/html");
			top.setMargin(new Insets(0, 0, 0, 0));

			bottom.setContentType("text/html");
			bottom.setMargin(new Insets(0, 0, 0, 0));

			top.setOpaque(true);
			bottom.setOpaque(true);
			top.setFocusable(false);
			bottom.setFocusable(false);

			add(top, BorderLayout.NORTH);
			add(bottom, BorderLayout.SOUTH);
		}
	}

	public JPanel getContentPane() {
		return contentPane;
	}


	public String getTopText() {
		// Returns the rendered HTML held by the editor, not the raw text, and an empty string
		// before the editors exist.
		return top == null ? "" : top.getText();
	}

	public void setTopText(final String topRawText) {
		this.topRawText = topRawText;
		update();
	}

	public String getBottomText() {
		return bottom == null ? "" : bottom.getText();
	}

	public void setBottomText(final String bottomRawText) {
		this.bottomRawText = bottomRawText;
		update();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		Component parent	= getParent();
		markable			= false;
		// Walks up the ancestors; the panel is markable if any of them implements MarkingSupport,
		// and the flag is recomputed on every attach.
		while (null != parent && ! markable) {
			if (parent instanceof MarkingSupport)
				markable = true;
			else
				parent = parent.getParent();
		}
		update();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		markable = false;
	}

	@Override
	public void setEnabled(final boolean b) {
		super.setEnabled(b);
		update();
	}

	protected boolean isMarkable() {
		return markable;
	}

	public void setStyles(final String newStyles) {
		// Null is ignored. Stored styles always carry the html and body font rules in front, so
		// setStyles("x") stores HTML_STYLES + BODY_STYLES + "x".
		if (null != newStyles && ! Objects.equals(styles, newStyles)) {
			styles	= HTML_STYLES + BODY_STYLES + newStyles;
			update();
		}
	}

	public String getStyles() {
		return styles;
	}

	/**
	 * Fills the template with the escaped text first, then the banner id bannerTop or bannerBottom
	 * that the default styles target, then the stored styles.
	 */
	private String getHtml(final String text, final boolean isTop) {
		return
			DOCUMENT
					.replace(TEXT, escapeHtml(text))
					.replace(ID, isTop ? "bannerTop" : "bannerBottom")
					.replace(STYLES, getStyles());
	}

	/**
	 * Uses jsoup's TextNode rendering so markup characters in banner text are escaped rather than
	 * interpreted.
	 */
	private static String escapeHtml (final String txt) {
		return new TextNode(txt).toString();
	}



	/********************************* Helper class  ************************************/


	public static class Helper implements PropertyChangeListener {
		/**
		 * Registers this helper on the server for the four banner hints and the server state.
		 */
		public Helper(final GenesisServer server) {
			this.server	= server;
			server.addPropertyChangeListener("hintBannerEnabled",	this);
			server.addPropertyChangeListener("hintBannerTop",	this);
			server.addPropertyChangeListener("hintBannerBottom",	this);
			server.addPropertyChangeListener("hintBannerStyles",	this);
			server.addPropertyChangeListener("serverState",	this);
		}

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			final String hintName = event.getPropertyName();
			Consumer<MarkingSupport> updater = null;
			// Each case captures the new value and builds one per-frame updater; any other
			// property name leaves updater null and no frame is touched.
			switch (hintName) {

				case "hintBannerEnabled":{
					final Boolean bEnabled = (Boolean) event.getNewValue();
					// Banners are enabled only when the hint is true and the server is Online; a
					// null hint counts as false.
					updater = 	f -> f.getMarkedPanel()
									.ifPresent(
										mf -> mf.setEnabled(
													Boolean.TRUE.equals(bEnabled) && server.getState().is(DesktopUtils.ServerState.Online)));
					break;
				}

				case "hintBannerTop": {
					final String bannerTop = (String)event.getNewValue();
					updater = 	f -> f.getMarkedPanel()
									.ifPresent(
										mf -> mf.setTopText(bannerTop));
					break;
				}

				case "hintBannerBottom": {
					final String bannerBottom = (String)event.getNewValue();
					updater = 	f -> f.getMarkedPanel()
									.ifPresent(
										mf -> mf.setBottomText(bannerBottom));
					break;
				}

				case "hintBannerStyles": {
					final String bannerStyles = (String)event.getNewValue();
					// A null styles value falls back to DEFAULT_STYLES, so banners keep rendering.
					updater =	f -> f.getMarkedPanel()
									.ifPresent(
										mf -> mf.setStyles(
													bannerStyles == null
													? DEFAULT_STYLES
													: bannerStyles));
					break;
				}

				case "serverState": {
					final DesktopUtils.ServerState state = (DesktopUtils.ServerState) event.getNewValue();
					// A state change re-reads the current enabled hint, defaulting to false, and
					// combines it with the new state, so leaving Online hides the banners.
					final Boolean bEnabled = server.getHint("hintBannerEnabled", false);
					updater =	f -> f.getMarkedPanel()
										.ifPresent(
											mf -> mf.setEnabled(
														bEnabled
														&& state.is(DesktopUtils.ServerState.Online)));
					break;
				}
			} // switch (hint)

			if (null != updater)
				getFrames().stream().forEach(updater);
		}


		/**
		 * Applies every hint at once, styles first, so the text updates that follow are not
		 * skipped as style-less. A null styles hint takes the default styles, as in the listener,
		 * and enabling does not check the server state.
		 */
		public void update(final JInternalFrame frame) {
			if (frame instanceof MarkingSupport) {
				final MarkingSupport	markingSupport = (MarkingSupport)frame;

				final Boolean bEnabled = server.getHint("hintBannerEnabled", false);
				final String bannerTop = (String)server.getHint("hintBannerTop");
				final String bannerBottom = (String)server.getHint("hintBannerBottom");
				final String bannerStyles = (String)server.getHint("hintBannerStyles");

				markingSupport
					.getMarkedPanel()
						.ifPresent(mf -> {
							mf.setStyles(bannerStyles == null ? DEFAULT_STYLES : bannerStyles);
							mf.setBottomText(bannerBottom);
							mf.setTopText(bannerTop);
							mf.setEnabled(bEnabled);
						});
			}
		}



		List<MarkingSupport>	getFrames() {
			// Searches all internal frames and keeps the MarkingSupport ones whose server is this
			// same instance, compared by reference.
			Collection<JInternalFrame>	frames = InternalFrameHost.search(InternalFrameHost.SearchParams.all(true));
			List<MarkingSupport>		mfs		= new LinkedList<>();
			for (final JInternalFrame frame : frames)
				if (frame instanceof MarkingSupport) {
					final MarkingSupport markingSupport = (MarkingSupport)frame;
					GenesisServer server = markingSupport.getServer();
					if (this.server == server)
						mfs.add((MarkingSupport) frame);
				}
			return mfs;
		}

		private final GenesisServer server;
	}




	/********************************* Frame Marking interface  *****************************/


	public interface MarkingSupport
		extends ServerContext,
				DecoratorSupport {

		Optional<MarkedPanel> getMarkedPanel();
	}



	/*******************************   Static Members  ***************************************/

	private static final
	String	DEFAULT_STYLES =
	".securityBanner {\n" +
			"            background: #FFFFE0;\n" +
			"            font-size: x-large;\n" +
			"            padding: 4px 0;\n" +
			"            text-align: center;\n" +
			"            width: 100%;\n" +
			"            z-index: 1;\n" +
			"        }\n\n" +
			"        #bannerTop {\n" +
			"            border-bottom: 1px #4F4F2F solid;\n" +
			"        }\n\n" +
			"        #bannerBottom {\n" +
			"            border-top: 1px #4F4F2F solid;\n" +
			"        }";




	/**
	 * The area handed out as the frame's content pane; it always stays in the CENTER slot between
	 * the banners.
	 */
	private final 	JPanel 		contentPane	= new JPanel(new BorderLayout());
	private			JEditorPane top 		= null;
	private			JEditorPane bottom	 	= null;

	private String	styles = "";
	private String 			topRawText		= "";
	private String 			bottomRawText	= "";

	private boolean	markable	= false;



	/**
	 * Placeholders replaced in DOCUMENT. STYLES must match the literal written into the template,
	 * since only ID and TEXT are concatenated in.
	 */
	private static final String STYLES = "$sytles";
	private static final String ID 		= "$id";
	private static final String TEXT 	= "$text";

	private static final String DOCUMENT =
		"<!DOCTYPE HTML>\n" +
		"<html>\n" +
		"<head>\n" +
		"<style>\n" +
		"$sytles\n" +
		"</style>\n" +
		"</head>\n" +
		"<body>\n" +
		"<div id=\"" + ID + "\" class=\"securityBanner\">" + TEXT +"</div>\n" +
		"</body>\n" +
		"</html>";

	private static final String	HTML_STYLES =
		"html {\n" +
			"    font-family: arial, helvetica, sans-serif;\n" +
			"}\n";

	private static final String	BODY_STYLES =
		"body {\n" +
			"    font-family: arial, helvetica, sans-serif;\n" +
			"}\n";

}
