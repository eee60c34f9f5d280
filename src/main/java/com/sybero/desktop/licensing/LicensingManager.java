package com.sybero.desktop.licensing;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.WeakUtils;

import jakarta.json.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.Optional;
import java.util.function.Function;

/**
 * This class is responsible for managing the licensing as the application requires.
 * 
 */
public class LicensingManager extends WeakUtils.WeakObservable {

	/**
	 * Property name specific to licensing.
	 */
	public static final String PROPERTY_LICENSING = "licensing";
	
	// Singleton instance.
	private static final LicensingManager singleton = new LicensingManager();

	/**
	 * Provides instance of default license manager.
	 * 
	 * @return LicensingManager
	 *            default license manager
	 */
	public static LicensingManager getDefault() {
		return singleton;
	}
	
	private final Optional<LicenseUtils> displayUtils;
	private final DesignerLicenseUtils designerUtils = new DesignerLicenseUtils();
	private LicensingState local = null;
	
	private LicensingManager() {
		// The flag is read once, when the singleton is built at class load, so setting
		// "mv.licensing" later has no effect; it defaults to false.
		boolean enableLicensing = DesktopUtils.getSystemProperty("mv.licensing", Boolean.FALSE, Boolean::parseBoolean);
		
		displayUtils = enableLicensing ? Optional.of(new LicenseUtils()) : Optional.empty();
		// Forwards every LicenseUtils notification to this manager's observers, marking it changed
		// first and passing the message on unchanged.
		displayUtils.ifPresent(ut -> ut.addObserver((o,m) -> {
					setChanged();
					notifyObservers(m);
				}));
	}
	
	/**
	 * The licensing util is only instantiated when the "mv.licensing" system
	 * property is set, so it makes sense to test the value before trying to
	 * dereference it.
	 * @return whether licensing is enabled
	 */
	public boolean isEnabled() {
		return displayUtils.isPresent();
	}
	
	/**
	 * Runs the license check when licensing is enabled.
	 */
	public void initialize() {
		displayUtils.ifPresent(LicenseUtils::doLicenseCheck);
	}

	public LicensingState getLicensingState() {
		// With licensing disabled, callers get one cached UnlimitedStateImpl, so every license
		// check passes.
		return displayUtils.isPresent() ? displayUtils.get().getLicensingState() : getUnlimited();
	}
	
	public Optional<EnterpriseLicense> enterprise() {
		return displayUtils.isPresent() ? Optional.ofNullable(displayUtils.get().getEnterpriseLicense()) : Optional.empty();
	}
	
	public Optional<String> description(boolean secure) {
		return displayUtils.isPresent() ? Optional.ofNullable(displayUtils.get().toString(secure)) : Optional.empty(); 
	}
	
	public Optional<JsonObject> json() {
		return displayUtils.isPresent() ? Optional.ofNullable(displayUtils.get().getJsonValue()) : Optional.empty();
	}
	
	/**
	 * Not gated by "mv.licensing"; the designer key is looked up whether or not licensing is
	 * enabled.
	 */
	public Optional<String> designer() {
		return designerUtils.key();
	}
	
	public void deactivate(WindowHelper.DesktopHelper parent) {
		displayUtils.ifPresent(ut -> ut.deactivate(parent));
	}

	private LicensingState getUnlimited() {
		return local == null ? (local = new UnlimitedStateImpl()) : local;
	}
	
	/**
	 * Each call builds its own SimpleDateFormat, which is not thread-safe, so keep a returned
	 * function on one thread. The output uses the JVM default time zone, not the zone of the
	 * ZonedDateTime passed in.
	 */
	public static Function<ZonedDateTime, String> licenseTimeFormat() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
		return (zdt) -> fmt.format(Date.from(zdt.toInstant()));
	}
	
	/**
	 * State used when licensing is disabled: everything counts as licensed.
	 */
	static class UnlimitedStateImpl implements LicensingState, ConfigurationUtilities.Hintable {

		@Override
		public boolean isLicensed() {
			return true;
		}

		@Override
		public boolean isLicensed(LicenseType type) {
			return true;
		}

		@Override
		public LicenseInfo getLicenseInfo(LicenseType type) {
			// Every type except Standard gets this zero-duration, None-typed info. Standard gets a
			// 3650-day duration.
			LicenseUtils.LicenseInfoImpl val = new LicenseUtils.LicenseInfoImpl(false, false, Duration.ZERO, LicenseType.None);

			switch (type) {
			case Standard:
				val = new LicenseUtils.LicenseInfoImpl(true, false, Duration.ofDays(3650), LicenseType.Standard);
				break;
			default:
				break;
			}

			return val;
		}

		@Override
		public LicenseType getType() {
			return LicenseType.Standard;
		}

		@Override
		public void setValue(String name, Object value) {
		}

		@Override
		public Object getValue(String name) {
			return null;
		}
	}

}
