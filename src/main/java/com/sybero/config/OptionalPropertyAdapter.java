/*
 * Serves string properties from a parent store, falling back to a per-key default or a single
 * global default when a key is absent or its read fails. The typed addDefault overloads store each
 * property's default as text and then attach the property to that key's entry. On a cache miss,
 * getProperty checks the entry's presence flag, reads the parent if allowed, falls back to the
 * default, and caches whatever it settles on. Writes and deletes go straight to the parent and
 * then adjust the cached value.
 */
package com.sybero.config;

import com.sybero.config2.AdapterUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

public class OptionalPropertyAdapter
  extends AdapterUtils.OptionalDelegator<PropertyStore>
  implements PropertyStore
{
  private final PropertyStore parent;
  /**
   * Keyed by normalized key; each entry holds the default text and a presence flag that decides
   * whether the parent is read at all.
   */
  private final Map<String, AdapterUtils.OptionalDelegator.OptionalKeyInfo> defaults;
  
  private final String globalDefault;
  
  /**
   * The global default here is the empty string, so getProperty falls back to "" for unregistered
   * keys instead of throwing.
   */
  public OptionalPropertyAdapter(PropertyStore parent)
  {
    this.parent = parent;
    this.defaults = new HashMap();
    this.globalDefault = "";
  }
  
  /**
   * The palette map is ignored; only the parent and the global default are kept.
   */
  @Deprecated
  public OptionalPropertyAdapter(PropertyStore parent, Map<String, String> palette, String globalDefault)
  {
    this(parent, globalDefault);
  }
  
  public OptionalPropertyAdapter(PropertyStore parent, String globalDefault)
  {
    this.parent = parent;
    this.defaults = new HashMap();
    
    this.globalDefault = globalDefault;
  }
  

  /**
   * The enum default goes through Integer.valueOf, so it is stored as decimal text.
   */
  public void addDefault(EnumProperty p)
  {
    addDefault(p.getRegistryLeaf(), Integer.valueOf(p.getDefaultValue()));
    register(p);
  }
  
  public void addDefault(IntegerProperty p)
  {
    addDefault(p.getRegistryLeaf(), Integer.valueOf(p.getDefaultValue()));
    register(p);
  }
  
  public void addDefault(DoubleProperty p)
  {
    addDefault(p.getRegistryLeaf(), Double.valueOf(p.getDefaultValue()));
    register(p);
  }
  
  public void addDefault(StringProperty p)
  {
    addDefault(p.getRegistryLeaf(), p.getDefaultValue());
    register(p);
  }
  
  /**
   * UNC defaults are kept as their path string.
   */
  public void addDefault(UNCProperty p)
  {
    addDefault(p.getRegistryLeaf(), p.getDefaultValue().getPath());
    register(p);
  }
  


  public void addDefault(String key, String defaultValue)
  {
    this.defaults.put(normalize(key), new AdapterUtils.OptionalDelegator.OptionalKeyInfo(defaultValue));
  }
  
  /**
   * Non-string defaults are stored via String.valueOf, so a null default becomes the text "null"
   * rather than a missing default.
   */
  protected void addDefault(String key, Object defaultValue)
  {
    this.defaults.put(normalize(key), new AdapterUtils.OptionalDelegator.OptionalKeyInfo(String.valueOf(defaultValue)));
  }
  
  /**
   * Needs an entry for the key already, so addDefault must run first; for an unregistered key
   * defaults.get returns null and this throws NullPointerException.
   */
  protected void register(COProperty p)
  {
    String key = normalize(p.getRegistryLeaf());
    this.defaults.get(key).setProperty(p);
  }
  
  public void removeDefault(String key)
  {
    this.defaults.remove(normalize(key));
  }
  




  /**
   * Only a cache miss does work: the default is resolved first, a missing entry is created so the
   * presence flag is remembered across calls, and the parent is read only while that entry is
   * marked present.
   */
  public String getProperty(String key)
  {
    key = normalize(key);
    String value = getCached(key);
    
    if (value == null) {
      String defaultValue = getDefaultOrGlobal(key);
      
      OptionalKeyInfo status = this.defaults.get(key);
      
      if (status == null) {
        status = new AdapterUtils.OptionalDelegator.OptionalKeyInfo(defaultValue);
        this.defaults.put(key, status);
      }
      
      try
      {
        if (value == null) {
          if (status.isPresent())
          {
            value = getDelegate().getProperty(key);
            status.setPresent(true);
            cache(key.toLowerCase(), value);
          } else {
            value = defaultValue;
            cache(key.toLowerCase(), value);
          }
        }
      } catch (RuntimeException e) {
        // A failed parent read marks the key absent, so once the cached value is dropped, later
        // reads skip the parent and use the default.
        status.setPresent(false);
      }
      
      // Reached when the parent returned null or threw; for example, with no local default and a
      // global default of "", the result is "".
      if (value == null) {
        value = defaultValue;
        cache(key.toLowerCase(), value);
      }
      
      // Only possible when the local and global defaults are both null.
      if (value == null) {
        throw new MissingResourceException(key + " is not registered with optional store.", getClass().getName(), key);
      }
    }
    

    return value;
  }
  
  public String getProperty(String key, boolean trim)
  {
    String value = getProperty(key);
    return value == null ? null : trim ? value.trim() : value;
  }
  
  /**
   * The parent is written first, so the cache changes only after the parent accepted the value.
   */
  public void setProperty(String key, String value)
  {
    this.parent.setProperty(key, value);
    Map caching = getCache();
    if (caching != null) {
      caching.put(key.toLowerCase(), value);
    }
  }
  

  /**
   * Any exception from the parent delete is swallowed; the cached value is dropped either way.
   */
  public void deleteProperty(String key)
  {
    try
    {
      this.parent.deleteProperty(key);
    }
    catch (Exception localException) {}
    Map caching = getCache();
    if (caching != null) {
      caching.remove(normalize(key).toLowerCase());
    }
  }
  
  /**
   * Uses the parent's own key check when it offers one; otherwise a read that raises
   * RegistryReadException means absent, while other exceptions propagate.
   */
  public boolean exists(String key)
  {
    boolean result = false;
    try {
      if ((this.parent instanceof AdapterUtils.KeySupplier)) {
        result = ((AdapterUtils.KeySupplier)this.parent).get(key);
      } else {
        this.parent.getProperty(key);
        result = true;
      }
    }
    catch (JCOSupport.RegistryReadException localRegistryReadException) {}
    return result;
  }
  
  public boolean exists(COProperty p)
  {
    return exists(p.getRegistryLeaf());
  }
  





  /**
   * A local default wins over the global one; the warning prints only when both are null.
   */
  protected String getDefaultOrGlobal(String key)
  {
    String localDefault = getDefault(key);
    String global = getGlobalDefault();
    
    if (!isDefaultSupported(key)) {
      System.err.println(key + " is not registered with optional store.");
    }
    
    return localDefault == null ? global : localDefault;
  }
  


  public String getGlobalDefault()
  {
    return this.globalDefault;
  }
  


  /**
   * Returns a copy, so callers can't change the registered keys through it.
   */
  public Set<String> getKeys()
  {
    return new HashSet(this.defaults.keySet());
  }
  
  public boolean isDefaultSupported(String key)
  {
    String localDefault = getDefault(key);
    String global = getGlobalDefault();
    

    boolean supported = (localDefault != null) || (global != null);
    

    return supported;
  }
  
  public boolean isDefaultSupported(COProperty p)
  {
    return isDefaultSupported(p.getRegistryLeaf());
  }
  
  public String getDefault(String key)
  {
    AdapterUtils.OptionalDelegator.OptionalKeyInfo info = this.defaults.get(normalize(key));
    return info == null ? null : info.toString();
  }
  
  public PropertyStore getDelegate()
  {
    return this.parent;
  }
}
