/*
 * Builds icon-only buttons from GIF resources under CONFIG1_RESOURCES, caching each ImageIcon in a
 * static map keyed by full resource path so that repeated buttons share icons. PlayableButton
 * removes margins, border, content fill and focus painting. Each subclass sets its normal icon, a
 * single icon used for both pressed and disabled states, a rollover icon and a tooltip.
 */
package com.sybero.util.ui;

import java.awt.Insets;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ButtonFactory {
	public static final String CONFIG1_RESOURCES   = "/com/sybero/config/resource/";
	private static final Map<String, ImageIcon> map = new HashMap<String, ImageIcon>();

	private ButtonFactory() {
	}

	public static class PlayableButton extends JButton {
		public PlayableButton() {
			setMargin(new Insets(0,0,0,0));
			setBorderPainted(false);
			setOpaque(false);
			setContentAreaFilled(false);
			setFocusPainted(false);
		}

		@Override
		protected void configurePropertiesFromAction(final Action a) {
			// Only the enabled state is taken from the action, so its text and icon never replace
			// the button's icons. A null action leaves the button enabled.
			setEnabled((a != null) ? a.isEnabled() : true);
		}
	}

	public static class StopButton extends PlayableButton {
		public StopButton() {
			setIcon(getImageIcon("vcr_stop.gif"));
			ImageIcon i = getImageIcon("vcr_stop_dis.gif");
			setPressedIcon(i);
			setDisabledIcon(i);
			setRolloverIcon(getImageIcon("vcr_stop_ro.gif"));
			setToolTipText("Stop");
		}
	}

	public static class StartButton extends PlayableButton {
		public StartButton() {
			setIcon(getImageIcon("vcr_play.gif"));
			ImageIcon i = getImageIcon("vcr_play_dis.gif");
			setPressedIcon(i);
			setDisabledIcon(i);
			setRolloverIcon(getImageIcon("vcr_play_ro.gif"));
			setToolTipText("Start");
		}
	}

	public static class PauseButton extends PlayableButton {
		private final ImageIcon PauseIcon = getImageIcon("vcr_pause.gif");
		private final ImageIcon AnimatedPauseIcon = getImageIcon("vcr_pause_anim.gif");

		public PauseButton() {
			setIcon(PauseIcon);
			ImageIcon i = getImageIcon("vcr_pause_dis.gif");
			setPressedIcon(i);
			setDisabledIcon(i);
			setRolloverIcon(getImageIcon("vcr_pause_ro.gif"));
			setToolTipText("Pause");

			// The animated icon gets this button as its image observer so its frames repaint the
			// button, though it is not set as the button's icon here.
			AnimatedPauseIcon.setImageObserver(this);
		}
	}
	
	/**
	 * The first request for a name loads it through the class resource and stores it, and later
	 * requests return the same instance.
	 */
	private static ImageIcon getImageIcon(final String name) {
		String s = CONFIG1_RESOURCES + name;
		ImageIcon i = map.get(s);
		if (i == null) {
			URL u = ButtonFactory.class.getResource(s);
			i = new ImageIcon(u);
			map.put(s, i);
		}
		return i;
	}
}
