/*
 * Base for server components whose settings live as string values under one registry path built
 * from a host, a base path and an optional device number. Reads go through the PropertyCacheEx
 * cache, which is handed handlers that call readProperty and writeProperty, and save() sends all
 * pending changes in one bulk registry write. Properties made by the create*Property factories are
 * kept in allProperties, and create, reload, loadDefaults, delete, validate and dispose act on all
 * of them together, reporting model events through ChangeSupport. The config2 registry used for
 * bulk work is the one stored under the "hintRegistry" hint, or else an HttpRegistry made on first
 * use. The nested types add registry exceptions carrying the failing key, and PropertyStore
 * wrappers that block or commit writes.
 */
package com.sybero.config;

import com.sybero.CORBA.NA_CORBA.NA_Exception;
import com.sybero.SybeRo.Registry;
import com.sybero.RemotingException;
import com.sybero.config2.AdapterUtils;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.CorbaRegistry;
import com.sybero.config2.HttpRegistry;
import com.sybero.config2.RegistryException;
import com.sybero.config2.properties.AbstractCompositeProperty;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.util.Authenticator;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.RTIException;
import com.sybero.util.RegistryCache;
import com.sybero.util.SecurityUtils;
import com.sybero.util.UncUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.LogRecord;

/**  The purpose of this class is to provide a bit of a base class for most
  * server components to reduce the overhead of duplicating code the CO
  * and other server components to use.
  */
