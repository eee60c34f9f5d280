package com.sybero.config;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.Property;
import com.sybero.util.Applicable;

import java.util.Observable;
import java.util.Optional;

/**
 * <p>
 * Object-Oriented registry leaf property. By being a property, this object can
 * be registered for changes (can sendNotification() properly) and set/delete
 * properties. By wrapping a registry leaf, you can forget about the underlying
 * raw string and instead maintain more meaningful types/computation.
 * </p>
 *
 * <p>
 * Always call super.sendNotification(*) if you override any of the
 * sendNotification methods.
 * </p>
 *
 * <p>
 * <b>Be very wary of notification loops</b> between properties that update
 * each other.
 * </p>
 */
public abstract class COProperty extends Observable implements Applicable, ConfigurationUtilities.Hintable {

	public static final String PROPERTY_VALUE = "value";
	public static final String PROPERTY_DEFAULT = "default";
	public static final String PROPERTY_RELOAD = "reload";
	public static final String PROPERTY_STRUCTURE = "structure";
	/**
	 * A hint regarding the property's applicability
	 */
	public static final String HINT_APPLICABILITY = "hintApplicable";

	/**
	 * A hint regarding the property's writeability
	 */
	public static final String HINT_WRITEABLE = "hintWriteable";
	/**
	 * A hint regarding whether the property is enabled
	 */
	public static final String HINT_ENABLED = "hintEnabled";

	//INTERNAL
	public static final Object VALUE = "value";
	/**
	 * This is the same string as HINT_APPLICABILITY, so applicability notifications also pass
	 * isHintEvent.
	 */
	public static final Object APPLICABILITY = HINT_APPLICABILITY;
	/**
	 * These equal the PROPERTY_* strings. isPropertyEvent matches them by equality, because
	 * "value" does not start with "PROPERTY".
	 */
	public static final Object DEFAULT = "default";
	public static final Object RELOAD = "reload";
	public static final Object STRUCTURE = "structure";

	public static final String	HINT_CONFIG2_HANDLING = "hintConfig2Handling";
	public static final String	HINT_CONFIG2_ENABLED = "hintEnabledConfig2";

	public static final String HINT_LOGGABLE = "hintLoggable";

	// The shared store node.
	protected PropertyStore parent;
	/**
	 * The full registry path, including the device instance. e.g. 1/fudge
	 */
	protected String registryLeaf;
	/**
	 * The name of the property (for UI purposes). e.g. Fudge
	 */
	protected String propertyName;

	protected boolean applicable = true;

	/**
	 * A hintWriteable hint, once set, overrides the writeable field on read.
	 */
	private boolean defaultable = true, writeable = true, enabled = true;
	private boolean emptySupported = false;

	private ConfigurationUtilities.HintableAdatper hints = null;

	/**
	 * Construct a new property object.
	 *
	 * @param parent
	 *            CO this property is a part of.
	 * @param propertyName
	 *            The custom name
	 * @param registryLeaf
	 *            The raw property
	 */
	protected COProperty(PropertyStore parent, String propertyName, String registryLeaf) {
		this.parent = parent;
		this.propertyName = propertyName;
		this.registryLeaf = registryLeaf;
	}

	public boolean isEnabled(){
		return enabled;
	}
	public void setEnabled(boolean enabled){
		// The XOR means observers are notified only when the value actually changes.
		if (this.enabled ^ enabled){
			this.enabled = enabled;
			sendNotification(HINT_ENABLED);
		}
	}

	public boolean isWriteable(){
		Object value = getValue(HINT_WRITEABLE);
		// A stored hint wins over the field. A hint that is not a Boolean throws
		// ClassCastException here.
		return (value == null ? writeable : (Boolean)value);
	}

	public void setWriteable(boolean writeable){
		if (this.writeable ^ writeable){
			this.writeable = writeable;
			sendNotification(HINT_WRITEABLE);
			// Writeability feeds isDefaultSupported, so observers of default support are told as
			// well.
			sendNotification("hintDefaultSupported");
		}
	}

	public String toString(){
		return getName() + "[" + getRegistryLeaf() + "]";
	}
	/**
	 * @return The property name
	 */
	public String getName() {
		return this.propertyName;
	}

	/**
	 * @return The registry leaf
	 */
	public String getRegistryLeaf() {
		return this.registryLeaf;
	}

	/**
	 * @return Whether the property can be reset to its default value
	 */
	public boolean isDefaultSupported() {
		return defaultable && isWriteable();
	}

	/**
	 * @param defaultable
	 *            Whether the property can be reset to its default value
	 */
	public void setDefaultSupported(boolean defaultable) {
		this.defaultable = defaultable;
		// Unlike the other setters, this notifies even when the value is unchanged.
		sendNotification("hintDefaultSupported");
	}

	/**
	 * Set the default value and notify observers.
	 */
	public void setDefault(){
		if(isDefaultSupported()){
			setDefault(true);
		}
	}

	/**
	 * <p>
	 * Set the default value.</p>
	 *
	 * <p>
	 * This has no effect if {@link #isDefaultSupported()} is false.
	 * </p>
	 *
	 * @param notifyChange
	 *            Whether a notification should be generated
	 *
	 * @see #sendNotification(Object)
	 */
	public void setDefault(boolean notifyChange) {
		// The default is applied only if the property is both defaultable and writeable.
		if(isDefaultSupported()){
			setDefaultValue();
			if(notifyChange){
				sendNotification(DEFAULT);
			}
		}
	}

