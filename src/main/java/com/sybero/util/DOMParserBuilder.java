/*
 * Collects parser features and properties in lazily created maps and applies them to a new Xerces
 * DOMParser in build. build first sets fixed defaults: deferred node expansion and namespaces on,
 * DOCTYPE declarations rejected, external entities and external DTD loading off. It turns on
 * schema validation when a no-namespace schema location is registered, then applies caller
 * features, plain properties and finally deferred properties whose values are computed at build
 * time. Every configuration failure surfaces as SecurityException.
 */
package com.sybero.util;

import com.sybero.SybeRo.NaURL;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.apache.xerces.parsers.DOMParser;

public class DOMParserBuilder {

	public static final String NO_NAMESPACE_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	public static DOMParserBuilder create() {
		return new DOMParserBuilder();
	}

	@FunctionalInterface
	static interface Configurator {
		void configure(final DOMParser parser) throws Exception;
	}

	private Map<String, Object> properties = null;
	/**
	 * Properties whose values come from a Callable, invoked once per build call, so the value is
	 * computed when each parser is made rather than when registered.
	 */
	private Map<String, Callable<?>> resolvers = null;
	private Map<String, Boolean> features = null;

	public DOMParserBuilder feature(final String name, final boolean value) {
		if (this.features == null)
			this.features = new HashMap<>();
		this.features.put(name, value);
		return this;
	}

	public DOMParserBuilder property(final String name, final Object value) {
		if (this.properties == null)
			this.properties = new HashMap<>();
		this.properties.put(name, value);
		return this;
	}

	public DOMParserBuilder property(final String name, final Callable<?> value) {
		if (this.resolvers == null)
			this.resolvers = new HashMap<>();
		this.resolvers.put(name, value);
		return this;
	}

	/**
	 * Registers the schema location as a deferred property, so NaURL.resolve(uri) runs at build
	 * time and its failure surfaces from build as SecurityException.
	 */
	public DOMParserBuilder schema(final String uri) {
		return property(NO_NAMESPACE_SCHEMA_LOCATION,
				() -> NaURL.resolve(uri).toString());
	}

	/**
	 * Return a new instance of {@link DOMParser} with appropriate security
	 * settings
	 *
	 * @return the new parser instance
	 * @throws SecurityException
	 *             if security settings or properties cannot be set properly
	 */
	public DOMParser build() throws SecurityException {
		final DOMParser parser = new DOMParser();
		safely(parser, p -> {
			p.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
			p.setFeature("http://xml.org/sax/features/namespaces", true);
			// Validation switches on if the location key is in either map; for example
			// schema("a.xsd") puts it in resolvers, which triggers all three validation features
			// below.
			if (properties != null && properties.containsKey(NO_NAMESPACE_SCHEMA_LOCATION)
					|| resolvers != null && resolvers.containsKey(NO_NAMESPACE_SCHEMA_LOCATION)) {
				p.setFeature("http://apache.org/xml/features/validation/schema", true);
				p.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true);
				p.setFeature("http://xml.org/sax/features/validation", true);
			}
			p.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			p.setFeature("http://xml.org/sax/features/external-general-entities", false);
			p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			p.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		});
		// Caller features are set after the defaults, so one with the same name replaces a default
		// value; order among caller entries follows HashMap iteration and is unspecified.
		Optional.ofNullable(features)
				.ifPresent(m -> m.forEach((k, v) -> safely(parser, p -> p.setFeature(k, v))));
		Optional.ofNullable(properties)
				.ifPresent(m -> m.forEach((k, v) -> safely(parser, p -> p.setProperty(k, v))));
		// Resolvers are applied last, so for a name present in both property maps the computed
		// value is the one the parser keeps.
		Optional.ofNullable(resolvers)
				.ifPresent(m -> m.forEach((k, v) -> safely(parser, p -> p.setProperty(k, v.call()))));
		return parser;
	}

	private static void safely(final DOMParser parser, final Configurator configurator) throws SecurityException {
		try {
			configurator.configure(parser);
		} catch (final Exception ex) {
			throw new SecurityException(ex);
		}
	}

}
