/*
 * Keeps the desktop's global settings in an INI file in the configuration directory, with a
 * built-in default for every supported key. A static initializer collects the keys whose fields
 * are marked as needing a restart, creates the file if it is missing and fills the default map;
 * the configuration itself is loaded lazily by the first get or set. Reads return the stored value
 * or the default, and the typed getters parse it. Writes store only values that differ from the
 * default, record each change and notify property listeners. The commit methods apply a change at
 * once and save the file later on a background executor.
 */
package com.sybero.desktop.util;

import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.alarms.Alarm;
import com.sybero.desktop.alarms.AlarmSettings;
import com.sybero.desktop.config.HintType;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.naps.TimeFormat;
import com.sybero.desktop.naps.ValueFormat;
import com.sybero.desktop.security.ActivityMonitor;
import com.sybero.desktop.ui.menus.MenuManager;
import com.sybero.util.ComponentUtils;

import jakarta.json.JsonArrayBuilder;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.UIManager;

import org.apache.commons.configuration2.INIConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Configurations;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * All state is static. A key is supported only if it has an entry in defSettings, so a new key
 * constant also needs a default in the static initializer, or getSetting and setSetting reject it
 * with IllegalArgumentException.
 */
public class GlobalSettings {

    public static final String SETTINGS_GENERAL_REFRESH_RATE = "General.refreshRate";
    public static final String SETTINGS_GENERAL_DEMO_DATA_FILTER = "General.demoDataFilter";
    /**
     * In Commons Configuration's default expression engine a doubled dot stands for a literal dot
     * inside a key, so this addresses key "ServerLog.font" in INI section "General". The single
     * first dot selects the section.
     */
    public static final String SETTINGS_SERVER_LOG_FONT = "General.ServerLog..font";

    public static final String SETTINGS_MESSAGES_FRAME_FONT = "General.Messages..font";

    public static final String SETTINGS_FORMAT_BYTE_ARRAY = "General.Formats..byteArray";

    public static final String NETWORK = "Network";
    @HintType(type = String.class)
    public static final String SETTINGS_NETWORK_PROXYLIST = NETWORK + ".Proxylist";
    /**
     * A restart flag of true puts this key, with its annotation, into the map returned by
     * getRestartRequired. The static initializer finds it by reflection.
     */
    @RestartRequirement(restart = true, description = "SSH always open")
    @HintType(type = Boolean.class)
    public static final String SETTINGS_NETWORK_SSH_PERSISTENT = NETWORK + ".SSH..Persistent";

    private static final String SECURITY = "Security";
    @HintType(type = Boolean.class)
    public static final String SETTINGS_SECURITY_AUTH_WARNING = SECURITY + ".Auth..Warned";
    @HintType(type = Boolean.class)
    public static final String SETTINGS_SECURITY_AUTH_STORE = SECURITY + ".Auth..Store";

    @HintType(type = Boolean.class)
    public static final String SETTINGS_SECURITY_ENCRYPT = SECURITY + ".Encrypt";

    @HintType(type = Boolean.class)
    public static final String SETTINGS_SECURITY_CONSENT = SECURITY + ".Consent";

    @HintType(type = Boolean.class)
    public static final String SETTINGS_SECURITY_INACTIVITY_ENABLED = SECURITY + ".Inactivity..Enabled";

    @HintType(type = Duration.class)
    public static final String SETTINGS_SECURITY_INACTIVITY_TIMEOUT = SECURITY + ".Inactivity..Timeout";

    @RestartRequirement(restart = true, description = "Menu configuration")
    public static final String SETTINGS_MENU_FILE = "Menu.File";

    public static final String SETTINGS_GENERAL_DESKTOP_BACKGROUND = "Desktop.background";
    public static final String SETTINGS_LAYOUT_PROMPT_TO_SAVE_ON_CLOSE = "Layout.promptToSaveOnClose";

    @RestartRequirement(restart = true, description = "Desktop scrollbars")
    public static final String SETTINGS_LAYOUT_DESKTOP_SCROLLBARS = "Layout.desktopScrollbars";

    public static final String SETTINGS_LAYOUT_WINDOWS_IHERIT_SIZE = "Layout.windowsInheritSize";

    public static final String SETTINGS_DRAWINGS_PROMPT_TO_SAVE_ON_CLOSE = "Drawing.promptToSaveOnClose";

    @RestartRequirement(restart = true, description = "Constants file")
    public static final String SETTINGS_CONSTANTS_FILES = "Constants.Files";

