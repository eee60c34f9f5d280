/*
 * Lists the states a publication can be in, each with an optional icon, builds log-style
 * descriptions and decides whether a move between two states counts as a connection change.
 * Declaration order matters, because isConnectionStateChange compares ordinals and reordering the
 * constants changes its results.
 */
package com.sybero.desktop.naps;

import com.sybero.NAServer;
import com.sybero.desktop.util.DesktopUtils;

import javax.swing.ImageIcon;

/**
 * User state of the publication.
  */
public enum PublicationState {
	None,
	Zombie(DesktopUtils.trash),
	Unsupported,
	Disconnected(DesktopUtils.dataSourceDisconnected),
	Configured(DesktopUtils.dataSourceUnlink),
	Connected(DesktopUtils.info),
	Live(DesktopUtils.dataSourceActive);

	private final ImageIcon image;
	/**
	 * States declared without an argument have no icon.
	 */
	PublicationState() { this(null); }
	PublicationState(ImageIcon image) { this.image = image; }
	public ImageIcon getImage() { return image; }
	public boolean isConnected() { return this == PublicationState.Live || this == PublicationState.Connected; }
	
	public static String getStateDescription(String name, PublicationState state, String serverName) {
		StringBuilder builder = new StringBuilder();
		builder.append("publication [").append(name).append("] ").append(state).append(", server (").append(serverName).append(")");
		return builder.toString();
	}

	public static String getStateDescription(String name, PublicationState state, NAServer server) {
		return getStateDescription(name, state, server.getHostname());
	}

	public static String getStateDescription(Publication pub, PublicationState state, NAServer server ) {
		return getStateDescription(pub.getName(), state, server);
	}

	/**
	 * It is a change when exactly one of the two states is connected; otherwise, from None or
	 * Configured only, moving to any state after Zombie other than Configured also counts. None to
	 * Disconnected is a change, since Disconnected comes after Zombie; Connected to Live is not,
	 * since both are connected.
	 */
	public static boolean isConnectionStateChange(PublicationState initialState, PublicationState newState) {
		boolean change = newState.isConnected() ^ initialState.isConnected();
		if (!change) {
			if (initialState == PublicationState.None) {
				// changed only if the new state is past Zombie and not Configured
				if (newState != PublicationState.Configured)
					change = newState.compareTo(PublicationState.Zombie) > 0;
			} else if (initialState == PublicationState.Configured) {
				// changed only if the new state is past Zombie and not Configured
				if (newState != PublicationState.Configured)
					change = newState.compareTo(PublicationState.Zombie) > 0;
			}
		}
		return change;
	}
}
