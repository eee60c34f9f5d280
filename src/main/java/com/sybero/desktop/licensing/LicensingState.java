package com.sybero.desktop.licensing;

import com.sybero.config2.ConfigurationUtilities;

/**
 * The license as the desktop sees it. As a Hintable, it also carries named hints such as
 * HINT_EXPIRY_WARNING_DAYS.
 */
public interface LicensingState extends ConfigurationUtilities.Hintable  {
	
	/**
	 * Hint regarding number of days warning the user of expiration.
	 */
	final String HINT_EXPIRY_WARNING_DAYS = "hintExpiryWarningDays";

	/**
	 * Is a license installed.
	 * 
	 * @return boolean
	 *            <code>true</code> - license is installed<br>
	 *            <code>false</code> - not licensed.
	 */
	boolean isLicensed();

	/**
	 * Is the type of license type requested installed.
	 * 
	 * @param type
	 *            LicenseType type of license
	 * @return true - if installed with given license type.<br>
	 *         false - not installed with license type. 
	 */
	boolean isLicensed(LicenseType type);

	/**
	 * Gets information about the license type.
	 * 
	 * @param type
	 *            Type of license of which to obtain information.
	 * 
	 * @return LicenseInfo information about the current license.
	 */
	LicenseInfo getLicenseInfo(LicenseType type);
	/**
	 * The unlimited state used when licensing is disabled always reports Standard.
	 */
	LicenseType getType();
	
}
