/*
 * StatusProperty mirrors one status value held in a StatusCache. It listens on the cache under the
 * descriptor's id, and each cache change or property event reruns recompute. recompute reads the
 * cache and falls back to the shared None value when there is no cache, the property is disposed,
 * or the cache returns null. StatusEditor draws that value with a StatusRenderer, observes the
 * property to redraw, and resets the value on a double click. ApplicableStatusEditor hides itself
 * while the value is None, and OverriddenStatusProperty returns an override value while
 * isOverridden is true.
 */
package com.sybero.config2.properties;

import com.sybero.RemotingException;
import com.sybero.config2.properties.editors.SafeReadonlyEditor;
import com.sybero.config2.status.AbstractStatusValue;
import com.sybero.config2.status.Indicator;
import com.sybero.config2.status.StatusCache;
import com.sybero.config2.status.StatusItem;
import com.sybero.config2.status.StatusItemDescriptor;
import com.sybero.config2.status.StatusRenderer;
import com.sybero.config2.status.StatusValue;
import com.sybero.config2.status.UnitsLookup;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.Format;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Property whose value is the {@link StatusValue} read from a {@link StatusCache}
 *  <br>
 * @see   StatusCache
 * @see	  StatusEditor
 */
public class StatusProperty extends AbstractCompositeProperty implements 
		GenericPropertyInfo<StatusValue>, PropertyChangeListener
{
	/**
	 * Default constructor
	 *  <br>
	 * @param name		base name of the property
	 * @param cache		collection of {@link StatusValue} these indices where the first index is the id of the status value
	 * @param descriptor	describes the status value received from the cache
	 * @param logger	used for logging errors
	 */
	public StatusProperty(String name, StatusCache cache, StatusItemDescriptor descriptor, Logger logger) {
		// The descriptor check comes after super because a constructor must call super first, but
		// it must still come before setCache, which reads the descriptor.
		super(name,logger);
		
		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor cannot be null");
		}
		this.descriptor = descriptor;

		// setCache reads getDescriptor().getId(), so it must follow the assignment of descriptor;
		// with a non-null cache it subscribes and loads the first value.
		setCache(cache);
		// The editor builder hint makes property editors for this property instances of
		// StatusEditor.
		setValue("hintPropertyEditorBuilder", new PropertyEditor.DefaultEditorBuilder(StatusEditor.class));
	}

	public StatusProperty(StatusCache cache, StatusItemDescriptor descriptor, Logger logger) {
		this(descriptor.getDisplayName(), cache, descriptor, logger);
	}

	/**
	 * No cache listener exists until setCache is called, and until then recompute yields None.
	 */
	public StatusProperty(String name, StatusItemDescriptor descriptor, Logger logger) {
		super(name,logger);
		
		if (descriptor == null) {
			throw new IllegalArgumentException("descriptor cannot be null");
		}
		this.descriptor = descriptor;

		setValue("hintPropertyEditorBuilder", new PropertyEditor.DefaultEditorBuilder(StatusEditor.class));
	}

	public StatusProperty(StatusItemDescriptor descriptor, Logger logger) {
		this(descriptor.getDisplayName(), descriptor, logger);
	}
	
	public StatusItemDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Detaches the property from its cache and deletes it
	 */
	@Override
	public synchronized void dispose() {
		// Detaching first, while the property is not yet disposed, removes the cache listener,
		// clears the cache field and sends a propertyValue notification.
		setCache(null) ;
		super.delete() ;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event's own old and new values are ignored; the status is read afresh from the
		// cache.
		setPropertyValue(recompute(), "propertyValue");
	}
	
	@Override
	public void update(Observable o, Object arg) {
		// Observable notifications that are not property events do not trigger a refresh.
		if (Property.isPropertyEvent(arg)) {
			setPropertyValue(recompute(), "propertyValue");
		}
	}
	
	public StatusCache getCache() {
		return cache;
	}
	
	public void setCache(StatusCache cache) {
		// The same key is used to unsubscribe from the old cache and to subscribe to the new one.
		String key = getDescriptor().getId();
		// The old listener is removed even when the property is already disposed.
		if (this.cache != null) {
			this.cache.removePropertyChangeListener(key,this);
		}
		// Once disposed, the cache field is left unchanged and no value is recomputed.
		if (!isDisposed()) {
			this.cache = cache;
			if (this.cache != null) {
				this.cache.addPropertyChangeListener(key, this);
				setPropertyValue(recompute(), "propertyValue");
			} else {
				// With no cache the stored value is not replaced; listeners are only told to
				// re-read it.
				sendNotification("propertyValue");
			}
		}
	}
	
	public boolean isResetSupported() throws PropertyIOException {
		StatusValue value = get();
		// Returns false for a null value or for a value that does not support reset.
		return value != null && value.isResetSupported();
	}
	
	public void reset() throws PropertyIOException, RemotingException {
		// Reset goes to whatever get returns, which in OverriddenStatusProperty can be the
		// override rather than the cache value.
		if (!isDisposed()) {
			StatusValue value = get();
			if (value != null) {
				value.reset();
			}
		}
	}
	
	/**
	 * Never returns null: no cache or disposed gives None, and a null from cache.getStatus also
	 * becomes None.
	 */
	protected StatusValue recompute() {
		StatusValue newValue = (isDisposed() || cache == null)
			?	None : cache.getStatus(descriptor);
		return (newValue == null) ?	None : newValue;
	}
	
	@Override
	protected void setPropertyValue(Object newValue, Object source) {
		// Writes on a disposed property are dropped, and a PropertyIOException from the superclass
		// is swallowed so cache callbacks do not throw.
		if (!isDisposed()) {

			try {
				super.setPropertyValue(newValue, source);
			} catch (PropertyIOException e) {
				// ignored
			}
		}
	}
	
	@Override
	protected Object recompute(Observable caller, Object arg) {
		return recompute();
	}
	
	@Override
	protected Object getDefaultPropertyValue() {
		return None;
	}
		
	@Override
	public StatusValue get() throws PropertyIOException {
		return (StatusValue) getPropertyValue();
	}
		
	@Override
	public void set(StatusValue newValue) throws PropertyIOException {
		// A value set here lasts only until the next cache change, which replaces it with
		// recompute().
		setPropertyValue(newValue, "propertyValue");
	}
	
	@Override
	protected final void restoreDefaultImpl() {
		super.restoreDefaultImpl();
	}
	
	@Override
	public final boolean isValid() throws PropertyIOException {
		// Returning true means we'll always attempt to
		// propagate changes.
		return true;
	}
	
	@Override
	public final boolean isModified() {
		// See discussion for isValid
		return false;
	}

	@Override
	public final boolean isDefaultSupported() {
		return false;
	}

	public String getUnits() {
		return units;
	}
	
	public void setUnits(String units) {
		// A null argument is ignored, so units is never null; StatusEditor's UnitsLookup reads it.
		if (units != null) {
			this.units = units;
		}
	}

	/**
	 * NoStatus is a fixed indicator status with a white colour and "n/a" text; its shared instance
	 * None is compared by identity in ApplicableStatusEditor.
	 */
	public static class NoStatus extends AbstractStatusValue.StaticStatus<Indicator> {
		private static final Indicator ind = new Indicator(Color.white, "n/a");

		public NoStatus() {
			super("No Status", ind, com.sybero.config2.status.Type.Indicator);
		}
		
	}
	
	/**
	 * A PropertyEditor used with the {@link StatusRenderer} for both the
	 * label and the value of a {@link StatusProperty} 
	 */
	public static class StatusEditor implements PropertyEditor<StatusProperty>{
		/**
		 * Units come from whichever property the editor currently shows, and are empty when none
		 * is set.
		 */
		private final UnitsLookup lookup = new UnitsLookup() {
			@Override
			public String getUnits(StatusItem source) {
				return (property == null) ? "" : property.getUnits();
			}
		};
		private final StatusRenderer renderer = new StatusRenderer(lookup,20) {
			private final Border border = SafeReadonlyEditor.getDefaultBorder();

			@Override
			protected void padBorder() {
			}

			@Override
			public Format getFormat(StatusValue data) {
				// The cache entry keyed by the status id is used as the display format when
				// present; otherwise the renderer's own format applies.
				Format format = null;
				StatusProperty prop = property;
				if (prop != null && data != null) {
					StatusCache cache = prop.getCache();
					if (cache != null) {
						format = (Format) cache.getValue(data.getId());
					}
				}
				return (format != null) ? format : super.getFormat(data);
			}

			@Override
			public void update(StatusValue data) {
				super.update(data);
				StatusProperty p = property;
				// The border is chosen again on every update: the property's HINT_BORDER value if
				// set, else the default border captured when the renderer was built.
				Border b = (p == null) ? null : (Border) p.getValue(HINT_BORDER);
				this.setBorder((b != null) ? b : border);
			}				
		};
		private StatusProperty property = null;
		private final PropertyLabel label = new PropertyLabel();
		
		public StatusEditor() {
			// The default font is the look-and-feel's table font.
			this(UIManager.getFont("Table.font"));
		}
		
		public StatusEditor(Font font) {
			renderer.setAwtAware(true);
			renderer.setFont(font);
			renderer.setBorder(SafeReadonlyEditor.getDefaultBorder());
			renderer.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// A double click resets the value only when the renderer reports reset
					// support; any failure is logged at SEVERE through the property's logger
					// instead of being thrown.
					if (e.getClickCount() == 2 && renderer.isResetSupported()) {
						StatusProperty p = getProperty();
						try {
							p.reset();
						}
						catch (Exception err) {
						   p.getLogger().log(Level.SEVERE,err.getLocalizedMessage(),err);
						}
					}
				}
			});
		}
		
		public void stopEditing() {
		}
		
		public void setProperty(StatusProperty property) {
			try {
				// The old property is unobserved before the swap so that its changes no longer
				// redraw this editor.
				if (this.property != null) {
					this.property.deleteObserver(this);
				}
				
				this.property = property;
				label.setProperty(this.property);
				// The label and renderer are refreshed before observing the new property, so the
				// first view does not wait for a notification.
				updateEditor();
				
				if (this.property != null) {
					this.property.addObserver(this);
				}
			} catch (ClassCastException err) {
				throw new IllegalArgumentException(this.getClass()+" cannot edit property type "+property.getClass());
			}

		}
		
		public StatusProperty getProperty() {
			return property;
		}
		
		public JComponent getPropertyEditor() {
			return renderer;
		}

		public JComponent getPropertyLabel() {
			return label;
		}
				
		/**
		 * Any notification from the observed property redraws the editor, whatever its argument.
		 */
		public void update(Observable o, Object arg) {
			updateEditor();
		}
		
		/**
		 * A null property draws None; if reading fails, the renderer keeps its previous value.
		 */
		protected void updateEditor() {
			StatusProperty p = getProperty();
			try {
				if (p == null) {
					renderer.update(None);
				} else {
					renderer.update(p.get());
				}
			} catch (PropertyIOException err) {
				// TODO: log?
			}
		}
	}
	
	public static class ApplicableStatusEditor extends StatusEditor {
		public ApplicableStatusEditor() {
			super();
		}
		
		public ApplicableStatusEditor(Font font) {
			super(font);
		}
		
		/**
		 * After the normal redraw, label and editor are shown only for a real value: a null value,
		 * or the very None instance, hides both (for example a property with no cache).
		 */
		@Override
		protected void updateEditor() {
			super.updateEditor();
			StatusProperty prop = getProperty();
			StatusValue value = null;
			try {
				value = (prop == null) ? null : prop.get();
				boolean applicable = (value != null) && (value != None);
				getPropertyLabel().setVisible(applicable);
				getPropertyEditor().setVisible(applicable);
			} catch (PropertyIOException err) {
				// TODO: log?
			}
			
		}
	}
	
	/**
	 * Status Property that provides support for an override. While {@link #isOverridden()}
	 * is true the override value is returned in place of the cache status value.
	 */
	abstract static public class OverriddenStatusProperty extends StatusProperty {
		
		/**
		 * Starts as a fixed text status "- - -" and can be replaced through setOverride.
		 */
		private StatusValue override;
		
		public OverriddenStatusProperty(String name, StatusCache cache, StatusItemDescriptor descriptor, Logger logger) {
			super(name, cache, descriptor, logger);
			
			override = new AbstractStatusValue.StaticStatus<String>("Status","- - -",com.sybero.config2.status.Type.Text);
		}
		
		public OverriddenStatusProperty(StatusCache cache, StatusItemDescriptor descriptor, Logger logger) {
			super(cache, descriptor, logger);
			override = new AbstractStatusValue.StaticStatus<String>("Status","- - -",com.sybero.config2.status.Type.Text);
		}
		
		public abstract boolean isOverridden();
		
		public StatusValue getOverride() {
			return override;
		}
		
		public void setOverride(StatusValue override) {
			this.override = override;
		}
		
		@Override
		public StatusValue get() throws PropertyIOException {
			// The cache value is still stored underneath while overridden, so it is returned again
			// as soon as isOverridden turns false.
			return (isOverridden()) ? getOverride() : super.get();
		}
		
	}
	
	/**
	 * Property value key that StatusEditor's renderer reads for a custom border.
	 */
	public static final String HINT_BORDER = "hintBorder";
	
	/**
	 * Its id is the cache listener key, and the whole descriptor is passed to cache.getStatus.
	 */
	protected final StatusItemDescriptor descriptor; // TODO: abstract this into interface supporting RenderableStatusValue
	private String units = "";		// TODO: get rid of this and put in the DefaultRenderableStatusValue
	/**
	 * Null means the property is detached and shows None.
	 */
	private StatusCache cache = null;
	
	// A single shared instance represents the absence of a status
	public static final NoStatus None = new NoStatus(); 
}
