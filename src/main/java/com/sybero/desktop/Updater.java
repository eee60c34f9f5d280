/*
 * Checks the local log4j2 configuration file against Log4jConfiguration.VERSION. When the file is
 * older, the code either upgrades and saves it or only warns that it is outdated. The outcome
 * comes back as an Upgrade state, an optional warning dialog and a plain-text message. The file
 * path comes from the log4j2.configurationFile property, or defaults to logger.xml in the config
 * directory. A missing file yields None with no dialog.
 */
package com.sybero.desktop;

import com.sybero.desktop.logging.ui.Log4jConfiguration;
import com.sybero.desktop.ui.FailurePanel;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.FileManager;

import jakarta.json.JsonValue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Consumer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

class Updater {
    /**
     * None: nothing done. Upgraded: file rewritten. CouldNotUpgrade: outdated but left as is.
     * Failure: parsing or saving threw.
     */
    enum Upgrade { None, Upgraded, CouldNotUpgrade, Failure }

    private final Consumer<JsonValue> logConsumer;

    static Updater create(Consumer<JsonValue> logConsumer) { return new Updater(logConsumer); }

    private Updater(Consumer<JsonValue> logConsumer) { this.logConsumer = logConsumer; }

    static class LogUpgradeResult {
        public final Upgrade Result;
        public final Optional<FailurePanel.ApplicationFailureDialog> Dialog;
        public final String Message;

        public LogUpgradeResult(final Upgrade result, final Optional<FailurePanel.ApplicationFailureDialog> dialog, String message) {
            Result = result;
            Dialog = dialog;
            // The double break is replaced with a space before single breaks are removed; in the
            // opposite order "<br><br>" would vanish with no space. Example: "a<br><br>b<br>c"
            // becomes "a bc".
            Message = message.replace("<br><br>", " ").replace("<br>", "");
        }

        /**
         * A shared None result with no dialog and an empty message.
         */
        static LogUpgradeResult Empty = new LogUpgradeResult(Upgrade.None, Optional.empty(), "");
    }

    LogUpgradeResult upgradeLoggingConfiguration() {
        // The defaults mean a missing file, or a file already at the current version, returns None
        // with an empty message and no dialog.
        final Upgrade[] result = { Upgrade.None };
        final String[] message = { "" };
        final FailurePanel.ApplicationFailureDialog[] dialog = { null };

        final boolean embedded = DesktopUtils.getSystemProperty("mv.log4j2.configurationFilePresent", false, Boolean::parseBoolean);
        final String loggerFile = System.getProperty("log4j2.configurationFile");
        // No property means the default config file, which is always eligible for upgrade. With
        // the property set, the file is upgraded only if the mv.log4j2.configurationFilePresent
        // flag is false; if the flag is true, an outdated file is only reported.
        final boolean upgrade = (loggerFile != null) ? !embedded : true;
        final Path path = (loggerFile != null) ?
            Paths.get(loggerFile) :
            FileManager.getDefault().getConfigPath().resolve("logger.xml");

        // NOFOLLOW_LINKS makes a symbolic link count as existing even when its target is missing.
        if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
            try {
                final Log4jConfiguration configuration = Log4jConfiguration.parse(path, logConsumer);

                if (upgrade) {
                    final ServerVersion version = configuration.getVersion();
                    // An undefined version, or one at or above VERSION, leaves the result as None.
                    // If upgrade() returns false, nothing is saved or reported.
                    if (version.isDefined() && version.compareTo(Log4jConfiguration.VERSION) < 0) {
                        if (configuration.upgrade()) {
                            // Writability is checked before saving; a read-only file gets a
                            // CouldNotUpgrade warning that includes its path.
                            if (FileManager.isWritable(path)) {
                                configuration.save(path, logConsumer);

                                dialog[0] = new FailurePanel.ApplicationFailureDialog();

                                String title = "Logging Configuration Updated";
                                dialog[0].setTitle(title);
                                message[0] = "Your local logging configuration has been updated from version " + version + " to " + Log4jConfiguration.VERSION + " to support new security features and enhancements.";
                                dialog[0].setContent(title, message[0], FailurePanel.Style.Warn);
                                result[0] = Upgrade.Upgraded;
                            } else {
                                String title = "Logging Configuration Outdated";
                                dialog[0] = new FailurePanel.ApplicationFailureDialog();
                                dialog[0].setTitle(title);
                                message[0] = "Logging configuration file has version " + version + ". " + "Updates may be required to your external configuration file." +
                                    "File is currently not writable." +
                                    "<br><br>" + path +
                                    "<br><br>Please contact Contoso Systems for help updating your current configuration.";
                                dialog[0].setContent(title, message[0], FailurePanel.Style.Warn);
                                result[0] = Upgrade.CouldNotUpgrade;
                            }
                        }
                    }
                } else {
                    // This branch never modifies the file; it only builds a warning for an
                    // outdated version.
                    final ServerVersion version = configuration.getVersion();
                    if (version.isDefined() && version.compareTo(Log4jConfiguration.VERSION) < 0) {
                        String title = "Logging Configuration Outdated";
                        dialog[0] = new FailurePanel.ApplicationFailureDialog();
                        dialog[0].setTitle(title);
                        message[0] = "Logging configuration file has version " + version + ". " + "Updates may be required to your external configuration file." +
                            "<br><br>" + path +
                            "<br><br>Please contact Contoso Systems for help updating your current configuration.";
                        dialog[0].setContent(title, message[0], FailurePanel.Style.Warn);
                        result[0] = Upgrade.CouldNotUpgrade;
                    }
                }
            } catch (ParserConfigurationException | TransformerException | SAXException | IOException e) {
                String title = "Logging Configuration Update";
                dialog[0] = new FailurePanel.ApplicationFailureDialog();
                dialog[0].setTitle(title);
                dialog[0].setContent("Failure handling logging configuration file " + path, e);
                message[0] = "Failure handling logging configuration file " + path + ", error: " + e;
                result[0] = Upgrade.Failure;
            }
        }
        // The dialog stays null when nothing needed reporting, hence ofNullable.
        return new LogUpgradeResult(result[0], Optional.ofNullable(dialog[0]), message[0]);
    }
}
