package com.sybero.desktop.security;

import com.sybero.NAServer;
import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.login.CredentialsStore;
import com.sybero.desktop.util.DeadlockUtils;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.PropertySupport;

import jakarta.json.JsonValue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.AccessControlException;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

/**
 * A specialized Security Manager for the MissionView context. Currently this
 * class is limited to basic functions.
 *
 * This class also implements PropertySupport, which allows developers to
 * request notification of property changes (e.g. encryption, password
 * storage). Both global and individually targeted listeners are supported.
 *
 */
public final class MVSecurityManager extends java.lang.SecurityManager implements ConfigurationUtilities.Hintable, PropertySupport, JsonSupplier {

    /**
     * Property names used as hint keys in setValue, getValue and change events.
     */
    public static final String PROPERTY_ENCRYPT = "settingEncrypt";
    public static final String PROPERTY_ENCRYPT_LOCK = "lockEncrypt";

    public static final String PROPERTY_SECURITY_LOCK = "lockSecurity";

    public static final String PROPERTY_AUTH_STORE = "authStore";
    public static final String PROPERTY_AUTH_LOCK = "lockAuth";

    public static final String PROPERTY_CONSENT = "consentBanner";

    public static final String PROPERTY_INACTIVITY_MONITORED = "inactivityMonitored";
    public static final String PROPERTY_INACTIVITY_TIMEOUT = "inactivityTimeout";

    public static final class Properties {

        /**
         * System property names, read through DesktopUtils.getSystemProperty.
         */
        public static final String CONSENT_ENABLE = "mv.consent";
        public static final String CONSENT_URL = "mv.consent.url";
        public static final String CONSENT_DEFAULT_URL = "/com/sybero/desktop/security/default.consent.html";

        public static final String DISA_STIG = "disa.stig";
        public static final String AVAILABILITY_OVERRIDE = "availability.override";

        public static final String SECURITY_LOCK = "mv.security.lock";

        public static final String ENCRYPT_LOCK = "mv.encrypt.lock";

        public static final String AUTH_LOCK = "mv.auth.lock";
        public static final String ENCRYPT = "mv.encrypt";
        public static final String AUTH_STORE = "mv.auth.store";

        public static final String INACTIVITY_MONITORED = "mv.inactivity.enabled";
        public static final String INACTIVITY_TIMEOUT = "mv.inactivity.timeout";

        public static final String BROWSE_EXTERNAL = "mv.browse.external";

        private Properties() {
        }
    }

    /**
     * A singleton instance.
     */
    private static MVSecurityManager secMgr = null;

    /**
     * Returns the application Security Manager.
     *
     * @return the application instance
     */
    public static synchronized MVSecurityManager getDefault() {
        if (secMgr == null) {
            secMgr = new MVSecurityManager();
        }
        return secMgr;
    }
    /**
     * Defines this as a secure or non-secure system
     */
    private final boolean securityLocked = DesktopUtils.getSystemProperty(Properties.SECURITY_LOCK, false, Boolean::parseBoolean);

    /**
     * Read once when the instance is built, defaulting to false. The static block runs first, so
     * DISA STIG values are what these fields see.
     */
    private final boolean encryptLocked = DesktopUtils.getSystemProperty(Properties.ENCRYPT_LOCK, false, Boolean::parseBoolean);
    private final boolean authLocked = DesktopUtils.getSystemProperty(Properties.AUTH_LOCK, false, Boolean::parseBoolean);

    private final boolean encrypt = DesktopUtils.getSystemProperty(Properties.ENCRYPT, false, Boolean::parseBoolean);
    private final boolean authStored = DesktopUtils.getSystemProperty(Properties.AUTH_STORE, false, Boolean::parseBoolean);

    private final boolean consentRequired = DesktopUtils.getSystemProperty(Properties.CONSENT_ENABLE, false, Boolean::parseBoolean);

    private final boolean inactivityMonitored = DesktopUtils.getSystemProperty(Properties.INACTIVITY_MONITORED, false, Boolean::parseBoolean);

