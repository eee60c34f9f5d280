package com.sybero.config;

import com.sybero.config2.properties.GenericPropertyUtils;
import com.sybero.util.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

/**
 * A Derived Property computes (derives) its own value based on various other
 * truth sources, generically {@link Observable}s. It is backed by a
 * {@link PropertyStore} that rejects all reads and writes, so the derived
 * value cannot be altered through the store.
 */
public abstract class DerivedProperty<ValueType> extends COProperty
	implements Observer, GenericPropertyUtils.Reloadable, Disposable {
    
    //### legacy public API = > @Deprecated ###
    
    @Deprecated
    protected boolean valueKnown = false;
    @Deprecated
    public final void adviseReload() {
	reload();
    }
    @Deprecated
    public final void adviseLoadDefaults() {
	setDefault();
    }
    @Deprecated
    protected final void inputUpdated(Observable arg0, Object arg) {
	update(arg0, arg);
    }
    @Deprecated
    public final void recomputeValue() {
	reload();
    }
    
    //### internal ###

    /**
     * The current representation of the Derived Property value.
     */
    private ValueType current = null;

    /**
     * Disposal status of this DerivedProperty
     */
    private boolean disposed = false;

    /**
     * Associated input observables
     */
    private final List<Observable> triggers = new ArrayList<>();

    /**
     * Creates a DerivedProperty.
     * 
     * @param name
     *            of this instance
     * @param observerable
     *                to link to
     */
    public DerivedProperty(String name, java.util.Collection<Observable> observerable) {
	// The VoidStore throws on every read and write, so the value lives only in current and never
	// comes from the store; the registry base is left empty.
	super(new VoidStore(), name, "");

	// A null or empty collection binds no triggers, so the value then changes only through reload
	// or setValue.
	if (observerable != null && !observerable.isEmpty()) {
	    //record trigger
	    triggers.addAll(observerable);
	    //bind trigger
	    for (Observable o : triggers) {
		o.addObserver(this);
	    }
	}
    }

    /**
     * Creates a DerivedProperty.
     * 
     * @param name
     *            of this instance
     * @param observables
     *                to link to
     */
    public DerivedProperty(String name, Observable... observables) {
	// Calling this with no observables gives an empty list, so no triggers are bound.
	this(name, Arrays.asList(observables));
    }

    @Override
    public void update(Observable o, Object arg) {
	if (!isDisposed()) {
	    //derive value
	    Object newValue = deriveValue();
	    //determine validity
	    if (newValue != null) {
		// Observers hear only about real changes; re-deriving an equal value stays silent.
		if (!newValue.equals(current) || current == null) {
		    //submit for modification
		    setPropertyValue((ValueType) newValue, arg);
		}
	    } else {
		// An unknown (null) derivation keeps the previous value; only a RELOAD still notifies, so
		// a reload request is never swallowed.
		if (RELOAD.equals(arg)) {
		    //push reload notification if unresolved (no change)
		    sendNotification(arg);
		}
	    }
	} else {
	    // After disposal, trigger changes are only logged and never re-derive the value.
	    System.err.println(getName() + " disposed");
	}
    }

    /**
     * Logically detaches this Derived Property from its inputs, i.e. triggers
     * and stops listening to future changes.
     */
    @Override
    public void delete() {
	//unbind all
	for (Observable o : triggers) {
	    // Triggers recorded through installObservers are detached here as well.
	    o.deleteObserver(this);
	}
	//delete all local observers
	deleteObservers();
	disposed = true;
    }

    @Override
    public void dispose() {
	delete();
    }

    @Override
    public boolean isDisposed() {
	return disposed;
    }

    @Override
    public void reload() {
	// The property passes itself as the source. Observers are notified only if the value changed
	// or is unknown.
	update(this, COProperty.RELOAD);
    }

    @Override
    protected void setDefaultValue() {
	// Unlike update, this throws after disposal instead of only logging.
	disposalCheck();
	reload();
    }

    public ValueType getValue() {
	// Lazy first derivation. This path sends no notification, and while deriveValue returns null
	// it re-derives on every call.
	if (current == null) {
	    current = deriveValue();
	}
	return current;
    }

    public void setValue(ValueType value) {
	disposalCheck();
	if (value == null) {
	    throw new IllegalArgumentException("value cannot be null");
	}
	// A set value holds only until the next trigger update derives a different one.
	if (!value.equals(current)) {
	    setPropertyValue(value, VALUE);
	}
    }

    /**
     * Helper method to record further inputs of this Property.
     * 
     * @param observerable
     *                The observables that provide respective feedback
     */
    protected final void installObservers(java.util.Collection<Observable> observerable) {
	if (observerable != null && !observerable.isEmpty()) {
	    // This only records the inputs, so delete later detaches them; it does not call
	    // addObserver.
	    triggers.addAll(observerable);
	}
    }

    /**
     * Derives the current value from internal inputs.
     * 
     * @return The derived value. Return <code>null</code> to indicate that the
     *         value is unknown and that any property value updates should be
     *         prevented. A reload request is still passed on to observers in
     *         that case.
     */
    protected abstract ValueType deriveValue();

    /**
     * current is assigned before notifying, so observers calling getValue see the new value.
     */
    protected void setPropertyValue(ValueType value, Object arg) {
	//store object
	current = value;
	//allow notification
	sendNotification(arg);
    }

    //### helpers ###
    /**
     * Checks whether this Property is disposed. Can be used to guard and throw
     * {@link com.sybero.util.Disposable.ObjectDisposedException}s.
     * 
     * @throws ObjectDisposedException
     */
    public void disposalCheck() throws Disposable.ObjectDisposedException {
	if (isDisposed()) {
	    throw new Disposable.ObjectDisposedException("object already disposed");
	}
    }

    //### implementation ###

    /**
     * Placeholder {@link PropertyStore} to prevent changes.
     */
    private static class VoidStore implements PropertyStore {

	      @Override
	      public String getProperty(String key)
		 throws UnsupportedOperationException {
		    // Every read fails, so no caller can reach a stored value.
		    throw new UnsupportedOperationException("Not supported by " + DerivedProperty.class);
	      }

	      @Override
	      public String getProperty(String key, boolean trim)
		 throws UnsupportedOperationException {
		    throw new UnsupportedOperationException("Not supported by " + DerivedProperty.class);
	      }

	      @Override
	      public void setProperty(String key, String value)
		 throws UnsupportedOperationException {
		    throw new UnsupportedOperationException("Not supported by " + DerivedProperty.class);
	      }

	      /**
	       * Deleting is a silent no-op, while reads and writes throw.
	       */
	      @Override
	      public void deleteProperty(String key) {
	      }
    }
    
    /**
     * Editor for a {@link DerivedProperty}.
     * @param <ValueType>
     */
    public interface PropertyEditor<ValueType> {

	void stopEditing();

	void setProperty(DerivedProperty<ValueType> property);

	DerivedProperty<ValueType> getProperty();

	javax.swing.JComponent getPropertyEditor();
    }
}
