package com.sybero.desktop.alarms;

import com.sybero.config2.ConfigurationUtilities;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.desktop.alarms.ui.LimitUI;
import com.sybero.desktop.alarms.ui.LimitUIFactory;
import com.sybero.desktop.alarms.ui.LimitUISupplier;
import com.sybero.desktop.util.AbstractIniSettings;
import com.sybero.desktop.util.GlobalSettings;
import com.sybero.desktop.util.JsonSupplier;
import com.sybero.desktop.util.JsonUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.Timestamp;

import jakarta.json.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.Observable;

import org.apache.commons.configuration2.SubnodeConfiguration;

/**
 *
 * @param <Type> object type that the {@link Limit} uses
 */
public class Limit<Type extends Comparable> extends ConfigurationUtilities.HintableObservable implements LimitUISupplier, AbstractIniSettings.IniSerialized, Disposable, JsonSupplier
{
    /**
     * test node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_TEST = "Test";
    /**
     * value node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_VALUE = "Value";
    /**
     * text node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_TEXT = "Text";
    /**
     * foreground color node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_FG_COLOR = "ForegroundColor";
    /**
     * background color node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_BG_COLOR = "BackgroundColor";
    /**
     * font node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_FONT = "Font";
    /**
     * audio file node name for {@link AbstractIniSettings.IniSerialized}
     */
    public static final String NODE_AUDIO_FILE = "AudioFile";
    /**
     * default priority
     */
    public static final int DEFAULT_PRIORITY = 0;
    /**
     * model structure change event name
     */
    public static final String MODEL_STRUCTURE_EVENT = "structureLimit";
    
    /**
     * container for the limit and its validation result
     */
    public static class LimitValidationResult
    {                
        private final LimitUISupplier limit;
        private final Collection<PropertyValidator.ValidationResult> result;
        
        /**
         * Keeps the given collection rather than a copy, so later changes to it show through
         * getResult and isValid.
         */
        public LimitValidationResult(LimitUISupplier limit, Collection<PropertyValidator.ValidationResult> result)
        {
            this.limit = limit;
            this.result = result;
        }
        
        public LimitUISupplier getModel()
        {
            return(limit);
        }
        
        public Collection<PropertyValidator.ValidationResult> getResult()
        {
            return(Collections.unmodifiableCollection(result));
        }
        
        public boolean isValid()
        {
            // Stops at the first invalid result; an empty result collection counts as valid.
            boolean valid = true;
            for (Iterator<PropertyValidator.ValidationResult> iter = result.iterator(); valid && iter.hasNext(); valid = iter.next().Valid);
            return(valid);
        }        
    }
    
    public static enum TriggerType {Live, Latched}
    
    /**
     * Default latch that never latches, so the latched state mirrors the live one.
     */
    private static final Latch VoidLatch = () -> false;
    
    /**
     * value indicating an empty timestamp
     */
    public final static Timestamp Empty = new Timestamp(0L);

    private LimitUI ui = LimitUIFactory.getDefault().getDefaults("Default");
    /**
     * Previous sample; the Change test compares each new sample against this, not against value.
     */
    private Type evaluated = null;
    private Type latchableTrigger = null, liveTrigger = null;
    private boolean latchableTriggerState = false, liveTriggerState = false, disposed = false;
    private Timestamp latchableTime = null, liveTime = null; 
    private Latch latch = VoidLatch;
       
    private final Class<Type> valueType;
    private Type value;
    private String name = "";           
    private LimitTest limitTest = LimitTest.Change;
    private final int priority;
    private boolean batching = false;
        
    private final AudioWrapper audio = new AudioWrapper()
    {
        
        @Override
        public String toString()
        {
            return("Audio for Limit " + Limit.this.getName());
        }        
    };
           
    public static final String PROPERTY_UI = "UI";
    public static final String PROPERTY_LATCH = "Latch";
    public static final String PROPERTY_NAME = "Name";
    public static final String PROPERTY_VALUE = "Value";
    public static final String PROPERTY_TEST = "Test";
    
    /**
     * constructor
     * 
     * @param name name of the limit
     * @param value value (to compare to) of the limit
     * @param limitTest {@link LimitTest} of the limit
     * @param valueType {@link Comparable}'s class of the limit
     */
    public Limit(String name, Type value, LimitTest limitTest, Class<Type> valueType)
    {
        this(name, value, limitTest, valueType, DEFAULT_PRIORITY);
    }
    
