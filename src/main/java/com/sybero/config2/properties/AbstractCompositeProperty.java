package com.sybero.config2.properties;

import com.sybero.util.ComponentUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

/** Base property implementation that represents a virtual
 * property that derives its value from other properties.
 *  */

public abstract class AbstractCompositeProperty extends Property
	implements Observer, GenericPropertyUtils.Reloadable {

	/**
	 * Value key; when it is set to TRUE, every read of the property value recomputes it from the
	 * components.
	 */
	public static final String HINT_READ_THROUGH = "hintReadThrough";

	/** A set of properties that are components
	 * within this composite property.
	 */
	private final HashSet<PropertyInfo> componentProperties = new LinkedHashSet<>();
	private Object value = null;
	/** The syncing flag. */
	private final AtomicBoolean syncing = new AtomicBoolean(false);
	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param logger The logger for this composite property.
	 */
	public AbstractCompositeProperty(final String name, final Logger logger) {
		super(name, logger);
	}

	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param children The components of this composite property.
	 * @param logger The logger for this composite property.
	 */
	public AbstractCompositeProperty(final String name, final PropertyInfo[] children, final Logger logger) {
		// A component listed twice is added and observed only once.
		this(name, logger);
		for (PropertyInfo child : children) {
			if (this.componentProperties.add(child)) {child.addObserver(this);}
		}
	}

	/** Adds the specified component to the component set of this composite property
	 * and registers this as an observer to the added component
	 * iff the {@code child} is not in the set of components already.
	 * @param child A component that contributes to the value
	 * of this composite property or {@code null}.
	 */
	public synchronized void addComponent(PropertyInfo child) {
		if ((child != null) && (this.componentProperties.add(child))) {child.addObserver(this);}
	}

	/** Adds the specified collection of components
	 * to the component set of this composite property
	 * and registers this as an observer to the added component
	 * iff the added component is not in the set of components already.
	 * The added components, typically, contributes to the value
	 * of this composite property.
	 * @param children The components to add.
	 */
	public synchronized void addComponents(PropertyInfo[] children) {
		for (PropertyInfo child : children) {this.addComponent(child);}
	}

	/** Removes the specified child from the component set of this composite property
	 * and unregisters this as an observer from the removed component.
	 * @param child The child to be removed or {@code null}.
	 */
	public synchronized void removeComponent(PropertyInfo child) {
		if ((child != null) && (this.componentProperties.remove(child))) {child.deleteObserver(this);}
	}

	/** Removes the specified collection of components
	 * from the component set of this composite property
	 * and unregisters this as an observer from the removed component
	 * iff the {@code child} is in the set of components.
	 * @param children The components to remove.
	 */
	public synchronized void removeComponents(PropertyInfo[] children) {
		for (PropertyInfo child : children) {this.removeComponent(child);}
	}

	/** Retreives the components of this composite property.
	 * @return The collection of components.
	 */
	public synchronized Collection getComponents() {
		// Returns a shallow copy, so callers can iterate or modify it without touching the live
		// component set.
		return (Collection)this.componentProperties.clone();
	}

	/** Does nothing. */
	@Override public void delete() {/*empty body*/}

	public PropertyStore getPropertyStore() {
		throw new IllegalStateException("This property type does not support remote storage");
	}

	public String getRegistryLeaf() {
		throw new IllegalStateException("This property type does not support remote storage");
	}

	/**
	 * Recomputes as if a reload event had arrived from this property itself.
	 */
	@Override public void reload() {update(this, "propertyReload");}

	/**
	 * The flag stops a second sync from starting while one is running, on this or another thread;
	 * that call returns without doing anything. The flag is cleared in finally, so a failing
	 * update cannot leave syncing stuck at true.
	 */
	public void sync() {
		if (this.syncing.compareAndSet(false, true)) {
			try {try (ComponentUtils.VoidClose notusedcloseable = DuplicatesFilter.suspend(this)) {
				update(this, "PROPERTY_FORCE_SYNC");
			}}
			finally {this.syncing.set(false);}
		}
	}

	/**
	 * Recomputes on each property event from a component or from this property. A changed value is
	 * published with the incoming event. An unchanged value is published again only when the
	 * duplicates filter is not filtering. A null result only forwards reload and commit events.
	 * I/O errors are logged and never reach the notifying component.
	 */
	@Override public void update(Observable o, Object arg) {
		if (isPropertyEvent(arg)) {
			try {
				Object newValue = recompute(o, arg);
				final DuplicatesFilter filter = getFilter();
				if (newValue != null) {
					if (! Objects.equals(newValue, this.value)) {setPropertyValue(newValue, arg);}
					else if (! filter.isFiltered()) {
						// An unchanged value arriving as "propertyValue" is sent on as
						// "propertyReload".
						setPropertyValue(newValue, (Objects.equals("propertyValue", arg)) ? "propertyReload" : arg);
					}
				}
				else if (("propertyReload".equals(arg)) || ("propertyCommit".equals(arg))) {
					sendNotification(arg);
				}
			}
			catch (PropertyIOException x) {getLogger().severe(x.getLocalizedMessage());}
		}
	}

	protected abstract Object recompute(Observable o, Object arg) throws PropertyIOException;

	/**
	 * A composite with no value yet counts as valid without consulting the base check.
	 */
	@Override public boolean isValid() throws PropertyIOException {
		return (this.value == null) || super.isValid();
	}

	/** Does nothing - a placeholder. */
	@Override protected void restoreDefaultImpl() {/*empty body*/}

	@Override public synchronized void dispose() {
		// Components are unregistered and removed through the iterator, so no component is left
		// notifying a disposed composite.
		super.dispose();
		Iterator iterator = this.componentProperties.iterator();
		while (iterator.hasNext()) {
			PropertyInfo child = (PropertyInfo)iterator.next();
			child.deleteObserver(this);
			iterator.remove();
		}
	}

	protected void setPropertyValue(Object newValue, Object property) throws PropertyValidationException,
		PropertyIOException {
		// Validation comes first. If it throws, the stored value stays as it was and no
		// notification is sent.
		validatePropertyValue(newValue);
		this.value = newValue;
		sendNotification(property);
	}

	/**
	 * A missing value, or the read-through hint, triggers a recompute. Its result is stored
	 * directly, without validation or notification.
	 */
	@Override final synchronized protected Object getPropertyValue() throws PropertyIOException {
		Boolean hintValue = (Boolean)getValue(HINT_READ_THROUGH);
		if ((this.value == null) || ((hintValue != null) && hintValue)) {
			//cause recomputation
			this.value = recompute(this, "propertyReload");
		}
		return this.value;
	}
}