public abstract class JCOSupport  extends ConfigurationUtilities.HintableAdatper implements CO.COEx, PropertyStore, Disposable, Authenticator.AuthenticatorSupport {
/**
 * ChangeSupport is assigned first because setValue on the last line fires a change through it. A
 * failure to reach the registry is turned into an unchecked exception, so no half-built object is
 * returned. Example: base "a/b" with device 3 gives the cleaned path of "a/b/3/".
 */
protected JCOSupport(final String szHostname, final String szRegistryBase, final int iDeviceNumber) throws RuntimeException {
	ChangeSupport = new PropertyChangeSupport(this);
	try {
		this.registry = new RegistryEx(szHostname);
		((RegistryEx)this.registry).setAuthenticatorSupport(this);
	} catch (RTIException e) {
		// An RTIException gets a refined message; any other failure keeps only the generic text
		// and the cause.
		throw new RuntimeException("Error: unable to contact registry: " + COUtilities.refine(e), e);
	} catch (Exception e) {
		throw new RuntimeException("Error: unable to contact registry", e);
	}
	this.szRegistryBase = cleanUnc(szRegistryBase + "/" + iDeviceNumber + "/");
	this.iDeviceNumber = iDeviceNumber;
	this.szHostname = szHostname;
	propCache = new PropertyCacheEx();
	faultHandler = new RegistryFaultHandler();
	writeHandler = new RegistryWriteHandler();
	// propCache must exist before this call, because the cache object itself is the value stored
	// under the hint.
	setValue("hintLoadSupport", this.propCache);
}
/**
 * Runs the full constructor with iNO_INSTANCE (-1), then replaces the path so that it holds no
 * device segment. For base "a/b" the path is the cleaned "a/b/" rather than "a/b/-1/".
 * getDeviceNumber still returns -1.
 */
protected JCOSupport(final String szHostname, final String szRegistryBase) {
	this(szHostname, szRegistryBase, iNO_INSTANCE);
	this.szRegistryBase = cleanUnc(szRegistryBase + "/");
}
public boolean isModified() {
	if (isDisposed())
		return(false);
	return(propCache.isModified());
}
/**
 * Holds the answer from the registry after the first successful lookup. It stays null while every
 * lookup fails.
 */
private Boolean persistent = null;
public boolean isPersistent() {
	// The lock is an interned string literal, so it is shared by every instance and also by isRHEL
	// and getRegistry. A failed lookup throws without caching anything, so the next call asks the
	// registry again.
	synchronized ("hintRegistry") {
		if (persistent == null)
			try {
				persistent = getRegistry().isPersistent();
			} catch (RegistryException e) {
				throw new RegException(this, e.getLocalizedMessage(), "/netacq/server/hardware/readonly", e);
			}
		return((persistent == null) ? false : persistent.booleanValue());
	}
}
private Boolean rhel = null;
/**
 * Follows the same lazy, lock-guarded caching as isPersistent, using the key path of the RHEL
 * version for errors.
 */
public boolean isRHEL() {
	synchronized ("hintRegistry") {
		if (rhel == null)
			try {
				rhel = getRegistry().hasRHELVersion();
			} catch (RegistryException e) {
				throw new RegException(this, e.getLocalizedMessage(), "/netacq/server/build/rhelver", e);
			}
		return((rhel == null) ? false : rhel.booleanValue());
	}
}
private SecurityUtils.PropertyController rhelController = null;
/**
 * Unlike getRHELController, this never creates the controller; reload uses it to run the
 * controller only after something has asked for it.
 */
protected Optional<SecurityUtils.PropertyController> rhelController() {
    return Optional.ofNullable(rhelController);
}
/**
 * The controller is built once, on first request, around a condition that is true when the
 * registry reports no RHEL version.
 */
protected synchronized SecurityUtils.PropertyController getRHELController() {
	if (rhelController == null)
        rhelController = new SecurityUtils.PropertyController(() -> !isRHEL());
	return rhelController;
}
/**
 * A registry stored under the "hintRegistry" hint takes priority and is checked again on every
 * call. Only when no hint is set is reg2 created through createRegistry, at most once, and it is
 * then reused if the hint is later cleared.
 */
public com.sybero.config2.Registry getRegistry() {
	synchronized ("hintRegistry") {
		com.sybero.config2.Registry reg = (com.sybero.config2.Registry)getValue("hintRegistry");
		if ((reg == null) && (reg2 == null))
			reg2 = createRegistry();
		reg = ((reg == null) ? reg2 : reg);
		return reg;
	}
}
private com.sybero.config2.Registry reg2 = null;
/**
 * Subclasses may override this to supply another registry type; the default wraps the RTI registry
 * made in the constructor.
 */
protected com.sybero.config2.Registry createRegistry() {
    return(new HttpRegistry(this.registry));
}
private RegistryCache cache = null;
public Optional<RegistryCache> cache() {
	return Optional.ofNullable(cache);
}
public void setCache(final RegistryCache cache) {
	this.cache = cache;
}
/**
 * Credentials are pushed to the registry connection right away; passing null clears the field but
 * leaves any credentials already set on the connection.
 */
public void setAuthenticator(final Authenticator auth) {
	this.auth = auth;
	if (this.auth != null)
		registry.setCredentials(this.auth.getCredentials());
}
public Authenticator getAuthenticator() {
	return(this.auth);
}
public int getDeviceNumber() {
	return this.iDeviceNumber;
}
public String getHostname() {
	return this.szHostname;
}
public boolean isNewlyCreated() {
	return this.bNewlyCreated;
}
public void setNewlyCreated(final boolean bNewlyCreated) {
	this.bNewlyCreated = bNewlyCreated;
}
public String getRegistryBase() {
	return this.szRegistryBase;
}
protected String cleanUnc(final String szOriginal) {
	return(UncUtil.cleanUnc(szOriginal));
}
/**
 * The leaf is looked up by comparing it with each property's getName(). A leaf with no match is
 * still written. A matching property that is not writeable makes the call do nothing, and no error
 * is raised. The value only enters the cache here; it reaches the registry when writeHandler is
 * called or when save() runs.
 */
public void setProperty(final String szRegistryLeaf, final String szPropertyValue)
	{
	// Identify the property based upon the registry entry
	final COProperty property = getCOProperty(szRegistryLeaf);

	// Only write the value if the property is unknown or writeable.
	if ((property == null) || property.isWriteable())
		propCache.setProperty(szRegistryLeaf, szPropertyValue, writeHandler);
	}
/**
 * Inside create() the isCreating flag makes this call create the entry instead of overwriting one.
 * Registry refusals become RegistryWriteException carrying the full key. Network failures become a
 * plain RuntimeException.
 */
protected void writeProperty(final String szRegistryLeaf, final String szPropertyValue) throws RegistryWriteException, RuntimeException
	{
	final String szRegistryEntry = getFullRegEntry(szRegistryLeaf);
	try
		{
		if (this.isCreating())
			this.registry.create(szRegistryEntry, szPropertyValue, false);
		else
			this.registry.write(szRegistryEntry, szPropertyValue, false);
		}
	catch (RTIException e)
		{
		throw new RegistryWriteException(this, szRegistryEntry, e);
		}
	catch (java.io.IOException e)
		{
		throw new RuntimeException("Network communication error (the SybeRo may be down).", e);
		}
	}
public String getProperty(final String szRegistryLeaf, final boolean bTrim) throws RegistryReadException, RuntimeException
	{
	// The fault handler is passed so the cache can fetch the value from the registry through
	// readProperty.
	String szProperty = propCache.getProperty(szRegistryLeaf, faultHandler);
	// Trimming happens only when bTrim is true, so passing false returns the stored text
	// unchanged. The one-argument overload always trims.
	if ((szProperty != null) && bTrim)
		szProperty =  szProperty.trim();
	return(szProperty);
	}
public String getProperty(final String szRegistryLeaf) throws RegistryReadException, RuntimeException
	{ return(getProperty(szRegistryLeaf, true)); }
/**
 * Lets callers tell whether a getProperty call will be served from the cache.
 */
public boolean isPropertyCached(final String szRegistryLeaf)
	{ return(propCache.isCached(szRegistryLeaf)); }
/**
 * A null property counts as not modified.
 */
public boolean isModified(final COProperty property)
	{ return((property != null) && (propCache.isModified(property.getRegistryLeaf()))); }
public void flushProperty(final COProperty property)
	{ flushProperty(property.getRegistryLeaf());  }
/**
 * Drops one cached entry so the next read goes back to the registry.
 */
public void flushProperty(final String szRegistryLeaf)
	{ propCache.clear(szRegistryLeaf); }
protected String readProperty(final String szRegistryLeaf) throws RegistryReadException, RuntimeException
	{
	final String szRegistryEntry = getFullRegEntry(szRegistryLeaf);
	try
		{ return(registry.read(szRegistryEntry)); }
	catch (RTIException e)
		{
		// The error number is taken as an absolute value, so a negative HTTP status such as -401
		// matches as well.
		final int iError = Math.abs(e.getNumber());
		if ((iError == HttpURLConnection.HTTP_UNAUTHORIZED) || (iError == HttpURLConnection.HTTP_FORBIDDEN)) {
			// With no authenticator the permission shown in the message is null. Every other RTI
			// error is reported as a missing key, using the full registry path.
			final Authenticator.Permission permission = (auth == null) ? null : auth.getPermission();
			throw new RegistryReadException(this, "Current user not authorized: " + permission, e);
		} else
			throw new RegistryReadException(this, szRegistryEntry, e);
		}
	catch (java.io.IOException e)
		{ throw new RuntimeException("Network communication error (the SybeRo may be down).", e); }
	}
	
// Settings/clear operation API
public void save()
	{ 
	// Saving a disposed object throws before any write starts.
	disposalCheck();
	propCache.saveModifications();
	 // The old value is null so the event always fires. Listeners get this object as the new
	 // value.
	 ChangeSupport.firePropertyChange("modelSave", null, this);
	}
/**
 * Pending property changes are written first, then the command text is written straight to the
 * registry's "command" entry without going through the cache. An iCommand outside saCOMMAND_VALUES
 * throws ArrayIndexOutOfBoundsException after the save but before the command write.
 */
public void save(final int iCommand) throws RuntimeException
	{
	save();
    final String szRegistryEntry = getFullRegEntry("command");
    try
    	{
		registry.write(szRegistryEntry, COUtilities.saCOMMAND_VALUES[iCommand], false);
		}
	catch (RTIException e)
		{
		throw new RuntimeException("The registry rejected the write (the registry may be corrupt): " + COUtilities.refine(e), e);
		}
	catch (java.io.IOException e)
		{ throw new RuntimeException("Network communication error (the SybeRo may be down).", e); }
	}
public void reload() {
	disposalCheck();
	// The cache is emptied before the bulk load, so values loaded by AdapterUtils replace
	// everything left over from earlier reads or unsaved edits.
	propCache.clear();
	try {
		AdapterUtils.bulkLoad(this, getRegistry());
	} catch (RegistryException e) {
		throw new RemotingException.RuntimeRemotingException(e);
	}
	// The RHEL controller runs only if getRHELController has already created it.
	rhelController().ifPresent(SecurityUtils.PropertyController::run);
	// Each property is told about the reload before the model-level "modelReload" event, which
	// passes this object as the old value and null as the new one.
	for (final COProperty property : this.allProperties)
		property.sendNotification(COProperty.RELOAD);
	ChangeSupport.firePropertyChange("modelReload",  this, null);
}
/**
 * Iterates over a snapshot array, so a listener may register or remove properties without
 * disturbing the loop.
 */
protected void notifyProperties(final Object param)
	{ for (final COProperty property : getProperties()) property.sendNotification(param); }
public void deleteProperty(final String szRegistryLeaf) throws RuntimeException
	{
	// Identify the property based upon the registry entry
	final COProperty property = getCOProperty(szRegistryLeaf);

	// Only delete the value if the property is unknown or writeable.
	if ((property == null) || property.isWriteable()) {
		// The cache entry is removed before the registry delete, so a registry refusal still
		// leaves the cache without the value. A network failure still throws.
		propCache.removeProperty(szRegistryLeaf);
		final String szRegistryEntry = getFullRegEntry(szRegistryLeaf);
		try {
			this.registry.delete(szRegistryEntry, false);
		}
		catch (RTIException e) {
			/* registry errors are ignored */
        }
		catch (java.io.IOException e) {
			throw new RuntimeException("Network communication error (the SybeRo may be down).", e); 
        }
	}
}
/**
 * Only applicable EnumProperty instances are checked; other property types add nothing here. An
 * enum value that EnumProperty flags as an error adds a result naming the value, and a getValue
 * that throws IllegalArgumentException adds a generic one. An empty list means no enum problems
 * were found.
 */
public Collection<PropertyValidator.ValidationResult> validate() {
	final List<PropertyValidator.ValidationResult> results = new LinkedList<PropertyValidator.ValidationResult>();
	PropertyValidator.ValidationResult lastResult = PropertyValidator.ValidationResult.Success;
	final COProperty[] aProps = getProperties();
	for (int i=0; (i < aProps.length) && lastResult.Valid; i++) {
		final COProperty prop = aProps[i];
		if (prop.isApplicable()) {
			if (prop instanceof EnumProperty) {
				try {
					final EnumProperty.EnumValue enumVal = ((EnumProperty)prop).getValue();
					if (EnumProperty.isError(enumVal))
						results.add(new PropertyValidator.ValidationResult(prop.getName() + ": (" + enumVal.toString() + ") is not a valid enumeration selection."));
				} catch (IllegalArgumentException iae) {
					results.add(new PropertyValidator.ValidationResult(prop.getName() + ": contains an invalid enumeration selection."));
				}
			}	
		}
	}
	return results;
}
/**
 * A non-static inner class, so reads use this instance's registry and base path through
 * readProperty.
 */
private class RegistryFaultHandler implements PropertyCache.PropertyFaultHandler {
	public String getPropertyValue(final String szRegistryLeaf) throws RegistryReadException, RuntimeException {
		return(readProperty(szRegistryLeaf));
	}
}
/**
 * Bridges cache writes to writeProperty, so the creating flag and the error wrapping apply to
 * cached writes as well.
 */
private class RegistryWriteHandler implements PropertyCache.PropertyWriteHandler {
	public void setPropertyValue(final String szRegistryLeaf, final String szData) throws RegistryReadException, RuntimeException {
		writeProperty(szRegistryLeaf, szData);
	}
}

/**
 * Joins the instance base path with a leaf, for example the base with "command" for save(int).
 */
public String getFullRegEntry(final String szRelativeEntry) {
	return UncUtil.buildUnc(szRegistryBase, szRelativeEntry);
}

// COProperty access
protected DoubleProperty createDoubleProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final double dMinimum, final double dMaximum, final String szUnits,
                                              final double dDefault, final String[] szDispValues, final double[] adValues)
	{ 
	// The range validator is built from the minimum, maximum and units, and the display strings
	// are paired with the values in adValues.
	final DoubleProperty property = new DoubleProperty(this, szRegistryLeaf, szDisplayName,
		new RangeDoublePropertyValidator(dMinimum, dMaximum, szUnits), dDefault, szDispValues, adValues);
	registerProperty(property);
	return(property);
	}
