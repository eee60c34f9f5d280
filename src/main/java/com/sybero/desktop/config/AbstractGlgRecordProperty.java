/*
 * Exposes values held in GLG records as typed, observable configuration properties, with concrete
 * kinds for boolean, integer, double, string, color and point values. The generic base reads
 * through the abstract readRecordValue and writes through setRecordValue: get() re-reads into a
 * cached value, while setPropertyValue validates, writes to the record, caches and notifies
 * observers. A RecordObserver attached to the record turns record events into reloads and
 * notifications for the whole property family, and rebuilds publication tooltips through a shared
 * Swing scheduler. A point property lazily exposes X, Y, Z and End of Record component properties
 * that write back through the point and share applicability with the same-named components of
 * sibling points.
 */
package com.sybero.desktop.config;

import com.genlogic.GlgObject;
import com.sybero.config2.properties.BooleanPropertyInfo;
import com.sybero.config2.properties.DoublePropertyInfo;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.StringPropertyInfo;
import com.sybero.desktop.glg.AbstractSwingScheduler;
import com.sybero.desktop.glg.DataType;
import com.sybero.desktop.glg.GeoPoint;
import com.sybero.desktop.glg.GlgRecord;
import com.sybero.desktop.glg.Tag;
import com.sybero.desktop.glg.widgets.SiblingLookup;
import com.sybero.desktop.logging.LevelInfo;
import com.sybero.desktop.naps.PublicationState;
import com.sybero.desktop.naps.PublicationUpdateListener;
import com.sybero.desktop.util.DesktopUtils;
import com.sybero.desktop.util.NaPathUtils;
import com.sybero.util.ComponentUtils;
import com.sybero.util.Disposable;
import com.sybero.util.text.TextUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Generic property over one GlgRecord, or over a path inside it; Type is the value type that
 * concrete subclasses read and write.
 */
public abstract class AbstractGlgRecordProperty<Type> extends PropertyEx<Type> implements GlgPropertyInfo<Type> {
   //<editor-fold defaultstate="collapsed" desc="AbstractGlgRecordProperty impl">
   private static final String HINT_READ_THROUGH = "hintReadThrough";
   /**
    * Hint key under which napsStateListeners is published, so RecordObserver, which holds only a
    * GlgPropertyInfo, can reach the list in stateChanged.
    */
   private static final String NAPS_STATE_EVENT_LISTENER_LIST = "napsStateEventListenerList";
   /**
    * Value path inside the record; null or empty means the record itself supplies the value.
    */
   private final String path;
   private final String resourcePath;
   /**
    * Empty when no record was given; with a non-empty path it holds a GlgRecordValue view of that
    * path rather than the record itself.
    */
   private final Optional<GlgRecord> record;
   /**
    * True exactly when a record was passed in; dispose relies on it before calling record.get().
    */
   private final boolean tangible;
   /**
    * With a record, hashing defers to the record, so properties over the same record hash alike,
    * matching equals, which also compares records.
    */
   private final Supplier<Integer> hashCode;
   /**
    * Listeners for publication state changes; stateChanged in RecordObserver reads this list
    * through the hint and notifies each entry.
    */
   private final List<PropertyPublicationStateListener> napsStateListeners = new LinkedList<>();
   /**
    * Bridges record events to this property; null when there is no record.
    */
   protected final RecordObserver recordObserver;
   /**
    * One instance is shared by reload, value, setApplicableImpl and sendNotification, so whatever
    * re-entry tracking execute performs spans all four fan-outs.
    */
   private final DesktopUtils.CyclePreventer once = new DesktopUtils.CyclePreventer();
   /**
    * Last value read or set; while it is null, reloadImpl reads the record even when read-through
    * is off.
    */
   private Type value = null;
   /**
    * Class of the first non-null value read, unless setType fixed it earlier; getType reloads to
    * fill it.
    */
   private Class valueType = null;

   /**
    * Takes name, value path and record from another property description, so the new property
    * works on the same record.
    */
   public AbstractGlgRecordProperty(GlgPropertyInfo info) {
      this(info.getName(), info.getValuePath(), info.getRecord());
   }

   /**
    * Uses the record's default name and no value path, so the record itself supplies the value.
    */
   public AbstractGlgRecordProperty(GlgRecord record) {
      this(GlgRecord.getDefaultName(record), null, record);
   }

   public AbstractGlgRecordProperty(String name, GlgRecord record) {
      this(name, null, record);
   }

   /**
    * Main constructor that every other constructor delegates to; with a record it wires observers,
    * the tooltip and the enabled state, and without one the property only answers defaults.
    */
   public AbstractGlgRecordProperty(String name, String path, GlgRecord record) {
      super(name);
      // An empty path is treated like null, so the property reads the whole record rather than a
      // path inside it.
      if (path == null || path.isEmpty()) {
         this.record = Optional.ofNullable(record);
      } else {
         this.record = Optional.ofNullable(record == null ? null : new GlgRecord.GlgRecordValue(path, record));
      }
      // The live list is stored, not a copy, so later add and remove calls are visible through the
      // hint.
      setHint(NAPS_STATE_EVENT_LISTENER_LIST, napsStateListeners, true);
      setHint("hintGlgPropertyType", true, true);
      this.path = path;
      tangible = record != null;
      recordObserver = record == null ? null : new RecordObserver(this);
      resourcePath = record == null ? "" : record.getResourcePath();
      // Without a record the identity-based hash from the superclass is used.
      hashCode = record == null ? super::hashCode : record::hashCode;
      this.record.ifPresent(r -> {
         // The applicability hint is read before any observer is attached, so this choice decides
         // whether the property follows the record at all.
         Boolean applicable = (Boolean)this.record.get().getValue("hintApplicable");
         // Lets the record ask this property for its value type; calling getType may trigger a
         // reload the first time.
         r.setHint("valueTypeSupplier", (Supplier<Class>)this::getType, true);
         //a missing applicable value counts as applicable
         if (applicable == null || applicable) {
            // Registered for both plain record notifications and publication state changes, which
            // arrive at update and stateChanged respectively.
            r.addObserver(recordObserver);
            r.addPublicationStateListener(recordObserver);
            // The tooltip is built later on the event dispatch thread, because it reads
            // publication state and display values that may not be ready inside the constructor.
            SwingUtilities.invokeLater(recordObserver::buildTooltip);
            setHint("hintDisplayName", NaPathUtils.dir(name), true);
            setDefaultSupported(false);
            //this observer watches the Xform and adjusts this property's
            //enabled status...
            final GlgObject geo = r.queryResource(() -> "Xform");
            // Presence of an Xform resource disables the property at once; XformObserver then
            // re-evaluates on each property event using the Xform's Name resource.
            if (geo != null) {
               setEnabled(false, false);
            }
            addObserver(new XformObserver(this));
         } else {
            // A non-applicable record gets no observers, so this property does not follow later
            // record changes.
            setApplicable(false);
         }
      });
   }

