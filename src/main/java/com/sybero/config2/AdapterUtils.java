/*
 * Adapts between the legacy COProperty configuration API and the config2 PropertyInfo API in both
 * directions. COWrapper and COAbstractCompositePropertyDelegate present a PropertyInfo as a
 * COProperty, while AbstractDelegateProperty and the bridge classes present a COProperty as a
 * PropertyInfo; convert picks the bridge from the property's runtime type. Event arguments are
 * translated between the two vocabularies through a pair of static maps, and observers registered
 * in constructors carry events across in each direction. Swing pairing components lay a label
 * beside an editor and follow the property's applicability and enablement. load, reload and
 * bulkLoad push registry values into properties for one support, its subinstances, or every
 * instance of a manager.
 */
package com.sybero.config2;

import com.sybero.config.COProperty;
import com.sybero.config.COUtilities;
import com.sybero.config.DoubleProperty;
import com.sybero.config.EnumProperty;
import com.sybero.config.IntegerProperty;
import com.sybero.config.JCOEditorSupport;
import com.sybero.config.JCOManagerSupport;
import com.sybero.config.JCOSubinstanced;
import com.sybero.config.JCOSupport;
import com.sybero.config.PropertyStore;
import com.sybero.config.StringProperty;
import com.sybero.config.UNCProperty;
import com.sybero.config2.properties.AbstractBooleanCompositeProperty;
import com.sybero.config2.properties.AbstractCompositeProperty;
import com.sybero.config2.properties.AbstractDoubleCompositeProperty;
import com.sybero.config2.properties.AbstractEnumCompositeProperty;
import com.sybero.config2.properties.AbstractIntegerCompositeProperty;
import com.sybero.config2.properties.AbstractStringCompositeProperty;
import com.sybero.config2.properties.BooleanPropertyEditor;
import com.sybero.config2.properties.BooleanPropertyInfo;
import com.sybero.config2.properties.GenericPropertyInfo;
import com.sybero.config2.properties.GenericPropertyUtils;
import com.sybero.config2.properties.IntegerPropertyInfo;
import com.sybero.config2.properties.OptionalPropertyStore;
import com.sybero.config2.properties.Property;
import com.sybero.config2.properties.PropertyEditor;
import com.sybero.config2.properties.PropertyEditorManager;
import com.sybero.config2.properties.PropertyInfo;
import com.sybero.config2.properties.PropertySubcategory;
import com.sybero.config2.properties.PropertyValidator;
import com.sybero.config2.properties.StringPropertyInfo;
import com.sybero.config2.properties.editors.SafeReadonlyEditor;
import com.sybero.unc.NaUNC;
import com.sybero.util.ComponentUtils;
import com.sybero.util.RTIException;
import com.sybero.util.UncUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class AdapterUtils {

   /**
    * The private constructor keeps the class from being instantiated, since every member is
    * static.
    */
   private AdapterUtils() {
      // intentionally empty
   }

   /**
    * Maps each legacy COProperty event constant to its config2 event or hint string. It must stay
    * the exact inverse of config2ToLegacy below: a pair added to only one map makes translation
    * one-way, so COProperty.RELOAD would no longer round-trip through "propertyReload".
    */
   private static final Map<Object, String> legacyToConfig2;
      static {
      Map<Object, String> map = new HashMap<>();
      map.put(COProperty.APPLICABILITY, "hintApplicable");
      map.put(COProperty.DEFAULT, "propertyDefault");
      map.put(COProperty.RELOAD, "propertyReload");
      map.put(COProperty.VALUE, "propertyValue");
      legacyToConfig2 = Collections.unmodifiableMap(map);
   }
   /**
    * Reverse of legacyToConfig2, used when a config2 event has to be re-sent to COProperty
    * observers.
    */
   private static final Map<String, Object> config2ToLegacy;
   static {
      Map<String, Object> map = new HashMap<>();
      map.put("hintApplicable", COProperty.APPLICABILITY);
      map.put("propertyDefault", COProperty.DEFAULT);
      map.put("propertyReload", COProperty.RELOAD);
      map.put("propertyValue", COProperty.VALUE);
      config2ToLegacy = Collections.unmodifiableMap(map);
   }

   /**
    * Translates the COProperty event argument into the equivalent PropertyInfo event argument.
    * @see COProperty.APPLICABILITY
    * @see COProperty.RELOAD
    * @see COProperty.DEFAULT
    * @see COProperty.VALUE
    */
   public static String convertPropertyArg(Object propertyArg) {
      // Unmapped arguments fall back to their string form, so an unknown object still becomes a
      // usable event name, and a null argument yields "null".
      String config2 = legacyToConfig2.get(propertyArg);
      return (config2 == null) ? String.valueOf(propertyArg) : config2;
   }

   /**
    * Translates the PropertyInfo event argument into the equivalent COProperty event argument.
    */
   public static Object convertPropertyArg(String propertyArg) {
      // An unmapped string is returned unchanged, so config2-only events such as custom hint names
      // reach legacy observers as plain strings.
      Object legacy = config2ToLegacy.get(propertyArg);
      return (legacy == null) ? propertyArg : legacy;
   }

   /** Simple wrapper class for a {@link PropertyValidator} as a {@link StringProperty.Validator}.
    * Validation only runs while the property is applicable.
    */
   public static class ApplicableStringValidator implements StringProperty.Validator {
      /**
       * Supplies both the applicability check and the name used as the prefix of the error
       * message.
       */
      private final COProperty property;
      /**
       * May be null, in which case every string validates.
       */
      private final PropertyValidator<String> validator;

      public ApplicableStringValidator(COProperty property, PropertyValidator<String> validator) {
         this.property = property;
         this.validator = validator;
      }

      public PropertyValidator<String> getValidator() {
         return validator;
      }

      @Override
      public final String validate(String s) {
         // Starting from Success means a null validator or an inapplicable property passes any
         // input without running the validator.
         PropertyValidator.ValidationResult result = PropertyValidator.ValidationResult.Success;
         if ((validator != null) && property.isApplicable()) {
            try {
               result = validator.validate(s);
            } catch (Property.PropertyIOException pioe) {
               result = new PropertyValidator.ValidationResult(pioe);
            }
         }
         // For a property named "port" and a failed result, the message reads "port: " followed by
         // the result's own text.
         return result.Valid ? null
                             : property.getName() + ": " + result.toString();
      }
   }

   /** A simplistic default implementation of PropertyStore that does nothing. */
   private static class VoidPropertyStore implements PropertyStore {
      /**
       * Every key reads as an empty string whatever has been set, because nothing is stored.
       */
      @Override
      public String getProperty(String key) {
         return "";
      }
      @Override
      public String getProperty(String key, boolean trim) {
         return "";
      }
      /**
       * Writes and deletes are discarded, so a COProperty built on this store keeps no value of
       * its own.
       */
      @Override
      public void setProperty(String key, String value) { }
      @Override
      public void deleteProperty(String key) { }
      /**
       * Lazily created and shared by every COWrapper.
       */
      private static VoidPropertyStore singleton = null;
      /**
       * Synchronized so that concurrent first calls still create only one instance.
       */
      public static synchronized VoidPropertyStore getDefault() {
         if (singleton == null) { singleton = new VoidPropertyStore(); }
         return singleton;
      }
   }

   /**
    * Provides COProperty facade over a PropertyInfo object, to support code still relying on the
    * original COProperty API.<br/>
    * A subclass of {@link AbstractCompositeProperty} must be wrapped with
    * {@link COAbstractCompositePropertyDelegate} instead of this class.
    * @param <T> The PropertyInfo subclass to be wrapped
    */
   public static class COWrapper<T extends PropertyInfo> extends COProperty {

      /**
       * Holds the real state; most getters below read from it instead of from the COProperty base.
       */
      private final T property;

      public COWrapper(T property) throws IllegalArgumentException {
         // The base class gets the void store, so any value it reads through the store comes back
         // empty and any it writes is dropped; the real value is always reached through the
         // wrapped property.
         super(
               VoidPropertyStore.getDefault(),
               property.getName(), //String argument is mandatory, but serves no purpose
               ""); //mandatory; the value is not read from the property here
         // A composite must go through COAbstractCompositePropertyDelegate; when that subclass is
         // being constructed, this already has the subclass type here, so the check lets it pass
         // while rejecting a plain COWrapper.
         if (property instanceof AbstractCompositeProperty && ! (this instanceof COAbstractCompositePropertyDelegate) ) {
            throw new IllegalArgumentException( "use wrapper " + COAbstractCompositePropertyDelegate.class + " instead");
         }
         this.property = property;
         // Carries config2 events over to COProperty observers of this wrapper.
         this.property.addObserver(new Observer() {

            @Override
            public void update(Observable o, Object arg) {
               if ("hintApplicable".equals(arg)) {
                  // Applicability is mirrored through the override below, which writes the value
                  // to the wrapped property and then to the COProperty base, so both APIs report
                  // the same state.
                  setApplicable(property.isApplicable());
               } else {
                  // For example "propertyValue" becomes COProperty.VALUE, while an unmapped string
                  // is sent unchanged.
                  Object propertyArg = convertPropertyArg(String.valueOf(arg));
                  sendNotification(propertyArg);
               }
            }
         });

         // Listens to this wrapper itself so that a change of the enabled hint is passed down to
         // the wrapped property.
         addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
               if ("hintEnabledConfig2".equals(arg)) {
                  boolean enabled = isEnabled();
                  // getProperty can return null while the superclass constructor is still running,
                  // before the field is assigned, so the check guards early notifications.
                  PropertyInfo config2Property = getProperty();
                  if (config2Property != null) {
                     config2Property.setEnabled(enabled);
                  }
               }
            }
         });
      }

      @Override
      public void setEnabled(boolean enabled) {
         // Enablement is kept in the hintEnabledConfig2 hint instead of the base state; setting it
         // goes through the setValue override and reaches the observer registered in the
         // constructor.
         setValue("hintEnabledConfig2", enabled);
      }

      @Override
      public boolean isEnabled() {
         // A missing hint counts as enabled, so a wrapper that never had setEnabled called is
         // enabled.
         Boolean enabled = (Boolean) getValue("hintEnabledConfig2");
         return (enabled == null) || enabled;
      }

      @Override
      public boolean isApplicable() {
         // Read from the wrapped property, so changes made directly on it show here at once.
         return property.isApplicable();
      }

      @Override
      public void setApplicable(boolean applicable) {
         // The wrapped property is updated first, then the COProperty base, so base observers see
         // a state already in place on the wrapped property.
         property.setApplicable(applicable);
         super.setApplicable(applicable);
      }

      @Override
      public void delete() { property.delete(); }

      @Override
      public void setDefaultSupported(boolean is_default_supported) {
         // Both sides are set, but isDefaultSupported below reads only the wrapped property.
         property.setDefaultSupported(is_default_supported);
         super.setDefaultSupported(is_default_supported);
      }

      @Override
      public boolean isDefaultSupported() { return property.isDefaultSupported(); }

      @Override
      public String getName() { return property.getName(); }

      @Override
      public String toString() { return property.toString(); }

      @Override
      public void setWriteable(boolean writeable) {
         // Only a Property can change its writeability; for other PropertyInfo types the base is
         // still updated, but isWriteable keeps reporting the wrapped object's own value.
         if (property instanceof Property) {
            ((Property) property).setWriteable(writeable);
         }
         super.setWriteable(writeable);
      }

      @Override
      public boolean isWriteable() { return property.isWriteable(); }

      @Override
      public void setValue(String hint, Object value) {
         // Every hint is stored on both sides, so hint readers of either API see it; the base is
         // set first, which notifies the enabled-hint observer before the wrapped property
         // receives the hint.
         super.setValue(hint, value);
         property.setValue(hint, value);
      }

      @Override
      protected void setDefaultValue() {
         // Restoring the default is left entirely to the wrapped property.
         property.restoreDefault();
      }

      public T getProperty() {
         return property;
      }
   }

   /**
    * A proxy/wrapper for an {@link AbstractCompositeProperty}.<br/>
    * Reload triggers cause the wrapped property to reload, unless they are listed in its
    * {@link #HINT_EVENT_EXCLUSIONS} hint; other property events are forwarded to it.
    *
    * @param <T> A Property that extends {@link AbstractCompositeProperty}
    */
   public static class COAbstractCompositePropertyDelegate<T extends AbstractCompositeProperty> extends COWrapper<AbstractCompositeProperty> {

      /**
       * Events that make the wrapped composite reload instead of being forwarded as plain
       * notifications: reload, default, applicability and the writeable hint.
       */
      private final static Set<Object> reloadTriggers;
      static {
         reloadTriggers = Collections.unmodifiableSet(new HashSet<Object>(
               Arrays.asList(COProperty.RELOAD, COProperty.DEFAULT, COProperty.APPLICABILITY, "hintWriteable")));
      }

      public COAbstractCompositePropertyDelegate(AbstractCompositeProperty property) {
         // Passes the composite check in COWrapper because this object is already a
         // COAbstractCompositePropertyDelegate.
         super(property);
         // Composites report every event; nothing is filtered as a duplicate.
         property.setValue(Property.HINT_DUPLICATES_FILTER, (Property.DuplicatesFilter) () -> false);
      }
      /**
       * Re-entrance guard: reloading or notifying the wrapped composite can fire the COWrapper
       * observer, which calls back into this method. A nested call skips the forwarding and only
       * reaches the super call, which breaks the loop.
       */
      private boolean eventing = false;
      @Override
      protected void sendNotification(Object arg) {
         if (! eventing) {
            // Always false at this point, since the branch runs only when not eventing; restoring
            // it in finally clears the flag even if reload throws.
            boolean wasEventing = eventing;
            try {
               eventing = true;
               // The composite can opt out of reload triggers through its HINT_EVENT_EXCLUSIONS
               // hint, and a missing hint means no exclusions. For example, with COProperty.RELOAD
               // excluded, a RELOAD event skips the reload and is forwarded only if it counts as a
               // property event.
               Collection<? super String> exclude = (Collection<String>)getProperty().getValue(HINT_EVENT_EXCLUSIONS, Collections.<String>emptySet());
               if( reloadTriggers.contains(arg) && ! exclude.contains(arg)) {
                  // Reload triggers make the composite recompute its value rather than just
                  // relaying the event.
                  getProperty().reload();
               } else if (Property.isPropertyEvent(arg)) {
                  getProperty().sendNotification(arg);
               }
            } finally {
               eventing = wasEventing;
            }
         }
         // Runs whether or not the event was forwarded, so COProperty observers of this delegate
         // always receive it.
         super.sendNotification(arg);
      }
   }

   /**
    * A Property backed by a COProperty, read and written through reflective getter and setter
    * methods of the COProperty.
    *
    * @param <PropertyType> The subclass of COProperty that backs this Property.
    * @param <ValueType> The subclass that is used for setting the actual value of the Property.
    */
   public static abstract class AbstractDelegateProperty<PropertyType extends COProperty, ValueType> extends Property implements GenericPropertyInfo<ValueType>, GenericPropertyUtils.Reloadable {
      /**
       * The legacy property that holds the value; getter and setter are invoked reflectively on
       * it.
       */
      private final PropertyType delegate;
      private final Method getter;
      private final Method setter;

      public AbstractDelegateProperty(final PropertyType delegate, String name, Method getter, Method setter, Logger logger) {
         super(name, logger);
         this.delegate = delegate;
         this.getter = getter;
         this.setter = setter;
         // The reloader is registered on the delegate so events from the legacy property reach
         // this Property, which is why the class implements Reloadable.
         delegate.addObserver(new GenericPropertyUtils.Reloader(this));
      }

      @Override
      protected Object getPropertyValue() { return get(); }

      @Override
      protected Object getDefaultPropertyValue() { return get(); }

      @Override
      @SuppressWarnings ("unchecked")
      public ValueType get() {
         try {
            // The cast is unchecked, so a getter whose return type does not match ValueType fails
            // only later, where the caller uses the value.
            return (ValueType) getter.invoke(delegate);
         } catch (Exception e) {
            // Reflection failures such as an inaccessible method or an exception thrown by the
            // getter are rethrown unchecked, keeping the original as the cause.
            throw new RuntimeException(e.getLocalizedMessage(), e);
         }
      }

      @Override
      public void set(ValueType value) {
         try {
            // With a primitive setter such as setValue(int), a null value cannot be unboxed, so
            // invoke throws and the error surfaces as a RuntimeException.
            setter.invoke(delegate, value);
            // Sent only after the setter succeeded; a failed write sends no value event.
            sendNotification("propertyValue");
         } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
         }
      }

      @Override
      public void delete() {
         // Deleting goes to the legacy property, which owns the stored value.
         getDelegate().delete();
      }

      public PropertyType getDelegate() { return delegate; }

      @Override
      protected void restoreDefaultImpl() {
         // The delegate resets itself first, so observers of the "propertyDefault" event read the
         // restored value.
         getDelegate().setDefault();
         sendNotification("propertyDefault");
      }

      @Override
      public void reload() {
         // Nothing has to be fetched, because get reads the delegate directly, so reloading only
         // tells observers to re-read.
         sendNotification("propertyReload");
      }
   }

   /**
    * A String Property backed by a StringProperty.
    */
   public static class StringDelegate extends AbstractDelegateProperty<StringProperty, String> implements StringPropertyInfo {

      public StringDelegate(StringProperty delegate, Logger logger) throws NoSuchMethodException {
         // Uses the legacy property's own name as the config2 name.
         this(delegate, delegate.getName(), logger);
      }

      public StringDelegate(StringProperty delegate, String name, Logger logger) throws NoSuchMethodException {
         // getMethod looks up public methods on the runtime class; a subclass without a public
         // getValue() or setValue(String) makes construction fail with NoSuchMethodException.
         super(
            delegate,
            name,
            delegate.getClass().getMethod("getValue"),
            delegate.getClass().getMethod("setValue", new Class[] {String.class}),
            logger);
      }

      @Override
      public String getValue() throws PropertyIOException { return get(); }

      @Override
      public void setValue(String value) { set(value); }
   }

   /**
    * An Integer Property backed by an IntegerProperty.
    */
   public static class IntegerDelegate extends AbstractDelegateProperty<IntegerProperty, Integer> implements IntegerPropertyInfo  {

      public IntegerDelegate(IntegerProperty delegate, Logger logger) throws NoSuchMethodException {
         this(delegate, delegate.getName(), logger);
      }

      public IntegerDelegate(IntegerProperty delegate, String name, Logger logger) throws NoSuchMethodException {
         // The setter is looked up with a primitive int parameter, so values passed to set are
         // unboxed by reflection.
         super(delegate,
               name,
               delegate.getClass().getMethod("getValue"),
               delegate.getClass().getMethod("setValue", new Class[] {int.class}),
               logger);
      }

      @Override
      public int getIntegerValue() { return get(); }

      @Override
      public void setIntegerValue(int i) { set(i); }

   }

   /**
    * Visually pairs a JLabel and a JComponent. The label and the component can be accessed via
    * getters. The pair starts out invisible.
    */
   public static class EditorPair extends JComponent {

      private final JLabel label;
      private final JComponent editorComponent;

      public EditorPair(String label, JComponent c, Dimension labelSize, Dimension editorSize) {
         // c is already typed JComponent, so this check rejects only a null component.
         if (! (c instanceof JComponent)) { throw new IllegalArgumentException("editor must be a JComponent"); }
         // Label on the west and editor filling the centre, separated by a 5-pixel horizontal gap.
         setLayout(new BorderLayout(5, 0));

         this.label = JCOEditorSupport.getConfigLabel(label, true);
         ComponentUtils.fixSize(labelSize, this.label);
         add(this.label, BorderLayout.WEST);

         this.editorComponent = c;
         // Links the label to the editor so Swing can route the label's mnemonic and accessibility
         // description to it.
         this.label.setLabelFor(editorComponent);
         // Starts hidden; the subclasses show the pair only once a property is attached and
         // reports itself applicable.
         setVisible(false);

         ComponentUtils.fixSize(editorSize, editorComponent);
         add(editorComponent, BorderLayout.CENTER);

      }

      public EditorPair(String label, JComponent c) {
         // Default sizes are 125 by 25 pixels for the label and 195 by 25 for the editor.
         this(label, c, new Dimension(125, 25), new Dimension(195, 25));
      }

      public JLabel getLabel() { return label; }

      public JComponent getEditorComponent() { return editorComponent; }
   }

   /**
    * Visually pairs a JLabel and a COPropertyEditor together and ensures the editor has the same
    * enabled status as the relevant COProperty.
    *
    * @param <T> The property, should be inferred from the wrapping editor class
    */
   public static class EditorComponent<T extends COProperty> extends EditorPair implements COProperty.COPropertyEditor<T>, Observer {

      private final COProperty.COPropertyEditor<T> editor;
      /**
       * The same object as editor, held as a JComponent so it can be enabled or disabled.
       */
      private final JComponent editorComponent; //used for the enabled checking

      public EditorComponent(String label, COProperty.COPropertyEditor<T> rtiPropertyEditor) {
         // Casting the editor to JComponent throws ClassCastException if the editor is not a Swing
         // component.
         super(label, (JComponent)rtiPropertyEditor);
         this.editor = rtiPropertyEditor;
         this.editorComponent = (JComponent)rtiPropertyEditor;
      }

      public EditorComponent(String label, COProperty.COPropertyEditor<T> rtiPropertyEditor, Dimension labelSize, Dimension editorSize) {
         super(label, (JComponent)rtiPropertyEditor, labelSize, editorSize);
         this.editor = rtiPropertyEditor;
         this.editorComponent = (JComponent)rtiPropertyEditor;
      }

      @Override
      public void update(Observable o, Object arg) {
         // Any event from the property, whatever its argument, refreshes enablement and
         // visibility.
         update();
      }

      @Override
      public void setProperty(T property) {
         // The old property is detached first so its events stop driving this component once
         // another property is shown.
         COProperty old = editor.getProperty();
         if (old != null) {
            old.deleteObserver(this);
         }
         editor.setProperty(property);
         if (property != null) {
            // Marks the property as using config2 enablement, which makes update read
            // hintEnabledConfig2 for it.
            property.setValue("hintConfig2Handling", true);
            property.addObserver(this);
         }
         // Refreshes immediately so the new property's state shows without waiting for an event;
         // with a null property the component keeps its current visibility.
         update();
      }

      @Override
      public T getProperty() { return editor.getProperty(); }

      private void update() {
         COProperty p = getProperty();
         if (p != null) {
            Boolean config = (Boolean)p.getValue("hintConfig2Handling");
            // Properties without the config2 mark keep whatever enabled state the editor already
            // has.
            if ((config != null) && config.booleanValue()) {
               Boolean enabled = (Boolean)p.getValue("hintEnabledConfig2");
               // A missing enabled hint means enabled, matching COWrapper.isEnabled.
               editorComponent.setEnabled((enabled == null) || enabled.booleanValue());
            }
            // Visibility always follows applicability, whether or not the config2 mark is set.
            setVisible(p.isApplicable());
         }
      }
   }

   /**
    * Visually pairs a JLabel and a PropertyEditor.
    *
    * @param <T> The property, should be inferred from the wrapping editor class
    */
   public static class Editor2Component<T extends PropertyInfo> extends EditorPair implements PropertyEditor<T>, Observer {

      private final PropertyEditor<T> editor;

      public Editor2Component(String label, PropertyEditor<T> rtiPropertyEditor) {
         super(label, (JComponent)rtiPropertyEditor);
         this.editor = rtiPropertyEditor;
      }

      public Editor2Component(String label, PropertyEditor<T> rtiPropertyEditor, Dimension labelSize, Dimension editorSize) {
         super(label, (JComponent)rtiPropertyEditor, labelSize, editorSize);
         this.editor = rtiPropertyEditor;
      }

      @Override
      public void update(Observable o, Object arg) {
         update();
      }

      @Override
      public void setProperty(T property) {
         // Detaches from the old property before switching, as in EditorComponent, but sets no
         // hint since enablement is not handled here.
         PropertyInfo old = editor.getProperty();
         if (old != null) {
            old.deleteObserver(this);
         }
         editor.setProperty(property);
         if (property != null) {
            property.addObserver(this);
         }
         update();
      }

      @Override
      public T getProperty() { return editor.getProperty(); }

      private void update() {
         PropertyInfo p = getProperty();
         if (p != null) {
            // Only visibility is tracked; enablement is left to the wrapped editor.
            setVisible(p.isApplicable());
         }
      }

      @Override
      public void stopEditing() { editor.stopEditing(); }

      @Override
      public JComponent getPropertyEditor() { return this; }

      @Override
      public JComponent getPropertyLabel() { return editor.getPropertyLabel(); }
   }

   /** Answers a yes/no question about a key. */
   public interface KeySupplier {
      boolean get(String key);
   }

   /**
    * A PropertyInfo bridged from a COProperty, whose value can be loaded on request, for example
    * through {@link AdapterUtils#load(JCOManagerSupport, Logger) },
    * {@link AdapterUtils#load(JCOSupport, Logger) } or {@link AdapterUtils#reload(JCOSupport, Logger) }.
    */
   public static interface BridgeProperty extends PropertyInfo {

      /**
       * Reads the value from the underlying COProperty; errors are ignored.
       */
      void load();
   }

   /** A PropertyEditorManager whose editors never allow the value to be changed. */
   public static class ImmutablePropertyEditorManager implements PropertyEditorManager {

      /**
       * A single model shared by every boolean editor this manager creates.
       */
      private final ComponentUtils.ConstrainedButtonModel disabled = new ComponentUtils.ConstrainedButtonModel();

      public ImmutablePropertyEditorManager() {
         // The constraint reports constrained on every call, so the shared model is always held
         // under its constraint.
         disabled.setConstraint(new ComponentUtils.Constraint() {
            @Override
            public boolean isConstrained() { return true; }
         });
      }

      @Override
      public PropertyEditor getEditor(PropertyInfo info) {
         PropertyEditor editor;
         // Boolean properties get a boolean editor on the constrained model; every other type gets
         // a read-only editor.
         if (info instanceof BooleanPropertyInfo) {
            BooleanPropertyEditor booleanEditor = new BooleanPropertyEditor();
            booleanEditor.setModel(disabled);
            editor = booleanEditor;
         } else {
            editor = new SafeReadonlyEditor() {
               @Override
               public Object getPropertyValue(PropertyInfo property) throws Property.PropertyIOException {
                  // A null property shows as an empty string, and any other as its toString text.
                  return (property == null) ? "" : property.toString();
               }
            };
         }
         return editor;
      }
   }

   /** Bridges a {@link StringProperty}. */
   public static class StringBridgeProperty extends AbstractStringCompositeProperty implements BridgeProperty {

      private final StringProperty property;

      public StringBridgeProperty(StringProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         // The bridge observes the legacy property itself, which routes legacy events into update.
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         // A legacy RELOAD makes the composite recompute its value; any other event goes to the
         // composite's own handling.
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected String computeValue() throws Property.PropertyIOException {
         try {
            // Any runtime failure of the legacy read is reported as a PropertyIOException.
            return property.getValue();
         } catch (RuntimeException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void setValue(String value) throws Property.PropertyIOException {
         // Validation runs before the write, so a rejected value never reaches the legacy
         // property.
         validatePropertyValue(value);
         try {
            property.setValue(value);
         } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException from the legacy setter is converted; other runtime
            // exceptions propagate unchanged.
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            // The result is discarded; calling computeValue only performs the read on the legacy
            // property, and any failure is swallowed.
            computeValue();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Bridges a {@link UNCProperty} as a String. */
   public static class UncBridgeProperty extends AbstractStringCompositeProperty implements BridgeProperty {

      private final UNCProperty property;

      public UncBridgeProperty(UNCProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected String computeValue() throws Property.PropertyIOException {
         try {
            // A null UNC value makes toString throw a NullPointerException, which is caught below
            // and reported as a PropertyIOException.
            return property.getValue().toString();
         } catch (RuntimeException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void setValue(String value) throws Property.PropertyIOException {
         validatePropertyValue(value);
         try {
            // The string is wrapped in a NaUNC before it is stored, so the legacy property keeps
            // its UNC type.
            property.setValue(new NaUNC(value));
         } catch (IllegalArgumentException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            computeValue();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Bridges an {@link IntegerProperty}. */
   public static class IntegerBridgeProperty extends AbstractIntegerCompositeProperty implements BridgeProperty {

      private final IntegerProperty property;

      public IntegerBridgeProperty(IntegerProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected int computeIntegerValue() throws Property.PropertyIOException {
         try {
            return property.getValue();
         } catch (RuntimeException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void setIntegerValue(int value) throws Property.PropertyIOException {
         // Boxed because the validator works on objects.
         validatePropertyValue(Integer.valueOf(value));
         try {
            property.setValue(value);
         } catch (IllegalArgumentException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            // Reads and discards the value, swallowing any failure, as in the other bridges.
            computeIntegerValue();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Bridges a {@link DoubleProperty}. */
   public static class DoubleBridgeProperty extends AbstractDoubleCompositeProperty implements BridgeProperty {

      private final DoubleProperty property;

      public DoubleBridgeProperty(DoubleProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected double computeDoubleValue() throws Property.PropertyIOException {
         try {
            return property.getValue();
         } catch (RuntimeException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void setDoubleValue(double value) throws Property.PropertyIOException {
         // Boxed for the same reason as in the integer bridge.
         validatePropertyValue(Double.valueOf(value));
         try {
            property.setValue(value);
         } catch (IllegalArgumentException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            computeDoubleValue();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Bridges a legacy {@link EnumProperty}. */
   public static class EnumBridgeProperty extends AbstractEnumCompositeProperty implements BridgeProperty {

      private final EnumProperty property;

      /** @return The first value with the given key, or <code>null</code> */
      public static com.sybero.config2.properties.EnumProperty.EnumValue find(
            com.sybero.config2.properties.EnumProperty.EnumValue[] values, int key) {
         com.sybero.config2.properties.EnumProperty.EnumValue found = null;
         // Linear scan that stops at the first match, so with keys 0, 1, 1 a search for 1 returns
         // the element at index 1; no match leaves null.
         for (int index = 0; (index < values.length) && (found == null); index++) {
            if (values[index].getValue() == key) {
               found = values[index];
            }
         }
         return found;
      }

      public static com.sybero.config2.properties.EnumProperty.EnumValue find(
            Collection<EnumProperty.EnumValue> legacyValues, int key) {
         // Copies the legacy collection into an array and uses the legacy-array overload, which
         // also converts the result to its config2 form.
         return find(legacyValues.toArray(new EnumProperty.EnumValue[legacyValues.size()]), key);
      }

      /** @return The first legacy value with the given key, converted to its config2 equivalent */
      public static com.sybero.config2.properties.EnumProperty.EnumValue find(
            EnumProperty.EnumValue[] legacyValues, int key) {
         EnumProperty.EnumValue found = null;
         // Same first-match scan as above, run over legacy values before converting.
         for (int index = 0; (index < legacyValues.length) && (found == null); index++) {
            if (legacyValues[index].getValue() == key) {
               found = legacyValues[index];
            }
         }
         return com.sybero.config2.properties.EnumProperty.EnumValue.convert(found);
      }

      public static com.sybero.config2.properties.EnumProperty.EnumValue[] convert(
            Collection<EnumProperty.EnumValue> legacyValues) {
         return com.sybero.config2.properties.EnumProperty.EnumValue.convert(legacyValues);
      }

      /** Creates the bridge, falling back to the first value when the default is not found. */
      public static EnumBridgeProperty create(EnumProperty property, Logger logger) {
         // The raw collection is passed to the typed overloads unchecked.
         Collection allValues = property.getAllValues();
         com.sybero.config2.properties.EnumProperty.EnumValue[] values =
               com.sybero.config2.properties.EnumProperty.EnumValue.convert(allValues);
         com.sybero.config2.properties.EnumProperty.EnumValue defaultValue = find(allValues, property.getDefaultValue());
         // If the legacy default key matches no value, the first value becomes the default; an
         // empty value list makes values[0] throw ArrayIndexOutOfBoundsException.
         if (defaultValue == null) {
            defaultValue = values[0];
         }
         return new EnumBridgeProperty(property, values, defaultValue, logger);
      }

      public EnumBridgeProperty(EnumProperty property, Logger logger) {
         // Unlike create, this constructor has no fallback; the default is whatever find converts,
         // even when no key matched.
         this(property, convert(property.getAllValues()), find(property.getAllValues(), property.getDefaultValue()), logger);
      }

      public EnumBridgeProperty(EnumProperty property,
            com.sybero.config2.properties.EnumProperty.EnumValue[] values,
            com.sybero.config2.properties.EnumProperty.EnumValue defaultValue,
            Logger logger) {
         super(property.getName(), values, defaultValue, logger);
         this.property = property;
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected int computeEnumKey() throws Property.PropertyIOException {
         try {
            // The stored legacy value is reduced to its integer key, which the composite matches
            // against its config2 values.
            return property.getValue().getValue();
         } catch (RuntimeException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void setEnumValue(com.sybero.config2.properties.EnumProperty.EnumValue value)
            throws Property.PropertyIOException {
         validatePropertyValue(value);
         try {
            // The config2 value is converted back to a legacy value before it is stored.
            property.setValue(com.sybero.config2.properties.EnumProperty.EnumValue.convert(value));
         } catch (IllegalArgumentException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            computeEnumKey();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Bridges a legacy boolean {@link EnumProperty}; a key of 0 is false, anything else true. */
   public static class BooleanBridgeProperty extends AbstractBooleanCompositeProperty implements BridgeProperty {

      private final EnumProperty property;

      public BooleanBridgeProperty(EnumProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         this.property.addObserver(this);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      protected boolean computeBooleanValue() throws Property.PropertyIOException {
         // Not wrapped in a try block, so a runtime failure of the legacy read propagates directly
         // instead of as a PropertyIOException. A key of 2, for example, reads as true.
         return property.getValue().getValue() != 0;
      }

      @Override
      public void setBooleanValue(boolean value) throws Property.PropertyIOException {
         validatePropertyValue(Boolean.valueOf(value));
         try {
            // Writes key 1 for true and 0 for false.
            property.setValue(value ? 1 : 0);
         } catch (IllegalArgumentException e) {
            throw new Property.PropertyIOException(e);
         }
      }

      @Override
      public void load() {
         try {
            computeBooleanValue();
         } catch (Exception e) {
            // ignored
         }
      }
   }

   /** Read-only bridge for any other COProperty; its value is the COProperty itself. */
   public static class GenericBridgeProperty extends AbstractCompositeProperty implements BridgeProperty {

      private final COProperty property;

      public GenericBridgeProperty(COProperty property, Logger logger) {
         super(property.getName(), logger);
         this.property = property;
         this.property.addObserver(this);
         // The value is the legacy property object itself, so there is no default to restore and
         // nothing can be written.
         setDefaultSupported(false);
         setWriteable(false);
      }

      @Override
      public void update(Observable o, Object arg) {
         if (COProperty.RELOAD.equals(arg)) {
            reload();
         } else {
            super.update(o, arg);
         }
      }

      @Override
      public void load() {
         // Loading simply recomputes, which yields the legacy property again.
         reload();
      }

      @Override
      protected Object recompute(Observable o, Object arg) throws Property.PropertyIOException {
         // Returns the same object for every event; editors such as those of
         // ImmutablePropertyEditorManager show it through toString.
         return property;
      }

      @Override
      protected Object getDefaultPropertyValue() {
         return property;
      }
   }

   /**
    * Wraps a COProperty in the matching BridgeProperty.
    *
    * @throws IllegalArgumentException if the property is <code>null</code>
    */
   public static PropertyInfo convert(Logger logger, COProperty property) throws IllegalArgumentException {
      // A null property is rejected before any instanceof check.
      if (property == null) { throw new IllegalArgumentException("property argument cannot be null"); }
      // Boolean properties are checked before the general enum case because they are also handled
      // as EnumProperty.
      if (property instanceof EnumProperty.BooleanProperty) {
         return new BooleanBridgeProperty((EnumProperty)property, logger);
      } else if (property instanceof EnumProperty) {
         return EnumBridgeProperty.create((EnumProperty)property, logger);
      } else if (property instanceof DoubleProperty) {
         return new DoubleBridgeProperty((DoubleProperty)property, logger);
      } else if (property instanceof IntegerProperty) {
         return new IntegerBridgeProperty((IntegerProperty)property, logger);
      } else if (property instanceof StringProperty) {
         return new StringBridgeProperty((StringProperty)property, logger);
      } else if (property instanceof UNCProperty) {
         return new UncBridgeProperty((UNCProperty)property, logger);
      } else {
         // Any other legacy type becomes a read-only bridge.
         return new GenericBridgeProperty(property, logger);
      }
   }
   public static List<PropertyInfo> convert(Logger logger, COProperty... properties) {
      // The result keeps the argument order; a null element makes the single-property convert
      // throw IllegalArgumentException.
      List<PropertyInfo> result = new ArrayList<>(properties.length);
      for (COProperty property : properties) {
         result.add(convert(logger, property));
      }
      return result;
   }

   /**
    * @return A list of COProperty wrapped in an equivalent PropertyInfo
    * @see #convert(java.util.logging.Logger, com.sybero.config.COProperty[])
    * @see PropertyStore
    * @see PropertyInfo
    */
   public static List<PropertyInfo> convert(Logger logger, Collection<COProperty> properties) {
      return convert(logger, properties.toArray(new COProperty[properties.size()]));
   }

   // Names that the support does not know are skipped
   public static List<PropertyInfo> convert(Logger logger, JCOSupport support, String... propertyNames) {
      // Unlike wrap, names the support does not know are dropped without logging.
      List<COProperty> all = new ArrayList<>(propertyNames.length);
      for (String propertyName : propertyNames) {
         COProperty property = support.getCOProperty(propertyName);
         if (property != null) { all.add(property); }
      }
      return convert(logger, all.toArray(new COProperty[all.size()]));
   }

   /**
    * Wraps the named properties of the support, bridged, into a PropertySubcategory. Names that
    * cannot be found are logged and skipped.
    */
   public static PropertySubcategory wrap(String displayName, JCOSupport support, Logger logger, String... propertyNames) {
      PropertySubcategory result = new PropertySubcategory(displayName);
      // A null support yields an empty subcategory instead of an exception.
      if (support != null) {
         List<COProperty> all = new LinkedList<>();
         for (String propertyName : propertyNames) {
            COProperty property = support.getCOProperty(propertyName);
            if (property == null) {
               // Unknown names are logged at warning level and skipped, so the subcategory holds
               // only the properties found.
               logger.log(Level.WARNING, "Could not find property: {0}", propertyName);
            } else {
               all.add(property);
            }
         }
         result.add(convert(logger, all));
      }
      return result;
   }

   /**
    * @return A new PropertySubcategory with the given display name containing all properties of
    * the specified support, bridged.
    */
   public static PropertySubcategory wrap(String displayName, JCOSupport support, Logger logger) {
      PropertySubcategory result = new PropertySubcategory(displayName);
      // The support must not be null here, unlike the named overload.
      result.add(convert(logger, support.getProperties()));
      return result;
   }

   /**
    * Load all properties, for all instances of the supplied manager.
    */
   public static void load(JCOManagerSupport manager, Logger logger) {
      // Unchecked cast of the manager's list; each instance is loaded in list order, subinstances
      // included.
      for (JCOSupport support : (List<JCOSupport>)manager.toList()) {
         load(support, logger);
      }
   }

   /**
    * Loads all the BridgeProperties of the support and of its subinstances.
    */
   public static void load(JCOSupport support, Logger logger) {
      // A subcategory cached on the support under the hint "PropertySubcategory" is reused;
      // otherwise bridges are built only for this call.
      PropertySubcategory category = (PropertySubcategory)support.getValue(PropertySubcategory.class.getSimpleName());
      boolean temporary = (category == null);
      if (category == null) {
         category = wrap("Properties", support, logger);
      }
      // Only bridge properties are loaded; other PropertyInfo types in the category are left
      // untouched.
      for (PropertyInfo property : category.getProperties()) {
         if (property instanceof BridgeProperty) {
            ((BridgeProperty)property).load();
         }
      }
      // Each temporary bridge registered itself as an observer in its constructor; removing it
      // lets the legacy properties drop it after this call. Every pairing is tried, including ones
      // that were never registered.
      if (temporary) {
         // The bridges of a category built for this call stop observing the legacy properties.
         for (COProperty legacy : support.getProperties()) {
            for (PropertyInfo property : category.getProperties()) {
               if (property instanceof Observer) {
                  legacy.deleteObserver((Observer)property);
               }
            }
         }
      }
      // Each subinstance is loaded recursively, with its own cached or temporary category.
      if (support instanceof JCOSubinstanced) {
         for (JCOSupport subSupport : (Collection<JCOSupport>)((JCOSubinstanced)support).getSubinstances()) {
            load(subSupport, logger);
         }
      }
   }

   /**
    * Reloads and then load all the property values for the specified instance of
    * {@link JCOSupport}.
    */
   public static void reload(JCOSupport support, Logger logger) {
      // The legacy reload runs first so the following load reads fresh values.
      support.reload();
      load(support, logger);
   }

   /**
    * Base for delegators of optional properties, with access to the delegate's property cache.
    *
    * @param <T> The type of the delegate
    */
   public static abstract class OptionalDelegator<T> {

      public abstract T getDelegate();

      public abstract boolean exists(String path);

      /** Caches the value, if the delegate provides a cache. */
      protected void cache(String pth, String value) {
         // Keys are lowercased, so "Root/Key" and "root/key" share one entry; without a cache on
         // the delegate, the call does nothing.
         Map<String, String> cache = getCache();
         if (cache != null) {
            cache.put(pth.toLowerCase(), value);
         }
      }

      /**
       * @return The value from the cache, or <code>null</code> if there is none.
       */
      protected String getCached(String pth) {
         Map<String, String> cache = getCache();
         // Uses the same lowercasing as cache, so a lookup finds values stored under any case.
         return (cache == null) ? null : cache.get(pth.toLowerCase());
      }

      /** clear the cached value */
      protected void clear(String pth) {
         Map<String, String> cache = getCache();
         if (cache != null) {
            // Removes under the lowercased key, matching cache and getCached.
            cache.remove(pth.toLowerCase());
         }
      }

      /**
       * Retrieves the cache from the delegate, but only if the delegate declares the cache as
       * supported, else <code>null</code>.
       **/
      protected synchronized Map<String, String> getCache() {
         Map<String, String> cache = null;
         Object delegate = getDelegate();
         // A cache is returned only when the delegate is Hintable and its
         // "hintPropertyCacheSupported" hint is Boolean true; the map itself is read unchecked
         // from "hintPropertyCache".
         if (delegate instanceof ConfigurationUtilities.Hintable) {
            ConfigurationUtilities.Hintable hintable = (ConfigurationUtilities.Hintable)delegate;
            Boolean couldExist = (Boolean)hintable.getValue("hintPropertyCacheSupported");
            if ((couldExist != null) && couldExist) {
               cache = (Map<String, String>)hintable.getValue("hintPropertyCache");
            }
         }
         return cache;
      }

      /**
       * Simple key normalization with registry rules: lower case, then UNC cleaned.
       *
       * @param value The optional key to be stored/retrieved.
       */
      public static String normalize(String value) {
         // Lowercases before cleaning, so callers must not pass null.
         return UncUtil.cleanUnc(value.toLowerCase());
      }

      /**
       * Presence information for an optional key. When a property is attached, its
       * <code>hintDeterminedMissing</code> hint takes precedence over the stored presence.
       */
      public static class OptionalKeyInfo {

         /**
          * Returned by toString, so the key info displays as this value.
          */
         private final String defaultValue;
         /**
          * Keys count as present until told otherwise.
          */
         private boolean present = true;
         /**
          * Optional; when set, its missing hint overrides the stored flag.
          */
         private ConfigurationUtilities.Hintable /*@Nullable*/ property = null;

         public OptionalKeyInfo(String value) {
            this.defaultValue = value;
         }

         public /*@Nullable*/ ConfigurationUtilities.Hintable getProperty() { return property; }

         public void setProperty( /*@Nullable*/ ConfigurationUtilities.Hintable property) {
            this.property = property;
         }

         /**
          * For example, a property whose "hintDeterminedMissing" is TRUE makes this return false
          * even when present is true; with no property or no hint, the stored flag decides.
          */
         public boolean isPresent() {
            ConfigurationUtilities.Hintable property = getProperty();
            if (property != null) {
               Boolean determinedMissing = (Boolean)property.getValue("hintDeterminedMissing");
               if (determinedMissing != null) { return ! determinedMissing; }
            }
            return present;
         }

         public void setPresent(boolean present) {
            this.present = present;
         }

         @Override
         public String toString() { return defaultValue; }
      }
   }

   /**
    * Convenience for setting the display name for a bridged property.
    */
   public static void setDisplayName(PropertySubcategory category, String legacyPropertyName, String displayName) {
      PropertyInfo pi = category.getProperty(legacyPropertyName);
      // The lookup uses the legacy name because bridges take the name of the property they wrap;
      // an unknown name does nothing.
      if (pi != null) { pi.setValue("hintDisplayName", displayName); }
   }

   /**
    * Reads the entry of the support from the new registry if one is given, else from the legacy
    * registry.
    *
    * @throws JCOSupport.RegistryReadException
    * @throws RuntimeException on a network communication error with the legacy registry
    */
   public static String read(
         com.sybero.SybeRo.Registry legacyRegistry,
         com.sybero.config2.Registry newRegistry,
         JCOSupport support,
         String entry
   ) throws JCOSupport.RegistryReadException, RuntimeException {
      // The entry is expanded to the support's full registry path before either registry is read.
      String singleEntry = support.getFullRegEntry(entry);
      // The new registry is used whenever one is given; the legacy one only when it is null.
      if (newRegistry == null) {
         try {
            return legacyRegistry.read(singleEntry);
         } catch (RTIException nse) {
            // A legacy registry failure for the entry is reported with the support and the full
            // path.
            throw new JCOSupport.RegistryReadException(support, singleEntry, nse);
         } catch (IOException ioe) {
            // I/O failures are turned into an unchecked exception, as the throws clause documents.
            throw new RuntimeException("Network communication error (the SybeRo may be down).", ioe);
         }
      }
      try {
         // Failures of the new registry are reported the same way as legacy registry failures.
         return newRegistry.read(singleEntry);
      } catch (RegistryException nse) {
         throw new JCOSupport.RegistryReadException(support, singleEntry, nse);
      }
   }

   public static int[] findInstances(
         com.sybero.SybeRo.Registry legacyRegistry,
         com.sybero.config2.Registry newRegistry,
         String entry) {
      try {
         // Picks the search by which registry is given, preferring the new one, and rethrows a
         // RegistryException unchecked.
         return (newRegistry == null) ? COUtilities.findInstances(legacyRegistry, entry)
                                      : ConfigurationUtilities.findInstances(newRegistry, entry);
      } catch (RegistryException nse) {
         throw new RuntimeException(nse);
      }
   }

   /**
    * Receives the key/value pairs read by {@link AdapterUtils#bulkLoad(JCOSupport, Registry) },
    * with keys normalized (lower case, UNC cleaned), when set as the {@value #HINT_LOAD_SUPPORT}
    * hint of a JCOSupport.
    */
   public interface CacheLoading {
      /**
       * Hint key under which a support stores its CacheLoading receiver.
       */
      public final static String HINT_LOAD_SUPPORT = "hintLoadSupport";
      /**
       * Receives all pairs of one support in a single call.
       */
      public void load(Registry.KeyValue... keyValues);
   }

   /**
    * Bulk loads the properties of all instances of the supplied manager.
    *
    * @throws RegistryException if the registry read fails
    * @see #bulkLoad(JCOSupport, Registry)
    **/
   public static void bulkLoad(JCOManagerSupport manager, com.sybero.config2.Registry registry) throws RegistryException {
      // Unchecked cast of the manager's list; the first RegistryException stops the remaining
      // instances.
      for (JCOSupport support : (List<JCOSupport>)manager.toList()) {
         bulkLoad(support, registry);
      }
   }

   /**
    * Reads the registry values of all properties of the support in one call, fills the property
    * cache and the load support of the support if present, and marks every property as present or
    * missing. Subinstances are loaded the same way.
    *
    * @see #bulkLoad(JCOManagerSupport, Registry)
    * @see #HINT_EVENT_EXCLUSIONS
    */
   @SuppressWarnings ("unchecked")
   public static void bulkLoad(JCOSupport support, com.sybero.config2.Registry registry) throws RegistryException {
      // Maps each lowercased, resolved registry path to every property that reads it; several
      // properties can share one path.
      Map<String, LinkedList<COProperty>> singles = new HashMap<>();
      Set<String> fullRegEntries = new HashSet<>();
      for (COProperty config2Property : support.getProperties()) {
         String regLeaf = config2Property.getRegistryLeaf();
         // Properties without a registry leaf are skipped entirely, so they are marked neither
         // present nor missing.
         if (!ComponentUtils.isBlank(regLeaf)) {
            // Group the properties by their resolved full registry path
            String fullRegEntry = CorbaRegistry.resolve(support.getFullRegEntry(regLeaf)).toLowerCase();
            fullRegEntries.add(fullRegEntry);
            singles.computeIfAbsent(fullRegEntry, (k) -> new LinkedList<COProperty>()).add(config2Property);
         }
      }
      List<COProperty> bulked = new LinkedList<>();
      String[] fullRegEntrySL = fullRegEntries.toArray(new String[fullRegEntries.size()]);
      if (fullRegEntrySL.length > 0) {
         // Sorting gives the registry the paths in a fixed order from one call to the next.
         Arrays.sort(fullRegEntrySL);
         Registry.KeyValue[] keyValues = registry.read(fullRegEntrySL, true, false);
         List<Registry.KeyValue> unc = new ArrayList<>();
         Map<String, String> cache = (Map<String, String>)support.getValue("hintPropertyCache");
         for (Registry.KeyValue keyValue : keyValues) {
            // Lowercased to match the keys of singles.
            String key = keyValue.getPath().toLowerCase();
            List<COProperty> config2Properties = singles.get(key);
            bulked.addAll(config2Properties); //anything we bulk read is present
            // Removing read paths leaves only the unread ones in singles for the missing pass
            // below.
            singles.remove(key);

            // The first property of a group supplies the leaf for the cache key; the others share
            // the same registry value.
            COProperty config2Property = config2Properties.get(0);
            String regLeaf = config2Property.getRegistryLeaf();
            // Normalizing and lowercasing make the key match what OptionalDelegator looks up.
            String cacheKey = OptionalPropertyStore.normalize(regLeaf).toLowerCase();
            if (cache != null) {
               // An existing cache entry is kept, so a value already cached wins over the
               // bulk-read value.
               if (cache.get(cacheKey) == null) {
                  cache.put(cacheKey, keyValue.getValue().toString());
               }
            }
            // The load support gets the cleaned, lowercased leaf rather than the full registry
            // path.
            unc.add(new Registry.KeyValue(UncUtil.cleanUnc(regLeaf.toLowerCase()), keyValue.getValue().toString()));
         }
         // Called once per support with every pair read, and not at all when the support has no
         // registry paths.
         CacheLoading load = (CacheLoading)support.getValue(CacheLoading.HINT_LOAD_SUPPORT);
         if (load != null) {
            load.load(unc.toArray(new Registry.KeyValue[0]));
         }
      }
      for (COProperty discovered : bulked) {
         // Marked present only after all reads, so the cache and load support are filled before
         // the present flags are set.
         discovered.setValue("hintDeterminedMissing", Boolean.FALSE);
      }
      // every property that was not read is missing
      for (List<COProperty> config2Properties : singles.values()) {
         // Properties whose path the registry did not return are marked missing, which
         // OptionalKeyInfo.isPresent honours.
         config2Properties.forEach((property) -> { property.setValue("hintDeterminedMissing", Boolean.TRUE); });
      }
      // Each subinstance is bulk loaded with its own separate registry read.
      if (support instanceof JCOSubinstanced) {
         for (JCOSupport subSupport : (Collection<JCOSupport>)((JCOSubinstanced)support).getSubinstances()) {
            bulkLoad(subSupport, registry);
         }
      }
   }

   /**
    * Hint key for the collection of reload triggers a composite wants treated as plain events in
    * COAbstractCompositePropertyDelegate.
    */
   public static final String HINT_EVENT_EXCLUSIONS = "hintEventExclusions";
}