    public static final String SETTINGS_LOGGER_TIME_FORMAT = "Logger.timeFormat";
    public static final String SETTINGS_LOGGER_TIME_ZONE = "Logger.timeZone";
    public static final String SETTINGS_LOGGER_ALWAYS_OVERWRITE_FILE = "Logger.alwaysOverwriteFile";
    public static final String SETTINGS_LOGGER_FILL_HOLES = "Logger.fillHoles";
    public static final String SETTINGS_TABLE_HISTORY_SIZE = "Table.historySize";

    public static final String SETTINGS_TABLE_DIRECTION = "Table.layout";
    public static final String SETTINGS_TABLE_TIMESTAMP = "Table.timestamp";
    public static final String SETTINGS_TABLE_FILL_HOLES = "Table.fillHoles";
    public static final String SETTINGS_TABLE_REFRESH_RATE = "Table.Instant..refreshRate";
    public static final String SETTINGS_TABLE_STALE_VALUE_BACKGROUND = "Table.staleBackground";
    public static final String SETTINGS_TABLE_STALE_VALUE_ENABLE = "Table.staleValueEnable";

    /**
     * Stored type string of the legacy browser; NapsTableType.convert matches on exactly this
     * text.
     */
    @HintType(type = Boolean.class)
    private static final String SUBSCRIPTION_BROWSER = "subscriptionbrowser";

    private static final String MV_NAPS_TABLE = "subscriptiontable";

    /**
     * Holds NapsTableType.getType() ("subscriptiontable" or "subscriptionbrowser"), not the enum
     * name or its display text.
     */
    public static final String SETTINGS_TABLE_TYPE = "Table.subscriptionBrowserType";

    public static final String SETTINGS_REPLAYER_STEP_SIZE = "Replayer.stepSize";
    /**
     * Stored as the ordinal of a TimeInterval constant, not its name, so the default "0" means
     * usecs.
     */
    public static final String SETTINGS_REPLAYER_STEP_SIZE_UNITS = "Replayer.stepSizeUnits";
    public static final String SETTINGS_REPLAYER_CYCLE_ON_EOF = "Replayer.cycleOnEOF";
    public static final String SETTINGS_REPLAYER_AUTOSWITCH_TO_LIVE_ON_STOP = "Replayer.autoswithToLiveOnStop";

    private static final String ALARM = "Alarm";

    @RestartRequirement(restart = true, description = "Alarms file")
    public static final String SETTINGS_ALARM_FILE = ALARM + ".File";
    public static final String SETTINGS_ALARM_DEFAULT_FONT = ALARM + ".Font";
    public static final String SETTINGS_ALARM_DEFAULT_AUDIO_MUTE_ALL = ALARM + ".MuteAll";
    public static final String SETTINGS_ALARM_DEFAULT_AUDIO_EVENTS = ALARM + ".AudioEvents";
    public static final String SETTINGS_ALARM_DEFAULT_AUDIO_FREQUENCY = ALARM + ".AudioFrequency";
    public static final String SETTINGS_ALARM_DEFAULT_AUDIO_FILE = ALARM + ".AudioFile";
    public static final String SETTINGS_ALARM_DEFAULT_AUDIO_SOURCE = ALARM + ".AudioSource";
    public static final String SETTINGS_ALARM_NOMINAL_TEXT = ALARM + ".Nominal..Text";
    public static final String SETTINGS_ALARM_NOMINAL_BACKGROUND = ALARM + ".Nominal..Background";
    public static final String SETTINGS_ALARM_NOMINAL_FOREGROUND = ALARM + ".Nominal..Foreground";
    public static final String SETTINGS_ALARM_NOMINAL_FONT = ALARM + ".Nominal..Font";
    public static final String SETTINGS_ALARM_DETECTED_TEXT = ALARM + ".Detected..Text";
    public static final String SETTINGS_ALARM_DETECTED_BACKGROUND = ALARM + ".Detected..Background";
    public static final String SETTINGS_ALARM_DETECTED_FOREGROUND = ALARM + ".Detected..Foreground";
    public static final String SETTINGS_ALARM_DETECTED_FONT = ALARM + ".Detected..Font";
    public static final String SETTINGS_ALARM_DETECTED_AUDIO_FILE = ALARM + ".Detected..AudioFile";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_HIGH_TEXT = ALARM + ".Outer High..Text";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_HIGH_BACKGROUND = ALARM + ".Outer High..Background";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_HIGH_FOREGROUND = ALARM + ".Outer High..Foreground";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_HIGH_FONT = ALARM + ".Outer High..Font";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_HIGH_AUDIO_FILE = ALARM + ".Outer High..AudioFile";
    public static final String SETTINGS_ALARM_INNER_LIMIT_HIGH_TEXT = ALARM + ".Inner High..Text";
    public static final String SETTINGS_ALARM_INNER_LIMIT_HIGH_BACKGROUND = ALARM + ".Inner High..Background";
    public static final String SETTINGS_ALARM_INNER_LIMIT_HIGH_FOREGROUND = ALARM + ".Inner High..Foreground";
    public static final String SETTINGS_ALARM_INNER_LIMIT_HIGH_FONT = ALARM + ".Inner High..Font";
    public static final String SETTINGS_ALARM_INNER_LIMIT_HIGH_AUDIO_FILE = ALARM + ".Inner High..AudioFile";
    public static final String SETTINGS_ALARM_INNER_LIMIT_LOW_TEXT = ALARM + ".Inner Low..Text";
    public static final String SETTINGS_ALARM_INNER_LIMIT_LOW_BACKGROUND = ALARM + ".Inner Low..Background";
    public static final String SETTINGS_ALARM_INNER_LIMIT_LOW_FOREGROUND = ALARM + ".Inner Low..Foreground";
    public static final String SETTINGS_ALARM_INNER_LIMIT_LOW_FONT = ALARM + ".Inner Low..Font";
    public static final String SETTINGS_ALARM_INNER_LIMIT_LOW_AUDIO_FILE = ALARM + ".Inner Low..AudioFile";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_LOW_TEXT = ALARM + ".Outer Low..Text";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_LOW_BACKGROUND = ALARM + ".Outer Low..Background";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_LOW_FOREGROUND = ALARM + ".Outer Low..Foreground";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_LOW_FONT = ALARM + ".Outer Low..Font";
    public static final String SETTINGS_ALARM_OUTER_LIMIT_LOW_AUDIO_FILE = ALARM + ".Outer Low..AudioFile";

