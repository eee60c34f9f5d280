/*
 * Singleton that loads alarm definitions from an INI file through AbstractIniSettings. Each
 * section is turned into an Alarm by build. The file location comes from the Alarm.File global
 * setting, and sections default to the "Alarm" prefix.
 */
package com.sybero.desktop.alarms;

import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.util.AbstractIniSettings;
import com.sybero.desktop.util.FileManager;
import com.sybero.desktop.util.GlobalSettings;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BiFunction;
import java.util.logging.Level;

import org.apache.commons.configuration2.SubnodeConfiguration;

public class AlarmSettings extends AbstractIniSettings {

  private static final String SETTINGS_FILENAME = "alarms.ini";

  /**
   * The default location is alarms.ini in the config directory; getPath reads the Alarm.File
   * setting instead.
   */
  public static Path getAlarmSettingsDefaultPath() {
    return FileManager.getDefault().getConfigPath().resolve(SETTINGS_FILENAME);
  }

  private static final AlarmSettings singleton = new AlarmSettings();

  @SuppressWarnings("SameReturnValue")
  public static AlarmSettings getSingleton() {
    return singleton;
  }

  @Override
  public Path getPath() {
    // Normalizing removes redundant "." and ".." segments from the configured path.
    return Paths.get(GlobalSettings.getSetting("Alarm.File")).normalize();
  }

  @Override
  protected BiFunction<String, SubnodeConfiguration, IniSerialized> getLoader() {
    return this::build;
  }

  @Override
  protected String getDefaultPrefix() {
    return "Alarm";
  }

  /**
   * The alarm class is chosen by reflection from SourceType, and its kind from Type. Any failure
   * while loading a section returns null, or the partly deserialized alarm if deserialize threw,
   * and is logged at WARNING with the section's Source value.
   */
  protected Alarm build(final String name, final SubnodeConfiguration node) {
    Alarm alarm = null;
    try {
      alarm = Alarm.create(Class.forName((String) node.getProperty("SourceType")), (String) node.getProperty("Type"));
      alarm.deserialize(node);
    } catch (Exception ex) {
      // The exception is passed as a third parameter, but the pattern only uses {0} and {1}.
      LoggingManager.getDefault().standard()
          .log(Level.WARNING, "alarm load: \"{0}\": {1}", new Object[]{
              node.getProperty("Source"), ex.getLocalizedMessage(), ex
          });
    }
    return alarm;
  }

  private AlarmSettings() {
    super();
  }
}