	protected abstract void setDefaultValue();

	/**
	 * Delete the property from the underlying property set.
	 */
	public void delete() {
		// This removes the leaf from the shared store; this object keeps its name and leaf.
		this.parent.deleteProperty(this.registryLeaf);
	}

	@Override
	public void setApplicable(boolean applicable) {
		setApplicable(applicable, true);
	}

	/**
	 * Update the applicability notification.<br />
	 * @param applicable
	 *            New applicability
	 * @param notifyChange
	 *            Whether a notification should be sent
	 */
	public void setApplicable(boolean applicable, boolean notifyChange) {
		if ((applicable ^ this.applicable)) {
			this.applicable = applicable;

			if (notifyChange) {
				sendNotification(APPLICABILITY);
			}
		}
	}

	/**
	 * @return Whether the property is applicable
	 */
	@Override
	public boolean isApplicable() {
		return this.applicable;
	}

	/**
	 * @return Whether an empty registry value is actually correct and applicable
	 */
	public boolean isEmptySupported() {
		return this.emptySupported;
	}

	/**
	 * <p>
	 * Set the indicator of whether Empty Strings are actually OK
	 * </p>
	 *
	 * @param emptySupported
	 *            Whether an empty registry value is actually correct and
	 *            applicable
	 */
	public void setEmptySupported(boolean emptySupported) {
		this.emptySupported = emptySupported;
	}

	/**
	 * @return Whether the property is an empty String
	 */
	public boolean isEmpty() {
		if (isEmptySupported()) {
			final String leaf = getRegistryLeaf();
			// A missing leaf and a whitespace-only value both count as empty. When empty is not
			// supported, the result is always false.
			final String value = Optional.ofNullable(this.parent.getProperty(leaf)).orElse("");
			return value.trim().isEmpty();
		} else {
			return false;
		}
	}
	@Override
	public void setValue(String property, Object newValue){
		// VALUE is a static constant, so every COProperty instance shares this one lock for its
		// hints.
		synchronized (VALUE) {
			if(hints == null){
				// The hint table is created on first write, so until then every hint reads as
				// null.
				hints = new ConfigurationUtilities.HintableAdatper();
			}
			hints.setValue(property, newValue);
		}
		// Observers are notified after the lock is released.
		sendNotification(property);
	}
	@Override
	public Object getValue(String property){
		Object prop;
		synchronized(VALUE) {
			prop = (hints == null ? null : hints.getValue(property));
			if (property != null) {
				switch (property) {
				case HINT_WRITEABLE:
					if(prop == null){
						prop = writeable;
					}
					break;
				case HINT_APPLICABILITY:
					// Applicability always comes from the field; a hint stored under
					// hintApplicable is never returned.
					prop = isApplicable();
					break;
				default:
					// Leave as is
				}
			}
		}
		return prop;
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String property, T defaultValue) {
		Object ret = getValue(property);
		// The cast is unchecked, so a stored value of the wrong type fails only where the caller
		// uses it.
		return (ret == null ? defaultValue : (T)ret);
	}


	protected void sendNotification() {
		// Observable delivers nothing unless setChanged is called first, so both calls are needed.
		setChanged();
		notifyObservers();
	}

	/**
	 * <p>Notify observers of the contained <b>object</b>&nbsp;</p>
	 *
	 * @param object
	 *            Object to be transmitted
	 * @see Observable#notifyObservers(Object)
	 */
	protected void sendNotification(Object object) {
		setChanged();
		notifyObservers(object);
	}

	// ---------------------------
	// STATIC METHODS
	// ---------------------------

	public static String createFormatExceptionMessage(COProperty property, String type, Object rawValue, Throwable ex) {
		// For example, name Rate, value abc and type integer give "(Rate) unable to interpret
		// registry value (abc) as type integer.".
		StringBuffer message = new StringBuffer("(").append(property.getName()).append(")");
		message.append(" unable to interpret registry value (").append(rawValue).append(") as type ").append(type).append(".");
		ConfigurationUtilities.PropertyValidationErrorBuilder rules = (ConfigurationUtilities.PropertyValidationErrorBuilder)property.getValue(Property.HINT_ERROR_BUILDER);
		if(rules != null){
			message.append(" ").append(rules.build(null, rawValue, null));
		}
		if(ex != null){
			message.append(" ").append(ex.getLocalizedMessage());
		}
		return message.toString();
	}

	public static boolean isPropertyEvent(Object o){
		// A null event counts as a property event, as does any event whose text starts with
		// "property", in any case.
		return (o == null || o.toString().toUpperCase().startsWith("PROPERTY") || VALUE.equals(o) || STRUCTURE.equals(o) ||
				RELOAD.equals(o) || DEFAULT.equals(o));
	}

	public static boolean isHintEvent(Object o){
		// Matching ignores case, so every "hint..." key, including applicability, qualifies.
		return(o != null && o.toString().toUpperCase().startsWith("HINT"));
	}

	public interface COPropertyEditor<T extends COProperty> {
		void setProperty(T property);
		T getProperty();
	}
};