   @Override
   public synchronized void addObserver(Observer o) {
      super.addObserver(o);
   }

   @Override
   public synchronized void deleteObserver(Observer o) {
      super.deleteObserver(o);
   }

   /**
    * Publication update listeners live on the record; without a record the call does nothing.
    */
   public void addPublicationUpdateListener(PublicationUpdateListener l) {
      this.getRecordHolder().ifPresent(r -> r.addPublicationUpdateListener(l));
   }

   public void removePublicationUpdateListener(PublicationUpdateListener l) {
      this.getRecordHolder().ifPresent(r -> r.removePublicationUpdateListener(l));
   }

   /**
    * Calls after disposal are ignored, and a property may not register itself as its own listener.
    */
   @Override
   public void addPublicationStateListener(
      final PropertyPublicationStateListener listener) {
      if (!isDisposed()) {
         if (this == listener) {
            throw new IllegalArgumentException("can't listen to self");
         }
         napsStateListeners.add(listener);
      }
   }

   @Override
   public void removePublicationStateListener(
      final PropertyPublicationStateListener listener) {
      napsStateListeners.remove(listener);
   }

   /**
    * Reads the hint each time; an unset hint counts as read-through.
    */
   public boolean isReadThrough() {
      Boolean val = (Boolean)getValue(HINT_READ_THROUGH);
      if (val != null) {
         return val;
      }
      val = true;
      return val;
   }

   public void setReadThrough(boolean readThrough) {
      setValue(HINT_READ_THROUGH, readThrough);
   }

   /**
    * Stores the hint first, then mirrors a changed hintApplicable onto the record; the old value
    * is read before super.setValue so an unchanged value is not written back again.
    */
   @Override
   public void setValue(String tag,
                        Object newValue,
                        boolean flag) {
      Object oldValue = getValue(tag);
      super.setValue(tag, newValue, flag);
      // For example, setting hintApplicable from true to false on a property with a record also
      // writes false to the record, while setting true when it is already true writes nothing
      // there.
      if (tangible && "hintApplicable".equals(tag)) {
         if (!Objects.equals(oldValue, newValue)) {
            record.get().setValue(tag, newValue, flag);
         }
      }
   }

   @Override
   @Deprecated
   public final void delete() {
      //intentionally does nothing
   }

   /**
    * Re-reads the record and, when notify is set, tells this property's observers and then each
    * sibling's observers with propertyReload.
    */
   @Override
   public void reload(boolean notify) {
      once.execute(t -> {
         reloadImpl();
         if (notify) {
            sendNotification("propertyReload");
            reloadNotifySiblings("propertyReload");
         }
      });
   }

   /**
    * Same reload as reload(boolean), but observers receive propertyValue; that notification also
    * makes sendNotification start its own sibling fan-out inside this execute.
    */
   @Override
   public void value(boolean notify) {
      once.execute(t -> {
         reloadImpl();
         if (notify) {
            sendNotification("propertyValue");
            reloadNotifySiblings("propertyValue");
         }
      });
   }

   /**
    * The exclusive-or acts only on a real change: asking for true while already applicable does
    * nothing.
    */
   @Override
   public void setApplicable(boolean propertyApplicable,
                             boolean updateUI) {
      if (propertyApplicable ^ isApplicable()) {
         setApplicableImpl(propertyApplicable, updateUI);
      }
   }

   /**
    * N.B. Pay attention to notice in {@link #setPropertyApplicable(boolean, boolean)}
    * before overriding this method.
    */
   protected void setApplicableImpl(
      final boolean propertyApplicable,
      final boolean updateUI) {
      // Order is this property first, then the record without a UI update, then every other family
      // member with the caller's updateUI flag.
      if (!isDisposed()) {
         setPropertyApplicable(propertyApplicable, updateUI);
         record.ifPresent(r -> r.setApplicable(propertyApplicable, false));
         once.execute(t -> {
            PropertySupport.applyToFamily(this, p -> {
               if (p != this) {
                  p.setApplicable(propertyApplicable, updateUI);
               }
            });
         });
      }
   }

   /**
    * Adds an additional check for disposal state before deferring to
    * super.
    */
   protected final void setPropertyApplicable(
      final boolean propertyApplicable,
      final boolean updateUI) {
      if (!isDisposed()) {
         super.setApplicable(propertyApplicable, updateUI);
      }
   }

   @Override
   public DesktopUtils.SafeCloseable suspend() {
      setValue("quietSet", true);
      return this;
   }

   @Override
   public void close() {
      setValue("quietSet", false);
   }

   @Override
   public void dispose() {
      if (tangible) {
         record.get().deleteObserver(recordObserver);
      }
      sendNotification("disposed");
      super.dispose();
      napsStateListeners.clear();
      if (tangible) {
         recordObserver.dispose();
         record.get().dispose();
      }
   }

   @Override
   public Type get() {
      reloadImpl();
      return value;
   }

   @Override
   public String getResourcePath() {
      return resourcePath;
   }

   @Override
   public String getValuePath() {
      return path;
   }

   @Override
   public GlgRecord getRecord() {
      return record.isPresent() ? record.get() : null;
   }

   protected Optional<GlgRecord> getRecordHolder() {
      return record;
   }

   /**
    * Falls back to defaultValue only when the stored value is null, so a stored false or empty
    * string is returned as it is.
    */
   public Object getValue(String key, Object defaultValue) {
      Object val = super.getValue(key);
      return val == null ? defaultValue : val;
   }

   @Override
   public boolean equals(Object obj) {
      boolean result = super.equals(obj);
      if (result && obj instanceof GlgPropertyInfo) {
         GlgPropertyInfo other = (GlgPropertyInfo)obj;
         return Objects.equals(getRecord(), other.getRecord());
      }
      return result;
   }