protected DoubleProperty createDoubleProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final double dMinimum, final double dMaximum, final String szUnits,
                                              final double dDefault)
	{ 
	final DoubleProperty property = new DoubleProperty(this, szRegistryLeaf, szDisplayName,
		new RangeDoublePropertyValidator(dMinimum, dMaximum, szUnits), dDefault);
	registerProperty(property);
	return(property);
	}
protected DoubleProperty createDoubleProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final DoubleProperty.Validator validator, final double dDefault)
	{ 
	final DoubleProperty property = new DoubleProperty(this, szRegistryLeaf, szDisplayName, validator, dDefault);
	registerProperty(property);
	return(property);
	}
protected DoubleProperty createDoubleProperty(final String szRegistryLeaf, final String szDisplayName, final double dDefault)
	{ 
	// A null validator is passed, so any double is accepted. Like every factory here, it registers
	// the new property in allProperties before returning it.
	final DoubleProperty property = new DoubleProperty(this, szRegistryLeaf, szDisplayName, null, dDefault);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, 
                                                final int iMinimum, final int iMaximum, final int iSnapSize, 
                                                final String szUnits, final int iDefault)
	{ 
	// This overload adds a snap size to the range validator; the others build the validator
	// without one.
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName,
		new RangeIntegerPropertyValidator(iMinimum, iMaximum, iSnapSize, szUnits), iDefault);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, 
                                                final int iMinimum, final int iMaximum, final String szUnits,
                                                final int iDefault)
	{ 
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName,
		new RangeIntegerPropertyValidator(iMinimum, iMaximum, szUnits), iDefault);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, 
                                                final IntegerProperty.Validator validator, final int iDefault)
	{ 
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName, validator, iDefault);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, 
                                                final int iMinimum, final int iMaximum, final String szUnits, 
                                                final int iDefault, final boolean bOptional)
	{ 
	// bOptional is passed to the property together with a range validator.
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName,
		new RangeIntegerPropertyValidator(iMinimum, iMaximum, szUnits), iDefault, bOptional);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, 
                                                final IntegerProperty.Validator validator, 
                                                final int iDefault, final boolean bOptional)
	{ 
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName, validator, iDefault, bOptional);
	registerProperty(property);
	return(property);
	}
