/*
 * Tracks which licence the desktop application holds: a TurboActivate activation, a TurboActivate
 * trial, or an enterprise licence file. The enterprise file is named by a system property and kept
 * in the VM options file. The result is exposed as a LicensingState snapshot, as text and as JSON.
 * doLicenseCheck is the entry point: it builds the TurboActivate instance, reads the enterprise
 * file, and probes the trial only when neither is valid, then notifies observers with
 * PROPERTY_LICENSING on the Swing thread. The activation, trial, extension and deactivation
 * methods change the shared fields wydayActivated, trialDaysRemaining, trialType and enterprise
 * and then notify again. Every TurboActivate operation needs doLicenseCheck or showUI to have
 * created the instance first, or validate throws IllegalStateException.
 */
package com.sybero.desktop.licensing;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.GenesisFrame;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.logging.VisualLogBuilder;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.ui.OkCancelDialog;
import com.sybero.desktop.ui.WindowHelper;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.ExecutorServices;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.JsonSupplier;
import com.wyday.turboactivate.InternetException;
import com.wyday.turboactivate.MustUseTrialException;
import com.wyday.turboactivate.TrialExpiredException;
import com.wyday.turboactivate.TurboActivate;
import com.wyday.turboactivate.TurboActivateException;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Component;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper class to assist with licensing needs.
 *
 */
class LicenseUtils extends Observable implements JsonSupplier {
    /**
     * Observer notification key for licensing changes
     */
    static final String PROPERTY_LICENSING = "licensing";
    /**
     * Whether we have a valid wyday license
     */
    private boolean wydayActivated = false;
    /**
     * Number of trial days remaining
     */
    private int trialDaysRemaining = -1;
    /**
     * Trial type
     */
    private int trialType = 0;
    /**
     * The current Enterprise license
     */
    private EnterpriseLicense enterprise = EnterpriseLicense.Empty;
    /**
     * The TurboActivate instance being used for licensing
     */
    private TurboActivate taDisplay = null;
    /**
     * Base flags passed with every trial call
     */
    private final int trialFlags = 6;
    /**
     * System property key where the enterprise license is stored
     */
    private static final String ENTERPRISE_PARAM = "enterprise.license";
    /**
     * System property text where the enterprise license is stored
     */
    private static final String ENTERPRISE_PARAM_PREFIX = "-D" + ENTERPRISE_PARAM + "=";

    /**
     * Get the current licensing state
     * @return the current licensing state.
     */
    public LicensingState getLicensingState() {
        // A day count of zero or less (-1 when no trial was found, 0 when expired) maps to a zero
        // duration, e.g. 5 days becomes Duration.ofDays(5). The standard entry below always
        // reports a fixed 3650 days and is never expired, while the enterprise entry copies its
        // values from the current EnterpriseLicense.
        final Duration trialDuration = trialDaysRemaining <= 0 ? Duration.ZERO : Duration.ofDays(trialDaysRemaining);
        // Trial Info
        final LicenseInfoImpl trialInfo = new LicenseInfoImpl(isTrial(), isTrialExpired(), trialDuration,
                LicenseType.Trial);
        // Standard Info
        final LicenseInfoImpl standardInfo = new LicenseInfoImpl(isWydayActivated(), false, Duration.ofDays(3650), LicenseType.Standard);
        // Enterprise Info
        final LicenseInfoImpl enterpriseInfo = new LicenseInfoImpl(enterprise.exists(),
                enterprise.isExpired(), enterprise.getRemaining(), LicenseType.Enterprise);
        // Licensing State
        final LicensingState licensingState = new LicensingStateImpl(isTrial(),
                isWydayActivated(), isEnterprise(), trialInfo, standardInfo, enterpriseInfo);
        // Used by client to hint the # of days to display an expiration warning
        licensingState.setValue("hintExpiryWarningDays", enterprise.getWarningDays());
        // A new snapshot is built on each call, so field changes made after it is returned are not
        // seen through it.
        return licensingState;
    }