   @Override
   public int hashCode() {
      return hashCode.get();
   }

   @Override
   public void sendNotification(Object arg) {
      sendNotificationImpl(arg);
      if ("propertyValue".equals(arg)) {
         once.execute(token -> reloadNotifySiblings(arg));
      }
   }

   /**
    * Notifies this property's observers without notifying its siblings.
    */
   protected final void sendNotificationImpl(Object arg) {
      super.sendNotification(arg);
   }

   protected void reloadNotifySiblings(Object hint) {
      // Siblings are notified through sendNotificationImpl, not sendNotification, so a sibling
      // does not start a second fan-out; an exception from one sibling is dropped and the loop
      // goes on to the next.
      PropertySupport.applyToFamily(this, p -> {
         if (p != this) {
            try {
               ((AbstractGlgRecordProperty)p).reloadImpl();
               ((AbstractGlgRecordProperty)p).sendNotificationImpl(hint);
            } catch (Exception e) {
            }
         }
      });
   }

   @Override
   public String toString() {
      return String.valueOf(get());
   }

   /**
    * The field at index of a comma-separated source, empty fields included; def when the source
    * is null or has fewer fields. For example, ("a,,b", 1, "x") gives "" and ("a", 2, "x") gives "x".
    */
   public static String get(String source, int index, String def) {
      // The -1 limit keeps trailing empty fields, so "a,b," yields three fields.
      final String[] fields = (source == null) ? new String[0] : source.split(",", -1);
      return index < fields.length ? fields[index] : def;
   }

   /**
    * Replaces the field at index of a delimiter-separated source with value, first adding fill
    * fields while the source has too few. For example, (",,,", "p", ",", 1, "") gives ",p,,".
    */
   public static String insert(String source, String value, String delimiter, int index, String fill) {
      // The delimiter is quoted, so characters such as "." or "|" are matched literally. Another
      // example: ("a", "p", ",", 2, "") pads to [a, "", ""], sets index 2 and gives "a,,p".
      final List<String> fields = new ArrayList<>(Arrays.asList((source == null) ? new String[0] : source.split(java.util.regex.Pattern.quote(delimiter), -1)));
      while (fields.size() <= index) {
         fields.add(fill);
      }
      fields.set(index, value);
      return String.join(delimiter, fields);
   }

   @Override
   public void setDataTagInfo(Tag.TagInfo info) {
      GlgRecord r = getRecord();
      if (r != null) {
         Tag tag = r.getDataTag();
         tag.setFields(info);
         sendNotification("propertyValue");
      }
   }

   @Override
   public boolean isPublicProperty(){
      Boolean val = record.isPresent() ? (Boolean)record.get()
         .getValue("publicProperty") : null;
      return val == null ? false : val;
   }

   @Override
   public boolean isResource(){
      Boolean val = record.isPresent() ? (Boolean)record.get()
         .getValue("resourceProperty") : null;
      return val == null ? false : val;
   }

   /**
    * Implementations must return the current live value for the property.
    */
   abstract protected Type readRecordValue();

   /**
    * Implementations are <b>REQUIRED</b> to implement this method such that
    * calling {@link #reloadImpl()} followed by a call to {@link #get()}
    * immediately after this method returns, will return the value newly
    * set by this method.
    */
   abstract protected void setRecordValue(Type value);

   /**
    * Reads when nothing is cached or read-through is on; the value type is captured once, from the
    * first non-null value read.
    */
   protected void reloadImpl() {
      if (value == null || isReadThrough()) {
         value = readRecordValue();
         if (valueType == null && value != null) {
            valueType = value.getClass();
         }
      }
   }

   /**
    * Validation runs before the record is written, so a rejected value never reaches the record;
    * the cache is updated only after setRecordValue returns.
    */
   protected void setPropertyValue(Type value) throws Disposable.ObjectDisposedException,
                                                      Property.PropertyIOException {
      validatePropertyValue(value);
      setRecordValue(value);
      this.value = value;
      // An unset quietSet counts as false, so observers get propertyValue unless suspend is
      // active.
      Boolean quiet = (Boolean)getValue("quietSet");
      quiet = quiet != null && quiet;
      sendNotification(quiet ? "propertyReload" : "propertyValue");
   }

   @Override
   public boolean isAttribue() {
      return record.isPresent() ? record.get().isAttribue() : false;
   }

   @Override
   public GlgObject getAttribute() {
      return record.isPresent() ? record.get().getAttribute() : null;
   }

   @Override
   public boolean isConstrainSupported() {
      return record.isPresent() ? record.get().isConstrainSupported() : false;
   }

   @Override
   public PublicationState getPublicationState() {
      return record.isPresent() ? record.get().getPublicationState()
         : PublicationState.Unsupported;
   }

   @Override
   public PublicationState getPublicationState(String publicationName) {
      return record.isPresent() ? record.get().getPublicationState(publicationName)
         : PublicationState.Unsupported;
   }

   @Override
   public boolean isPublicationSupported() {
      return record.isPresent() ? record.get().isPublicationSupported() : false;
   }

   @Override
   public boolean isPublicationLive() {
      return record.isPresent() ? record.get().isPublicationLive() : false;
   }

   @Override
   public boolean isPublicationLive(String publicationName) {
      return record.isPresent() ? record.get().isPublicationLive(publicationName) : false;
   }

   @Override
   public boolean isPublicationConnected() {
      return record.isPresent() ? record.get().isPublicationConnected() : false;
   }

   @Override
   public boolean isPublicationConnected(String publicationName) {
      return record.isPresent() ? record.get().isPublicationConnected(publicationName) : false;
   }

   @Override
   public boolean isPublicationConfigured() {
      return record.isPresent() ? record.get().isPublicationConfigured() : false;
   }

   @Override
   public boolean isPublicationConfigured(String publicationName) {
      return record.isPresent() ? record.get().isPublicationConfigured(publicationName) : false;
   }

   @Override
   public String getPublicationName() {
      return record.isPresent() ? record.get().getPublicationName() : "";
   }

   @Override
   public Collection<String> getPublicationNames() {
      return record.isPresent() ? record.get().getPublicationNames() : Collections.emptyList();
   }

   @Override
   public DataType getDataType() {
      return record.isPresent() ? record.get().getDataType() : DataType.Indeterminate;
   }
   //</editor-fold>