    /**
     * Our property support object.
     */
    private final PropertyChangeSupport support;
    /**
     * A collection of administrative configuration hints. Note that direct
     * access to this could result in a security break.
     */
    private final Map<String, Object> hints = new HashMap();

    /**
     * The lazy-evaluated check if the VM options file can be updated. If true,
     * then we can support other features.
     */
    private final AtomicBoolean vmOptChecked = new AtomicBoolean(false);

    private boolean vmOptionsWriteable = false;

    /**
     * A DISA STIG system forces the secure defaults into the system properties.
     */
    static {
        // Runs at class initialization, before any instance reads the properties. With
        // disa.stig=true it overwrites any command-line values: security lock on, encryption on,
        // credentials file off, consent on, inactivity monitoring on.
        String trueValue = Boolean.TRUE.toString();
        String falseValue = Boolean.FALSE.toString();
        if (Boolean.valueOf(System.getProperty(Properties.DISA_STIG, Boolean.FALSE.toString()))) {
            System.setProperty(Properties.SECURITY_LOCK, trueValue);
            System.setProperty(Properties.ENCRYPT, trueValue);
            System.setProperty(Properties.AUTH_STORE, falseValue);
            System.setProperty(Properties.CONSENT_ENABLE, trueValue);
            System.setProperty(Properties.INACTIVITY_MONITORED, trueValue);
        }
    }

    /**
     * Establishes the just-one security manager.
     */
    private MVSecurityManager() {
        // Must exist before the setHint calls below, because setValue fires property change
        // events.
        this.support = new PropertyChangeSupport(this);

        // make sure we're configured based on "cached" settings
        if (!this.isEncryptLocked()) {
            // Applies the stored setting only when it differs from the shipped default (XOR). For
            // example, default false with stored true sets the hint to true. setHint goes through
            // setValue, which also commits the value back to GlobalSettings.
            Boolean encryptDefault = GlobalSettings.getDefaultSetting("Security.Encrypt", Boolean::parseBoolean);
            boolean encryptValue = GlobalSettings.getBoolean("Security.Encrypt");
            if (encryptDefault != null && (encryptDefault ^ encryptValue)) {
                this.setHint(PROPERTY_ENCRYPT, encryptValue);
            }
        }
        NAServer.setSecurityRequiredDefault(this.isEncryptRequested());

        if (!this.isAuthLocked()) {
            Boolean authDefault = GlobalSettings.getDefaultSetting("Security.Auth..Store", Boolean::parseBoolean);
            boolean authValue = GlobalSettings.getBoolean("Security.Auth..Store");
            if (authDefault != null && (authDefault ^ authValue)) {
                this.setHint(PROPERTY_AUTH_STORE, authValue);
            }
        }

        // Skipped when monitoring is already on, whether from the security lock, the system
        // property or an earlier hint.
        if (!this.isInactivityMonitored()) {
            Boolean inacvityDefault = GlobalSettings.getDefaultSetting("Security.Inactivity..Enabled", Boolean::parseBoolean);
            boolean invaticityValue = GlobalSettings.getBoolean("Security.Inactivity..Enabled");
            if (inacvityDefault != null && (inacvityDefault ^ invaticityValue)) {
                this.setHint(PROPERTY_INACTIVITY_MONITORED, invaticityValue);
            }
        }

        // Consent can only be restored from settings when security is not locked.
        if (!this.isSecurityLocked()) {
            Boolean consentDefault = GlobalSettings.getDefaultSetting("Security.Consent", Boolean::parseBoolean);
            boolean consentValue = GlobalSettings.getBoolean("Security.Consent");
            if (consentDefault != null && (consentDefault ^ consentValue)) {
                this.setHint(PROPERTY_CONSENT, consentValue);
            }
        }

        LogMessageBuilder.create(LevelInfo.SECURITY).add("settings", this.getJsonValue()).log();
        // Draws one id from the shared pool; the value is not kept.
        this.getTransactionId();
    }

