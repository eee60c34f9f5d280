/*
 * Turns raw owner/user text, one entry per line, into an Owner kind or a list of readable names.
 * clean normalizes each line: it lowercases, drops a leading slash and the device/ or dispatch/
 * text, then formats through NaUNC. parseUsers prefers a name from the optional NaUNC provider.
 * Failing that, it labels mux and demux entries as ComTunnel source or destination.
 */
package com.sybero.util;

import com.sybero.net.IPAddressUtil;
import com.sybero.unc.NaUNC;

import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;

public final class OwnerUsersParser {

	/**
	 * Each kind pairs a page path with a cookie prefix. Unknown has empty values, so its url is
	 * empty.
	 */
	public static enum Owner {
			Mux("mux.html", "mux"),
			Demux("demux.html", "demux"),
			Unknown("", "");

		private final String page;
		private final String cookiePrefix;

		Owner(String page, String cookiePrefix) {
			this.page = page;
			this.cookiePrefix = cookiePrefix;
		}

		public String getPage() {
			return page;
		}

		public String getCookiePrefix() {
			return cookiePrefix;
		}

		/**
		 * Builds a http url based on the given ipAddress and the {@link #getPage()}
		 */
		public Optional<String> url(String ipAddress) {
			return getPage().isEmpty() ? Optional.empty() : Optional.of("http://" + IPAddressUtil.escape(ipAddress) + "/" + getPage());
		}

	}

	public static Owner parse(final String value) {
		Owner owner = Owner.Unknown;

		// Text with more than one non-empty line counts as several users and gives Unknown. So
		// does a split with fewer than two parts.
		if (value != null && !isMultiUser(value)) {
			final String[] splt = UncUtil.split(clean(value));
			if (splt.length > 1) {
				switch (splt[0]) {
					case "mux":
						owner = Owner.Mux;
						break;
					case "demux":
					case "p_demux":
						owner = Owner.Demux;
						break;
				}
			}
		}

		return owner;
	}

	public static boolean isMultiUser(final String val) {
		return val.trim().split("\n").length > 1;
	}

	public static LinkedList<String> parseUsers(final String rawUsers, Optional<NaUNC.Provider> provider) {
		final String[] splt = rawUsers.trim().split("\n");

		final LinkedList<String> buffer = new LinkedList<>();

		final NaUNC.NaUNCFriendlyFormat fmt = new NaUNC.NaUNCFriendlyFormat();

		for (int i = 0; i < splt.length; ++i) {
			String str = clean(splt[i]);

			// First try and use the components
			boolean hit = false;
			if (provider.isPresent()) {
				NaUNC.Provider prov = provider.get();
				NaUNC unc = prov.lookup(str);
				if (unc != null) {
					fmt.setProvider(prov);
					String val = fmt.format(unc);
					// A provider result identical to the cleaned text counts as a miss, so the
					// guess below still runs.
					if (!Objects.equals(val, str)) {
						hit = true;
						str = val;
					}
				}
			}

			// If we could not lookup use a guess at the unc value.
			if (!hit) {
				// mux / demux
				final String[] split = UncUtil.split(str);
				// With first part "demux" and second part "3", the entry becomes "ComTunnel
				// Destination 3". Any other first part keeps the cleaned text.
				if (split.length > 1) {
					String st = split[1];

					switch (split[0]) {
						case "mux":
							str = "ComTunnel Source " + st;
							break;
						case "demux":
						case "p_demux":
							str = "ComTunnel Destination " + st;
							break;
					}
				}
			}

			// Blank entries are dropped, so the list can be shorter than the number of lines.
			if (!ComponentUtils.isBlank(str)) buffer.add(str);
		}

		return buffer;
	}

	private static String clean(final String str) {
		String in = UncUtil.cleanUnc(str).toLowerCase();

		if (in.startsWith("/") && in.length() > 1) in = in.
			substring(1);

		// Kick off the prefix.
		if (in.startsWith("device/")) in = in.replace("device/", "");
		// replace strips every occurrence of the text, not only the leading one. device/ is
		// checked first, so "device/dispatch/x" loses both and becomes "x" before formatting.
		if (in.startsWith("dispatch/")) in = in.replace("dispatch/", "");

		return NaUNC.format(in);
	}

	private OwnerUsersParser() { ; }
}