protected IntegerProperty createIntegerProperty(final String szRegistryLeaf, final String szDisplayName, final int iDefault)
	{ 
	// Made with no validator, so any integer is accepted.
	final IntegerProperty property = new IntegerProperty(this, szRegistryLeaf, szDisplayName, null, iDefault);
	registerProperty(property);
	return(property);
	}
protected EnumProperty createEnumProperty(final String szRegistryLeaf, final String szDisplayName, final EnumProperty.EnumValue ... evValues) {
	// Uses the array-and-index overload with index 0, so the first value listed is the default
	// selection.
	return createEnumProperty(szRegistryLeaf, szDisplayName, evValues,0);
}
protected EnumProperty createEnumProperty(final String szRegistryLeaf, final String szDisplayName, final int iIndex, final EnumProperty.EnumValue ... evValues) {
	// The index comes before the varargs here only so it can sit beside them; it is passed on
	// unchanged.
	return createEnumProperty(szRegistryLeaf, szDisplayName, evValues, iIndex);
}
protected EnumProperty createEnumProperty(final String szRegistryLeaf, final String szDisplayName, 
                                          final String[] szDispValues, final int iIndex) {
	// The display strings are wrapped in a fixed-size list view backed by the array.
	final EnumProperty property = new EnumProperty(this, szRegistryLeaf, szDisplayName, Arrays.asList(szDispValues), iIndex);
	registerProperty(property);
	return(property);
}
protected EnumProperty createEnumProperty(final String szRegistryLeaf, final String szDisplayName, 
                                          final String szDispValue, final int iIndex) {
	final EnumProperty property = new EnumProperty(this, szRegistryLeaf, szDisplayName, szDispValue, iIndex);
	registerProperty(property);
	return(property);
}
protected EnumProperty createEnumProperty(final String szRegistryLeaf, final String szDisplayName, 
                                          final EnumProperty.EnumValue[] evValues, final int iIndex) {
	final EnumProperty property = new EnumProperty(this, szRegistryLeaf, szDisplayName, Arrays.asList(evValues), iIndex);
	registerProperty(property);
	return(property);
}
/**
 * Index 0 with display text "false" and index 1 with "true", taken from Boolean.toString.
 */