    @Override
    public JsonValue getJsonValue() {
        return JsonUtils.createObjectBuilder()
                .add("disa", isDisaStig())
                .add("locks", JsonUtils.createObjectBuilder()
                        .add("security", isSecurityLocked())
                        .add("auth", isAuthLocked())
                        .add("encrypt", isEncryptLocked()))
                .add("consent", isConsentRequired())
                .add("encrypt", isEncryptRequested())
                .add("availability", isAvailabilityOverriding())
                .add("inactivity", isInactivityMonitored())
                .add("prompts", isSecurityPromptsEnabled())
                .add("credstore", isAuthStored())
                .build();

    }

    /**
     * This provides a check for a security shutdown.
     *
     * @return a security shutdown flag
     */
    public boolean isSecurityShutdown() {
        // Read on every call, so constructing a SecurityShutdownException anywhere is seen here
        // immediately.
        return DesktopUtils.getSystemProperty("mv.security.shutdown", false, Boolean::parseBoolean);
    }

    /**
     * Returns whether we're to prompt the user for information about how they
     * should be entering and managing the various security prompts that our
     * application supports.
     *
     * @return true if the prompts are enabled
     */
    public boolean isSecurityPromptsEnabled() {
        // Returns the stored "Security.Auth..Warned" setting.
        return GlobalSettings.getBoolean("Security.Auth..Warned");
    }

