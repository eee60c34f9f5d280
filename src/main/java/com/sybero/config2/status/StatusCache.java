/*
 * Declares the shared status store that graph and table models read from. getStatus maps a
 * StatusItem to its current StatusValue, while getValue and setValue hold arbitrary objects by
 * string key. It can be told to refresh through update or a change event, and it exposes property
 * change listeners.
 */
package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;

import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

public interface StatusCache extends Updatable, ChangeListener, ConfigurationUtilities.Hintable {

    public static final String HINT_STATUS_CACHE = "hintStatusCache";

    public void addPropertyChangeListener(final PropertyChangeListener l);

    public void removePropertyChangeListener(final PropertyChangeListener l);

    public void addPropertyChangeListener(final String prop, final PropertyChangeListener l);

    public void removePropertyChangeListener(final String prop, final PropertyChangeListener l);

    /**
     * Gets the status of the given status item.
     * @param item the item to get the status of.
     * @return the status,
     */
    public StatusValue getStatus(final StatusItem item);

    /**
     * StatusModel stores a Format here under an item's id.
     */
    public Object getValue(final String key);

    public void setValue(final String key, final Object value);

    @Override
    public void update();

    public enum ExceptionBehavior {
        Error, None
    }

    /**
     * Delegates to an existing status value while carrying a replacement value.
     */
    public class StatusMutator<T> extends AbstractStatusValue.DelegateStatusValue<T> {
        public StatusMutator(final StatusValue<T> value, final T newValue) {
            super(value, newValue);
        }
    }

    /**
     * StatusModel wraps each cached value in this when recovery starts.
     */
    public class NoStatus extends AbstractStatusValue.DefaultDelegateStatus {
        public NoStatus(final StatusValue sv) {
            super(sv);
        }
    }
}
