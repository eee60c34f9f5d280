/*
 * Attaches one shared Observer to any number of Observable targets and forwards each notification
 * to a replaceable handler. Targets are kept in a set so each one is registered once. dispose
 * detaches all of them and makes any later add call throw. Updates arrive on whatever thread calls
 * notifyObservers, and the enabled flag and handler are plain fields with no synchronization.
 */
package com.sybero.util;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ObserverManager<T extends Observable> implements Disposable {

	public interface UpdateHandler<T extends Observable> {
		public void update(T o, Object arg);
	}

	private UpdateHandler handler = null;
	private boolean enabled = true;
	private boolean disposed = false;
	private Set<T> targets = new HashSet<>();
	/**
	 * A single listener instance is shared by all targets, so remove and dispose can detach it
	 * with deleteObserver.
	 */
	private final Observer parent = new Observer() {

		@Override
		public void update(Observable o, Object arg) {
			updateImpl(o, arg);
		}
	};

	/**
	 * Null targets and targets already held are skipped.
	 */
	public void add(T... t) {
		disposeCheck();
		for (T target : t) {
			if (target != null) {
				if (!targets.contains(target)) {
					targets.add(target);
					target.addObserver(parent);
				}
			}
		}
	}

	/**
	 * Works after dispose too, and calls deleteObserver even for targets that were never added.
	 */
	public void remove(T... t) {
		for (T target : t) {
			if (target != null) {
				targets.remove(target);
				target.deleteObserver(parent);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public UpdateHandler getHandler() {
		return handler;
	}

	public void setHandler(UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void dispose() {
		if (!isDisposed()) {
			disposed = true;
			for (T target : targets) {
				target.deleteObserver(parent);
			}
			targets.clear();
		}
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Passes o to the handler without a type check. If o doesn't match the handler's T, the cast
	 * inside the handler throws ClassCastException. That switches the manager off until
	 * setEnabled(true) is called.
	 */
	@SuppressWarnings("unchecked")
	private void updateImpl(Observable o, Object arg) {
		if (isEnabled()) {

			final UpdateHandler handle = getHandler();
			if (handle != null) {
				try {
					handle.update(o, arg);
				} catch (ClassCastException cce) {
					// We are unsure of what event we are listening to here since generics can introduce subtle bugs.
					// Make sure to log this mishap but disable further errors...
					final Method[] meths = handle.getClass().getDeclaredMethods();
					System.err.println(
						"Disabling handler. " + o.getClass().toString() + " does not match the erasure of:\n"
						+ meths[0] + " class (" + handle.getClass() + ")"
					);

					setEnabled(false);
					cce.printStackTrace(System.err);
					System.err.flush();
				}
			}
		}
	}

	private void disposeCheck() {
		if (isDisposed()) throw new IllegalStateException(getClass().getSimpleName() + " is disposed");
	}
}
