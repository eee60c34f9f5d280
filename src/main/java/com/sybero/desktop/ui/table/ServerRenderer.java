/*
 * Renders a table cell holding a GenesisServer as an icon plus the server name with a state
 * suffix, and a tooltip describing auth, safe mode or a security error.
 * getTableCellRendererComponent computes the text, icon and lock flag for one cell. paintComponent
 * then reads the shared drawSecure flag, so the flag always reflects the cell configured most
 * recently. The renderer is also the ImageObserver for the lock image and repaints the last table
 * it served when image frames arrive.
 */
package com.sybero.desktop.ui.table;

import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.quasonix.QServer;
import com.sybero.desktop.security.AuthDetector;
import com.sybero.desktop.util.DesktopUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ServerRenderer extends DefaultTableCellRenderer implements ImageObserver {

	/**
	 * Scaled once to 10x10; paintComponent places it at the bottom-right corner by subtracting 10
	 * from the width and height.
	 */
	private static final ImageIcon smallLock;

	static {
		smallLock = DesktopUtils.scale(DesktopUtils.lock32Icon, new Dimension(10, 10));
	}

	private boolean drawSecure = false;
	private javax.swing.JTable table;

	public ServerRenderer() {
		setIcon(DesktopUtils.serverIcon);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Remembered so that imageUpdate knows which table to repaint.
		this.table = table;

		// Cell values must be GenesisServer instances; any other type fails this cast.
		GenesisServer s = (GenesisServer) value;
		String server = s.getFriendlyName();
		// Falls back to the hostname when the friendly name is null or empty.
		if ( server == null || server.isEmpty() ) {
			server = s.getHostname();
		}

		AuthDetector.AuthRequirement authRequirement = s.getAuthRequirement();
		DesktopUtils.ServerState state = s.getState();

		// The constructor's server icon is replaced on every render by this hint icon, or by
		// DesktopUtils.help when no hint is set.
		ImageIcon icon = Optional.ofNullable((ImageIcon) s.getHint("hintIcon")).orElse(DesktopUtils.help);

		Exception hintSecurityViolationProtocol = (Exception) s.getHint("hintSecurityViolationProtocol");

		boolean hintPBAOnline = s.getHint("hintPBAOnline", false);
		boolean hintSSLFailure = s.getHint("hintSSLFailure", false);
		boolean hintSecurityViolation = (hintSecurityViolationProtocol != null);
		boolean hintProxyAuthFailure = s.getHint("hintProxyAuthFailure", false);

		boolean authDetected = (authRequirement == AuthDetector.AuthRequirement.Yes);

		boolean hintSafeMode = s.isSafeMode();

		// Reset for every cell because the renderer is reused; otherwise a lock drawn for a locked
		// row would carry over to the next row.
		drawSecure = false;
		switch (state) {
			case Unknown:
				server += " (unresolvable)";
				break;
			case Offline:
				// Offline suffixes are chosen in a fixed priority: security violation, pre-boot
				// auth, https failure, proxy-auth failure, then plain offline.
				if (hintSecurityViolation) {
					server += " (security violation)";
				} else if (hintPBAOnline) {
					server += " (pre-boot auth)";
				} else if (hintSSLFailure) {
					server += " (https failure)";
				} else if ( hintProxyAuthFailure ) {
					server += " (proxy-auth-failure)";
				} else {
					server += "(offline)";
				}
				break;
			case Connecting:
				server += " (connecting)";
				break;
			case Locked:
				server += " (locked)";
				drawSecure = true;
				break;
			case Online:
				// set flag to draw the lock on the bottom-right
				drawSecure = (authDetected);

				// A default of -1 means no restriction and adds nothing. 0 adds " (maintenance)",
				// and any positive value, such as 2, adds " (restricted)".
				int hintRestricted = s.getHint("hintRestricted", -1);

				if ( hintRestricted == 0 ) {
					server += " (maintenance)";
				} else if ( hintRestricted > 0 ) {
					server += " (restricted)";
				}

		}
		// Passing the decorated name as the value lets the superclass set it as the label text and
		// apply the selection and focus styling.
		super.getTableCellRendererComponent(table, server, isSelected, hasFocus, row, column);

		JLabel label = this;

		/** build the tooltip **/
		StringBuilder tipBuffer = new StringBuilder(server);
		boolean isLocal = s.getHint("hintLocal", false);

		// The exception message is appended straight after the name, whatever the server state.
		if ( hintSecurityViolation ) {
			tipBuffer.append(hintSecurityViolationProtocol.getLocalizedMessage());
		} else if (state == DesktopUtils.ServerState.Online) {
			if (!isLocal) {
				// Example: a remote online server needing auth, in safe mode, with username admin,
				// gives the tooltip "name <auth-required:'admin', safe mode>".
				if ((authDetected) || hintSafeMode) {
					tipBuffer.append(" <");
					if (authDetected) {
						tipBuffer.append("auth-required");
						tipBuffer.append(":'").append(s.getUsername()).append("'");
					}
					if (hintSafeMode) {
						if (authDetected) {
							tipBuffer.append(", ");
						}
						tipBuffer.append("safe mode");
					}
					tipBuffer.append(">");
				}
			}
			else {
				if ( s instanceof QServer ) {
					// For a local QServer, a serverFriendlyHint replaces the whole tooltip,
					// including the name.
					String friendlyHint = (String) s.getValue("serverFriendlyHint");
					if ( friendlyHint != null ) {
						tipBuffer = new StringBuilder(friendlyHint);
					}

					QServer qs = (QServer) s;
					if ( qs.isSybeRoProxy() ) {
						tipBuffer.append("<TMoIP>");
					}
				}
			}
		}
		label.setToolTipText(tipBuffer.toString());
		label.setIcon(icon);
		return label;
	}

	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// Repaints once a frame or the full image is ready. Returning false after ALLBITS or ABORT
		// tells AWT to stop sending updates.
		if ((infoflags & (FRAMEBITS | ALLBITS)) != 0) {
			Rectangle r = table.getBounds();
			table.repaint(r);
		}
		return (infoflags & (ALLBITS | ABORT)) == 0;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (drawSecure) {
			((Graphics2D) g).drawImage(smallLock.getImage(), this.getWidth() - 10, this.getHeight() - 10, this);
		}
	}
}
