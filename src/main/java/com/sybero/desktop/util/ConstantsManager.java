/*
 * Keeps one process-wide, lazily built set of named string lookup tables read from a settings
 * file. getConstants builds a Constants on its first call, using the path held in the global
 * setting "Constants.Files", and fills it only when that path is an existing regular file; later
 * calls return the same object. Constants maps section names to Values, and each Values is a
 * string-to-string table filled from one configuration subnode. getValues never returns null: an
 * unknown name gets an empty Values, which is stored and returned again on later calls.
 */
package com.sybero.desktop.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.apache.commons.configuration2.SubnodeConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * This is where global variables live.  It does so by implementing the Constants class and then lazily loading a set
 * of Constants from a settings file so we can avoid hard coding those values.
 */
public class ConstantsManager {

	private static final String SETTINGS_FILENAME = "drawings.ini";

	/**
	 * Joins the fixed file name onto the configuration directory that FileManager reports, giving
	 * for example <config dir>/drawings.ini.
	 */
	public static Path getDefaultPath() {

		return FileManager.getDefault().getConfigPath().resolve(ConstantsManager.SETTINGS_FILENAME);
	}

	/**
	 * Created when the class loads; the private constructor keeps any other instance from being
	 * made.
	 */
	private static final ConstantsManager singleton = new ConstantsManager();

	public static ConstantsManager getSingleton() {

		return ConstantsManager.singleton;
	}

	private ConstantsManager() {

	}

	/**
	 * Stays null until the first getConstants call and is never reset afterwards, so changes to
	 * the file made later are not reread.
	 */
	private Constants defaultConstants = null;

	/**
	 * Synchronized so that two threads making the first call cannot each build their own
	 * Constants.
	 */
	public synchronized Constants getConstants() throws ConfigurationException {

		if (this.defaultConstants == null) {
			final Path constantsPath = Paths.get(GlobalSettings.getSetting("Constants.Files"));
			this.defaultConstants = new Constants(constantsPath);

			// A missing path or a directory leaves the Constants empty rather than failing, and
			// getValues then answers with empty Values.
			if (constantsPath.toFile().exists() && constantsPath.toFile().isFile()) {
				// The inherited no-argument load returns the entries, and the package-private
				// load(list) then indexes them by name.
				final Collection<AbstractIniSettings.IniSerialized> constants = this.defaultConstants.load();
				this.defaultConstants.load(constants);
			}
		}

		return this.defaultConstants;

	}

	public static class Constants extends AbstractIniSettings {

		public static final String CONSTANTS = "Constants";
		public static final String OVERRIDES = "Overrides";
		public static final String PUBLICATIONS = "Publications";

		/**
		 * Section name to its Values; entries come from load(list) or are created on demand by
		 * getValues.
		 */
		private final Map<String, Values> lookups = new HashMap<>();

		private final Path path;

		Constants(final Path path) {

			this.path = path;
		}

		/**
		 * Every entry must be a Values or the cast throws ClassCastException; when two entries
		 * share a name, the later one replaces the earlier.
		 */
		void load(final Collection<AbstractIniSettings.IniSerialized> list) {

			for (final AbstractIniSettings.IniSerialized iniSerialized : list) {
				final Values entry = (Values) iniSerialized;
				this.lookups.put(entry.getName(), entry);
			}
		}

		/**
		 * computeIfAbsent stores the new empty Values, so repeated calls for the same unknown key
		 * return one object, and that entry then counts in equals.
		 */
		public Values getValues(final String key) {

			return this.lookups.computeIfAbsent(key, k -> {
				return new Values(key);
			});
		}

		@Override
		public boolean equals(final Object another) {

			if (another instanceof Constants) {
				final Constants that = (Constants) another;
				return Objects.equals(this.getPath(), that.getPath())
					&& that.lookupsEqual(this.lookups)
					;
			}

			return false;
		}

		@Override
		public Path getPath() {

			return this.path;
		}

		@Override
		protected BiFunction<String, SubnodeConfiguration, AbstractIniSettings.IniSerialized> getLoader() {
			// Builds a Values named after the section and fills it from that section's subnode.
			return (name, config) -> {
				final Values values = new Values(name);
				values.deserialize(config);
				return values;
			};
		}

		@Override
		protected String getDefaultPrefix() {

			return null;
		}

		boolean lookupsEqual(final Map<String, Values> that) {

			return Objects.equals(this.lookups, that);
		}

	}

	public static class Values implements AbstractIniSettings.IniNamedSerialized {

		/**
		 * Null until deserialize runs, and every reader treats null as empty, so a Values made by
		 * getValues reports contains false, get null or the given default, and no keys.
		 */
		private Map<String, String> lookups = null;

		private final String name;

		public Values(final String name) {

			this.name = name;

		}

		public boolean contains(final String key) {
			return this.lookups == null ? false : this.lookups.containsKey(key);
		}

		public String get(final String key) {

			return this.lookups == null ? null : this.lookups.get(key);
		}

		public String get(final String key, final String defaultValue) {

			return this.lookups == null ? defaultValue : this.lookups.getOrDefault(key, defaultValue);
		}

		public Set<String> getKeys() {

			// Returns a copy, so callers cannot change the table through the returned set.
			return this.lookups == null ? Collections.emptySet() : new HashSet<>(this.lookups.keySet());
		}

		@Override
		public void deserialize(final SubnodeConfiguration config) {

			//read in lookups
			this.lookups = new HashMap<>();
			// A fresh map replaces any earlier one, so calling deserialize twice keeps only the
			// second subnode's keys; each property value is stored as its toString text.
			for (final Iterator<String> iterator = config.getKeys(); iterator.hasNext();) {
				final String lookup = iterator.next();
				final String value = config.getProperty(lookup).toString();
				this.lookups.put(lookup, value);
			}
		}

		@Override
		public void serialize(final SubnodeConfiguration config) {
			// A Values that was never deserialized writes nothing.
			if (this.lookups != null)
				for (final Map.Entry<String, String> lookup : this.lookups.entrySet())
					config.setProperty(lookup.getKey(), lookup.getValue());
		}

		@Override
		public String getName() {

			return this.name;
		}

		@Override
		public boolean equals(final Object another) {

			if (another instanceof Values) {
				final Values that = (Values) another;
				// A null table equals only another null table, so a deserialized Values with no
				// keys differs from a never-loaded one with the same name.
				return Objects.equals(this.getName(), that.getName())
					&& that.lookupsEqual(this.lookups);
			}

			return false;
		}

		boolean lookupsEqual(final Map<String, String> that) {

			return Objects.equals(this.lookups, that);
		}
	}

}
