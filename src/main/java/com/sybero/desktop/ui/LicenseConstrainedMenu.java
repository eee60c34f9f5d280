/*
 * Menu that is enabled only while the application is licensed. While displayable, it observes the
 * licensing manager. It removes itself before adding so it is never registered twice, and it
 * rechecks the licensing state on each notification and whenever it is shown.
 */
package com.sybero.desktop.ui;

import com.sybero.desktop.licensing.LicensingManager;

import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JMenu;

public class LicenseConstrainedMenu
	extends JMenu
	implements Observer {


	public LicenseConstrainedMenu() { super(); }

	public LicenseConstrainedMenu(String text) {
		super(text);
		update(null, "licensing");
	}

	public LicenseConstrainedMenu(final Action action) {
		super(action);
	}



	@Override
	public void update(final Observable o, final Object arg) {
		setEnabled(LicensingManager.getDefault().getLicensingState().isLicensed());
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
}
