/*
 * Case-insensitive key/value cache that tracks pending writes. Reads fault missing keys in through
 * a caller's handler. Writes are stored locally and remembered with the handler that will persist
 * them, and saveModifications flushes them. Compound updates lock on the properties map, which is
 * also the synchronized map's own lock, so its single calls and these blocks exclude each other.
 */
package com.sybero.config;

import com.sybero.config2.AdapterUtils;
import com.sybero.config2.Registry;
import com.sybero.util.UncUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public class PropertyCache
  implements AdapterUtils.CacheLoading
{
  private final Map<String, String> properties = Collections.synchronizedMap(new HashMap());
  /**
   * Keys with unsaved local writes, mapped to the handler that persists each one.
   */
  private final Map<String, PropertyCache.PropertyWriteHandler> modified = Collections.synchronizedMap(new HashMap());
  /**
   * Separate map handed out by getCaching; clear() empties it along with the rest.
   */
  private final Map<String, String> cache = new HashMap();
  
  public void setProperty(String key, String value, PropertyCache.PropertyWriteHandler handler) {
    key = normalize(key);
    synchronized (getSyncLock()) {
      this.properties.put(key, value);
      this.modified.put(key, handler);
    }
  }
  
  /**
   * The handler runs outside the lock, and a value stored meanwhile or a pending local write wins
   * over the fetched one; for example, if the fetch returns "1" while setProperty stored "5", the
   * result is "5" and "5" stays cached.
   */
  public String getProperty(String key, PropertyCache.PropertyFaultHandler handler) {
    key = normalize(key);
    String value = this.properties.get(key);
    if (value == null) {
      value = handler.getPropertyValue(key);
      synchronized (getSyncLock()) {
        String current = this.properties.get(key);
        if (current != null || this.modified.containsKey(key)) {
          value = current;
        } else {
          this.properties.put(key, value);
        }
      }
    }
    return value;
  }
  
  /**
   * Each pending key is written with its current value, and only then are all entries cleared; if
   * a handler throws, none are cleared.
   */
  public void saveModifications() {
    synchronized (getSyncLock()) {
      Iterator<String> it = this.modified.keySet().iterator();
      while (it.hasNext()) {
        String key = it.next();
        this.modified.get(key).setPropertyValue(key, this.properties.get(key));
      }
      clearModifications();
    }
  }
  
  public Map<String, PropertyCache.PropertyWriteHandler> getModified() {
    synchronized (getSyncLock()) {
      // Returns a copy, or an immutable empty map when nothing is pending.
      return this.modified.isEmpty() ? Collections.emptyMap() : new HashMap(this.modified);
    }
  }
  
  public Optional<String> getValue(String key) {
    synchronized (getSyncLock()) {
      return Optional.ofNullable(this.properties.get(normalize(key)));
    }
  }
  
  public Object getSyncLock() {
    return this.properties;
  }
  
  public void saveModifications(String key)
  {
    synchronized (getSyncLock()) {
      key = normalize(key);
      PropertyCache.PropertyWriteHandler handler = this.modified.get(key);
      if (handler != null) {
        handler.setPropertyValue(key, this.properties.get(key));
        this.modified.remove(key);
      }
    }
  }
  
  public void clear() {
    synchronized (getSyncLock()) {
      this.properties.clear();
      clearModifications();
      getCaching().clear();
    }
  }
  
  public void clear(String key) {
    synchronized (getSyncLock()) {
      key = normalize(key);
      this.properties.remove(key);
      this.modified.remove(key);
    }
  }
  
  public void clearModifications() {
    synchronized (getSyncLock()) {
      this.modified.clear();
    }
  }
  
  public boolean isCached(String key) {
    key = normalize(key);
    return this.properties.containsKey(key);
  }
  
  public void removeProperty(String key) {
    key = normalize(key);
    synchronized (getSyncLock()) {
      this.properties.remove(key);
      this.modified.remove(key);
    }
  }
  
  public boolean isModified() {
    return !this.modified.isEmpty();
  }
  
  public boolean isModified(String key) {
    return this.modified.containsKey(normalize(key));
  }
  


  /**
   * Loaded values aren't marked modified, and null entries are skipped.
   */
  public void load(Registry.KeyValue... values)
  {
    for (Registry.KeyValue value : values) {
      if (value != null) {
        String key = normalize(value.getPath());
        synchronized (getSyncLock()) {
          this.properties.put(key, value.getValue().toString());
        }
      }
    }
  }
  
  public Map getCaching() {
    return this.cache;
  }
  
  /**
   * Lowercasing before cleaning makes "Foo" and "FOO" the same key.
   */
  protected String normalize(String key) {
    return UncUtil.cleanUnc(key.toLowerCase());
  }
  
  public static abstract interface PropertyWriteHandler
  {
    public abstract void setPropertyValue(String key, String value);
  }
  
  public static abstract interface PropertyFaultHandler
  {
    public abstract String getPropertyValue(String key);
  }
}