    /**
     * Units for the replayer step size. Each constant pairs a hint text with a validator for the
     * step count in that unit. A validator accepts 1 up to the unit's limit inclusive; for example
     * 0 secs and 60 secs fail and 59 secs passes. Stored settings refer to constants by ordinal,
     * so reordering them changes what existing files mean.
     */
    public static enum TimeInterval {
        usecs("range: [1-999]",
                integer -> (integer >= 1 && integer <= 999) ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("not within range [1..999] microseconds")),
        msecs("range: [1-999]",
                integer -> (integer >= 1 && integer <= 999) ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("not within range [1..999] milliseconds")),
        secs("range: [0-59]",
                integer -> (integer >= 1 && integer <= 59) ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("not within range [1..59] seconds")),
        mins("range: [0-59]",
                integer -> (integer >= 1 && integer <= 59) ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("not within range [1..59] minutes")),
        hrs("range: [0-23]",
                integer -> (integer >= 1 && integer <= 23) ? PropertyValidator.ValidationResult.Success : new PropertyValidator.ValidationResult("not within range [1..23] hours"));

        /**
         * Checks a step count against this unit's range and returns ValidationResult.Success or a
         * result carrying the error text.
         */
        private final PropertyValidator<Integer> validator;
        private final String tip;

        private TimeInterval(String tip, PropertyValidator<Integer> validator) {
            this.validator = validator;
            this.tip = tip;
        }

        public PropertyValidator<Integer> getValidator() {
            return validator;
        }

        public String getTip() {
            return tip;
        }
    }

    /**
     * The default for SETTINGS_TABLE_DIRECTION is stored as the constant's name, "Vertical".
     */
    public static enum TableDirection {
        Horizontal,
        Vertical
    }

    /**
     * Choice of subscription table implementation. The type string is what gets persisted, and the
     * display string is what toString returns for showing in lists.
     */
    public enum NapsTableType {
        MissionViewNapsTable(MV_NAPS_TABLE, "Subscription Table (MissionView)"),
        LegacySubscriptionBrowser(SUBSCRIPTION_BROWSER, "Subscription Browser (Legacy)");
        private final String type;
        private final String display;

        private NapsTableType(String type, String display) {
            this.type = type;
            this.display = display;
        }

        /**
         * Returns the human-readable label, so the persisted value must come from getType(), not
         * from toString().
         */
        @Override
        public String toString() {
            return display;
        }

        public String getType() {
            return type;
        }

