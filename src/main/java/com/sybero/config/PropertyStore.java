package com.sybero.config;

/**
 * Minimal key/value store. The two-argument getProperty trims the value when its flag is true.
 */
public abstract interface PropertyStore
{
  public abstract String getProperty(String paramString);
  
  public abstract String getProperty(String paramString, boolean paramBoolean);
  
  public abstract void setProperty(String paramString1, String paramString2);
  
  public abstract void deleteProperty(String paramString);
}
