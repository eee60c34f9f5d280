package com.sybero.config2.properties;

import com.sybero.config2.ConfigurationUtilities.PropertyValidationErrorBuilder;
import com.sybero.config2.properties.EnumProperty.EnumValue;
import com.sybero.config2.properties.EnumProperty.EnumerationComparator;
import com.sybero.config2.properties.EnumProperty.ErrorEnumValue;
import com.sybero.config2.properties.PropertyValidator.ValidationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Composite wrapper for enum property functionality */
public abstract class AbstractEnumCompositeProperty extends AbstractCompositeProperty
	implements EnumPropertyInfo, GenericPropertyInfo<EnumValue>, PropertyValidationErrorBuilder {
	/** The map from numerical codes to the valid enum values
	 * permissible for this property type.
	 */
	private final Map<Integer, EnumValue> enumValueMap;
	/** The map from numerical codes to every enum value
	 * ever seen by this property.
	 */
	protected final Map<Integer, EnumValue> everSeen = new TreeMap<>();
	/** The map from numerical codes to the current valid enum values
	 * permissible for this property type.
	 */
	private final Map<Integer, EnumValue> currentValidEnumValueMap = new TreeMap<>();
	/** The list of valid enum values permissible for this property type. */
	private final List			enumValueList;
	/** The list of current valid enum values permissible for this property type. */
	private final ArrayList<EnumValue>	currentValidEnumValueList = new ArrayList<>();
	/** The default value of this property type. */
	private EnumValue defaultValue;
	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param enumValues The list of enumerates for the new instance.
	 * @param initialEnumValue The enum value to use as this property initial value.
	 * @param logger The logger for this composite property.
	 */
	public AbstractEnumCompositeProperty(String name, EnumValue[] enumValues, int initialEnumValue, Logger logger) {
		this(name, new PropertyInfo[0], enumValues, initialEnumValue, logger);
	}
	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param enumValues The list of enumerates for the new instance.
	 * @param initialEnumValue The enum value to use as this property initial value.
	 * @param logger The logger for this composite property.
	 */
	public AbstractEnumCompositeProperty(String name, EnumValue[] enumValues,
		EnumValue initialEnumValue, Logger logger) {
		this(name, new PropertyInfo[0], enumValues, initialEnumValue, logger);
	}
	/** Creates a new instance of this class.
	 * @param name The name of the property.
	 * @param components The components of this composite property.
	 * @param enumValues The list of enumerates for the new instance.
	 * @param initialEnumValue The enum value to use as this property initial value.
	 * @param logger The logger for this composite property.
	 */
	public AbstractEnumCompositeProperty(String name, PropertyInfo[] components, EnumValue[] enumValues,
		EnumValue initialEnumValue, Logger logger) {
		super(name, components, logger);
		this.defaultValue = initialEnumValue;
		this.enumValueList = new ArrayList<>(Arrays.asList(enumValues));
		this.enumValueMap = Collections.synchronizedMap(new HashMap<>());
		// Enum values are keyed by their hashCode. Two values with equal hash codes keep only the
		// later one in the map, while the list keeps both.
		for (EnumValue enumValue : enumValues) {this.enumValueMap.put(enumValue.hashCode(), enumValue);}
		// The committed copies start equal to the working enumeration, so the first reload finds
		// no difference to restore.
		this.currentValidEnumValueList.addAll(this.enumValueList);
		this.currentValidEnumValueMap.putAll(this.enumValueMap);
		// everSeen only ever grows. It keeps names for codes that later drop out of the
		// enumeration.
		this.everSeen.putAll(this.enumValueMap);
	}
	public AbstractEnumCompositeProperty(final String name, final PropertyInfo[] components,
		EnumValue[] enumValueArray, int initialEnumValue, Logger logger) {
		// initialEnumValue is an index into enumValueArray and must be within its bounds.
		this(name, components, enumValueArray, enumValueArray[initialEnumValue], logger);
	}
	/**
	 * An ErrorEnumValue is reported first, ahead of the general validity results.
	 */
	@Override public Collection<ValidationResult> validate() throws PropertyIOException {
		ValidationResult[] results = getValidityResults(getPropertyValue());
		LinkedList<ValidationResult> resultSet = new LinkedList<>(Arrays.asList(results));
		EnumValue currentValue = get();
		if (currentValue instanceof ErrorEnumValue) {
			resultSet.addFirst(new ValidationResult(EnumPropertyInfo.createFormatException(this, currentValue)));
		}
		return resultSet;
	}
	@Override public EnumValue get() throws PropertyIOException {return this.getEnumValue();}
	@Override public void set(EnumValue value) throws PropertyIOException {
		if (value == null) {throw new IllegalArgumentException("value cannot be null");}
		else {this.setEnumValue(value);}
	}
	/**
	 * Final so that every notification keeps the enumeration in step with it. A reload rolls back
	 * to the last committed enumeration, and a commit makes the working one the committed one.
	 * Subclasses hook in through sendNotificationImpl instead.
	 */
	@Override public final void sendNotification(Object arg) {
		if ("propertyReload".equals(arg)) {
			restoreEnumList();
		}
		else if ("propertyCommit".equals(arg)) {
			acceptEnumList();
		}
		sendNotificationImpl(arg);
	}
	protected void sendNotificationImpl(Object o) {super.sendNotification(o);}
	/**
	 * @return the current enum value of the property */
	@Override public EnumValue getEnumValue () throws PropertyIOException {
		Object value = getPropertyValue();
		if (value == null) {return new ErrorEnumValue("Error");}
		else {return (EnumValue) value;}
	}
	@Override public String toString () {
		try {return getEnumValue().toString();}
		catch (PropertyIOException x) {return x.getLocalizedMessage();}
	}
	/**
	 * Returns a fresh array taken under the map lock, so callers never hold the internal list.
	 */
	@Override public EnumValue[] getEnumeration () {
		synchronized (this.enumValueMap) {
			/* we don't disclose the object's internal state */
			return (EnumValue[])this.enumValueList.toArray(new EnumValue[this.enumValueList.size()]);
		}
	}
	/**
	 * The array must be non-empty; its first element becomes both the initial and the default
	 * value.
	 */
	public void setEnumeration(EnumValue[] array) throws PropertyIOException {
		setEnumeration(array, array[0], array[0]);
	}

	public void setEnumeration(EnumValue[] array, EnumValue initialEnumValue,
		EnumValue defaultEnum) throws PropertyIOException {
		ArrayList<EnumValue> oldCopy = new ArrayList<> (Arrays.asList (getEnumeration ()));
		ArrayList<EnumValue> newCopy = new ArrayList<> (Arrays.asList (array));
		EnumerationComparator comparator = new EnumerationComparator ();

		// When the new enumeration matches the current one, nothing changes, including the initial
		// and default values.
		if (! EnumProperty.equals(oldCopy, newCopy, comparator)) {//check if enumerations are identical
			// Captured before the swap so it can be compared against the requested initial value.
			EnumValue oldValue = getEnumValue();
			TreeMap<Integer, EnumValue> tmpMap = new TreeMap<>();
			for (EnumValue newEnum : newCopy) {tmpMap.put(newEnum.hashCode(), newEnum);}
			// Checked before any state is touched, so an invalid default leaves the old
			// enumeration in place.
			if (! tmpMap.containsKey(defaultEnum.hashCode ())) {
				throw new PropertyIOException (
					"New default value (" + defaultEnum + ") is not valid for the given enumeration.");
			}
			synchronized (this.enumValueMap) {
				this.enumValueMap.clear();
				this.enumValueList.clear();
				this.enumValueMap.putAll(tmpMap);
				this.everSeen.putAll(this.enumValueMap);
				this.enumValueList.addAll ((ArrayList<EnumValue>)newCopy.clone());
			}
			if (comparator.compare(oldValue, initialEnumValue) != 0) {//does the current value differ from the requested one?
				setEnumValue(initialEnumValue);
			}
			this.defaultValue = defaultEnum;
			// An empty enumeration disables the property.
			setEnabled(! this.enumValueMap.isEmpty(), false);
			sendNotification("propertyEnumeration");
		}
	}
	@Override public int size() {
	    // Counts distinct hash codes, which can be fewer than the entries returned by
	    // getEnumeration.
	    return this.enumValueMap.size();
	}
	@Override public void update(Observable o, Object arg) {
		// On reload, the enumeration is rolled back first, so the recompute in super.update looks
		// values up in the committed enumeration.
		if ("propertyReload".equals(arg)) {
			boolean differs;
			synchronized (this.enumValueMap) {
				differs = ! EnumProperty.equals(this.enumValueList, this.currentValidEnumValueList, new EnumerationComparator ());
			}
			if (differs) {restoreEnumList();}
		}
		super.update(o, arg);
	}
	/**
	 * Lists the valid values, for example "Valid set [1,2,3]". It returns an empty string when
	 * there are none.
	 */
	@Override public String build(PropertyInfo property, Object value, Exception x) {
		StringBuilder sb = new StringBuilder();
		EnumValue[] valid_values = getEnumeration();
		if (valid_values.length > 0) {
			sb.append("Valid set [");
			for (int i = 0; i < valid_values.length; i++) {
				sb.append(valid_values[i].getValue());
				if ((i+1) < valid_values.length) {sb.append(",");}
			}
			sb.append("]");
		}
		return sb.toString();
	}
	@Override public Object getValue(final String name)
	{
		if ("hintSummaryEnumeration".equals(name))
		{
			Function value = (Function)super.getValue(name);
			// With no function supplied, codes are named from everSeen, so a code dropped from the
			// enumeration still shows its old name.
			if (value == null) {value = this.everSeen :: get;}
			return value;
		}
		else {return super.getValue(name);}
	}
	@Override final protected Object recompute(Observable o, Object arg) throws PropertyIOException {
		return computeEnumValue ();
	}
	protected EnumValue computeEnumValue () throws PropertyIOException {
		return computeEnumValue (computeEnumKey());
	}

	protected EnumValue computeEnumValue (int compositeIndex) throws PropertyIOException {
		EnumValue key;
		synchronized (this.enumValueMap) {
			// An empty enumeration yields EnumProperty.Empty, not an error value.
			key = (this.enumValueMap.isEmpty()) ? EnumProperty.Empty : this.enumValueMap.get(compositeIndex);
		}
		// For an unknown code, the error hint is set, a warning is logged only when the property
		// is applicable, and an ErrorEnumValue is returned with the last known name, or "Unknown".
		if (key == null) {
			setValue("hintError", Boolean.TRUE);
			if (isApplicable()) {
				PropertyValidationException x = EnumPropertyInfo.createFormatException(this, compositeIndex);
				getLogger().log(Level.WARNING, "{0}, {1}", new Object[]{getDisplayName(), x});
			}
			EnumValue value =
				((Function<Integer, EnumValue>)getValue ("hintSummaryEnumeration")).apply(compositeIndex);
			return new ErrorEnumValue(value == null ? "Unknown" : value.toString());
		}
		else {
			setValue("hintError", Boolean.FALSE);
			return key;
		}
	}

	protected abstract int computeEnumKey() throws PropertyIOException;

	@Override protected Object getDefaultPropertyValue() {
		return this.defaultValue;
	}
	/**
	 * Copies the working enumeration into the committed one. Returns true only when they differed.
	 */
	protected boolean acceptEnumList () {
		boolean result;
		synchronized (this.enumValueMap) {
			result = ! EnumProperty.equals(this.enumValueList, this.currentValidEnumValueList,
				new EnumerationComparator ());
			if (result) {
				this.currentValidEnumValueList.clear();
				this.currentValidEnumValueMap.clear();
				this.currentValidEnumValueList.addAll (this.enumValueList);
				this.currentValidEnumValueMap.putAll (this.enumValueMap);
			}
		}
		return result;
	}
	/**
	 * Replaces the working enumeration with the committed one. It notifies "propertyEnumeration"
	 * only when something changed; that event is neither reload nor commit, so it does not loop
	 * back here.
	 */
	protected boolean restoreEnumList () {
		boolean result = false;
		synchronized (this.enumValueMap) {
			result = ! EnumProperty.equals(this.enumValueList, this.currentValidEnumValueList, new EnumerationComparator ());
			if (result) {
				this.enumValueList.clear();
				this.enumValueMap.clear();
				this.enumValueList.addAll (this.currentValidEnumValueList);
				this.enumValueMap.putAll (this.currentValidEnumValueMap);
				this.everSeen.putAll (this.enumValueMap);
			}
		}
		if (result) {sendNotification("propertyEnumeration");}
		return result;
	}
}