   @Override
   public Class getType() {
      if (valueType == null) {
         //the type is taken from the first value read
         reload(false);
      }
      return valueType;
   }

   /**
    * Lets subclasses fix the type without reading a value, as GlgGProperty does with GeoPoint.
    */
   protected void setType(Class type) {
      valueType = type;
   }

   @Override
   public Collection<GlgPropertyInfo> getSiblings() {
      final Collection<GlgPropertyInfo> result;
      SiblingLookup lookup = (SiblingLookup)getValue("siblingLookup");
      if (lookup == null && record.isPresent()) {
         GlgRecord r = record.get();
         lookup = (SiblingLookup)r.getValue("siblingLookup");
         if (lookup != null) {
            result = lookup.findAll(r);
         } else {
            result = Collections.<GlgPropertyInfo>emptyList();
         }
      } else if (lookup != null && record.isPresent()) {
         result = lookup.findAll(this.record.get());
      } else {
         result = Collections.<GlgPropertyInfo>emptyList();
      }

      return result;
   }

   //<editor-fold defaultstate="collapsed" desc="concrete types">
   public static class GlgBooleanProperty extends AbstractGlgRecordProperty<Boolean>
      implements BooleanPropertyInfo {

      /**
       * Shared parser used by every boolean property to turn record text into a Boolean.
       */
      public static final TextUtils.BooleanFormat format = new TextUtils.BooleanFormat();

      public GlgBooleanProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgBooleanProperty(GlgRecord record) {
         super(record);
      }

      public GlgBooleanProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgBooleanProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected Boolean readRecordValue() {
         final GlgRecord record = getRecord();
         String value = record == null ? Boolean.TRUE.toString()
            : record.getText(getValuePath()).trim();
         try {
            value = Integer.valueOf(Double.valueOf(ComponentUtils.NumberUtils.parseDouble(value))
               .intValue()).toString();
         } catch (Exception e) {
         }
         return format.parse(value);
      }

      @Override
      protected void setRecordValue(Boolean value) {
         // Booleans are written as 1 or 0, the numeric form that readRecordValue reads back.
         getRecordHolder().ifPresent(r -> {
            r.setValue(getValuePath(), value ? 1 : 0);
         });
      }

      @Override
      public void set(Boolean value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }

      public boolean getBooleanValue() {
         return get();
      }

      public void setBooleanValue(boolean value) throws Property.PropertyIOException {
         set(value);
      }
   }

   /**
    * Shared write path for numeric properties; subclasses decide how the record value is read and
    * narrowed.
    */
   abstract public static class GlgNumericProperty extends AbstractGlgRecordProperty<Number> {

      public GlgNumericProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgNumericProperty(GlgRecord record) {
         super(record);
      }

      public GlgNumericProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgNumericProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected void setRecordValue(Number value) {
         getRecordHolder().ifPresent(r -> {
            // The Number is handed to the record as given, so an Integer and a Double may be
            // stored differently.
            r.setValue(getValuePath(), value);
         });
      }

      @Override
      public void set(Number value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }
   }

   public static class GlgIntegerProperty extends GlgNumericProperty
      implements IntegerPropertyInfo {

      public GlgIntegerProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgIntegerProperty(GlgRecord record) {
         super(record);
      }

      public GlgIntegerProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgIntegerProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected Integer readRecordValue() {
         final GlgRecord record = getRecord();
         return record == null ? 0 : record.intValue(getValuePath()).intValue();
      }

      @Override
      public Integer get() {
         return super.get().intValue();
      }

      @Override
      public int getIntegerValue() {
         return get();
      }

      @Override
      public void setIntegerValue(int i) throws Property.PropertyIOException {
         set(i);
      }
   }

   public static class GlgDoubleProperty extends GlgNumericProperty
      implements DoublePropertyInfo {

      public GlgDoubleProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgDoubleProperty(GlgRecord record) {
         super(record);
      }

      public GlgDoubleProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgDoubleProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected Double readRecordValue() {
         // Without a record the value is 0.0; otherwise the record's numeric value at the path as
         // a double.
         final GlgRecord record = getRecord();
         return record == null ? 0D : record.doubleValue(getValuePath()).doubleValue();
      }

      @Override
      public Double get() {
         return super.get().doubleValue();
      }

      @Override
      public double getDoubleValue() {
         return get();
      }

      @Override
      public void setDoubleValue(double d) throws Property.PropertyIOException {
         set(d);
      }
   }

   public static class GlgStringProperty extends AbstractGlgRecordProperty<String>
      implements StringPropertyInfo {

      public GlgStringProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgStringProperty(GlgRecord record) {
         super(record);
      }

      public GlgStringProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgStringProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected String readRecordValue() {
         // Without a record the value is an empty string.
         final GlgRecord record = getRecord();
         return record == null ? "" : record.getText(getValuePath());
      }

      @Override
      protected void setRecordValue(String value) {
         getRecordHolder().ifPresent(r -> {
            r.setValue(getValuePath(), value);
         });
      }

      @Override
      public void set(String value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }

      public String getValue() {
         return get();
      }

      public void setValue(String value) throws Property.PropertyIOException {
         set(value);
      }
   }

   /**
    * Color property stored in the record as a point through GeoPoint.ColorPoint.
    */
   public static class GlgColorProperty extends AbstractGlgRecordProperty<Color> {

      public GlgColorProperty(GlgPropertyInfo record) {
         super(record);
      }

      public GlgColorProperty(GlgRecord record) {
         super(record);
      }

      public GlgColorProperty(String name, GlgRecord record) {
         super(name, record);
      }

      public GlgColorProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
      }

      @Override
      protected Color readRecordValue() {
         final GlgRecord record = getRecord();
         final GeoPoint point = record == null ? null : record.getPoint(getValuePath());
         return point == null ? Color.white : GeoPoint.ColorPoint.toColor(point);
      }

      @Override
      protected void setRecordValue(Color value) {
         // Colors are written as a ColorPoint, the form readRecordValue turns back into a Color.
         getRecordHolder().ifPresent(r -> {
            r.setValue(getValuePath(), new GeoPoint.ColorPoint(value));
         });
      }

