/*
 * Lets an NaUNCManager take its UNC list from JSON pushed by a desktop listener instead of from a
 * remote system. connect() registers the inner Interceptor with DesktopSupport for the host and
 * installs a dynamic NA_System proxy as the stub. The proxy's GetUNCList reads a list that the
 * Interceptor replaces under a lock each time JSON arrives, after which the manager's refresh()
 * runs. Updates only arrive after connect() has registered the listener, and dispose() unregisters
 * it. Every property change overload hands the superclass firing to
 * AppletUtilities.scheduleSwingWork instead of notifying listeners directly.
 */
package com.sybero.shim;

import com.sybero.CORBA.NA_CONTROL.NA_System;
import com.sybero.CORBA.NA_CONTROL.NA_SystemPackage.NA_UNC;
import com.sybero.unc.UncSerializer;
import com.sybero.unc.beans.NaUNCManager;
import com.sybero.util.AppletUtilities;
import com.sybero.util.Disposable;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonReader;

import java.beans.PropertyChangeEvent;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

public class NaUNCManagerEx extends NaUNCManager implements Disposable {

	private final Interceptor interceptor;
	private final String hostname;
	private boolean disposed = false;

	public NaUNCManagerEx(final String hostname) {
		this.hostname = hostname;
		this.interceptor = new Interceptor();
	}

	/**
	 * Returns true only when the proxy was built, and installs it as the stub only then. Later
	 * calls reuse the same proxy, because the Interceptor configures itself once.
	 */
	public boolean connect() {
		NA_System _stub = interceptor.connect();
		if (_stub != null) {
			setStub(_stub);
		}
		return (_stub != null);
	}

	@Override
	public void dispose() {
		interceptor.disconnect();
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * The event is captured in a lambda and fired later through scheduleSwingWork, so listeners
	 * may run after this method has returned.
	 */
	@Override
	public void firePropertyChange(final PropertyChangeEvent event) {
		AppletUtilities.scheduleSwingWork(() -> {
			super.firePropertyChange(event);
		});
	}

	@Override
	public void firePropertyChange(final String propertyName, final int oldVal, final int newVal) {
		AppletUtilities.scheduleSwingWork(() -> {
			super.firePropertyChange(propertyName, oldVal, newVal);
		});
	}

	@Override
	public void firePropertyChange(final String propertyName, final boolean oldVal, final boolean newVal) {
		AppletUtilities.scheduleSwingWork(() -> {
			super.firePropertyChange(propertyName, oldVal, newVal);
		});
	}

	@Override
	public void firePropertyChange(final String propertyName, final Object oldVal, final Object newVal) {
		AppletUtilities.scheduleSwingWork(() -> {
			super.firePropertyChange(propertyName, oldVal, newVal);
		});
	}

	class Interceptor implements Consumer<String> {
		/**
		 * The zero-length array is both the reply before any update and the type template for
		 * toArray, which then always allocates a fresh array of the list's size.
		 */
		private final NA_UNC[] EMPTY = {};
		private final Object lazyLock = new Object();
		private ArrayList<NA_UNC> uncList = null;
		/**
		 * Set before registration is attempted, so a failed registration is never retried;
		 * proxyInstance then stays null and connect() keeps returning null.
		 */
		private boolean configured = false;
		private NA_System proxyInstance = null;

		public NA_System connect() {
			if (!configured) {
				configured = true;
				try {
					DesktopSupport.getInstance().addUncListener(hostname, this);

					// Answers only GetUNCList and the Object methods. equals is false even against
					// the proxy itself and hashCode is always -1; any other NA_System call throws
					// UnsupportedOperationException.
					InvocationHandler handler = (p, m, a) -> {
						switch (m.getName()) {
							case "GetUNCList": {
								synchronized (lazyLock) {
									// The copy is made under the same lock the updater holds, so
									// callers get a consistent snapshot they can keep.
									return ((uncList == null) ? EMPTY : uncList.toArray(EMPTY));
								}
							}
							case "finalize":
								return null;
							case "equals":
								return Boolean.FALSE;
							case "hashCode":
								return Integer.valueOf(-1);
							case "toString":
								return "Proxy NA_System for " + hostname;
						}

						throw new UnsupportedOperationException("method " + m.getName() + " not supported in this proxy");
					};

					proxyInstance =
					    (NA_System)Proxy.newProxyInstance(Interceptor.class.getClassLoader(), new Class[] {NA_System.class}, handler);
				} catch (ReflectiveOperationException t) {
				}
			}
			return proxyInstance;
		}

		public void disconnect() {
			// Unregisters only if connect() ran; a reflective failure during removal is swallowed.
			if (configured) {
				// remove ourself from the listener registry
				try {
					DesktopSupport.getInstance().removeUncListener(hostname, this);
				} catch (ReflectiveOperationException t) {
				}
			}
		}

		public boolean isEnabled() {
			return (proxyInstance != null);
		}

		@Override
		public void accept(final String json) {
			// A null message is ignored. A parse or conversion failure keeps the previous list and
			// skips refresh.
			if (json != null) {
				try {
					final JsonReader reader = Json.createReader(new StringReader(json));
					final JsonArray list = reader.readArray();
					final Collection<NA_UNC> newuncList = UncSerializer.toNA_UNCCollection(list);

					synchronized (lazyLock) {
						uncList = new ArrayList<NA_UNC>(newuncList);
					}
					// Runs outside the lock, so a refresh that calls GetUNCList through the proxy
					// does not hold lazyLock while it works.
					refresh();
				} catch (NaSystemException | RuntimeException t) {}
			}
		}
	}
}
