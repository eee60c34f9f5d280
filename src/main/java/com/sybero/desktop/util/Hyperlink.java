/*
 * Holds a link target and display name, with an optional tooltip, icon and a lazily created map of
 * hints. Instances sort by link and then name, serialize to a JSON object of those two fields
 * (which toString also returns), and can rewrite their link to suit a given server.
 */
package com.sybero.desktop.util;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.ServerVersion;
import com.sybero.desktop.net.UrlUtils;

import jakarta.json.JsonValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;

public class Hyperlink implements ConfigurationUtilities.Hintable, Comparable<Hyperlink>, JsonSupplier {

	private String link = "";
	private String name = "";
	private String tooltip = null;
	private Icon icon = null;
	private Map<String, Object> hints = null;

	public Hyperlink() {
		// Empty
	}

	public Hyperlink(final String link, final String name) {
		this.link = link;
		this.name = name;
	}

	public Hyperlink(final String link, final String name, final String tooltip, final Icon icon) {
		this.link = link;
		this.name = name;
		this.tooltip = tooltip;
		this.icon = icon;
	}

	@Override
	public synchronized void setValue(final String key, final Object value) {
		// The hint map is created only when a non-null value is first stored, so nulls set before
		// that are dropped, while later nulls are stored as entries.
		if (hints == null && value != null) {
			hints = new HashMap<>();
		}
		if (hints != null) {
			hints.put(key, value);
		}
	}

	@Override
	public synchronized Object getValue(final String key) {
		return hints == null ? null : hints.get(key);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T getValue(final String key, final T defaultValue) {
		final Object value = getValue(key);
		// The cast is unchecked, so a stored value of the wrong type fails only where the caller
		// uses it.
		return value == null ? defaultValue : (T)value;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(final Icon icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(final String tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public int compareTo(final Hyperlink that) {
		// Both link and name must be non-null here, or the comparison throws.
		int result = this.getLink().compareTo(that.getLink());
		if (result == 0) {
			result = this.getName().compareTo(that.getName());
		}
		return result;
	}

	public void reconfigureLink(final GenesisServer server) {
		final ServerVersion serverVersion = server.getVersion();
		String link = getLink();
		if (link == null) {
			return;
		}
		// On server version 8 or later the link is lowercased and trimmed, but stored back only if
		// the parser does not report it as stripped; the http check below uses the normalized form
		// either way.
		if (serverVersion.compareTo(ServerVersion.of(8)) >= 0) {
			link = link.toLowerCase().trim();

			if (!RegistrylLinkParser.isStripped(link, true)) {
				setLink(link);
			}
		}
		if (link.startsWith("http")) {
			try {
				final URL serverUrl = server.getBaseURL();
				final URL linkUrl = UrlUtils.create().spec(link).url();
				// A link whose protocol differs from the server's base URL is rebuilt against the
				// server; a malformed link stays unchanged.
				if (!Objects.equals(serverUrl.getProtocol(), linkUrl.getProtocol())) {
					setLink(UrlUtils.create().spec(link).url(server).toString());
				}
			} catch (final MalformedURLException e) {
				// Keep it as is;
			}
		}
	}

	@Override
	public JsonValue getJsonValue() {
		return JsonUtils.createObjectBuilder()
			.add("link", getLink())
			.add("name", getName())
			.build();
	}

	@Override
	public String toString() {
		return getJsonValue().toString();
	}
}