      @Override
      public void set(Color value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }
   }

   /*
    * A point property whose components are exposed as separate properties.
    */
   public static interface GlgGPropertyInfo extends GlgPropertyInfo<GeoPoint> {
      public AbstractGlgRecordProperty<Double> getX();

      public AbstractGlgRecordProperty<Double> getY();

      public AbstractGlgRecordProperty<Double> getZ();

      public AbstractGlgRecordProperty<Double> getEor();

      public Collection<AbstractGlgRecordProperty<Double>> getComponents();
   }

   /**
    * Point property whose X, Y, Z and End of Record parts are separate component properties,
    * created on first request and kept in step with the point.
    */
   public static class GlgGProperty extends AbstractGlgRecordProperty<GeoPoint>
      implements GlgGPropertyInfo, Observer {

      /**
       * Distinct from the base class's own cycle preventer; used only to clear the End of Record
       * tag inside setDataTagInfo.
       */
      private final DesktopUtils.CyclePreventer once = new DesktopUtils.CyclePreventer();
      /**
       * True while a component writes back into the point, so the component observer does not push
       * reloads to all components in the middle of that write.
       */
      private boolean childMutating = false;
      /**
       * The four components stay null until a getter or getComponents creates all of them
       * together.
       */
      private GlgGComponentProperty x = null;
      private GlgGComponentProperty y = null;
      private GlgGComponentProperty z = null;
      private GlgGComponentProperty eor = null;

      public GlgGProperty(GlgPropertyInfo record) {
         // The type is fixed up front, so getType does not need to read a point to learn it.
         super(record);
         setType(GeoPoint.class);
         init();
      }

      public GlgGProperty(GlgRecord record) {
         super(record);
         setType(GeoPoint.class);
         init();
      }

      public GlgGProperty(String name, GlgRecord record) {
         super(name, record);
         setType(GeoPoint.class);
         init();
      }

      public GlgGProperty(String name, String path, GlgRecord record) {
         super(name, path, record);
         setType(GeoPoint.class);
         init();
      }

      /**
       * Triggering hints are derived from the current tag, then record observation keeps them up
       * to date when the tag changes.
       */
      private void init() {
         updateTriggering();
         getRecordHolder().ifPresent(r -> {
            r.addObserver(this);
         });
      }

      @Override
      public void update(Observable o, Object arg) {
         //automatically track tag changes.
         if ("propertyTag".equals(arg)) {
            updateTriggering();
         }
      }

      @Override
      public synchronized AbstractGlgRecordProperty<Double> getX() {
         if (x == null) {
            initComponents();
         }
         return x;
      }

      @Override
      public synchronized AbstractGlgRecordProperty<Double> getY() {
         if (y == null) {
            initComponents();
         }
         return y;
      }

      @Override
      public synchronized AbstractGlgRecordProperty<Double> getZ() {
         if (z == null) {
            initComponents();
         }
         return z;
      }

      @Override
      public synchronized AbstractGlgRecordProperty<Double> getEor() {
         if (eor == null) {
            initComponents();
         }
         return eor;
      }

      @Override
      public synchronized Collection<AbstractGlgRecordProperty<Double>> getComponents() {
         //all four will be non-null by this point...
         if (x == null) {
            initComponents();
         }
         return Arrays.<AbstractGlgRecordProperty<Double>>asList(x, y, z, eor);
      }

      @Override
      protected GeoPoint readRecordValue() {
         final GlgRecord record = this.getRecord();
         return record == null ? GeoPoint.Zero : record.getPoint(getValuePath());
      }

      @Override
      protected void setRecordValue(GeoPoint value) {
         getRecordHolder().ifPresent(r -> {
            r.setValue(getValuePath(), value);
         });
      }

      @Override
      public void set(GeoPoint value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }

      @Override
      public PublicationState getPublicationState() {
         final boolean pubSup = isPublicationSupported();
         final boolean anyDo = atLeastOneChildSupportingPublications(true);
         return anyDo ? super.getPublicationState() : pubSup ? PublicationState.Configured : PublicationState.Unsupported;
      }

      @Override
      public void setDataTagInfo(Tag.TagInfo fields) {
         Tag.TagInfo info = fields;
         if ("Publication".equals(info.getName()) && fields.getSource().isEmpty()) {
            //an empty publication source becomes an empty source for each of
            //the four components.
            info = new Tag.TagInfo(info.getName(), ",,,");
         }
         super.setDataTagInfo(info);
         //end of record consolidation
         if (eor != null && !atLeastOneChildSupportingPublications(false)) {
            once.execute(t -> {
               eor.setDataTagInfo(Tag.TagInfo.Empty);
            });
         }
      }

      /**
       * The fourth source field names the triggering publication: "a,b,c,E" gives trigger "E" and
       * enables it, "a,b,c" yields the default "'literal'" and "a,b,c," yields "", and both of
       * those leave triggering disabled.
       */
      private void updateTriggering() {
         final GlgRecord r = getRecord();
         if (r != null) {
            final String fullSource = r.getDataTag().getSource();
            //the fourth source field names the triggering publication
            final String pubContext = AbstractGlgRecordProperty.get(fullSource,
               3,
               "'literal'");
            GlgRecord.applyToFamily(r, f -> {
               f.setHint("trigger", pubContext);
               f.setHint("triggerEnabled",
                  !"'literal'".equals(pubContext) && !pubContext.isEmpty());
            });
         }
      }

      /**
       * X, Y and Z count only when applicable and publication-capable; End of Record counts only
       * when includeEnd is set, and then only its publication support is checked.
       */
      private synchronized boolean atLeastOneChildSupportingPublications(boolean includeEnd) {
         boolean result = false;
         if (x != null) {
            result |= x.isApplicable() && x.isPublicationSupported();
         }
         if (y != null) {
            result |= y.isApplicable() && y.isPublicationSupported();
         }
         if (z != null) {
            result |= z.isApplicable() && z.isPublicationSupported();
         }
         if (includeEnd && eor != null) {
            result |= eor.isPublicationSupported();
         }
         return result;
      }

      /**
       * Indices 0 to 3 select the coordinate or field each component reads and writes; End of
       * Record is marked as not accepting a literal source.
       */
      private synchronized void initComponents() {
         x = new GlgGComponentProperty(0, "X", this);
         y = new GlgGComponentProperty(1, "Y", this);
         z = new GlgGComponentProperty(2, "Z", this);
         eor = new GlgGComponentProperty(3, "End of Record", this);
         eor.setHint("hintToolTip",
            "<html>"
            + "Special publication whose arrival indicates<br>"
            + "that a record has been processed and other<br>"
            + "publications within the same context may<br>"
            + "now be considered 'latched'.");
         eor.setHint("supportsLiteral", false);

         //Forwards reloads to the components and keeps the applicability of
         //the end of record component updated.
         final Observer observer = (o, arg) -> {
            // Only this point's own notifications are forwarded, and not while a component is
            // writing; End of Record applicability is recomputed on every notification.
            if (this == o && !childMutating) {
               for (AbstractGlgRecordProperty<Double> property : getComponents()) {
                  property.sendNotification("propertyReload");
               }
            }
            final boolean pubSup = atLeastOneChildSupportingPublications(false);
            eor.setApplicable(pubSup);
         };
         addObserver(observer);
         // The first call passes a null observable, so no reload is forwarded; it only sets End of
         // Record's initial applicability.
         observer.update(null, "propertyReload");
      }

      @Override
      public String toString() {
         final StringBuilder result = new StringBuilder(super.toString());
         result.append(", ").append("applicable[").append(isApplicable()).append("]");
         return result.toString();
      }

      /**
       * Closing the returned handle resets the flag to false rather than to its earlier value.
       */
      DesktopUtils.SafeCloseable getChildSuspend() {
         this.childMutating = true;
         return () -> {
            this.childMutating = false;
         };
      }
   }

   /**
    * One part of a GlgGProperty: reads and writes go through the parent point, and the tag source
    * is one field of the parent's comma-separated source.
    */
   public static class GlgGComponentProperty extends AbstractGlgRecordProperty<Double>
      implements DoublePropertyInfo {

      /**
       * Hint key marking a property as a point component.
       */
      static public final String HINT_G_COMPONENT = "hintGComponent";
      /**
       * Hides the base class's resource path; it is derived from the parent's path in the
       * constructor.
       */
      private final String resourcePath;
      private final GlgGProperty delegate;
      private final int indexOfPub;

      /**
       * The empty path makes the base constructor use the parent's record directly, so this
       * component also gets its own RecordObserver and XformObserver on that record.
       */
      public GlgGComponentProperty(int indexOfPub, String name, GlgGProperty delegate) {
         super(name, "", delegate.getRecord());
         setValue(HINT_G_COMPONENT, true);
         this.delegate = delegate;
         this.indexOfPub = indexOfPub;
         final String path = delegate.getResourcePath();
         final String parent = NaPathUtils.dir(path);
         // Each occurrence of the parent's directory text, as NaPathUtils.dir returns it, is
         // replaced by this component's name.
         this.resourcePath = path.replace(parent, name);
         // Set only after the base constructor has run, so a setApplicable call made during
         // construction skips the sibling propagation in setApplicableImpl.
         setValue("instanceInitialized", this);
         // Follows the parent point: an applicability, value or reload notification makes this
         // component re-read and tell its own observers.
         delegate.addObserver((o, arg) -> {
            if (arg != null && String.class.equals(arg.getClass())) {
               switch ((String)arg) {
                  case "hintApplicable":
                  case "propertyValue":
                  case "propertyReload":
                     this.reloadImpl();
                     this.sendNotification("propertyReload");
                     break;
               }
            }
         });
      }

      @Override
      public String getResourcePath() {
         return resourcePath;
      }

      @Override
      protected Double readRecordValue() {
         final Double value;
         final GeoPoint point = getDelegate().get();
         switch (indexOfPub) {
            case 0:
               value = point.getX().doubleValue();
               break;
            case 1:
               value = point.getY().doubleValue();
               break;
            case 2:
               value = point.getZ().doubleValue();
               break;
            default:
               Random random = (Random)getValue(Random.class.getName());
               if (random == null) {
                  random = new Random(System.currentTimeMillis());
                  setValue(Random.class.getName(), random);
               }
               value = random.nextDouble();
               break;
         }
         return value;
      }

      @Override
      protected void setRecordValue(Double value) {
         //child notifications are suspended while the delegate is updated
         try (final DesktopUtils.SafeCloseable token = getDelegate().getChildSuspend()) {
            final GlgGProperty delegate = getDelegate();
            final GeoPoint point = delegate.get();
            final GeoPoint n;
            switch (indexOfPub) {
               case 0:
                  n = point.deriveX(value);
                  break;
               case 1:
                  n = point.deriveY(value);
                  break;
               case 2:
                  n = point.deriveZ(value);
                  break;
               default:
                  n = point;
                  break;
            }
            // When the derived point is the same instance (always for End of Record), the parent
            // is only reloaded with notification instead of being written.
            if (point == n) {
               delegate.reload(true);
            } else {
               try {
                  delegate.set(n);
               } catch (Property.PropertyIOException ioe) {
                  // A write failure on the parent is logged rather than passed to the caller.
                  this.getLogger().log(LevelInfo.DATA.level(Level.SEVERE), ioe.getLocalizedMessage(), ioe);
               }
            }
         }
      }

      @Override
      public void setDataTagInfo(Tag.TagInfo info) {
         final GlgGProperty delegate = getDelegate();
         getRecordHolder().ifPresent(r -> {
            final Tag tag = r.getDataTag();
            String source = tag.getSource();
            String iSource = info.getSource();
            String name = info.getName();
            // An empty name reverts this field to "'literal'", or to "" when literals are
            // unsupported, keeping the existing tag name; e.g. source "p1,p2,p3,e" for X becomes
            // "'literal',p2,p3,e".
            if (name.isEmpty()) {
               final Boolean expected = (Boolean)getHint("supportsLiteral");
               final boolean supportsLiteral = expected == null ? true : expected;
               iSource = supportsLiteral ? "'literal'" : "";
               name = tag.getTagName();
            }
            source = insert(source, iSource, ",", indexOfPub, "");
            delegate.setDataTagInfo(new Tag.TagInfo(name, source));
         });
      }

      public GlgGProperty getDelegate() {
         return delegate;
      }

      @Override
      public void set(Double value) throws Property.PropertyIOException {
         setPropertyValue(value);
      }

      @Override
      public double getDoubleValue() {
         return get().doubleValue();
      }

      @Override
      public void setDoubleValue(double d) throws Property.PropertyIOException {
         set(d);
      }

      @Override
      public String getPublicationName() {
         final Collection<String> names = getDelegate().getPublicationNames();
         final String[] array = names.toArray(new String[names.size()]);
         return array.length > indexOfPub ? array[indexOfPub] : null;
      }

      @Override
      public boolean isPublicationSupported() {
         final Boolean expected = (Boolean)getHint("supportsLiteral");
         final boolean supportsLiteral = expected == null ? true : expected;
         if (supportsLiteral) {
            boolean result = super.isPublicationSupported();
            if (result) {
               result = !"'literal'".equals(getPublicationName());
            }
            return result;
         }
         return true;
      }

      @Override
      public boolean isPublicationConfigured() {
         final String pub = getPublicationName();
         return !ComponentUtils.isBlank(pub) && !"'literal'".equals(pub);
      }

      @Override
      public boolean isPublicationLive() {
         return super.isPublicationLive();
      }

      @Override
      public PublicationState getPublicationState() {
         return isPublicationSupported()
            ? getPublicationState(getPublicationName())
            : PublicationState.Unsupported;
      }

      @Override
      public String toString() {
         final StringBuilder result = new StringBuilder(super.toString());
         result.append(", ").append("applicable[").append(isApplicable()).append("]");
         return result.toString();
      }

      /**
       * N.B. Pay attention to notice in {@link #setPropertyApplicable(boolean, boolean)}
       * before overriding this method.
       */
      @Override
      protected void setApplicableImpl(
         final boolean propertyApplicable,
         final boolean updateUI) {
         setPropertyApplicable(propertyApplicable, updateUI);

         final Object init = getValue("instanceInitialized");
         if (init != null) {
            final AbstractGlgRecordProperty.GlgGProperty other = getDelegate();
            //apply the same applicability to the component of the same name
            //in every sibling point property.
            for (GlgPropertyInfo props : other.getSiblings()) {
               // Siblings whose type is GeoPoint are cast to GlgGProperty to reach their
               // components.
               if (props.getType() == GeoPoint.class) {
                  for (AbstractGlgRecordProperty p : ((GlgGProperty)props).getComponents()) {
                     if (Objects.equals(getName(), p.getName())) {
                        p.setApplicable(propertyApplicable);
                     }
                  }
               }
            }
            // Tells the parent, whose observers then reload the components and recompute End of
            // Record applicability.
            other.sendNotification("hintApplicable");
         }
      }
   }
   //</editor-fold>

   //<editor-fold defaultstate="collapsed" desc="GpropMonitor">
   public static interface PropertyPublicationStateListener extends EventListener {
      public void stateChanged(PropertyPublicationStateEvent event);
   }

   /**
    * Pairs the original state event with the property it concerns; the source is copied from the
    * wrapped event.
    */
   public static class PropertyPublicationStateEvent extends DesktopUtils.ConsumableChangeEvent {

      private final GlgPropertyInfo property;
      private final DesktopUtils.ConsumableChangeEvent event;

      public PropertyPublicationStateEvent(final GlgPropertyInfo property,
                                           final DesktopUtils.ConsumableChangeEvent event) {
         super(event.getSource());
         this.property = property;
         this.event = event;
      }

      public DesktopUtils.ConsumableChangeEvent getStateEvent() {
         return event;
      }

      public GlgPropertyInfo getProperty() {
         return property;
      }
   }

   /**
    * Bridges one record to its property: plain record notifications go to update, publication
    * state changes to stateChanged, and tooltip work is queued for the Swing scheduler.
    */
   protected static class RecordObserver implements Observer, Disposable, DesktopUtils.ConsumableChangeEventListener {

      /**
       * One scheduler is shared by every property of this class.
       */
      private static final GlgPropertyInfoSwingScheduler scheduler = new GlgPropertyInfoSwingScheduler();
      /**
       * Reused for each tooltip build; its content is reset at the start of every build.
       */
      private final StringBuilder builder = new StringBuilder();
      /**
       * Published on the property as a hint so the scheduler, which sees only the property, can
       * find and drain this work.
       */
      private final Set<Runnable> swingWork = Collections.synchronizedSet(new HashSet<>());
      /**
       * Stored once so the set holds a single entry however often the tooltip is queued; a fresh
       * this::buildTooltip would be a different object each time.
       */
      private final Runnable toolTipBuilder;
      private final GlgPropertyInfo property;
      /**
       * Set while an update is being handled; a nested update arriving meanwhile is ignored, and
       * the earlier value is restored in finally.
       */
      private boolean notifying = false;
      private boolean disposed = false;

      public RecordObserver(GlgPropertyInfo property) {
         this.property = property;
         toolTipBuilder = this::buildTooltip;
         property.setValue(SWING_UPDATE_LIST, swingWork);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (arg != null && !isDisposed() && String.class.equals(arg.getClass())) {
            final String key = (String)arg;
            final boolean ntification = notifying;
            if (!ntification) {
               try {
                  Consumer<GlgPropertyInfo> op = null;
                  notifying = true;
                  final GlgRecord r = property.getRecord();
                  switch (key) {
                     case "hintApplicable":
                        if (r != null && r.isApplicable() != property.isApplicable()) {
                           property.setApplicable(r.isApplicable());
                        }
                        break;
                     case "hintConstrainState":
                        if (r != null) {
                           property.setValue(key, r.getValue(key));
                        }
                        break;
                     case "propertyTag":
                        //need this to set the hint accordingly
                        swingWork.add(toolTipBuilder);
                        scheduler.schedule(property);
                        op = p -> p.sendNotification(arg);
                        break;
                     case "propertyValue":
                     case "propertyReload":
                        // reload(true) itself notifies this property's observers and siblings, so
                        // no forwarding op is set here.
                        property.reload(true);
                        break;
                     default:
                        op = p -> p.sendNotification(arg);
                        break;
                  }
                  if (op != null) {
                     PropertySupport.applyToFamily(property, op);
                  }
               } finally {
                  notifying = ntification;
               }
            }
         }
      }

      private void buildTooltip() {
         // Runs after disposal do nothing.
         if (!isDisposed()) {
            final Object oldToolTip = property.getValue("hintToolTip");
            //the original tooltip is cached once
            if (property.getValue("hintToolTipOriginalCached") == null
               && oldToolTip != null) {
               property.setValue("hintToolTipOriginalCached", true);
               property.setValue("hintToolTipOriginal", oldToolTip);
            }
            final Object defaultToolTip = property.getValue("hintToolTipOriginal");

            if (property.isPublicationSupported()) {
               builder.setLength(0);
               String pubName = property.getPublicationName();
               final PublicationState state = property.getPublicationState();
               pubName = pubName == null ? "" : pubName;
               // Status text combines display name, publication name and state, e.g. "Speed
               // (publication: P - no data)" when Connected.
               switch (state) {
                  case Live:
                     builder.append(property.getDisplayName())
                        .append(" (publication: ")
                        .append(pubName)
                        .append(")");
                     break;
                  case Connected:
                     builder.append(property.getDisplayName())
                        .append(" (publication: ")
                        .append(pubName)
                        .append(" - no data)");
                     break;
                  case Configured:
                     if (pubName.isEmpty()) {
                        builder.append(property.getDisplayName())
                           .append(" (no publication name provided)");
                     } else {
                        builder.append(property.getDisplayName())
                           .append(" (publication: ")
                           .append(pubName)
                           .append(" - awaiting connection)");
                     }
                     break;
                  case Disconnected:
                     builder.append(property.getDisplayName())
                        .append(" (publication: ")
                        .append(pubName)
                        .append(" - disconnected)");
                     break;
                  case Unsupported:
                     builder.setLength(0);//won't actually be a tooltip appended
                     break;
               }
               final String toolTip = builder.toString().trim();
               // The family is updated only when the text differs from the current tooltip; empty
               // text restores the saved original.
               if (!Objects.equals(oldToolTip, toolTip)) {
                  PropertySupport.applyToFamily(property, p -> {
                     if (toolTip.isEmpty()) {
                        p.setValue("hintToolTip", defaultToolTip);
                     } else {
                        p.setValue("hintToolTip", toolTip);
                     }
                  });
               }
            } else {
               // Properties that do not support publications always show the saved original
               // tooltip.
               PropertySupport.applyToFamily(property, p -> {
                  p.setValue("hintToolTip", defaultToolTip);
               });
            }
         }
      }

      @Override
      public void dispose() {
         synchronized (swingWork) {
            disposed = true;
            swingWork.clear();
            scheduler.unschedule(property);
            property.setValue(SWING_UPDATE_LIST, null);
         }
      }

      public boolean isDisposed() {
         synchronized (swingWork) {
            return disposed;
         }
      }

      @Override
      public void stateChanged(DesktopUtils.ConsumableChangeEvent e) {
         property.reload(true);
         final List<PropertyPublicationStateListener> napsStateListeners = (List<PropertyPublicationStateListener>)property
            .getValue(NAPS_STATE_EVENT_LISTENER_LIST);
         if (napsStateListeners != null) {
            final PropertyPublicationStateEvent gpe = new PropertyPublicationStateEvent(property, e);
            try {
               for (PropertyPublicationStateListener l : napsStateListeners) {
                  l.stateChanged(gpe);
               }
            } catch (RuntimeException rte) {
            }
         }
         // On the event dispatch thread the tooltip is rebuilt at once; from other threads it is
         // queued for the shared scheduler.
         if (SwingUtilities.isEventDispatchThread()) {
            toolTipBuilder.run();
         } else {
            swingWork.add(toolTipBuilder);
            scheduler.schedule(property);
         }
      }
   }

   /**
    * Collects properties with pending Swing work and runs that work in batches; it is constructed
    * with a 40 millisecond period.
    */
   private static class GlgPropertyInfoSwingScheduler extends AbstractSwingScheduler {

      /**
       * Keyed by identity hash rather than hashCode, because properties sharing a record have
       * equal hashCode values.
       */
      private final Map<Integer, GlgPropertyInfo> properties = new HashMap<>();

      public GlgPropertyInfoSwingScheduler() {
         super(40L, TimeUnit.MILLISECONDS);
      }

      public synchronized void schedule(GlgPropertyInfo e) {
         final int key = System.identityHashCode(e);
         properties.put(key, e);
      }

      public synchronized void unschedule(GlgPropertyInfo e) {
         final int key = System.identityHashCode(e);
         properties.remove(key);
      }

      @Override
      protected synchronized boolean isSwingScheduled() {
         // Work is reported as scheduled only while at least one property is waiting.
         return !properties.isEmpty();
      }

      @Override
      protected void doSwingWork() {
         final List<GlgPropertyInfo> local;
         synchronized (this) {
            local = new ArrayList<>(properties.values());
            properties.clear();
         }
         for (GlgPropertyInfo p : local) {
            Set<Runnable> toRun = (Set<Runnable>)p.getValue(SWING_UPDATE_LIST);
            if (toRun != null) {
               final Runnable[] batch;
               // Each property's work set is drained under its own lock and run outside it, so
               // queued work can add new entries without blocking.
               synchronized (toRun) {
                  batch = toRun.toArray(new Runnable[toRun.size()]);
                  toRun.clear();
               }
               for (Runnable r : batch) {
                  r.run();
               }
            }
         }
      }
   }
   //</editor-fold>

   private static final String SWING_UPDATE_LIST = "swingUpdateList";

   /**
    * Keeps a property's enabled flag in step with its record's Xform resource.
    */
   private static class XformObserver implements Observer {

      private boolean notifying = false;
      private final GlgPropertyInfo property;

      public XformObserver(GlgPropertyInfo property) {
         this.property = property;
      }

      /*
       * If an Xform is not null and its "Name" resource is not blank then
       * this property is disabled.
       */
      @Override
      public void update(Observable o, Object arg) {
         if (DesktopUtils.isPropertyEvent(arg)) {
            update();
         }
      }

      /**
       * Enabled unless the record has an Xform whose Name resource is non-blank; setEnabled is
       * called only when the flag actually changes.
       */
      public void update() {
         boolean ntification = notifying;
         try {
            if (!ntification) {
               final GlgRecord r = property.getRecord();
               final GlgObject geo = r == null ? null : r.queryResource(() -> "Xform");
               boolean enable = true;
               if (geo != null && !ComponentUtils.isBlank(geo.GetSResource("Name"))) {
                  enable = false;
               }
               final boolean applicable = enable;
               if (applicable != property.isEnabled()) {
                  property.setEnabled(applicable);
               }
            }
         } finally {
            notifying = ntification;
         }
      }
   }
   //</editor-fold>
}
