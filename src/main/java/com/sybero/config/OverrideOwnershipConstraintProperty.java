/*
 * Boolean property that mirrors an owner override for the current selection: it reads false when
 * no CO is selected and the supplied transient override flag otherwise. Setting it stores the flag
 * as a hint on the selected CO. Each property event re-evaluates the ownership constraint, if one
 * is supplied.
 */
package com.sybero.config;

import com.sybero.config2.properties.AbstractBooleanCompositeProperty;
import com.sybero.config2.properties.Property;
import com.sybero.util.ComponentUtils;
import com.sybero.util.logging.LoggingSupport;

import java.util.Optional;
import java.util.function.Supplier;

public class OverrideOwnershipConstraintProperty extends AbstractBooleanCompositeProperty
{
  private final Supplier<CO> selector;
  private final Supplier<Boolean> transientOverride;
  
  public OverrideOwnershipConstraintProperty(Supplier<OwnershipConstraint> constraint, Supplier<CO> selector, Supplier<Boolean> transientOverride)
  {
    super("Override Restrictions", LoggingSupport.getDefault().netdev());
    this.selector = selector;
    this.transientOverride = transientOverride;
    addObserver((o, changes) -> {
      if ((Property.isPropertyEvent(changes))) {
        Optional.ofNullable(constraint.get()).ifPresent(ComponentUtils.Constraint::update);
      }
    });
  }
  

  /**
   * With no selection the value has nowhere to be stored, so the property reloads its computed
   * value instead.
   */
  public void setBooleanValue(boolean override)
    throws Property.PropertyIOException
  {
    if (setTransientOwnerOverride(override)) {
      setPropertyValue(override, "propertyValue");
    }
    else {
      reload();
    }
  }
  
  protected boolean computeBooleanValue() throws Property.PropertyIOException {
    boolean override = false;
    
    if (this.selector.get()==null) {
      return override;
    } else {
      return this.transientOverride.get().booleanValue();
    }
  }
  
  private boolean setTransientOwnerOverride(boolean override)
  {
    CO co = this.selector.get();
    if (co != null) {
      co.setValue("hintOwnerOverride", override);
      return true;
    }
    return false;
  }
}