    /**
     * Initiates a license validation check.
     */
    public void doLicenseCheck() {
        // This builder serves the TurboActivate step; a clone is taken before the enterprise step
        // so that step logs as a separate entry.
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING).operation("validate");
        try {
            // Failures are logged rather than thrown, so a missing native library or a
            // TurboActivate error leaves wydayActivated as it was, and the enterprise and trial
            // checks still run.
            doLicenseCheckImpl(Optional.of(logBuilder));
        } catch (final Exception exception) {
            logBuilder.error(exception)
                    .add("message", "Licensing failed to check if activated")
                    .level(LevelInfo.LICENSING.level(Level.SEVERE)).log();
        } catch (final UnsatisfiedLinkError error) {
            logBuilder.error(error)
                    .add("message", "Licensing failed to find the native licensing library")
                    .level(LevelInfo.LICENSING.level(Level.SEVERE)).log();
        }
        final LogMessageBuilder logBuilder1 = logBuilder.clone();
        try {
            // Reads the enterprise file named by the system property, if any; on failure the
            // previously held enterprise licence stays in place.
            checkEnterprise();
        } catch (final Exception exception) {
            logBuilder1
                    .error(exception)
                    .add("message", "Licensing failed to validate Enterprise Licensing")
                    .level(LevelInfo.LICENSING.level(Level.SEVERE)).log();
        }
        // Check if it's a Trial.
        if (!isWydayActivated() && !isEnterprise()) {
            // Trial probing is skipped whenever an activation or an unexpired enterprise licence
            // exists, so trialDaysRemaining then keeps whatever it held before.
            checkTrial();
        }
        // Observers are notified on every check, whether or not anything changed or failed.
        notify(PROPERTY_LICENSING);
    }
    /**
     * Create the licensing instance and check whether it is activated
     * @param logOperationBuilder the log operation builder
     */
    private void doLicenseCheckImpl(final Optional<LogMessageBuilder> logOperationBuilder) throws TurboActivateException {
        // This may be null when the license directory is absent and install4j.appDir is unset; the
        // value is handed to TurboActivate as is.
        final String licensePathString = getLicensePathString();
        // Each call replaces the shared instance, so later trial, proxy and deactivation calls use
        // the newest one, and the activation flag is read from it.
        this.taDisplay = new TurboActivate("YOUR-TURBOACTIVATE-GUID", licensePathString, "mvdisplay.dat");
        this.wydayActivated = taDisplay.IsActivated();
    }

    /**
     * Fetch the string reference of the path to the licensing artifacts.
     *
     * @return The absolute path as {@link String}. The value can be
     * {@code null} is no license directory is found.
     *
     * @see #getLicensePath()
     */
    public static String getLicensePathString() {
        // A LicensingException from getLicensePath propagates; otherwise the path is normalised
        // and made absolute, so a form like install/./license becomes an absolute
        // .../install/license.
        final Path licensePath = getLicensePath();
        return licensePath == null ? null : licensePath.normalize().toAbsolutePath().toString();
    }

    /**
     * Fetch the path to the licensing artifacts.
     *
     * @return The path as {@link Path}. The value can be {@code null}
     * is no license directory is found.
     *
     */
    public static Path getLicensePath() throws LicensingException {
        // The directory is always the license subfolder of the install path.
        final Path license = FileManager.getDefault().getInstallPath().resolve("license");
        // Symlinks are not followed, so a link whose target is missing still counts as present.
        if (!Files.exists(license, LinkOption.NOFOLLOW_LINKS)) {
            // A missing directory is an error only when the install4j.appDir property is set;
            // otherwise null lets callers continue without a path.
            if (System.getProperty("install4j.appDir") != null) {
                throw new LicensingException("License directory could not be found: " + license);
            } else {
                return null;
            }
        }
        return license;
    }
    /**
     * Check for a trial when there is no other valid license
     */
    private void checkTrial() {
        // Repeats the guard so that direct callers such as deactivateStandard also skip probing
        // while an unexpired enterprise licence is held.
        if (!isWydayActivated() && !isEnterprise()) {
            // Without a TurboActivate instance nothing is probed and trialDaysRemaining keeps its
            // value.
            Optional.ofNullable(taDisplay).ifPresent(ta -> {
                // Flag 32 is probed first. verifyTrialData leaves trialDaysRemaining at -1 when
                // that probe finds no usable trial, so the flag 16 probe (reported as offline
                // elsewhere) runs only then. An expired result of 0 stops the fallback.
                verifyTrialData(32);
                if (trialDaysRemaining < 0) {
                    verifyTrialData(16);
                }
            });
        }
    }

    /**
     * Get any extrea data to include in the {@link TurboActivate} registration process.
     *
     * @return The extra data to include.
     */
    public String getExtraData() {
        final StringBuilder extraData = new StringBuilder();
        extraData.append(MVSecurityManager.getCurrentUser());
        extraData.append(" on ");
        try {
            // A failed host lookup is logged as a warning and '<unknown>' is appended, so the
            // result still has the same shape.
            extraData.append(InetAddress.getLocalHost().getHostAddress());
        } catch (final UnknownHostException e) {
            LogMessageBuilder.create(LevelInfo.LICENSING.level(Level.WARNING))
                    .add("message", "Licensing unable to retrieve localhost address")
                    .error(e).log();
            extraData.append("<unknown>");
        }
        return extraData.toString();
    }

    /**
     * Start Trial
     */
    public void startTrial() throws TurboActivateException {
        // Throws IllegalStateException before any logging if no TurboActivate instance exists.
        validate();
        final LogMessageBuilder logBuilder =
                LogMessageBuilder.create(LevelInfo.LICENSING).operation("start")
                        .add("component", "display").add("type", "trial");
        try {
            // Flag 32 is tried first and logged as verified; only an InternetException falls back
            // to flag 16, logged as unverified. Any other TurboActivateException, or a failure of
            // the fallback, propagates without this log entry.
            taDisplay.UseTrial(trialFlags | 32, getExtraData());
            logBuilder.add("verified", true);
        } catch (final InternetException exception) {
            taDisplay.UseTrial(trialFlags | 16, getExtraData());
            logBuilder.add("verified", false);
        }
        logBuilder.log();
        // Refreshes trialDaysRemaining and trialType. An already expired trial makes it throw
        // IllegalArgumentException, so observers are then not notified.
        checkTrialTimeRemaining();
        notify(PROPERTY_LICENSING);
    }

    /**
     * Verify trial data
     */
    public void verifyTrialData(final int trialFlags) {
        // The trialFlags parameter (32 or 16 from checkTrial) shadows the field of the same name;
        // below they are OR-ed as parameter | this.trialFlags.
        validate();
        final LogMessageBuilder logBuilder =
                LogMessageBuilder.create(LevelInfo.LICENSING).operation("verify")
                        .add("component", "display").add("type", "trial");
        // Attempt to use a trial
        this.trialDaysRemaining = -1;
        // Both fields are reset first, so any exception below leaves the state reading as no trial
        // (-1, type 0) unless a branch has already set it.
        this.trialType = 0;
        try {
            final int trialDaysLeft = taDisplay.TrialDaysRemaining(trialFlags | this.trialFlags);
            // trialType records which probe answered, even when the trial then turns out to be
            // expired.
            this.trialType = trialFlags;
            // Zero days marks the trial as expired. A negative answer leaves -1, which makes
            // checkTrial run its fallback probe.
            if (trialDaysLeft == 0) {
                this.trialDaysRemaining = 0;
            } else if (trialDaysLeft > 0) {
                try {
                    // A positive count still goes through UseTrial before checkTrialTimeRemaining
                    // queries the days. The 'verified' entry is true for every flag except 16.
                    taDisplay.UseTrial(trialFlags | this.trialFlags, null);
                    logBuilder.add("verified", trialFlags != 16)
                            .log();
                    // Get the Trial Information remaining
                    checkTrialTimeRemaining();
                    // Only a trial that was used successfully notifies here; doLicenseCheck
                    // notifies again afterwards in any case.
                    notify(PROPERTY_LICENSING);
                } catch (final Exception e) {
                    // When checkTrialTimeRemaining finds 0 days it throws
                    // IllegalArgumentException, which lands here with trialDaysRemaining already
                    // 0. TrialExpiredException also forces 0; other failures keep whatever value
                    // was reached.
                    if (e instanceof TrialExpiredException) {
                        this.trialDaysRemaining = 0;
                    }
                    logBuilder
                            .error(e)
                            .add("message", "Licensing failed to validate the trial")
                            .level(LevelInfo.LICENSING.level(Level.WARNING))
                            .log();
                }
            }
        } catch (final TurboActivateException e) {
            // MustUseTrialException is not logged, and the state stays at -1 and 0, so checkTrial
            // moves on to its next probe.
            if (!(e instanceof MustUseTrialException)) {
                logBuilder.error(e)
                        .add("message", "Licensing failed to check trial")
                        .level(LevelInfo.LICENSING.level(Level.WARNING)).log();
            }
        }
    }

    /**
     * Extend our trial time
     * @param trialExtensionkey the licensing trial extension key
     */
    public void extendTrial(final String trialExtensionkey) throws TurboActivateException {
        validate();
        try {
            // Errors from UseTrial are discarded so that ExtendTrial runs either way; an exception
            // from ExtendTrial itself does propagate.
            taDisplay.UseTrial(trialFlags | 32, getExtraData());
        } catch (final TurboActivateException ex1) {
            // ignore for now
        }
        // Only flag 32 is used for extensions; unlike startTrial there is no fallback to flag 16.
        taDisplay.ExtendTrial(trialExtensionkey, trialFlags | 32);
        checkTrialTimeRemaining();
        notify(PROPERTY_LICENSING);
    }

    /**
     * Trial from verified file.
     *
     * @param dataFile verified trial data file from admin center.
     */
    public void trialFromFile(final String dataFile) throws TurboActivateException {
        validate();
        // Uses flag 32; any exception propagates before the remaining time is refreshed or
        // observers are notified.
        taDisplay.UseTrialVerifiedFromFile(dataFile, trialFlags | 32);
        checkTrialTimeRemaining();
        notify(PROPERTY_LICENSING);
    }

    /**
     * Check the amount of time remaining in the trial
     */
    private void checkTrialTimeRemaining() throws TurboActivateException {
        validate();
        this.trialDaysRemaining = -1;
        this.trialType = 0;
        try {
            // Flag 32 is queried first, and a MustUseTrialException switches to flag 16. Zero days
            // is stored and then thrown as IllegalArgumentException, so callers get both the
            // expired state in the fields and an exception. If both flags answer
            // MustUseTrialException, the fields stay -1 and 0.
            this.trialDaysRemaining = taDisplay.TrialDaysRemaining(trialFlags | 32);
            this.trialType = 32;
            if (trialDaysRemaining == 0) {
                throw new IllegalArgumentException("Licensing Trial has expired");
            }
        } catch (final MustUseTrialException ex) {
            try {
                this.trialDaysRemaining = taDisplay.TrialDaysRemaining(trialFlags | 16);
                this.trialType = 16;
                if (trialDaysRemaining == 0) {
                    throw new IllegalArgumentException("Licensing Trial has expired");
                }
            } catch (final MustUseTrialException ex1) {
                // ignore for now
            }
        }
    }

    /**
     * Check if there is an Enterprise License
     */
    private void checkEnterprise() throws IOException, GeneralSecurityException, LicensingException {
        // An unset or empty property leaves enterprise untouched, including a licence read
        // earlier. Read failures propagate to the caller after the log entry is written in
        // finally.
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING).operation("validate");
        try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
            final Optional<Path> enterpriseLicenseFile = enterpriseLicensePath();
            if (enterpriseLicenseFile.isPresent()) {
                enterprise = EnterpriseLicense.read(enterpriseLicenseFile.get());
            }
            helper.succeeded();
        } finally {
            logBuilder.log();
        }
    }
    /**
     * Activate enterprise licensing
     *
     * @param licenseFile the license file to activate
     * @return the parsed enterprise license
     */
    public EnterpriseLicense activateEnterpriseLicense(final Path licenseFile) throws GeneralSecurityException, LicensingException, IOException {
        // Fails before touching anything when the primary VM options file is not editable.
        final Path vmOptionsPath = FileManager.getDefault().getMvVmOptions();
        if (!MVSecurityManager.getDefault().isPrimaryVmOptionsEditable()) {
            throw new IOException("Cannot write file " + vmOptionsPath);
        }
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING)
                .operation("activate").add("type", "enterprise");
        // The licence is parsed before the property or the VM options are touched, so an
        // unreadable file changes neither of them.
        try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()){
            // First try to read it in
            enterprise = EnterpriseLicense.read(licenseFile);
            // Setting the property makes enterpriseLicensePath, and so later checks in this run,
            // see the new file; the VM options line carries it into later launches.
            System.setProperty(ENTERPRISE_PARAM, licenseFile.toString());
            boolean found = false;
            // Update vmoptions
            final List<String> lines = readVmOptions();
            final ListIterator<String> it = lines.listIterator();
            while(it.hasNext()){
                final String line = it.next();
                // Every existing -Denterprise.license= line is rewritten, so duplicates all end up
                // pointing at the new file; when none exists, one line is appended at the end.
                if (line.startsWith(ENTERPRISE_PARAM_PREFIX)) {
                    it.set(ENTERPRISE_PARAM_PREFIX + licenseFile.toString());
                    found = true;
                }
            }
            if (!found) {
                lines.add(ENTERPRISE_PARAM_PREFIX + licenseFile.toString());
            }
            // The whole file is rewritten with the edited list, keeping every other line in its
            // original order.
            writeVmOptions(lines);
            helper.succeeded();
        } finally {
            logBuilder.log();
        }
        // Return a copy
        return new EnterpriseLicense(enterprise);
    }

    /**
     * Get the enterprise license
     * @return the enterprise license
     */
    public EnterpriseLicense getEnterpriseLicense() {
        // Return a copy
        return new EnterpriseLicense(enterprise);
    }

    public Optional<Path> enterpriseLicensePath() {
        // An empty value counts as no licence; deactivateEnterpriseLicense sets the property to
        // empty, which this treats as absent.
        final String path = System.getProperty(ENTERPRISE_PARAM);
        if (path != null && !path.isEmpty()) {
            return Optional.of(Paths.get(path));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Get the {@link TurboActivate} being used for licensing.
     *
     * @return The {@link TurboActivate} instance.
     *
     */
    public Optional<TurboActivate> display() {
        return Optional.ofNullable(taDisplay);
    }

    /**
     * Deactivate the active license.
     * @param component The UI component starting the deactivate. If it's not
     * licensed, no-op.
     *
     * @return A {@link CompletableFuture} of type {@link Void}. The operation
     * can complete with an error if it fails.
     */
    public CompletableFuture<Void> deactivate(final Component component) {
        // Enterprise is checked first, so when both an enterprise licence and an activation apply,
        // only the enterprise licence is removed here.
        final LicensingState licensingState = getLicensingState();
        if (licensingState.isLicensed(LicenseType.Enterprise)) {
            // Runs on the shared executor; an IOException is wrapped in CompletionException so the
            // returned future completes exceptionally.
            return CompletableFuture.runAsync(() -> {
                // When the VM options file cannot be edited, a warning is shown and nothing is
                // removed, and the future still completes normally.
                if (MVSecurityManager.getDefault().isPrimaryVmOptionsEditable()) {
                    try {
                        deactivateEnterpriseLicense();
                    } catch (final IOException exception) {
                        throw new CompletionException(exception);
                    }
                } else {
                    VisualLogBuilder.create().component(component)
                    .message("<html>Cannot deactivate Enterprise License."
                            + "Please use one of the following options to deactivate."
                            + "<ul>"
                            + "<li>Run MissionView Display with elevated privileges.</li>"
                            + "<li>Manually remove the enterprise.license from MissionViewDisplay.vmoptions</li>"
                            + "</ul>"
                            + "See manual for further details.")
                    .log(Level.WARNING);
                }
                // Re-runs the full check so observers see the new state; it is skipped if the
                // removal threw.
                doLicenseCheck();
                }, ExecutorServices.getDefault().getService());
        } else if (licensingState.isLicensed(LicenseType.Standard)) {
            return deactivateStandard(component);
        } else {
            // A trial or unlicensed state has nothing to deactivate, so an already completed
            // future is returned.
            return CompletableFuture.completedFuture(null);
        }
    }

    /**
     * Deactivate the standard license.
     * @param component The UI component starting the deactivate.
     *
     * @return A {@link CompletableFuture} of type {@link Void} that completes
     * once the deactivation has been handled.
     */
    private CompletableFuture<Void> deactivateStandard(final Component component) {
        // The helper masks the window with a connecting message and disables the mouse until one
        // of the completion stages clears it.
        final RootPaneContainer container = DesktopUtils.find(component,RootPaneContainer.class);
        final WindowHelper.DesktopHelper desktopHelper = new WindowHelper.DesktopHelper(container);
        desktopHelper.setErrorIcon(DesktopUtils.error32);
        desktopHelper.setMouseEnabled(false);
        desktopHelper.setMessage(DesktopUtils.ServerState.Connecting, "Deactivating license...");
        desktopHelper.setState(DesktopUtils.ServerState.Connecting);
        final CompletableFuture<Boolean> activate = CompletableFuture.supplyAsync(() -> {
            try {
                // Initial
                try {
                    // The first attempt uses no proxy. Only an InternetException leads to the
                    // proxy prompt; any other failure fails the future.
                    taDisplay.Deactivate(false);
                } catch (final InternetException ex1) {
                    // Unable to connect, ask for proxy settings until they are valid or cancelled
                    DesktopUtils.executeSwing(() -> {
                        // Repeats until handleProxySettings returns, whether the settings were
                        // applied or the dialog was cancelled; its IllegalArgumentException for
                        // invalid input opens the dialog again.
                        while (true) {
                            try {
                                handleProxySettings(component, "deactivation");
                                return;
                            } catch (final IllegalArgumentException invalid) {
                                // Invalid settings, ask again
                            }
                        }
                    });

                    try {
                        // The retry happens whether or not the user cancelled the proxy dialog.
                        taDisplay.Deactivate(false);
                        LogMessageBuilder.create(LevelInfo.LICENSING)
                            .operation("deactivate").add("deactivation", "online").log();
                    } catch (final InternetException ex2) {
                        // After a second InternetException an offline request file is written to
                        // the user data folder, e.g. DeactivationRequest-myhost.xml for host
                        // myhost.
                        final String localHostName = InetAddress.getLocalHost().getHostName();
                        final Path deactRequestFile = FileManager.getDefault().getUserDataPath().resolve("DeactivationRequest-" + localHostName + ".xml");
                        final LogMessageBuilder logBuilder =
                                LogMessageBuilder.create(LevelInfo.FILE).operation("write")
                                .add("file", deactRequestFile);
                        try {
                            try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
                                // A failure to write the request is turned into an exception by
                                // logBuilder.process and thrown, which fails the future.
                                taDisplay.DeactivationRequestToFile(deactRequestFile.toString(), false);
                                helper.succeeded();
                            }
                        } catch (final TurboActivateException ex3) {
                            throw logBuilder.process(ex3);
                        } finally {
                            logBuilder.log();
                        }

                        // show message to end user
                        SwingUtilities.invokeLater(() -> {
                            final StringBuilder sb0 = new StringBuilder("Unable to deactivate over the Internet. ");
                            sb0.append("Offline deactivation file saved to: \n");
                            sb0.append(deactRequestFile);
                            sb0.append("\n\nEmail this file to licensing@company.example to complete ");
                            sb0.append("deactivation.");
                            LoggingManager.getDefault().standard().log(LevelInfo.LICENSING.level(Level.WARNING), sb0.toString());
                            // show warning msg
                            JOptionPane.showMessageDialog(component,
                                    sb0.toString(),
                                    "Licensing Warning",
                                    JOptionPane.WARNING_MESSAGE);
                        });
                    }
                }

                // Reached after an online success or after the offline request file was written.
                // In both cases the activation flag is cleared and the trial state reset before
                // probing again for a trial.
                wydayActivated = false;
                this.trialDaysRemaining = -1;
                this.trialType = 0;
                checkTrial();
                return true;
            } catch (final Exception e) {
                // Wrapping lets the exceptionally stage below receive checked exceptions too.
                throw new CompletionException(e);
            }
        }, ExecutorServices.getDefault().getService());
        // A failure clears the mask, reports the error and maps to false so the chain continues.
        // The next stage clears the mask and notifies only on true, and logLicense then runs on
        // the Swing thread in both cases.
        return activate.exceptionally(e -> {
            // Clear the UI
            desktopHelper.clear();
            SwingUtilities.invokeLater(()-> {
            //UI
            LoggingManager.getDefault().standard().log(LevelInfo.LICENSING.level(Level.SEVERE),
                    "Failed to deactivate Licensing: {0}", e);
            VisualLogBuilder.create()
                    .error(e)
                    .message("Failed to deactivate Licensing.")
                    .log(Level.SEVERE);
            });
            return false;
        }).thenAcceptAsync(worked -> {
            // UI
            if (worked) {
                desktopHelper.clear();
                notify(PROPERTY_LICENSING);
            }
        }, SwingUtilities::invokeLater).thenRunAsync(this::logLicense, SwingUtilities::invokeLater);
    }

    /**
     * Deactivate the Enterprise License
     */
    private void deactivateEnterpriseLicense() throws IOException {
        // Removes each line starting with the enterprise prefix, then empties the property and
        // resets the field, so later checks find no enterprise licence.
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING)
                .operation("activate").add("type", "enterprise");
        try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
            // Remove the license from the vmoptions
            final List<String> lines = readVmOptions();
            final ListIterator<String> it = lines.listIterator();
            while(it.hasNext()){
                final String line = it.next();
                if (line.startsWith(ENTERPRISE_PARAM_PREFIX)) {
                    it.remove();
                }
            }
            writeVmOptions(lines);
            // The property is set to an empty string, which enterpriseLicensePath treats as
            // absent.
            System.setProperty(ENTERPRISE_PARAM, "");
            enterprise = EnterpriseLicense.Empty;
            helper.succeeded();
        } catch (final IOException ie) {
            throw logBuilder.process(ie);
        }finally {
            logBuilder.log();
        }
    }

    /**
     * Potentially Deactivate our License
     */
    public void deactivate(final WindowHelper.DesktopHelper desktopHelper) {
        // Trial and unlicensed states open the activation dialog instead of deactivating.
        final LicensingState licensingState = getLicensingState();
        if (licensingState.isLicensed(LicenseType.Trial) || !licensingState.isLicensed()) {
            showUI();
        } else {
            // toString(false) gives the short text, e.g. 'Full Edition (****-****-IJKL-MNOP)'.
            // Enterprise states use the licence's HTML with its opening <html> tag removed so it
            // fits inside this HTML message.
            final boolean trial = false;
            String msg = toString(trial);
            if (licensingState.getType() == LicenseType.Enterprise) {
                msg = getEnterpriseLicense().toHtml().replace("<html>", "");
            }
            // Mask the UI
            desktopHelper.setMessage(DesktopUtils.ServerState.Connecting,
                    "<html>Deactivating license<br>" + msg);
            desktopHelper.setState(DesktopUtils.ServerState.Connecting);
            // Deactivation starts one second after the mask is shown, on the scheduled executor,
            // against the root context component. Errors are shown in a dialog, and the mask is
            // cleared on both outcomes.
            ExecutorServices.getDefault().getScheduledService().schedule(() -> {
                deactivate(GenesisFrame.getContext().getRootContext()).exceptionally(exception -> {
                    VisualLogBuilder.create()
                            .dialog(true)
                            .error(exception)
                            .message("Unable to deactiviate License.")
                            .log(Level.SEVERE);
                    return null;
                }).thenRun(() -> desktopHelper.clear());
            }, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Begin our activation process
     */
    public void showUI() {
        validate();
        // Each failure adds three entries (a header, the message and a blank) so several failures
        // show as separate blocks in one dialog.
        final List<String> errors = new ArrayList<>();
        // Discover the dialogResult
        final int result = new PKey(this).showDialog();

        // Only OK rereads the enterprise file and recreates the TurboActivate instance; cancelling
        // changes nothing and sends no notification.
        if (result == JOptionPane.OK_OPTION) {
            try {
                checkEnterprise();
            } catch (final Exception e) {
                errors.add("Failed " + result);
                errors.add(e.getLocalizedMessage());
                errors.add(" ");
                LoggingManager.getDefault().standard().log(
                        LevelInfo.LICENSING.level(Level.SEVERE),
                        e.getLocalizedMessage(), e);
            }
            try {
                // Trial state is not probed again here; a later doLicenseCheck refreshes it.
                doLicenseCheckImpl(Optional.empty());
            } catch (final Exception e) {
                errors.add("Failed " + result);
                errors.add(e.getLocalizedMessage());
                errors.add(" ");
                LoggingManager.getDefault().standard().log(
                        LevelInfo.LICENSING.level(Level.SEVERE),
                        e.getLocalizedMessage(), e);
            }
            // Report on errors
            if (!errors.isEmpty()) {
                JOptionPane.showMessageDialog(GenesisFrame.getContext().getRootContext(),
                        errors.toArray(), "Licensing Failure",
                        JOptionPane.ERROR_MESSAGE);
            }
            // Do UI stuff
            CompletableFuture.runAsync(() -> notify(PROPERTY_LICENSING), SwingUtilities::invokeLater)
            .thenRunAsync(this::logLicense, SwingUtilities::invokeLater);
        }

    }

    /**
     * This is default helper method added to handle proxy settings and retry
     * the license operation prior to failure. For eg. for online deactivation,
     * our proxy code will be called.
     *
     * @param component the UI componenet used for messaging and dialog shown.
     * @param operation the licensing operation in progress that initiated this
     * proxy helper. This will be typically, type of operation such as activate,
     * deactivate etc.
     *
     * @return {@code true} if the proxy settings were applied, {@code false}
     * if the user cancelled.
     * @throws IllegalArgumentException if the entered settings are invalid.
     */
    boolean handleProxySettings(final Component component, final String operation) {
        final ProxyPanel proxyPanel = new ProxyPanel();
        final OkCancelDialog<?> dialog = new OkCancelDialog<>(JOptionPane.getFrameForComponent(component), proxyPanel);
        dialog.setTitle("Internet Proxy Server Settings");
        dialog.pack();
        if (dialog.showDialog() == JOptionPane.OK_OPTION) {
            final StringBuilder sb0 = new StringBuilder();
        sb0.append("http://");
        // When authentication is required, an empty user name or password shows an error and
        // throws, which makes the retry loop in deactivateStandard ask again.
        if (proxyPanel.isProxyAuthRequired()) {
            final String userName = proxyPanel.getProxyUsername();
            final String password = proxyPanel.getProxyPassword();
            if (userName.isEmpty() || password.isEmpty()) {
                JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(component),
                        "Proxy user name and password must be non-empty. Please try again.",
                        "Invalid Proxy User Name or Password",
                        JOptionPane.ERROR_MESSAGE);
                throw new IllegalArgumentException("Invalid proxy settings");
            }
            sb0.append(userName).append(":").append(password).append("@");
        }
        final String host = proxyPanel.getProxyHost();
        if (host.isEmpty()) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(component),
                    "Proxy host must be non-empty. Please try again.",
                    "Invalid Proxy Host",
                    JOptionPane.ERROR_MESSAGE);
            throw new IllegalArgumentException("Invalid proxy settings");
        }
        sb0.append(host);
        try {
            final int port = proxyPanel.getProxyPort();
            // A port outside 1..65535 is left out, so the URL then has no port; only a non-numeric
            // entry is rejected.
            if (port > 0 && port <= 65535) {
                sb0.append(":").append(port);
            }
        } catch (final NumberFormatException ne) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(component),
                    "Proxy port number must be between 0 and 65536. Please try again.",
                    "Invalid Proxy Port Number",
                    JOptionPane.ERROR_MESSAGE);
            throw new IllegalArgumentException("Invalid proxy settings");
        }
        // Credentials are masked in the log
        LogMessageBuilder.create(LevelInfo.LICENSING.level(Level.WARNING)).operation(operation).
                add("message", "failure, retrying with proxy settings").
                add("proxy", sb0.toString().replaceFirst("^http://.*@", "http://****@")).
                log();
        //retry with proxy settings
        try {
            // validate throws IllegalStateException rather than IllegalArgumentException, so a
            // missing TurboActivate instance is not caught by the caller's retry loop.
            validate();
            taDisplay.SetCustomProxy(sb0.toString());
            return true;
        } catch (final TurboActivateException ex) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(component),
                    ex.getLocalizedMessage(),
                    "Error Setting Proxy",
                    JOptionPane.ERROR_MESSAGE);
            throw new IllegalArgumentException("Invalid proxy settings");
        }
        }
        // Reached only when the dialog was not confirmed with OK.
        return false;
    }

    private boolean isWydayActivated() {
        return wydayActivated;
    }

    private boolean isEnterprise() {
        // An expired enterprise licence counts as none, so the trial or base edition applies
        // again.
        return enterprise.exists() && !enterprise.isExpired();
    }

    private boolean isTrial() {
        // trialDaysRemaining has three states: above 0 is an active trial, 0 is expired, below 0
        // means no trial was found. Both trial predicates are false whenever an activation or an
        // unexpired enterprise licence exists.
        return !isWydayActivated() && !isEnterprise() && trialDaysRemaining > 0;
    }

    private boolean isTrialExpired() {
        return !isWydayActivated() && !isEnterprise() && trialDaysRemaining == 0;
    }
    /**
     * Return the {@link TurboActivate} pkey with every group except the
     * last two replaced by ****.
     *
     * @param ta The {@link TurboActivate} to get the pkey.
     *
     * @return The masked pkey.
     */
    public static String maskPKey(final TurboActivate ta) {
        // Returns an empty string for a null instance or when the key cannot be read.
        String test = "";
        if (ta != null) {
            try {
                final String pkey = ta.GetPKey();
                // lastOrdinalIndexOf finds the second-to-last dash, and each four-character
                // alphanumeric group before it becomes ****. E.g. ABCD-EFGH-IJKL-MNOP splits at
                // index 9 into ABCD-EFGH, masked to ****-****, and -IJKL-MNOP, giving
                // ****-****-IJKL-MNOP.
                test = pkey.substring(0, StringUtils.lastOrdinalIndexOf(pkey, "-", 2))
                       .replaceAll("[0-9a-zA-Z]{4}+", "****")
                + pkey.substring(StringUtils.lastOrdinalIndexOf(pkey, "-", 2));
            } catch (final TurboActivateException | UnsupportedEncodingException ignored) {
                // Do nothing.
            }
        }
        return test;
    }

    public void logLicense() {
        final boolean trial = false;
        // Writes a text line with the non-verbose summary and a structured entry carrying
        // getJsonValue().
        LoggingManager.getDefault().standard().log(LevelInfo.LICENSING,
                "License: {0}", new Object[]{toString(trial), LoggingManager.class});
        LogMessageBuilder.create(LevelInfo.LICENSING).
        add("license", getJsonValue()).
        log();
    }

    /**
     * Build a description of the current license
     */
    public String toString(final boolean verbose) {
        // Works from a fresh snapshot, so the edition follows getType's order: enterprise, then
        // standard, then trial.
        final LicensingState licensingState = getLicensingState();
        final LicenseType type = licensingState.getType();
        final LicenseInfo enterpriseInfo = licensingState.getLicenseInfo(LicenseType.Enterprise);
        final LicenseInfo trialInfo = licensingState.getLicenseInfo(LicenseType.Trial);
        // Trial type 16 reads as offline; any other value, including 0, reads as online.
        final Supplier<String> trialMsg = () -> {
            String type1;
            if (trialType == 16) {
                type1 = "offline trial";
            } else {
                type1 = "online trial";
            }
            return type1;
        };
        final Function<String, String> enclose = (String msg) -> "(" + msg
                + ")";
        final Function<Duration, String> details = (Duration remaining) -> {
            // Negative durations clamp to 0, and only exactly one day uses the singular: 1 gives
            // '1 day remaining', 0 gives '0 days remaining'. toDays truncates, so 47 hours shows
            // as 1 day.
            final long days = Math.max(remaining.toDays(), 0);
            final String unit;
            if (days >= 1 && days <= 1) {
                unit = "day";
            } else {
                unit = "days";
            }
            return days + " " + unit + " remaining";
        };
        String msg = "Base Edition";
        switch (type) {
            case Standard:
                // Full Edition text carries the masked product key.
                msg = "Full Edition (" + maskPKey(taDisplay) + ")";
                break;
            case Trial:
                // Verbose text names the trial kind, e.g. 'offline trial (3 days remaining)';
                // otherwise it reads 'Trial Edition (3 days remaining)'.
                if (verbose) {
                    msg = trialMsg.get() + ' ' + enclose.apply(details.apply(trialInfo.getRemaining()));
                } else {
                    msg = "Trial Edition " + enclose.apply(details.apply(trialInfo.getRemaining()));
                }
                break;
            case Enterprise:
                String edition = "Full Edition ";
                edition += enclose.apply(details.apply(enterpriseInfo.getRemaining()));
                msg = edition;
                // When a licence object exists, the days-remaining text is replaced by its banner
                // and formatted expiry.
                if (enterprise.exists()) {
                    final String banner = enterprise.getBanner();
                    final ZonedDateTime expiration = enterprise.getExpiration();
                    edition = "Full Edition (Enterprise License, ";
                    edition += banner;
                    edition += " - expires ";
                    edition += LicensingManager.licenseTimeFormat().apply(expiration);
                    edition += ")";
                    msg = edition;
                }
                break;
            case None:
            default:
                // Only verbose output says why the base edition applies, and an expired enterprise
                // licence takes precedence over a completed trial.
                if (verbose) {
                    if (enterpriseInfo.isExpired()) {
                        msg = "Base Edition (expired enterprise license)";
                    } else if (trialInfo.isExpired()) {
                        msg = "Base Edition (" + trialMsg.get() + " completed)";
                    }
                }
                break;
        }
        return msg;
    }

    @Override
    public JsonObject getJsonValue() {
        // Every branch sets 'edition' to full, trial or base. Standard and enterprise both use
        // full and are told apart by 'type'.
        final LicensingState licensingState = getLicensingState();
        final LicenseType type = licensingState.getType();
        final LicenseInfo enterpriseInfo = licensingState.getLicenseInfo(LicenseType.Enterprise);
        final LicenseInfo trialInfo = licensingState.getLicenseInfo(LicenseType.Trial);
        final JsonObjectBuilder build = Json.createObjectBuilder();
        switch (type) {
            case Standard:
                build
                .add("edition", "full")
                .add("type", maskPKey(taDisplay));
                break;
            case Trial:
                build
                .add("edition", "trial")
                .add("type", trialType == 16 ? "offline" : "online");
                break;
            case Enterprise:
                build
                .add("edition", "full")
                .add("type", "enterprise")
                .add("licenseID", enterprise.getLicenseId())
                .add("expiry", LicensingManager.licenseTimeFormat().apply(enterprise.getExpiration()))
                .add("banner", enterprise.getBanner());
                break;
            case None:
            default:
                build.add("edition", "base");
                break;
        }

        // Expirations
        boolean expirations = false;
        final JsonObjectBuilder expirationsBuilder = Json.createObjectBuilder();
        // Expired enterprise details are reported whatever the current edition, e.g. next to an
        // active trial, whereas a completed trial is reported only when no licence applies.
        if (enterpriseInfo.isExpired()) {
            expirationsBuilder.add("enterprise", Json.createObjectBuilder()
                    .add("created", LicensingManager.licenseTimeFormat().apply(enterprise.getCreation()))
                    .add("expiry", LicensingManager.licenseTimeFormat().apply(enterprise.getExpiration())).build());
            expirations = true;
        }
        if (type == LicenseType.None && trialInfo.isExpired()) {
            final Supplier<String> trialMsg = () -> {
                String msg;
                if (trialType == 16) {
                    msg = "offline";
                } else {
                    msg = "online";
                }
                return msg;
            };
            expirationsBuilder.add("trial", Json.createObjectBuilder()
                    .add("type", trialMsg.get())
                    .add("status", "completed")
                    .build());
            expirations = true;
        }
        // The expirations object is added only when at least one entry went into it.
        if (expirations) {
            build.add("expirations", expirationsBuilder.build());
        }

        return build.build();
    }
    /**
     * A convenience method that will dispatch work to the swing thread for
     * notifying observers.
     *
     * @param msg The message to send to observers.
     */
    private void notify(final String msg) {
        // setChanged must come first, since Observable ignores notifyObservers otherwise. Both
        // calls run through executeSwing so observers can update Swing components directly.
        DesktopUtils.executeSwing(() -> {
            setChanged();
            notifyObservers(msg);
        });
    }
    /**
     * Validate that this instance can be used to perform licensing.
     *
     * @throws IllegalStateException Called if the state is not valid to perform
     * the desired operation.
     */
    private void validate() {
        // Every TurboActivate operation depends on doLicenseCheck or showUI having created the
        // instance.
        if (taDisplay == null) {
            throw new IllegalStateException("No Licensing support found for MissionView");
        }
    }

    /**
     * Parses and logs a licence file without changing the system property, the VM options or any
     * instance field, unlike activateEnterpriseLicense.
     */
    public static EnterpriseLicense read(final Path licenseFile) throws GeneralSecurityException, LicensingException, IOException {
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.LICENSING)
                .operation("activate").add("type", "enterprise");
        try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
            // First try to read it in
            final EnterpriseLicense enterprise1 = EnterpriseLicense.read(licenseFile);
            helper.succeeded();
            return enterprise1;
        } finally {
            logBuilder.log();
        }
    }

    /**
     * Read pre-existing VM options
     * @return the lines of the file
     */
    private static List<String> readVmOptions() throws IOException {
        // Reads the whole file as lines. A failure goes through logBuilder.process and is
        // rethrown, and the log entry is written in finally either way.
        final Path vmOptionsPath = FileManager.getDefault().getMvVmOptions();
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.FILE)
                .operation("read")
                .add("file", vmOptionsPath);
        try (final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
            final List<String> strings = Files.readAllLines(vmOptionsPath);
            helper.succeeded();
            return strings;
        } catch (final IOException ie) {
            throw logBuilder.process(ie);
        }
        finally {
            logBuilder.log();
        }
    }

    /**
     * Write a new set of VM options
     * @param lines the VM options lines to write
     */
    private static void writeVmOptions(final List<String> lines) throws IOException {
        final Path vmOptionsPath = FileManager.getDefault().getMvVmOptions();
        final LogMessageBuilder logBuilder = LogMessageBuilder.create(LevelInfo.FILE)
                .operation("write")
                .add("file", vmOptionsPath);
        try(final LogMessageBuilder.ResultHelper helper = logBuilder.open()) {
            // CREATE with TRUNCATE_EXISTING replaces the whole content, so the list must hold
            // every line that is to remain.
            Files.write(vmOptionsPath, lines,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
            helper.succeeded();
        } catch (final IOException ie) {
            throw logBuilder.process(ie);
        } finally {
            logBuilder.log();
        }
    }

    /**
     * Value object for one licence kind, holding whether it is active or expired, its remaining
     * time and its type.
     */
    static class LicenseInfoImpl implements LicenseInfo {

        final boolean active;
        private final boolean expired;
        final Duration remaining;
        final LicenseType type;

        public LicenseInfoImpl(final boolean active, final boolean expired, final Duration remaining, final LicenseType type) {
            this.active = active;
            this.expired = expired;
            this.remaining = remaining;
            this.type = type;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public boolean isExpired() {
            return expired;
        }

        @Override
        public Duration getRemaining() {
            return remaining;
        }

        @Override
        public LicenseType getType() {
            return type;
        }

    }

    /**
     * Snapshot of which licence kinds applied when getLicensingState ran, with the info for each
     * kind; the hintable base also carries extra values such as hintExpiryWarningDays.
     */
    class LicensingStateImpl extends ConfigurationUtilities.HintableAdatper implements LicensingState {

        final boolean trial;
        private final boolean standard;
        private final boolean enterprise;
        final LicenseInfo trialLicenseInfo;
        private final LicenseInfo standardLicenseInfo;
        private final LicenseInfo enterpriseLicenseInfo;

        public LicensingStateImpl(final boolean trial, final boolean standard, final boolean enterprise,
                final LicenseInfo trialLicenseInfo, final LicenseInfo standardLicenseInfo, final LicenseInfo enterpriseLicenseInfo) {
            this.trial = trial;
            this.standard = standard;
            this.enterprise = enterprise;
            this.trialLicenseInfo = trialLicenseInfo;
            this.standardLicenseInfo = standardLicenseInfo;
            this.enterpriseLicenseInfo = enterpriseLicenseInfo;
        }

        @Override
        public boolean isLicensed() {
            // True when any of the three kinds applied at snapshot time.
            return trial || standard || enterprise;
        }

        @Override
        public boolean isLicensed(final LicenseType type) {
            // Types other than the three licence kinds, such as None, return false.
            boolean result = false;
            switch (type) {
                case Standard:
                    result = this.standard;
                    break;
                case Trial:
                    result = this.trial;
                    break;
                case Enterprise:
                    result = this.enterprise;
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public LicenseInfo getLicenseInfo(final LicenseType type) {
            // Types other than the three licence kinds get an inactive, unexpired None entry with
            // zero time instead of null.
            LicenseInfo result = new LicenseInfoImpl(false, false, Duration.ZERO, LicenseType.None);
            switch (type) {
                case Standard:
                    result = standardLicenseInfo;
                    break;
                case Trial:
                    result = trialLicenseInfo;
                    break;
                case Enterprise:
                    result = enterpriseLicenseInfo;
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public LicenseType getType() {
            // The order is enterprise, standard, trial, so an enterprise licence hides an
            // activation both here and in the text and JSON built from this type.
            if (enterprise) {
                return enterpriseLicenseInfo.getType();
            }
            if (standard) {
                return standardLicenseInfo.getType();
            }
            if (trial) {
                return trialLicenseInfo.getType();
            }
            return LicenseType.None;
        }
    }

}
