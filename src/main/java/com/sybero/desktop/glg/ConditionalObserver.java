package com.sybero.desktop.glg;

import com.sybero.desktop.config.GlgPropertyInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Optional;
import java.util.function.BiConsumer;

/**
 * An observer that can be dynamically disabled.
 *
 */
public class ConditionalObserver  {

  /**
   * All three maps are keyed by property name, so each name has one source and one listener.
   */
  private final Map<String, Boolean> enabled = Collections.synchronizedMap(new HashMap<>());
  private final Map<String, GlgPropertyInfo> properties = Collections.synchronizedMap(new HashMap<>());
  private final Map<String, BiConsumer<GlgPropertyInfo, Object>> listeners = Collections.synchronizedMap(new HashMap<>());
  
  /**
   * One observer serves every source. It casts the observable to GlgPropertyInfo, and names with
   * no entry count as disabled.
   */
  private final Observer observer = (o,a) ->{
    GlgPropertyInfo info = (GlgPropertyInfo) o;
    String name = info.getName();
    Optional.ofNullable(listeners.get(name)).ifPresent((l) ->{
      if (enabled.getOrDefault(name, false)) {
        l.accept(info, a);
      }
    });
  };
  
  /**
   * Temporarily suspends notification of updates.  Often used to avoid casual recursion when
   * a change to the source triggers notification of a change by the listener.
   * 
   * @param name
   * @param suspend
   */
  public void suspend(String name, Runnable suspend) {
    // Holds the map's own lock, so observers on other threads block on enabled until suspend
    // returns.
    synchronized(enabled) {
      enabled.put(name, false);
      try {
        suspend.run();
      } finally {
        // Always re-enables, even if the name was disabled before; a nested suspend of the same
        // name re-enables on its inner exit.
        enabled.put(name, true);
      }
    }
  }
  
  /**
   * Temporarily suspends notification of updates.  Often used to avoid casual recursion when
   * a change to the source triggers notification of a change by the listener.
   * 
   * @param info
   * @param suspend
   */
  public void suspend(GlgPropertyInfo info, Runnable suspend) {
    suspend(info.getName(), suspend);
  }
  
  /**
   * Adds an observer to changes in the specified property info objects.
   * 
   * @param source
   * @param listener
   */
  public void add(GlgPropertyInfo source, BiConsumer<GlgPropertyInfo, Object> listener) {
    final String name = source.getName();
    // A second add with an existing name is ignored and keeps the first source and listener.
    if (!properties.containsKey(name)) {
      properties.put(name, source);
      enabled.put(name, true);
      listeners.put(name, listener);
      source.addObserver(observer);
    }
  }
  
  /**
   * Removes specified property info as a source for notifications.
   * 
   * @param source
   */
  public void remove(GlgPropertyInfo source) {
    String name = source.getName();
    if (properties.remove(name) != null) {
      enabled.remove(name);
      listeners.remove(name);
      // Detaches from the passed source, which need not be the instance stored under that name.
      source.deleteObserver(observer);
    }
  }

}