    /**
     * 
     * @param name name of the limit
     * @param value value (to compare to) of the limit
     * @param limitTest {@link LimitTest} of the limit
     * @param valueType {@link Comparable}'s class of the limit
     * @param priority priority of the limit
     */
    public Limit(
            String name, 
            Type value, 
            LimitTest limitTest, 
            Class<Type> valueType, 
            int priority)
    {
        this.value = value;
        this.limitTest = limitTest;        
        this.name = name;
        this.valueType = valueType;        
        this.priority = priority;        
    }         
        
    /**
     * getter batching
     * 
     * @return if batching, then no events are fired
     */
    public boolean isBatching()
    {
        return(batching);
    }
    
    /**
     * setter batching
     * 
     * @param batching if batching, then no events are fired
     */
    public void setBatching(boolean batching)
    {
        // Only a real transition acts: turning batching off fires one structure event covering
        // every change made while batching, and turning it on fires nothing.
        if (this.batching ^ batching)
        {
            this.batching = batching;
            if (!batching)
            {
                changed();
            }
        }
    }
    
    /**
     * Every setter sends the same MODEL_STRUCTURE_EVENT argument, so observers cannot tell which
     * property changed.
     */
    private void changed()
    {
        super.setChanged();
        super.notifyObservers(MODEL_STRUCTURE_EVENT);
    }        
    
    @Override
    public void dispose()
    {
        if (!isDisposed())
        {
            audio.close();          
        }
    }       
    
    public boolean isDisposed()
    {
        return(disposed);
    }
    
    @Override
    public void deserialize(SubnodeConfiguration ini)
    {
        // The current audio is closed before the UI and its audio file are replaced below.
        audio.close();        
        // get the value
        if (valueType.equals(Long.class))
        {
            setValue((Type)(Long)ComponentUtils.NumberUtils.parseLong((String)ini.getProperty(AlarmSettings.ini(getName(), NODE_VALUE))));
        }
        else if (valueType.equals(Double.class))
        {
            setValue((Type)(Double)ComponentUtils.NumberUtils.parseDouble((String)ini.getProperty(AlarmSettings.ini(getName(), NODE_VALUE))));
        }
        
        // get the test
        setLimitTest(LimitTest.convert((String)ini.getProperty(AlarmSettings.ini(getName(), NODE_TEST))));
        LimitUI laf = createLAFFromSection(ini, getName());
        // Point the audio at the new file; setUI does the same and also fires a change unless
        // batching.
        audio.setFile(laf.getAudio());
        setUI(laf);     
    }    
    
    @Override
    public void serialize(SubnodeConfiguration ini)
    {
        // save the test
        String section = getName();
        // The test is written with toString so LimitTest.convert can read it back. Requires a
        // non-null test and value.
        ini.setProperty(AlarmSettings.ini(section, NODE_TEST), getLimitTest().toString());

        // save the value
        ini.setProperty(AlarmSettings.ini(section, NODE_VALUE), getValue().toString());

        LimitUI ui = getUI();

        // save text
        ini.setProperty(AlarmSettings.ini(section, NODE_TEXT), ui.getText());

        // save foreground color
        ini.setProperty(AlarmSettings.ini(section, NODE_FG_COLOR), GlobalSettings.color2HexString(ui.getForeground()));

        // save background color
        ini.setProperty(AlarmSettings.ini(section, NODE_BG_COLOR), GlobalSettings.color2HexString(ui.getBackground()));

        // save the Font
        ini.setProperty(AlarmSettings.ini(section, NODE_FONT), GlobalSettings.font2String(ui.getFont()));        

        // save the audio file
        ini.setProperty(AlarmSettings.ini(section, NODE_AUDIO_FILE), ui.getAudio());                        
    }    
    
    private LimitUI createLAFFromSection(SubnodeConfiguration ini, String section)
    {
        String text = (String)ini.getProperty(AlarmSettings.ini(section, NODE_TEXT));
        // Parses back the strings serialize writes; a missing or malformed color entry makes
        // Color.decode throw.
        Color bgc = Color.decode((String)ini.getProperty(AlarmSettings.ini(section, NODE_BG_COLOR)));            
        Color fgc = Color.decode((String)ini.getProperty(AlarmSettings.ini(section, NODE_FG_COLOR)));            
        Font font = Font.decode((String)ini.getProperty(AlarmSettings.ini(section, NODE_FONT)));            
        String audio = (String)ini.getProperty(AlarmSettings.ini(section, NODE_AUDIO_FILE));

        LimitUI result = new LimitUI(text, bgc, fgc, font);
        // An absent audio entry is tolerated, unlike the color entries.
        if (audio != null)
        {
            result.setAudio(audio);                
        }

        return(result);        
    }
        
