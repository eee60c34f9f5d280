/*
 * Minimal string key/value store: read, read with optional trimming, write and delete.
 */
package com.sybero.config;

public abstract interface PropertyStore
{
  public abstract String getProperty(String key);
  
  public abstract String getProperty(String key, boolean trim);
  
  public abstract void setProperty(String key, String value);
  
  public abstract void deleteProperty(String key);
}
