package com.sybero.desktop.alarms.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A wrapper for LimitUIs that has a name.
 *
 */
public interface LimitUISupplier extends Supplier<LimitUI>, Consumer<LimitUI> {

	/**
	 * Name carried alongside the LimitUI this object supplies and consumes.
	 */
	public String getName();

}