public static final EnumProperty.EnumValue FALSE = new EnumProperty.EnumValue(0, Boolean.FALSE.toString());
public static final EnumProperty.EnumValue TRUE = new EnumProperty.EnumValue(1, Boolean.TRUE.toString());
protected EnumProperty.EnumValue createEnumValue(final int index, final String displayText) {
	return(new EnumProperty.EnumValue(index, displayText));
}
protected StringProperty createStringProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final String szDefault)
	{ 
	final StringProperty property = new StringProperty(this, szRegistryLeaf, szDisplayName, null, szDefault);
	registerProperty(property);
	return(property);
	}
protected StringProperty createStringProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final StringProperty.Validator validator, final String szDefault)
	{ 
	final StringProperty property = new StringProperty(this, szRegistryLeaf, szDisplayName, validator, szDefault);
	registerProperty(property);
	return(property);
	}
protected StringProperty createStringProperty(final String szRegistryLeaf, final String szDisplayName, 
                                              final StringProperty.Validator validator, final String szDefault, final boolean bOptional)
	{ 
	final StringProperty property = new StringProperty(this, szRegistryLeaf, szDisplayName, validator, szDefault, bOptional);
	registerProperty(property);
	return(property);
	}
protected EnumProperty.BooleanProperty createBooleanProperty(final String szRegistryLeaf, final String szDisplayName,
                                                final boolean bDefault, final boolean bOptional)
	{ 
	// Booleans are stored as an enum property, which lets them share the enum checks in validate.
	final EnumProperty.BooleanProperty property = new EnumProperty.BooleanProperty(this, szRegistryLeaf, szDisplayName, bDefault, bOptional);
	registerProperty(property);
	return(property);
	}
protected EnumProperty.BooleanProperty createBooleanProperty(final String szRegistryLeaf, final String szDisplayName,
                                                final boolean bDefault)
	{ 
	final EnumProperty.BooleanProperty property = new EnumProperty.BooleanProperty(this, szRegistryLeaf, szDisplayName, bDefault);
	registerProperty(property);
	return(property);
	}
/**
 * Returns a new array each call. Its order follows the HashSet and is not stable.
 */
public COProperty[] getProperties()
	{ return(allProperties.toArray(new COProperty[allProperties.size()])); }
/**
 * A linear scan that matches getName(), not the registry leaf, and returns null when nothing
 * matches. If two properties share a name, the one returned depends on the set's iteration order.
 */
public COProperty getCOProperty(final String szRegistryLeaf)
	{
	COProperty ret = null;
	for (COProperty prop : getProperties())
		if (prop.getName().equals(szRegistryLeaf)) {
			ret = prop;
			break;
        }
	return(ret);
	}
/**
 * Because allProperties is a HashSet, registering an equal property again leaves one entry.
 */
protected void registerProperty(final COProperty property) {
	allProperties.add(property);
}
protected void registerProperty(final AbstractCompositeProperty composite) {
	// Composite properties are wrapped in a COProperty delegate, so the loops in reload, delete
	// and loadDefaults treat them like any other property.
	registerProperty(new AdapterUtils.COAbstractCompositePropertyDelegate(composite));
}
/**
 * Returns the argument with its own type, so a subclass can register and assign in one expression.
 */
protected <T extends COProperty> T addProperty(final T property) {
	registerProperty(property);
	return(property);
}
protected void removeProperty(final COProperty property) {
	allProperties.remove(property);
}
/**
 * The creating flag makes every write in this call create registry entries, and the finally block
 * clears it even when an exception is thrown. The newly created flag stays set afterwards. A
 * dynamic component reloads from the registry instead of writing defaults.
 */
