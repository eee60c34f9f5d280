/*
 * Hosts a content panel either as an internal frame on a desktop found from an anchor container
 * or, if the desktop support returns nothing, as a standalone frame, and returns an
 * AppletWindowController for it. The controller forwards title, visibility and bring-to-front
 * calls to whichever frame it holds, and relays that frame's events to listeners registered
 * through addWindowListener. For an internal frame, each InternalFrameEvent is rebuilt as a
 * WindowEvent whose source is the Window containing the anchor; for a standalone frame the
 * original WindowEvent is passed through. dispose closes the frame and detaches the controller and
 * all listeners.
 */
package com.sybero.util;

import com.sybero.shim.ContainerFrame;
import com.sybero.shim.ContentContainer;
import com.sybero.shim.DesktopSupport;
import com.sybero.shim.LifecycleEditor;
import com.sybero.shim.PanelContainer;
import com.sybero.util.logging.LoggingSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class DesktopAppletUtils {

	private DesktopAppletUtils() {
	}

	/**
	 * Supplies named string parameters as a map.
	 */
	public static interface ParameterSupport {
		Map<String, String> getParameters();
	}

	/**
	 * Exactly one of internal and external is non-null, fixed by the constructor chosen, and every
	 * accessor picks its target by testing internal for null.
	 */
	public static class AppletWindowController extends Disposable.DisposableAdapter
			implements InternalFrameListener, WindowListener {

		public static AppletWindowController create(final String name, final PanelContainer content,
				final Component component,
				final Dimension dimension, final String title) {
			// The found container is passed on. A null result fails the non-null check in
			// the overload below.
			return create(name, ComponentUtils.find(component, ContentContainer.class), content,
					dimension, title);
		}

		/**
		 * Sets the content's title value, then asks the desktop support for the anchor to add the
		 * panel; a present result is cast to JInternalFrame, otherwise a new frame is built. A
		 * null content or delegate throws NullPointerException before anything is changed.
		 */
		public static AppletWindowController create(final String name, final ContentContainer delegate,
				final PanelContainer content,
				final Dimension dimension, final String title) {
			Objects.requireNonNull(content,
					new StringBuilder().append("Must provide an instance of ").append(LifecycleEditor.class)
							.append(" as argument 'content'").toString());
			Objects.requireNonNull(delegate,
					new StringBuilder().append("Must provide an instance of ").append(ContentContainer.class)
							.append(" as argument 'delegate'").toString());
			final Container anchor = delegate.getContainer();
			content.setValue("title", title);
			final Optional<?> dt = DesktopSupport.getInstance(anchor).add(name, content, title);
			if (dt.isPresent())
				return new AppletWindowController(anchor, (JInternalFrame) dt.get());
			final JFrame frame = frame(delegate, content, dimension, title);
			return new AppletWindowController(anchor, frame);
		}

		/**
		 * Builds but does not show the frame; the frame's start is deferred to the windowOpened
		 * event, so it runs only once the caller makes the frame visible.
		 */
		static JFrame frame(final ContentContainer delegate, final PanelContainer content, final Dimension dimension,
				final String title) {
			final ContainerFrame frame = new ContainerFrame();
			frame.setTitle(title);
			frame.setSize(dimension);
			frame.setContainer(content);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(final WindowEvent e) {
					// start once the frame has been opened
					frame.start();
				}
			});
			return frame;
		}

		/**
		 * Listeners receive relayed events in registration order; a listener added twice is called
		 * twice, and remove drops only its first occurrence.
		 */
		private final List<WindowListener> listeners = new LinkedList<>();

		/**
		 * Container from which the enclosing Window is looked up each time an internal frame event
		 * is converted.
		 */
		private final Container anchor;
		private final JInternalFrame internal;
		private final JFrame external;

		private AppletWindowController(final Container anchor, final JInternalFrame frame) {
			this.anchor = anchor;
			this.internal = frame;
			this.external = null;
			// The controller listens to its own frame so that frame's events reach the relay
			// methods below.
			this.internal.addInternalFrameListener(this);
		}

		private AppletWindowController(final Container anchor, final JFrame frame) {
			this.anchor = anchor;
			this.internal = null;
			this.external = frame;
			this.external.addWindowListener(this);
		}

		public void setTitle(final String title) {
			if (this.internal == null) {
				this.external.setTitle(title);
			} else {
				this.internal.setTitle(title);
			}
		}

		public String getTitle() {
			return this.internal == null ? this.external.getTitle() : this.internal.getTitle();
		}

		public void setVisible(final boolean visible) {
			if (this.internal == null) {
				this.external.setVisible(visible);
			} else {
				this.internal.setVisible(visible);
			}
		}

		public boolean isVisible() {
			return this.internal == null ? this.external.isVisible() : this.internal.isVisible();
		}

		public boolean isShowing() {
			return this.internal == null ? this.external.isShowing() : this.internal.isShowing();
		}

		public void toFront() {
			if (this.internal == null) {
				this.external.toFront();
			} else {
				this.internal.toFront();
			}
		}

		public void addWindowListener(final WindowListener listener) {
			this.listeners.add(listener);
		}

		public void removeWindowListener(final WindowListener listener) {
			this.listeners.remove(listener);
		}

		@Override
		public void dispose() {
			super.dispose();
			// The internal frame is disposed before this listener is detached, so the closed event
			// it fires is still relayed to listeners, which are cleared only afterwards.
			if (this.internal != null) {
				this.internal.dispose();
				this.internal.removeInternalFrameListener(this);
			}
			if (this.external != null) {
				try {
					// Calls a public no-argument close method by reflection if the frame's class
					// has one; any failure, including its absence, is ignored.
					this.external.getClass().getMethod("close").invoke(this.external);
				} catch (final Exception ex) {
				}
				this.external.removeWindowListener(this);
			}
			this.listeners.clear();
		}

		@Override
		public void internalFrameOpened(final InternalFrameEvent e) {
			// If the anchor is in no Window the event is only logged and dropped, as in every
			// relay method below.
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			// Every converted event carries the ID WINDOW_STATE_CHANGED, with the old and new
			// state fields set to event constants, here WINDOW_CLOSED to WINDOW_OPENED; listeners
			// learn which transition happened from the method that is called.
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED, WindowEvent.WINDOW_CLOSED,
					WindowEvent.WINDOW_OPENED);
			for (final WindowListener l : this.listeners) {
				l.windowOpened(w);
			}
		}

		@Override
		public void internalFrameClosing(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED, WindowEvent.WINDOW_OPENED,
					WindowEvent.WINDOW_CLOSING);
			for (final WindowListener l : this.listeners) {
				l.windowClosing(w);
			}
		}

		@Override
		public void internalFrameClosed(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED,
					WindowEvent.WINDOW_CLOSING,
					WindowEvent.WINDOW_CLOSED);
			for (final WindowListener l : this.listeners) {
				l.windowClosed(w);
			}
		}

		@Override
		public void internalFrameIconified(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			// Iconify and deiconify swap the same pair of constants as old and new state, as do
			// activate and deactivate.
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED,
					WindowEvent.WINDOW_DEICONIFIED,
					WindowEvent.WINDOW_ICONIFIED);
			for (final WindowListener l : this.listeners) {
				l.windowIconified(w);
			}
		}

		@Override
		public void internalFrameDeiconified(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED,
					WindowEvent.WINDOW_ICONIFIED,
					WindowEvent.WINDOW_DEICONIFIED);
			for (final WindowListener l : this.listeners) {
				l.windowDeiconified(w);
			}
		}

		@Override
		public void internalFrameActivated(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED,
					WindowEvent.WINDOW_DEACTIVATED,
					WindowEvent.WINDOW_ACTIVATED);
			for (final WindowListener l : this.listeners) {
				l.windowActivated(w);
			}
		}

		@Override
		public void internalFrameDeactivated(final InternalFrameEvent e) {
			final Window window = ComponentUtils.getWindowForComponent(this.anchor);
			if (window == null) {
				LoggingSupport.getDefault().netdev()
						.warning("Null Window, cannot fire convert InternalFrameEvent -> WindowEvent");
				return;
			}
			final WindowEvent w = new WindowEvent(window, WindowEvent.WINDOW_STATE_CHANGED,
					WindowEvent.WINDOW_ACTIVATED,
					WindowEvent.WINDOW_DEACTIVATED);
			for (final WindowListener l : this.listeners) {
				l.windowDeactivated(w);
			}
		}

		/**
		 * A standalone frame's events are forwarded unchanged, source included, to each listener.
		 */
		@Override
		public void windowOpened(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowOpened(e);
			}
		}

		@Override
		public void windowClosing(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowClosing(e);
			}
		}

		@Override
		public void windowClosed(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowClosed(e);
			}
		}

		@Override
		public void windowIconified(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowIconified(e);
			}
		}

		@Override
		public void windowDeiconified(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowDeiconified(e);
			}
		}

		@Override
		public void windowActivated(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowActivated(e);
			}
		}

		@Override
		public void windowDeactivated(final WindowEvent e) {
			for (final WindowListener l : this.listeners) {
				l.windowDeactivated(e);
			}
		}
	}
}
