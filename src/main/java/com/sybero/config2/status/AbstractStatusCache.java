package com.sybero.config2.status;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.logging.LoggingSupport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * This class provides the basic implementation of the {@link StatusCache}
 * interface. It extends {@link ConfigurationUtilities.HintableAdatper}.
 *
 * <p>
 * Valid hints to be used with {@link #getValue(String)} and
 * {@link #setValue(String, Object)} are defined in {@link StatusCache.ExceptionBehavior}.
 * </p>
 *
 */
public abstract class AbstractStatusCache extends ConfigurationUtilities.HintableAdatper implements StatusCache {
  /**
   * The empty string.
   */
  public static final String EMPTY = "";

  /**
   * A convenient way of getting a set of updated status items back to the
   * editor containers.
   */
  protected static class UpdateMap {
    /**
     * staleKeys is always a subset of the keys in values. reset marks every key stale, and add or
     * remove clears a key's stale mark.
     */
    private final Map<String, StatusValue> values = new HashMap<String, StatusValue>();
    private final Set<String> staleKeys = new HashSet<String>();

    /**
     * Checks if any keys haven't been updated since the last flush of stale
     * keys.
     *
     * @return {@code true} if there is one or more stale keys, {@code false}
     *         otherwise
     */
    public boolean isStale() {
      return !staleKeys.isEmpty();
    }

    /**
     * Returns a collection of all keys currently in the map.
     *
     * @return a collection of all keys currently in the map.
     */
    public Collection<String> getIds() {
      // A copy is returned so callers may add or remove entries while iterating it.
      Set<String> keys = values.keySet();
      return new ArrayList<String>(keys);
    }

    /**
     * This will remove the stale values from the update map and return them.
     *
     * @return the stale values that were removed.
     */
    public Collection<StatusValue> flush() {
      // The keys are copied first because remove() takes them out of staleKeys, which would break
      // iteration over the set itself.
      String[] staleKeys = this.staleKeys.toArray(new String[this.staleKeys.size()]);
      if (staleKeys.length > 0) {
        List<StatusValue> staleValues = new ArrayList<StatusValue>(staleKeys.length);
        for (String key : staleKeys) {
          StatusValue stale = remove(key);
          if (stale != null) {
            staleValues.add(stale);
          }
        }
        return staleValues;
      } else {
        return Collections.<StatusValue> emptyList();
      }
    }

    /**
     * Resets the update map. This means setting all values stale until the
     * values have been updated again.
     */
    public void reset() {
      // Used as reset, then add fresh values, then flush. Example: keys {a,b,c}; reset; add a and
      // c; flush removes and returns only b's value.
      staleKeys.clear();
      staleKeys.addAll(values.keySet());
    }

    /**
     * This will add the given collection of values to the update map, updating
     * the map if values already exist.
     *
     * @param toAdd
     *          the collection of values to add to the update map.
     */
    public void add(Collection<StatusValue> toAdd) {
      for (StatusValue vm : toAdd) {
        add(vm);
      }
    }

    /**
     * This will add a single given value to the update map.
     *
     * @param value
     *          the value to add to the update map.
     * @return the previous value with the same id, or {@code null} if there
     *         was none.
     */
    public StatusValue add(StatusValue value) {
      // Re-adding a key clears its stale mark and replaces the old value, which is returned.
      String key = value.getId();
      staleKeys.remove(key);
      return values.put(key, value);
    }

    /**
     * Removes the passed in collection of values from the update map.
     *
     * @param toRemove
     *          the collection of values to remove from the update map.
     */
    public void remove(Collection<StatusValue> toRemove) {
      for (StatusValue vm : toRemove) {
        remove(vm);
      }
    }

    /**
     * Removes the given value from the update map.
     *
     * @param value
     *          the value to remove from the update map.
     * @return the value removed from the update map if it was present,
     *         {@code null} otherwise
     */
    public StatusValue remove(StatusValue value) {
      return remove(value.getId());
    }

    /**
     * Removes the value (if present) with the given key.
     *
     * @param key
     *          the key of the value to remove.
     * @return the value removed from the update map if it was present,
     *         {@code null} otherwise
     */
    public StatusValue remove(String key) {
      // The key is dropped from both collections, keeping staleKeys a subset of the value keys.
      staleKeys.remove(key);
      StatusValue staleValue = values.remove(key);
      return staleValue;
    }

    /**
     * Gets the given value from the update map, if present.
     *
     * @param value
     *          the value to get from the update map.
     * @return the value retrieved from the update map if it was present,
     *         {@code null} otherwise
     */
    public StatusValue get(StatusValue value) {
      return get(value.getId());
    }

    /**
     * Gets the value from the update map (if present) with the given key.
     *
     * @param key
     *          the key of the value to get from the update map.
     * @return the value retrieved from the update map if it was present,
     *         {@code null} otherwise
     */
    public StatusValue get(String key) {
      return values.get(key);
    }

    /**
     * Gets the size of the update map.
     *
     * @return the size of the update map.
     */
    public int size() {
      return values.size();
    }
  }

  /** the name of this status cache */
  private final String name;
  /** The property change support */
  protected final PropertyChangeSupport support;

  /**
   * Creates the abstract status cache with the given name. The given name is
   * only accessible with {@link #getName()} and is just simply for display
   * purposes.
   *
   * @param name
   *          the name of the given status cache.
   */
  public AbstractStatusCache(String name) {
    // The name is for display only.
    super();
    this.support = new PropertyChangeSupport(this);
    this.name = name;
  }

  /**
   * Creates the abstract status cache with the given name. The given name is
   * only accessible with {@link #getName()} and is just simply for display
   * purposes.
   *
   * @param name
   *          the name of the given status cache.
   * @param support
   *          the property change support rather someone who has no other place
   *          to extend from can utilize all of the property change support
   *          functions easily
   */
  protected AbstractStatusCache(String name, PropertyChangeSupport support) {
    // Lets a subclass share an existing PropertyChangeSupport; events then carry whatever source
    // that support was built with.
    this.support = support;
    this.name = name;
  }

  /**
   * This simply calls {@link #update()} when receiving a state change event.
   * This will catch all exceptions during the update phase and simply log them
   * so that we do not break calling processes.
   *
   * @param event
   *          the change event to react to.
   */
  @Override
  public void stateChanged(ChangeEvent event) {
    // Exceptions from update() are logged at INFO and swallowed so the sender of the change event
    // is not interrupted.
    try {
      update();
    } catch (Exception ex) {
      Logger logger = LoggingSupport.getDefault().netdev();
      logger.log(Level.INFO, getClass() + ".stateChanged: " + ex.getLocalizedMessage(), ex);
    }
  }

  /**
   * Adds the property change support to the abstract status cache.
   *
   * @param listener
   *          the property change listener.
   */
  @Override
  public final void addPropertyChangeListener(PropertyChangeListener listener) {
    // Final, so listener registration always goes through support.
    support.addPropertyChangeListener(listener);
  }

  /**
   * Removes the property change support from the abstract status cache.
   *
   * @param listener
   *          the property change listener.
   */
  @Override
  public final void removePropertyChangeListener(PropertyChangeListener listener) {
    support.removePropertyChangeListener(listener);
  }

  /**
   * Adds the property change support to this abstract status cache.
   *
   * @param propertyName
   *          the {@link PropertyChangeEvent#getPropertyName()} that can be
   *          listened for.
   * @param listener
   *          the property change listener.
   */
  @Override
  public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    support.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes the property change support from this abstract status cache.
   *
   * @param propertyName
   *          the {@link PropertyChangeEvent#getPropertyName()} that can be
   *          listened for.
   * @param listener
   *          the property change listener.
   */
  @Override
  public final void removePropertyChangeListener(String propertyName,
                                                 PropertyChangeListener listener) {
    support.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Fires a change event for the given set of status values. By default, events
   * will be dispatched in the Swing EDT. This particular method also ensures
   * dispatch occurs only if the status values are different.
   *
   * @param oldStatusValue
   *          the old status value to notify of change.
   * @param newStatusValue
   *          the new status value to notify of change
   */
  protected void fireStatusChanged(final StatusValue oldStatusValue,
                                   final StatusValue newStatusValue) {
    // Nothing fires when both values are null. The id comes from the new value, or from the old
    // one when the new one is null.
    if (newStatusValue != null || oldStatusValue != null) {
      final String id = newStatusValue == null ? oldStatusValue.getId() : newStatusValue.getId();
      // Listeners always run on the EDT: directly when already on it, otherwise queued with
      // invokeLater. PropertyChangeSupport drops the event when old and new are equal and
      // non-null.
      if (SwingUtilities.isEventDispatchThread()) {
        support.firePropertyChange(id, oldStatusValue, newStatusValue);
      } else {
        SwingUtilities.invokeLater(() -> support.firePropertyChange(id, oldStatusValue, newStatusValue));
      }
    }
  }

  /**
   * Fires an status missing event where new object is null. By default, events
   * will be dispatched in the Swing EDT.
   *
   * @param statusValue
   *          the status that should be missing.
   */
  protected void fireStatusMissing(final StatusValue statusValue) {
    // statusValue must be non-null. The new value is null, so PropertyChangeSupport never
    // suppresses this event.
    if (SwingUtilities.isEventDispatchThread()) {
      support.firePropertyChange(statusValue.getId(), statusValue, null);
    } else {
      SwingUtilities.invokeLater(() -> support.firePropertyChange(statusValue.getId(), statusValue, null));
    }
  }

  /**
   * Returns the status cache name.
   *
   * @return the status cache name.
   */
  @Override
  public String getName() {
    return this.name;
  }

}