public void create() {
    disposalCheck();
	setCreating(true);
	setNewlyCreated(true);
	try {
		if (isDynamic())
			reload();
		else {
			loadDefaults();
			save();
			// The active marker is saved on its own after the defaults. If that fails, the same
			// change is saved again with the creating flag off, so it is sent as a write to an
			// existing entry.
			if (usesInactiveKey()) {
				try {
					setProperty("inactive", String.valueOf(COUtilities.iACTIVE_VALUE));
					save();
				} catch (Exception e) {
					setCreating(false);
					save();
				}
			}
		}
		// Only reached when no exception escaped above.
		ChangeSupport.firePropertyChange("modelCreate", null, this);
	} finally {
		setCreating(false);
	}
}
protected boolean isCreating() {
	return this.bCreating;
}
protected void setCreating(final boolean bCreating) {
	this.bCreating = bCreating;
}
/**
 * Subclasses without an "inactive" registry key override this to skip the active and inactive
 * markers in create and delete.
 */
protected boolean usesInactiveKey() {
	return true;
}
public void delete() {
	// Setting the hint first fires its own change event, so listeners see the deletion flag before
	// the "modelDelete" event.
	setValue(HINT_DELETED, true);
	ChangeSupport.firePropertyChange("modelDelete", null, this);
	final boolean notDynamic = !isDynamic();
	if (notDynamic) {
		// A snapshot is taken so the loop is unaffected if a property delete changes
		// allProperties.
		final COProperty[] aProperties = allProperties.toArray(new COProperty[allProperties.size()]);
		for (final COProperty prop : aProperties)
			prop.delete();
	}
	// The cache is emptied before the inactive marker is set, so the save below writes only that
	// marker.
	propCache.clear();
	if (notDynamic && usesInactiveKey()) {
		setProperty("inactive", String.valueOf(COUtilities.iINACTIVE_VALUE));
		save();
	}
	// No disposal check is made here, so delete may run on a disposed object.
	setValue("hintObjectExists", false);
}
public boolean isDynamic() {
	return(false);
}
public void loadDefaults() {
	disposalCheck();
	// Every property gets setDefault(false) before any gets setDefault(true), so the second pass
	// sees all properties already through the first.
	for (COProperty property : allProperties) property.setDefault(false);
    for (COProperty property : allProperties) property.setDefault(true);
	ChangeSupport.firePropertyChange("modelDefaults", null, this);
}
public void setName(final String szName)
	{
	// If no property is named "Friendly Name", the call does nothing.
	Optional.ofNullable(getCOProperty(PROPERTY_FRIENDLY_NAME)).ifPresent(property -> {
	    ComponentUtils.forType(property, StringProperty.class, stringProperty -> stringProperty.setValue(szName));
	});
	}
public String getInstanceName() {
	return getName();
}
/**
 * Repeat calls do nothing. The flag is set first so disposalCheck fails at once. The
 * "hintObjectExists" change is fired while listeners are still attached, and only then are they
 * removed and every property's observers dropped.
 */
public void dispose() {
	if (!isDisposed()) {
		disposed = true;
		setValue("hintObjectExists", false);
		PropertyChangeListener[] listeners = ChangeSupport.getPropertyChangeListeners();
		for (PropertyChangeListener listener : listeners) ChangeSupport.removePropertyChangeListener(listener);
		final COProperty aProps[] = getProperties();
		for (COProperty prop : aProps)
			prop.deleteObservers();
	}
}
public boolean isDisposed() {
	return disposed;
}
/**
 * An unset hint counts as enabled; only a stored FALSE turns commanding off.
 */
public boolean isAutoCommandingEnabled() {
	final Boolean b = (Boolean) getValue("hintCommandingEnabled");
	return (b == null) || b.booleanValue();
}
public void setAutoCommandingEnabled(final boolean bCommandingEnabled) {
	setValue("hintCommandingEnabled", bCommandingEnabled ? Boolean.TRUE : Boolean.FALSE);
}
public boolean isOwnershipOverridden() {
    // An unset hint counts as not overridden.
    return Optional.ofNullable((Boolean)getValue("hintOwnerOverride")).orElse(false);
}
protected void disposalCheck() throws Disposable.ObjectDisposedException {
	if (isDisposed()) { 
		throw new Disposable.ObjectDisposedException(getClass().getSimpleName() + " already disposed"); 
	}
}

// Observation support.
public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	ChangeSupport.removePropertyChangeListener(propertyName, listener);
}
public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
	ChangeSupport.removePropertyChangeListener(listener);
}
public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	ChangeSupport.addPropertyChangeListener(propertyName, listener);
}
public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	ChangeSupport.addPropertyChangeListener(listener);
}
/**
 * The old value is read from the superclass, so the synthetic hints handled in getValue are never
 * the old value. PropertyChangeSupport sends no event when the old and new values are equal and
 * non-null.
 */
public void setValue(String szHint, Object value) {
	final Object old = super.getValue(szHint);
	super.setValue(szHint, value);
	ChangeSupport.firePropertyChange(szHint, old, value);
}
public Object getValue(String szHint) {
	// The cache hints are answered directly and never stored; "hintPropertyCache" gives null while
	// propCache is not yet assigned.
	if ("hintPropertyCacheSupported".equals(szHint))
		return Boolean.TRUE;
	else if ("hintPropertyCache".equals(szHint))
		return (propCache == null) ? null : propCache.getCaching();
	else
		return super.getValue(szHint);
}
/**
 * A hint stored as null is treated the same as a missing one and gets the default.
 */