        /**
         * Maps a stored type string back to a constant. Only "subscriptionbrowser" gives
         * LegacySubscriptionBrowser; any other string, including an unknown one, falls back to
         * MissionViewNapsTable. A null value throws NullPointerException from the string switch.
         */
        public static NapsTableType convert(String value) {
            NapsTableType type;
            switch (value) {
                case SUBSCRIPTION_BROWSER:
                    type = LegacySubscriptionBrowser;
                    break;
                default:
                    type = MissionViewNapsTable;
            }
            return type;
        }
    }

    /**
     * Per-thread collector for change records. While it is set, setSetting appends each change to
     * this array instead of logging it on its own line.
     */
    private static final ThreadLocal<JsonArrayBuilder> localBuilder = new ThreadLocal<>();

    /**
     * Installs builder for the calling thread. The returned closeable clears it, so using it in
     * try-with-resources limits the batching to that block and cannot leak into later work on a
     * pooled thread.
     */
    public static DesktopUtils.SafeCloseable setBuilder(JsonArrayBuilder builder) {
        localBuilder.set(builder);
        return () -> localBuilder.remove();
    }

    /**
     * Default value for every supported key. It also serves as the whitelist for get and set, and
     * the empty string is a real default for some keys, so lookups test for null rather than for
     * empty.
     */
    private static final HashMap<String, String> defSettings = new HashMap<>();
    private static final String SETTINGS_FILENAME = "settings.ini";

    /**
     * The settings file. The static initializer creates it empty if it does not exist, so the
     * first load finds a file to read.
     */
    private static final File iniFile;
    /**
     * Builds the INIConfiguration from iniFile and writes it back on save. resetResult makes the
     * next getConfiguration re-read the file.
     */
    private static final FileBasedConfigurationBuilder<INIConfiguration> builder;
    /**
     * Null until loadSettings runs; getSetting and setSetting call loadSettings on their first
     * use.
     */
    private static INIConfiguration config = null;

    /**
     * Maps each key string to its restart annotation. The map is built once at class load and
     * cannot be modified.
     */
    public static Map<String, RestartRequirement> getRestartRequired() {
        return restartables;
    }

    private static final Map<String, RestartRequirement> restartables;

    /**
     * Shared by all listeners. The source passed to it is the class object, because no instance
     * state exists.
     */
    private static final PropertyChangeSupport support;

