/*
 * Holds a timer delay that can be serialized. The no-argument constructor takes its delay from the
 * "General.refreshRate" global setting, and equality and hashing depend on the delay alone.
 */
package com.sybero.desktop.serialization;

import com.sybero.desktop.util.GlobalSettings;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * TimerInfo allows Timer classes to provide
 * information about its operations through serialization. 
 * 
 * 
 */
@Deprecated
public final class TimerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int delay;

	public TimerInfo() {
		// set to default interval
		delay = GlobalSettings.getInteger("General.refreshRate");
	}

	public TimerInfo(int delay) {
		this.delay = delay;
	}

	/**
	 * The refresh-rate setting is assigned first, and then defaultReadObject restores the
	 * serialized fields from the stream.
	 */
	private synchronized void readObject(java.io.ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// Ignore previous versions and set
		// to default interval
		delay = GlobalSettings.getInteger("General.refreshRate");
		stream.defaultReadObject();
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Derived from the delay only, so it matches equals. For example, a delay of 1000 gives 17
		// * 5 + 1000 = 1085.
		hash = 17 * hash + this.getDelay();
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		// A null or non-TimerInfo argument fails the instanceof test and returns false.
		return obj instanceof TimerInfo ? getDelay() == ((TimerInfo) obj).getDelay() : false;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("TimerInfo{");
		b.append("delay=").append(delay);
		b.append('}');
		return b.toString();
	}
}
