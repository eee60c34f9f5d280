package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.util.UncUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code AbstractRegistryProperty} class represents a property that is bound to an
 * property store such as an OS-based registry key.
 *
 */
public abstract class AbstractRegistryProperty
  extends Property {
  /**
   * The alias below carries the same string, so a setValue under either name reaches the batching
   * branch in setValue.
   */
  public static final String HINT_BULK_PROPERTY = "bulkProperty";
  public static final String HINT_BULK_OPERATIONS_SUPPORT = HINT_BULK_PROPERTY;
  public static final String HINT_FULLPATH = "fullPath";

  private final DelegatePropertyStore delegate;
  private final String registryLeaf;
  private Format format = null;
  private boolean batchingSupported = true;

  /**
   * Creates a new registry property instance for the specified registry leaf.
   *
   * @param aRegistryLeaf The key name (leaf) for the property.  For simple properties, this value
   * is the same as the property name.
   */
  public AbstractRegistryProperty(PropertyStore store, String pName, String aRegistryLeaf, Logger logger) {
    super(pName, logger);
    // All reads, writes and deletes go through this wrapper, so the mutation check and the locally
    // held value apply to every access.
    delegate = new DelegatePropertyStore(this, store);
    // The lambda reads the leaf only when it is called, so assigning registryLeaf further down is
    // still in time.
    PropertyStore.Modifier m = (PropertyStore.Modifier) store.getValue("hintModifier");
    if (m != null) setValue("hintModifier", (PropertyModifier)() -> m.isModified(getRegistryLeaf()));
    // The store's error builder is copied as-is and may be null; createFormatException skips a
    // null builder.
    setValue(Property.HINT_ERROR_BUILDER, store.getValue(Property.HINT_ERROR_BUILDER));
    registryLeaf = aRegistryLeaf;
    // The field already starts true; the call is made for its side effect of registering this
    // property with the store under HINT_BULK_PROPERTY.
    this.setBatchingSupported(true);
    addObserver((o, arg) -> {
      // Only an explicit false for hintDeterminedMissing clears this property from the nearest
      // optional store; true and null leave it registered.
      if ("hintDeterminedMissing".equals(arg)) {
        Boolean bool = (Boolean) getValue("hintDeterminedMissing");
        if (bool != null && !bool)
          Optional.ofNullable(AbstractRegistryProperty.find(getPropertyStore(), OptionalPropertyStore.class)).ifPresent(oprop -> oprop.clear(this));
      }
    });
  }

  /**
   * Returns the key name (leaf) for this property.
   *
   * @return The key name (leaf) for this property.
   */
  public String getRegistryLeaf() {
    return registryLeaf;
  }

  /**
   * Returns the full path to the registry leaf for this property.
   *
   * @return The full path to the registry leaf for this property.
   */
  public String getRegistryPath() {
    // Without a RegistryPropertyStore anywhere in the delegate chain, the path is just the leaf.
    RegistryPropertyStore store = find(getPropertyStore(), RegistryPropertyStore.class);
    if (store != null) {
      return UncUtil.buildUnc(store.getRoot(), getRegistryLeaf());
    }
    return getRegistryLeaf();
  }

  /**
   * Returns whether this property supports a restore-default operation.
   *
   * @return true if this property supports a restore-default operation.
   */
  public boolean isDefaultSupported() {
    Mutator mutator = (Mutator) this.getValue(Mutator.class.getName());
    // A Mutator hint, when present, decides this instead of the superclass.
    return mutator == null ? super.isDefaultSupported() : mutator.isMutable();
  }

  /**
   * Deletes this property and its contents when permitted by the owning
   * property store.
   */
  @Override
  public void delete() {
    // The wrapper forwards the delete only while mutation is enabled; otherwise it does nothing.
    getPropertyStore().deleteProperty(getRegistryLeaf());
  }

  @Override
  final public void restoreDefault(boolean forceDefaultValue) {
    // Override to handle writable keys.

    Mutator mutator = (Mutator) this.getValue(Mutator.class.getName());
    // When mutable, the formatted default goes straight to the store and forceDefaultValue is not
    // consulted; a null default is stored as the empty string.
    if (mutator != null && mutator.isMutable()) {
      Object newValue = getDefaultPropertyValue();

      String newStringVal = newValue == null ? null : getFormat().format(newValue);
      getPropertyStore().setPropertyValue(getRegistryLeaf(), newStringVal == null ? "" : newStringVal);
    } else
      super.restoreDefault(forceDefaultValue);
  }

  @Override
  public boolean isEmpty() {
    try {
      // A missing or whitespace-only value counts as empty; a read failure reports not empty.
      return isEmptySupported() ? Optional.ofNullable(getPropertyStore().getPropertyValue(getRegistryLeaf())).orElse("").trim().isEmpty() : false;
    } catch (PropertyIOException e) {
      return false;
    }
  }

  @Override
  public Object getValue(String key) {
    // A switch on a null String throws, so a null key is mapped to "" and ends up in the default
    // branch.
    switch(key!=null ? key : "") {
      case HINT_FULLPATH:
        return getRegistryPath();
      case "hintError":
        // While the leaf is missing, the error hint always reads true, whatever was stored for it.
        if (missing) return true; // fall through is intentional for below default processing
      default:
        return super.getValue(key);
    }
  }

  @Override
  public void setValue(String key, Object value) {
    super.setValue(key, value);
    if (HINT_BULK_OPERATIONS_SUPPORT.equals(key)) {
      // Setting the flag to its current value is done to publish this property to the store again
      // after the bulk hint changes.
      setBatchingSupported(isBatchingSupported());
    }

  }

  @Override
  public void sendNotification(Object obj) {
    // The store runs first, so a reload or commit drops the locally held value before observers
    // read this property.
    getPropertyStore().update(obj);
    super.sendNotification(obj);
  }

  /**
   * Returns whether this property is in a state such the it can be included in batched operations.
   *
   * @return Whether this property is in a state such the it can be included in batched operations.
   */
  public boolean isBatchingSupported() {
    return batchingSupported;
  }

  /**
   * Sets whether this property is in a state such the it can be included in batched operations.
   *
   * @param aBulkProperty Whether this property is in a state such the it can be included in batched operations.
   */
  public void setBatchingSupported(boolean aBulkProperty) {
    batchingSupported = aBulkProperty;
    getPropertyStore().setValue(HINT_BULK_PROPERTY, this);
  }

  /**
   * Returns the {@link Format format} used to convert the internal string
   * representation to the user-defined type and back.
   *
   * @return The the {@link Format format} used to convert the internal string
   * representation to the user-defined type and back.
   */
  synchronized protected Format getFormat() {
    // Created lazily under the method's lock; the default formats with toString and parses text
    // back unchanged.
    if (format == null) {
      format = new DefaultFormat();
    }

    return format;
  }

  /**
   * Tests whether this property has mutation enabled.
   *
   * @return true if this property has mutation enabled.
   */
  final protected boolean isMutationEnabled() {
    Mutator mutator = (Mutator) this.getValue(Mutator.class.getName());
    // Without a Mutator hint, mutation follows isWriteable.
    return mutator == null ? isWriteable() : mutator.isMutable();
  }

  /**
   * Returns the property store in which this property is defined.
   *
   * @return The property store in which this property is defined.
   */
  final protected DelegatePropertyStore getPropertyStore() {
    return delegate;
  }

  // Indicates that the underlying property store does not yet have the
  // associated registry leaf.
  private boolean missing = false;

  /**
   * Reads the raw leaf value and records whether the leaf is absent. The mapper also receives null
   * when the value is absent.
   */
  protected <T> T getStoreValue(Function<String, T> mapper) throws PropertyIOException {
    String psval = getPropertyStore().getPropertyValue(getRegistryLeaf());

    if (psval==null) {
      OptionalPropertyStore optional = find(getPropertyStore(), OptionalPropertyStore.class);
      boolean previously = missing;
      // A null value counts as missing only when no OptionalPropertyStore is in the delegate
      // chain.
      missing = (optional == null);
      // The warning is logged once, on the change from present to missing, not on every read.
      if (optional == null && missing && missing ^ previously) {
        getLogger().log(Level.WARNING, "Missing registry key: {0}", getRegistryPath());
      }
    } else {
      missing = false;
    }

    return mapper.apply(psval);
  }

  static public interface Mutator {
    public boolean isMutable();
  }

  /**
   * Propagates delete, getPropertyValue, setPropertyValue to the property store.
   */
  static protected class DelegatePropertyStore
    extends PropertyStore.AbstractDelegatePropertyStore {
    /**
     * When mutation is disabled, writes are kept here instead of in the store. There is one slot
     * for whatever name is written, and it takes priority over the store for every read.
     */
    private final AbstractRegistryProperty property;
    private String localValue = null;

    DelegatePropertyStore(AbstractRegistryProperty property, PropertyStore store) {
      super(store);
      this.property = property;
    }

    void update(Object obj) {
      // Reload and commit are the only notifications that discard the locally held value.
      if ("propertyReload".equals(obj) || "propertyCommit".equals(obj)) localValue = null;
    }

    @Override
    public String getPropertyValue(String pName)
      throws PropertyIOException {
      return localValue == null ? getDelegate().getPropertyValue(pName) : localValue;
    }

    @Override
    public void setPropertyValue(String pName, String pValue) {
      // When mutation is disabled, the write only updates the local slot, so later reads see it
      // but the store does not.
      if (property.isMutationEnabled())
        getDelegate().setPropertyValue(pName, pValue);
      else
        localValue = pValue;
    }

    @Override
    public void deleteProperty(String pName) {
      // When mutation is disabled, the delete is dropped without notice.
      if (property.isMutationEnabled())
        getDelegate().deleteProperty(pName);
    }

    public PropertyStore getParent() {
      return this.getDelegate();
    }
  }

  private static class DefaultFormat extends Format {
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
      return toAppendTo.append(obj==null ? "" : obj.toString());
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
      // Marks the whole source as consumed so Format.parseObject(String) does not report a parse
      // failure.
      pos.setIndex(source.length());
      return source;
    }
  }

  /**
   * Formats an error message relative to the specified property and the format-
   * related exception.
   *
   * @param property The property that detected the format error.
   * @param type The type to which the property could not be converted.
   * @param value The value that could not be converted.
   * @param cause The {@code Throwable} that indicates why the format failed.
   * @return A {@code PropertyValidationException} containing the logical
   * exception and a message formatted from the property and cause.
   */
  public static PropertyValidationException createFormatException(PropertyInfo property, String type, Object value, Throwable cause) {
    StringBuilder builder = new StringBuilder();

    // For a value of 12x and a type of int, the message starts "unable to interpret value (12x) as
    // type int."
    builder.append("unable to interpret value (").append(value).append(") as type ").append(type).append(".");
    
    Object builderObj = property.getValue(HINT_ERROR_BUILDER);
    ConfigurationUtilities.PropertyValidationErrorBuilder peb = builderObj==null? null : (ConfigurationUtilities.PropertyValidationErrorBuilder) builderObj;
    // The builder's text, if any, follows the base message after one space.
    if (peb != null)
      builder.append(" ").append(peb.build(property, value, null));

    return cause == null ? new PropertyValidationException(property, builder.toString()) : new PropertyValidationException(property, builder.toString(), cause);
  }

  /**
   * Walks outward through delegating stores and returns the first one of the requested type. The
   * walk stops at the first store that does not delegate, and returns null if no match is found.
   */
  private static <T extends PropertyStore> T find(PropertyStore container, Class<T> clazz) {
    PropertyStore ps = container;
    while (ps != null) {
      // The isInstance check is what makes the unchecked cast below hold.
      if (clazz.isInstance(ps))
        return (T)ps;
      if (ps instanceof PropertyStore.AbstractDelegatePropertyStore)
        ps = ((PropertyStore.AbstractDelegatePropertyStore)ps).getDelegate();
      else
        ps = null;
    }
    return null;
  }
}