    static {
        // Collects the keys that need a restart. Every reflection failure is swallowed, so a bad
        // field only leaves its key out of the map and does not stop class loading.
        HashMap<String, RestartRequirement> map = new HashMap<>();
        try {
            for (Field field : GlobalSettings.class.getDeclaredFields()) {
                Class type = field.getType();
                int modifiers = field.getModifiers();
                // Only public static String fields are keys; the private section prefixes such as
                // SECURITY and ALARM are skipped.
                if (String.class.equals(type)
                        && Modifier.isPublic(modifiers)
                        && Modifier.isStatic(modifiers)) {
                    Optional.ofNullable(field.getAnnotation(RestartRequirement.class)).ifPresent(requirement -> {
                        if (requirement.restart()) {
                            try {
                                // field.get(null) reads the static constant, so the map key is the
                                // setting string, such as "Menu.File", and not the field name.
                                map.put((String) field.get(null), requirement);
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }
                    });
                }
            }
        } catch (Exception ex) {
            // nothing
        }
        restartables = Collections.unmodifiableMap(map);
        // Created before any default is registered, so listeners can be added as soon as the class
        // has loaded.
        support = new PropertyChangeSupport(GlobalSettings.class);
        Configurations configurations = new Configurations();
        iniFile = new File(getGlobalSettingsPath().toString());
        // A missing file is created empty and the attempt is logged. A failure is logged as an
        // error and not thrown, leaving the later load to report the problem.
        if (!iniFile.exists()) {
            LogMessageBuilder createLog = LogMessageBuilder.create(LevelInfo.FILE)
                    .operation("create")
                    .add("file", iniFile.getAbsolutePath())
                    .add("description", "global settings");
            try (LogMessageBuilder.ResultHelper helper = createLog.open()) {
                iniFile.createNewFile();
                helper.succeeded();
            } catch (IOException ioe) {
                createLog.message("Unable to create initial settings file")
                        .error(ioe);
            } finally {
                createLog.log();
            }
        }
        // Only wires the builder to the file; nothing is read until loadSettings.
        builder = configurations.iniBuilder(iniFile);
        defSettings.put(SETTINGS_SECURITY_AUTH_WARNING, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_SECURITY_AUTH_STORE, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_SECURITY_ENCRYPT, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_SECURITY_CONSENT, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_SECURITY_INACTIVITY_ENABLED, Boolean.FALSE.toString());
        // Duration.toString writes ISO-8601 text such as "PT15M", which getDuration reads back
        // with Duration.parse.
        defSettings.put(SETTINGS_SECURITY_INACTIVITY_TIMEOUT, ActivityMonitor.DEFAULT_TIMEOUT.toString());
        defSettings.put(SETTINGS_NETWORK_PROXYLIST, "");
        defSettings.put(SETTINGS_NETWORK_SSH_PERSISTENT, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_GENERAL_REFRESH_RATE, "20");
        defSettings.put(SETTINGS_FORMAT_BYTE_ARRAY, ValueFormat.ASCII.toString());
        defSettings.put(SETTINGS_GENERAL_DEMO_DATA_FILTER, Boolean.TRUE.toString());
        defSettings.put(SETTINGS_LAYOUT_PROMPT_TO_SAVE_ON_CLOSE, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_LAYOUT_DESKTOP_SCROLLBARS, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_LAYOUT_WINDOWS_IHERIT_SIZE, Boolean.TRUE.toString());
        defSettings.put(SETTINGS_DRAWINGS_PROMPT_TO_SAVE_ON_CLOSE, Boolean.TRUE.toString());
        defSettings.put(SETTINGS_CONSTANTS_FILES, ConstantsManager.getDefaultPath().toString());
        defSettings.put(SETTINGS_MENU_FILE, MenuManager.getDefaultPath().toString());
        defSettings.put(SETTINGS_LOGGER_TIME_FORMAT, TimeFormat.Ascii.getName());
        defSettings.put(SETTINGS_LOGGER_TIME_ZONE, "UTC");
        defSettings.put(SETTINGS_LOGGER_ALWAYS_OVERWRITE_FILE, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_LOGGER_FILL_HOLES, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_TABLE_HISTORY_SIZE, "100");
        defSettings.put(SETTINGS_TABLE_DIRECTION, TableDirection.Vertical.toString());
        defSettings.put(SETTINGS_TABLE_TIMESTAMP, Boolean.TRUE.toString());
        defSettings.put(SETTINGS_TABLE_FILL_HOLES, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_TABLE_REFRESH_RATE, "20");
        // Color.decode accepts this form, so getColor on the default gives the RGB value 0xFFFFCC.
        defSettings.put(SETTINGS_TABLE_STALE_VALUE_BACKGROUND, "#FFFFCC");
        defSettings.put(SETTINGS_TABLE_STALE_VALUE_ENABLE, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_TABLE_TYPE, NapsTableType.MissionViewNapsTable.getType());
        defSettings.put(SETTINGS_REPLAYER_STEP_SIZE, "1");
        // ordinal of usecs is 0, so the stored default is "0" (see the enum's ordering rule).
        defSettings.put(SETTINGS_REPLAYER_STEP_SIZE_UNITS, String.valueOf(GlobalSettings.TimeInterval.usecs.ordinal()));
        defSettings.put(SETTINGS_REPLAYER_CYCLE_ON_EOF, Boolean.FALSE.toString());
        defSettings.put(GlobalSettings.SETTINGS_GENERAL_DESKTOP_BACKGROUND, color2HexString(DesktopUtils.DEFAULT_DESKTOP_BACKGROUND));
        defSettings.put(SETTINGS_REPLAYER_AUTOSWITCH_TO_LIVE_ON_STOP, Boolean.TRUE.toString());
        defSettings.put(SETTINGS_ALARM_NOMINAL_TEXT, "Nominal");
        defSettings.put(SETTINGS_ALARM_NOMINAL_BACKGROUND, color2HexString(Color.white));
        defSettings.put(SETTINGS_ALARM_NOMINAL_FOREGROUND, color2HexString(Color.black));
        defSettings.put(SETTINGS_ALARM_FILE, AlarmSettings.getAlarmSettingsDefaultPath().toString());
        // Font defaults come from the look and feel that is active when the class loads. The two
        // outer-limit alarm fonts use the same face at 14 points, and every other alarm font uses
        // the label font unchanged.
        Font font = UIManager.getFont("Label.font");
        String alarmFont = font2String(font);
        String outerFont = font2String(font.deriveFont(14f));
        defSettings.put(SETTINGS_ALARM_DEFAULT_FONT, alarmFont);
        String textAreaFont = font2String(UIManager.getFont("TextArea.font"));
        defSettings.put(SETTINGS_SERVER_LOG_FONT, textAreaFont);
        String editorPaneFont = font2String(UIManager.getFont("EditorPane.font"));
        defSettings.put(SETTINGS_MESSAGES_FRAME_FONT, editorPaneFont);
        defSettings.put(SETTINGS_ALARM_DEFAULT_AUDIO_EVENTS, Alarm.Events.Live.name());
        defSettings.put(SETTINGS_ALARM_DEFAULT_AUDIO_FREQUENCY, Alarm.AudioFrequency.Once.name());
        defSettings.put(SETTINGS_ALARM_DEFAULT_AUDIO_MUTE_ALL, Boolean.FALSE.toString());
        defSettings.put(SETTINGS_ALARM_DEFAULT_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_DEFAULT_AUDIO_SOURCE, Alarm.AudioOwner.Alarm.name());
        defSettings.put(SETTINGS_ALARM_DETECTED_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_HIGH_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_HIGH_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_LOW_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_LOW_AUDIO_FILE, "");
        defSettings.put(SETTINGS_ALARM_NOMINAL_FONT, alarmFont);
        defSettings.put(SETTINGS_ALARM_DETECTED_TEXT, "Detected");
        defSettings.put(SETTINGS_ALARM_DETECTED_BACKGROUND, color2HexString(Color.white));
        defSettings.put(SETTINGS_ALARM_DETECTED_FOREGROUND, color2HexString(Color.black));
        defSettings.put(SETTINGS_ALARM_DETECTED_FONT, alarmFont);
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_HIGH_TEXT, "Error High");
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_HIGH_BACKGROUND, color2HexString(Color.red));
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_HIGH_FOREGROUND, color2HexString(Color.white));
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_HIGH_FONT, outerFont);
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_HIGH_TEXT, "Warning High");
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_HIGH_BACKGROUND, color2HexString(Color.yellow));
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_HIGH_FOREGROUND, color2HexString(Color.black));
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_HIGH_FONT, alarmFont);
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_LOW_TEXT, "Warning Low");
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_LOW_BACKGROUND, color2HexString(Color.yellow));
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_LOW_FOREGROUND, color2HexString(Color.black));
        defSettings.put(SETTINGS_ALARM_INNER_LIMIT_LOW_FONT, alarmFont);
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_LOW_TEXT, "Error Low");
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_LOW_BACKGROUND, color2HexString(Color.red));
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_LOW_FOREGROUND, color2HexString(Color.white));
        defSettings.put(SETTINGS_ALARM_OUTER_LIMIT_LOW_FONT, outerFont);
    }

    /**
     * Resolves "settings.ini" inside the configuration directory that FileManager reports.
     */
    public static Path getGlobalSettingsPath() {
        return FileManager.getDefault().getConfigPath().resolve(SETTINGS_FILENAME);
    }

    /**
     * Runtime retention is needed because the static initializer reads this annotation through
     * reflection. Restart defaults to false, and only true values enter the restart map.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface RestartRequirement {

        public boolean restart() default false;

        public String description();
    }

    /**
     * Reads the file into config. When a configuration already exists, resetResult discards the
     * builder's cached result, so this call re-reads the file instead of handing back the old
     * object. A failure is logged and rethrown in the form produced by the log builder.
     */
    public static void loadSettings() throws ConfigurationException {
        if (config != null) {
            GlobalSettings.builder.resetResult();
        }
        LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE)
                .add("file", iniFile.getAbsolutePath())
                .add("description", "global-settings")
                .operation("read");
        try (LogMessageBuilder.ResultHelper helper = builder.open()) {
            config = GlobalSettings.builder.getConfiguration();
            helper.succeeded();
        } catch (ConfigurationException ex) {
            throw builder.process(ex);
        } finally {
            builder.log();
        }
    }

    /**
     * Writes the builder's configuration to iniFile. When the file is not writable this returns
     * without saving and without any error, so callers cannot tell from it whether anything
     * reached the disk.
     */
    public static void saveSettings() throws ConfigurationException {
        if (GlobalSettings.isWritable()) {
            LogMessageBuilder builder = LogMessageBuilder.create(LevelInfo.FILE)
                    .add("file", iniFile.getAbsolutePath())
                    .add("description", "global-settings")
                    .operation("write");
            try (LogMessageBuilder.ResultHelper helper = builder.open()) {
                GlobalSettings.builder.save();
                helper.succeeded();
            } catch (ConfigurationException ex) {
                throw builder.process(ex);
            } finally {
                builder.log();
            }
        }
    }

    public static boolean isWritable() {
        return FileManager.isWritable(iniFile);
    }

    /**
     * Returns the built-in default, ignoring the file, and throws IllegalArgumentException for a
     * key with no default.
     */
    public static String getDefaultSetting(String key) throws IllegalArgumentException {
        String defaultValue = defSettings.get(key);
        if (defaultValue == null) {
            throw new IllegalArgumentException("unsupported global setting");
        }
        return defaultValue;
    }

    /**
     * Parses the default with function; for example getDefaultSetting(SETTINGS_TABLE_HISTORY_SIZE,
     * Integer::valueOf) gives 100.
     */
    public static <T> T getDefaultSetting(String key, Function<String, T> function) throws IllegalArgumentException {
        return (function.apply(getDefaultSetting(key)));
    }

    /**
     * Parses the effective value, meaning the stored value or else the default. Parsing errors
     * from function reach the caller unchanged.
     */
    static <T> T getSetting(String key, Function<String, T> function) {
        return function.apply(getSetting(key));
    }

    /**
     * Throws DateTimeParseException when the stored text is not ISO-8601, such as "15m" instead of
     * "PT15M".
     */
    public static Duration getDuration(String key) throws DateTimeParseException {
        return getSetting(key, s -> Duration.parse(s));
    }

    /**
     * Boolean.parseBoolean never throws: any text other than "true" in any case reads as false.
     */
    public static boolean getBoolean(String key) {
        return getSetting(key, s -> Boolean.parseBoolean(s));
    }

    /**
     * Expects text such as "#ff0000" or "0xff0000"; other text throws NumberFormatException.
     */
    public static Color getColor(String key) throws NumberFormatException {
        return getSetting(key, s -> Color.decode(s));
    }

    /**
     * Font.decode reads the "name-style-size" form written by font2String, for example
     * "Dialog-bold-12".
     */
    public static Font getFont(String key) {
        return getSetting(key, s -> Font.decode(s));
    }

    public static int getInteger(String key) throws NumberFormatException {
        return getSetting(key, s -> ComponentUtils.NumberUtils.parseInteger(s));
    }

    /**
     * Returns the effective value of a key: the stored string if there is one, otherwise the
     * default. It loads the file on first use and turns a load failure into IllegalStateException.
     * A key without a default throws IllegalArgumentException even if the file contains it.
     */
    public static String getSetting(String key) {
        if (config == null) {
            try {
                loadSettings();
            } catch (ConfigurationException ex) {
                throw new IllegalStateException("unable to load global settings: " + ex.getLocalizedMessage());
            }
        }
        String defaultValue = defSettings.get(key);
        if (defaultValue == null) {
            throw new IllegalArgumentException("unsupported global setting");
        }
        String value = config.getString(key);
        // handle the case where the inherited font changed
        if (value == null && key.matches("Alarm.*Font")) {
            String alarmFontValue = config.getString(SETTINGS_ALARM_DEFAULT_FONT);
            if (alarmFontValue == null) {
                alarmFontValue = defSettings.get(SETTINGS_ALARM_DEFAULT_FONT);
            }
            if (!Objects.equals(alarmFontValue, defSettings.get(SETTINGS_ALARM_DEFAULT_FONT))) {
                value = alarmFontValue;
            }
        }
        return value == null ? defaultValue : value;
    }

    /**
     * Each commit method applies the value on the calling thread right away and returns a future
     * that finishes after the save. The future holds whether the effective value changed.
     */
    public static CompletableFuture<Boolean> commitSetting(String key, Number number) {
        return save(() -> setSetting(key, number));
    }

    public static CompletableFuture<Boolean> commitSetting(String key, boolean value) {
        return save(() -> setSetting(key, value));
    }

    public static CompletableFuture<Boolean> commitColor(String key, Color color) {
        return save(() -> setColor(key, color));
    }

    public static CompletableFuture<Boolean> commitFont(String key, Font font) {
        return save(() -> setFont(key, font));
    }

    public static CompletableFuture<Boolean> commitDuration(String key, Duration duration) {
        return save(() -> setDuration(key, duration));
    }

    public static CompletableFuture<Boolean> commitSetting(String key, String value) {
        return save(() -> setSetting(key, value));
    }

    /**
     * Runs supplier immediately on the caller's thread, so the in-memory value and listener events
     * happen before this returns. The file is written on the sync executor only when the supplier
     * reports a change. A save failure completes the future exceptionally with CompletionException
     * instead of throwing here.
     */
    private static CompletableFuture<Boolean> save(Supplier<Boolean> supplier) {
        boolean booleanValue = supplier.get();
        return CompletableFuture.supplyAsync(() -> {
            if (booleanValue) {
                try {
                    saveSettings();
                } catch (ConfigurationException ex) {
                    throw new CompletionException("Unable to save settings: " + ex.getLocalizedMessage(), ex);
                }
            }
            return booleanValue;
        }, ExecutorServices.getDefault().getSyncService());
    }

    /**
     * The typed setters turn their value into the same text form the matching getters parse and
     * delegate to setSetting(String, String). Each returns whether the effective value changed.
     */
    public static boolean setSetting(String key, Number number) {
        return setSetting(key, number.toString());
    }

    public static boolean setSetting(String key, boolean value) {
        return setSetting(key, Boolean.toString(value));
    }

    public static boolean setColor(String key, Color color) {
        return setSetting(key, color2HexString(color));
    }

    public static boolean setDuration(String key, Duration duration) {
        return setSetting(key, duration.toString());
    }

    public static boolean setFont(String key, Font font) {
        return setSetting(key, font2String(font));
    }

    /**
     * Stores value for key and reports whether the effective value changed. A value equal to the
     * default clears the key from the file instead of storing it. The key then follows its
     * built-in default, and alarm fonts can inherit again.
     */
    public static boolean setSetting(String key, String value) {
        if (config == null) {
            try {
                loadSettings();
            } catch (ConfigurationException ex) {
                throw new IllegalStateException("unable to load global settings: " + ex.getLocalizedMessage());
            }
        }
        String defaultValue = defSettings.get(key);
        if (defaultValue == null) {
            throw new IllegalArgumentException("unsupported global setting");
        }
        // Reads the previous effective value before the store, including the default and alarm
        // font inheritance, so the change test and the event compare what callers saw.
        String setting = getSetting(key);
        if (defaultValue.equals(value)) {
            config.clearProperty(key);
        } else {
            config.setProperty(key, value);
        }
        // Example: a key at default "20" that is set to "20" clears nothing new, reports false and
        // logs nothing; set to "25" it stores "25", reports true and records previous "20" and
        // current "25".
        boolean changed = !Objects.equals(setting, value);
        if (changed) {
            // Inside a setBuilder block the change record joins that thread's JSON array;
            // otherwise it is logged as a single DATA message.
            JsonArrayBuilder builder = localBuilder.get();
            if (builder != null) {
                builder.add(JsonUtils.createObjectBuilder().add("setting", key)
                        .add("previous", setting)
                        .add("current", value));
            } else {
                LogMessageBuilder.create(LevelInfo.DATA)
                        .add("setting", key)
                        .add("previous", setting)
                        .add("current", value)
                        .log();
            }
        }
        // Fired even when nothing changed, but PropertyChangeSupport drops an event whose old and
        // new values are equal and non-null, so listeners see only real changes.
        support.firePropertyChange(key, setting, value);
        return changed;
    }

    /**
     * Wraps listener before registering it, and the wrapper is the object held by support. Keep
     * the returned wrapper to remove the registration.
     */
    public static WeakUtils.WeakPropertyChangeListener addPropertyChangeListener(PropertyChangeListener listener) {
        WeakUtils.WeakPropertyChangeListener weakListener = new WeakUtils.WeakPropertyChangeListener(listener, support);
        support.addPropertyChangeListener(weakListener);
        return weakListener;
    }

    /**
     * Same as the method above, but events are delivered only for the given key string.
     */
    public static WeakUtils.WeakPropertyChangeListener addPropertyChangeListener(String key, PropertyChangeListener listener) {
        WeakUtils.WeakPropertyChangeListener weakListener = new WeakUtils.WeakPropertyChangeListener(listener, support);
        support.addPropertyChangeListener(key, weakListener);
        return weakListener;
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    public static void removePropertyChangeListener(String key, PropertyChangeListener listener) {
        support.removePropertyChangeListener(key, listener);
    }

    /**
     * Drops the alpha byte and writes the remaining RGB in lowercase hex without zero padding. For
     * example Color.red gives "#ff0000" and Color.black gives "#0". Color.decode still reads "#0"
     * back as black, but any transparency is lost.
     */
    public static String color2HexString(Color color) {
        return "#" + Integer.toHexString(color.getRGB() & 0xffffff);
    }

    /**
     * Writes name, style and point size joined by hyphens in the form Font.decode reads. A bold
     * 12-point "Dialog" gives "Dialog-bold-12", and a font that is both bold and italic gives the
     * style "bolditalic".
     */
    public static String font2String(Font font) {
        String style;
        if (font.isBold()) {
            style = font.isItalic() ? "bolditalic" : "bold";
        } else {
            style = font.isItalic() ? "italic" : "plain";
        }
        return font.getName() + "-" + style + "-" + font.getSize();
    }
}