public Object getValue(String szHint, Object defaultValue) {
	return(Optional.ofNullable(getValue(szHint)).orElse(defaultValue));
}

/**
 * Carries the model events "modelSave", "modelReload", "modelCreate", "modelDelete" and
 * "modelDefaults", plus every hint change made through setValue.
 */
protected final PropertyChangeSupport ChangeSupport;

public static final String REGKEY_POWERUP_START = "powerupstart";
public static final EnumProperty.EnumValue POWERUP_STOPPED = new EnumProperty.EnumValue(0, "Stopped");
public static final EnumProperty.EnumValue POWERUP_RUNNING = new EnumProperty.EnumValue(1, "Running");
public static final EnumProperty.EnumValue POWERUP_LAST = new EnumProperty.EnumValue(2, "Last Saved");
public static final String PROPERTY_POWERUP_STATE = "Power-Up State";
public static final String PROPERTY_FRIENDLY_NAME = "Friendly Name";
public static final String REGKEY_NAME = "name";
public static final String HINT_DELETED = "hintDeleting";
/**
 * Device-number marker used by the two-argument constructor; it stays as the device number there.
 */
public static final int iNO_INSTANCE = -1;

protected Authenticator auth;
/**
 * The RTI registry connection made in the constructor; single reads, writes, creates, deletes and
 * the command write use it directly.
 */
protected Registry registry;
protected String szRegistryBase;
protected String szHostname;
protected int iDeviceNumber;
/**
 * Read by writeProperty to choose create over write; set only inside create().
 */
protected boolean bCreating = false;
protected boolean bNewlyCreated = false;
private boolean disposed = false;

protected PropertyCache propCache;
protected PropertyCache.PropertyFaultHandler faultHandler;
protected PropertyCache.PropertyWriteHandler writeHandler;
/**
 * Holds every registered property. Iteration order is unspecified, so the loops over it run in no
 * fixed order.
 */
protected Set<COProperty> allProperties = new java.util.HashSet<COProperty>();

public static class RegException extends RuntimeException {
	/**
	 * Keeps the object that failed and the registry key involved, so handlers can report which
	 * entry caused the error.
	 */
	public RegException(final Object source, final String szMessage, final String key, final Exception e) {
		super(szMessage, e);
		this.source = source;
		this.key = key;
	}
	public String getKey() {
		return key;
	}
	public Object getSource() {
		return source;
	}
	private final String key;
	private final Object source;
}
/** thrown when a read of the registry fails */
public static class RegistryReadException extends RegException {
	public RegistryReadException(final JCOSupport source, final String szError, final String key, final RTIException e) {
		// Adds the refined RTI detail after the caller's own text.
		super(source, szError + ": " + COUtilities.refine(e), key, e);
	}
	public RegistryReadException(final JCOSupport source, final String szRegistryKey, final RTIException e) {
		// Used by readProperty for every RTI error except 401 and 403; the message calls the key
		// missing.
		super(source, "Registry key (" + szRegistryKey + ") missing (the registry may be corrupt): " + COUtilities.refine(e), szRegistryKey, e);
	}
	public RegistryReadException(final JCOSupport source, final String key, final NA_Exception e) {
		super(source, "Registry key (" + key + ") missing (the registry may be corrupt): " + 
			 new com.sybero.config2.RemotingException(e).toString(), key, e);
	}
	public RegistryReadException(final JCOSupport source, final String key, Exception e) {
		super(source, "Registry key (" + key + ") missing (the registry may be corrupt): " + 
				 new com.sybero.config2.RemotingException(e).toString(), key, e);
		}
}
/** thrown when a write of the registry fails */
public static class RegistryWriteException extends RegException {
	public RegistryWriteException(final JCOSupport source, final String szRegistryKey, final RTIException e) {
		// Used by writeProperty with the full registry key.
		super(source, "The registry rejected the write (the registry may be corrupt): " + COUtilities.refine(e), szRegistryKey, e);
	}
	public RegistryWriteException(final JCOSupport source, final String key, final NA_Exception e) {
		super(source, "The registry rejected the write (the registry may be corrupt): " + 
			  new com.sybero.config2.RemotingException(e).toString(), key, e);
	}
	public RegistryWriteException(final JCOSupport source, final String key, Exception e) {
		super(source, "The registry rejected the write (the registry may be corrupt): " + 
				  new com.sybero.config2.RemotingException(e).toString(), key, e);
		}
}

