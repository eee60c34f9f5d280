/*
 * Manager for ownable COs, with a helper that copies a CO array into a typed array of the same
 * length.
 */
package com.sybero.config;

import java.util.function.IntFunction;

public abstract interface OwnableCOManager<T extends OwnableCO>
  extends COManager
{
  public abstract T[] getInstances();
  
  @SuppressWarnings("unchecked")
default  T[] toTypedInstances(CO[] ts, IntFunction<T[]> provider)
  {
    // Each element is cast, so an entry that isn't an OwnableCO throws ClassCastException.
    OwnableCO[] ownerables = (OwnableCO[])provider.apply(ts.length);
    for (int i = 0; i < ts.length; i++) {
      ownerables[i] = ((OwnableCO)ts[i]);
    }
    return (T[])ownerables;
  }
}