    /**
     * getter priority
     * 
     * @return priority of the {@link Limit}
     */
    public int getPriority()
    {
        return(priority);
    }
    
    /**
     * getter ui
     * 
     * @return the UI of the {@link Limit}
     */
    public LimitUI getUI()
    {
        return(ui);
    }        
    
    /**
     * setter ui
     * 
     * @param ui the UI of the {@link Limit}
     */
    public void setUI(LimitUI ui)
    {
        Objects.requireNonNull(ui, "laf cannot be null");        
        
        final LimitUI oldValue = this.ui;
        
        this.ui = ui;
        // Keeps the audio wrapper on the same file as the UI.
        audio.setFile(ui.getAudio());
        
        if (!isBatching())
        {
            changed();
        }
    }    
    
    @Override
    public LimitUI get()
    {
        return(getUI());
    }
    
    @Override
    public void accept(LimitUI ui)
    {
        setUI(ui);
    }
    
    /**
     * getter latch
     * 
     * @return latch
     */
    public Latch getLatch()
    {
        // A null set through setLatch reads back as VoidLatch, so callers never get null.
        return(latch == null ? VoidLatch : latch);
    }
    
    /**
     * setter latch
     * 
     * @param latch latch to change into
     */
    public void setLatch(Latch latch)
    {
        final Latch oldValue = this.latch;
        
        this.latch = latch;
        
        if (!isBatching())
        {
            changed();
        }
    }
    
    /**
     * getter name
     * 
     * @return name
     */
    @Override
    public String getName()
    {
        return(name);
    }
    
    /**
     * setter name
     * 
     * @param name name
     */
    public void setName(String name)
    {
        final String oldValue = this.name;
        
        this.name = name;
        
        if (!isBatching())
        {
            changed();
        }
    }
    
    /**
     * getter timestamp (assumes latched)
     * 
     * @return a timestamp of the specified {@link TriggerType}
     */
    public Timestamp getTimestamp()
    {
        return(getTimestamp(TriggerType.Latched));
    }
    
    /**
     * getter timestamp
     * 
     * @param type a valid TriggerType
     * @return a timestamp of the specified {@link TriggerType}
     */
    public Timestamp getTimestamp(TriggerType type)
    {
        Timestamp result;
        
        switch (type)
        {
            case Latched:
                // Until the first state change the time is null and Empty is returned.
                result =  latchableTime == null ? Empty : latchableTime;
                break;
                
            // Any type other than Latched reads the live side.
            default:
                result = liveTime == null ? Empty : liveTime;
                break;
        }
        return(result);
    }
    
    /**
     * getter trigger value (assumes latched)
     * 
     * @return the {@link Limit}'s trigger value
     */
    public Type getTriggerValue()
    {
        return(getTriggerValue(TriggerType.Latched));
    }
    
    /**
     * getter trigger value
     * 
     * @param type a valid TriggerType
     * @return the {@link Limit}'s trigger value
     */
    public Type getTriggerValue(TriggerType type)
    {
        return(type == TriggerType.Latched ? latchableTrigger : liveTrigger);
    }
    
    /**
     * getter is triggered (assumes latched)
     * 
     * @return if the {@link Limit} is triggered
     */
    public boolean isTriggered()
    {
        return(isTriggered(TriggerType.Latched));
    }
    
    /**
     * getter is triggered
     * 
     * @param type a valid TriggerType
     * @return if the {@link Limit} is triggered
     */
    public boolean isTriggered(TriggerType type)
    {
        return(type == TriggerType.Latched ? latchableTriggerState : liveTriggerState);
    }
    
    /**
     * setter value
     * 
     * @param value the value to use for comparison
     * @throws IllegalArgumentException if the value is not of a supported type
     */
    public void setValue(Type value)
        throws IllegalArgumentException
    {
        // Runs before the assignment, so a rejected value leaves the limit unchanged and fires no
        // event.
        typeCheck(value);        
        
        final Type oldValue = this.value;
        
        this.value = value;
        
        if (!isBatching())
        {
            changed();
        }
    }
    
    /**
     * getter type
     * 
     * @return the type that this {@link Limit} uses
     */
    public Class<Type> getType()
    {
        return(valueType);
    }
    
    /**
     * getter value
     * 
     * @return the {@link Limit}'s value
     */
    public Type getValue()
    {
        return(value);
    }
    
    /**
     * getter condition
     * 
     * @return the limit's condition
     */
    public LimitTest getLimitTest()
    {
        return(limitTest);
    }
    
