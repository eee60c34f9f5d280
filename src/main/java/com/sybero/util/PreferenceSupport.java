package com.sybero.util;

import com.sybero.config2.ConfigurationModel;

import java.util.Optional;

/**
 * Marks an interface as being a provider for {@link com.sybero.config2.ConfigurationModel}s.<br/>
 * Probable implementations include any {@link java.awt.Component} that has underlying user defined settings.
 */
public interface PreferenceSupport {

	/**
	 * Informs everyone if these settings can be persisted or not.
	 *
	 * @return By default always returns false.
	 */
	default boolean isPreferencesSupported() {
		return false;
	}

	/**
	 * Returns the preferences which can be changed in the instance of this object.
	 *
	 * @return By default this is {@link Optional#empty()}.
	 */
	default Optional<ConfigurationModel> getPreferences() {
		// Empty by default, matching isPreferencesSupported() returning false.
		return Optional.empty();
	}
}
