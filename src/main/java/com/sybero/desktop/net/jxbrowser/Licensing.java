/*
 * Supplies the license key that Installer passes to the engine options.
 */
package com.sybero.desktop.net.jxbrowser;

final class Licensing {
	
	private Licensing () {
		/*
		 * do nothing
		 */
	}
	
	static String licenseKey () {
		return "YOUR_JXBROWSER_LICENSE_KEY";
	}
}