/** Thrown to indicate an invalid configuration, carrying the reasons as log records. */
public static class ConfigurationValidityException extends IllegalStateException {
	public ConfigurationValidityException(final String message, final Collection<LogRecord> reasons) {
		// The reasons are copied into this object's own list, so later changes to the caller's
		// collection do not affect it.
		super(message);
		this.reasons.addAll(reasons);
	}
	public ConfigurationValidityException(final String message, final LogRecord ... reasons) {
		this(message, Arrays.asList(reasons));
	}
	public int size() {
		return getReasons().size();
	}
	public List<LogRecord> getReasons() {
		// A read-only view; any attempt to change it throws UnsupportedOperationException.
		return Collections.unmodifiableList(reasons);
	}
	private final List<LogRecord> reasons = new ArrayList<LogRecord>();
}

/** PropertyStore which delegates read but nop's writes and deletes. */
public static class ReadOnlyPropertyStore implements PropertyStore {
	/**
	 * Writes and deletes are dropped silently, so callers get no sign that nothing was stored.
	 */
	public ReadOnlyPropertyStore(PropertyStore delegate) {
		this.delegate = delegate;
	}
	/** {@inheritDoc} - this implementation delegates to {@code delegate} */
	@Override
	public String getProperty(String regKey) {
		return delegate.getProperty(regKey);
	}
	/** {@inheritDoc} - this implementation delegates to {@code delegate} */
	@Override
	public String getProperty(String regKey, boolean bTrim) {
		return delegate.getProperty(regKey, bTrim);
	}
	/** {@inheritDoc} - this implementation nop's the request */
	@Override
	public void setProperty(String regKey, String value) {}
	/** {@inheritDoc} - this implementation nop's the request */
	@Override
	public void deleteProperty(String regKey) {}
	private final PropertyStore delegate;
}

/** implementation of PropertyStore which write through to another store.
  */
public static class WriteThroughPropertyStore implements PropertyStore {
	/**
	 * The commit callback gets the key of each value set, so just that key can be pushed on.
	 */
	public WriteThroughPropertyStore(final PropertyStore store, final Consumer<String> commit) {
		this.delegateStore = store;
		this.commit = commit;
	}
	/** {@inheritDoc} - this implementation delegates to delegate store */
	@Override
	public String getProperty(String regKey) {
		return delegateStore.getProperty(regKey);
	}
	/** {@inheritDoc} - this implementation delegates to delegate store */
	@Override
	public String getProperty(String regKey, boolean bTrim) {
		return delegateStore.getProperty(regKey, bTrim);
	}
	/** sets then commits */
	@Override
	public void setProperty(String regKey, String value) {
		// The value is stored in the delegate first, so the commit sees the new value.
		delegateStore.setProperty(regKey, value);
		commit.accept(regKey);
	}
	/** deletes without commit */
	@Override
	public void deleteProperty(String regKey) {
		// Deletes reach the delegate but are never committed.
		delegateStore.deleteProperty(regKey);
	}
	private final PropertyStore delegateStore;
	private final Consumer<String> commit;
}

/**
 * convenience subclass for encapsulating the construction from a PropertyStore and PropertyCache
 */
public static class FriendlyNameProperty extends StringProperty {
	public FriendlyNameProperty(final PropertyStore underlying, final PropertyCache cache) {
		// The store chain is an OptionalPropertyAdapter over a write-through store whose commit
		// saves only the changed key through the cache. The property has no validator and defaults
		// to an empty string.
		super(new OptionalPropertyAdapter(new WriteThroughPropertyStore(underlying, regKey -> cache.saveModifications(regKey))),
			  PROPERTY_FRIENDLY_NAME,
			  REGKEY_NAME,
			  null,
			  "");
		((OptionalPropertyAdapter)parent).addDefault(this);		
	}
} // static FriendlyNameProperty
// Inner Classes
/** This is the property cache used by this class that is actually backed by the registry.
*/
private class PropertyCacheEx extends PropertyCache {
	/** {@inheritDoc}
	 * this implementation resovlves and then write through the bulk write operation.
	*/
	@Override
	public void saveModifications() {
		// Holding the cache's lock keeps other cache users out while the modified set is read,
		// written and cleared.
		synchronized (getSyncLock()) {
			final Map modified = getModified();
			final List<com.sybero.config2.Registry.KeyValue> ops = new ArrayList<>();
			final com.sybero.config2.Registry registry = getRegistry();
			for (String key : (Set<String>)modified.keySet()) {
				// A modified key whose value is absent adds no operation, but it is still cleared
				// below.
				getValue(key).ifPresent(value -> ops.add(new com.sybero.config2.Registry.KeyValue(resolve(key), value)) );
			}
			try {
				// All pending values go out in a single registry call, not one call per key.
				registry.write(ops.toArray(new com.sybero.config2.Registry.KeyValue[] {}), false, true);
			} catch (RegistryException e) {
				// On failure the modifications stay marked, so a later save sends them again.
				throw new RegistryWriteException(JCOSupport.this, "Bulk write", e);
			}
			clearModifications();
		}
	}
	private String resolve(String key) {
		// HTTP registries take the full path as it is; any other registry gets the path converted
		// by CorbaRegistry.resolve.
		return((JCOSupport.this.getRegistry() instanceof HttpRegistry) ? JCOSupport.this.getFullRegEntry(key) :
             CorbaRegistry.resolve(JCOSupport.this.getFullRegEntry(key)));
	}
}
}
