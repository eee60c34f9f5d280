package com.sybero.config;

import com.sybero.unc.NaUNC;
import com.sybero.unc.NaUNCFormat;

import java.text.Format;

/**
 * Stores the UNC in the parent store as its path text under the registry leaf, and rebuilds it
 * with the property's format on every read.
 */
public class UNCProperty extends COProperty {
	private        Validator validator = null;
	private NaUNC noneEntry     = NaUNC.NONE;
	private NaUNC defaultValue  = NaUNC.NONE;

	private final Format uncFormat;

	/**
	 * Creates an UNC property with the given {@link COProperty.PropertyStore parent} and with the provided registry information.
	 *
	 * @param parent - The property set to which this property belongs
	 * @param registryLeaf - The property's registry leaf name
	 * @param description - The property's description
	 */
	public UNCProperty(PropertyStore parent, String registryLeaf, String description) {
		this(parent, registryLeaf, description, NaUNC.NONE);
	}

	/**
	 * Creates an UNC property with the given {@link COProperty.PropertyStore parent} and with the provided registry information.
	 *
	 * @param parent - The property set to which this property belongs
	 * @param registryLeaf - The property's registry leaf name
	 * @param description - The property's description
	 * @param defaultValue - The default value for this property
	 */
	public UNCProperty(PropertyStore parent, String registryLeaf, String description, NaUNC defaultValue) {
		// Chaining through the format constructor first sets the default to NaUNC.NONE, so the
		// given default has to be assigned after it returns.
		this(parent, registryLeaf, description, new NaUNCFormat());

		this.defaultValue = defaultValue;
	}

	/**
	 * Creates an UNC property with the given {@link COProperty.PropertyStore parent}, UNC format, and with the provided registry information.
	 *
	 * @param parent - The property set to which this property belongs
	 * @param registryLeaf - The property's registry leaf name
	 * @param description - The property's description
	 * @param uncFormat the format to use to format and parse UNC instances provided to and from the property.
	 */
	public UNCProperty(PropertyStore parent, String registryLeaf, String description, Format uncFormat) {
		this(parent, registryLeaf, description, NaUNC.NONE, uncFormat);
	}

	/**
	 * Creates an UNC property with the given {@link COProperty.PropertyStore parent}, UNC format, and with the provided registry information.
	 *
	 * @param parent - The property set to which this property belongs
	 * @param registryLeaf - The property's registry leaf name
	 * @param description - The property's description
	 * @param defaultValue - The default value for this property.
	 * @param uncFormat the format to use to format and parse UNC instances provided to and from the property.
	 */
	public UNCProperty(PropertyStore parent, String registryLeaf, String description, NaUNC defaultValue, Format uncFormat) {
		super(parent, registryLeaf, description);

		this.defaultValue = defaultValue;
		this.uncFormat = uncFormat;
	}

	/**
	 * @return the value set when {@link #setDefaultValue() default is applied.}
	 */
	public NaUNC getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Sets this property to the provided value.
	 * @param newVal - the new value, or {@code null} to use {@link #getNoneEntry()} as a value.
	 * @param isUserSet - true if this was directly set by the user through a gui or other means.
	 */
	public void setValue(NaUNC newVal, boolean isUserSet) throws IllegalArgumentException {
		String validatorText = null;

		// A null value is stored as the path of the none entry.
		if (newVal == null)
			newVal = getNoneEntry();

		Validator v = this.validator;

		// The validator is only consulted while the property is applicable; otherwise any value is
		// stored.
		if (v != null
		 && isApplicable())
			validatorText = v.validate(newVal);

		if (validatorText == null) {
			this.parent.setProperty(this.registryLeaf, newVal.getPath());

			// Only user-set changes notify observers; other changes are stored without notice.
			if (isUserSet)
				this.sendNotification(VALUE);
		} else {
			throw new IllegalArgumentException(this.propertyName + ": " + validatorText);
		}
	}

	public NaUNC getValue()
	{
		String reg = this.parent.getProperty(this.registryLeaf, true);

		// Missing, empty or whitespace-only text reads as the none entry and is never parsed.
		if (reg == null || reg.trim().length() < 1)
			return getNoneEntry();

		return new NaUNC(reg, this.uncFormat);
	}

	public void setValue(NaUNC newVal) {
		// Always counts as user set, so observers get a VALUE notification.
		setValue(this.uncFormat == null ? new NaUNC(newVal) : new NaUNC(newVal, this.uncFormat), true);
	}

	/**
	 * @return the format used to format this UNC type {@link UNCProperty#UNCProperty(PropertyStore, String, String, NaUNC, Format) for the value returned or set} to this property.
	 */
	public Format getUncFormat()
	{
		return this.uncFormat;
	}

	public Validator getValidator() {
		return this.validator;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	public NaUNC getNoneEntry() {
		return this.noneEntry;
	}

	public void setNoneEntry(NaUNC val) {
		this.noneEntry = val;
	}

	@Override
	protected void setDefaultValue() {
		// A null default is stored as empty text, which getValue reads back as the none entry.
		this.parent.setProperty(this.registryLeaf, this.defaultValue == null
		                                           ? "" : this.defaultValue.getPath());
	}

	@Override
	public String toString() {
		try {
			// Parsing the stored text can throw; the message is shown instead.
			return String.valueOf(getValue());
		} catch (RuntimeException e) {
			return e.getLocalizedMessage();
		}
	}

	@Override
	public boolean isEmptySupported() {
		return true;
	}

	/**
	 * Empty values are always supported, so this setter has no effect.
	 */
	@Override
	public void setEmptySupported(boolean b) {
		//Not supported
	}

	@Override
	public boolean isEmpty() {
		// True both for an explicitly stored none entry and for blank stored text.
		return getNoneEntry().equals(getValue());
	}

	/**
	 * Returns null to accept the input; any other text becomes the message of the
	 * IllegalArgumentException thrown by setValue.
	 */
	public interface Validator {
		String validate(NaUNC input);
	}
}