    /**
     * setter condition
     * 
     * @param limitTest a valid limit test for the {@link Limit}
     */
    public void setLimitTest(LimitTest limitTest)
    {
        Objects.requireNonNull(limitTest, "condition cannot be null");
        
        final LimitTest oldValue = this.limitTest;
        
        this.limitTest = limitTest;        
        
        if (!isBatching())
        {
            changed();
        }
    }              

    /**
     * evaluate the {@link Limit}
     * 
     * @param eval to evaluate
     * @param time time of the sample
     */
    public void evaluate(Type eval, Timestamp time)
    {
        boolean changed = false, outcome = false;

        // unknown tests are treated as met
        switch (getLimitTest())
        {
           case Change: // has anything changed?
               // The first non-null sample after construction always counts as a change, since
               // evaluated starts as null.
               outcome = changed = !Objects.equals(evaluated, eval);
               break;
               
           case Less: // is the eval less?
               // Goes through LimitTest.compare, which orders null before any value, e.g. a null
               // sample is Less than 10.
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) < 0;
               break;
               
           case Greater: // is the eval greater?
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) > 0;
               break;
               
           case LessOrEqual: // is the eval less or equal?
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) <= 0;
               break;
               
           case GreaterOrEqual: // is the eval greater or equal?
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) >= 0;
               break;
               
           case Equal: // does the eval match the state?
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) == 0;
               break;
               
           case NotEqual: // does the eval not match the state?
               outcome = Objects.compare(eval, getValue(), LimitTest::compare) != 0;
               break;
               
           default:
               outcome = true;
               changed = true;
               break;
        }
        
        // Must be updated after the switch, because Change reads the previous sample above.
        evaluated = eval;   
        // For Change, changed and outcome are equal; the default branch sets both true.
        boolean isLatch = getLatch().isLatchingTriggers(), trigger = changed || outcome;
                
        // liveTrigger follows every sample while the state holds, but liveTime moves only when the
        // state flips. E.g. samples 12, 15, 8 at t1, t2, t3 against Greater 10: trigger value 12,
        // 15, then null; time t1, t1, then t3.
        liveTrigger = trigger ? evaluated : null;
        if (liveTriggerState ^ trigger)
        {
            liveTime = time;
            liveTriggerState = trigger;
            liveTrigger = liveTriggerState ? evaluated : null;
        }
               
        // handle latchable limit
        if (isLatch)
        {
            // Once set, the latched state, value and time stay on the first triggering sample
            // until reset(), whatever later samples do; with the samples above they stay at 12 and
            // t1.
            if (!latchableTriggerState)
            {
                if (trigger)
                {
                    latchableTriggerState = true;
                    latchableTrigger = evaluated;
                    latchableTime = time;
                }                    
            }
        }
        else
        {
            // Without latching the latched side mirrors the live side sample by sample.
            latchableTrigger = trigger ? evaluated : null;
            if (latchableTriggerState ^ trigger)
            {    
                latchableTime = time;
                latchableTriggerState = trigger;
                latchableTrigger = latchableTriggerState ? evaluated : null;
            }
        }
    }
    
    /**
     * getter last evaluated
     * 
     * @return the {@link Limit}'s last evaluated term
     */
    public Type getLastEvaluated()
    {
        return(evaluated);
    }
    
    /**
     * reset the {@link Limit}
     */
    public void reset()
    {
        // Stops the audio and clears only the latched state; the live state is untouched and
        // latchableTime keeps the old time until the next trigger replaces it.
        mute();
        
        if (latchableTriggerState)
        {
            latchableTriggerState = false;
            latchableTrigger = null;
        }                
    }
    
    /**
     * is an audio file selected
     * 
     * @return if an audio file is selected 
     */
    public boolean isAudioSelected()
    {
        // A blank audio name counts as no audio selected.
        return(!ComponentUtils.isBlank(getUI().getAudio()));
    }
    
    /**
     * mute the {@link Limit}
     */
    public void mute()
    {
        audio.stop();
    }
    
    /**
     * getter audio
     * 
     * @return the AudioWrapper
     */
    public AudioWrapper getAudio()
    {
        return(audio);
    }

    @Override
    public String toString()
    {
        // E.g. name Temp, test Greater and value 10 give Temp(>10).
        return(getName() + '(' + getLimitTest() + getValue() + ')');
    }        

    /**
     * a comparator that sorts the limits by evaluation time
     */
    public static class TimestampComparator implements Comparator<Limit>
    {            

        @Override
        public int compare(Limit l1, Limit l2)
        {
            // Orders by latched timestamp, smaller value first; limits without one get Empty
            // rather than null.
            Timestamp time1 = l1.getTimestamp();            
            Timestamp time2 = l2.getTimestamp();
            
            return(Long.compare(time1.getValue(), time2.getValue()));
        }        
    }        
    
    @Override
    public JsonObject getJsonValue()
    {
        // String.valueOf turns a null value into the text null instead of failing.
        return(JsonUtils.createObjectBuilder()
                .add("value", String.valueOf(getValue()))
                .add("test", getLimitTest())
                .add("latch", getLatch().isLatchingTriggers())
                .add("ui", getUI().getJsonValue())
                .build());
    }   
    
    /**
     * ensure the {@link Limit} is of a valid type
     * 
     * @param value an object to determine if it's a valid arg for this {@link Limit}
     * @throws IllegalArgumentException if the type is not compatible to the {@link Limit}
     */
    protected void typeCheck(Object value)
        throws IllegalArgumentException
    {
        // null passes the check, as do Number, String and ByteData values.
        if (!(value == null || Number.class.isAssignableFrom(value.getClass()) || 
              String.class.isAssignableFrom(value.getClass()) || 
              ByteData.class.isAssignableFrom(value.getClass())))              
        {                
            throw(new IllegalArgumentException("illegal value type [" + value.getClass() + 
                                               "], legitimate types: " + Arrays.toString(new Class<?>[]{Number.class, 
                                                                                                        String.class,
                                                                                                        ByteData.class})));
        }        
    }
    
    /**
     * creates a default {@link Comparable} object for {@link Limit} of type T
     * 
     * @param <T> type of default object
     * @param clazz class of {@link Comparable}
     * @param defaultValue the default numberic value
     * @return return a default T object
     */
    protected static <T extends Comparable> T create(Class<T> clazz, Number defaultValue)
    {
        T result;
        
        try
        {
            if (Number.class.isAssignableFrom(clazz))
            {                
                // Builds the number from the decimal text of defaultValue through a String
                // constructor, e.g. Double with 5 gives 5.0; a type without one, or Integer with
                // 2.5, ends in IllegalArgumentException.
                result = clazz.getConstructor(String.class).newInstance(defaultValue.toString());
            }
            else if (String.class.isAssignableFrom(clazz))
            {
                result = (T)"";
            }
            else // Object.class.isAssignableFrom(clazz)
            {
                // Any other class gets the shared empty ByteData and ignores defaultValue; the
                // unchecked cast means a mismatched class only fails where the result is used.
                result = (T)ByteData.EMPTY_DATA;
            }
        }
        catch (Exception ex)                
        {                                                            
            throw(new IllegalArgumentException(ex));
        }
        
        return(result);
    }
    
    // exposes setChanged publicly
    protected static class Delegate extends Observable
    {
        @Override public synchronized void setChanged()
        {
            super.setChanged();
        }        
    }    
    
    // comparable wrapper around binary data
    public static class ByteData implements Comparable<ByteData>
    {
        public final static byte[] EMPTY = new byte[0];
        
        final byte[] bytes;
        
        public ByteData(byte[] bytes)
        {
            // The array is kept as given, not copied.
            this.bytes = bytes;
        }
        
        @Override
        public int compareTo(ByteData b)
        {
            // Any difference yields -1 in both directions, so for byte data Less and LessOrEqual
            // hold whenever the bytes differ and Greater never holds.
            return(Arrays.equals(bytes, b.bytes) ? 0 : -1);
        }        
        
        public @Override String toString()
        {            
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
            {
                // The mask keeps each byte in 0..255, and the padding gives two hex digits per
                // byte since sb always holds whole bytes; e.g. {0x0A, 0xFF} gives 0AFF.
                String bStr = Integer.toHexString(b & 0xFF).toUpperCase();                
                while (((sb.length() + bStr.length()) % 2) != 0)
                {
                    sb.append('0');
                }
                
                sb.append(bStr);
            }
            
            return(sb.toString());
        }               
        
        /**
         * Must stay below EMPTY: static fields initialize in textual order, so placed earlier this
         * would wrap null.
         */
        public final static ByteData EMPTY_DATA = new ByteData(ByteData.EMPTY);        
    }     

    /**
     * define a latch for limit objects 
     */
    public static interface Latch
    {
        /**
         * do latching triggers occur
         * 
         * @return true/false
         */
        boolean isLatchingTriggers();
    }         
}
