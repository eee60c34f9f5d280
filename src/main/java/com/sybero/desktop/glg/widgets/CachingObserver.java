/*
 * Keeps a copy of the values of chosen named resources of a widget and can write it back. For each
 * name the widget from the supplier is asked for that resource, and the action runs while that
 * resource is suspended; a null widget or a missing resource is skipped, and a PropertyIOException
 * is ignored. cache stores each current value under a side key, and restore writes it back to the
 * record. Once attached, a "propertyReload" notification re-caches, except while suspend is
 * running its actions.
 */
package com.sybero.desktop.glg.widgets;

import com.sybero.config2.properties.Property;
import com.sybero.desktop.config.GlgPropertyInfo;
import com.sybero.desktop.util.DesktopUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

public class CachingObserver implements Observer {

	public CachingObserver(Supplier<AbstractWidgetComponent> source, String... propertyNames) {
		super();
		this.names.addAll(Arrays.asList(propertyNames));
		this.source = source;
	}

	@Override
	public void update(Observable o, Object arg) {
		// While suspend runs its actions, reload notifications do not overwrite the cached values.
		if (!this.formatting && "propertyReload".equals(arg)) {
			cache();
		}
	}

	public void suspend(Runnable... items) {
		try {
			this.formatting = true;
			for (Runnable item : items) {
				item.run();
			}
		} finally {
			this.formatting = false;
		}
	}

	public void attach() {
		conditionally((info) -> info.addObserver(this));
	}

	public void detach() {
		conditionally((info) -> info.deleteObserver(this));
	}

	public void cache() {
		conditionally((info) -> info.setValue(CACHE, info.get()));
	}

	public void restore() {
		conditionally((info) -> {
			Object value = info.getValue(CACHE);
			// A resource with nothing cached gets an empty string.
			info.getRecord().setValue(value == null ? "" : value.toString());
		});
	}

	public void clear(String name) {
		conditionally((info) -> {
			// Matches by suffix, so clear("Value") empties every tracked resource whose name ends
			// in "Value".
			if (info.getName().endsWith(name)) {
				info.getRecord().setValue("");
			}
		});
	}

	private void conditionally(ConsumerEx<GlgPropertyInfo> consumer) {
		Optional.ofNullable(this.source.get()).ifPresent((w) -> {
			for (String name : this.names) {
				conditionally(w, name, consumer);
			}
		});
	}

	private static void conditionally(AbstractWidgetComponent widget, String name, ConsumerEx<GlgPropertyInfo> consumer) {
		widget.resource(name).ifPresent((info) -> {
			// try-with-resources ends the suspension even when the action throws.
			try (DesktopUtils.SafeCloseable closeable = info.suspend()) {
				consumer.accept(info);
			} catch (Property.PropertyIOException ignored) {
			}
		});
	}

	@FunctionalInterface
	private interface ConsumerEx<T> {
		void accept(T t) throws Property.PropertyIOException;
	}

	/**
	 * Side key on each resource under which the cached value is stored.
	 */
	private final String CACHE = "cachedValue";

	private final Set<String> names = new HashSet<>();
	private boolean formatting = false;

	private final Supplier<AbstractWidgetComponent> source;


}