    /**
     * Restores the security prompts by clearing the stored flag and saving
     * the settings.
     *
     * @return true if the prompts are enabled at the time of the call
     */
    public boolean restoreSecurityPrompts() {
        // Clears and saves only when the flag was set. A save failure is logged, and the earlier
        // value is still returned.
        boolean enabled = this.isSecurityPromptsEnabled();
        if (enabled) {
            GlobalSettings.setSetting("Security.Auth..Warned", false);
            try {
                GlobalSettings.saveSettings();
            } catch (Exception e) {
                LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }
        return enabled;
    }

    /**
     * Used to set values by hint. This method should be used in favor of
     * `setHint` where possible.
     *
     * @param property the property name
     * @param value the value to set
     * @throws SecurityException when the configuration is locked
     */
    @Override
    public void setValue(String property, Object value) throws SecurityException {
        LogMessageBuilder.create(LevelInfo.SECURITY).operation("set").add(property, value).debug().log();
        // Read before any change, so the event carries the earlier effective value.
        Object oldValue = this.getValue(property);

        switch (property) {
            case PROPERTY_ENCRYPT:
                // Under the encrypt lock only disabling is blocked, and enabling still goes
                // through. A null or non-Boolean value fails at the cast before anything is
                // stored.
                if (!(boolean) value && this.<Boolean>getHint(PROPERTY_ENCRYPT_LOCK, false)) {
                    throw new SecurityException("Cannot disable encryption requirement");
                }
                // The commit is asynchronous. A failure is only logged, and the hint and event
                // below are applied regardless.
                GlobalSettings.commitSetting("Security.Encrypt", (boolean) value).exceptionally((e) -> {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return null;
                });
                NAServer.setSecurityRequiredDefault((boolean) value);
                break;

            case PROPERTY_INACTIVITY_MONITORED:
                if (!(boolean) value && this.<Boolean>getHint(PROPERTY_SECURITY_LOCK, false)) {
                    throw new SecurityException("Cannot disable inactivity monitoring");
                }
                GlobalSettings.commitSetting("Security.Inactivity..Enabled", (boolean) value).exceptionally((e) -> {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return null;
                });
                break;

            case PROPERTY_INACTIVITY_TIMEOUT:
                // Under the security lock every change is refused, including increases.
                if (this.<Boolean>getHint(PROPERTY_SECURITY_LOCK, false)) {
                    throw new SecurityException("Cannot modify inactivity timeout");
                }
                // Stored as text. Passing a Duration gives ISO-8601, for example PT15M, which
                // getValue reads back with Duration.parse. The hint keeps the object itself, and
                // getValue casts it to Duration.
                GlobalSettings.commitSetting("Security.Inactivity..Timeout", value.toString()).exceptionally((e) -> {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return null;
                });
                break;

            case PROPERTY_AUTH_STORE:
                // The reverse of the other locks: enabling the credentials file is what the auth
                // lock blocks.
                if ((boolean) value && this.<Boolean>getHint(PROPERTY_AUTH_LOCK, false)) {
                    throw new SecurityException("Cannot enable credentials file");
                }
                GlobalSettings.commitSetting("Security.Auth..Store", (boolean) value).exceptionally((e) -> {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return null;
                });
                break;
            case PROPERTY_CONSENT:
                if (!(boolean) value && this.<Boolean>getHint(PROPERTY_SECURITY_LOCK, false)) {
                    throw new SecurityException("Cannot disable DoD consent");
                }
                GlobalSettings.commitSetting("Security.Consent", (boolean) value).exceptionally((e) -> {
                    LoggingManager.getDefault().standard().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    return null;
                });
                break;
            // Other properties are only stored as hints and announced. Lock properties stored this
            // way are ignored, because getValue answers them from the fields.
            default:
                break;
        }
        this.hints.put(property, value);
        // PropertyChangeSupport sends no event when the old and new values are equal and non-null.
        this.support.firePropertyChange(property, oldValue, value);

    }

    /**
     * Used to get values by hint. This method should be used in favor of
     * `getHint` where possible.
     *
     * @param property the property name
     * @return the hinted value
     */
    @Override
    public Object getValue(String property) {
        switch (property) {
            case PROPERTY_SECURITY_LOCK:
                return this.securityLocked;
            case PROPERTY_ENCRYPT_LOCK:
                return this.isEncryptLocked();
            case PROPERTY_AUTH_LOCK:
                return this.isAuthLocked();
            case PROPERTY_ENCRYPT:
                // True when either the request (hint or system property) or the stored setting is
                // true.
                boolean encryptRequested = this.isEncryptRequested();
                if (!encryptRequested) {
                    return GlobalSettings.getBoolean("Security.Encrypt");
                }
                return encryptRequested;
            case PROPERTY_AUTH_STORE:
                boolean authRequested = this.isAuthStored();
                if (!authRequested) {
                    return GlobalSettings.getBoolean("Security.Auth..Store");
                }
                return authRequested;
            case PROPERTY_INACTIVITY_MONITORED:
                return this.isInactivityMonitored();

            case PROPERTY_INACTIVITY_TIMEOUT:
                // Resolution order: cached hint, then the mv.inactivity.timeout system property,
                // then the stored setting. Unparsable text falls back to
                // ActivityMonitor.DEFAULT_TIMEOUT. The result is cached so later calls skip
                // parsing.
                Duration timeout = (Duration) this.hints.get(PROPERTY_INACTIVITY_TIMEOUT);
                if (timeout == null) {
                    String timeoutDef = System.getProperty(Properties.INACTIVITY_TIMEOUT);
                    try {
                        Duration parsed = (timeoutDef == null) ? null : Duration.parse(timeoutDef);
                        if (parsed == null) {
                            timeoutDef = GlobalSettings.getSetting("Security.Inactivity..Timeout");
                            timeout = Duration.parse(timeoutDef);
                        } else {
                            timeout = parsed;
                        }
                    } catch (DateTimeParseException dtpx) {
                        LoggingManager.getDefault().standard().log(Level.SEVERE,
                                "Unable to parse inactivity timeout from \"{0}\". {1}",
                                new Object[]{timeoutDef, dtpx.getLocalizedMessage(), dtpx});
                        timeout = ActivityMonitor.DEFAULT_TIMEOUT;
                    }
                    this.hints.put(PROPERTY_INACTIVITY_TIMEOUT, timeout);
                }
                return timeout;
            default:
                return this.hints.get(property);
        }
    }

    /**
     * Implements the Hintable.setHint(String,Object) for API compatibility.
     *
     * @param hint the operating hint
     * @param value the value associated with the hint
     * @throws SecurityException to enforce the expectations of security
     * management
     */
    public void setHint(String hint, Object value) throws SecurityException {
        this.setValue(hint, value);
    }

    /**
     * Implements the Hintable.getHint(String,Object) for API compatibility.
     *
     * @param <T> type of the default
     * @param hint the operating hint
     * @param defaultValue the default to use
     * @return the value or default
     */
    public <T> T getHint(String hint, T defaultValue) {
        Object obj = this.getValue(hint);
        // Unchecked cast. A type mismatch surfaces as ClassCastException where the caller uses the
        // result.
        return (obj == null) ? defaultValue : (T) obj;
    }

    public boolean isAvailabilityOverriding() {
        // Read live from system properties on every call.
        return Boolean.valueOf(System.getProperty(Properties.AVAILABILITY_OVERRIDE, Boolean.FALSE.toString()));
    }

    public boolean isDisaStig() {
        return Boolean.valueOf(System.getProperty(Properties.DISA_STIG, Boolean.FALSE.toString()));
    }

    public boolean isSecurityLocked() {
        return this.securityLocked;
    }

    public boolean isEncryptLocked() {
        // The security lock implies every narrower lock.
        return this.isSecurityLocked() || this.encryptLocked;
    }

    public boolean isAuthLocked() {
        return this.isSecurityLocked() || this.authLocked;
    }

    public boolean isInactivityMonitored() {
        // The security lock forces monitoring on. Otherwise a hint takes precedence over the
        // system property.
        return this.isSecurityLocked() || (Boolean) this.hints.getOrDefault(PROPERTY_INACTIVITY_MONITORED, this.inactivityMonitored);
    }

    public boolean isEncryptRequested() {
        return (Boolean) (this.hints.getOrDefault(PROPERTY_ENCRYPT, this.encrypt));
    }

    public boolean isAuthStored() {
        // Also requires CredentialsStore to be writable, so a request alone is not enough.
        return (Boolean) (this.hints.getOrDefault(PROPERTY_AUTH_STORE, this.authStored)) && CredentialsStore.isWritable();
    }

    public boolean isConsentRequired() {
        return (Boolean) (this.hints.getOrDefault(PROPERTY_CONSENT, this.consentRequired));
    }

    /**
     * Checks if the manager can access and write the primary VM options file.
     *
     * @return true if MissionView can self-modify
     */
    public synchronized boolean isPrimaryVmOptionsEditable() {
        // Evaluated once per instance. Later changes to the file or its permissions are not seen.
        if (this.vmOptChecked.compareAndSet(false, true)) {
            // elevated.permissions=true skips the file check entirely.
            boolean elevatedProperty = Boolean.valueOf(System.getProperty("elevated.permissions", Boolean.FALSE.toString()));
            if (elevatedProperty) {
                this.vmOptionsWriteable = elevatedProperty;
            } else {
                Path primaryVmOptions = FileManager.getDefault().getMvVmOptions();
                // NOFOLLOW_LINKS counts a symbolic link as existing even when its target is
                // missing, while isWritable follows the link.
                boolean fileExists = Files.exists(primaryVmOptions, LinkOption.NOFOLLOW_LINKS);
                boolean canWrite = Files.isWritable(primaryVmOptions);
                this.vmOptionsWriteable = (fileExists && canWrite);
            }
        }
        return this.vmOptionsWriteable;
    }

    /**
     * Adds a PropertyChangeListener to this implementation to receive
     * notification of security property changes. All listeners receive
     * notification.
     *
     * @param list the client to receive notification communications
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener list) {
        this.support.addPropertyChangeListener(list);
    }

    /**
     * Removes a PropertyChangeListener from this implementation that had
     * previously been registered as a global property change listener.
     *
     * @param list the client to no-longer receive notification communications
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener list) {
        this.support.removePropertyChangeListener(list);
    }

    /**
     * Adds a PropertyChangeListener to this implementation to receive
     * notification of a specific security property's change.
     *
     * @param property the specific property to monitor
     * @param list the client to receive notification communications
     */
    @Override
    public void addPropertyChangeListener(String property, PropertyChangeListener list) {
        this.support.addPropertyChangeListener(property, list);
    }

    /**
     * Removes a PropertyChangeListener from this implementation that had
     * previously been registered as a listener for a specific security
     * property.
     *
     * @param property the specific property that had been previously monitored
     * @param list the client to no-longer receive notification communications
     */
    @Override
    public void removePropertyChangeListener(String property, PropertyChangeListener list) {
        this.support.removePropertyChangeListener(property, list);
    }

    // Our centralized method for verifying access
    public static void checkAccess(DeadlockUtils.Call... expectedCallers) {
        // Stops at the first expected caller not found. An empty argument list always passes.
        boolean verified = true;
        for (int i = 0; i < expectedCallers.length && verified; i++) {
            DeadlockUtils.Call c = expectedCallers[i];
            verified = DeadlockUtils.find(50, c);
        }
        if (!verified) {
            throw new AccessControlException("Invalid caller");
        }
    }

    /**
     * Returned when the user.name property is absent.
     */
    public static final String USER_UNKNWON = "???";

    public static String getCurrentUser() {
        return System.getProperty("user.name", USER_UNKNWON);
    }

    /**
     * Transaction ids per source object; also the lock for id generation.
     */
    private static final Map<Object, UUID> transactionIds = new WeakHashMap();
    private static final Set<UUID> usedIds = new HashSet();

    /**
     * Gets distinctive transaction ID.
     *
     * @return the id that has never been used before
     */
    private static UUID next() {
        // The transactionIds monitor guards both collections. An id enters usedIds once and is
        // never removed, so it is never issued twice in this process.
        synchronized (transactionIds) {
            UUID uuid = UUID.randomUUID();
            while (usedIds.contains(uuid)) {
                uuid = UUID.randomUUID();
            }
            usedIds.add(uuid);
            return uuid;
        }
    }

    /**
     * Gets the transaction ID for this security manager.
     *
     * @return the current id
     */
    public UUID getTransactionId() {
        // Returns a fresh id on every call and does not remember it.
        return next();
    }

    /**
     * Gets the consistent ID for the source object
     *
     * @param endpoint the source object
     * @return the associated id
     */
    public UUID getTransactionId(Object endpoint) {
        synchronized (transactionIds) {
            // The same endpoint gets the same id while it stays reachable. WeakHashMap compares
            // keys with equals, so equal endpoints share an id, and an entry disappears once its
            // key is collected.
            return transactionIds.computeIfAbsent(endpoint, (t) -> next());
        }
    }

    /**
     * Provides a SecurityException wrapper to shutdown MissonView.
     */
    public static class SecurityShutdownException extends SecurityException {

        private final int code;

        public SecurityShutdownException(int shutdownCode, String reason) {
            super(reason);
            this.code = shutdownCode;
            // Constructing the exception sets the process-wide shutdown flag, even if it is never
            // thrown.
            System.setProperty("mv.security.shutdown", Boolean.TRUE.toString());
        }

        /**
         * @return the code
         */
        public int getCode() {
            return this.code;
        }

        @Override
        public String toString() {
            // The message alone when present, otherwise the class name.
            String s = this.getClass().getName();
            String message = this.getLocalizedMessage();
            return (message == null) ? s : message;
        }
    }

    /**
     * A security specialization that specifies the consent was declined.
     *
     * @see SecurityShutdownException
     */
    public static class ConsentException extends SecurityShutdownException {

        public ConsentException() {
            // Shutdown code 4 identifies declined consent.
            super(4, "Consent declined");
        }

    }
}
