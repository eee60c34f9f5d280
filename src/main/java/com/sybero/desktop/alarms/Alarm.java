package com.sybero.desktop.alarms;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.desktop.GenesisServer;
import com.sybero.desktop.alarms.ui.LimitUI;
import com.sybero.desktop.alarms.ui.LimitUIFactory;
import com.sybero.desktop.alarms.ui.LimitUISupplier;
import com.sybero.desktop.logging.LogMessageBuilder;
import com.sybero.desktop.logging.LoggingManager;
import com.sybero.desktop.security.MVSecurityManager;
import com.sybero.desktop.util.AbstractIniSettings;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.desktop.util.Modifyable;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.naps.PublicationType;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.apache.commons.configuration2.SubnodeConfiguration;

/**User-defined set of statistics, designed to describe one variable in the system.
 * <p>An Alarm may have any number of limits, although it begins with zero.
 * <p>The Nominal state is a virtual alarm, and is handled here in the base
 * class, because it does not change whenever the derived types are extended.
 * <p>Evaluation and resetting of limit values are synchronized internally.
 * @param <Type> the type of sample value being regulated against limits
 */
public class Alarm<Type extends Comparable> extends PropertyChangeSupport
        implements Limit.Latch, LimitUISupplier, Modifyable, Comparable, Disposable,
        AbstractIniSettings.IniSerialized, ConfigurationUtilities.Hintable, JsonSupplier {
    public enum AudioFrequency {
        /**During the alarm state, audio will play once.*/
        Once,
        /**During the alarm state, audio will repeat until changing state.*/
        Continuous;

        /**Shows the frequency name with a "Play " prefix.*/
        public String toString() {
            // Gives display text such as "Play Once". create() parses settings with valueOf(),
            // which expects the bare constant name.
            return "Play "+super.toString();
        }
    }

    public enum Events {
        /**Live events provide audio output for any alarm, whenever current
         desired state is different from the nominal state.*/
        Live,
        /**Latched events provide audio output for any alarm, whenever desired
         state has ever been different from the nominal state.*/
        Latching;

        /**Shows the state name "Live" or "Latching" with " Events" suffix.*/
        public String toString() {
            // Gives display text such as "Live Events". Settings are parsed by the bare constant
            // name, such as "Latching".
            return super.toString()+" Events";
        }
    }

    public enum AudioOwner {
        Alarm("One file per Alarm"),
        Limits("One file per Limit");

        private final String name;

        AudioOwner(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public static AudioOwner convert(String value) throws IllegalArgumentException {
            AudioOwner owner = null;
            // The text is trimmed, the lowercase class name "audioowner" is removed, and the rest
            // is lowercased before matching. Serialized names "Alarm" and "Limits" become "alarm"
            // and "limits", match no alias, and reach the exact-name fall-back. A null value
            // throws NullPointerException.
            switch (value.trim().replace(AudioOwner.class.getSimpleName().toLowerCase(), "").toLowerCase()) {
                case "one":
                case "single":
                case "alarms":
                    owner = Alarm;
                    break;
                case "limit":
                case "multi":
                case "multiple":
                    owner = Limits;
                    break;

                default:
                    /* This is a fall-back. It is completely valid to have a particular
                     string value that is an enum instance. */
                    try {
                        // The fall-back uses the original, untrimmed text, so it must match a
                        // constant name exactly, such as "Limits".
                        owner = valueOf(value);
                    }
                    catch (IllegalArgumentException iaExc) {
                        throw new IllegalArgumentException("Unknown "+
                                LimitTest.class.getSimpleName()+" type \""+
                                value+"\"");
                    }
                    break;
            }

            return owner;
        }
    }

    public enum ValueType {
        Integer,
        FloatingPoint,
        Bytes;
        
        /**
         * Only the four signed integer types and the two real types count as numeric; every other
         * PublicationType maps to Bytes.
         */
        public static ValueType valueOf(PublicationType type) {
            ValueType result;
            switch (type) {
                case INT8:
                case INT16:
                case INT32:
                case INT64:
                    result = Integer;
                    break;
                    
                case REAL32:
                case REAL64:
                    result = FloatingPoint;
                    break;
                    
                default:
                    result = Bytes;
                    break;
            }
            
            return result;
        }
    }

    /**Node that describes the simple name of the alarm (for UI display).*/
    public static final String NODE_NAME = "Name";
    /**Node that describes the expanded name of the alarm (with hostname added).*/
    public static final String NODE_SOURCE = "Source";
    /**Node that describes the class name of the sample value type.*/
    public static final String NODE_SOURCE_TYPE = "SourceType";
    /**Flag for whether the alarm triggers are latching.*/
    public static final String NODE_LATCHING = "Latching";
    /**Flag for whether the alarm is enabled or not.*/
    public static final String NODE_ENABLED = "Enabled";
    /**Node that describes the mapping for nominal values.*/
    public static final String NODE_NOMINAL = "Nominal";
    /**Root-level node that describes the specific type of this alarm.*/
    public static final String NODE_TYPE = "Type";
    /**Node that describes the text substitution for a given section of alarm values.*/
    public static final String NODE_TEXT = "Text";
    /**Node that describes the background color for a given section of alarm values.*/
    public static final String NODE_BG_COLOR = "BackgroundColor";
    /**Node that describes the text color for a given section of alarm values.*/
    public static final String NODE_FG_COLOR = "ForegroundColor";
    /**Node that describes the font style for a given section of alarm values.*/
    public static final String NODE_FONT = "Font";

    /**Node that describes whether the audio should be muted or not.*/
    public static final String NODE_AUDIO_MUTED = "AudioMuted";
    /**Node that describes whether the audio should loop during an alarm state.*/
    public static final String NODE_AUDIO_LOOPING = "AudioLooping";
    /**Node with a boolean flag to indicate whether the audio should be
     played for live events or for latched events.*/
    public static final String NODE_AUDIO_LIVE = "AudioLiveEvents";
    /**Node that describes the address of an audio file to play.*/
    public static final String NODE_AUDIO_FILE = "AudioFile";
    /**Node that describes the audio configuration as overall alarm or individual per-limit
     (not connected with the Live Events flag).*/
    public static final String NODE_AUDIO_SOURCE = "AudioSource";

    /**Text constant for <em>Single-Range</em> limit arrangement.*/
    public static final String ALARM_TYPE_SINGLE_RANGE = "Single-Range";
    /**Text constant for <em>Double-Range</em> limit arrangement.*/
    public static final String ALARM_TYPE_DOUBLE_RANGE = "Double-Range";
    /**Text constant for <em>Comparison</em> limit arrangement.*/
    public static final String ALARM_TYPE_COMPARISON = "Comparison";

    /**Property name for Alarm name, when changed.*/
    public static final String PROPERTY_NAME = "Name";
    /**Property name for Alarm enable state, when changed.*/
    public static final String PROPERTY_ENABLED = "Enabled";
    /**Property name for Alarm latching state, when changed.*/
    public static final String PROPERTY_LATCHING = "Latching";
    /**Property name for display name changed.*/
    public static final String PROPERTY_DISPLAY_NAME = "DisplayName";
    /**Property name for Nominal UI state, when changed.*/
    public static final String PROPERTY_LIMIT_UI = "LimitUI";

    /**Property name for whether audio was muted.*/
    public static final String PROPERTY_AUDIO_MUTED = "AudioMuted";
    /**Property name for whether audio playback was changed to loop or single-play.*/
    public static final String PROPERTY_AUDIO_LOOPING = "AudioLooping";
    /**Property name for whether audio was changed to play on live events or on latched events.*/
    public static final String PROPERTY_AUDIO_LIVE = "AudioLive";
    /**Property name for whether the audio file was changed to a different sound file.*/
    public static final String PROPERTY_AUDIO_FILE = "AudioFile";
    /**Property name for whether audio owner was changed to capture state events for the Alarm, or the lead triggered Limit.*/
    public static final String PROPERTY_AUDIO_OWNER = "AudioOwner";

    /**Property name to of latched trigger events for the alarm.*/
    public static final String HINT_LATCH_TRIGGERED = "hintTriggered";
    /**Property name to of live trigger events for the alarm.*/
    public static final String HINT_LIVE_TRIGGERED = "hintLiveTriggered";
    /**Property name to describe display name for the object (often used to
     * override the normal name - provided for overriding default behavior).*/
    public static final String HINT_DISPLAY_NAME = "hintDisplayName";

    /**Hint key shared across multiple classes and interfaces.*/
    public static final String HINT_ACTIVE = "hintActive";
    /**Hint key shared across multiple classes and interfaces.*/
    public static final String HINT_MODIFIED = "hintModified";
    /**Hint key that is intercepted by supervisory objects.*/
    public static final String HINT_RESET = "hintReset";

    /**Factory method to create an alarm with the default set of limits
     * for the requested alarm type, using the default limit UI settings
     * and the audio presets from the GlobalSettings.
     * @param <T> the type of sample value being regulated against limits for the new Alarm instance
     * @param valueType the type of sample value being regulated against limits for the new Alarm instance
     * @param alarmType the name of the alarm to add as an argument to the create()
     * method (one of the static text constants provided for base implementations).
     * Limits will be added and given appropriate LimitUI objects per the
     * limit type, subsequently forming an "empty" Alarm of the requested kind.
     * @return a new alarm product based on the base definition and the
     * default generic list of limits for the requested type.
     * @throws UnsupportedOperationException if the code tries to build an alarm that is not supported
     * by this factory implementation
     */
    public static <T extends Comparable> Alarm create(Class<?> type, String alarmType) {
        final Class<T> valueType = (Class<T>) type;
        Alarm<T> alarm = new Alarm<T>(valueType, alarmType);
        LimitUIFactory factory = LimitUIFactory.getDefault();
        // No sample exists yet, so the evaluate() inside setNominalUI() does nothing.
        alarm.setNominalUI(factory.get("Nominal"));
        Limit<T> outerLow, innerLow, innerHigh, outerHigh;

        switch (alarmType) {
            case Alarm.ALARM_TYPE_SINGLE_RANGE:
                /**Logic order for outer regulation alarm:
                 * <p>-100 &gt; Outer Low (trigger range = (Min, -100))
                 * <p>Outer Low &lt;= Value &lt;= Outer High (nominal)
                 * <p>Value &gt; 100 = Outer High (trigger range = (100, Max))
                 */
                outerLow = new Limit<T>("Outer Low",
                        Limit.create(valueType, -100), LimitTest.Less, valueType);
                outerLow.setUI(factory.get("Outer Low"));
                // Limits are added in ascending threshold order, and that order becomes the
                // evaluation and serialization order.
                alarm.add(outerLow);

                outerHigh = new Limit<T>("Outer High",
                        Limit.create(valueType, 100), LimitTest.Greater, valueType);
                outerHigh.setUI(factory.get("Outer High"));
                alarm.add(outerHigh);
                break;

            case Alarm.ALARM_TYPE_DOUBLE_RANGE:
                /**Logic order for warning and outer regulation alarms:
                 * <p>-100 &gt; Outer Low (trigger range = (Min, -100))
                 * <p>-100 &lt;= Inner Low (trigger range = [-100, -50))
                 * <p>Inner Low &gt; -50 (nominal)
                 * <p>Inner High &lt; 50 (nominal)
                 * <p>50 &lt;= Inner High (trigger range = [50, 100])
                 * <p>100 &gt; Outer High (trigger range = (100, Max))
                 * <p>Outer limits use level 1, inner limits level 0.
                 */
                outerLow = new Limit<T>("Outer Low",
                        Limit.create(valueType, -100), LimitTest.Less,
                        valueType, 1);
                outerLow.setUI(factory.get("Outer Low"));
                alarm.add(outerLow);

                innerLow = new Limit<T>("Inner Low",
                        Limit.create(valueType, -50), LimitTest.Less,
                        valueType, 0);
                innerLow.setUI(factory.get("Inner Low"));
                alarm.add(innerLow);

                innerHigh = new Limit<T>("Inner High",
                        Limit.create(valueType, 50), LimitTest.Greater,
                        valueType, 0);
                innerHigh.setUI(factory.get("Inner High"));
                alarm.add(innerHigh);

                outerHigh = new Limit<T>("Outer High",
                        Limit.create(valueType, 100), LimitTest.Greater,
                        valueType, 1);
                outerHigh.setUI(factory.get("Outer High"));
                alarm.add(outerHigh);
                break;

            case Alarm.ALARM_TYPE_COMPARISON:
                /**A single limit with a value of "0" and a test type of
                 * Change, which triggers whenever the sample value changes.*/
                Limit<T> detected = new Limit<T>("Detected", Limit.create(valueType, 0),
                        LimitTest.Change, valueType);
                detected.setUI(factory.get("Detected"));
                alarm.add(detected);
                break;

            default:
                throw new UnsupportedOperationException(alarmType+" not supported via factory");
        }

        // A missing or unknown setting makes valueOf() throw, and the alarm keeps its field
        // default: live audio on, no looping, audio owned by the alarm.
        String audioEventsSetting = GlobalSettings.getSetting("Alarm.AudioEvents");
        try {
            Events events = Events.valueOf(audioEventsSetting);
            alarm.setLiveAudio(Events.Live.equals(events));
        }
        catch (Exception exc) { /*ignored*/ }

        String audioFrequencySetting = GlobalSettings.getSetting("Alarm.AudioFrequency");
        try {
            AudioFrequency frequency = AudioFrequency.valueOf(audioFrequencySetting);
            alarm.setLoopingAudio(AudioFrequency.Continuous.equals(frequency));
        }
        catch (Exception exc) { /*ignored*/ }

        String audioSourceSetting = GlobalSettings.getSetting("Alarm.AudioSource");
        try {
            // This uses valueOf(), not convert(), so the aliases accepted when loading a file are
            // not accepted here.
            alarm.setAudioOwner(AudioOwner.valueOf(audioSourceSetting));
        }
        catch (Exception exc) { /*ignored*/ }

        // Applied unconditionally; setAudioFile() ignores a value equal to the current file.
        alarm.setAudioFile(GlobalSettings.getSetting("Alarm."+PROPERTY_AUDIO_FILE));

        return alarm;
    }

    /**Reference to the alarm manager for audio-mute status.*/
    private final AlarmManager alarmManager = AlarmManager.getDefault();
    /**Mutex used to prevent multiple threads from evaluating and re-aligning
     * the list of limits simultaneously.*/
    private final Object evalLock = new Object();
    /**Mutex used to protect only audio components from multiple threads trying
     * to access the audio for alarm and limits simultaneously.*/
    private final Object audioLock = new Object();
    /**Observer to capture events from each limit.*/
    private final LimitListener limitListener = new LimitListener();
    /**Previously evaluated state.*/
    private Type evaluated = null;
    /**Timestamp from last evaluation, for event-triggering support.*/
    private Timestamp lastEval = Limit.Empty;
    /**Current state assessed in the last evaluation call, for change-listener support.*/
    private AlarmTriggerInfo lastInfo;
    /**Flag that indicates the currently active state of the alarm.*/
    private boolean active = false;

    /**Subtype of alarm, describing the arrangement of its limits.*/
    private final String alarmType;
    /**Defines the type of sample value being regulated against limits for this alarm.*/
    private final Class<Type> valueType;
    /**The variable number of limits in this alarm.*/
    private final List<Limit<Type>> limits = new LinkedList<Limit<Type>>();
    /**The latched state that was triggered in case the Alarm is configured for latching,
     * or null if there is none.*/
    private Limit latched = null;
    /**The timestamp for the latched state triggerd*/
    private Timestamp latchedTimestamp = Limit.Empty;
    /**User-defined name of the alarm, used for referring to this in the UI
     * or other human communication interfaces for the alarm system.*/
    private String name = "";
    /**Additional user-defined name to descibe what the fully-qualified NAPS variable
     * name actually means or relates to.*/
    private String displayName = null;
    /**User-defined engineering units to describe the measured imput over which
     * these limits are applied. Not used during evaluation.*/
    private String units = "";
    /**Flag to indicate whether this alarm is enabled for evaluation.*/
    private boolean enabled = true;
    /**Flag to indicate whether audio notifications are muted.
     * User-defined setting.*/
    private boolean muted = false;
    /**Value to specify whether the audio should loop or not*/
    private boolean loopingAudio = false;
    /**Value to specify whether audio should be played on live events,
     * or on latched events.*/
    private boolean liveAudio = true;
    /**Flag to indicate whether user setting has been modified.*/
    private boolean modified = false;
    /**Flag to indicate whether the limit is to be latched. User-defined setting.*/
    private boolean latchTriggers = false;
    /**User interface configuration for the nominal state (which is constant)*/
    private LimitUI ui = LimitUIFactory.getDefault().getDefaults("Nominal");
    /**Storage map for hint key-value pairs that provide flexibility to
     * extend or enhance alarm instances without needing to alter the core
     * structured model definition. Useful for overriding default-generated
     * properties with more-specific or user-friendly alternatives.*/
    private Map<String, Object> hints = null;
    /**Whether audio is played from the alarm's file or from the lead limit's file.*/
    private AudioOwner audioOwner = AudioOwner.Alarm;
    /**Audio file used for all alarm events.*/
    private final AudioWrapper alarmAudio = new AudioWrapper() {
        public String toString() {
            return "Audio for "+Alarm.class.getSimpleName()+" "+Alarm.this.getName();
        }
    };

    /**Protected constructor for the factory to call.
     * Gives all objects a name, and other defaults.
     * @param valueType the type of sample value being regulated against limits for this alarm instance
     * @param alarmType the name of the alarm to add as an argument to the create()
     * method (one of the static constants provided for base implementations).*/
    protected Alarm(Class<Type> valueType, String alarmType) {
        // The Class object becomes the event source for firePropertyChange(String, ...), as used
        // by setValue(). Events built explicitly in this class name the alarm itself as source.
        super(valueType);
        this.valueType = valueType;

        this.alarmType = alarmType;
        addPropertyChangeListener(event -> {
            // Any listed property change marks the alarm modified. PROPERTY_NAME is not listed, so
            // setName() alone leaves the flag as it is. PropertyChangeSupport drops events whose
            // old and new values are equal and non-null, so setters that fire unconditionally only
            // mark real changes.
            if (!isModified()) { setModified(true); }
        }, PROPERTY_ENABLED, PROPERTY_DISPLAY_NAME, PROPERTY_LATCHING, PROPERTY_LIMIT_UI,
                PROPERTY_AUDIO_MUTED, PROPERTY_AUDIO_LOOPING, PROPERTY_AUDIO_LIVE,
                PROPERTY_AUDIO_FILE, PROPERTY_AUDIO_OWNER);

        // reset() fires HINT_RESET with a null old value, so the event always reaches this
        // listener.
        addPropertyChangeListener(HINT_RESET, resetListener);

        // Live and latched trigger events drive audio playback; dispose() removes these two
        // listeners.
        setUpAudioListeners(true);
    }

    /**Convenience method to handle adding the listener to multiple names
     * with a single call without continually repeating the listener.
     * @param listener the event-consumer to which to deliver property change
     * events when they occur
     * @param names variable-length but expected to be closely bundled together;
     * any set of property names supported by the Alarm implementation, to register
     * the listener for delivery of events when any of these are changed.*/
    public void addPropertyChangeListener(PropertyChangeListener listener, String... names) {
        for (String name : names) {
            addPropertyChangeListener(name, listener);
        }
    }

    /**Protected constructor for the factory to call.
     * Gives all objects a name, and other defaults.
     * @param valueType the type of sample value being regulated against limits for this alarm instance
     * @param alarmType the name of the alarm to add as an argument to the create()
     * method (one of the static constants provided for base implementations).
     * @param name the human-readable name to assign to the new Alarm being created.*/
    protected Alarm(Class<Type> valueType, String alarmType, String name) {
        this(valueType, alarmType);
        this.name = name;
    }

    /**Initializes all file-based settings during deserialization.
     * @param section the configuration section to use for deserializing the 
     * alarm into the base UI elements and UI cache, once evaluated.*/
    public void deserialize(SubnodeConfiguration section) {
        // Node "Name" holds the display name and "Source" the variable name, matching serialize().
        setDisplayName((String)section.getProperty(NODE_NAME));
        setName((String)section.getProperty(NODE_SOURCE));
        // Boolean.parseBoolean returns false for a missing node. An alarm without an Enabled or
        // Latching entry therefore loads disabled or non-latching.
        setLatchingTriggers(Boolean.parseBoolean((String)section.getProperty(NODE_LATCHING)));
        setEnabled(Boolean.parseBoolean((String)section.getProperty(NODE_ENABLED)));

        // Audio nodes are optional. When one is absent, the current setting, whether a field
        // default or a GlobalSettings preset, remains.
        Object audioLive = section.getProperty(NODE_AUDIO_LIVE);
        if (audioLive!=null) {
            setLiveAudio(Boolean.parseBoolean((String)audioLive));
        }

        Object audioLooping = section.getProperty(NODE_AUDIO_LOOPING);
        if (audioLooping!=null) {
            setLoopingAudio(Boolean.parseBoolean((String)audioLooping));
        }

        Object audioMuted = section.getProperty(NODE_AUDIO_MUTED);
        if (audioMuted!=null) {
            setMuted(Boolean.parseBoolean((String)audioMuted));
        }

        // Accepts the aliases handled by AudioOwner.convert() as well as the constant names
        // written by serialize(). Unknown text throws IllegalArgumentException.
        Object audioOwner = section.getProperty(NODE_AUDIO_SOURCE);
        if (audioOwner!=null) {
            setAudioOwner(AudioOwner.convert(audioOwner.toString()));
        }

        Object audioFile = section.getProperty(NODE_AUDIO_FILE);
        if (audioFile!=null) {
            setAudioFile(audioFile.toString());
        }

        // The setters above fire property events, which mark the alarm modified whenever a loaded
        // value differs from the current one. setNominalUI() also re-evaluates before the limits
        // have read their own settings.
        setNominalUI(createLAFFromSection(section, "Nominal"));

        /* Iterate over a copy of the limits while each one reads its settings. */
        List<Limit<Type>> tempList = new ArrayList<Limit<Type>>(getLimits());
        for (Limit limit : tempList) {
            limit.deserialize(section);
        }
    }

    /**Writes the alarm settings, the nominal UI and all limits into the
     * configuration section.
     * @param section the section to write config settings into so we can
     * make changes to the configuration file.*/
    public void serialize(SubnodeConfiguration section) {
        section.setProperty(NODE_NAME, getDisplayName());
        section.setProperty(NODE_SOURCE, getName());
        section.setProperty(NODE_SOURCE_TYPE, getType().getName());
        section.setProperty(NODE_ENABLED, isEnabled());
        section.setProperty(NODE_LATCHING, isLatchingTriggers());
        section.setProperty(NODE_AUDIO_LIVE, isLiveAudio());
        section.setProperty(NODE_AUDIO_LOOPING, isLoopingAudio());
        section.setProperty(NODE_AUDIO_MUTED, isMuted());
        // This uses name(), not toString(), so the stored text is "Alarm" or "Limits" rather than
        // the display wording, and it reads back through convert().
        section.setProperty(NODE_AUDIO_SOURCE, getAudioOwner().name());
        section.setProperty(NODE_AUDIO_FILE, getAudioFile());

        /* The Nominal definition has a section named with just its simple
         * label, instead of a limit-specific section name. */
        LimitUI nominal = getNominalUI();
        // Written under the same keys that createLAFFromSection(section, "Nominal") reads, since
        // NODE_NOMINAL is "Nominal".
        section.setProperty(AlarmSettings.ini(NODE_NOMINAL, NODE_TEXT), nominal.getText());
        section.setProperty(AlarmSettings.ini(NODE_NOMINAL, NODE_FG_COLOR),
            GlobalSettings.color2HexString(nominal.getForeground()));
        section.setProperty(AlarmSettings.ini(NODE_NOMINAL, NODE_BG_COLOR),
            GlobalSettings.color2HexString(nominal.getBackground()));
        section.setProperty(AlarmSettings.ini(NODE_NOMINAL, NODE_FONT),
            GlobalSettings.font2String(nominal.getFont()));

        section.setProperty(NODE_TYPE, getAlarmType());

        List<Limit<Type>> tempList = new ArrayList<Limit<Type>>(getLimits());
        tempList.stream().forEach(limit -> limit.serialize(section));
    }

    /**Use this method to assist with reading an alarm from
     * persistence. Use this to reconstruct color information for
     * alarms.  This method doesn't handle errors, simply passing up
     * all exceptions instead.
     * @param section the section to read the user interface parameters from
     * @param secName the specific section within the configuration needing to be read,
     * from which the LimitUI object is to be created.
     * @return a valid limit UI suiting the period state & settings */
    private LimitUI createLAFFromSection(SubnodeConfiguration section,
            String secName) {
        String text = (String)section.getProperty(AlarmSettings.ini(secName, NODE_TEXT));
        // Color.decode throws NullPointerException for a missing color key and
        // NumberFormatException for non-numeric text. Both pass to the caller.
        Color background = Color.decode((String)section.getProperty(AlarmSettings.ini(secName, NODE_BG_COLOR)));
        Color foreground = Color.decode((String)section.getProperty(AlarmSettings.ini(secName, NODE_FG_COLOR)));
        // Font.decode accepts null and returns a default font, so a missing font entry does not
        // fail.
        Font font = Font.decode((String)section.getProperty(AlarmSettings.ini(secName, NODE_FONT)));
        LimitUI ui = new LimitUI(text, background, foreground, font);

        return ui;
    }

    /**Engineering units for the measurand. Could beas simple as "%" or "kg/m³"
     * - whatever convention is preferable for the application case
     * @return engineering units string*/
    public String getUnits() { return units; }

    /**Performs tear-down operations on the alarm, removing the audio
     * listeners. Cascades to limits owned by this alarm.
     */
    public void dispose() {
        if (!isDisposed()) {
            // Removing the audio listeners stops trigger events from playing sound; other
            // registered listeners stay.
            setUpAudioListeners(false);
            mute();

            // Limits are disposed through the copy returned by getLimits().
            for (Limit limit : getLimits()) {
                limit.dispose();
            }
        }

    }

    /**Disposed alarms will not permit further action to be taken by external clients.
     * @return whether this object has been disposed*/
    public boolean isDisposed() { return false; }

    /**Alarms compare and sort by their display name.
     * @param o the other object to which this one is compared
     * @return the string compareTo comparison of the human-readable display name*/
    public int compareTo(Object o) {
        if (o instanceof Alarm) {
            Alarm other = (Alarm)o;
            // Sorting is by display name, so an alarm without one sorts by its variable name.
            return getDisplayName().compareTo(other.getDisplayName());
        }
        else {
            return 0;
        }
    }

    /**Returns whether the system has been updated at some point
     * since object creation or since the last "clean" (unmodified/saved) call
     * was made to setModified().
     * @return modified*/
    public boolean isModified() { return modified; }

    /**Sets the modified flag and fires a {@link #HINT_MODIFIED} event.*/
    public void setModified(boolean modified) {
        // HINT_MODIFIED reaches listeners only when the flag actually changes, because equal old
        // and new values are not delivered.
        if (!isDisposed()) {
            boolean wasModified = this.modified;
            this.modified = modified;

            firePropertyChange(new PropertyChangeEvent(this,
                HINT_MODIFIED, wasModified, modified));
        }
    }

    /**Alias for the getNominalUI() call.
     * @return the same value retrieved by getNominalUI().*/
    public LimitUI get() { return getNominalUI(); }

    /**Alias for the setNominalUI() call.
     * @param uiSettings the user interface configuration set currently used to describe the limit state*/
    public void accept(LimitUI uiSettings) {
        setNominalUI(uiSettings);
    }

    /**Retrieve the current user interface configuration set currently used to describe the "Nominal" alarm state.
     * @return the user interface description of the limit.*/
    public LimitUI getNominalUI() { return ui; }

    /**Sets the Nominal state, which is the central limit result produced when
     * no limit is triggered.
     * @param ui the new Nominal state configuration*/
    public void setNominalUI(LimitUI ui) {
        // Unlike the audio setters there is no equality check. Every call stops audio and
        // re-evaluates, which restarts only looping audio.
        mute();

        LimitUI previousUi = this.ui;
        this.ui = ui;
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_LIMIT_UI, previousUi, ui));

        evaluate();
    }

    /**Audio file to be used for notifications on any state, or empty string.
     * @return audio file, an absolute or relative path*/
    public String getAudioFile() { return this.alarmAudio.getFile(); }

    /**Use this method to set or de-select the audio playback file for
     * <em>this alarm</em>. If the alarm is the audio owner,
     * only that file should play and no separate files will
     * be played for individual limits in this alarm.
     * @param audioFile audio file, an absolute or relative path
     * (or empty string to remove an audio file from being used altogether)
     * @see #getAudioOwner() to switch files between the Alarm, or the lead triggered Limit.*/
    public void setAudioFile(String audioFile) {
        if (!Objects.equals(alarmAudio.getFile(), audioFile)) {
            mute();

            String previousFile = alarmAudio.getFile();
            this.alarmAudio.setFile(audioFile);
            firePropertyChange(new PropertyChangeEvent(this, PROPERTY_AUDIO_FILE, previousFile, audioFile));

            // Only looping audio needs restarting; one-shot audio uses the new file on the next
            // trigger change.
            if (isLoopingAudio()) { evaluate(); }
        }
    }

    /**Flag to indicate the audio source(s) for this alarm. The default is to play one file,
     * assigned to the entire alarm.
     * @return the audio environment for the alarm being one of the
     * {@link AudioOwner} values.*/
    public AudioOwner getAudioOwner() {
        return audioOwner;
    }

    /**Flag to indicate the audio source(s) for this alarm. The default is to play one file,
     * assigned to the entire alarm.
     * @param audioOwner mode for the audio playback*/
    public void setAudioOwner(AudioOwner audioOwner) {
        if (!Objects.equals(this.audioOwner, audioOwner)) {
            mute();

            AudioOwner previousOwner = this.audioOwner;
            this.audioOwner = audioOwner;
            firePropertyChange(new PropertyChangeEvent(this, PROPERTY_AUDIO_OWNER, previousOwner, audioOwner));

            // As in setAudioFile(), only looping audio is restarted at once.
            if (isLoopingAudio()) { evaluate(); }
        }
    }

    /**The most recently evaluated sample value.
     * @return last evaluated sample value, or null if no samples have yet been evaluated*/
    public Type getPreviousValue() { return evaluated; }

    /**Get the name of the variable being assessed on the alarm.
     * @return symbolic name to identify the variable*/
    public String getName() { return name; }

    /**Sets the name of the variable being assessed on the alarm.
     * @param value the name to set for the alarm being edited.*/
    public void setName(String value) {
        String previousName = name;
        this.name = value;
        firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_NAME, previousName, value));
    }

    /**Special text label assigned to the Alarm that may be used in the
     * various user interface fields to override the normal name.
     * @return the human-friendly (possibly same as name)*/
    public String getDisplayName() {
        // A null display name, either initially or after setDisplayName(null), falls back to the
        // variable name.
        return (displayName==null)?getName():displayName;
    }

    public void setDisplayName(String value) {
        String previousDisplayName = displayName;
        this.displayName = value;
        firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_DISPLAY_NAME, previousDisplayName, value));
    }

    /**Flag to indicate whether the alarm is currently being evaluated.
     * By default it is enabled after initialization.
     * @return whether the value is in use*/
    public boolean isEnabled() { return enabled; }

    /**Determine whether the alarm system should use the setting.
     * Disabling the alarm stops any playing audio.
     * @param enabled entry may be disabled when false*/
    public void setEnabled(boolean enabled) {
        boolean wasEnabled = this.enabled;
        this.enabled = enabled;

        // Enabling does not re-evaluate; evaluation resumes with the next sample or evaluate()
        // call.
        if (!enabled) { mute(); }

        firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_ENABLED, wasEnabled, enabled));
    }

    /**Determine whether the audio notifications should sound when relevant
     * limit trigger are encountered.
     * @return true if audio notifications are suppressed*/
    public boolean isMuted() { return muted; }

    /**Determine whether the audio notifications should sound when relevant
     * limit trigger are encountered.
     * @param muted true to prevent further audio playback from sounding*/
    public void setMuted(boolean muted) {
        boolean wasMuted = this.muted;
        this.muted = muted;

        // Unmuting does not restart audio; sound resumes on the next trigger event or
        // re-evaluation.
        if (muted) { mute(); }

        firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_AUDIO_MUTED, wasMuted, muted));
    }

    /**Audible frequency describes the number of audio iterations played during
     * the limit test period and state. A "frequency" as applied here is equivalent
     * to the number of times played.
     * @return true if the selected audio file is to be looped continuously
     * during the limit test period and state, or false if played once while
     * the state is non-nominal.*/
    public boolean isLoopingAudio() { return loopingAudio; }

    /**Audible frequency describes the number of audio iterations played during
     * the limit test period and state. A "frequency" as applied here is equivalent
     * to the number of times played.
     * @param value true to loop the audio during limit test periods,
     * or false to play once when the state becomes non-nominal.*/
    public void setLoopingAudio(boolean value) {
        mute();

        boolean wasLooping = this.loopingAudio;
        this.loopingAudio = value;
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_AUDIO_LOOPING, wasLooping, value));

        // Turning looping off leaves audio stopped. Turning it on replays the current state, so
        // the loop starts without waiting for a new trigger.
        if (value) { evaluate(); }
    }

    /**Audio events describe which state changes play audio.
     * @return true if player should match live state (and play whenever
     * the state becomes active) or false if only latched states trigger sounds*/
    public boolean isLiveAudio() { return liveAudio; }

    /**Audio events describe which state changes play audio.
     * @param liveAudio set as true to make the event match live state
     * (and play whenever the state becomes active) or set to false
     * so that only latched states trigger sounds*/
    public void setLiveAudio(boolean liveAudio) {
        mute();

        boolean wasLive = this.liveAudio;
        this.liveAudio = liveAudio;
        firePropertyChange(new PropertyChangeEvent(this, PROPERTY_AUDIO_LIVE, wasLive, liveAudio));

        if (isLoopingAudio()) { evaluate(); }
    }

    /**Checks whether an audio file is selected for the current audio owner:
     * the alarm's own file, or the file of any of its limits.
     * @return whether audio could be played*/
    public boolean isAudioSelected() {
        // In Limits mode the alarm's own file is ignored, and one limit with audio is enough.
        final AudioOwner audioOwner = getAudioOwner();
        boolean selected = false;

        if (AudioOwner.Alarm.equals(audioOwner)) {
            selected = !ComponentUtils.isBlank(getAudioFile());
        }
        else /* AudioOwner.Limits.equals(audioOwner) */ {
            // Focus on sounds from any limit:
            for (Limit limit : getLimits()) {
                // ... until one has an audio file:
                if (selected = limit.isAudioSelected()) {
                    // Finish early; one is all we'll get.
                    break;
                }
            }
        }

        return selected;
    }

    /**Assignment indicates whether the Alarm is in the active state.
     * Change state fires a property event within the Alarm object.
     * @return TRUE if the alarm is active, or FALSE otherwise*/
    public boolean isActive() { return active; }

    /**Assignment indicates whether the Alarm is in the active state.
     * Change state fires a property event within the Alarm object.
     * @param active TRUE if the test state is now active, or FALSE otherwise*/
    public void setActive(boolean active) {
        boolean wasActive = this.active;
        this.active = active;
        firePropertyChange(new PropertyChangeEvent(this, HINT_ACTIVE, wasActive, active));
    }

    /**Clears the current triggers, silences any audio output,
     * and re-evaluates the most recent value. {@linkplain Limit#reset() Reset()}
     * is applied to each limit.*/
    public void reset() {
        mute();

        AlarmTriggerInfo triggerInfo = getTriggerInfo();
        // Fired before the latches are cleared, so listeners receive the trigger state as it was
        // before the reset. resetListener mutes and re-evaluates at this point, while the latch is
        // still held.
        firePropertyChange(new AlarmEvent(HINT_RESET, this, null,
            triggerInfo, Limit.TriggerType.Latched));

        // The alarm latch and the limit states are cleared under evalLock, so doEvaluate cannot
        // run between the two steps.
        synchronized (evalLock) {
            latched = null;
            latchedTimestamp = Limit.Empty;

            forEachLimit(Limit::reset);
        }

        // Re-evaluating the cached value re-triggers any limit the last sample still breaches. A
        // value still out of range latches again at once.
        evaluate();
    }

    /**Stops any playing sounds of the alarm and its limits. This
    * disables any looping audio that is playing. */
    protected void mute() {
        synchronized (audioLock) {
            this.alarmAudio.stop();
            forEachLimit(Limit::mute);
        }
    }

    /**Restarts looping audio after a re-evaluation, for the latched
     * trigger when latching or for the live trigger otherwise.*/
    protected void unMute() {
        synchronized (audioLock) {
            if (isLoopingAudio()) {
                AlarmTriggerInfo triggerInfo = getTriggerInfo();
                boolean latchingTriggers = isLatchingTriggers();

                // Only one trigger type is replayed: latched when the alarm latches, live
                // otherwise. noise() also requires the type to match the live-audio setting, so a
                // latching alarm with live audio restarts nothing here.
                if (latchingTriggers && triggerInfo.isTriggered(Limit.TriggerType.Latched)) {
                    noise(triggerInfo, Limit.TriggerType.Latched);
                }
                else if (!latchingTriggers&&triggerInfo.isTriggered(Limit.TriggerType.Live)) {
                    noise(triggerInfo, Limit.TriggerType.Live);
                }
            }
        }
    }

    /**Get the definitions that dictate the way this Alarm/filter is applied.
     * Each limit can be anticipated to describe a way that the filter can trigger.
     * @return current limits assigned to this alarm */
    public Collection<Limit<Type>> getLimits() {
        /* A copy is returned so the list itself can only be edited
         * through the alarm object. */
        return new ArrayList<Limit<Type>>(limits);
    }

    public Limit[] toArray() {
        return limits.toArray(new Limit[limits.size()]);
    }

    /**Obtain the current trigger state to reveal which limit
     * levels are currently breached.
     * @return trigger state of all limits.*/
    public AlarmTriggerInfo getTriggerInfo() {
        return getCurrent();
    }

    /**Check whether any limit of this alarm is triggered.
     * @param type which trigger state to check
     * @return TRUE if the state has been tripped, FALSE if it is in normal range.*/
    public boolean isTriggered(Limit.TriggerType type) {
        return getCurrent().isTriggered(type);
    }

    /**<p>Check whether any limit of this alarm is triggered while the
     * alarm is latching.
     * @param type which trigger state to check
     * @return TRUE if the state has been tripped, FALSE if it is in normal range.
     * @see #isLatchingTriggers() to check whether the Alarm is set to latch or not*/
    public boolean isLatched(Limit.TriggerType type) {
        // A non-latching alarm reports false for both trigger types, whatever its limits show.
        boolean latched = false;

        if (isLatchingTriggers()) {
            AlarmTriggerInfo tInfo = getCurrent();
            latched = tInfo.isTriggered(type);
        }

        return latched;
    }

    /**The alarm regulation behavior depends in part on the limit latching
     * configuration set under <em>this</em> alarm.
     * @return latching flag*/
    public boolean isLatchingTriggers() { return latchTriggers; }

    /**The alarm regulation behavior depends in part on the limit latching
     * configuration set under <em>this</em> alarm.
     * @param latch latching root latching flag*/
    public void setLatchingTriggers(boolean latch) {
        if (!Objects.equals(latchTriggers, latch)) {
            latchTriggers = latch;
            firePropertyChange(new PropertyChangeEvent(this,
                PROPERTY_LATCHING, !latch, latch));

            // Turning latching off re-evaluates so the held latched limit is dropped. Turning it
            // on takes effect from the next evaluation.
            if (!latch) { evaluate(); }
        }
    }

    /**Add limits to this Alarm for processing new sample values.
     * @param limit limits to add (regulation behavior)*/
    public void add(Limit<Type> limit) {
        // Duplicates, judged by the limit's equals(), are ignored. The order of adding is the
        // order in which limits are evaluated, serialized and exported.
        if (!limits.contains(limit)) {
            limit.addObserver(limitListener);
            limits.add(limit);
            limit.setLatch(this);
        }
    }

    /**Provide a name, which probably corresponds to one of the types
     * of methodologies for applying the limits (a layout or range distribution).
     * @return textual identifier of the layout in use for this instance*/
    public String getAlarmType() { return alarmType; }

    /**Returns the type of sample value being assessed against the regulating limits.*/
    public final Class<? extends Type> getType() { return valueType; }

    /**Set a key-value pair to capture arbitrary information in the object.
     * @param key the lookup key for the transient data
     * @param value information that should be carried around
     * in association with this object under the given key label*/
    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, true);
    }

    /**Set a key-value pair to capture arbitrary information in the object.
     * @param hint the lookup key for the transient data
     * @param value information that should be carried around
     * in association with this object under the given key label
     * @param fire whether to fire property change event*/
    public void setValue(String hint, Object value, boolean fire) {
        // The map is created on first use. Hint keys share the property-event namespace, so
        // setting a key such as HINT_RESET or "Enabled" with firing on reaches the listeners for
        // that property.
        if (hints==null) { hints = new HashMap<String, Object>(); }

        Object previous = hints.put(hint, value);
        if (fire) {
            firePropertyChange(hint, previous, value);
        }
    }

    /**Get transient data associated with this object under a hint key.
     * @param hint the lookup key for the transient data
     * @return the stored value, or null if none*/
    public Object getValue(String hint) {
        return hints==null?null:hints.get(hint);
    }

    /**Retrieve hint without the hassle of casting. Very handy when prototyping.
     * But it may not be clear what happens if the hint instance isn't the requested type or null.
     * @param hint hint key to find
     * @param defaultValue value to use when hint isn't found*/
    public <Value> Value getHint(String hint, Value defaultValue) {
        Object value = getValue(hint);
        // The cast is unchecked because of erasure. A stored value of another type fails with
        // ClassCastException where the caller uses the result, not here.
        return value==null?defaultValue:(Value)value;
    }

    /**User-friendly information to represent the Alarm in a listbox or similar
     * text-box editor.
     * @return described structure*/
    @Override
    public String toString() {
        // The display-name hint must be a String, or this cast throws.
        String value = (String)getValue(HINT_DISPLAY_NAME);
        StringBuilder result = new StringBuilder();
        if (value!=null) { result.append(value).append(", "); }
        result.append(getName());

        final String alarmType = getAlarmType();
        switch (alarmType) {
            case Alarm.ALARM_TYPE_COMPARISON:
                // A Comparison alarm is shown by its first limit's test, so it must hold at least
                // one limit, as create() provides.
                Limit limit = limits.get(0);
                result.append(" (").append(limit.getLimitTest()).append(')');
                break;

            default:
                result.append(" (").append(alarmType).append(')');
                break;
        }

        return result.toString();
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        // Removing first keeps at most one registration of a listener per property name. Calling
        // this twice, as the varargs overload or setUpAudioListeners() may, never delivers an
        // event twice.
        super.removePropertyChangeListener(name, listener);
        super.addPropertyChangeListener(name, listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The same de-duplication applies to listeners registered for every property.
        super.removePropertyChangeListener(listener);
        super.addPropertyChangeListener(listener);
    }

    public JsonObject getJsonValue() {
        // String.valueOf turns a null file into the text "null".
        JsonObject audio = ((JsonObjectBuilder)JsonUtils.createObjectBuilder())
            .add("file", String.valueOf(getAudioFile()))
            .add("owner", getAudioOwner().toString())
            .add("mute", isMuted())
            .add("live", isLiveAudio())
            .add("loop", isLoopingAudio())
            .build();

        JsonObjectBuilder builder = ((JsonObjectBuilder)JsonUtils.createObjectBuilder())
            .add("name", getName())
            .add("display", getDisplayName())
            .add("id", MVSecurityManager.getDefault().getTransactionId(this).toString())
            .add("latching", isLatchingTriggers())
            .add("ui", get().getJsonValue())
            .add("audio", audio);

        // Each limit is keyed by its name. By the JSON-P builder contract, a repeated key replaces
        // the earlier value, including a fixed key such as "name".
        for (Limit limit : getLimits()) {
            builder.add(limit.getName(), limit.getJsonValue());
        }

        return builder.build();
    }

    /**Returns the lead latched limit when Latching is enabled, or returns null otherwise.
     * @return Limit object in the latched state, or null if no objects are triggered*/
    Limit getLatched() { return latched; }

    public Timestamp getLatchedTimestamp() { return latchedTimestamp; }

    /**Intake system sample evaluation method. Calling here does nothing
     * if enabled flag is false.
     * @param value dispatch value
     * @param units the engineering units string to describe the measured
     * input over which these limits are applied. its <em>not</em>meant to be
     * applied against limit values - if needed, do this externally.
     * @param when timestamp to capture context data from all associated Limits*/
    public void evaluate(Type value, Timestamp when, String units) {
        // A disabled alarm ignores samples entirely, including null ones; only an enabled alarm
        // rejects null.
        if (isEnabled()) {
            // Record the value because this is also used during reset()
            Objects.requireNonNull(value, "cannot evaluate null");
            // The value and time are cached before evaluation, so reset() and the settings setters
            // can replay them through evaluate().
            this.evaluated = value;
            this.lastEval = when;
            // There is no unMute() here. Audio for a fresh sample is started by the trigger-event
            // listeners, and only when the state changes.
            doEvaluate(value, when, units);
        }
    }

    /**Re-evaluates the most-recent cached value against the current limits,
     * for instance after some reconfiguration that might have changed the
     * notification result. Calling here does nothing
     * if the Enabled flag for this Alarm is false.*/
    public void evaluate() {
        if (isEnabled()) {
            Type previousValue = getPreviousValue();
            // Before the first sample nothing is evaluated and no audio restarts.
            if (previousValue!=null) {
                doEvaluate(previousValue, lastEval, units);
                // Setters mute before re-evaluating, and an unchanged state fires no event, so
                // looping audio has to be restarted here explicitly.
                unMute();
            }
        }
    }

    /**<p>Core evaluation method. Evaluates every limit, records the new
     * trigger state and fires live and latched trigger events on changes.
     * @param value dispatch value
     * @param when timestamp to capture context data from all associated Limits
     * @param units the engineering units string to describe the measured
     * input over which these limits are applied. its <em>not</em>meant to be
     * applied against limit values - if needed, do this externally.*/
    private void doEvaluate(Type value, Timestamp when, String units) {
        if (!isDisposed()) {
            // Read before taking the lock, so the comparison below is against the snapshot from
            // the previous evaluation.
            AlarmTriggerInfo originalInfo = this.lastInfo;

            synchronized (evalLock) {
                boolean latched = isLatchingTriggers();

                if (value != null) {
                    Evaluation evaluate = new Evaluation(value, when);
                    forEachLimit(evaluate);
                }

                // Units are replaced only here. evaluate() without arguments passes the stored
                // units back, leaving them unchanged.
                this.units = units;
                this.lastInfo = getTriggerInfo();
                // Only a latching alarm keeps a latched lead limit; otherwise it becomes null.
                // That is why turning latching off re-evaluates.
                this.latched = latched?this.lastInfo.getLeadTrigger(Limit.TriggerType.Latched):null;
                // After an evaluation with nothing latched this is null, while construction and
                // reset() use Limit.Empty. Callers of getLatchedTimestamp() can see either.
                this.latchedTimestamp = (this.latched==null)?null
                        :this.latched.getTimestamp(Limit.TriggerType.Latched);
            }

            // With no earlier snapshot, as on the first evaluation, both live and latched events
            // fire even when nothing is triggered. Events fire after evalLock is released, so
            // listeners that play audio or re-evaluate never run inside the evaluation lock.
            if (isChangingState(Limit.TriggerType.Live, originalInfo, lastInfo)) {
                firePropertyChange(new AlarmEvent(HINT_LIVE_TRIGGERED, this, originalInfo, lastInfo, Limit.TriggerType.Live));
            }
            if (isChangingState(Limit.TriggerType.Latched, originalInfo, lastInfo)) {
                firePropertyChange(new AlarmEvent(HINT_LATCH_TRIGGERED, this, originalInfo, lastInfo, Limit.TriggerType.Latched));
            }
        }
    }

    /**Captures the current state of all limits into a single object.
     * Missing timestamps are filled from the latched limit or the last evaluation.
     * @return info container describing the current state*/
    private AlarmTriggerInfo getCurrent() {
        try (AlarmTriggerInfo info = new AlarmTriggerInfo(this)) {
            forEachLimit(info);
            // Limit.Empty is compared by identity as the "no timestamp" marker. A missing latched
            // time falls back to the latched limit's own latched time, or to the last evaluation
            // time when nothing is latched.
            if (info.getTimestamp(Limit.TriggerType.Latched)==Limit.Empty) {
                Timestamp timestamp = (latched==null)?lastEval
                        :latched.getTimestamp(Limit.TriggerType.Latched);
                info.setTimestamp(Limit.TriggerType.Latched, timestamp);
            }
            if (info.getTimestamp(Limit.TriggerType.Live)==Limit.Empty) {
                // A missing live time falls back to the last evaluation time.
                info.setTimestamp(Limit.TriggerType.Live, lastEval);
            }

            return info;
        }
    }

    /**Iterates over each limit, but only once a value has been evaluated.
     * @param consumer process to invoke for each limit.*/
    private void forEachLimit(Consumer<Limit> consumer) {
        Iterator<Limit<Type>> itr = limits.iterator();
        // Nothing runs until the first sample has been evaluated. Before that, mute() leaves limit
        // audio playing, reset() resets no limit, and getCurrent() gathers no limit state. The
        // loop walks the live list, not a copy, so a consumer that adds a limit raises
        // ConcurrentModificationException.
        while (evaluated != null && itr.hasNext()) {
            consumer.accept(itr.next());
        }
    }

    /**Sets up all unique audio-playback event listeners that lead to playing
     * a sound.
     * @param addListeners whether or not listeners are to be added, or removed altogether*/
    private void setUpAudioListeners(boolean addListeners) {
        if (addListeners) {
            addPropertyChangeListener(HINT_LIVE_TRIGGERED, liveListener);
            addPropertyChangeListener(HINT_LATCH_TRIGGERED, latchListener);
        }
        else {
            removePropertyChangeListener(HINT_LIVE_TRIGGERED, liveListener);
            removePropertyChangeListener(HINT_LATCH_TRIGGERED, latchListener);
        }
    }

    /**Invocation operation is used to wrap the evaluation call
     * used in the forEach() iteration.*/
    private class Evaluation implements Consumer<Limit> {
        private final Type value;
        private final Timestamp when;

        public Evaluation(Type value, Timestamp when) {
            this.value = value;
            this.when = when;
        }

        public void accept(Limit limit) {
            // Every limit receives the same value and timestamp.
            limit.evaluate(this.value, this.when);
        }
    }

    /**Capture events from the limits belonging to this alarm in order
     * to fire structural modifications for the Alarm. */
    private final class LimitListener implements Observer {
        /**
         * Only the "structureLimit" notification is acted on; other limit notifications are
         * ignored.
         */
        public void update(Observable observable, Object event) {
            /* A limit changed its structure: mark modified and re-evaluate */
            if ("structureLimit".equals(event)) {
                if (!isModified()) { Alarm.this.setModified(true); }
                Alarm.this.evaluate();
            }
        }
    }

    /**This listener causes the alarm to absorb the effect of a reset, so that
     * changes to NOTIFY may trip the alarm in a clean state.*/
    private final PropertyChangeListener resetListener = event -> {
        // Audio stops first so the re-evaluation restarts only looping sound for the current
        // state.
        mute();
        evaluate();
    };

    /**Logs a failure to play an audio file.
     * @param audio the audio file with the problem
     * @param exc the specific error captured*/
    private void complainAboutAudio(AudioWrapper audio, Exception exc) {
        String message = "Failed to play audio file "+
            audio.getFile()+" due to "+exc.getLocalizedMessage();

        // In debug mode a failure is logged as SEVERE with the exception; otherwise it is logged
        // as a WARNING on the standard logger.
        if (DesktopUtils.isDebug()) {
            LogMessageBuilder.create(Level.SEVERE)
                .message(message).error(exc).log();
        }
        else {
            LoggingManager.getDefault().standard().log(Level.WARNING, message, exc);
        }
    }

    /**Call to initiate the alarm's noise playback, unless the alarm or the
     * alarm manager is muted, or the trigger type does not match the live audio setting.
     * @param info any audio associated with the active Limits will be played if audio conditions are appropriate.
     * @param type the trigger type that we are supposed to test against for the intent of whether to play the audio.*/
    protected void noise(final AlarmTriggerInfo info, Limit.TriggerType type) {
        if (!isMuted() && !alarmManager.isMuted()) {
            boolean liveAudio = isLiveAudio();
            // Both trigger listeners call this on every change, and this test lets exactly one
            // type sound. Live events sound when live audio is on; Latched events sound when it is
            // off.
            if ((liveAudio&&Limit.TriggerType.Live.equals(type))
                    ||(!liveAudio&&Limit.TriggerType.Latched.equals(type))) {
                Limit limit = info.getLeadTrigger(type);
                // No lead trigger means the state returned to nominal, so any looping sound is
                // stopped.
                if (limit==null) { mute(); }
                else {
                    AudioOwner audioOwner = getAudioOwner();

                    /* Play the alarm's file when the alarm owns the audio,
                     otherwise the file of the lead triggered limit. */
                    final AudioWrapper audio = (AudioOwner.Alarm.equals(audioOwner))
                            ?alarmAudio:limit.getAudio();

                    try {
                        synchronized (audioLock) {
                            // Stopping every sound before starting keeps at most one file playing
                            // across the alarm and its limits. The nested mute() re-enters
                            // audioLock, which Java monitors permit.
                            mute();

                            audio.start(isLoopingAudio());
                        }
                    }
                    catch (Exception exc) {
                        complainAboutAudio(audio, exc);
                    }
                }
            }
        }
    }

    /**Plays audio on live trigger events.*/
    private final PropertyChangeListener liveListener = event -> {
        // Both listeners expect only AlarmEvent objects under these names. A plain event, for
        // example from setValue() with one of these keys, fails the cast.
        noise(((AlarmEvent) event).getNewValue(), Limit.TriggerType.Live); };

    /**Plays audio on latched trigger events.*/
    private final PropertyChangeListener latchListener = event -> {
        noise(((AlarmEvent) event).getNewValue(), Limit.TriggerType.Latched); };

    /**Use to evaluate whether the trigger state has changed based on a couple
     * of objects containing info prints from the alarm trigger state.
     * @param type the trigger type to check
     * @param previous old value
     * @param current new value
     * @return whether the current info object indicates a lead trigger or
     * triggered state that is different to the previous snapshot.*/
    private static boolean isChangingState(Limit.TriggerType type,
            AlarmTriggerInfo previous, AlarmTriggerInfo current) {
        // Fires when the lead trigger changes or the triggered flag flips. Example: the lead moves
        // from Inner High to Outer High while still triggered, so the leads differ and the event
        // fires. Triggered going from true to false makes the XOR true. The same lead with the
        // same flag fires nothing.
        return previous==null
                ||!Objects.equals(previous.getLeadTrigger(type),
                    current.getLeadTrigger(type))
                ||(previous.isTriggered(type)^current.isTriggered(type));
    }

    /**Event source used to capture information on the lead trigger.*/
    public static final class AlarmEvent extends PropertyChangeEvent {
        /**Body of the information provided by this event:
         * whether it is latched or live state data.*/
        private final Limit.TriggerType type;

        /**The newValue provided by this object contains data for the entire
         * alarm's limit section. Use this to capture and relate to the specific
         * limit responsible for causing the trigger to fire.
         * @param name the property name of the event
         * @param source the owner object of this event, revealing the triggering relationship
         * @param oldInfo the previous trigger event state
         * @param newInfo the newly computed event state details
         * @param type whether these are latched or live change status*/
        public AlarmEvent(String name, Alarm source,
                AlarmTriggerInfo oldInfo, AlarmTriggerInfo newInfo,
                Limit.TriggerType type) {
            super(source, name, oldInfo, newInfo);
            this.type = type;
        }

        /**The type of state covered by this event.
         * @return whether this event relates to a live state change, or a latched state change*/
        public Limit.TriggerType getType() { return type; }

        /**The Alarm that fired this event.
         * @return the source alarm*/
        public Alarm getSource() { return (Alarm) super.getSource(); }

        /**The previous Alarm trigger state.
         * @return previous state*/
        public AlarmTriggerInfo getOldValue() { return (AlarmTriggerInfo) super.getOldValue(); }

        /**The new Alarm trigger state.
         * @return current trigger state at the time of firing*/
        public AlarmTriggerInfo getNewValue() { return (AlarmTriggerInfo) super.getNewValue(); }

        public String toString() { return getNewValue().format(type); }
    }

    public static String getPath(GenesisServer genesis, String name) {
        return NaPathUtils.build(genesis.getHostname(), name);
    }

    public static Path getPath(String name) {
        String[] parts = NaPathUtils.split(name);
        Path path;
        // No parts gives Path.EMPTY, with an empty domain and name.
        if (parts.length < 1) {
            path = Path.EMPTY;
        }
        else {
            String domain = parts[0];
            // The first part is the domain and the remaining parts are joined again as the name;
            // with a single part the name is built from no parts. For example, parts {"h","a","b"}
            // give domain "h" and a name built from {"a","b"}.
            String rest = NaPathUtils.build((parts.length < 2)?(new String[0])
                    :Arrays.copyOfRange(parts, 1, parts.length));
            path = new Path(domain, rest);
        }

        return path;
    }

    public static class Path {
        public static final Path EMPTY = new Path("", "");

        private final String domain;
        private final String name;

        public Path(String domain, String name) {
            this.domain = domain;
            this.name = name;
        }

        public String getDomain() { return domain; }
        public String getName() { return name; }

        public String toString() {
            return "Path{domain="+domain+", name="+name+'}';
        }
    }
}
