/*
 * Menu item whose enabled state combines the caller's requested state with the licensing state, so
 * an unlicensed application keeps it disabled whatever callers ask. It observes the licensing
 * manager only while displayable, re-registering without duplicates when shown.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.licensing.LicensingManager;
import com.sybero.desktop.ui.menus.MenuManager;

import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;

public class LicenseConstrainedMenuItem
	extends MenuManager.JMenuItemEx
	implements Observer {


	public LicenseConstrainedMenuItem() { super(); }

	public LicenseConstrainedMenuItem(final String text, final Icon icon) {
		super(text, icon);
		update(null, "licensing");
	}


	@Override
	public void update(final Observable o, final Object arg) {
		boolean licensed = LicensingManager.getDefault().getLicensingState().isLicensed();
		// Until setEnabled is called the requested state is null and licensing alone decides;
		// after setEnabled(false), a licence change still leaves the item disabled.
		super.setEnabled(null == bUserEnabled ? licensed : licensed && bUserEnabled);
	}

	@Override
	public void setEnabled(final boolean b) {
		boolean licensed = LicensingManager.getDefault().getLicensingState().isLicensed();
		super.setEnabled(licensed && b);
		bUserEnabled = b;
	}

	@Override
	public void addNotify() {
		super.addNotify();
		LicensingManager	mgr = LicensingManager.getDefault();
		mgr.deleteObserver(this);
		mgr.addObserver(this);
		update(null, "licensing");
	}

	@Override
	public void removeNotify() {
		LicensingManager.getDefault().deleteObserver(this);
		super.removeNotify();
	}


	private Boolean bUserEnabled = null;
}
