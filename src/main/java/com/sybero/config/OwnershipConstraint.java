/*
 * Ownership constraint tied to one selected CO: it observes that CO's owner property and
 * recomputes whenever the owner or the selection changes. Each change pushes the current
 * constrained state as a hint to every registered receiver. linkOwnership builds the reverse link:
 * a constraint that reads the same hint back from an editor support.
 */
package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.OwnershipUtilities;
import com.sybero.util.ComponentUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Optional;
import java.util.function.Supplier;

public class OwnershipConstraint extends ComponentUtils.Constraint
{
  public static final String HINT_OWNERSHIP_CONSTRAINED = "hintOwnershipConstrained";
  
  public static ComponentUtils.Constraint linkOwnership(JCOEditorSupport<?> support)
  {
    // A missing hint counts as not constrained.
    ComponentUtils.Constraint link = of(() -> Optional.ofNullable((Boolean)support.getValue("hintOwnershipConstrained")).orElse(false).booleanValue());
    support.addPropertyChangeListener("hintOwnershipConstrained", evt -> link.update());
    return link;
  }
  
  private final List<ConfigurationUtilities.Hintable> constraintReceivers = new LinkedList();
  private final Supplier<Boolean> transientOverride;
  private CO selection = null;
  
  /**
   * Receivers are notified while the list lock is held, so register and unregister wait for a
   * broadcast to finish.
   */
  public OwnershipConstraint(Supplier<Boolean> override) {
    this.transientOverride = override;
    addChangeListener(evt -> {
      synchronized (this.constraintReceivers) {
        this.constraintReceivers.forEach(s -> s.setValue("hintOwnershipConstrained", Boolean.valueOf(isConstrained())));
      }
    });
  }
  
  public CO getSelection() {
    return this.selection;
  }
  
  private final Observer ownerObserver = (o, arg) -> update();
  
  /**
   * The observer moves from the old selection's owner to the new one before recomputing, so only
   * the current owner triggers updates.
   */
  public void setSelection(CO selection)
  {
    Optional.ofNullable(this.selection).ifPresent(co -> Optional.ofNullable(co.getCOProperty("Owner:")).ifPresent(p -> p.deleteObserver(this.ownerObserver)));
    
    this.selection = selection;
    
    Optional.ofNullable(this.selection).ifPresent(co -> Optional.ofNullable(co.getCOProperty("Owner:")).ifPresent(p -> p.addObserver(this.ownerObserver)));
    
    update();
  }
  
  /**
   * The override flag is read on every call, not cached.
   */
  public boolean isConstrained()
  {
    boolean override = this.transientOverride.get().booleanValue();
    return OwnershipUtilities.isOwnerConstrained(getSelection(), override);
  }
  
  /**
   * Removing first keeps each receiver listed once; re-registering moves it to the end.
   */
  public void register(ConfigurationUtilities.Hintable s) {
    synchronized (this.constraintReceivers) {
      this.constraintReceivers.remove(s);
      this.constraintReceivers.add(s);
    }
  }
  
  public void unregister(ConfigurationUtilities.Hintable s) {
    synchronized (this.constraintReceivers) {
      this.constraintReceivers.remove(s);
    }
  }
}
