/*
 * Base for registry-backed COs that carry an owner property. Each change event on the owner
 * re-parses the owner text and publishes a URL, built with the host name, as a hint on the
 * property. The owner counts as applicable only while its text is non-empty. Cache assignment,
 * deletion and disposal are passed on to the owner alongside the base object.
 */
package com.sybero.config;

import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.properties.Property;
import com.sybero.util.ComponentUtils;
import com.sybero.util.OwnerUsersParser;
import com.sybero.util.RegistryCache;
import com.sybero.util.UncUtil;

public abstract class OwnableCO
  extends JCOSupport
{
  public static final String PROPERTY_OWNER = "Owner:";
  public static final String HINT_URL = "hintURL";
  public static final String HINT_TRANSIENT_OWNER_OVERRIDE = "hintOwnerOverride";
  public final OwnableCO.OwnerProperty Owner;
  
  public OwnableCO(String hostname, String registryBase, String ownerText, int indexIn)
  {
    super(hostname, registryBase, indexIn);
    
    // The owner joins this object's properties as soon as it is created, during construction.
    addProperty(this.Owner = createOwner(ownerText));
  }
  
  protected OwnableCO(String hostname, String registryBase, String ownerText) {
    super(hostname, registryBase);
    addProperty(this.Owner = createOwner(ownerText));
  }
  
  private OwnableCO.OwnerProperty createOwner(String ownerText) {
    OwnableCO.OwnerProperty p = new OwnableCO.OwnerProperty(UncUtil.buildUnc(CorbaRegistry.resolve(getRegistryBase()), ownerText));
    p.addObserver((o, changes) -> {
      if ((Property.isPropertyEvent(changes)))
      {
        // When the owner read yields nothing, empty text is parsed, and if no URL results the hint
        // is set to null.
        p.setValue("hintURL", OwnerUsersParser.parse((String)ComponentUtils.safely(() -> (String)this.Owner.get()).orElse("")).url(getHostname()).orElse(null));
      }
    });
    return p;
  }
  

  public void setCache(RegistryCache cache)
  {
    super.setCache(cache);
    this.Owner.setCache(cache);
  }
  
  public boolean isOwned()
  {
    return this.Owner.isApplicable();
  }
  
  public void delete() {
    this.Owner.dispose();
    super.delete();
  }
  
  public void dispose()
  {
    // Skipped once already disposed, so repeated calls don't dispose the owner again.
    if (!isDisposed()) {
      this.Owner.dispose();
    }
    
    super.dispose();
  }
  
  public static class OwnerProperty extends RegistryCache.TypedCacheProperty<String>
  {
    public OwnerProperty(String base) {
      super("Owner:", base, value -> value);
      setValue("hintDisplayName", "Owned By:");
      addObserver((o, changes) -> {
        ComponentUtils.safely(() -> setApplicable(!((String)get()).isEmpty()));
      });
    }
  }
}
